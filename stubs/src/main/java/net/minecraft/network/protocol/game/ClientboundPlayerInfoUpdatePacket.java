// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket: profiles the client learns (tab list).
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.RemoteChatSession;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class ClientboundPlayerInfoUpdatePacket implements Packet<Object> {

    private final EnumSet<Action> actions;
    private final List<Entry> entries;

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this.actions = actions;
        this.entries = new ArrayList<>();
        // Latency is 0, the mode is only creative or survival, and display name and chat session
        // are null; the game takes all of these from the player.
        for (ServerPlayer p : players)
            entries.add(new Entry(p.getUUID(), p.getGameProfile(), true, 0, p.isCreative() ? GameType.CREATIVE : GameType.SURVIVAL, null, null));
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("PlayerInfoUpdate " + actions);
        for (Entry e : entries) {
            Collection<Property> skin = e.profile().getProperties().get("textures");
            b.append(' ').append(e.profile().getName()).append(' ').append(e.profileId())
                    .append(e.listed() ? " listed" : " unlisted")
                    .append(skin.isEmpty() ? " no-skin" : " skin=" + skin.iterator().next().value());
        }
        return b.toString();
    }

    public enum Action {
        ADD_PLAYER,
        UPDATE_LISTED
    }

    public record Entry(UUID profileId, GameProfile profile, boolean listed, int latency, GameType gameMode,
                        Component displayName, RemoteChatSession.Data chatSession) {
    }
}
