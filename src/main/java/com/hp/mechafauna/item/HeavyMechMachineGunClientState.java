package com.hp.mechafauna.item;

import com.geckolib.animatable.GeoItem;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Client-only helpers for the muzzle-flash visuals. */
final class HeavyMechMachineGunClientState {
    private HeavyMechMachineGunClientState() {
    }

    /** Returns whether an entity (or the local player in first person) is visibly firing this id. */
    static boolean isFiring(final long instanceId) {
        final Minecraft minecraft = Minecraft.getInstance();
        final Level level = minecraft.level;
        if (level == null) {
            return false;
        }
        // Long.MAX_VALUE is matched against the local player's own use of the gun.
        if (instanceId == Long.MAX_VALUE
                && minecraft.player != null
                && minecraft.player.isUsingItem()
                && minecraft.player.getUseItem().getItem() instanceof HeavyMechMachineGunItem) {
            return true;
        }
        // Otherwise every rendered entity is scanned on each call for a living entity using a gun
        // with this GeckoLib instance id.
        for (final Entity entity : level.entitiesForRendering()) {
            if (entity instanceof LivingEntity living && living.isUsingItem()
                    && living.getUseItem().getItem() instanceof HeavyMechMachineGunItem
                    && GeoItem.getId(living.getUseItem()) == instanceId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds flame and crit particles at the muzzle, only when the given player is
     * the local player.
     */
    static void spawnFirstPersonMuzzleFlash(final Level level, final Player player) {
        final Minecraft minecraft = Minecraft.getInstance();
        // A reference comparison, so other players' flashes are never produced here.
        if (minecraft.player != player) {
            return;
        }
        final Vec3 look = player.getLookAngle().normalize();
        final Vec3 muzzle = HeavyMechMachineGunItem.muzzlePosition(level, player, look);
        // The flame drifts slowly along the look direction, at 0.08 blocks per tick.
        level.addParticle(ParticleTypes.FLAME, muzzle.x, muzzle.y, muzzle.z, look.x * 0.08, look.y * 0.08, look.z * 0.08);
        for (int i = 0; i < 2; ++i) {
            // Each axis gets a random spread in [-0.09, 0.09) added to a base speed of 0.45 along
            // the look.
            final double spreadX = (level.getRandom().nextDouble() - 0.5) * 0.18;
            final double spreadY = (level.getRandom().nextDouble() - 0.5) * 0.18;
            final double spreadZ = (level.getRandom().nextDouble() - 0.5) * 0.18;
            level.addParticle(
                    ParticleTypes.CRIT,
                    muzzle.x,
                    muzzle.y,
                    muzzle.z,
                    look.x * 0.45 + spreadX,
                    look.y * 0.45 + spreadY,
                    look.z * 0.45 + spreadZ
            );
        }
    }
}
