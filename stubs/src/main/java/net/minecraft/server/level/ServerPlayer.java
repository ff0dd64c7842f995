// Stand-in for Minecraft's ServerPlayer: a logged-in player with its connection, stats and permission level.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {

    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private final ServerStatsCounter stats;
    private final int permissionLevel;
    private GameType gameMode = GameType.SURVIVAL;
    private float yRot;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, int permissionLevel,
                        ServerStatsCounter stats, Set<ResourceLocation> channels) {
        super(level, profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.stats = stats;
        this.connection = new ServerGamePacketListenerImpl(this, channels);
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    public void setServerLevel(ServerLevel level) {
        this.level = level;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    @Override
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public boolean setGameMode(GameType gameMode) {
        // Always returns true in this stub, whereas Minecraft returns false when the player is
        // already in that game mode.
        this.gameMode = gameMode;
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void sendSystemMessage(Component message) {
        // Printed to the console here instead of being sent to the client as a chat packet.
        connection.print("chat: " + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        connection.print((actionBar ? "action bar: " : "chat: ") + message.getString());
    }
}
