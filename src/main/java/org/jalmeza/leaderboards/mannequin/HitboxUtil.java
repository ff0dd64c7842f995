package org.jalmeza.leaderboards.mannequin;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.phys.AABB;

/**
 * Spawning and reconciling of a mannequin's crosshair hitbox.
 *
 * <p>The pick target is a separate {@link Interaction} entity whose box is set via the
 * {@code width}/{@code height} NBT floats.
 *
 * <p>Created once and remembered by UUID. Like
 * {@link org.jalmeza.leaderboards.hologram.DisplayUtil}, the entity is re-found by its tag when
 * the stored UUID is not loaded, and extra tagged copies are discarded.
 */
final class HitboxUtil {

    static final String TAG_PREFIX = "leaderboards_hitbox_";

    /** Slightly wider and taller than a player. */
    private static final float WIDTH = 0.7f;
    private static final float HEIGHT = 2.0f;

    private HitboxUtil() {}

    /** Ensures the hitbox exists for the given id at the position; returns its UUID, or {@code null}
     *  if the chunk is not loaded or the entity could not be created. */
    static UUID ensure(ServerLevel level, UUID existing, String id, double x, double y, double z) {
        // A live hitbox is returned as it is. Its position and size are not updated here.
        if (existing != null && level.getEntity(existing) instanceof Interaction alive) {
            return alive.getUUID();
        }
        BlockPos pos = BlockPos.containing(x, y, z);
        if (!level.isPositionEntityTicking(pos)) {
            return null; // chunk not loaded; nothing to spawn or update
        }
        String tag = TAG_PREFIX + id;
        // The search box is 5x9x5 blocks: one block inflated by 2 horizontally and 4 vertically.
        List<Interaction> found = level.getEntitiesOfClass(Interaction.class,
                new AABB(pos).inflate(2.0, 4.0, 2.0),
                e -> e.getTags().contains(tag));
        if (!found.isEmpty()) {
            // Only the first tagged match is kept, so at most one hitbox with this tag remains in
            // the box.
            for (int i = 1; i < found.size(); i++) {
                found.get(i).discard(); // extra hitboxes carrying the same tag
            }
            return found.get(0).getUUID();
        }

        Interaction hitbox = EntityType.INTERACTION.create(level);
        if (hitbox == null) {
            return null;
        }
        hitbox.addTag(tag);
        CompoundTag nbt = new CompoundTag();
        hitbox.saveWithoutId(nbt); // preserve tags + pos so load() only overwrites, never corrupts
        nbt.putFloat("width", WIDTH);
        nbt.putFloat("height", HEIGHT);
        nbt.putBoolean("response", false); // no interaction response
        hitbox.load(nbt);
        // setPos follows load() so that the position from the saved snapshot does not override it.
        hitbox.setPos(x, y, z);
        level.addFreshEntity(hitbox);
        return hitbox.getUUID();
    }

    /** Discards the hitbox with the given UUID, if its chunk is loaded; sweeps tagged strays too. */
    static void remove(ServerLevel level, UUID existing, String id, double x, double y, double z) {
        // The discard by UUID runs even when the tag sweep below is skipped for a non-ticking
        // position.
        if (existing != null) {
            Entity e = level.getEntity(existing);
            if (e != null) {
                e.discard();
            }
        }
        BlockPos pos = BlockPos.containing(x, y, z);
        if (!level.isPositionEntityTicking(pos)) {
            return;
        }
        String tag = TAG_PREFIX + id;
        for (Interaction e : level.getEntitiesOfClass(Interaction.class,
                new AABB(pos).inflate(2.0, 4.0, 2.0), en -> en.getTags().contains(tag))) {
            e.discard();
        }
    }

    /** The mannequin id a hitbox belongs to, or {@code null} if the entity is not one of ours. */
    static String idOf(Entity entity) {
        // The id is the rest of the first tag that starts with TAG_PREFIX. If several tags match,
        // tag iteration order decides which one is used.
        if (!(entity instanceof Interaction)) {
            return null;
        }
        for (String tag : entity.getTags()) {
            if (tag.startsWith(TAG_PREFIX)) {
                return tag.substring(TAG_PREFIX.length());
            }
        }
        return null;
    }
}
