/*
 * Stand-in for React Native's ReactApplicationContext. getJSModule returns the JS side of a
 * JavaScriptModule: each call on it goes to every listener that the JS side registered.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {

    /** The JS side: hears every call made on a JavaScriptModule. */
    public interface JSListener {
        void onCall(String module, String method, Object[] args);
    }

    private final List<JSListener> jsListeners = new CopyOnWriteArrayList<>();
    private Activity currentActivity;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public void addJSListener(JSListener listener) {
        jsListeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public <T extends JavaScriptModule> T getJSModule(final Class<T> moduleInterface) {
        return moduleInterface.cast(Proxy.newProxyInstance(moduleInterface.getClassLoader(),
                new Class<?>[]{moduleInterface}, (proxy, method, args) -> {
                    for (JSListener listener : jsListeners) {
                        listener.onCall(moduleInterface.getSimpleName(), method.getName(), args);
                    }
                    return null;
                }));
    }
}
