// Stand-in for Emotecraft's EmotePacketPayload: an emote packet's bytes on the emotecraft:emote channel.
package io.github.kosmx.emotes.arch.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record EmotePacketPayload(ByteBuffer bytes) implements CustomPacketPayload {

    public static final Type<EmotePacketPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("emotecraft", "emote"));

    public static EmotePacketPayload playPacket(ByteBuffer bytes) {
        return new EmotePacketPayload(bytes);
    }

    @Override
    public Type<EmotePacketPayload> type() {
        return TYPE;
    }

    @Override
    public String toString() {
        return StandardCharsets.UTF_8.decode(bytes.duplicate()).toString();
    }
}
