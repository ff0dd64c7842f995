package org.jalmeza.leaderboards.api;

import java.util.List;

/** Result of one compute pass for a single provider: ranked rows + when. */
public record Snapshot(List<StatEntry> entries, long updatedAt) {
}
