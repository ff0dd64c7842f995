/*
 * Resolves a player's skin texture property (value and signature) for callers that supply a UUID,
 * a name, or both, and answers through a callback. request tries an online player's profile first,
 * then the in-memory cache, then a background lookup through the server's profile cache and
 * session service. A successful lookup is stored in CACHE and persisted to skin_cache.json. CACHE,
 * FAILED and IN_FLIGHT are static state shared by all calls; ensureLoaded fills them lazily and
 * shutdown resets them. Callers get null whenever no skin can be produced, including while another
 * lookup for the same key is still pending.
 */
package org.jalmeza.leaderboards.mannequin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.yggdrasil.ProfileResult;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;

import org.jalmeza.leaderboards.Leaderboards;
import org.jalmeza.leaderboards.config.LeaderboardsConfig;

/** Resolves and caches Mojang skins off the main thread. Cache lives in skin_cache.json. */
public final class SkinCache {

    /**
     * Cache entries live 72 hours (72 × 3,600,000 ms); older ones are fetched again unless the
     * player is online.
     */
    private static final long MAX_AGE_MS = 72L * 3600_000L;
    /**
     * After a failed lookup, the same key is answered with null for one hour before another
     * request is sent.
     */
    private static final long FAIL_RETRY_MS = 3600_000L;

    public record Skin(String value, String signature) {}

    /**
     * Mutable with an implicit no-arg constructor so Gson can fill it from skin_cache.json; time
     * is the epoch millisecond of storage and drives the age check.
     */
    private static final class Cached {
        String value;
        String signature;
        long time;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * JSON object keys are strings, so the file is read String-keyed and converted to UUIDs in
     * ensureLoaded.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Cached>>() {}.getType();

    private static final Map<UUID, Cached> CACHE = new HashMap<>();
    /**
     * Keys are the UUID string, or "name:" plus the lower-cased name, mapped to the time of the
     * last failure.
     */
    private static final Map<String, Long> FAILED = new HashMap<>();
    /**
     * Uses the same key form as FAILED and holds lookups that have started but not finished, so
     * duplicates are answered with null instead of queued.
     */
    private static final Set<String> IN_FLIGHT = new HashSet<>();
    private static boolean loaded = false;

    private SkinCache() {}

    private static Path file() {
        return LeaderboardsConfig.DIR.resolve("skin_cache.json");
    }

    /**
     * Gets a Skin — immediately when it is in cache or the player is online (callback on the
     * server thread), or asynchronously when it has to go through the Session Server.
     */
    public static void request(MinecraftServer server, UUID uuid, String name, Consumer<Skin> callback) {
        ensureLoaded();

        // 1) Online player: the skin is already in the GameProfile, no HTTP required.
        ServerPlayer online = uuid != null
            ? server.getPlayerList().getPlayer(uuid)
            : name == null ? null : server.getPlayerList().getPlayerByName(name);
        // A match by name alone still returns the skin but is not cached, because entries are
        // keyed by UUID; an online profile without textures falls through to the later steps.
        if (online != null) {
            Skin skin = fromProfile(online.getGameProfile());
            if (skin != null) {
                if (uuid != null) store(uuid, skin);
                callback.accept(skin);
                return;
            }
        }

        // 2) Fresh cache (only possible when we have a UUID).
        long now = System.currentTimeMillis();
        if (uuid != null) {
            Cached c = CACHE.get(uuid);
            if (c != null && now - c.time < MAX_AGE_MS) {
                callback.accept(new Skin(c.value, c.signature));
                return;
            }
        }

        // 3) Avoids hammering the Mojang API when it fails or when a duplicate arrives.
        String key = uuid != null ? uuid.toString() : "name:" + String.valueOf(name).toLowerCase();
        // Example: a request with only the name "Steve" uses the key "name:steve"; a null name
        // yields "name:null".
        Long failedAt = FAILED.get(key);
        if (failedAt != null && now - failedAt < FAIL_RETRY_MS) {
            callback.accept(null);
            return;
        }
        // add returns false when the key is already present, meaning another fetch for it is still
        // running.
        if (!IN_FLIGHT.add(key)) {
            callback.accept(null);
            return;
        }

        // 4) Off the game thread: resolve the UUID (if missing) and download the Skin.
        CompletableFuture.supplyAsync(() -> fetch(server, uuid, name), Util.backgroundExecutor())
            .whenComplete((result, error) -> server.execute(() -> {
                // Runs through server.execute, so the shared maps are updated on the server's
                // executor rather than on the background thread; the key is released first so a
                // later request can try again.
                IN_FLIGHT.remove(key);
                // A thrown exception and a null result are handled alike, and a profile without
                // textures also takes the failure branch.
                Fetched f = error == null ? result : null;
                if (f != null && f.skin != null) {
                    // Stored under the UUID the fetch resolved, which for name-only requests comes
                    // from the profile cache.
                    store(f.uuid, f.skin);
                    save();
                    callback.accept(f.skin);
                } else {
                    FAILED.put(key, System.currentTimeMillis());
                    callback.accept(null);
                }
            }));
    }

