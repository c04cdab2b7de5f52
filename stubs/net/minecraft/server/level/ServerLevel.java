// Stand-in for Minecraft's ServerLevel: ticks the entities, holds the players, sends particles, explodes.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private static final int VIEW_DISTANCE = 10;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<Entity, Set<ServerPlayer>> seenBy = new HashMap<>();
    public final List<SentParticles> sentParticles = new ArrayList<>();
    public final List<EntityEvent> entityEvents = new ArrayList<>();

    public ServerLevel(MinecraftServer server, RegistryAccess registryAccess, long seed) {
        super(false, registryAccess, seed);
        this.server = server;
        this.seed = seed;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public long getSeed() {
        return seed;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        addFreshEntity(player);
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : getAllEntities()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        for (Entity part : getPartEntities()) {
            if (part.getUUID().equals(uuid)) {
                return part;
            }
        }
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public void tick() {
        gameTime++;
        // Every entity ticks here, with no check, as Minecraft makes, that its chunk is ticking.
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved() && !entity.isPassenger()) {
                entity.tick();
                tickPassengers(entity);
            }
        }
        for (Entity entity : getAllEntities()) {
            track(entity);
        }
        entities.values().removeIf(Entity::isRemoved);
        players.removeIf(Entity::isRemoved);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        boolean added = super.addFreshEntity(entity);
        if (added) {
            track(entity);
        }
        return added;
    }

    private void track(Entity entity) {
        Set<ServerPlayer> seen = seenBy.computeIfAbsent(entity, e -> new LinkedHashSet<>());
        // View distance is fixed at 10 chunks and only horizontal distance counts, without
        // Minecraft's chunk-loaded and broadcastToPlayer checks.
        double range = Math.min(entity.getType().clientTrackingRange(), VIEW_DISTANCE) * 16.0;
        Set<ServerPlayer> all = new LinkedHashSet<>(players);
        all.addAll(seen);
        for (ServerPlayer player : all) {
            double dx = player.getX() - entity.getX(), dz = player.getZ() - entity.getZ();
            boolean in = entity != player && !entity.isRemoved() && !player.isRemoved() && dx * dx + dz * dz <= range * range;
            if (in && seen.add(player)) {
                entity.startSeenByPlayer(player);
            } else if (!in && seen.remove(player)) {
                entity.stopSeenByPlayer(player);
            }
        }
        if (entity.isRemoved()) {
            seenBy.remove(entity);
        }
    }

    public void unload(Entity entity) {
        entity.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        track(entity);
        entities.remove(entity.getId());
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : List.copyOf(vehicle.getPassengers())) {
            if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
                passenger.stopRiding();
            } else {
                passenger.rideTick();
                tickPassengers(passenger);
            }
        }
    }

    @Override
    public void broadcastEntityEvent(Entity entity, byte event) {
        // Logged for every event here instead of sent to the players tracking the entity.
        entityEvents.add(new EntityEvent(entity.getId(), event));
    }

    public int sendParticles(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int reached = 0;
        for (ServerPlayer player : players) {
            if (player.distanceToSqr(x, y, z) < 32.0 * 32.0) {
                reached++;
            }
        }
        // One SentParticles entry when any player is within 32 blocks, instead of one packet per
        // such player.
        if (reached > 0) {
            sentParticles.add(new SentParticles(options, x, y, z, count, dx, dy, dz, speed));
        }
        return reached;
    }

    /**
     * The fire flag and interaction are unused here, while Minecraft uses them for fires and block
     * breaking.
     */
    public void explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        DamageSource damage = damageSource != null ? damageSource : DamageSources.INSTANCE.explosion(source, source);
        new Explosion(this, source, damage, calculator != null ? calculator : new ExplosionDamageCalculator(), new Vec3(x, y, z), radius).explode();
        playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 4.0F, (1.0F + (random.nextFloat() - random.nextFloat()) * 0.2F) * 0.7F);
        sendParticles(ParticleTypes.EXPLOSION, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
    }

    public ServerChunkCache getChunkSource() {
        // Throws here, where Minecraft returns the level's chunk cache.
        throw new UnsupportedOperationException("stand-in");
    }

    public StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    public record SentParticles(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    }

    public record EntityEvent(int entityId, byte event) {
    }
}
