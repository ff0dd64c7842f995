// Stand-in for Minecraft's MinecraftServer: three levels, the player list, the task queue run each tick, and saving.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.yggdrasil.ProfileResult;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {

    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    /** The sign-in service: a profile whose textures property is made from its id. */
    private final MinecraftSessionService sessionService = (id, secure) -> {
        GameProfile profile = new GameProfile(id, profileCache.get(id).map(GameProfile::getName).orElse(""));
        profile.getProperties().put("textures", textures(id));
        return new ProfileResult(profile);
    };

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        DimensionDataStorage overworldData = new DimensionDataStorage(worldDir.resolve("data"), registryAccess());
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key, key == Level.OVERWORLD ? overworldData
                    : new DimensionDataStorage(worldDir.resolve(key.location().getPath()).resolve("data"), registryAccess())));
        }
    }

    /** The skin a player's profile carries: Base64 of {"profileId":"<uuid>"}. */
    public static Property textures(UUID id) {
        String json = "{\"profileId\":\"" + id + "\"}";
        return new Property("textures", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id());
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public MinecraftSessionService getSessionService() {
        return sessionService;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Queues a task for the server thread; it runs at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One tick: the queued tasks, then the tick count moves on. */
    public void runQueuedTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        tickCount++;
    }

    /** Writes every player's stats and each level's dirty saved data. */
    public void saveAll() throws Exception {
        for (ServerPlayer p : playerList.getPlayers()) p.getStats().save();
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
    }
}
