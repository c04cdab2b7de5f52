// Stand-in for GeckoLib's GeoArmorRenderer: an armor item's GeckoLib model; drawing is a stand-in.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoItem;
import com.geckolib.model.GeoModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.item.Item;

public class GeoArmorRenderer<T extends Item & GeoItem, R extends HumanoidRenderState> {
    protected final GeoModel<T> model;

    public GeoArmorRenderer(GeoModel<T> model) {
        this.model = model;
    }
}
