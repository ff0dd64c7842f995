// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket.
package net.minecraft.network.protocol.game;

import java.util.Arrays;

import net.minecraft.network.protocol.Packet;

public class ClientboundRemoveEntitiesPacket implements Packet<Object> {

    private final int[] ids;

    public ClientboundRemoveEntitiesPacket(int... ids) {
        // Keeps the array; the game copies it.
        this.ids = ids;
    }

    @Override
    public String toString() {
        return "RemoveEntities " + Arrays.toString(ids);
    }
}
