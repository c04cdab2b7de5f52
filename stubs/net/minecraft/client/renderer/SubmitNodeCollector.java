// Stand-in for Minecraft's SubmitNodeCollector: receives what renderers submit for a frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public interface SubmitNodeCollector {
    /**
     * The game's collector offers many more submit methods.
     */
    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

    void submitModel(Identifier model, Identifier texture, PoseStack poseStack, List<String> changedBones, List<String> hiddenBones);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
