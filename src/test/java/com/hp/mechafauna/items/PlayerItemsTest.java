/*
 * Player-facing item tests driven through TestHost commands. They cover summon items for a
 * rideable wolf, a piloted drone and throwable spiders, the prism core and machine gun, and mech
 * armor with its fire-support key. Anvil upgrades and repairs, spawn eggs, creative tabs and
 * persistence across reload are covered as well. Helpers read entities straight from the level,
 * count them from the list command, or pick one output line by prefix. A second player built on
 * the same server checks the owner-only interactions.
 */
package com.hp.mechafauna.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mechafauna.entity.MechanicalDrone;
import com.hp.mechafauna.entity.MechanicalSpider;
import com.hp.mechafauna.entity.PrismSentinel;
import com.hp.mechafauna.entity.RideableMechanicalWolf;
import com.hp.mechafauna.example.TestHost;
import com.hp.mechafauna.network.DroneControlPayload;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import java.util.stream.StreamSupport;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

class PlayerItemsTest {
    private final TestHost host = new TestHost();

    /**
     * Returns the live entities of the class, read straight from the level, skipping removed ones.
     */
    private <T extends Entity> List<T> all(Class<T> type) {
        return StreamSupport.stream(host.level().getAllEntities().spliterator(), false)
                .filter(e -> type.isInstance(e) && !e.isRemoved()).map(type::cast).toList();
    }

    /**
     * Counts the list lines that name the entity id with a space on both sides, so for instance
     * mechanical_spider does not also match mechanical_spider_throwable.
     */
    private long count(String entity) {
        return host.run("list").stream().filter(line -> line.contains(" mechafauna:" + entity + " ")).count();
    }

    /**
     * Returns the first output line with the prefix, or the word none, so an equality assertion
     * shows the text instead of throwing on an empty result.
     */
    private String first(String prefix, String... commands) {
        return host.run(commands).stream().filter(line -> line.startsWith(prefix)).findFirst().orElse("none");
    }

    private String player() {
        return first("player", "player");
    }

    /**
     * A second player on the same server and level, with a fixed UUID and name; it is only
     * constructed here and never added to the level.
     */
    private ServerPlayer stranger() {
        return new ServerPlayer(host.level().getServer(), host.level(), new GameProfile(new UUID(0L, 2L), "Other"));
    }

    private void equipAll() {
        host.run("equip head mechafauna:mech_helmet", "equip chest mechafauna:mech_chestplate",
                "equip legs mechafauna:mech_leggings", "equip feet mechafauna:mech_boots");
    }

    @Test
    void wolfSummonIsRiddenSteeredJumpedAndRecalled() {
        // With stone at (0, 0, 1) the summon fails and nothing is spent. Once the block is air,
        // the same use consumes one of the two items and the wolf appears at z 1.6.
        assertEquals("use mechafauna:mechanical_wolf_summon: FAIL", first("use ", "give mechafauna:mechanical_wolf_summon 2", "setblock 0 0 1 minecraft:stone", "use"));
        assertEquals("use mechafauna:mechanical_wolf_summon: CONSUME", first("use ", "setblock 0 0 1 minecraft:air", "use"));
        RideableMechanicalWolf wolf = all(RideableMechanicalWolf.class).getFirst();
        assertEquals(1.6, wolf.getZ(), 1.0E-6);
        assertTrue(player().contains("mechanical_wolf_summon x1"));
        // The owner's own attack is rejected: hurtServer returns false.
        assertFalse(wolf.hurtServer(host.level(), host.player().damageSources().playerAttack(host.player()), 5.0F));
        // Mounts the wolf and drives it forward for 10 ticks into a two-block wall at z 6; the
        // assertion expects it past z 7 and on the ground.
        host.run("interact " + wolf.getId(), "setblock 0 0 6 minecraft:stone", "setblock 0 1 6 minecraft:stone",
                "key key.forward down", "tick 10", "key key.forward up");
        assertEquals(wolf, host.player().getVehicle());
        assertTrue(wolf.getZ() > 7.0 && wolf.onGround(), "steps over the wall: " + wolf.position());
        host.run("tick 20", "key key.jump down", "tick 10", "key key.jump up", "tick 3");
        assertTrue(wolf.getY() > 1.0, "jumped: " + wolf.getY());
        // Sneak-interacting recalls the wolf: it is removed, the player is dismounted and the item
        // count returns to 2.
        host.run("tick 40", "sneak on", "interact " + wolf.getId(), "tick");
        assertTrue(wolf.isRemoved() && host.player().getVehicle() == null);
        assertTrue(player().contains("mechanical_wolf_summon x2"));
        host.run("sneak off", "give mechafauna:mechanical_wolf_summon", "use", "sneak on");
        // Thirty-six stacks of 64 redstone fill the free main-inventory slots, so the recalled
        // summon cannot be stored and is dropped as the single item entity.
        for (int i = 0; i < 36; i++) {
            host.player().getInventory().add(new ItemStack(Items.REDSTONE, 64));
        }
        host.run("interact " + all(RideableMechanicalWolf.class).getFirst().getId());
        assertEquals(1, all(ItemEntity.class).size(), "dropped when the inventory is full");
    }

