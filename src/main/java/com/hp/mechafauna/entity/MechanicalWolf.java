/*
 * Configures a melee wolf variant of MechanicalMob with one "bite" action. The action is offered
 * within 2 blocks, growls when it starts, deals damage once on its 8th tick, and can end early
 * once the target escapes. The remaining overrides give fixed timing (18-tick action, 25-tick
 * cooldown), a 1.7 hold distance and a 1.18 chase speed. The movement animation switches from walk
 * to run while a combat target exists.
 */
package com.hp.mechafauna.entity;

import java.util.List;
import java.util.Map;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.wolf.WolfSoundVariants;
import net.minecraft.world.level.Level;

public final class MechanicalWolf extends MechanicalMob {
    private static final String BITE = "bite";
    private static final String WALK = "walk";
    private static final String RUN = "run";
    private static final int BITE_HIT_TICK = 8;
    private static final double KNOCKBACK_RESISTANCE = 0.15D;

    public MechanicalWolf(EntityType<? extends MechanicalWolf> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createAttributes(26.0D, 0.34D, 3.0D, 28.0D, KNOCKBACK_RESISTANCE);
    }

    @Override
    protected String getMovementAnimation() {
        return hasCombatTarget() ? RUN : WALK;
    }

    @Override
    protected int getActionTransitionTicks() {
        return 2;
    }

    @Override
    protected boolean shouldContinueAction(String action, int actionTick, LivingEntity target) {
        // Any of these cuts the bite short: the target is dead, out of sight, or farther than 2.6
        // blocks (6.76 squared).
        if (!target.isAlive() || !hasLineOfSight(target) || distanceToSqr(target) > 2.6D * 2.6D) {
            return false;
        }
        // The first 10 ticks run as long as the check above passes. After that the target must
        // stay within 1.9 blocks (3.61 = 1.9²). For example, at tick 12 a target 2.2 blocks away
        // (4.84) ends the action.
        return actionTick < 10 || distanceToSqr(target) <= 3.61D;
    }

    @Override
    protected Map<String, String> getActionAnimations() {
        return Map.of(BITE, "attack_bite");
    }

    @Override
    public List<String> getAvailableActions(LivingEntity target, double distanceSquared) {
        // 4.0 is 2 blocks squared. Beyond that the empty list offers no action at all.
        return distanceSquared <= 4.0D ? List.of(BITE) : List.of();
    }

    @Override
    public int getActionDuration(String action) {
        return 18;
    }

    @Override
    public int getActionCooldown(String action) {
        return 25;
    }

    @Override
    public double getCombatHoldDistance() {
        return 1.7D;
    }

    @Override
    public double getChaseSpeed() {
        return 1.18D;
    }

    @Override
    protected void onActionStarted(String action, LivingEntity target) {
        level().playSound(null, blockPosition(), SoundEvents.WOLF_SOUNDS.get(WolfSoundVariants.SoundSet.CLASSIC).adultSounds().growlSound().value(), SoundSource.HOSTILE, 0.7F, 0.8F);
    }

    @Override
    protected void onActionTick(String action, int actionTick, LivingEntity target) {
        // The equality check makes the hit land exactly once per bite. It passes 5.0 and a squared
        // distance of 2.8 blocks (7.84) to damageTarget.
        if (BITE.equals(action) && actionTick == BITE_HIT_TICK) {
            damageTarget(target, 5.0F, 2.8D * 2.8D);
        }
    }
}
