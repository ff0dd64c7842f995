/*
 * Builds the default list of leaderboard stats in display order. Six of them wrap a function over
 * a player's StatsCounter in a VanillaStatProvider. Blocks placed instead reads this mod's own
 * BlocksPlacedData through the server in the context. Each stat's id also selects its translated
 * title through Lang.statTitle.
 */
package org.jalmeza.leaderboards.stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToDoubleFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.stats.Stats;
import net.minecraft.stats.StatsCounter;

import org.jalmeza.leaderboards.api.SimpleStatProvider;
import org.jalmeza.leaderboards.api.StatProvider;
import org.jalmeza.leaderboards.api.ValueFormatter;
import org.jalmeza.leaderboards.util.Lang;

public final class BuiltInProviders {

    private BuiltInProviders() {}

    public static List<StatProvider> create() {
        List<StatProvider> list = new ArrayList<>();

        // The mob and player kill readers are kept as named functions so "kills" can reuse both.
        ToDoubleFunction<StatsCounter> mobKills = c ->
                c.getValue(Stats.CUSTOM.get(Stats.MOB_KILLS));
        ToDoubleFunction<StatsCounter> playerKills = c ->
                c.getValue(Stats.CUSTOM.get(Stats.PLAYER_KILLS));

        // Total kills is the sum of the two counters, so 12 mob kills and 3 player kills give 15.
        list.add(new VanillaStatProvider("kills", Lang.statTitle("kills"), ValueFormatter.integer(),
                c -> mobKills.applyAsDouble(c) + playerKills.applyAsDouble(c)));
        list.add(new VanillaStatProvider("mob_kills", Lang.statTitle("mob_kills"), ValueFormatter.integer(),
                mobKills));
        list.add(new VanillaStatProvider("player_kills", Lang.statTitle("player_kills"), ValueFormatter.integer(),
                playerKills));
        list.add(new VanillaStatProvider("deaths", Lang.statTitle("deaths"), ValueFormatter.integer(),
                c -> c.getValue(Stats.CUSTOM.get(Stats.DEATHS))));
        list.add(new VanillaStatProvider("blocks_mined", Lang.statTitle("blocks_mined"), ValueFormatter.integer(),
                BuiltInProviders::blocksMined));
        // Play time is counted in ticks, which the ticksAsTime formatter turns into a readable
        // duration.
        list.add(new VanillaStatProvider("playtime", Lang.statTitle("playtime"), ValueFormatter.ticksAsTime(),
                c -> c.getValue(Stats.CUSTOM.get(Stats.PLAY_TIME))));

        // Unlike the others, this stat reads the saved placement counts rather than any
        // StatsCounter.
        list.add(SimpleStatProvider.of("blocks_placed", Lang.statTitle("blocks_placed"), ValueFormatter.integer(), ctx -> {
            Map<UUID, Double> out = new HashMap<>();
            // Copies into a new map of doubles on every call, so changing the result never touches
            // the saved counts.
            BlocksPlacedData.get(ctx.server()).all().forEach((id, n) -> out.put(id, (double) n));
            return out;
        }));

        return list;
    }

    private static double blocksMined(StatsCounter counter) {
        // Sums in a long and widens to double only on return.
        long sum = 0;
        // Walks every registered block on each call, so the cost grows with the size of the block
        // registry.
        for (var block : BuiltInRegistries.BLOCK) {
            sum += counter.getValue(Stats.BLOCK_MINED.get(block));
        }
        return sum;
    }
}
