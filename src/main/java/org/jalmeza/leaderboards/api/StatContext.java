package org.jalmeza.leaderboards.api;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Data handed to a {@link StatProvider} during a refresh: the server and
 * pre-collected value maps per provider ({@link #scanned}).
 */
public final class StatContext {

    private final MinecraftServer server;
    /**
     * Looked up with the provider object itself, so callers must pass the same instance that was
     * scanned.
     */
    private final Map<StatProvider, Map<UUID, Double>> scanned;

    public StatContext(MinecraftServer server, Map<StatProvider, Map<UUID, Double>> scanned) {
        this.server = server;
        this.scanned = scanned;
    }

    public MinecraftServer server() {
        return server;
    }

    /** Pre-collected raw values for {@code provider}, or empty if there are none. */
    public Map<UUID, Double> scanned(StatProvider provider) {
        // Absent providers get an immutable empty map, which callers must not modify.
        return scanned.getOrDefault(provider, Map.of());
    }
}
