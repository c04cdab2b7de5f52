/*
 * Displays a short-lived beam tied to a player. configure sets the origin, the owner UUID, and the
 * synced yaw, pitch and length that clients read through the getters. The beam lives only while
 * configure keeps resetting its 3-tick life; otherwise the server discards it. It cannot be picked
 * or hurt, and it saves no data of its own.
 */
package com.hp.mechafauna.entity;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PrismBeam extends Entity {
    private static final int KEEP_ALIVE_TICKS = 3;
    private static final EntityDataAccessor<Float> DATA_BEAM_YAW =
            SynchedEntityData.defineId(PrismBeam.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_BEAM_PITCH =
            SynchedEntityData.defineId(PrismBeam.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_BEAM_LENGTH =
            SynchedEntityData.defineId(PrismBeam.class, EntityDataSerializers.FLOAT);

    /**
     * The owner id is not synced, so it is known only where configure ran. It stays null until
     * then, and ownedBy then returns false.
     */
    private UUID ownerId;
    private int life = KEEP_ALIVE_TICKS;

    public PrismBeam(EntityType<? extends PrismBeam> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_BEAM_YAW, 0.0F);
        builder.define(DATA_BEAM_PITCH, 0.0F);
        builder.define(DATA_BEAM_LENGTH, 0.0F);
    }

    public void configure(Player owner, Vec3 origin, float yaw, float pitch, float length) {
        ownerId = owner.getUUID();
        // Resetting life here keeps the beam alive for another 3 ticks each time it is
        // reconfigured.
        life = KEEP_ALIVE_TICKS;
        setPos(origin);
        setYRot(yaw);
        setXRot(pitch);
        entityData.set(DATA_BEAM_YAW, yaw);
        entityData.set(DATA_BEAM_PITCH, pitch);
        // The length is clamped to at least 0.05 so the beam never collapses to zero.
        entityData.set(DATA_BEAM_LENGTH, Math.max(0.05F, length));
    }

    public boolean ownedBy(Player player) {
        return player.getUUID().equals(ownerId);
    }

    public float getBeamYaw() {
        return entityData.get(DATA_BEAM_YAW);
    }

    public float getBeamPitch() {
        return entityData.get(DATA_BEAM_PITCH);
    }

    public float getBeamLength() {
        return entityData.get(DATA_BEAM_LENGTH);
    }

    @Override
    public void tick() {
        super.tick();
        // The countdown and discard run only on the server.
        if (!level().isClientSide() && --life <= 0) {
            discard();
        }
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The culling box spans from the origin to the beam's end, padded by 0.4. This keeps a
        // long beam drawn when its origin is off-screen.
        Vec3 direction = Vec3.directionFromRotation(getBeamPitch(), getBeamYaw());
        Vec3 end = position().add(direction.scale(getBeamLength()));
        return new AABB(position(), end).inflate(0.4D);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning false ignores all damage.
        return false;
    }

    /**
     * Nothing is read or written, so ownerId and life start over from their defaults.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
