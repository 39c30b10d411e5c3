/*
 * Queued GATT operation that reads or writes one characteristic, optionally after sleeping. The
 * first constructor builds a read, and the second builds a write carrying data and a delay.
 * executeCommand resolves the service and then the characteristic on the given connection, logging
 * and returning if either is missing, then sleeps and issues the request. Results arrive later
 * through the platform's asynchronous GATT callbacks, not from this method.
 */
package com.ralrirex.ble.lib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.ralrirex.connectedmesh.lib.util.BluetoothCommand;

import java.util.UUID;

final class DelayCommand extends BluetoothCommand{

    private static final String TAG = "DelayCommand";

    BluetoothDevice device = null;
    UUID serviceUuid = null;
    UUID characteristicUuid = null;
    public byte[] data = null;
    int delay = 0;
    boolean withResponse;
    boolean read;

    public DelayCommand(BluetoothDevice bluetoothDevice, UUID serviceUuid, UUID characteristicUuid) {
        this.device = bluetoothDevice;
        this.characteristicUuid = characteristicUuid;
        this.serviceUuid = serviceUuid;
        withResponse = true;
        delay = 0;

        read = true;
    }

    public DelayCommand(byte[] data, BluetoothDevice bluetoothDevice, int delay, boolean withResponse, UUID serviceUuid, UUID characteristicUuid) {
        this.data = data;
        this.device = bluetoothDevice;
        this.characteristicUuid = characteristicUuid;
        this.serviceUuid = serviceUuid;
        this.withResponse = withResponse;
        this.delay = delay;

        read = false;
    }

    @Override
    public final byte[] getdata(){
        return data;
    }

    @Override
    public final void executeCommand(BluetoothGatt bluetoothGatt) {
        if (bluetoothGatt == null)
        {
            Util.print(TAG,"lost connection");
            return;
        }

        BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
        if (service == null) {
            Util.print(TAG, "service not found!");
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            Util.print(TAG, "char not found!");
            return;
        }

        // The sleep comes after both lookups, so a missing service or characteristic never costs
        // the delay.
        if(delay>0)
        {
            Util.sleep(delay);
        }

        if (read) {
            bluetoothGatt.readCharacteristic(characteristic);
        } else {
            // The value must be stored before writeCharacteristic, which sends whatever the
            // characteristic currently holds.
            characteristic.setValue(data);
            if (withResponse){
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            } else {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }
            bluetoothGatt.writeCharacteristic(characteristic);
        }
    }
}
