/*
 * Keeps a per-player count of blocks placed, stored in the overworld's saved data under the name
 * "leaderboards_placed". get returns the one stored instance, building it with load from the saved
 * list or creating an empty one. increment bumps a count and marks the data dirty so the game
 * later writes it with save, whose list of id and n compounds is exactly what load reads back.
 */
package org.jalmeza.leaderboards.stats;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

public class BlocksPlacedData extends SavedData {

    /**
     * Maps each player UUID to a placement count; a player with no entry has no recorded
     * placements.
     */
    private final Map<UUID, Long> placed = new HashMap<>();

    public static BlocksPlacedData get(MinecraftServer server) {
        // Always uses the overworld's storage, so every dimension shares this single instance.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(BlocksPlacedData::new, BlocksPlacedData::load, DataFixTypes.LEVEL),
                "leaderboards_placed");
    }

    public void increment(UUID id) {
        // An absent player starts at 1 and an existing count of 4 becomes 5.
        placed.merge(id, 1L, Long::sum);
        // Without this the new count is kept in memory but never written to disk.
        setDirty();
    }

    public Map<UUID, Long> all() {
        // Returns the live map itself, so edits made through it are not marked dirty.
        return placed;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        placed.forEach((id, n) -> {
            CompoundTag e = new CompoundTag();
            e.putUUID("id", id);
            e.putLong("n", n);
            list.add(e);
        });
        tag.put("placed", list);
        return tag;
    }

    public static BlocksPlacedData load(CompoundTag tag, HolderLookup.Provider registries) {
        BlocksPlacedData data = new BlocksPlacedData();
        // A list stored under any other element type reads back as empty.
        ListTag list = tag.getList("placed", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            // If two entries share an id, the later one overwrites the earlier.
            data.placed.put(e.getUUID("id"), e.getLong("n"));
        }
        return data;
    }
}
