// Stand-in for Minecraft's RemoteChatSession: only its Data type is named, in the player-info entry.
package net.minecraft.network.chat;

public record RemoteChatSession() {

    public record Data() {
    }
}
