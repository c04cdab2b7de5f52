// Stand-in for Minecraft's ExplosionDamageCalculator: who an explosion hurts, how much, how hard it pushes.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class ExplosionDamageCalculator {
    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return true;
    }

    public float getKnockbackMultiplier(Entity entity) {
        return 1.0F;
    }

    public float getEntityDamageAmount(Explosion explosion, Entity entity, float exposure) {
        float reach = explosion.radius() * 2.0F;
        double impact = (1.0 - Math.sqrt(entity.distanceToSqr(explosion.center())) / reach) * exposure;
        return (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
    }
}
