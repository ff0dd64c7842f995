// Stand-in for Minecraft's EntityType: the entity kinds the mod makes or names.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY =
            new EntityType<>("minecraft:text_display", Display.TextDisplay::new);
    public static final EntityType<Interaction> INTERACTION = new EntityType<>("minecraft:interaction", Interaction::new);
    public static final EntityType<Player> PLAYER = new EntityType<>("minecraft:player", null);

    private final String id;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(String id, BiFunction<EntityType<T>, Level, T> factory) {
        this.id = id;
        this.factory = factory;
    }

    /** A new entity of this type in the level (not added yet), or null when it cannot be made this way. */
    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    @Override
    public String toString() {
        return id;
    }
}
