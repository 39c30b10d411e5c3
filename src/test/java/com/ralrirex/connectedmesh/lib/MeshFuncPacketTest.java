package com.ralrirex.connectedmesh.lib;

import static org.junit.Assert.assertEquals;

import com.ralrirex.connectedmesh.lib.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** How MeshFunc lays out a unit control packet, the body of every command to a light. */
@RunWith(RobolectricTestRunner.class)
public class MeshFuncPacketTest {

    @Test
    public void unitControlPacketsCarryUnitSourceOpcodeAndPayload() {
        Robolectric.buildService(MeshService.class).create();
        byte[] data = new byte[207];
        byte[] vaddr = {0x11, 0x22, 0x33, 0x44};

        // a unit mask and a virtual source address (sub type 1)
        short len = MeshFunc.getInstance().GenUnitControlPacket(data, 0x0001, (byte) 0, (byte) 1, vaddr, (short) 0x0341, new byte[]{1}, (short) 1);
        assertEquals("00 01 00 00 01 11 22 33 44 41 03 01", Util.byte2HexStr_haspace(data, 0, len).trim().toUpperCase());

        // units mode (bit 30) names one unit; a Bluetooth address source (sub type 2) takes 6 bytes
        byte[] mac = {1, 2, 3, 4, 5, 6};
        len = MeshFunc.getInstance().GenUnitControlPacket(data, 0x40000002, (byte) 0, (byte) 2, mac, (short) 0x0360, null, (short) 0);
        assertEquals("09 01 02 00 02 01 02 03 04 05 06 60 03", Util.byte2HexStr_haspace(data, 0, len).trim().toUpperCase());

        // a payload that would not fit in one 207-byte packet is refused
        byte[] big = new byte[200];
        Arrays.fill(big, (byte) 7);
        assertEquals(0, MeshFunc.getInstance().GenUnitControlPacket(data, 1, (byte) 0, (byte) 2, mac, (short) 1, big, (short) 200));
    }
}
