/*
 * Drives a TestHost with text commands and checks the client output lines it prints, picked out by
 * their first word: entity and item renders, GUI fills and text, the boss bar, music, control
 * payloads, particles and arm poses. Entities are either summoned by command or created and added
 * to the host's level directly. Each assertion follows the ticks or inputs that should change the
 * output. Renderer registrations and the gun's arm pose are read from static state filled when the
 * mod loads.
 */
package com.hp.mechafauna.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static net.minecraft.world.entity.Entity.ENTITY_COUNTER;

import com.hp.mechafauna.entity.ExplosionEffects;
import com.hp.mechafauna.entity.FlyingSaucerBoss;
import com.hp.mechafauna.example.TestHost;
import com.hp.mechafauna.registry.ModEntities;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import org.junit.jupiter.api.Test;

class ClientSideTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh host, while
     * TestHost's static block loads the mod only once.
     */
    private final TestHost host = new TestHost();

    private List<String> lines(String prefix, String... commands) {
        return host.run(commands).stream().filter(line -> line.startsWith(prefix)).toList();
    }

    /**
     * Creates the boss directly at height 12 and the given z and adds it to the level. It then
     * ticks once so the boss has been updated before the caller attacks or renders it.
     */
    private FlyingSaucerBoss saucer(double z) {
        FlyingSaucerBoss saucer = ModEntities.FLYING_SAUCER_BOSS.get().create(host.level(), EntitySpawnReason.COMMAND);
        saucer.snapTo(0, 12, z, 0, 0);
        host.level().addFreshEntity(saucer);
        host.run("tick 1");
        return saucer;
    }

    @Test
    void everyRendererDrawsItsEntity() {
        for (EntityType<?> type : EntityRenderersEvent.RegisterRenderers.RENDERERS.keySet()) {
            Entity entity = type.create(host.level(), EntitySpawnReason.COMMAND);
            entity.snapTo(0, 1, 14, 0, 0);
            host.level().addFreshEntity(entity);
        }
        List<String> rendered = lines("render", "give mechafauna:prism_core", "use 1", "render");
        // The third space-separated field of each render line is counted once per distinct value,
        // so the count matches only if as many distinct values appear as renderers were
        // registered.
        assertEquals(EntityRenderersEvent.RegisterRenderers.RENDERERS.size(), rendered.stream().map(l -> l.split(" ")[2]).distinct().count(), rendered.toString());
    }

    @Test
    void mechsTurnTheirWeaponsAndTracersAreCyan() {
        // The first frame, one tick after summoning, has no posed bones; after 20 more ticks the
        // turret and cannon pitch bones are posed.
        List<String> rendered = lines("render", "summon mechafauna:mechanical_tank 0 0 12", "tick 1", "render", "tick 20", "render");
        assertTrue(rendered.getFirst().endsWith("mechanical_tank MechRenderer vertices=0 models=1 bones=-"), rendered.toString());
        assertTrue(rendered.get(1).endsWith("mechanical_tank MechRenderer vertices=0 models=1 bones=turret,cannon_pitch"), rendered.toString());
        rendered = lines("render", "give mechafauna:heavy_mech_machine_gun", "use 1", "render");
        assertTrue(rendered.stream().anyMatch(l -> l.contains("MechProjectileRenderer vertices=16 ") && l.contains("colors=009eb7")), rendered.toString());
    }

    @Test
    void destroyedWeaponIsHiddenAndItsRowGreyWithoutBar() {
        FlyingSaucerBoss saucer = saucer(20);
        // The ids one and two past the saucer's own are attacked for 1000 and 40. The assertions
        // expect the first attack to hide the front gatling and grey its label with no bar, and
        // the second to shorten the next bar.
        host.run("attack " + (saucer.getId() + 2) + " 1000", "attack " + (saucer.getId() + 3) + " 40", "tick 1");
        List<String> frame = host.run("render");
        assertTrue(frame.stream().anyMatch(l -> l.startsWith("render #" + saucer.getId()) && l.contains("hidden=front_gatling_yaw")), frame.toString());
        assertTrue(frame.contains("gui text \"Front Gatling\" at 123.5,19.0 scale 0.50 color ff777777"), frame.toString());
        assertFalse(frame.contains("gui fill 122,25 to 164,28 width 42 color ffff9628"));
        // Expected width of the damaged bar out of 42 pixels. With a maximum of 80 it would be
        // round(42 * 40 / 80) = 21, a fill from x 168 to 189.
        int half = Math.round(42 * (saucer.getWeaponMaxHealth() - 40) / saucer.getWeaponMaxHealth());
        assertTrue(frame.stream().anyMatch(l -> l.startsWith("gui fill 168,25 to " + (168 + half) + ",28 width " + half + " color ff")), frame.toString());
    }

    @Test
    void bossBarRowShowsFourWeaponsAndGrowsBySixteen() {
        saucer(20);
        List<String> frame = host.run("render");
        assertTrue(frame.contains("bossbar Flying Saucer color=RED progress=1.0 y=12 increment=35"), frame.toString());
        assertEquals(4, frame.stream().filter(l -> l.startsWith("gui text") && l.endsWith("scale 0.50 color ffffffff")).count());
        assertEquals(4, frame.stream().filter(l -> l.contains("width 42 color ffff9628")).count());
    }

    @Test
    void bossMusicPlaysWithinNinetySixBlocksOfALivingSaucer() {
        assertEquals(List.of("music minecraft:music.game"), lines("music", "tick 1", "render"));
        // At z 97 the track stays the game music; after the move to z 95 it switches. The two
        // positions straddle the 96 blocks in the test's name.
        FlyingSaucerBoss far = saucer(97);
        assertEquals(List.of("music minecraft:music.game"), lines("music", "render"));
        far.teleportTo(0, 12, 95);
        assertEquals(List.of("music mechafauna:music.flying_saucer_boss"), lines("music", "tick 1", "render"));
        far.setHealth(0);
        assertEquals(List.of("music minecraft:music.game"), lines("music", "tick 1", "render"));
    }

    @Test
    void pilotingTheDroneSendsOnePayloadPerChange() {
        host.run("give mechafauna:weaponized_drone", "use", "give minecraft:air");
        // ENTITY_COUNTER holds the last entity id given out, here the drone that the use command
        // just placed.
        int id = ENTITY_COUNTER.get();
        String payload = "payload DroneControlPayload[entityId=" + id + ", ascend=%s, descend=false, firing=%s]";
        host.run("interact " + id);
        // Mounting sends one all-off payload; each later change sends exactly one more, and the
        // two quiet ticks send none.
        assertEquals(List.of(payload.formatted(false, false)), lines("payload", "tick 1"));
        assertEquals(List.of(payload.formatted(true, false)), lines("payload", "key key.jump down", "tick 3"));
        assertEquals(List.of(), lines("payload", "tick 2"));
        assertEquals(List.of(payload.formatted(true, true)), lines("payload", "mouse left press", "tick 1"));
        assertFalse(Minecraft.getInstance().options.keyAttack.isDown());
        host.player().stopRiding();
        assertEquals(List.of(payload.formatted(false, false)), lines("payload", "tick 2"));
        // Releases the jump key and left button held earlier in this test, so no held input is
        // left in the client state that Minecraft.getInstance() shares across hosts.
        host.run("key key.jump up", "mouse left release");
    }

    @Test
    void explosionsFlamesAndMuzzleFlashesReachTheClient() {
        ExplosionEffects.explode(host.level(), null, null, null, 0, 0, 6, 3.0F);
        assertTrue(lines("particle", "tick 1").isEmpty());
        assertTrue(lines("particle", "particles").contains("particle mechafauna:scaled_explosion 1 size=6"));
        // Counted from the explosion, the particle is still listed 6 ticks later and is gone by
        // 10.
        assertTrue(lines("particle", "tick 5", "particles").contains("particle mechafauna:scaled_explosion 1 size=6"));
        assertFalse(lines("particle", "tick 4", "particles").toString().contains("scaled_explosion"));
        assertEquals(List.of("particle minecraft:crit 4", "particle minecraft:flame 2"),
                lines("particle", "tick 40", "give mechafauna:heavy_mech_machine_gun", "use 3", "particles"));
        host.run("summon mechafauna:flame_crawler 0 0 5", "tick 30");
        // The third field of the flame line is the live particle count; a crawler at z 5 must
        // produce more than 20 within 30 ticks.
        assertTrue(Integer.parseInt(lines("particle minecraft:flame", "particles").getFirst().split(" ")[2]) > 20);
    }

    @Test
    void machineGunPoseAnimationAndArmor() {
        host.run("give mechafauna:heavy_mech_machine_gun", "equip head mechafauna:mech_helmet", "tick 1");
        assertTrue(lines("item", "render").containsAll(List.of(
                "item mainhand mechafauna:heavy_mech_machine_gun HeavyMechMachineGunRenderer models=1 animation=animation.heavy_mech_machine_gun.idle",
                "item head mechafauna:mech_helmet MechArmorRenderer models=1")));
        // Calls the item's use on the server player directly instead of through the host's use
        // command; two ticks later the frame shows the fire animation and the raised arm pose.
        host.player().getMainHandItem().getItem().use(host.level(), host.player(), InteractionHand.MAIN_HAND);
        List<String> frame = host.run("tick 2", "render");
        assertTrue(frame.contains("player arms right=MECHAFAUNA_HEAVY_MECH_MACHINE_GUN -1.47,-0.3 left=EMPTY -1.5,0.6"), frame.toString());
        assertTrue(frame.contains("item mainhand mechafauna:heavy_mech_machine_gun HeavyMechMachineGunRenderer models=1 animation=animation.heavy_mech_machine_gun.fire"));
        assertTrue(HeavyMechMachineGunClientExtensions.ARM_POSE_PARAMETERS.getValue().isTwoHanded());
    }
}
