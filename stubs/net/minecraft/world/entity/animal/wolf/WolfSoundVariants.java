// Stand-in for Minecraft's WolfSoundVariants: the wolf sound sets.
package net.minecraft.world.entity.animal.wolf;

public class WolfSoundVariants {
    /**
     * Only one set here; the game has several.
     */
    public enum SoundSet {
        CLASSIC
    }
}
