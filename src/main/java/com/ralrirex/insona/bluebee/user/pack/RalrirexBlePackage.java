/*
 * Gives React Native a list holding one new PlBleApi, built on the host's React context; this is
 * the module JS reaches by name.
 */
package com.ralrirex.insona.bluebee.user.pack;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ralrirex.insona.bluebee.user.api.PlBleApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the bridge module PlBleApi to the React Native host.
 */
public class RalrirexBlePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // A fresh module is made each time the host asks, tied to that call's context.
        modules.add(new PlBleApi(reactContext));
        return modules;
    }
}
