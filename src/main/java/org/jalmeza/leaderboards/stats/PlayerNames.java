package org.jalmeza.leaderboards.stats;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/** Last known name of every player who joined, kept with the world for board rows. */
public class PlayerNames extends SavedData {

    private final Map<UUID, String> names = new HashMap<>();

    /**
     * One instance per server, kept in the overworld's data storage under "leaderboards_names",
     * beside the placed-block counts.
     */
    private static PlayerNames get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PlayerNames::new, PlayerNames::load, DataFixTypes.LEVEL),
                "leaderboards_names");
    }

    /** Records the player's current name; only a new or changed name marks the data dirty. */
    public static void touch(MinecraftServer server, UUID id, String name) {
        PlayerNames data = get(server);
        if (!name.equals(data.names.put(id, name))) data.setDirty();
    }

    /** The online player's name, else the recorded one, else the profile cache's, else null. */
    public static String resolve(MinecraftServer server, UUID id) {
        if (id == null) return null;
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        if (online != null) return online.getGameProfile().getName();
        String known = get(server).names.get(id);
        if (known != null) return known;
        if (server.getProfileCache() == null) return null;
        return server.getProfileCache().get(id).map(GameProfile::getName).orElse(null);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        names.forEach((id, name) -> {
            CompoundTag e = new CompoundTag();
            e.putUUID("id", id);
            e.putString("name", name);
            list.add(e);
        });
        tag.put("names", list);
        return tag;
    }

    public static PlayerNames load(CompoundTag tag, HolderLookup.Provider registries) {
        PlayerNames data = new PlayerNames();
        ListTag list = tag.getList("names", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            data.names.put(e.getUUID("id"), e.getString("name"));
        }
        return data;
    }
}
