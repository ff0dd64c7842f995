/*
 * Builds the "money" stat provider from the full Economics balance ranking, collected into a map
 * keyed by player UUID, with display names also resolved through Economics.
 */
package org.jalmeza.leaderboards.compat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jalmeza.economics.config.EconomicsConfig;
import org.jalmeza.economics.economy.Eco;
import org.jalmeza.leaderboards.api.SimpleStatProvider;
import org.jalmeza.leaderboards.api.StatProvider;
import org.jalmeza.leaderboards.util.Lang;

/** Provides the "money" leaderboard by reading Economics' balances. */
public final class EconomicsCompat {

    private EconomicsCompat() {
    }

    /** A provider that reads all balances from Economics. */
    public static StatProvider provider() {
        return SimpleStatProvider.of("money", Lang.statTitle("money"),
                EconomicsConfig::money,
                ctx -> {
                    Map<UUID, Double> balances = new HashMap<>();
                    // Passing Integer.MAX_VALUE as the limit requests the entire ranking rather
                    // than a top slice, so every ranked player gets a value.
                    for (Map.Entry<UUID, Double> e : Eco.top(ctx.server(), Integer.MAX_VALUE)) {
                        // If the ranking lists a UUID twice, put keeps only the later balance.
                        balances.put(e.getKey(), e.getValue());
                    }
                    return balances;
                }).names((server, id) -> Eco.name(server, id));
    }
}
