// Stand-in for Minecraft's Interaction entity: an invisible hitbox with a width and a height.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Interaction extends Entity {

    private float width = 1f;
    private float height = 1f;

    public Interaction(EntityType<?> type, Level level) {
        super(type, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Saves only width and height, where Minecraft also saves the response flag and the last
        // attack and interaction.
        tag.putFloat("width", width);
        tag.putFloat("height", height);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("width")) width = tag.getFloat("width");
        if (tag.contains("height")) height = tag.getFloat("height");
    }
}
