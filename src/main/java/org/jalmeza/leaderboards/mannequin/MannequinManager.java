/*
 * Places, persists and animates fake-player mannequins that stand in for the players holding given
 * ranks on each leaderboard. Records live in MannequinData. Snapshot updates re-pick each record's
 * target player, and changing targets triggers an asynchronous skin lookup whose callback rebuilds
 * the per-client NPC. Server ticks drive two passes: tickViewers spawns and despawns the NPC per
 * nearby player with raw packets and loops its emote, and maintain keeps the label display and
 * hitbox entities in step with the snapshot. The static initialized flag makes the first tick or
 * snapshot update rebuild NPCs for records loaded from the save, and shutdown clears it.
 */
package org.jalmeza.leaderboards.mannequin;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.datafixers.util.Pair;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.jalmeza.leaderboards.Leaderboards;
import org.jalmeza.leaderboards.api.Snapshot;
import org.jalmeza.leaderboards.api.StatEntry;
import org.jalmeza.leaderboards.api.StatProvider;
import org.jalmeza.leaderboards.board.BoardText;
import org.jalmeza.leaderboards.board.LeaderboardManager;
import org.jalmeza.leaderboards.compat.EmotecraftCompat;
import org.jalmeza.leaderboards.config.LeaderboardsConfig;
import org.jalmeza.leaderboards.hologram.DisplayUtil;
import org.jalmeza.leaderboards.util.Lang;
import org.jalmeza.leaderboards.util.Text;

public final class MannequinManager {
    private MannequinManager() {}

    /**
     * Entity ids for NPCs count down from near the top of the int range, away from ids the server
     * hands out counting up, and are never reused while the class stays loaded.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(Integer.MAX_VALUE - 1);
    /**
     * The NPC's synched-data entry is written directly under this index; 127 is sent with it in
     * sendSpawn, setting all seven low bits of the byte.
     */
    private static final EntityDataAccessor<Byte> SKIN_LAYERS =
            new EntityDataAccessor<>(17, EntityDataSerializers.BYTE);

    /**
     * False until the first tick or snapshot update after start, and again after shutdown; it
     * gates the one-time rebuild of saved mannequins.
     */
    private static boolean initialized = false;

    // ---- record management ----

    public static Collection<Mannequin> all(MinecraftServer server) {
        return MannequinData.get(server).all();
    }

    public static Mannequin get(MinecraftServer server, String id) {
        return MannequinData.get(server).get(id);
    }

    public static Mannequin place(MinecraftServer server, ServerLevel level, Vec3 pos, float yaw,
                                  String board, int rank) {
        MannequinData data = MannequinData.get(server);
        // Ids derive from board and rank, so a board "kills" at rank 3 gets "kills_p3", and a
        // second place at that rank reuses the id.
        String id = board + "_p" + rank;
        Mannequin old = data.get(id);
        // Tearing down the old record first removes its NPC, label and hitbox entities, so
        // replacing a mannequin leaves no orphaned entities in the world.
        if (old != null) remove(server, id);

        Mannequin m = new Mannequin(id, board, rank,
                level.dimension().location().toString(), pos.x, pos.y, pos.z, yaw);
        data.put(m);
        // The new record starts with no target; if the board already has a snapshot, assignTarget
        // fills in the player at this rank and starts the skin request.
        assignTarget(server, m);
        return m;
    }

    /** Sets the emote the mannequin plays, then respawns it if it has a target. */
    public static boolean setEmote(MinecraftServer server, String id, String emote) {
        Mannequin m = MannequinData.get(server).get(id);
        if (m == null) return false;
        m.emote = emote;
        MannequinData.get(server).markDirty();
        // Without a target rebuild would only hide and return, so the emote is just stored and is
        // picked up by the next rebuild.
        if (m.hasTarget()) rebuild(server, m);
        return true;
    }

    /** Removes a mannequin if it still exists; returns whether anything was removed. */
    public static boolean remove(MinecraftServer server, String id) {
        MannequinData data = MannequinData.get(server);
        Mannequin m = data.get(id);
        if (m == null) return false;
        // Despawn packets go out before the record disappears, while its viewer set is still
        // reachable.
        hide(server, m);
        ServerLevel level = levelOf(server, m);
        if (level != null) {
            // The label is looked up by its id and by the tag and position it was created with,
            // using the current config label height.
            DisplayUtil.remove(level, m.label, "leaderboards_label_" + m.id,
                    m.x, m.y + LeaderboardsConfig.get().mannequin.labelHeight, m.z);
            HitboxUtil.remove(level, m.hitbox, m.id, m.x, m.y, m.z);
        }
        data.remove(m.id);
        return true;
    }

