// Stand-in for Minecraft's StructureTemplateManager: finds structure templates on the class path.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Optional;
import net.minecraft.resources.Identifier;

public class StructureTemplateManager {
    public Optional<StructureTemplate> get(Identifier id) {
        String path = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        if (StructureTemplateManager.class.getClassLoader().getResource(path) == null) {
            return Optional.empty();
        }
        // Unlike Minecraft, which loads and returns the template, this stub throws once the file
        // exists.
        throw new UnsupportedOperationException("stand-in");
    }
}
