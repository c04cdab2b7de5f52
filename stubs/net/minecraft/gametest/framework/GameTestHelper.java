// Stand-in for Minecraft's GameTestHelper: a running test's view of its placed structure; never made here.
package net.minecraft.gametest.framework;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * Every method is abstract in this stub; Minecraft's class implements them.
 */
public abstract class GameTestHelper {
    public abstract ServerLevel getLevel();

    public abstract BlockPos absolutePos(BlockPos relative);

    public abstract Vec3 absoluteVec(Vec3 relative);

    public abstract <T extends Entity> List<T> getEntities(EntityType<T> type);

    public abstract void assertTrue(boolean condition, String message);

    public abstract void assertBlockPresent(Block block, BlockPos relative);

    public abstract void succeed();
}
