/*
 * Adapts a function over a player's StatsCounter into a StatProvider. extract applies that
 * function to one counter. compute does not call it; instead it turns the per-player values that
 * the context returns for this provider into StatEntry objects.
 */
package org.jalmeza.leaderboards.stats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToDoubleFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.stats.StatsCounter;

import org.jalmeza.leaderboards.api.StatContext;
import org.jalmeza.leaderboards.api.StatEntry;
import org.jalmeza.leaderboards.api.StatProvider;
import org.jalmeza.leaderboards.api.ValueFormatter;

/** Reads a value from each player's {@link StatsCounter}. */
public final class VanillaStatProvider implements StatProvider {

    private final String id;
    private final Component title;
    private final ValueFormatter formatter;
    private final ToDoubleFunction<StatsCounter> extractor;

    public VanillaStatProvider(String id, Component title, ValueFormatter formatter,
                               ToDoubleFunction<StatsCounter> extractor) {
        this.id = id;
        this.title = title;
        this.formatter = formatter;
        this.extractor = extractor;
    }

    public double extract(StatsCounter counter) {
        return extractor.applyAsDouble(counter);
    }

    @Override public String id() { return id; }
    @Override public Component title() { return title; }
    @Override public ValueFormatter formatter() { return formatter; }

    @Override
    public List<StatEntry> compute(StatContext ctx) {
        List<StatEntry> out = new ArrayList<>();
        // Produces one entry per player in the scanned map, in the map's iteration order; an empty
        // map yields an empty list.
        for (Map.Entry<UUID, Double> e : ctx.scanned(this).entrySet()) {
            out.add(new StatEntry(e.getKey(), null, e.getValue()));
        }
        return out;
    }
}
