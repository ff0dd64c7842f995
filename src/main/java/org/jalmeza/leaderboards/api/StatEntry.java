package org.jalmeza.leaderboards.api;

import java.util.UUID;

/** One ranked row: a player identity + their resolved value. */
public record StatEntry(UUID uuid, String name, double value) {

    /** Same row with a substituted name. */
    public StatEntry withName(String newName) {
        // The original row is unchanged; the new name may be null.
        return new StatEntry(uuid, newName, value);
    }
}
