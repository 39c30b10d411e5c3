package com.ralrirex.insona.bluebee.user.umeng;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * The analytics package: no module of its is named anywhere (PlBleApi.initYoumeng starts the
 * analytics), so it registers none.
 */
public class DplusReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
