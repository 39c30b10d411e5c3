package com.ralrirex.insona.bluebee.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralrirex.connectedmesh.lib.util.CRC32;
import com.ralrirex.connectedmesh.lib.util.Util;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** The direct GATT link and the OTA upgrade over it. */
public class DirectLinkTest extends AppTestBase {
    /**
     * Characteristic UUIDs the light records writes under: command, OTA data and firmware info.
     */
    static final String CMD = "a3dd50bf-f7a7-4e99-838e-570a086c661b";
    static final String DATA = "a2e86c7a-d961-4091-b74f-2409e72efe26";
    static final String FW_INFO = "a47f7608-2e2d-47eb-913b-75d4edc4de4b";

    @Before
    public void connectTheLight() throws Exception {
        app.call("connect", "F0:AC:D7:12:34:56", "tiger");
        // Status 2 with the address marks the link as up; every test starts from there.
        waitFor(() -> output.toString().contains("{\"status\":2,\"btAddr\":\"F0:AC:D7:12:34:56\"}"));
    }

    @Test
    public void connectFindsTheCharacteristicsAndSendPacketWrites() throws Exception {
        String found = app.event("onCharFound", 0);
        assertNotNull(found);
        // Found characteristics come back with upper-case UUIDs.
        assertTrue(found.contains("A2E86C7A-D961-4091-B74F-2409E72EFE26"));
        // sendPacket returns 0 once written, and the light logs the UUID followed by 01 02 03.
        assertEquals(0, app.call("sendPacket", addr(1, 2, 3), 0, false, "ae5d1e47-5c13-43a0-8635-82ad38a1381f", CMD));
        assertEquals(CMD + " 01 02 03", frame(CMD));
        // no such characteristic: nothing is sent
        assertEquals(1, app.call("sendPacket", addr(1), 0, false, "ae5d1e47-5c13-43a0-8635-82ad38a1381f", FW_INFO.replace('a', 'b')));
        app.call("disconnect", "F0:AC:D7:12:34:56");
        // Disconnecting reports status 1 for the same address.
        assertEquals("{\"status\":1,\"btAddr\":\"F0:AC:D7:12:34:56\"}", app.event("onTouchStatus", 200));
    }

    private File image(int size) throws Exception {
        byte[] image = new byte[size];
        for (int i = 0; i < size; i++) {
            // i*7 wraps modulo 256, so the bytes vary and a misplaced chunk would show in the
            // comparison.
            image[i] = (byte) (i * 7);
        }
        File file = new File(MainApplication.getContext().getFilesDir(), "fw.bin");
        Files.write(file.toPath(), image);
        return file;
    }

    @Test
    public void otaUpdateSendsTheImageInChunksAndFinishes() throws Exception {
        File file = image(600);
        app.call("otaUpdate", file.getParent() + "/", "fw.bin", 0);
        waitFor(() -> output.toString().contains("onOtaStatus {\"status\":0,"));
        // Both a status 16 report with all 600 bytes sent and a status 0 report at zero progress
        // must appear.
        assertTrue(output.toString().contains("{\"status\":16,\"percent\":100,\"realSize\":600,\"totalSize\":600}"));
        assertTrue(output.toString().contains("{\"status\":0,\"percent\":0,\"realSize\":0,\"totalSize\":600}"));

        byte[] image = Files.readAllBytes(file.toPath());
        CRC32 crc = new CRC32();
        crc.update(image, image.length);
        byte[] info = new byte[8];
        Util.int2byte(600, info, 0);
        Util.int2byte(crc.getValue(), info, 4);
        // The info write is 8 bytes: the image size at offset 0 and its CRC32 at offset 4, each
        // written by int2byte.
        assertEquals(FW_INFO + " " + Util.byte2HexStr_haspace(info).trim().toUpperCase(), frame(FW_INFO));
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        int chunks = 0;
        for (String f : app.node.received) {
            if (f.startsWith(DATA)) {
                sent.write(Util.hexStringToBytes(f.substring(DATA.length())));
                chunks++;
            }
        }
        assertEquals(3, chunks); // 259, 259 and 82 bytes
        // Joined in order, the chunk payloads must equal the file byte for byte.
        assertArrayEquals(image, sent.toByteArray());
    }

    @Test
    public void otaUpdateTimesOutWhenAChunkIsNotConfirmed() throws Exception {
        File file = image(300);
        // With writes left unconfirmed, no chunk completes, so the upload ends in status 11 at 0
        // of 300 bytes.
        app.node.stopConfirmingWrites();
        app.call("otaUpdate", file.getParent() + "/", "fw.bin", 0);
        waitFor(() -> output.toString().contains("onOtaStatus {\"status\":11,"));
        assertTrue(output.toString().contains("{\"status\":11,\"percent\":0,\"realSize\":0,\"totalSize\":300}"));
    }
}
