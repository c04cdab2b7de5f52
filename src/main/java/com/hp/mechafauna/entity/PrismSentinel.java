/*
 * Flying laser mob with two beam attacks, a steady tracking laser and a sweep that turns the beam
 * through two full rotations, which can also act for a player as a timed support summon. On the
 * server the action hooks pick and run an attack and steer the beam by writing the action tick,
 * beam yaw and pitch, and body pitch into synched entity data. Clients read those same values and
 * smooth them, so the beam geometry methods give matching results on both sides. A non-null
 * supportOwner changes targeting, damage filters, cooldowns and action length throughout.
 */
package com.hp.mechafauna.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;

public final class PrismSentinel extends MechanicalMob {
    private static final String LASER = "laser";
    private static final String LASER_SWEEP = "laser_sweep";
    /**
     * Both attacks charge for 13 ticks and then fire for 120, so firing covers action ticks 13 to
     * 132 and the end ticks are 133.
     */
    private static final int LASER_FIRE_TICK = 13;
    private static final int SWEEP_FIRE_TICK = 13;
    private static final int LASER_FIRE_DURATION = 120;
    private static final int LASER_END_TICK = LASER_FIRE_TICK + LASER_FIRE_DURATION;
    private static final int SWEEP_END_TICK = SWEEP_FIRE_TICK + LASER_FIRE_DURATION;
    /**
     * 201 ticks, the 133-tick attack plus 68 ticks of rest, held in one counter so a laser also
     * delays the next sweep and the reverse.
     */
    private static final int SHARED_ATTACK_COOLDOWN = LASER_END_TICK + 68;
    private static final int SWEEP_ROTATION_COUNT = 2;
    /**
     * Range in blocks for starting an attack, for ray length and for support summons keeping a
     * target; hostile attacks may go on out to 32 blocks.
     */
    private static final double LASER_RANGE = 24.0;
    private static final String FIRE_ANIMATION = "animation.prism_sentinel.fire";
    private static final String SWEEP_ANIMATION = "animation.prism_sentinel.laser_sweep";
    /**
     * Synched so clients can draw the beam: action tick, beam yaw and pitch in degrees, and body
     * pitch held between 0 and 42 degrees.
     */
    private static final EntityDataAccessor<Integer> DATA_LASER_TICK = SynchedEntityData.defineId(PrismSentinel.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_LASER_YAW = SynchedEntityData.defineId(PrismSentinel.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_LASER_PITCH = SynchedEntityData.defineId(PrismSentinel.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_BODY_PITCH = SynchedEntityData.defineId(PrismSentinel.class, EntityDataSerializers.FLOAT);

    // Sweep hit cooldown keyed by entity id → cycle last damaged
    private final Map<Integer, Integer> lastSweepHitCycle = new HashMap<>();

    /**
     * Entity id the beam is locked to, or -1 when idle; a hostile attack ends once the target's id
     * no longer matches.
     */
    private int laserTargetId = -1;
    /**
     * Server-side countdown set when a hostile attack starts; while above zero,
     * getAvailableActions offers nothing.
     */
    private int sharedAttackCooldown;
    /**
     * Remaining support lifetime in ticks; any value not above zero means the summon never
     * expires.
     */
    private int supportTicks = -1;
    private UUID supportOwner;
    /**
     * Client-side smoothed copies of the synched angles, each with its previous-tick value for
     * per-frame interpolation.
     */
    private float clientYaw;
    private float clientYawOld;
    private float clientPitch;
    private float clientPitchOld;
    private float clientBodyPitch;
    private float clientBodyPitchOld;
    /**
     * True while the client last saw an action running; while false, the smoothed angles snap to
     * the synched ones.
     */
    private boolean clientTracking;

    public PrismSentinel(final EntityType<? extends PrismSentinel> entityType, final Level level) {
        super(entityType, level);
        // Flying movement that turns at most 20 degrees per tick and hovers in place, and no
        // gravity so it keeps its height.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createAttributes(24.0, 0.32, 2.0, 32.0, 0.25).add(Attributes.FLYING_SPEED, 0.38);
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_LASER_TICK, 0);
        builder.define(DATA_LASER_YAW, 0.0f);
        builder.define(DATA_LASER_PITCH, 0.0f);
        builder.define(DATA_BODY_PITCH, 0.0f);
    }

    /**
     * Sets up support mode: records the owner, starts the lifetime countdown, keeps the mob from
     * despawning and drops the current target so retargetSupport chooses one allowed under support
     * rules on the next server tick.
     */
    public void assignSupport(final Player owner, final int lifeTicks) {
        this.supportOwner = owner.getUUID();
        this.supportTicks = lifeTicks;
        this.setPersistenceRequired();
        this.setTarget(null);
    }

    public UUID getSupportOwner() {
        return this.supportOwner;
    }

    /**
     * Keeps a live, attackable target; otherwise picks the nearest entity that canAttack allows,
     * inside follow range horizontally and 8 blocks up or down.
     */
    private void retargetSupport() {
        final LivingEntity current = this.getTarget();
        if (current != null && current.isAlive() && this.canAttack(current)) return;
        final double range = this.getAttributeValue(Attributes.FOLLOW_RANGE);
        final AABB area = this.getBoundingBox().inflate(range, 8.0, range);
        LivingEntity nearest = null;
        // Starting at range squared means only entities within a sphere of follow range can win,
        // even though the search box is wider at its corners.
        double nearestDistance = range * range;
        for (final LivingEntity entity : this.level().getEntitiesOfClass(
                LivingEntity.class,
                area,
                candidate -> candidate != this && this.canAttack(candidate)
        )) {
            final double distance = this.distanceToSqr(entity);
            if (distance < nearestDistance) {
                nearest = entity;
                nearestDistance = distance;
            }
        }
        // With nothing in reach the target becomes null; setTarget is only called when the choice
        // changes.
        if (this.getTarget() != nearest) this.setTarget(nearest);
    }

    @Override
    protected boolean considersEntityAsAlly(final Entity other) {
        // A support summon also treats its owner, and anything passing the samePlayerSummon check,
        // as an ally.
        return (this.supportOwner != null && (this.supportOwner.equals(other.getUUID())
                || samePlayerSummon(this, other))) || super.considersEntityAsAlly(other);
    }

    @Override
    public boolean canAttack(final LivingEntity target) {
        // Support summons refuse players, anything that is not an Enemy, and allies; hostile
        // instances fall through to the base check.
        if (this.supportOwner != null && (target instanceof Player
                || !(target instanceof Enemy)
                || this.isAlliedTo(target))) return false;
        return super.canAttack(target);
    }

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.storeNullable("SupportOwner", UUIDUtil.CODEC, this.supportOwner);
        // SupportTicks is written only while a countdown runs; on load its absence yields -1,
        // meaning no expiry.
        if (this.supportTicks > 0) output.putInt("SupportTicks", this.supportTicks);
    }

    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
        super.readAdditionalSaveData(input);
        this.supportOwner = input.read("SupportOwner", UUIDUtil.CODEC).orElse(null);
        this.supportTicks = input.getIntOr("SupportTicks", -1);
    }

