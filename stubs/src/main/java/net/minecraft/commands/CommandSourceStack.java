// Stand-in for Minecraft's CommandSourceStack: who runs a command (the console or a player), where, and with what permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permission;
    private final Vec3 position;
    private final Vec2 rotation;
    private final ServerLevel level;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permission, Vec3 position, Vec2 rotation,
                              ServerLevel level) {
        this.server = server;
        this.player = player;
        this.permission = permission;
        this.position = position;
        this.rotation = rotation;
        this.level = level;
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vec2 getRotation() {
        return rotation;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /**
     * allowLogging is ignored here; in Minecraft a true value also passes the message to other
     * operators and the server log, which this stub never does.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        send(message.get());
    }

    /**
     * Minecraft shows a failure in red, but this stub sends it unstyled.
     */
    public void sendFailure(Component message) {
        send(message);
    }

    private void send(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else System.out.println(message.getString());
    }
}
