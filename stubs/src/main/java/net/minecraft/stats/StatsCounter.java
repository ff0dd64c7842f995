// Stand-in for Minecraft's StatsCounter: a player's stat values.
package net.minecraft.stats;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

public class StatsCounter {

    protected final Map<Stat<?>, Integer> stats = new LinkedHashMap<>();

    public int getValue(Stat<?> stat) {
        return stats.getOrDefault(stat, 0);
    }

    public void setValue(Player player, Stat<?> stat, int value) {
        stats.put(stat, value);
    }
}
