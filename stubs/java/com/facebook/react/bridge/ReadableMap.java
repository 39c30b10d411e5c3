/*
 * Stand-in for React Native's ReadableMap: a JS object handed to Java.
 */
package com.facebook.react.bridge;

public interface ReadableMap {
    int getInt(String name);

    String getString(String name);
}
