/*
 * Stand-in for React Native's ReactApplication (the JS runtime can't run on the JVM).
 */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
