// Stand-in for GeckoLib's BoneSnapshot: a bone's adjustable rotation and visibility for one pass.
package com.geckolib.renderer.base;

import com.geckolib.cache.model.GeoBone;

public final class BoneSnapshot {
    private final GeoBone bone;
    private float rotX;
    private float rotY;
    private float rotZ;
    private boolean skipRender;
    private boolean skipChildrenRender;

    public BoneSnapshot(GeoBone bone) {
        this.bone = bone;
    }

    public GeoBone getBone() {
        return this.bone;
    }

    public float getRotX() {
        return this.rotX;
    }

    public float getRotY() {
        return this.rotY;
    }

    public float getRotZ() {
        return this.rotZ;
    }

    public void setRotX(float rotX) {
        this.rotX = rotX;
    }

    public void setRotY(float rotY) {
        this.rotY = rotY;
    }

    public void setRotZ(float rotZ) {
        this.rotZ = rotZ;
    }

    public void skipRender(boolean skip) {
        this.skipRender = skip;
    }

    public boolean isHidden() {
        return this.skipRender;
    }

    /**
     * Never read in this stub, so children still render, unlike GeckoLib.
     */
    public void skipChildrenRender(boolean skip) {
        this.skipChildrenRender = skip;
    }
}
