/*
 * Runs one verification of the tank_outpost structure under four rotations. verifyOutpost first
 * checks that a jigsaw structure, a template pool and a structure set are all registered under one
 * id, and that a generation attempt at the test origin's chunk yields pieces. It then inspects the
 * placed tank and wolves and moves the tank's collision box along a lane and around a ring before
 * putting it back. Finally it scans the template volume for chests and spawners and checks a few
 * fixed blocks. The test calls succeed only if no assertion has thrown by then.
 */
package com.hp.mechafauna.gametest;

import com.hp.mechafauna.entity.MechanicalTank;
import com.hp.mechafauna.entity.MechanicalWolf;
import com.hp.mechafauna.registry.ModEntities;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Server-side checks for all four orientations of the tank outpost.
 *
 * <p>The assertions cover worldgen registration, jigsaw generation, entity loading,
 * loot-table assignment, spawner data and the tank's clearance inside the workshop.</p>
 */
public final class TankOutpostGameTests {
    /**
     * One id serves three registries (structure, template pool and structure set), so all three
     * entries must share this path.
     */
    private static final Identifier STRUCTURE = Identifier.fromNamespaceAndPath("mechafauna", "tank_outpost");

    private TankOutpostGameTests() {
    }

    public static void register(final RegisterGameTestsEvent event) {
        // Each orientation allows 160 ticks before timing out and 5 setup ticks. The names must
        // differ, because both the test id and its environment id are built from them.
        GameTestRegistration.register(event, "outpost_north", "tank_outpost", 160, 5, Rotation.NONE, TankOutpostGameTests::verifyOutpost);
        GameTestRegistration.register(event, "outpost_east", "tank_outpost", 160, 5, Rotation.CLOCKWISE_90, TankOutpostGameTests::verifyOutpost);
        GameTestRegistration.register(event, "outpost_south", "tank_outpost", 160, 5, Rotation.CLOCKWISE_180, TankOutpostGameTests::verifyOutpost);
        GameTestRegistration.register(event, "outpost_west", "tank_outpost", 160, 5, Rotation.COUNTERCLOCKWISE_90, TankOutpostGameTests::verifyOutpost);
    }

    /**
     * Runs the same checks against whatever helper it is given.
     */
    public static void outpostNorth(final GameTestHelper helper) {
        verifyOutpost(helper);
    }

