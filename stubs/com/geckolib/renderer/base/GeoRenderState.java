// Stand-in for GeckoLib's GeoRenderState: a render state carrying GeckoLib data by ticket.
package com.geckolib.renderer.base;

import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;
import java.util.HashMap;
import java.util.Map;

public interface GeoRenderState {
    <D> void addGeckolibData(DataTicket<D> ticket, D data);

    Map<DataTicket<?>, Object> getDataMap();

    @SuppressWarnings("unchecked")
    default <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D defaultValue) {
        Object data = getDataMap().get(ticket);
        return data == null ? defaultValue : (D)data;
    }

    default float getPartialTick() {
        return getOrDefaultGeckolibData(DataTickets.PARTIAL_TICK, 0F);
    }

    class Impl implements GeoRenderState {
        private final Map<DataTicket<?>, Object> data = new HashMap<>();

        @Override
        public <D> void addGeckolibData(DataTicket<D> ticket, D value) {
            data.put(ticket, value);
        }

        @Override
        public Map<DataTicket<?>, Object> getDataMap() {
            return data;
        }
    }
}
