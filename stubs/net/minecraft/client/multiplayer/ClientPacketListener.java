// Stand-in for Minecraft's ClientPacketListener: the connection to the integrated server, delivering payloads as its player.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.BossEvent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;
    public final List<CustomPacketPayload> sent = new ArrayList<>();

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer player() {
        return serverPlayer;
    }

    public Map<UUID, BossEvent> bossBars() {
        return serverPlayer.bossBars;
    }

    /**
     * Payloads go into sent and straight to PayloadRegistrar instead of onto a network connection.
     */
    public void send(CustomPacketPayload payload) {
        sent.add(payload);
        PayloadRegistrar.sendToServer(payload, serverPlayer);
    }
}
