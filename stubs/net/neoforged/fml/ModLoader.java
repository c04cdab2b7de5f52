// Stand-in for NeoForge's ModLoader: finds the mods on the class path, constructs them and posts the loading events.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String[] VANILLA = {"net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.item.Items", "net.minecraft.world.item.CreativeModeTabs"};
    private static final Map<String, ModContainer> MODS = new LinkedHashMap<>();

    private ModLoader() {
    }

    public static void load(Dist dist) {
        FMLEnvironment.setDist(dist);
        for (String name : VANILLA) {
            forName(name, true);
        }
        List<Class<?>> mods = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : scan()) {
            Class<?> type = forName(name, false);
            if (type.isAnnotationPresent(Mod.class)) {
                mods.add(type);
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)) {
                subscribers.add(type);
            }
        }
        for (Class<?> type : mods) {
            construct(type, dist);
        }
        for (Class<?> type : subscribers) {
            subscribe(type);
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            post(() -> new RegisterEvent(registry));
        }
        post(EntityAttributeCreationEvent::new);
        post(RegisterPayloadHandlersEvent::new);
        post(RegisterGameTestsEvent::new);
        if (dist.isClient()) {
            post(EntityRenderersEvent.RegisterRenderers::new);
            post(RegisterParticleProvidersEvent::new);
            post(RegisterKeyMappingsEvent::new);
            post(RegisterClientExtensionsEvent::new);
        }
    }

    public static void loadServerConfigs(Path directory) {
        for (ModContainer mod : MODS.values()) {
            for (ModConfig config : mod.getConfigs()) {
                if (config.type() == ModConfig.Type.SERVER) {
                    config.spec().load(directory.resolve(config.fileName()));
                }
            }
        }
    }

    public static List<ItemStack> buildCreativeTabAdditions(ResourceKey<CreativeModeTab> tab) {
        List<ItemStack> entries = new ArrayList<>();
        post(() -> new BuildCreativeModeTabContentsEvent(tab, entries));
        return entries;
    }

    private static void post(Supplier<? extends Event> event) {
        for (ModContainer mod : MODS.values()) {
            mod.getEventBus().post(event.get());
        }
    }

    private static void construct(Class<?> type, Dist dist) {
        String modId = type.getAnnotation(Mod.class).value();
        ModContainer container = new ModContainer(modId, new EventBus());
        MODS.put(modId, container);
        // The first declared constructor is taken as is, where FML looks for a constructor whose
        // parameters it can supply.
        Constructor<?> constructor = type.getDeclaredConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes())
                .map(p -> p == IEventBus.class ? container.getEventBus() : p == ModContainer.class ? container
                        : p == Dist.class ? dist : fail("Unsupported mod constructor parameter " + p))
                .toArray();
        try {
            constructor.setAccessible(true);
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> type) {
        String modId = type.getAnnotation(EventBusSubscriber.class).modid();
        ModContainer mod = MODS.get(modId.isEmpty() && MODS.size() == 1 ? MODS.keySet().iterator().next() : modId);
        for (Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class)) {
                Class<Event> event = (Class<Event>) method.getParameterTypes()[0];
                if (IModBusEvent.class.isAssignableFrom(event) && mod == null) {
                    throw new IllegalStateException("No mod " + modId + " for " + type.getName());
                }
                IEventBus bus = IModBusEvent.class.isAssignableFrom(event) ? mod.getEventBus() : NeoForge.EVENT_BUS;
                method.setAccessible(true);
                bus.addListener(event, e -> invoke(method, e));
            }
        }
    }

    private static void invoke(Method method, Event event) {
        try {
            method.invoke(null, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) {
                throw r;
            }
            if (e.getCause() instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> scan() {
        List<String> names = new ArrayList<>();
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            roots.add(Path.of(entry));
        }
        if (ModLoader.class.getClassLoader() instanceof URLClassLoader loader) {
            for (URL url : loader.getURLs()) {
                roots.add(Path.of(URI.create(url.toString())));
            }
        }
        for (Path root : roots) {
            if (!Files.isDirectory(root)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(root)) {
                // Only directory roots are read, and a class counts if its raw bytes contain
                // either annotation descriptor, so jars are skipped; FML instead reads the
                // annotation data gathered from each mod file.
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String text = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                    if (text.contains("Lnet/neoforged/fml/common/Mod;")
                            || text.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                        String name = root.relativize(file).toString();
                        names.add(name.substring(0, name.length() - 6).replace(java.io.File.separatorChar, '.'));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return names;
    }

    private static Class<?> forName(String name, boolean initialize) {
        try {
            return Class.forName(name, initialize, ModLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object fail(String message) {
        throw new IllegalStateException(message);
    }
}
