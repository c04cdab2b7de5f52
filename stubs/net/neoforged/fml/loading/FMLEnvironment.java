// Stand-in for NeoForge's FMLEnvironment: the dist the loader runs as.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private static Dist dist;

    private FMLEnvironment() {
    }

    public static Dist getDist() {
        if (dist == null) {
            throw new IllegalStateException("The loader has not started");
        }
        return dist;
    }

    public static void setDist(Dist value) {
        dist = value;
    }
}
