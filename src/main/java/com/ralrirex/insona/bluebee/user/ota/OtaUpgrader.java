package com.ralrirex.insona.bluebee.user.ota;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralrirex.ble.lib.PlBleService;
import com.ralrirex.connectedmesh.lib.util.CRC32;
import com.ralrirex.connectedmesh.lib.util.Util;
import com.ralrirex.insona.bluebee.user.api.PlBleApi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

/**
 * Firmware upgrade over the direct BLE link that PlBleApi.connect opens (PlBleService).
 * The image's size and CRC32 (little endian, 4 bytes each) go to the firmware-info
 * characteristic, then the image goes to the data characteristic in chunks of the link's payload
 * (its MTU less the 3-byte ATT header). Progress is reported after each confirmed chunk; the end
 * is status 0, a chunk not confirmed in time is status 11.
 *
 * PlBleService holds one PlBleCallback, MainActivity's, so the upgrader does not take it over: it
 * hears a write confirmed when PlBleService's command queue drains, since the queue pops a
 * command only when its write completes.
 */
public class OtaUpgrader {
    private static final String TAG = "OtaUpgrader";
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_TIMEOUT = 11;
    public static final int TYPE_TIGER = 0;
    public static final int TYPE_RABBIT = 1;
    static final long CONFIRM_TIMEOUT_MS = 3000;

    public interface Callback {
        void onFinish(int status);

        void onProgress(int realSize, int percent);
    }

    private final Context context;
    private final String deviceAddress;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String patchFilePath;
    private int type;
    private volatile boolean running;

    public OtaUpgrader(Context context, String deviceAddress, Callback callback) {
        this.context = context;
        this.deviceAddress = deviceAddress;
        this.callback = callback;
    }

    /** The image file, and which set of upgrade characteristics receives it (TYPE_TIGER or TYPE_RABBIT). */
    public void setPatchFilePath(String path, int type) {
        this.patchFilePath = path;
        this.type = type;
    }

    public int getPatchSize() {
        return patchFilePath == null ? 0 : (int) new File(patchFilePath).length();
    }

    public void start(boolean enable) {
        if (!enable || running) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                upgrade();
            }
        }, TAG).start();
    }

    public void stop() {
        running = false;
    }

    private void upgrade() {
        byte[] image;
        try {
            image = Files.readAllBytes(new File(patchFilePath).toPath());
        } catch (IOException e) {
            Log.e(TAG, "read " + patchFilePath + ": " + e);
            finish(STATUS_TIMEOUT);
            return;
        }
        UUID service = type == TYPE_RABBIT ? PlBleApi.UUID_RABBIT_DFU_SERVICE : PlBleApi.UUID_TIGER_SERVICE;
        UUID infoService = type == TYPE_RABBIT ? PlBleApi.UUID_RABBIT_OTA_SERVICE : PlBleApi.UUID_TIGER_SERVICE;
        UUID info = type == TYPE_RABBIT ? PlBleApi.UUID_RABBIT_UPGRADE_FW_INFO : PlBleApi.UUID_TIGER_UPGRADE_FW_INFO;
        UUID data = type == TYPE_RABBIT ? PlBleApi.UUID_RABBIT_UPGRADE_DATA : PlBleApi.UUID_TIGER_UPGRADE_DATA;

        CRC32 crc = new CRC32();
        crc.update(image, image.length);
        byte[] fwInfo = new byte[8];
        Util.int2byte(image.length, fwInfo, 0);
        Util.int2byte(crc.getValue(), fwInfo, 4);
        Log.d(TAG, "upgrade " + deviceAddress + ": " + image.length + " bytes, info " + Util.byte2HexStr(fwInfo));
        if (!send(fwInfo, infoService, info)) {
            finish(STATUS_TIMEOUT);
            return;
        }
        int chunk = PlBleApi.BLE_MTU_SIZE;
        for (int offset = 0; offset < image.length && running; offset += chunk) {
            int end = Math.min(offset + chunk, image.length);
            if (!send(Arrays.copyOfRange(image, offset, end), service, data)) {
                finish(STATUS_TIMEOUT);
                return;
            }
            final int realSize = end;
            final int percent = (int) (100L * end / image.length);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(realSize, percent);
                }
            });
        }
        finish(STATUS_SUCCESS);
    }

    /** Writes one packet and waits until the link confirms it. */
    private boolean send(byte[] packet, UUID service, UUID characteristic) {
        PlBleService ble = PlBleService.getInstance();
        if (ble == null || ble.sendPacket(packet, 0, false, service, characteristic) != Util.PL_OK) {
            return false;
        }
        long deadline = System.currentTimeMillis() + CONFIRM_TIMEOUT_MS;
        while (ble.curCommandSize() > 0) {
            if (!running || System.currentTimeMillis() > deadline) {
                return false;
            }
            Util.sleep(5);
        }
        return true;
    }

    /** Reports the end once; after stop() nothing more is reported. */
    private void finish(final int status) {
        if (!running) {
            return;
        }
        running = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish(status);
            }
        });
    }
}
