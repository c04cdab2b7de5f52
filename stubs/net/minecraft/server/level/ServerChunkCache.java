// Stand-in for Minecraft's ServerChunkCache: named by game tests only.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ServerChunkCache {
    public abstract ChunkGenerator getGenerator();

    public abstract RandomState randomState();
}
