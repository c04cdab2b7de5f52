// Stand-in for Minecraft's PathNavigation: walks straight toward the wanted spot, no path finding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Vec3 target;
    protected double speedModifier;
    private int accuracy;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(x, y, z, 1, speed);
    }

    public boolean moveTo(double x, double y, double z, int accuracy, double speed) {
        target = new Vec3(x, y, z);
        this.accuracy = accuracy;
        speedModifier = speed;
        // Always true here, unlike Minecraft, which returns false when no path to the spot can be
        // built.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), 1, speed);
    }

    public void stop() {
        target = null;
    }

    public boolean isDone() {
        return target == null;
    }

    protected boolean reached() {
        double width = mob.getBbWidth();
        double reach = Math.max(accuracy, width > 0.75 ? width / 2.0 : 0.75 - width / 2.0);
        double dx = target.x - mob.getX(), dz = target.z - mob.getZ();
        return dx * dx + dz * dz < reach * reach && Math.abs(target.y - mob.getY()) < 1.0;
    }

    public void tick() {
        if (target == null) {
            return;
        }
        if (reached()) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speedModifier);
    }
}
