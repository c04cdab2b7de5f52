/*
 * Draws the flying saucer boss with a GeckoLib model, then layers procedural effect geometry over
 * it using the lightning render type: a ground laser that charges, fires and leaves shockwaves, a
 * summoning beam that projects and materializes an object, and a death explosion.
 * extractRenderState copies the boss's timers and turns its world points into offsets from the
 * interpolated boss position. submit draws the model and, only while dying or while a laser or
 * summon timer is positive, queues one geometry callback that picks the effects. Every effect is
 * built from a few quad primitives that emit four vertices each through vertex().
 */
package com.hp.mechafauna.client;

import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.hp.mechafauna.entity.FlyingSaucerBoss;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class FlyingSaucerRenderer
        extends GeoEntityRenderer<FlyingSaucerBoss, FlyingSaucerRenderState>
{
    /**
     * Horizontal unit axes. The ring builders form the direction at angle a as SIDE·cos a +
     * FORWARD·sin a, and ribbon falls back to SIDE when a segment is vertical.
     */
    private static final Vec3 SIDE = new Vec3(1, 0, 0);
    private static final Vec3 FORWARD = new Vec3(0, 0, 1);
    /**
     * Axis passed to cylinder for shapes that hang from a base point. The far end is base +
     * axis·length, so a length of 3 starting at y 0 ends at y -3.
     */
    private static final Vec3 DOWN = new Vec3(0, -1, 0);

    public FlyingSaucerRenderer(EntityRendererProvider.Context context)
    {
        // The model is a MechModel built from the asset name. adjustModelBonesForRender casts
        // this.model back to MechModel, so both places must change together.
        super(context, new MechModel<>("flying_saucer_boss"));
    }

    /**
     * Returns 0 while the saucer state reports dying, which removes the death rotation so the
     * model stays level during the explosion effect. Any other state uses the base value.
     */
    @Override
    protected float getDeathMaxRotation(GeoRenderState renderState)
    {
        return renderState instanceof FlyingSaucerRenderState saucerState && saucerState.dying
                ? 0
                : super.getDeathMaxRotation(renderState);
    }

    @Override
    public FlyingSaucerRenderState createRenderState(FlyingSaucerBoss animatable, Void relatedObject)
    {
        // Each call yields an empty state whose effect fields are filled later by
        // extractRenderState. The related object is not used.
        return new FlyingSaucerRenderState();
    }

    @Override
    public void extractRenderState(
            FlyingSaucerBoss animatable, FlyingSaucerRenderState renderState, float tickDelta)
    {
        // The base call runs first so that inherited fields read later in submit, such as
        // deathTime and partialTick, are set for this frame.
        super.extractRenderState(animatable, renderState, tickDelta);
        renderState.entity = animatable;
        renderState.dying = animatable.isDeadOrDying();
        // Timers are copied as whole ticks. submit adds partialTick to them so the effects advance
        // smoothly between ticks.
        renderState.laserTick = animatable.getLaserTick();
        renderState.summonTick = animatable.getSummonTick();
        renderState.summonKind = animatable.getSummonKind();
        // Interpolating with tickDelta puts the reference point where the model is drawn this
        // frame. Each effect point is stored as an offset from it because the effect geometry is
        // drawn in the entity's local pose space. Example: a boss at y 80 with its laser impact at
        // y 64 gives laserImpact.y = -16.
        var position = animatable.getPosition(tickDelta);
        renderState.laserOrigin = animatable.getLaserOrigin(position).subtract(position);
        renderState.laserImpact = animatable.getLaserImpact().subtract(position);
        // The summon beam comes out of the same emitter point as the laser.
        renderState.summonOrigin = renderState.laserOrigin;
        renderState.summonGround = animatable.getSummonPoint().subtract(position);
    }

    /**
     * Delegates bone changes to the model. The cast holds because the constructor always passes a
     * MechModel.
     */
    public void adjustModelBonesForRender(RenderPassInfo<FlyingSaucerRenderState> renderPassInfo, BoneSnapshots boneSnapshots)
    {
        ((MechModel<?>) this.model).applyBoneTransforms(renderPassInfo, boneSnapshots);
    }

    @Override
    public void submit(
            FlyingSaucerRenderState renderState,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState cameraRenderState)
    {
        // The model is submitted on every frame. Effect geometry follows only when one of the
        // three effects is active.
        super.submit(renderState, poseStack, submitNodeCollector, cameraRenderState);
        if (!renderState.dying && renderState.laserTick <= 0 && renderState.summonTick <= 0)
            return;
        // All effects share one custom geometry submission and one vertex consumer, so their quads
        // are emitted in the order death, summon, laser.
        submitNodeCollector.submitCustomGeometry(poseStack, RenderTypes.lightning(),
                (entry, vertexConsumer) -> {
                    var matrix = new Matrix4f(entry.pose());
                    if (renderState.dying)
                        renderDeathExplosion(vertexConsumer, matrix, renderState.deathTime);
                    // The summon effect is skipped unless the ground point lies below the emitter,
                    // because its gap and cone heights are measured as origin.y minus ground.y.
                    if (renderState.summonTick > 0 && renderState.summonGround.y < renderState.summonOrigin.y)
                        renderSummon(vertexConsumer, matrix, renderState.summonOrigin,
                                renderState.summonGround,
                                renderState.summonTick + renderState.partialTick,
                                renderState.summonKind);
                    // Adding partialTick turns the tick counter into a fractional time. For
                    // example, laserTick 12 with partialTick 0.4 draws the laser at 12.4.
                    if (renderState.laserTick > 0)
                        renderGroundLaser(vertexConsumer, matrix, renderState.laserOrigin,
                                renderState.laserImpact,
                                renderState.laserTick + renderState.partialTick);
                });
    }

    /**
     * Chooses the laser phase from elapsed time. Before LASER_CHARGE_TICKS only the charge effect
     * is drawn; after that the beam is drawn for LASER_FIRE_TICKS. Shockwaves are drawn from the
     * first impact tick on, and renderWaves drops each wave once its lifetime ends.
     */
    static void renderGroundLaser(VertexConsumer vertexConsumer, Matrix4f matrix,
            Vec3 origin, Vec3 impact, float chargeTicks)
    {
        // Positions are relative to the saucer; the impact must lie below the emitter.
        if (impact.y >= origin.y)
            return;
        // impactTimer counts ticks since the charge ended. For example, chargeTicks of
        // LASER_CHARGE_TICKS + 2.5 gives 2.5, which falls inside the firing window whenever
        // LASER_FIRE_TICKS exceeds 2.5.
        var impactTimer = chargeTicks - FlyingSaucerBoss.LASER_CHARGE_TICKS;
        if (impactTimer < 0)
        {
            // The last argument is charge progress in [0, 1), which scales the alpha and size of
            // the charge elements.
            renderCharge(vertexConsumer, matrix, origin, impact, chargeTicks,
                    chargeTicks / FlyingSaucerBoss.LASER_CHARGE_TICKS);
            return;
        }
        if (impactTimer < FlyingSaucerBoss.LASER_FIRE_TICKS)
            renderBeam(vertexConsumer, matrix, origin, impact, chargeTicks, impactTimer);
        // Waves are still drawn after the beam window closes, so the shockwaves outlive the beam.
        renderWaves(vertexConsumer, matrix, impact, impactTimer);
    }

    // Swirling vortex feeding the emitter while charging.
    private static void renderCharge(VertexConsumer vertexConsumer, Matrix4f matrix,
            Vec3 origin, Vec3 impact, float chargeTicks, float chargeProgress)
    {
        // Flicker oscillates between 0.7 and 1.0 and multiplies the alpha of most charge elements.
        var flicker = 0.85f + 0.15f * Mth.sin(chargeTicks * 0.9f);

        // Collapsing energy shells.
        for (int shell = 0; shell < 3; ++shell)
        {
            // Each shell's phase runs from 0 to 1 and wraps, with the three shells a third of a
            // cycle apart. The radius shrinks from 3.45 at phase 0 to 0.25 near phase 1 while
            // alpha rises with phase, so shells brighten as they collapse and vanish when they
            // jump back out. Example: phase 0.5 gives radius 1.85.
            var phase = (chargeTicks * 0.045f + shell / 3f) % 1f;
            var radius = 0.25 + 3.2 * (1 - phase);
            var alpha = chargeProgress * phase * 0.7f * flicker;
            flatRing(vertexConsumer, matrix, origin.add(0, -0.15 - shell * 0.12, 0), radius,
                    0.12 + 0.1 * (1 - phase), 32, chargeTicks * 0.03 * (shell + 1),
                    0.35f, 0.9f, 1, alpha);
        }

        // Spiraling streamers pulled toward the core.
        var arms = 10;
        // Each of the 10 arms is a polyline of 8 ribbons through 9 points.
        var segments = 8;
        for (int arm = 0; arm < arms; ++arm)
        {
            var armAngle = arm * Math.PI * 2 / arms + chargeTicks * 0.05;
            Vec3 previous = null;
            for (int segment = 0; segment <= segments; ++segment)
            {
                var progress = segment / (double) segments;
                // Along an arm the angle twists by 2.2 radians and the radius shrinks from 3.65 at
                // the outer end to 0.05 at the core. The vertical term starts about 0.47 below the
                // emitter and ends at 0 at the core, so the streamers rise into it.
                var angle = armAngle + progress * 2.2;
                var radius = 3.6 * (1 - progress) + 0.05;
                var point = origin.add(Math.cos(angle) * radius,
                        -1.2 * (1 - progress) * Math.sin(progress * Math.PI + 0.4),
                        Math.sin(angle) * radius);
                // The first point only seeds previous; ribbons are drawn between consecutive
                // points.
                if (previous != null)
                {
                    // A bright spot travels along each arm. streak is 1 where progress equals the
                    // moving position (chargeTicks·0.07 + arm·0.13) mod 1 and falls to 0 at a
                    // distance of 0.2, on top of a 0.15 base brightness.
                    var streak = (float) Math.max(0, 1 - Math.abs(progress
                            - ((chargeTicks * 0.07 + arm * 0.13) % 1)) * 5);
                    var alpha = chargeProgress * (0.15f + streak * 0.6f) * flicker;
                    ribbon(vertexConsumer, matrix, previous, point,
                            0.07 * (1 - progress) + 0.015, 0.3f, 0.85f, 1, alpha);
                }
                previous = point;
            }
        }

        // Condensed core at the emitter.
        var coreRadius = 0.2 + 0.55 * chargeProgress;
        // cylinder takes length before radius. Each core cylinder starts above the emitter and
        // runs down across it, so the outer one spans ±0.5·coreRadius and the inner one
        // ±0.3·coreRadius around the emitter height. coreRadius grows from 0.2 to 0.75 over the
        // charge.
        cylinder(vertexConsumer, matrix, origin.add(0, coreRadius * 0.5, 0), DOWN,
                coreRadius, coreRadius, 0.55f, 0.95f, 1, 0.35f * chargeProgress * flicker);
        cylinder(vertexConsumer, matrix, origin.add(0, coreRadius * 0.3, 0), DOWN,
                coreRadius * 0.6, coreRadius * 0.55, 0.9f, 1, 1, 0.75f * chargeProgress);

        // Thickening hair beam.
        var length = origin.y - impact.y;
        // length is positive here because renderGroundLaser returns early when the impact is not
        // below the origin.
        var thinRadius = 0.04 + 0.05 * chargeProgress;
        cylinder(vertexConsumer, matrix, origin, DOWN, length, thinRadius, 0.3f, 0.85f, 1,
                0.25f * chargeProgress * flicker);

        // Targeting markers plus a ground charge ring.
        var reticle = 2.4 * (1.15 - 0.15 * Mth.sin(chargeTicks * 0.6f));
        // The reticle radius pulses between 2.4 and 2.76. Both rings sit 0.06 above the impact
        // point and turn in opposite directions.
        flatRing(vertexConsumer, matrix, impact.add(0, 0.06, 0), reticle, 0.18, 40,
                -chargeTicks * 0.04, 0.2f, 0.75f, 1, 0.6f * chargeProgress);
        // The inner ring grows from zero to the reticle size with charge progress. flatRing draws
        // nothing while its radius is 0.
        flatRing(vertexConsumer, matrix, impact.add(0, 0.06, 0),
                reticle * chargeProgress, 0.1, 40, chargeTicks * 0.05,
                0.5f, 0.95f, 1, 0.45f * chargeProgress);
    }

    // Firing beam: opens quickly, then fades out near the end.
    private static void renderBeam(VertexConsumer vertexConsumer, Matrix4f matrix,
            Vec3 origin, Vec3 impact, float tick, float impactTimer)
    {
        // firing ramps from 0 to 1 over the first 3 ticks, and fading falls from 1 to 0 over the
        // last LASER_FADE_TICKS of the window. alpha takes the smaller of the two, so impactTimer
        // 1.5 gives at most 0.5. Beam radii are scaled by alpha, so the column widens as it opens
        // and narrows as it fades.
        var firing = Mth.clamp(impactTimer / 3f, 0, 1);
        var fading = Mth.clamp((FlyingSaucerBoss.LASER_FIRE_TICKS - impactTimer) / FlyingSaucerBoss.LASER_FADE_TICKS, 0, 1);
        var alpha = Math.min(firing, fading);
        // pulse swings between 0.92 and 1.08. It scales the two outer layers and the flares, but
        // not the inner core or the bands.
        var pulse = 1f + 0.08f * Mth.sin(tick * 1.3f);
        var length = origin.y - impact.y;

        // Layered vertical beam column.
        cylinder(vertexConsumer, matrix, origin, DOWN, length,
                1.35 * pulse * alpha, 0.15f, 0.6f, 0.9f, 0.22f * alpha);
        cylinder(vertexConsumer, matrix, origin, DOWN, length,
                0.8 * pulse * alpha, 0.3f, 0.88f, 1, 0.45f * alpha);
        cylinder(vertexConsumer, matrix, origin, DOWN, length,
                0.36 * alpha, 0.9f, 1, 1, 0.95f * alpha);

        // Energy bands sliding down the column.
        var bands = 6;
        for (int band = 0; band < bands; ++band)
        {
            // Bands start length/6 apart and slide down 1.6 blocks per tick, wrapping at the
            // ground. For example, length 12 and impactTimer 5 put band 0 at 8 below the emitter
            // and band 1 at 10.
            var offset = (impactTimer * 1.6 + band * length / bands) % length;
            flatRing(vertexConsumer, matrix, origin.add(0, -offset, 0), 1.1 * alpha, 0.14,
                    24, tick * 0.05, 0.5f, 0.95f, 1, 0.5f * alpha);
        }

        // Emitter flare, then the ground impact glow with a short upward column.
        flatRing(vertexConsumer, matrix, origin, 1.6 * pulse * alpha, 0.35, 32,
                tick * 0.04, 0.4f, 0.9f, 1, 0.8f * alpha);
        // Lifted 0.05 above the impact point so the glow sits just over the ground.
        var impactPoint = impact.add(0, 0.05, 0);
        disc(vertexConsumer, matrix, impactPoint, 2.6 * pulse * alpha, 32,
                0.6f, 0.95f, 1, 0.55f * alpha);
        flatRing(vertexConsumer, matrix, impactPoint, 3.2 * pulse * alpha, 0.4, 40,
                -tick * 0.06, 0.3f, 0.85f, 1, 0.7f * alpha);
        // The base sits 1.2·alpha above the impact and the cylinder runs down the same distance.
        // The column therefore stands on the ground and sinks into it as alpha falls.
        cylinder(vertexConsumer, matrix, impactPoint.add(0, 1.2 * alpha, 0), DOWN,
                1.2 * alpha, 1.9 * pulse * alpha, 0.4f, 0.9f, 1, 0.3f * alpha);
    }

    // Expanding shockwave rings spreading from the impact point.
    private static void renderWaves(VertexConsumer vertexConsumer, Matrix4f matrix,
            Vec3 impact, float impactTimer)
    {
        // Raised 0.08 so the rings sit just above the impact surface.
        var origin = impact.add(0, 0.08, 0);

        for (int wave = 0; wave < FlyingSaucerBoss.WAVE_COUNT; ++wave)
        {
            // Wave n starts WAVE_INTERVAL·n ticks after impact. It is skipped before that and once
            // its age reaches WAVE_LIFETIME.
            var age = impactTimer - wave * FlyingSaucerBoss.WAVE_INTERVAL;
            if (age < 0 || age >= FlyingSaucerBoss.WAVE_LIFETIME)
                continue;
            var progress = age / FlyingSaucerBoss.WAVE_LIFETIME;
            // The radius comes from FlyingSaucerBoss.waveRadius, so the drawn ring follows the
            // function of age that the boss class defines. fade is quadratic, so progress 0.5
            // gives 0.25, and thickness narrows from 1.45 to 0.35.
            var fade = (1 - progress) * (1 - progress);
            var radius = FlyingSaucerBoss.waveRadius(age);
            var thickness = 0.35 + 1.1 * (1 - progress);

            // Hot leading crest.
            flatRing(vertexConsumer, matrix, origin, radius, thickness, 64, 0,
                    0.3f, 0.88f, 1, 0.85f * fade);
            // Trailing shock behind it.
            flatRing(vertexConsumer, matrix, origin, radius * 0.86, thickness * 1.8, 64, 0,
                    0.12f, 0.55f, 0.85f, 0.3f * fade);
            // Ground-scraping core line.
            flatRing(vertexConsumer, matrix, origin.add(0, 0.01, 0), radius, 0.1, 64, 0,
                    0.9f, 1, 1, 0.9f * fade);

            // Fading energy wall along the ring.
            var wallHeight = 1.4 * (1 - progress) + 0.15;
            // The wall shrinks from 1.55 to 0.15 in height and fades to transparent at its top
            // edge.
            wall(vertexConsumer, matrix, origin, radius, wallHeight, 64, 0.35f, 0.9f, 1, 0.6f * fade);
        }
    }

    /**
     * Draws the summon effect from its total elapsed ticks. A spotlight and target ring show while
     * charging. Then an energy cone opens over 6 ticks and retracts during the final
     * SUMMON_FADE_TICKS, and the summoned object materializes.
     */
    private void renderSummon(VertexConsumer vertexConsumer, Matrix4f matrix,
            Vec3 origin, Vec3 ground, float tick, int kind)
    {
        // charge fills over SUMMON_CHARGE_TICKS, and beamTime is negative until then. fadeOut
        // stays 0 until SUMMON_FADE_TICKS before SUMMON_TOTAL_TICKS, then rises to 1.
        var charge = Mth.clamp(tick / FlyingSaucerBoss.SUMMON_CHARGE_TICKS, 0, 1);
        var beamTime = tick - FlyingSaucerBoss.SUMMON_CHARGE_TICKS;
        var fadeOut = Mth.clamp((tick - (FlyingSaucerBoss.SUMMON_TOTAL_TICKS - FlyingSaucerBoss.SUMMON_FADE_TICKS)) / FlyingSaucerBoss.SUMMON_FADE_TICKS, 0, 1);
        // Ground circles are sized from baseRadius, which is 2.0 for SUMMON_MECH and 2.6 for any
        // other kind. The hologram height comes from summonHeight for the kind.
        var baseRadius = kind == FlyingSaucerBoss.SUMMON_MECH ? 2.0 : 2.6;
        var fullHeight = FlyingSaucerBoss.summonHeight(kind);
        // gap is positive because submit only calls this method when the ground is below the
        // origin.
        var gap = origin.y - ground.y;
        var groundPoint = ground.add(0, 0.06, 0);

        if (beamTime < 0)
        {
            // Charging — a spotlight fans down from the emitter.
            var fan = 1 - (1 - charge) * (1 - charge);
            flatRing(vertexConsumer, matrix, origin, 0.3 + 1.5 * fan, 0.22, 32,
                    tick * 0.08, 0.4f, 0.9f, 1, 0.8f * charge);
            cylinder(vertexConsumer, matrix, origin, DOWN, gap * fan, 0.05,
                    0.6f, 0.95f, 1, 0.55f * charge);
            // Targeting ring on the ground.
            var targetRadius = baseRadius * 1.35;
            // Squaring charge keeps the target ring faint early in the charge; at half charge it
            // has a quarter of its full alpha.
            dashedRing(vertexConsumer, matrix, groundPoint, targetRadius, 0.16, 24,
                    -tick * 0.03, 0.3f, 0.85f, 1, 0.6f * charge * charge);
            return;
        }

        var opening = Mth.clamp(beamTime / 6f, 0, 1);
        // energy ramps up over 6 ticks of beam time and down with fadeOut, and it scales the size
        // and alpha of each beam element.
        var energy = opening * (1 - fadeOut);
        // The cone tail retracts toward the emitter as the beam fades.
        var tailY = Mth.lerp(fadeOut * fadeOut, ground.y, origin.y);
        var visibleGap = origin.y - tailY;
        var tail = new Vec3(ground.x, tailY, ground.z);
        var topRadius = 0.7 * energy;
        var bottomRadius = baseRadius * energy;

        // Energy cone: translucent shell, bright hot center.
        cone(vertexConsumer, matrix, origin, tail, topRadius * 1.2, bottomRadius * 1.15, 24,
                0.2f, 0.7f, 1, 0.20f * energy, 0.12f * energy);
        cone(vertexConsumer, matrix, origin, tail, topRadius * 0.7, bottomRadius * 0.6, 24,
                0.45f, 0.92f, 1, 0.28f * energy, 0.20f * energy);
        // Hot axis beam.
        cylinder(vertexConsumer, matrix, origin, DOWN, visibleGap, 0.12 * energy,
                0.9f, 1, 1, 0.55f * energy);

        // Rings sliding down the cone walls.
        var bands = 7;
        for (int band = 0; band < bands; ++band)
        {
            // Bands are spaced 1/7 apart and each crosses the cone in 40 ticks. Depth uses
            // visibleGap so the bands follow the retracting tail, and the radius is interpolated
            // between the end radii to match the wall at that depth. sin(travel·π) fades them in
            // at the top and out at the bottom.
            var travel = ((beamTime * 0.025) + band / (double) bands) % 1.0;
            var bandRadius = Mth.lerp(travel, topRadius, bottomRadius);
            var alpha = 0.5f * energy * Mth.sin((float) (travel * Math.PI));
            flatRing(vertexConsumer, matrix, origin.add(0, -travel * visibleGap, 0), bandRadius,
                    0.1, 32, 0, 0.55f, 0.95f, 1, alpha);
        }

        // Energy streaks streaming down the cone wall.
        var streams = 14;
        for (int stream = 0; stream < streams; ++stream)
        {
            var angle = stream * Math.PI * 2 / streams + tick * 0.012;
            // Streams are staggered by 0.37 of a cycle. The streak head runs 0.14 ahead and is
            // clamped at 1, so streaks shorten as they reach the bottom. The 0.95 radius factor
            // keeps streaks between the inner and outer cone shells.
            var travelA = (beamTime * 0.04 + stream * 0.37) % 1.0;
            var travelB = Math.min(1, travelA + 0.14);
            var pointA = conePoint(origin, visibleGap, topRadius * 0.95, bottomRadius * 0.95, angle, travelA);
            var pointB = conePoint(origin, visibleGap, topRadius * 0.95, bottomRadius * 0.95, angle, travelB);
            var alpha = 0.6f * energy * Mth.sin((float) (travelA * Math.PI));
            ribbon(vertexConsumer, matrix, pointA, pointB, 0.035, 0.75f, 1, 1, alpha);
        }

        // Emitter ring.
        flatRing(vertexConsumer, matrix, origin, 1.8 * energy, 0.3, 32, tick * 0.05,
                0.4f, 0.9f, 1, 0.75f * energy);

        // Ground side: summoning circles sized per object.
        disc(vertexConsumer, matrix, groundPoint, bottomRadius * 1.25, 32, 0.5f, 0.95f, 1, 0.45f * energy);
        dashedRing(vertexConsumer, matrix, groundPoint, baseRadius * 1.35, 0.18, 24,
                -tick * 0.03, 0.3f, 0.85f, 1, 0.7f * energy);
        dashedRing(vertexConsumer, matrix, groundPoint.add(0, 0.01, 0), baseRadius * 1.65, 0.10, 36,
                tick * 0.02, 0.5f, 0.95f, 1, 0.5f * energy);
        // Outer telegraph ring.
        flatRing(vertexConsumer, matrix, groundPoint, baseRadius * 1.9, 0.08, 48,
                0, 0.3f, 0.85f, 1, 0.4f * energy);

        // Materialization: holographic outline, then a solidification flash.
        renderMaterialize(vertexConsumer, matrix, groundPoint, tick, baseRadius, fullHeight, energy);
    }

    private void renderMaterialize(VertexConsumer vertexConsumer, Matrix4f matrix,
            Vec3 floor, float tick, double baseRadius, double fullHeight, float energy)
    {
        // age is negative before SUMMON_SPAWN_TICK. solidify is 0 up to tick 26 and reaches 1 at
        // the spawn tick.
        var age = tick - FlyingSaucerBoss.SUMMON_SPAWN_TICK;
        // Outline builds up between tick 26 and the spawn at tick 50.
        var solidify = Mth.clamp((tick - 26f) / (FlyingSaucerBoss.SUMMON_SPAWN_TICK - 26f), 0, 1);

        if (age < 0)
        {
            // Holographic projection: faint cone outline + scanning plane.
            if (solidify <= 0)
                return;
            // The outline's top rises with solidify. A cone with equal radii from the top down to
            // the floor draws a straight-sided shell that is dimmer at the top than at the floor.
            var top = floor.add(0, fullHeight * solidify, 0);
            cone(vertexConsumer, matrix, top, floor, baseRadius * 0.8, baseRadius * 0.8, 24,
                    0.45f, 0.95f, 1, 0.10f * energy, 0.35f * energy);
            flatRing(vertexConsumer, matrix, top, baseRadius * 0.85, 0.12, 32,
                    0, 0.85f, 1, 1, 0.8f * energy);
            // The scan plane oscillates between the floor and the current top of the outline.
            var scan = fullHeight * solidify * (0.5 + 0.5 * Mth.sin(tick * 0.35f));
            flatRing(vertexConsumer, matrix, floor.add(0, scan, 0), baseRadius * 0.9, 0.08, 32,
                    0, 0.6f, 1, 1, 0.6f * energy);
            return;
        }

        // Solidification flash at the landing moment.
        var flash = Mth.clamp(1 - age / 16f, 0, 1);
        if (flash > 0)
        {
            var top = floor.add(0, fullHeight * (1 + 0.3 * (1 - flash)), 0);
            cone(vertexConsumer, matrix, top, floor, baseRadius * 0.8, baseRadius * 0.85, 24,
                    0.7f, 1, 1, 0.05f * flash, 0.6f * flash);
            // Shockwave ring racing outward.
            var ringRadius = baseRadius * (1 + 2.2 * (1 - flash));
            flatRing(vertexConsumer, matrix, floor.add(0, 0.02, 0), ringRadius, 0.5 * flash + 0.1, 48,
                    0, 0.8f, 1, 1, 0.85f * flash);
            // Disc alpha uses flash squared, so the ground glow fades faster than the ring.
            disc(vertexConsumer, matrix, floor.add(0, 0.03, 0), baseRadius * 1.4, 32,
                    0.9f, 1, 1, 0.7f * flash * flash);
        }
        // Brief upward burst as it lands and settles.
        var settle = Mth.clamp(age / 12f, 0, 1);
        if (settle < 1)
        {
            flatRing(vertexConsumer, matrix, floor.add(0, fullHeight * (1 + settle), 0), baseRadius * 0.85,
                    0.10, 32, 0, 0.7f, 1, 1, 0.7f * (1 - settle) * energy);
        }
    }

    /**
     * Returns the point at fraction travel down a cone: travel·gap below top, at a radius
     * interpolated between the two end radii. For example, travel 0.5 with gap 10 gives a point 5
     * below the top, at the mean radius.
     */
    private static Vec3 conePoint(Vec3 top, double gap, double topRadius,
            double bottomRadius, double angle, double travel)
    {
        var radius = Mth.lerp(travel, topRadius, bottomRadius);
        return top.add(Math.cos(angle) * radius, -travel * gap, Math.sin(angle) * radius);
    }

    /**
     * Builds the side of a truncated cone as one quad per segment between a ring around top and a
     * ring around bottom, with alpha running from topAlpha to bottomAlpha. It skips all work when
     * both alphas are at most 0.003.
     */
    private static void cone(VertexConsumer vertexConsumer, Matrix4f matrix,
            Vec3 top, Vec3 bottom, double topRadius, double bottomRadius,
            int segments, float red, float green, float blue, float topAlpha, float bottomAlpha)
    {
        if (topAlpha <= 0.003f && bottomAlpha <= 0.003f)
            return;
        for (int segment = 0; segment < segments; ++segment)
        {
            var a0 = segment * Math.PI * 2 / segments;
            var a1 = (segment + 1) * Math.PI * 2 / segments;
            var top0 = top.add(Math.cos(a0) * topRadius, 0, Math.sin(a0) * topRadius);
            var top1 = top.add(Math.cos(a1) * topRadius, 0, Math.sin(a1) * topRadius);
            var bottom0 = bottom.add(Math.cos(a0) * bottomRadius, 0, Math.sin(a0) * bottomRadius);
            var bottom1 = bottom.add(Math.cos(a1) * bottomRadius, 0, Math.sin(a1) * bottomRadius);
            vertex(vertexConsumer, matrix, top0, red, green, blue, topAlpha);
            vertex(vertexConsumer, matrix, top1, red, green, blue, topAlpha);
            vertex(vertexConsumer, matrix, bottom1, red, green, blue, bottomAlpha);
            vertex(vertexConsumer, matrix, bottom0, red, green, blue, bottomAlpha);
        }
    }

    /**
     * Each dash covers 60% of its angular step and leaves the rest as a gap, so 24 dashes give a
     * 15° step with 9° dashes and 6° gaps. phase rotates the whole ring.
     */
    private static void dashedRing(VertexConsumer vertexConsumer, Matrix4f matrix,
            Vec3 center, double radius, double thickness, int dashes, double phase,
            float red, float green, float blue, float alpha)
    {
        if (alpha <= 0.003f)
            return;
        var inner = radius - thickness * 0.5;
        var outer = radius + thickness * 0.5;
        var step = Math.PI * 2 / dashes;
        for (int dash = 0; dash < dashes; ++dash)
        {
            var a0 = dash * step + phase;
            var a1 = a0 + step * 0.6;
            var d0 = SIDE.scale(Math.cos(a0)).add(FORWARD.scale(Math.sin(a0)));
            var d1 = SIDE.scale(Math.cos(a1)).add(FORWARD.scale(Math.sin(a1)));
            vertex(vertexConsumer, matrix, center.add(d0.scale(inner)), red, green, blue, alpha);
            vertex(vertexConsumer, matrix, center.add(d0.scale(outer)), red, green, blue, alpha);
            vertex(vertexConsumer, matrix, center.add(d1.scale(outer)), red, green, blue, alpha);
            vertex(vertexConsumer, matrix, center.add(d1.scale(inner)), red, green, blue, alpha);
        }
    }

    /**
     * Emits 12 side quads with no caps. The circle offsets always lie in the horizontal plane, so
     * only the end position depends on axis.
     */
    private static void cylinder(VertexConsumer vertexConsumer, Matrix4f matrix,
            Vec3 base, Vec3 axis, double length, double radius,
            float red, float green, float blue, float alpha)
    {
        var end = base.add(axis.scale(length));
        var segments = 12;
        for (int segment = 0; segment < segments; ++segment)
        {
            var a0 = segment * Math.PI * 2 / segments;
            var a1 = (segment + 1) * Math.PI * 2 / segments;
            var in0 = new Vec3(Math.cos(a0) * radius, 0, Math.sin(a0) * radius);
            var in1 = new Vec3(Math.cos(a1) * radius, 0, Math.sin(a1) * radius);
            vertex(vertexConsumer, matrix, base.add(in0), red, green, blue, alpha);
            vertex(vertexConsumer, matrix, base.add(in1), red, green, blue, alpha);
            vertex(vertexConsumer, matrix, end.add(in1), red, green, blue, alpha);
            vertex(vertexConsumer, matrix, end.add(in0), red, green, blue, alpha);
        }
    }

    /**
     * Draws a flat horizontal annulus. The outer edge has full alpha and the inner edge a quarter
     * of it, so each ring fades inward. inner is clamped at 0, so a thickness over twice the
     * radius fills the center.
     */
    private static void flatRing(VertexConsumer vertexConsumer, Matrix4f matrix,
            Vec3 center, double radius, double thickness, int segments, double phase,
            float red, float green, float blue, float alpha)
    {
        if (alpha <= 0.003f || radius <= 0)
            return;
        var inner = Math.max(0, radius - thickness * 0.5);
        var outer = radius + thickness * 0.5;
        for (int segment = 0; segment < segments; ++segment)
        {
            var a0 = segment * Math.PI * 2 / segments + phase;
            var a1 = (segment + 1) * Math.PI * 2 / segments + phase;
            var d0 = SIDE.scale(Math.cos(a0)).add(FORWARD.scale(Math.sin(a0)));
            var d1 = SIDE.scale(Math.cos(a1)).add(FORWARD.scale(Math.sin(a1)));
            vertex(vertexConsumer, matrix, center.add(d0.scale(inner)), red, green, blue, alpha * 0.25f);
            vertex(vertexConsumer, matrix, center.add(d0.scale(outer)), red, green, blue, alpha);
            vertex(vertexConsumer, matrix, center.add(d1.scale(outer)), red, green, blue, alpha);
            vertex(vertexConsumer, matrix, center.add(d1.scale(inner)), red, green, blue, alpha * 0.25f);
        }
    }

    /**
     * Draws a filled horizontal disc that is bright at the center and transparent at the rim. Each
     * quad repeats the center vertex, so it collapses to a triangle.
     */
    private static void disc(VertexConsumer vertexConsumer, Matrix4f matrix,
            Vec3 center, double radius, int segments, float red, float green, float blue, float alpha)
    {
        for (int segment = 0; segment < segments; ++segment)
        {
            var a0 = segment * Math.PI * 2 / segments;
            var a1 = (segment + 1) * Math.PI * 2 / segments;
            vertex(vertexConsumer, matrix, center, red, green, blue, alpha);
            vertex(vertexConsumer, matrix, center.add(Math.cos(a0) * radius,
                    0, Math.sin(a0) * radius), red, green, blue, 0);
            vertex(vertexConsumer, matrix, center.add(Math.cos(a1) * radius,
                    0, Math.sin(a1) * radius), red, green, blue, 0);
            vertex(vertexConsumer, matrix, center, red, green, blue, alpha);
        }
    }

    /**
     * Draws a vertical band standing on a horizontal circle, with full alpha at the base and
     * transparent at height above it.
     */
    private static void wall(VertexConsumer vertexConsumer, Matrix4f matrix,
            Vec3 center, double radius, double height, int segments, float red, float green, float blue, float alpha)
    {
        if (alpha <= 0.003f)
            return;
        for (int segment = 0; segment < segments; ++segment)
        {
            var a0 = segment * Math.PI * 2 / segments;
            var a1 = (segment + 1) * Math.PI * 2 / segments;
            var bottom0 = center.add(Math.cos(a0) * radius, 0, Math.sin(a0) * radius);
            var bottom1 = center.add(Math.cos(a1) * radius, 0, Math.sin(a1) * radius);
            vertex(vertexConsumer, matrix, bottom0, red, green, blue, alpha);
            vertex(vertexConsumer, matrix, bottom1, red, green, blue, alpha);
            vertex(vertexConsumer, matrix, bottom1.add(0, height, 0), red, green, blue, 0);
            vertex(vertexConsumer, matrix, bottom0.add(0, height, 0), red, green, blue, 0);
        }
    }

    /**
     * Draws a segment as two crossed quads, one offset along side and one along up, so it shows
     * from any viewing angle. width is the half-width, giving a band 2·width across.
     */
    private static void ribbon(VertexConsumer vertexConsumer, Matrix4f matrix,
            Vec3 from, Vec3 to, double width, float red, float green, float blue, float alpha)
    {
        var along = to.subtract(from);
        // Segments shorter than 1e-4 blocks are skipped.
        if (along.lengthSqr() < 1.0E-8)
            return;
        // side is horizontal and perpendicular to the segment. A vertical segment gives a zero
        // cross product, so the x axis is used instead.
        var side = along.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < 1.0E-8)
            side = SIDE;
        side = side.normalize().scale(width);
        // up is perpendicular to both the segment and side.
        var up = along.cross(side).normalize().scale(width);
        for (var offset : new Vec3[] { side, up })
        {
            vertex(vertexConsumer, matrix, from.subtract(offset), red, green, blue, alpha);
            vertex(vertexConsumer, matrix, from.add(offset), red, green, blue, alpha);
            vertex(vertexConsumer, matrix, to.add(offset), red, green, blue, alpha);
            vertex(vertexConsumer, matrix, to.subtract(offset), red, green, blue, alpha);
        }
    }

    private static void vertex(VertexConsumer vertexConsumer, Matrix4f matrix,
            Vec3 point, float red, float green, float blue, float alpha)
    {
        // Coordinates are narrowed to float and transformed by the pose matrix; only position and
        // color are written for each vertex.
        vertexConsumer.addVertex(matrix, (float) point.x, (float) point.y, (float) point.z)
                .setColor(red, green, blue, alpha);
    }

    /**
     * Animates the explosion from deathTime over 100 ticks and draws nothing once progress reaches
     * 1. All points are fixed offsets from the entity origin.
     */
    private void renderDeathExplosion(VertexConsumer vertexConsumer, Matrix4f matrix, float deathTime)
    {
        var duration = 100f;
        var progress = deathTime / duration;
        if (progress >= 1f)
            return;

        // Central blinding flash + expanding core
        var coreRadius = 1.5 + 8.0 * progress;
        var coreAlpha = (1 - progress) * 0.6f;
        cylinder(vertexConsumer, matrix, new Vec3(0, 3.0, 0), DOWN,
                coreRadius, coreRadius, 0.4f, 0.85f, 1.0f, coreAlpha);
        cylinder(vertexConsumer, matrix, new Vec3(0, 3.0 + coreRadius * 0.5, 0), DOWN,
                coreRadius, coreRadius * 0.7, 0.8f, 0.95f, 1.0f, coreAlpha * 1.2f);

        // Vertical energy jet shooting upward
        if (progress < 0.6f)
        {
            // The jet grows to 12 blocks high during the first 60% of the explosion and thins from
            // 1.2 to 0.6. For example, deathTime 30 gives jetProgress 0.5, height 6 and radius
            // 0.9.
            var jetProgress = progress / 0.6f;
            var jetHeight = 12.0 * jetProgress;
            var jetRadius = 1.2 * (1 - jetProgress * 0.5f);
            cylinder(vertexConsumer, matrix, new Vec3(0, 3.0, 0), new Vec3(0, 1, 0),
                    jetHeight, jetRadius, 0.3f, 0.8f, 1.0f, (1 - jetProgress) * 0.5f);
        }

        // Lightning arcs radiating outward
        for (int i = 0; i < 8; ++i)
        {
            // Eight arcs spaced 45° apart rotate at 0.1 radians per tick.
            var angle = (i * Math.PI * 2 / 8) + deathTime * 0.1;
            // boltLife cycles at 0.08 per tick, with arcs staggered by 0.15. An arc is drawn only
            // in the first 70% of its cycle, as a short segment stepping 0.2 outward from radius
            // 3.5 + 2·boltLife and arching up to 1.5 above y 2.5.
            var boltLife = (deathTime * 0.08 + i * 0.15) % 1.0;
            if (boltLife < 0.7)
            {
                var startRadius = 3.5 + boltLife * 2.0;
                var startX = Math.cos(angle) * startRadius;
                var startZ = Math.sin(angle) * startRadius;
                var startY = 2.5 + Math.sin(boltLife * Math.PI) * 1.5;

                var endRadius = 3.5 + (boltLife + 0.1) * 2.0;
                var endX = Math.cos(angle) * endRadius;
                var endZ = Math.sin(angle) * endRadius;
                var endY = 2.5 + Math.sin((boltLife + 0.1) * Math.PI) * 1.5;

                // Arc alpha falls as the arc ages and as the whole explosion progresses.
                var boltAlpha = (1 - (float) boltLife) * (1 - progress) * 0.8f;
                ribbon(vertexConsumer, matrix, new Vec3(startX, startY, startZ), new Vec3(endX, endY, endZ),
                        0.15, 0.5f, 0.9f, 1.0f, boltAlpha);
            }
        }

        // Ground shockwave
        if (progress < 0.5f)
        {
            // The ground ring spreads from 0 to 10 blocks over the first 50 ticks while its alpha
            // falls from 0.7 to 0. At progress 0 the radius is 0 and flatRing draws nothing.
            var shockRadius = 10.0 * (progress / 0.5f);
            var shockAlpha = (1 - progress / 0.5f) * 0.7f;
            flatRing(vertexConsumer, matrix, new Vec3(0, 0.1, 0), shockRadius,
                    0.6, 48, -deathTime * 0.05, 0.3f, 0.85f, 1.0f, shockAlpha);
        }
    }
}
