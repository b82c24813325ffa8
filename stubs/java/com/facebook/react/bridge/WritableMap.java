/** Stand-in for React Native's WritableMap (not served here): a plain map; nested values are copied in. */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A concrete class in this stub, whereas React Native declares WritableMap as an interface.
 */
public class WritableMap implements ReadableMap {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putMap(String key, ReadableMap value) {
        values.put(key, value == null ? null : value.toHashMap());
    }

    public void putArray(String key, WritableArray value) {
        values.put(key, value == null ? null : value.toArrayList());
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new LinkedHashMap<>(values);
    }
}
