/*
 * Acts as the mod's entry point, which NeoForge constructs with the mod event bus and container.
 * It attaches the deferred registers for entities, items, creative tabs, particles and sounds. It
 * then adds listeners for entity attributes, spawn-egg tab contents, the two network payload types
 * and game test registration. Renderer, particle provider, key mapping and item extension
 * listeners are added only on the client distribution, and the server config spec is registered
 * last.
 */
package com.hp.mechafauna;

import com.hp.mechafauna.client.ClientModEvents;
import com.hp.mechafauna.client.HeavyMechMachineGunClientExtensions;
import com.hp.mechafauna.client.ModKeyMappings;
import com.hp.mechafauna.gametest.FortressGameTests;
import com.hp.mechafauna.gametest.TankOutpostGameTests;
import com.hp.mechafauna.network.DroneControlPayload;
import com.hp.mechafauna.network.FireSupportPayload;
import com.hp.mechafauna.registry.ModEntities;
import com.hp.mechafauna.registry.ModItems;
import com.hp.mechafauna.registry.ModParticles;
import com.hp.mechafauna.registry.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod(Mechafauna.MOD_ID)
public final class Mechafauna {
    public static final String MOD_ID = "mechafauna";

    public Mechafauna(IEventBus modEventBus, ModContainer modContainer) {
        // Register objects created by this mod on the mod event bus.
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModItems.CREATIVE_MODE_TABS.register(modEventBus);
        ModParticles.PARTICLE_TYPES.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);

        // Subscribe to common-side mod lifecycle events.
        modEventBus.addListener(ModEntities::registerAttributes);
        modEventBus.addListener(ModItems::addSpawnEggsToCreativeTab);
        // DroneControlPayload carries the pilot input that DroneControlClientEvents sends to the
        // server.
        modEventBus.addListener(DroneControlPayload::register);
        modEventBus.addListener(FireSupportPayload::register);
        modEventBus.addListener(FortressGameTests::register);
        modEventBus.addListener(TankOutpostGameTests::register);

        // Client-only registration happens only on the client dist.
        if (FMLEnvironment.getDist().isClient()) {
            modEventBus.addListener(ClientModEvents::registerRenderers);
            modEventBus.addListener(ClientModEvents::registerParticleProviders);
            modEventBus.addListener(ModKeyMappings::register);
            modEventBus.addListener(HeavyMechMachineGunClientExtensions::registerClientExtensions);
        }

        // Server gameplay settings.
        modContainer.registerConfig(ModConfig.Type.SERVER, MechafaunaConfig.SPEC);
    }
}
