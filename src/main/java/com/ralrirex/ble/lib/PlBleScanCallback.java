/*
 * Receives each scanned device along with its raw advertisement record and signal strength.
 */
package com.ralrirex.ble.lib;

import android.bluetooth.BluetoothDevice;

public interface PlBleScanCallback {
    void onDeviceFound(BluetoothDevice device, byte[] scanRecord, int rssi);
}
