/*
 * A held machine gun that fires while the use button is held. use starts the hold, and onUseTick
 * fires on every second tick for up to MAX_FIRE_TICKS. Releasing or finishing the hold puts the
 * item on a cooldown. On the server, fireVolley aims at the crosshair point that findAimPoint
 * finds, starts the bullets at the offset point from muzzlePosition, and spawns one bullet per
 * VOLLEY_PATTERN entry, each costing one durability. On the client the same ticks only spawn a
 * muzzle flash. The animation controller chooses fire or idle from HeavyMechMachineGunClientState,
 * keyed by the stack id that inventoryTick assigns on the server.
 */
package com.hp.mechafauna.item;

import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.constant.DataTickets;
import com.geckolib.renderer.GeoItemRenderer;
import com.geckolib.util.GeckoLibUtil;
import com.hp.mechafauna.client.renderer.HeavyMechMachineGunRenderer;
import com.hp.mechafauna.entity.MechProjectile;
import com.hp.mechafauna.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public final class HeavyMechMachineGunItem extends Item implements GeoItem {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int MAX_DURABILITY = 1500;
    /**
     * Serves as both the use duration and the longest cooldown; because the remaining ticks count
     * down from it, MAX_FIRE_TICKS minus remaining gives the ticks held so far.
     */
    private static final int MAX_FIRE_TICKS = 200;
    /**
     * A volley goes out only when the held tick count is divisible by this, so with 2 every other
     * tick fires.
     */
    private static final int SHOT_INTERVAL_TICKS = 2;
    /**
     * Bullets get the ignite flag only once the held count is strictly above this, so a volley at
     * exactly 60 held ticks is not incendiary but one at 62 is.
     */
    private static final int IGNITION_THRESHOLD_TICKS = 60;
    private static final double MAX_TARGET_RANGE = 72.0;
    /**
     * The tangent of 5 degrees, about 0.0875. A pattern offset of 1 along right or up tilts a
     * bullet about 5 degrees off the aim line, and a diagonal offset of (1,1) tilts it about 7
     * degrees.
     */
    private static final double VOLLEY_SPREAD_SLOPE = Math.tan(Math.toRadians(5.0));
    /**
     * Per-bullet random tilt of up to about ±1.5 degrees on each axis, added on top of the pattern
     * spread.
     */
    private static final double BULLET_JITTER_SLOPE = Math.tan(Math.toRadians(1.5));
    private static final float BULLET_DAMAGE = 4.0F;
    private static final float BULLET_SPEED = 0.72F;
    /**
     * Muzzle offsets in blocks from the eye: forward along the look, sideways toward the holding
     * arm, and down.
     */
    private static final double MUZZLE_FORWARD_OFFSET = 1.9;
    private static final double MUZZLE_SIDE_OFFSET = 0.84;
    private static final double MUZZLE_DOWN_OFFSET = 0.30;
    private static final RawAnimation FIRE_ANIMATION = RawAnimation.begin()
            .thenLoop("animation.heavy_mech_machine_gun.fire");
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin()
            .thenLoop("animation.heavy_mech_machine_gun.idle");

    /**
     * Per-item GeckoLib cache, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public HeavyMechMachineGunItem(Properties properties) {
        // Durability is fixed here, and each spawned bullet removes one point of it.
        super(properties.durability(MAX_DURABILITY));
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private HeavyMechMachineGunRenderer renderer;

            @Override
            public GeoItemRenderer<?> getGeoItemRenderer() {
                // Built on the first request and reused after that, so one renderer serves every
                // draw.
                if (this.renderer == null) {
                    this.renderer = new HeavyMechMachineGunRenderer();
                }

                return this.renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("fire", 0, state -> {
            // Long.MAX_VALUE is also the value inventoryTick treats as "no id assigned yet", so an
            // instance without an id asks the client state about that same key.
            long instanceId = state.getDataOrDefault(DataTickets.ANIMATABLE_INSTANCE_ID, Long.MAX_VALUE);
            return HeavyMechMachineGunClientState.isFiring(instanceId)
                    ? state.setAndContinue(FIRE_ANIMATION)
                    : state.setAndContinue(IDLE_ANIMATION);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("item.mechafauna.heavy_mech_machine_gun.tooltip")
                .withStyle(ChatFormatting.GRAY));
        // Adds a second, gold line only when the stack carries the bullet damage upgrade.
        if (ReinforcementCoreItem.hasBulletDamageUpgrade(stack)) {
            tooltip.accept(Component.translatable("item.mechafauna.reinforcement_core.weapon_upgrade")
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // While the cooldown set on release or finish is running, no hold begins, so the cooldown
        // really limits how soon the gun can fire again.
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }

        // Only starts the hold; the bullets come from onUseTick, which runs each tick while the
        // hold lasts.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return MAX_FIRE_TICKS;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        // An id is given only to stacks held by players, and only once: after a value other than
        // Long.MAX_VALUE is stored, this check skips the stack.
        if (entity instanceof Player && GeoItem.getId(stack) == Long.MAX_VALUE) {
            long instanceId = GeoItem.getOrAssignId(stack, level);
            if (instanceId != Long.MAX_VALUE) {
                LOGGER.debug("Assigned machine gun animation stack id={} player={} slot={}",
                        instanceId, entity.getId(), slot);
            }
        }
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
        if (!(entity instanceof Player player)) {
            return;
        }

        // Example: remaining 138 gives 62 held ticks, which is even, so a volley fires and it is
        // incendiary (62 > 60); remaining 137 gives 63, which is odd, so nothing fires.
        int usedTicks = MAX_FIRE_TICKS - remainingUseTicks;
        if (usedTicks % SHOT_INTERVAL_TICKS != 0) {
            return;
        }

        // Bullets and durability loss happen only on the server; the client side only shows the
        // flash.
        if (level instanceof ServerLevel serverLevel) {
            fireVolley(serverLevel, player, stack, usedTicks > IGNITION_THRESHOLD_TICKS);
        } else if (level.isClientSide()) {
            HeavyMechMachineGunClientState.spawnFirstPersonMuzzleFlash(level, player);
        }
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingUseTicks) {
        if (!(entity instanceof Player player)) {
            return false;
        }

        // Clamped to 0..MAX_FIRE_TICKS, so the cooldown equals the time held. A 50-tick burst
        // gives a 50-tick cooldown, and a hold of zero ticks adds none.
        int usedTicks = Math.max(0, Math.min(MAX_FIRE_TICKS, MAX_FIRE_TICKS - remainingUseTicks));
        if (usedTicks > 0) {
            player.getCooldowns().addCooldown(stack, usedTicks);
        }
        return true;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof Player player) {
            // Holding until the use duration runs out gives the full 200-tick cooldown, the same
            // as the upper limit of the clamp in releaseUsing.
            player.getCooldowns().addCooldown(stack, MAX_FIRE_TICKS);
        }
        return stack;
    }

    /**
     * Builds an orthonormal frame (direction, right, up) around the line from the muzzle to the
     * aim point. Each pattern offset is then applied in that frame, so the spread stays centred on
     * the crosshair target.
     */
    private void fireVolley(ServerLevel level, Player player, ItemStack stack, boolean incendiary) {
        Vec3 look = player.getLookAngle().normalize();
        Vec3 muzzle = muzzlePosition(level, player, look);
        // Let bullets converge on the actual crosshair target instead of shooting
        // the off-center muzzle parallel to the crosshair.
        Vec3 intendedTarget = findAimPoint(level, player, player.getEyePosition(), look);
        Vec3 direction = intendedTarget.subtract(muzzle).normalize();
        // When the direction is nearly vertical, crossing it with world up would give an almost
        // zero vector, so world Z is used as the reference axis instead.
        Vec3 yAxis = Math.abs(direction.y) > 0.95 ? new Vec3(0.0, 0.0, 1.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 right = direction.cross(yAxis).normalize();
        Vec3 up = right.cross(direction).normalize();

        LOGGER.debug("Machine gun volley player={} count={} muzzleOffset={} aimDistance={} spreadDegrees=5",
                player.getId(),
                VOLLEY_PATTERN.length,
                muzzle.subtract(player.getEyePosition()),
                intendedTarget.subtract(muzzle).length());

        for (int[] offset : VOLLEY_PATTERN) {
            // nextDouble*2-1 lies in [-1, 1), and is scaled to a slope of at most about ±0.026.
            double jitterX = (level.getRandom().nextDouble() * 2.0 - 1.0) * BULLET_JITTER_SLOPE;
            double jitterY = (level.getRandom().nextDouble() * 2.0 - 1.0) * BULLET_JITTER_SLOPE;
            // offset[0] moves along right and offset[1] along up. Example: {1,-1} without jitter
            // gives direction + 0.0875·right − 0.0875·up, then renormalized to length 1.
            Vec3 bulletDirection = direction
                    .add(right.scale(offset[0] * VOLLEY_SPREAD_SLOPE + jitterX))
                    .add(up.scale(offset[1] * VOLLEY_SPREAD_SLOPE + jitterY))
                    .normalize();

            boolean reinforced = ReinforcementCoreItem.hasBulletDamageUpgrade(stack);
            // An upgraded stack deals a quarter of the damage (1.0 instead of 4.0) per bullet, and
            // those bullets are also set to bypass the hurt cooldown.
            float damage = reinforced ? (BULLET_DAMAGE / 4.0F) : BULLET_DAMAGE;
            MechProjectile bullet = new MechProjectile(
                    ModEntities.MECH_PROJECTILE.get(), level, player, false, true, damage);
            bullet.setBypassHurtCooldown(reinforced);
            bullet.setReinforcedBulletDamage(reinforced);
            bullet.setIgniteOnHit(incendiary);
            // Every bullet of the volley starts from the same muzzle point; only their directions
            // differ.
            bullet.setPos(muzzle.x, muzzle.y, muzzle.z);
            bullet.shoot(bulletDirection.x, bulletDirection.y, bulletDirection.z, BULLET_SPEED, 0.0F);
            level.addFreshEntity(bullet);
            // Wear is one point per bullet, so a full nine-bullet volley costs nine durability.
            stack.hurtAndBreak(1, player, player.getUsedItemHand().asEquipmentSlot());
            // Once the stack has broken, the rest of the volley is skipped.
            if (stack.isEmpty()) {
                return;
            }
        }
    }

    /**
     * Places the muzzle ahead of, beside and below the eye, in a frame built from the look vector.
     * If a block lies between the eye and that point, it falls back to just in front of the eye.
     */
    static Vec3 muzzlePosition(Level level, Player player, Vec3 look) {
        Vec3 eye = player.getEyePosition();
        Vec3 yAxis = new Vec3(0.0, 1.0, 0.0);
        Vec3 right;
        if (Math.abs(look.y) > 0.95) {
            // Looking nearly straight up/down makes the look-versus-up cross product
            // unstable. Use the player's horizontal facing for that case only.
            Vec3 horizontalLook = Vec3.directionFromRotation(0.0F, player.getYRot());
            right = horizontalLook.cross(yAxis).normalize();
        } else {
            right = look.cross(yAxis).normalize();
        }
        Vec3 up = right.cross(look).normalize();

        // Offset to the side of the arm holding the used hand.
        double side = MUZZLE_SIDE_OFFSET;
        boolean usingMainHand = player.getUsedItemHand() == InteractionHand.MAIN_HAND;
        // The offset is negated when the used hand is the left one (main arm left and main hand
        // used, or main arm right and off hand used). Example: a right-handed player firing from
        // the main hand gives false == true, which is false, so the offset stays on the right.
        if ((player.getMainArm() == HumanoidArm.LEFT) == usingMainHand) {
            side = -side;
        }

        Vec3 desired = eye
                .add(look.scale(MUZZLE_FORWARD_OFFSET))
                .add(right.scale(side))
                .add(up.scale(-MUZZLE_DOWN_OFFSET));

        // Traces from the eye to the planned muzzle, so bullets do not spawn on the far side of a
        // wall the player is pressed against.
        BlockHitResult blocked = level.clip(new ClipContext(eye, desired,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (blocked.getType() != HitResult.Type.MISS) {
            LOGGER.debug("Machine gun muzzle blocked player={} fallback=eye", player.getId());
            // Fallback of 0.3 blocks straight ahead of the eye, without the side or down offsets.
            return eye.add(look.scale(0.3));
        }
        return desired;
    }

    /**
     * Returns the nearest point on the look ray up to MAX_TARGET_RANGE. That is the first solid
     * block hit, or the ray's end if nothing is hit, unless a living entity's slightly enlarged
     * hitbox crosses the ray before it.
     */
    private Vec3 findAimPoint(ServerLevel level, Player player, Vec3 eye, Vec3 look) {
        Vec3 maxTarget = eye.add(look.scale(MAX_TARGET_RANGE));
        BlockHitResult blockHit = level.clip(new ClipContext(eye, maxTarget,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 blockedEnd = blockHit.getType() == HitResult.Type.MISS ? maxTarget : blockHit.getLocation();
        Vec3 best = blockedEnd;
        double bestDistance = eye.distanceToSqr(blockedEnd);

        // Find the nearest living entity the ray hits before the first blocking block.
        List<LivingEntity> candidates = level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(eye, blockedEnd).inflate(6.0),
                entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity));
        for (LivingEntity entity : candidates) {
            // The hitbox is grown by 0.09 before the ray test; entities the segment does not cross
            // are skipped.
            Vec3 hit = entity.getBoundingBox().inflate(0.09).clip(eye, blockedEnd).orElse(null);
            if (hit == null) {
                continue;
            }
            double distance = eye.distanceToSqr(hit);
            // Squared distances keep the same order as true distances, so no square root is
            // needed.
            if (distance < bestDistance) {
                best = hit;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * A 3×3 grid: a centre bullet, four straight neighbours and four diagonals. Its length sets
     * the number of bullets per volley.
     */
    private static final int[][] VOLLEY_PATTERN = {
            {0, 0},
            {0, 1}, {0, -1}, {-1, 0}, {1, 0},
            {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
    };
}
