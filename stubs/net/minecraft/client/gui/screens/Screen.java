// Stand-in for Minecraft's Screen: an open GUI screen.
package net.minecraft.client.gui.screens;

/**
 * Empty; Minecraft's Screen has a title and widgets.
 */
public class Screen {
}
