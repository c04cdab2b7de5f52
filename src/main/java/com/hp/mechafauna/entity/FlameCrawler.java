/*
 * A mechanical mob that attacks with a short-range flamethrower and can be primed with flint and
 * steel to explode. On the server, the action hooks copy the current action tick into synced data.
 * On hit ticks they burn the combat target and any living entity inside a cone that widens along
 * the flame ray. Clients read that same synced tick in tick() to draw flame particles along a ray
 * built with the same pose and aim math, but one that passes through blocks. A synced fuse
 * counter, -1 when unprimed, counts down on the server and is saved with the entity. While the
 * fuse is set, the flamethrower is refused and the combat hold distance drops from 5.5 to 0.8.
 */
package com.hp.mechafauna.entity;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.slf4j.Logger;

public final class FlameCrawler extends MechanicalMob {
    public static final String FLAMETHROWER = "flamethrower";
    private static final String MOVE_ANIMATION = "animation.flame_crawler.move";
    private static final String FLAME_ANIMATION = "animation.flame_crawler.flamethrower";

    /**
     * Written on the server by the action hooks so clients can time flame particles and rays from
     * the same tick.
     */
    private static final EntityDataAccessor<Integer> DATA_FLAME_ACTION_TICK = SynchedEntityData.defineId(FlameCrawler.class, EntityDataSerializers.INT);
    /**
     * Remaining fuse ticks: -1 means unprimed, and any value of 0 or more means primed.
     */
    private static final EntityDataAccessor<Integer> DATA_DETONATION_FUSE_TICKS = SynchedEntityData.defineId(FlameCrawler.class, EntityDataSerializers.INT);
    /**
     * Damage lands on action ticks between 7 and 38 that are multiples of 12, so on ticks 12, 24
     * and 36: three hits per action.
     */
    private static final int FLAME_START_TICK = 7;
    private static final int FLAME_END_TICK = 38;
    private static final int FLAME_HIT_INTERVAL_TICKS = 12;
    private static final float FLAME_DAMAGE = 2.0F;
    private static final float FLAME_IGNITE_SECONDS = 4.0F;
    /**
     * The hit radius grows linearly from this value at the muzzle to the tip radius at the ray
     * end; the tip radius also sizes the particle cone and the entity search box.
     */
    private static final double FLAME_BASE_HIT_RADIUS = 0.12;
    private static final double FLAME_TIP_HIT_RADIUS = 1.92;
    private static final int FLAME_PARTICLES_PER_STATION = 3;
    private static final double FLAME_PARTICLE_SPACING = 0.36;
    /**
     * With the countdown in tick(), the mob explodes on the twentieth server tick after priming:
     * 20 is decremented down to 1, then detonation.
     */
    private static final int DETONATION_FUSE_TICKS = 20;
    private static final float DETONATION_EXPLOSION_RADIUS = 3.0F;
    /**
     * Full ray length; its square, 72.25, is also the range passed to damageTarget.
     */
    private static final double MAX_FLAME_LENGTH = 8.5;
    private static final Logger LOGGER = LogUtils.getLogger();

