// Stand-in for Minecraft's ChatFormatting: the text colours the mod names.
package net.minecraft;

/**
 * Only three colours; vanilla has sixteen, plus styles.
 */
public enum ChatFormatting {
    GRAY,
    GOLD,
    RED
}
