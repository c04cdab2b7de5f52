// Stand-in for GeckoLib's GeoBone: a model bone's name, parent and pivot as the .geo.json gives them.
package com.geckolib.cache.model;

import org.joml.Vector3f;

public record GeoBone(String name, String parent, Vector3f pivot) {
}
