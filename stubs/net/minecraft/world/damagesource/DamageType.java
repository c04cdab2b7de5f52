// Stand-in for Minecraft's DamageType: the kind of a damage, named by its message id.
package net.minecraft.world.damagesource;

/**
 * Only the message id here; Minecraft's record also holds scaling, exhaustion and effects.
 */
public record DamageType(String msgId) {
}
