/*
 * Supplies GeckoLib with the geometry, texture and animation of a mod mob chosen by a name string,
 * and adjusts bone snapshots each frame. applyBoneTransforms branches on the mob type to add
 * tick-driven spins, hide destroyed saucer weapons, tilt the prism sentinel, and call aimWeapon
 * for each weapon mount. aimWeapon picks a target point and builds a model-to-world matrix through
 * WeaponPose. The mount then turns that matrix into a yaw and pitch. Without a target, the aim
 * bones keep their animated rotation.
 */
package com.hp.mechafauna.client;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.hp.mechafauna.Mechafauna;
import com.hp.mechafauna.entity.AnimatedHostileMob;
import com.hp.mechafauna.entity.FlameCrawler;
import com.hp.mechafauna.entity.FlyingSaucerBoss;
import com.hp.mechafauna.entity.FlyingSaucerWeapon;
import com.hp.mechafauna.entity.HeavyMech;
import com.hp.mechafauna.entity.MechanicalDrone;
import com.hp.mechafauna.entity.MechanicalSpider;
import com.hp.mechafauna.entity.MechanicalTank;
import com.hp.mechafauna.entity.MilitaryDrone;
import com.hp.mechafauna.entity.PrismSentinel;
import com.hp.mechafauna.entity.WeaponMount;
import com.hp.mechafauna.entity.WeaponPose;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;

public final class MechModel<T extends AnimatedHostileMob> extends GeoModel<T> {
    private final Identifier model;
    private final Identifier texture;
    private final Identifier animation;
    private final String modelName;

    /**
     * The name becomes both the model id and the animation id in this mod's namespace, and the
     * texture path textures/entity/<name>.png; it also selects the WeaponPose used when aiming.
     */
    public MechModel(String modelName) {
        this.modelName = modelName;
        this.model = Identifier.fromNamespaceAndPath(Mechafauna.MOD_ID, modelName);
        this.texture = Identifier.fromNamespaceAndPath(Mechafauna.MOD_ID, "textures/entity/" + modelName + ".png");
        this.animation = Identifier.fromNamespaceAndPath(Mechafauna.MOD_ID, modelName);
    }

    @Override
    public Identifier getModelResource(GeoRenderState renderState) {
        return this.model;
    }

    @Override
    public Identifier getTextureResource(GeoRenderState renderState) {
        // Any other render state, or a null entity, falls through to the normal texture.
        if (renderState instanceof MechLivingRenderState mechState
                && mechState.entity instanceof MechanicalSpider spider
                && spider.isDeadOrDying()) {
            return Identifier.fromNamespaceAndPath(Mechafauna.MOD_ID, "textures/entity/mechanical_spider_overload.png");
        }
        return this.texture;
    }

    @Override
    public Identifier getAnimationResource(T animatable) {
        return this.animation;
    }

