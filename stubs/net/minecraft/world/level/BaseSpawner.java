// Stand-in for Minecraft's BaseSpawner: a spawner's logic; named by game tests only.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.ValueInput;

public abstract class BaseSpawner {
    public abstract void load(Level level, BlockPos pos, ValueInput input);

    public abstract void serverTick(ServerLevel level, BlockPos pos);
}