    private record Fetched(UUID uuid, Skin skin) {}

    /**
     * Runs on the background executor and returns null on every failure path, so request records a
     * single failure either way.
     */
    private static Fetched fetch(MinecraftServer server, UUID uuid, String name) {
        try {
            UUID id = uuid;
            // Without a UUID, the name is resolved through the server's profile cache, and an
            // unknown name ends the lookup.
            if (id == null) {
                GameProfileCache profiles = server.getProfileCache();
                if (profiles == null || name == null) return null;
                Optional<GameProfile> found = profiles.get(name);
                if (found.isEmpty()) return null;
                id = found.get().getId();
            }

            // The true argument is authlib's requireSecure flag, which asks for signed properties
            // so the signature can be passed on with the texture.
            ProfileResult result = server.getSessionService().fetchProfile(id, true);
            if (result == null) return null;

            return new Fetched(id, fromProfile(result.profile()));
        } catch (Exception e) {
            Leaderboards.LOGGER.debug("[Leaderboards] Skin lookup failed for {}",
                uuid != null ? uuid : name, e);
            return null;
        }
    }

    private static Skin fromProfile(GameProfile profile) {
        Collection<Property> props = profile.getProperties().get("textures");
        if (props == null || props.isEmpty()) return null;
        // Only the first textures property is used.
        Property p = props.iterator().next();
        return new Skin(p.value(), p.signature());
    }

    private static void store(UUID uuid, Skin skin) {
        Cached c = new Cached();
        c.value = skin.value();
        c.signature = skin.signature();
        c.time = System.currentTimeMillis();
        CACHE.put(uuid, c);
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // Set before reading so a missing or unreadable file is not read again on each request.
        loaded = true;
        try {
            if (Files.exists(file())) {
                try (Reader r = Files.newBufferedReader(file())) {
                    Map<String, Cached> map = GSON.fromJson(r, MAP_TYPE);
                    // Entries whose keys are not valid UUIDs are skipped one by one, and the rest
                    // still load.
                    if (map != null) map.forEach((k, v) -> {
                        try {
                            CACHE.put(UUID.fromString(k), v);
                        } catch (IllegalArgumentException ignored) {
                        }
                    });
                }
            }
        } catch (Exception e) {
            Leaderboards.LOGGER.warn("[Leaderboards] Could not read skin_cache.json", e);
        }
    }

    /**
     * Rewrites the whole cache and creates the config folder if needed; errors are logged and the
     * in-memory cache is kept.
     */
    public static void save() {
        try {
            Files.createDirectories(LeaderboardsConfig.DIR);
            Map<String, Cached> out = new HashMap<>();
            CACHE.forEach((k, v) -> out.put(k.toString(), v));
            try (Writer w = Files.newBufferedWriter(file())) {
                GSON.toJson(out, MAP_TYPE, w);
            }
        } catch (Exception e) {
            Leaderboards.LOGGER.warn("[Leaderboards] Could not write skin_cache.json", e);
        }
    }

    /**
     * Saves only if the cache was loaded, so an unused cache does not overwrite the file with an
     * empty map; clearing loaded makes the next request reload from disk.
     */
    public static void shutdown() {
        if (loaded) save();
        loaded = false;
        CACHE.clear();
        FAILED.clear();
        IN_FLIGHT.clear();
    }
}
