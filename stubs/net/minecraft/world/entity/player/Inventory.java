// Stand-in for Minecraft's Inventory: a player's 36 storage slots, the first one held.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getSelectedItem() {
        return items[0];
    }

    public void setSelectedItem(ItemStack stack) {
        items[0] = stack;
    }

    public List<ItemStack> items() {
        // Empty slots are left out and the list cannot be changed, while Minecraft's list holds
        // all 36 slots, empties included.
        return Arrays.stream(items).filter(stack -> !stack.isEmpty()).toList();
    }

    public boolean add(ItemStack stack) {
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            ItemStack existing = items[i];
            if (!existing.isEmpty() && existing.is(stack.getItem()) && existing.getCount() < existing.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                items[i] = stack.copy();
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }
}
