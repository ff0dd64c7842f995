// Stand-in for the Economics mod's Eco: balances and names read from economics/balances.json in the game directory.
package org.jalmeza.economics.economy;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;

public final class Eco {
    private Eco() {}

    private static JsonObject accounts() {
        Path file = FMLPaths.GAMEDIR.get().resolve("economics").resolve("balances.json");
        try {
            return Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    /** The n highest balances, highest first. */
    public static List<Map.Entry<UUID, Double>> top(MinecraftServer server, int n) {
        List<Map.Entry<UUID, Double>> out = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : accounts().entrySet()) {
            out.add(Map.entry(UUID.fromString(e.getKey()), e.getValue().getAsJsonObject().get("balance").getAsDouble()));
        }
        out.sort(Map.Entry.<UUID, Double>comparingByValue().reversed());
        return out.subList(0, Math.min(n, out.size()));
    }

    /** The account holder's name, or null when there is no such account. */
    public static String name(MinecraftServer server, UUID id) {
        JsonElement account = accounts().get(id.toString());
        return account == null ? null : account.getAsJsonObject().get("name").getAsString();
    }
}
