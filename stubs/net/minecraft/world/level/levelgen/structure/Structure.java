// Stand-in for Minecraft's Structure: world generation structures; named by game tests only.
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    public abstract HolderSet<Biome> biomes();

    public abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    /**
     * Has no random field and takes a Level as height accessor, unlike Minecraft, whose context
     * also holds a seeded world-generation random.
     */
    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
            RandomState randomState, StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos,
            Level heightAccessor, Predicate<Holder<Biome>> validBiome) {
    }

    public abstract static class GenerationStub {
        public abstract StructurePiecesBuilder getPiecesBuilder();
    }
}
