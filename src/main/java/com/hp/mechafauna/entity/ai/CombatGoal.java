/*
 * Runs a mob's fight with its current target every tick. Each tick it keeps looking and aiming at
 * the target and lets a running action continue. When the target is visible it starts the first
 * available action that is off cooldown; otherwise it moves to retreat, chase or hold position.
 * Action choice, timing and movement limits all come from AnimatedHostileMob; the goal keeps only
 * per-action cooldowns in ticks and a path refresh counter.
 */
package com.hp.mechafauna.entity.ai;

import com.hp.mechafauna.entity.AnimatedHostileMob;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public final class CombatGoal extends Goal {
    private final AnimatedHostileMob mob;
    /**
     * Remaining ticks per action name. Entries survive start and stop, and they count down only
     * while this goal ticks.
     */
    private final Map<String, Integer> cooldowns = new HashMap<>();
    /**
     * Ticks until the next path request. The retreat and chase branches share this counter.
     */
    private int pathRefreshTicks;

    public CombatGoal(AnimatedHostileMob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.mob.getTarget();
        return target != null && target.isAlive() && !this.mob.isDeadOrDying();
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        // Starting at zero makes the first movement tick request a path at once.
        this.pathRefreshTicks = 0;
    }

    @Override
    public void stop() {
        this.mob.getNavigation().stop();
        this.mob.cancelAction();
        this.pathRefreshTicks = 0;
    }

    @Override
    public void tick() {
        this.cooldowns.replaceAll((action, cooldown) -> Math.max(0, cooldown - 1));
        LivingEntity target = this.mob.getTarget();
        if (target == null || !target.isAlive()) {
            this.mob.getNavigation().stop();
            this.mob.cancelAction();
            return;
        }

        this.mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        this.mob.updateCombatAim();
        double distanceSquared = this.mob.distanceToSqr(target);
        // If the action ends inside tickAction, control falls through, so a new action can start
        // in the same tick.
        if (this.mob.isPerformingAction()) {
            this.mob.tickAction(target);
            if (this.mob.isPerformingAction()) {
                if (this.mob.canMoveDuringAction(this.mob.getActiveAction())) this.updateCombatMovement(target, distanceSquared);
                else this.mob.getNavigation().stop();
                return;
            }
        }

        if (this.mob.hasLineOfSight(target)) {
            // Actions are tried in the order the mob returns them. The cooldown is set as soon as
            // an action begins, so it counts from the start of that action.
            for (String action : this.mob.getAvailableActions(target, distanceSquared)) {
                if (this.cooldowns.getOrDefault(action, 0) == 0) {
                    if (!this.mob.canMoveDuringAction(action)) this.mob.getNavigation().stop();
                    this.mob.beginAction(action, target);
                    this.cooldowns.put(action, this.mob.getActionCooldown(action));
                    return;
                }
            }
        }
        this.updateCombatMovement(target, distanceSquared);
    }

    /**
     * Retreats horizontally when closer than the retreat distance; a distance of 0 or less turns
     * retreat off. Chases when beyond the hold distance or out of sight, and otherwise stops.
     */
    private void updateCombatMovement(LivingEntity target, double distanceSquared) {
        double distance = Math.sqrt(distanceSquared);
        double minimumDistance = this.mob.getCombatRetreatDistance();
        if (minimumDistance > 0.0 && distance < minimumDistance) {
            Vec3 retreat = this.mob.position().subtract(target.position()).multiply(1.0, 0.0, 1.0);
            // When the mob is almost exactly over the target there is no away direction, so it
            // backs off opposite to its look direction.
            if (retreat.lengthSqr() < 1.0E-6) retreat = this.mob.getLookAngle().multiply(-1.0, 0.0, -1.0);
            // Example: a retreat distance of 6 and a horizontal gap of 2 give 6 - 2 + 0.5 = 4.5
            // blocks. The move is never shorter than 1 block.
            double distanceToMove = Math.max(1.0, minimumDistance - retreat.horizontalDistance() + 0.5);
            Vec3 destination = this.mob.position().add(retreat.normalize().scale(distanceToMove));
            // Post-decrement: after a reset to 8, the next eight calls skip and the ninth repaths,
            // unless the current path finishes sooner.
            if (this.pathRefreshTicks-- <= 0 || this.mob.getNavigation().isDone()) {
                this.mob.getNavigation().moveTo(destination.x, destination.y, destination.z, 0, this.mob.getChaseSpeed());
                this.pathRefreshTicks = 8;
            }
            return;
        }
        if (distance > this.mob.getCombatHoldDistance() || !this.mob.hasLineOfSight(target)) {
            if (this.pathRefreshTicks-- <= 0 || this.mob.getNavigation().isDone()) {
                this.mob.getNavigation().moveTo(target, this.mob.getChaseSpeed());
                this.pathRefreshTicks = 8;
            }
        } else {
            this.mob.getNavigation().stop();
        }
    }
}
