// Stand-in for Minecraft's BiomeSource: named by game tests only.
package net.minecraft.world.level.biome;

public abstract class BiomeSource {
}
