/*
 * Base listener for a device's events: characteristic data received, sent or read, discovered
 * UUIDs, connection and bond status, MTU and name changes. Every method is empty, so subclasses
 * override only what they need.
 */
package com.ralrirex.ble.lib;

import java.util.ArrayList;
import java.util.UUID;

public abstract class PlBleCallback {

    public void onDataReceived(byte[] value, UUID cuuid) {

    }

    public void onDataSent(byte[] value, UUID cuuid) {

    }

    public void onCharFound(ArrayList<UUID> serviceUuidList,
                            ArrayList<UUID> readCharUuidList,
                            ArrayList<UUID> writeCharUuidList) {
    }

    public void onCharRead(int status, byte[] value, UUID cuuid) {

    }

    public void onDeviceStatusChanged(String device, int status) {

    }

    public void onBondStatusChanged(String device, int status){

    }

    public  void onMtuChanged(int mtu) {

    }

    public void onDeviceNameChanged(boolean ok) {

    }

}