    @Override
    public void tick() {
        // Runs before super.tick, so whatever super.tick does this tick sees the refreshed target.
        if (!this.level().isClientSide() && this.supportOwner != null) this.retargetSupport();
        if (!this.level().isClientSide() && this.sharedAttackCooldown > 0) this.sharedAttackCooldown--;
        super.tick();
        // Pre-decrement: a lifetime of 100 discards on the hundredth server tick after assignment,
        // and the return skips the rest of the tick for the removed entity.
        if (!this.level().isClientSide() && this.supportTicks > 0 && --this.supportTicks == 0) {
            this.discard();
            return;
        }

        if (this.level().isClientSide()) {
            final float yaw = this.entityData.get(DATA_LASER_YAW);
            final float pitch = this.entityData.get(DATA_LASER_PITCH);
            final float bodyPitch = this.entityData.get(DATA_BODY_PITCH);
            // Snapping when an action begins keeps the beam from swinging in from a stale angle.
            if (!this.clientTracking) {
                this.clientYaw = yaw;
                this.clientPitch = pitch;
                this.clientBodyPitch = bodyPitch;
            }
            this.clientYawOld = this.clientYaw;
            this.clientPitchOld = this.clientPitch;
            this.clientBodyPitchOld = this.clientBodyPitch;
            // Each angle eases toward its synched value by at most 12 degrees per tick.
            this.clientYaw = Mth.approachDegrees(this.clientYaw, yaw, 12.0f);
            this.clientPitch = Mth.approachDegrees(this.clientPitch, pitch, 12.0f);
            this.clientBodyPitch = Mth.approachDegrees(this.clientBodyPitch, bodyPitch, 12.0f);
            this.clientTracking = this.isPerformingAction();
        } else if (this.isPerformingAction()) {
            final float yaw = this.entityData.get(DATA_LASER_YAW);
            this.setYRot(yaw);
            this.setYBodyRot(yaw);
            this.setYHeadRot(yaw);
        } else {
            // Idle reset: tick to zero, target lock and sweep history cleared, and body pitch
            // easing back to level by 2 degrees per tick.
            this.entityData.set(DATA_LASER_TICK, 0);
            this.entityData.set(DATA_BODY_PITCH, Mth.approach(this.entityData.get(DATA_BODY_PITCH), 0.0f, 2.0f));
            this.laserTargetId = -1;
            this.lastSweepHitCycle.clear();
        }
    }

