/*
 * Runs a held-down laser. Using the item starts a hold of up to MAX_FIRE_TICKS. On each server
 * tick of that hold, a beam entity owned by the player is re-aimed, and every DAMAGE_INTERVAL-th
 * tick the beam also hurts and ignites the living targets it crosses. The beam starts just below
 * the eyes, points at the crosshair point LASER_RANGE ahead, and stops at the first solid block.
 * Letting go early or holding to the end both start the same cooldown, and `use` refuses to start
 * a new hold while it runs. The beam entity is not stored anywhere; it is found again each tick by
 * searching near the player.
 */
package com.hp.mechafauna.item;

import com.hp.mechafauna.entity.PrismBeam;
import com.hp.mechafauna.registry.ModEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

public final class PrismCoreItem extends Item {
    /**
     * Used both as the hold length and as the base that `onUseTick` counts elapsed ticks from, so
     * changing it moves which ticks deal damage.
     */
    private static final int MAX_FIRE_TICKS = 100;
    private static final int COOLDOWN_TICKS = 100;
    /**
     * Damage falls on ticks whose elapsed count is a multiple of this, such as 0, 5 and 10, so a
     * full hold gives up to 20 damaging ticks.
     */
    private static final int DAMAGE_INTERVAL = 5;
    private static final double LASER_RANGE = 24.0;
    /**
     * Drop of the beam origin below the eye, so the beam appears to come from lower on the body
     * instead of the face.
     */
    private static final double BEAM_DROP = 0.45;
    private static final float LASER_DAMAGE = 4.0F;

