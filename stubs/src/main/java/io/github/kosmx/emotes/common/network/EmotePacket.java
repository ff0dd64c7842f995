// Stand-in for Emotecraft's EmotePacket: performer, start tick and animation, written as the payload's bytes.
package io.github.kosmx.emotes.common.network;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class EmotePacket {

    private final KeyframeAnimation animation;
    private final UUID performer;
    private final int tick;

    private EmotePacket(KeyframeAnimation animation, UUID performer, int tick) {
        this.animation = animation;
        this.performer = performer;
        this.tick = tick;
    }

    /**
     * Writes a readable text line such as "play Wave (40 ticks) by" the performer's UUID "from
     * tick 0", whereas Emotecraft encodes the packet as binary data.
     */
    public ByteBuffer write() {
        String text = "play " + animation.name + " (" + animation.endTick + (animation.isLoop ? " ticks, loop)" : " ticks)")
                + " by " + performer + " from tick " + tick;
        return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
    }

    public static class Builder {
        private KeyframeAnimation animation;
        private UUID performer;
        private int tick;
        private int sizeLimit = Short.MAX_VALUE;

        public Builder configureToStreamEmote(KeyframeAnimation animation, UUID performer) {
            this.animation = animation;
            this.performer = performer;
            return this;
        }

        public Builder configureEmoteTick(int tick) {
            this.tick = tick;
            return this;
        }

        public Builder setSizeLimit(int sizeLimit) {
            this.sizeLimit = sizeLimit;
            return this;
        }

        public EmotePacket build() {
            if (animation == null) throw new IllegalStateException("No emote to send");
            return new EmotePacket(animation, performer, tick);
        }
    }
}
