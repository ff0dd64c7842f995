// Stand-in for Minecraft's Display entities: the text display keeps the text read from its "text" JSON.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static class TextDisplay extends Display {

        private Component text = Component.empty();

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public Component getText() {
            return text;
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            tag.putString("text", Component.Serializer.toJson(text, level.registryAccess()));
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            // Reads only the text, where Minecraft also reads background, line width, alignment
            // and other display fields.
            if (tag.contains("text")) text = Component.Serializer.fromJson(tag.getString("text"), level.registryAccess());
        }
    }
}
