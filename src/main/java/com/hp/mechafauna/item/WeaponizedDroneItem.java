/*
 * Spawns a drone from the item. On the server it creates the drone, gives it to the player, and
 * places it in front of them. It fails, keeping the item, if the spot is blocked or the spawn is
 * refused. Otherwise it uses up one item, or none in creative mode. The client only reports
 * success.
 */
package com.hp.mechafauna.item;

import com.hp.mechafauna.entity.MechanicalDrone;
import com.hp.mechafauna.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class WeaponizedDroneItem extends Item {
    public WeaponizedDroneItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel serverLevel) {
            MechanicalDrone drone = ModEntities.MECHANICAL_DRONE.get().create(serverLevel, EntitySpawnReason.SPAWN_ITEM_USE);
            if (drone == null) {
                return InteractionResult.FAIL;
            }

            drone.setOwner(player);
            // The position uses only the x and z of the look vector, times 2.5, and 0.7 above the
            // feet. The drone therefore lands closer when the player looks steeply up or down.
            drone.setPos(player.getX() + player.getLookAngle().x * 2.5, player.getY() + 0.7, player.getZ() + player.getLookAngle().z * 2.5);
            drone.setYRot(player.getYRot());
            // Collision is checked before adding, so a blocked spot returns FAIL before the item
            // is used up.
            if (!serverLevel.noCollision(drone, drone.getBoundingBox()) || !serverLevel.addFreshEntity(drone)) {
                return InteractionResult.FAIL;
            }

            if (!player.getAbilities().instabuild) {
                stack.consume(1, player);
            }

            return InteractionResult.CONSUME;
        }

        return InteractionResult.SUCCESS;
    }
}
