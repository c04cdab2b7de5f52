// Stand-in for GeckoLib's BoneSnapshots: the snapshots of a model's bones, by name.
package com.geckolib.renderer.base;

import com.geckolib.cache.model.GeoBone;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class BoneSnapshots {
    private final Map<String, BoneSnapshot> snapshots = new LinkedHashMap<>();

    public BoneSnapshots(List<GeoBone> bones) {
        for (GeoBone bone : bones) {
            this.snapshots.put(bone.name(), new BoneSnapshot(bone));
        }
    }

    public void ifPresent(String boneName, Consumer<BoneSnapshot> consumer) {
        BoneSnapshot snapshot = this.snapshots.get(boneName);
        if (snapshot != null) {
            consumer.accept(snapshot);
        }
    }
}
