// Stand-in for NeoForge's RegisterGameTestsEvent: collects game test environments and instances.
package net.neoforged.neoforge.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGameTestsEvent extends Event implements IModBusEvent {
    private static final Map<Identifier, TestEnvironmentDefinition<?>> ENVIRONMENTS = new LinkedHashMap<>();
    private static final Map<Identifier, GameTestInstance> TESTS = new LinkedHashMap<>();

    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier name, TestEnvironmentDefinition<?> definition) {
        if (ENVIRONMENTS.putIfAbsent(name, definition) != null) {
            throw new IllegalStateException("Duplicate test environment " + name);
        }
        // Returns a direct holder with no registry key, unlike NeoForge, which registers the
        // environment and returns a registry reference.
        return Holder.direct(definition);
    }

    public void registerTest(Identifier name, GameTestInstance test) {
        if (TESTS.putIfAbsent(name, test) != null) {
            throw new IllegalStateException("Duplicate game test " + name);
        }
    }

    public static Map<Identifier, GameTestInstance> tests() {
        return Collections.unmodifiableMap(TESTS);
    }
}
