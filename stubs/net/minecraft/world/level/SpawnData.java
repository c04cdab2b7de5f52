// Stand-in for Minecraft's SpawnData: what a spawner spawns; named by game tests only.
package net.minecraft.world.level;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.InclusiveRange;

public record SpawnData(CompoundTag entityToSpawn, Optional<CustomSpawnRules> customSpawnRules) {
    /**
     * Both directions throw here, unlike Minecraft, whose codec reads and writes the entity tag
     * and spawn rules.
     */
    public static final Codec<SpawnData> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, SpawnData value) {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public <T> DataResult<SpawnData> parse(DynamicOps<T> ops, T input) {
            throw new UnsupportedOperationException("stand-in");
        }
    };

    public CompoundTag getEntityToSpawn() {
        return entityToSpawn;
    }

    public Optional<CustomSpawnRules> getCustomSpawnRules() {
        return customSpawnRules;
    }

    public record CustomSpawnRules(InclusiveRange<Integer> blockLightLimit, InclusiveRange<Integer> skyLightLimit) {
        public boolean isValidPosition(BlockPos pos, ServerLevel level) {
            throw new UnsupportedOperationException("stand-in");
        }
    }
}
