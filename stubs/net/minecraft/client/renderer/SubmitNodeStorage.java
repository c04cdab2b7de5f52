// Stand-in for Minecraft's SubmitNodeStorage: records a frame's submissions (vertices, colours, models and their bones), draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public class SubmitNodeStorage implements SubmitNodeCollector {
    public int vertices, models;
    public final Set<String> renderTypes = new LinkedHashSet<>(), colors = new LinkedHashSet<>();
    public final List<String> changedBones = new ArrayList<>(), hiddenBones = new ArrayList<>();

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        renderTypes.add(renderType.name());
        renderer.render(poseStack.last(), new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices++;
                return this;
            }

            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                colors.add(String.format("%02x%02x%02x", red, green, blue));
                return this;
            }
        });
    }

    @Override
    public void submitModel(Identifier model, Identifier texture, PoseStack poseStack, List<String> changed, List<String> hidden) {
        models++;
        changedBones.addAll(changed);
        hiddenBones.addAll(hidden);
    }
}
