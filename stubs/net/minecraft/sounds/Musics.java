// Stand-in for Minecraft's Musics: the usual in-game music.
package net.minecraft.sounds;

public final class Musics {
    public static final Music GAME = new Music(SoundEvents.MUSIC_GAME, 12000, 24000, false);

    private Musics() {
    }
}
