// Stand-in for Minecraft's ResourceLocation: a namespace:path id.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /** "minecraft:" is taken when no namespace is given; null when the text is not a valid id. */
    public static ResourceLocation tryParse(String s) {
        if (s == null || !s.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+")) return null;
        int i = s.indexOf(':');
        return i < 0 ? withDefaultNamespace(s) : new ResourceLocation(s.substring(0, i), s.substring(i + 1));
    }

    public static ResourceLocation parse(String s) {
        ResourceLocation rl = tryParse(s);
        if (rl == null) throw new IllegalArgumentException("Not a valid resource location: " + s);
        return rl;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
