/*
 * Single-stack item that, on the server, spawns the Flying Saucer boss 16 blocks ahead of and 8
 * blocks above its user, turned to face them and targeting them. The boss is placed and checked
 * for collisions before it is added. A blocked spot shows a red overlay message, and any failure
 * returns FAIL and leaves the item in place. The stack is consumed only after the boss joins the
 * level, and never when the player has instabuild.
 */
package com.hp.mechafauna.item;

import com.hp.mechafauna.entity.FlyingSaucerBoss;
import com.hp.mechafauna.registry.ModEntities;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Summons the Flying Saucer boss ahead of and above the player, targeting them.
 */
public final class FlyingSaucerLocatorItem extends Item {
    public FlyingSaucerLocatorItem(final Properties properties) {
        // The stack size is forced to 1 whatever the supplied properties say.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        // On the client the use counts as a success but spawns nothing; all the work happens on
        // the server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        // Vertical look is dropped. If the player looks nearly straight up or down, the remaining
        // vector is too short, so getForward is used instead.
        Vec3 forward = player.getLookAngle().multiply(1.0, 0.0, 1.0);
        if (forward.lengthSqr() < 1.0E-4) {
            forward = player.getForward();
        }
        forward = forward.normalize();

        // Spawn the saucer 16 blocks ahead of and 8 blocks above the player.
        final double spawnDistance = 16.0;
        final double spawnHeight = 8.0;
        final double x = player.getX() + forward.x * spawnDistance;
        final double y = player.getY() + spawnHeight;
        final double z = player.getZ() + forward.z * spawnDistance;
        final FlyingSaucerBoss boss = ModEntities.FLYING_SAUCER_BOSS.get().create(serverLevel, EntitySpawnReason.SPAWN_ITEM_USE);
        if (boss == null) {
            return InteractionResult.FAIL;
        }
        // The yaw is the angle from the boss back to the player. For example, if the player faces
        // +x, the boss sits 16 blocks east, so atan2(0, −16) = 180°, and 180 − 90 = 90, which
        // faces west toward the player.
        final float yaw = (float) (Math.atan2(player.getZ() - z, player.getX() - x) * 180.0 / Math.PI) - 90.0F;
        boss.setPos(x, y, z);
        boss.setYRot(yaw);
        boss.setYHeadRot(yaw);
        // Body, head and yaw are set to the same value, so the boss faces the player from its
        // first tick.
        boss.yBodyRot = yaw;
        boss.setTarget(player);
        // The collision check uses the box at the final position, before the boss is added.
        if (!serverLevel.noCollision(boss, boss.getBoundingBox())) {
            boss.discard();
            player.sendOverlayMessage(Component.translatable("message.mechafauna.insufficient_space")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        // If the level refuses the boss, it is discarded and the item is not consumed.
        if (!serverLevel.addFreshEntity(boss)) {
            boss.discard();
            return InteractionResult.FAIL;
        }
        if (!player.getAbilities().instabuild) {
            stack.consume(1, player);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(
            final ItemStack stack,
            final TooltipContext context,
            final TooltipDisplay display,
            final Consumer<Component> tooltip,
            final TooltipFlag flag
    ) {
        // Both tooltip lines are fixed translation keys and do not depend on the stack.
        tooltip.accept(Component.translatable("item.mechafauna.flying_saucer_locator.tooltip.obtain"));
        tooltip.accept(Component.translatable("item.mechafauna.flying_saucer_locator.tooltip.use"));
    }
}
