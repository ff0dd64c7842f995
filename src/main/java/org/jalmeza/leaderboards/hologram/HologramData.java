/*
 * Keeps every hologram record in one insertion-ordered map held by the overworld's saved-data
 * storage, keyed by id. Callers get the shared instance through get(server) and then read or
 * change records. The mutators mark the data dirty so the game writes it on its next save. save
 * and load turn the map into a "holograms" list of compounds and back.
 */
package org.jalmeza.leaderboards.hologram;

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
import net.minecraft.world.level.saveddata.SavedData;

/** Holograms persist in the overworld's DataStorage. */
public class HologramData extends SavedData {

    private final Map<String, BoardHologram> holograms = new LinkedHashMap<>();

    /**
     * Returns the single instance cached under "leaderboards_holograms". It is read through load
     * on first access, or created empty when nothing is stored, so holograms from every dimension
     * share this overworld store.
     */
    public static HologramData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(HologramData::new, HologramData::load, DataFixTypes.LEVEL),
                "leaderboards_holograms");
    }

    /**
     * The argument is lowercased with Locale.ROOT before lookup, so "Kills_1" finds a record keyed
     * "kills_1"; put keys by h.id as given.
     */
    public BoardHologram get(String id) {
        return holograms.get(id.toLowerCase(Locale.ROOT));
    }

    /**
     * Live view of the map: removing records while iterating it throws
     * ConcurrentModificationException.
     */
    public Collection<BoardHologram> all() {
        return holograms.values();
    }

    public void put(BoardHologram h) {
        holograms.put(h.id, h);
        setDirty();
    }

    public void remove(String id) {
        holograms.remove(id.toLowerCase(Locale.ROOT));
        setDirty();
    }

    /** Marks the data dirty after mutating a hologram in place. */
    public void markDirty() {
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // entity is written only when set. appliedStamp is transient and never written, so a
        // loaded record starts at -1 and gets a first apply.
        for (BoardHologram h : holograms.values()) {
            CompoundTag t = new CompoundTag();
            t.putString("id", h.id);
            t.putString("board", h.board);
            t.putString("dim", h.dimension);
            t.putDouble("x", h.x);
            t.putDouble("y", h.y);
            t.putDouble("z", h.z);
            t.putInt("count", h.count);
            if (h.entity != null) {
                t.putUUID("entity", h.entity);
            }
            list.add(t);
        }
        tag.put("holograms", list);
        return tag;
    }

    public static HologramData load(CompoundTag tag, HolderLookup.Provider registries) {
        HologramData data = new HologramData();
        // Missing keys read as empty strings or zero, and a duplicate id keeps only the later
        // record.
        ListTag list = tag.getList("holograms", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            BoardHologram h = new BoardHologram(
                    t.getString("id"),
                    t.getString("board"),
                    t.getString("dim"),
                    t.getDouble("x"),
                    t.getDouble("y"),
                    t.getDouble("z"),
                    t.getInt("count"));
            if (t.hasUUID("entity")) {
                h.entity = t.getUUID("entity");
            }
            data.holograms.put(h.id, h);
        }
        return data;
    }
}
