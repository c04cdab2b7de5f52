// Stand-in for GeckoLib's GeoEntityRenderer: fills the GeckoLib render data and runs the controllers; drawing is a stand-in.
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
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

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
            state.addGeckolibData(DataTickets.ENTITY_BODY_YAW, Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot));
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
        throw new UnsupportedOperationException("stand-in");
    }

    public void adjustModelBonesForRender(RenderPassInfo<R> renderPassInfo, BoneSnapshots snapshots) {
    }

    @Override
    public void submit(R renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
            CameraRenderState cameraRenderState) {
        throw new UnsupportedOperationException("stand-in");
    }
}
