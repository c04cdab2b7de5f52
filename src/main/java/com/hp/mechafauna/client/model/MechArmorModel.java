/*
 * Supplies GeckoLib with fixed model, texture and animation identifiers for the mech armor item;
 * each getter returns its constant regardless of the render state or item passed in.
 */
package com.hp.mechafauna.client.model;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.hp.mechafauna.item.MechArmorItem;

import net.minecraft.resources.Identifier;

/** GeckoLib model resources for Mech Armor. */
public final class MechArmorModel extends GeoModel<MechArmorItem> {
    private static final Identifier MODEL =
            Identifier.fromNamespaceAndPath("mechafauna", "armor/mech_armor");
    /**
     * Only the texture uses a full file path with an extension; the model and animation share one
     * short identifier.
     */
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("mechafauna", "textures/armor/mech_armor.png");
    private static final Identifier ANIMATION =
            Identifier.fromNamespaceAndPath("mechafauna", "armor/mech_armor");

    public Identifier getModelResource(GeoRenderState state) {
        return MODEL;
    }

    public Identifier getTextureResource(GeoRenderState state) {
        return TEXTURE;
    }

    @Override
    public Identifier getAnimationResource(MechArmorItem animatable) {
        return ANIMATION;
    }
}
