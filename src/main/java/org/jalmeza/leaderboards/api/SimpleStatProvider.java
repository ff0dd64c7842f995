package org.jalmeza.leaderboards.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Lambda-friendly {@link StatProvider} for the common case — collect a value
 * per player id and you're done. Anything fancier should implement
 * {@link StatProvider} directly.
 */
public final class SimpleStatProvider implements StatProvider {

    private final String id;
    private final Component title;
    private final ValueFormatter formatter;
    private final Function<StatContext, Map<UUID, Double>> values;
    /**
     * Mutable so the fluent setters can be chained after of(); compute reads these on every
     * refresh.
     */
    private BiFunction<MinecraftServer, UUID, String> names;
    /**
     * Defaults to false, descending ranking.
     */
    private boolean ascending;

    private SimpleStatProvider(String id, Component title, ValueFormatter formatter,
                               Function<StatContext, Map<UUID, Double>> values) {
        this.id = id;
        this.title = title;
        this.formatter = formatter;
        this.values = values;
    }

    /** A provider whose values are computed from the context on each refresh. */
    public static SimpleStatProvider of(String id, Component title, ValueFormatter formatter,
                                        Function<StatContext, Map<UUID, Double>> values) {
        return new SimpleStatProvider(id, title, formatter, values);
    }

    /** Set a name resolver; without one, entries carry no name. */
    public SimpleStatProvider names(BiFunction<MinecraftServer, UUID, String> names) {
        // Null removes the resolver; entries then carry no name.
        this.names = names;
        return this;
    }

    /** Rank ascending instead of the default descending (default false). */
    public SimpleStatProvider ascending(boolean ascending) {
        this.ascending = ascending;
        return this;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public Component title() {
        return title;
    }

    @Override
    public ValueFormatter formatter() {
        return formatter;
    }

    @Override
    public boolean ascending() {
        return ascending;
    }

    @Override
    public List<StatEntry> compute(StatContext ctx) {
        // Called once per refresh; the returned map must not be null.
        Map<UUID, Double> map = values.apply(ctx);
        List<StatEntry> out = new ArrayList<>(map.size());
        // Entries come out in map iteration order; compute does no sorting.
        for (Map.Entry<UUID, Double> e : map.entrySet()) {
            // The resolver runs for each entry on each refresh.
            String name = names == null ? null : names.apply(ctx.server(), e.getKey());
            // A null Double value throws here when unboxed into the primitive field.
            out.add(new StatEntry(e.getKey(), name, e.getValue()));
        }
        return out;
    }
}
