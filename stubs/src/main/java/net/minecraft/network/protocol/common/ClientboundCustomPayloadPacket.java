// Stand-in for Minecraft's ClientboundCustomPayloadPacket: a payload sent on a mod's channel.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<Object> {

    @Override
    public String toString() {
        return "CustomPayload " + payload.type().id() + " " + payload;
    }
}
