/*
 * Base class for hostile, GeckoLib-animated mechs whose combat state lives on the server and
 * reaches clients through two synced values: the active action name and the current target id.
 * Each server tick turns the body toward the target at a capped rate, and the same yaw is reused
 * for any shots fired that tick. A combat action begins with beginAction, which triggers the
 * animation with the same key. Each later tickAction call advances its counter, asks
 * shouldContinueAction, forwards to onActionTick and ends the action once its duration is reached.
 * The movement controller plays locomotion only while no action is running. Every projectile
 * helper funnels into one private method that re-aims the body, optionally derives the muzzle from
 * a weapon mount pose, and spawns a MechProjectile.
 */
package com.hp.mechafauna.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.animation.state.AnimationTest;
import com.geckolib.util.GeckoLibUtil;
import com.hp.mechafauna.entity.ai.CombatGoal;
import com.hp.mechafauna.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public abstract class AnimatedHostileMob extends Monster implements GeoEntity {
    /**
     * True for every AnimatedHostileMob except MilitaryDrone instances, and false for null because
     * instanceof rejects null. The retaliation goal uses it so that hits from other mechs are not
     * answered, while hits from drones are.
     */
    public static boolean isIgnoredByOtherMechs(Entity entity) {
        return entity instanceof AnimatedHostileMob && !(entity instanceof MilitaryDrone);
    }

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Synced name of the running action; the empty string means no action, which is how
     * isPerformingAction and getActiveAction read it.
     */
    private static final EntityDataAccessor<String> DATA_ACTION =
        SynchedEntityData.defineId(AnimatedHostileMob.class, EntityDataSerializers.STRING);
    /**
     * Synced entity id of the live combat target, or -1 when there is none, so clients can answer
     * hasCombatTarget and getCombatTarget without the server-side target field.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET_ID =
        SynchedEntityData.defineId(AnimatedHostileMob.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Local, unsynced count of ticks since beginAction, including the transition ticks; it is
     * reset to 0 when an action begins or ends.
     */
    private int activeActionTicks;
    /**
     * Only used to log target changes once rather than every tick.
     */
    private int lastAimTargetId = -1;
    /**
     * Tick on which combatBodyYaw was last computed; -1 while there is no target, so the next aim
     * starts again from the current body yaw.
     */
    private int lastCombatAimTick = -1;
    private float combatBodyYaw;
    private float combatHeadYaw;
    /**
     * Starts at -100 so the first shot is always logged; after that, shot logs are limited to one
     * per 20 ticks.
     */
    private int lastShotLogTick = -100;
    private boolean movementAnimationActive;
    private String lastMovementAnimation;

    protected AnimatedHostileMob(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public void tick() {
        super.tick();
        // Aiming runs only on the server; clients get the resulting rotations and the synced
        // target id.
        if (level().isClientSide()) {
            return;
        }
        updateCombatAim();
    }

    /**
     * With no live target, publishes -1 and clears the aim cache. Otherwise it publishes the
     * target id and computes the yaw that faces the target. Minecraft yaw 0 faces +Z, so atan2 in
     * degrees minus 90 is used. For a target 5 blocks along +Z, atan2(5, 0) gives 90, and 90 - 90
     * gives 0. For one 5 blocks along +X, the result is 0 - 90 = -90.
     */
    public final void updateCombatAim() {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) {
            entityData.set(DATA_TARGET_ID, -1);
            lastCombatAimTick = -1;
            if (lastAimTargetId != -1) {
                LOGGER.debug("Mech aim target lost entity={} target={}", getId(), lastAimTargetId);
                lastAimTargetId = -1;
            }
            return;
        }

        entityData.set(DATA_TARGET_ID, target.getId());
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        // When the target is almost straight above or below (horizontal distance squared up to
        // 1e-6), the current body yaw is kept because atan2 of near-zero offsets gives no usable
        // direction.
        float targetYaw = dx * dx + dz * dz <= 1.0E-6
            ? yBodyRot
            : (float)(Mth.atan2(dz, dx) * (180.0F / (float)Math.PI)) - 90.0F;
        if (lastAimTargetId != target.getId()) {
            LOGGER.debug("Mech aim target acquired entity={} target={} bodyYaw={} targetYaw={}",
                getId(), target.getId(), yBodyRot, targetYaw);
            lastAimTargetId = target.getId();
        }

        // The body is turned at most once per tick. launchProjectileInternal calls this method
        // again before each shot, and without this guard several shots in one tick would turn the
        // body several steps.
        if (lastCombatAimTick != tickCount) {
            // Continues from the cached yaw only if it was set on the previous tick; otherwise it
            // restarts from yBodyRot. With the default 18 degrees per tick, turning from 0 to 90
            // takes five ticks: 18, 36, 54, 72, 90.
            float previousYaw = lastCombatAimTick == tickCount - 1 ? combatBodyYaw : yBodyRot;
            combatBodyYaw = Mth.approachDegrees(previousYaw, targetYaw, getCombatTurnSpeed());
            // The head snaps straight to the target yaw, while the body turns gradually.
            combatHeadYaw = targetYaw;
            lastCombatAimTick = tickCount;
        }
        // The cached yaw is applied on every call, so later rotation changes within the same tick
        // are overwritten.
        setYRot(combatBodyYaw);
        setYBodyRot(combatBodyYaw);
        setYHeadRot(combatHeadYaw);
    }

    @Override
    protected void tickHeadTurn(float bodyYaw) {
        // While a synced target exists, the body is locked to the entity yaw and the vanilla
        // body-follows-head step is skipped, since it would pull the body away from the combat
        // yaw. This runs on both sides because hasCombatTarget reads synced data.
        if (hasCombatTarget()) {
            yBodyRot = getYRot();
            return;
        }
        super.tickHeadTurn(bodyYaw);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ACTION, "");
        builder.define(DATA_TARGET_ID, -1);
    }

    @Override
    public void setTarget(LivingEntity target) {
        // Publishes what getTarget returns after the super call rather than the argument, so the
        // synced id always matches the stored target; a null or dead target publishes -1.
        super.setTarget(target);
        if (!level().isClientSide()) {
            LivingEntity actualTarget = getTarget();
            entityData.set(DATA_TARGET_ID, actualTarget == null || !actualTarget.isAlive() ? -1 : actualTarget.getId());
        }
    }

    public final boolean hasCombatTarget() {
        return entityData.get(DATA_TARGET_ID) != -1;
    }

    public final LivingEntity getCombatTarget() {
        // Resolves the synced id in the local level, so it works on clients; it returns null when
        // the id names no living entity.
        return level().getEntity(entityData.get(DATA_TARGET_ID)) instanceof LivingEntity target && target.isAlive()
            ? target
            : null;
    }

    /**
     * Scale fed into the model-to-world transform for weapon mounts; subclasses may override it to
     * differ from the entity scale.
     */
    public double getModelScale() {
        return getScale();
    }

    protected static AttributeSupplier.Builder createAttributes(
        double health,
        double speed,
        double armor,
        double followRange,
        double knockbackResistance
    ) {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, health)
            .add(Attributes.MOVEMENT_SPEED, speed)
            .add(Attributes.ARMOR, armor)
            .add(Attributes.FOLLOW_RANGE, followRange)
            .add(Attributes.KNOCKBACK_RESISTANCE, knockbackResistance);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new CombatGoal(this));
        goalSelector.addGoal(7, new RandomStrollGoal(this, 0.8));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
            this,
            Mob.class,
            10,
            true,
            false,
            (target, serverLevel) -> target instanceof Enemy && !(target instanceof AnimatedHostileMob)
        ));
        targetSelector.addGoal(0, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                // The ignore check runs first, so a hit from another non-drone mech never starts
                // retaliation. With no last attacker, the check is false and super.canUse decides.
                return !AnimatedHostileMob.isIgnoredByOtherMechs(mob.getLastHurtByMob()) && super.canUse();
            }

            @Override
            public void start() {
                super.start();
                // Logs the target that super.start has just stored.
                LivingEntity attacker = mob.getTarget();
                if (attacker != null) {
                    LOGGER.debug("Mech retaliation target acquired entity={} attacker={} attackerType={}",
                        mob.getId(), attacker.getId(), attacker.getType());
                }
            }
        });
    }

    @Override
    public final void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        AnimationController<AnimatedHostileMob> action = new AnimationController<>(
            "action",
            getActionTransitionTicks(),
            state -> PlayState.STOP
        );
        AnimationController<AnimatedHostileMob> movement = new AnimationController<>(
            "movement",
            3,
            state -> updateMovementAnimation(state, action)
        );

        for (Map.Entry<String, String> entry : getActionAnimations().entrySet()) {
            action.triggerableAnim(entry.getKey(), RawAnimation.begin().thenPlay(entry.getValue()));
        }

        controllers.add(movement, action);
        addExtraControllers(controllers);
    }

    /**
     * Chooses a looping locomotion or idle animation only when no synced action is set, the action
     * controller is not playing a triggered animation and the mob is not dying. Otherwise the
     * animation is null and the controller stops. Because getIdleAnimation defaults to null, a
     * subclass without an idle clip also stops when standing still.
     */
    private PlayState updateMovementAnimation(
        AnimationTest<AnimatedHostileMob> state,
        AnimationController<AnimatedHostileMob> actionController
    ) {
        float movementAmount = state.isMoving() ? 1.0F : 0.0F;
        movementAnimationActive = state.isMoving();
        String animation = null;
        if (!isPerformingAction() && !actionController.isPlayingTriggeredAnimation() && !isDeadOrDying()) {
            animation = movementAnimationActive ? getMovementAnimation() : getIdleAnimation();
        }
        // Logs only when the chosen animation changes; movementAmount is always 1 or 0.
        if (!Objects.equals(lastMovementAnimation, animation)) {
            LOGGER.debug("Mech locomotion entity={} animation={} hasTarget={} movementAmount={}",
                getId(), animation, hasCombatTarget(), movementAmount);
            lastMovementAnimation = animation;
        }
        if (animation == null) {
            return PlayState.STOP;
        }
        return state.setAndContinue(RawAnimation.begin().thenLoop(animation));
    }

    protected void addExtraControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    protected abstract String getMovementAnimation();

    protected String getIdleAnimation() {
        return null;
    }

    /**
     * Used as the action controller blend length and also as a tick offset: action ticks and
     * animation seconds start counting only after this many ticks.
     */
    protected int getActionTransitionTicks() {
        return 0;
    }

    /**
     * Maximum body turn in degrees per tick while aiming.
     */
    protected float getCombatTurnSpeed() {
        return 18.0F;
    }

    /**
     * Asked on every tickAction, including the transition ticks when actionTick is still 0; by
     * default the action lasts only while the target lives.
     */
    protected boolean shouldContinueAction(String action, int actionTick, LivingEntity target) {
        return target.isAlive();
    }

    protected abstract Map<String, String> getActionAnimations();

    public final String getActionAnimation(String action) {
        // Returns null for an action with no registered animation.
        return getActionAnimations().get(action);
    }

    public abstract List<String> getAvailableActions(LivingEntity target, double distanceSquared);

    public abstract int getActionDuration(String action);

    public abstract int getActionCooldown(String action);

    public abstract double getCombatHoldDistance();

    public double getCombatRetreatDistance() {
        return 0.0;
    }

    public abstract double getChaseSpeed();

    public boolean canMoveDuringAction(String action) {
        return false;
    }

    protected abstract void onActionStarted(String action, LivingEntity target);

    protected abstract void onActionTick(String action, int actionTick, LivingEntity target);

    public final boolean isPerformingAction() {
        return !entityData.get(DATA_ACTION).isEmpty();
    }

    public final String getActiveAction() {
        String action = entityData.get(DATA_ACTION);
        return action.isEmpty() ? null : action;
    }

    /**
     * Example: with activeActionTicks 7, transition 4 and partialTick 0.5, the result is 3.5 / 20
     * = 0.175 seconds. During the transition, the value is clamped to 0.
     */
    public final double getActionAnimationSeconds(float partialTick) {
        return Math.max(0.0F, activeActionTicks - getActionTransitionTicks() + partialTick) / 20.0;
    }

    /**
     * Replaces any running action: the synced name is set first so isPerformingAction is already
     * true, the counter restarts at 0, the animation is triggered by the same key, and only then
     * does the subclass hook run. target must be non-null because its id is logged.
     */
    public final void beginAction(String action, LivingEntity target) {
        entityData.set(DATA_ACTION, action);
        activeActionTicks = 0;
        triggerAnim("action", action);
        onActionStarted(action, target);
        LOGGER.debug("Mech action started entity={} action={} target={} durationTicks={} transitionTicks={}",
            getId(), action, target.getId(), getActionDuration(action), getActionTransitionTicks());
    }

    /**
     * target must be non-null. Example with duration 20 and transition 5: onActionTick is skipped
     * for calls 1 to 5, then receives 1 through 20, and the action ends on call 25 right after
     * onActionTick(20). A false shouldContinueAction cancels the action before any tick hook runs.
     */
    public final void tickAction(LivingEntity target) {
        String action = getActiveAction();
        if (action == null) {
            return;
        }

        activeActionTicks++;
        int actionTick = Math.max(0, activeActionTicks - getActionTransitionTicks());
        if (!shouldContinueAction(action, actionTick, target)) {
            LOGGER.debug(
                "Mech action interrupted entity={} action={} actionTick={} target={} targetAlive={} hasLineOfSight={} distanceSquared={}",
                getId(),
                action,
                actionTick,
                target.getId(),
                target.isAlive(),
                hasLineOfSight(target),
                distanceToSqr(target)
            );
            cancelAction();
            return;
        }
        if (actionTick > 0) {
            onActionTick(action, actionTick, target);
        }
        // A normal end leaves the triggered animation playing to its finish; only cancellation
        // stops it.
        if (actionTick >= getActionDuration(action)) {
            endAction(false);
        }
    }

    public final void cancelAction() {
        endAction(true);
    }

    /**
     * Does nothing when no action is active. It clears the synced name and the counter, and stops
     * the triggered animation only when interrupted.
     */
    private void endAction(boolean interrupted) {
        String action = getActiveAction();
        if (action == null) {
            return;
        }

        LOGGER.debug("Mech action ended entity={} action={} elapsedTicks={} interrupted={}",
            getId(), action, activeActionTicks, interrupted);
        entityData.set(DATA_ACTION, "");
        activeActionTicks = 0;
        if (interrupted) {
            stopTriggeredAnim("action", action);
        }
    }

    /**
     * Deals damage only to a live target within the squared range and in line of sight; for
     * example, a 3 block reach needs 9. It returns whether the hit landed.
     */
    protected final boolean damageTarget(LivingEntity target, float damage, double maxDistanceSquared) {
        if (!target.isAlive() || distanceToSqr(target) > maxDistanceSquared || !hasLineOfSight(target)) {
            return false;
        }
        return target.hurtOrSimulate(damageSources().mobAttack(this), damage);
    }

    /**
     * The box query is inflated by the radius and then trimmed to a sphere by squared distance.
     * Only victims that actually took damage are pushed, horizontally away from this mob by the
     * knockback factor, with a fixed upward push of 0.18.
     */
    protected final void damageNearby(double radius, float damage, double knockback) {
        double radiusSquared = radius * radius;
        for (LivingEntity victim : level().getEntitiesOfClass(
            LivingEntity.class,
            getBoundingBox().inflate(radius)
        )) {
            if (victim == this || !victim.isAlive() || victim.distanceToSqr(this) > radiusSquared) {
                continue;
            }
            if (victim.hurtOrSimulate(damageSources().mobAttack(this), damage)) {
                Vec3 push = victim.position().subtract(position()).normalize();
                victim.push(push.x * knockback, 0.18, push.z * knockback);
            }
        }
    }

    /**
     * Aims at the centre of the target's bounding box; prism mode and hurt-cooldown bypass are
     * always off.
     */
    protected final void launchProjectile(
        LivingEntity target,
        WeaponMount mount,
        Vec3 muzzle,
        boolean missile,
        boolean laser,
        double speed,
        float impactDamage
    ) {
        if (target == null) {
            return;
        }
        launchProjectileInternal(
            target, mount, muzzle, target.getBoundingBox().getCenter(),
            missile, laser, false, speed, impactDamage, false
        );
    }

    /**
     * Aims at an explicit point; a null target is rejected inside launchProjectileInternal.
     */
    protected final void launchProjectile(
        LivingEntity target,
        WeaponMount mount,
        Vec3 muzzle,
        Vec3 aimPoint,
        boolean missile,
        boolean laser,
        double speed,
        float impactDamage
    ) {
        launchProjectileInternal(
            target, mount, muzzle, aimPoint,
            missile, laser, false, speed, impactDamage, false
        );
    }

    /**
     * The cyan laser overloads all end in launchProjectileInternal with laser set, missile and
     * prism off. Variants without an aim point use the target's box centre, and those without a
     * bypass flag pass false.
     */
    protected final void launchCyanLaser(
        LivingEntity target,
        WeaponMount mount,
        Vec3 muzzle,
        double speed,
        float impactDamage
    ) {
        if (target == null) {
            return;
        }
        launchCyanLaser(target, mount, muzzle, target.getBoundingBox().getCenter(), speed, impactDamage);
    }

    protected final void launchCyanLaser(
        LivingEntity target,
        WeaponMount mount,
        Vec3 muzzle,
        Vec3 aimPoint,
        double speed,
        float impactDamage
    ) {
        launchCyanLaser(target, mount, muzzle, aimPoint, speed, impactDamage, false);
    }

    protected final void launchCyanLaser(
        LivingEntity target,
        WeaponMount mount,
        Vec3 muzzle,
        double speed,
        float impactDamage,
        boolean bypassHurtCooldown
    ) {
        if (target == null) {
            return;
        }
        launchCyanLaser(
            target,
            mount,
            muzzle,
            target.getBoundingBox().getCenter(),
            speed,
            impactDamage,
            bypassHurtCooldown
        );
    }

    protected final void launchCyanLaser(
        LivingEntity target,
        WeaponMount mount,
        Vec3 muzzle,
        Vec3 aimPoint,
        double speed,
        float impactDamage,
        boolean bypassHurtCooldown
    ) {
        launchProjectileInternal(
            target, mount, muzzle, aimPoint,
            false, true, false, speed, impactDamage, bypassHurtCooldown
        );
    }

    /**
     * No mount is passed, so the muzzle position is used as given and no pose is applied.
     */
    protected final void launchPrismLaserFromPosition(
        LivingEntity target,
        Vec3 muzzle,
        double speed,
        float impactDamage
    ) {
        if (target == null) {
            return;
        }
        launchProjectileInternal(
            target, null, muzzle, target.getBoundingBox().getCenter(),
            false, true, true, speed, impactDamage, false
        );
    }

    /**
     * Runs only on the server with a live target and an aim point. The body is re-aimed first so
     * that yBodyRot, used by the model-to-world transform, is current for this tick.
     */
    private void launchProjectileInternal(
        LivingEntity target,
        WeaponMount mount,
        Vec3 muzzle,
        Vec3 aimPoint,
        boolean missile,
        boolean laser,
        boolean prismLaser,
        double speed,
        float impactDamage,
        boolean bypassHurtCooldown
    ) {
        if (level().isClientSide() || target == null || !target.isAlive() || aimPoint == null) {
            return;
        }
        updateCombatAim();
        Vec3 start = muzzle;
        float weaponYaw = 0.0F;
        float weaponPitch = 0.0F;
        if (mount != null) {
            // The mount pose is evaluated at the current action animation and its seconds, the
            // same offset as getActionAnimationSeconds but without partial ticks. The mount is
            // aimed at the target's box centre, while the flight direction below uses aimPoint.
            WeaponPose pose = WeaponPose.forModel(mount.modelName());
            String action = getActiveAction();
            String animation = action == null ? null : getActionAnimations().get(action);
            double seconds = Math.max(0, activeActionTicks - getActionTransitionTicks()) / 20.0;
            WeaponMount.Aim weaponAim = mount.aim(
                pose.parentTransform(
                    mount,
                    WeaponMount.modelToWorld(position(), yBodyRot, getModelScale()),
                    animation,
                    seconds
                ),
                target.getBoundingBox().getCenter()
            );
            start = weaponAim.muzzle(pose.muzzle(mount, muzzle, animation, seconds));
            // The mount yaw and pitch are converted from radians to degrees only for the log line.
            weaponYaw = weaponAim.yaw() * (180.0F / (float)Math.PI);
            weaponPitch = weaponAim.pitch() * (180.0F / (float)Math.PI);
        }
        // The direction runs from the final start point to aimPoint, and the projectile is fired
        // with zero inaccuracy.
        Vec3 aim = aimPoint.subtract(start).normalize();
        MechProjectile projectile = new MechProjectile(
            ModEntities.MECH_PROJECTILE.get(),
            level(),
            this,
            missile,
            laser,
            prismLaser,
            impactDamage
        );
        projectile.setBypassHurtCooldown(bypassHurtCooldown);
        projectile.setPos(start.x, start.y, start.z);
        projectile.shoot(aim.x, aim.y, aim.z, (float)speed, 0.0F);
        level().addFreshEntity(projectile);
        // Limits shot logging to at most one line per 20 ticks per mob.
        if (tickCount - lastShotLogTick >= 20) {
            LOGGER.debug(
                "Mech weapon shot entity={} weapon={} target={} muzzle={} direction={} "
                    + "damage={} bodyYaw={} weaponYaw={} weaponPitch={} projectileYaw={} projectilePitch={}",
                getId(), mount == null ? "direct" : mount.yawBone(), target.getId(), start, aim,
                impactDamage, yBodyRot, weaponYaw, weaponPitch, projectile.getYRot(), projectile.getXRot()
            );
            lastShotLogTick = tickCount;
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }

    @Override
    public double getTick(Object animatable) {
        // Feeds the entity's tick count to GeckoLib as its animation clock.
        return tickCount;
    }
}
