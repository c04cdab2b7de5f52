// Stand-in for Minecraft's Biome: named by game tests only.
package net.minecraft.world.level.biome;

public abstract class Biome {
}
