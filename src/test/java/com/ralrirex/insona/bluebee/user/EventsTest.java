/*
 * Calls MainActivity's scan and mesh callbacks directly, and feeds relayed frames through
 * appLayerRecvData, to check which callbacks become events for JS and the JSON each carries. The
 * static scan state (isScan, scanHomeList) is set by hand, so the scan test does not depend on a
 * real scan.
 */
package com.ralrirex.insona.bluebee.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;

import java.util.Arrays;

/** MainActivity's rules for turning the libraries' callbacks into events for JS. */
public class EventsTest extends AppTestBase {

    @Test
    public void scanEventsComeOnlyFromMeshAdvertsAndOncePerChange() throws Exception {
        MainActivity activity = app.activity.get();
        BluetoothDevice light = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("F0:AC:D7:00:00:01");
        // The two adverts differ only in bytes 2 to 5, so those bytes alone decide whether an
        // advert counts as a mesh advert.
        byte[] mesh = {11, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xC0, (byte) 0xFF, 0x01, 0x39, 0x30, 0, 0, 0x01};
        byte[] other = {11, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15, 0x01, 0x39, 0x30, 0, 0, 0x01};
        MainActivity.isScan = true;
        MainActivity.scanHomeList.clear();
        activity.scanCallback.onDeviceFound(light, other, -40);
        // The non-mesh advert gives no event.
        assertNull(app.event("onHomeidFound", 0));
        activity.scanCallback.onDeviceFound(light, mesh, -40);
        activity.scanCallback.onDeviceFound(light, mesh, -40);
        // Three mesh adverts from the one light give two events, one per change: the first
        // sighting and the move to -60 are changes, and the repeat at -40 is not.
        activity.scanCallback.onDeviceFound(light, mesh, -60);
        long found = app.events.stream().filter(e -> e[0].equals("onHomeidFound")).count();
        assertEquals(2, found);
        assertEquals(1, MainActivity.scanHomeList.size());
        // The light is kept once, and its entry is updated in place to the last signal strength.
        assertEquals(-60, MainActivity.scanHomeList.get(0).rssi);
        MainActivity.isScan = false;
        // With isScan off, even a new light's mesh advert adds no event.
        activity.scanCallback.onDeviceFound(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("F0:AC:D7:00:00:02"), mesh, -40);
        assertEquals(found, app.events.stream().filter(e -> e[0].equals("onHomeidFound")).count());
    }

    @Test
    public void meshCallbacksBecomeTheirPayloads() throws Exception {
        MainActivity activity = app.activity.get();
        BluetoothDevice light = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("F0:AC:D7:00:00:01");
        // the product id holds the company id in its low half and the product in its high half
        activity.meshCallback.onDiscoverableDeviceFound(light, -50, 0x000205B9, 1, 1984, null, null);
        // 0x000205B9 splits into low half 0x05B9 = 1465 and high half 2; the null name and type
        // become "" and 0.
        assertEquals("{\"btAddr\":\"F0:AC:D7:00:00:01\",\"rssi\":-50,\"companyId\":1465,\"productId\":2,\"level\":1,\"apperance\":1984,\"name\":\"\",\"type\":0}",
                app.event("onDiscoverableDeviceFound", 0));
        activity.meshCallback.cmdToDeviceChangeStatus("F0:AC:D7:00:00:01", (short) 0x0341, (short) 1, new byte[]{1});
        assertEquals("{\"unitMask\":1,\"data\":[1],\"opcode\":833,\"groupList\":[],\"addr\":\"F0:AC:D7:00:00:01\"}",
                app.event("onCmdChangeStatus", 0));
        activity.meshCallback.cmdToGroupsChangeStatus(Arrays.asList(5, 6), (short) 0x0341, null);
        // With null data the event has no data key, unit mask 0 and no address.
        assertEquals("{\"unitMask\":0,\"opcode\":833,\"groupList\":[5,6]}", app.event("onCmdChangeStatus", 0));
        // The callback answers false and still forwards the control type and target.
        assertFalse(activity.meshCallback.onAutoOnCheckDynamic(1, new byte[]{1, 2, 3, 4, 5, 6, 0}));
        assertEquals("{\"countrolType\":1,\"target\":[1,2,3,4,5,6,0]}", app.event("onAutoOnCheckDynamic", 0));
        activity.meshCallback.onLightDefaultTransitionTimeChanged((byte) 1, new byte[]{0x11, 0x22, 0x33, 0x44}, (byte) 0, 500);
        assertEquals(true, app.event("onLightnessRangeChanged", 0).contains("500"));
        // a shared home comes as home id and password in hex; JS gets them as switchNet takes them
        activity.meshCallback.onHomeidShareRecv("3930000031323334");
        // 39 30 00 00, read low byte first, is 0x3039 = 12345, and 31 32 33 34 are the characters
        // of 1234.
        assertTrue(app.event("onHomeidFound", 0).matches(".*\"homeid\":\"12345\".*\"password\":\"1234\".*"));
    }

    @Test
    public void answersReachJSAsTheirPayloadsOrTheirValues() throws Exception {
        join();
        // from the light, as a gateway passes them on: power-up state (035F), IP setting (05C1), schedule status (04C7)
        app.call("appLayerRecvData", addr(3, 0, 0, 0, 0, 0x20, 0, 1, 0, 0, 1, 0x11, 0x22, 0x33, 0x44, 0x5F, 3, 1, 2));
        // Opcode bytes 5F 03 give 0x035F; payload 1, 2 becomes onoff 1 and nsse [2]; the source
        // bytes 0x11 to 0x44 show as 17, 34, 51, 68, padded with two zeros.
        assertEquals("{\"result\":1,\"unicast\":[17,34,51,68,0,0],\"sar\":0,\"onoff\":1,\"nsse\":[2]}",
                app.event("onPowerupStateChanged", 200));
        app.call("appLayerRecvData", addr(3, 0, 0, 0, 0, 0x20, 0, 1, 0, 0, 1, 0x11, 0x22, 0x33, 0x44, 0xC1, 5,
                192, 168, 1, 10, 255, 255, 255, 0, 192, 168, 1, 1));
        // ip holds signed bytes, so 192 arrives as -64, 168 as -88 and 255 as -1.
        assertEquals("{\"srcType\":1,\"addr\":[17,34,51,68,0,0],\"status\":0,\"ip\":[-64,-88,1,10,-1,-1,-1,0,-64,-88,1,1]}",
                app.event("onIpStatus", 200));
        app.call("appLayerRecvData", addr(3, 0, 0, 0, 0, 0x20, 0, 1, 0, 0, 1, 0x11, 0x22, 0x33, 0x44, 0xC7, 4, 2));
        // The single payload byte 2 becomes the status of an onDeviceStatus event.
        assertEquals("{\"srcType\":1,\"addr\":[17,34,51,68,0,0],\"status\":2}", app.event("onDeviceStatus", 200));
    }
}
