/*
 * Stand-in for React Native's JavaOnlyMap: a JS object held in Java.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only getInt, getString and putString; React Native's JavaOnlyMap also handles booleans,
 * doubles, arrays, maps.
 */
public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> values = new HashMap<>();

    public static JavaOnlyMap from(Map<?, ?> map) {
        JavaOnlyMap result = new JavaOnlyMap();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.values.put(String.valueOf(entry.getKey()), JavaOnlyArray.fromJS(entry.getValue()));
        }
        return result;
    }

    @Override
    public int getInt(String name) {
        return ((Number) values.get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
