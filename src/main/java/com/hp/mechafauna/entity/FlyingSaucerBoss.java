/*
 * Runs a hovering multipart boss with one body hitbox and one damageable, independently aimed
 * turret per weapon, a charged downward laser that sends out ground shockwaves, and two
 * reinforcement summons triggered by health. On the server, each tick updates the boss bar,
 * retargets turrets every ten ticks, then advances weapons, summon, laser and flight in that
 * order. The laser and summon phases live in synced tick counters and block each other: a laser
 * starts only when no summon is active or pending, and a summon starts only while the laser is
 * idle. Body damage is scaled by how many turrets are destroyed, and each turret destroyed costs
 * the body a fixed share of its health. Client code reads the synced turret angles, phase ticks
 * and impact points through the public getters.
 */
package com.hp.mechafauna.entity;

import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.hp.mechafauna.MechafaunaConfig;
import com.hp.mechafauna.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.joml.Matrix4d;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.slf4j.Logger;

public final class FlyingSaucerBoss extends AnimatedHostileMob {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Body hits land at 20% of their damage, plus 20% for each destroyed weapon, capped at 100%;
     * with two weapons gone the multiplier is 0.2 + 2 * 0.2 = 0.6.
     */
    private static final float BODY_DAMAGE_MULTIPLIER = 0.2F;
    private static final float DESTROYED_WEAPON_DAMAGE_INCREASE = 0.2F;
    private static final float MAX_BODY_DAMAGE_MULTIPLIER = 1.0F;
    /**
     * Fraction of the body's max health removed each time a weapon's pool reaches zero.
     */
    private static final float PART_DESTROY_BODY_DAMAGE = 0.10F;
    private static final double BASE_HEALTH = 300.0;
    /**
     * Each weapon's health pool is this fraction of the boss's max health; at the 300 base health
     * that is about 80 per weapon.
     */
    private static final float WEAPON_HEALTH_RATIO = 0.26666668F;

    /**
     * parts[0] is the body; the part for weapon ordinal i sits at parts[i + WEAPON_PART_OFFSET].
     */
    private static final int WEAPON_PART_OFFSET = 1;

    private static final float BODY_WIDTH = 6.6F;
    private static final float BODY_HEIGHT = 2.4F;
    /**
     * Height of the body hitbox centre above the entity position, so the box spans from 2.4 to 4.8
     * above the feet.
     */
    private static final double BODY_CENTER_Y = 3.6;

    private static final double TARGET_RANGE = 72.0;
    private static final int TARGET_UPDATE_INTERVAL = 10;
    /**
     * Tick offsets from the salvo start for each machine-gun volley: the first at +4, then one
     * every 2 ticks, ten volleys in all.
     */
    private static final int[] GATLING_SHOT_TICKS = new int[] { 4, 6, 8, 10, 12, 14, 16, 18, 20, 22 };
    /**
     * Missile launch offsets from the salvo start; each entry also selects the muzzle bone of that
     * shot.
     */
    private static final int[] MISSILE_SHOT_TICKS = new int[] {8, 12, 16, 21, 25, 30};
    /**
     * Both cooldowns count from the salvo's start tick, not its last shot.
     */
    private static final int GATLING_COOLDOWN = 46;
    private static final int MISSILE_COOLDOWN = 100;
    private static final RawAnimation DEATH = RawAnimation.begin()
        .thenPlay("animation.flying_saucer_boss.death");

