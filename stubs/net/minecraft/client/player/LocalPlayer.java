// Stand-in for Minecraft's LocalPlayer: the client's own player, its server connection and the movement and riding-jump input it sends.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private boolean wasJumping;
    private int jumpRidingTicks;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    /**
     * Key states are written straight onto the server player and its mount, while Minecraft's
     * client sends input and riding-jump packets for the server to apply.
     */
    public void sendInput() {
        ServerPlayer player = connection.player();
        Options keys = Minecraft.getInstance().options;
        player.zza = (keys.keyUp.isDown() ? 1.0F : 0.0F) - (keys.keyDown.isDown() ? 1.0F : 0.0F);
        player.xxa = (keys.keyLeft.isDown() ? 1.0F : 0.0F) - (keys.keyRight.isDown() ? 1.0F : 0.0F);
        boolean jumping = keys.keyJump.isDown();
        if (player.getVehicle() instanceof PlayerRideableJumping mount && mount.canJump()) {
            player.setJumping(false);
            if (jumpRidingTicks < 0 && ++jumpRidingTicks == 0) {
                mount.handleStopJump();
            }
            if (wasJumping && !jumping) {
                float scale = jumpRidingTicks < 10 ? jumpRidingTicks * 0.1F : 0.8F + 2.0F / (jumpRidingTicks - 9) * 0.1F;
                int charge = Mth.floor(scale * 100.0F);
                jumpRidingTicks = -10;
                if (getVehicle() instanceof PlayerRideableJumping copy) {
                    copy.onPlayerJump(charge);
                }
                if (charge > 0) {
                    mount.handleStartJump(charge);
                }
            } else if (!wasJumping && jumping) {
                jumpRidingTicks = 0;
            } else if (jumping) {
                jumpRidingTicks++;
            }
        } else {
            player.setJumping(jumping);
        }
        wasJumping = jumping;
    }
}
