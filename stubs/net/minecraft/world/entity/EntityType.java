// Stand-in for Minecraft's EntityType: factory, size and settings of an entity kind.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class EntityType<T extends Entity> {
    /**
     * This type is built with no factory, so create throws here; Minecraft's player type uses a
     * factory that returns null, and it is also registered.
     */
    public static final EntityType<Player> PLAYER = new Builder<Player>(null).sized(0.6F, 1.8F).eyeHeight(1.62F)
        .build(ResourceKey.create(net.minecraft.core.registries.Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("minecraft", "player")));
    public static final EntityType<ItemEntity> ITEM = Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace("item"),
        Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F)
            .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("item"))));
    public static final EntityType<Zombie> ZOMBIE = Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace("zombie"),
        Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).eyeHeight(1.74F)
            .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("zombie"))));
    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final Vec3 passengerAttachment;
    private final boolean canSave, canSummon;
    private final int clientTrackingRange;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(Builder<T> b, ResourceKey<EntityType<?>> key) {
        this.factory = b.factory;
        this.dimensions = b.dimensions;
        this.passengerAttachment = b.passengerAttachment;
        this.canSave = b.canSave;
        this.canSummon = b.canSummon;
        this.clientTrackingRange = b.clientTrackingRange;
        this.key = key;
    }

    public static Identifier getKey(EntityType<?> type) {
        return type.key.identifier();
    }

    public T create(Level level, EntitySpawnReason reason) {
        if (factory == null) {
            throw new UnsupportedOperationException("stand-in");
        }
        return factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public Vec3 getPassengerAttachment() {
        return passengerAttachment;
    }

    public boolean canSerialize() {
        return canSave;
    }

    public boolean canSummon() {
        return canSummon;
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public String getDescriptionId() {
        return "entity." + key.identifier().getNamespace() + "." + key.identifier().getPath();
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    @FunctionalInterface
    @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> {
        T create(EntityType type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private Vec3 passengerAttachment;
        private boolean canSave = true, canSummon = true;
        private int clientTrackingRange = 5;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The mob category is ignored here, while Minecraft's builder stores it on the type.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            dimensions = new EntityDimensions(dimensions.width(), dimensions.height(), eyeHeight, false);
            return this;
        }

        public Builder<T> passengerAttachments(Vec3... attachments) {
            // Keeps only the first vector, unlike Minecraft, which keeps every given passenger
            // attachment.
            passengerAttachment = attachments[0];
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            clientTrackingRange = range;
            return this;
        }

        /**
         * The interval is dropped here; Minecraft's builder stores it as the type's update
         * interval.
         */
        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public Builder<T> noSave() {
            canSave = false;
            return this;
        }

        public Builder<T> noSummon() {
            canSummon = false;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            if (passengerAttachment == null) {
                passengerAttachment = new Vec3(0.0, dimensions.height(), 0.0);
            }
            return new EntityType<>(this, key);
        }
    }
}