    /** Removes every mannequin assigned to a board. */
    public static void removeBoard(MinecraftServer server, String board) {
        // Iterates a copy because remove deletes records from the same store during the loop.
        for (Mannequin m : new ArrayList<>(all(server))) {
            if (m.board.equals(board)) remove(server, m.id);
        }
    }

    // ---- lifecycle ----

    /** Rebuilds NPC runtime state for mannequins loaded from the save. Idempotent. */
    private static void initIfNeeded(MinecraftServer server) {
        if (initialized) return;
        // The flag is set before the loop because rebuild calls tickViewers, which calls back into
        // this method; setting it first makes that nested call return at once.
        initialized = true;
        for (Mannequin m : all(server)) rebuild(server, m);
    }

    public static void shutdown() {
        // Clearing the flag makes the next server start rebuild NPCs from the saved records again.
        initialized = false;
        SkinCache.shutdown();
    }

    /** Re-assigns every mannequin to its board's current top entries. */
    public static void onSnapshotsUpdated(MinecraftServer server) {
        // The NPC rebuild for saved records has to run before assignTarget, which checks m.npc to
        // decide whether to rebuild.
        initIfNeeded(server);
        for (Mannequin m : new ArrayList<>(all(server))) assignTarget(server, m);
    }

    public static void forget(MinecraftServer server, UUID player) {
        if (!initialized) return;
        for (Mannequin m : all(server)) {
            // Dropping the player from each viewer set means that when they return in range,
            // tickViewers treats them as new and sends the spawn packets again.
            if (m.npc != null) m.npc.viewers.remove(player);
        }
    }

    // ---- per-tick: visibility and maintenance ----

    public static void tickViewers(MinecraftServer server) {
        initIfNeeded(server);
        // Distances are compared as squares, so no square root is taken per player.
        double range = LeaderboardsConfig.get().mannequin.viewRange;
        // With a view range of 48 a player sees the NPC at 48 blocks or closer and loses it only
        // beyond 56; between the two nothing changes.
        double hideRange = range + 8.0; // hysteresis so edge players don't flicker
        for (Mannequin m : all(server)) {
            Npc npc = m.npc;
            ServerLevel level = levelOf(server, m);
            if (npc == null || level == null) continue;

            for (ServerPlayer p : level.players()) {
                double d2 = p.distanceToSqr(m.x, m.y, m.z);
                boolean has = npc.viewers.contains(p.getUUID());
                if (!has && d2 <= range * range) {
                    sendSpawn(p, npc);
                    npc.viewers.add(p.getUUID());
                } else if (has && d2 > hideRange * hideRange) {
                    sendDespawn(p, npc);
                    npc.viewers.remove(p.getUUID());
                }
            }

            // Re-trigger the emote once the pose animation has resolved, so it keeps dancing.
            if (npc.emote != null && npc.emoteLength >= 0) {
                long now = server.getTickCount();
                // The emote replays every length plus 20 ticks; with a 60-tick emote that is every
                // 80 ticks, restarting from offset 0 for each current viewer, and a length of -1
                // skips this loop entirely.
                if (now - npc.emoteStart >= npc.emoteLength + 20L) {
                    npc.emoteStart = now;
                    for (UUID id : npc.viewers) {
                        ServerPlayer viewer = server.getPlayerList().getPlayer(id);
                        if (viewer != null) EmotecraftCompat.play(viewer, npc.uuid, npc.emote, 0);
                    }
                }
            }

            // drop viewers who changed dimension or logged out
            Iterator<UUID> it = npc.viewers.iterator();
            // Players who left the level or went offline are removed without despawn packets, so
            // they receive a fresh spawn when they come back in range.
            while (it.hasNext()) {
                ServerPlayer p = server.getPlayerList().getPlayer(it.next());
                if (p == null || p.level() != level) it.remove();
            }
        }
    }