    @Override
    protected PathNavigation createNavigation(final Level level) {
        return new FlyingPathNavigation(this, level);
    }

    @Override
    protected String getMovementAnimation() {
        return null;
    }

    @Override
    protected float getCombatTurnSpeed() {
        // Slow turning while an attack runs lets the beam, not the body, do the tracking.
        return this.isPerformingAction() ? 1.5f : 6.0f;
    }

    @Override
    protected boolean shouldContinueAction(final String action, final int actionTick, final LivingEntity target) {
        // Support lasers follow whatever target retargetSupport picks, rebinding the lock each
        // tick, and stop only when it dies, turns unattackable or moves past 24 blocks.
        if (this.supportOwner != null && LASER.equals(action)) {
            if (!target.isAlive()
                    || !this.canAttack(target)
                    || this.distanceToSqr(target) > LASER_RANGE * LASER_RANGE) return false;
            this.laserTargetId = target.getId();
            return true;
        }
        // Hostile attacks need the original locked target, still alive and in survival or
        // adventure, within 32 blocks, which leaves slack beyond the 24-block start range.
        return (LASER.equals(action) || LASER_SWEEP.equals(action))
                && target.isAlive()
                && target.getId() == this.laserTargetId
                && (!(target instanceof Player player) || (!player.isCreative() && !player.isSpectator()))
                && this.distanceToSqr(target) <= 32.0 * 32.0;
    }

    @Override
    protected Map<String, String> getActionAnimations() {
        return Map.of(
                LASER, FIRE_ANIMATION,
                LASER_SWEEP, SWEEP_ANIMATION
        );
    }

    @Override
    public List<String> getAvailableActions(final LivingEntity target, final double distanceSquared) {
        // Attacks start only between 5 and 24 blocks (squared 25 and 576); support summons ignore
        // the cooldown and never sweep, while hostiles sweep one time in five.
        if (distanceSquared < 25.0 || distanceSquared > LASER_RANGE * LASER_RANGE) return List.of();
        if (this.supportOwner != null) return List.of(LASER);
        if (this.sharedAttackCooldown > 0) return List.of();
        return this.random.nextInt(5) == 0 ? List.of(LASER_SWEEP) : List.of(LASER);
    }

    @Override
    public int getActionDuration(final String action) {
        // Support lasers have no fixed end and run until shouldContinueAction fails; every other
        // attack lasts 141 ticks, 8 past firing's end.
        if (this.supportOwner != null && LASER.equals(action)) return Integer.MAX_VALUE;
        return LASER_END_TICK + 8;
    }

