/*
 * Summons a rideable mechanical wolf owned by the player. Used on a block, it appears in the space
 * next to the clicked face; used in the air, it appears 1.6 blocks ahead at the player's feet.
 * Both paths go through spawn, which rejects blocked spots and uses up one item only on success,
 * except in creative mode.
 */
package com.hp.mechafauna.item;

import com.hp.mechafauna.entity.RideableMechanicalWolf;
import com.hp.mechafauna.registry.ModEntities;

import java.util.function.Consumer;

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
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class MechanicalWolfSummonItem extends Item {
    public MechanicalWolfSummonItem(Properties properties) {
        super(properties.stacksTo(16));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // On the client both entry points return SUCCESS without spawning; only the server creates
        // the wolf.
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }

        Player player = context.getPlayer();
        // Without a player there is no owner to assign, so the click passes.
        if (player == null) {
            return InteractionResult.PASS;
        }

        // The target is the block space next to the clicked face: x and z are its centre and y is
        // its bottom. Example: clicking the top of the block at (4, 63, -2) spawns at (4.5, 64,
        // -1.5).
        Vec3 pos = context.getClickedPos().relative(context.getClickedFace()).getCenter();
        return spawn(level, player, context.getItemInHand(), pos.x, context.getClickedPos().relative(context.getClickedFace()).getY(), pos.z)
                ? InteractionResult.CONSUME : InteractionResult.FAIL;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }

        // Flattens the look vector onto the horizontal plane. When looking almost straight up or
        // down it becomes close to zero, and the entity's forward vector is used instead.
        Vec3 forward = player.getLookAngle().multiply(1.0, 0.0, 1.0);
        if (forward.lengthSqr() < 1.0E-4) {
            forward = player.getForward();
        }
        forward = forward.normalize();
        boolean spawned = spawn(serverLevel, player, stack,
                player.getX() + forward.x * 1.6,
                player.getY(),
                player.getZ() + forward.z * 1.6);
        return spawned ? InteractionResult.CONSUME : InteractionResult.FAIL;
    }

    /**
     * Creates the wolf, gives it to the player, and places and turns it to match the player's yaw.
     * Returns false, with nothing used up, if creation fails, the spot overlaps something, or the
     * level refuses the entity.
     */
    private boolean spawn(ServerLevel level, Player player, ItemStack stack, double x, double y, double z) {
        RideableMechanicalWolf wolf = ModEntities.RIDEABLE_MECHANICAL_WOLF.get().create(
                level, EntitySpawnReason.SPAWN_ITEM_USE);
        if (wolf == null) {
            return false;
        }
        wolf.setOwner(player);
        wolf.setPos(x, y, z);
        wolf.setYRot(player.getYRot());
        // A wolf that could not be placed is discarded, so nothing is left behind in the world.
        if (!level.noCollision(wolf, wolf.getBoundingBox()) || !level.addFreshEntity(wolf)) {
            wolf.discard();
            return false;
        }
        // Creative-mode players keep the item; everyone else loses one from the stack, and only
        // after a successful spawn.
        if (!player.getAbilities().instabuild) {
            stack.consume(1, player);
        }
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("item.mechafauna.mechanical_wolf_summon.tooltip"));
    }
}
