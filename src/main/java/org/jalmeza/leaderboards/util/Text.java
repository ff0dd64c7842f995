package org.jalmeza.leaderboards.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/** Config text with '&' colour and format codes. */
public final class Text {

    private Text() {}

    /**
     * Turns "&6Gold &lbold" into components, read the way the game reads legacy codes: a colour
     * resets the formats, a format adds to the current style, &r resets. Each run of text between
     * codes is a literal sibling of an empty root; text with no codes is one plain literal.
     */
    public static MutableComponent parse(String s) {
        if (s == null) return Component.empty();
        MutableComponent root = Component.empty();
        StringBuilder run = new StringBuilder();
        Style style = Style.EMPTY;
        boolean coded = false;
        for (int i = 0; i < s.length(); i++) {
            ChatFormatting f = codeAt(s, i);
            if (f == null) {
                run.append(s.charAt(i));
                continue;
            }
            coded = true;
            flush(root, run, style);
            if (f == ChatFormatting.RESET) {
                style = Style.EMPTY;
            } else if (f.isColor()) {
                style = Style.EMPTY.withColor(f);
            } else {
                style = style.applyFormat(f);
            }
            i++;
        }
        if (!coded) return Component.literal(s);
        flush(root, run, style);
        return root;
    }

    /** The text without its codes; "" for null. */
    public static String strip(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (codeAt(s, i) != null) {
                i++;
            } else {
                out.append(s.charAt(i));
            }
        }
        return out.toString();
    }

    /** At most max characters of s; null stays null. */
    public static String trunc(String s, int max) {
        if (s == null || s.length() <= max) return s;
        return s.substring(0, Math.max(0, max));
    }

    /** The formatting of an "&x" code starting at i, or null when there is none there. */
    private static ChatFormatting codeAt(String s, int i) {
        if (s.charAt(i) != '&' || i + 1 >= s.length()) return null;
        return ChatFormatting.getByCode(s.charAt(i + 1));
    }

    private static void flush(MutableComponent root, StringBuilder run, Style style) {
        if (run.length() == 0) return;
        root.append(Component.literal(run.toString()).setStyle(style));
        run.setLength(0);
    }
}
