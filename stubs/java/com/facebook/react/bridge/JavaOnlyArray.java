/*
 * Stand-in for React Native's JavaOnlyArray: a JS array held in Java. JS numbers are doubles;
 * getInt casts them as the bridge does.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JavaOnlyArray implements ReadableArray {
    private final List<Object> values = new ArrayList<>();

    public static JavaOnlyArray from(List<?> list) {
        JavaOnlyArray array = new JavaOnlyArray();
        for (Object value : list) {
            array.values.add(fromJS(value));
        }
        return array;
    }

    /** A JS value as the bridge holds it: arrays and objects wrapped, numbers as doubles. */
    static Object fromJS(Object value) {
        if (value instanceof List) {
            return from((List<?>) value);
        } else if (value instanceof Map) {
            return JavaOnlyMap.from((Map<?, ?>) value);
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public int getInt(int index) {
        return ((Number) values.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
