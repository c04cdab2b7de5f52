// Stand-in for Minecraft's ThrowableProjectile: flies by its motion with gravity and drag, hitting blocks and entities.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    public void tick() {
        setOldPosAndRot();
        applyGravity();
        setDeltaMovement(getDeltaMovement().scale(isInWater() ? 0.8 : 0.99));
        HitResult hit = hitOnMove();
        setPos(hit.getType() != HitResult.Type.MISS ? hit.getLocation() : position().add(getDeltaMovement()));
        Vec3 motion = getDeltaMovement();
        if (motion.lengthSqr() > 1.0E-7) {
            setYRot((float)(Math.atan2(motion.x, motion.z) * 180.0 / Math.PI));
            setXRot((float)(Math.atan2(motion.y, motion.horizontalDistance()) * 180.0 / Math.PI));
        }
        super.tick();
        if (hit.getType() != HitResult.Type.MISS && isAlive()) {
            // The hit goes straight to onHit here; Minecraft first lets the struck entity deflect
            // the projectile.
            onHit(hit);
        }
    }

    private HitResult hitOnMove() {
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            to = hit.getLocation();
        }
        EntityHitResult nearest = null;
        double best = Double.MAX_VALUE;
        for (Entity entity : level().getEntities(this, getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0), this::canHitEntity)) {
            Vec3 point = entity.getBoundingBox().inflate(getBbWidth() / 2.0).clip(from, to).orElse(null);
            if (point != null && from.distanceToSqr(point) < best) {
                best = from.distanceToSqr(point);
                nearest = new EntityHitResult(entity, point);
            }
        }
        return nearest != null ? nearest : hit;
    }
}
