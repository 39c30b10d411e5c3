/*
 * Stand-in for React Native's host (the JS runtime can't run on the JVM). When the activity
 * starts it builds every package's native modules with one ReactApplicationContext; it then takes
 * calls from the JS side by module and method name with JS values (numbers, booleans, strings,
 * arrays, objects) and converts them to the parameter types, as the bridge does.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactApplicationContext reactContext;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected String getJSMainModuleName() {
        return "index.android";
    }

    /** Called by ReactActivity when it is created. */
    public ReactApplicationContext createReactContext(Activity activity) {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                    modules.put(module.getName(), module);
                }
            }
        }
        reactContext.setCurrentActivity(activity);
        return reactContext;
    }

    public ReactApplicationContext getReactContext() {
        return reactContext;
    }

    public NativeModule getNativeModule(String name) {
        return modules.get(name);
    }

    /**
     * A call from JS: the module's @ReactMethod of that name and argument count, given JS values
     * (Number, Boolean, String, List, Map). Returns what a synchronous method returns.
     */
    public Object callNativeMethod(String moduleName, String methodName, List<Object> jsArgs) throws Exception {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                    && method.getParameterCount() == jsArgs.size()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = fromJS(jsArgs.get(i), types[i]);
                }
                try {
                    return method.invoke(module, args);
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + methodName + " with " + jsArgs.size() + " arguments");
    }

    private static Object fromJS(Object value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        } else if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        } else if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        } else if (type == boolean.class || type == Boolean.class) {
            return value;
        } else if (type == ReadableArray.class) {
            return value == null ? null : JavaOnlyArray.from((List<?>) value);
        } else if (type == ReadableMap.class) {
            return value == null ? null : JavaOnlyMap.from((Map<?, ?>) value);
        }
        return value;
    }
}
