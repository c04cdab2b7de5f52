/*
 * Draws a prism beam entity as glowing geometry only, with no model and no shadow.
 * extractRenderState turns the beam's pitch and yaw into a unit direction and stores age and
 * length. submit builds a frame around that direction and reuses PrismSentinelRenderer's cylinder
 * and ring helpers. It draws three nested translucent cylinders from the entity's position, plus a
 * spinning ring at the far end, all scaled by a slow pulse.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.PrismBeam;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class PrismBeamRenderer
        extends EntityRenderer<PrismBeam, PrismBeamRenderState> {
    public PrismBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public PrismBeamRenderState createRenderState() {
        return new PrismBeamRenderState();
    }

    @Override
    public void extractRenderState(
            PrismBeam entity,
            PrismBeamRenderState state,
            float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Adding partialTick makes the age continuous between ticks, so the pulse and the ring
        // spin move smoothly.
        state.age = entity.tickCount + partialTick;
        state.direction = Vec3.directionFromRotation(entity.getBeamPitch(), entity.getBeamYaw());
        state.length = entity.getBeamLength();
    }

    @Override
    public void submit(
            PrismBeamRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState cameraRenderState) {
        super.submit(state, poseStack, submitNodeCollector, cameraRenderState);
        submitNodeCollector.submitCustomGeometry(
                poseStack,
                RenderTypes.lightning(),
                (pose, buffer) -> {
                    Matrix4f matrix = new Matrix4f(pose.pose());
                    // The sine is mapped from -1..1 to 0..1, so the pulse swings between 0.82 and
                    // 1.0. At age 0 it is 0.91.
                    float pulse = 0.82F + 0.18F * (0.5F + 0.5F * Mth.sin(state.age * 0.5F));
                    Vec3 forward = state.direction;
                    Vec3 up = new Vec3(0.0, 1.0, 0.0);
                    // forward × up nearly vanishes when the beam is close to vertical (|y| >
                    // 0.98), and normalizing it would be unstable, so the X axis is used instead.
                    // correctedUp then completes the frame around the beam.
                    Vec3 side = Math.abs(forward.y) > 0.98
                            ? new Vec3(1.0, 0.0, 0.0)
                            : forward.cross(up).normalize();
                    Vec3 correctedUp = side.cross(forward).normalize();
                    double length = state.length;

                    // Vec3.ZERO is the entity's own position in this pose. The layers narrow and
                    // grow more opaque toward the centre: radius 0.24, 0.12 and 0.043 with alpha
                    // 0.12, 0.36 and 0.92, each times the pulse.
                    PrismSentinelRenderer.cylinder(buffer, matrix, Vec3.ZERO, forward, side, correctedUp,
                            length, 0.24 * pulse, 0.15F, 0.40F, 1.0F, 0.12F * pulse);
                    PrismSentinelRenderer.cylinder(buffer, matrix, Vec3.ZERO, forward, side, correctedUp,
                            length, 0.12 * pulse, 0.08F, 0.78F, 1.0F, 0.36F * pulse);
                    PrismSentinelRenderer.cylinder(buffer, matrix, Vec3.ZERO, forward, side, correctedUp,
                            length, 0.043 * pulse, 0.80F, 1.0F, 1.0F, 0.92F * pulse);
                    // forward.scale(length) is the beam's far end. The ring turns 0.04 radians per
                    // tick of age.
                    PrismSentinelRenderer.ring(buffer, matrix, forward.scale(length), side, correctedUp,
                            0.18 * pulse, 0.05, state.age * 0.04, 0.75F * pulse);
                });
    }
}
