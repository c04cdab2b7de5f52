/*
 * Turns each equipped mech armor piece into a timed summon: the helmet calls a drone, the
 * chestplate a laser strike, the leggings two spiders and the boots two prism sentinels. activate
 * tests every slot on its own, so a full set can trigger all four in one call, each gated by the
 * cooldown on its own stack. tryActivate starts a cooldown only when the summon reports that at
 * least one entity was added, so a failed spawn leaves the piece ready. Cooldowns are halved when
 * the stack carries the Reinforcement Core upgrade.
 */
package com.hp.mechafauna.item;

import com.hp.mechafauna.entity.MechanicalSpider;
import com.hp.mechafauna.entity.MilitaryDrone;
import com.hp.mechafauna.entity.PrismSentinel;
import com.hp.mechafauna.entity.SaucerLaserStrike;
import com.hp.mechafauna.registry.ModEntities;
import com.hp.mechafauna.registry.ModItems;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Armor fire-support summons.
 */
public final class FireSupport {
    /** Base reuse delay. The Reinforcement Core upgrade halves this. */
    public static final int COOLDOWN_TICKS = 20 * 20;
    /** Base reuse delay of the chestplate laser. */
    public static final int CHEST_COOLDOWN_TICKS = 20 * 10;
    /** Lifetime of each summon. */
    public static final int DURATION_TICKS = 20 * 20;

    private FireSupport() {
    }

    /** Triggers the summon of every equipped mech armor piece. */
    public static void activate(final ServerPlayer player) {
        // Each slot is read once and matched against its exact mech item; other armor in a slot
        // triggers nothing.
        final ItemStack head = player.getItemBySlot(EquipmentSlot.HEAD);
        final ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        final ItemStack legs = player.getItemBySlot(EquipmentSlot.LEGS);
        final ItemStack feet = player.getItemBySlot(EquipmentSlot.FEET);
        final boolean helmet = head.is(ModItems.MECH_HELMET.get());
        final boolean chestplate = chest.is(ModItems.MECH_CHESTPLATE.get());
        final boolean leggings = legs.is(ModItems.MECH_LEGGINGS.get());
        final boolean boots = feet.is(ModItems.MECH_BOOTS.get());
        if (helmet) {
            tryActivate(
                    player,
                    head,
                    cooldown(head, COOLDOWN_TICKS),
                    () -> summonDrone(player)
            );
        }
        if (chestplate) {
            tryActivate(
                    player,
                    chest,
                    cooldown(chest, CHEST_COOLDOWN_TICKS),
                    () -> summonLaser(player)
            );
        }
        if (leggings) {
            tryActivate(
                    player,
                    legs,
                    cooldown(legs, COOLDOWN_TICKS),
                    () -> summonSpiders(player)
            );
        }
        if (boots) {
            tryActivate(
                    player,
                    feet,
                    cooldown(feet, COOLDOWN_TICKS),
                    () -> summonPrisms(player)
            );
        }
    }

    /**
     * Integer halving: 400 ticks becomes 200, and the chestplate's 200 becomes 100.
     */
    private static int cooldown(final ItemStack stack, final int base) {
        // The Reinforcement Core upgrade halves the cooldown.
        return ReinforcementCoreItem.hasArmorCooldownUpgrade(stack) ? base / 2 : base;
    }

    /** Runs the action unless the piece is cooling down; starts the cooldown only when it succeeded. */
    private static void tryActivate(final ServerPlayer player, final ItemStack stack, final int ticks, final BooleanSupplier action) {
        // A piece that is still cooling down is skipped silently, without calling its summon.
        if (player.getCooldowns().isOnCooldown(stack)) {
            return;
        }
        // A false result, such as a null create or a rejected spawn, starts no cooldown.
        if (action.getAsBoolean()) {
            player.getCooldowns().addCooldown(stack, ticks);
        }
    }

