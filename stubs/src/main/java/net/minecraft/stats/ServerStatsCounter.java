// Stand-in for Minecraft's ServerStatsCounter: a player's stats read from and saved to the vanilla stats JSON.
package net.minecraft.stats;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

public class ServerStatsCounter extends StatsCounter {

    private final File file;

    public ServerStatsCounter(MinecraftServer server, File file) {
        this.file = file;
        if (!file.isFile()) return;
        try {
            JsonObject all = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject().getAsJsonObject("stats");
            if (all == null) return;
            for (Map.Entry<String, com.google.gson.JsonElement> type : all.entrySet()) {
                for (Map.Entry<String, com.google.gson.JsonElement> v : type.getValue().getAsJsonObject().entrySet()) {
                    find(type.getKey(), v.getKey()).ifPresent(s -> stats.put(s, v.getValue().getAsInt()));
                }
            }
        } catch (Exception e) {
            // Throws on an unreadable or malformed file, where Minecraft logs the error and keeps
            // the stats empty.
            throw new IllegalStateException("Could not read stats file " + file, e);
        }
    }

    /** The stat named by a type id and a value id, e.g. minecraft:custom and minecraft:jump. */
    public static Optional<Stat<?>> find(String type, String value) {
        return BuiltInRegistries.STAT_TYPE.getOptional(ResourceLocation.tryParse(type)).flatMap(t -> stat(t, value));
    }

    private static <T> Optional<Stat<?>> stat(StatType<T> type, String value) {
        return type.getRegistry().getOptional(ResourceLocation.tryParse(value)).map(type::get);
    }

    public void save() {
        JsonObject all = new JsonObject();
        stats.forEach((stat, n) -> {
            String type = BuiltInRegistries.STAT_TYPE.getKey(stat.getType()).toString();
            if (!all.has(type)) all.add(type, new JsonObject());
            all.getAsJsonObject(type).addProperty(key(stat), n);
        });
        JsonObject root = new JsonObject();
        // No DataVersion field is written, which Minecraft adds beside stats.
        root.add("stats", all);
        try {
            Files.createDirectories(file.toPath().getParent());
            Files.writeString(file.toPath(), root.toString());
        } catch (Exception e) {
            throw new IllegalStateException("Could not write stats file " + file, e);
        }
    }

    private static <T> String key(Stat<T> stat) {
        return stat.getType().getRegistry().getKey(stat.getValue()).toString();
    }
}
