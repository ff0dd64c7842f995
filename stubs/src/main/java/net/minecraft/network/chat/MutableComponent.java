// Stand-in for Minecraft's MutableComponent: a literal or translatable content with a changeable style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * Content here is only literal text or a translation key; the game's component also has keybind,
 * score, selector and NBT contents.
 */
public class MutableComponent implements Component {

    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    // The content: literal text, or a translation key with its arguments (key != null).
    final String text;
    final String key;
    final Object[] args;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(String text, String key, Object[] args) {
        this(text, key, args, new ArrayList<>(), Style.EMPTY);
    }

    private MutableComponent(String text, String key, Object[] args, List<Component> siblings, Style style) {
        this.text = text;
        this.key = key;
        this.args = args;
        this.siblings = siblings;
        this.style = style;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : format(Language.getInstance().getOrDefault(key), args));
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public MutableComponent copy() {
        return new MutableComponent(text, key, args, new ArrayList<>(siblings), style);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** Sets the style's fields that the given style sets. */
    public MutableComponent withStyle(Style style) {
        return setStyle(style.applyTo(this.style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    /** Fills %s and %1$s with the arguments, %% gives %; a bad template is shown as it is. */
    private static String format(String template, Object[] args) {
        Matcher m = FORMAT.matcher(template);
        StringBuilder sb = new StringBuilder();
        int last = 0;
        int next = 0;
        try {
            while (m.find()) {
                sb.append(template, last, m.start());
                last = m.end();
                if ("%".equals(m.group(2)) && m.group(1) == null) {
                    sb.append('%');
                    continue;
                }
                if (!"s".equals(m.group(2))) return template;
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (i < 0 || i >= args.length) return template;
                Object a = args[i];
                sb.append(a instanceof Component c ? c.getString() : String.valueOf(a));
            }
        } catch (NumberFormatException e) {
            return template;
        }
        return sb.append(template, last, template.length()).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        // toString gives the JSON form here, whereas the game's MutableComponent prints its
        // contents, style and siblings instead.
        return Component.Serializer.toJson(this, null);
    }
}
