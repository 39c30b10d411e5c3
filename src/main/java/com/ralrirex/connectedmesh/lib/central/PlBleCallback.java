/*
 * Listener methods that report BLE events: data received or sent on a characteristic UUID, device
 * status by address, discovered characteristics, read results and MTU changes.
 */
package com.ralrirex.connectedmesh.lib.central;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Callback interface for BLE connection and data events.
 */
public interface PlBleCallback {
    void onDataReceived(byte[] data, UUID handle);

    void onDataSent(byte[] data, UUID handle);

    void onDeviceStatusChanged(String address, int status);

    void onCharFound(ArrayList<UUID> list_handle, ArrayList<UUID> list_read, ArrayList<UUID> list_write);

    void onCharRead(int status, byte[] data, UUID handle);

    void onMtuChanged(int mtu);
}
