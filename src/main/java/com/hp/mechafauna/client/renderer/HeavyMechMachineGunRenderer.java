/*
 * Renderer for the heavy mech machine gun item, drawn by GeckoLib from the default item model,
 * texture and animation files under the mechafauna namespace.
 */
package com.hp.mechafauna.client.renderer;

import com.geckolib.model.DefaultedItemGeoModel;
import com.geckolib.renderer.GeoItemRenderer;
import com.hp.mechafauna.item.HeavyMechMachineGunItem;

import net.minecraft.resources.Identifier;

public final class HeavyMechMachineGunRenderer extends GeoItemRenderer<HeavyMechMachineGunItem> {
    public HeavyMechMachineGunRenderer() {
        super(new DefaultedItemGeoModel<>(
            Identifier.fromNamespaceAndPath("mechafauna", "heavy_mech_machine_gun")));
    }
}
