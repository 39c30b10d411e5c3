package com.ralrirex.ble.lib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

/**
 * The helpers of the BLE library: the mesh library's Util (result codes, UUIDs, conversions,
 * sleep) and the four that only this library uses.
 */
public class Util extends com.ralrirex.connectedmesh.lib.util.Util {

    /**
     * The context whose files folder PlLog writes into; file logging stays off while it is null.
     */
    public static Context logfile_context = null;
    public static boolean filelog_enable = false;

    public static boolean get_filelog_enable() {
        return filelog_enable;
    }

    public static void print(String tag, String msg) {
        Log.d(tag, msg);
        PlLog.d(tag + ": " + msg);
    }

    /**
     * Drops the bond through the hidden BluetoothDevice.removeBond().
     */
    public static void unpairDevice(BluetoothDevice device) {
        try {
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            Log.e("Util", "unpairDevice " + e);
        }
    }
}
