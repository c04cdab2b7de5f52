// Stand-in for NeoForge's SelectMusicEvent: lets listeners replace the music about to play.
package net.neoforged.neoforge.client.event;

import net.minecraft.sounds.Music;
import net.neoforged.bus.api.Event;

public class SelectMusicEvent extends Event {
    private Music music;

    public SelectMusicEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    public void overrideMusic(Music music) {
        this.music = music;
    }
}