    private static boolean summonDrone(final ServerPlayer player) {
        final ServerLevel level = player.level();
        final MilitaryDrone drone = ModEntities.MILITARY_DRONE.get().create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        if (drone == null) {
            return false;
        }
        final Vec3 forward = player.getLookAngle();
        drone.setOwner(player);
        drone.limitLife(DURATION_TICKS);
        // Only the x and z parts of the look vector are used, without normalising them. Looking
        // 60° down makes their length 0.5, so the drone appears 1.25 blocks ahead instead of 2.5.
        drone.setPos(player.getX() + forward.x * 2.5, player.getY() + 1.2, player.getZ() + forward.z * 2.5);
        drone.setYRot(player.getYRot());
        // The result of adding the entity becomes the success flag that tryActivate reads.
        return level.addFreshEntity(drone);
    }

    private static boolean summonLaser(final ServerPlayer player) {
        final ServerLevel level = player.level();
        final SaucerLaserStrike strike = ModEntities.SAUCER_LASER_STRIKE.get().create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        if (strike == null) {
            return false;
        }
        strike.placeAt(player);
        return level.addFreshEntity(strike);
    }

    private static boolean summonSpiders(final ServerPlayer player) {
        // The first spider is created here; summonPair creates the second from the first one's
        // type.
        return summonPair(
                player,
                ModEntities.MECHANICAL_SPIDER.get().create(player.level(), EntitySpawnReason.SPAWN_ITEM_USE),
                0.0,
                (spider, side) -> {
                    spider.setSummonerUUID(player.getUUID());
                    spider.limitLife(DURATION_TICKS);
                }
        );
    }

    /**
     * Sentinels spawn 1.6 blocks above the player's feet, whereas spiders spawn at foot level.
     */
    private static boolean summonPrisms(final ServerPlayer player) {
        return summonPair(
                player,
                ModEntities.PRISM_SENTINEL.get().create(player.level(), EntitySpawnReason.SPAWN_ITEM_USE),
                1.6,
                (sentinel, side) -> sentinel.assignSupport(player, DURATION_TICKS)
        );
    }

    /**
     * If the first mob is null this returns false at once, without trying to create a second.
     */
    private static <T extends Mob> boolean summonPair(final ServerPlayer player, final T first, final double height, final PairSetup<T> setup) {
        if (first == null) {
            return false;
        }
        final Vec3 side = sideOf(player);
        boolean spawned = false;
        // The first mob gets offset +1 and the second -1, which places them 1.6 blocks to each
        // side of the player. For example, when facing +z, sideOf gives (-1, 0, 0), so the mobs
        // land at x−1.6 and x+1.6.
        for (int i = 0; i < 2; ++i) {
            final T mob = i == 0 ? first : copyType(player, first);
            if (mob == null) {
                // A null copy is skipped, and the first mob alone can still make the call count as
                // a success.
                continue;
            }
            final double offset = i == 0 ? 1.0 : -1.0;
            // Setup runs before the mob is positioned and added to the level.
            setup.prepare(mob, offset);
            mob.setPos(
                    player.getX() + side.x * 1.6 * offset,
                    player.getY() + height,
                    player.getZ() + side.z * 1.6 * offset
            );
            mob.setYRot(player.getYRot());
            // The results are OR-ed, so one successful spawn is enough to start the cooldown.
            spawned |= player.level().addFreshEntity(mob);
        }
        return spawned;
    }

    /** Create another instance of the same concrete creature type without leaking entity-generic types. */
    private static <T extends Mob> T copyType(final ServerPlayer player, final T sample) {
        // The unchecked cast relies on the sample's entity type creating the same concrete class
        // as the sample.
        @SuppressWarnings("unchecked")
        final T copy = (T) sample.getType().create(player.level(), EntitySpawnReason.SPAWN_ITEM_USE);
        return copy;
    }

    private static Vec3 sideOf(final ServerPlayer player) {
        final Vec3 look = player.getLookAngle();
        // Rotates the look vector 90° in the horizontal plane. Looking almost straight up or down
        // gives a squared length below 1.0E-4 (length below 0.01), and then +x is used instead.
        final Vec3 side = new Vec3(-look.z, 0.0, look.x);
        if (side.lengthSqr() < 1.0E-4) {
            return new Vec3(1.0, 0.0, 0.0);
        }
        return side.normalize();
    }

    /**
     * Receives each mob together with its side, +1 for the first and -1 for the second.
     */
    @FunctionalInterface
    private interface PairSetup<T extends Mob> {
        void prepare(T mob, double side);
    }
}