    public FlameCrawler(EntityType<? extends FlameCrawler> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createAttributes(46, 0.23, 5.0, 32, 0.45);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FLAME_ACTION_TICK, 0);
        builder.define(DATA_DETONATION_FUSE_TICKS, -1);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        int fuseTicks = entityData.get(DATA_DETONATION_FUSE_TICKS);
        // Only a primed fuse is written, and reading falls back to -1, so an unprimed mob reloads
        // unprimed and a primed one resumes its countdown.
        if (fuseTicks >= 0) {
            output.putInt("DetonationFuseTicks", fuseTicks);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        entityData.set(DATA_DETONATION_FUSE_TICKS, input.getIntOr("DetonationFuseTicks", -1));
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack item = player.getItemInHand(hand);
        if (!item.is(Items.FLINT_AND_STEEL)) {
            return super.mobInteract(player, hand);
        }
        // The sound plays on both sides, but priming and durability loss happen only on the
        // server, and durability is used only when priming succeeds.
        if (!isDetonationPrimed() && !isDeadOrDying()) {
            level().playSound(player, getX(), getY(), getZ(), SoundEvents.FLINTANDSTEEL_USE, getSoundSource(), 1.0F, random.nextFloat() * 0.4F + 0.8F);
            if (!level().isClientSide() && primeForDetonation(player)) {
                item.hurtAndBreak(1, player, hand.asEquipmentSlot());
            }
        }
        // Flint and steel is consumed as an interaction even when the mob is already primed, so it
        // never reaches the superclass handler.
        return level().isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    @Override
    public void tick() {
        super.tick();
        // The client only draws effects and returns early; the fuse is counted on the server and
        // reaches clients through synced data.
        if (level().isClientSide()) {
            if (isFlameWindow()) {
                emitFlameParticles();
            }
            // While primed, smoke rises from three quarters of the body height every fourth tick.
            if (isDetonationPrimed() && tickCount % 4 == 0) {
                Vec3 smokePosition = position().add(0.0, getBbHeight() * 0.75, 0.0);
                level().addParticle(ParticleTypes.SMOKE, smokePosition.x, smokePosition.y, smokePosition.z, 0.0, 0.035, 0.0);
            }
            return;
        }

        int fuseTicks = entityData.get(DATA_DETONATION_FUSE_TICKS);
        if (fuseTicks >= 0) {
            // The counter is never stored as 0: at 1 the mob detonates and is discarded instead.
            if (fuseTicks <= 1) {
                detonate();
            } else {
                entityData.set(DATA_DETONATION_FUSE_TICKS, fuseTicks - 1);
            }
        }
    }

    @Override
    protected String getMovementAnimation() {
        return MOVE_ANIMATION;
    }

    @Override
    protected boolean shouldContinueAction(String action, int actionTick, LivingEntity target) {
        // The continue range of 10 blocks is looser than the 9-block start range in
        // getAvailableActions, so a target just past 9 blocks does not end a running burst.
        return !isDetonationPrimed()
                && FLAMETHROWER.equals(action)
                && target.isAlive()
                && hasLineOfSight(target)
                && distanceToSqr(target) <= 10.0 * 10.0;
    }

    @Override
    protected Map<String, String> getActionAnimations() {
        return Map.of(FLAMETHROWER, FLAME_ANIMATION);
    }

    @Override
    public List<String> getAvailableActions(LivingEntity target, double distanceSquared) {
        return !isDetonationPrimed() && distanceSquared <= 9.0 * 9.0 ? List.of(FLAMETHROWER) : List.of();
    }

    @Override
    public int getActionDuration(String action) {
        // Every action lasts 48 ticks, which covers the flame window ending at tick 38 plus a
        // wind-down; the cooldown is 58.
        return 48;
    }

    @Override
    public int getActionCooldown(String action) {
        return 58;
    }

    @Override
    public double getCombatHoldDistance() {
        return isDetonationPrimed() ? 0.8 : 5.5;
    }

    @Override
    public double getChaseSpeed() {
        return 0.86;
    }

    public boolean isDetonationPrimed() {
        return entityData.get(DATA_DETONATION_FUSE_TICKS) >= 0;
    }

    /**
     * Returns false on the client, when dead, or when already primed, so repeated priming never
     * resets a running fuse. A live target other than this mob becomes the attack target, and
     * cancelAction stops any flamethrower in progress.
     */
    public boolean primeForDetonation(@Nullable LivingEntity target) {
        if (level().isClientSide() || !isAlive() || isDetonationPrimed()) {
            return false;
        }
        if (target != null && target.isAlive() && target != this) {
            setTarget(target);
        }
        entityData.set(DATA_DETONATION_FUSE_TICKS, DETONATION_FUSE_TICKS);
        cancelAction();
        playSound(SoundEvents.CREEPER_PRIMED, 1.0F, 0.7F);
        gameEvent(GameEvent.PRIME_FUSE);
        return true;
    }

    private void detonate() {
        // The isRemoved guard stops a second explosion once the mob has been discarded.
        if (level().isClientSide() || isRemoved()) {
            return;
        }
        dead = true;
        ExplosionEffects.explode(level(), this, null, null, getX(), getY() + 0.3, getZ(), DETONATION_EXPLOSION_RADIUS);
        discard();
    }

    @Override
    protected void onActionStarted(String action, LivingEntity target) {
        // Resets the synced tick so a stale value from the previous action cannot open the flame
        // window early.
        entityData.set(DATA_FLAME_ACTION_TICK, 0);
    }

    @Override
    protected void onActionTick(String action, int actionTick, LivingEntity target) {
        if (FLAMETHROWER.equals(action)) {
            entityData.set(DATA_FLAME_ACTION_TICK, actionTick);
            if (actionTick >= FLAME_START_TICK && actionTick <= FLAME_END_TICK && actionTick % FLAME_HIT_INTERVAL_TICKS == 0) {
                damageAlongFlameRay(actionTick, target);
            }
        }
    }

    private void damageAlongFlameRay(int actionTick, LivingEntity target) {
        // With partial tick 1.0 and block clipping, null here means the flame window is closed or
        // there is no combat target. The explicit target is still hit if it is within range.
        FlameRay ray = getFlameRay(1.0F);
        if (ray == null) {
            boolean targetDamaged = damageTarget(target, FLAME_DAMAGE, MAX_FLAME_LENGTH * MAX_FLAME_LENGTH);
            if (targetDamaged) {
                target.igniteForSeconds(FLAME_IGNITE_SECONDS);
            }
            LOGGER.debug("Flamethrower ray unavailable entity={} actionTick={} target={} targetDamaged={} distanceSquared={} hasLineOfSight={}",
                    getId(), actionTick, target.getId(), targetDamaged, distanceToSqr(target), hasLineOfSight(target));
            return;
        }

        Vec3 segment = ray.end().subtract(ray.origin());
        double length = segment.length();
        // A ray whose end sits at its origin is blocked right at the muzzle, so only the direct
        // target is tried.
        if (length < 0.0001) {
            boolean targetDamaged = damageTarget(target, FLAME_DAMAGE, MAX_FLAME_LENGTH * MAX_FLAME_LENGTH);
            if (targetDamaged) {
                target.igniteForSeconds(FLAME_IGNITE_SECONDS);
            }
            LOGGER.debug("Flamethrower ray blocked entity={} actionTick={} target={} targetDamaged={} origin={}",
                    getId(), actionTick, target.getId(), targetDamaged, ray.origin());
            return;
        }
        Vec3 direction = segment.scale(1.0 / length);
        // The box around the segment is inflated by the tip radius, so every entity the widest
        // part of the cone could touch is tested.
        AABB searchBounds = new AABB(ray.origin(), ray.end()).inflate(FLAME_TIP_HIT_RADIUS);
        int intersections = 0;
        int damaged = 0;

        for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class, searchBounds, entity ->
                entity != this && entity != target && entity.isAlive() && !isAlliedTo(entity))) {
            // Projects the victim's box centre onto the ray; a centre behind the muzzle or past
            // the end is skipped.
            double along = victim.getBoundingBox().getCenter().subtract(ray.origin()).dot(direction);
            if (along < 0.0 || along > length) {
                continue;
            }
            double progress = along / length;
            // Example: length 8 and along 4 give progress 0.5 and radius 0.12 + 0.5 × 1.8 = 1.02.
            // The victim is hit if the ray point nearest its centre lies in its box inflated by
            // that radius.
            double radius = FLAME_BASE_HIT_RADIUS + progress * (FLAME_TIP_HIT_RADIUS - FLAME_BASE_HIT_RADIUS);
            Vec3 nearestPoint = ray.origin().add(direction.scale(along));
            if (!victim.getBoundingBox().inflate(radius).contains(nearestPoint)) {
                continue;
            }
            intersections++;
            // Ignition and the collateral count follow only when hurtOrSimulate reports that
            // damage applied.
            if (victim.hurtOrSimulate(damageSources().mobAttack(this), FLAME_DAMAGE)) {
                victim.igniteForSeconds(FLAME_IGNITE_SECONDS);
                damaged++;
            }
        }

