/*
 * Drives a small mechanical mob that bites nearby enemies and then blows itself up, and also acts
 * as a thrown projectile that blows up on contact. Every detonation path runs through
 * primeForDetonation, which marks the spider as self-destructing and zeroes its health so that
 * tickDeath plays the explode animation, sets off nearby spiders and flame crawlers, explodes, and
 * removes the entity. A summoner UUID, set by a summoning mob or by launchFromItem, drives ally
 * checks, attack filtering and which explosion damage rules apply. A positive supportTicks value
 * sets a timed lifetime that removes the spider without exploding.
 */
package com.hp.mechafauna.entity;

import com.mojang.logging.LogUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public final class MechanicalSpider extends MechanicalMob {
    private static final String BITE = "bite";
    private static final String DEATH = "overload";
    /**
     * A bite lasts 20 ticks and deals its damage only on tick 10, so an action that
     * shouldContinueAction cuts off earlier never lands.
     */
    private static final int BITE_DURATION_TICKS = 20;
    private static final int BITE_HIT_TICK = 10;
    private static final int DEATH_ANIMATION_TICKS = 40;
    /**
     * Death runs on deathTime: the animation starts at tick 1, the explosion fires at tick 31 and
     * the entity is removed at tick 40.
     */
    private static final int DEATH_EXPLOSION_TICK = 31;
    private static final int DEATH_CLEANUP_TICKS = 40;
    /**
     * A thrown spider that hits nothing and never collides still detonates once its flight counter
     * reaches this value.
     */
    private static final int THROWN_DETONATION_TIMEOUT_TICKS = 40;
    private static final float EXPLOSION_RADIUS = 3.0F;
    private static final float THROWN_EXPLOSION_RADIUS = 3.0F;
    private static final float THROWN_EXPLOSION_DAMAGE_MULTIPLIER = 1.5F;
    private static final double KNOCKBACK_RESISTANCE = 0.20;
    private static final double CHAIN_TRIGGER_RADIUS = 5.0;
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Shared by every thrown spider. Players take no damage and no knockback from it, and every
     * other entity takes 1.5 times the base explosion damage.
     */
    private static final ExplosionDamageCalculator THROWN_EXPLOSION_DAMAGE_CALCULATOR = new ExplosionDamageCalculator() {
        @Override
        public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
            if (entity instanceof Player) {
                LOGGER.debug("Thrown mechanical spider explosion excluded player damage target={}", entity.getId());
                return false;
            }
            return super.shouldDamageEntity(explosion, entity);
        }

        @Override
        public float getKnockbackMultiplier(Entity entity) {
            return entity instanceof Player ? 0.0F : super.getKnockbackMultiplier(entity);
        }

        @Override
        public float getEntityDamageAmount(Explosion explosion, Entity entity, float exposure) {
            // Scales whatever the base calculator returns, so a base hit of 8.0 becomes 12.0.
            return super.getEntityDamageAmount(explosion, entity, exposure) * THROWN_EXPLOSION_DAMAGE_MULTIPLIER;
        }
    };

    /**
     * Guards the explosion so it fires once, even though deathTime stays at or above the trigger
     * tick on every later death tick.
     */
    private boolean overloadExplosionTriggered;
    /**
     * Counts landed bites. The second one primes detonation.
     */
    private int successfulBites;
    private boolean selfDestructing;
    /**
     * The entity the dying spider steers toward and passes on to chained detonations. It can be
     * null when the spider had no target.
     */
    private LivingEntity overloadTarget;
    private UUID summonerUUID;
    /**
     * -1 means no time limit. Only values above zero count down, so a lifetime of 0 or less never
     * expires.
     */
    private int supportTicks = -1;
    private boolean thrownItemSpider;
    /**
     * Counts server ticks of thrown flight. The value 0 also marks the first travel call, which
     * logs the launch.
     */
    private int thrownItemTicks;

    public MechanicalSpider(EntityType<? extends MechanicalSpider> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("ThrownItemSpider", thrownItemSpider);
        output.putInt("ThrownItemTicks", thrownItemTicks);
        output.storeNullable("Summoner", UUIDUtil.CODEC, summonerUUID);
        // An unlimited or expired timer is left out of the save, and reading falls back to -1, so
        // such spiders load with no time limit.
        if (supportTicks > 0) {
            output.putInt("SupportTicks", supportTicks);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        thrownItemSpider = input.getBooleanOr("ThrownItemSpider", false);
        thrownItemTicks = input.getIntOr("ThrownItemTicks", 0);
        summonerUUID = input.read("Summoner", UUIDUtil.CODEC).orElse(null);
        supportTicks = input.getIntOr("SupportTicks", -1);
    }

    /**
     * Turns the spider into a projectile: AI is switched off, and travel and tick take over
     * movement and hit detection until it primes.
     */
    public void launchFromItem(UUID summonerUUID, Vec3 velocity) {
        this.summonerUUID = summonerUUID;
        this.thrownItemSpider = true;
        this.thrownItemTicks = 0;
        this.setNoAi(true);
        this.setDeltaMovement(velocity);
        LOGGER.debug(
            "Mechanical spider item launch entity={} summoner={} position={} velocity={}",
            getId(),
            summonerUUID,
            position(),
            velocity
        );
    }

    @Override
    public void travel(Vec3 input) {
        // While flying and not yet primed, the spider moves on its own velocity with drag and
        // gravity instead of walking physics. After priming it falls back to normal travel.
        if (thrownItemSpider && !selfDestructing) {
            if (!level().isClientSide() && thrownItemTicks == 0) {
                LOGGER.debug(
                    "Mechanical spider item flight started entity={} position={} velocity={} gravity={}",
                    getId(),
                    position(),
                    getDeltaMovement(),
                    getGravity()
                );
            }
            move(MoverType.SELF, getDeltaMovement());
            Vec3 velocity = getDeltaMovement();
            // Horizontal speed keeps 91% per tick and vertical speed loses gravity and then keeps
            // 98%. For example, an x speed of 1.0 becomes 0.91 and then 0.8281.
            setDeltaMovement(velocity.x * 0.91, (velocity.y - getGravity()) * 0.98, velocity.z * 0.91);
            return;
        }
        super.travel(input);
    }

    /**
     * Also makes the spider persistent, so the game's usual despawning does not remove it before
     * its timer does.
     */
    public void limitLife(int ticks) {
        supportTicks = ticks;
        setPersistenceRequired();
    }

    @Override
    public void tick() {
        // When the countdown reaches zero the spider is discarded before super.tick runs, so it
        // vanishes without a death sequence or explosion.
        if (!level().isClientSide() && supportTicks > 0) {
            supportTicks--;
            if (supportTicks == 0) {
                discard();
                return;
            }
        }

        // Position before this tick's movement, used below to build the volume swept during the
        // tick.
        double previousX = getX();
        double previousY = getY();
        double previousZ = getZ();
        super.tick();
        // Contact detection runs only on the server, only for a thrown spider still in flight.
        if (level().isClientSide() || !thrownItemSpider || selfDestructing || isDeadOrDying()) {
            return;
        }

        thrownItemTicks++;
        // Shifts the current box back to where it started this tick and joins both boxes, so fast
        // flight cannot skip past a target between ticks.
        AABB previousBounds = getBoundingBox().move(previousX - getX(), previousY - getY(), previousZ - getZ());
        AABB sweptBounds = previousBounds.minmax(getBoundingBox()).inflate(0.05);
        // Only living, hostile entities that other mechs do not ignore and that are not the
        // summoner count as hits. If several overlap, the nearest to the spider is chosen.
        LivingEntity hitTarget = level().getEntitiesOfClass(
            LivingEntity.class,
            sweptBounds,
            candidate -> candidate != this
                && candidate.isAlive()
                && candidate instanceof Enemy
                && !AnimatedHostileMob.isIgnoredByOtherMechs(candidate)
                && (summonerUUID == null || !summonerUUID.equals(candidate.getUUID()))
        ).stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
        if (hitTarget != null) {
            setTarget(hitTarget);
            primeForDetonation(hitTarget);
            return;
        }

        // Hitting terrain, landing or timing out also detonates, aimed at the current target,
        // which may be null.
        if (onGround() || horizontalCollision || verticalCollision || thrownItemTicks >= THROWN_DETONATION_TIMEOUT_TICKS) {
            primeForDetonation(getTarget());
        }
    }

    public void setSummonerUUID(UUID summonerUUID) {
        this.summonerUUID = summonerUUID;
    }

    public UUID getSummonerUUID() {
        return summonerUUID;
    }

    @Override
    protected boolean considersEntityAsAlly(Entity other) {
        // With a summoner, the summoner and anything samePlayerSummon matches count as allies, on
        // top of whatever the parent class allows.
        return (summonerUUID != null && (summonerUUID.equals(other.getUUID()) || samePlayerSummon(this, other)))
            || super.considersEntityAsAlly(other);
    }

    public boolean isSummonedBy(UUID summonerUUID) {
        return summonerUUID != null && summonerUUID.equals(this.summonerUUID);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // A summoned spider may attack only hostile mobs that are not its allies, and never a
        // player. Unsummoned spiders use the parent rules.
        if (summonerUUID != null && (target instanceof Player || !(target instanceof Enemy) || isAlliedTo(target))) {
            return false;
        }
        return super.canAttack(target);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack item = player.getItemInHand(hand);
        if (!item.is(Items.FLINT_AND_STEEL)) {
            return super.mobInteract(player, hand);
        }
        // A spider already counting down still consumes the click, but plays no sound and costs no
        // durability.
        if (selfDestructing || isDeadOrDying()) {
            return level().isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
        }

        level().playSound(player, getX(), getY(), getZ(), SoundEvents.FLINTANDSTEEL_USE, getSoundSource(), 1.0F, random.nextFloat() * 0.4F + 0.8F);
        // Durability is spent only on the server and only when this click actually primed the
        // spider.
        if (!level().isClientSide() && primeForDetonation(player)) {
            item.hurtAndBreak(1, player, hand.asEquipmentSlot());
        }
        return level().isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createAttributes(20.0, 0.31, 2.0, 26.0, KNOCKBACK_RESISTANCE);
    }

    @Override
    protected String getMovementAnimation() {
        return "animation.mechanical_spider.walk";
    }

    @Override
    protected String getIdleAnimation() {
        return "animation.mechanical_spider.idle";
    }

    @Override
    protected boolean shouldContinueAction(String action, int actionTick, LivingEntity target) {
        // A started bite keeps going while the target stays alive, visible and within 2.8 blocks,
        // slightly farther than the 2.5-block start range.
        return BITE.equals(action) && target.isAlive() && hasLineOfSight(target) && distanceToSqr(target) <= 2.8 * 2.8;
    }

    @Override
    protected Map<String, String> getActionAnimations() {
        return Map.of(BITE, "animation.mechanical_spider.attack", DEATH, "animation.mechanical_spider.explode");
    }

    @Override
    public List<String> getAvailableActions(LivingEntity target, double distanceSquared) {
        // 6.25 is 2.5 squared, so a bite is offered only within 2.5 blocks.
        return distanceSquared <= 6.25 ? List.of(BITE) : List.of();
    }

    @Override
    public int getActionDuration(String action) {
        return BITE_DURATION_TICKS;
    }

    @Override
    public int getActionCooldown(String action) {
        return 27;
    }

    @Override
    public double getCombatHoldDistance() {
        return 1.8;
    }

    @Override
    public double getChaseSpeed() {
        return 1.08;
    }

    @Override
    protected void onActionStarted(String action, LivingEntity target) {
    }

    @Override
    protected void onActionTick(String action, int actionTick, LivingEntity target) {
        // Counts only bites that damageTarget reports as landed at the hit tick. Missed bites do
        // not move the spider toward detonation.
        if (BITE.equals(action) && actionTick == BITE_HIT_TICK && damageTarget(target, 2.5F, 2.8 * 2.8)) {
            successfulBites++;
            if (successfulBites >= 2) {
                primeForDetonation(target);
            }
        }
    }

    /**
     * Returns false, and changes nothing, on the client or when the spider is already primed,
     * dying or removed. This is what keeps chained detonations from priming the same spider twice.
     */
    public boolean primeForDetonation(LivingEntity target) {
        if (level().isClientSide() || selfDestructing || isDeadOrDying() || isRemoved()) {
            return false;
        }

        selfDestructing = true;
        // Prefers the given target only if it is still alive, and otherwise the spider's current
        // target.
        overloadTarget = target != null && target.isAlive() ? target : getTarget();
        playSound(SoundEvents.CREEPER_PRIMED, 1.0F, 0.65F);
        gameEvent(GameEvent.PRIME_FUSE);
        // Zero health starts the death sequence that tickDeath runs, which holds the explosion.
        setHealth(0.0F);
        LOGGER.debug("Mechanical spider detonation primed entity={} target={}", getId(), overloadTarget == null ? -1 : overloadTarget.getId());
        return true;
    }

    /**
     * Returns null for an unsummoned spider. Otherwise it spares the summoner and samePlayerSummon
     * matches from both explosion damage and knockback.
     */
    private ExplosionDamageCalculator summonerExplosionCalculator() {
        if (summonerUUID == null) {
            return null;
        }
        // Copied into a local so the calculator keeps the summoner it was built with.
        UUID summoner = summonerUUID;
        return new ExplosionDamageCalculator() {
            @Override
            public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                return !summoner.equals(entity.getUUID())
                    && !MechanicalMob.samePlayerSummon(MechanicalSpider.this, entity)
                    && super.shouldDamageEntity(explosion, entity);
            }

            @Override
            public float getKnockbackMultiplier(Entity entity) {
                return summoner.equals(entity.getUUID()) || MechanicalMob.samePlayerSummon(MechanicalSpider.this, entity)
                    ? 0.0F
                    : super.getKnockbackMultiplier(entity);
            }
        };
    }

    @Override
    protected void tickDeath() {
        // Replaces the parent death handling and advances deathTime itself, so the timings in the
        // constants apply.
        deathTime++;
        // Only a primed spider with a live target creeps toward it, 0.12 blocks per tick on the
        // horizontal plane. A spider killed in other ways still explodes, but stays put.
        if (!level().isClientSide() && selfDestructing && overloadTarget != null && overloadTarget.isAlive()) {
            Vec3 direction = overloadTarget.position().subtract(position()).multiply(1.0, 0.0, 1.0);
            if (direction.lengthSqr() > 1.0E-6) {
                direction = direction.normalize();
                // Turns the direction into a yaw. A target straight along +Z gives atan2(1, 0) =
                // 90 degrees, minus 90, so the yaw is 0.
                float targetYaw = (float) (Math.atan2(direction.z, direction.x) * (180.0 / Math.PI)) - 90.0F;
                setYRot(targetYaw);
                setYBodyRot(targetYaw);
                setYHeadRot(targetYaw);
                move(MoverType.SELF, direction.scale(0.12));
            }
        }
        if (deathTime == 1 && !level().isClientSide()) {
            LOGGER.debug(
                "Mechanical spider death animation triggered entity={} selfDestructing={} animation=animation.mechanical_spider.explode",
                getId(),
                selfDestructing
            );
            triggerAnim("action", DEATH);
        }
        // Runs for any death, not only priming, because the check needs only the one-shot flag and
        // the tick.
        if (!level().isClientSide() && !overloadExplosionTriggered && deathTime >= DEATH_EXPLOSION_TICK) {
            overloadExplosionTriggered = true;
            double chainRadiusSquared = CHAIN_TRIGGER_RADIUS * CHAIN_TRIGGER_RADIUS;
            // The box search is square, so the distance check trims it to a true 5-block sphere.
            for (AnimatedHostileMob nearbyMob : level().getEntitiesOfClass(AnimatedHostileMob.class, getBoundingBox().inflate(CHAIN_TRIGGER_RADIUS))) {
                if (nearbyMob == this || nearbyMob.distanceToSqr(this) > chainRadiusSquared) {
                    continue;
                }
                if (nearbyMob instanceof MechanicalSpider spider) {
                    // Spiders for which samePlayerSummon holds are not set off. Other spiders and
                    // flame crawlers are primed toward the same target.
                    if (samePlayerSummon(this, spider)) {
                        continue;
                    }
                    spider.primeForDetonation(overloadTarget);
                } else if (nearbyMob instanceof FlameCrawler crawler) {
                    crawler.primeForDetonation(overloadTarget);
                }
            }
            // A thrown spider uses the static player-safe calculator, while any other spider uses
            // its summoner calculator, which may be null.
            float explosionRadius = thrownItemSpider ? THROWN_EXPLOSION_RADIUS : EXPLOSION_RADIUS;
            var calculator = thrownItemSpider ? THROWN_EXPLOSION_DAMAGE_CALCULATOR : summonerExplosionCalculator();
            if (thrownItemSpider) {
                LOGGER.debug(
                    "Thrown mechanical spider detonating entity={} radius={} rangeMultiplier=1.0 damageMultiplier={}",
                    getId(),
                    explosionRadius,
                    THROWN_EXPLOSION_DAMAGE_MULTIPLIER
                );
            }
            ExplosionEffects.explode(level(), this, null, calculator, getX(), getY() + 0.3, getZ(), explosionRadius);
        }
        // At tick 40 the server sends entity event 60 and removes the spider as killed. The
        // isRemoved check keeps this to a single removal.
        if (deathTime >= DEATH_CLEANUP_TICKS && !level().isClientSide() && !isRemoved()) {
            LOGGER.debug(
                "Mechanical spider death animation cleanup entity={} deathTime={} animationLengthTicks={}",
                getId(),
                deathTime,
                DEATH_CLEANUP_TICKS
            );
            level().broadcastEntityEvent(this, (byte) 60);
            remove(Entity.RemovalReason.KILLED);
        }
    }
}
