// Stand-in for Minecraft's RegistryAccess: the registries handle a level passes to saving and text serialising.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
