/*
 * Starts the app through AppTestBase and checks that the host registers PlBleApi, binds the
 * service and answers the module's host helpers. Some helpers reply by return value, others by an
 * event.
 */
package com.ralrirex.insona.bluebee.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;

import com.ralrirex.insona.bluebee.user.api.PlBleApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The app's start, and the module's start-up and host helpers. */
public class AppStartTest extends AppTestBase {

    @Test
    public void appStartsWithTheBridgeModuleAndBoundServices() throws Exception {
        MainApplication application = (MainApplication) MainApplication.getContext();
        // The module is found under the name "PlBleApi", the one RalrirexBlePackage adds.
        assertTrue(application.getReactNativeHost().getNativeModule("PlBleApi") instanceof PlBleApi);
        assertTrue(MainActivity.isBindingSevice);
        assertEquals("1", app.call("isStartService"));
    }

    @Test
    public void hostHelpersAnswer() throws Exception {
        app.call("show", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // plIsNotch and getVersion return nothing; their answers arrive as isNotch and version
        // events, read here without waiting.
        app.call("plIsNotch");
        assertEquals("0", app.event("isNotch", 0));
        app.call("getVersion");
        assertEquals("1.2.3", app.event("version", 0));
        assertEquals(true, app.call("isAvilible", "com.ralrirex.insona.bluebee.user"));
        assertEquals(false, app.call("isAvilible", "com.example.absent"));
        app.call("toBleSetting");
        // The settings screen is started from the application, so it is read off the application's
        // shadow, not the activity's.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app.activity.get().getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void openBluetoothAsksOnlyWhileBluetoothIsOff() throws Exception {
        app.call("openBluetooth");
        // With Bluetooth already on, no enable request is started.
        assertNull(shadowOf(app.activity.get()).getNextStartedActivityForResult());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app.call("openBluetooth");
        // Once Bluetooth is off, the request goes out through startActivityForResult.
        Intent asked = shadowOf(app.activity.get()).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
    }
}
