/*
 * Game tests for the heavy mech fortress structure. Four tests verify the same template under each
 * rotation, and one forces its spawners to fire. verifyFortress checks the worldgen registries and
 * a jigsaw generation attempt, then counts the placed guard mobs. It then scans the template
 * volume and checks each spawner's spawn settings and each chest's loot table.
 * fortressSpawnersProduceMobs places a fake player by each spawner, zeroes the spawner's delay and
 * ticks it until the expected mob type appears nearby.
 */
package com.hp.mechafauna.gametest;

import com.hp.mechafauna.entity.FlameCrawler;
import com.hp.mechafauna.entity.HeavyMech;
import com.hp.mechafauna.entity.MechanicalMob;
import com.hp.mechafauna.registry.ModEntities;
import com.mojang.authlib.GameProfile;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

public final class FortressGameTests {
    /**
     * This one id is looked up in three registries: structure, template pool and structure set.
     */
    private static final Identifier STRUCTURE = Identifier.fromNamespaceAndPath("mechafauna", "heavy_mech_fortress");

    private FortressGameTests() {}

    public static void register(RegisterGameTestsEvent event) {
        // Every test uses the same template and the same numeric arguments; only the rotation and
        // the test method change, so the fortress checks must hold for each orientation.
        GameTestRegistration.register(event, "fortress_north", "heavy_mech_fortress", 160, 0, Rotation.NONE, FortressGameTests::verifyFortress);
        GameTestRegistration.register(event, "fortress_east", "heavy_mech_fortress", 160, 0, Rotation.CLOCKWISE_90, FortressGameTests::verifyFortress);
        GameTestRegistration.register(event, "fortress_south", "heavy_mech_fortress", 160, 0, Rotation.CLOCKWISE_180, FortressGameTests::verifyFortress);
        GameTestRegistration.register(event, "fortress_west", "heavy_mech_fortress", 160, 0, Rotation.COUNTERCLOCKWISE_90, FortressGameTests::verifyFortress);
        GameTestRegistration.register(event, "fortress_spawners", "heavy_mech_fortress", 160, 0, Rotation.NONE, FortressGameTests::fortressSpawnersProduceMobs);
    }

    public static void fortressNorth(GameTestHelper helper) {
        verifyFortress(helper);
    }

