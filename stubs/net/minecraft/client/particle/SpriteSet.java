// Stand-in for Minecraft's SpriteSet: a particle type's animation frames.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Has no random-frame getter, unlike Minecraft's.
 */
public interface SpriteSet {
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite first();
}
