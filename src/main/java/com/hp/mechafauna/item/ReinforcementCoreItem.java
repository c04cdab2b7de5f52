/*
 * Adds one-time upgrade flags through the anvil. Placing a reinforcement core on the right of a
 * mech armor piece or the heavy mech machine gun outputs a copy with a boolean flag in its custom
 * data. Other code checks those flags through the two public `has...` methods.
 */
package com.hp.mechafauna.item;

import com.hp.mechafauna.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

@EventBusSubscriber(modid = "mechafauna")
public final class ReinforcementCoreItem extends Item {
    /**
     * Both keys are stored in the stack's custom data, so renaming one makes previously upgraded
     * stacks read as not upgraded.
     */
    private static final String ARMOR_COOLDOWN_TAG = "mechafauna_reinforced_armor_cooldown";
    private static final String BULLET_DAMAGE_TAG = "mechafauna_reinforced_bullet_damage";

    public ReinforcementCoreItem(Properties properties) {
        super(properties.stacksTo(16));
    }

    public static boolean hasArmorCooldownUpgrade(ItemStack stack) {
        return hasUpgrade(stack, ARMOR_COOLDOWN_TAG);
    }

    public static boolean hasBulletDamageUpgrade(ItemStack stack) {
        return hasUpgrade(stack, BULLET_DAMAGE_TAG);
    }

    /**
     * A stack with no custom data, or without the key, reads as false.
     */
    private static boolean hasUpgrade(ItemStack stack, String key) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag()
                .getBoolean(key)
                .orElse(false);
    }

    private static void applyUpgrade(ItemStack stack, String key) {
        // Sets the key inside the existing custom data tag and keeps any other keys in it.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(key, true));
    }

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        if (!event.getRight().is(ModItems.REINFORCEMENT_CORE.get())) {
            return;
        }

        ItemStack base = event.getLeft();
        String upgradeTag;
        // The left item decides which flag applies. Any other left item gives no output.
        if (base.getItem() instanceof MechArmorItem) {
            upgradeTag = ARMOR_COOLDOWN_TAG;
        } else if (base.is(ModItems.HEAVY_MECH_MACHINE_GUN.get())) {
            upgradeTag = BULLET_DAMAGE_TAG;
        } else {
            return;
        }

        // An item that already has the flag gets no result, so a second core cannot be spent on
        // the same upgrade.
        if (hasUpgrade(base, upgradeTag)) {
            return;
        }

        // The result is a copy, so the left-slot stack stays unchanged until the player takes the
        // output.
        ItemStack output = base.copy();
        applyUpgrade(output, upgradeTag);
        event.setOutput(output);
        event.setXpCost(5);
        event.setMaterialCost(1);
    }
}