    public void applyBoneTransforms(RenderPassInfo<? extends MechLivingRenderState> pass, BoneSnapshots snapshots) {
        if (pass.renderState().entity instanceof AnimatedHostileMob mob) {
            float partialTicks = pass.renderState().getPartialTick();
            if (mob instanceof FlyingSaucerBoss boss) {
                // The spin is added to the animated rotation: at tickCount 40 with partial tick 0,
                // the rings gain 0.025 × 40 = 1.0 radian.
                snapshots.ifPresent("core_rings", core -> core.setRotY(core.getRotY()
                        + (boss.tickCount + partialTicks) * 0.025F));
                for (FlyingSaucerWeapon weapon : FlyingSaucerWeapon.values()) {
                    // The visibility flags are written every frame, so a weapon that stops
                    // reporting destroyed renders again.
                    boolean destroyed = boss.isWeaponDestroyed(weapon.ordinal());
                    snapshots.ifPresent(weapon.yawBone(), bone -> {
                        bone.skipRender(destroyed);
                        bone.skipChildrenRender(destroyed);
                    });
                    WeaponMount mount = weapon.mount();
                    // aimWeapon writes no bones for the saucer, so the result is applied here,
                    // with pitch on the Z axis instead of the X axis that other mobs use.
                    WeaponMount.Aim aim = this.aimWeapon(mob, mount, partialTicks, snapshots);
                    if (aim != null) {
                        snapshots.ifPresent(weapon.yawBone(), bone -> bone.setRotY(aim.yaw()));
                        snapshots.ifPresent(weapon.pitchBone(), bone -> bone.setRotZ(aim.pitch()));
                    }
                    // Only weapons with a barrel bone spin, at 0.48 radian per tick.
                    if (weapon.barrelBone() != null) {
                        snapshots.ifPresent(weapon.barrelBone(), bone -> bone.setRotX(
                                (boss.tickCount + partialTicks) * 0.48F));
                    }
                }
            } else if (mob instanceof MechanicalTank) {
                // The returned aim is ignored because aimWeapon has already written the mount's
                // bones.
                this.aimWeapon(mob, WeaponMount.TANK_CANNON, partialTicks, snapshots);
            } else if (mob instanceof MilitaryDrone) {
                this.aimWeapon(mob, WeaponMount.MILITARY_DRONE_GUN, partialTicks, snapshots);
                // The spin is added to the animated Z rotation and grows by 0.45 radian per tick.
                snapshots.ifPresent("gun_spin", gun -> gun.setRotZ(gun.getRotZ()
                        + (mob.tickCount + partialTicks) * 0.45F));
            } else if (mob instanceof MechanicalDrone) {
                this.aimWeapon(mob, WeaponMount.DRONE_GUN, partialTicks, snapshots);
            } else if (mob instanceof HeavyMech) {
                this.aimWeapon(mob, WeaponMount.MECH_GUN, partialTicks, snapshots);
                this.aimWeapon(mob, WeaponMount.MECH_MISSILES, partialTicks, snapshots);
            } else if (mob instanceof FlameCrawler) {
                this.aimWeapon(mob, WeaponMount.FLAME_CRAWLER, partialTicks, snapshots);
            } else if (mob instanceof PrismSentinel prism) {
                // The tilt and lens aim apply only during an action; otherwise the animated pose
                // stays unchanged.
                if (prism.isPerformingAction()) {
                    snapshots.ifPresent("body", body -> body.setRotX(body.getRotX()
                            + prism.getBodyTiltRadians(partialTicks)));
                    WeaponMount.Aim laserAim = prism.getLaserAim(partialTicks);
                    snapshots.ifPresent("lens_yaw", lens -> lens.setRotY(laserAim.yaw()));
                    snapshots.ifPresent("lens_pitch", lens -> lens.setRotX(laserAim.pitch()));
                }
            }
        }
    }

    private WeaponMount.Aim aimWeapon(
            AnimatedHostileMob mob,
            WeaponMount mount,
            float partialTicks,
            BoneSnapshots snapshots) {
        Vec3 target = null;
        // An owned drone flown by a player aims where the pilot looks: an eye at (0, 70, 0)
        // looking along +X gives a target of (48, 70, 0).
        if (mob instanceof MechanicalDrone drone && drone.isOwnedDrone()
                && drone.getControllingPassenger() instanceof Player pilot) {
            target = pilot.getEyePosition().add(pilot.getLookAngle().scale(48.0));
        } else {
            LivingEntity combatTarget = mob.getCombatTarget();
            if (combatTarget != null) {
                // Otherwise the aim goes to the middle of the target's box: a 1.8-tall target
                // standing at y 64 gives y 64.9.
                target = combatTarget.getPosition(partialTicks).add(0.0, combatTarget.getBbHeight() * 0.5, 0.0);
            }
        }
        // With no target this returns null and leaves the aim bones at their animated rotation;
        // the saucer loop checks for null.
        if (target == null) {
            return null;
        }
        // rotLerp interpolates the shorter way around the wrap, so a yaw moving from 350 to 10
        // passes through 0, not 180.
        float bodyYaw = Mth.rotLerp(partialTicks, mob.yBodyRotO, mob.yBodyRot);
        // Along with the world transform built from the interpolated position, body yaw and model
        // scale, this passes the current action's animation name (null when idle) and its elapsed
        // seconds.
        Matrix4d modelToWorld = WeaponPose.forModel(this.modelName).parentTransform(
                mount,
                WeaponMount.modelToWorld(mob.getPosition(partialTicks), bodyYaw, mob.getModelScale()),
                this.currentAnimation(mob),
                this.currentAnimationSeconds(mob, partialTicks));
        WeaponMount.Aim aim = mount.aim(modelToWorld, target);
        if (!(mob instanceof FlyingSaucerBoss)) {
            snapshots.ifPresent(mount.yawBone(), bone -> bone.setRotY(aim.yaw()));
            snapshots.ifPresent(mount.pitchBone(), bone -> bone.setRotX(aim.pitch()));
        }
        return aim;
    }

    /**
     * A null active action yields a null animation name instead of a lookup.
     */
    private String currentAnimation(AnimatedHostileMob mob) {
        String action = mob.getActiveAction();
        return action == null ? null : mob.getActionAnimation(action);
    }

    private double currentAnimationSeconds(AnimatedHostileMob mob, float partialTicks) {
        return mob.getActionAnimationSeconds(partialTicks);
    }
}
