/*
 * Thrown spider item. On the server it spawns a mechanical spider in front of the player, launches
 * it along the look direction with an extra upward push, and uses up one item unless the player is
 * in creative mode. The client returns SUCCESS and spawns nothing.
 */
package com.hp.mechafauna.item;

import com.hp.mechafauna.entity.MechanicalSpider;
import com.hp.mechafauna.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class MechanicalSpiderThrowableItem extends Item {
    public MechanicalSpiderThrowableItem(Properties properties) {
        super(properties.stacksTo(16));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(level instanceof ServerLevel serverLevel)) {
            // Spawning happens only on the server; the client side reports success without doing
            // anything else.
            return InteractionResult.SUCCESS;
        }

        MechanicalSpider spider = ModEntities.MECHANICAL_SPIDER.get().create(
                serverLevel, EntitySpawnReason.SPAWN_ITEM_USE);
        if (spider == null) {
            return InteractionResult.FAIL;
        }

        float yaw = player.getYRot() * Mth.DEG_TO_RAD;
        // This forward vector uses yaw only, so the spawn point is 1.55 blocks ahead horizontally
        // whatever the pitch. Example: yaw 0 gives (0, 0, 1).
        Vec3 forward = new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
        Vec3 look = player.getLookAngle();
        spider.setPos(player.getX() + forward.x * 1.55, player.getY() + 0.9, player.getZ() + forward.z * 1.55);
        spider.setYRot(player.getYRot());
        spider.setXRot(player.getXRot());
        // The launch velocity is the look vector times 1.15 plus 0.22 upward. Example: looking
        // level along +Z gives (0, 0.22, 1.15).
        spider.launchFromItem(player.getUUID(), look.scale(1.15).add(0.0, 0.22, 0.0));
        // If the spot is blocked or the level refuses the entity, the spider is discarded and no
        // item is used.
        if (!serverLevel.noCollision(spider, spider.getBoundingBox()) || !serverLevel.addFreshEntity(spider)) {
            spider.discard();
            return InteractionResult.FAIL;
        }

        if (!player.getAbilities().instabuild) {
            stack.consume(1, player);
        }
        return InteractionResult.CONSUME;
    }
}
