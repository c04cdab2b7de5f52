/*
 * GeckoLib armor renderer for mech armor worn on humanoids, with all geometry, texture and
 * animation lookup handed to MechArmorModel.
 */
package com.hp.mechafauna.client.renderer;

import com.geckolib.renderer.GeoArmorRenderer;
import com.hp.mechafauna.client.model.MechArmorModel;
import com.hp.mechafauna.item.MechArmorItem;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public final class MechArmorRenderer extends GeoArmorRenderer<MechArmorItem, HumanoidRenderState> {
    public MechArmorRenderer() {
        super(new MechArmorModel());
    }
}
