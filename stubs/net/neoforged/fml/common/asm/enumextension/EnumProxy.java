// Stand-in for NeoForge's EnumProxy: makes the enum constant that META-INF/enumextensions.json names for this proxy.
package net.neoforged.fml.common.asm.enumextension;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;

public class EnumProxy<E extends Enum<E>> {
    private final Class<E> enumClass;
    private final Object[] parameters;
    private E value;

    public EnumProxy(Class<E> enumClass, Object... parameters) {
        this.enumClass = enumClass;
        this.parameters = parameters;
    }

    public synchronized E getValue() {
        if (value == null) {
            value = extend();
        }
        return value;
    }

    /**
     * Builds the constant on first use, with an ordinal equal to the current constant count, and
     * never adds it to values(), unlike NeoForge, which adds extended constants to the enum when
     * the class loads.
     */
    private E extend() {
        try (InputStream in = EnumProxy.class.getResourceAsStream("/META-INF/enumextensions.json")) {
            ClassLoader loader = enumClass.getClassLoader();
            for (JsonElement element : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject entry = element.getAsJsonObject();
                JsonObject source = entry.getAsJsonObject("parameters");
                if (!entry.get("enum").getAsString().equals(enumClass.getName().replace('.', '/'))
                        || Class.forName(source.get("class").getAsString().replace('/', '.'), true, loader)
                                .getField(source.get("field").getAsString()).get(null) != this) {
                    continue;
                }
                MethodType type = MethodType.fromMethodDescriptorString(entry.get("constructor").getAsString(), loader)
                        .insertParameterTypes(0, String.class, int.class);
                Object[] args = new Object[parameters.length + 2];
                args[0] = entry.get("name").getAsString();
                args[1] = enumClass.getEnumConstants().length;
                System.arraycopy(parameters, 0, args, 2, parameters.length);
                return enumClass.cast(MethodHandles.privateLookupIn(enumClass, MethodHandles.lookup())
                        .findConstructor(enumClass, type).invokeWithArguments(args));
            }
        } catch (Throwable e) {
            throw new IllegalStateException("cannot extend " + enumClass.getName(), e);
        }
        throw new IllegalStateException("no enum extension for " + enumClass.getName());
    }
}
