package org.jalmeza.leaderboards.compat;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

import org.jalmeza.leaderboards.Leaderboards;

/**
 * Bridge to Emotecraft (optional). That mod is never referenced directly: its API is resolved via reflection
 * when it is installed. This keeps Leaderboards working without it (the mannequin simply stays still).
 *
 * Emotes live in the game directory's {@code emotes/} folder (.emotecraft/.emote/.json). They are sent
 * over the "emotecraft:emote" channel to the player watching.
 */
public final class EmotecraftCompat {

    private static final String MOD_ID = "emotecraft";
    private EmotecraftCompat() {
    }

    /** Emotecraft's network channel. */
    private static final ResourceLocation CHANNEL = ResourceLocation.fromNamespaceAndPath("emotecraft", "emote");

    /** Loaded emotes, sorted by name. */
    private static final Map<String, Object> EMOTES = new TreeMap<>();

    /**
     * initTried is never reset, so a missing or incompatible API is resolved only once and ready
     * stays false for the life of the process.
     */
    private static boolean initTried = false;
    private static boolean ready = false;

    /**
     * These reflective handles are filled only by init() and used only after isReady() has
     * returned true.
     */
    private static Method deserialize;
    private static Constructor<?> builderCtor;
    private static Method configureStream;
    private static Method configureTick;
    private static Method setSizeLimit;
    private static Method build;
    private static Method write;
    private static Method playPacket;
    private static Method isInfinite;
    private static Method getLength;

    /**
     * Keeps a broken API from logging a stack trace on every play() call.
     */
    private static boolean loggedPlayFailure = false;

    /** Whether Emotecraft is installed (regardless of whether its API could be resolved). */
    public static boolean isInstalled() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /** Whether mannequin emotes can be used (installed + compatible API). */
    public static boolean isReady() {
        init();
        return ready;
    }

    // ---------------------------------------------------------------------------------------------------------
    // API resolution (lazy, once)
    // ---------------------------------------------------------------------------------------------------------

    private static void init() {
        if (initTried) {
            return;
        }
        // Set before resolving, so an exception during resolution still counts as the one attempt.
        initTried = true;
        if (!isInstalled()) {
            return;
        }
        try {
            Class<?> api = Class.forName("io.github.kosmx.emotes.api.events.server.ServerEmoteAPI");
            deserialize = api.getMethod("deserializeEmote", InputStream.class, String.class, String.class);

            Class<?> builder = Class.forName("io.github.kosmx.emotes.common.network.EmotePacket$Builder");
            builderCtor = builder.getConstructor();
            // These are matched by name and parameter count alone. A missing method gives null
            // here rather than an exception.
            configureStream = find(builder, "configureToStreamEmote", 2);
            configureTick = find(builder, "configureEmoteTick", 1);
            setSizeLimit = find(builder, "setSizeLimit", 1);
            build = builder.getMethod("build");

            Class<?> packet = Class.forName("io.github.kosmx.emotes.common.network.EmotePacket");
            write = packet.getMethod("write");

            Class<?> payload = Class.forName("io.github.kosmx.emotes.arch.network.EmotePacketPayload");
            playPacket = payload.getMethod("playPacket", ByteBuffer.class);

            Class<?> anim = Class.forName("dev.kosmx.playerAnim.core.data.KeyframeAnimation");
            isInfinite = anim.getMethod("isInfinite");
            getLength = anim.getMethod("getLength");

            // Only configureToStreamEmote is required. configureEmoteTick and setSizeLimit may be
            // null, and play() then skips them.
            ready = configureStream != null;
        } catch (Throwable t) {
            ready = false;
            Leaderboards.LOGGER.warn("[Leaderboards] Emotecraft is installed but its API was not found "
                    + "(unsupported version?). Mannequin emotes disabled.", t);
        }
    }

