/*
 * Registers the mod's items and its creative tab, and places the items into vanilla creative tabs.
 * Items come from one Items register whose registerItem hands each factory an Item.Properties
 * already tied to the item's id; the spawn-egg factories read entity holders from ModEntities, so
 * entity types must be registered by the time these items are built. The mod tab lists every item
 * in a fixed order, while addSpawnEggsToCreativeTab, a creative-tab build event handler, copies
 * them into the vanilla spawn-eggs and combat tabs.
 */
package com.hp.mechafauna.registry;

import com.hp.mechafauna.item.FlyingSaucerLocatorItem;
import com.hp.mechafauna.item.HeavyMechMachineGunItem;
import com.hp.mechafauna.item.MechArmorItem;
import com.hp.mechafauna.item.MechanicalSpiderThrowableItem;
import com.hp.mechafauna.item.MechanicalWolfSummonItem;
import com.hp.mechafauna.item.PrismCoreItem;
import com.hp.mechafauna.item.ReinforcementCoreItem;
import com.hp.mechafauna.item.WeaponizedDroneItem;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.equipment.ArmorType;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * This register and the tab register below both need to be attached to the mod event bus;
     * until they fire, calling get() on any supplier here fails.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mechafauna");
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB,
            "mechafauna"
    );

    /**
     * A plain Item with default properties and no behaviour of its own.
     */
    public static final Supplier<? extends Item> MECHANICAL_SCRAP = ITEMS.registerSimpleItem("mechanical_scrap");
    public static final Supplier<? extends Item> MECHANICAL_WOLF_SUMMON = ITEMS.registerItem(
        "mechanical_wolf_summon",
        MechanicalWolfSummonItem::new
    );

    public static final Supplier<? extends Item> WEAPONIZED_DRONE = ITEMS.registerItem(
        "weaponized_drone",
        WeaponizedDroneItem::new
    );

    public static final Supplier<? extends Item> MECHANICAL_SPIDER_THROWABLE = ITEMS.registerItem(
        "mechanical_spider_throwable",
        MechanicalSpiderThrowableItem::new
    );

    public static final Supplier<? extends Item> PRISM_CORE = ITEMS.registerItem(
            "prism_core",
            PrismCoreItem::new
    );

    public static final Supplier<? extends Item> HEAVY_MECH_MACHINE_GUN = ITEMS.registerItem(
        "heavy_mech_machine_gun",
        HeavyMechMachineGunItem::new
    );

    /**
     * Typed as the concrete class, unlike most entries, so callers can use ReinforcementCoreItem
     * methods without a cast; the armor suppliers below do the same.
     */
    public static final Supplier<ReinforcementCoreItem> REINFORCEMENT_CORE = ITEMS.registerItem(
        "reinforcement_core",
        ReinforcementCoreItem::new
    );

    public static final Supplier<? extends Item> FLYING_SAUCER_LOCATOR = ITEMS.registerItem(
        "flying_saucer_locator",
        FlyingSaucerLocatorItem::new
    );

    /**
     * The entity holder is read inside the factory, that is when the item is constructed during
     * registration rather than when this field is initialised; each egg spawns the matching
     * ModEntities type.
     */
    public static final Supplier<? extends Item> MECHANICAL_WOLF_SPAWN_EGG = ITEMS.registerItem(
            "mechanical_wolf_spawn_egg",
            props -> new SpawnEggItem(props.spawnEgg(ModEntities.MECHANICAL_WOLF.get()))
    );

    public static final Supplier<? extends Item> MECHANICAL_TANK_SPAWN_EGG = ITEMS.registerItem(
            "mechanical_tank_spawn_egg",
            props -> new SpawnEggItem(props.spawnEgg(ModEntities.MECHANICAL_TANK.get()))
    );

    public static final Supplier<? extends Item> MECHANICAL_DRONE_SPAWN_EGG = ITEMS.registerItem(
            "mechanical_drone_spawn_egg",
            props -> new SpawnEggItem(props.spawnEgg(ModEntities.MECHANICAL_DRONE.get()))
    );

    public static final Supplier<? extends Item> MECHANICAL_SPIDER_SPAWN_EGG = ITEMS.registerItem(
            "mechanical_spider_spawn_egg",
            props -> new SpawnEggItem(props.spawnEgg(ModEntities.MECHANICAL_SPIDER.get()))
    );

    public static final Supplier<? extends Item> HEAVY_MECH_SPAWN_EGG = ITEMS.registerItem(
            "heavy_mech_spawn_egg",
            props -> new SpawnEggItem(props.spawnEgg(ModEntities.HEAVY_MECH.get()))
    );

    public static final Supplier<? extends Item> FLAME_CRAWLER_SPAWN_EGG = ITEMS.registerItem(
            "flame_crawler_spawn_egg",
            props -> new SpawnEggItem(props.spawnEgg(ModEntities.FLAME_CRAWLER.get()))
    );

    public static final Supplier<? extends Item> PRISM_SENTINEL_SPAWN_EGG = ITEMS.registerItem(
            "prism_sentinel_spawn_egg",
            props -> new SpawnEggItem(props.spawnEgg(ModEntities.PRISM_SENTINEL.get()))
    );

    /**
     * All four pieces share MechArmorItem and differ only by the ArmorType slot passed in.
     */
    public static final Supplier<MechArmorItem> MECH_HELMET = ITEMS.registerItem(
        "mech_helmet",
        props -> new MechArmorItem(ArmorType.HELMET, props)
    );
    public static final Supplier<MechArmorItem> MECH_CHESTPLATE = ITEMS.registerItem(
        "mech_chestplate",
        props -> new MechArmorItem(ArmorType.CHESTPLATE, props)
    );
    public static final Supplier<MechArmorItem> MECH_LEGGINGS = ITEMS.registerItem(
        "mech_leggings",
        props -> new MechArmorItem(ArmorType.LEGGINGS, props)
    );
    public static final Supplier<MechArmorItem> MECH_BOOTS = ITEMS.registerItem(
        "mech_boots",
        props -> new MechArmorItem(ArmorType.BOOTS, props)
    );

    /**
     * Registered after the armor but listed with the other eggs in both creative tabs.
     */
    public static final Supplier<? extends Item> FLYING_SAUCER_BOSS_SPAWN_EGG = ITEMS.registerItem(
        "flying_saucer_boss_spawn_egg",
        props -> new SpawnEggItem(props.spawnEgg(ModEntities.FLYING_SAUCER_BOSS.get()))
    );

    /**
     * The tab id is "main" under this namespace; the title is a translation key, and the icon is a
     * supplier so the egg item is looked up lazily rather than while the tab is registered.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MECHAFAUNA_TAB = CREATIVE_MODE_TABS.register("main", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.mechafauna.main"))
            .icon(() -> new ItemStack(MECHANICAL_WOLF_SPAWN_EGG.get()))
            .displayItems((params, output) -> {
                // The order of these accept calls is the order shown in the tab: eight spawn eggs,
                // then eight items, then the four armor pieces.
                output.accept(MECHANICAL_WOLF_SPAWN_EGG.get());
                output.accept(MECHANICAL_TANK_SPAWN_EGG.get());
                output.accept(MECHANICAL_DRONE_SPAWN_EGG.get());
                output.accept(MECHANICAL_SPIDER_SPAWN_EGG.get());
                output.accept(HEAVY_MECH_SPAWN_EGG.get());
                output.accept(FLAME_CRAWLER_SPAWN_EGG.get());
                output.accept(PRISM_SENTINEL_SPAWN_EGG.get());
                output.accept(FLYING_SAUCER_BOSS_SPAWN_EGG.get());

                output.accept(MECHANICAL_SCRAP.get());
                output.accept(MECHANICAL_WOLF_SUMMON.get());
                output.accept(WEAPONIZED_DRONE.get());
                output.accept(MECHANICAL_SPIDER_THROWABLE.get());
                output.accept(PRISM_CORE.get());
                output.accept(HEAVY_MECH_MACHINE_GUN.get());
                output.accept(REINFORCEMENT_CORE.get());
                output.accept(FLYING_SAUCER_LOCATOR.get());
                output.accept(MECH_HELMET.get());
                output.accept(MECH_CHESTPLATE.get());
                output.accept(MECH_LEGGINGS.get());
                output.accept(MECH_BOOTS.get());
            })
            .build());

    private ModItems() {
    }

    /**
     * Called for every creative tab as it is built, so it filters on the tab key; the two checks
     * are independent, and a key equals at most one of these tabs. Besides the eight eggs, the
     * spawn-eggs tab also receives the eight non-egg items, while the armor goes only to combat. A
     * new item shown in the mod tab has to be added here separately if it should also appear in a
     * vanilla tab.
     */
    public static void addSpawnEggsToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(CreativeModeTabs.SPAWN_EGGS)) {
            event.accept(MECHANICAL_WOLF_SPAWN_EGG.get());
            event.accept(MECHANICAL_TANK_SPAWN_EGG.get());
            event.accept(MECHANICAL_DRONE_SPAWN_EGG.get());
            event.accept(MECHANICAL_SPIDER_SPAWN_EGG.get());
            event.accept(HEAVY_MECH_SPAWN_EGG.get());
            event.accept(FLAME_CRAWLER_SPAWN_EGG.get());
            event.accept(PRISM_SENTINEL_SPAWN_EGG.get());
            event.accept(FLYING_SAUCER_BOSS_SPAWN_EGG.get());

            event.accept(MECHANICAL_SCRAP.get());
            event.accept(MECHANICAL_WOLF_SUMMON.get());
            event.accept(WEAPONIZED_DRONE.get());
            event.accept(MECHANICAL_SPIDER_THROWABLE.get());
            event.accept(PRISM_CORE.get());
            event.accept(HEAVY_MECH_MACHINE_GUN.get());
            event.accept(REINFORCEMENT_CORE.get());
            event.accept(FLYING_SAUCER_LOCATOR.get());
        }

        if (event.getTabKey().equals(CreativeModeTabs.COMBAT)) {
            event.accept(MECH_HELMET.get());
            event.accept(MECH_CHESTPLATE.get());
            event.accept(MECH_LEGGINGS.get());
            event.accept(MECH_BOOTS.get());
        }
    }
}
