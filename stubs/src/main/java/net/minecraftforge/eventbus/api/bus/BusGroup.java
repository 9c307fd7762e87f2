// Stand-in for the loader's BusGroup: one event bus per event class; posting reaches the buses of the
// event's class and of its superclasses.
package net.minecraftforge.eventbus.api.bus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BusGroup {
    /** The game bus: every subscriber class is registered here. */
    public static final BusGroup DEFAULT = new BusGroup();

    private final Map<Class<?>, EventBus<?>> buses = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <E> EventBus<E> bus(Class<E> type) {
        return (EventBus<E>) buses.computeIfAbsent(type, ignored -> new EventBus<>());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E> E post(E event) {
        for (Class<?> type = event.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            EventBus bus = buses.get(type);
            if (bus != null) {
                bus.post(event);
            }
        }
        return event;
    }

    public void clear() {
        buses.clear();
    }
}