    private static void verifyOutpost(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        // getValue yields null for an unknown id, and null fails the instanceof assertion below.
        // That assertion throws before the cast further down can be reached.
        final Structure structure = level.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE)
                .getValue(STRUCTURE);
        helper.assertTrue(structure instanceof JigsawStructure, "Tank outpost worldgen structure is missing");
        helper.assertTrue(
                level.registryAccess().lookupOrThrow(Registries.TEMPLATE_POOL).getValue(STRUCTURE) != null,
                "Tank outpost template pool is missing"
        );
        helper.assertTrue(
                level.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET).getValue(STRUCTURE) != null,
                "Tank outpost structure set is missing"
        );
        // Run the jigsaw expansion and check that it produces pieces.
        final ChunkGenerator generator = level.getChunkSource().getGenerator();
        // The context targets the chunk that contains the test origin and uses the level's own
        // seed. Its biome filter accepts exactly the biomes in the structure's own biome set.
        final Structure.GenerationContext generationContext = new Structure.GenerationContext(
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
        // The cast relies on the instanceof assertion above having passed.
        final Optional<Structure.GenerationStub> generation =
                ((JigsawStructure) structure).findGenerationPoint(generationContext);
        // orElseThrow cannot throw here, because isPresent is evaluated first and short-circuits
        // the condition.
        helper.assertTrue(
                generation.isPresent() && !generation.orElseThrow().getPiecesBuilder().isEmpty(),
                "Tank outpost jigsaw generation produced no pieces"
        );

        final List<MechanicalTank> tanks = helper.getEntities(ModEntities.MECHANICAL_TANK.get());
        // Requiring exactly one tank makes getFirst pick the only candidate.
        helper.assertTrue(tanks.size() == 1, "Tank outpost must contain exactly one tank");
        final MechanicalTank tank = tanks.getFirst();
        // With AI off the tank does not move or turn by itself while the checks below reposition
        // it.
        tank.setNoAi(true);
        helper.assertTrue(tank.isPersistenceRequired(), "The outpost tank must not naturally despawn");
        // These are the type's unscaled dimensions; the live box is compared against them
        // multiplied by the scale.
        final var baseDimensions = tank.getType().getDimensions();
        // The scale attribute must survive template loading and the collision box
        // must follow it.
        helper.assertTrue(
                Math.abs(tank.getScale() - MechanicalTank.MODEL_SCALE) < 0.001f,
                "Tank scale attribute was lost during template loading: scale=" + tank.getScale()
        );
        // The tolerance is 0.001 on each axis. For example, a base width of 2.0 at scale 1.5 must
        // give a box width within 0.001 of 3.0.
        helper.assertTrue(
                Math.abs(tank.getBbWidth() - baseDimensions.width() * tank.getScale()) < 0.001f
                        && Math.abs(tank.getBbHeight() - baseDimensions.height() * tank.getScale()) < 0.001f,
                "Tank collision dimensions do not match the visual scale: width="
                        + tank.getBbWidth() + ", height=" + tank.getBbHeight()
                        + ", scale=" + tank.getScale()
        );

        // The tank is checked at its placed position before any of the sweeps move it.
        helper.assertTrue(level.noCollision(tank, tank.getBoundingBox()), "Tank spawn intersects the building");

        final List<MechanicalWolf> wolves = helper.getEntities(ModEntities.MECHANICAL_WOLF.get());
        helper.assertTrue(wolves.size() == 2, "Tank outpost must contain two fixed wolf guards");
        for (final MechanicalWolf wolf : wolves) {
            wolf.setNoAi(true);
            helper.assertTrue(wolf.isPersistenceRequired(), "Outpost wolf guard must not naturally despawn");
            helper.assertTrue(level.noCollision(wolf, wolf.getBoundingBox()), "Wolf guard intersects the building");
        }

        // The position and yaw are saved so the tank can be restored after both sweeps.
        final Vec3 originalPosition = tank.position();
        final float originalYaw = tank.getYRot();
        // Sweep the tank along the lane at x=28.5 from z=9 to z=54.
        for (int z = 9; z <= 54; z += 3) {
            final Vec3 local = new Vec3(28.5, 0.0, z + 0.5);
            final Vec3 absolute = helper.absoluteVec(local);
            tank.snapTo(absolute.x, originalPosition.y, absolute.z, originalYaw, 0.0f);
            helper.assertTrue(
                    level.noCollision(tank, tank.getBoundingBox()),
                    "Tank cannot clear the garage-to-gate lane at z=" + z
            );
        }

        // Check sixteen points on an eight-block ring around (28.5, 29.5).
        for (int slice = 0; slice < 16; ++slice) {
            // Steps are π/8 (22.5°) apart. For example, slice 4 gives θ = π/2 and the local point
            // (28.5, 37.5).
            final double theta = slice * Math.PI / 8.0;
            final Vec3 local = new Vec3(28.5 + 8.0 * Math.cos(theta), 0.0, 29.5 + 8.0 * Math.sin(theta));
            final Vec3 absolute = helper.absoluteVec(local);
            tank.snapTo(absolute.x, originalPosition.y, absolute.z, originalYaw, 0.0f);
            helper.assertTrue(
                    level.noCollision(tank, tank.getBoundingBox()),
                    "Tank cannot clear its eight-block combat ring at step=" + slice
            );
        }
        // Restores the saved pose, so the tank ends where it was placed.
        tank.snapTo(originalPosition.x, originalPosition.y, originalPosition.z, originalYaw, 0.0f);

        int chests = 0;
        int armories = 0;
        int spawners = 0;
        // The inclusive bounds cover 57 × 20 × 61 positions. Each one is raised one block by
        // above() before conversion, so the relative heights scanned are 1 to 20.
        for (final BlockPos templatePos : BlockPos.betweenClosed(0, 0, 0, 56, 19, 60)) {
            final BlockPos position = helper.absolutePos(templatePos.above());
            final BlockState state = level.getBlockState(position);
            if (state.is(Blocks.CHEST)) {
                ++chests;
                helper.assertTrue(
                        level.getBlockEntity(position) instanceof ChestBlockEntity,
                        "Outpost loot chest block entity is missing"
                );
                // This cast relies on the instanceof assertion just above it.
                final ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(position);
                helper.assertTrue(chest.getLootTable() != null, "Outpost chest lost its loot table");
                final Identifier table = chest.getLootTable().identifier();
                // Only chests whose table is exactly mechafauna:chests/fortress_armory count as
                // armories; all others count only as chests.
                if (table.equals(Identifier.fromNamespaceAndPath("mechafauna", "chests/fortress_armory"))) {
                    ++armories;
                }
                helper.assertTrue(!chest.isEmpty(), "Outpost loot table generated an empty chest");
                // The block directly above each chest must be air.
                helper.assertTrue(level.getBlockState(position.above()).isAir(), "Outpost chest lid is obstructed");
            } else if (state.is(Blocks.SPAWNER)) {
                ++spawners;
                helper.assertTrue(
                        level.getBlockEntity(position) instanceof SpawnerBlockEntity,
                        "Outpost spawner block entity is missing"
                );
                final SpawnerBlockEntity spawner = (SpawnerBlockEntity) level.getBlockEntity(position);
                // The spawn data is read back from the saved tag. A missing SpawnData compound
                // becomes an empty tag, and a parse error throws from getOrThrow, which fails the
                // test.
                final CompoundTag saved = spawner.saveWithoutMetadata(level.registryAccess());
                final SpawnData data = SpawnData.CODEC.parse(
                        NbtOps.INSTANCE,
                        saved.getCompound("SpawnData").orElseGet(CompoundTag::new)
                ).getOrThrow();
                // If the id is missing it reads as "", which fails the comparison.
                helper.assertTrue(
                        data.getEntityToSpawn().getString("id").orElse("").equals("mechafauna:mechanical_wolf"),
                        "Outpost spawner contains an unexpected entity"
                );
                // The spawner's custom spawn rules must accept its own position.
                helper.assertTrue(
                        data.getCustomSpawnRules().isPresent()
                                && data.getCustomSpawnRules().orElseThrow().isValidPosition(position, level),
                        "Outpost spawner rejects workshop lighting"
                );
                // A missing value reads as 0, so either field being absent fails this check.
                helper.assertTrue(
                        saved.getShort("SpawnCount").orElse((short) 0) == 1
                                && saved.getShort("MaxNearbyEntities").orElse((short) 0) == 2,
                        "Outpost spawner population limits are incorrect"
                );
            }
        }

        // Four chests in total, exactly one of which uses the armory table.
        helper.assertTrue(chests == 4 && armories == 1, "Outpost must contain three supply chests and one armory chest");
        helper.assertTrue(spawners == 1, "Outpost must contain one reinforcement spawner");
        // Unlike the scan above, these relative positions are not shifted up by one.
        helper.assertBlockPresent(Blocks.AIR, new BlockPos(28, 5, 53));
        helper.assertBlockPresent(Blocks.AIR, new BlockPos(28, 13, 10));
        helper.assertBlockPresent(Blocks.STONE_BRICK_STAIRS, new BlockPos(9, 4, 12));
        // This line is reached only when every assertion above has passed.
        helper.succeed();
    }
}
