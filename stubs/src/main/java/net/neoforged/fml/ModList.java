// Stand-in for NeoForge's ModList: the ids of the mods the console loaded.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {

    private static final ModList INSTANCE = new ModList();
    private final Set<String> ids = new LinkedHashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return ids.contains(modId);
    }

    /** Called by the console for each mod it loads. */
    public void add(String modId) {
        ids.add(modId);
    }

    public Set<String> ids() {
        return ids;
    }
}
