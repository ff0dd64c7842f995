package org.jalmeza.leaderboards.hologram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.jalmeza.leaderboards.api.Snapshot;
import org.jalmeza.leaderboards.api.StatProvider;
import org.jalmeza.leaderboards.board.BoardText;
import org.jalmeza.leaderboards.board.LeaderboardManager;
import org.jalmeza.leaderboards.config.LeaderboardsConfig;

/**
 * Server-side lifecycle for holograms: creation, removal, and keeping the TextDisplay in sync with the
 * board's snapshot.
 *
 * <p>The entity is spawned once and then remembered by UUID; content is updated in place. Spawning and
 * updating only happen when the target chunk is loaded; {@link #maintain} re-applies text when the
 * snapshot changed or the display is missing.
 */
public final class HologramManager {

    private HologramManager() {}

    // ---- data ----

    public static Collection<BoardHologram> all(MinecraftServer server) {
        return HologramData.get(server).all();
    }

    public static BoardHologram get(MinecraftServer server, String id) {
        return HologramData.get(server).get(id);
    }

    /**
     * Creates a new hologram in storage and spawns it right away if its chunk is loaded. The id is the
     * board name plus the first free numeric suffix, starting at {@code _1}.
     */
    public static BoardHologram create(MinecraftServer server, ServerLevel level, Vec3 pos, String board, int count) {
        HologramData data = HologramData.get(server);
        int n = 1;
        // This probes board_1, board_2, and so on, and takes the first unused id. An id freed by
        // remove() is reused.
        while (data.get(board + "_" + n) != null) {
            n++;
        }
        String id = board + "_" + n;
        // The stored y is one block above the given point.
        BoardHologram h = new BoardHologram(id, board, level.dimension().location().toString(),
                pos.x, pos.y + 1.0, pos.z, count);
        data.put(h);
        apply(server, h); // spawns now if the chunk is loaded, otherwise maintain() adopts it later
        return h;
    }

    /** Discards the entity (if loaded) and removes it from storage. */
    public static boolean remove(MinecraftServer server, String id) {
        HologramData data = HologramData.get(server);
        BoardHologram h = data.get(id);
        if (h == null) {
            return false;
        }
        // level is null when the dimension does not parse or is not loaded. Storage is then
        // cleared without touching any entity.
        ServerLevel level = levelOf(server, h);
        if (level != null) {
            DisplayUtil.remove(level, h.entity, "leaderboards_holo_" + h.id, h.x, h.y + 1.0, h.z);
        }
        data.remove(h.id);
        return true;
    }

    /** Removes every hologram of {@code board}. */
    public static void removeBoard(MinecraftServer server, String board) {
        for (BoardHologram h : new ArrayList<>(all(server))) { // copy: remove() mutates the live map
            if (h.board.equals(board)) {
                remove(server, h.id);
            }
        }
    }

    // ---- display sync ----

    /** Forces a re-render of every hologram from its board's current snapshot. */
    public static void refreshAll(MinecraftServer server) {
        // apply() runs unconditionally here, unlike maintain(), which skips displays that are
        // alive and current.
        for (BoardHologram h : all(server)) {
            apply(server, h);
        }
    }

    /**
     * Pushes text only when the snapshot changed or the display is not loaded, adopting holograms whose
     * chunk is loaded. Holograms in unloaded chunks are left untouched.
     */
    public static void maintain(MinecraftServer server) {
        for (BoardHologram h : all(server)) {
            Snapshot snap = LeaderboardManager.snapshot(h.board);
            // A board with no snapshot uses stamp 0. This matches what apply() records, so the
            // board is not re-applied on every pass.
            long stamp = snap == null ? 0 : snap.updatedAt();
            ServerLevel level = levelOf(server, h);
            if (level == null) {
                continue;
            }
            // getEntity only sees loaded entities. A display in an unloaded chunk counts as not
            // alive, and apply() then returns without changes.
            boolean alive = h.entity != null && level.getEntity(h.entity) != null;
            // appliedStamp starts at -1 after load, so every hologram is applied once on the first
            // pass after a restart.
            if (alive && h.appliedStamp == stamp) {
                continue;
            }
            apply(server, h); // creates/updates in place when the chunk is loaded; silent no-op otherwise
        }
    }

    /**
     * Ensures the display exists and matches the snapshot, built from
     * {@link BoardText#hologram}. The display is centred vertically on the
     * text height. A not-yet-loaded chunk leaves everything untouched.
     */
    private static void apply(MinecraftServer server, BoardHologram h) {
        StatProvider provider = LeaderboardManager.provider(h.board);
        ServerLevel level = levelOf(server, h);
        if (provider == null || level == null) {
            return;
        }
        Snapshot snap = LeaderboardManager.snapshot(h.board);
        Component text = BoardText.hologram(provider, snap, h.count);
        double scale = LeaderboardsConfig.get().hologram.scale;
        // Example: if lineCount returns 11 at scale 1.0, the height is 11 * 0.25 = 2.75 blocks, so
        // the display sits 1.375 above y.
        double height = BoardText.lineCount(snap, h.count) * LINE_HEIGHT * scale;
        UUID id = DisplayUtil.upsert(level, h.entity, "leaderboards_holo_" + h.id, h.x, h.y + height / 2.0, h.z, text);
        if (id == null) {
            return; // chunk not loaded yet; maintain() retries once it is
        }
        // The UUID and stamp are recorded only after a successful upsert. markDirty persists the
        // new entity UUID.
        h.entity = id;
        h.appliedStamp = snap == null ? 0 : snap.updatedAt();
        HologramData.get(server).markDirty();
    }

    /** Vertical spacing (blocks) between default-sized display lines. */
    private static final double LINE_HEIGHT = 0.25;

    /**
     * Returns null when the dimension string is not a valid resource location or no such level is
     * loaded.
     */
    public static ServerLevel levelOf(MinecraftServer server, BoardHologram h) {
        ResourceLocation rl = ResourceLocation.tryParse(h.dimension);
        return rl == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, rl));
    }

    public static List<BoardHologram> list(MinecraftServer server) {
        return new ArrayList<>(all(server));
    }
}
