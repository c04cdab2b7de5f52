// Stand-in for Minecraft's GuiGraphicsExtractor: records the GUI's text and fills at their posed screen positions, draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final List<String> drawn = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void text(Font font, Component text, int x, int y, int color) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        drawn.add(String.format(Locale.ROOT, "text \"%s\" at %.1f,%.1f scale %.2f color %08x", text.getString(), at.x, at.y,
                pose.m00(), color));
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        Vector2f min = pose.transformPosition(minX, minY, new Vector2f());
        Vector2f max = pose.transformPosition(maxX, maxY, new Vector2f());
        drawn.add(String.format(Locale.ROOT, "fill %.0f,%.0f to %.0f,%.0f width %.0f color %08x", min.x, min.y, max.x, max.y,
                max.x - min.x, color));
    }
}
