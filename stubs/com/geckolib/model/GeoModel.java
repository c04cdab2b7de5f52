// Stand-in for GeckoLib's GeoModel: resource ids per animatable; bones and animation lengths read from the json.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.renderer.base.GeoRenderState;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.Identifier;
import org.joml.Vector3f;

public abstract class GeoModel<T extends GeoAnimatable> {
    /**
     * Unlike GeckoLib, whose cache reloads with resources, these read the classpath once and are
     * kept for the JVM's life.
     */
    private static final Map<Identifier, List<GeoBone>> BONES = new ConcurrentHashMap<>();
    private static final Map<Identifier, JsonObject> ANIMATIONS = new ConcurrentHashMap<>();

    public abstract Identifier getModelResource(GeoRenderState renderState);

    public abstract Identifier getTextureResource(GeoRenderState renderState);

    public abstract Identifier getAnimationResource(T animatable);

    public List<GeoBone> getBones(GeoRenderState renderState) {
        return BONES.computeIfAbsent(getModelResource(renderState), id -> {
            List<GeoBone> bones = new ArrayList<>();
            for (JsonElement geometry : read(id, "models", ".geo.json").getAsJsonArray("minecraft:geometry")) {
                JsonArray list = geometry.getAsJsonObject().getAsJsonArray("bones");
                for (JsonElement element : list == null ? new JsonArray() : list) {
                    JsonObject bone = element.getAsJsonObject();
                    JsonArray pivot = bone.getAsJsonArray("pivot");
                    bones.add(new GeoBone(bone.get("name").getAsString(),
                            bone.has("parent") ? bone.get("parent").getAsString() : null,
                            pivot == null ? new Vector3f() : new Vector3f(pivot.get(0).getAsFloat(),
                                    pivot.get(1).getAsFloat(), pivot.get(2).getAsFloat())));
                }
            }
            return List.copyOf(bones);
        });
    }

    public double getAnimationSeconds(T animatable, String animationName) {
        JsonObject animations = ANIMATIONS.computeIfAbsent(getAnimationResource(animatable),
                id -> read(id, "animations", ".animation.json")).getAsJsonObject("animations");
        JsonObject animation = animations == null ? null : animations.getAsJsonObject(animationName);
        return animation == null || !animation.has("animation_length") ? 0 : animation.get("animation_length").getAsDouble();
    }

    private static JsonObject read(Identifier id, String kind, String suffix) {
        String path = "/assets/" + id.getNamespace() + "/geckolib/" + kind + "/" + id.getPath() + suffix;
        try (InputStream in = GeoModel.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("missing GeckoLib resource " + path);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("unreadable GeckoLib resource " + path, e);
        }
    }
}
