// Example host: loads the mod through the stand-in loader and plays commands read from standard input.
package com.hp.mechafauna.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import com.hp.mechafauna.entity.AnimatedHostileMob;
import com.mojang.authlib.GameProfile;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Owns the one server, overworld and player used by every command. It parses each input line and
 * handles it itself or passes it to the client, world or player helper.
 */
public final class ExampleHost {
    private final PrintStream out;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    /**
     * Field initializers run before the constructor body, so the helpers receive this host while
     * level and player are still unset. They read them only later, inside their run methods.
     */
    private final PlayerCommands playerCommands = new PlayerCommands(this);
    private final ClientCommands clientCommands;
    private final WorldCommands worldCommands = new WorldCommands(this);

    ExampleHost(PrintStream out) {
        this.out = out;
        this.clientCommands = new ClientCommands(out);
        // Starts from every built-in registry and adds three new ones for structure, structure set
        // and template pool keys before building the server's registry access.
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.add(new Registry<>(Registries.STRUCTURE));
        registries.add(new Registry<>(Registries.STRUCTURE_SET));
        registries.add(new Registry<>(Registries.TEMPLATE_POOL));
        server = new MinecraftServer(new RegistryAccess.ImmutableRegistryAccess(registries), 0L);
        level = server.overworld();
        // Server configs load after the level exists and before the player is created.
        ModLoader.loadServerConfigs(Path.of("serverconfig"));
        player = new ServerPlayer(server, level, new GameProfile(new UUID(0L, 1L), "Player"));
        // The player starts at the origin with zero yaw and pitch, then is added to the level and
        // connected to the client. execute reads that client connection after every command.
        player.snapTo(0.0, 0.0, 0.0, 0.0F, 0.0F);
        level.addNewPlayer(player);
        Minecraft.getInstance().connect(player);
    }

    /**
     * Loads the mod for the client side, builds the host, then runs stdin line by line until end
     * of input. An IOException ends the program, while command failures do not.
     */
    public static void main(String[] args) throws IOException {
        ModLoader.load(Dist.CLIENT);
        ExampleHost host = new ExampleHost(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            host.execute(line);
        }
    }

    void execute(String line) {
        // A '#' anywhere starts a comment, so "tick 5 # wait" runs "tick 5". Blank or comment-only
        // lines return before anything is printed, which also leaves queued sounds and payloads
        // for the next command.
        int comment = line.indexOf('#');
        String command = (comment < 0 ? line : line.substring(0, comment)).strip();
        if (command.isEmpty()) {
            return;
        }
        out.println("> " + command);
        try {
            // The command was stripped and is non-empty, so a[0] always exists. A missing argument
            // (ArrayIndexOutOfBoundsException) or a bad number (NumberFormatException) is a
            // RuntimeException, so it prints as "error: ..." and the next line still runs.
            run(command.split("\\s+"));
        } catch (RuntimeException e) {
            out.println("error: " + e);
        }
        // Runs even after an error. Sounds, sent payloads and the overlay are printed and then
        // cleared, so each shows up once, under the command that produced it.
        printSounds();
        Minecraft.getInstance().getConnection().sent.forEach(payload -> out.println("payload " + payload));
        Minecraft.getInstance().getConnection().sent.clear();
        if (player.overlayMessage != null) {
            // Appends each formatting name in lower case, so a bold overlay "Hi" prints "overlay
            // Hi bold".
            out.println("overlay " + player.overlayMessage.getString() + (player.overlayMessage instanceof MutableComponent m
                    ? m.formatting().stream().map(f -> " " + f.name().toLowerCase(Locale.ROOT)).collect(Collectors.joining()) : ""));
            player.overlayMessage = null;
        }
    }

