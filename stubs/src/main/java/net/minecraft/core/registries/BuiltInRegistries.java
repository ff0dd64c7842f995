// Stand-in for Minecraft's BuiltInRegistries: the few blocks, items and stats the host knows.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.StatType;
import net.minecraft.stats.Stats;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<ResourceLocation> CUSTOM_STAT = new Registry<>();
    public static final Registry<StatType<?>> STAT_TYPE = new Registry<>();

    static {
        Blocks.bootstrap();
        Items.bootstrap();
        Stats.bootstrap();
    }

    /** Fills every registry; the console calls it before anything else. */
    public static void bootstrap() {
    }
}
