/*
 * Renders the prism sentinel's geckolib model together with its laser effects. extractRenderState
 * copies charge, power and body yaw. While charging or firing it also copies the muzzle and aim,
 * and while firing the whole ray, turning each position into an offset from the entity because
 * effects are drawn in the entity's pose. submit draws the model, then one custom-geometry pass
 * with converging energy at the muzzle during charge and a layered beam with rings and impact
 * marks while firing. shouldRender keeps the sentinel drawn when only its beam is on screen.
 * cylinder, ring and vertex are package-level helpers that PrismBeamRenderer also calls.
 */
package com.hp.mechafauna.client;

import com.geckolib.constant.DataTickets;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.hp.mechafauna.entity.PrismSentinel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class PrismSentinelRenderer
        extends GeoEntityRenderer<PrismSentinel, PrismSentinelRenderState> {
    public PrismSentinelRenderer(EntityRendererProvider.Context context) {
        super(context, new MechModel<>("prism_sentinel"));
    }

    @Override
    public PrismSentinelRenderState createRenderState(PrismSentinel entity, Void relatedObject) {
        return new PrismSentinelRenderState();
    }

    @Override
    public void extractRenderState(
            PrismSentinel entity,
            PrismSentinelRenderState state,
            float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.entity = entity;
        // During an action the body follows the laser's model yaw so it turns with the aim.
        // Otherwise the usual interpolated body yaw is used. The result is handed to geckolib as
        // the body-yaw data ticket.
        float bodyYaw = entity.isPerformingAction()
                ? entity.getLaserModelYaw(partialTick)
                : Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        state.addGeckolibData(DataTickets.ENTITY_BODY_YAW, bodyYaw);
        state.time = entity.tickCount + partialTick;
        state.charge = entity.getLaserChargePower(partialTick);
        state.laserFiring = entity.isLaserFiring();
        state.power = entity.getLaserPower(partialTick);

        // Muzzle and aim are only refreshed while charging or firing; otherwise this call leaves
        // them as they are.
        if (state.charge > 0.0F || state.laserFiring) {
            state.laserDirection = Vec3.directionFromRotation(
                    entity.getLaserPitch(partialTick), entity.getLaserYaw(partialTick));
            // Subtracting the interpolated entity position makes the muzzle an offset from the
            // pose origin used in submit.
            state.muzzle = entity.getLaserMuzzle(partialTick).subtract(entity.getPosition(partialTick));
        }

        if (state.laserFiring) {
            PrismSentinel.LaserRay ray = entity.getLaserRay(partialTick);
            Vec3 entityPosition = entity.getPosition(partialTick);
            state.rayOrigin = ray.origin().subtract(entityPosition);
            // Length is the distance from ray origin to end. While firing, the ray's own direction
            // replaces the rotation-derived one set just above.
            state.length = ray.origin().subtract(ray.end()).length();
            state.laserDirection = ray.direction();
            state.blockHit = ray.blockHit();
            // Each hit point becomes an offset from the entity, like the muzzle and ray origin.
            state.hitPoints = ray.hitPoints().stream()
                    .map(point -> point.subtract(entityPosition))
                    .toList();
        }
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<PrismSentinelRenderState> pass, BoneSnapshots snapshots) {
        ((MechModel<?>) this.model).applyBoneTransforms(pass, snapshots);
    }

    @Override
    public boolean shouldRender(
            PrismSentinel entity,
            Frustum frustum,
            double cameraX,
            double cameraY,
            double cameraZ) {
        // If the body itself passes the normal frustum check, no beam test is needed.
        if (super.shouldRender(entity, frustum, cameraX, cameraY, cameraZ)) {
            return true;
        }

        // Otherwise only a firing sentinel that also passes the entity's own distance check can
        // still be drawn because of its beam.
        if (!entity.isLaserFiring()
                || !entity.shouldRender(cameraX, cameraY, cameraZ)) {
            return false;
        }

        // Uses the ray at partial tick 1.0. The box spans origin to end and is grown by 0.5 on
        // every side, so a beam running along one axis, whose box would be flat, still has volume
        // to test.
        PrismSentinel.LaserRay ray = entity.getLaserRay(1.0F);
        return frustum.isVisible(new AABB(ray.origin(), ray.end()).inflate(0.5));
    }

    @Override
    public void submit(
            PrismSentinelRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState cameraRenderState) {
        // The model is always drawn; the effect pass below is skipped entirely when there is
        // neither charge nor firing.
        super.submit(state, poseStack, submitNodeCollector, cameraRenderState);

        if (state.charge <= 0.0F && !state.laserFiring) {
            return;
        }

        submitNodeCollector.submitCustomGeometry(
                poseStack,
                RenderTypes.lightning(),
                (pose, buffer) -> {
                    Matrix4f matrix = new Matrix4f(pose.pose());
                    // Charging and firing are checked separately, so the gathering effect and the
                    // beam can appear in the same frame.
                    if (state.charge > 0.0F) {
                        renderEnergyGathering(buffer, matrix, state.muzzle, state.laserDirection,
                                state.time, state.charge);
                    }

                    // A beam shorter than 0.01 is skipped, but any gathering effect above is still
                    // drawn.
                    if (!state.laserFiring || state.length < 0.01) {
                        return;
                    }

                    // Beam width wobbles between 0.955 and 1.045 times its base radius.
                    float pulse = (float)(1.0 + 0.045 * Math.sin(state.time * 0.9));
                    Vec3 start = state.rayOrigin;
                    Vec3 direction = state.laserDirection;
                    Vec3 up = new Vec3(0.0, 1.0, 0.0);
                    // Same near-vertical fallback as in PrismBeamRenderer: the X axis stands in
                    // when direction × up would be close to zero.
                    Vec3 side = Math.abs(direction.y) > 0.98
                            ? new Vec3(1.0, 0.0, 0.0)
                            : direction.cross(up).normalize();
                    Vec3 correctedUp = side.cross(direction).normalize();
                    double length = state.length;

                    // Three nested layers with radii 0.24 and 0.12 (pulsing) and 0.043 (steady),
                    // all times power. Alphas are 0.09, 0.32 and 0.85 times power, so at power 0
                    // the beam has no width and no opacity. At power 0.5 the outer radius is at
                    // most 0.24 × 1.045 × 0.5 ≈ 0.125.
                    cylinder(buffer, matrix, start, direction, side, correctedUp, length,
                            0.24 * pulse * state.power, 0.40F, 0.15F, 1.0F, 0.09F * state.power);
                    cylinder(buffer, matrix, start, direction, side, correctedUp, length,
                            0.12 * pulse * state.power, 0.08F, 0.78F, 1.0F, 0.32F * state.power);
                    cylinder(buffer, matrix, start, direction, side, correctedUp, length,
                            0.043 * state.power, 0.80F, 1.0F, 1.0F, 0.85F * state.power);
                    // The muzzle ring sits 0.025 along the beam from the ray origin and turns
                    // 0.025 radians per tick.
                    ring(buffer, matrix, start.add(direction.scale(0.025)), side, correctedUp,
                            0.25 * state.power, 0.035, state.time * 0.025, state.power);

                    // Four rings six blocks apart move along the beam at 0.28 per tick and wrap
                    // every 24, which keeps the spacing even. At time 10 they sit at 2.8, 8.8,
                    // 14.8 and 20.8. Any past the beam's end are not drawn.
                    for (int index = 0; index < 4; index++) {
                        double distance = (state.time * 0.28 + index * 6.0) % 24.0;
                        if (distance >= length) {
                            continue;
                        }

                        ring(buffer, matrix, start.add(direction.scale(distance)), side, correctedUp,
                                0.16 * state.power, 0.016, state.time * 0.015, state.power * 0.36F);
                    }

                    if (state.blockHit) {
                        // The impact point is pulled 0.035 back from the end and clamped at 0 for
                        // very short beams. The ring radius wobbles between 0.16 and 0.24 times
                        // power and spins opposite to the muzzle ring. The stub cylinder runs from
                        // 0.045 before the impact point to 0.015 past it.
                        Vec3 impact = start.add(direction.scale(Math.max(0.0, length - 0.035)));
                        ring(buffer, matrix, impact, side, correctedUp,
                                (0.20 + 0.04 * Math.sin(state.time)) * state.power, 0.07,
                                -state.time * 0.04, state.power * 0.80F);
                        cylinder(buffer, matrix, impact.subtract(direction.scale(0.045)), direction,
                                side, correctedUp, 0.06, 0.11 * state.power, 0.70F, 1.0F, 1.0F,
                                state.power * 0.80F);
                    }

                    // Each extra hit point gets a ring in the same frame as the beam.
                    for (Vec3 hitPoint : state.hitPoints) {
                        ring(buffer, matrix, hitPoint, side, correctedUp, 0.16 * state.power,
                                0.045, -state.time * 0.04, state.power * 0.70F);
                    }
                });
    }

    /**
     * Draws the charge-up effect around origin, pointing along direction. Two counter-rotating
     * rings behind the muzzle shrink as charge rises: the first from radius 0.46 at charge 0 to
     * 0.12 at charge 1, the second from 0.35 to 0.10. Their alpha grows with charge. Eight spiral
     * ribbons then converge on the origin, and a short core cylinder is drawn last.
     */
    private static void renderEnergyGathering(
            VertexConsumer buffer,
            Matrix4f matrix,
            Vec3 origin,
            Vec3 direction,
            float time,
            float charge) {
        Vec3 side = Math.abs(direction.y) > 0.98
                ? new Vec3(1.0, 0.0, 0.0)
                : direction.cross(new Vec3(0.0, 1.0, 0.0)).normalize();
        Vec3 up = side.cross(direction).normalize();
        float pulse = (float)(0.82 + 0.18 * Math.sin(time * 0.55));
        ring(buffer, matrix, origin.subtract(direction.scale(0.08)), side, up,
                0.12 + 0.34 * (1.0 - charge), 0.025, time * 0.04, charge * 0.48F * pulse);
        ring(buffer, matrix, origin.subtract(direction.scale(0.28)), side, up,
                0.10 + 0.25 * (1.0 - charge), 0.018, -time * 0.035, charge * 0.28F * pulse);

        // Eight ribbons spaced π/4 apart, each made of eight quads. Each runs from progress 0
        // (0.28 behind origin, radius 0.535) to progress 1 (at origin, radius 0.015).
        for (int sphere = 0; sphere < 8; sphere++) {
            double angleOffset = sphere * Math.PI / 4.0;
            double previousProgress = 0.0;
            Vec3 previous = convergingPoint(origin, direction, side, up, previousProgress,
                    angleOffset, time);
            for (int step = 0; step < 8; step++) {
                double progress = (step + 1) / 8.0D;
                // These angles use the same formula as convergingPoint, so each quad's width is
                // laid along the circle's tangent at both of its ends.
                double previousAngle = angleOffset + previousProgress * 2.4 + time * 0.018;
                double angle = angleOffset + progress * 2.4 + time * 0.018;
                Vec3 next = convergingPoint(origin, direction, side, up, progress, angleOffset, time);
                Vec3 previousLateral = side.scale(-Math.sin(previousAngle))
                        .add(up.scale(Math.cos(previousAngle)))
                        .normalize();
                Vec3 lateral = side.scale(-Math.sin(angle))
                        .add(up.scale(Math.cos(angle)))
                        .normalize();
                // Ribbon half width tapers from 0.02 at the outer end to 0.002 at the origin.
                double previousRibbonWidth = 0.018 * (1.0 - previousProgress) + 0.002;
                double ribbonWidth = 0.018 * (1.0 - progress) + 0.002;
                // traveling is a bright spot's position from 0 to 1 along each ribbon, offset 0.17
                // between ribbons. Intensity is 1 where a segment's midpoint matches it and falls
                // to 0 within 1/7. With midpoint 0.5 and traveling 0.6 it is 0.3, which gives
                // alpha charge × (0.16 + 0.144) × pulse.
                float traveling = (time * 0.055F + sphere * 0.17F) % 1.0F;
                float packet = (float)((previousProgress + progress) * 0.5);
                float packetIntensity = Math.max(0.0F, 1.0F - Math.abs(packet - traveling) * 7.0F);
                float alpha = charge * (0.16F + 0.48F * packetIntensity) * pulse;
                // The outer edge's first colour value rises from 0.18 toward 0.58 as the segment
                // midpoint moves inward; the inner edge uses a fixed 0.72, 0.96, 1.0.
                float blueShift = 0.18F + 0.40F * packet;
                vertex(buffer, matrix, previous.subtract(previousLateral.scale(previousRibbonWidth)),
                        blueShift, 0.72F, 1.0F, alpha);
                vertex(buffer, matrix, previous.add(previousLateral.scale(previousRibbonWidth)),
                        blueShift, 0.72F, 1.0F, alpha);
                vertex(buffer, matrix, next.add(lateral.scale(ribbonWidth)),
                        0.72F, 0.96F, 1.0F, alpha);
                vertex(buffer, matrix, next.subtract(lateral.scale(ribbonWidth)),
                        0.72F, 0.96F, 1.0F, alpha);
                // Carrying the end forward makes each segment start exactly where the last one
                // ended.
                previous = next;
                previousProgress = progress;
            }
        }

        // Core radius grows from 0.045 at no charge to 0.08 at full charge. The cylinder is 0.08
        // long and starts 0.025 behind the origin.
        double coreRadius = 0.045 + 0.035 * charge;
        cylinder(buffer, matrix, origin.subtract(direction.scale(0.025)), direction, side, up,
                0.08, coreRadius, 0.45F, 0.92F, 1.0F, charge * 0.62F * pulse);
    }

    /**
     * Point on a ribbon at the given progress. It lies 0.28 × (1 − progress) behind origin at
     * radius 0.52 × (1 − progress) + 0.015. Its angle twists 2.4 radians over the ribbon and
     * drifts 0.018 radians per tick. Progress 0 gives radius 0.535; progress 1 gives radius 0.015
     * at the origin itself.
     */
    private static Vec3 convergingPoint(
            Vec3 origin,
            Vec3 direction,
            Vec3 side,
            Vec3 up,
            double progress,
            double angleOffset,
            float time) {
        double angle = angleOffset + progress * 2.4 + time * 0.018;
        double radius = 0.52 * (1.0 - progress) + 0.015;
        return origin.subtract(direction.scale(0.28 * (1.0 - progress)))
                .add(side.scale(Math.cos(angle) * radius))
                .add(up.scale(Math.sin(angle) * radius));
    }

    /**
     * Tube wall from start to start + direction × length, made of eight quads with angle steps of
     * π/4 and no end caps. side and up must be perpendicular unit vectors for the tube to be
     * round; both callers build them that way.
     */
    static void cylinder(
            VertexConsumer buffer,
            Matrix4f matrix,
            Vec3 start,
            Vec3 direction,
            Vec3 side,
            Vec3 up,
            double length,
            double radius,
            float red,
            float green,
            float blue,
            float alpha) {
        Vec3 end = start.add(direction.scale(length));
        int sides = 8;
        for (int index = 0; index < sides; index++) {
            double angleA = Math.PI * index / (sides / 2.0);
            double angleB = Math.PI * (index + 1) / (sides / 2.0);
            Vec3 offsetA = side.scale(Math.cos(angleA) * radius).add(up.scale(Math.sin(angleA) * radius));
            Vec3 offsetB = side.scale(Math.cos(angleB) * radius).add(up.scale(Math.sin(angleB) * radius));
            vertex(buffer, matrix, start.add(offsetA), red, green, blue, alpha);
            vertex(buffer, matrix, start.add(offsetB), red, green, blue, alpha);
            vertex(buffer, matrix, end.add(offsetB), red, green, blue, alpha);
            vertex(buffer, matrix, end.add(offsetA), red, green, blue, alpha);
        }
    }

    /**
     * Flat annulus in the side/up plane made of sixteen quads. The inner radius is clamped at 0,
     * so a thickness larger than radius yields a filled disc. Colour is fixed and only alpha
     * varies; rotation shifts where the first segment starts.
     */
    static void ring(
            VertexConsumer buffer,
            Matrix4f matrix,
            Vec3 center,
            Vec3 side,
            Vec3 up,
            double radius,
            double thickness,
            double rotation,
            float alpha) {
        int sides = 16;
        double inner = Math.max(0.0, radius - thickness);
        for (int index = 0; index < sides; index++) {
            double a = rotation + Math.PI * index / (sides / 2.0);
            double b = rotation + Math.PI * (index + 1) / (sides / 2.0);
            Vec3 da = side.scale(Math.cos(a)).add(up.scale(Math.sin(a)));
            Vec3 db = side.scale(Math.cos(b)).add(up.scale(Math.sin(b)));
            vertex(buffer, matrix, center.add(da.scale(inner)), 0.25F, 0.85F, 1.0F, alpha);
            vertex(buffer, matrix, center.add(da.scale(radius)), 0.25F, 0.85F, 1.0F, alpha);
            vertex(buffer, matrix, center.add(db.scale(radius)), 0.25F, 0.85F, 1.0F, alpha);
            vertex(buffer, matrix, center.add(db.scale(inner)), 0.25F, 0.85F, 1.0F, alpha);
        }
    }

    /**
     * Double positions are narrowed to float here, and the matrix is applied as the vertex is
     * added.
     */
    static void vertex(
            VertexConsumer buffer,
            Matrix4f matrix,
            Vec3 position,
            float red,
            float green,
            float blue,
            float alpha) {
        buffer.addVertex(matrix, (float)position.x, (float)position.y, (float)position.z)
                .setColor(red, green, blue, alpha);
    }
}
