// Stand-in for GeckoLib's GeoItem: item animatables, told apart per stack by an id component.
package com.geckolib.animatable;

import com.geckolib.animatable.client.GeoRenderProvider;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

public interface GeoItem extends GeoAnimatable {
    DataComponentType<Long> ID = DataComponentType.<Long>builder().build();
    AtomicLong NEXT_ID = new AtomicLong();

    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }

    static long getId(ItemStack stack) {
        Long id = stack.get(ID);
        return id == null ? Long.MAX_VALUE : id;
    }

    /**
     * The level is ignored: ids come from an in-memory counter, not, as in GeckoLib, from the
     * level's saved data.
     */
    static long getOrAssignId(ItemStack stack, ServerLevel level) {
        Long id = stack.get(ID);
        if (id == null) {
            id = NEXT_ID.getAndIncrement();
            stack.set(ID, id);
        }
        return id;
    }
}
