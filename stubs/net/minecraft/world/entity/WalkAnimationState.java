// Stand-in for Minecraft's WalkAnimationState: limb swing speed and position from movement.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed, position;

    public void update(float targetSpeed, float rate, float scale) {
        speed += (targetSpeed - speed) * rate;
        position += speed * scale;
    }

    public float speed() {
        return speed;
    }

    public float position() {
        return position;
    }

    public boolean isMoving() {
        return speed > 1.0E-5F;
    }
}
