/*
 * Registers client rendering for the mod's entities and particles, and the Mechafauna constructor
 * attaches these handlers only on the client. Most entity types share the generic MechRenderer and
 * differ only by a model name string. The rideable wolf, flame crawler, prism sentinel, saucer,
 * laser strike, projectile and beam types use their own renderer classes.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.registry.ModEntities;
import com.hp.mechafauna.registry.ModParticles;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

public final class ClientModEvents {
    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // A lambda is needed because MechRenderer takes a name besides the context, while
        // renderers with a context-only constructor are passed as constructor references.
        event.registerEntityRenderer(ModEntities.MECHANICAL_WOLF.get(), context -> new MechRenderer<>(context, "mechanical_wolf"));
        event.registerEntityRenderer(ModEntities.RIDEABLE_MECHANICAL_WOLF.get(), RideableMechanicalWolfRenderer::new);
        event.registerEntityRenderer(ModEntities.MECHANICAL_TANK.get(), context -> new MechRenderer<>(context, "mechanical_tank"));
        event.registerEntityRenderer(ModEntities.MECHANICAL_DRONE.get(), context -> new MechRenderer<>(context, "mechanical_drone"));
        event.registerEntityRenderer(ModEntities.MILITARY_DRONE.get(), context -> new MechRenderer<>(context, "military_drone"));
        event.registerEntityRenderer(ModEntities.MECHANICAL_SPIDER.get(), context -> new MechRenderer<>(context, "mechanical_spider"));
        event.registerEntityRenderer(ModEntities.HEAVY_MECH.get(), context -> new MechRenderer<>(context, "heavy_mech"));
        event.registerEntityRenderer(ModEntities.FLAME_CRAWLER.get(), FlameCrawlerRenderer::new);
        event.registerEntityRenderer(ModEntities.PRISM_SENTINEL.get(), PrismSentinelRenderer::new);
        event.registerEntityRenderer(ModEntities.FLYING_SAUCER_BOSS.get(), FlyingSaucerRenderer::new);
        event.registerEntityRenderer(ModEntities.SAUCER_LASER_STRIKE.get(), SaucerLaserStrikeRenderer::new);
        event.registerEntityRenderer(ModEntities.MECH_PROJECTILE.get(), MechProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.PRISM_BEAM.get(), PrismBeamRenderer::new);
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // registerSpriteSet hands the loaded sprite set for this particle type to the provider
        // constructor.
        event.registerSpriteSet(ModParticles.SCALED_EXPLOSION.get(), ScaledExplosionParticle.Provider::new);
    }
}
