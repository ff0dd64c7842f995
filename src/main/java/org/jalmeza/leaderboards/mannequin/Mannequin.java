package org.jalmeza.leaderboards.mannequin;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * One decoration mannequin bound to a board rank, with its position, frozen look and equipment.
 */
public class Mannequin {

    /**
     * id, board and rank are final. Binding a different board or rank means creating a new
     * mannequin.
     */
    public final String id;
    public final String board;
    public final int rank;
    public String dimension;
    public double x;
    public double y;
    public double z;
    public float yaw;

    /**
     * Frozen look: the bound member's UUID, name and skin texture. Null until set.
     */
    public UUID target;
    public String targetName;
    public String skinValue;
    public String skinSignature;

    /** Emote gesture id, or null for none. */
    public String emote;
    /** Equipment shown on the mannequin, per slot. */
    public final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** Interaction hitbox backing the crosshair target (see {@link HitboxUtil}). */
    public UUID hitbox;

    /** The floating text label's TextDisplay UUID; null until first spawned. */
    public UUID label;

    /** Transient handle to the spawned NPC; null until first spawned. */
    transient Npc npc;
    /** Snapshot stamp the label currently reflects; not persisted — forces a first apply after load. */
    transient long labelStamp = -1;

    /**
     * Look, emote, equipment and entity UUIDs start unset. MannequinData.load fills them from the
     * saved tags.
     */
    public Mannequin(String id, String board, int rank, String dimension,
                     double x, double y, double z, float yaw) {
        this.id = id;
        this.board = board;
        this.rank = rank;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
    }

    /**
     * This tests targetName only, so a UUID stored without a name still counts as having no
     * target.
     */
    public boolean hasTarget() {
        return targetName != null;
    }
}
