package com.hp.mechafauna.entity;

import com.hp.mechafauna.particle.ExplosionParticleOptions;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;

/**
 * Mech explosions: they hurt and knock back but set no fire and break no
 * blocks, and show the scaled explosion particle sized to the radius.
 */
public final class ExplosionEffects {
    private ExplosionEffects() {
    }

    public static void explode(
            Level level,
            @Nullable Entity source,
            @Nullable DamageSource damageSource,
            @Nullable ExplosionDamageCalculator calculator,
            double x,
            double y,
            double z,
            float radius
    ) {
        // Clients return at once. The server runs the explosion and sends the particle to them.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // false means no fire, and ExplosionInteraction.NONE leaves blocks intact.
        serverLevel.explode(source, damageSource, calculator, x, y, z, radius, false, Level.ExplosionInteraction.NONE);
        // One particle with no spread or speed is sent. Its size comes from the radius.
        serverLevel.sendParticles(new ExplosionParticleOptions(radius), x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
    }
}
