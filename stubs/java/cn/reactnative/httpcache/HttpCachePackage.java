/*
 * Stand-in for the third-party React Native package HttpCachePackage: its JS side is not part of this
 * project, so it registers no native module.
 */
package cn.reactnative.httpcache;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class HttpCachePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
