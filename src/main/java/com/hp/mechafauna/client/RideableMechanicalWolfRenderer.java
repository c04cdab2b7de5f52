/*
 * Renders the rideable wolf through GeckoLib. The constructor hands the base renderer a nested
 * model that supplies the identifiers for geometry, texture and animation. On each frame, a fresh
 * MechLivingRenderState is created, filled by the base extraction, and then given a reference to
 * the wolf entity itself.
 */
package com.hp.mechafauna.client;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.hp.mechafauna.entity.RideableMechanicalWolf;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

/** GeckoLib renderer for the rideable mech wolf. */
public final class RideableMechanicalWolfRenderer
        extends GeoEntityRenderer<RideableMechanicalWolf, MechLivingRenderState> {

    public RideableMechanicalWolfRenderer(EntityRendererProvider.Context context) {
        super(context, new Model());
        // Shadow radius of 0.55 blocks drawn under the wolf.
        this.shadowRadius = 0.55F;
    }

    @Override
    public MechLivingRenderState createRenderState(RideableMechanicalWolf entity, Void relatedObject) {
        return new MechLivingRenderState();
    }

    @Override
    public void extractRenderState(
            RideableMechanicalWolf entity, MechLivingRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // The base call runs first so its fields are filled, then the live entity is attached for
        // later render stages that read MechLivingRenderState.
        state.entity = entity;
    }

    private static final class Model extends GeoModel<RideableMechanicalWolf> {
        private static final Identifier GEO =
                Identifier.fromNamespaceAndPath("mechafauna", "geo/mechanical_wolf.geo.json");
        private static final Identifier TEXTURE =
                Identifier.fromNamespaceAndPath(
                        "mechafauna", "textures/entity/mechanical_wolf.png");
        private static final Identifier ANIMATION =
                Identifier.fromNamespaceAndPath(
                        "mechafauna", "animations/mechanical_wolf.animation.json");

        /**
         * Returns the same short identifier as the animation lookup, whatever the render state
         * holds.
         */
        public Identifier getModelResource(GeoRenderState state) {
            return Identifier.fromNamespaceAndPath("mechafauna", "mechanical_wolf");
        }

        /**
         * Texture is a fixed path under textures/entity, identical for every render state.
         */
        public Identifier getTextureResource(GeoRenderState state) {
            return TEXTURE;
        }

        @Override
        public Identifier getAnimationResource(RideableMechanicalWolf entity) {
            // The same identifier is returned for every wolf instance.
            return Identifier.fromNamespaceAndPath("mechafauna", "mechanical_wolf");
        }

    }
}
