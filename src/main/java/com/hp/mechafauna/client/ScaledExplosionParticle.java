/*
 * Defines an explosion-style particle whose quad size follows a radius carried in
 * ExplosionParticleOptions. The Provider passes that radius and a shared sprite set into the
 * constructor. Each tick then advances the sprite frame by age until the short random lifetime
 * ends. The particle never moves and draws on the translucent layer with fixed light coordinates.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.particle.ExplosionParticleOptions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.RandomSource;

/** Vanilla-like explosion particle with a configurable initial size. */
public final class ScaledExplosionParticle extends SingleQuadParticle {
    /** Sprite set used to animate the explosion frames. */
    private final SpriteSet sprites;

    /** Creates a particle whose base quad is proportional to the requested radius. */
    private ScaledExplosionParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            float radius,
            SpriteSet sprites) {
        super(level, x, y, z, sprites.first());
        // Lifetime is 6 to 9 ticks.
        this.lifetime = 6 + this.random.nextInt(4);
        // One grey tint between 0.4 and 1.0 is applied to all three channels.
        float brightness = this.random.nextFloat() * 0.6F + 0.4F;
        this.rCol = brightness;
        this.gCol = brightness;
        this.bCol = brightness;
        // The quad spans twice the radius with a floor of 0.1, so radius 1.5 gives 3.0, and radius
        // 0.02, zero or a negative radius gives 0.1.
        this.quadSize = Math.max(0.1F, radius * 2.0F);
        this.sprites = sprites;
        // Selects the frame for age 0 so the first render already shows the right sprite.
        this.setSpriteFromAge(sprites);
    }

    protected int getLightCoords(float partialTick) {
        // Returns a fixed value regardless of the world light at the particle's position.
        return 15_728_880;
    }

    public void tick() {
        // Previous position equals the current one every tick, so interpolation never shifts the
        // stationary quad.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Post-increment compares the old age, so the particle is removed on the tick its age
        // reaches the lifetime; otherwise the sprite frame follows the new age.
        if (this.age++ >= this.lifetime) {
            this.remove();
        } else {
            this.setSpriteFromAge(this.sprites);
        }
    }

    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    /** Creates particles from scaled explosion parameters. */
    public static final class Provider
            implements ParticleProvider<ExplosionParticleOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public SingleQuadParticle createParticle(
                ExplosionParticleOptions options,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xSpeed,
                double ySpeed,
                double zSpeed,
                RandomSource random) {
            // Only the radius from the options is used; the speeds and the random source are
            // ignored.
            return new ScaledExplosionParticle(
                    level, x, y, z, options.radius(), this.sprites);
        }
    }
}
