// Stand-in for Minecraft's DefaultAttributes: attribute suppliers per entity type, filled at load.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    /**
     * This table is mutable and filled through put here, unlike Minecraft, whose table is fixed
     * when the class loads.
     */
    public static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        if (type == EntityType.PLAYER) {
            return Player.createAttributes().build();
        }
        if (type == EntityType.ZOMBIE) {
            return Zombie.createAttributes().build();
        }
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) {
            throw new IllegalStateException("No attributes registered for " + type);
        }
        return supplier;
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return type == EntityType.PLAYER || type == EntityType.ZOMBIE || SUPPLIERS.containsKey(type);
    }
}
