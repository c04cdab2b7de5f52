// Stand-in for GeckoLib's AnimationTest: what a state handler sees of the rendered frame.
package com.geckolib.animation.state;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;

public class AnimationTest<T extends GeoAnimatable> {
    private final GeoRenderState renderState;
    private final AnimationController<T> controller;

    public AnimationTest(GeoRenderState renderState, AnimationController<T> controller) {
        this.renderState = renderState;
        this.controller = controller;
    }

    public boolean isMoving() {
        return this.renderState.getOrDefaultGeckolibData(DataTickets.IS_MOVING, false);
    }

    public <D> D getDataOrDefault(DataTicket<D> ticket, D defaultValue) {
        return this.renderState.getOrDefaultGeckolibData(ticket, defaultValue);
    }

    public void setAnimation(RawAnimation animation) {
        this.controller.setAnimation(animation);
    }

    public PlayState setAndContinue(RawAnimation animation) {
        setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
