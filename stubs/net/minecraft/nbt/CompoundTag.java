// Stand-in for Minecraft's CompoundTag: a mutable map of named NBT values.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class CompoundTag implements Tag {
    /**
     * Encoding works only with NbtOps and parsing only from a CompoundTag value in this stub,
     * while Minecraft's codec converts from and to any DynamicOps format.
     */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag value) {
            return ops == NbtOps.INSTANCE ? DataResult.success((T) value.copy()) : DataResult.error(() -> "Not NBT");
        }

        @Override
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return input instanceof CompoundTag tag ? DataResult.success(tag.copy()) : DataResult.error(() -> "Not a compound: " + input);
        }
    };

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public void putShort(String key, short value) {
        put(key, new NumericTag(value));
    }

    public void putInt(String key, int value) {
        put(key, new NumericTag(value));
    }

    public void putFloat(String key, float value) {
        put(key, new NumericTag(value));
    }

    public void putDouble(String key, double value) {
        put(key, new NumericTag(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, new NumericTag((byte) (value ? 1 : 0)));
    }

    public void putString(String key, String value) {
        put(key, new StringTag(value));
    }

    private Optional<Number> getNumber(String key) {
        return get(key) instanceof NumericTag number ? Optional.of(number.value()) : Optional.empty();
    }

    public Optional<Short> getShort(String key) {
        return getNumber(key).map(Number::shortValue);
    }

    public Optional<Integer> getInt(String key) {
        return getNumber(key).map(Number::intValue);
    }

    public Optional<Float> getFloat(String key) {
        return getNumber(key).map(Number::floatValue);
    }

    public Optional<Double> getDouble(String key) {
        return getNumber(key).map(Number::doubleValue);
    }

    public Optional<Boolean> getBoolean(String key) {
        return getNumber(key).map(number -> number.intValue() != 0);
    }

    public Optional<String> getString(String key) {
        return get(key) instanceof StringTag string ? Optional.of(string.value()) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return get(key) instanceof CompoundTag compound ? Optional.of(compound) : Optional.empty();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.put(key, tag.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        // Numbers print here without the SNBT type suffixes Minecraft adds, such as 1b or 2.0f.
        tags.forEach((key, tag) -> text.append(text.length() > 1 ? "," : "").append(key).append(':').append(tag));
        return text.append('}').toString();
    }
}