    private void run(String[] a) {
        // Unknown words throw here, and execute reports them like any other failure.
        switch (a[0]) {
            case "summon" -> summon(a);
            case "list" -> level.getAllEntities().forEach(e -> out.println(describe(e)));
            // Defaults to one tick when no count is given.
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "test" -> test(a);
            case "render", "particles" -> clientCommands.run(a);
            case "tp", "attack", "setblock", "reload" -> worldCommands.run(a);
            case "give", "equip", "use", "useon", "interact", "sneak", "gamemode", "player", "anvil", "key", "mouse", "creative" ->
                playerCommands.run(a);
            default -> throw new IllegalArgumentException("unknown command " + a[0]);
        }
    }

    /**
     * Each step ticks the server and then the client. A count of zero or less does nothing.
     */
    void tick(int n) {
        for (int i = n; i > 0; i--) {
            server.tickServer();
            Minecraft.getInstance().tick();
        }
    }

    ServerLevel level() {
        return level;
    }

    ServerPlayer player() {
        return player;
    }

    PrintStream out() {
        return out;
    }

    private void summon(String[] a) {
        // Syntax: summon <id> <x> <y> <z> [yaw]. Pitch is always 0.
        Identifier id = Identifier.parse(a[1]);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
        // Rejects a type the registry returns as null and any type that cannot be summoned.
        if (type == null || !type.canSummon()) {
            throw new IllegalArgumentException("unknown entity " + id);
        }
        Entity entity = type.create(level, EntitySpawnReason.COMMAND);
        float yaw = a.length > 5 ? Float.parseFloat(a[5]) : 0.0F;
        entity.snapTo(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), yaw, 0.0F);
        level.addFreshEntity(entity);
        out.println("summoned " + id + " #" + entity.getId());
    }

    /**
     * Builds one line per entity. Any field that does not apply to the entity's class, or is
     * unset, prints "-".
     */
    private static String describe(Entity e) {
        StringBuilder out = new StringBuilder("#" + e.getId() + " " + EntityType.getKey(e.getType())
                + " pos=" + num(e.getX()) + "," + num(e.getY()) + "," + num(e.getZ()));
        out.append(" hp=").append(e instanceof LivingEntity l ? num(l.getHealth()) + "/" + num(l.getMaxHealth()) : "-");
        out.append(" target=").append(e instanceof Mob m && m.getTarget() != null ? "#" + m.getTarget().getId() : "-");
        String action = e instanceof AnimatedHostileMob m ? m.getActiveAction() : null;
        out.append(" action=").append(action != null ? action : "-");
        out.append(" owner=").append(e instanceof OwnableEntity o && o.getOwnerReference() != null
                ? o.getOwnerReference().getUUID() : "-");
        out.append(" vehicle=").append(e.getVehicle() != null ? "#" + e.getVehicle().getId() : "-");
        return out.toString();
    }

    /**
     * Rounds to two decimals in Locale.ROOT, then strips trailing zeros and a bare dot. For
     * example, 3.456 becomes "3.46", 1.50 becomes "1.5", 2.0 becomes "2", and -0.001 becomes "-0".
     */
    static String num(double value) {
        String text = String.format(Locale.ROOT, "%.2f", value);
        return text.contains(".") ? text.replaceAll("0+$", "").replaceAll("\\.$", "") : text;
    }

    /**
     * Accepts "test list" or "test run <id>". Any other form throws the usage message.
     */
    private void test(String[] a) {
        Map<Identifier, GameTestInstance> tests = RegisterGameTestsEvent.tests();
        if (a.length > 1 && a[1].equals("list")) {
            tests.forEach((id, t) -> out.println(id + " structure=" + t.structure() + " rotation=" + t.info().rotation()));
        } else if (a.length > 2 && a[1].equals("run")) {
            Identifier id = Identifier.parse(a[2]);
            GameTestInstance test = tests.get(id);
            if (test == null) {
                throw new IllegalArgumentException("unknown test " + id);
            }
            out.println("test " + id + ": " + GameTestRunner.run(test));
        } else {
            throw new IllegalArgumentException("usage: test list | test run <name>");
        }
    }

    /**
     * Drains the level's played-sound list, so each sound is printed once.
     */
    private void printSounds() {
        for (SoundEvent sound : level.playedSounds) {
            out.println("sound " + sound.location());
        }
        level.playedSounds.clear();
    }
}
