// Stand-in for Minecraft's Particle: a client particle's position, age and lifetime.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random;
    protected double xo, yo, zo, x, y, z;
    protected int age, lifetime;
    public boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.random = level.getRandom();
        this.xo = this.x = x;
        this.yo = this.y = y;
        this.zo = this.z = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    /**
     * Only ages the particle, while Minecraft's tick also applies velocity, gravity and friction.
     */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
        }
    }

    public void remove() {
        removed = true;
    }
}
