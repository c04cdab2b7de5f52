/*
 * Generic geckolib renderer for mech mobs whose MechModel is looked up by modelName.
 * extractRenderState stores the entity on the MechLivingRenderState so later hooks can inspect it.
 * getDeathMaxRotation uses it to stop MechanicalSpider tipping over when it dies, and bone
 * adjustment is handed to MechModel.applyBoneTransforms.
 */
package com.hp.mechafauna.client;

import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.hp.mechafauna.entity.AnimatedHostileMob;
import com.hp.mechafauna.entity.MechanicalSpider;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class MechRenderer<T extends AnimatedHostileMob>
        extends GeoEntityRenderer<T, MechLivingRenderState> {
    public MechRenderer(EntityRendererProvider.Context context, String modelName) {
        super(context, new MechModel<>(modelName));
    }

    @Override
    public MechLivingRenderState createRenderState(T entity, Void relatedObject) {
        return new MechLivingRenderState();
    }

    @Override
    public void extractRenderState(
            T entity,
            MechLivingRenderState state,
            float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.entity = entity;
    }

    @Override
    protected float getDeathMaxRotation(GeoRenderState renderState) {
        // A MechanicalSpider gets a maximum death rotation of 0, so it does not roll onto its
        // side; every other mob keeps the default.
        if (renderState instanceof MechLivingRenderState mechState
                && mechState.entity instanceof MechanicalSpider) {
            return 0.0F;
        }

        return super.getDeathMaxRotation(renderState);
    }

    /**
     * The cast to MechModel holds because the constructor always passes a MechModel to super.
     */
    public void adjustModelBonesForRender(
            RenderPassInfo<MechLivingRenderState> pass,
            BoneSnapshots snapshots) {
        ((MechModel<?>)this.model).applyBoneTransforms(pass, snapshots);
    }
}
