/*
 * Hooks the mod into the NeoForge game event bus. On server start it loads the config, reloads the
 * compat layer and initializes the leaderboard manager with that server. On server stop it shuts
 * down the leaderboard and mannequin managers. Command registration adds the mod's commands. A
 * single LeaderboardEvents instance receives the tick, player and block events.
 */
package org.jalmeza.leaderboards;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.jalmeza.leaderboards.board.LeaderboardManager;
import org.jalmeza.leaderboards.command.LeaderboardCommands;
import org.jalmeza.leaderboards.compat.EmotecraftCompat;
import org.jalmeza.leaderboards.config.LeaderboardsConfig;
import org.jalmeza.leaderboards.mannequin.MannequinManager;
import org.slf4j.Logger;

/** Mod entry point: wires server lifecycle, commands and events. */
@Mod(Leaderboards.MOD_ID)
public class Leaderboards {

    public static final String MOD_ID = "leaderboards";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Leaderboards(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.addListener(this::onServerStarting);
        NeoForge.EVENT_BUS.addListener(this::onServerStopped);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);

        // Registering an instance subscribes each of its @SubscribeEvent methods, and its one tick
        // counter is shared by all of them.
        NeoForge.EVENT_BUS.register(new LeaderboardEvents());
    }

    private void onServerStarting(ServerStartingEvent event) {
        // Config and compat data are reloaded on every server start, before the manager is
        // initialized with the new server.
        LeaderboardsConfig.load();
        EmotecraftCompat.reload();
        LeaderboardManager.init(event.getServer());
    }

    private void onServerStopped(ServerStoppedEvent event) {
        LeaderboardManager.shutdown();
        MannequinManager.shutdown();
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        LeaderboardCommands.register(event.getDispatcher());
    }
}
