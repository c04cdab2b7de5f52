// Stand-in for Minecraft's Explosion: hurts and pushes the entities in reach, breaks no blocks.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final ServerLevel level;
    private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator calculator;
    private final Vec3 center;
    private final float radius;

    public Explosion(ServerLevel level, Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, Vec3 center, float radius) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource;
        this.calculator = calculator;
        this.center = center;
        this.radius = radius;
    }

    public float radius() {
        return radius;
    }

    public Vec3 center() {
        return center;
    }

    public void explode() {
        float reach = radius * 2.0F;
        // Entities are not asked ignoreExplosion, unlike Minecraft, which skips those that ignore
        // it.
        for (Entity entity : level.getEntities(source, new AABB(center, center).inflate(reach + 1.0))) {
            double distance = Math.sqrt(entity.distanceToSqr(center)) / reach;
            if (distance > 1.0) {
                continue;
            }
            boolean damage = calculator.shouldDamageEntity(this, entity);
            float knockback = calculator.getKnockbackMultiplier(entity);
            float exposure = damage || knockback != 0.0F ? seenPercent(entity) : 0.0F;
            if (damage) {
                entity.hurtServer(level, damageSource, calculator.getEntityDamageAmount(this, entity, exposure));
            }
            Vec3 push = entity.getEyePosition().subtract(center).normalize().scale((1.0 - distance) * exposure * knockback);
            entity.push(push.x, push.y, push.z);
        }
    }

    private float seenPercent(Entity entity) {
        AABB box = entity.getBoundingBox();
        int seen = 0;
        // Samples a fixed 3x3x3 grid of 27 box points, unlike Minecraft, whose spacing depends on
        // the box size and is offset to centre the grid.
        for (double fx = 0.0; fx <= 1.0; fx += 0.5) {
            for (double fy = 0.0; fy <= 1.0; fy += 0.5) {
                for (double fz = 0.0; fz <= 1.0; fz += 0.5) {
                    Vec3 point = new Vec3(Mth.lerp(fx, box.minX, box.maxX), Mth.lerp(fy, box.minY, box.maxY), Mth.lerp(fz, box.minZ, box.maxZ));
                    if (level.clip(new ClipContext(point, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).getType() == HitResult.Type.MISS) {
                        seen++;
                    }
                }
            }
        }
        return seen / 27.0F;
    }
}
