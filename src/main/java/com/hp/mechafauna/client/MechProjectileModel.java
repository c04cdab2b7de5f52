/*
 * Picks the geckolib model, texture and animation for a mech projectile. Model and texture are
 * chosen per frame from the projectile stored in the render state: missiles get one pair and every
 * other projectile gets the shell pair. Both kinds share one animation resource.
 */
package com.hp.mechafauna.client;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.hp.mechafauna.entity.MechProjectile;

import net.minecraft.resources.Identifier;

public final class MechProjectileModel extends GeoModel<MechProjectile> {
    private static final Identifier MISSILE_MODEL = Identifier.fromNamespaceAndPath("mechafauna", "mech_missile");
    private static final Identifier SHELL_MODEL = Identifier.fromNamespaceAndPath("mechafauna", "mech_shell");
    private static final Identifier MISSILE_TEXTURE = Identifier.fromNamespaceAndPath(
            "mechafauna",
            "textures/entity/mech_missile.png");
    private static final Identifier SHELL_TEXTURE = Identifier.fromNamespaceAndPath(
            "mechafauna",
            "textures/entity/mech_shell.png");
    private static final Identifier ANIMATION = Identifier.fromNamespaceAndPath(
            "mechafauna",
            "mech_projectile");

    public Identifier getModelResource(GeoRenderState renderState) {
        // The cast relies on MechProjectileRenderer, whose createRenderState supplies a
        // MechEntityRenderState and whose extractRenderState stores the projectile in it before
        // this runs.
        MechProjectile projectile = ((MechEntityRenderState) renderState).projectile;
        return projectile.isMissile() ? MISSILE_MODEL : SHELL_MODEL;
    }

    public Identifier getTextureResource(GeoRenderState renderState) {
        MechProjectile projectile = ((MechEntityRenderState) renderState).projectile;
        return projectile.isMissile() ? MISSILE_TEXTURE : SHELL_TEXTURE;
    }

    @Override
    public Identifier getAnimationResource(MechProjectile entity) {
        // Missile and shell use the same animation file, so no per-entity check is needed here.
        return ANIMATION;
    }
}
