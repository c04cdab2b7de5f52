// Stand-in for GeckoLib's GeoArmorRenderer: submits the armor model with only the worn slot's bones shown.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoItem;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;

public class GeoArmorRenderer<T extends Item & GeoItem, R extends HumanoidRenderState> {
    private static final Map<EquipmentSlot, List<String>> SLOT_BONES = Map.of(
            EquipmentSlot.HEAD, List.of("armorHead"),
            EquipmentSlot.CHEST, List.of("armorBody", "armorRightArm", "armorLeftArm"),
            EquipmentSlot.LEGS, List.of("armorRightLeg", "armorLeftLeg"),
            EquipmentSlot.FEET, List.of("armorRightBoot", "armorLeftBoot"));
    protected final GeoModel<T> model;

    public GeoArmorRenderer(GeoModel<T> model) {
        this.model = model;
    }

    /**
     * Unlike GeckoLib, this runs no animation controllers and fills no render data before
     * submitting.
     */
    public void submit(R humanoid, EquipmentSlot slot, PoseStack poseStack, SubmitNodeCollector collector) {
        GeoRenderState state = new GeoRenderState.Impl();
        BoneSnapshots snapshots = new BoneSnapshots(this.model.getBones(state));
        SLOT_BONES.forEach((other, bones) -> bones.forEach(bone -> snapshots.ifPresent(bone, snapshot -> snapshot.skipRender(other != slot))));
        snapshots.submit(this.model, state, poseStack, collector);
    }
}
