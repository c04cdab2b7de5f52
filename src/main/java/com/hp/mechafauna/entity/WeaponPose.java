/*
 * Loads a model's bone hierarchy and keyframed animation from bundled JSON resources and turns
 * them into JOML matrices for placing weapon parts and muzzle points. forModel caches one instance
 * per model name. Each instance parses all bones in its constructor, but parses animation channels
 * only when they are first sampled, then caches them per animation and bone/channel. Bone matrices
 * are chained from the root-most ancestor down to the bone. Each link is built from the bone's
 * rest rotation plus its sampled position, rotation and scale, taken about the bone's pivot. A
 * null animation name makes every channel return its rest fallback, which gives the unanimated
 * pose.
 */
package com.hp.mechafauna.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;

public final class WeaponPose {
    /**
     * Shared by every caller and filled only through forModel, with one instance per model name.
     */
    private static final Map<String, WeaponPose> MODELS = new HashMap<>();
    private final Map<String, Bone> bones = new HashMap<>();
    /**
     * Filled lazily by sample: maps an animation name to parsed tracks keyed "bone/channel", for
     * example "gun_recoil/rotation".
     */
    private final Map<String, Map<String, Track>> animations = new HashMap<>();
    /**
     * The raw "animations" object, kept so that sample can parse channels on demand.
     */
    private final JsonObject animationData;

    private WeaponPose(String model) {
        JsonObject root = read("geckolib/models/" + model + ".geo.json");
        // Only the first geometry entry is read. Pivot X is negated here, to match the negated
        // position X used in boneTransform and parentTransform.
        for (JsonElement element : root.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject()
                .getAsJsonArray("bones")) {
            JsonObject object = element.getAsJsonObject();
            bones.put(object.get("name").getAsString(), new Bone(
                    object.has("parent") ? object.get("parent").getAsString() : null,
                    vector(object.get("pivot"), Vec3.ZERO).multiply(-1.0, 1.0, 1.0),
                    vector(object.get("rotation"), Vec3.ZERO)));
        }
        animationData = read("geckolib/animations/" + model + ".animation.json").getAsJsonObject("animations");
    }

    public static WeaponPose forModel(String model) {
        // The constructor runs only on the first request for a name. A missing resource throws
        // from read, and nothing is cached for that name.
        return MODELS.computeIfAbsent(model, WeaponPose::new);
    }

    public Matrix4d parentTransform(WeaponMount mount, Matrix4d root, String animation, double seconds) {
        return this.parentTransform(mount, root, animation, seconds, 0.0);
    }

    /**
     * Copies root, then applies the full animated chain of the yaw bone's ancestors. Of the yaw
     * bone itself, only the sampled position offset is applied; its own rotation and scale are
     * left out. bodyPitchRadians only has an effect if the "body" bone lies in that ancestor
     * chain.
     */
    public Matrix4d parentTransform(WeaponMount mount, Matrix4d root, String animation, double seconds, double bodyPitchRadians) {
        Matrix4d matrix = new Matrix4d(root);
        this.applyBone(matrix, this.bones.get(mount.yawBone()).parent(), animation, seconds, bodyPitchRadians);
        Vec3 position = this.sample(animation, mount.yawBone(), "position", seconds, Vec3.ZERO);
        matrix.translate(-position.x, position.y, position.z);
        return matrix;
    }

    public Vec3 muzzle(WeaponMount mount, Vec3 localMuzzle, String animation, double seconds) {
        // Chooses the bone whose local transform moves the muzzle: barrel_recoil for TANK_CANNON,
        // lens_core for PRISM_LENS, no bone for MECH_MISSILES and FLAME_CRAWLER, and gun_recoil
        // for every other mount. Ancestor bones are never applied here.
        String recoilBone = mount != WeaponMount.MECH_MISSILES && mount != WeaponMount.FLAME_CRAWLER
                ? mount == WeaponMount.TANK_CANNON ? "barrel_recoil"
                : mount == WeaponMount.PRISM_LENS ? "lens_core" : "gun_recoil"
                : null;
        Vec3 point = localMuzzle;
        // For MECH_GUN the spin transform is applied first, and the recoil transform then acts on
        // the already-spun point.
        if (mount == WeaponMount.MECH_GUN) {
            point = WeaponMount.transform(this.boneTransform("gun_spin", animation, seconds), point);
        }
        return recoilBone == null ? point : WeaponMount.transform(this.boneTransform(recoilBone, animation, seconds), point);
    }

    /**
     * Returns the rest pivot with X already negated. Unknown names throw instead of returning
     * null.
     */
    public Vec3 bonePivot(String bone) {
        Bone value = this.bones.get(bone);
        if (value == null) throw new IllegalArgumentException("Unknown model bone: " + bone);
        return value.pivot();
    }

    public Vec3 transformBonePoint(String bone, Vec3 point) {
        Matrix4d matrix = new Matrix4d();
        // Passing a null animation makes every sample return its fallback, so the bone and all its
        // ancestors are taken in rest pose.
        this.applyBone(matrix, bone, null, 0.0, 0.0);
        return WeaponMount.transform(matrix, point);
    }

