/*
 * Runs a large ranged mechanical mob that fires a cannon at targets up to 22 blocks away and calls
 * in reinforcements. On server ticks it summons two mechanical wolves once, when health first
 * drops to half, and every 100 ticks it tries to add a mechanical spider, up to three of its own
 * alive at once. Summoned spiders carry the tank's UUID, which both the cap count and the spiders'
 * own ally rules use. The cooldown and the half-health flag are saved, so a reload neither repeats
 * the wolves nor resets the spider timer.
 */
package com.hp.mechafauna.entity;

import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.hp.mechafauna.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.slf4j.Logger;

public final class MechanicalTank extends MechanicalMob {
    private static final String FIRE = "fire";
    private static final String MOVE = "animation.mechanical_tank.move";
    private static final String TURRET_TURN = "animation.mechanical_tank.turret_turn";
    private static final double MAX_HEALTH = 105.0;
    private static final double KNOCKBACK_RESISTANCE = 0.55;
    private static final int SPIDER_SUMMON_INTERVAL_TICKS = 100;
    private static final int MAX_SUMMONED_SPIDERS = 3;
    private static final double REINFORCEMENT_DISTANCE = 3.2;
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Applied as the scale attribute in createAttributes, which enlarges the model and hitbox.
     */
    public static final float MODEL_SCALE = 1.4422497F;
    /**
     * The first summon comes after a random 1 to 100 ticks, so tanks spawned together do not
     * summon in step.
     */
    private int spiderSummonCooldown = 1 + random.nextInt(SPIDER_SUMMON_INTERVAL_TICKS);
    /**
     * Saved, so the half-health wolves appear only once per tank, even across reloads or healing.
     */
    private boolean halfHealthReinforcementsSummoned;