    /** Label + hitbox maintenance for every assigned mannequin. */
    public static void maintain(MinecraftServer server) {
        initIfNeeded(server);
        for (Mannequin m : all(server)) {
            // Mannequins without a target have no label to keep; their hitbox and label were
            // already dropped by clearTarget.
            if (!m.hasTarget()) continue;
            ServerLevel level = levelOf(server, m);
            if (level == null) continue;
            updateHitbox(server, m, level);
            Snapshot snap = LeaderboardManager.snapshot(m.board);
            // With no snapshot the stamp is 0, which matches a label that was never stamped from a
            // snapshot.
            long stamp = snap == null ? 0L : snap.updatedAt();
            boolean alive = m.label != null && level.getEntity(m.label) != null;
            // A label whose entity still exists and was built from this snapshot's timestamp is
            // left as is; otherwise it is recreated or refreshed.
            if (alive && m.labelStamp == stamp) continue;
            updateLabel(server, m);
        }
    }

    // ---- target assignment / skins ----

    private static void assignTarget(MinecraftServer server, Mannequin m) {
        Snapshot snap = LeaderboardManager.snapshot(m.board);
        if (snap == null) return; // no snapshot for this board yet
        // Ranks are 1-based; rank 3 reads index 2, and with only two entries the index is out of
        // range, so the mannequin loses its target.
        StatEntry entry = (m.rank - 1) < snap.entries().size() ? snap.entries().get(m.rank - 1) : null;
        if (entry == null) {
            clearTarget(server, m);
            return;
        }
        String name = Text.strip(entry.name());
        // Same player means same UUID and same stripped display name, so a rename also counts as a
        // change and refetches the skin.
        boolean same = m.hasTarget() && Objects.equals(m.target, entry.uuid()) && name.equals(m.targetName);
        if (same) {
            // When the target is unchanged, a missing skin means an earlier lookup is still open
            // or lost, and a missing NPC means it was never rebuilt; each case resumes the step
            // that was left.
            if (m.skinValue == null) requestSkin(server, m);
            else if (m.npc == null) rebuild(server, m);
            updateLabel(server, m);
            return;
        }
        // Player changed at this rank: tear down the old NPC immediately and fetch the new
        // skin asynchronously.
        hide(server, m);
        // hide ran first so old viewers get despawn packets for the previous player before the
        // record points at the new one.
        m.target = entry.uuid();
        m.targetName = name;
        m.skinValue = null;
        m.skinSignature = null;
        MannequinData.get(server).markDirty();
        // The label switches to the new player at once, while the NPC stays hidden until the skin
        // callback rebuilds it.
        updateLabel(server, m);
        requestSkin(server, m);
    }

    private static void requestSkin(MinecraftServer server, Mannequin m) {
        // Target and name are captured now so the callback can tell whether the record still wants
        // this player's skin.
        UUID expectedUuid = m.target;
        String expectedName = m.targetName;
        SkinCache.request(server, expectedUuid, expectedName, skin -> {
            Mannequin current = MannequinData.get(server).get(m.id);
            // A result is dropped when the record was removed or replaced under the same id, or
            // when its target or name changed while the lookup ran.
            if (current != m || !Objects.equals(m.target, expectedUuid)
                    || !Objects.equals(expectedName, m.targetName)) return; // stale result
            if (skin != null) {
                m.skinValue = skin.value();
                m.skinSignature = skin.signature();
            }
            // (on lookup failure we still build with the default skin so the stand isn't faceless)
            MannequinData.get(server).markDirty();
            // rebuild runs even when skin is null; the profile then carries no textures property.
            rebuild(server, m);
        });
    }

    private static void clearTarget(MinecraftServer server, Mannequin m) {
        hide(server, m);
        // Clearing the target also makes maintain skip the record and updateHitbox remove its
        // hitbox via updateLabel.
        m.target = null;
        m.targetName = null;
        m.skinValue = null;
        m.skinSignature = null;
        updateLabel(server, m);
        MannequinData.get(server).markDirty();
    }

    // ---- hitbox ----

    private static void updateHitbox(MinecraftServer server, Mannequin m, ServerLevel level) {
        // Records without a target must not keep a clickable hitbox, so any existing one is
        // removed and forgotten.
        if (!m.hasTarget()) {
            if (m.hitbox != null) {
                HitboxUtil.remove(level, m.hitbox, m.id, m.x, m.y, m.z);
                m.hitbox = null;
                MannequinData.get(server).markDirty();
            }
            return;
        }
        // ensure returns the id of the hitbox entity now present; the record is saved again only
        // when that id differs from the stored one.
        UUID id = HitboxUtil.ensure(level, m.hitbox, m.id, m.x, m.y, m.z);
        if (id != null && !id.equals(m.hitbox)) {
            m.hitbox = id;
            MannequinData.get(server).markDirty();
        }
    }