    @Test
    void onlyTheOwnerRidesAndPilots() {
        host.run("give mechafauna:mechanical_wolf_summon", "use", "tp 0 0 0 180", "give mechafauna:weaponized_drone", "use");
        RideableMechanicalWolf wolf = all(RideableMechanicalWolf.class).getFirst();
        MechanicalDrone drone = all(MechanicalDrone.class).getFirst();
        ServerPlayer other = stranger();
        assertEquals(InteractionResult.PASS, wolf.interact(other, InteractionHand.MAIN_HAND));
        assertEquals(InteractionResult.PASS, drone.interact(other, InteractionHand.MAIN_HAND));
        assertFalse(other.isPassenger());
        // A payload from the owner while not riding is ignored: the drone stays at its placed
        // height of 0.7 after 10 ticks.
        PayloadRegistrar.sendToServer(new DroneControlPayload(drone.getId(), true, false, false), host.player());
        host.run("tick 10");
        assertEquals(0.7, drone.getY(), 1.0E-6, "an owner who is not riding cannot steer");
        // Once the owner rides, the same payload from the stranger still changes nothing, while
        // the owner's payload lifts the drone above 1.5.
        host.run("interact " + drone.getId(), "tick 3");
        PayloadRegistrar.sendToServer(new DroneControlPayload(drone.getId(), true, false, false), other);
        host.run("tick 10");
        assertEquals(0.7, drone.getY(), 1.0E-6, "a stranger cannot steer");
        PayloadRegistrar.sendToServer(new DroneControlPayload(drone.getId(), true, false, false), host.player());
        host.run("tick 10");
        assertTrue(drone.getY() > 1.5, "the riding owner ascends: " + drone.getY());
    }

    @Test
    void weaponizedDroneIsPilotedAndFiresAtTheMonsterInSight() {
        assertEquals("use mechafauna:weaponized_drone: CONSUME", first("use ", "give mechafauna:weaponized_drone", "use"));
        MechanicalDrone drone = all(MechanicalDrone.class).getFirst();
        assertTrue(drone.isNoAi() && drone.isOwnedBy(host.player()));
        // With mechanical scrap in the off hand the interaction passes; both hands are then
        // emptied before the interaction that starts piloting.
        assertEquals("interact #" + drone.getId() + ": PASS", first("interact", "give mechafauna:mechanical_scrap", "equip offhand mechafauna:mechanical_scrap", "interact " + drone.getId()));
        host.run("equip mainhand minecraft:air", "equip offhand minecraft:air", "interact " + drone.getId(), "summon minecraft:zombie 0 0 10");
        // getLast relies on the zombie just summoned being the last living entity found.
        LivingEntity zombie = all(LivingEntity.class).getLast();
        host.run("mouse left press", "tick 20", "mouse left release");
        // Twenty ticks of fire hurt the zombie ahead while the player keeps full health.
        assertTrue(zombie.getHealth() < 20.0F && host.player().getHealth() == 20.0F);
    }

    @Test
    void thrownSpiderFliesPrimesAndBlastsTheMonster() {
        host.run("summon minecraft:zombie 0 0 6", "give mechafauna:mechanical_spider_throwable 2");
        LivingEntity zombie = all(LivingEntity.class).getLast();
        assertEquals("use mechafauna:mechanical_spider_throwable: CONSUME", first("use ", "use"));
        MechanicalSpider spider = all(MechanicalSpider.class).getFirst();
        // The thrown spider starts at y 0.9, explodes within 45 ticks, is removed, and leaves the
        // zombie at z 6 hurt.
        assertEquals(0.9, spider.getY(), 1.0E-6);
        assertTrue(host.run("tick 45").contains("sound minecraft:generic_explode"));
        assertTrue(spider.isRemoved() && zombie.getHealth() < 20.0F);
    }

