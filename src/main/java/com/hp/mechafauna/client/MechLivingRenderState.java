/*
 * Base render state for the mod's living mobs; FlyingSaucerRenderState extends it with
 * saucer-specific fields.
 */
package com.hp.mechafauna.client;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Entity;

/** Living-entity render state that also carries GeckoLib data and the rendered entity. */
public class MechLivingRenderState extends LivingEntityRenderState implements GeoRenderState {
    private final Map<DataTicket<?>, Object> geckolibData = new HashMap<>();
    /**
     * MechModel reads this entity during rendering to pick the dying spider texture and to aim
     * weapon bones; when it is null, both steps are skipped.
     */
    public Entity entity;

    @Override
    public <D> void addGeckolibData(DataTicket<D> ticket, D data) {
        this.geckolibData.put(ticket, data);
    }

    @Override
    public Map<DataTicket<?>, Object> getDataMap() {
        return this.geckolibData;
    }
}