    // ---- label ----

    private static void updateLabel(MinecraftServer server, Mannequin m) {
        ServerLevel level = levelOf(server, m);
        if (level == null) return;
        updateHitbox(server, m, level);
        LeaderboardsConfig.MannequinConfig cfg = LeaderboardsConfig.get().mannequin;
        StatProvider provider = LeaderboardManager.provider(m.board);
        // Snapshot and entry are looked up again here because this method is also reached from
        // places that have not read them.
        Snapshot snap = LeaderboardManager.snapshot(m.board);
        StatEntry entry = (snap != null && (m.rank - 1) < snap.entries().size())
                ? snap.entries().get(m.rank - 1) : null;

        // A label is shown only when labels are enabled, the mannequin has a target, and the board
        // has both a provider and an entry at this rank; any other case removes an existing label.
        if (cfg.labelEnabled && m.hasTarget() && provider != null && entry != null) {
            Component text = BoardText.label(provider, m.rank, entry);
            UUID id = DisplayUtil.upsert(level, m.label, "leaderboards_label_" + m.id,
                    m.x, m.y + cfg.labelHeight, m.z, text);
            // When upsert fails the stored label id and stamp stay as they were, so maintain
            // retries on a later tick.
            if (id == null) return;
            m.label = id;
            // snap is non-null here because entry is only set when a snapshot exists.
            m.labelStamp = snap.updatedAt();
            MannequinData.get(server).markDirty();
        } else if (m.label != null) {
            // Removing by the same tag and height used for upsert finds the label entity even if
            // the stored id no longer resolves.
            DisplayUtil.remove(level, m.label, "leaderboards_label_" + m.id,
                    m.x, m.y + cfg.labelHeight, m.z);
            m.label = null;
            MannequinData.get(server).markDirty();
        }
    }

    // ---- NPC lifecycle ----

    private static void rebuild(MinecraftServer server, Mannequin m) {
        // Every rebuild starts by despawning the current NPC, so viewers never hold two entities
        // for one mannequin.
        hide(server, m);
        if (!m.hasTarget()) return;
        // A name-based UUID from id, name and target gives the same NPC UUID on every rebuild for
        // the same player, and a new one when the target or name changes.
        UUID npcUuid = UUID.nameUUIDFromBytes(
                ("leaderboards:" + m.id + ":" + m.targetName + ":" + m.target).getBytes(StandardCharsets.UTF_8));
        // Profile names are capped at 16 characters; a blank name becomes "Top" plus the rank,
        // such as "Top3".
        String profileName = Text.trunc(m.targetName.isBlank() ? "Top" + m.rank : m.targetName, 16);
        GameProfile profile = new GameProfile(npcUuid, profileName);
        // Without a stored skin value the profile carries no textures property.
        if (m.skinValue != null) {
            profile.getProperties().put("textures",
                    new Property("textures", m.skinValue, m.skinSignature));
        }
        // Entity ids come from the shared countdown, so each rebuild gets a fresh id even for the
        // same mannequin.
        Npc npc = new Npc(NEXT_ID.getAndDecrement(), npcUuid, profile, m.x, m.y, m.z, m.yaw);
        // Emotes that EmotecraftCompat does not report as existing are left off the NPC, while the
        // record keeps the emote id.
        if (m.emote != null && EmotecraftCompat.exists(m.emote)) {
            npc.emote = m.emote;
            npc.emoteLength = EmotecraftCompat.lengthTicks(m.emote);
            npc.emoteStart = server.getTickCount();
        }
        // The NPC shares the record's equipment map, so dress-up changes show through
        // npc.equipment without a rebuild.
        npc.equipment = m.equipment;
        m.npc = npc;
        // This pass covers every mannequin, not just this one, and sends the new NPC to players
        // already in range.
        tickViewers(server); // spawn for in-range viewers right away
    }

