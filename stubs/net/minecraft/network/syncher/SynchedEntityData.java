// Stand-in for Minecraft's SynchedEntityData: an entity's synched values by id.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();
    private final Object[] values;

    private SynchedEntityData(Object[] values) {
        this.values = values;
    }

    /**
     * No id limit here, while Minecraft throws once an id passes 254.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        synchronized (ID_POOL) {
            int id = 0;
            for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
                Integer last = ID_POOL.get(c);
                if (last != null) {
                    id = last + 1;
                    break;
                }
            }
            ID_POOL.put(owner, id);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T)values[accessor.id()];
    }

    /**
     * Only stores the value; Minecraft also marks it dirty and calls the entity's
     * onSyncedDataUpdated when it changes.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        values[accessor.id()] = value;
    }

    public void assignValues(SynchedEntityData source) {
        System.arraycopy(source.values, 0, values, 0, values.length);
    }

    public static class Builder {
        private final List<Object> values = new ArrayList<>();
        private final List<Boolean> defined = new ArrayList<>();

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            while (values.size() <= accessor.id()) {
                values.add(null);
                defined.add(false);
            }
            if (defined.set(accessor.id(), true)) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            }
            values.set(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            if (defined.contains(false)) {
                throw new IllegalStateException("Entity has not defined synched data value " + defined.indexOf(false));
            }
            return new SynchedEntityData(values.toArray());
        }
    }
}
