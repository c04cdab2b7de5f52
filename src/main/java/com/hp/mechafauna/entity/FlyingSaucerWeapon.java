package com.hp.mechafauna.entity;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * The four weapons around the saucer rim, gatlings and missile pods in turn.
 * Each turns on a yaw bone, then a pitch bone, and points outward along +x of
 * its mount at rest; a gatling also spins a barrel bone about that axis.
 * Bones are named after the constant: {@code front_gatling_yaw},
 * {@code front_gatling_pitch}, {@code front_gatling_barrel},
 * {@code front_gatling_muzzle_0} to {@code _5}.
 */
public enum FlyingSaucerWeapon {
    /**
     * Arguments are: missile, then x and z of the mount at y 50. The mounts sit 64 units out from
     * the center. Declaration order alternates gatling and pod.
     */
    FRONT_GATLING(false, 0.0, -64.0),
    RIGHT_MISSILE_POD(true, -64.0, 0.0),
    REAR_GATLING(false, 0.0, 64.0),
    LEFT_MISSILE_POD(true, 64.0, 0.0);

    private static final double MOUNT_Y = 50.0;

    private final boolean missile;
    private final String bone;
    private final WeaponMount mount;

    FlyingSaucerWeapon(boolean missile, double x, double z) {
        this.missile = missile;
        // Bone names come from the constant name; RIGHT_MISSILE_POD, for example, gives
        // right_missile_pod_yaw. Renaming a constant renames the bones it expects.
        this.bone = name().toLowerCase(Locale.ROOT);
        // For FRONT_GATLING the points are (0, 50, -64), (-4, 50, -64) and (-18, 50, -64). A
        // missile pod's last point lies 12 units back instead of 18.
        this.mount = new WeaponMount(
                "flying_saucer_boss",
                this.bone + "_yaw",
                this.bone + "_pitch",
                WeaponMount.point(x, MOUNT_Y, z),
                WeaponMount.point(x - 4.0, MOUNT_Y, z),
                WeaponMount.point(x - (missile ? 12.0 : 18.0), MOUNT_Y, z));
    }

    public WeaponMount mount() {
        return this.mount;
    }

    public String yawBone() {
        return this.mount.yawBone();
    }

    public String pitchBone() {
        return this.mount.pitchBone();
    }

    @Nullable
    public String barrelBone() {
        // Missile pods have no barrel bone.
        return this.missile ? null : this.bone + "_barrel";
    }

    /**
     * The index is not checked against the muzzles the model has.
     */
    public String muzzleBone(int index) {
        return this.bone + "_muzzle_" + index;
    }

    public boolean isMissile() {
        return this.missile;
    }
}
