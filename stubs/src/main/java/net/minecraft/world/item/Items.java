// Stand-in for Minecraft's Items: a few items.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    private Items() {}

    /**
     * Items here take no Item.Properties, while Minecraft's Item constructor requires them; AIR is
     * also a plain Item rather than Minecraft's AirItem.
     */
    public static final Item AIR = Registry.register(BuiltInRegistries.ITEM, "air", new Item());
    public static final Item STONE = Registry.register(BuiltInRegistries.ITEM, "stone", new BlockItem(Blocks.STONE));
    public static final Item DIRT = Registry.register(BuiltInRegistries.ITEM, "dirt", new BlockItem(Blocks.DIRT));
    public static final Item CARVED_PUMPKIN =
            Registry.register(BuiltInRegistries.ITEM, "carved_pumpkin", new BlockItem(Blocks.CARVED_PUMPKIN));
    public static final Item DIAMOND_SWORD = Registry.register(BuiltInRegistries.ITEM, "diamond_sword", new Item());
    public static final Item DIAMOND_HELMET =
            Registry.register(BuiltInRegistries.ITEM, "diamond_helmet", new ArmorItem(EquipmentSlot.HEAD));
    public static final Item DIAMOND_CHESTPLATE =
            Registry.register(BuiltInRegistries.ITEM, "diamond_chestplate", new ArmorItem(EquipmentSlot.CHEST));
    public static final Item DIAMOND_BOOTS =
            Registry.register(BuiltInRegistries.ITEM, "diamond_boots", new ArmorItem(EquipmentSlot.FEET));

    public static void bootstrap() {
    }
}
