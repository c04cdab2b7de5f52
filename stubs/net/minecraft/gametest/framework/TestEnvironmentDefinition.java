// Stand-in for Minecraft's TestEnvironmentDefinition: world settings a game test runs in.
package net.minecraft.gametest.framework;

import java.util.List;
import net.minecraft.core.Holder;

public interface TestEnvironmentDefinition<SavedDataType> {
    record AllOf(List<Holder<TestEnvironmentDefinition<?>>> definitions) implements TestEnvironmentDefinition<Object> {
        public AllOf() {
            this(List.of());
        }
    }
}
