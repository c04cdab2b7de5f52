// Stand-in for Minecraft's LivingEntityRenderState: a living entity's render data.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot, yRot, xRot, deathTime;
}
