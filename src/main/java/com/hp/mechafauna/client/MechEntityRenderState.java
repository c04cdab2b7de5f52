/*
 * Render state for the mod's non-living entities. It holds a GeckoLib data map plus the
 * projectile, its yaw and pitch, and three laser-style flags.
 */
package com.hp.mechafauna.client;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;
import com.hp.mechafauna.entity.MechProjectile;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class MechEntityRenderState extends EntityRenderState implements GeoRenderState {
    /**
     * Each state has its own map; a second put with the same ticket replaces the first, and
     * getDataMap returns this map itself.
     */
    private final Map<DataTicket<?>, Object> geckolibData = new HashMap<>();
    public MechProjectile projectile;
    public float yaw;
    public float pitch;
    public boolean laser;
    public boolean cyanLaser;
    public boolean prismLaser;

    @Override
    public <D> void addGeckolibData(DataTicket<D> ticket, D data) {
        this.geckolibData.put(ticket, data);
    }

    @Override
    public Map<DataTicket<?>, Object> getDataMap() {
        return this.geckolibData;
    }
}
