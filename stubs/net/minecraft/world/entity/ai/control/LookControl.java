// Stand-in for Minecraft's LookControl: turns the head toward the wanted point, else back to the body.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed, xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX, wantedY, wantedZ;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMax, float xMax) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMax, xMax);
    }

    public void setLookAt(double x, double y, double z) {
        setLookAt(x, y, z, 10.0F, 40.0F);
    }

    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        yMaxRotSpeed = yMax;
        xMaxRotAngle = xMax;
        lookAtCooldown = 2;
    }

    public void tick() {
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            double dx = wantedX - mob.getX(), dy = wantedY - mob.getEyeY(), dz = wantedZ - mob.getZ();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            if (horizontal > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
                mob.yHeadRot = rotateTowards(mob.yHeadRot, (float)(Mth.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F, yMaxRotSpeed);
                mob.setXRot(rotateTowards(mob.getXRot(), (float)(-(Mth.atan2(dy, horizontal) * 180.0 / Math.PI)), xMaxRotAngle));
            }
        } else {
            mob.yHeadRot = rotateTowards(mob.yHeadRot, mob.yBodyRot, 10.0F);
        }
        // Here the head is always kept within 75 degrees of the body; Minecraft clamps only while
        // the mob navigates, using the mob's own head-turn limit.
        float turn = Mth.wrapDegrees(mob.yHeadRot - mob.yBodyRot);
        if (Math.abs(turn) > 75.0F) {
            mob.yHeadRot = mob.yBodyRot + Math.signum(turn) * 75.0F;
        }
    }

    protected float rotateTowards(float from, float to, float max) {
        return from + Mth.clamp(Mth.wrapDegrees(to - from), -max, max);
    }
}
