// Stand-in for Minecraft's StructurePiecesBuilder: named by game tests only.
package net.minecraft.world.level.levelgen.structure.pieces;

public abstract class StructurePiecesBuilder {
    public abstract boolean isEmpty();
}
