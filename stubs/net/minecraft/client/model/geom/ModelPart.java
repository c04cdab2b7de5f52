// Stand-in for Minecraft's ModelPart: a model bone's offset, rotation and named children.
package net.minecraft.client.model.geom;

import java.util.Map;

/**
 * Holds no cubes, where Minecraft's ModelPart also carries cubes to render.
 */
public class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new IllegalArgumentException("No child with name: " + name);
        }
        return child;
    }
}
