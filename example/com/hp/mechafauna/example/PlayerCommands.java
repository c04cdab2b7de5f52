// Example host: the player's commands (items, use, interact, anvil, client input, creative tabs).
package com.hp.mechafauna.example;

import com.mojang.blaze3d.platform.InputConstants;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

/**
 * Handles the player-side commands against the host's single player and writes results to the
 * host's output.
 */
final class PlayerCommands {
    private final ExampleHost host;

    /**
     * Runs from ExampleHost's field initializer. releaseAll clears any held key state before the
     * first command.
     */
    PlayerCommands(ExampleHost host) {
        this.host = host;
        Minecraft.getInstance();
        KeyMapping.releaseAll();
    }

    void run(String[] a) {
        ServerPlayer player = host.player();
        PrintStream out = host.out();
        switch (a[0]) {
            // Replaces the main-hand stack. The count defaults to 1.
            case "give" -> player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1));
            // The slot name is matched case-insensitively, so "head" becomes HEAD. An unknown slot
            // throws from valueOf.
            case "equip" -> player.setItemSlot(EquipmentSlot.valueOf(a[1].toUpperCase(Locale.ROOT)), new ItemStack(item(a[2])));
            // Calls the item's use directly, ticks the optional count (default 0), and then
            // releases a use still in progress. A charged use therefore ends after exactly that
            // many ticks, or at once with no count.
            case "use" -> {
                ItemStack stack = player.getMainHandItem();
                String id = name(stack);
                out.println("use " + id + ": " + stack.getItem().use(host.level(), player, InteractionHand.MAIN_HAND));
                host.tick(a.length > 1 ? Integer.parseInt(a[1]) : 0);
                if (player.isUsingItem()) {
                    player.releaseUsingItem();
                }
            }
            case "useon" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                Direction face = Direction.valueOf(a[4].toUpperCase(Locale.ROOT));
                // Places the hit point on the chosen face. For block (1,2,3) with face UP, the
                // center (1.5,2.5,3.5) shifts by (0,0.5,0) to (1.5,3.0,3.5).
                Vec3 at = pos.getCenter().add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
                ItemStack stack = player.getMainHandItem();
                String id = name(stack);
                // Calls only the item's useOn. The block's own use is not consulted.
                InteractionResult result = stack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos, false)));
                out.println("useon " + id + ": " + result);
            }
            case "interact" -> {
                Entity entity = host.level().getEntity(Integer.parseInt(a[1]));
                if (entity == null) {
                    throw new IllegalArgumentException("no entity #" + a[1]);
                }
                // Tries the hands in enum order and stops at the first result other than PASS.
                // PASS is printed only when every hand passed.
                InteractionResult result = InteractionResult.PASS;
                for (InteractionHand hand : InteractionHand.values()) {
                    result = entity.interact(player, hand);
                    if (result != InteractionResult.PASS) {
                        break;
                    }
                }
                out.println("interact #" + a[1] + ": " + result);
            }
            // Any word other than "on" turns sneaking off.
            case "sneak" -> player.setShiftKeyDown(a[1].equals("on"));
            case "gamemode" -> {
                // Any mode other than "creative" clears both instabuild and invulnerable.
                boolean creative = a[1].equals("creative");
                player.getAbilities().instabuild = creative;
                player.getAbilities().invulnerable = creative;
            }
            case "player" -> describe(player, out);
            case "anvil" -> anvil(player, a, out);
            case "key" -> {
                KeyMapping mapping = KeyMapping.get(a[1]);
                if (mapping == null) {
                    throw new IllegalArgumentException("unknown key mapping " + a[1]);
                }
                key(mapping.getKey(), a[2]);
            }
            case "mouse" -> {
                boolean press = a[2].equals("press");
                // Posts a left-button Pre event first. The key state changes only if no listener
                // cancels it, with press mapped to "down" and release to "up".
                InputEvent.MouseButton.Pre event = new InputEvent.MouseButton.Pre(GLFW.GLFW_MOUSE_BUTTON_LEFT, press ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE);
                NeoForge.EVENT_BUS.post(event);
                if (!event.isCanceled()) {
                    key(InputConstants.Type.MOUSE.getOrCreate(GLFW.GLFW_MOUSE_BUTTON_LEFT), press ? "down" : "up");
                }
            }
            // Lists the tab's generated stacks followed by the loader's additions for that tab.
            // Names are space-separated and duplicates are kept.
            case "creative" -> {
                Identifier id = Identifier.parse(a[1]);
                CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id);
                if (tab == null) {
                    throw new IllegalArgumentException("unknown tab " + id);
                }
                List<ItemStack> items = new ArrayList<>();
                tab.generate(new CreativeModeTab.ItemDisplayParameters(false), item -> items.add(new ItemStack(item)));
                items.addAll(ModLoader.buildCreativeTabAdditions(ResourceKey.create(Registries.CREATIVE_MODE_TAB, id)));
                StringJoiner line = new StringJoiner(" ");
                items.forEach(stack -> line.add(name(stack)));
                out.println(line);
            }
            default -> throw new IllegalArgumentException("unknown command " + a[0]);
        }
    }

    /**
     * "press" registers a click without holding the key. "down" holds the key and clicks. "up"
     * releases it without a click.
     */
    private static void key(InputConstants.Key key, String action) {
        switch (action) {
            case "press" -> KeyMapping.click(key);
            case "down" -> {
                KeyMapping.set(key, true);
                KeyMapping.click(key);
            }
            case "up" -> KeyMapping.set(key, false);
            default -> throw new IllegalArgumentException("press, down or up");
        }
    }

    /**
     * Syntax: anvil <left item> <right item>. The right slot is always 64 of the second item. The
     * result replaces the equipped stack only when the left item came from a slot and a result
     * exists.
     */
    private static void anvil(ServerPlayer player, String[] a, PrintStream out) {
        Item leftItem = item(a[1]);
        EquipmentSlot from = null;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // The from == null test keeps the first matching slot in EquipmentSlot.values() order.
            if (from == null && player.getItemBySlot(slot).is(leftItem)) {
                from = slot;
            }
        }
        // With no equipped match, a fresh single stack is used and the result is printed but not
        // kept.
        AnvilMenu anvil = new AnvilMenu(from != null ? player.getItemBySlot(from) : new ItemStack(leftItem), new ItemStack(item(a[2]), 64));
        anvil.createResult();
        out.println("anvil: " + (anvil.getResult().isEmpty() ? "none" : stack(anvil.getResult())) + " cost=" + anvil.getCost());
        if (from != null && !anvil.getResult().isEmpty()) {
            player.setItemSlot(from, anvil.getResult());
        }
    }

    /**
     * Prints one summary line, then the held item's tooltip lines. Only non-empty armor slots are
     * listed, and cooldowns print as "item:ticks".
     */
    private static void describe(ServerPlayer player, PrintStream out) {
        StringJoiner armor = new StringJoiner(",");
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (!player.getItemBySlot(slot).isEmpty()) {
                armor.add(slot.name().toLowerCase(Locale.ROOT) + "=" + stack(player.getItemBySlot(slot)));
            }
        }
        StringJoiner cooldowns = new StringJoiner(",");
        player.getCooldowns().remaining().forEach((item, ticks) -> cooldowns.add(name(new ItemStack(item)) + ":" + ticks));
        out.println("player pos=" + ExampleHost.num(player.getX()) + "," + ExampleHost.num(player.getY()) + "," + ExampleHost.num(player.getZ())
                + " hp=" + ExampleHost.num(player.getHealth()) + "/" + ExampleHost.num(player.getMaxHealth())
                + " held=" + (player.getMainHandItem().isEmpty() ? "-" : stack(player.getMainHandItem()))
                + " armor=" + player.getArmorValue() + (armor.length() > 0 ? " [" + armor + "]" : "")
                + " cooldowns=" + (cooldowns.length() > 0 ? cooldowns : "-")
                + " inventory=" + player.getInventory().items().stream().skip(player.getMainHandItem().isEmpty() ? 0 : 1).map(PlayerCommands::stack).toList()
                + " fire=" + player.getRemainingFireTicks()
                + " vehicle=" + (player.getVehicle() != null ? "#" + player.getVehicle().getId() : "-"));
        ItemStack held = player.getMainHandItem();
        // Builds the tooltip with an empty context and a default flag. Each line is printed with
        // its formatting names in lower case.
        held.getItem().appendHoverText(held, new Item.TooltipContext() { }, new TooltipDisplay(), line -> out.println("tooltip: " + line.getString()
                + (line instanceof MutableComponent m ? m.formatting().stream().map(f -> " " + f.name().toLowerCase(Locale.ROOT)).collect(Collectors.joining()) : "")),
                new TooltipFlag() { });
    }

    /**
     * Produces "id xN". Damageable items add "damage=used/max", and stacks with custom data add
     * that data's tag.
     */
    static String stack(ItemStack stack) {
        String text = name(stack) + " x" + stack.getCount();
        if (stack.isDamageableItem()) {
            text += " damage=" + stack.getDamageValue() + "/" + stack.getMaxDamage();
        }
        if (stack.get(DataComponents.CUSTOM_DATA) != null) {
            text += " " + stack.get(DataComponents.CUSTOM_DATA).copyTag();
        }
        return text;
    }

    /**
     * String.valueOf prints "null" rather than failing when the item has no registry key.
     */
    private static String name(ItemStack stack) {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /**
     * Throws when the registry lookup returns null, so callers never get a null item.
     */
    private static Item item(String name) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(name));
        if (item == null) {
            throw new IllegalArgumentException("unknown item " + name);
        }
        return item;
    }
}
