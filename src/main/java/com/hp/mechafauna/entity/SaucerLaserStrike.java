/*
 * Resolves a vertical beam that is locked at a point below an emitter placed BEAM_HEIGHT above it.
 * The ground contact point and the tick count are synced to clients. On the server, each tick
 * re-traces the beam downward to the ground, then runs a charge phase followed by a firing window.
 * During the window, periodic pulses damage and ignite entities in the beam column, while
 * explosion sounds and debris mark the impact. Shockwave rings spread out from the impact in timed
 * waves, hitting each entity at most once per wave and knocking it outward. Targets exclude
 * players and the owner's own units, and damage is credited to the owner when that player is
 * loaded.
 */
package com.hp.mechafauna.entity;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/** A vertical laser fired down from above a point, sending shockwaves out from its impact. */
public final class SaucerLaserStrike extends Entity {
    /** Height of the emitter above the locked point. */
    public static final double BEAM_HEIGHT = 16.0;
    /**
     * Lifetime in ticks; the check sits before the client early-return, so both sides discard the
     * entity once tickCount passes it.
     */
    private static final int DURATION = 120;
    /**
     * Written by refreshImpact on the server so clients know where the beam ends.
     */
    private static final EntityDataAccessor<Vector3fc> DATA_IMPACT =
        SynchedEntityData.defineId(SaucerLaserStrike.class, EntityDataSerializers.VECTOR3);
    /**
     * Copy of the server tickCount, published at the end of each server tick and read through
     * getLaserTick.
     */
    private static final EntityDataAccessor<Integer> DATA_TICK =
        SynchedEntityData.defineId(SaucerLaserStrike.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Optional<EntityReference<LivingEntity>>> DATA_OWNER =
        SynchedEntityData.defineId(SaucerLaserStrike.class, EntityDataSerializers.OPTIONAL_LIVING_ENTITY_REFERENCE);
    /**
     * Keys pack the entity id shifted left 8 bits with the wave index in the low bits; entity id
     * 300 on wave 2 gives 300·256 + 2 = 76802.
     */
    private final Set<Long> waveHits = new HashSet<>();

    public SaucerLaserStrike(EntityType<? extends SaucerLaserStrike> type, Level level) {
        super(type, level);
        // No collision movement and no gravity, so the entity stays exactly at the locked point.
        noPhysics = true;
        setNoGravity(true);
    }

    /** Place the emitter above the player, who becomes its owner, and immediately resolve the beam. */
    public void placeAt(Player player) {
        setOwner(player);
        setPos(player.getX(), player.getY(), player.getZ());
        setYRot(player.getYRot());
        setXRot(0.0F);
        // Resolving the impact right away means the synced value is valid before the first tick.
        refreshImpact();
    }

    public void setOwner(Player owner) {
        entityData.set(DATA_OWNER, Optional.of(EntityReference.of(owner)));
    }

    public Vec3 getBeamOrigin() {
        return position().add(0.0, BEAM_HEIGHT, 0.0);
    }

    private void refreshImpact() {
        Vec3 origin = getBeamOrigin();
        // A straight-down trace through block collision shapes and any fluid; on a miss, the hit
        // location is the end of the trace, LASER_RANGE below the emitter.
        BlockHitResult hit = level().clip(new ClipContext(origin, origin.subtract(0.0, FlyingSaucerBoss.LASER_RANGE, 0.0),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
        Vec3 impact = hit.getLocation();
        // Stored as floats for syncing, so read-back coordinates carry float precision.
        entityData.set(DATA_IMPACT, new Vector3f((float) impact.x, (float) impact.y, (float) impact.z));
    }

    public Vec3 getImpact() {
        Vector3fc impact = entityData.get(DATA_IMPACT);
        return new Vec3(impact.x(), impact.y(), impact.z());
    }

    public int getLaserTick() {
        return entityData.get(DATA_TICK);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_IMPACT, new Vector3f());
        builder.define(DATA_TICK, 0);
        builder.define(DATA_OWNER, Optional.empty());
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount == 1 && !level().isClientSide()) {
            level().playSound(null, getX(), getY() + BEAM_HEIGHT, getZ(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 4.0F, 0.6F);
        }
        if (tickCount > DURATION) {
            discard();
            return;
        }
        // Everything below, including damage, runs only on the server.
        if (level().isClientSide()) {
            return;
        }
        // The trace is redone every tick, so blocks placed or broken under the beam move the
        // impact point.
        refreshImpact();
        Vec3 origin = getBeamOrigin();
        Vec3 impact = getImpact();
        // Negative while charging and 0 on the first firing tick.
        int firing = tickCount - FlyingSaucerBoss.LASER_CHARGE_TICKS;
        if (firing == 0) {
            level().playSound(null, impact.x, impact.y, impact.z,
                SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 5.0F, 0.55F);
        }
        // Damage pulses on firing ticks 0, 5, 10 and so on. The box is a square of beam-radius
        // half-width around the emitter, running from half a block below the impact up to the
        // emitter.
        if (firing >= 0 && firing < FlyingSaucerBoss.LASER_FIRE_TICKS && firing % 5 == 0) {
            AABB beam = new AABB(origin.x - FlyingSaucerBoss.LASER_BEAM_RADIUS, impact.y - 0.5, origin.z - FlyingSaucerBoss.LASER_BEAM_RADIUS,
                origin.x + FlyingSaucerBoss.LASER_BEAM_RADIUS, origin.y, origin.z + FlyingSaucerBoss.LASER_BEAM_RADIUS);
            for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, beam, this::canDamage)) {
                if (living.hurtOrSimulate(damageSource(), FlyingSaucerBoss.LASER_BEAM_DAMAGE)) {
                    // Fire is applied only when the hit actually landed.
                    living.igniteForSeconds(3.0F);
                }
            }
        }
        if (firing >= 0 && firing < FlyingSaucerBoss.LASER_FIRE_TICKS && firing % 12 == 0) {
            level().playSound(null, impact.x, impact.y, impact.z,
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE,
                2.2F, 0.5F + firing / (float) FlyingSaucerBoss.LASER_FIRE_TICKS * 0.3F);
            if (level() instanceof ServerLevel serverLevel) {
                BlockState blockState = level().getBlockState(BlockPos.containing(
                    impact.x, impact.y - 0.1, impact.z));
                // Debris is sent only when the block just under the impact is solid, as 24
                // particles spread 1.2 horizontally.
                if (!blockState.isAir()) {
                    serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, blockState),
                        impact.x, impact.y + 0.1, impact.z, 24, 1.2, 0.1, 1.2, 0.25);
                }
            }
        }
        // Wave n starts WAVE_INTERVAL·n ticks into firing and is live for ages 1 to
        // WAVE_LIFETIME−1, even after the beam's damage window ends.
        for (int wave = 0; wave < FlyingSaucerBoss.WAVE_COUNT; wave++) {
            int age = firing - wave * FlyingSaucerBoss.WAVE_INTERVAL;
            if (age < 1 || age >= FlyingSaucerBoss.WAVE_LIFETIME) {
                continue;
            }
            // The ring covers the distance the wave front moved since the previous tick, from the
            // radius at the previous age out to the radius at the current age.
            float inner = FlyingSaucerBoss.waveRadius(age - 1);
            float outer = FlyingSaucerBoss.waveRadius(age);
            // A coarse square query; the exact ring test below filters it.
            AABB band = new AABB(impact, impact).inflate(outer + 0.5, 2.5, outer + 0.5);
            for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, band, this::canDamage)) {
                double dx = living.getX() - impact.x;
                double dz = living.getZ() - impact.z;
                double distance = Math.sqrt(dx * dx + dz * dz);
                // each entity can be hit at most once per wave
                long key = ((long) living.getId() << 8) | wave;
                if (distance < inner - 0.6 || distance > outer + 0.6
                    || Math.abs(living.getY() - impact.y) > 2.5 || !waveHits.add(key)) {
                    continue;
                }
                if (living.hurtOrSimulate(damageSource(), FlyingSaucerBoss.WAVE_DAMAGE)) {
                    // Vanilla knockback pushes away from the given direction, so passing the
                    // negated offset drives the target outward from the impact.
                    living.knockback(1.1, -dx, -dz);
                    // Marks the velocity change so it is sent to clients.
                    living.hurtMarked = true;
                }
            }
        }
        entityData.set(DATA_TICK, tickCount);
    }

    private boolean canDamage(LivingEntity living) {
        // Players and dead entities are never targets, whoever owns the strike.
        if (!living.isAlive() || living instanceof Player) {
            return false;
        }
        EntityReference<LivingEntity> ownerReference = entityData.get(DATA_OWNER).orElse(null);
        UUID owner = ownerReference == null ? null : ownerReference.getUUID();
        if (owner == null) {
            // Without an owner, every other living entity can be hit.
            return true;
        }
        if (living instanceof MilitaryDrone drone && owner.equals(drone.getOwnerUUID())) {
            return false;
        }
        if (living instanceof MechanicalSpider spider && spider.isSummonedBy(owner)) {
            return false;
        }
        // Exempts drones with the same owner UUID, spiders for which isSummonedBy(owner) is true,
        // and sentinels whose support owner is the owner.
        return !(living instanceof PrismSentinel sentinel) || !owner.equals(sentinel.getSupportOwner());
    }

    private DamageSource damageSource() {
        EntityReference<LivingEntity> ownerReference = entityData.get(DATA_OWNER).orElse(null);
        UUID ownerId = ownerReference == null ? null : ownerReference.getUUID();
        // The owner must be a Player currently loaded in this server level; otherwise the damage
        // is generic magic.
        if (ownerId != null && level() instanceof ServerLevel serverLevel
            && serverLevel.getEntity(ownerId) instanceof Player player) {
            return damageSources().playerAttack(player);
        }
        return damageSources().magic();
    }

    @Override
    public boolean shouldRender(double x, double y, double z) {
        // Compares squared distances, so the entity renders within 96 blocks without a square
        // root.
        return distanceToSqr(x, y, z) < 96.0 * 96.0;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // The strike itself can never be damaged.
        return false;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The culling box is widened to the full wave radius and beam height, so the beam and
        // rings still render when the entity's own small box is off screen.
        return getBoundingBox().inflate(FlyingSaucerBoss.WAVE_MAX_RADIUS, BEAM_HEIGHT, FlyingSaucerBoss.WAVE_MAX_RADIUS);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