    public static void fortressSpawnersProduceMobs(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "FortressTest"));
        // A fake player is added to the level because vanilla spawners stay idle unless a player
        // is within range.
        BlockPos playerSpawn = helper.absolutePos(new BlockPos(10, 5, 18));
        player.snapTo(playerSpawn.getX() + 0.5, playerSpawn.getY(), playerSpawn.getZ() + 0.5, 0.0F, 0.0F);
        level.addNewPlayer(player);
        try {
            // Template-relative spawner positions. Indices 0 and 3 must produce wolves, and
            // indices 1 and 2 spiders.
            int[][] spawnerPositions = {{8, 4, 16}, {40, 4, 16}, {8, 4, 35}, {40, 4, 35}};
            for (int index = 0; index < spawnerPositions.length; index++) {
                int[] spawnerPosition = spawnerPositions[index];
                BlockPos spawnerPos = helper.absolutePos(new BlockPos(spawnerPosition[0], spawnerPosition[1], spawnerPosition[2]));
                // A null block entity passes the cast and is then caught by the assertion; any
                // other block entity type would throw ClassCastException.
                SpawnerBlockEntity spawner = (SpawnerBlockEntity) level.getBlockEntity(spawnerPos);
                helper.assertTrue(spawner != null, "Missing spawner during spawn test");
                player.snapTo(spawnerPos.getX() + 2.5, spawnerPos.getY(), spawnerPos.getZ() + 2.5, 0.0F, 0.0F);
                // Saving to NBT, setting Delay to 0 and loading it back lets the countdown expire
                // on the next tick instead of after the saved delay.
                CompoundTag nbt = spawner.saveWithoutMetadata(level.registryAccess());
                nbt.putShort("Delay", (short) 0);
                spawner.getSpawner().load(level, spawnerPos, TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), nbt));
                // Only the spawner logic is ticked, 100 times, without advancing the rest of the
                // level.
                for (int tick = 0; tick < 100; tick++) {
                    spawner.getSpawner().serverTick(level, spawnerPos);
                }
                EntityType<? extends MechanicalMob> spawned = index == 0 || index == 3
                        ? ModEntities.MECHANICAL_WOLF.get()
                        : ModEntities.MECHANICAL_SPIDER.get();
                // Passes if any live mob of the expected type is within 5 blocks of the spawner
                // block's box.
                helper.assertTrue(!level.getEntities(spawned, new AABB(spawnerPos).inflate(5.0), entity -> entity.isAlive()).isEmpty(),
                        "Spawner did not produce its configured mechanical mob");
            }
        } finally {
            // Runs in finally, so a failed assertion does not leave the fake player in the level.
            player.discard();
        }
        helper.succeed();
    }

    private static void verifyFortress(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        helper.assertTrue(level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(STRUCTURE) != null,
                "Fortress worldgen structure is missing");
        helper.assertTrue(level.registryAccess().lookupOrThrow(Registries.TEMPLATE_POOL).getValue(STRUCTURE) != null,
                "Fortress template pool is missing");
        helper.assertTrue(level.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET).getValue(STRUCTURE) != null,
                "Fortress structure set is missing");

        // The cast assumes that the registered structure is a jigsaw structure.
        JigsawStructure structure = (JigsawStructure) level.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE)
                .getValue(STRUCTURE);
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        // Builds the context at the chunk holding the test origin, and its biome check accepts
        // only biomes in the structure's own list. This checks that the pool can generate pieces
        // there, separately from the template placed for the test.
        Structure.GenerationContext context = new Structure.GenerationContext(
                level.registryAccess(),
                generator,
                generator.getBiomeSource(),
                level.getChunkSource().randomState(),
                level.getStructureManager(),
                level.getSeed(),
                ChunkPos.containing(helper.absolutePos(BlockPos.ZERO)),
                level,
                biome -> structure.biomes().contains(biome)
        );
        Optional<Structure.GenerationStub> stub = structure.findGenerationPoint(context);
        helper.assertTrue(stub.isPresent() && !stub.get().getPiecesBuilder().isEmpty(),
                "Fortress jigsaw generation produced no pieces");

        // helper.getEntities counts only entities inside the test area.
        List<HeavyMech> mechs = helper.getEntities(ModEntities.HEAVY_MECH.get());
        helper.assertTrue(mechs.size() == 1, "Fortress must contain exactly one heavy mech");
        HeavyMech mech = mechs.getFirst();
        helper.assertTrue(mech.isPersistenceRequired(), "Fortress guard must not naturally despawn");
        // noCollision over the bounding box confirms the mob was not placed overlapping any
        // blocks.
        helper.assertTrue(level.noCollision(mech.getBoundingBox()), "Fortress guard intersects the building");
        List<FlameCrawler> crawlers = helper.getEntities(ModEntities.FLAME_CRAWLER.get());
        helper.assertTrue(crawlers.size() == 2, "The second floor must contain exactly two flame crawlers");
        for (FlameCrawler crawler : crawlers) {
            helper.assertTrue(crawler.isPersistenceRequired(), "Fixed flame crawlers must not naturally despawn");
            helper.assertTrue(level.noCollision(crawler.getBoundingBox()), "A fixed flame crawler intersects the building");
        }
        helper.assertTrue(helper.getEntities(ModEntities.MECHANICAL_TANK.get()).isEmpty(),
                "Fortress must not contain a tank");

        // From here on, the mech runs no AI for the rest of the test.
        mech.setNoAi(true);
        int spawnerCount = 0;
        int chestCount = 0;
        int armoryChestCount = 0;
        Set<String> spawnerEntityIds = new HashSet<>();
        // betweenClosed includes both ends, so this scans 57 × 23 × 45 template positions. Each
        // position is shifted up one block before conversion to world coordinates.
        for (BlockPos templatePos : BlockPos.betweenClosed(0, 0, 0, 56, 22, 44)) {
            BlockPos pos = helper.absolutePos(templatePos.above());
            BlockState state = level.getBlockState(pos);
            if (state.is(Blocks.SPAWNER)) {
                spawnerCount++;
                var blockEntity = level.getBlockEntity(pos);
                helper.assertTrue(blockEntity instanceof SpawnerBlockEntity, "Spawner block entity is missing");
                SpawnerBlockEntity spawner = (SpawnerBlockEntity) blockEntity;
                CompoundTag spawnerNbt = spawner.saveWithoutMetadata(level.registryAccess());
                // A spawner with no SpawnData tag is parsed from an empty compound instead.
                // getOrThrow throws if the codec rejects the tag.
                SpawnData spawnData = SpawnData.CODEC.parse(
                        NbtOps.INSTANCE,
                        spawnerNbt.getCompound("SpawnData").orElseGet(CompoundTag::new)
                )
                        .getOrThrow();
                String entityId = spawnData.getEntityToSpawn().getString("id").orElse("");
                spawnerEntityIds.add(entityId);
                helper.assertTrue(spawnData.getCustomSpawnRules().isPresent(),
                        "Lit fortress requires custom spawner light rules");
                // Prism sentinel spawners have their own limits: one mob per spawn, one nearby, a
                // delay of 3600 to 7200 ticks and a sky light cap of 7. The continue skips the
                // general lighting and limit checks below.
                if (entityId.equals("mechafauna:prism_sentinel")) {
                    // A missing short reads as 0, so an absent tag fails these equality checks.
                    helper.assertTrue(spawnerNbt.getShort("SpawnCount").orElse((short) 0) == 1
                                    && spawnerNbt.getShort("MaxNearbyEntities").orElse((short) 0) == 1,
                            "Prism Sentinel population limit is incorrect");
                    helper.assertTrue(spawnerNbt.getShort("MinSpawnDelay").orElse((short) 0) == 3600
                                    && spawnerNbt.getShort("MaxSpawnDelay").orElse((short) 0) == 7200,
                            "Prism Sentinel rarity cooldown is incorrect");
                    helper.assertTrue(spawnData.getCustomSpawnRules().orElseThrow().skyLightLimit().maxInclusive() == 7,
                            "Prism Sentinel sky light limit is incorrect");
                    continue;
                }
                // Every other spawner must accept its own position under the current lighting. It
                // must also spawn one mob at a time with up to three nearby, and wait 500 to 800
                // ticks.
                helper.assertTrue(spawnData.getCustomSpawnRules().orElseThrow().isValidPosition(pos, level),
                        "Spawner rejects fortress lighting");
                helper.assertTrue(spawnerNbt.getShort("SpawnCount").orElse((short) 0) == 1
                                && spawnerNbt.getShort("MaxNearbyEntities").orElse((short) 0) == 3,
                        "Spawner population limits are incorrect");
                helper.assertTrue(spawnerNbt.getShort("MinSpawnDelay").orElse((short) 0) == 500
                                && spawnerNbt.getShort("MaxSpawnDelay").orElse((short) 0) == 800,
                        "Spawner cooldown is incorrect");
            } else if (state.is(Blocks.CHEST)) {
                chestCount++;
                var blockEntity = level.getBlockEntity(pos);
                helper.assertTrue(blockEntity instanceof ChestBlockEntity,
                        "Loot chest block entity is missing");
                ChestBlockEntity chest = (ChestBlockEntity) blockEntity;
                // The loot table must still be set on the placed chest.
                helper.assertTrue(chest.getLootTable() != null,
                        "Loot table was not retained during placement");
                Identifier lootTable = chest.getLootTable().identifier();
                helper.assertTrue(lootTable.getNamespace().equals("mechafauna"),
                        "Unexpected fortress loot table");
                if (lootTable.getPath().equals("chests/fortress_armory")) {
                    armoryChestCount++;
                }
                helper.assertTrue(!chest.isEmpty(), "Fortress loot table produced an empty chest");
                // The block above the chest must be air so the chest can open.
                helper.assertTrue(level.getBlockState(pos.above()).isAir(),
                        "Loot chest lid is obstructed");
            }
        }
        // The totals are checked after the full scan: five spawners, and five chests of which
        // exactly one uses the armory table.
        helper.assertTrue(spawnerCount == 5, "Fortress must contain five spawners");
        helper.assertTrue(chestCount == 5 && armoryChestCount == 1,
                "Fortress requires four supply chests and one armory chest");
        // Set equality requires each of the three ids on at least one spawner and no other id on
        // any spawner.
        helper.assertTrue(spawnerEntityIds.equals(Set.of(
                        "mechafauna:mechanical_wolf",
                        "mechafauna:mechanical_spider",
                        "mechafauna:prism_sentinel")),
                "Fortress spawners contain an unexpected entity");
        // These positions are template-relative and, unlike the scan, are not shifted up by one.
        helper.assertBlockPresent(Blocks.AIR, new BlockPos(24, 5, 40));
        helper.assertBlockPresent(Blocks.STONE_BRICK_STAIRS, new BlockPos(9, 4, 30));
        helper.assertBlockPresent(Blocks.STONE_BRICK_STAIRS, new BlockPos(39, 10, 24));
        helper.succeed();
    }

}
