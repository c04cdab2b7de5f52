// Stand-in for GeckoLib's DataTickets: the render-state keys the renderers fill.
package com.geckolib.constant;

import com.geckolib.constant.dataticket.DataTicket;

public final class DataTickets {
    public static final DataTicket<Long> ANIMATABLE_INSTANCE_ID = new DataTicket<>("animatable_instance_id", Long.class);
    public static final DataTicket<Float> PARTIAL_TICK = new DataTicket<>("partial_tick", Float.class);
    public static final DataTicket<Double> TICK = new DataTicket<>("tick", Double.class);
    public static final DataTicket<Boolean> IS_MOVING = new DataTicket<>("is_moving", Boolean.class);
    public static final DataTicket<Float> ENTITY_BODY_YAW = new DataTicket<>("entity_body_yaw", Float.class);

    private DataTickets() {
    }
}
