/*
 * Solves yaw and pitch for a two-axis turret inside a posed parent transform, and rebuilds the
 * matching matrix. aim works backwards from a world target into parent space; transform applies
 * the resulting angles in the same order, yaw about the yaw pivot, then pitch about Z at the pitch
 * pivot.
 */
package com.hp.mechafauna.entity;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;

public final class RadialWeaponAim {
    private RadialWeaponAim() {
    }

    public static Angles aim(
            final Matrix4d parentToWorld,
            final Vec3 yawPivot,
            final Vec3 pitchPivot,
            final Vec3 muzzle,
            final Vec3 target
    ) {
        // Solve in the parent's local space around the yaw and pitch pivots.
        final Vec3 localTarget = WeaponMount.transform(new Matrix4d(parentToWorld).invert(), target);
        final double dx = localTarget.x - yawPivot.x;
        final double dz = localTarget.z - yawPivot.z;
        // Zero yaw points along local +X.
        final double yaw = Math.atan2(-dz, dx);
        final Matrix4d yawTransform = rotationY(yawPivot, yaw);
        final Vec3 afterYaw = WeaponMount.transform(new Matrix4d(yawTransform).invert(), localTarget);
        final double vertical = afterYaw.y - pitchPivot.y;
        final double horizontal = Math.hypot(afterYaw.x - pitchPivot.x, afterYaw.z - pitchPivot.z);
        final double radius = Math.hypot(horizontal, vertical);
        // Corrects for a muzzle off the pitch axis: with the muzzle 0.5 above the pivot and the
        // target 1 away level, asin(0.5) lowers pitch by 30 degrees; the floor on radius avoids
        // division by zero.
        final double muzzleOffset = Math.clamp((muzzle.y - pitchPivot.y) / Math.max(radius, 1.0e-6), -1.0, 1.0);
        final double pitch = Math.atan2(vertical, horizontal) - Math.asin(muzzleOffset);
        return new Angles((float) Math.toDegrees(yaw), (float) Math.toDegrees(pitch));
    }

    public static Matrix4d transform(
            final Matrix4d parentToWorld,
            final Vec3 yawPivot,
            final Vec3 pitchPivot,
            final float yawDegrees,
            final float pitchDegrees
    ) {
        return new Matrix4d(parentToWorld)
                .mul(rotationY(yawPivot, Math.toRadians(yawDegrees)))
                .translate(pitchPivot.x, pitchPivot.y, pitchPivot.z)
                .rotateZ(Math.toRadians(pitchDegrees))
                .translate(-pitchPivot.x, -pitchPivot.y, -pitchPivot.z);
    }

    private static Matrix4d rotationY(final Vec3 pivot, final double angle) {
        return new Matrix4d()
                .translate(pivot.x, pivot.y, pivot.z)
                .rotateY(angle)
                .translate(-pivot.x, -pivot.y, -pivot.z);
    }

    public record Angles(float yawDegrees, float pitchDegrees) {
    }
}