    @Override
    public int getActionCooldown(final String action) {
        return this.supportOwner != null ? 0 : SHARED_ATTACK_COOLDOWN;
    }

    @Override
    public double getCombatHoldDistance() {
        return 11.0;
    }

    @Override
    public double getCombatRetreatDistance() {
        return 5.0;
    }

    @Override
    public double getChaseSpeed() {
        return 1.0;
    }

    @Override
    protected void onActionStarted(final String action, final LivingEntity target) {
        // Locks the target, starts the shared cooldown for hostile instances and resets the beam
        // to the body's facing, level, at tick zero; onActionTick then turns it toward the target.
        if (!LASER.equals(action) && !LASER_SWEEP.equals(action)) return;
        this.laserTargetId = target.getId();
        if (this.supportOwner == null) this.sharedAttackCooldown = SHARED_ATTACK_COOLDOWN;
        this.lastSweepHitCycle.clear();
        this.entityData.set(DATA_LASER_TICK, 0);
        this.entityData.set(DATA_LASER_YAW, this.yBodyRot);
        this.entityData.set(DATA_LASER_PITCH, 0.0f);
        this.entityData.set(DATA_BODY_PITCH, 0.0f);
        this.level().playSound(
                null,
                this.blockPosition(),
                SoundEvents.CROSSBOW_LOADING_END.value(),
                SoundSource.HOSTILE,
                0.75f,
                1.65f
        );
    }

    @Override
    protected void onActionTick(final String action, final int actionTick, final LivingEntity target) {
        if (!LASER.equals(action) && !LASER_SWEEP.equals(action)) return;

        // Support lasers loop their firing window for as long as the action lasts.
        this.entityData.set(DATA_LASER_TICK, this.supportOwner != null && LASER.equals(action) && actionTick >= LASER_FIRE_TICK
                ? LASER_FIRE_TICK + (actionTick - LASER_FIRE_TICK) % LASER_FIRE_DURATION
                : actionTick);
        // Aims from a point above the feet, the offset scaled by model scale, toward the target's
        // bounding-box center.
        final Vec3 aimOrigin = this.position().add(0.0, 0.759375 * this.getModelScale(), 0.0);
        final Vec3 offset = target.getBoundingBox().getCenter().subtract(aimOrigin);
        // Minecraft yaw is atan2(-x, z), zero facing +Z; pitch is negated because positive pitch
        // looks down.
        final float wantedYaw = (float) Math.toDegrees(Math.atan2(-offset.x, offset.z));
        final float wantedPitch = (float) -Math.toDegrees(Math.atan2(offset.y, offset.horizontalDistance()));
        // Support beams turn 12 degrees per tick, hostile ones 1.5, giving targets time to dodge.
        final float turnSpeed = this.supportOwner != null ? 12.0f : 1.5f;
        this.entityData.set(DATA_LASER_YAW, Mth.approachDegrees(this.entityData.get(DATA_LASER_YAW), wantedYaw, turnSpeed));
        this.entityData.set(DATA_LASER_PITCH, Mth.approachDegrees(this.entityData.get(DATA_LASER_PITCH), wantedPitch, turnSpeed));
        // The body tilts only when aiming downward, and at most 42 degrees.
        final float wantedBodyPitch = Mth.clamp(wantedPitch, 0.0f, 42.0f);
        this.entityData.set(DATA_BODY_PITCH, Mth.approach(this.entityData.get(DATA_BODY_PITCH), wantedBodyPitch, turnSpeed));
        // Nothing is damaged during the 13-tick charge.
        if (!this.isLaserFiring()) return;

        // The steady laser hits every 10 ticks from tick 13 (13, 23, 33...) for 2 damage; the
        // sweep checks every firing tick but limits each victim per rotation.
        if (LASER.equals(action) && (actionTick - LASER_FIRE_TICK) % 10 == 0)
            this.damageLaserVictims(this.getLaserRay(0.0f).victims(), 2.0f);
        else if (LASER_SWEEP.equals(action)) this.damageSweepArc(actionTick);
    }

