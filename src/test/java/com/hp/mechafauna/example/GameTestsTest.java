/*
 * Checks the host's test command: nine registered game tests are listed, and running one whose
 * structure template is absent reports the missing template instead of running.
 */
package com.hp.mechafauna.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class GameTestsTest {
    @Test
    void registeredTestsListAndFailOnTheirMissingTemplate() {
        TestHost host = new TestHost();
        List<String> tests = host.run("test list");
        assertEquals(9, tests.size());
        // The seventh entry pins one test's structure and rotation.
        assertEquals("mechafauna:outpost_east structure=mechafauna:tank_outpost rotation=CLOCKWISE_90", tests.get(6));
        assertEquals(List.of("test mechafauna:fortress_spawners: Missing test structure: mechafauna:heavy_mech_fortress"),
                host.run("test run mechafauna:fortress_spawners"));
    }
}
