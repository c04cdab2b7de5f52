/*
 * Renders mech projectiles in two ways. Ordinary projectiles go through geckolib with
 * MechProjectileModel, and laser tracers are drawn as crossed coloured quads with no model.
 * extractRenderState copies the entity, its interpolated yaw and pitch, and the tracer flags into
 * the state. Both applyRotations and the tracer path turn the pose with
 * WeaponMount.projectileRotation, so model and tracer face the same way for the same yaw and
 * pitch.
 */
package com.hp.mechafauna.client;

import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.hp.mechafauna.entity.MechProjectile;
import com.hp.mechafauna.entity.WeaponMount;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public final class MechProjectileRenderer
        extends GeoEntityRenderer<MechProjectile, MechEntityRenderState> {
    public MechProjectileRenderer(EntityRendererProvider.Context context) {
        super(context, new MechProjectileModel());
    }

    @Override
    public MechEntityRenderState createRenderState(MechProjectile entity, Void relatedObject) {
        return new MechEntityRenderState();
    }

    @Override
    public void extractRenderState(
            MechProjectile entity,
            MechEntityRenderState state,
            float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.projectile = entity;
        // rotLerp blends last tick's angle toward the current one by partialTick and wraps around
        // 360 degrees. For example, 350 to 10 at 0.5 gives 0 rather than sweeping back through
        // 180.
        state.yaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        state.pitch = Mth.rotLerp(partialTick, entity.xRotO, entity.getXRot());
        // The flags are copied here because submit only sees the state, not the entity.
        state.laser = entity.isLaserTracer();
        state.cyanLaser = entity.isCyanLaserTracer();
        state.prismLaser = entity.isPrismLaserTracer();
    }

    /**
     * Orients the geckolib model from the state's interpolated yaw and pitch, using the same
     * rotation the tracer path applies.
     */
    protected void applyRotations(
            RenderPassInfo<MechEntityRenderState> pass,
            PoseStack poseStack,
            float nativeScale) {
        poseStack.mulPose(WeaponMount.projectileRotation(
                pass.renderState().yaw,
                pass.renderState().pitch));
    }

    @Override
    public void submit(
            MechEntityRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState cameraRenderState) {
        // Non-laser projectiles take the normal geckolib path and return, so a tracer never draws
        // the model as well.
        if (!state.laser) {
            super.submit(state, poseStack, submitNodeCollector, cameraRenderState);
            return;
        }

        // The try/finally pops the rotation pushed here even if submission throws, so it cannot
        // leak into whatever is rendered next with this pose stack.
        poseStack.pushPose();
        try {
            poseStack.mulPose(WeaponMount.projectileRotation(state.yaw, state.pitch));

            submitNodeCollector.submitCustomGeometry(
                    poseStack,
                    RenderTypes.debugQuads(),
                    (pose, buffer) -> {
                        Matrix4f matrix = pose.pose();
                        // Red tracer by default, cyan for cyan and prism tracers
                        if (!state.cyanLaser && !state.prismLaser) {
                            // Each colour is two layers, a wide faint glow followed by a thin
                            // bright core. The red tracer uses half widths 0.09 and 0.028 with
                            // alphas 0.26 and 0.95. The cyan tracer uses 0.11 and 0.035 with
                            // alphas 0.34 and 0.98.
                            renderLaserLayer(buffer, matrix, 0.09F, 0.22F, 1.0F, 0.015F, 0.0F, 0.26F);
                            renderLaserLayer(buffer, matrix, 0.028F, 0.19F, 1.0F, 0.12F, 0.08F, 0.95F);
                        } else {
                            renderLaserLayer(buffer, matrix, 0.11F, 0.48F, 0.0F, 0.62F, 0.72F, 0.34F);
                            renderLaserLayer(buffer, matrix, 0.035F, 0.46F, 0.63F, 1.0F, 0.96F, 0.98F);
                        }
                    });
        } finally {
            poseStack.popPose();
        }
    }

    /**
     * Emits two quads of four vertices each: one flat in the XZ plane and one upright in the YZ
     * plane. Both stretch halfLength either way along Z, so the streak is visible from the side
     * and from above. With halfWidth 0.09 and halfLength 0.22, each quad is 0.18 wide and 0.44
     * long.
     */
    private static void renderLaserLayer(
            VertexConsumer buffer,
            Matrix4f pose,
            float halfWidth,
            float halfLength,
            float red,
            float green,
            float blue,
            float alpha) {
        buffer.addVertex(pose, -halfWidth, 0.0F, -halfLength).setColor(red, green, blue, alpha);
        buffer.addVertex(pose, halfWidth, 0.0F, -halfLength).setColor(red, green, blue, alpha);
        buffer.addVertex(pose, halfWidth, 0.0F, halfLength).setColor(red, green, blue, alpha);
        buffer.addVertex(pose, -halfWidth, 0.0F, halfLength).setColor(red, green, blue, alpha);
        buffer.addVertex(pose, 0.0F, -halfWidth, -halfLength).setColor(red, green, blue, alpha);
        buffer.addVertex(pose, 0.0F, halfWidth, -halfLength).setColor(red, green, blue, alpha);
        buffer.addVertex(pose, 0.0F, halfWidth, halfLength).setColor(red, green, blue, alpha);
        buffer.addVertex(pose, 0.0F, -halfWidth, halfLength).setColor(red, green, blue, alpha);
    }
}
