package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.FlyingSaucerBoss;
import com.hp.mechafauna.registry.ModSounds;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Music;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.SelectMusicEvent;

import org.slf4j.Logger;

/** Overrides vanilla music while a saucer boss is present. */
@EventBusSubscriber(modid = "mechafauna", value = {Dist.CLIENT})
public final class SaucerBossMusicEvents {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Distance within which the boss theme plays. */
    private static final double MUSIC_RANGE = 96.0;

    /** Cached override for the boss's looping theme. */
    private static Music music;
    /** Last logged music-activation state used to avoid spamming the debug log. */
    private static boolean active;

    private SaucerBossMusicEvents() {
    }

    /** Switches to the boss theme while a living saucer is within range. */
    @SubscribeEvent
    public static void onSelectMusic(SelectMusicEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }
        boolean nearby = false;
        // Only entities the client currently renders are checked, so a saucer outside loaded range
        // never triggers the theme.
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity instanceof FlyingSaucerBoss saucer
                    && saucer.isAlive()
                    && saucer.distanceToSqr(minecraft.player) <= MUSIC_RANGE * MUSIC_RANGE) {
                nearby = true;
                break;
            }
        }
        // Logs only when the state flips, not on every music selection.
        if (nearby != active) {
            active = nearby;
            LOGGER.debug("Saucer boss music active={}", active);
        }
        // Without an override, the music already chosen for this event plays.
        if (!nearby) {
            return;
        }
        if (music == null) {
            // Built once and reused. Zero delays and replacing the current track make the theme
            // start at once.
            music = new Music(ModSounds.FLYING_SAUCER_BOSS_MUSIC, 0, 0, true);
        }
        event.overrideMusic(music);
    }
}
