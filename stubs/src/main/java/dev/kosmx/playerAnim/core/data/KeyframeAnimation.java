// Stand-in for the player-animation library's KeyframeAnimation: an emote's name, length and looping.
package dev.kosmx.playerAnim.core.data;

public class KeyframeAnimation {

    public final String name;
    public final int endTick;
    public final boolean isLoop;

    public KeyframeAnimation(String name, int endTick, boolean isLoop) {
        this.name = name;
        this.endTick = endTick;
        this.isLoop = isLoop;
    }

    public boolean isInfinite() {
        return isLoop;
    }

    public int getLength() {
        return endTick;
    }
}
