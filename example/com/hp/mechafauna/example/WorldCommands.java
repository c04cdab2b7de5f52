// Example host: the world's commands (tp, attack, setblock, reload).
package com.hp.mechafauna.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * Handles the world commands that move the player, damage an entity, place a block, or save and
 * reload every entity.
 */
final class WorldCommands {
    private final ExampleHost host;

    WorldCommands(ExampleHost host) {
        this.host = host;
    }

    void run(String[] a) {
        ServerLevel level = host.level();
        ServerPlayer player = host.player();
        switch (a[0]) {
            case "tp" -> {
                // Syntax: tp x y z [yaw [pitch]]. Omitted angles keep the player's current values,
                // and head and body yaw are set to the same yaw.
                float yaw = a.length > 4 ? Float.parseFloat(a[4]) : player.getYRot();
                player.snapTo(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]),
                        yaw, a.length > 5 ? Float.parseFloat(a[5]) : player.getXRot());
                player.setYHeadRot(yaw);
                player.setYBodyRot(yaw);
            }
            case "attack" -> {
                Entity target = level.getEntity(Integer.parseInt(a[1]));
                if (target == null) {
                    throw new IllegalArgumentException("no entity #" + a[1]);
                }
                // Applies a player-attack damage source with the given amount. It prints whether
                // the hit took effect, plus the target's health or "-" for non-living targets.
                boolean hurt = target.hurtOrSimulate(player.damageSources().playerAttack(player), Float.parseFloat(a[2]));
                host.out().println("attack #" + a[1] + ": " + hurt + " hp="
                        + (target instanceof LivingEntity living ? ExampleHost.num(living.getHealth()) : "-"));
            }
            case "setblock" -> level.setBlock(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])),
                    block(a[4]).defaultBlockState(), 3);
            case "reload" -> host.out().println("reloaded " + reload(level, player) + " entities");
            default -> throw new IllegalArgumentException("unknown command " + a[0]);
        }
    }

    /**
     * Looks the block up as a static field of Blocks named after the id's upper-cased path,
     * ignoring the namespace: "minecraft:stone" reads Blocks.STONE.
     */
    private static Block block(String name) {
        try {
            return (Block) Blocks.class.getField(Identifier.parse(name).getPath().toUpperCase(Locale.ROOT)).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("unknown block " + name);
        }
    }

    // Saves every entity and loads it back (new ids, same UUIDs), as leaving and rejoining the world does;
    // riders, the player too, mount their reloaded vehicles again.
    private static int reload(ServerLevel level, ServerPlayer player) {
        // before and saved share indices. The player is skipped, as is any entity that neither
        // should be saved nor is riding something.
        List<CompoundTag> saved = new ArrayList<>();
        List<Entity> before = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity == player || !(entity.shouldBeSaved() || entity.isPassenger())) {
                continue;
            }
            before.add(entity);
            saved.add(save(entity));
        }
        // Vehicles are captured before anything is unloaded, one per saved entity and aligned with
        // before.
        List<Entity> vehicles = before.stream().map(Entity::getVehicle).toList();
        // This is -1 when the player rides nothing or rides an entity that was not saved.
        int riddenIndex = before.indexOf(player.getVehicle());
        CompoundTag playerTag = save(player);
        for (Entity entity : level.getAllEntities()) {
            if (entity != player) {
                level.unload(entity);
            }
        }
        // The player stays in the level and is reloaded from its own tag.
        player.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), playerTag));
        List<Entity> after = new ArrayList<>();
        for (CompoundTag tag : saved) {
            // Reads the "id" string that save wrote ahead of the entity data.
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(tag.getString("id").orElseThrow()));
            Entity entity = type.create(level, EntitySpawnReason.LOAD);
            entity.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
            level.addFreshEntity(entity);
            after.add(entity);
        }
        // Remounts each rider by index onto the new copy of its old vehicle. Riders whose vehicle
        // was not saved are left unmounted.
        for (int i = 0; i < after.size(); i++) {
            int vehicleIndex = before.indexOf(vehicles.get(i));
            if (vehicleIndex >= 0) {
                after.get(i).startRiding(after.get(vehicleIndex));
            }
        }
        if (riddenIndex >= 0) {
            player.startRiding(after.get(riddenIndex));
        }
        // The count includes the player.
        return saved.size() + 1;
    }

    /**
     * Writes the type id first so reload can create the right entity type before loading the rest
     * of the tag.
     */
    private static CompoundTag save(Entity entity) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, entity.level().registryAccess());
        output.putString("id", EntityType.getKey(entity.getType()).toString());
        entity.saveWithoutId(output);
        return output.buildResult();
    }
}
