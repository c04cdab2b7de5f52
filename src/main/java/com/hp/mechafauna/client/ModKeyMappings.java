/*
 * Defines a client-only fire-support key, V by default in the gameplay category. On each client
 * tick it sends one FireSupportPayload to the server if the key was clicked since the last tick
 * and a connection exists. Only onClientTick carries @SubscribeEvent. register is a plain method
 * that adds the mapping to a RegisterKeyMappingsEvent.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.Mechafauna;
import com.hp.mechafauna.network.FireSupportPayload;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = Mechafauna.MOD_ID, value = Dist.CLIENT)
public final class ModKeyMappings {
    public static final KeyMapping FIRE_SUPPORT = new KeyMapping(
            "key.mechafauna.fire_support",
            GLFW.GLFW_KEY_V,
            KeyMapping.Category.GAMEPLAY
    );

    private ModKeyMappings() {
    }

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(FIRE_SUPPORT);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        boolean pressed = false;
        // Draining every queued click means several presses in one tick still send a single
        // payload.
        while (FIRE_SUPPORT.consumeClick()) {
            pressed = true;
        }
        // Without a connection the clicks are still consumed but nothing is sent.
        if (pressed && Minecraft.getInstance().getConnection() != null) {
            ClientPacketDistributor.sendToServer(new FireSupportPayload());
        }
    }
}
