/*
 * A hitbox piece of the boss. Its size comes from one fixed scalable box set at construction, and
 * its position comes from setPartPosition. It is never saved and never spawned through its own
 * packet. All server damage is handed to the parent's hurt overload together with this part.
 */
package com.hp.mechafauna.entity;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * Hitbox part of a FlyingSaucerBoss that forwards damage to the boss. A part
 * tied to a weapon index stops being targetable once that weapon is destroyed;
 * a negative index is never disabled.
 */
public final class SaucerDamagePart extends PartEntity<FlyingSaucerBoss> {
    private final int weaponIndex;
    private final EntityDimensions dimensions;

    public SaucerDamagePart(FlyingSaucerBoss parent, int weaponIndex, float width, float height) {
        super(parent);
        this.weaponIndex = weaponIndex;
        this.dimensions = EntityDimensions.scalable(width, height);
        // getDimensions returns the field, so the box is recomputed after the field is assigned
        // rather than keeping the size from the super constructor.
        this.refreshDimensions();
    }

    public int weaponIndex() {
        return weaponIndex;
    }

    public void setPartPosition(double x, double shellCenterY, double z) {
        // The given Y is the vertical centre; the box bottom goes half a height below it, so
        // height 2 at centre 70 gives y 69.
        this.setPos(x, shellCenterY - dimensions.height() * 0.5, z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public boolean isPickable() {
        // Once the boss dies, no part can be picked, whatever its weapon index.
        return getParent().isAlive() && (weaponIndex < 0 || !getParent().isWeaponDestroyed(weaponIndex));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Passes this part so the boss's hurt can act on the part that was struck.
        return getParent().hurt(this, level, source, amount);
    }

    @Override
    public boolean is(Entity entity) {
        // Treats the parent as the same entity, so checks against the boss also match its parts.
        return this == entity || getParent() == entity;
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        // Parts are not spawned by their own add-entity packet; calling this throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return dimensions;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean canBeHitByProjectile() {
        // Projectiles use the same rule as picking, so a destroyed weapon's part stops catching
        // shots.
        return isPickable();
    }
}
