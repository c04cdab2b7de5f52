// Stand-in for Minecraft's ClientLevel: the client's level, a copy of the integrated server's level made each tick.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(true, server.registryAccess(), server.getSeed());
        this.server = server;
    }

    public void tick() {
        gameTime = server.getGameTime();
        for (ServerLevel.EntityEvent event : server.entityEvents) {
            if (getEntity(event.entityId()) instanceof Entity copy) {
                copy.handleEntityEvent(event.event());
            }
        }
        server.entityEvents.clear();
        for (ServerLevel.SentParticles p : List.copyOf(server.sentParticles)) {
            if (p.count() == 0) {
                addParticle(p.options(), p.x(), p.y(), p.z(), p.speed() * p.dx(), p.speed() * p.dy(), p.speed() * p.dz());
            }
            for (int i = 0; i < p.count(); i++) {
                addParticle(p.options(), p.x() + random.nextGaussian() * p.dx(), p.y() + random.nextGaussian() * p.dy(),
                        p.z() + random.nextGaussian() * p.dz(), random.nextGaussian() * p.speed(),
                        random.nextGaussian() * p.speed(), random.nextGaussian() * p.speed());
            }
        }
        server.sentParticles.clear();
        for (Entity copy : List.copyOf(entities.values())) {
            Entity source = server.getEntity(copy.getId());
            if (source == null || source.isRemoved() || source.level() != server) {
                entities.remove(copy.getId());
                copy.remove(Entity.RemovalReason.DISCARDED);
            }
        }
        // Every non-player server entity is copied whatever its distance, while Minecraft's server
        // sends a client only the entities within tracking range, other players included.
        for (Entity source : server.getAllEntities()) {
            if (!source.isRemoved() && !entities.containsKey(source.getId()) && !(source instanceof Player)) {
                int next = Entity.ENTITY_COUNTER.get();
                Entity copy = source.getType().create(this, EntitySpawnReason.LOAD);
                Entity.ENTITY_COUNTER.set(next);
                if (copy != null) {
                    copy.setId(source.getId());
                    copy.setUUID(source.getUUID());
                    addFreshEntity(copy);
                }
            }
        }
        // Each copy takes the server entity's position, rotation and data exactly, both before and
        // after its tick, while Minecraft's client moves entities toward the positions it receives
        // by interpolating.
        entities.values().forEach(this::copy);
        for (Entity copy : List.copyOf(entities.values())) {
            if (!copy.isPassenger() && !copy.isRemoved()) {
                copy.tick();
                for (Entity passenger : copy.getPassengers()) {
                    passenger.rideTick();
                }
            }
        }
        entities.values().forEach(this::copy);
    }

    private void copy(Entity copy) {
        Entity source = server.getEntity(copy.getId());
        copy.setPos(source.getX(), source.getY(), source.getZ());
        copy.xo = source.xo;
        copy.yo = source.yo;
        copy.zo = source.zo;
        copy.setYRot(source.getYRot());
        copy.setXRot(source.getXRot());
        copy.yRotO = source.yRotO;
        copy.xRotO = source.xRotO;
        copy.setDeltaMovement(source.getDeltaMovement());
        copy.setShiftKeyDown(source.isShiftKeyDown());
        copy.tickCount = source.tickCount;
        copy.getEntityData().assignValues(source.getEntityData());
        Entity vehicle = source.getVehicle() == null ? null : getEntity(source.getVehicle().getId());
        if (copy.getVehicle() != vehicle) {
            copy.stopRiding();
            if (vehicle != null) {
                copy.startRiding(vehicle);
            }
        }
        if (copy instanceof LivingEntity living && source instanceof LivingEntity from) {
            AttributeInstance maxHealth = living.getAttribute(Attributes.MAX_HEALTH);
            if (maxHealth != null) {
                maxHealth.setBaseValue(from.getAttribute(Attributes.MAX_HEALTH).getBaseValue());
            }
            living.yBodyRot = from.yBodyRot;
            living.yBodyRotO = from.yBodyRotO;
            living.yHeadRot = from.yHeadRot;
            living.deathTime = from.deathTime;
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (living.getItemBySlot(slot) != from.getItemBySlot(slot)) {
                    living.setItemSlot(slot, from.getItemBySlot(slot));
                }
            }
            if (!from.isUsingItem()) {
                living.stopUsingItem();
            } else if (!living.isUsingItem()) {
                living.startUsingItem(from.getUsedItemHand());
            }
        }
    }

    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.getInstance().particleEngine.createParticle(options, x, y, z, dx, dy, dz);
    }
}
