/*
 * Relays piloting input for a MechanicalDrone that the local player rides and owns. Each client
 * tick reads ascend, descend and fire and applies them to the client-side drone. It sends a
 * DroneControlPayload to the server only when the drone id or one of the flags changes. The mouse
 * handler shares mouseFiring with the tick handler and swallows left clicks while piloting, so the
 * vanilla attack never sees them. Leaving the drone sends one all-false payload for the last drone
 * and resets the shared state.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.Mechafauna;
import com.hp.mechafauna.entity.MechanicalDrone;
import com.hp.mechafauna.network.DroneControlPayload;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = Mechafauna.MOD_ID, value = Dist.CLIENT)
public final class DroneControlClientEvents {
    /**
     * A value of -1 means no drone is being piloted; the last* fields hold what was last sent, so
     * unchanged input is not resent.
     */
    private static int lastDroneId = -1;
    private static boolean lastAscend;
    private static boolean lastDescend;
    private static boolean lastFiring;
    /**
     * Set by onMouseButton on a left press while piloting, cleared on any left release, and read
     * by onClientTick.
     */
    private static boolean mouseFiring;

    private DroneControlClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || !(player.getVehicle() instanceof MechanicalDrone drone) || !drone.isOwnedBy(player)) {
            // Only the first tick after leaving sends the stop packet; once lastDroneId is -1,
            // later ticks return at once.
            if (lastDroneId != -1) {
                if (minecraft.getConnection() != null) {
                    ClientPacketDistributor.sendToServer(new DroneControlPayload(lastDroneId, false, false, false));
                }
                lastDroneId = -1;
                lastAscend = false;
                lastDescend = false;
                lastFiring = false;
                mouseFiring = false;
            }
            return;
        }

        // With any screen open, such as chat or the inventory, all three inputs read false.
        boolean canSteer = minecraft.screen == null;
        boolean ascend = canSteer && minecraft.options.keyJump.isDown();
        // Descend reads the left Control key straight from GLFW, so it does not follow any key
        // mapping.
        boolean descend = canSteer && GLFW.glfwGetKey(minecraft.getWindow().handle(), GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS;
        // mouseFiring covers the left presses that onMouseButton cancels, and keyAttack covers the
        // attack binding otherwise.
        boolean firing = canSteer && (mouseFiring || minecraft.options.keyAttack.isDown());
        drone.setManualControls(ascend, descend, firing);

        // Example: holding jump for 20 ticks sends one packet on the press tick and one on the
        // release tick, not 20.
        if (lastDroneId != drone.getId() || ascend != lastAscend || descend != lastDescend || firing != lastFiring) {
            if (minecraft.getConnection() != null) {
                ClientPacketDistributor.sendToServer(new DroneControlPayload(drone.getId(), ascend, descend, firing));
            }
            lastDroneId = drone.getId();
            lastAscend = ascend;
            lastDescend = descend;
            lastFiring = firing;
        }
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return;
        }
        boolean ridingOwnedDrone = minecraft.player != null
                && minecraft.player.getVehicle() instanceof MechanicalDrone drone
                && drone.isOwnedBy(minecraft.player);

        if (event.getAction() == GLFW.GLFW_PRESS) {
            if (ridingOwnedDrone && minecraft.screen == null) {
                mouseFiring = true;
                // Keep the vanilla attack binding released while the drone fires.
                KeyMapping.set(InputConstants.Type.MOUSE.getOrCreate(event.getButton()), false);
                while (minecraft.options.keyAttack.consumeClick()) {
                    // Drain queued attack clicks.
                }
                event.setCanceled(true);
            }
        } else if (event.getAction() == GLFW.GLFW_RELEASE) {
            // Stop firing; while piloting, also swallow the release and any queued attack clicks.
            mouseFiring = false;
            if (ridingOwnedDrone && minecraft.screen == null) {
                KeyMapping.set(InputConstants.Type.MOUSE.getOrCreate(event.getButton()), false);
                while (minecraft.options.keyAttack.consumeClick()) {
                    // Drain queued attack clicks.
                }
                event.setCanceled(true);
            }
        }
    }
}
