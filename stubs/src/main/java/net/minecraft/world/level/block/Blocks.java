// Stand-in for Minecraft's Blocks: a few blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    private Blocks() {}

    /**
     * Built without BlockBehaviour.Properties, which Minecraft's Block constructor requires.
     */
    public static final Block STONE = Registry.register(BuiltInRegistries.BLOCK, "stone", new Block());
    public static final Block DIRT = Registry.register(BuiltInRegistries.BLOCK, "dirt", new Block());
    public static final Block OAK_LOG = Registry.register(BuiltInRegistries.BLOCK, "oak_log", new Block());
    public static final Block CARVED_PUMPKIN =
            Registry.register(BuiltInRegistries.BLOCK, "carved_pumpkin", new EquipableCarvedPumpkinBlock());

    public static void bootstrap() {
    }
}
