// Stand-in for Minecraft's FlyingPathNavigation: flies straight toward the wanted spot.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected boolean reached() {
        double reach = Math.max(1.0, mob.getBbWidth() / 2.0);
        return mob.distanceToSqr(target) < reach * reach;
    }
}