    @Test
    void thrownSpidersBlastSparesPlayers() {
        // Thrown while the player looks straight down (pitch 90), the spider's blast still leaves
        // the player at 20 of 20.
        host.run("give mechafauna:mechanical_spider_throwable", "tp 0 0 0 0 90", "use");
        assertTrue(host.run("tick 45").contains("sound minecraft:generic_explode"));
        assertTrue(player().startsWith("player pos=0,0,0 hp=20/20"));
    }

    @Test
    void prismCoreBurnsAlongTheBeamThenCoolsDown() {
        host.run("summon minecraft:zombie 0 0 8", "give mechafauna:prism_core");
        LivingEntity zombie = all(LivingEntity.class).getLast();
        assertEquals("use mechafauna:prism_core: CONSUME", first("use ", "use 6"));
        assertEquals(1, count("prism_beam"));
        assertTrue(zombie.getHealth() < 20.0F && zombie.getRemainingFireTicks() > 0);
        // One use starts a 100-tick cooldown; an immediate second use fails, and after 100 ticks
        // the next use is consumed again.
        assertTrue(player().contains("cooldowns=mechafauna:prism_core:100"));
        assertEquals("use mechafauna:prism_core: FAIL", first("use ", "use"));
        assertEquals("use mechafauna:prism_core: CONSUME", first("use ", "tick 100", "use"));
    }

    @Test
    void machineGunFiresVolleysThatCostDurabilityAndCoolsForItsBurst() {
        host.run("give mechafauna:heavy_mech_machine_gun", "use 4");
        // Four uses give 18 projectiles and show 18 of 1500 damage on the gun. They leave 4 ticks
        // of cooldown, so an immediate use fails.
        assertEquals(18, count("mech_projectile"));
        assertTrue(player().contains("heavy_mech_machine_gun x1 damage=18/1500 armor=0 cooldowns=mechafauna:heavy_mech_machine_gun:4"));
        assertEquals("use mechafauna:heavy_mech_machine_gun: FAIL", first("use ", "use"));
    }

    @Test
    void reinforcementCoreUpgradesOnce() {
        host.run("give mechafauna:mech_helmet");
        assertEquals("anvil: mechafauna:mech_helmet x1 damage=0/407 {mechafauna_reinforced_armor_cooldown:1} cost=5",
                first("anvil", "anvil mechafauna:mech_helmet mechafauna:reinforcement_core"));
        // Applying the core again to the already upgraded helmet gives no output and costs
        // nothing; the prism core is refused the same way.
        assertEquals("anvil: none cost=0", first("anvil: ", "anvil mechafauna:mech_helmet mechafauna:reinforcement_core"));
        assertEquals("anvil: none cost=0", first("anvil: ", "anvil mechafauna:prism_core mechafauna:reinforcement_core"));
        // The tooltip's Reinforced line must end in gold.
        assertTrue(first("tooltip: Reinforced", "player").endsWith(" gold"), "the gold upgrade line joins the tooltip");
        assertTrue(first("anvil", "anvil mechafauna:heavy_mech_machine_gun mechafauna:reinforcement_core")
                .contains("{mechafauna_reinforced_bullet_damage:1} cost=5"));
    }

    @Test
    void mechArmorDefendsAndIsRepairedWithScrap() {
        host.run("give mechafauna:mech_chestplate");
        assertTrue(first("tooltip", "player").contains("Mech Fire Support"));
        ServerPlayer other = stranger();
        // The stranger's 10-point hit measures the damage taken with no armor. Twenty ticks then
        // pass so the next hit is not reduced by the hurt cooldown.
        host.player().hurtServer(host.level(), other.damageSources().playerAttack(other), 10.0F);
        float bare = 20.0F - host.player().getHealth();
        host.player().setHealth(20.0F);
        host.run("tick 20");
        equipAll();
        assertTrue(player().contains("armor=20"));
        assertEquals(8.0, host.player().getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1.0E-6);
        assertEquals(0.6, host.player().getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1.0E-6);
        host.player().hurtServer(host.level(), other.damageSources().playerAttack(other), 10.0F);
        // The full set (20 armor, 8 toughness, 0.6 knockback resistance) must cut the same hit to
        // under half the bare damage.
        assertTrue(20.0F - host.player().getHealth() < bare * 0.5F);
        // One scrap fully repairs 200 damage on the helmet at a cost of 2.
        host.player().getItemBySlot(EquipmentSlot.HEAD).setDamageValue(200);
        assertEquals("anvil: mechafauna:mech_helmet x1 damage=0/407 cost=2", first("anvil: ", "anvil mechafauna:mech_helmet mechafauna:mechanical_scrap"));
    }

