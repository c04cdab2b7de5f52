package com.hp.mechafauna.client;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.phys.Vec3;

/** Render state for a {@link com.hp.mechafauna.entity.SaucerLaserStrike}. */
public final class SaucerLaserStrikeRenderState extends EntityRenderState {
    /** Current laser tick, used to animate the beam. */
    public int laserTick;
    /** Impact point relative to the strike entity. */
    public Vec3 impact = Vec3.ZERO;
}
