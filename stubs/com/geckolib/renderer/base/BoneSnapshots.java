// Stand-in for GeckoLib's BoneSnapshots: the snapshots of a model's bones, by name; submits the model with the bones turned or hidden.
package com.geckolib.renderer.base;

import com.geckolib.cache.model.GeoBone;
import com.geckolib.model.GeoModel;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.renderer.SubmitNodeCollector;

public final class BoneSnapshots {
    private final Map<String, BoneSnapshot> snapshots = new LinkedHashMap<>();

    public BoneSnapshots(List<GeoBone> bones) {
        for (GeoBone bone : bones) {
            this.snapshots.put(bone.name(), new BoneSnapshot(bone));
        }
    }

    public void submit(GeoModel<?> model, GeoRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        List<String> changed = new ArrayList<>(), hidden = new ArrayList<>();
        for (BoneSnapshot snapshot : this.snapshots.values()) {
            if (snapshot.isHidden()) {
                hidden.add(snapshot.getBone().name());
            } else if (snapshot.getRotX() != 0 || snapshot.getRotY() != 0 || snapshot.getRotZ() != 0) {
                changed.add(snapshot.getBone().name());
            }
        }
        collector.submitModel(model.getModelResource(state), model.getTextureResource(state), poseStack, changed, hidden);
    }

    public void ifPresent(String boneName, Consumer<BoneSnapshot> consumer) {
        BoneSnapshot snapshot = this.snapshots.get(boneName);
        if (snapshot != null) {
            consumer.accept(snapshot);
        }
    }
}
