// Stand-in for Minecraft's HumanoidModel: head and arm parts posed by the held-item arm poses.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.IArmPoseTransformer;

public class HumanoidModel<T extends HumanoidRenderState> {
    public final ModelPart head, rightArm, leftArm;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
    }

    /**
     * Only the head turn and arm poses are set, while Minecraft's setupAnim also swings the limbs
     * for walking and handles crouching and arm bobbing.
     */
    public void setupAnim(T state) {
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        for (ModelPart arm : new ModelPart[] {rightArm, leftArm}) {
            arm.xRot = arm.yRot = arm.zRot = 0F;
        }
        poseArm(state, state.rightArmPose, rightArm, HumanoidArm.RIGHT);
        poseArm(state, state.leftArmPose, leftArm, HumanoidArm.LEFT);
    }

    private void poseArm(T state, ArmPose pose, ModelPart arm, HumanoidArm side) {
        if (pose == ArmPose.ITEM) {
            arm.xRot = arm.xRot * 0.5F - (float) Math.PI / 10F;
        } else {
            pose.applyTransform(this, state, side);
        }
    }

    /**
     * Just EMPTY and ITEM exist here, without Minecraft's bow, crossbow, spear, spyglass and other
     * held-item poses.
     */
    public enum ArmPose {
        EMPTY(false, false, null),
        ITEM(false, false, null);

        private final boolean twoHanded;
        private final boolean affectsOffhandPose;
        private final IArmPoseTransformer transformer;

        ArmPose(boolean twoHanded, boolean affectsOffhandPose, IArmPoseTransformer transformer) {
            this.twoHanded = twoHanded;
            this.affectsOffhandPose = affectsOffhandPose;
            this.transformer = transformer;
        }

        public boolean isTwoHanded() {
            return twoHanded;
        }

        public void applyTransform(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm arm) {
            if (transformer != null) {
                transformer.applyArmTransform(model, state, arm);
            }
        }
    }
}
