// Stand-in for Minecraft's ItemStack: an item and a count, saved as {id, count}.
package net.minecraft.world.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    /**
     * Count is final in this stub, while Minecraft's ItemStack lets its count change in place.
     */
    private final int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    /** The item's id in words, e.g. "Diamond Helmet". */
    public Component getHoverName() {
        StringBuilder b = new StringBuilder();
        // The name is built from the id's path, so diamond_helmet gives Diamond Helmet; Minecraft
        // uses the item's translated name instead.
        for (String w : BuiltInRegistries.ITEM.getKey(item).getPath().split("_"))
            b.append(b.isEmpty() ? "" : " ").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return Component.literal(b.toString());
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        if (isEmpty()) return tag;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.tryParse(tag.getString("id"))).orElse(Items.AIR);
        return item == Items.AIR ? EMPTY : new ItemStack(item, Math.max(1, tag.getInt("count")));
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