    @Test
    void fireSupportSummonsPerPieceAndAPieceOnCooldownDoesNothing() {
        equipAll();
        host.run("key key.mechafauna.fire_support press", "tick");
        // One press with all four pieces worn spawns one military drone, one laser strike, two
        // spiders and two sentinels. It sets cooldowns of 400, 200, 400 and 400 ticks.
        assertEquals(List.of(1L, 1L, 2L, 2L), List.of(count("military_drone"), count("saucer_laser_strike"), count("mechanical_spider"), count("prism_sentinel")));
        assertTrue(player().contains("cooldowns=mechafauna:mech_helmet:400,mechafauna:mech_chestplate:200,mechafauna:mech_leggings:400,mechafauna:mech_boots:400"));
        // A second press while every piece is cooling down adds nothing.
        host.run("key key.mechafauna.fire_support press", "tick");
        assertEquals(List.of(1L, 1L, 2L, 2L), List.of(count("military_drone"), count("saucer_laser_strike"), count("mechanical_spider"), count("prism_sentinel")));
    }

    @Test
    void theUpgradeHalvesTheCooldown() {
        equipAll();
        host.run("anvil mechafauna:mech_helmet mechafauna:reinforcement_core", "anvil mechafauna:mech_chestplate mechafauna:reinforcement_core",
                "key key.mechafauna.fire_support press", "tick");
        // Upgraded pieces cool down for half as long: the helmet goes from 400 to 200 and the
        // chestplate from 200 to 100, while the plain leggings stay at 400.
        assertTrue(player().contains("cooldowns=mechafauna:mech_helmet:200,mechafauna:mech_chestplate:100,mechafauna:mech_leggings:400"));
    }

    @Test
    void spawnEggsSpawnTheirMobsAndTabsListTheItems() {
        for (String mob : List.of("mechanical_wolf", "mechanical_tank", "mechanical_drone", "mechanical_spider", "heavy_mech", "flame_crawler",
                "prism_sentinel", "flying_saucer_boss")) {
            // Using each egg on the top face of the block at (3, -1, 3) places the mob at the
            // block centre (3.5, 0, 3.5).
            assertEquals("useon mechafauna:" + mob + "_spawn_egg: SUCCESS", first("useon", "give mechafauna:" + mob + "_spawn_egg", "useon 3 -1 3 up"));
            assertTrue(host.run("list").stream().anyMatch(line -> line.matches("#\\d+ mechafauna:" + mob + " pos=3.5,0,3.5 .*")));
        }
        String main = first("mechafauna:", "creative mechafauna:main");
        // The main tab starts with the wolf egg, ends with the boots and lists 20 items, the same
        // number of mod items that LoadTest finds registered.
        assertTrue(main.startsWith("mechafauna:mechanical_wolf_spawn_egg ") && main.endsWith(" mechafauna:mech_boots") && main.split(" ").length == 20);
        assertEquals(16, first("mechafauna:", "creative minecraft:spawn_eggs").split(" ").length);
        assertEquals("mechafauna:mech_helmet mechafauna:mech_chestplate mechafauna:mech_leggings mechafauna:mech_boots",
                first("mechafauna:", "creative minecraft:combat"));
    }

    @Test
    void summonsKeepOwnersAndLifeAcrossReload() {
        // Calls fire support without the chestplate, then reloads after 10 ticks.
        host.run("give mechafauna:mechanical_wolf_summon", "use", "tp 0 0 0 180", "give mechafauna:weaponized_drone", "use",
                "equip head mechafauna:mech_helmet", "equip legs mechafauna:mech_leggings", "equip feet mechafauna:mech_boots",
                "key key.mechafauna.fire_support press", "tick 10", "reload");
        String owner = " owner=" + host.player().getUUID() + " ";
        // Three listed entities carry this player as owner after the reload.
        assertEquals(3, host.run("list").stream().filter(line -> line.contains(owner)).count());
        assertTrue(all(MechanicalDrone.class).getFirst().isNoAi());
        UUID me = host.player().getUUID();
        assertEquals(2, all(MechanicalSpider.class).stream().filter(spider -> me.equals(spider.getSummonerUUID())).count());
        assertEquals(2, all(PrismSentinel.class).stream().filter(sentinel -> me.equals(sentinel.getSupportOwner())).count());
        // After 395 more ticks (405 since the call), the support summons are gone, while the drone
        // placed from the item remains.
        host.run("tick 395");
        assertEquals(List.of(0L, 0L, 0L, 1L), List.of(count("military_drone"), count("mechanical_spider"), count("prism_sentinel"), count("mechanical_drone")));
    }
}
