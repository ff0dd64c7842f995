// Stand-in for Minecraft's ClientboundPlayerInfoRemovePacket.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) implements Packet<Object> {

    /**
     * The game's record keeps the default record toString; this one prints a short console line.
     */
    @Override
    public String toString() {
        return "PlayerInfoRemove " + profileIds;
    }
}