    public MechanicalTank(EntityType<? extends MechanicalTank> entityType, Level level) {
        super(entityType, level);
        // Recomputes the hitbox so the scale attribute takes effect on creation, and again after
        // loading.
        refreshDimensions();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        // Fires on the first server tick with health at or below half. For example, with 105 max
        // health that is 52.5 or less.
        if (isAlive() && !halfHealthReinforcementsSummoned && getHealth() <= getMaxHealth() * 0.5F) {
            halfHealthReinforcementsSummoned = true;
            double firstAngle = random.nextDouble() * Math.PI * 2.0;
            summonMechanicalWolf(firstAngle);
            // The two wolves are placed on opposite sides of the tank, 3.2 blocks out, at a random
            // starting angle.
            summonMechanicalWolf(firstAngle + Math.PI);
            LOGGER.debug(
                "Mechanical tank half-health reinforcements summoned tank={} wolves=2 target={}",
                getId(),
                getTarget() == null ? -1 : getTarget().getId()
            );
        }
        // The cooldown drops once per living server tick. When it reaches zero, the tank counts
        // its own spiders before summoning.
        if (isAlive() && --spiderSummonCooldown <= 0) {
            int activeSummonedSpiders = 0;
            if (level() instanceof ServerLevel serverLevel) {
                // Scans every entity in the level, but stops as soon as three live spiders
                // summoned by this tank are found, since more do not change the result.
                for (var entity : serverLevel.getAllEntities()) {
                    if (entity instanceof MechanicalSpider spider && !spider.isRemoved() && spider.isSummonedBy(getUUID())) {
                        activeSummonedSpiders++;
                        if (activeSummonedSpiders >= MAX_SUMMONED_SPIDERS) {
                            break;
                        }
                    }
                }
            }
            if (activeSummonedSpiders < MAX_SUMMONED_SPIDERS) {
                summonMechanicalSpider();
            } else {
                LOGGER.debug(
                    "Mechanical tank spider summon skipped tank={} active={} cap={}",
                    getId(),
                    activeSummonedSpiders,
                    MAX_SUMMONED_SPIDERS
                );
            }
            // Reset even when the cap skipped the summon, so the next try comes a full 100 ticks
            // later.
            spiderSummonCooldown = SPIDER_SUMMON_INTERVAL_TICKS;
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("SpiderSummonCooldown", spiderSummonCooldown);
        output.putBoolean("HalfHealthReinforcementsSummoned", halfHealthReinforcementsSummoned);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // If the save has no cooldown, the random value from construction is kept.
        spiderSummonCooldown = input.getIntOr("SpiderSummonCooldown", spiderSummonCooldown);
        halfHealthReinforcementsSummoned = input.getBooleanOr("HalfHealthReinforcementsSummoned", false);
        refreshDimensions();
    }

    private void summonMechanicalWolf(double angle) {
        MechanicalWolf wolf = ModEntities.MECHANICAL_WOLF.get().create(level(), EntitySpawnReason.MOB_SUMMONED);
        if (wolf == null) {
            return;
        }

        double x = getX() + Math.cos(angle) * REINFORCEMENT_DISTANCE;
        double z = getZ() + Math.sin(angle) * REINFORCEMENT_DISTANCE;
        wolf.setPos(x, getY(), z);
        wolf.setYRot(random.nextFloat() * 360.0F);

        LivingEntity target = getTarget();
        // A new wolf gets the tank's target only if that target is alive and not ignored by other
        // mechs. Otherwise the wolf starts with no target.
        if (target != null && target.isAlive() && !AnimatedHostileMob.isIgnoredByOtherMechs(target)) {
            wolf.setTarget(target);
        }
        if (level().addFreshEntity(wolf)) {
            LOGGER.debug(
                "Mechanical tank summoned wolf tank={} wolf={} target={}",
                getId(),
                wolf.getId(),
                target == null ? -1 : target.getId()
            );
        }
    }

    private void summonMechanicalSpider() {
        MechanicalSpider spider = ModEntities.MECHANICAL_SPIDER.get().create(level(), EntitySpawnReason.MOB_SUMMONED);
        if (spider == null) {
            return;
        }

        double angle = random.nextDouble() * Math.PI * 2.0;
        double x = getX() + Math.cos(angle) * REINFORCEMENT_DISTANCE;
        double z = getZ() + Math.sin(angle) * REINFORCEMENT_DISTANCE;
        spider.setPos(x, getY(), z);
        spider.setYRot(random.nextFloat() * 360.0F);
        // Tags the spider as this tank's summon. The cap count in tick uses this, and the spider's
        // own ally and attack rules key off it.
        spider.setSummonerUUID(getUUID());

        LivingEntity target = getTarget();
        if (target != null && target.isAlive() && !AnimatedHostileMob.isIgnoredByOtherMechs(target)) {
            spider.setTarget(target);
        }
        if (level().addFreshEntity(spider)) {
            LOGGER.debug(
                "Mechanical tank summoned spider tank={} spider={} target={}",
                getId(),
                spider.getId(),
                target == null ? -1 : target.getId()
            );
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createAttributes(MAX_HEALTH, 0.38, 10.0, 36.0, KNOCKBACK_RESISTANCE)
            .add(Attributes.SCALE, MODEL_SCALE);
    }

    @Override
    protected String getMovementAnimation() {
        return MOVE;
    }

    @Override
    protected boolean shouldContinueAction(String action, int actionTick, LivingEntity target) {
        // 484 is 22 squared. Firing starts and continues only within 22 blocks, and a started shot
        // also needs line of sight to finish.
        return FIRE.equals(action) && target.isAlive() && hasLineOfSight(target) && distanceToSqr(target) <= 484.0;
    }

    @Override
    protected Map<String, String> getActionAnimations() {
        return Map.of(FIRE, "animation.mechanical_tank.fire");
    }

    @Override
    protected void addExtraControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Loops the idle turret sweep only while the tank has no combat target and no action
        // running. In any other state it stops.
        AnimationController<MechanicalTank> turret = new AnimationController<>("turret_scan", 0, state -> {
            if (hasCombatTarget() || isPerformingAction()) {
                return PlayState.STOP;
            }
            return state.setAndContinue(RawAnimation.begin().thenLoop(TURRET_TURN));
        });
        controllers.add(turret);
    }

    @Override
    public List<String> getAvailableActions(LivingEntity target, double distanceSquared) {
        return distanceSquared <= 484.0 ? List.of(FIRE) : List.of();
    }

    @Override
    public int getActionDuration(String action) {
        return 20;
    }

    @Override
    public int getActionCooldown(String action) {
        return 72;
    }

    @Override
    public double getCombatHoldDistance() {
        // The tank tries to hold about 8.5 blocks from its target and backs off inside 7.5.
        return 8.5;
    }

    @Override
    public double getCombatRetreatDistance() {
        return 7.5;
    }

    @Override
    public double getChaseSpeed() {
        return 0.86;
    }

    @Override
    public boolean canMoveDuringAction(String action) {
        return FIRE.equals(action);
    }

    @Override
    protected void onActionStarted(String action, LivingEntity target) {
        level().playSound(null, blockPosition(), SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.HOSTILE, 1.0F, 0.65F);
    }

    @Override
    protected void onActionTick(String action, int actionTick, LivingEntity target) {
        // The cannon fires on tick 10 of the 20-tick action, after the loading sound played when
        // the action started, and the tank may keep moving while it fires.
        if (FIRE.equals(action) && actionTick == 10) {
            level().playSound(null, blockPosition(), SoundEvents.CROSSBOW_SHOOT, SoundSource.HOSTILE, 1.6F, 0.55F);
            launchProjectile(target, WeaponMount.TANK_CANNON, WeaponMount.TANK_CANNON.muzzle(), false, false, 2.3, 0.0F);
        }
    }
}
