/*
 * Base for mechanical hostile mobs that takes no fall damage and only 40% of explosion damage.
 * Static helpers read the summoning player of a few mechanical types, so two entities can be
 * checked for a shared summoner.
 */
package com.hp.mechafauna.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class MechanicalMob extends AnimatedHostileMob {
    protected MechanicalMob(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * Reads the owner field specific to each of the three types; any other entity gives null.
     */
    public static UUID playerSummonOwner(Entity entity) {
        if (entity instanceof MilitaryDrone drone) {
            return drone.getOwnerUUID();
        }
        if (entity instanceof MechanicalSpider spider) {
            return spider.getSummonerUUID();
        }
        if (entity instanceof PrismSentinel prism) {
            return prism.getSupportOwner();
        }
        return null;
    }

    public static boolean samePlayerSummon(Entity first, Entity second) {
        // False when the first entity has no owner, so two ownerless entities never match.
        UUID owner = playerSummonOwner(first);
        return owner != null && owner.equals(playerSummonOwner(second));
    }

    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource damageSource) {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damageSource, float amount) {
        // An explosion of 10 is passed on as 4; other damage is unchanged.
        return super.hurtServer(level, damageSource, damageSource.is(DamageTypeTags.IS_EXPLOSION) ? amount * 0.4F : amount);
    }

}
