// Stand-in for NeoForge's EventBus: calls listeners in order of registration.
package net.neoforged.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Object> consumer) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        // Untyped listeners get every event and bad casts are swallowed; NeoForge infers the event
        // type instead.
        addListener(null, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(eventType, (Consumer<Object>) (Consumer<?>) listener));
    }

    @Override
    public <T extends Event> T post(T event) {
        // Canceled events still reach later listeners; NeoForge skips them by default.
        for (Listener listener : List.copyOf(listeners)) {
            if (listener.type() == null) {
                dispatchUntyped(listener.consumer(), event);
            } else if (listener.type().isInstance(event)) {
                listener.consumer().accept(event);
            }
        }
        return event;
    }

    private void dispatchUntyped(Consumer<Object> consumer, Object event) {
        try {
            consumer.accept(event);
        } catch (ClassCastException e) {
            StackTraceElement top = e.getStackTrace().length == 0 ? null : e.getStackTrace()[0];
            if (top == null || !top.getClassName().equals(EventBus.class.getName())
                    || !top.getMethodName().equals("dispatchUntyped")) {
                throw e;
            }
        }
    }
}
