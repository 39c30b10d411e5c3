package com.ralrirex.insona.bluebee.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Names and themes kept in the mesh's storage. */
public class StorageJobTest extends AppTestBase {

    @Test
    public void storedNamesGoToTheMeshAndComeBackToJS() throws Exception {
        join();
        app.call("storeDeviceName", NODE, "F0:AC:D7:12:34:56", "Lamp");
        // The name frame is addressed to the node's vaddr 11 22 33 44 and ends with the name's
        // bytes.
        assertTrue(frame("03 11 22 33 44 20").endsWith("4C 61 6D 70"));
        app.call("allStoreDeviceNames");
        assertTrue(app.event("allStoreDeviceNames", 0).contains("\"F0:AC:D7:12:34:56\":{\"unitNames\":{},\"swGroups\":[],\"name\":\"Lamp\""));
        app.call("setGroupName", 0, 5, "Kitchen");
        assertTrue(sent("66 00 02 05"));
        // Storage status reports the group write with an empty mac and sid and vid of -1.
        assertEquals("{\"status\":1,\"mac\":\"\",\"sid\":-1,\"vid\":-1,\"sceneVersion\":0}", app.event("onStorageStatus", 200));
        app.call("setTheme", 0, 7, 5);
        assertTrue(sent("66 00 06 C8"));
    }
}
