// Stand-in for Minecraft's GameEvent: vibration events an entity emits.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> PRIME_FUSE = Holder.direct(new GameEvent(16));
}
