package org.jalmeza.leaderboards.mannequin;

import com.mojang.authlib.GameProfile;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * A fake player rendered to individual clients only, using vanilla entity and tab-list
 * packets. Visibility is range-based per viewer (spawned/despawned by the viewer tick),
 * not broadcast.
 */
final class Npc {
    final int entityId;
    final UUID uuid;
    final GameProfile profile;
    final double x, y, z;
    final float yaw;
    /**
     * UUIDs of players who have been sent this NPC's spawn packets and not yet a despawn.
     */
    final Set<UUID> viewers = new HashSet<>();
    /** Current gear, shared with the mannequin record. */
    Map<EquipmentSlot, ItemStack> equipment = Map.of();

    /** Emote id looping on this NPC, or null. Re-triggered periodically (see {@link #emoteStart}). */
    String emote;
    /** Pose-animation length in ticks; -1 when unknown. */
    int emoteLength = -1;
    /** Server tick (via server.getTickCount()) the current emote started. */
    long emoteStart;

    Npc(int entityId, UUID uuid, GameProfile profile, double x, double y, double z, float yaw) {
        this.entityId = entityId;
        this.uuid = uuid;
        this.profile = profile;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
    }
}
