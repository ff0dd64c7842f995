package org.jalmeza.leaderboards;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jalmeza.leaderboards.board.LeaderboardManager;
import org.jalmeza.leaderboards.hologram.HologramManager;
import org.jalmeza.leaderboards.mannequin.MannequinManager;
import org.jalmeza.leaderboards.stats.BlocksPlacedData;
import org.jalmeza.leaderboards.stats.PlayerNames;

/** Server-side event glue for the whole mod. */
public class LeaderboardEvents {

    /**
     * Counts server ticks since this instance was registered; the cadences below are measured from
     * it.
     */
    private int tick = 0;

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Incremented before the checks, so the first viewer pass runs on tick 20 and the first
        // maintenance on tick 100.
        tick++;
        // The manager is ticked every server tick; only the mannequin and hologram work is
        // throttled.
        LeaderboardManager.tick(server);
        // 20 ticks is about one second at the normal 20 ticks per second.
        if (tick % 20 == 0) MannequinManager.tickViewers(server);
        if (tick % 100 == 0) { // ~every 5s
            HologramManager.maintain(server);
            MannequinManager.maintain(server);
        }
    }

    /** Refresh name cache + drop stale mannequin view state on join. */
    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only a ServerPlayer has the server and game profile used below.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Recording the name on every join keeps the cache current after a rename.
        PlayerNames.touch(player.server, player.getUUID(), player.getGameProfile().getName());
        MannequinManager.forget(player.server, player.getUUID());
    }

    /** Drop this player's mannequin view state on their way out. */
    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            MannequinManager.forget(player.server, player.getUUID());
    }

    /** Drop the view state when a viewer crosses dimensions. */
    @SubscribeEvent
    public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            MannequinManager.forget(player.server, player.getUUID());
    }

    /** Drop the view state on respawn. */
    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            MannequinManager.forget(player.server, player.getUUID());
    }

    /** Count player-placed blocks. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // With LOWEST priority this runs after every other listener; canceled events are not
        // delivered by default, so only placements that went through are counted.
        if (event.getLevel().isClientSide()) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            BlocksPlacedData.get(player.server).increment(player.getUUID());
        }
    }

    /** Lets admins dress up a mannequin by interacting with its hitbox. */
    @SubscribeEvent
    public void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        // The hitbox check comes first, so interactions with any other entity leave after one
        // lookup.
        String id = MannequinManager.idFromHitbox(event.getTarget());
        if (id == null) return; // not one of our mannequins
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only admins (perm 2+) who are crouching and in creative can dress up;
        // other interactions fall through and do nothing.
        if (player.isShiftKeyDown() && player.isCreative() && player.hasPermissions(2)) {
            // The event is canceled only when the dress-up was handled; the SUCCESS result stops
            // further processing of the click.
            if (MannequinManager.handleDressUp(player, id, event.getHand())) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
        }
    }
}
