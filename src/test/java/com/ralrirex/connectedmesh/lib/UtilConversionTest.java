/*
 * Checks Util's hex-text and byte conversions against fixed values, including a 16-bit round trip.
 */
package com.ralrirex.connectedmesh.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrirex.connectedmesh.lib.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilConversionTest {

    @Test
    public void hexAndByteConversionsRoundTrip() {
        // Colons and spaces both separate hex pairs, and ff comes back as the signed byte -1.
        byte[] bytes = Util.hexStringToBytes("01:0a ff");
        assertArrayEquals(new byte[]{1, 10, -1}, bytes);
        assertEquals("010AFF", Util.byte2HexStr(bytes).toUpperCase());
        assertNull(Util.hexStringToBytes(""));
        byte[] data = new byte[4];
        Util.short2byte((short) 0x1234, data, 1);
        assertEquals(0x1234, Util.byte2short(data, 1));
        // short2byte writes the low byte first: 0x1234 at offset 1 leaves 34 then 12.
        assertTrue(Util.byte_equal(new byte[]{0x34, 0x12}, data, 1, 2));
    }
}
