package com.hp.mechafauna.example;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/** The example host with its output captured; the mod is loaded once per test run, as the game loads it once. */
public final class TestHost {
    static {
        // Loading in the static initializer runs it once per JVM, however many hosts are built;
        // the client dist also brings in client registrations such as renderers and key mappings.
        ModLoader.load(Dist.CLIENT);
    }

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public final ExampleHost host = new ExampleHost(new PrintStream(buffer, true, StandardCharsets.UTF_8));

    /** Runs the commands and returns what they printed, the echoed commands left out. */
    public List<String> run(String... commands) {
        // Clears the previous call's output, so each run returns only its own lines.
        buffer.reset();
        for (String command : commands) {
            host.execute(command);
        }
        // Lines starting with "> " are the host's echo of each command.
        return buffer.toString(StandardCharsets.UTF_8).lines().filter(line -> !line.startsWith("> ")).toList();
    }

    public ServerLevel level() {
        return host.level();
    }

    public ServerPlayer player() {
        return host.player();
    }
}
