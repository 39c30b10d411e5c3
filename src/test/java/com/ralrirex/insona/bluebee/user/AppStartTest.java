package com.ralrirex.insona.bluebee.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralrirex.insona.bluebee.user.api.PlBleApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends AppTestBase {

    @Test
    public void appStartsWithTheBridgeModuleAndBoundServices() throws Exception {
        MainApplication application = (MainApplication) MainApplication.getContext();
        assertTrue(application.getReactNativeHost().getNativeModule("PlBleApi") instanceof PlBleApi);
        assertTrue(MainActivity.isBindingSevice);
        assertEquals("1", app.call("isStartService"));
    }

    @Test
    public void showToastsTheMessage() throws Exception {
        app.call("show", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinSwitchesAndDimsTheLight() throws Exception {
        join();
        app.call("onoffSet", NODE, 0, true, 0, 0, 1);
        assertTrue(sentOpcode("41 03 01"));
        assertNotNull(app.event("onOnoffStatus", 500));
        assertTrue(app.node.on);
    }
}
