/*
 * Holds one queued Bluetooth write: it optionally waits, logs the payload, then writes it to one
 * characteristic of the connected GATT server. Each failure path calls dequeueCommand on the
 * mPlBleService shared through the PlMeshCentral singleton, so later commands are not stuck behind
 * this one. A write that starts leaves the command queued here.
 */
package com.ralrirex.connectedmesh.lib.central;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BluetoothCommand;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.UUID;

class DelayCentralCommand extends BluetoothCommand {
    private static final String TAG = "DelayCentralCommand";
    /**
     * Payload sent as the characteristic value; it must be non-empty because executeCommand reads
     * data[0].
     */
    public byte[] data;
    BluetoothDevice remoteDevice;
    UUID characteristic;
    UUID service;
    boolean no_resp = false;
    int delay = 0;

    public DelayCentralCommand(byte[] data, BluetoothDevice remoteDevice, int delay, boolean no_resp, UUID service, UUID characteristic) {
        this.data = data;
        this.remoteDevice = remoteDevice;
        this.characteristic = characteristic;
        this.service = service;
        this.no_resp = no_resp;
        this.delay = delay;
    }

    @Override
    public byte[] getdata() {
        return data;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void executeCommand(BluetoothGatt gatt) {
        // Util.sleep blocks the executing thread before the write, so the wait also delays every
        // queued command after it; zero or negative skips it.
        if (delay > 0) Util.sleep(delay);
        PlLog.d(TAG, "send " + data.length + ", " + Util.byte2HexStr_haspace(data));
        // Payloads starting with byte 0x06 are also copied to the test log under
        // MeshService.test_func.
        if (data[0] == 0x06) {
            MeshService.getInstance();
            TestLog.writeData(MeshService.test_func, "#  #   send " + Util.byte2HexStr_haspace(data));
        }

        // A null gatt means no connection, so nothing is written and the queue moves on.
        if (gatt == null) {
            PlLog.e(TAG, "lost connection");
            if (null != PlMeshCentral.getInstance().mPlBleService) {
                PlMeshCentral.getInstance().mPlBleService.dequeueCommand();
            }
            return;
        }

        BluetoothGattService service = gatt.getService(this.service);
        if (service == null) {
            PlLog.e(TAG, "service not found!");
            if (null != PlMeshCentral.getInstance().mPlBleService) {
                PlMeshCentral.getInstance().mPlBleService.dequeueCommand();
            }
            return;
        }

        BluetoothGattCharacteristic charac = service.getCharacteristic(this.characteristic);
        if (charac == null) {
            PlLog.e(TAG, "char not found!");
            if (null != PlMeshCentral.getInstance().mPlBleService) {
                PlMeshCentral.getInstance().mPlBleService.dequeueCommand();
            }
            return;
        }


        charac.setValue(data);
        // With no_resp the remote device sends no acknowledgement of the write; otherwise the
        // default acknowledged write is used.
        if (no_resp) {
            charac.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        } else {

            charac.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }

        // A false return means the write never began, so no completion can follow and the command
        // is dequeued at once.
        if (!gatt.writeCharacteristic(charac)) {
            PlLog.e(TAG, "write not started!");
            if (null != PlMeshCentral.getInstance().mPlBleService) {
                PlMeshCentral.getInstance().mPlBleService.dequeueCommand();
            }
        }
    }

}
