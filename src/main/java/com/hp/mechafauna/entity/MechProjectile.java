/*
 * A gravity-free thrown projectile used by mechs and drones in three forms, told apart only by the
 * item it carries: missile, laser tracer (cyan or prism) or plain bullet. Laser tracers deal their
 * stored impactDamage to an entity they touch and vanish; other shots deal a fixed 4 or 8 on an
 * entity hit and explode on any hit with halved knockback. Flags set after construction pick the
 * damage type and whether a hit sets fire, and are written to and read from save data. Each tick
 * cancels the base drag, and the projectile is discarded after 100 ticks.
 */
package com.hp.mechafauna.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.entity.PartEntity;

import org.slf4j.Logger;

public final class MechProjectile extends ThrowableItemProjectile implements GeoEntity {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Entities caught in these blasts receive half the usual knockback.
     */
    private static final ExplosionDamageCalculator PROJECTILE_EXPLOSION_CALCULATOR = new ExplosionDamageCalculator() {
        @Override
        public float getKnockbackMultiplier(Entity entity) {
            return 0.5F;
        }
    };
    /**
     * Custom damage types used only when bypassHurtCooldown is set; reinforcedBulletDamage chooses
     * between the two.
     */
    private static final ResourceKey<DamageType> MILITARY_DRONE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            Identifier.fromNamespaceAndPath("mechafauna", "military_drone")
    );
    private static final ResourceKey<DamageType> REINFORCED_BULLET = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            Identifier.fromNamespaceAndPath("mechafauna", "reinforced_bullet")
    );

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Read only on the laser tracer path; plain shots and missiles use fixed damage.
     */
    private float impactDamage;
    private boolean bypassHurtCooldown;
    private boolean reinforcedBulletDamage;
    private boolean igniteOnHit;

    public MechProjectile(EntityType<? extends MechProjectile> type, Level level) {
        super(type, level);
    }

    public MechProjectile(
            EntityType<? extends MechProjectile> type,
            Level level,
            LivingEntity owner,
            boolean missile,
            boolean laserTracer,
            float impactDamage
    ) {
        // Same as the full constructor with prismLaser false.
        this(type, level, owner, missile, laserTracer, false, impactDamage);
    }

    public MechProjectile(
            EntityType<? extends MechProjectile> type,
            Level level,
            LivingEntity owner,
            boolean missile,
            boolean laserTracer,
            boolean prismLaser,
            float impactDamage
    ) {
        super(type, owner, level, ItemStack.EMPTY);
        this.impactDamage = impactDamage;
        // Item precedence is prism, then tracer, then missile, then bullet: missile and
        // laserTracer both true yields REDSTONE, a cyan tracer, not a missile.
        this.setItem(new ItemStack(prismLaser
                ? Items.AMETHYST_SHARD
                : (laserTracer ? Items.REDSTONE : (missile ? Items.FIREWORK_ROCKET : Items.IRON_NUGGET))));
    }

    public boolean isMissile() {
        // Form is read back from the carried item, so the type checks need no separate field.
        return this.getItem().is(Items.FIREWORK_ROCKET);
    }

    public boolean isLaserTracer() {
        return this.isCyanLaserTracer() || this.isPrismLaserTracer();
    }

    public boolean isCyanLaserTracer() {
        return this.getItem().is(Items.REDSTONE);
    }

    public boolean isPrismLaserTracer() {
        return this.getItem().is(Items.AMETHYST_SHARD);
    }

    public void setBypassHurtCooldown(boolean bypassHurtCooldown) {
        this.bypassHurtCooldown = bypassHurtCooldown;
    }

    public void setIgniteOnHit(boolean igniteOnHit) {
        this.igniteOnHit = igniteOnHit;
    }

    public void setReinforcedBulletDamage(boolean reinforcedBulletDamage) {
        this.reinforcedBulletDamage = reinforcedBulletDamage;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Keys here must match those read below; absent keys load as false and 0.
        output.putBoolean("BypassCooldown", this.bypassHurtCooldown);
        output.putBoolean("ReinforcedBulletDamage", this.reinforcedBulletDamage);
        output.putBoolean("IgniteOnHit", this.igniteOnHit);
        output.putFloat("ImpactDamage", this.impactDamage);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.bypassHurtCooldown = input.getBooleanOr("BypassCooldown", false);
        this.reinforcedBulletDamage = input.getBooleanOr("ReinforcedBulletDamage", false);
        this.igniteOnHit = input.getBooleanOr("IgniteOnHit", false);
        this.impactDamage = input.getFloatOr("ImpactDamage", 0.0F);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.isRemoved()) {
            // Undo the base class drag so the projectile keeps its speed.
            float friction = this.isInWater() ? 0.8F : 0.99F;
            // Divides by the factor the base applies each tick, 0.99 in air or 0.8 in water, so
            // speed stays constant.
            this.setDeltaMovement(this.getDeltaMovement().scale(1.0 / friction));
        }
        // Lifetime cap of 100 ticks whether or not anything was hit.
        if (this.tickCount > 100) {
            this.discard();
        }
    }

    @Override
    protected double getDefaultGravity() {
        // Zero gravity keeps the flight path straight.
        return 0.0;
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // A saucer boss's shots pass through its own parts; a mechanical drone's skip its allies;
        // a military drone's skip its allies, every player and other military drones; all else
        // follows the base rules.
        if (this.getOwner() instanceof FlyingSaucerBoss && entity instanceof PartEntity<?> partEntity
                && partEntity.getParent() == this.getOwner()) {
            return false;
        }
        if (this.getOwner() instanceof MechanicalDrone droneOwner && droneOwner.isAlliedTo(entity)) {
            return false;
        }
        if (this.getOwner() instanceof MilitaryDrone droneOwner
                && (droneOwner.isAlliedTo(entity) || entity instanceof Player || entity instanceof MilitaryDrone)) {
            return false;
        }
        return super.canHitEntity(entity);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.IRON_NUGGET;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (this.isLaserTracer()) {
            if (!this.level().isClientSide()) {
                boolean applied = false;
                Entity target = hit.getEntity();
                // Only living entities and saucer damage parts are hurt; applied records whether
                // hurtOrSimulate reported the hit as taking effect.
                if (target instanceof LivingEntity || target instanceof SaucerDamagePart) {
                    applied = target.hurtOrSimulate(this.impactSource(), this.impactDamage);
                }
                if (applied && this.igniteOnHit) {
                    // Fire is set only after applied damage and lasts two seconds; a hit on a part
                    // entity sets its parent alight instead.
                    Entity burningTarget = target instanceof PartEntity<?> partEntity ? partEntity.getParent() : target;
                    if (burningTarget instanceof LivingEntity livingTarget) {
                        livingTarget.igniteForSeconds(2.0F);
                    }
                }
                LOGGER.debug(
                        "Mech laser collision projectile={} target={} damage={} applied={}",
                        this.getId(),
                        hit.getEntity().getId(),
                        this.impactDamage,
                        applied
                );
                // Tracers are removed on the server right after contact.
                this.discard();
            }
            return;
        }

        if (!this.level().isClientSide()) {
            Entity target = hit.getEntity();
            if (target instanceof LivingEntity || target instanceof SaucerDamagePart) {
                // Missiles deal 4 and bullets 8 on contact; their blast comes from onHit.
                float damage = this.isMissile() ? 4.0F : 8.0F;
                target.hurtOrSimulate(this.impactSource(), damage);
            }
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (!this.level().isClientSide()) {
            if (this.isLaserTracer()) {
                this.discard();
                return;
            }

            // Blast radius is 2.4 for missiles and 2.7 for bullets.
            float radius = this.isMissile() ? 2.4F : 2.7F;
            // The blast is credited to the owner, or to the projectile itself when it has none.
            Entity explosionSource = this.getOwner() == null ? this : this.getOwner();
            ExplosionEffects.explode(
                    this.level(),
                    explosionSource,
                    this.damageSources().explosion(this, this.getOwner()),
                    PROJECTILE_EXPLOSION_CALCULATOR,
                    this.getX(),
                    this.getY(),
                    this.getZ(),
                    radius
            );
            this.discard();
        }
    }

    private DamageSource impactSource() {
        // With the flag set, damage uses a custom type chosen by reinforcedBulletDamage; otherwise
        // the standard thrown source, both naming this projectile and its owner.
        if (this.bypassHurtCooldown) {
            ResourceKey<DamageType> damageType = this.reinforcedBulletDamage ? REINFORCED_BULLET : MILITARY_DRONE;
            return this.damageSources().source(damageType, this, this.getOwner());
        }
        return this.damageSources().thrown(this, this.getOwner());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
