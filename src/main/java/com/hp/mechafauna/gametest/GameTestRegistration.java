/*
 * Registers one block-based Game Test under the mechafauna namespace from a name, structure path,
 * timing values, rotation and test callback. register first creates an environment for the test,
 * then wraps that environment with the structure id, timings and rotation in TestData, and finally
 * pairs the data with the callback in a RegisteredTest. The framework later calls that instance's
 * run method, which hands the helper straight to the callback. The environment id and the test id
 * are both derived from the name, so calling register twice with the same name yields the same two
 * ids.
 */
package com.hp.mechafauna.gametest;

import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.BlockBasedTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Rotation;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Builds strongly typed Game Test instances for {@link RegisterGameTestsEvent}.
 */
final class GameTestRegistration {
    /**
     * Only static use is intended, so the constructor is private.
     */
    private GameTestRegistration() {
    }

    /**
     * Registers one structure Game Test with the requested rotation in its own empty environment.
     */
    static void register(
            RegisterGameTestsEvent event,
            String name,
            String structure,
            int timeoutTicks,
            int setupTicks,
            Rotation rotation,
            Consumer<GameTestHelper> test
    ) {
        // Each test gets a dedicated environment with no definitions.
        final Holder<TestEnvironmentDefinition<?>> emptyEnvironment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("mechafauna", "empty_" + name),
                new TestEnvironmentDefinition.AllOf()
        );
        // The structure path is resolved in the mechafauna namespace, and the timeout and setup
        // tick counts pass through unchanged.
        final TestData<Holder<TestEnvironmentDefinition<?>>> info = new TestData<>(
                emptyEnvironment,
                Identifier.fromNamespaceAndPath("mechafauna", structure),
                timeoutTicks,
                setupTicks,
                true,
                rotation
        );
        // Wrapping the callback is what lets the framework invoke it through the test-instance
        // interface.
        final RegisteredTest registeredTest = new RegisteredTest(info, test);
        event.registerTest(
                Identifier.fromNamespaceAndPath("mechafauna", name),
                registeredTest
        );
    }

    /**
     * Adapts a plain Consumer to BlockBasedTestInstance, so test bodies can be written as method
     * references.
     */
    private static final class RegisteredTest extends BlockBasedTestInstance {
        private final Consumer<GameTestHelper> test;

        private RegisteredTest(
                final TestData<Holder<TestEnvironmentDefinition<?>>> info,
                final Consumer<GameTestHelper> test
        ) {
            super(info);
            this.test = test;
        }

        /**
         * All assertions and the final succeed call live in the callback; run adds nothing around
         * it.
         */
        @Override
        public void run(final GameTestHelper helper) {
            this.test.accept(helper);
        }

        /**
         * Returns the base type's codec, so the encoded form is that of a plain block-based test
         * and does not include the callback.
         */
        @Override
        public MapCodec<BlockBasedTestInstance> codec() {
            return BlockBasedTestInstance.CODEC;
        }

        /**
         * Label reported by the framework as this test's type.
         */
        @Override
        protected MutableComponent typeDescription() {
            return Component.literal("Mechafauna");
        }
    }
}
