/*
 * Carries a drone's entity id and three control flags from client to server. On the server the
 * flags reach the drone only if the sender owns it. A sender who is riding and controlling the
 * drone can set any flags. An owner who is not riding can only send all three false, which clears
 * the controls. Any other packet is dropped.
 */
package com.hp.mechafauna.network;

import com.hp.mechafauna.entity.MechanicalDrone;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public record DroneControlPayload(int entityId, boolean ascend, boolean descend, boolean firing)
        implements CustomPacketPayload {
    public static final Type<DroneControlPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mechafauna", "drone_control"));

    /**
     * The writer and reader must keep the same order: a varint id, then ascend, descend and firing
     * as booleans.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DroneControlPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.entityId());
                buffer.writeBoolean(payload.ascend());
                buffer.writeBoolean(payload.descend());
                buffer.writeBoolean(payload.firing());
            },
            buffer -> new DroneControlPayload(buffer.readVarInt(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean())
    );

    public static void register(RegisterPayloadHandlersEvent event) {
        // Payloads registered under this version string are treated as one network version.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(TYPE, STREAM_CODEC, DroneControlPayload::handle);
    }

    private static void handle(DroneControlPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        // Looked up in the sender's own level, so an id from another dimension or of a removed
        // entity finds nothing, and the packet is ignored.
        Entity entity = player.level().getEntity(payload.entityId());
        if (entity instanceof MechanicalDrone drone && drone.isOwnedBy(player)) {
            // Requires the sender to be both riding the drone and its controlling passenger.
            if (player.getVehicle() == drone && drone.getControllingPassenger() == player) {
                drone.setManualControls(payload.ascend(), payload.descend(), payload.firing());
            } else if (!payload.ascend() && !payload.descend() && !payload.firing()) {
                // An owner who is not riding may only clear the controls.
                drone.setManualControls(false, false, false);
            }
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
