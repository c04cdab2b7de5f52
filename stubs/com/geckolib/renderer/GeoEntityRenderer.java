// Stand-in for GeckoLib's GeoEntityRenderer: fills the render state, runs the controllers, turns the pose and submits the model's bones.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.state.AnimationTest;
import com.geckolib.constant.DataTickets;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;

public abstract class GeoEntityRenderer<T extends Entity & GeoAnimatable, R extends EntityRenderState & GeoRenderState>
        extends EntityRenderer<T, R> {
    protected final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public abstract R createRenderState(T animatable, Void relatedObject);

    @Override
    public R createRenderState() {
        return createRenderState(null, null);
    }

    @Override
    public void extractRenderState(T entity, R state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        double tick = (entity instanceof GeoEntity geoEntity ? geoEntity.getTick(entity) : entity.tickCount) + partialTick;
        state.addGeckolibData(DataTickets.PARTIAL_TICK, partialTick);
        state.addGeckolibData(DataTickets.TICK, tick);
        state.addGeckolibData(DataTickets.ANIMATABLE_INSTANCE_ID, (long)entity.getId());
        state.addGeckolibData(DataTickets.IS_MOVING,
                (Math.abs(entity.getX() - entity.xo) + Math.abs(entity.getZ() - entity.zo)) / 2 >= 0.015);
        if (entity instanceof LivingEntity living) {
            float bodyRot = Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot);
            state.addGeckolibData(DataTickets.ENTITY_BODY_YAW, bodyRot);
            if (state instanceof LivingEntityRenderState livingState) {
                livingState.bodyRot = bodyRot;
                livingState.yRot = Mth.wrapDegrees(living.yHeadRot - bodyRot);
                livingState.xRot = Mth.lerp(partialTick, living.xRotO, living.getXRot());
                livingState.deathTime = living.deathTime > 0 ? living.deathTime + partialTick : 0F;
            }
        }
        AnimatableManager<T> manager = entity.getAnimatableInstanceCache().getManagerForId(entity.getId());
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(new AnimationTest<>(state, controller), tick,
                    name -> this.model.getAnimationSeconds(entity, name));
        }
    }

    protected float getDeathMaxRotation(GeoRenderState renderState) {
        return 90F;
    }

    protected void applyRotations(RenderPassInfo<R> renderPassInfo, PoseStack poseStack, float nativeScale) {
        R state = renderPassInfo.renderState();
        poseStack.mulPose(new Quaternionf().rotationY((180F - state.getOrDefaultGeckolibData(DataTickets.ENTITY_BODY_YAW, 0F)) * Mth.DEG_TO_RAD));
        if (state instanceof LivingEntityRenderState living && living.deathTime > 0) {
            float death = Math.min(1F, (float) Math.sqrt((living.deathTime - 1F) / 20F * 1.6F));
            poseStack.mulPose(new Quaternionf().rotationZ(death * getDeathMaxRotation(state) * Mth.DEG_TO_RAD));
        }
    }

    public void adjustModelBonesForRender(RenderPassInfo<R> renderPassInfo, BoneSnapshots snapshots) {
    }

    @Override
    public void submit(R renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
            CameraRenderState cameraRenderState) {
        poseStack.pushPose();
        RenderPassInfo<R> pass = new RenderPassInfo<>(renderState, poseStack);
        applyRotations(pass, poseStack, 1F);
        BoneSnapshots snapshots = new BoneSnapshots(this.model.getBones(renderState));
        adjustModelBonesForRender(pass, snapshots);
        snapshots.submit(this.model, renderState, poseStack, submitNodeCollector);
        poseStack.popPose();
    }
}
