// Stand-in for Minecraft's TagLoader: a tag's entries, read from data/<namespace>/tags/<registry>/<name>.json on the classpath.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.Identifier;

/**
 * Unlike Minecraft, which loads tags from data packs on reload, a tag here is resolved on first
 * lookup and then cached. It starts from its built-in entries, then merges every matching
 * classpath JSON, and the required flag on object entries is ignored.
 */
public final class TagLoader {
    private static final Map<TagKey<?>, Set<Identifier>> BUILT_IN = new HashMap<>();
    private static final Map<TagKey<?>, Set<Identifier>> LOADED = new HashMap<>();

    private TagLoader() {
    }

    static <T> TagKey<T> builtIn(TagKey<T> tag, Identifier... entries) {
        BUILT_IN.put(tag, Set.of(entries));
        return tag;
    }

    public static boolean contains(TagKey<?> tag, Identifier id) {
        return entries(tag).contains(id);
    }

    public static synchronized Set<Identifier> entries(TagKey<?> tag) {
        Set<Identifier> entries = LOADED.get(tag);
        if (entries != null) {
            return entries;
        }
        entries = new LinkedHashSet<>(BUILT_IN.getOrDefault(tag, Set.of()));
        LOADED.put(tag, entries);
        String file = "data/" + tag.location().getNamespace() + "/tags/" + tag.registry().identifier().getPath()
                + "/" + tag.location().getPath() + ".json";
        try {
            for (URL url : Collections.list(TagLoader.class.getClassLoader().getResources(file))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        entries.clear();
                    }
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                        if (id.startsWith("#")) {
                            entries.addAll(entries(new TagKey<>(tag.registry(), Identifier.parse(id.substring(1)))));
                        } else {
                            entries.add(Identifier.parse(id));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return entries;
    }
}
