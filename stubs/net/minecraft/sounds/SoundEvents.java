// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod names, registered as minecraft:<name>.
package net.minecraft.sounds;

import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.wolf.WolfSoundVariants;

/**
 * Registers each sound in the SOUND_EVENT registry, but the Holder fields wrap it with
 * Holder.direct rather than the registry-bound reference holder Minecraft uses, and WOLF_SOUNDS
 * has only the classic set, with just a growl sound.
 */
public final class SoundEvents {
    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = holder("armor_equip_netherite");
    public static final SoundEvent BEACON_ACTIVATE = register("beacon_activate");
    public static final SoundEvent BEACON_POWER_SELECT = register("beacon_power_select");
    public static final SoundEvent CREEPER_PRIMED = register("creeper_primed");
    public static final Holder<SoundEvent> CROSSBOW_LOADING_END = holder("crossbow_loading_end");
    public static final SoundEvent CROSSBOW_SHOOT = register("crossbow_shoot");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman_teleport");
    public static final SoundEvent FIRECHARGE_USE = register("firecharge_use");
    public static final SoundEvent FLINTANDSTEEL_USE = register("flintandsteel_use");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = holder("generic_explode");
    public static final Holder<SoundEvent> MUSIC_GAME = holder("music.game");
    public static final SoundEvent WARDEN_SONIC_BOOM = register("warden_sonic_boom");
    public static final Holder<SoundEvent> WOLF_STEP = holder("wolf_step");
    public static final Map<WolfSoundVariants.SoundSet, WolfSoundSet> WOLF_SOUNDS = Map.of(WolfSoundVariants.SoundSet.CLASSIC,
            new WolfSoundSet(new WolfSounds(holder("wolf_growl"))));

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Holder<SoundEvent> holder(String name) {
        return Holder.direct(register(name));
    }

    public record WolfSoundSet(WolfSounds adultSounds) {
    }

    public record WolfSounds(Holder<SoundEvent> growlSound) {
    }
}
