package org.jalmeza.leaderboards.api;

import java.util.Collection;

import org.jalmeza.leaderboards.board.LeaderboardManager;

/**
 * The public integration surface for other mods.
 *
 * <p>Register a provider from your own mod:</p>
 * <pre>{@code
 * LeaderboardsApi.register(SimpleStatProvider.of(
 *         "mymod_kills", Component.literal("Most Kills"),
 *         ValueFormatter.integer(),
 *         ctx -> MyData.collectAll(ctx.server())));
 * }</pre>
 */
public final class LeaderboardsApi {

    /**
     * Static entry points only; never instantiated.
     */
    private LeaderboardsApi() {
    }

    /** Register a stat provider. Ids should be unique ({@code mod_stat}). */
    public static void register(StatProvider provider) {
        // Each call forwards immediately to the manager.
        LeaderboardManager.registerExternal(provider);
    }

    /** Latest computed top list for a provider id. */
    public static Snapshot snapshot(String id) {
        // Returns whatever the manager currently holds for this id.
        return LeaderboardManager.snapshot(id);
    }

    /** Ids of every currently registered provider. */
    public static Collection<String> ids() {
        return LeaderboardManager.ids();
    }
}
