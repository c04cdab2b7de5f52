/*
 * Declares the mod's entity types through one deferred register and supplies their default
 * attributes. Each holder wraps a builder lambda that runs only when the register fires, so get()
 * on a holder is valid only after entity registration, and ENTITY_TYPES has to be attached to the
 * mod event bus first. registerAttributes then pairs each living mob type with the attribute set
 * its own class builds. Thirteen types are declared: ten mobs that receive attributes here and
 * three MISC types that do not.
 */
package com.hp.mechafauna.registry;

import com.hp.mechafauna.entity.FlameCrawler;
import com.hp.mechafauna.entity.FlyingSaucerBoss;
import com.hp.mechafauna.entity.HeavyMech;
import com.hp.mechafauna.entity.MechProjectile;
import com.hp.mechafauna.entity.MechanicalDrone;
import com.hp.mechafauna.entity.MechanicalSpider;
import com.hp.mechafauna.entity.MechanicalTank;
import com.hp.mechafauna.entity.MechanicalWolf;
import com.hp.mechafauna.entity.MilitaryDrone;
import com.hp.mechafauna.entity.PrismBeam;
import com.hp.mechafauna.entity.PrismSentinel;
import com.hp.mechafauna.entity.RideableMechanicalWolf;
import com.hp.mechafauna.entity.SaucerLaserStrike;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    /**
     * The namespace here must match the one in every Identifier below, since each type is
     * registered under this register's namespace and also built with its own explicit key.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "mechafauna");

    /**
     * Registered as CREATURE, unlike the other mobs here. sized takes width then height in blocks,
     * and the passenger attachment seats a rider 0.90 blocks above the entity's origin.
     * clientTrackingRange is in chunks, so 10 means clients within 160 blocks receive it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RideableMechanicalWolf>> RIDEABLE_MECHANICAL_WOLF = ENTITY_TYPES.register(
        "rideable_mechanical_wolf",
        () -> EntityType.Builder.of(RideableMechanicalWolf::new, MobCategory.CREATURE)
            .sized(1.25F, 1.2F)
            .passengerAttachments(new Vec3(0.0, 0.90, 0.0))
            .clientTrackingRange(10)
            .build(ResourceKey.create(
                Registries.ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("mechafauna", "rideable_mechanical_wolf")
            ))
    );

    /**
     * Same hitbox and tracking range as the rideable wolf, but MONSTER category and no passenger
     * attachment.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalWolf>> MECHANICAL_WOLF = ENTITY_TYPES.register(
        "mechanical_wolf",
        () -> EntityType.Builder.of(MechanicalWolf::new, MobCategory.MONSTER)
            .sized(1.25F, 1.2F)
            .clientTrackingRange(10)
            .build(ResourceKey.create(
                Registries.ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("mechafauna", "mechanical_wolf")
            ))
    );

    /**
     * 2.4 blocks wide and 1.9 tall, tracked to 12 chunks, which is 192 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalTank>> MECHANICAL_TANK = ENTITY_TYPES.register(
        "mechanical_tank",
        () -> EntityType.Builder.of(MechanicalTank::new, MobCategory.MONSTER)
            .sized(2.4F, 1.9F)
            .clientTrackingRange(12)
            .build(ResourceKey.create(
                Registries.ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("mechafauna", "mechanical_tank")
            ))
    );

    /**
     * The negative offsets place a passenger 0.46 blocks below the origin and 0.2875 along
     * negative z, so a carried entity hangs under the drone instead of sitting on top.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalDrone>> MECHANICAL_DRONE = ENTITY_TYPES.register(
        "mechanical_drone",
        () -> EntityType.Builder.of(MechanicalDrone::new, MobCategory.MONSTER)
            .sized(2.4F, 1.4F)
            .passengerAttachments(new Vec3(0.0, -0.46, -0.2875))
            .clientTrackingRange(12)
            .build(ResourceKey.create(
                Registries.ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("mechafauna", "mechanical_drone")
            ))
    );

    /**
     * Repeats the drone's hitbox, attachment and tracking values as separate literals, so changing
     * one type leaves the other unchanged.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MilitaryDrone>> MILITARY_DRONE = ENTITY_TYPES.register(
            "military_drone",
            () -> EntityType.Builder.of(MilitaryDrone::new, MobCategory.MONSTER)
                    .sized(2.4F, 1.4F)
                    .passengerAttachments(new Vec3(0.0, -0.46, -0.2875))
                    .clientTrackingRange(12)
                    .build(ResourceKey.create(
                            Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath("mechafauna", "military_drone")
                    ))
    );

    public static final DeferredHolder<EntityType<?>, EntityType<MechanicalSpider>> MECHANICAL_SPIDER = ENTITY_TYPES.register(
        "mechanical_spider",
        () -> EntityType.Builder.of(MechanicalSpider::new, MobCategory.MONSTER)
            .sized(1.35F, 0.9F)
            .clientTrackingRange(10)
            .build(ResourceKey.create(
                Registries.ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("mechafauna", "mechanical_spider")
            ))
    );

    /**
     * 2.0 blocks wide and 3.5 tall, tracked to 16 chunks (256 blocks).
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HeavyMech>> HEAVY_MECH = ENTITY_TYPES.register(
        "heavy_mech",
        () -> EntityType.Builder.of(HeavyMech::new, MobCategory.MONSTER)
            .sized(2.0F, 3.5F)
            .clientTrackingRange(16)
            .build(ResourceKey.create(
                Registries.ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("mechafauna", "heavy_mech")
            ))
    );

    public static final DeferredHolder<EntityType<?>, EntityType<FlameCrawler>> FLAME_CRAWLER = ENTITY_TYPES.register(
            "flame_crawler",
            () -> EntityType.Builder.of(FlameCrawler::new, MobCategory.MONSTER)
                    .sized(3.1F, 1.8F)
                    .clientTrackingRange(12)
                    .build(ResourceKey.create(
                            Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath("mechafauna", "flame_crawler")
                    ))
    );

    public static final DeferredHolder<EntityType<?>, EntityType<PrismSentinel>> PRISM_SENTINEL = ENTITY_TYPES.register(
            "prism_sentinel",
            () -> EntityType.Builder.of(PrismSentinel::new, MobCategory.MONSTER)
                    .sized(1.45F, 1.55F)
                    .clientTrackingRange(12)
                    .build(ResourceKey.create(
                            Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath("mechafauna", "prism_sentinel")
                    ))
    );

    /**
     * The boss hitbox is 10.4 by 5.6 blocks. A 32-chunk range keeps it tracked from 512 blocks
     * away, and updateInterval(1) sends its position every tick so large, fast movements do not
     * jump between updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FlyingSaucerBoss>> FLYING_SAUCER_BOSS = ENTITY_TYPES.register(
        "flying_saucer_boss",
        () -> EntityType.Builder.of(FlyingSaucerBoss::new, MobCategory.MONSTER)
            .sized(10.4F, 5.6F)
            .clientTrackingRange(32)
            .updateInterval(1)
            .build(ResourceKey.create(
                Registries.ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("mechafauna", "flying_saucer_boss")
            ))
    );

    /**
     * The 64-chunk range (1024 blocks) lets clients far from the strike still see it; noSave keeps
     * it out of chunk data, so a strike still alive when its chunk unloads does not come back.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SaucerLaserStrike>> SAUCER_LASER_STRIKE = ENTITY_TYPES.register(
        "saucer_laser_strike",
        () -> EntityType.Builder.of(SaucerLaserStrike::new, MobCategory.MISC)
            .sized(0.1F, 0.1F)
            .clientTrackingRange(64)
            .updateInterval(1)
            .noSave()
            .build(ResourceKey.create(
                Registries.ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("mechafauna", "saucer_laser_strike")
            ))
    );

    /**
     * Unlike the laser strike and the beam, the projectile is saved with its chunk;
     * updateInterval(1) sends its position every tick to keep the small 0.28-block shot smooth on
     * clients.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MechProjectile>> MECH_PROJECTILE = ENTITY_TYPES.register(
        "mech_projectile",
        () -> EntityType.Builder.of(MechProjectile::new, MobCategory.MISC)
            .sized(0.28F, 0.28F)
            .clientTrackingRange(10)
            .updateInterval(1)
            .build(ResourceKey.create(
                Registries.ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("mechafauna", "mech_projectile")
            ))
    );

    /**
     * noSave keeps it out of chunk data and noSummon stops the summon command from creating it;
     * its 8-chunk range is the shortest of these types.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PrismBeam>> PRISM_BEAM = ENTITY_TYPES.register(
            "prism_beam",
            () -> EntityType.Builder.of(PrismBeam::new, MobCategory.MISC)
                    .noSave()
                    .noSummon()
                    .sized(0.1F, 0.1F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build(ResourceKey.create(
                            Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath("mechafauna", "prism_beam")
                    ))
    );

    private ModEntities() {
    }

    /**
     * Handler for the attribute creation event on the mod bus. The game requires a default
     * attribute set for every living entity type, so a new mob type needs its own put here; each
     * call builds the supplier from that class's createAttributes(). The get() calls are valid
     * because this event fires after entity types are registered.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(RIDEABLE_MECHANICAL_WOLF.get(), RideableMechanicalWolf.createAttributes().build());
        event.put(MECHANICAL_WOLF.get(), MechanicalWolf.createAttributes().build());
        event.put(MECHANICAL_TANK.get(), MechanicalTank.createAttributes().build());
        event.put(MECHANICAL_DRONE.get(), MechanicalDrone.createAttributes().build());
        event.put(MILITARY_DRONE.get(), MilitaryDrone.createAttributes().build());
        event.put(MECHANICAL_SPIDER.get(), MechanicalSpider.createAttributes().build());
        event.put(HEAVY_MECH.get(), HeavyMech.createAttributes().build());
        event.put(FLAME_CRAWLER.get(), FlameCrawler.createAttributes().build());
        event.put(PRISM_SENTINEL.get(), PrismSentinel.createAttributes().build());
        event.put(FLYING_SAUCER_BOSS.get(), FlyingSaucerBoss.createAttributes().build());
    }
}
