// Stand-in for Minecraft's EntityReference: an entity by UUID, resolved in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class EntityReference<T extends Entity> {
    /**
     * Holds only the UUID; Minecraft also keeps the given entity.
     */
    private final UUID uuid;

    private EntityReference(UUID uuid) {
        this.uuid = uuid;
    }

    public static <T extends Entity> EntityReference<T> of(T entity) {
        return new EntityReference<>(entity.getUUID());
    }

    public static <T extends Entity> EntityReference<T> of(UUID uuid) {
        return new EntityReference<>(uuid);
    }

    public UUID getUUID() {
        return uuid;
    }

    public T getEntity(Level level, Class<T> type) {
        if (level instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.getEntity(uuid);
            return type.isInstance(entity) ? type.cast(entity) : null;
        }
        for (Entity entity : level.entitiesForRendering()) {
            if (entity.getUUID().equals(uuid) && type.isInstance(entity)) {
                return type.cast(entity);
            }
        }
        return null;
    }
}
