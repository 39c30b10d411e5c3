/*
 * Stand-in for React Native's ReadableArray: a JS array handed to Java.
 */
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    int getInt(int index);

    String getString(int index);

    ReadableMap getMap(int index);
}
