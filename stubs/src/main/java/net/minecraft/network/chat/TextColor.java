// Stand-in for Minecraft's TextColor: an RGB text colour, named when it is one of the 16 legacy colours.
package net.minecraft.network.chat;

import java.util.Locale;
import net.minecraft.ChatFormatting;

public final class TextColor {

    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    /** The colour of a legacy colour code; null for formats and RESET. */
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format != null && format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    /** The colour's name ("gold"), or "#RRGGBB" when it has none. */
    public String serialize() {
        return name != null ? name : String.format(Locale.ROOT, "#%06X", value);
    }

    /**
     * Reads what serialize writes: a legacy colour name or "#RRGGBB"; null when it is neither.
     * (The game's parseColor wraps the result in a DataResult; this host has no DataFixerUpper.)
     */
    public static TextColor parseColor(String color) {
        if (color == null) return null;
        if (color.startsWith("#")) {
            try {
                return new TextColor(Integer.parseInt(color.substring(1), 16), null);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.isColor() && f.getName().equals(color)) return fromLegacyFormat(f);
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor c && c.value == value && java.util.Objects.equals(c.name, name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(value, name);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
