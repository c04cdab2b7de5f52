// Stand-in for Minecraft's ChunkGenerator: named by game tests only.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.biome.BiomeSource;

public abstract class ChunkGenerator {
    public abstract BiomeSource getBiomeSource();
}
