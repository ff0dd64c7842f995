package org.jalmeza.leaderboards.example;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jalmeza.leaderboards.api.LeaderboardsApi;
import org.jalmeza.leaderboards.api.RegisterStatProvidersEvent;
import org.jalmeza.leaderboards.api.SimpleStatProvider;
import org.jalmeza.leaderboards.api.Snapshot;
import org.jalmeza.leaderboards.api.ValueFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Example of another mod using the Leaderboards API; not part of the Leaderboards jar. */
@Mod("leaderboards_example")
public class ExampleMod {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExampleMod.class);
    private boolean logged = false;

    public ExampleMod(IEventBus modEventBus) {
        // 1) Registered once; Leaderboards keeps it across reloads. Online players by jumps, named by
        // this mod's own resolver.
        LeaderboardsApi.register(SimpleStatProvider.of("example_online_jumps", Component.literal("Jumps Online"),
                ValueFormatter.integer(), ctx -> {
                    Map<UUID, Double> out = new HashMap<>();
                    for (ServerPlayer p : ctx.server().getPlayerList().getPlayers())
                        out.put(p.getUUID(), (double) p.getStats().getValue(Stats.CUSTOM.get(Stats.JUMP)));
                    return out;
                }).names((server, id) -> "Jumper " + server.getPlayerList().getPlayer(id).getGameProfile().getName()));

        // 2) Registered again on every rebuild of the boards. Without a resolver, Leaderboards names the rows.
        NeoForge.EVENT_BUS.addListener((RegisterStatProvidersEvent event) -> event.register(SimpleStatProvider.of(
                "example_name_length", Component.literal("Longest Names"), ValueFormatter.integer(), ctx -> {
                    Map<UUID, Double> out = new HashMap<>();
                    for (ServerPlayer p : ctx.server().getPlayerList().getPlayers())
                        out.put(p.getUUID(), (double) p.getGameProfile().getName().length());
                    return out;
                })));

        NeoForge.EVENT_BUS.addListener(this::onTick);
    }

    /** Once the first refresh is done, reads the boards back. */
    private void onTick(ServerTickEvent.Post event) {
        Snapshot snap = LeaderboardsApi.snapshot("example_online_jumps");
        if (logged || snap == null) return;
        logged = true;
        LOGGER.info("Boards: {}", LeaderboardsApi.ids());
        LOGGER.info("Top of example_online_jumps: {}", snap.entries().isEmpty() ? "nobody yet" : snap.entries().get(0));
    }
}
