// Stand-in for Minecraft's Item: an item kind with its stack size, durability and use hooks.
package net.minecraft.world.item;

import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    final int maxStackSize;
    final int maxDamage;
    private final EquipmentSlot armorSlot;
    private final Map<Holder<Attribute>, Double> armorModifiers;
    private final TagKey<Item> repairable;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.armorSlot = properties.armorSlot;
        this.armorModifiers = properties.armorModifiers;
        this.repairable = properties.repairable;
    }

    public Map<Holder<Attribute>, Double> getAttributeModifiers(EquipmentSlot slot) {
        return slot == armorSlot ? armorModifiers : Map.of();
    }

    public boolean isValidRepairItem(ItemStack stack, ItemStack repairWith) {
        return repairable != null && TagLoader.contains(repairable, BuiltInRegistries.ITEM.getKey(repairWith.getItem()));
    }

    @Override
    public Item asItem() {
        return this;
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return 0;
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
    }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingUseTicks) {
        return false;
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        return stack;
    }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
    }

    public interface TooltipContext {
    }

    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;
        private EquipmentSlot armorSlot;
        private Map<Holder<Attribute>, Double> armorModifiers = Map.of();
        private TagKey<Item> repairable;
        EntityType<?> spawnEggType;

        public Properties setId(ResourceKey<Item> id) {
            // The id is ignored here; Minecraft stores it and will not build an item whose
            // properties lack an id.
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            armorSlot = type.getSlot();
            armorModifiers = Map.of(Attributes.ARMOR, (double) material.defense().get(type), Attributes.ARMOR_TOUGHNESS, (double) material.toughness(),
                Attributes.KNOCKBACK_RESISTANCE, (double) material.knockbackResistance());
            repairable = material.repairIngredient();
            return durability(type.getDurability(material.durability()));
        }

        public Properties spawnEgg(EntityType<?> type) {
            spawnEggType = type;
            return this;
        }
    }
}
