// Stand-in for DataFixerUpper's DynamicOps: how codecs build and read one serialized format.
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {
    T createNumeric(Number value);

    DataResult<Number> getNumberValue(T input);

    T createString(String value);

    DataResult<String> getStringValue(T input);

    /**
     * Keys are Java strings here; DataFixerUpper's maps key by T.
     */
    T createMap(Map<String, T> map);

    DataResult<Map<String, T>> getMap(T input);
}
