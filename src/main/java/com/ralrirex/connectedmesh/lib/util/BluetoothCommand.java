/*
 * Base for queued GATT operations; by default execution does nothing and data is null.
 */
package com.ralrirex.connectedmesh.lib.util;

import android.bluetooth.BluetoothGatt;

public abstract class BluetoothCommand {

    public void executeCommand(BluetoothGatt bluetoothGatt) {

    }

    public byte[] getdata() {

        return null;
    }
}
