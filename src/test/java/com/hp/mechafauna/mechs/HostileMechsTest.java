/*
 * Server-side tests for the hostile mechs, each run in a fresh TestHost. Most cases tick until the
 * mob picks an action, then check the action name, the damage dealt, the projectiles and the
 * printed sounds. Static helpers parse entity ids from summon output, collect live entities by
 * class, and spawn 100-health zombies with no armor. They also fire projectiles directly and save
 * entities to tags, so the reload test can compare each entity before and after.
 */
package com.hp.mechafauna.mechs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mechafauna.entity.AnimatedHostileMob;
import com.hp.mechafauna.entity.FlameCrawler;
import com.hp.mechafauna.entity.HeavyMech;
import com.hp.mechafauna.entity.MechProjectile;
import com.hp.mechafauna.entity.MechanicalDrone;
import com.hp.mechafauna.entity.MechanicalSpider;
import com.hp.mechafauna.entity.MechanicalTank;
import com.hp.mechafauna.entity.MechanicalWolf;
import com.hp.mechafauna.entity.PrismSentinel;
import com.hp.mechafauna.example.TestHost;
import com.hp.mechafauna.registry.ModEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class HostileMechsTest {
    /**
     * Takes the first printed line, parses everything after its first '#' as the entity id and
     * looks that entity up in the level; the cast throws if the class is wrong.
     */
    static <T extends Entity> T summon(TestHost host, Class<T> type, String args) {
        String line = host.run("summon " + args).getFirst();
        return type.cast(host.level().getEntity(Integer.parseInt(line.substring(line.indexOf('#') + 1))));
    }

    /**
     * Collects the non-removed entities of the class into a new list on each call.
     */
    static <T extends Entity> List<T> all(TestHost host, Class<T> type) {
        List<T> found = new ArrayList<>();
        host.level().getAllEntities().forEach(e -> {
            if (type.isInstance(e) && !e.isRemoved()) {
                found.add(type.cast(e));
            }
        });
        return found;
    }

    /** Ticks until the mob starts an action; returns what the host printed meanwhile. */
    static List<String> untilAction(TestHost host, AnimatedHostileMob mob) {
        List<String> out = new ArrayList<>();
        // Capped at 200 ticks, so a mob that never acts still ends the loop, and the caller's
        // action assertion then fails on null.
        for (int i = 0; i < 200 && mob.getActiveAction() == null; i++) {
            out.addAll(host.run("tick"));
        }
        return out;
    }

    @Test
    void wolfRunsAtThePlayerAndBites() {
        TestHost host = new TestHost();
        MechanicalWolf wolf = summon(host, MechanicalWolf.class, "mechafauna:mechanical_wolf 12 0 0");
        List<String> out = untilAction(host, wolf);
        assertEquals("bite", wolf.getActiveAction());
        assertSame(host.player(), wolf.getTarget());
        // The wolf is within 2 blocks (squared distance 4) when the bite starts.
        assertTrue(wolf.distanceToSqr(host.player()) <= 4.0);
        assertTrue(out.contains("sound minecraft:wolf_growl"));
        // The bite lands on the tenth tick after it is seen: 9 ticks leave 20 health, and one more
        // drops it by 5 to 15.
        host.run("tick 9");
        assertEquals(20.0F, host.player().getHealth());
        host.run("tick");
        assertEquals(15.0F, host.player().getHealth());
    }

    @Test
    void tankShellsTheTargetAndCallsReinforcements() {
        TestHost host = new TestHost();
        MechanicalTank tank = summon(host, MechanicalTank.class, "mechafauna:mechanical_tank 15 0 0");
        // The hitbox is 2.4 by 1.9 scaled by MODEL_SCALE.
        assertEquals(2.4F * MechanicalTank.MODEL_SCALE, tank.getBbWidth(), 1.0E-4);
        assertEquals(1.9F * MechanicalTank.MODEL_SCALE, tank.getBbHeight(), 1.0E-4);
        untilAction(host, tank);
        assertEquals("fire", tank.getActiveAction());
        host.run("tick 10");
        MechProjectile shell = all(host, MechProjectile.class).getFirst();
        assertFalse(shell.isMissile() || shell.isLaserTracer());
        assertEquals(2.3, shell.getDeltaMovement().length(), 1.0E-6);
        // The spawn point is given in pixel units divided by 16. The shell sits 22.95 / 16 ≈ 1.43
        // blocks (before scaling) from the tank's previous-tick position, and 11.56 / 16 ≈ 0.72
        // blocks up.
        assertEquals(22.95 / 16 * MechanicalTank.MODEL_SCALE, shell.position().subtract(tank.xo, 0.0, tank.zo).horizontalDistance(), 0.05);
        assertEquals(11.56 / 16 * MechanicalTank.MODEL_SCALE, shell.getY(), 0.05);
        assertTrue(host.run("tick 10").contains("sound minecraft:generic_explode"));
        assertTrue(host.player().isDeadOrDying());

        // After 100 more ticks a mechanical spider exists whose summoner is the tank.
        host.run("tick 100");
        MechanicalSpider spider = all(host, MechanicalSpider.class).getFirst();
        assertTrue(spider.isSummonedBy(tank.getUUID()));

        host = new TestHost();
        tank = summon(host, MechanicalTank.class, "mechafauna:mechanical_tank 0 0 30");
        // Waits up to 100 ticks for the tank to acquire a target before the 80 damage is dealt.
        for (int i = 0; i < 100 && tank.getTarget() == null; i++) {
            host.run("tick");
        }
        host.run("attack " + tank.getId() + " 80", "tick");
        List<MechanicalWolf> wolves = all(host, MechanicalWolf.class);
        assertEquals(2, wolves.size());
        // The two wolves appear 6.4 blocks apart and target the player.
        assertEquals(6.4, wolves.get(0).distanceTo(wolves.get(1)), 0.01);
        assertSame(host.player(), wolves.get(0).getTarget());
    }

    @Test
    void droneFliesLowAndFiresBurstsOfNineLasers() {
        TestHost host = new TestHost();
        MechanicalDrone drone = summon(host, MechanicalDrone.class, "mechafauna:mechanical_drone 12 2 0");
        untilAction(host, drone);
        // A set counts each laser once across the 33 ticks. A laser that hits and is removed drops
        // out of later all() lists but stays counted, giving 9 in total.
        Set<MechProjectile> lasers = new HashSet<>();
        for (int i = 0; i < 33; i++) {
            host.run("tick");
            lasers.addAll(all(host, MechProjectile.class));
            // Checked every tick: the drone has no gravity and stays at or below y 3 after being
            // summoned at y 2.
            assertTrue(drone.isNoGravity() && drone.getY() <= 3.0);
        }
        assertEquals(9, lasers.size());
        assertTrue(lasers.stream().allMatch(l -> l.isCyanLaserTracer() && l.getOwner() == drone));
        assertTrue(host.player().getHealth() < 20.0F);
    }

    @Test
    void spiderBitesTwiceThenBlowsUp() {
        TestHost host = new TestHost();
        MechanicalSpider spider = summon(host, MechanicalSpider.class, "mechafauna:mechanical_spider 4 0 0");
        List<String> out = new ArrayList<>();
        // Ticks up to 300 times until the spider is dying; meanwhile its bites take the player
        // from 20 to 15.
        for (int i = 0; i < 300 && !spider.isDeadOrDying(); i++) {
            out.addAll(host.run("tick"));
        }
        assertEquals(15.0F, host.player().getHealth());
        assertTrue(out.contains("sound minecraft:creeper_primed"));
        // The blast waits for deathTime to reach 30: no explosion sound is printed while it is
        // lower, then one appears on the next tick.
        while (spider.deathTime < 30) {
            assertFalse(host.run("tick").contains("sound minecraft:generic_explode"));
        }
        assertTrue(host.run("tick").contains("sound minecraft:generic_explode"));
        assertTrue(host.player().isDeadOrDying());
        // The spider is removed on the ninth tick after the blast, not the eighth.
        host.run("tick 8");
        assertFalse(spider.isRemoved());
        host.run("tick");
        assertTrue(spider.isRemoved());

        host = new TestHost();
        spider = summon(host, MechanicalSpider.class, "mechafauna:mechanical_spider 2 0 0");
        // Lighting the spider with flint and steel primes it at once, prints the interaction,
        // ignite and primed sounds in that order, and costs one point of durability.
        assertEquals(List.of("interact #" + spider.getId() + ": CONSUME", "sound minecraft:flintandsteel_use", "sound minecraft:creeper_primed"),
                host.run("give minecraft:flint_and_steel", "interact " + spider.getId()));
        assertTrue(spider.isDeadOrDying());
        assertEquals(1, host.player().getMainHandItem().getDamageValue());
    }

    /**
     * Moves the player 500 blocks away and places the mech at the origin with the zombie at the
     * given x. It then waits for the first action; the zombie is handed back through the
     * one-element array.
     */
    static HeavyMech mechFacing(TestHost host, Zombie[] zombie, String zombieX) {
        host.run("tp 500 0 0");
        HeavyMech mech = summon(host, HeavyMech.class, "mechafauna:heavy_mech 0 0 0");
        zombie[0] = tough(host, zombieX + " 0 0");
        untilAction(host, mech);
        return mech;
    }

    /**
     * Collects each distinct projectile seen over the given number of ticks, including those
     * removed before the end.
     */
    static List<MechProjectile> shots(TestHost host, int ticks) {
        Set<MechProjectile> seen = new HashSet<>();
        for (int i = 0; i < ticks; i++) {
            host.run("tick");
            seen.addAll(all(host, MechProjectile.class));
        }
        return List.copyOf(seen);
    }

    @Test
    void heavyMechPicksItsWeaponByDistance() {
        Zombie[] zombie = new Zombie[1];
        TestHost host = new TestHost();
        HeavyMech mech = mechFacing(host, zombie, "3.7");
        assertEquals("stomp", mech.getActiveAction());
        host.run("tick 20");
        // The stomp hits on the 21st tick: 20 ticks leave the zombie at 100, and the next removes
        // 9 to 91 and pushes it from x 3.7 past 4.2.
        assertEquals(100.0F, zombie[0].getHealth());
        List<String> out = host.run("tick");
        assertTrue(out.contains("sound minecraft:generic_explode"));
        assertEquals(91.0F, zombie[0].getHealth());
        assertTrue(zombie[0].getX() > 4.2);

        host = new TestHost();
        mech = mechFacing(host, zombie, "10");
        assertEquals("machine_gun", mech.getActiveAction());
        List<MechProjectile> lasers = shots(host, 23);
        // At 10 blocks the machine gun fires 60 tracers within 23 ticks, each either already
        // removed or moving at 0.72 per tick.
        assertEquals(60, lasers.size());
        assertTrue(lasers.stream().allMatch(l -> l.isCyanLaserTracer() && (l.isRemoved() || Math.abs(l.getDeltaMovement().length() - 0.72) < 1.0E-6)));

        host = new TestHost();
        mech = mechFacing(host, zombie, "20");
        // Health is raised only after mechFacing has seen the missile action begin, so the choice
        // was made against the 100-health zombie; 6 missiles then appear over 31 ticks.
        zombie[0].getAttribute(Attributes.MAX_HEALTH).setBaseValue(500.0);
        zombie[0].setHealth(500.0F);
        assertEquals("missile", mech.getActiveAction());
        List<MechProjectile> missiles = shots(host, 31);
        assertEquals(6, missiles.size());
        assertTrue(missiles.stream().allMatch(m -> m.isMissile()));

        host = new TestHost();
        mech = mechFacing(host, zombie, "3");
        // At 3 blocks the mech backs away while firing and ends more than 2.5 blocks from the
        // origin.
        assertEquals("backstep", mech.getActiveAction());
        assertFalse(shots(host, 28).isEmpty());
        assertTrue(mech.position().horizontalDistance() > 2.5);
    }

    @Test
    void flameCrawlerBurnsWhatIsInItsFlame() {
        // Runs once in the open and once with a two-block stone wall at x 6, between the target at
        // x 5 and the second zombie at x 7.
        for (boolean wall : new boolean[] {false, true}) {
            TestHost host = new TestHost();
            host.run("tp 500 0 0");
            FlameCrawler crawler = summon(host, FlameCrawler.class, "mechafauna:flame_crawler 0 0 0");
            Zombie target = summon(host, Zombie.class, "minecraft:zombie 5 0 0");
            Zombie behind = summon(host, Zombie.class, "minecraft:zombie 7 0 0.3");
            if (wall) {
                host.run("setblock 6 0 0 stone", "setblock 6 1 0 stone");
            }
            untilAction(host, crawler);
            assertSame(target, crawler.getTarget());
            // The flame lands on the twelfth tick: 11 ticks leave full health, and the next
            // removes 1.92 and sets the target burning for over 70 ticks.
            host.run("tick 11");
            assertEquals(20.0F, target.getHealth());
            host.run("tick");
            assertEquals(18.08F, target.getHealth(), 1.0E-4);
            assertTrue(target.getRemainingFireTicks() > 70);
            // Behind the wall the second zombie keeps 20 health and no fire; without the wall it
            // takes the same 1.92.
            assertEquals(wall ? 20.0F : 18.08F, behind.getHealth(), 1.0E-4);
            assertEquals(wall, behind.getRemainingFireTicks() == 0);
        }

        TestHost host = new TestHost();
        FlameCrawler crawler = summon(host, FlameCrawler.class, "mechafauna:flame_crawler 3 0 0");
        // Once lit, the crawler is still present after 19 ticks and is removed, with the explosion
        // sound, on the twentieth.
        host.run("give minecraft:flint_and_steel", "interact " + crawler.getId(), "tick 19");
        assertTrue(crawler.isDetonationPrimed() && !crawler.isRemoved());
        assertTrue(host.run("tick").contains("sound minecraft:generic_explode"));
        assertTrue(crawler.isRemoved());
        assertEquals(1, host.player().getMainHandItem().getDamageValue());
    }

    /**
     * With armor at 0 and 100 health, each asserted loss, such as the stomp's 9, is free of armor
     * reduction and stays well within the zombie's health.
     */
    static Zombie tough(TestHost host, String pos) {
        Zombie zombie = summon(host, Zombie.class, "minecraft:zombie " + pos);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        zombie.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
        zombie.setHealth(100.0F);
        return zombie;
    }

    @Test
    void prismSentinelBurnsAlongItsBeamAndSweeps() {
        TestHost host = new TestHost();
        // The player is in creative at z 16, beyond the zombies at z 10 and 13 on the line from
        // the sentinel, and keeps 20 health.
        host.run("gamemode creative", "tp 0 0 16");
        PrismSentinel sentinel = summon(host, PrismSentinel.class, "mechafauna:prism_sentinel 0 0 0");
        Zombie target = tough(host, "0 0 10");
        Zombie behind = tough(host, "0.2 0 13");
        MechanicalWolf wolf = summon(host, MechanicalWolf.class, "mechafauna:mechanical_wolf 0 0 11.5");
        wolf.setNoAi(true);
        untilAction(host, sentinel);
        assertEquals("laser", sentinel.getActiveAction());
        assertTrue(sentinel.isNoGravity());
        // The beam first hits on the 13th tick: the target and the zombie 3 blocks behind it both
        // lose 2, and 10 ticks later the target has lost 2 more.
        host.run("tick 12");
        assertEquals(100.0F, target.getHealth());
        host.run("tick");
        assertEquals(98.0F, target.getHealth());
        assertEquals(98.0F, behind.getHealth());
        assertTrue(behind.getRemainingFireTicks() > 70);
        assertEquals(26.0F, wolf.getHealth());
        assertEquals(20.0F, host.player().getHealth());
        host.run("tick 10");
        assertEquals(96.0F, target.getHealth());

        host = new TestHost();
        host.run("tp 500 0 0");
        sentinel = summon(host, PrismSentinel.class, "mechafauna:prism_sentinel 0 0 0");
        List<Zombie> ring = List.of(tough(host, "8 0 0"), tough(host, "0 0 9"), tough(host, "-9 0 0"), tough(host, "0 0 -9"));
        untilAction(host, sentinel);
        // Replaces whatever action started with a sweep aimed at the current target.
        sentinel.cancelAction();
        sentinel.beginAction("laser_sweep", sentinel.getTarget());
        host.run("tick 12");
        assertTrue(ring.stream().allMatch(z -> z.getHealth() == 100.0F));
        // After 142 ticks of sweep, each of the four ring zombies has lost at least 16 and less
        // than 22 health, so the sweep reached every direction.
        host.run("tick 130");
        for (Zombie zombie : ring) {
            assertTrue(zombie.getHealth() <= 84.0F && zombie.getHealth() > 78.0F, "health " + zombie.getHealth());
        }
    }

    @Test
    void mechProjectilesFlyStraightThenHitOrBlowUp() {
        TestHost host = new TestHost();
        host.run("tp 0 0 -10");
        MechanicalWolf owner = summon(host, MechanicalWolf.class, "mechafauna:mechanical_wolf -5 0 0");
        owner.setNoAi(true);
        Zombie zombie = tough(host, "10 0 0");
        zombie.setNoAi(true);
        MechProjectile laser = shoot(host, owner, false, true, 3.0F, 1.0, 0.0);
        laser.setIgniteOnHit(true);
        host.run("tick 4");
        // The laser keeps a speed of 0.5, yet each tick moves it 0.99 of that: 4 ticks put it at 4
        // * 0.495 = 1.98 on x.
        assertEquals(4 * 0.99 * 0.5, laser.getX(), 1.0E-6);
        assertEquals(0.5, laser.getDeltaMovement().length(), 1.0E-6);
        host.run("tick 16");
        assertTrue(laser.isRemoved());
        // Twenty ticks later it has hit the zombie for its 3 damage and set it alight.
        assertEquals(97.0F, zombie.getHealth());
        assertTrue(zombie.getRemainingFireTicks() > 30);

        // A missile with 0 direct damage still explodes before it is removed, taking the zombie
        // from 97 to below 93.
        MechProjectile missile = shoot(host, owner, true, false, 0.0F, 1.0, 0.0);
        List<String> out = new ArrayList<>();
        while (!missile.isRemoved()) {
            out.addAll(host.run("tick"));
        }
        assertTrue(out.contains("sound minecraft:generic_explode"));
        assertTrue(host.run("particles").stream().anyMatch(l -> l.startsWith("particle mechafauna:scaled_explosion 1")));
        assertTrue(zombie.getHealth() < 93.0F);

        MechProjectile stray = shoot(host, owner, false, false, 0.0F, 0.0, 1.0);
        host.run("tick 100");
        // Fired straight up, the shot misses everything: after 100 ticks y = 1 + 100 * 0.495 =
        // 50.5, and it is removed on the 101st tick.
        assertEquals(1.0 + 100 * 0.99 * 0.5, stray.getY(), 1.0E-4);
        host.run("tick");
        assertTrue(stray.isRemoved());
    }

    /**
     * Builds a projectile for the owner and places it at (0, 1, 0). It travels along (x, y, 0) at
     * speed 0.5 with no spread, and is only then added to the level.
     */
    static MechProjectile shoot(TestHost host, LivingEntity owner, boolean missile, boolean laser, float damage, double x, double y) {
        MechProjectile projectile = new MechProjectile(ModEntities.MECH_PROJECTILE.get(), host.level(), owner, missile, laser, damage);
        projectile.setPos(0.0, 1.0, 0.0);
        projectile.shoot(x, y, 0.0, 0.5F, 0.0F);
        host.level().addFreshEntity(projectile);
        return projectile;
    }

    @Test
    void mechsHuntPlayersAndMonstersButNeverMechs() {
        TestHost host = new TestHost();
        host.run("gamemode creative");
        MechanicalWolf wolf = summon(host, MechanicalWolf.class, "mechafauna:mechanical_wolf 10 0 0");
        MechanicalTank tank = summon(host, MechanicalTank.class, "mechafauna:mechanical_tank 6 0 0");
        // The tank is frozen, yet the wolf ignores it and picks the zombie at x 16 while the
        // player is in creative.
        tank.setNoAi(true);
        Zombie zombie = tough(host, "16 0 0");
        host.run("tick 40");
        assertSame(zombie, wolf.getTarget());
        // Damage from the tank does not make the wolf switch target.
        wolf.hurtServer(host.level(), wolf.damageSources().mobAttack(tank), 1.0F);
        host.run("tick");
        assertSame(zombie, wolf.getTarget());
        // Back in survival, one point of player damage makes the player the wolf's target within 2
        // ticks.
        host.run("tick 10", "gamemode survival", "attack " + wolf.getId() + " 1", "tick 2");
        assertSame(host.player(), wolf.getTarget());
    }

    @Test
    void reloadKeepsWhatTheMechsRemember() {
        TestHost host = new TestHost();
        host.run("tp 0 0 30");
        MechanicalTank tank = summon(host, MechanicalTank.class, "mechafauna:mechanical_tank 0 0 0");
        for (int i = 0; i < 100 && tank.getTarget() == null; i++) {
            host.run("tick");
        }
        host.run("attack " + tank.getId() + " 80", "tick");
        assertEquals(2, all(host, MechanicalWolf.class).size());
        MechanicalSpider spider = summon(host, MechanicalSpider.class, "mechafauna:mechanical_spider 40 0 40");
        spider.setSummonerUUID(tank.getUUID());
        spider.limitLife(300);
        spider.launchFromItem(tank.getUUID(), Vec3.ZERO);
        FlameCrawler crawler = summon(host, FlameCrawler.class, "mechafauna:flame_crawler -40 0 40");
        crawler.primeForDetonation(null);
        crawler.startRiding(spider);
        MechProjectile laser = shoot(host, tank, false, true, 1.0F, 0.0, 1.0);
        laser.setBypassHurtCooldown(true);
        laser.setIgniteOnHit(true);
        Map<UUID, CompoundTag> before = new HashMap<>();
        // Every entity's saved tag is recorded by UUID before the reload and compared after it, so
        // any field dropped by saving or loading shows up as a mismatch.
        host.level().getAllEntities().forEach(e -> before.put(e.getUUID(), save(e)));

        assertEquals("reloaded " + before.size() + " entities", host.run("reload").getFirst());
        host.level().getAllEntities().forEach(e -> assertEquals(before.get(e.getUUID()), save(e)));
        CompoundTag spiderTag = save(host.level().getEntity(spider.getUUID()));
        // Fields checked individually after the reload: the spider's 300-tick life, its thrown
        // flag, the primed crawler's fuse of 20, the rider link and the laser's ignite flag.
        assertEquals(Optional.of(300), spiderTag.getInt("SupportTicks"));
        assertEquals(Optional.of(true), spiderTag.getBoolean("ThrownItemSpider"));
        assertEquals(Optional.of(20), save(host.level().getEntity(crawler.getUUID())).getInt("DetonationFuseTicks"));
        assertSame(host.level().getEntity(spider.getUUID()), host.level().getEntity(crawler.getUUID()).getVehicle());
        assertEquals(Optional.of(true), save(host.level().getEntity(laser.getUUID())).getBoolean("IgniteOnHit"));
        host.run("tick");
        // A tick after the reload there are still two wolves, so the remembered reinforcement call
        // is not repeated.
        assertEquals(2, all(host, MechanicalWolf.class).size());
    }

    /**
     * Writes the entity without its type id, using the level's registry access and discarding save
     * problems, and returns the built tag.
     */
    static CompoundTag save(Entity entity) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, entity.level().registryAccess());
        entity.saveWithoutId(output);
        return output.buildResult();
    }
}
