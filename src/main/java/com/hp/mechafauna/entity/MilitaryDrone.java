/*
 * Runs a flying, player-owned gun drone that guards its owner. The owner is kept in synced entity
 * data and saved as a UUID. An optional supportTicks countdown discards the drone on the server
 * when it reaches zero. GuardTargetGoal picks a hostile near the owner every tick, and CombatGoal
 * fights it with the "gun" action, which fires six-laser volleys. With no target, EscortGoal flies
 * the drone to a point behind and above the owner. tick() teleports it back whenever it strays
 * beyond 32 blocks.
 */
package com.hp.mechafauna.entity;

import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.hp.mechafauna.entity.ai.CombatGoal;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MilitaryDrone extends MechanicalMob implements OwnableEntity {
    private static final String GUN = "gun";
    private static final String HOVER = "animation.mechanical_drone.hover";
    private static final String ROTORS = "animation.mechanical_drone.rotors";
    /**
     * GUARD_RANGE bounds, in blocks from the owner, the search area for targets and each
     * candidate's distance. RECALL_RANGE is the owner distance past which tick() teleports the
     * drone.
     */
    private static final double GUARD_RANGE = 24.0D;
    private static final double RECALL_RANGE = 32.0D;
    /**
     * The owner is synced so clients can read it too. It holds Optional.empty() until setOwner or
     * a loaded "Owner" tag fills it.
     */
    private static final EntityDataAccessor<Optional<EntityReference<LivingEntity>>> DATA_OWNER_UUID =
            SynchedEntityData.defineId(MilitaryDrone.class, EntityDataSerializers.OPTIONAL_LIVING_ENTITY_REFERENCE);
    /**
     * Six points at radius about 1.248, spaced 60 degrees apart in a hexagon. fireVolley adds one
     * to the gun muzzle for each laser.
     */
    private static final Vec3[] BARREL_OFFSETS = {
            new Vec3(-0.624D, 1.08D, 0.0D), new Vec3(0.624D, 1.08D, 0.0D),
            new Vec3(-1.248D, 0.0D, 0.0D), new Vec3(1.248D, 0.0D, 0.0D),
            new Vec3(-0.624D, -1.08D, 0.0D), new Vec3(0.624D, -1.08D, 0.0D)
    };

    /**
     * A positive value counts down in tick(). -1, and also 0, mean the drone never expires,
     * because tick() only decrements while the value is above 0.
     */
    private int supportTicks = -1;

    public MilitaryDrone(EntityType<? extends MilitaryDrone> type, Level level) {
        super(type, level);
        // A flying move control with a 20-degree turn limit, plus no gravity, lets the drone hover
        // instead of falling.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        setNoGravity(true);
    }

    public void limitLife(int ticks) {
        supportTicks = ticks;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createAttributes(22.0D, 0.54D, 1.0D, 32.0D, 0.20D)
                .add(Attributes.FLYING_SPEED, 0.72D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_OWNER_UUID, Optional.empty());
    }

    public void setOwner(Player player) {
        // Setting the owner also requires persistence and clears the current target, so the drone
        // drops any fight it had before being claimed.
        entityData.set(DATA_OWNER_UUID, Optional.of(EntityReference.of(player)));
        setPersistenceRequired();
        setTarget(null);
    }

    public UUID getOwnerUUID() {
        // Returns null when no owner is set, which isOwnedBy treats as owned by nobody.
        return entityData.get(DATA_OWNER_UUID).map(EntityReference::getUUID).orElse(null);
    }

    public EntityReference<LivingEntity> getOwnerReference() {
        return entityData.get(DATA_OWNER_UUID).orElse(null);
    }

    public boolean isOwnedBy(Entity entity) {
        UUID owner = getOwnerUUID();
        return owner != null && owner.equals(entity.getUUID());
    }

    @Override
    protected boolean considersEntityAsAlly(Entity other) {
        // Allies are the owner, other summons of the same player, and anything the owner is allied
        // to, before falling back to the base class rule.
        if (isOwnedBy(other) || samePlayerSummon(this, other)) {
            return true;
        }
        LivingEntity owner = getOwner();
        return (owner != null && owner.isAlliedTo(other)) || super.considersEntityAsAlly(other);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        UUID owner = getOwnerUUID();
        if (owner != null) {
            output.store("Owner", UUIDUtil.CODEC, owner);
        }
        // SupportTicks is written only while positive. readAdditionalSaveData defaults a missing
        // value to -1, so drones without a limit load back as unlimited.
        if (supportTicks > 0) {
            output.putInt("SupportTicks", supportTicks);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Loading an owner also requires persistence, matching setOwner, but leaves the current
        // target untouched.
        input.read("Owner", UUIDUtil.CODEC).ifPresent(owner -> {
            this.entityData.set(DATA_OWNER_UUID, Optional.of(EntityReference.of(owner)));
            this.setPersistenceRequired();
        });
        supportTicks = input.getIntOr("SupportTicks", -1);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence. Staying afloat comes first, then combat, and escorting
        // runs only when neither of those claims the movement flags.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new CombatGoal(this));
        goalSelector.addGoal(2, new EscortGoal());
        targetSelector.addGoal(1, new GuardTargetGoal());
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new FlyingPathNavigation(this, level);
    }

    @Override
    protected String getMovementAnimation() {
        return HOVER;
    }

    @Override
    protected String getIdleAnimation() {
        return HOVER;
    }

    @Override
    protected float getCombatTurnSpeed() {
        return 28.0F;
    }

    @Override
    protected boolean shouldContinueAction(String action, int actionTick, LivingEntity target) {
        // The gun keeps firing out to 18 blocks (324). Starting requires 17 blocks (289), so a
        // target drifting just past 17 does not interrupt a volley already under way.
        return GUN.equals(action) && target.isAlive() && hasLineOfSight(target) && distanceToSqr(target) <= 324.0D;
    }

    @Override
    protected Map<String, String> getActionAnimations() {
        return Map.of(GUN, "animation.mechanical_drone.fire");
    }

    @Override
    protected void addExtraControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("rotors", 0,
                state -> state.setAndContinue(RawAnimation.begin().thenLoop(ROTORS))));
    }

    @Override
    public List<String> getAvailableActions(LivingEntity target, double distanceSquared) {
        return distanceSquared <= 289.0D ? List.of(GUN) : List.of();
    }

    @Override
    public int getActionDuration(String action) {
        return 33;
    }

    @Override
    public int getActionCooldown(String action) {
        return 46;
    }

    @Override
    public double getCombatHoldDistance() {
        return 9.5D;
    }

    @Override
    public double getChaseSpeed() {
        return 1.0D;
    }

    @Override
    public boolean canMoveDuringAction(String action) {
        return true;
    }

    @Override
    protected void onActionStarted(String action, LivingEntity target) {
        level().playSound(null, blockPosition(), SoundEvents.CROSSBOW_SHOOT,
                SoundSource.HOSTILE, 0.65F, 1.45F);
    }

    @Override
    protected void onActionTick(String action, int actionTick, LivingEntity target) {
        // Fires on ticks 5, 8, 11, 14, 17, 20, 23, 26 and 29, within the 33-tick action. That is
        // nine volleys of six lasers, 54 shots in all.
        if (GUN.equals(action) && actionTick >= 5 && actionTick <= 29 && actionTick % 3 == 2) {
            fireVolley(target);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // The pre-decrement makes the drone vanish on the tick the counter reaches 0. Only the
        // server runs the countdown and discards.
        if (!level().isClientSide() && supportTicks > 0 && --supportTicks == 0) {
            discard();
            return;
        }
        // Owner-following logic needs a living Player owner on the server. Unowned drones skip it.
        if (level().isClientSide() || !(getOwner() instanceof Player owner) || !owner.isAlive()) {
            return;
        }
        if (distanceToSqr(owner) > RECALL_RANGE * RECALL_RANGE) {
            // Recall places the drone 1.2 blocks above the owner. It zeroes velocity and stops
            // navigation so an old path does not drag it back.
            teleportTo(owner.getX(), owner.getY() + 1.20D, owner.getZ());
            setDeltaMovement(Vec3.ZERO);
            getNavigation().stop();
            return;
        }
        // When idle within 3.5 blocks of the owner, the drone copies the owner's yaw on body and
        // head so it faces the same way.
        if (getTarget() == null && distanceToSqr(owner) <= 3.5D * 3.5D) {
            setYRot(owner.getYRot());
            yBodyRot = yHeadRot = owner.getYRot();
        }
    }

    /**
     * Builds an orthonormal frame around the line to the target. The six lasers then aim at points
     * on a ring around the target's center, with a random radius of 0.35–0.8 and a random starting
     * angle. The ring points are spaced 60 degrees apart.
     */
    private void fireVolley(LivingEntity target) {
        Vec3 targetCenter = target.getBoundingBox().getCenter();
        Vec3 forward = targetCenter.subtract(getBoundingBox().getCenter());
        // A near-zero vector cannot be normalized meaningfully, so the look direction is used when
        // the two centers coincide.
        if (forward.lengthSqr() < 1.0E-6D) {
            forward = getLookAngle();
        }
        forward = forward.normalize();
        // Crossing with world-up fails when forward is nearly vertical (|y| > 0.95), since the
        // cross product nears zero. In that case +Z is used as the reference axis.
        Vec3 reference = Math.abs(forward.y) > 0.95D ? new Vec3(0.0D, 0.0D, 1.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 right = forward.cross(reference).normalize();
        Vec3 up = right.cross(forward).normalize();
        double forwardAngle = random.nextDouble() * Math.PI * 2.0D;
        double radius = 0.35D + random.nextDouble() * 0.45D;
        Vec3 muzzle = WeaponMount.MILITARY_DRONE_GUN.muzzle();
        for (int index = 0; index < BARREL_OFFSETS.length; index++) {
            double angle = forwardAngle + index * (Math.PI * 2.0D / BARREL_OFFSETS.length);
            Vec3 aimPoint = targetCenter.add(right.scale(Math.cos(angle) * radius)).add(up.scale(Math.sin(angle) * radius));
            launchCyanLaser(target, WeaponMount.MILITARY_DRONE_GUN,
                    muzzle.add(BARREL_OFFSETS[index]), aimPoint, 2.8D, 0.50F, true);
        }
    }

    private boolean isMonsterTarget(LivingEntity entity) {
        // Valid targets must be alive, non-null, hostile (Enemy), and not allied. They must also
        // not be this drone, another MilitaryDrone, or any player.
        return entity != null && entity.isAlive() && entity != this && !(entity instanceof MilitaryDrone)
                && !(entity instanceof Player) && entity instanceof Enemy && !isAlliedTo(entity);
    }

    private final class EscortGoal extends Goal {
        private EscortGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Starting and continuing share one condition: no combat target, a living Player
            // owner, and more than 2.8 blocks (7.84 squared) between them.
            return canContinueToUse();
        }

        @Override
        public boolean canContinueToUse() {
            return getTarget() == null && getOwner() instanceof Player owner && owner.isAlive()
                    && distanceToSqr(owner) > 2.8D * 2.8D;
        }

        @Override
        public void tick() {
            if (!(getOwner() instanceof Player owner)) {
                return;
            }
            float yaw = owner.getYRot() * Mth.DEG_TO_RAD;
            // Standard Minecraft yaw points forward along (-sin, cos), so this offset is 2 blocks
            // behind the owner. For example, at yaw 0 the point is (x, z - 2).
            double x = owner.getX() + Mth.sin(yaw) * 2.0D;
            double z = owner.getZ() - Mth.cos(yaw) * 2.0D;
            // Navigation is stopped so a pending path does not fight the direct move target. The
            // drone then flies at speed 1.2 to 2.2 blocks above the owner.
            getNavigation().stop();
            getMoveControl().setWantedPosition(x, owner.getY() + 2.20D, z, 1.20D);
            getLookControl().setLookAt(owner, 30.0F, 30.0F);
        }
    }

    private final class GuardTargetGoal extends Goal {
        private GuardTargetGoal() {
            setFlags(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            // Active whenever the owner is a Player, so the target is re-chosen every tick.
            return getOwner() instanceof Player;
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void tick() {
            if (!(getOwner() instanceof Player owner)) {
                return;
            }
            LivingEntity next = pick(owner);
            // Setting only on change avoids redundant setTarget calls. A null pick clears the
            // target when no hostile qualifies.
            if (getTarget() != next) {
                setTarget(next);
            }
        }

        /**
         * Tries, in order: a hostile attacking the owner, preferring the closest; the last mob the
         * owner hurt; and finally the nearest hostile. All must be within 24 blocks of the owner.
         * The box from inflate reaches farther at its corners, so the squared-distance checks trim
         * it back to 24.
         */
        private LivingEntity pick(Player owner) {
            AABB area = owner.getBoundingBox().inflate(GUARD_RANGE);
            LivingEntity attacker = null;
            double attackerDistance = GUARD_RANGE * GUARD_RANGE;
            LivingEntity lastAttacker = owner.getLastHurtByMob();
            if (isMonsterTarget(lastAttacker) && owner.distanceToSqr(lastAttacker) <= attackerDistance) {
                attacker = lastAttacker;
                attackerDistance = owner.distanceToSqr(lastAttacker);
            }
            for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, area, MilitaryDrone.this::isMonsterTarget)) {
                // A mob targeting the owner replaces the last attacker only when strictly closer.
                // For example, a last attacker at 10 blocks (100) loses to one targeting the owner
                // at 6 blocks (36).
                if (entity instanceof Mob mob && mob.getTarget() == owner) {
                    double distance = owner.distanceToSqr(entity);
                    if (distance < attackerDistance) {
                        attacker = entity;
                        attackerDistance = distance;
                    }
                }
            }
            if (attacker != null) {
                return attacker;
            }
            LivingEntity attackedByOwner = owner.getLastHurtMob();
            if (isMonsterTarget(attackedByOwner) && owner.distanceToSqr(attackedByOwner) <= GUARD_RANGE * GUARD_RANGE) {
                return attackedByOwner;
            }
            LivingEntity nearest = null;
            double nearestDistance = GUARD_RANGE * GUARD_RANGE;
            for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, area, MilitaryDrone.this::isMonsterTarget)) {
                double distance = owner.distanceToSqr(entity);
                if (distance < nearestDistance) {
                    nearest = entity;
                    nearestDistance = distance;
                }
            }
            return nearest;
        }
    }
}
