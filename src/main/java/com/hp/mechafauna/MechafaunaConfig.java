/*
 * Defines the server config, which holds one integer: the flying saucer boss maximum health, in
 * the flying_saucer_boss section, with a default of 300 and a range of 1 through 1,000,000.
 */
package com.hp.mechafauna;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MechafaunaConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.IntValue FLYING_SAUCER_MAX_HEALTH;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.comment("机械生物设置").push("flying_saucer_boss");
        FLYING_SAUCER_MAX_HEALTH = builder
                .comment("飞碟母舰最大生命值。",
                        "四个独立武器部件的血量各继承本体的 80/300。",
                        "本体 300 时每个部件 80；改为 700 时每个部件约为 186.67。")
                .defineInRange("maxHealth", 300, 1, 1_000_000);
        builder.pop();
        SPEC = builder.build();
    }

    private MechafaunaConfig() {
    }

    /**
     * Falls back to the default 300 while the spec is not yet loaded, so this can be read before
     * the server config arrives; the int is widened to double.
     */
    public static double flyingSaucerMaxHealth() {
        return SPEC.isLoaded() ? FLYING_SAUCER_MAX_HEALTH.get() : FLYING_SAUCER_MAX_HEALTH.getDefault();
    }
}
