// Stand-in for Minecraft's StructureTemplate: a placed scene, never loaded here.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplate {
}
