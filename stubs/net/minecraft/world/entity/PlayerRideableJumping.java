// Stand-in for Minecraft's PlayerRideableJumping: a mount the rider can make jump.
package net.minecraft.world.entity;

public interface PlayerRideableJumping {
    void onPlayerJump(int charge);

    boolean canJump();

    void handleStartJump(int charge);

    void handleStopJump();
}
