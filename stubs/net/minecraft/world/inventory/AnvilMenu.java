// Stand-in for Minecraft's AnvilMenu: the output and xp cost of two items in an anvil (NeoForge's AnvilUpdateEvent first, then repair).
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

public class AnvilMenu {
    private final ItemStack left, right;
    private ItemStack result = ItemStack.EMPTY;
    private int cost, repairItemCountCost;

    public AnvilMenu(ItemStack left, ItemStack right) {
        this.left = left;
        this.right = right;
    }

    public void createResult() {
        result = ItemStack.EMPTY;
        cost = repairItemCountCost = 0;
        if (left.isEmpty() || right.isEmpty()) {
            return;
        }
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled() || !event.getOutput().isEmpty()) {
            result = event.isCanceled() ? ItemStack.EMPTY : event.getOutput();
            cost = event.getXpCost();
            repairItemCountCost = event.getMaterialCost();
            return;
        }
        if (!left.isDamageableItem() || !left.getItem().isValidRepairItem(left, right)) {
            return;
        }
        ItemStack output = left.copy();
        int repair = Math.min(output.getDamageValue(), output.getMaxDamage() / 4);
        for (; repair > 0 && repairItemCountCost < right.getCount(); repairItemCountCost++) {
            output.setDamageValue(output.getDamageValue() - repair);
            repair = Math.min(output.getDamageValue(), output.getMaxDamage() / 4);
        }
        if (repairItemCountCost > 0) {
            result = output;
            // The xp cost here is only the number of repair items used; Minecraft's anvil also
            // adds the prior work penalty and handles enchantment merging and renaming.
            cost = repairItemCountCost;
        }
    }

    public ItemStack getResult() {
        return result;
    }

    public int getCost() {
        return cost;
    }
}
