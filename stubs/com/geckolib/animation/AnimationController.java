// Stand-in for GeckoLib's AnimationController: current and triggered animation, state handler run per frame.
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;
import com.geckolib.animation.state.AnimationTest;
import java.util.HashMap;
import java.util.Map;
import java.util.function.ToDoubleFunction;

public class AnimationController<T extends GeoAnimatable> {
    private final String name;
    private final int transitionTicks;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private RawAnimation currentAnimation;
    private RawAnimation triggeredAnimation;
    private String triggeredName;
    private double tick;
    private double startTick;

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> stateHandler) {
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.stateHandler = stateHandler;
    }

    public String getName() {
        return this.name;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        this.triggerableAnimations.put(name, animation);
        return this;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = this.triggerableAnimations.get(animName);
        if (animation == null) {
            return false;
        }
        this.triggeredAnimation = animation;
        this.triggeredName = animName;
        this.currentAnimation = null;
        return true;
    }

    public void stopTriggeredAnimation(String animName) {
        if (this.triggeredAnimation != null && (animName == null || animName.equals(this.triggeredName))) {
            this.triggeredAnimation = null;
            this.triggeredName = null;
            this.currentAnimation = null;
        }
    }

    public boolean isPlayingTriggeredAnimation() {
        return this.triggeredAnimation != null;
    }

    public RawAnimation getCurrentRawAnimation() {
        return this.currentAnimation;
    }

    public void setAnimation(RawAnimation animation) {
        if (!animation.equals(this.currentAnimation)) {
            this.currentAnimation = animation;
            this.startTick = this.tick;
        }
    }

    /**
     * This stub only tracks which animation is current and the tick it began, and a triggered
     * animation's end; it samples no keyframes and moves no bones, unlike GeckoLib, whose
     * controllers animate the model's bones each frame.
     */
    public PlayState process(AnimationTest<T> test, double tick, ToDoubleFunction<String> animationSeconds) {
        this.tick = tick;
        if (this.triggeredAnimation != null) {
            setAnimation(this.triggeredAnimation);
            double length = 0;
            for (RawAnimation.Stage stage : this.triggeredAnimation.getAnimationStages()) {
                length += stage.loop() ? Double.POSITIVE_INFINITY : animationSeconds.applyAsDouble(stage.animationName());
            }
            // Here transitionTicks only delays the end of a triggered animation; nothing is
            // blended between the old and new animation, unlike GeckoLib, which eases bones into
            // the new animation over that many ticks.
            if ((tick - this.startTick - this.transitionTicks) / 20.0 < length) {
                return PlayState.CONTINUE;
            }
            stopTriggeredAnimation(null);
        }
        PlayState state = this.stateHandler.handle(test);
        if (state == PlayState.STOP) {
            this.currentAnimation = null;
        }
        return state;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationTest<A> state);
    }
}
