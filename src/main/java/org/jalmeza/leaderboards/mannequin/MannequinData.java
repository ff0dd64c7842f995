/*
 * Keeps every mannequin record in one insertion-ordered map held by the overworld's saved-data
 * storage. get(server) hands out the shared instance, and put, remove and markDirty flag it for
 * the next world save. save and load convert each record into an entry in a "mannequins" list of
 * compounds and back, including its optional look, label, emote and hitbox fields and its
 * equipment. The NPC handle and label stamp are transient and not written, so after a load they
 * start as null and -1.
 */
package org.jalmeza.leaderboards.mannequin;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/** Mannequins persist in the overworld's DataStorage. */
public class MannequinData extends SavedData {

    private final Map<String, Mannequin> mannequins = new LinkedHashMap<>();

    /**
     * Returns the instance cached under "leaderboards_mannequins". It is loaded on first access,
     * or created empty when nothing is stored.
     */
    public static MannequinData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(MannequinData::new, MannequinData::load, DataFixTypes.LEVEL),
                "leaderboards_mannequins");
    }

    /**
     * Lowercases the argument with Locale.ROOT before lookup; put keys by m.id exactly as given.
     */
    public Mannequin get(String id) {
        return mannequins.get(id.toLowerCase(Locale.ROOT));
    }

    /**
     * Live view of the map: iterating it while removing records throws
     * ConcurrentModificationException.
     */
    public Collection<Mannequin> all() {
        return mannequins.values();
    }

    public void put(Mannequin m) {
        mannequins.put(m.id, m);
        setDirty();
    }

    public void remove(String id) {
        mannequins.remove(id.toLowerCase(Locale.ROOT));
        setDirty();
    }

    /** Marks the data dirty after mutating a mannequin in place. */
    public void markDirty() {
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Mannequin m : mannequins.values()) {
            CompoundTag t = new CompoundTag();
            t.putString("id", m.id);
            t.putString("board", m.board);
            t.putInt("rank", m.rank);
            t.putString("dim", m.dimension);
            t.putDouble("x", m.x);
            t.putDouble("y", m.y);
            t.putDouble("z", m.z);
            t.putFloat("yaw", m.yaw);
            // Each optional field is written only when non-null, so on load an absent key leaves
            // that field null. For example, a mannequin with no bound member saves no target keys,
            // and hasTarget stays false after reload.
            if (m.target != null) {
                t.putUUID("target", m.target);
            }
            if (m.targetName != null) {
                t.putString("target_name", m.targetName);
            }
            if (m.skinValue != null) {
                t.putString("skin_value", m.skinValue);
            }
            if (m.skinSignature != null) {
                t.putString("skin_signature", m.skinSignature);
            }
            if (m.label != null) {
                t.putUUID("label", m.label);
            }
            if (m.emote != null) {
                t.putString("emote", m.emote);
            }
            if (m.hitbox != null) {
                t.putUUID("hitbox", m.hitbox);
            }
            // Empty stacks are skipped, so a cleared slot leaves no entry at all. The slot is
            // saved by its name, for example HEAD as "head".
            ListTag equipment = new ListTag();
            m.equipment.forEach((slot, stack) -> {
                if (stack.isEmpty()) {
                    return;
                }
                CompoundTag e = new CompoundTag();
                e.putString("slot", slot.getName());
                // The stack is encoded with the registry lookup passed to save, which load uses
                // again to decode it.
                e.put("item", stack.saveOptional(registries));
                equipment.add(e);
            });
            t.put("equipment", equipment);
            list.add(t);
        }
        tag.put("mannequins", list);
        return tag;
    }

    public static MannequinData load(CompoundTag tag, HolderLookup.Provider registries) {
        MannequinData data = new MannequinData();
        ListTag list = tag.getList("mannequins", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            Mannequin m = new Mannequin(
                    t.getString("id"),
                    t.getString("board"),
                    t.getInt("rank"),
                    t.getString("dim"),
                    t.getDouble("x"),
                    t.getDouble("y"),
                    t.getDouble("z"),
                    t.getFloat("yaw"));
            if (t.hasUUID("target")) {
                m.target = t.getUUID("target");
            }
            if (t.contains("target_name")) {
                m.targetName = t.getString("target_name");
            }
            if (t.contains("skin_value")) {
                m.skinValue = t.getString("skin_value");
            }
            if (t.contains("skin_signature")) {
                m.skinSignature = t.getString("skin_signature");
            }
            if (t.hasUUID("label")) {
                m.label = t.getUUID("label");
            }
            if (t.contains("emote")) {
                m.emote = t.getString("emote");
            }
            if (t.hasUUID("hitbox")) {
                m.hitbox = t.getUUID("hitbox");
            }
            // A record saved without an equipment list reads an empty list here and loads with no
            // equipment.
            ListTag equipment = t.getList("equipment", Tag.TAG_COMPOUND);
            for (int j = 0; j < equipment.size(); j++) {
                CompoundTag e = equipment.getCompound(j);
                try {
                    // parseOptional yields an empty stack for a missing or unreadable item, and
                    // such entries are dropped rather than filling the slot.
                    ItemStack stack = ItemStack.parseOptional(registries, e.getCompound("item"));
                    if (!stack.isEmpty()) {
                        // Resolves the saved name back to its slot, for example "head" to HEAD. A
                        // later entry for the same slot overwrites an earlier one.
                        m.equipment.put(EquipmentSlot.byName(e.getString("slot")), stack);
                    }
                } catch (IllegalArgumentException ex) {
                    // unknown slot name — skip that entry, keep the rest
                }
            }
            // Keyed by the saved id as read, so two entries with the same id leave only the later
            // one.
            data.mannequins.put(m.id, m);
        }
        return data;
    }
}
