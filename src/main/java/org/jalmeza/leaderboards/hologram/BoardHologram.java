package org.jalmeza.leaderboards.hologram;

import java.util.UUID;

/**
 * One placed hologram. y is the base height the text is centred above, and count is the number of
 * rows passed to BoardText.
 */
public class BoardHologram {

    public final String id;
    public final String board;
    public String dimension;
    public double x;
    public double y;
    public double z;
    public int count;

    /** UUID of the spawned TextDisplay; null until it is first spawned. */
    public UUID entity;

    /** Snapshot stamp the display currently reflects; not persisted — forces a first apply after load. */
    public transient long appliedStamp = -1;

    public BoardHologram(String id, String board, String dimension, double x, double y, double z, int count) {
        this.id = id;
        this.board = board;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.count = count;
    }
}
