package com.ralrirex.insona.bluebee.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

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
        byte[] mesh = {11, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xC0, (byte) 0xFF, 0x01, 0x39, 0x30, 0, 0, 0x01};
        byte[] other = {11, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15, 0x01, 0x39, 0x30, 0, 0, 0x01};
        MainActivity.isScan = true;
        MainActivity.scanHomeList.clear();
        activity.scanCallback.onDeviceFound(light, other, -40);
        assertNull(app.event("onHomeidFound", 0));
        activity.scanCallback.onDeviceFound(light, mesh, -40);
        activity.scanCallback.onDeviceFound(light, mesh, -40);
        activity.scanCallback.onDeviceFound(light, mesh, -60);
        long found = app.events.stream().filter(e -> e[0].equals("onHomeidFound")).count();
        assertEquals(2, found);
        assertEquals(1, MainActivity.scanHomeList.size());
        assertEquals(-60, MainActivity.scanHomeList.get(0).rssi);
        MainActivity.isScan = false;
        activity.scanCallback.onDeviceFound(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("F0:AC:D7:00:00:02"), mesh, -40);
        assertEquals(found, app.events.stream().filter(e -> e[0].equals("onHomeidFound")).count());
    }

    @Test
    public void meshCallbacksBecomeTheirPayloads() throws Exception {
        MainActivity activity = app.activity.get();
        BluetoothDevice light = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("F0:AC:D7:00:00:01");
        // the product id holds the company id in its low half and the product in its high half
        activity.meshCallback.onDiscoverableDeviceFound(light, -50, 0x000205B9, 1, 1984, null, null);
        assertEquals("{\"btAddr\":\"F0:AC:D7:00:00:01\",\"rssi\":-50,\"companyId\":1465,\"productId\":2,\"level\":1,\"apperance\":1984,\"name\":\"\",\"type\":0}",
                app.event("onDiscoverableDeviceFound", 0));
        activity.meshCallback.cmdToDeviceChangeStatus("F0:AC:D7:00:00:01", (short) 0x0341, (short) 1, new byte[]{1});
        assertEquals("{\"unitMask\":1,\"data\":[1],\"opcode\":833,\"groupList\":[],\"addr\":\"F0:AC:D7:00:00:01\"}",
                app.event("onCmdChangeStatus", 0));
        activity.meshCallback.cmdToGroupsChangeStatus(Arrays.asList(5, 6), (short) 0x0341, null);
        assertEquals("{\"unitMask\":0,\"opcode\":833,\"groupList\":[5,6]}", app.event("onCmdChangeStatus", 0));
        assertFalse(activity.meshCallback.onAutoOnCheckDynamic(1, new byte[]{1, 2, 3, 4, 5, 6, 0}));
        assertEquals("{\"countrolType\":1,\"target\":[1,2,3,4,5,6,0]}", app.event("onAutoOnCheckDynamic", 0));
        activity.meshCallback.onLightDefaultTransitionTimeChanged((byte) 1, new byte[]{0x11, 0x22, 0x33, 0x44}, (byte) 0, 500);
        assertEquals(true, app.event("onLightnessRangeChanged", 0).contains("500"));
    }
}
