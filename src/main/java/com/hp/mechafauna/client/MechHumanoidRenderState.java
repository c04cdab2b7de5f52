/*
 * Lets a humanoid render state hold per-ticket GeckoLib data in a map owned by that state object.
 */
package com.hp.mechafauna.client;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/** Humanoid render state that also carries GeckoLib data. */
public final class MechHumanoidRenderState extends HumanoidRenderState implements GeoRenderState {
    /**
     * Putting a ticket again overwrites its value, and getDataMap hands back this live map.
     */
    private final Map<DataTicket<?>, Object> geckolibData = new HashMap<>();

    @Override
    public <D> void addGeckolibData(DataTicket<D> ticket, D data) {
        this.geckolibData.put(ticket, data);
    }

    @Override
    public Map<DataTicket<?>, Object> getDataMap() {
        return this.geckolibData;
    }
}