    /**
     * Per-weapon synced health indexed by weapon ordinal; with four accessors in each list, get
     * fails for any ordinal above 3.
     */
    private static final List<EntityDataAccessor<Float>> DATA_PART_HEALTH = List.of(
        SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.FLOAT),
        SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.FLOAT),
        SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.FLOAT),
        SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.FLOAT)
    );

    /**
     * Turret yaw and pitch are synced so part placement and client reads via getWeaponYawDegrees
     * and getWeaponPitchDegrees follow the server's turning.
     */
    private static final List<EntityDataAccessor<Float>> DATA_WEAPON_YAW = List.of(
        SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.FLOAT),
        SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.FLOAT),
        SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.FLOAT),
        SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.FLOAT)
    );
    private static final List<EntityDataAccessor<Float>> DATA_WEAPON_PITCH = List.of(
        SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.FLOAT),
        SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.FLOAT),
        SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.FLOAT),
        SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.FLOAT)
    );
    /**
     * Laser timeline: ticks 1 to 30 charge, then the beam damages for 60 ticks, waves start every
     * 12 ticks of firing and each lasts 30 ticks, and the cycle ends at tick 120.
     */
    public static final int LASER_CHARGE_TICKS = 30;

    public static final int LASER_FIRE_TICKS = 60;
    public static final int LASER_FADE_TICKS = 10;
    public static final int WAVE_INTERVAL = 12;
    public static final int WAVE_LIFETIME = 30;
    public static final int WAVE_COUNT = 5;
    public static final float WAVE_MAX_RADIUS = 21.0F;
    /**
     * Also the starting laserCooldown, so no laser can begin in the first 120 idle ticks after the
     * entity is created or loaded.
     */
    private static final int LASER_TOTAL_TICKS = 120;
    private static final int LASER_COOLDOWN = 240;
    static final double LASER_RANGE = 64.0;
    /**
     * A laser starts only when the boss is within 2.5 blocks horizontally and within 3 blocks
     * vertically of the hover point 12 blocks above the target's middle.
     */
    private static final double LASER_ALIGN_DISTANCE = 2.5;
    private static final double LASER_ALIGN_HEIGHT = 3.0;
    static final double LASER_BEAM_RADIUS = 1.3;
    static final float LASER_BEAM_DAMAGE = 8.0F;
    static final float WAVE_DAMAGE = 6.0F;
    /**
     * 0 when the laser is idle, otherwise the 1-based tick of the running laser cycle.
     */
    private static final EntityDataAccessor<Integer> DATA_LASER_TICK = SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.INT);
    /**
     * Last traced ground point under the beam, refreshed every active laser tick.
     */
    private static final EntityDataAccessor<Vector3fc> DATA_LASER_IMPACT = SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.VECTOR3);
    /**
     * Keys of entity id and wave index already hit in the current laser cycle; cleared on start
     * and on finish.
     */
    private final Set<Long> waveHits = new HashSet<>();
    private int laserCooldown = LASER_TOTAL_TICKS;

    /**
     * Values stored in DATA_SUMMON_KIND.
     */
    public static final int SUMMON_NONE = 0;
    public static final int SUMMON_TANK = 1;
    public static final int SUMMON_MECH = 2;
    /**
     * Summon timeline: charge sound at tick 20, reinforcement spawns at tick 50, beam ends at tick
     * 90.
     */
    public static final int SUMMON_CHARGE_TICKS = 20;
    public static final int SUMMON_SPAWN_TICK = 50;
    public static final int SUMMON_FADE_TICKS = 14;
    public static final int SUMMON_TOTAL_TICKS = 90;
    /**
     * A summon becomes pending once the health ratio is at or below the ratio, and
     * keepSummonThreshold stops a hit from dropping health below the matching floor in one go.
     */
    private static final float TANK_SUMMON_HEALTH_RATIO = 0.75F;
    private static final float TANK_SUMMON_HEALTH_FLOOR = 0.74F;
    private static final float MECH_SUMMON_HEALTH_RATIO = 0.25F;
    private static final float MECH_SUMMON_HEALTH_FLOOR = 0.24F;
    /**
     * 0 when no summon is running; any positive value also makes the boss invulnerable and freezes
     * its flight.
     */
    private static final EntityDataAccessor<Integer> DATA_SUMMON_TICK = SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> DATA_SUMMON_KIND = SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Vector3fc> DATA_SUMMON_POINT = SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.VECTOR3);
    /**
     * Set only when the reinforcement actually spawns and saved with the entity, so each kind is
     * summoned at most once.
     */
    private boolean tankSummoned;
    private boolean mechSummoned;

    /**
     * The boss bar UUID as a string, so clients can match the bar to this entity; getBossBarId
     * treats an unset value as absent.
     */
    private static final EntityDataAccessor<String> DATA_BOSS_BAR_ID = SynchedEntityData.defineId(FlyingSaucerBoss.class, EntityDataSerializers.STRING);

    /**
     * One body part plus one part per weapon.
     */
    private final SaucerDamagePart[] parts = new SaucerDamagePart[WEAPON_PART_OFFSET + FlyingSaucerWeapon.values().length];
    /**
     * Nearest eligible target per weapon, refreshed every TARGET_UPDATE_INTERVAL ticks.
     */
    private final LivingEntity[] weaponTargets = new LivingEntity[FlyingSaucerWeapon.values().length];
    /**
     * Target locked in when a salvo starts, used instead of weaponTargets until the salvo ends or
     * is cancelled.
     */
    private final LivingEntity[] burstTargets = new LivingEntity[FlyingSaucerWeapon.values().length];
    /**
     * Earliest tick at which each weapon may start its next salvo.
     */
    private final int[] nextBurstTick = new int[FlyingSaucerWeapon.values().length];
    private final int[] burstStartTick = new int[FlyingSaucerWeapon.values().length];
    private final int[] nextShotTick = new int[FlyingSaucerWeapon.values().length];
    private final int[] burstShotIndex = new int[FlyingSaucerWeapon.values().length];
    private final boolean[] burstActive = new boolean[FlyingSaucerWeapon.values().length];
    /**
     * A new random UUID is made for every constructed instance, including one loaded from a save.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
        UUID.randomUUID(),
        Component.translatable("entity.mechafauna.flying_saucer_boss"),
        BossEvent.BossBarColor.RED,
        BossEvent.BossBarOverlay.PROGRESS
    );

    /**
     * Sets up gravity-free flight, builds the body and weapon parts, reserves entity ids for them,
     * and on the server applies the configured health.
     */
    public FlyingSaucerBoss(EntityType<? extends FlyingSaucerBoss> entityType, Level level) {
        super(entityType, level);
        setNoGravity(true);
        setPersistenceRequired();
        // Weapon index -1 marks the body part; hurt(SaucerDamagePart, ...) routes it through
        // hurtServer.
        parts[0] = new SaucerDamagePart(this, -1, BODY_WIDTH, BODY_HEIGHT);
        for (FlyingSaucerWeapon weapon : FlyingSaucerWeapon.values()) {
            parts[WEAPON_PART_OFFSET + weapon.ordinal()] = new SaucerDamagePart(this, weapon.ordinal(), BODY_HEIGHT, 2.0F);
        }
        // Reserves one id for the boss and one per part in a single block; the boss takes the
        // first and setId gives part i the id boss + i + 1.
        setId(ENTITY_COUNTER.getAndAdd(parts.length + 1) + 1);
        updatePartPositions();
        // Server only, because max health, weapon health and the boss bar id are synced down to
        // clients.
        if (!level.isClientSide()) {
            entityData.set(DATA_BOSS_BAR_ID, bossEvent.getId().toString());
            AttributeInstance maxHealth = getAttribute(Attributes.MAX_HEALTH);
            if (maxHealth != null) {
                // The configured max health replaces the attribute base before fillWeaponHealth,
                // because weapon pools are derived from getMaxHealth.
                maxHealth.setBaseValue(MechafaunaConfig.flyingSaucerMaxHealth());
                setHealth(getMaxHealth());
            }
            fillWeaponHealth();
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Base attributes; the constructor overrides max health with the configured value.
        return createAttributes(BASE_HEALTH, 0.2, 8.0, TARGET_RANGE, 0.75);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 48.0F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        // Retaliation is skipped for attackers that AnimatedHostileMob marks as ignored by other
        // mechs.
        targetSelector.addGoal(0, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                return !AnimatedHostileMob.isIgnoredByOtherMechs(mob.getLastHurtByMob()) && super.canUse();
            }
        });
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Also hunts hostile mobs, checking every 10 ticks, but never other AnimatedHostileMob
        // subclasses.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
            this,
            Mob.class,
            10,
            true,
            false,
            (target, level) -> target instanceof Enemy && !(target instanceof AnimatedHostileMob)
        ));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults use BASE_HEALTH because the configured max health is not applied yet; the
        // server constructor overwrites these through fillWeaponHealth.
        for (int i = 0; i < FlyingSaucerWeapon.values().length; i++) {
            builder.define(DATA_PART_HEALTH.get(i), weaponHealthFor(BASE_HEALTH));
            builder.define(DATA_WEAPON_YAW.get(i), 0.0F);
            builder.define(DATA_WEAPON_PITCH.get(i), 0.0F);
        }
        builder.define(DATA_LASER_TICK, 0);
        builder.define(DATA_LASER_IMPACT, new Vector3f());
        builder.define(DATA_BOSS_BAR_ID, "");
        builder.define(DATA_SUMMON_TICK, 0);
        builder.define(DATA_SUMMON_KIND, SUMMON_NONE);
        builder.define(DATA_SUMMON_POINT, new Vector3f());
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        // Guards calls made before the parts field is initialised, such as from the superclass
        // constructor.
        if (parts == null) {
            return;
        }
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null) {
                // Keeps part ids contiguous after the boss id, matching the block reserved in the
                // constructor.
                parts[i].setId(id + i + 1);
            }
        }
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        // Keeps parts attached after any position change; the null check covers calls made during
        // superclass construction.
        if (parts != null) {
            updatePartPositions();
        }
    }

    /**
     * The box is a 6.6-wide square column floating above the entity position, not resting on its
     * feet, matching the body part's centre height.
     */
    protected AABB makeBoundingBox(Vec3 position) {
        double radiusXZ = BODY_WIDTH / 2.0;
        double bottom = position.y + BODY_CENTER_Y - BODY_HEIGHT / 2.0;
        return new AABB(
            position.x - radiusXZ,
            bottom,
            position.z - radiusXZ,
            position.x + radiusXZ,
            bottom + BODY_HEIGHT,
            position.z + radiusXZ
        );
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is already a squared distance, so it is compared against the range squared.
        double range = 563.1999999999999;
        return distance < range * range;
    }

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return parts;
    }

    public boolean isPickable() {
        // The main entity cannot be picked, so hits are expected to land on its parts instead.
        return false;
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // The boss cannot be damaged while a summon beam runs.
        return getSummonTick() > 0 || super.isInvulnerableTo(level, source);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Counts destroyed weapons to scale all body damage; with all weapons intact a 10-point
        // hit deals 2.
        int destroyed = 0;
        for (int i = 0; i < FlyingSaucerWeapon.values().length; i++) {
            if (isWeaponDestroyed(i)) {
                destroyed++;
            }
        }
        float multiplier = Math.min(MAX_BODY_DAMAGE_MULTIPLIER, BODY_DAMAGE_MULTIPLIER + destroyed * DESTROYED_WEAPON_DAMAGE_INCREASE);
        return super.hurtServer(level, source, amount * multiplier);
    }

    @Override
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        // Captures health before the hit so keepSummonThreshold can tell which threshold band the
        // boss was in.
        float before = getHealth();
        super.actuallyHurt(level, source, amount);
        keepSummonThreshold(before);
    }

    // Stops a single hit from skipping past the next summon health threshold.
    private void keepSummonThreshold(float healthBefore) {
        // The floor is chosen by where health was before the hit: above 75% it is 74%, between 25%
        // and 75% it is 24%, and at or below 25% there is none. Example with 300 max: 250 health
        // hit for 100 becomes 222, which is at or below 225, so the tank summon is now pending.
        float maxHealth = getMaxHealth();
        if (maxHealth <= 0.0F) {
            return;
        }
        float floor = 0.0F;
        if (healthBefore > maxHealth * TANK_SUMMON_HEALTH_RATIO) {
            floor = maxHealth * TANK_SUMMON_HEALTH_FLOOR;
        } else if (healthBefore > maxHealth * MECH_SUMMON_HEALTH_RATIO) {
            floor = maxHealth * MECH_SUMMON_HEALTH_FLOOR;
        }
        if (floor > 0.0F && getHealth() < floor) {
            setHealth(floor);
            LOGGER.debug("Saucer summon threshold held boss={} healthBefore={} floor={} healthAfter={}", getId(), healthBefore, floor, getHealth());
        }
    }

    /**
     * Damage entry point for parts. Body hits go through hurtServer with the destroyed-weapon
     * multiplier; weapon hits reduce that weapon's own pool without the multiplier.
     */
    public boolean hurt(SaucerDamagePart part, ServerLevel level, DamageSource source, float amount) {
        if (part.weaponIndex() < 0) {
            return hurtServer(level, source, amount);
        }
        if (isInvulnerableTo(level, source) || !isAlive() || !Float.isFinite(amount) || amount <= 0.0F) {
            return false;
        }
        // Hits on an already destroyed weapon are ignored and report failure.
        if (isWeaponDestroyed(part.weaponIndex())) {
            return false;
        }

        int index = part.weaponIndex();
        float before = getWeaponHealth(index);
        float maxHealth = getWeaponMaxHealth();
        float next = Math.max(0.0F, before - amount);
        entityData.set(DATA_PART_HEALTH.get(index), next);
        // Health is split into quarter bands for logging; with an 80 pool, 70 to 55 goes from band
        // ceil(3.5) = 4 to ceil(2.75) = 3 and is logged.
        int beforeBand = maxHealth <= 0.0F ? 0 : Mth.ceil(before / maxHealth * 4.0F);
        int nextBand = maxHealth <= 0.0F ? 0 : Mth.ceil(next / maxHealth * 4.0F);
        if (next == 0.0F || nextBand < beforeBand) {
            LOGGER.debug("Saucer weapon health changed boss={} weapon={} damage={} health={}/{}", getId(), FlyingSaucerWeapon.values()[index], amount, next, maxHealth);
        }
        // Broadcasts entity event 2 for every accepted weapon hit.
        level().broadcastEntityEvent(this, (byte)2);

        // On destruction the weapon stops targeting, and the body loses 10% of max health, still
        // held by the summon floor, so breaking a weapon cannot kill the boss above 25% health.
        if (next == 0.0F) {
            clearWeaponTarget(index);
            float bodyBefore = getHealth();
            setHealth(bodyBefore - getMaxHealth() * PART_DESTROY_BODY_DAMAGE);
            keepSummonThreshold(bodyBefore);
            LOGGER.info("Saucer weapon destroyed boss={} weapon={} bodyHealth={}/{}", getId(), FlyingSaucerWeapon.values()[index], getHealth(), getMaxHealth());
            Vec3 destroyedPos = part.position();
            level().playSound(null, destroyedPos.x, destroyedPos.y, destroyedPos.z,
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.5F, 0.7F);
            if (level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.EXPLOSION, destroyedPos.x, destroyedPos.y, destroyedPos.z,
                    3, 0.4, 0.4, 0.4, 0.0);
                serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, destroyedPos.x, destroyedPos.y, destroyedPos.z,
                    8, 0.6, 0.6, 0.6, 0.05);
                serverLevel.sendParticles(ParticleTypes.LAVA, destroyedPos.x, destroyedPos.y, destroyedPos.z,
                    6, 0.5, 0.5, 0.5, 0.0);
            }
            // setHealth alone may leave the boss at zero health, so die is called here when part
            // destruction brought it down.
            if (isDeadOrDying()) {
                die(source);
            }
        }
        return true;
    }

    public Optional<UUID> getBossBarId() {
        String id = entityData.get(DATA_BOSS_BAR_ID);
        // Empty until the server writes the id; an unset string yields an empty Optional rather
        // than a parse.
        return id.isEmpty() ? Optional.empty() : Optional.of(UUID.fromString(id));
    }

    public static float weaponHealthFor(double bossMaxHealth) {
        // Example: a 300 max health boss gives each weapon 300 * 0.26666668 ≈ 80.
        return (float)bossMaxHealth * WEAPON_HEALTH_RATIO;
    }

    public float getWeaponMaxHealth() {
        return weaponHealthFor(getMaxHealth());
    }

    public float getWeaponHealth(int index) {
        return entityData.get(DATA_PART_HEALTH.get(index));
    }

    public boolean isWeaponDestroyed(int index) {
        // Out-of-range indexes count as not destroyed rather than throwing.
        return index >= 0 && index < FlyingSaucerWeapon.values().length && getWeaponHealth(index) <= 0.0F;
    }

    public float getWeaponYawDegrees(FlyingSaucerWeapon weapon) {
        return entityData.get(DATA_WEAPON_YAW.get(weapon.ordinal()));
    }

    public float getWeaponPitchDegrees(FlyingSaucerWeapon weapon) {
        return entityData.get(DATA_WEAPON_PITCH.get(weapon.ordinal()));
    }

    @Override
    public void tick() {
        // Old part positions are saved before movement so each part can interpolate from last
        // tick.
        for (SaucerDamagePart part : parts) {
            part.setOldPosAndRot();
        }
        // Parts are repositioned after super.tick moves the body; clients run this too, using the
        // synced turret angles.
        super.tick();
        updatePartPositions();
        if (level().isClientSide()) {
            return;
        }

        // Bar progress is the health fraction, or 0 when max health is not positive.
        bossEvent.setProgress(getMaxHealth() <= 0.0F ? 0.0F : getHealth() / getMaxHealth());
        if (tickCount % TARGET_UPDATE_INTERVAL == 0) {
            updateWeaponTargets();
        }
        // Weapons run before summon and laser so this tick's fire uses the targets just refreshed.
        updateWeapons();
        updateSummon();
        updateLaser();
        updateFlight();
    }

    /**
     * Collects candidates once in a box TARGET_RANGE beyond the body, then for each live weapon
     * picks the candidate closest to that turret's yaw pivot. The range check is spherical from
     * the pivot, and line of sight is checked from the boss itself, not from the turret.
     */
    private void updateWeaponTargets() {
        List<LivingEntity> candidates = level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(TARGET_RANGE), this::canTarget);
        Matrix4d bodyWorld = WeaponMount.modelToWorld(position(), yBodyRot, getModelScale());
        WeaponPose pose = WeaponPose.forModel("flying_saucer_boss");
        for (FlyingSaucerWeapon weapon : FlyingSaucerWeapon.values()) {
            int index = weapon.ordinal();
            if (isWeaponDestroyed(index)) {
                clearWeaponTarget(index);
                continue;
            }

            Matrix4d parent = pose.parentTransform(weapon.mount(), bodyWorld, null, 0.0);
            Vec3 pivot = WeaponMount.transform(parent, weapon.mount().yawPivot());
            LivingEntity previous = weaponTargets[index];
            LivingEntity selected = candidates.stream()
                .filter(target -> target.distanceToSqr(pivot) <= TARGET_RANGE * TARGET_RANGE)
                .filter(this::hasLineOfSight)
                .min(Comparator.comparingDouble(target -> target.distanceToSqr(pivot)))
                .orElse(null);
            weaponTargets[index] = selected;
            if (previous != selected) {
                LOGGER.debug("Saucer weapon target changed boss={} weapon={} target={}", getId(), weapon, selected == null ? -1 : selected.getId());
            }
        }
    }

    /**
     * Eligible targets are living players, MilitaryDrone entities, and hostile mobs that are not
     * AnimatedHostileMob subclasses, excluding allies and anything canAttack rejects.
     */
    private boolean canTarget(LivingEntity target) {
        return target != this
            && target.isAlive()
            && canAttack(target)
            && !isAlliedTo(target)
            && (
                target instanceof Player
                    || target instanceof MilitaryDrone
                    || target instanceof Mob mob && mob instanceof Enemy && !(mob instanceof AnimatedHostileMob)
            );
    }

    /**
     * Per weapon: turns the turret toward its target, starts a salvo once aligned and off
     * cooldown, then fires shots on the weapon's tick schedule.
     */
    private void updateWeapons() {
        WeaponPose pose = WeaponPose.forModel("flying_saucer_boss");
        Matrix4d bodyWorld = WeaponMount.modelToWorld(position(), yBodyRot, getModelScale());
        for (FlyingSaucerWeapon weapon : FlyingSaucerWeapon.values()) {
            int index = weapon.ordinal();
            if (isWeaponDestroyed(index)) {
                cancelBurst(index);
                continue;
            }

            // During a salvo the weapon keeps its locked target even if the periodic retarget
            // chose another.
            LivingEntity target = burstActive[index] ? burstTargets[index] : weaponTargets[index];
            if (target == null
                || !target.isAlive()
                || !canTarget(target)
                || distanceToSqr(target) > TARGET_RANGE * TARGET_RANGE
                || !hasLineOfSight(target)) {
                // Losing the target mid-salvo cancels it and imposes a 10-tick wait before the
                // next one can start.
                if (burstActive[index]) {
                    cancelBurst(index);
                    nextBurstTick[index] = tickCount + 10;
                }
                continue;
            }

            WeaponMount mount = weapon.mount();
            Matrix4d parent = pose.parentTransform(mount, bodyWorld, null, 0.0);
            Vec3 muzzle = pose.bonePivot(weapon.muzzleBone(0));
            RadialWeaponAim.Angles desired = RadialWeaponAim.aim(
                parent,
                mount.yawPivot(),
                mount.pitchPivot(),
                muzzle,
                target.getBoundingBox().getCenter()
            );
            // Turrets turn at most 8 degrees of yaw and 5 of pitch per tick toward the desired
            // angles.
            float yaw = Mth.approachDegrees(getWeaponYawDegrees(weapon), desired.yawDegrees(), 8.0F);
            float pitch = Mth.approachDegrees(getWeaponPitchDegrees(weapon), desired.pitchDegrees(), 5.0F);
            entityData.set(DATA_WEAPON_YAW.get(index), yaw);
            entityData.set(DATA_WEAPON_PITCH.get(index), pitch);
            // Firing waits until both angles are within 4 degrees; a scheduled shot missed this
            // way fires late on the first aligned tick instead of being skipped.
            if (Math.abs(Mth.wrapDegrees(yaw - desired.yawDegrees())) > 4.0F
                || Math.abs(Mth.wrapDegrees(pitch - desired.pitchDegrees())) > 4.0F) {
                continue;
            }

            // A salvo only starts once aligned and cooldown has passed; the first shot comes at
            // the schedule's first offset, for example 4 ticks later for the machine gun.
            if (!burstActive[index]) {
                if (tickCount >= nextBurstTick[index]) {
                    burstActive[index] = true;
                    burstTargets[index] = target;
                    burstStartTick[index] = tickCount;
                    burstShotIndex[index] = 0;
                    int[] shotSchedule = shotSchedule(weapon);
                    nextShotTick[index] = tickCount + shotSchedule[0];
                    LOGGER.debug("Saucer weapon salvo started boss={} weapon={} target={} shots={}", getId(), weapon, target.getId(), weapon.isMissile() ? MISSILE_SHOT_TICKS.length : GATLING_SHOT_TICKS.length * MISSILE_SHOT_TICKS.length);
                }
                continue;
            }

            if (tickCount < nextShotTick[index]) {
                continue;
            }

            int shot = burstShotIndex[index];
            if (weapon.isMissile()) {
                // Each missile leaves from the muzzle bone given by its shot index, placed with
                // the turret's current aim.
                Matrix4d aimed = aimedWeaponTransform(pose, parent, mount, yaw, pitch, weapon);
                muzzle = WeaponMount.transform(aimed, pose.bonePivot(weapon.muzzleBone(shot)));
                fireMissile(weapon, target, shot, muzzle);
            } else {
                fireMachineGunVolley(pose, parent, mount, weapon, target, yaw, pitch);
            }
            burstShotIndex[index]++;
            int[] shotSchedule = shotSchedule(weapon);
            // After the last shot the cooldown counts from the salvo start. Example for the
            // machine gun: started at T, last volley at T + 22, next salvo no earlier than T + 46,
            // or now if that tick already passed.
            if (burstShotIndex[index] >= shotSchedule.length) {
                int cooldownReadyTick = burstStartTick[index] + (weapon.isMissile() ? MISSILE_COOLDOWN : GATLING_COOLDOWN);
                cancelBurst(index);
                nextBurstTick[index] = Math.max(tickCount, cooldownReadyTick);
            } else {
                // The next shot is the gap between consecutive schedule offsets after the actual
                // firing tick, so a late shot delays every later one; a missile shot fired at
                // offset 12 sets the next one 4 ticks later.
                int previousShotTick = shotSchedule[shot];
                int nextShotOffset = shotSchedule[shot + 1];
                nextShotTick[index] = tickCount + (nextShotOffset - previousShotTick);
            }
        }
    }

    private int[] shotSchedule(FlyingSaucerWeapon weapon) {
        return weapon.isMissile() ? MISSILE_SHOT_TICKS : GATLING_SHOT_TICKS;
    }

    /**
     * Builds the turret transform from the synced yaw and pitch; weapons with a barrel bone also
     * spin it about the X axis around the barrel pivot by 0.48 radians per tick of entity age.
     */
    private Matrix4d aimedWeaponTransform(WeaponPose pose, Matrix4d parent, WeaponMount mount, float yaw, float pitch, FlyingSaucerWeapon weapon) {
        Matrix4d aimed = RadialWeaponAim.transform(parent, mount.yawPivot(), mount.pitchPivot(), yaw, pitch);
        if (weapon.barrelBone() != null) {
            Vec3 barrel = pose.bonePivot(weapon.barrelBone());
            double spin = tickCount * 0.48;
            // Translating to the pivot, rotating, then translating back makes the spin turn about
            // the barrel pivot rather than the model origin.
            aimed.translate(barrel.x, barrel.y, barrel.z)
                .rotateX(spin)
                .translate(-barrel.x, -barrel.y, -barrel.z);
        }
        return aimed;
    }

    private void fireMachineGunVolley(WeaponPose pose, Matrix4d parent, WeaponMount mount, FlyingSaucerWeapon weapon, LivingEntity target, float yaw, float pitch) {
        Vec3 baseTarget = target.getBoundingBox().getCenter();
        // Builds an orthonormal frame around the direction from the body centre to the target
        // centre, used to spread the volley.
        Vec3 forward = baseTarget.subtract(getBoundingBox().getCenter()).normalize();
        // If the two centres coincide, normalize yields a zero vector, so the look direction is
        // used instead.
        if (forward.lengthSqr() < 1.0e-6) {
            forward = getLookAngle().normalize();
        }
        // The helper axis switches to +Z when forward is nearly vertical, so the cross product
        // cannot vanish.
        Vec3 side = Math.abs(forward.y) > 0.95 ? new Vec3(0.0, 0.0, 1.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 right = forward.cross(side).normalize();
        Vec3 up = right.cross(forward).normalize();
        // The ring starts at a random angle with a random radius between 0.8 and 2.2 blocks, so
        // consecutive volleys scatter differently.
        double start = random.nextDouble() * Math.PI * 2.0;
        double spread = 0.8 + random.nextDouble() * 1.4;

        // Each of the six barrels aims at a point on a ring around the target.
        Matrix4d aimed = aimedWeaponTransform(pose, parent, mount, yaw, pitch, weapon);
        for (int i = 0; i < 6; i++) {
            // Six points spaced 60 degrees apart around the ring.
            double angle = start + i * Math.PI / 3.0;
            Vec3 muzzle = WeaponMount.transform(aimed, pose.bonePivot(weapon.muzzleBone(i)));
            Vec3 offsetTarget = baseTarget
                .add(right.scale(Math.cos(angle) * spread))
                .add(up.scale(Math.sin(angle) * spread));
            fireProjectile(weapon, target, muzzle, offsetTarget, i);
        }
    }

    private void fireMissile(FlyingSaucerWeapon weapon, LivingEntity target, int shot, Vec3 muzzle) {
        // Missiles aim straight at the target's centre with no spread.
        Vec3 targetPoint = target.getBoundingBox().getCenter();
        fireProjectile(weapon, target, muzzle, targetPoint, shot);
    }

    private void fireProjectile(FlyingSaucerWeapon weapon, LivingEntity target, Vec3 muzzle, Vec3 targetPoint, int shot) {
        // Projectiles travel from the muzzle toward the chosen point with no inaccuracy, at 1.8
        // for missiles and 1.45 for machine-gun rounds.
        Vec3 velocity = targetPoint.subtract(muzzle).normalize();
        MechProjectile projectile = new MechProjectile(
            ModEntities.MECH_PROJECTILE.get(),
            level(),
            this,
            weapon.isMissile(),
            !weapon.isMissile(),
            false,
            weapon.isMissile() ? 5.0F : 2.0F
        );
        projectile.setPos(muzzle.x, muzzle.y, muzzle.z);
        float speed = weapon.isMissile()
            ? 1.8F
            : 1.45F;
        projectile.shoot(velocity.x, velocity.y, velocity.z, speed, 0.0F);
        level().addFreshEntity(projectile);
        if (weapon.isMissile()) {
            LOGGER.debug("Saucer missile launch boss={} weapon={} shot={} bone={} spawn=({}, {}, {}) target=({}, {}, {})",
                getId(), weapon, shot, weapon.muzzleBone(shot),
                muzzle.x, muzzle.y, muzzle.z,
                target.getX(), target.getY(), target.getZ());
        }
    }

    /**
     * Advances the laser cycle one tick. Idle: counts down the cooldown, then starts charging once
     * no summon is running or pending and the target is below the boss. Active: retraces the beam,
     * deals pulse damage, drives the shockwaves, and finally resets and starts a 240-tick
     * cooldown.
     */
    private void updateLaser() {
        int tick = getLaserTick();
        if (tick == 0) {
            // The cooldown only runs down while the laser is idle.
            if (laserCooldown > 0) {
                laserCooldown--;
            } else if (getSummonTick() == 0 && pendingSummonKind() == SUMMON_NONE) {
                LivingEntity target = getTarget();
                if (target != null && target.isAlive() && canTarget(target) && isAboveLaserTarget(target)) {
                    entityData.set(DATA_LASER_TICK, 1);
                    waveHits.clear();
                    level().playSound(null, getX(), getY(), getZ(),
                        SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 4.0F, 0.6F);
                    LOGGER.debug("Saucer ground laser charging boss={} target={}", getId(), target.getId());
                }
            }
            return;
        }

        Vec3 origin = getLaserOrigin();
        // The beam is traced straight down up to 64 blocks from the beam origin, stopping at block
        // colliders or any fluid, every active tick so the impact follows the hovering boss.
        BlockHitResult beam = level().clip(new ClipContext(
            origin,
            origin.subtract(0.0, LASER_RANGE, 0.0),
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.ANY,
            this
        ));
        Vec3 impact = beam.getLocation();
        entityData.set(DATA_LASER_IMPACT, new Vector3f((float)impact.x, (float)impact.y, (float)impact.z));

        // fire is negative during charging, 0 on the first firing tick, and rises to 90 at the end
        // of the cycle.
        int fire = tick - LASER_CHARGE_TICKS;
        if (fire == 0) {
            level().playSound(null, impact.x, impact.y, impact.z,
                SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 5.0F, 0.55F);
            LOGGER.debug("Saucer ground laser fired boss={} impact=({}, {}, {})", getId(), impact.x, impact.y, impact.z);
        }

        // Beam damage pulses every 5 ticks of the 60-tick firing window, 12 pulses in all, hitting
        // anything in a 1.3-block-radius column from just below the impact up to the origin
        // height.
        if (fire >= 0 && fire < LASER_FIRE_TICKS && fire % 5 == 0) {
            AABB beamBox = new AABB(origin.x - LASER_BEAM_RADIUS, impact.y - 0.5, origin.z - LASER_BEAM_RADIUS,
                origin.x + LASER_BEAM_RADIUS, origin.y, origin.z + LASER_BEAM_RADIUS);
            for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class, beamBox, this::canTarget)) {
                if (victim.hurtOrSimulate(damageSources().mobAttack(this), LASER_BEAM_DAMAGE)) {
                    victim.igniteForSeconds(3.0F);
                }
            }
        }

        // Ground explosions at fire 0, 12, 24, 36 and 48, with pitch rising from 0.5 to 0.5 + 48 /
        // 60 * 0.3 = 0.74.
        if (fire >= 0 && fire < LASER_FIRE_TICKS && fire % 12 == 0) {
            level().playSound(null, impact.x, impact.y, impact.z,
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.2F,
                0.5F + fire / (float)LASER_FIRE_TICKS * 0.3F);
            if (level() instanceof ServerLevel serverLevel) {
                BlockState groundState = level().getBlockState(BlockPos.containing(impact.x, impact.y - 0.1, impact.z));
                // Block-break particles only appear when the block just under the impact is not
                // air.
                if (!groundState.isAir()) {
                    serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, groundState),
                        impact.x, impact.y + 0.1, impact.z, 24, 1.2, 0.1, 1.2, 0.25);
                }
            }
        }

        // Wave index n starts at fire = 12n and is active for ages 1 to 29, so the last one ends
        // at fire 77, well before tick 120.
        for (int index = 0; index < WAVE_COUNT; index++) {
            int age = fire - index * WAVE_INTERVAL;
            if (age < 1 || age >= WAVE_LIFETIME) {
                continue;
            }
            // Each tick a wave damages only the ring between its previous and current radius, with
            // 0.6 blocks of slack on each side and 2.5 blocks of vertical tolerance.
            float inner = waveRadius(age - 1);
            float outer = waveRadius(age);
            AABB waveBox = new AABB(impact, impact).inflate(outer + 0.5, 2.5, outer + 0.5);
            for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class, waveBox, this::canTarget)) {
                double dx = victim.getX() - impact.x;
                double dz = victim.getZ() - impact.z;
                double distance = Math.sqrt(dx * dx + dz * dz);
                // One hit per entity per wave.
                long hitKey = (long)victim.getId() << 8 | index;
                // The id is shifted 8 bits with the wave index in the low bits, so index 0 to 4
                // never collides between entities; the set check means one hit per entity per
                // wave.
                if (distance < inner - 0.6 || distance > outer + 0.6 || Math.abs(victim.getY() - impact.y) > 2.5 || !waveHits.add(hitKey)) {
                    continue;
                }
                if (victim.hurtOrSimulate(damageSources().mobAttack(this), WAVE_DAMAGE)) {
                    // Passing the negated offset makes knockback push the victim away from the
                    // impact point.
                    victim.knockback(1.1, -dx, -dz);
                    // Marks the velocity change so it is sent to clients.
                    victim.hurtMarked = true;
                }
            }
        }

        // Dying mid-cycle ends the laser on the next tick; otherwise the cycle ends after tick
        // 120.
        if (tick < LASER_TOTAL_TICKS && isAlive()) {
            entityData.set(DATA_LASER_TICK, tick + 1);
        } else {
            entityData.set(DATA_LASER_TICK, 0);
            laserCooldown = LASER_COOLDOWN;
            waveHits.clear();
            LOGGER.debug("Saucer ground laser finished boss={}", getId());
        }
    }

    /**
     * Tank comes first: if health falls past 25% before the tank was summoned, the tank is pending
     * and the mech follows in a later cycle. A non-positive max health gives ratio 0, which counts
     * as below both thresholds.
     */
    private int pendingSummonKind() {
        float ratio = 0.0F;
        if (getMaxHealth() > 0.0F) {
            ratio = getHealth() / getMaxHealth();
        }
        if (ratio <= TANK_SUMMON_HEALTH_RATIO && !tankSummoned) {
            return SUMMON_TANK;
        }
        if (ratio <= MECH_SUMMON_HEALTH_RATIO && !mechSummoned) {
            return SUMMON_MECH;
        }
        return SUMMON_NONE;
    }

    /**
     * Runs the summon beam: starts when a kind is pending and the laser is idle, sounds at tick
     * 20, spawns at tick 50, and clears at tick 90. Death clears any running beam.
     */
    private void updateSummon() {
        int tick = getSummonTick();
        if (isDeadOrDying()) {
            if (tick != 0) {
                entityData.set(DATA_SUMMON_TICK, 0);
                entityData.set(DATA_SUMMON_KIND, SUMMON_NONE);
            }
            return;
        }
        if (tick == 0) {
            int kind = pendingSummonKind();
            // Because tankSummoned and mechSummoned are only set at spawn, the kind stays pending
            // through ticks 1 to 49 and also blocks the laser from starting.
            if (kind == SUMMON_NONE || getLaserTick() != 0) {
                return;
            }
            // The point and kind are synced before the tick starts so clients can draw the beam
            // from its first tick.
            Vec3 point = findSummonPoint();
            entityData.set(DATA_SUMMON_POINT, new Vector3f((float)point.x, (float)point.y, (float)point.z));
            entityData.set(DATA_SUMMON_KIND, kind);
            entityData.set(DATA_SUMMON_TICK, 1);
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 4.0F, 0.7F);
            LOGGER.debug("Saucer summon beam started boss={} kind={} point=({}, {}, {}) health={}/{}", getId(), kind, point.x, point.y, point.z, getHealth(), getMaxHealth());
            return;
        }

        if (tick == SUMMON_CHARGE_TICKS) {
            Vec3 point = getSummonPoint();
            level().playSound(null, point.x, point.y, point.z, SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 4.0F, 1.4F);
        }
        if (tick == SUMMON_SPAWN_TICK) {
            spawnReinforcement(getSummonKind(), getSummonPoint());
        }
        if (tick >= SUMMON_TOTAL_TICKS) {
            entityData.set(DATA_SUMMON_TICK, 0);
            entityData.set(DATA_SUMMON_KIND, SUMMON_NONE);
            LOGGER.debug("Saucer summon beam finished boss={}", getId());
            return;
        }
        entityData.set(DATA_SUMMON_TICK, tick + 1);
    }

    /**
     * Uses the same downward trace as the laser; if it hits nothing within 64 blocks, falls back
     * to the target's position, then the boss's own.
     */
    private Vec3 findSummonPoint() {
        Vec3 origin = getLaserOrigin();
        BlockHitResult ground = level().clip(new ClipContext(
            origin,
            origin.subtract(0.0, LASER_RANGE, 0.0),
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.ANY,
            this
        ));
        if (ground.getType() != HitResult.Type.MISS) {
            return ground.getLocation();
        }
        LivingEntity target = getTarget();
        if (target != null && target.isAlive()) {
            return target.position();
        }
        return position();
    }

    /**
     * Marks the kind as summoned before creation, so a failed create still uses up that summon.
     */
    private void spawnReinforcement(int kind, Vec3 point) {
        Mob reinforcement;
        if (kind == SUMMON_TANK) {
            tankSummoned = true;
            reinforcement = ModEntities.MECHANICAL_TANK.get().create(level(), EntitySpawnReason.MOB_SUMMONED);
        } else {
            mechSummoned = true;
            reinforcement = ModEntities.HEAVY_MECH.get().create(level(), EntitySpawnReason.MOB_SUMMONED);
        }
        if (reinforcement == null) {
            LOGGER.warn("Saucer summon failed to create entity boss={} kind={}", getId(), kind);
            return;
        }

        LivingEntity target = getTarget();
        float facing = random.nextFloat() * 360.0F;
        if (target != null && target.isAlive()) {
            // Converts the atan2 angle to Minecraft yaw by subtracting 90; a target due east (+X)
            // gives 0 - 90 = -90, which faces east.
            facing = (float)(Mth.atan2(target.getZ() - point.z, target.getX() - point.x) * (180.0F / (float)Math.PI)) - 90.0F;
        }
        reinforcement.setPos(point.x, point.y, point.z);
        reinforcement.setYRot(facing);
        reinforcement.setXRot(0.0F);
        reinforcement.setYHeadRot(facing);
        reinforcement.yBodyRot = facing;
        reinforcement.setPersistenceRequired();
        // Targets that other mechs ignore are not handed to the reinforcement.
        if (target != null && target.isAlive() && !AnimatedHostileMob.isIgnoredByOtherMechs(target)) {
            reinforcement.setTarget(target);
        }
        boolean added = level().addFreshEntity(reinforcement);
        level().playSound(null, point.x, point.y, point.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 3.0F, 0.6F);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.END_ROD, point.x, point.y + reinforcement.getBbHeight() * 0.5, point.z,
                16, reinforcement.getBbWidth() * 0.4, reinforcement.getBbHeight() * 0.4, reinforcement.getBbWidth() * 0.4, 0.04);
        }
        // Logs whether addFreshEntity accepted the entity; a rejected spawn is not retried.
        LOGGER.info("Saucer summoned reinforcement boss={} kind={} entity={} added={} target={}",
            getId(), kind, reinforcement.getId(), added, target == null ? -1 : target.getId());
    }

    public int getSummonTick() {
        return entityData.get(DATA_SUMMON_TICK);
    }

    public int getSummonKind() {
        return entityData.get(DATA_SUMMON_KIND);
    }

    public Vec3 getSummonPoint() {
        Vector3fc point = entityData.get(DATA_SUMMON_POINT);
        return new Vec3(point.x(), point.y(), point.z());
    }

    public static float summonHeight(int kind) {
        // 3.6 for SUMMON_MECH, 2.8 for any other value including SUMMON_NONE.
        return kind == SUMMON_MECH ? 3.6F : 2.8F;
    }

    public int getLaserTick() {
        return entityData.get(DATA_LASER_TICK);
    }

    public Vec3 getLaserImpact() {
        Vector3fc impact = entityData.get(DATA_LASER_IMPACT);
        return new Vec3(impact.x(), impact.y(), impact.z());
    }

    public Vec3 getLaserOrigin() {
        return getLaserOrigin(position());
    }

    /**
     * Places the model's beam_origin bone in the world at the given position, using the current
     * body yaw and model scale.
     */
    public Vec3 getLaserOrigin(Vec3 position) {
        Matrix4d modelToWorld = WeaponMount.modelToWorld(position, yBodyRot, getModelScale());
        WeaponPose pose = WeaponPose.forModel("flying_saucer_boss");
        return WeaponMount.transform(modelToWorld, pose.transformBonePoint("beam_origin", pose.bonePivot("beam_origin")));
    }

    /**
     * Example: a target 1.8 tall standing at y 64 gives a hover point of 64 + 0.9 + 12 = 76.9, and
     * the boss middle must be within 3 of that and within 2.5 blocks horizontally.
     */
    private boolean isAboveLaserTarget(LivingEntity target) {
        double horizontalDistance = Math.hypot(target.getX() - getX(), target.getZ() - getZ());
        double targetHeight = target.getY() + target.getBbHeight() * 0.5 + 12.0;
        double bossHeight = getY() + getBbHeight() * 0.5;
        return horizontalDistance <= LASER_ALIGN_DISTANCE
            && Math.abs(targetHeight - bossHeight) <= LASER_ALIGN_HEIGHT;
    }

    /**
     * Ease-out curve: t = age / 30 and the radius is 21 * (1 - (1 - t)^2); age 15 gives 21 * 0.75
     * = 15.75, age 30 or more gives 21.
     */
    public static float waveRadius(float age) {
        float t = Mth.clamp(age / WAVE_LIFETIME, 0.0F, 1.0F);
        return WAVE_MAX_RADIUS * (1.0F - (1.0F - t) * (1.0F - t));
    }

    /**
     * Sets the velocity each tick. It holds still while the laser fires or a summon runs, drifts
     * to a stop without a target, and otherwise steers horizontally and toward a hover height 12
     * blocks above the target's middle.
     */
    private void updateFlight() {
        int laser = getLaserTick();
        // During the 30 charge ticks the boss may still move to keep aligned; movement stops only
        // once firing begins.
        if (laser > LASER_CHARGE_TICKS || getSummonTick() > 0) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }

        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) {
            setDeltaMovement(getDeltaMovement().scale(0.92));
            return;
        }

        Vec3 horizontal = new Vec3(target.getX() - getX(), 0.0, target.getZ() - getZ());
        double distance = horizontal.length();
        // Aligning covers a running laser, and an idle laser whose cooldown has expired while no
        // summon is pending, so the boss flies over the target to set up the next laser.
        boolean aligningForLaser = laser > 0 || laserCooldown <= 0 && pendingSummonKind() == SUMMON_NONE;
        Vec3 desired;
        if (aligningForLaser) {
            if (distance > 0.4) {
                // Full speed 0.45 beyond 8 blocks, otherwise 0.14 per block capped at 0.36; at 2
                // blocks that is 0.28, and it stops within 0.4.
                double speed = distance > 8.0 ? 0.45 : Math.min(0.36, distance * 0.14);
                desired = horizontal.normalize().scale(speed);
            } else {
                desired = Vec3.ZERO;
            }
        } else if (distance > 34.0) {
            desired = horizontal.normalize().scale(0.28);
        } else if (distance < 14.0 && distance > 0.0001) {
            desired = horizontal.normalize().scale(-0.22);
        } else {
            // The circling direction depends on whether the entity id is even or odd.
            double side = (getId() & 1) == 0 ? 1.0 : -1.0;
            desired = new Vec3(-horizontal.z, 0.0, horizontal.x).normalize().scale(0.055 * side);
        }
        double targetY = target.getY() + target.getBbHeight() * 0.5 + 12.0;
        double verticalLimit = aligningForLaser ? 0.32 : 0.20;
        // Vertical speed is 0.06 per block of height error, clamped to 0.32 when aligning or 0.20
        // otherwise.
        double desiredYVelocity = Mth.clamp((targetY - (getY() + getBbHeight() * 0.5)) * 0.06, -verticalLimit, verticalLimit);
        // Blends 22% of the way toward the desired velocity each tick, smoothing turns and stops.
        Vec3 velocity = getDeltaMovement().lerp(new Vec3(desired.x, desiredYVelocity, desired.z), 0.22);
        setDeltaMovement(velocity);
    }

    /**
     * The body part sits at BODY_CENTER_Y above the entity; each weapon part sits at the average
     * of its six muzzle bone pivots under the aimed, barrel-spun transform.
     */
    private void updatePartPositions() {
        Matrix4d bodyWorld = WeaponMount.modelToWorld(position(), yBodyRot, getModelScale());
        parts[0].setPartPosition(getX(), getY() + BODY_CENTER_Y, getZ());
        WeaponPose pose = WeaponPose.forModel("flying_saucer_boss");
        for (FlyingSaucerWeapon weapon : FlyingSaucerWeapon.values()) {
            Matrix4d parent = pose.parentTransform(weapon.mount(), bodyWorld, null, 0.0);
            Matrix4d aimed = aimedWeaponTransform(pose, parent, weapon.mount(), getWeaponYawDegrees(weapon), getWeaponPitchDegrees(weapon), weapon);
            Vec3 center = Vec3.ZERO;
            for (int i = 0; i < 6; i++) {
                center = center.add(pose.bonePivot(weapon.muzzleBone(i)));
            }
            Vec3 world = WeaponMount.transform(aimed, center.scale(1.0 / 6.0));
            parts[WEAPON_PART_OFFSET + weapon.ordinal()].setPartPosition(world.x, world.y, world.z);
        }
    }

    private void clearWeaponTarget(int index) {
        weaponTargets[index] = null;
        cancelBurst(index);
    }

    /**
     * Leaves nextBurstTick and nextShotTick alone; callers that need a delay set nextBurstTick
     * themselves.
     */
    private void cancelBurst(int index) {
        burstTargets[index] = null;
        burstStartTick[index] = 0;
        burstShotIndex[index] = 0;
        burstActive[index] = false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        for (FlyingSaucerWeapon weapon : FlyingSaucerWeapon.values()) {
            // Keys use the weapon constant's name, so renaming a constant makes its stored health
            // fall back to full on load.
            output.putFloat("WeaponHealth_" + weapon.name(), getWeaponHealth(weapon.ordinal()));
        }
        output.putBoolean("TankSummoned", tankSummoned);
        output.putBoolean("MechSummoned", mechSummoned);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Laser cooldown, salvo state and summon phase are not saved, so they restart from their
        // field defaults on load.
        super.readAdditionalSaveData(input);
        float partMax = getWeaponMaxHealth();
        for (FlyingSaucerWeapon weapon : FlyingSaucerWeapon.values()) {
            String key = "WeaponHealth_" + weapon.name();
            float health = input.getFloatOr(key, partMax);
            // Missing keys mean full health, and stored values are clamped to the current pool,
            // which can shrink if the configured max health dropped.
            entityData.set(DATA_PART_HEALTH.get(weapon.ordinal()), Mth.clamp(health, 0.0F, partMax));
        }
        tankSummoned = input.getBooleanOr("TankSummoned", false);
        mechSummoned = input.getBooleanOr("MechSummoned", false);
    }

    /**
     * Sets every weapon pool to full for the current max health; called after max health is set.
     */
    private void fillWeaponHealth() {
        float partMax = getWeaponMaxHealth();
        for (int i = 0; i < FlyingSaucerWeapon.values().length; i++) {
            entityData.set(DATA_PART_HEALTH.get(i), partMax);
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        super.remove(reason);
        bossEvent.removeAllPlayers();
    }

    @Override
    protected String getMovementAnimation() {
        return null;
    }

    @Override
    protected String getIdleAnimation() {
        return null;
    }

    @Override
    protected Map<String, String> getActionAnimations() {
        return Map.of();
    }

    @Override
    public List<String> getAvailableActions(LivingEntity target, double distanceSquared) {
        return List.of();
    }

    @Override
    public int getActionDuration(String action) {
        return 0;
    }

    @Override
    public int getActionCooldown(String action) {
        return 0;
    }

    @Override
    protected void addExtraControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Plays the death animation while dying and stops the controller otherwise.
        AnimationController<FlyingSaucerBoss> death = new AnimationController<>("death", 0, state -> {
            if (isDeadOrDying()) {
                state.setAnimation(DEATH);
                return PlayState.CONTINUE;
            }
            return PlayState.STOP;
        });
        controllers.add(death);
    }

    @Override
    public double getCombatHoldDistance() {
        return 28.0;
    }

    @Override
    public double getChaseSpeed() {
        return 0.20;
    }

    @Override
    protected void onActionStarted(String action, LivingEntity target) {
    }

    @Override
    protected void onActionTick(String action, int actionTick, LivingEntity target) {
    }

    /**
     * Replaces the default death handling: parts keep following for 100 ticks, then on the server
     * a final explosion plays and the entity is removed. Clients only stop updating part positions
     * at that tick.
     */
    protected void tickDeath() {
        deathTime++;
        if (deathTime == 100) {
            if (level() instanceof ServerLevel serverLevel) {
                spawnFinalExplosion(serverLevel);
                remove(Entity.RemovalReason.KILLED);
            }
            return;
        }
        updatePartPositions();
    }

    /**
     * Sound and particles only; nothing is damaged and no blocks are affected.
     */
    private void spawnFinalExplosion(ServerLevel serverLevel) {
        double x = getX();
        double y = getY() + 2.0;
        double z = getZ();
        serverLevel.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 8.0F, 0.55F);
        serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y, z, 40, 3.0, 2.0, 3.0, 0.0);
        serverLevel.sendParticles(ParticleTypes.SMOKE, x, getY(), z, 120, 4.0, 2.0, 4.0, 0.08);
    }
}