        // The target is hit whether or not it lay on the ray, within the 72.25 squared-distance
        // range given to damageTarget.
        boolean targetDamaged = damageTarget(target, FLAME_DAMAGE, MAX_FLAME_LENGTH * MAX_FLAME_LENGTH);
        if (targetDamaged) {
            target.igniteForSeconds(FLAME_IGNITE_SECONDS);
        }
        LOGGER.debug("Flamethrower damage scan entity={} actionTick={} target={} length={} intersections={} collateralDamaged={} targetDamaged={} distanceSquared={} hasLineOfSight={}",
                getId(), actionTick, target.getId(), length, intersections, damaged, targetDamaged, distanceToSqr(target), hasLineOfSight(target));
    }

    /**
     * This uses synced data, so it works on both sides; the active-action check guards against a
     * leftover tick from an ended action.
     */
    public boolean isFlameWindow() {
        int actionTick = entityData.get(DATA_FLAME_ACTION_TICK);
        return FLAMETHROWER.equals(getActiveAction()) && actionTick >= FLAME_START_TICK && actionTick <= FLAME_END_TICK;
    }

    public @Nullable FlameRay getFlameRay(float partialTick) {
        return getFlameRay(partialTick, false);
    }

    /**
     * pierceBlocks is true only for particles, so the drawn flame can pass through blocks that
     * stop the damage ray.
     */
    private @Nullable FlameRay getFlameRay(float partialTick, boolean pierceBlocks) {
        if (!isFlameWindow()) {
            return null;
        }
        LivingEntity target = getCombatTarget();
        if (target == null) {
            return null;
        }
        int actionTick = entityData.get(DATA_FLAME_ACTION_TICK);
        // Converts ticks to animation time to sample the animated muzzle pose; for example, tick
        // 24 gives 1.2 seconds.
        double seconds = actionTick / 20.0;
        WeaponPose pose = WeaponPose.forModel("flame_crawler");
        float bodyYaw = Mth.rotLerp(partialTick, yBodyRotO, yBodyRot);
        Matrix4d modelToWorld = WeaponMount.modelToWorld(getPosition(partialTick), bodyYaw, getModelScale());
        Matrix4d parent = pose.parentTransform(WeaponMount.FLAME_CRAWLER, modelToWorld, FLAME_ANIMATION, seconds);
        // Aims at the target's mid-height.
        Vec3 targetPoint = target.getPosition(partialTick).add(0.0, target.getBbHeight() * 0.5, 0.0);
        WeaponMount.Aim aim = WeaponMount.FLAME_CRAWLER.aim(parent, targetPoint);
        Vec3 origin = aim.muzzle(pose.muzzle(WeaponMount.FLAME_CRAWLER, WeaponMount.FLAME_CRAWLER.muzzle(), FLAME_ANIMATION, seconds));
        // The direction runs from the muzzle to a point one model unit along -Z from it, both
        // taken through the same aim transform.
        Vec3 directionPoint = aim.muzzle(WeaponMount.FLAME_CRAWLER.muzzle().add(0.0, 0.0, -1.0));
        Vec3 direction = directionPoint.subtract(origin).normalize();
        Vec3 end = origin.add(direction.scale(MAX_FLAME_LENGTH));
        if (!pierceBlocks) {
            // Clips at the first solid block collider and ignores fluids, so the returned end may
            // be closer than 8.5 blocks.
            end = level().clip(new ClipContext(origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getLocation();
        }
        return new FlameRay(origin, direction, end);
    }

    private void emitFlameParticles() {
        FlameRay ray = getFlameRay(1.0F, true);
        if (ray == null) {
            return;
        }
        Vec3 segment = ray.end().subtract(ray.origin());
        double length = segment.length();
        if (length < 0.1) {
            return;
        }
        Vec3 direction = segment.scale(1.0 / length);
        // Horizontal vector at right angles to the flame; a straight up or down flame makes it
        // zero, so the X axis stands in. up completes the cross-section frame.
        Vec3 side = new Vec3(direction.z, 0.0, -direction.x);
        side = side.lengthSqr() < 0.000001 ? new Vec3(1.0, 0.0, 0.0) : side.normalize();
        Vec3 up = direction.cross(side).normalize();
        // Stations are about 0.36 apart with at least 6; for example, length 8.5 gives ceil(23.6)
        // = 24. With at least 6 stations, stations - 1 is never zero.
        int stations = Math.max(6, (int) Math.ceil(length / FLAME_PARTICLE_SPACING));
        // Each of the three particles per station sits at its own fraction of the cone radius; the
        // array length must match FLAME_PARTICLES_PER_STATION.
        double[] radialLayers = {0.08, 0.55, 0.96};
        for (int i = 0; i < stations; i++) {
            double progress = (double) i / (stations - 1);
            Vec3 center = ray.origin().add(direction.scale(length * progress));
            // Spread grows a little faster than linear and reaches the tip hit radius at the end;
            // the vertical radius is 64% of the side radius, giving a flattened ellipse.
            double spread = Math.pow(progress, 1.12);
            double sideRadius = FLAME_TIP_HIT_RADIUS * spread;
            double upRadius = sideRadius * 0.64;
            for (int particleIndex = 0; particleIndex < FLAME_PARTICLES_PER_STATION; particleIndex++) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                double radius = radialLayers[particleIndex];
                Vec3 offset = side.scale(Math.cos(angle) * sideRadius * radius)
                        .add(up.scale(Math.sin(angle) * upRadius * radius));
                Vec3 particlePosition = center.add(offset);
                // Outer layers move faster along the flame, with a small outward drift set by the
                // same angle.
                double speed = 0.018 + particleIndex * 0.006;
                Vec3 drift = side.scale(Math.cos(angle) * 0.006)
                        .add(up.scale(Math.sin(angle) * 0.006));
                Vec3 velocity = direction.scale(speed).add(drift);
                level().addParticle(ParticleTypes.FLAME, true, false,
                        particlePosition.x, particlePosition.y, particlePosition.z,
                        velocity.x, velocity.y, velocity.z);
            }
        }

        // Smoke rises just short of the ray end every fifth tick.
        Vec3 position = ray.end().subtract(direction.scale(0.12));
        double dx = (random.nextDouble() - 0.5) * 0.05;
        double dz = (random.nextDouble() - 0.5) * 0.05;
        if (tickCount % 5 == 0) {
            level().addParticle(ParticleTypes.SMOKE, position.x, position.y + 0.2, position.z, dx, 0.045, dz);
        }
    }

    /**
     * Carries the muzzle origin, a unit direction and the end point, which is clipped by blocks
     * unless block piercing was asked for.
     */
    public record FlameRay(Vec3 origin, Vec3 direction, Vec3 end) {
    }
}
