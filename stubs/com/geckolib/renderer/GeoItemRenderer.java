// Stand-in for GeckoLib's GeoItemRenderer: runs a stack's controllers (by its GeckoLib id) and submits the item model's bones.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.state.AnimationTest;
import com.geckolib.constant.DataTickets;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GeoItemRenderer<T extends Item & GeoAnimatable> {
    protected final GeoModel<T> model;

    public GeoItemRenderer(GeoModel<T> model) {
        this.model = model;
    }

    @SuppressWarnings("unchecked")
    public void submit(ItemStack stack, double tick, PoseStack poseStack, SubmitNodeCollector collector) {
        T animatable = (T) stack.getItem();
        GeoRenderState state = new GeoRenderState.Impl();
        long id = GeoItem.getId(stack);
        state.addGeckolibData(DataTickets.ANIMATABLE_INSTANCE_ID, id);
        state.addGeckolibData(DataTickets.TICK, tick);
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(id);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(new AnimationTest<>(state, controller), tick, name -> this.model.getAnimationSeconds(animatable, name));
        }
        new BoneSnapshots(this.model.getBones(state)).submit(this.model, state, poseStack, collector);
    }
}