    // Sweeps the beam through two full rotations, damaging each victim at most once per rotation.
    private void damageSweepArc(final int actionTick) {
        // Trace a small arc each tick so fast sweeps cannot skip past an entity between ticks.
        final float previousYaw = this.sweepYawAtTick(actionTick - 1.0f);
        final float currentYaw = this.sweepYawAtTick(actionTick);
        final float yawDelta = Mth.wrapDegrees(currentYaw - previousYaw);
        // Samples at most 2 degrees apart: the sweep turns 720 degrees over 119 ticks, about 6.05
        // per tick, so steps is 4 and five rays are traced from the previous yaw to the current
        // one.
        final int steps = Math.max(1, Mth.ceil(Math.abs(yawDelta) / 2.0f));
        // Rotation index, 0 for the first half of progress and 1 for the second; progress 1.0
        // would give 2 and is held at 1.
        final int cycle = Math.min((SWEEP_ROTATION_COUNT - 1), (int) (this.sweepProgressAtTick(actionTick) * SWEEP_ROTATION_COUNT));
        final Set<Integer> hitThisTick = new HashSet<>();
        for (int step = 0; step <= steps; step++) {
            final float yaw = previousYaw + yawDelta * step / steps;
            final LaserRay ray = this.traceLaser(0.0f, yaw, this.getLaserPitch(0.0f));
            for (final LivingEntity victim : ray.victims()) {
                // Neighbouring sample rays overlap, so a victim is considered once per tick.
                if (!hitThisTick.add(victim.getId())) continue;
                if (this.lastSweepHitCycle.getOrDefault(victim.getId(), -1) == cycle) continue;
                // The hit is recorded only if damage landed, so a victim that took none can still
                // be hit later in the same rotation; 8 damage and 4 seconds of fire.
                if (victim.hurtOrSimulate(this.damageSources().mobAttack(this), 8.0f)) {
                    victim.igniteForSeconds(4.0f);
                    this.lastSweepHitCycle.put(victim.getId(), cycle);
                }
            }
        }
    }

    private float sweepYawAtTick(final float tick) {
        // The sweep turns clockwise from the tracked base yaw, wrapped into -180..180.
        return Mth.wrapDegrees(this.getLaserModelYaw(0.0f) - this.sweepProgressAtTick(tick) * 360.0f * SWEEP_ROTATION_COUNT);
    }

    private float sweepProgressAtTick(final float tick) {
        // Progress runs from 0 at tick 13 to 1 at tick 132, dividing by 119 so the final firing
        // tick completes both rotations.
        return Mth.clamp((tick - SWEEP_FIRE_TICK) / (float) (SWEEP_END_TICK - SWEEP_FIRE_TICK - 1), 0.0f, 1.0f);
    }

    private void damageLaserVictims(final List<LivingEntity> victims, final float damage) {
        // Every entity on the ray is damaged, not just the nearest, so the beam pierces.
        for (final LivingEntity victim : victims) {
            if (victim.hurtOrSimulate(this.damageSources().mobAttack(this), damage)) victim.igniteForSeconds(4.0f);
        }
    }

    /**
     * Reads the synched tick and active action, so clients and server agree on when the beam is
     * live.
     */
    public boolean isLaserFiring() {
        final int tick = this.entityData.get(DATA_LASER_TICK);
        final String action = this.getActiveAction();
        return this.isAlive() && (
                LASER.equals(action) && tick >= LASER_FIRE_TICK && tick < LASER_END_TICK
                        || LASER_SWEEP.equals(action) && tick >= SWEEP_FIRE_TICK && tick < SWEEP_END_TICK
        );
    }

    /**
     * Charge glow before firing: at tick 6 with no partial tick it is 7 / 13, about 0.54; it drops
     * to 0 once firing starts.
     */
    public float getLaserChargePower(final float partialTick) {
        final String action = this.getActiveAction();
        if (!this.isAlive() || !this.isPerformingAction() || !LASER.equals(action) && !LASER_SWEEP.equals(action))
            return 0.0f;
        final int fireTick = LASER_SWEEP.equals(action) ? SWEEP_FIRE_TICK : LASER_FIRE_TICK;
        final float tick = this.entityData.get(DATA_LASER_TICK) + partialTick;
        return tick < fireTick ? Mth.clamp((tick + 1.0f) / fireTick, 0.0f, 1.0f) : 0.0f;
    }

