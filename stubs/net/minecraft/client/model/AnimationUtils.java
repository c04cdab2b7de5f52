// Stand-in for Minecraft's AnimationUtils: a two-handed hold aiming both arms along the head.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class AnimationUtils {
    public static void animateCrossbowHold(ModelPart rightArm, ModelPart leftArm, ModelPart head, boolean rightHanded) {
        ModelPart main = rightHanded ? rightArm : leftArm;
        ModelPart off = rightHanded ? leftArm : rightArm;
        float side = rightHanded ? 1 : -1;
        main.yRot = head.yRot - 0.3F * side;
        off.yRot = head.yRot + 0.6F * side;
        main.xRot = head.xRot - (float) Math.PI / 2 + 0.1F;
        off.xRot = head.xRot - 1.5F;
    }
}