    public PrismCoreItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // While the cooldown runs the hold never starts, so no `onUseTick` calls happen.
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }

        // Starting use is what makes the game call `onUseTick` each tick, until the player
        // releases or the use duration runs out.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return MAX_FIRE_TICKS;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
        // Client-side calls and non-player users stop here, so beam spawning and damage happen
        // only on the server.
        if (!(entity instanceof Player player) || !(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Turns the countdown into elapsed ticks: remaining 95 gives 100 - 95 = 5, and 5 % 5 == 0,
        // so that tick deals damage.
        int usedTicks = MAX_FIRE_TICKS - remainingUseTicks;
        fireLaser(serverLevel, player, usedTicks % DAMAGE_INTERVAL == 0);
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingUseTicks) {
        // Releasing early ends the hold, so it takes the same cooldown as a full hold.
        beginCooldown(entity);
        return true;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Reached when the full use duration runs out.
        beginCooldown(entity);
        return stack;
    }

    private void beginCooldown(LivingEntity entity) {
        if (entity instanceof Player player) {
            player.getCooldowns().addCooldown(player.getUseItem(), COOLDOWN_TICKS);
        }
    }

    private void fireLaser(ServerLevel serverLevel, Player player, boolean damage) {
        // The beam starts below the eyes but still converges on the crosshair point.
        Vec3 eye = player.getEyePosition();
        // The aim point is fixed at eye height along the look vector, so the lowered beam still
        // meets the crosshair. Looking level, the origin sits 0.45 below, and the beam tilts up by
        // about atan(0.45 / 24), roughly 1.07 degrees.
        Vec3 aimPoint = eye.add(player.getLookAngle().scale(LASER_RANGE));
        Vec3 origin = eye.subtract(0.0, BEAM_DROP, 0.0);
        Vec3 direction = aimPoint.subtract(origin);
        // Falls back to the raw look vector when the difference is near zero, so `normalize` is
        // never applied to a zero-length vector.
        direction = direction.lengthSqr() < 1.0E-6 ? player.getLookAngle() : direction.normalize();
        // The far end is exactly LASER_RANGE from the lowered origin, so it can stop a little
        // short of the aim point itself.
        Vec3 maxEnd = origin.add(direction.scale(LASER_RANGE));

        // Traces block collision shapes only and ignores fluids, so the beam passes through water.
        // It stops at the first solid block.
        BlockHitResult blockHit = serverLevel.clip(new ClipContext(
                origin,
                maxEnd,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        // A miss keeps the full range, otherwise the beam is cut at the block face.
        Vec3 end = blockHit.getType() == HitResult.Type.MISS ? maxEnd : blockHit.getLocation();

        float beamLength = (float) origin.distanceTo(end);
        float horizontal = (float) Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        // Converts the direction into the game's yaw convention. For direction (-1, 0, 0),
        // atan2(-1, 0) is -90 degrees, and negating it gives yaw 90.
        float yaw = (float) Math.toDegrees(-Mth.atan2(direction.x, direction.z));
        // Pitch is negated, so a beam pointing upward has a negative pitch.
        float pitch = (float) Math.toDegrees(-Math.atan2(direction.y, horizontal));

        // An existing beam is reused, so repeated ticks move one beam instead of spawning a new
        // one each tick.
        PrismBeam beam = activeBeam(serverLevel, player);
        if (beam == null) {
            beam = ModEntities.PRISM_BEAM.get().create(serverLevel, EntitySpawnReason.SPAWN_ITEM_USE);
            // If entity creation fails, this tick produces neither a beam nor damage.
            if (beam == null) {
                return;
            }
            beam.configure(player, origin, yaw, pitch, beamLength);
            serverLevel.addFreshEntity(beam);
        } else {
            beam.configure(player, origin, yaw, pitch, beamLength);
        }

        // On non-damage ticks the beam is only repositioned.
        if (!damage) {
            return;
        }

        List<TargetHit> hits = new ArrayList<>();
        // Broad search: the box spanning origin to end, grown by 6 blocks. It excludes the
        // shooter, dead entities and allies. The exact beam test is done per entity in
        // `collectHit`.
        List<LivingEntity> possibleTargets = serverLevel.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(origin, end).inflate(6.0),
                target -> target != player && target.isAlive() && !player.isAlliedTo(target)
        );

        for (LivingEntity target : possibleTargets) {
            // Multipart entities are tested part by part against pickable parts, so the beam must
            // actually cross a part, not just the parent's box.
            if (target.isMultipartEntity() && target.getParts() != null) {
                for (PartEntity<?> part : target.getParts()) {
                    if (part.isPickable()) {
                        collectHit(hits, part, origin, end);
                    }
                }
            } else {
                collectHit(hits, target, origin, end);
            }
        }

        // Hits are ordered nearest first. Every collected hit is still damaged, so the order
        // changes only which target is hurt first, not how many are hurt.
        hits.sort(Comparator.comparingDouble(TargetHit::distanceSquared));
        DamageSource damageSource = player.damageSources().playerAttack(player);
        for (TargetHit hit : hits) {
            // If the hurt call reports no damage, that target is not set on fire.
            if (!hit.target().hurtOrSimulate(damageSource, LASER_DAMAGE)) {
                continue;
            }

            // A hit on a part sets its parent on fire, since the part itself is not a living
            // entity.
            Entity burning = hit.target() instanceof PartEntity<?> part ? part.getParent() : hit.target();
            if (burning instanceof LivingEntity living) {
                living.igniteForSeconds(2.0F);
            }
        }
    }

    private void collectHit(List<TargetHit> hits, Entity target, Vec3 origin, Vec3 end) {
        // Growing the box by 0.09 gives the one-dimensional beam a little thickness.
        AABB targetBox = target.getBoundingBox().inflate(0.09);
        // An origin inside the box counts as a hit at distance zero. Otherwise `clip` gives the
        // entry point, or nothing if the segment misses the box.
        Vec3 hitPoint = targetBox.contains(origin) ? origin : targetBox.clip(origin, end).orElse(null);
        if (hitPoint != null) {
            hits.add(new TargetHit(target, origin.distanceToSqr(hitPoint)));
        }
    }

    private PrismBeam activeBeam(ServerLevel level, Player player) {
        // Only beams within 4 blocks of the player's box are found. A beam outside that range is
        // missed, and `fireLaser` then spawns another. If several match, `findFirst` takes
        // whichever the search returns first.
        return level.getEntitiesOfClass(
                        PrismBeam.class,
                        player.getBoundingBox().inflate(4.0),
                        beam -> beam.ownedBy(player)
                )
                .stream()
                .findFirst()
                .orElse(null);
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            Item.TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> tooltip,
            TooltipFlag flag
    ) {
        tooltip.accept(Component.translatable("item.mechafauna.prism_core.tooltip"));
    }

    /**
     * Pairs a target with the squared distance from the beam origin to where the beam enters it.
     * This distance is used only for sorting.
     */
    private record TargetHit(Entity target, double distanceSquared) {
    }
}
