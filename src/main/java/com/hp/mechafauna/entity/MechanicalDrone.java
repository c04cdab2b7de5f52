/*
 * Runs a flying mechanical mob in one of two modes, chosen by whether an owner reference is
 * present in synched data. A wild drone uses the inherited action loop: it starts the gun burst in
 * range, keeps it going while the target stays valid, and stays under a ceiling three blocks above
 * the ground column. A move control and the server tick both enforce that ceiling. An owned drone
 * has its AI switched off and can be ridden by its owner. The rider steers it, while
 * setManualControls feeds it climb, descend and fire inputs. While firing, the server shoots
 * lasers at the hostile in the rider's line of sight. The owner is written to the save under
 * "Owner" and restored on load.
 */
package com.hp.mechafauna.entity;

import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;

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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MechanicalDrone extends MechanicalMob implements OwnableEntity {
    private static final String GUN = "gun";
    private static final String HOVER = "animation.mechanical_drone.hover";
    private static final String ROTORS = "animation.mechanical_drone.rotors";
    private static final double KNOCKBACK_RESISTANCE = 0.2;
    /**
     * Synched, so client and server read the same ownership; an empty Optional marks a wild drone.
     */
    private static final EntityDataAccessor<Optional<EntityReference<LivingEntity>>> DATA_OWNER_UUID =
            SynchedEntityData.defineId(MechanicalDrone.class, EntityDataSerializers.OPTIONAL_LIVING_ENTITY_REFERENCE);

    /**
     * Rider inputs, changed only through setManualControls and cleared on the server whenever no
     * owning player controls the drone.
     */
    private boolean manualAscend;
    private boolean manualDescend;
    private boolean manualFiring;

    public MechanicalDrone(EntityType<? extends MechanicalDrone> type, Level level) {
        super(type, level);
        // Swaps in the capped controller so every AI-chosen flight target is clamped to the
        // ceiling.
        this.moveControl = new AltitudeCappedMoveControl(this);
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_OWNER_UUID, Optional.empty());
    }

    @Override
    public void tick() {
        super.tick();
        if (isOwnedDrone()) {
            if (!level().isClientSide()) {
                if (getControllingPassenger() instanceof Player player && isOwnedBy(player)) {
                    // Held fire shoots at most every fourth tick, so twenty ticks give at most
                    // five shots, and only when getAimedHostile finds a target.
                    if (manualFiring && tickCount % 4 == 0) {
                        LivingEntity target = getAimedHostile(player);
                        if (target != null) {
                            launchCyanLaser(target, WeaponMount.DRONE_GUN, WeaponMount.DRONE_GUN.muzzle(), 2.8, 1.0F);
                        }
                    }
                } else {
                    // Clears the inputs so a held climb or fire does not carry over after the
                    // owner dismounts.
                    setManualControls(false, false, false);
                }
            }
            // Owned drones return early, so the ceiling check below is never applied to them.
            return;
        }

        if (!level().isClientSide()) {
            double ceiling = getFlightCeiling();
            if (getY() > ceiling) {
                getMoveControl().setWantedPosition(getX(), ceiling, getZ(), 1.0);
            }
        }
    }

    /**
     * Clearing the target and disabling AI stop the drone's hostile behaviour once it is bound;
     * persistence keeps it from despawning.
     */
    public void setOwner(Player owner) {
        entityData.set(DATA_OWNER_UUID, Optional.of(EntityReference.of(owner)));
        setPersistenceRequired();
        setNoAi(true);
        setTarget(null);
    }

    public UUID getOwnerUUID() {
        // Null when the drone has no owner.
        return entityData.get(DATA_OWNER_UUID).map(EntityReference::getUUID).orElse(null);
    }

    public EntityReference<LivingEntity> getOwnerReference() {
        return entityData.get(DATA_OWNER_UUID).orElse(null);
    }

    public boolean isOwnedDrone() {
        return entityData.get(DATA_OWNER_UUID).isPresent();
    }

    public boolean isOwnedBy(Entity entity) {
        // Always false for a wild drone, whatever entity is passed.
        UUID owner = getOwnerUUID();
        return owner != null && owner.equals(entity.getUUID());
    }

    public void setManualControls(boolean ascend, boolean descend, boolean firing) {
        // Only the rising edge of the fire input triggers the gun animation.
        boolean startedFiring = firing && !manualFiring;
        manualAscend = ascend;
        manualDescend = descend;
        manualFiring = firing;
        // The animation is started only on the server side.
        if (startedFiring && !level().isClientSide()) {
            triggerAnim("action", GUN);
        }
    }

    @Override
    public LivingEntity getControllingPassenger() {
        // Only the owner riding as first passenger takes control; every other case defers to the
        // superclass.
        if (isOwnedDrone() && getFirstPassenger() instanceof Player player && isOwnedBy(player)) {
            return player;
        }
        return super.getControllingPassenger();
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Wild drones accept no passengers, and owned ones accept only their owner.
        return isOwnedDrone() && passenger instanceof Player player && isOwnedBy(player) && super.canAddPassenger(passenger);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // An empty hand is required, so using an item on the drone falls through to normal
        // interaction. The client answers SUCCESS without mounting; the server performs the actual
        // mount.
        if (isOwnedBy(player) && player.getItemInHand(hand).isEmpty()) {
            if (level().isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            return player.startRiding(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    protected void tickRidden(Player player, Vec3 input) {
        super.tickRidden(player, input);
        // Yaw follows the rider with pitch zeroed, and setting yRotO as well avoids interpolating
        // from the previous yaw.
        setRot(player.getYRot(), 0.0F);
        yHeadRot = getYRot();
        yBodyRot = getYRot();
        yRotO = getYRot();
    }

    protected Vec3 getRiddenInput(Player player, Vec3 input) {
        // Both or neither pressed gives 0; climb alone gives 1 and descend alone gives -1.
        double vertical = manualAscend == manualDescend ? 0.0 : (manualAscend ? 1.0 : -1.0);
        return new Vec3(player.xxa, vertical, player.zza);
    }

    protected float getRiddenSpeed(Player player) {
        // Returns the FLYING_SPEED attribute, set to 0.72 in createAttributes.
        return (float) getAttributeValue(Attributes.FLYING_SPEED);
    }

    @Override
    public void travel(Vec3 input) {
        if (isOwnedDrone() && getControllingPassenger() instanceof Player) {
            // Ridden flight has no gravity: a fixed push of 0.085 each tick is followed by damping
            // to 0.82. Under steady full input, the stored velocity settles near 0.387 and the
            // drone moves about 0.472 blocks per tick.
            moveRelative(0.085F, input);
            move(MoverType.SELF, getDeltaMovement());
            setDeltaMovement(getDeltaMovement().scale(0.82));
            // Passing true lets vertical movement count toward the limb animation.
            calculateEntityAnimation(true);
            return;
        }
        super.travel(input);
    }

    @Override
    protected boolean considersEntityAsAlly(Entity other) {
        // The owner is always an ally, and so is anything the owner is allied to.
        if (isOwnedBy(other)) {
            return true;
        }
        LivingEntity owner = getOwner();
        // && binds tighter than ||, so the superclass check runs only when the owner test fails.
        return owner != null && owner.isAlliedTo(other) || super.considersEntityAsAlly(other);
    }

    public boolean shouldRiderSit() {
        // The rider is not put in the sitting pose.
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        UUID owner = getOwnerUUID();
        // Wild drones write no Owner key.
        if (owner != null) {
            output.store("Owner", UUIDUtil.CODEC, owner);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Without an Owner key the drone loads as wild; with one, ownership is restored and AI
        // stays off.
        input.read("Owner", UUIDUtil.CODEC)
                .ifPresent(owner -> {
                    entityData.set(DATA_OWNER_UUID, Optional.of(EntityReference.of(owner)));
                    setNoAi(true);
                });
    }

    /**
     * Casts a 48-block ray from the player's eye along the look direction. It keeps alive,
     * visible, non-allied Enemy entities whose box the ray enters, and returns the one hit nearest
     * the eye, or null.
     */
    private LivingEntity getAimedHostile(Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        double range = 48.0;
        Vec3 end = eye.add(look.scale(range));
        // This box only narrows the entity search, sweeping along the ray with 1.5 of padding;
        // clip does the exact test.
        AABB searchBounds = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.5);
        LivingEntity bestTarget = null;
        // Starting at the full range means only hits closer than 48 blocks can win.
        double bestDistance = range;

        for (LivingEntity target : level().getEntitiesOfClass(
                LivingEntity.class,
                searchBounds,
                entity -> entity != player && entity instanceof Enemy && entity.isAlive() && !isAlliedTo(entity)
        )) {
            if (!player.hasLineOfSight(target)) {
                continue;
            }
            // clip yields the ray's entry point into the box, or empty if the ray misses it.
            Vec3 hitPoint = target.getBoundingBox().clip(eye, end).orElse(null);
            if (hitPoint == null) {
                continue;
            }
            double hitDistance = eye.distanceTo(hitPoint);
            if (hitDistance < bestDistance) {
                bestTarget = target;
                bestDistance = hitDistance;
            }
        }
        return bestTarget;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createAttributes(22.0, 0.54, 1.0, 32.0, KNOCKBACK_RESISTANCE)
                .add(Attributes.FLYING_SPEED, 0.72);
    }

    protected PathNavigation createNavigation(Level level) {
        // Flying navigation lets paths leave the ground.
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
        // The burst continues only while the target is alive, visible and within 18 blocks. A
        // target at 18.5 gives 342.25, which exceeds 324, so the burst stops.
        return GUN.equals(action) && target.isAlive() && hasLineOfSight(target) && distanceToSqr(target) <= 18.0 * 18.0;
    }

    @Override
    protected Map<String, String> getActionAnimations() {
        return Map.of(GUN, "animation.mechanical_drone.fire");
    }

    @Override
    protected void addExtraControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<MechanicalDrone>("rotors", 0,
                state -> state.setAndContinue(RawAnimation.begin().thenLoop(ROTORS))));
    }

    @Override
    public List<String> getAvailableActions(LivingEntity target, double distanceSquared) {
        // The burst starts only within 17 blocks (289 squared). That is tighter than the 18-block
        // limit for continuing, so a target drifting just past 17 does not cut a burst short.
        return distanceSquared <= 17.0 * 17.0 ? List.of(GUN) : List.of();
    }

    @Override
    public int getActionDuration(String action) {
        // Every action lasts 33 ticks.
        return 33;
    }

    @Override
    public int getActionCooldown(String action) {
        // Every action has the same 46-tick cooldown.
        return 46;
    }

    @Override
    public double getCombatHoldDistance() {
        return 9.5;
    }

    @Override
    public double getChaseSpeed() {
        return 1.0;
    }

    @Override
    protected void onActionStarted(String action, LivingEntity target) {
        // Passing a null player plays the sound for all nearby listeners.
        level().playSound(null, blockPosition(), SoundEvents.CROSSBOW_SHOOT, SoundSource.HOSTILE, 0.65F, 1.45F);
    }

    @Override
    protected void onActionTick(String action, int actionTick, LivingEntity target) {
        // Fires on ticks 5, 8, 11 … 29, which is nine shots per burst.
        if (GUN.equals(action) && actionTick >= 5 && actionTick <= 29 && actionTick % 3 == 2) {
            launchCyanLaser(target, WeaponMount.DRONE_GUN, WeaponMount.DRONE_GUN.muzzle(), 2.8, 1.0F);
        }
    }

    private double getFlightCeiling() {
        // The heightmap value is the first free y above the top motion-blocking, non-leaf block in
        // this column; the ceiling is three blocks higher.
        int groundHeight = level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(getX()), Mth.floor(getZ()));
        return groundHeight + 3.0;
    }

    /**
     * Flying move control with a 20-degree turn limit and hovering enabled. Before each tick it
     * caps the target height, and it steers an idle drone down when it sits above the ceiling.
     */
    private static final class AltitudeCappedMoveControl extends FlyingMoveControl {
        private final MechanicalDrone drone;

        private AltitudeCappedMoveControl(MechanicalDrone drone) {
            super(drone, 20, true);
            this.drone = drone;
        }

        @Override
        public void tick() {
            if (hasWanted()) {
                // The target height can only be lowered here, never raised.
                wantedY = Math.min(wantedY, drone.getFlightCeiling());
            } else if (drone.getY() > drone.getFlightCeiling()) {
                setWantedPosition(drone.getX(), drone.getFlightCeiling(), drone.getZ(), 1.0);
            }
            super.tick();
        }
    }
}
