// Stand-in for Minecraft's Stats: the stat types minecraft:custom and minecraft:mined, and the custom stats.
package net.minecraft.stats;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class Stats {
    private Stats() {}

    public static final StatType<ResourceLocation> CUSTOM =
            Registry.register(BuiltInRegistries.STAT_TYPE, "custom", new StatType<>(BuiltInRegistries.CUSTOM_STAT));
    public static final StatType<Block> BLOCK_MINED =
            Registry.register(BuiltInRegistries.STAT_TYPE, "mined", new StatType<>(BuiltInRegistries.BLOCK));

    public static final ResourceLocation PLAY_TIME = makeCustomStat("play_time");
    public static final ResourceLocation DEATHS = makeCustomStat("deaths");
    public static final ResourceLocation MOB_KILLS = makeCustomStat("mob_kills");
    public static final ResourceLocation PLAYER_KILLS = makeCustomStat("player_kills");
    public static final ResourceLocation JUMP = makeCustomStat("jump");

    private static ResourceLocation makeCustomStat(String path) {
        // Only registers the id here; Minecraft also creates the custom Stat with its formatter at
        // this point.
        return Registry.register(BuiltInRegistries.CUSTOM_STAT, path, ResourceLocation.withDefaultNamespace(path));
    }

    public static void bootstrap() {
    }
}
