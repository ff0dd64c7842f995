/*
 * Builds styled chat components for players. msg and err share one bracketed, translated prefix
 * and the "leaderboards.msg." key space, differing only in gray versus red text. statTitle and hl
 * style a single title or value.
 */
package org.jalmeza.leaderboards.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/** Builders for player-facing chat text. */
public final class Lang {

    private Lang() {}

    public static MutableComponent msg(String key, Object... args) {
        // The args fill the placeholders of the translated message.
        return prefix().append(Component.translatable("leaderboards.msg." + key, args)
                .withStyle(ChatFormatting.GRAY));
    }

    public static MutableComponent err(String key, Object... args) {
        return prefix().append(Component.translatable("leaderboards.msg." + key, args)
                .withStyle(ChatFormatting.RED));
    }

    private static MutableComponent prefix() {
        // A fresh component is built on each call because append changes the component it is
        // called on.
        return Component.literal("[").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.translatable("leaderboards.prefix").withStyle(ChatFormatting.AQUA))
                .append(Component.literal("] ").withStyle(ChatFormatting.DARK_GRAY));
    }

    /** A gold, bold, non-italic stat title. */
    public static MutableComponent statTitle(String id) {
        return Component.translatable("leaderboards.stat." + id)
                .withStyle(Style.EMPTY.withColor(ChatFormatting.GOLD)
                        .withBold(true).withItalic(false));
    }

    /** A yellow-highlighted value. */
    public static MutableComponent hl(Object value) {
        // String.valueOf makes a null value display as the text "null".
        return Component.literal(String.valueOf(value)).withStyle(ChatFormatting.YELLOW);
    }
}
