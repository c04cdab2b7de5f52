// Stand-in for Minecraft's ChestBlockEntity: named by game tests only.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class ChestBlockEntity extends BlockEntity {
    public abstract ResourceKey<LootTable> getLootTable();

    public abstract boolean isEmpty();
}
