// Stand-in for Minecraft's Font: text measuring, left to the GUI issue.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public int width(Component text) {
        throw new UnsupportedOperationException("stand-in");
    }
}
