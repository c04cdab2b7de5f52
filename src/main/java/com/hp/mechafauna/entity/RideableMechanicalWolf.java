/*
 * Implements a mechanical mount that cannot be hurt or despawned and that only its owner can ride
 * or recall. Ownership lives in one synced optional entity reference. It is written to save data
 * as a UUID and rebuilt from that UUID on load, and every permission check compares against it.
 * Riding runs through the vanilla ridden-mob hooks: rider input is reshaped, the body turns with
 * the rider, and a client jump charge is stored in jumpPower and spent on the next grounded ridden
 * tick. When the owner uses it while sneaking, it turns back into a summon item.
 */
package com.hp.mechafauna.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;
import com.hp.mechafauna.registry.ModItems;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class RideableMechanicalWolf extends Mob implements GeoEntity, OwnableEntity, PlayerRideableJumping {
    /**
     * Empty until setOwner or a save load fills it; while empty, isOwnedBy is false for everyone,
     * so nobody can ride or recall the wolf.
     */
    private static final EntityDataAccessor<Optional<EntityReference<LivingEntity>>> DATA_OWNER =
            SynchedEntityData.defineId(RideableMechanicalWolf.class, EntityDataSerializers.OPTIONAL_LIVING_ENTITY_REFERENCE);

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Pending jump charge from the rider; 0 means no jump queued, and tickRidden resets it to 0
     * when the jump fires.
     */
    private int jumpPower;

    public RideableMechanicalWolf(EntityType<? extends RideableMechanicalWolf> type, Level level) {
        super(type, level);
        // Set again whenever an owner is assigned or loaded, and removeWhenFarAway also returns
        // false, so the mount never despawns.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.42D)
                .add(Attributes.STEP_HEIGHT, 3.0D)
                .add(Attributes.JUMP_STRENGTH, 0.65D)
                .add(Attributes.SAFE_FALL_DISTANCE, 8.0D)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6D);
    }

    public void setOwner(Player player) {
        this.entityData.set(DATA_OWNER, Optional.of(EntityReference.of(player)));
        this.setPersistenceRequired();
    }

    public UUID getOwnerUUID() {
        // Returns null when no owner is set.
        return this.entityData.get(DATA_OWNER).map(EntityReference::getUUID).orElse(null);
    }

    @Override
    public EntityReference<LivingEntity> getOwnerReference() {
        return this.entityData.get(DATA_OWNER).orElse(null);
    }

    public boolean isOwnedBy(Entity entity) {
        UUID ownerUuid = this.getOwnerUUID();
        // Compares by UUID only, so an owner reference rebuilt from save data still matches the
        // live player.
        return ownerUuid != null && ownerUuid.equals(entity.getUUID());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_OWNER, Optional.empty());
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Always refusing server-side damage makes the mount invulnerable to every source.
        return false;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Non-owners fall through to default handling; the owner either recalls (sneaking) or
        // mounts.
        if (!this.isOwnedBy(player)) {
            return InteractionResult.PASS;
        }
        if (player.isShiftKeyDown()) {
            // The recall runs only on the server, and the client still reports SUCCESS so the hand
            // swings.
            if (!this.level().isClientSide()) {
                this.recall(player);
            }
            return this.level().isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
        }
        if (this.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // PASS if startRiding is refused, for example because canAddPassenger sees someone already
        // seated.
        return player.startRiding(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    private void recall(Player player) {
        // Riders are removed before discard so no player is left mounted on a removed entity.
        this.ejectPassengers();
        ItemStack summonStack = new ItemStack(ModItems.MECHANICAL_WOLF_SUMMON.get());
        // If the inventory has no room, the summon item is dropped at the player instead of being
        // lost.
        if (!player.getInventory().add(summonStack)) {
            player.drop(summonStack, false);
        }
        this.discard();
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // A single seat: only the owning player, and only while nobody else is riding.
        return passenger instanceof Player player && this.isOwnedBy(player) && !this.isVehicle();
    }

    @Override
    public LivingEntity getControllingPassenger() {
        // Returning null for anyone but the owner means no rider input steers the mount.
        if (this.getFirstPassenger() instanceof Player player && this.isOwnedBy(player)) {
            return player;
        }
        return null;
    }

    @Override
    public boolean shouldRiderSit() {
        return true;
    }

    @Override
    protected void tickRidden(Player player, Vec3 movementInput) {
        super.tickRidden(player, movementInput);
        // Yaw follows the rider exactly; pitch is halved, so a rider looking 60° down tilts the
        // wolf 30°.
        this.setRot(player.getYRot(), player.getXRot() * 0.5F);
        this.yHeadRot = this.getYRot();
        this.yBodyRot = this.yHeadRot;
        // Head, body and previous yaw all match the new yaw, so there is no turn interpolation
        // left to render.
        this.yRotO = this.yHeadRot;

        if (this.getControllingPassenger() == player && this.onGround() && this.jumpPower > 0) {
            // Charge at 90 or more gives full power; below that it scales from 0.4 to 0.8, so a
            // charge of 45 gives 0.4 + 0.4·45/90 = 0.6.
            float power = this.jumpPower >= 90 ? 1.0F : 0.4F + 0.4F * this.jumpPower / 90.0F;
            // Cleared before use so each charge produces exactly one jump.
            this.jumpPower = 0;
            Vec3 motion = this.getDeltaMovement();
            // Vertical speed comes from the jump-strength-based jump power times the charge
            // factor; horizontal motion is kept.
            this.setDeltaMovement(motion.x, this.getJumpPower() * power, motion.z);
        }
    }

    @Override
    protected Vec3 getRiddenInput(Player player, Vec3 input) {
        // Strafing is halved; backward input (zza −1) becomes −0.25, while forward input passes
        // through unchanged.
        float sideways = player.xxa * 0.5F;
        float forward = player.zza;
        if (forward <= 0.0F) {
            forward *= 0.25F;
        }
        return new Vec3(sideways, 0.0D, forward);
    }

    @Override
    protected float getRiddenSpeed(Player player) {
        return (float) this.getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    @Override
    public void onPlayerJump(int charge) {
        if (charge > 0) {
            // A zero or negative charge leaves any queued power untouched.
            this.jumpPower = charge;
        }
    }

    @Override
    public boolean canJump() {
        // Jumping is offered only while the owner is in control.
        return this.getControllingPassenger() instanceof Player;
    }

    @Override
    public void handleStartJump(int charge) {
        if (charge > 0) {
            // Shares storage with onPlayerJump, so whichever arrives last sets the charge.
            this.jumpPower = charge;
        }
        this.level().playSound(null, this, SoundEvents.WOLF_STEP.value(), SoundSource.NEUTRAL, 0.5F, 1.5F);
    }

    @Override
    public void handleStopJump() {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The run loop plays only while moving, and the controller has a transition length of 4.
        controllers.add(new AnimationController<>("movement", 4, state -> {
            if (!state.isMoving()) {
                return PlayState.STOP;
            }
            return state.setAndContinue(RawAnimation.begin().thenLoop("run"));
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        UUID ownerUuid = this.getOwnerUUID();
        if (ownerUuid != null) {
            // Nothing is written when there is no owner, so an unowned wolf reloads unowned.
            output.store("Owner", UUIDUtil.CODEC, ownerUuid);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.read("Owner", UUIDUtil.CODEC).ifPresent(ownerUuid -> {
            // Only the UUID is restored; the reference resolves to the player by UUID, and the
            // mount is marked persistent again.
            this.entityData.set(DATA_OWNER, Optional.of(EntityReference.of(ownerUuid)));
            this.setPersistenceRequired();
        });
    }
}
