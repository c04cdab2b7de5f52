/*
 * Declares the mod's sound events through a deferred register, so the boss music event is built by
 * its supplier only when the sound event registry is filled.
 */
package com.hp.mechafauna.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "mechafauna");

    /**
     * Registry name and event identifier share one path, both resolving to
     * mechafauna:music.flying_saucer_boss; a variable-range event's hearing distance scales with
     * playback volume.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> FLYING_SAUCER_BOSS_MUSIC = SOUND_EVENTS.register(
            "music.flying_saucer_boss",
            () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("mechafauna", "music.flying_saucer_boss"))
    );

    private ModSounds() {
    }
}
