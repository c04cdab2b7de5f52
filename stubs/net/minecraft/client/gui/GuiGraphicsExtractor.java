// Stand-in for Minecraft's GuiGraphicsExtractor: GUI drawing with a 2D pose stack; drawing left to the GUI issue.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void text(Font font, Component text, int x, int y, int color) {
        throw new UnsupportedOperationException("stand-in");
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        throw new UnsupportedOperationException("stand-in");
    }
}
