// Stand-in for Minecraft's GameTestRunner: runs a test once its structure template is placed.
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class GameTestRunner {
    private GameTestRunner() {
    }

    public static String run(GameTestInstance test) {
        Identifier structure = test.structure();
        if (new StructureTemplateManager().get(structure).isEmpty()) {
            return "Missing test structure: " + structure;
        }
        throw new UnsupportedOperationException("stand-in");
    }
}
