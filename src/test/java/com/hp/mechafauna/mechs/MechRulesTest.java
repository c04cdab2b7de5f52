/*
 * Checks rules shared by the mod's mechs and plain mobs inside a TestHost world driven by command
 * strings: explosion damage scaling, fall immunity, the hurt cooldown and its bypass, the tank's
 * spider cap and the overload chain. Each test builds a fresh host, spawns entities through the
 * summon helpers from HostileMechsTest and moves time with "tick" commands, so the expectations
 * hang on exact tick counts.
 */
package com.hp.mechafauna.mechs;

import static com.hp.mechafauna.mechs.HostileMechsTest.all;
import static com.hp.mechafauna.mechs.HostileMechsTest.summon;
import static com.hp.mechafauna.mechs.HostileMechsTest.tough;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mechafauna.entity.FlameCrawler;
import com.hp.mechafauna.entity.MechanicalDrone;
import com.hp.mechafauna.entity.MechanicalSpider;
import com.hp.mechafauna.entity.MechanicalTank;
import com.hp.mechafauna.entity.MechanicalWolf;
import com.hp.mechafauna.example.TestHost;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;

class MechRulesTest {
    @Test
    void mechsTakeFortyPercentOfExplosionDamage() {
        TestHost host = new TestHost();
        MechanicalDrone blasted = summon(host, MechanicalDrone.class, "mechafauna:mechanical_drone 5 0 0");
        MechanicalDrone hit = summon(host, MechanicalDrone.class, "mechafauna:mechanical_drone -5 0 0");
        DamageSources sources = blasted.damageSources();
        assertTrue(blasted.hurtServer(host.level(), sources.explosion(null, null), 10.0F));
        assertTrue(hit.hurtServer(host.level(), sources.thrown(null, null), 10.0F));
        // The thrown hit on the other drone sets the full-damage baseline from 22 health; if it
        // costs 10, the blast on this drone must cost 0.4 × 10 = 4, leaving 18, within 0.0001.
        assertEquals(0.4F * (22.0F - hit.getHealth()), 22.0F - blasted.getHealth(), 1.0E-4);
    }

    @Test
    void mechsTakeNoFallDamage() {
        TestHost host = new TestHost();
        // The player is sent 500 blocks off first, so neither mob is near it while they fall.
        host.run("tp 500 0 0");
        MechanicalWolf wolf = summon(host, MechanicalWolf.class, "mechafauna:mechanical_wolf 0 12 0");
        Zombie zombie = summon(host, Zombie.class, "minecraft:zombie 60 12 0");
        // Both mobs start 12 blocks up; after 40 ticks the wolf must still have 26 health while
        // the zombie, dropped the same height, has lost some of its 20.
        host.run("tick 40");
        assertEquals(26.0F, wolf.getHealth());
        assertTrue(zombie.getHealth() < 20.0F);
    }

    /**
     * The tough zombie starts at 100 health: the first thrown hit costs 5, the 3 inside the
     * cooldown is refused, and the 7 applies only its excess of 2 over the last hit, so 100 − 5 −
     * 2 = 93.
     */
    @Test
    void hurtCooldownHoldsBackSmallerHitsUnlessTheTypeBypassesIt() {
        TestHost host = new TestHost();
        Zombie zombie = tough(host, "5 0 0");
        DamageSources sources = zombie.damageSources();
        assertTrue(zombie.hurtServer(host.level(), sources.thrown(null, null), 5.0F));
        assertFalse(zombie.hurtServer(host.level(), sources.thrown(null, null), 3.0F));
        assertTrue(zombie.hurtServer(host.level(), sources.thrown(null, null), 7.0F));
        assertEquals(93.0F, zombie.getHealth());
        // A damage type with id mechafauna:military_drone lands in full during that same cooldown,
        // taking 93 to 92.5.
        ResourceKey<DamageType> bypassing = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("mechafauna", "military_drone"));
        assertTrue(zombie.hurtServer(host.level(), sources.source(bypassing), 0.5F));
        assertEquals(92.5F, zombie.getHealth());
        // Ten ticks later the cooldown has run out, so a 1-point hit, smaller than the 7 before
        // it, is taken whole.
        host.run("tick 10");
        assertTrue(zombie.hurtServer(host.level(), sources.thrown(null, null), 1.0F));
        assertEquals(91.5F, zombie.getHealth());
    }

    @Test
    void tankKeepsAtMostThreeSpidersAlive() {
        TestHost host = new TestHost();
        host.run("gamemode creative");
        MechanicalTank tank = summon(host, MechanicalTank.class, "mechafauna:mechanical_tank 0 0 10");
        // After 450 ticks exactly three spiders must exist, each tagged with the tank's UUID as
        // summoner.
        host.run("tick 450");
        List<MechanicalSpider> spiders = all(host, MechanicalSpider.class);
        assertEquals(3, spiders.size());
        assertTrue(spiders.stream().allMatch(s -> s.isSummonedBy(tank.getUUID())));
        // A removed spider must be replaced within 100 ticks, with the count back at three and not
        // above it.
        spiders.getFirst().discard();
        host.run("tick 100");
        assertEquals(3, all(host, MechanicalSpider.class).size());
    }

    @Test
    void overloadChainSparesItsOwnSidesSpiders() {
        TestHost host = new TestHost();
        host.run("gamemode creative", "tp 500 0 0");
        // A made-up UUID serves as summoner for the primed spider and its ally; it belongs to no
        // entity, and the third spider gets none.
        UUID side = new UUID(7L, 7L);
        MechanicalSpider primed = summon(host, MechanicalSpider.class, "mechafauna:mechanical_spider 0 0 0");
        MechanicalSpider sameSide = summon(host, MechanicalSpider.class, "mechafauna:mechanical_spider 2 0 0");
        MechanicalSpider other = summon(host, MechanicalSpider.class, "mechafauna:mechanical_spider -2 0 0");
        FlameCrawler crawler = summon(host, FlameCrawler.class, "mechafauna:flame_crawler 0 0 3");
        primed.setSummonerUUID(side);
        sameSide.setSummonerUUID(side);
        primed.primeForDetonation(null);
        // The chain needs exactly 31 ticks: after 30 the unaligned spider is unharmed and the
        // crawler 3 blocks away is not primed; one tick more kills the spider and primes the
        // crawler.
        host.run("tick 30");
        assertFalse(other.isDeadOrDying() || crawler.isDetonationPrimed());
        host.run("tick");
        assertTrue(other.isDeadOrDying() && crawler.isDetonationPrimed());
        // The ally two blocks from the blast must still have 20 health, not merely be alive.
        assertFalse(sameSide.isDeadOrDying());
        assertEquals(20.0F, sameSide.getHealth());
    }
}
