/*
 * Exercises the flying saucer boss end to end through a TestHost driven by command strings:
 * calling it with the locator item, weapon salvos, the ground laser and shockwaves, tank and heavy
 * mech summons, damage routed through its parts, the boss bar, the delayed death explosion, a
 * server config override and state kept across a reload. Each test gets a fresh host from the
 * instance field, since JUnit makes a new test instance per method. Helpers find entities by
 * scanning every loaded entity, and hit issues an "attack" command and returns its first output
 * line, which several tests parse for the outcome and remaining health.
 */
package com.hp.mechafauna.saucer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mechafauna.entity.FlyingSaucerBoss;
import com.hp.mechafauna.entity.FlyingSaucerWeapon;
import com.hp.mechafauna.entity.HeavyMech;
import com.hp.mechafauna.entity.MechProjectile;
import com.hp.mechafauna.entity.MechanicalTank;
import com.hp.mechafauna.example.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FlyingSaucerBossTest {
    private final TestHost host = new TestHost();

    /**
     * Collects every loaded entity of the given type in the level's iteration order; callers use
     * getFirst, which throws if none exists.
     */
    private <T extends Entity> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        host.level().getAllEntities().forEach(e -> {
            if (type.isInstance(e)) {
                found.add(type.cast(e));
            }
        });
        return found;
    }

    /**
     * Calls the saucer with the locator as a player would, then makes the player invulnerable so
     * the boss's attacks leave it unharmed; returns the first saucer found.
     */
    private FlyingSaucerBoss callSaucer() {
        host.run("give mechafauna:flying_saucer_locator", "use");
        host.player().getAbilities().invulnerable = true;
        return all(FlyingSaucerBoss.class).getFirst();
    }

    /**
     * Attacks by network id through the host; the returned line starts "attack #<id>: <accepted>"
     * and, as later tests read it, ends with the remaining hp.
     */
    private String hit(Entity entity, float amount) {
        return host.run("attack " + entity.getId() + " " + amount).getFirst();
    }

    /**
     * Parts 1 to 4 are the weapons (part i maps to weapon i − 1, part 0 takes body hits), and 100
     * exceeds the 80 a weapon holds at 300 max health. Destroying a weapon also costs the boss 30
     * health, so health is reset to max afterwards.
     */
    private void destroyWeapons(FlyingSaucerBoss boss) {
        for (int i = 1; i <= 4; i++) {
            hit(boss.getParts()[i], 100);
        }
        boss.setHealth(boss.getMaxHealth());
    }

    @Test
    void locatorSummonsSaucerAheadAndAboveFacingThePlayer() {
        assertEquals(List.of("use mechafauna:flying_saucer_locator: CONSUME"), host.run("give mechafauna:flying_saucer_locator", "use"));
        FlyingSaucerBoss boss = all(FlyingSaucerBoss.class).getFirst();
        // The player stands at the origin, so the saucer appears 16 blocks ahead along +Z and 8
        // up, with yaw −180 turning it back toward the player.
        assertEquals(new Vec3(0, 8, 16), boss.position());
        assertEquals(-180.0F, boss.getYRot(), 0.01F);
        assertSame(host.player(), boss.getTarget());
        assertTrue(host.player().getMainHandItem().isEmpty());

        // With stone placed where the saucer would need room, use fails with a red overlay
        // message, no second saucer appears and the stack is kept.
        assertEquals(List.of("use mechafauna:flying_saucer_locator: FAIL", "overlay Not enough space to call the flying saucer red"),
            host.run("give mechafauna:flying_saucer_locator", "setblock 0 10 16 stone", "use"));
        assertEquals(1, all(FlyingSaucerBoss.class).size());
        assertEquals(1, host.player().getMainHandItem().getCount());
    }

    @Test
    void weaponsFireSalvosWhileItHoversAboveItsTarget() {
        FlyingSaucerBoss boss = callSaucer();
        Set<Integer> lasers = new HashSet<>(), missiles = new HashSet<>();
        List<Integer> volleyTicks = new ArrayList<>();
        // Over 130 ticks every projectile id seen is sorted into lasers or missiles, and a tick
        // counts as a volley when new laser ids appear.
        for (int t = 1; t <= 130; t++) {
            host.run("tick");
            int before = lasers.size();
            for (MechProjectile shot : all(MechProjectile.class)) {
                (shot.isMissile() ? missiles : lasers).add(shot.getId());
                if (shot.tickCount == 0 && shot.isCyanLaserTracer()) {
                    assertEquals(1.45, shot.getDeltaMovement().length(), 1.0E-4);
                }
            }
            if (lasers.size() > before) {
                volleyTicks.add(t);
            }
            if (t == 100) {
                // At tick 100 the saucer's centre is about 12.9 high and 14 to 34 blocks from the
                // player at the origin, and off the x = 0 line it was called on, so it has moved
                // round the target rather than only toward it.
                assertEquals(12.9, boss.getY() + boss.getBbHeight() / 2, 0.5);
                double away = Math.hypot(boss.getX(), boss.getZ());
                assertTrue(away >= 14 && away <= 34, "distance " + away);
                assertTrue(Math.abs(boss.getX()) > 2, "circles sideways");
            }
        }
        // Lasers fire every second tick from 24 to 42, ten volleys, then pause until 70; the laser
        // total is a multiple of 12 and at least 12 missiles are seen.
        assertEquals(List.of(24, 26, 28, 30, 32, 34, 36, 38, 40, 42), volleyTicks.subList(0, 10));
        assertEquals(70, volleyTicks.get(10));
        assertEquals(0, lasers.size() % 12);
        assertTrue(missiles.size() >= 12);
    }

    @Test
    void groundLaserBurnsTheTargetAndShockwavesHitOnce() {
        // With all weapons down only the ground laser acts, and the player is made vulnerable
        // again so the burn registers.
        FlyingSaucerBoss boss = callSaucer();
        destroyWeapons(boss);
        host.player().getAbilities().invulnerable = false;
        host.run("summon minecraft:zombie 10 0 0");
        Zombie zombie = all(Zombie.class).getFirst();
        int ticks = 0;
        // Waits for the laser to pass its charge time, failing at 240 ticks; reaching it within
        // 120 ticks also fails.
        while (boss.getLaserTick() <= FlyingSaucerBoss.LASER_CHARGE_TICKS) {
            host.run("tick");
            assertTrue(++ticks < 240);
        }
        assertTrue(ticks > 120);
        // The burn takes the player from 20 to 12 and sets 60 fire ticks; the beam starts below
        // the saucer's y + 3.6 and ends at ground level 0.
        assertEquals(12.0F, host.player().getHealth());
        assertEquals(60, host.player().getRemainingFireTicks());
        assertTrue(boss.getLaserOrigin().y < boss.getY() + 3.6);
        assertEquals(0.0, boss.getLaserImpact().y, 1.0E-6);
        // The armor term is max(2/5, 2 − 6/2) = 0.4, so a 6-point wave deals 6 × (1 − 0.4/25) =
        // 5.904.
        float wave = 6 * (1 - 0.4F / 25); // zombie armor 2
        host.run("tick 10");
        assertEquals(20 - wave, zombie.getHealth(), 1.0E-4F);
        // The zombie spawned at x = 10 is pushed outward past 11 by the wave.
        assertTrue(zombie.getX() > 11.0);
        host.run("tick 10"); // still riding the first ring, not hit again
        assertEquals(20 - wave, zombie.getHealth(), 1.0E-4F);
    }

    @Test
    void summonsTankThenMechBelowItTargetingItsTarget() {
        FlyingSaucerBoss boss = callSaucer();
        // Dropping to 20 % of max health starts the tank summon on the next tick, during which
        // hits on the saucer are refused and the attack output reads false.
        boss.setHealth(boss.getMaxHealth() * 0.2F);
        host.run("tick");
        assertEquals(FlyingSaucerBoss.SUMMON_TANK, boss.getSummonKind());
        assertTrue(hit(boss, 100).startsWith("attack #" + boss.getId() + ": false"));
        // After 50 ticks the tank stands on the ground at y = 0 targeting the player; 95 more
        // bring one heavy mech, and the tank count stays at one.
        host.run("tick 50");
        MechanicalTank tank = all(MechanicalTank.class).getFirst();
        assertSame(host.player(), tank.getTarget());
        assertEquals(0.0, tank.getY(), 1.0E-6);
        assertTrue(all(HeavyMech.class).isEmpty());
        host.run("tick 95");
        assertEquals(1, all(HeavyMech.class).size());
        assertEquals(1, all(MechanicalTank.class).size());
    }

    @Test
    void bodyHitsCountOneFifthPlusOneFifthPerDestroyedWeapon() {
        host.run("summon mechafauna:flying_saucer_boss 0 10 20");
        FlyingSaucerBoss boss = all(FlyingSaucerBoss.class).getFirst();
        float taken = 12.8F * (1 - 1.6F / 25); // armor 8 takes 6.4 % off a hit of 12.8
        // Part 0 and the saucer itself count a hit at one fifth: 64 / 5 = 12.8, and armor 8 gives
        // max(8/5, 8 − 12.8/2) = 1.6 either way.
        hit(boss.getParts()[0], 64);
        assertEquals(300 - taken, boss.getHealth(), 0.01F);
        // Eleven ticks let the hurt cooldown lapse, so the next equal hit is not refused.
        host.run("tick 11");
        hit(boss, 64);
        assertEquals(300 - 2 * taken, boss.getHealth(), 0.01F);
        // 80.1 just exceeds a weapon's 80 health (4/15 of 300), destroying weapon 0 through part
        // 1; that costs the saucer a flat 30.
        hit(boss.getParts()[1], 80.1F);
        assertTrue(boss.isWeaponDestroyed(0));
        assertEquals(270 - 2 * taken, boss.getHealth(), 0.01F);
        host.run("tick 11");
        // With one weapon down a body hit counts at two fifths, so 32 gives the same 12.8 that 64
        // did before.
        hit(boss.getParts()[0], 32);
        assertEquals(270 - 3 * taken, boss.getHealth(), 0.01F);
    }

    @Test
    void destroyedWeaponStopsAimingFiringAndBeingHit() {
        FlyingSaucerBoss boss = callSaucer();
        // Once destroyed, the front weapon's part can no longer be picked or hit by projectiles,
        // while the rear weapon's part still can.
        Entity front = boss.getParts()[1];
        hit(front, 100);
        assertFalse(front.isPickable());
        assertFalse(front.canBeHitByProjectile());
        assertTrue(boss.getParts()[3].isPickable());
        // Counts projectiles on their first tick within 1.5 blocks of each weapon: none may come
        // from the front, and one per tick from the rear over 60 ticks, while the front gatling's
        // yaw rests at 0.
        int fromFront = 0, fromRear = 0;
        for (int t = 0; t < 60; t++) {
            host.run("tick");
            for (MechProjectile shot : all(MechProjectile.class)) {
                if (shot.tickCount == 0 && shot.distanceTo(front) < 1.5) {
                    fromFront++;
                } else if (shot.tickCount == 0 && shot.distanceTo(boss.getParts()[3]) < 1.5) {
                    fromRear++;
                }
            }
        }
        assertEquals(0, fromFront);
        assertEquals(60, fromRear);
        assertEquals(0.0F, boss.getWeaponYawDegrees(FlyingSaucerWeapon.FRONT_GATLING));
    }

    @Test
    void oneHitCannotCarryItPastTheNextSummonThreshold() {
        // Each 10000 hit is clamped at the next threshold: 300 falls to 222 (74 %), and after the
        // 91-tick summon pause to 72 (24 %); only the third hit reaches 0.
        host.run("summon mechafauna:flying_saucer_boss 0 10 20");
        FlyingSaucerBoss boss = all(FlyingSaucerBoss.class).getFirst();
        assertTrue(hit(boss, 10000).endsWith("hp=222"));
        host.run("tick 91");
        assertTrue(hit(boss, 10000).endsWith("hp=72"));
        host.run("tick 91");
        assertTrue(hit(boss, 10000).endsWith("hp=0"));
    }

    @Test
    void playersInRangeSeeTheBossBar() {
        // At 100 blocks the player sees the bar, and 222/300 gives progress 0.74; at 200 blocks
        // the bar is dropped, back at 100 it returns, and discarding the saucer removes it without
        // a tick.
        host.run("summon mechafauna:flying_saucer_boss 0 10 100", "gamemode creative");
        FlyingSaucerBoss boss = all(FlyingSaucerBoss.class).getFirst();
        BossEvent bar = host.player().bossBars.get(boss.getBossBarId().orElseThrow());
        assertNotNull(bar);
        assertEquals("Flying Saucer", bar.getName().getString());
        assertEquals(BossEvent.BossBarColor.RED, bar.getColor());
        hit(boss, 10000);
        host.run("tick");
        assertEquals(0.74F, bar.getProgress(), 1.0E-4F);
        host.run("tp 0 0 -100", "tick");
        assertTrue(host.player().bossBars.isEmpty());
        host.run("tp 0 0 0", "tick");
        assertEquals(1, host.player().bossBars.size());
        boss.discard();
        assertTrue(host.player().bossBars.isEmpty());
    }

    @Test
    void deathExplodesAfterHundredTicks() {
        host.run("summon mechafauna:flying_saucer_boss 0 10 20");
        FlyingSaucerBoss boss = all(FlyingSaucerBoss.class).getFirst();
        // Destroying a weapon costs the saucer 30, more than the 10 left, so hitting part 2 kills
        // it.
        boss.setHealth(10);
        hit(boss.getParts()[2], 100);
        assertTrue(boss.isDeadOrDying());
        // The body stays for 99 ticks after death and is removed on the 100th, with the explosion
        // sound and particle bursts reported by the host.
        host.run("tick 99");
        assertFalse(boss.isRemoved());
        List<String> out = host.run("tick", "particles");
        assertTrue(boss.isRemoved());
        assertTrue(out.containsAll(List.of("sound minecraft:generic_explode", "particle minecraft:explosion_emitter 40", "particle minecraft:smoke 120")), out::toString);
    }

    @Test
    void serverConfigSetsMaxHealth(@TempDir Path dir) throws Exception {
        // Only maxHealth is overridden; weapon health follows at 4/15 of it, 700 × 4/15 = 186.67.
        Files.createDirectories(dir.resolve("serverconfig"));
        Files.writeString(dir.resolve("serverconfig/mechafauna-server.toml"), "[flying_saucer_boss]\nmaxHealth = 700\n");
        try {
            ModLoader.loadServerConfigs(dir.resolve("serverconfig"));
            host.run("summon mechafauna:flying_saucer_boss 0 10 20");
            FlyingSaucerBoss boss = all(FlyingSaucerBoss.class).getFirst();
            assertEquals(700.0F, boss.getHealth());
            assertEquals(186.67F, boss.getWeaponHealth(3), 0.01F);
        } finally {
            // Reloads the default config directory so later tests see the default 300 max health
            // again.
            ModLoader.loadServerConfigs(Path.of("serverconfig"));
        }
    }

    @Test
    void reloadKeepsWeaponHealthAndSummons() {
        FlyingSaucerBoss boss = callSaucer();
        // Two clamped hits leave 72 health; after the summons, 50 damage on part 2 takes weapon 1
        // from 80 to 30.
        hit(boss, 10000);
        host.run("tick 91");
        hit(boss, 10000);
        host.run("tick 95");
        hit(boss.getParts()[2], 50);
        // Reload replaces the saucer object; weapon and body health survive it, while the summon
        // counter starts over.
        host.run("reload", "tick 5");
        FlyingSaucerBoss loaded = all(FlyingSaucerBoss.class).getFirst();
        assertTrue(loaded != boss);
        assertEquals(30.0F, loaded.getWeaponHealth(1), 0.01F);
        assertEquals(80.0F, loaded.getWeaponHealth(0), 0.01F);
        assertEquals(72.0F, loaded.getHealth(), 0.01F);
        assertEquals(0, loaded.getSummonTick());
    }
}
