// Stand-in for Minecraft's HumanoidRenderState: a humanoid's render data.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends LivingEntityRenderState {
}