    private static void hide(MinecraftServer server, Mannequin m) {
        Npc npc = m.npc;
        if (npc == null) return;
        // Only online viewers get despawn packets; the whole set is cleared afterwards either way.
        for (UUID id : npc.viewers) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) sendDespawn(p, npc);
        }
        npc.viewers.clear();
        m.npc = null;
    }

    // ---- targeting / dress-up ----

    /** Mannequin id of an entity if it is a Leaderboards hitbox, else null. */
    public static String idFromHitbox(Entity entity) {
        return HitboxUtil.idOf(entity);
    }

    /**
     * Dress-up: the held item becomes the mannequin's gear in the matching slot. Returns
     * true if the interaction targeted a mannequin (consumed, no item transfer); using it
     * with both hands empty clears the gear.
     */
    public static boolean handleDressUp(ServerPlayer player, String id, InteractionHand hand) {
        MinecraftServer server = player.server;
        Mannequin m = MannequinData.get(server).get(id);
        if (m == null) return false;

        ItemStack held = player.getItemInHand(hand);
        if (held.isEmpty()) {
            // An empty off hand returns false, and an empty main hand counts only when the off
            // hand is empty too, so clearing needs both hands empty.
            if (hand != InteractionHand.MAIN_HAND || !player.getOffhandItem().isEmpty()) return false;
            // Clearing an already-empty mannequin still consumes the interaction but skips saving
            // and packets.
            if (m.equipment.isEmpty()) return true;
            m.equipment.clear();
            MannequinData.get(server).markDirty();
            broadcastEquipment(server, m);
            player.displayClientMessage(Lang.msg("equipment_cleared", Lang.hl(m.id)), true);
            return true;
        }

        EquipmentSlot slot;
        if (hand == InteractionHand.OFF_HAND) {
            slot = EquipmentSlot.OFFHAND;
        } else {
            // Items that are Equipable, or blocks that are Equipable, go to their own slot such as
            // a helmet slot; anything else held in the main hand goes to MAINHAND.
            Equipable equipable = held.getItem() instanceof Equipable e ? e
                    : held.getItem() instanceof BlockItem bi && bi.getBlock() instanceof Equipable e2 ? e2 : null;
            slot = equipable != null ? equipable.getEquipmentSlot() : EquipmentSlot.MAINHAND;
        }
        // A single-item copy is stored, so later changes to the player's stack do not reach the
        // mannequin.
        m.equipment.put(slot, held.copyWithCount(1));
        MannequinData.get(server).markDirty();
        broadcastEquipment(server, m);
        player.displayClientMessage(Lang.msg("equipped", held.getHoverName(), Lang.hl(slot.getName())), true);
        return true;
    }

    private static void broadcastEquipment(MinecraftServer server, Mannequin m) {
        Npc npc = m.npc;
        if (npc == null) return;
        for (UUID id : npc.viewers) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) sendEquipment(p, npc, true);
        }
    }

    private static void sendEquipment(ServerPlayer viewer, Npc npc, boolean full) {
        // On spawn an NPC with no gear sends no equipment packet at all.
        if (!full && npc.equipment.isEmpty()) return;
        // A full update sends every slot so cleared gear is overwritten client-side.
        List<Pair<EquipmentSlot, ItemStack>> list = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = npc.equipment.get(slot);
            // Partial updates list only filled slots; full updates list every slot, with EMPTY for
            // vacant ones.
            if (stack != null || full) list.add(Pair.of(slot, stack == null ? ItemStack.EMPTY : stack));
        }
        viewer.connection.send(new ClientboundSetEquipmentPacket(npc.entityId, list));
    }

    // ---- packets ----

    private static void sendSpawn(ServerPlayer viewer, Npc npc) {
        // The tab-list entry reuses the NPC's UUID and profile, so the client has the skin
        // textures before the entity appears.
        ClientboundPlayerInfoUpdatePacket.Entry entry = new ClientboundPlayerInfoUpdatePacket.Entry(
                npc.uuid, npc.profile, false, 0, GameType.SURVIVAL, null, null);
        Packet<?> info = infoPacket(EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER), entry);
        // When the info packet cannot be built, nothing at all is sent to this viewer.
        if (info == null) return; // reflection unavailable; don't send a partial packet
        viewer.connection.send(info);
        // The entity is added as a player type at the stored position, with the yaw used for both
        // body and head.
        viewer.connection.send(new ClientboundAddEntityPacket(npc.entityId, npc.uuid,
                npc.x, npc.y, npc.z, 0, npc.yaw, EntityType.PLAYER, 0, Vec3.ZERO, npc.yaw));
        viewer.connection.send(new ClientboundSetEntityDataPacket(npc.entityId,
                List.of(SynchedEntityData.DataValue.create(SKIN_LAYERS, (byte) 127))));
        sendEquipment(viewer, npc, false);
        // The emote starts at the offset matching the shared cycle, so all viewers see it in step.
        playEmoteFor(viewer, npc, viewer.server.getTickCount());
    }

    private static void playEmoteFor(ServerPlayer viewer, Npc npc, long now) {
        if (npc.emote == null) return;
        // With an unknown length the emote is simply started from the beginning.
        if (npc.emoteLength < 0) {
            EmotecraftCompat.play(viewer, npc.uuid, npc.emote, 0);
            return;
        }
        // Cycle the emote so a newly-arrived player sees it mid-animation, not frozen in
        // whatever pose the stand happened to be in.
        long cycle = npc.emoteLength + 20L;
        // With a 60-tick emote the cycle is 80; 170 ticks after start gives t = 10, so the viewer
        // joins at offset 10, while t = 70 falls in the 20-tick gap and nothing is played.
        long t = (now - npc.emoteStart) % cycle;
        if (t < npc.emoteLength) EmotecraftCompat.play(viewer, npc.uuid, npc.emote, (int) t);
    }

    private static void sendDespawn(ServerPlayer viewer, Npc npc) {
        // The entity is removed before its tab-list entry, the reverse of the spawn order.
        viewer.connection.send(new ClientboundRemoveEntitiesPacket(npc.entityId));
        viewer.connection.send(new ClientboundPlayerInfoRemovePacket(List.of(npc.uuid)));
    }

    /**
     * Cached (EnumSet, List) constructor of the info packet, or null when none was found.
     */
    private static Constructor<?> infoCtor;
    /**
     * Set before the search loop, so a search that finds nothing is not repeated on later calls.
     */
    private static boolean infoCtorSearched = false;
    /**
     * Unsafe instance and its allocateInstance method, loaded on first use of the fallback and
     * kept afterwards.
     */
    private static Object unsafe;
    private static Method allocate;
    /**
     * Limits the build-failure error to a single log entry.
     */
    private static boolean loggedInfoFailure = false;

    /**
     * Builds the player-info packet. Prefers a (EnumSet, List) constructor; if none is found,
     * falls back to Unsafe-allocating the packet and filling its List/EnumSet fields
     * reflectively. Returns null if building fails.
     */
    private static Packet<?> infoPacket(EnumSet<ClientboundPlayerInfoUpdatePacket.Action> actions,
                                        ClientboundPlayerInfoUpdatePacket.Entry entry) {
        Class<?> cls = ClientboundPlayerInfoUpdatePacket.class;
        try {
            if (!infoCtorSearched) {
                infoCtorSearched = true;
                for (Constructor<?> c : cls.getDeclaredConstructors()) {
                    Class<?>[] pt = c.getParameterTypes();
                    if (pt.length == 2 && pt[0] == EnumSet.class && pt[1] == List.class) {
                        c.setAccessible(true);
                        infoCtor = c;
                        break;
                    }
                }
            }
            // The entries are wrapped in a one-element list, since each spawn sends a single NPC.
            if (infoCtor != null) return (Packet<?>) infoCtor.newInstance(actions, List.of(entry));

            if (unsafe == null) {
                Class<?> uc = Class.forName("sun.misc.Unsafe");
                Field f = uc.getDeclaredField("theUnsafe");
                f.setAccessible(true);
                unsafe = f.get(null);
                allocate = uc.getMethod("allocateInstance", Class.class);
            }
            // allocateInstance creates the packet without running any constructor, so every
            // instance field starts at its default until set below.
            Object packet = allocate.invoke(unsafe, cls);
            for (Field f : cls.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                // Every non-static field of exact type EnumSet gets the actions and every one of
                // exact type List gets the entry list; other fields keep their defaults.
                if (f.getType() == EnumSet.class) f.set(packet, actions);
                else if (f.getType() == List.class) f.set(packet, List.of(entry));
            }
            return (Packet<?>) packet;
        } catch (Throwable t) {
            // Any failure, including a missing class or an access error, ends here and returns
            // null.
            if (!loggedInfoFailure) {
                loggedInfoFailure = true;
                Leaderboards.LOGGER.error(
                        "[Leaderboards] Could not build the player-info packet; mannequins are disabled", t);
            }
            return null;
        }
    }

    private static ServerLevel levelOf(MinecraftServer server, Mannequin m) {
        // tryParse gives null for a malformed dimension string, and getLevel gives null for a
        // dimension that is not loaded; callers skip the mannequin in both cases.
        ResourceLocation rl = ResourceLocation.tryParse(m.dimension);
        return rl == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, rl));
    }
}
