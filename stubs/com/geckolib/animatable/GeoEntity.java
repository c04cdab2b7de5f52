// Stand-in for GeckoLib's GeoEntity: per-entity animations, triggers reach the client copy.
package com.geckolib.animatable;

import com.geckolib.animatable.manager.AnimatableManager;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public interface GeoEntity extends GeoAnimatable {
    default double getTick(Object entity) {
        return ((Entity)this).tickCount;
    }

    /**
     * Unlike GeckoLib, which sends triggers to clients by packet, this stub calls the entity's own
     * manager and the client copy's directly.
     */
    default void triggerAnim(String controllerName, String animName) {
        managers(this).forEach(manager -> manager.tryTriggerAnimation(controllerName, animName));
    }

    default void stopTriggeredAnim(String controllerName, String animName) {
        managers(this).forEach(manager -> manager.stopTriggeredAnimation(controllerName, animName));
    }

    private static List<AnimatableManager<?>> managers(GeoEntity animatable) {
        Entity entity = (Entity)animatable;
        AnimatableManager<?> own = animatable.getAnimatableInstanceCache().getManagerForId(entity.getId());
        if (entity.level().isClientSide() || Minecraft.getInstance().level == null
                || !(Minecraft.getInstance().level.getEntity(entity.getId()) instanceof GeoEntity copy) || copy == animatable) {
            return List.of(own);
        }
        return List.of(own, copy.getAnimatableInstanceCache().getManagerForId(entity.getId()));
    }
}