    /**
     * Clients use the interpolated smooth yaw while tracking; the server and idle clients use the
     * raw synched yaw.
     */
    public float getLaserModelYaw(final float partialTick) {
        return this.level().isClientSide() && this.clientTracking
                ? Mth.rotLerp(partialTick, this.clientYawOld, this.clientYaw)
                : this.entityData.get(DATA_LASER_YAW);
    }

    /**
     * For the sweep, adds that tick's rotation to the tracked yaw; other actions return it
     * unchanged.
     */
    public float getLaserYaw(final float partialTick) {
        final float baseYaw = this.getLaserModelYaw(partialTick);
        if (!LASER_SWEEP.equals(this.getActiveAction())) return baseYaw;
        final float tick = this.entityData.get(DATA_LASER_TICK) + partialTick;
        return Mth.wrapDegrees(baseYaw - this.sweepProgressAtTick(tick) * 360.0f * SWEEP_ROTATION_COUNT);
    }

    public float getLaserPitch(final float partialTick) {
        return this.level().isClientSide() && this.clientTracking
                ? Mth.lerp(partialTick, this.clientPitchOld, this.clientPitch)
                : this.entityData.get(DATA_LASER_PITCH);
    }

    public float getBodyTiltRadians(final float partialTick) {
        final float pitch = this.level().isClientSide() && this.clientTracking
                ? Mth.lerp(partialTick, this.clientBodyPitchOld, this.clientBodyPitch)
                : this.entityData.get(DATA_BODY_PITCH);
        // Negated and converted to radians for the model's tilt.
        return -pitch * Mth.DEG_TO_RAD;
    }

    /**
     * Fades in over 3 ticks and out over the last 5: tick 14 gives 2 / 3 from the fade-in, tick
     * 130 gives 3 / 5 from the fade-out.
     */
    public float getLaserPower(final float partialTick) {
        final float tick = this.entityData.get(DATA_LASER_TICK) + partialTick;
        final int fireTick = LASER_SWEEP.equals(this.getActiveAction()) ? SWEEP_FIRE_TICK : LASER_FIRE_TICK;
        final int endTick = fireTick + LASER_FIRE_DURATION;
        return this.isLaserFiring()
                ? Math.min(Mth.clamp((tick - fireTick + 1.0f) / 3.0f, 0.0f, 1.0f), Mth.clamp((endTick - tick) / 5.0f, 0.0f, 1.0f))
                : 0.0f;
    }

    public WeaponMount.Aim getLaserAim(final float partialTick) {
        return this.getLaserAim(partialTick, this.getLaserYaw(partialTick));
    }

    /**
     * Builds the lens's parent transform from the posed model, placed in the world with the model
     * yaw and body tilt, then aims the lens at a point 24 blocks from its yaw pivot along the beam
     * yaw.
     */
    private WeaponMount.Aim getLaserAim(final float partialTick, final float beamYaw) {
        final WeaponPose pose = WeaponPose.forModel("prism_sentinel");
        // Animation time in seconds, at 20 ticks per second, so the pose follows the attack's
        // progress.
        final double seconds = (this.entityData.get(DATA_LASER_TICK) + partialTick) / 20.0;
        final String animation = LASER_SWEEP.equals(this.getActiveAction()) ? SWEEP_ANIMATION : FIRE_ANIMATION;
        final Matrix4d parent = pose.parentTransform(
                WeaponMount.PRISM_LENS,
                WeaponMount.modelToWorld(this.getPosition(partialTick), this.getLaserModelYaw(partialTick), this.getModelScale()),
                animation,
                seconds,
                this.getBodyTiltRadians(partialTick)
        );
        final Vec3 pivot = WeaponMount.transform(parent, WeaponMount.PRISM_LENS.yawPivot());
        final Vec3 direction = Vec3.directionFromRotation(this.getLaserPitch(partialTick), beamYaw);
        return WeaponMount.PRISM_LENS.aim(parent, pivot.add(direction.scale(LASER_RANGE)));
    }

