// Stand-in for Minecraft's BlockEntity: data attached to a block; named by game tests only.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class BlockEntity {
    public abstract CompoundTag saveWithoutMetadata(HolderLookup.Provider registries);
}
