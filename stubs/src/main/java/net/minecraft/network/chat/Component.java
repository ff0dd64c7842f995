// Stand-in for Minecraft's Component: literal, translatable and empty text with a style and siblings, and its JSON form.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderLookup;

public interface Component {

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text: own content (a translatable resolved through Language), then each sibling's. */
    String getString();

    /** A new MutableComponent with the same content, style and (shallow-copied) sibling list. */
    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The game's JSON form of components; the registries argument is only passed along. */
    class Serializer {

        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

        private Serializer() {}

        public static String toJson(Component component, HolderLookup.Provider registries) {
            return GSON.toJson(write(component));
        }

        /** Reads a component; null for JSON null. Throws JsonParseException on what is no component. */
        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonNull() ? null : read(e);
        }

        private static JsonElement write(Component c) {
            MutableComponent m = c instanceof MutableComponent mc ? mc : c.copy();
            Style st = m.getStyle();
            if (m.key == null && st.isEmpty() && m.getSiblings().isEmpty()) {
                return new JsonPrimitive(m.text); // a plain literal collapses to a string
            }
            JsonObject o = new JsonObject();
            if (m.key != null) {
                o.addProperty("translate", m.key);
                if (m.args.length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : m.args) {
                        if (a instanceof Component ac) with.add(write(ac));
                        else if (a instanceof Number n) with.add(n);
                        else if (a instanceof Boolean b) with.add(b);
                        else with.add(String.valueOf(a));
                    }
                    o.add("with", with);
                }
            } else {
                o.addProperty("text", m.text);
            }
            if (st.getColor() != null) o.addProperty("color", st.getColor().serialize());
            if (st.bold() != null) o.addProperty("bold", st.bold());
            if (st.italic() != null) o.addProperty("italic", st.italic());
            if (st.underlined() != null) o.addProperty("underlined", st.underlined());
            if (st.strikethrough() != null) o.addProperty("strikethrough", st.strikethrough());
            if (st.obfuscated() != null) o.addProperty("obfuscated", st.obfuscated());
            if (!m.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component s : m.getSiblings()) extra.add(write(s));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent read(JsonElement e) {
            if (e.isJsonPrimitive()) return literal(e.getAsString());
            if (e.isJsonArray()) {
                JsonArray a = e.getAsJsonArray();
                if (a.isEmpty()) throw new JsonParseException("Empty component list");
                MutableComponent first = read(a.get(0));
                for (int i = 1; i < a.size(); i++) first.append(read(a.get(i)));
                return first;
            }
            if (!e.isJsonObject()) throw new JsonParseException("Not a component: " + e);
            JsonObject o = e.getAsJsonObject();
            MutableComponent m;
            if (o.has("text")) {
                m = literal(o.get("text").getAsString());
            } else if (o.has("translate")) {
                JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    JsonElement w = with.get(i);
                    if (w.isJsonPrimitive()) {
                        JsonPrimitive p = w.getAsJsonPrimitive();
                        args[i] = p.isBoolean() ? (Object) p.getAsBoolean()
                                : p.isNumber() ? p.getAsNumber() : p.getAsString();
                    } else {
                        args[i] = read(w);
                    }
                }
                m = translatable(o.get("translate").getAsString(), args);
            } else {
                // Only text and translate content is read; Minecraft also reads keybind, score,
                // selector and nbt components, which this stub rejects with this exception.
                throw new JsonParseException("Don't know how to turn " + o + " into a Component");
            }
            Style st = Style.EMPTY;
            if (o.has("color")) {
                TextColor c = TextColor.parseColor(o.get("color").getAsString());
                if (c == null) throw new JsonParseException("Unknown color " + o.get("color"));
                st = st.withColor(c);
            }
            // Font, insertion, click and hover keys, which Minecraft's style also reads, are
            // skipped here without error.
            for (Map.Entry<String, JsonElement> f : o.entrySet()) {
                switch (f.getKey()) {
                    case "bold": st = st.withBold(f.getValue().getAsBoolean()); break;
                    case "italic": st = st.withItalic(f.getValue().getAsBoolean()); break;
                    case "underlined": st = st.withUnderlined(f.getValue().getAsBoolean()); break;
                    case "strikethrough": st = st.withStrikethrough(f.getValue().getAsBoolean()); break;
                    case "obfuscated": st = st.withObfuscated(f.getValue().getAsBoolean()); break;
                    default: break;
                }
            }
            m.setStyle(st);
            if (o.has("extra")) {
                for (JsonElement x : o.getAsJsonArray("extra")) m.append(read(x));
            }
            return m;
        }
    }
}
