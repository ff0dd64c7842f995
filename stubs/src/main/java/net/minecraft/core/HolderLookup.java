// Stand-in for Minecraft's HolderLookup: the registries handle that saving and text serialising pass along.
package net.minecraft.core;

public interface HolderLookup {

    interface Provider {
    }
}
