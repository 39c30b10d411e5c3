/*
 * Holds a Bluetooth device's name and address, copied from a BluetoothDevice when constructed.
 */
package com.ralrirex.ble.lib;

import android.bluetooth.BluetoothDevice;

public class BlueDevice {

    public BlueDevice() {

    }

    public BlueDevice(BluetoothDevice device)
    {
        name = device.getName();
        address = device.getAddress();
    }

    public String name;
    public String address;
}
