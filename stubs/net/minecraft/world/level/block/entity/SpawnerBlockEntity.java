// Stand-in for Minecraft's SpawnerBlockEntity: named by game tests only.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.level.BaseSpawner;

public abstract class SpawnerBlockEntity extends BlockEntity {
    public abstract BaseSpawner getSpawner();
}
