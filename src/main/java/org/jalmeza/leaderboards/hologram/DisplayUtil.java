package org.jalmeza.leaderboards.hologram;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;

import org.jalmeza.leaderboards.config.LeaderboardsConfig;

/**
 * Spawning and reconciling of text displays.
 *
 * <p>The display is configured as one entity NBT payload via {@code load(...)}: the {@code text}
 * component, styling and transformation are all written together.
 *
 * <p>Existing displays are found by their {@code tag} and updated in place rather than recreated. A
 * brand-new display is spawned only when the target position is entity-ticking.
 */
public final class DisplayUtil {

    private DisplayUtil() {}

    /**
     * Creates the display if it does not exist, or updates it in place. Returns the entity UUID, or
     * {@code null} if the position is not entity-ticking or the display could not be created.
     *
     * @param existing previously spawned display uuid, or {@code null}
     * @param tag      a per-entity unique tag used to re-find the display across saves
     * @param text     the display text
     */
    public static UUID upsert(ServerLevel level, UUID existing, String tag, double x, double y, double z, Component text) {
        Display.TextDisplay display = null;
        // An entity that is loaded under the stored UUID but is not a TextDisplay is ignored, and
        // the tag search below runs instead.
        if (existing != null && level.getEntity(existing) instanceof Display.TextDisplay td) {
            display = td; // still loaded, just update it in place
        }
        if (display == null) {
            BlockPos pos = BlockPos.containing(x, y, z);
            if (!level.isPositionEntityTicking(pos)) {
                return null; // chunk not loaded; nothing to spawn or update
            }
            // The search box is 9x21x9 blocks: one block inflated by 4 on each horizontal side and
            // 10 vertically. This finds a tagged display near the point even without a UUID.
            List<Display.TextDisplay> found = level.getEntitiesOfClass(Display.TextDisplay.class,
                    new AABB(pos).inflate(4.0, 10.0, 4.0),
                    e -> e.getTags().contains(tag));
            if (!found.isEmpty()) {
                // The first match is kept and the rest are discarded. The list order comes from
                // the entity lookup, so this code does not choose which copy survives.
                display = found.get(0);
                for (int i = 1; i < found.size(); i++) {
                    found.get(i).discard(); // extra displays carrying the same tag
                }
            }
        }
        // A fresh entity is configured and positioned before addFreshEntity, so it enters the
        // world already styled and in place.
        boolean fresh = false;
        if (display == null) {
            display = EntityType.TEXT_DISPLAY.create(level);
            if (display == null) {
                return null;
            }
            display.addTag(tag);
            fresh = true;
        }

        configure(level, display, text);
        // setPos must come after configure(). load() restores the position captured by
        // saveWithoutId, which would undo an earlier move.
        display.setPos(x, y, z);
        if (fresh) {
            level.addFreshEntity(display);
        }
        return display.getUUID();
    }

    /**
     * Applies the full display configuration via one entity-NBT load. Every call writes the complete
     * state, so an in-place update matches a fresh spawn. Position is left untouched.
     */
    private static void configure(ServerLevel level, Display.TextDisplay display, Component text) {
        LeaderboardsConfig.HologramConfig cfg = LeaderboardsConfig.get().hologram;
        CompoundTag tag = new CompoundTag();
        display.saveWithoutId(tag); // preserve tags + pos so load() overwrites rather than corrupts them
        // The text is stored as a JSON string serialised against the level's registries.
        tag.putString("text", Component.Serializer.toJson(text, level.registryAccess()));
        tag.putInt("line_width", cfg.lineWidth);
        tag.putInt("background", cfg.backgroundColor);
        tag.putString("billboard", "center");
        tag.putString("alignment", "center");
        tag.putBoolean("shadow", true);
        tag.putFloat("view_range", cfg.viewRange);

        // The rotations are identity quaternions (x, y, z, w = 0, 0, 0, 1) and the translation is
        // zero. Only scale varies, and it is applied uniformly on all three axes.
        CompoundTag tr = new CompoundTag();
        tr.put("left_rotation", floats(0f, 0f, 0f, 1f));
        tr.put("right_rotation", floats(0f, 0f, 0f, 1f));
        tr.put("translation", floats(0f, 0f, 0f));
        tr.put("scale", floats(cfg.scale, cfg.scale, cfg.scale));
        tag.put("transformation", tr);
        display.load(tag);
    }

    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float v : values) {
            list.add(FloatTag.valueOf(v));
        }
        return list;
    }

    /** Discards the display with the given uuid, if its chunk is loaded. */
    public static void remove(ServerLevel level, UUID id) {
        if (id == null) {
            return;
        }
        Entity e = level.getEntity(id);
        if (e != null) {
            e.discard();
        }
    }

    /** Discards by uuid and sweeps any tagged duplicates near the location. */
    public static void remove(ServerLevel level, UUID id, String tag, double x, double y, double z) {
        // The UUID discard runs even when the position is not ticking. Only the tag sweep depends
        // on the chunk being loaded.
        remove(level, id);
        BlockPos pos = BlockPos.containing(x, y, z);
        if (!level.isPositionEntityTicking(pos)) {
            return;
        }
        // This uses the same 9x21x9 box as upsert, so the strays swept here are the ones upsert
        // could have adopted.
        for (Display.TextDisplay d : level.getEntitiesOfClass(Display.TextDisplay.class, new AABB(pos).inflate(4.0, 10.0, 4.0),
                e -> e.getTags().contains(tag))) {
            d.discard();
        }
    }
}
