// Stand-in for Minecraft's ParticleEngine: makes particles through the registered providers (vanilla types plain), ticks and removes them.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    public final List<Live> particles = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> void createParticle(T options, double x, double y, double z, double dx, double dy, double dz) {
        ClientLevel level = Minecraft.getInstance().level;
        ParticleType<?> type = options.getType();
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.computeIfAbsent(type, t -> {
            SpriteParticleRegistration<?> registration = RegisterParticleProvidersEvent.SPRITE_SETS.get(t);
            TextureAtlasSprite sprite = new TextureAtlasSprite(BuiltInRegistries.PARTICLE_TYPE.getKey(t));
            // The sprite set returns one sprite for every age, while Minecraft's picks a frame
            // from age and lifetime.
            return registration != null ? registration.create(new SpriteSet() {
                public TextureAtlasSprite get(int age, int lifetime) {
                    return sprite;
                }

                public TextureAtlasSprite first() {
                    return sprite;
                }
            }) : (o, l, px, py, pz, vx, vy, vz, random) -> new Particle(l, px, py, pz) { };
        });
        Particle particle = provider.createParticle(options, level, x, y, z, dx, dy, dz, level.getRandom());
        if (particle != null) {
            particles.add(new Live(type, particle));
        }
    }

    public void tick() {
        particles.forEach(live -> live.particle().tick());
        particles.removeIf(live -> live.particle().removed);
    }

    public record Live(ParticleType<?> type, Particle particle) {
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
