package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.FlameCrawler;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public final class FlameCrawlerRenderer extends MechRenderer<FlameCrawler> {
    public FlameCrawlerRenderer(EntityRendererProvider.Context context) {
        super(context, "flame_crawler");
    }

    /**
     * inflate(9.0) grows the box by 9 blocks on every side; the widened test applies only during
     * the flame window and still honours the distance check.
     */
    @Override
    public boolean shouldRender(FlameCrawler entity, Frustum frustum, double camX, double camY, double camZ) {
        // The flame can extend beyond the body's bounding box.
        // Keep the entity visible while the widened box may enter the frustum.
        return super.shouldRender(entity, frustum, camX, camY, camZ)
                || entity.isFlameWindow()
                && entity.shouldRender(camX, camY, camZ)
                && frustum.isVisible(entity.getBoundingBox().inflate(9.0));
    }
}
