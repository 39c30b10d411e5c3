/*
 * Queued command that, after an optional pause, pushes one byte payload from the local GATT server
 * to a connected central as a characteristic notification. executeCommand ignores its gattRemote
 * argument and uses the device, server and characteristic fixed at construction. Every path except
 * a successful notifyCharacteristicChanged call ends with dequeueCommand on the PlMeshPeripheral
 * singleton.
 */
package com.ralrirex.connectedmesh.lib.peripheral;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.util.Log;

import com.ralrirex.connectedmesh.lib.util.BluetoothCommand;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

class DelayPeripheralCommand extends BluetoothCommand {

    private static final String TAG = "DelayPeripheralCommand";
    private BluetoothDevice device;
    public byte[] data;
    /**
     * Pause passed to Util.sleep before sending; zero or a negative value skips the sleep.
     */
    int delay = 0;
    private BluetoothGattServer mGattServer;
    private BluetoothGattCharacteristic mNotifyChar;

    public DelayPeripheralCommand(byte[]data,  BluetoothDevice device, BluetoothGattServer server, BluetoothGattCharacteristic ntfch, int delay){
        this.data = data;
        this.mGattServer = server;
        this.mNotifyChar = ntfch;
        this.device = device;
        this.delay = delay;
    }


    @Override
    public byte[] getdata() {
        return this.data;
    }

    @Override
    public void executeCommand(BluetoothGatt gattRemote) {

        // The sleep blocks the calling thread before any check, so a command with a null device
        // still waits the full delay.
        if( delay > 0) {
            Util.sleep(delay);
        }

        if( device == null){
            PlLog.d(TAG,"send:" + Util.byte2HexStr_haspace(data) + ", dev null");
            PlMeshPeripheral.getInstance().dequeueCommand();
            return;
        }

        PlLog.d(TAG,data.length+ " send:" + device.getAddress()+  ", data:" + Util.byte2HexStr_haspace(data));

        // Failure paths dequeue here; a sent notification leaves the queue as is.
        if(null == mNotifyChar  || mGattServer == null || !PlMeshPeripheral.getInstance().isDeviceAlive(device) ){
            PlLog.w(TAG,"send fail!");
            PlMeshPeripheral.getInstance().dequeueCommand();

        }else {
            // The payload is written into the characteristic object just before notifying; false
            // as the third argument asks for a notification, which the central does not
            // acknowledge, not an indication.
            mNotifyChar.setValue(data);
            try {
                if (!mGattServer.notifyCharacteristicChanged(device, mNotifyChar, false)) {
                    PlLog.w(TAG,"send fail!");
                    PlMeshPeripheral.getInstance().dequeueCommand();
                }
            }catch(Exception e){
                    Log.e(TAG, "notify exception", e);
                    PlMeshPeripheral.getInstance().dequeueCommand();

            }
        }
    }

}
