package com.hp.mechafauna.entity;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.joml.Quaternionf;
import org.joml.Vector3d;

/**
 * A two-bone weapon chain on a model: a yaw bone, then a pitch bone, and the
 * muzzle point they carry. Pivots and muzzle are in model units (1/16 of a
 * block). aim() solves yaw and pitch analytically so the muzzle line passes
 * through a target.
 */
public record WeaponMount(
    String modelName,
    String yawBone,
    String pitchBone,
    Vec3 yawPivot,
    Vec3 pitchPivot,
    Vec3 muzzle
) {
    /** A model-space point with its X coordinate mirrored. */
    public static Vec3 point(double x, double y, double z) {
        // X is negated. For example, point(1, 2, 3) becomes (-1, 2, 3).
        return new Vec3(-x, y, z);
    }

    public static final WeaponMount DRONE_GUN = new WeaponMount(
        "mechanical_drone", "gun_yaw", "gun_pitch",
        point(0.0, 16.2, -2.0), point(0.0, 12.9, -2.0), point(0.0, 11.2, -13.7));

    public static final WeaponMount MILITARY_DRONE_GUN = new WeaponMount(
        "military_drone", "gun_yaw", "gun_pitch",
        point(-0.44592, 16.2, -2.0), point(-0.44592, 12.9, -2.0),
        point(-0.44592, 12.9, -12.08));

    public static final WeaponMount TANK_CANNON = new WeaponMount(
        "mechanical_tank", "turret", "cannon_pitch",
        point(0.0, 8.95, 1.0), point(0.0, 11.4, -4.9), point(0.0, 11.4, -22.95));

    public static final WeaponMount MECH_GUN = new WeaponMount(
        "heavy_mech", "gun_mount", "gun_pitch",
        point(-13.8, 38.3, 1.0), point(-21.0, 38.3, -1.0), point(-21.0, 38.3, -22.0));

    public static final WeaponMount MECH_MISSILES = new WeaponMount(
        "heavy_mech", "missile_mount", "missile_pitch",
        point(13.8, 38.5, 0.6), point(21.0, 38.5, -1.8), point(21.0, 38.5, -10.8));

    public static final WeaponMount FLAME_CRAWLER = new WeaponMount(
        "flame_crawler", "sprayer_yaw", "sprayer_pitch",
        point(0.0, 10.0, -8.8), point(0.0, 10.0, -10.0), point(0.0, 9.0, -24.15));

    public static final WeaponMount PRISM_LENS = new WeaponMount(
        "prism_sentinel", "lens_yaw", "lens_pitch",
        point(0.0, 12.15, -3.06), point(0.0, 12.15, -3.06), point(0.0, 12.15, -5.13));

    /**
     * Maps model space to world space: move to the body position, turn by the
     * body yaw, scale model units to blocks at the given model size and lift
     * the model by 0.16 units.
     */
    public static Matrix4d modelToWorld(Vec3 bodyPosition, float bodyYaw, double modelSize) {
        return new Matrix4d()
            .translate(bodyPosition.x, bodyPosition.y, bodyPosition.z)
            .rotateY(Math.toRadians(180.0 - bodyYaw))
            .scale(modelSize / 16.0)
            .translate(0.0, 0.16, 0.0);
    }

    public static Quaternionf projectileRotation(float yaw, float pitch) {
        // A yaw of 0 turns 180 degrees about Y before pitch is applied about X.
        return new Quaternionf()
            .rotationY((float) Math.toRadians(180.0 + yaw))
            .rotateX((float) Math.toRadians(pitch));
    }

    public static Vec3 transform(Matrix4d matrix, Vec3 point) {
        Vector3d transformed = matrix.transformPosition(new Vector3d(point.x, point.y, point.z));
        return new Vec3(transformed.x, transformed.y, transformed.z);
    }

    /**
     * Aims the mount so its muzzle points at a world-space target.
     *
     * Yaw is solved about the vertical through the yaw pivot, pitch about the
     * pitch pivot in the yawed frame; both account for the muzzle's offset
     * from its pivot. A target straight above or below a pivot yields 0 for
     * that angle.
     */
    public Aim aim(Matrix4d parentToWorld, Vec3 target) {
        // parentToWorld must be invertible, so the model size must be non-zero.
        Matrix4d worldToParent = new Matrix4d(parentToWorld).invert();
        Vec3 toTarget = transform(worldToParent, target);

        // Bearing to the target, corrected for the muzzle's sideways offset from the yaw pivot.
        Vec3 pivotToTarget = toTarget.subtract(yawPivot);
        double horizontal = pivotToTarget.horizontalDistance();
        double yaw;
        if (horizontal < 1.0e-6) {
            yaw = 0.0;
        } else {
            // This bearing is taken in the parent frame, where the muzzle faces negative Z at yaw
            // 0.
            double aim = Math.atan2(-pivotToTarget.x, -pivotToTarget.z);
            double arm = muzzle.x - yawPivot.x;
            // The asin term turns the bearing so an off-axis muzzle, not the pivot, lines up with
            // the target. An arm of 0 leaves the bearing unchanged. Clamping keeps asin defined
            // when the target is closer than the arm; the line then only approximately meets it.
            yaw = aim + Math.asin(Math.clamp(arm / horizontal, -1.0, 1.0));
        }

        Matrix4d yawTransform = new Matrix4d()
            .translate(yawPivot.x, yawPivot.y, yawPivot.z)
            .rotateY(yaw)
            .translate(-yawPivot.x, -yawPivot.y, -yawPivot.z);

        // Elevation in the yawed frame, corrected for the muzzle's height offset from the pitch pivot.
        Vec3 yawWorldTarget = transform(new Matrix4d(yawTransform).invert(), toTarget);
        Vec3 circleOffset = yawWorldTarget.subtract(pitchPivot);
        double planeRadius = Math.hypot(circleOffset.y, circleOffset.z);
        double pitch;
        if (planeRadius < 1.0e-6) {
            pitch = 0.0;
        } else {
            double aim = Math.atan2(circleOffset.y, -circleOffset.z);
            double arm = muzzle.y - pitchPivot.y;
            // This works like the yaw correction, but for the muzzle's height above or below the
            // pitch pivot.
            pitch = aim - Math.asin(Math.clamp(arm / planeRadius, -1.0, 1.0));
        }

        // Applied in order: parent to world, then yaw about its pivot, then pitch about its pivot.
        Matrix4d pitchTransform = new Matrix4d(parentToWorld)
            .mul(yawTransform)
            .translate(pitchPivot.x, pitchPivot.y, pitchPivot.z)
            .rotateX(pitch)
            .translate(-pitchPivot.x, -pitchPivot.y, -pitchPivot.z);
        return new Aim((float) yaw, (float) pitch, pitchTransform);
    }

    /**
     * A solved pose for the mount: yaw and pitch in radians plus the transform
     * from the pitched bone's model space to world space.
     */
    public record Aim(float yaw, float pitch, Matrix4d transform) {
        /** World-space position of a model-space point on the pitched bone. */
        public Vec3 muzzle(Vec3 modelPoint) {
            // modelPoint is in model units on the pitched bone.
            return WeaponMount.transform(transform, modelPoint);
        }
    }
}
