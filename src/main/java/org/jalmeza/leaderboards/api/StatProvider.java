package org.jalmeza.leaderboards.api;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * A single leaderboard-able statistic.
 *
 * <p>Implement this (or use {@link SimpleStatProvider}) to surface any number a
 * player can have as entries keyed by player id.</p>
 */
public interface StatProvider {

    /** Stable unique id used by commands and persistence. Convention: {@code mod_stat}. */
    String id();

    /** Header shown on holograms / mannequins (already a styled component). */
    Component title();

    /**
     * Used to render the value in hologram rows and mannequin labels.
     */
    ValueFormatter formatter();

    /**
     * Compute the entries for the next refresh.
     *
     * @param ctx inputs for this pass (server + pre-collected scan data)
     * @return entries for this stat
     */
    List<StatEntry> compute(StatContext ctx);

    /** Rank ascending instead of descending. Default false (higher value = better). */
    default boolean ascending() {
        // Providers that rank lowest-first override this.
        return false;
    }

    /** Whether entries with a zero value are kept. Default false. */
    default boolean includeZero() {
        // Zero-valued entries are dropped unless this returns true.
        return false;
    }
}