    /**
     * Returns the first public method, inherited ones included, with that name and parameter
     * count, or null if there is none.
     */
    private static Method find(Class<?> c, String name, int params) {
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == params) {
                return m;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------------------
    // Loading emotes
    // ---------------------------------------------------------------------------------------------------------

    /** The emotes folder in the game directory. */
    public static Path folder() {
        return FMLPaths.GAMEDIR.get().resolve("emotes");
    }

    /**
     * Loads every .json/.emotecraft/.emote file in the emotes folder. Each emote is named after its file; when a
     * file holds more than one, the later ones get a numeric suffix. Replaces the current map (reload).
     */
    public static void reload() {
        // Cleared before the ready check, so a reload while emotes are unavailable leaves the map
        // empty.
        EMOTES.clear();
        if (!isReady()) {
            return;
        }
        Path dir = folder();
        if (!Files.isDirectory(dir)) {
            return;
        }
        List<Path> files = new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting makes the load order stable, which decides which file wins when two produce
            // the same key.
            s.filter(Files::isRegularFile).sorted().forEach(files::add);
        } catch (Exception e) {
            Leaderboards.LOGGER.warn("[Leaderboards] Could not list the emotes folder", e);
            return;
        }
        for (Path file : files) {
            String fileName = file.getFileName().toString();
            int dot = fileName.lastIndexOf('.');
            // dot <= 0 skips names without an extension and names starting with a dot, such as
            // ".json".
            if (dot <= 0) {
                continue;
            }
            String base = fileName.substring(0, dot);
            String ext = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
            // Only the formats Emotecraft can import (lower case).
            if (!(ext.equals("json") || ext.equals("emotecraft") || ext.equals("emote"))) {
                continue;
            }
            try (InputStream in = Files.newInputStream(file)) {
                Object result = deserialize.invoke(null, in, base, ext);
                if (!(result instanceof List<?> list) || list.isEmpty()) {
                    continue;
                }
                // Keys are lower case with spaces turned into underscores. For example, "Wave
                // Hello.json" holding three emotes gives wave_hello, wave_hello_2 and
                // wave_hello_3. A later file with the same key replaces the earlier entry.
                String key = base.toLowerCase(Locale.ROOT).replace(' ', '_');
                for (int i = 0; i < list.size(); i++) {
                    EMOTES.put(i == 0 ? key : key + "_" + (i + 1), list.get(i));
                }
            } catch (Throwable t) {
                // One unreadable file is logged and skipped, and the remaining files still load.
                Leaderboards.LOGGER.warn("[Leaderboards] Could not load emote {}", fileName, t);
            }
        }
        Leaderboards.LOGGER.info("[Leaderboards] Loaded {} emotes from {}", EMOTES.size(), dir);
    }

    /** Names of the loaded emotes. */
    public static Collection<String> names() {
        return EMOTES.keySet();
    }

    /** Whether the name (case-sensitive) exists. */
    public static boolean exists(String name) {
        // The lookup is exact, so callers must pass the normalized key (lower case, underscores).
        return name != null && EMOTES.containsKey(name);
    }

    /** Length in ticks; {@code -1} when infinite or unknown. */
    public static int lengthTicks(String name) {
        Object anim = EMOTES.get(name);
        if (anim == null || !isReady()) {
            return -1;
        }
        try {
            if ((boolean) isInfinite.invoke(anim)) {
                return -1;
            }
            // The result is at least 1, so a finite emote never reports 0. -1 stays reserved for
            // infinite or unknown.
            return Math.max(1, ((Number) getLength.invoke(anim)).intValue());
        } catch (Throwable t) {
            return -1;
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // Playback
    // ---------------------------------------------------------------------------------------------------------

    /**
     * Sends the emote, performed by {@code performer} starting at {@code tick}, to the {@code viewer} client.
     */
    public static void play(ServerPlayer viewer, UUID performer, String name, int tick) {
        Object anim = EMOTES.get(name);
        if (anim == null || !isReady()) {
            return;
        }
        // Clients without the channel are skipped before any packet is built.
        if (!viewer.connection.hasChannel(CHANNEL)) {
            return; // The client does not have Emotecraft.
        }
        try {
            // A fresh builder per call, configured fully before build().
            Object builder = builderCtor.newInstance();
            configureStream.invoke(builder, anim, performer);
            if (configureTick != null) {
                configureTick.invoke(builder, tick);
            }
            if (setSizeLimit != null) {
                // Allow large emotes (1 MiB).
                setSizeLimit.invoke(builder, 1048576);
            }
            Object packet = build.invoke(builder);
            ByteBuffer bytes = (ByteBuffer) write.invoke(packet);
            // The serialized bytes are wrapped in Emotecraft's own payload type so they go out on
            // its channel.
            Object payload = playPacket.invoke(null, bytes);
            viewer.connection.send(new ClientboundCustomPayloadPacket((CustomPacketPayload) payload));
        } catch (Throwable t) {
            // Log only the first failure.
            if (!loggedPlayFailure) {
                loggedPlayFailure = true;
                Leaderboards.LOGGER.error("[Leaderboards] Could not send emote '{}'", name, t);
            }
        }
    }
}