    /**
     * Recurses into the parent before multiplying, so the matrix ends up as root times the
     * ancestors from root to leaf, then this bone. Every name along the chain must be present in
     * bones.
     */
    private void applyBone(Matrix4d matrix, String name, String animation, double seconds, double bodyPitchRadians) {
        if (name == null) return;
        this.applyBone(matrix, this.bones.get(name).parent(), animation, seconds, bodyPitchRadians);
        matrix.mul(this.boneTransform(name, animation, seconds, bodyPitchRadians));
    }

    private Matrix4d boneTransform(String name, String animation, double seconds) {
        return this.boneTransform(name, animation, seconds, 0.0);
    }

    /**
     * JOML translate, rotate and scale post-multiply, so a point is moved by -pivot, scaled,
     * rotated about X, then Y, then Z, moved back by pivot, and finally offset by the animated
     * position. Angles in the file are degrees; the rest rotation and the animated rotation are
     * summed before conversion.
     */
    private Matrix4d boneTransform(String name, String animation, double seconds, double bodyPitchRadians) {
        Bone bone = this.bones.get(name);
        Vec3 position = this.sample(animation, name, "position", seconds, Vec3.ZERO);
        Vec3 rotation = bone.rotation().add(this.sample(animation, name, "rotation", seconds, Vec3.ZERO));
        Vec3 scale = this.sample(animation, name, "scale", seconds, new Vec3(1.0, 1.0, 1.0));
        Vec3 pivot = bone.pivot();
        return new Matrix4d()
                .translate(-position.x, position.y, position.z)
                .translate(pivot.x, pivot.y, pivot.z)
                .rotateZ(Math.toRadians(rotation.z))
                .rotateY(Math.toRadians(-rotation.y))
                // The extra body pitch applies only to the "body" bone.
                .rotateX(Math.toRadians(-rotation.x) + ("body".equals(name) ? bodyPitchRadians : 0.0))
                .scale(scale.x, scale.y, scale.z)
                .translate(-pivot.x, -pivot.y, -pivot.z);
    }

    /**
     * Returns the channel value at the given time by linear interpolation between the neighbouring
     * keyframes. Before the first keyframe it holds the first value, and after the last it holds
     * the last. Example: keyframes 0.0 to (0,0,0) and 0.5 to (0,10,0), sampled at 0.25, give t =
     * 0.25 / 0.5 = 0.5, so the result is (0,5,0).
     */
    private Vec3 sample(String animation, String bone, String channel, double seconds, Vec3 fallback) {
        if (animation == null) return fallback;
        Track track = this.animations.computeIfAbsent(animation, ignored -> new HashMap<>())
                .computeIfAbsent(bone + "/" + channel, ignored -> {
                    JsonElement value = this.animationData.getAsJsonObject(animation)
                            .getAsJsonObject("bones")
                            .has(bone)
                            ? this.animationData.getAsJsonObject(animation).getAsJsonObject("bones").getAsJsonObject(bone).get(channel)
                            : null;
                    // A missing channel or a plain array becomes a single keyframe at 0.0, so its
                    // value is constant at every time. An object is read as time keys mapped to
                    // vectors.
                    NavigableMap<Double, Vec3> times = new TreeMap<>();
                    if (value == null || value.isJsonArray()) {
                        times.put(0.0, vector(value, fallback));
                    } else {
                        for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                            times.put(Double.parseDouble(entry.getKey()), vector(entry.getValue(), fallback));
                        }
                    }
                    return new Track(times);
                });
        Map.Entry<Double, Vec3> previous = track.times().floorEntry(seconds);
        Map.Entry<Double, Vec3> next = track.times().ceilingEntry(seconds);
        if (previous == null) return track.times().firstEntry().getValue();
        // Equal keys mean the time falls exactly on a keyframe; returning here also avoids a
        // division by zero.
        if (next == null || previous.getKey().equals(next.getKey())) return previous.getValue();
        return previous.getValue().lerp(next.getValue(),
                (seconds - previous.getKey()) / (next.getKey() - previous.getKey()));
    }

    /**
     * Accepts either a bare [x, y, z] array or an object that wraps one under "vector". Only the
     * first three elements are read.
     */
    private static Vec3 vector(JsonElement value, Vec3 fallback) {
        if (value == null) return fallback;
        if (value.isJsonObject() && value.getAsJsonObject().has("vector")) {
            return vector(value.getAsJsonObject().get("vector"), fallback);
        }
        JsonArray array = value.getAsJsonArray();
        return new Vec3(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble());
    }

    /**
     * Resolves the path under /assets/mechafauna/ on the classpath. A missing resource and an I/O
     * error both surface as IllegalStateException.
     */
    private static JsonObject read(String path) {
        String resource = "/assets/mechafauna/" + path;
        try (InputStream input = WeaponPose.class.getResourceAsStream(resource)) {
            if (input == null) throw new IllegalStateException("Missing weapon resource: " + resource);
            try (InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read weapon resource: " + resource, exception);
        }
    }

    /**
     * parent is null for a root bone, and that null ends the recursion in applyBone.
     */
    private record Bone(String parent, Vec3 pivot, Vec3 rotation) {}

    /**
     * Keyframe times in seconds, kept sorted so that floorEntry and ceilingEntry find the
     * neighbouring keyframes.
     */
    private record Track(NavigableMap<Double, Vec3> times) {}
}
