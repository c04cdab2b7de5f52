// Stand-in for Minecraft's RandomState: world generation noise; named by game tests only.
package net.minecraft.world.level.levelgen;

public abstract class RandomState {
}
