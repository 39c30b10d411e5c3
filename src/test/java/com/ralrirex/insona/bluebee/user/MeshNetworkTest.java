package com.ralrirex.insona.bluebee.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.central.PlMeshCentral;

import org.junit.Test;

/** The mesh network, its switches, relayed data, scans, devices and snapshots. */
public class MeshNetworkTest extends AppTestBase {

    @Test
    public void switchNetJoinsAndExitNetLeaves() throws Exception {
        join();
        // Joining also reports status 6 along the way.
        assertTrue(output.toString().contains("event onBleStatusChanged {\"addr\":\"\",\"status\":6}"));
        // 01 20 is the first frame the light receives.
        assertEquals("01 20", app.node.received.get(0));
        app.call("exitNet");
        app.run(200);
        assertEquals("{\"addr\":\"\",\"status\":5}", app.event("onBleStatusChanged", 0));
        // exitNet reports status 5 and clears the service's connection flag.
        assertFalse(MeshService.connection_st);
    }

    @Test
    public void switchNetWithoutIdOrPasswordDoesNothing() throws Exception {
        // MESH_ID is cleared first, so a value left by an earlier test cannot pass the check.
        MainActivity.MESH_ID = "";
        app.call("switchNet", "", "1234", "Home", true);
        app.call("switchNet", "12345", "", "Home", true);
        app.run(500);
        assertEquals("", MainActivity.MESH_ID);
        // Neither call may send anything to the light or set the mesh id.
        assertTrue(app.node.received.isEmpty());
    }

    @Test
    public void librarySwitchesReachTheLibrary() throws Exception {
        app.call("setlibClearList", false);
        app.call("useSyncCmd", true);
        app.call("setDeviceNum", 3);
        assertFalse(MeshService.libClearList);
        assertTrue(MeshService.useSyncCmd);
        assertEquals(3, MeshService.device_num);
        // These switches are static, so libClearList is set back to true before the test ends.
        app.call("setlibClearList", true);
    }

    @Test
    public void relayedDataIsHandledAsReceivedData() throws Exception {
        join();
        // an on/off status from the light, as a gateway would pass it on
        app.call("appLayerRecvData", addr(3, 0, 0, 0, 0, 0x20, 0, 1, 0, 0, 1, 0x11, 0x22, 0x33, 0x44, 0x44, 3, 1));
        assertEquals("{\"onoff\":1,\"addr\":[17,34,51,68,0,0],\"srcType\":1,\"unitIndex\":0,\"groupList\":[]}",
                app.event("onOnoffStatus", 200));
        // the same status in two segments, after a transfer whose second segment was lost
        app.events.clear();
        app.call("appLayerRecvData", addr(4, 4, 0x21, 3, 0, 0, 0, 0));
        app.call("appLayerRecvData", addr(4, 4, 0x21, 3, 0, 0, 0, 0, 0x20, 0, 1, 0, 0));
        // The first 0x21 call stands for a transfer whose second segment never came; the next 0x21
        // starts again and 0x22 completes it, so the event carries onoff 0 from that final
        // segment.
        app.call("appLayerRecvData", addr(4, 4, 0x22, 1, 0x11, 0x22, 0x33, 0x44, 0x44, 3, 0));
        assertEquals("{\"onoff\":0,\"addr\":[17,34,51,68,0,0],\"srcType\":1,\"unitIndex\":0,\"groupList\":[]}",
                app.event("onOnoffStatus", 200));
    }

    @Test
    public void scanNetFindsTheLightsNetwork() throws Exception {
        app.call("scanNet");
        // The light's advert names home 12345 within 500 ms.
        String found = app.event("onHomeidFound", 500);
        assertNotNull(found);
        assertTrue(found.contains("\"homeid\":\"12345\""));
        assertEquals(1, MainActivity.scanHomeList.size());
        app.call("stopScanNet", 1);
        // stopScanNet clears MainActivity.isScan, which gates scan events.
        assertFalse(MainActivity.isScan);
    }

    @Test
    public void scanDeviceLooksForDiscoverableLightsAndPhoneInMeshConfiguresOne() throws Exception {
        join();
        app.call("scanDevice");
        assertEquals(3, PlMeshCentral.getInstance().g_scan_type);
        app.call("scanStopDevice");
        // scanDevice sets the central's scan type to 3, and stopping returns it to 0.
        assertEquals(0, PlMeshCentral.getInstance().g_scan_type);
        app.call("phoneInMesh", NODE, 0, 1);
        assertTrue(sent("50 00 01 00"));
    }

    @Test
    public void addSingleDeviceGivesTheLightTheMeshAndItsPassword() throws Exception {
        join();
        app.call("addSingleDevice", "F0:AC:D7:12:34:56");
        // After 01 22 come 39 30 00 00 (12345, low byte first) and 31 32 33 34 (1234), the id and
        // password join() used.
        assertEquals("01 22 39 30 00 00 31 32 33 34 A6 33 01", frame("01 22"));
        assertEquals("{\"status\":0,\"addr\":\"F0:AC:D7:12:34:56\"}", app.event("onDeviceAddStatus", 500));
    }

    @Test
    public void deleteDeviceTellsTheLightToLeave() throws Exception {
        join();
        app.call("deleteDevice", NODE, 0, 1);
        // The password 1234 follows opcode 0x0034, and the phone marks itself to rejoin.
        assertTrue(sent("34 00 31 32 33 34"));
        assertTrue(MainActivity.needReJoin);
        app.call("exitDevice", NODE);
        assertTrue(sent("30 00 01"));
    }

    @Test
    public void allDevicesSendsTheListOnceUntilItChanges() throws Exception {
        join();
        app.call("allDevices");
        String list = app.event("allDevices", 0); 
        // The record shows the light's Bluetooth address and the virtual address 0x11 to 0x44 as
        // 17, 34, 51, 68.
        assertTrue(list.contains("\"btAddrStr\":\"F0:AC:D7:12:34:56\""));
        assertTrue(list.contains("\"vAddr\":[17,34,51,68]"));
        int events = app.events.size();
        app.call("allDevices");
        // An unchanged list raises no new event.
        assertEquals(events, app.events.size());
        app.call("API_clear_list");
        app.call("allDevices");
        // After API_clear_list the list is sent again, now empty.
        assertEquals("[]", app.event("allDevices", 0));
    }

    @Test
    public void addressArraysMustHoldAnAddress() throws Exception {
        join();
        int frames = app.node.received.size();
        app.call("onoffSet", addr(), 0, true, 0, 0, 1);
        app.call("levelSet", null, 0, 100, 0, 0, 1);
        app.call("vendorSend", addr(), 0, 1, addr(1));
        app.run(300);
        // An empty or null address array sends no frame and raises no status, for the on/off,
        // level and vendor commands alike.
        assertEquals(frames, app.node.received.size());
        assertNull(app.event("onOnoffStatus", 0));
    }
}
