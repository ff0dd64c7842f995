// Stand-in for Minecraft's CompoundTag: named tags, with typed getters that give a default when absent.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    private void putValue(String key, int type, Object value) {
        tags.put(key, new ValueTag((byte) type, value));
    }

    /**
     * Only a tag with exactly this type id counts, so getInt on a stored long gives the default
     * here; Minecraft's numeric getters convert any number tag.
     */
    private Object value(String key, int type) {
        return tags.get(key) instanceof ValueTag v && v.getId() == type ? v.value() : null;
    }

    public void putString(String key, String value) { putValue(key, TAG_STRING, value); }
    public void putInt(String key, int value) { putValue(key, TAG_INT, value); }
    public void putLong(String key, long value) { putValue(key, 4, value); }
    public void putDouble(String key, double value) { putValue(key, 6, value); }
    public void putBoolean(String key, boolean value) { putValue(key, 1, value); }
    public void putUUID(String key, UUID value) { putValue(key, 11, value); }

    public void putFloat(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    public String getString(String key) {
        return value(key, TAG_STRING) instanceof String s ? s : "";
    }

    public int getInt(String key) {
        return value(key, TAG_INT) instanceof Integer i ? i : 0;
    }

    public long getLong(String key) {
        return value(key, 4) instanceof Long l ? l : 0L;
    }

    public double getDouble(String key) {
        return value(key, 6) instanceof Double d ? d : 0.0;
    }

    public boolean getBoolean(String key) {
        return value(key, 1) instanceof Boolean b && b;
    }

    public float getFloat(String key) {
        return tags.get(key) instanceof FloatTag f ? f.getAsFloat() : 0f;
    }

    public boolean hasUUID(String key) {
        return value(key, 11) != null;
    }

    public UUID getUUID(String key) {
        Object v = value(key, 11);
        if (v == null) throw new IllegalArgumentException("Not a UUID: " + key);
        return (UUID) v;
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under key when its elements have the given type (or it is empty), else an empty list. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    @Override
    public String toString() {
        // Prints Java's map form, {key=value}, rather than Minecraft's SNBT text.
        return tags.toString();
    }
}
