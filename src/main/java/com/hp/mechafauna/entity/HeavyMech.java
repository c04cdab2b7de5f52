/*
 * A heavy walking combat mob built on MechanicalMob with four named actions, offered by squared
 * distance to the target: backstep and stomp at close range, stomp or machine gun just beyond,
 * machine gun at mid range and missiles beyond 15 blocks. The overrides give the action table
 * (animations, durations, cooldowns and when to keep going), while onActionStarted and
 * onActionTick produce each action's effects at fixed tick numbers. The backstep keeps its own
 * movement state in two fields, which onActionStarted resets and tickBackstep advances, so a
 * backstep's ticks depend on that start having run first.
 */
package com.hp.mechafauna.entity;

import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class HeavyMech extends MechanicalMob {
    private static final String MACHINE_GUN = "machine_gun";
    private static final String MISSILE = "missile";
    private static final String STOMP = "stomp";
    private static final String BACKSTEP = "backstep";

    /**
     * Launch ticks for the missile action; each entry's position selects the muzzle at the same
     * index in MISSILE_MUZZLES, so the six ticks fire each pod once, all before the 54-tick
     * duration ends.
     */
    private static final int[] MISSILE_TICKS = new int[]{8, 12, 16, 21, 25, 30};
    /**
     * Ticks of a backstep at which it fires, six attacks within its 28-tick duration.
     */
    private static final int[] BACKSTEP_ATTACK_TICKS = new int[]{4, 8, 12, 16, 20, 24};
    /**
     * Inclusive start and end ticks of the three backward slides; a completed window asks move for
     * one block of travel in total.
     */
    private static final int[][] BACKSTEP_MOVE_WINDOWS = new int[][]{{2, 7}, {11, 16}, {20, 25}};
    /**
     * Six barrel offsets in three rows of two, the middle row set wider; each volley fires one
     * shot from every barrel.
     */
    private static final Vec3[] MACHINE_GUN_MUZZLES = new Vec3[]{
            WeaponMount.point(-19.7, 40.55, -22.0),
            WeaponMount.point(-22.3, 40.55, -22.0),
            WeaponMount.point(-18.4, 38.3, -22.0),
            WeaponMount.point(-23.6, 38.3, -22.0),
            WeaponMount.point(-19.7, 36.05, -22.0),
            WeaponMount.point(-22.3, 36.05, -22.0)
    };
    /**
     * Six pod offsets in two columns of three rows, picked in launch order by the missile action
     * and at random during a backstep.
     */
    private static final Vec3[] MISSILE_MUZZLES = new Vec3[]{
            WeaponMount.point(23.55, 42.5, -10.8),
            WeaponMount.point(18.45, 42.5, -10.8),
            WeaponMount.point(23.55, 38.5, -10.8),
            WeaponMount.point(18.45, 38.5, -10.8),
            WeaponMount.point(23.55, 34.5, -10.8),
            WeaponMount.point(18.45, 34.5, -10.8)
    };
    private static final double KNOCKBACK_RESISTANCE = 0.85;
    /**
     * Index of the backstep window now running; equal to the window count once all three are done.
     */
    private int backstepMoveIndex;
    /**
     * Eased fraction of the current window already moved, so each tick moves only the difference.
     */
    private double backstepMoveProgress;

    public HeavyMech(EntityType<? extends HeavyMech> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createAttributes(180.0, 0.23, 14.0, 40.0, KNOCKBACK_RESISTANCE);
    }

    @Override
    protected String getMovementAnimation() {
        return "animation.heavy_mech.walk";
    }

    @Override
    protected float getCombatTurnSpeed() {
        return 12.0F;
    }

    @Override
    protected boolean shouldContinueAction(String actionName, int tick, LivingEntity target) {
        if (!target.isAlive()) {
            return false;
        }
        double distanceSqr = distanceToSqr(target);
        return switch (actionName) {
            case MACHINE_GUN -> hasLineOfSight(target) && distanceSqr <= 18.0 * 18.0;
            case MISSILE -> hasLineOfSight(target);
            case STOMP -> distanceSqr <= 4.5 * 4.5;
            case BACKSTEP -> true;
            default -> false;
        };
    }

    @Override
    protected Map<String, String> getActionAnimations() {
        return Map.of(
                MACHINE_GUN, "animation.heavy_mech.machine_gun_fire",
                MISSILE, "animation.heavy_mech.missile_fire",
                STOMP, "animation.heavy_mech.stomp",
                BACKSTEP, "animation.heavy_mech.backstep"
        );
    }

    @Override
    public List<String> getAvailableActions(LivingEntity target, double distanceSqr) {
        // Thresholds are compared with squared distance: a target 4 blocks away gives 16, above
        // 3.6² = 12.96 but within 20.25, so stomp or machine gun is offered. The gun is offered up
        // to 15 blocks but continues up to 18.
        if (distanceSqr <= 3.6 * 3.6) {
            return List.of(BACKSTEP, STOMP);
        }
        if (distanceSqr <= 4.5 * 4.5) {
            return List.of(STOMP, MACHINE_GUN);
        }
        if (distanceSqr <= 15.0 * 15.0) {
            return List.of(MACHINE_GUN);
        }
        return List.of(MISSILE);
    }

    @Override
    public int getActionDuration(String actionName) {
        // Every fire tick used in onActionTick is below its action's duration, e.g. the last
        // missile at 30 of 54 and the stomp hit at 21 of 52; unknown names get 1.
        return switch (actionName) {
            case MACHINE_GUN -> 32;
            case MISSILE -> 54;
            case STOMP -> 52;
            case BACKSTEP -> 28;
            default -> 1;
        };
    }

    @Override
    public int getActionCooldown(String actionName) {
        return switch (actionName) {
            case MACHINE_GUN -> 46;
            case MISSILE -> 100;
            case STOMP -> 76;
            case BACKSTEP -> 110;
            default -> 20;
        };
    }

    @Override
    public double getCombatHoldDistance() {
        return 10.0;
    }

    @Override
    public double getChaseSpeed() {
        return 0.9;
    }

    @Override
    protected void onActionStarted(String actionName, LivingEntity target) {
        // Resetting here makes every backstep begin with the first window from zero progress; the
        // other actions only play a wind-up sound.
        if (BACKSTEP.equals(actionName)) {
            this.backstepMoveIndex = 0;
            this.backstepMoveProgress = 0.0;
        } else if (MACHINE_GUN.equals(actionName)) {
            this.level().playSound(null, this.blockPosition(), SoundEvents.CROSSBOW_SHOOT, SoundSource.HOSTILE, 1.5F, 0.7F);
        } else if (MISSILE.equals(actionName)) {
            this.level().playSound(null, this.blockPosition(), SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.HOSTILE, 1.5F, 0.55F);
        }
    }

    @Override
    protected void onActionTick(String actionName, int tick, LivingEntity target) {
        if (MACHINE_GUN.equals(actionName)) {
            // Even ticks from 4 to 22 give ten volleys of six shots, sixty shots per burst.
            if (tick >= 4 && tick <= 22 && tick % 2 == 0) {
                this.fireMachineGunVolley(target);
            }
        } else if (MISSILE.equals(actionName)) {
            if (this.isMissileLaunchTick(tick)) {
                this.launchPodMissileAtTick(target, tick);
            }
        } else if (STOMP.equals(actionName)) {
            // The stomp lands once, at tick 21.
            if (tick == 21) {
                this.damageNearby(3.8, 9.0F, 0.85);
                this.level().playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.8F, 0.65F);
                // Particles are sent only on the server, where the level is a ServerLevel.
                if (this.level() instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY() + 0.1, this.getZ(), 20, 1.5, 0.12, 1.5, 0.04);
                    serverLevel.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY() + 0.15, this.getZ(), 12, 1.1, 0.12, 1.1, 0.08);
                }
            }
        } else if (BACKSTEP.equals(actionName)) {
            this.tickBackstep(tick, target);
        }
    }

    private boolean isMissileLaunchTick(int tick) {
        for (int launchTick : MISSILE_TICKS) {
            if (tick == launchTick) {
                return true;
            }
        }
        return false;
    }

    private void launchPodMissileAtTick(LivingEntity target, int tick) {
        int index = 0;
        // Finds where the tick sits in MISSILE_TICKS, e.g. tick 21 gives index 3, the fourth
        // muzzle; a tick not in the table leaves index at 6 and the bounds check skips the launch.
        for (; index < MISSILE_TICKS.length; index++) {
            if (MISSILE_TICKS[index] == tick) {
                break;
            }
        }
        if (index < MISSILE_MUZZLES.length) {
            this.launchPodMissileFromIndex(target, index);
        }
    }

    private void launchPodMissileFromIndex(LivingEntity target, int index) {
        this.launchProjectile(target, WeaponMount.MECH_MISSILES, MISSILE_MUZZLES[index], true, false, 1.65, 0.0F);
        // Pitch varies randomly between 0.8 and 1.0 per launch.
        this.level().playSound(null, this.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.8F, 0.8F + this.random.nextFloat() * 0.2F);
    }

    // Each muzzle aims at a point on a ring around the target, so the volley spreads evenly.
    private void fireMachineGunVolley(LivingEntity target) {
        Vec3 targetCenter = target.getBoundingBox().getCenter();
        // Ring rotation and a radius between 0.8 and 2.2 are drawn anew for each volley.
        double baseAngle = this.random.nextDouble() * Math.PI * 2.0;
        double radius = 0.8 + this.random.nextDouble() * 1.4;
        Vec3 baseAim = targetCenter.subtract(this.getBoundingBox().getCenter()).normalize();
        // When both box centers coincide, normalize yields a zero vector, so the mech's look
        // direction is used as aim instead.
        if (baseAim.lengthSqr() < 1.0E-6) {
            baseAim = this.getLookAngle().normalize();
        }
        // The helper axis must not be nearly parallel to the aim, or the cross product would
        // collapse; a steep aim (|y| above 0.95) uses Z instead of Y.
        Vec3 right = Math.abs(baseAim.y) > 0.95 ? new Vec3(0.0, 0.0, 1.0) : new Vec3(0.0, 1.0, 0.0);
        right = baseAim.cross(right).normalize();
        // right and up form a basis perpendicular to the aim, so the ring lies in the plane facing
        // the shooter.
        Vec3 up = right.cross(baseAim).normalize();

        for (int i = 0; i < MACHINE_GUN_MUZZLES.length; i++) {
            Vec3 muzzle = MACHINE_GUN_MUZZLES[i];
            // Muzzles are spaced 2π/6, sixty degrees, apart on the ring.
            double angle = baseAngle + i * (Math.PI * 2.0 / MACHINE_GUN_MUZZLES.length);
            Vec3 targetPoint = targetCenter
                    .add(right.scale(Math.cos(angle) * radius))
                    .add(up.scale(Math.sin(angle) * radius));
            this.launchCyanLaser(target, WeaponMount.MECH_GUN, muzzle, targetPoint, 0.72, 1.1F);
        }
    }

    private void tickBackstep(int tick, LivingEntity target) {
        // The loop lets a window finish and then check the next one in the same tick; with gaps
        // between windows it breaks right away, so nothing moves on ticks 8 to 10.
        while (this.backstepMoveIndex < BACKSTEP_MOVE_WINDOWS.length) {
            int[] moveWindow = BACKSTEP_MOVE_WINDOWS[this.backstepMoveIndex];
            if (tick < moveWindow[0]) {
                break;
            }
            // The +1 makes the first tick of a window already move: window {2, 7} spans six ticks,
            // so tick 2 gives 1/6 and tick 7 gives 1, with later ticks clamped to 1.
            double progress = Math.min(1.0, (double) (tick - moveWindow[0] + 1) / (moveWindow[1] - moveWindow[0] + 1));
            // Smoothstep easing 3p² − 2p³; at p = 1/6 it gives about 0.074, so the slide starts
            // slowly and ends slowly.
            double smooth = progress * progress * (3.0 - 2.0 * progress);
            // Moving only the gain since last tick makes a window's steps add up to exactly the
            // eased total of one.
            double stepAmount = smooth - this.backstepMoveProgress;
            if (stepAmount > 0.0) {
                // The look vector's vertical part is zeroed before normalizing, so the slide stays
                // horizontal.
                Vec3 backward = this.getLookAngle().multiply(-1.0, 0.0, -1.0).normalize();
                this.move(MoverType.SELF, backward.scale(stepAmount));
                this.backstepMoveProgress = smooth;
            }
            // A finished window resets progress so the next window starts from zero.
            if (progress >= 1.0) {
                this.backstepMoveIndex++;
                this.backstepMoveProgress = 0.0;
                continue;
            }
            break;
        }

        if (this.isBackstepAttackTick(tick)) {
            // One attack tick in four on average launches a missile from a random pod; the rest
            // fire a full gun volley.
            if (this.random.nextInt(4) == 0) {
                this.launchPodMissileFromIndex(target, this.random.nextInt(MISSILE_MUZZLES.length));
            } else {
                this.level().playSound(null, this.blockPosition(), SoundEvents.CROSSBOW_SHOOT, SoundSource.HOSTILE, 1.0F, 0.65F);
                this.fireMachineGunVolley(target);
            }
        }
    }

    private boolean isBackstepAttackTick(int tick) {
        for (int attackTick : BACKSTEP_ATTACK_TICKS) {
            if (tick == attackTick) {
                return true;
            }
        }
        return false;
    }
}
