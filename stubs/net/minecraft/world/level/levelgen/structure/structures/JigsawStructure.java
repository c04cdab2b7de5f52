// Stand-in for Minecraft's JigsawStructure: named by game tests only.
package net.minecraft.world.level.levelgen.structure.structures;

import net.minecraft.world.level.levelgen.structure.Structure;

public abstract class JigsawStructure extends Structure {
}
