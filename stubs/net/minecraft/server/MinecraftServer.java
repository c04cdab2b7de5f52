// Stand-in for Minecraft's MinecraftServer: one server level, its structure templates, ticking.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class MinecraftServer {
    private final ServerLevel level;
    private final StructureTemplateManager structureManager = new StructureTemplateManager();

    public MinecraftServer(RegistryAccess registryAccess, long seed) {
        RandomSource.Seeded.reseed(seed);
        this.level = new ServerLevel(this, registryAccess, seed);
    }

    public ServerLevel overworld() {
        return level;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    /**
     * Ticks only the single level, none of Minecraft's other work such as networking.
     */
    public void tickServer() {
        level.tick();
    }
}
