// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns of a player, counted in ticks.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new LinkedHashMap<>();
    private int tickCount;

    public boolean isOnCooldown(ItemStack stack) {
        return getCooldownPercent(stack, 0.0F) > 0.0F;
    }

    public float getCooldownPercent(ItemStack stack, float partialTick) {
        int[] cooldown = cooldowns.get(stack.getItem());
        if (cooldown == null) {
            return 0.0F;
        }
        return Math.clamp((cooldown[1] - (tickCount + partialTick)) / (cooldown[1] - cooldown[0]), 0.0F, 1.0F);
    }

    public void addCooldown(ItemStack stack, int ticks) {
        // Cooldowns are keyed by item here; Minecraft keys them by cooldown group, which several
        // items can share.
        cooldowns.put(stack.getItem(), new int[] {tickCount, tickCount + ticks});
    }

    public Map<Item, Integer> remaining() {
        Map<Item, Integer> remaining = new LinkedHashMap<>();
        cooldowns.forEach((item, cooldown) -> remaining.put(item, cooldown[1] - tickCount));
        return remaining;
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(cooldown -> cooldown[1] <= tickCount);
    }
}
