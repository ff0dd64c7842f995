// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, which prints each packet it is sent.
package net.minecraft.server.network;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {

    public final ServerPlayer player;
    private final Set<ResourceLocation> channels = new HashSet<>();

    public ServerGamePacketListenerImpl(ServerPlayer player, Set<ResourceLocation> channels) {
        this.player = player;
        this.channels.addAll(channels);
    }

    public void send(Packet<?> packet) {
        print(packet.toString());
    }

    /** One line to the console, naming the player. */
    public void print(String line) {
        System.out.println("[" + player.getGameProfile().getName() + "] <- " + line);
    }

    public boolean hasChannel(ResourceLocation channel) {
        return channels.contains(channel);
    }
}
