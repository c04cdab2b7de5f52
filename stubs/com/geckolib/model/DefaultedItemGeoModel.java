// Stand-in for GeckoLib's DefaultedItemGeoModel: item model, texture and animation ids from one name.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;
import net.minecraft.resources.Identifier;

public class DefaultedItemGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final Identifier model;
    private final Identifier texture;

    public DefaultedItemGeoModel(Identifier assetSubpath) {
        this.model = Identifier.fromNamespaceAndPath(assetSubpath.getNamespace(), "item/" + assetSubpath.getPath());
        this.texture = Identifier.fromNamespaceAndPath(assetSubpath.getNamespace(),
                "textures/item/" + assetSubpath.getPath() + ".png");
    }

    @Override
    public Identifier getModelResource(GeoRenderState renderState) {
        return this.model;
    }

    @Override
    public Identifier getTextureResource(GeoRenderState renderState) {
        return this.texture;
    }

    @Override
    public Identifier getAnimationResource(T animatable) {
        return this.model;
    }
}
