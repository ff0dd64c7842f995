// Stand-in for the dedicated server's start: a console that loads the given mods and runs lines from standard input.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The game's Main reads options, properties and the EULA and ticks the server on its own thread;
 * here one thread runs console lines, and tick events come only from tick lines.
 */
public final class Main {

    private final MinecraftServer server = new MinecraftServer(FMLPaths.GAMEDIR.get().resolve("world"));
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Arguments: the class names of the @Mod classes to load. */
    public static void main(String[] args) throws Exception {
        BuiltInRegistries.bootstrap();
        Main main = new Main();
        // Mods come from the named classes, not from jars found by FML, and the mod bus is not
        // kept, so Main posts no lifecycle event on it.
        for (String name : args) main.loadMod(Class.forName(name));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(main.dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(main.server));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // stop is caught here, not sent to the dispatcher as the game's command is; later lines
        // are not read.
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (line.isBlank()) continue;
            // complete keeps its trailing space: "complete lb " asks for what comes after "lb ".
            String cmd = line.strip().startsWith("complete ") ? line.stripLeading() : line.trim();
            System.out.println("> " + cmd);
            main.run(cmd);
        }
        main.server.saveAll();
        // ServerStoppingEvent, which the game posts before stopping, is never posted here.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(main.server));
        System.out.println("Server stopped");
        System.exit(0);
    }

    private void loadMod(Class<?> modClass) throws Exception {
        String id = modClass.getAnnotation(Mod.class).value();
        ModList.get().add(id);
        Language.load(id);
        IEventBus modBus = BusBuilder.builder().build();
        try {
            modClass.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (NoSuchMethodException e) {
            modClass.getConstructor().newInstance();
        }
    }

    private void run(String line) {
        String[] w = line.split(" ");
        try {
            switch (w[0]) {
                case "join" -> join(w);
                case "leave" -> leave(player(w[1]));
                case "as" -> command(source(player(w[1])), line.substring(line.indexOf(' ', 3) + 1));
                case "tp" -> teleport(player(w[1]), w);
                // The same player object is given to the event, whereas the game builds a new
                // ServerPlayer on respawn.
                case "respawn" -> NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player(w[1])));
                case "stat" -> stat(player(w[1]), w[2], w[3], Integer.parseInt(w[4]));
                case "build" -> build(player(w[1]), w);
                case "hold" -> player(w[1]).setItemInHand(w.length > 3 && w[3].equals("offhand")
                        ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, item(w[2]));
                case "use" -> use(player(w[1]), w);
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "entities" -> entities();
                case "kill" -> kill(UUID.fromString(w[1]));
                case "complete" -> complete(line.substring(line.indexOf(' ') + 1));
                default -> command(source(null), line.startsWith("/") ? line.substring(1) : line);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            System.out.println("Bad console line: " + line + " (" + e.getMessage() + ")");
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    private CommandSourceStack source(ServerPlayer p) {
        // The console source stands at 0 0 0, where the game's stands at the overworld spawn; both
        // use permission level 4.
        return p == null ? new CommandSourceStack(server, null, 4, Vec3.ZERO, new Vec2(0, 0), server.overworld())
                : new CommandSourceStack(server, p, p.getPermissionLevel(), p.position(), new Vec2(0, p.getYRot()),
                        p.serverLevel());
    }

    private void command(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(net.minecraft.network.chat.Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            source.sendFailure(net.minecraft.network.chat.Component.literal(
                    "An unexpected error occurred trying to execute that command"));
        }
    }

    /** join name [x y z] [op] [creative] [emotecraft] */
    private void join(String[] w) {
        String name = w[1];
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        List<String> flags = List.of(w).subList(2, w.length);
        GameProfile profile = new GameProfile(id, name);
        profile.getProperties().put("textures", MinecraftServer.textures(id));
        Set<ResourceLocation> channels = new HashSet<>();
        if (flags.contains("emotecraft")) channels.add(ResourceLocation.fromNamespaceAndPath("emotecraft", "emote"));
        Path stats = server.getWorldPath(LevelResource.PLAYER_STATS_DIR).resolve(id + ".json");
        ServerPlayer p = new ServerPlayer(server, server.overworld(), profile, flags.contains("op") ? 4 : 0,
                new ServerStatsCounter(server, stats.toFile()), channels);
        if (flags.contains("creative")) p.setGameMode(GameType.CREATIVE);
        if (w.length > 4 && !flags.get(0).matches("op|creative|emotecraft")) {
            p.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
        }
        server.getProfileCache().add(profile);
        server.getPlayerList().getPlayers().add(p);
        System.out.println(name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    private void leave(ServerPlayer p) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        p.getStats().save();
        server.getPlayerList().getPlayers().remove(p);
        System.out.println(p.getGameProfile().getName() + " left the game");
    }

    private void teleport(ServerPlayer p, String[] w) {
        p.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
        if (w.length < 6) return;
        ResourceKey<Level> to = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(w[5]));
        ServerLevel level = server.getLevel(to);
        if (level == null) throw new IllegalArgumentException("no dimension " + w[5]);
        ResourceKey<Level> from = p.level().dimension();
        if (from.equals(to)) return;
        p.setServerLevel(level);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(p, from, to));
    }

    private void stat(ServerPlayer p, String type, String stat, int value) {
        Stat<?> s = ServerStatsCounter.find(type, stat).orElseThrow(() -> new IllegalArgumentException("no stat " + stat));
        p.getStats().setValue(p, s, value);
    }

    /** build name x y z block */
    private void build(ServerPlayer p, String[] w) {
        Block block = BuiltInRegistries.BLOCK.getOptional(ResourceLocation.tryParse(w[5]))
                .orElseThrow(() -> new IllegalArgumentException("no block " + w[5]));
        BlockPos pos = BlockPos.containing(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
        // Only the event is posted: no block is placed and cancellation is not checked, where the
        // game places the block first and undoes it on cancel.
        NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(p.level(), pos, block, p));
    }

    private ItemStack item(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.getOptional(ResourceLocation.tryParse(id))
                .orElseThrow(() -> new IllegalArgumentException("no item " + id)), 1);
    }

    /** use name entity-uuid|tag [offhand] [sneak]: a tag names the first entity carrying it */
    private void use(ServerPlayer p, String[] w) {
        List<String> flags = List.of(w).subList(3, w.length);
        Entity target = p.serverLevel().getAllEntities().stream()
                .filter(e -> e.getUUID().toString().equals(w[2]) || e.getTags().contains(w[2])).findFirst().orElse(null);
        if (target == null) throw new IllegalArgumentException("no entity " + w[2]);
        p.setShiftKeyDown(flags.contains("sneak"));
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(p,
                flags.contains("offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, target);
        // If the event is not canceled the game runs the entity's own interaction; nothing follows
        // here.
        NeoForge.EVENT_BUS.post(event);
        p.setShiftKeyDown(false);
        System.out.println("use " + (event.isCanceled() ? "canceled: " + event.getCancellationResult() : "not canceled"));
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            net.minecraft.Util.awaitBackground();
            server.runQueuedTasks();
            // Only ServerTickEvent.Post is posted here; the game also posts Pre before ticking its
            // levels.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
    }

    private void entities() {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity e : new ArrayList<>(level.getAllEntities())) {
                String text = e instanceof Display.TextDisplay d ? " text=" + d.getText().getString().replace("\n", " | ")
                        : e instanceof Interaction i ? " size=" + i.getWidth() + "x" + i.getHeight() : "";
                System.out.printf(java.util.Locale.US, "%s %s %s at %.2f %.2f %.2f tags=%s%s%n", e.getType(),
                        e.getUUID(), level.dimension().location(), e.getX(), e.getY(), e.getZ(), e.getTags(), text);
            }
        }
    }

    /** kill entity-uuid: discards the entity, in whichever level holds it */
    private void kill(UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(id);
            if (e != null) {
                e.discard();
                return;
            }
        }
        throw new IllegalArgumentException("no entity " + id);
    }

    private void complete(String partial) {
        List<String> out = new ArrayList<>();
        for (Suggestion s : dispatcher.getCompletionSuggestions(dispatcher.parse(partial, source(null))).join().getList()) {
            out.add(s.getText());
        }
        System.out.println("suggestions: " + String.join(" ", out));
    }
}
