// Stand-in for Minecraft's DimensionDataStorage: saved data by name, read from and written to world/data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {

    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dir;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dir, HolderLookup.Provider registries) {
        this.dir = dir;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = (T) cache.get(name);
        if (data != null) return data;
        Path file = dir.resolve(name + ".dat");
        if (Files.exists(file)) {
            // Reads the tag with Java object serialization, where Minecraft reads compressed NBT,
            // so real world .dat files don't load here.
            try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
                // The factory's DataFixTypes is ignored; Minecraft upgrades old data with it.
                data = factory.deserializer().apply((CompoundTag) in.readObject(), registries);
            } catch (Exception e) {
                throw new IllegalStateException("Could not read " + file, e);
            }
        } else {
            data = factory.constructor().get();
        }
        cache.put(name, data);
        return data;
    }

    /** Writes every dirty data file. */
    public void save() throws Exception {
        Files.createDirectories(dir);
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(dir.resolve(e.getKey() + ".dat")))) {
                out.writeObject(e.getValue().save(new CompoundTag(), registries));
            }
            e.getValue().setDirty(false);
        }
    }
}
