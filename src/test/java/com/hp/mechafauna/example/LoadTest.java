/*
 * Checks after loading that the mod's registries, client registrations and game-bus subscribers
 * hold what it declares. These cover counts of entity types, attribute suppliers, items and
 * creative tabs, plus the named particle and sound and the loaded config. Renderers, particle
 * providers, the fire-support key mapping and the gun's client extension are checked too, as is an
 * anvil upgrade handled through a posted event.
 */
package com.hp.mechafauna.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mechafauna.MechafaunaConfig;
import com.hp.mechafauna.client.ModKeyMappings;
import com.hp.mechafauna.item.ReinforcementCoreItem;
import com.hp.mechafauna.registry.ModItems;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

import org.junit.jupiter.api.Test;

class LoadTest {
    /**
     * Keeps only entries whose id namespace is mechafauna, so vanilla entries are left out of the
     * counts.
     */
    private static <T> List<T> modEntries(Registry<T> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("mechafauna")).map(registry::getValue).toList();
    }

    @Test
    void loaderRegistersEverythingTheModDeclares() {
        // The instance itself is unused; creating it runs TestHost's static block, which loads the
        // mod if no earlier test has.
        new TestHost();
        List<EntityType<?>> types = modEntries(BuiltInRegistries.ENTITY_TYPE);
        assertEquals(13, types.size());
        // Ten of the thirteen types have default attributes registered; the other three have none.
        assertEquals(10, types.stream().filter(DefaultAttributes::hasSupplier).count());
        assertEquals(20, modEntries(BuiltInRegistries.ITEM).size());
        assertEquals(1, modEntries(BuiltInRegistries.CREATIVE_MODE_TAB).size());
        assertNotNull(BuiltInRegistries.PARTICLE_TYPE.getValue(Identifier.parse("mechafauna:scaled_explosion")));
        assertNotNull(BuiltInRegistries.SOUND_EVENT.getValue(Identifier.parse("mechafauna:music.flying_saucer_boss")));
        assertTrue(MechafaunaConfig.SPEC.isLoaded());

        // Every one of the 13 mod entity types has a renderer.
        assertEquals(13, EntityRenderersEvent.RegisterRenderers.RENDERERS.keySet().stream().filter(types::contains).count());
        assertEquals(1, RegisterParticleProvidersEvent.SPRITE_SETS.size());
        assertTrue(RegisterKeyMappingsEvent.MAPPINGS.contains(ModKeyMappings.FIRE_SUPPORT));
        assertTrue(RegisterClientExtensionsEvent.ITEMS.containsKey(ModItems.HEAVY_MECH_MACHINE_GUN.get()));

        // ReinforcementCoreItem is an @EventBusSubscriber on the game bus.
        AnvilUpdateEvent anvil = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(
                new ItemStack(ModItems.MECH_HELMET.get()), new ItemStack(ModItems.REINFORCEMENT_CORE.get())));
        // post returns the event it was given, so its output shows what the subscriber set.
        assertTrue(ReinforcementCoreItem.hasArmorCooldownUpgrade(anvil.getOutput()));
    }
}