    public LaserRay getLaserRay(final float partialTick) {
        return this.traceLaser(partialTick, this.getLaserYaw(partialTick), this.getLaserPitch(partialTick));
    }

    public Vec3 getLaserMuzzle(final float partialTick) {
        return this.getLaserMuzzle(partialTick, this.getLaserAim(partialTick));
    }

    /**
     * Finds where the beam leaves the lens, taking the animated muzzle point through the solved
     * aim.
     */
    private Vec3 getLaserMuzzle(final float partialTick, final WeaponMount.Aim aim) {
        final WeaponPose pose = WeaponPose.forModel("prism_sentinel");
        final String animation = LASER_SWEEP.equals(this.getActiveAction()) ? SWEEP_ANIMATION : FIRE_ANIMATION;
        final double seconds = (this.entityData.get(DATA_LASER_TICK) + partialTick) / 20.0;
        return aim.muzzle(pose.muzzle(
                WeaponMount.PRISM_LENS,
                WeaponMount.PRISM_LENS.muzzle(),
                animation,
                seconds
        ));
    }

    /**
     * Traces one beam: stops at the first block collider, ignoring fluids, then collects every
     * living entity the segment crosses, nearest first.
     */
    private LaserRay traceLaser(final float partialTick, final float yaw, final float pitch) {
        final WeaponMount.Aim aim = this.getLaserAim(partialTick, yaw);
        final Vec3 origin = this.getLaserMuzzle(partialTick, aim);
        final Vec3 direction = Vec3.directionFromRotation(pitch, yaw);
        final BlockHitResult blockHit = this.level().clip(new ClipContext(
                origin,
                origin.add(direction.scale(LASER_RANGE)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this
        ));
        // A missed clip reports the segment's far end, so end is always where the beam stops.
        final Vec3 end = blockHit.getLocation();
        final List<BeamEntityHit> hits = new ArrayList<>();
        // Mechanical mobs are skipped except military drones; support beams never touch players,
        // and spectators and creative players are always skipped.
        for (final LivingEntity candidate : this.level().getEntitiesOfClass(
                LivingEntity.class,
                new AABB(origin, end).inflate(0.12),
                entity -> entity != this
                        && entity.isAlive()
                        && (!(entity instanceof MechanicalMob) || entity instanceof MilitaryDrone)
                        && !this.isAlliedTo(entity)
                        && (this.supportOwner == null || !(entity instanceof Player))
                        && !(entity instanceof Player player && (player.isSpectator() || player.isCreative()))
        )) {
            final AABB box = candidate.getBoundingBox().inflate(0.09);
            // An origin already inside a padded box counts as a hit at the origin, since clipping
            // from inside finds no entry point.
            final Vec3 hit = box.contains(origin) ? origin : box.clip(origin, end).orElse(null);
            if (hit != null) hits.add(new BeamEntityHit(candidate, hit, origin.distanceToSqr(hit)));
        }
        hits.sort(Comparator.comparingDouble(BeamEntityHit::distanceSquared));
        return new LaserRay(
                origin,
                direction,
                end,
                hits.stream().map(BeamEntityHit::entity).toList(),
                hits.stream().map(BeamEntityHit::location).toList(),
                blockHit.getType() != HitResult.Type.MISS
        );
    }

    private record BeamEntityHit(LivingEntity entity, Vec3 location, double distanceSquared) {
    }

    /**
     * Result of a trace, with victims and hitPoints in matching nearest-first order.
     */
    public record LaserRay(
            Vec3 origin, Vec3 direction, Vec3 end, List<LivingEntity> victims,
            List<Vec3> hitPoints, boolean blockHit
    ) {
        public boolean hit() {
            // True if the beam reached an entity or stopped on a block.
            return !this.hitPoints.isEmpty() || this.blockHit;
        }
    }
}
