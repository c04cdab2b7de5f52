/*
 * Draws a saucer laser strike as lightning-type custom geometry. Extraction copies the laser tick
 * and the impact point relative to the entity's interpolated position. Submission then queues a
 * callback that delegates the beam shape to FlyingSaucerRenderer.renderGroundLaser.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.SaucerLaserStrike;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Draws a saucer ground laser beam from the sky to its impact point. */
public final class SaucerLaserStrikeRenderer
        extends EntityRenderer<SaucerLaserStrike, SaucerLaserStrikeRenderState> {

    public SaucerLaserStrikeRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The beam casts no shadow.
        this.shadowRadius = 0.0F;
    }

    @Override
    public SaucerLaserStrikeRenderState createRenderState() {
        return new SaucerLaserStrikeRenderState();
    }

    @Override
    public void extractRenderState(
            SaucerLaserStrike laser, SaucerLaserStrikeRenderState state, float partialTick) {
        super.extractRenderState(laser, state, partialTick);
        state.laserTick = laser.getLaserTick();
        // Subtracts the interpolated position so the impact shares the entity-local space of the
        // beam origin used in submit.
        state.impact = laser.getImpact().subtract(laser.getPosition(partialTick));
    }

    @Override
    public void submit(
            SaucerLaserStrikeRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState camera) {
        super.submit(state, poseStack, collector, camera);
        // The beam starts straight above the entity at BEAM_HEIGHT.
        Vec3 origin = new Vec3(0.0, SaucerLaserStrike.BEAM_HEIGHT, 0.0);
        // The time argument adds partialTick so the beam animates smoothly between ticks; the pose
        // matrix is copied into a new Matrix4f before being passed on.
        collector.submitCustomGeometry(
                poseStack,
                RenderTypes.lightning(),
                (pose, buffer) ->
                        FlyingSaucerRenderer.renderGroundLaser(
                                buffer,
                                new Matrix4f(pose.pose()),
                                origin,
                                state.impact,
                                state.laserTick + state.partialTick));
    }
}
