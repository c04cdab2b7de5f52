// Stand-in for Minecraft's TooltipDisplay: which tooltip parts show.
package net.minecraft.world.item.component;

public final class TooltipDisplay {
}
