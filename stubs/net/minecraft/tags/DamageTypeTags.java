// Stand-in for Minecraft's DamageTypeTags: the damage type tags the mod and the engine name.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;

/**
 * Unlike Minecraft, where tag contents come only from data files, each key here also seeds
 * built-in member damage types into TagLoader.
 */
public final class DamageTypeTags {
    public static final TagKey<DamageType> IS_EXPLOSION = create("is_explosion", "explosion", "player_explosion");
    public static final TagKey<DamageType> BYPASSES_COOLDOWN = create("bypasses_cooldown");
    public static final TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor", "on_fire", "fall", "magic");
    public static final TagKey<DamageType> NO_KNOCKBACK = create("no_knockback", "explosion", "player_explosion", "on_fire", "fall", "magic");

    private DamageTypeTags() {
    }

    private static TagKey<DamageType> create(String name, String... entries) {
        Identifier[] ids = new Identifier[entries.length];
        for (int i = 0; i < entries.length; i++) {
            ids[i] = Identifier.withDefaultNamespace(entries[i]);
        }
        return TagLoader.builtIn(TagKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name)), ids);
    }
}
