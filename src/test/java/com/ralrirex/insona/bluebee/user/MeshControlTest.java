package com.ralrirex.insona.bluebee.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** What JS asks of the lights in a joined mesh, each reaching the light as its frame. */
public class MeshControlTest extends AppTestBase {

    @Before
    public void joinTheMesh() throws Exception {
        join();
    }

    @Test
    public void capabilityQueriesAnswerFromTheAttributeTable() throws Exception {
        // app id 0x1111, company 1465, any product: a light with on/off (2) and level (3)
        assertEquals("1", app.call("isFuncSupport", 4369, 1465, 65535, 0, 3));
        // Attribute 5 is not in that table entry, so the answer is "0"; answers are strings, not
        // booleans.
        assertEquals("0", app.call("isFuncSupport", 4369, 1465, 65535, 0, 5));
        assertEquals("1984", app.call("getApperance", 4369, 1465, 65535));
    }

    @Test
    public void addGroupsPutsTheLightInAGroup() throws Exception {
        app.call("addGroups", NODE, 0, 5);
        // Opcode 0x0018 followed by group 5.
        assertTrue(sent("18 00 05"));
    }

    @Test
    public void deviceNameSetNamesTheLight() throws Exception {
        app.call("deviceNameSet", NODE, "Lamp");
        // The name's four ASCII bytes follow opcode 0x0044.
        assertTrue(sent("44 00 4C 61 6D 70"));
        app.call("meshNameSetAll", "Home2");
        assertTrue(sent("3E 00 6D 5F 48 6F 6D 65 32"));
    }

    @Test
    public void onoffSetSwitchesTheLightAndItsStatusReachesJS() throws Exception {
        app.call("onoffSet", NODE, 0, true, 0, 0, 1);
        assertTrue(sent("41 03 01"));
        assertEquals("{\"onoff\":1,\"addr\":[17,34,51,68,0,0],\"srcType\":1,\"unitIndex\":0,\"groupList\":[]}",
                app.event("onOnoffStatus", 500));
        assertTrue(app.node.on);
    }

    @Test
    public void levelSetDimsTheLight() throws Exception {
        app.call("levelSet", NODE, 0, 1000, 0, 0, 1);
        // 1000 is 0x03E8, sent as E8 03.
        assertTrue(sent("61 03 E8 03"));
        assertEquals("{\"srcType\":1,\"addr\":[17,34,51,68,0,0],\"unitIndex\":0,\"level\":1000}",
                app.event("onLevelStatus", 500));
    }

    @Test
    public void ctlAndHslSetColourTheLight() throws Exception {
        app.call("ctlSet", NODE, 0, 1000, 3000, 0, 0, 0, 1);
        // Lightness 1000, then temperature 3000 (0x0BB8, sent as B8 0B).
        assertTrue(sent("91 03 E8 03 B8 0B"));
        app.call("hslSet", NODE, 0, 1000, 100, 200, 1);
        // hslSet's 1000, 100 and 200 go out as E8 03, 64 00 and C8 00.
        assertTrue(sent("D1 03 E8 03 64 00 C8 00"));
    }

    @Test
    public void sceneRecallRecallsAScene() throws Exception {
        app.call("sceneRecall", NODE, 0, 3, 0, 0, 1);
        assertTrue(sent("0B 03 03"));
    }

    @Test
    public void advancedSceneGetAsksForTheScenes() throws Exception {
        app.call("advancedSceneGet", NODE);
        // Only the opcode is checked for this get.
        assertTrue(sent("12 03"));
    }

    @Test
    public void lightModeControlStartsALightMode() throws Exception {
        app.call("lightModeControl", NODE, 1, 2, 1);
        assertTrue(sent("06 06 01 02"));
    }

    @Test
    public void timeSetSetsTheLightsClock() throws Exception {
        app.call("timeSet", NODE, 0, 2025, 12, 31, 23, 59, 58, 3, -5, 0);
        // 2025 is 0x07E9 (E9 07); month 12 goes out as 0B, one less; then day, hour, minute and
        // second as single bytes, then 3, and -5 as FB.
        assertTrue(sent("92 04 E9 07 0B 1F 17 3B 3A 03 FB"));
        app.call("scheduleGet", NODE, 0);
        assertTrue(sent("C0 04"));
    }

    @Test
    public void astroGetAsksForTheAstroClock() throws Exception {
        app.call("astroGet", NODE, 0);
        assertTrue(sent("F0 04"));
    }

    @Test
    public void sensorDataGetAsksTheSensor() throws Exception {
        app.call("sensorDataGet", NODE, 0, 1);
        assertTrue(sent("5B 04 01"));
    }

    @Test
    public void powerupStateGetAndBatteryCacheAsk() throws Exception {
        app.call("powerupStateGet", NODE, 0);
        // powerupStateGet and sensorDataGet share the low byte 5B; the second opcode byte, 03 or
        // 04, tells them apart.
        assertTrue(sent("5B 03"));
        app.call("getBatterCache", NODE);
        assertTrue(sent("69 00"));
    }

    @Test
    public void vendorSendSendsTheRawCommand() throws Exception {
        app.call("vendorSend", NODE, 0, 49152, addr(1, 2, 3));
        // The raw bytes 01 02 03 follow the two opcode bytes unchanged.
        assertTrue(sent("00 40 01 02 03"));
    }

    @Test
    public void pingFindsTheLight() throws Exception {
        app.call("API_clear_list");
        app.call("ping", NODE);
        assertTrue(sent("02 00"));
        // 200 ms lets the light's answer arrive before the list is read.
        app.run(200);
        app.call("allDevices");
        assertTrue(app.event("allDevices", 0).contains("\"btAddrStr\":\"F0:AC:D7:12:34:56\""));
        app.call("pingLowPower", NODE);
        assertTrue(sent("05 00"));
    }

    @Test
    public void beaconConfigConfiguresTheBeacon() throws Exception {
        app.call("beaconConfig", NODE, 100, 1, addr(1, 2));
        // Checked with frame(), not sent(): this frame puts 11 22 33 44 right after 03, not the
        // layout sent() matches, and it ends with 100 as 64 00.
        assertTrue(frame("03 11 22 33 44 11 43").endsWith("64 00 01 02 01 02"));
    }

    @Test
    public void apiGetFingerPrintAsksTheMesh() throws Exception {
        app.call("apiGetFingerPrint");
        // The whole frame is these two bytes.
        assertEquals("01 42", frame("01 42"));
    }

    @Test
    public void getIpInfoAndSetIpDhcpReachTheGateway() throws Exception {
        app.call("getIpInfo", NODE);
        assertTrue(sent("C5 05"));
        app.call("setIpDHCP", NODE, 1);
        // setIpDHCP adds its flag 1 after opcode 0x05C3.
        assertTrue(sent("C3 05 01"));
    }
}
