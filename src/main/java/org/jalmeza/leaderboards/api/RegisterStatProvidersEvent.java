package org.jalmeza.leaderboards.api;

import java.util.function.Consumer;

import net.neoforged.bus.api.Event;

/**
 * Event through which integration mods can {@link #register} stat providers
 * from their own event handler.
 */
public class RegisterStatProvidersEvent extends Event {

    /**
     * The sink decides where providers end up; each register call forwards at once.
     */
    private final Consumer<StatProvider> sink;

    public RegisterStatProvidersEvent(Consumer<StatProvider> sink) {
        this.sink = sink;
    }

    public void register(StatProvider provider) {
        sink.accept(provider);
    }
}
