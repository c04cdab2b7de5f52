/*
 * Gives the heavy mech machine gun a custom held-item arm pose on the client. The EnumProxy
 * supplies the constructor arguments for an extended HumanoidModel.ArmPose constant, whose
 * transformer reuses the vanilla crossbow hold. The registered item extension returns that
 * constant.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.registry.ModItems;

import net.minecraft.client.model.AnimationUtils;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

public final class HeavyMechMachineGunClientExtensions {
    // Parameters for the extended arm pose: the gun is held two-handed like a crossbow.
    public static final EnumProxy<HumanoidModel.ArmPose> ARM_POSE_PARAMETERS = new EnumProxy<>(
            HumanoidModel.ArmPose.class,
            true,
            true,
            (IArmPoseTransformer)(model, entity, arm) ->
                    AnimationUtils.animateCrossbowHold(model.rightArm, model.leftArm, model.head, arm == HumanoidArm.RIGHT)
    );

    private HeavyMechMachineGunClientExtensions() {
    }

    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // Registered only for the machine gun item, and the anonymous extension overrides only
        // getArmPose.
        event.registerItem(new IClientItemExtensions() {
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                // Returns the same pose for any entity, hand and stack, so the gun takes this pose
                // in either hand.
                return ARM_POSE_PARAMETERS.getValue();
            }
        }, ModItems.HEAVY_MECH_MACHINE_GUN.get());
    }
}
