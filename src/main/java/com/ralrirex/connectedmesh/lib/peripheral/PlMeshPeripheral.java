/*
 * Runs the local side of a BLE GATT server for a mesh link. setupServices publishes one primary
 * service with a read/write characteristic that takes incoming data and a notify characteristic
 * that carries outgoing data. Connection callbacks sort peers into at most one main device
 * (remote_device and meshDevAddrStr, set by handleWelcome) and a list of backup devices. Writes
 * from the main device go to MeshCommon.processMeshPDU, while backups get a short password/welcome
 * exchange handled here. Outgoing packets go through sendPacket into a queue drained by a
 * single-thread executor; a one-permit semaphore, released in onNotificationSent, keeps one
 * notification in flight at a time.
 */
package com.ralrirex.connectedmesh.lib.peripheral;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.util.Log;

import com.ralrirex.connectedmesh.lib.MeshCommon;
import com.ralrirex.connectedmesh.lib.MeshJoinMethod;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.storage.StoragePingCheck;
import com.ralrirex.connectedmesh.lib.util.BluetoothCommand;
import com.ralrirex.connectedmesh.lib.util.FingerPrint;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import com.ralrirex.connectedmesh.lib.util.UtilLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Extends the platform GATT server callback so the Bluetooth stack calls the overrides below; the
 * annotation silences the permission lint for the guarded Bluetooth calls.
 */
@SuppressWarnings("MissingPermission")
public class PlMeshPeripheral extends BluetoothGattServerCallback {
    private static final String TAG = "PlMeshPeripheral";

    /**
     * Reads and writes are routed by UUID equality against these strings, so a peer must use
     * exactly these values.
     */
    private static final String MESH_SERVICE = "0000ffd0-0000-1000-8000-00805f9b34fb";
    private static final String WRITE_READ_CHAR = "0000ffd1-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_CHAR = "0000ffd2-0000-1000-8000-00805f9b34fb";

    /**
     * Fixed bytes returned for every read of the two characteristics, whatever value the
     * characteristic objects hold at that time.
     */
    private final byte[] char_write_read_default_value = new byte[]{0x44};
    private final byte[] char_notify_default_value = new byte[]{0x66};
    /**
     * Sent back unchanged for any descriptor read.
     */
    private final byte[] DESCRIPTOR_VALUE = new byte[]{0x01, 0x00};

    /**
     * Set by setupServices and used for every response and queued notification, so setupServices
     * must run before any callback or send.
     */
    private static BluetoothGattServer mGattServer;

    private static BluetoothGattService mesh_service;
    private static BluetoothGattCharacteristic mesh_char_write_read;
    /**
     * Public and shared: clear sets its value before notifying, and each queued command is handed
     * this object.
     */
    public static BluetoothGattCharacteristic mesh_char_notify;
    private static BluetoothGattDescriptor mesh_descriptor;

    /**
     * Receive credit for flow control: processFlowControl takes one per call and refills it to
     * local_size after sending credit back.
     */
    public static int local_buffer_size = 100;
    private static int local_size = 100;
    /**
     * Credit granted by the main device, summed in handleFlowControlPacket and reset to 0 when the
     * main device goes away.
     */
    public static int remote_buffer_size = 0;

    /**
     * Main device; non-null only from handleWelcome until its disconnect or btOffDisconnectedAll.
     */
    public static MeshCommon.MeshDevice remote_device;
    /**
     * Connected mesh peers that are not the main device, matched by address string; handleWelcome
     * moves one out when it becomes main.
     */
    public static List<MeshCommon.MeshDevice> MeshBackupDevList = new ArrayList<MeshCommon.MeshDevice>();
    /**
     * Address of the main device, empty when there is none; the callbacks test emptiness and
     * equality with this string rather than remote_device.
     */
    private String meshDevAddrStr = "";
    /**
     * Four bytes filled by handlePingResponse and restored from initalRemoteVaddr on every
     * main-device teardown.
     */
    static byte[] remote_vaddr = new byte[]{0, 0, 0, 0};
    private byte[] initalRemoteVaddr = new byte[]{0, 0, 0, 0};

    /**
     * While this is 1, new connections are not recorded and characteristic writes are only
     * acknowledged; nothing in this class changes it.
     */
    public int peripheralAppConnectionStatus = 1;

    /**
     * True when the address matches the main device or any backup entry.
     */
    public boolean isDeviceAlive(BluetoothDevice device) {
        if (remote_device != null && remote_device.device.getAddress().equals(device.getAddress()))
            return true;
        for (int i = 0; i < MeshBackupDevList.size(); i++) {
            if (device.getAddress().equals(MeshBackupDevList.get(i).device.getAddress()))
                return true;
        }
        return false;
    }

    public static boolean isInBackupDevList(BluetoothDevice device) {
        for (int i = 0; i < MeshBackupDevList.size(); i++) {
            if (device.getAddress().equals(MeshBackupDevList.get(i).device.getAddress()))
                return true;
        }
        return false;
    }

    /**
     * Removes only the first matching entry; the add sites check isInBackupDevList first, so one
     * entry per address is expected.
     */
    public void removeBackupDev(BluetoothDevice device) {
        for (int i = 0; i < MeshBackupDevList.size(); i++) {
            if (device.getAddress().equals(MeshBackupDevList.get(i).device.getAddress())) {
                MeshBackupDevList.remove(i);
                return;
            }
        }
    }

    /**
     * Returns null when absent; handleWelcome uses the result to keep a backup's device_type.
     */
    public MeshCommon.MeshDevice getBackupDev(BluetoothDevice device) {
        for (int i = 0; i < MeshBackupDevList.size(); i++) {
            if (device.getAddress().equals(MeshBackupDevList.get(i).device.getAddress()))
                return MeshBackupDevList.get(i);
        }
        return null;
    }


    /**
     * For each connected GATT client whose address starts with either prefix, writes exit_cmd into
     * the notify characteristic and notifies it directly, not through the command queue; send
     * failures are only logged.
     */
    public void clear(BluetoothManager mBluetoothManager) {
        if (mBluetoothManager == null) return;
        int i = 0;
        for (; i < mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER).size(); i++) {
            if (mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER).get(i)
                    .getAddress().startsWith("F0:AC:D7") || mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER)
                    .get(i).getAddress().startsWith("EC:C5:7F")) {
                mesh_char_notify.setValue(MeshService.exit_cmd);
                try {
                    mGattServer.notifyCharacteristicChanged(mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER)
                            .get(i), mesh_char_notify, false);
                } catch (Exception e) {
                    Log.e(TAG, "notify exception", e);
                }
                PlLog.w(TAG, " TRY disconnect: " + mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER)
                        .get(i).getAddress());
            }
        }
    }

    /**
     * Works on a copied snapshot so the logged list does not change while looping.
     */
    public void printConnected(BluetoothManager mBluetoothManager) {
        if (mBluetoothManager == null) return;
        List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
        deviceList.addAll(mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER));

        for (int i = 0; i < deviceList.size(); i++) {
            PlLog.w(TAG, " found connected: " + deviceList.get(i).getAddress());
        }
    }

    /**
     * Queues exit_cmd to each connected client with either prefix, first adding unknown ones as
     * backups with device_type 0 so their later disconnect is found in the list.
     */
    public void exitConnected(BluetoothManager mBluetoothManager) {
        if (mBluetoothManager == null) return;
        List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
        deviceList.addAll(mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER));

        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getAddress()
                    .startsWith("EC:C5:7F") || deviceList.get(i)
                    .getAddress().startsWith("F0:AC:D7")) {

                if (!isInBackupDevList(deviceList.get(i))) {
                    MeshCommon.MeshDevice newDev = new MeshCommon.MeshDevice();
                    newDev.device = deviceList.get(i);
                    newDev.device_type = 0;
                    MeshBackupDevList.add(newDev);
                }

                PlLog.w(TAG, " try exit connected: "
                        + deviceList.get(i).getAddress());

                PlMeshPeripheral.getInstance().sendBtData(MeshService.exit_cmd, deviceList.get(i));

            }
        }
    }

    /**
     * Releases one permit per queued command without removing any, letting executor runnables
     * waiting on the semaphore proceed.
     */
    public void clearQueue() {
        for (int i = 0; i < mCommandQueue.size(); i++) mCommandLock.release();
    }

    /**
     * Resets peer tracking and the queue; drainPermits followed by release leaves exactly one
     * permit whatever the previous count, so the next queued command can send at once.
     */
    public void init() {
        MeshBackupDevList.clear();
        remote_device = null;
        meshDevAddrStr = "";
        mCommandQueue.clear();
        mCommandLock.drainPermits();
        mCommandLock.release();
    }

    public static PlMeshPeripheral getInstance() {
        return ourInstance;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class, so that
     * thread must have one; the runnables below are posted to it.
     */
    private static Handler mHandler = new Handler();
    private static PlMeshPeripheral ourInstance = new PlMeshPeripheral();

    /**
     * Posted 60 seconds after a welcome and removed on every main-device teardown.
     */
    Runnable periodPing = new Runnable() {
        public void run() {
        }
    };
    /**
     * While MeshService.peripheral_stop_adv_after_welcome is set and backups remain, queues
     * exit_cmd to each and reposts itself after 800 ms; it stops rescheduling once the list is
     * empty or the flag is off.
     */
    Runnable checkBackup = new Runnable() {
        public void run() {
            PlLog.w(TAG, "check_backup " + MeshService.peripheral_stop_adv_after_welcome + ", " + MeshBackupDevList.size());
            if (MeshService.peripheral_stop_adv_after_welcome && MeshBackupDevList.size() > 0) {
                for (int i = 0; i < MeshBackupDevList.size(); i++) {
                    try {
                        PlMeshPeripheral.getInstance().sendBtData(MeshService.exit_cmd, MeshBackupDevList.get(i).device);
                        PlLog.e(TAG, "check_backup " + "exit back" + MeshBackupDevList.get(i).device.getAddress());
                    } catch (IndexOutOfBoundsException e) {
                        PlLog.e(TAG, "check_backup " + "IndexOutOfBoundsException");
                    }
                }
                // Removing before posting keeps at most one pending run of this runnable.
                mHandler.removeCallbacks(checkBackup);
                mHandler.postDelayed(checkBackup, 800);
            }
        }
    };

    /**
     * When true, the next ping response whose address matches remote_vaddr only clears this flag
     * in handlePingResponse.
     */
    static boolean ping_recv_flag = false;

    static Runnable ping_check = new Runnable() {
        @Override
        public void run() {
        }
    };


    /**
     * Throws IllegalArgumentException on a null server. The read/write characteristic allows read
     * and write; the notify characteristic allows notify and read and carries the standard client
     * configuration descriptor so clients can subscribe.
     */
    public void setupServices(BluetoothGattServer gattServer) {
        if (gattServer == null) {
            PlLog.e(TAG, "gattServer is null");
            throw new IllegalArgumentException("gattServer is null");
        }
        mGattServer = gattServer;

        mesh_service = new BluetoothGattService(UUID.fromString(MESH_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);

        mesh_char_write_read = new BluetoothGattCharacteristic(
                UUID.fromString(WRITE_READ_CHAR),
                BluetoothGattCharacteristic.PROPERTY_READ |
                        BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ |
                        BluetoothGattCharacteristic.PERMISSION_WRITE);

        mesh_char_write_read.setValue(char_write_read_default_value);
        mesh_service.addCharacteristic(mesh_char_write_read);

        mesh_char_notify = new BluetoothGattCharacteristic(
                UUID.fromString(NOTIFY_CHAR),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY |
                        BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ |
                        BluetoothGattCharacteristic.PERMISSION_WRITE);


        mesh_descriptor = new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_READ |
                        BluetoothGattDescriptor.PERMISSION_WRITE);

        mesh_char_notify.addDescriptor(mesh_descriptor);
        mesh_char_notify.setValue(char_notify_default_value);

        mesh_service.addCharacteristic(mesh_char_notify);
        // The outcome arrives asynchronously in onServiceAdded.
        mGattServer.addService(mesh_service);
    }

    /**
     * For Bluetooth turning off: reports every backup and the main device to MeshCommon as
     * disconnected and empties the backup list. The full teardown runs only when a main device was
     * set, and it matches the main-device branch of onConnectionStateChange except that no
     * exit_cmd goes to backups, because the list is already empty.
     */
    public void btOffDisconnectedAll() {
        for (int i = 0; i < MeshBackupDevList.size(); i++) {
            MeshCommon.getInstance().deviceDisconnected(Util.hexStringToBytes(MeshBackupDevList.get(i).device.getAddress()));
        }
        MeshBackupDevList.clear();

        if (meshDevAddrStr.length() > 0) {
            MeshCommon.getInstance().deviceDisconnected(Util.hexStringToBytes(meshDevAddrStr));
            meshDevAddrStr = "";
            MeshService.connection_st = false;
            remote_device = null;
            FingerPrint.getInstance().saveStatus();
            if (MeshService.libClearList) MeshService.getInstance().API_get_list().clear();
            // Restores remote_vaddr to its initial value so handlePingResponse will learn the next
            // main device's address.
            System.arraycopy(initalRemoteVaddr, 0, remote_vaddr, 0, 4);

            PlLog.w(TAG, "btOff: " + meshDevAddrStr);
            MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.LOCAL_GATT_SERVER_DISCONNECTED", "");
            MeshCommon.getInstance().meshExited();
            // Refills local credit, drops remote credit and frees waiting queue runnables.
            local_buffer_size = local_size;
            remote_buffer_size = 0;
            clearQueue();
            mHandler.removeCallbacks(periodPing);
            mHandler.removeCallbacks(ping_check);
            // Back to the 20-byte payload that onMtuChanged would give for a 23-byte MTU.
            MeshCommon.getInstance().real_mtu = 20;
            mHandler.removeCallbacks(checkBackup);
            MeshJoinMethod.getInstance().connectionChange(false);
            StoragePingCheck.getInstance().stop();

            // Status 5 reports loss of the main device, the same code the disconnect callback
            // uses.
            if (MeshService.getInstance().mCallback != null)
                MeshService.getInstance().mCallback.onMeshStatusChanged(5, "");
        }
    }


    @Override
    public void onServiceAdded(int status, BluetoothGattService service) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            PlLog.d(TAG, "onServiceAdded status=GATT_SUCCESS" + " service=" + service.getUuid().toString());
        } else {
            PlLog.e(TAG, "onServiceAdded status fail");
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        PlLog.d(TAG, "onConnectionStateChange status=" + status + "->" + newState + " address: " + device.getAddress());
        boolean isMeshDev = true;

        // When scan_mac_check is set, only addresses with either prefix count as mesh devices;
        // every other connection change is only logged.
        if (MeshService.scan_mac_check) {
            if (!device.getAddress().toUpperCase().startsWith("F0:AC:D7")
                    && !device.getAddress().toUpperCase().startsWith("EC:C5:7F"))
                isMeshDev = false;
        }

        if (MeshService.join_mode == 1 && isMeshDev) {

            if (newState == BluetoothProfile.STATE_CONNECTED) {

                // Returns before the device is recorded, so it never enters the backup list.
                if (peripheralAppConnectionStatus == 1)
                    return;

                // A new connection only becomes a backup; promotion to main device happens later
                // in handleWelcome. A device already listed reports status 3 instead.
                if (!isInBackupDevList(device)) {
                    MeshCommon.MeshDevice newDev = new MeshCommon.MeshDevice();
                    newDev.device = device;
                    newDev.device_type = 0;
                    MeshBackupDevList.add(newDev);
                    PlLog.d(TAG, "@@backup dev connected: " + device.getAddress() + ", size:" + MeshBackupDevList.size());
                } else {
                    if (MeshService.getInstance().mCallback != null)
                        MeshService.getInstance().mCallback.onMeshStatusChanged(3, "");
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                // Reported to MeshCommon for every mesh device before checking which role it had.
                MeshCommon.getInstance().deviceDisconnected(Util.hexStringToBytes(device.getAddress()));

                if (isInBackupDevList(device)) {
                    removeBackupDev(device);
                    PlLog.d(TAG, "@@backup dev disconnect: " + device.getAddress() + ", size:" + MeshBackupDevList.size());
                } else if (meshDevAddrStr.equals(device.getAddress())) {
                    meshDevAddrStr = "";

                    MeshService.connection_st = false;
                    remote_device = null;
                    FingerPrint.getInstance().saveStatus();
                    if (MeshService.libClearList) MeshService.getInstance().API_get_list().clear();
                    PlLog.w(TAG, "@@mesh dev disconnected: " + device.getAddress());
                    UtilLog.writeData(UtilLog.refFormatNowDate() + "#Peripheral Exited");
                    System.arraycopy(initalRemoteVaddr, 0, remote_vaddr, 0, 4);

                    PlLog.w(TAG, "Disconnected from local GATT server. remote addr: " + device.getAddress());
                    MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.LOCAL_GATT_SERVER_DISCONNECTED", "");
                    MeshCommon.getInstance().meshExited();
                    local_buffer_size = local_size;
                    remote_buffer_size = 0;
                    clearQueue();
                    mHandler.removeCallbacks(periodPing);
                    mHandler.removeCallbacks(ping_check);
                    MeshCommon.getInstance().real_mtu = 20;
                    // Remaining backups are told to exit because the link they stood by for is
                    // gone.
                    for (int i = 0; i < MeshBackupDevList.size(); i++) {
                        PlMeshPeripheral.getInstance().sendBtData(MeshService.exit_cmd, MeshBackupDevList.get(i).device);
                        PlLog.w(TAG, "exit back" + MeshBackupDevList.get(i).device.getAddress());
                    }
                    mHandler.removeCallbacks(checkBackup);
                    MeshJoinMethod.getInstance().connectionChange(false);
                    StoragePingCheck.getInstance().stop();
                    if (MeshService.getInstance().mCallback != null)
                        MeshService.getInstance().mCallback.onMeshStatusChanged(5, "");
                }
            }
        }
    }

    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        // Outside join mode 1 the request gets no response.
        if (MeshService.join_mode != 1)
            return;

        PlLog.d(TAG, "onCharacteristicReadRequest requestId=" + requestId +
                " offset=" + offset + "dev :" + device.getAddress());

        // Each of the two characteristics answers with its fixed default and echoes the offset; a
        // read of any other characteristic gets no response.
        if (characteristic.getUuid().equals(UUID.fromString(WRITE_READ_CHAR))) {
            boolean ret = mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS,
                    offset, char_write_read_default_value);
            PlLog.d(TAG, "@read WRITE_READ_CHAR " + "response: "
                    + Util.byte2HexStr(char_write_read_default_value) + " state: " + ret);
        } else if (characteristic.getUuid().equals(UUID.fromString(NOTIFY_CHAR))) {
            boolean ret = mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS,
                    offset, char_notify_default_value);
            PlLog.d(TAG, "@read NOTIFY_CHAR " + "response: "
                    + Util.byte2HexStr(char_notify_default_value) + " state: " + ret);
        }
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        if (MeshService.join_mode == 1 && peripheralAppConnectionStatus != 1) {

            if (!characteristic.getUuid().equals(UUID.fromString(WRITE_READ_CHAR))) {
                PlLog.d(TAG, "wrong uuid, ignore " + characteristic.getUuid().toString());
            } else {
                // Backup branch: a main device exists, the writer is a different device, and it is
                // listed as a backup. Example: value 01 00 a b c d with device type 0 yields the
                // reply 02 00 a b c d followed by four pwd bytes; value 01 01 yields 01 10.
                if (!"".equals(meshDevAddrStr) && !meshDevAddrStr.equals(device.getAddress()) && isInBackupDevList(device)) {
                    // A 01 19 prefix marks the device as type 1, which later skips the password
                    // reply.
                    if (value.length >= 2 && 1 == value[0] && 0x19 == value[1])
                        MeshCommon.setDeviceType(device, 1);

                    PlLog.d(TAG, "recv backup:" + Util.byte2HexStr(value) + " dev:" + device.getAddress());
                    // Every backup write is also passed to MeshCommon.processData, keyed by the
                    // writer's address bytes.
                    MeshCommon.getInstance().processData(Util.hexStringToBytes((device == null) ? null : device.getAddress()), value, value.length);
                    if (6 == value.length && 1 == value[0] && 0x0 == value[1]) {
                        if (MeshCommon.getDeviceType(device) == 0) {
                            byte[] wel = new byte[6 + MeshService.pwd.length];
                            System.arraycopy(value, 0, wel, 0, 6);
                            wel[0] = 0x02;
                            // Copies exactly four bytes of MeshService.pwd into an array sized by
                            // pwd.length.
                            System.arraycopy(MeshService.pwd, 0, wel, 6, 4);

                            PlLog.d(TAG, "@@mesh backup dev GET_PASSWORD " + Util.byte2HexStr(wel));
                            sendPacket(wel, device, 0);
                        } else PlLog.d(TAG, "skip backup no encry get pwd");
                    } else if (2 == value.length && 1 == value[0] && 1 == value[1]) {
                        byte[] wel = {0x01, 0x10};
                        PlLog.d(TAG, "@@mesh backup dev WELCOME " + Util.byte2HexStr(wel));
                        sendPacket(wel, device, 0);
                    }

                    // The branch answers here and returns so the shared response at the end is not
                    // sent a second time.
                    mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
                    return;
                }

                PlLog.d(TAG, "peripheral " + device.getAddress() + " recv " + Util.byte2HexStr(value));

                // Writes from the main device, or from any device while no main device is set, are
                // parsed as mesh PDUs.
                MeshCommon.getInstance().processMeshPDU(value, device);


            }
        }
        // Acknowledges every write not taken by the backup branch, including ignored UUIDs and
        // writes made outside join mode 1 or while peripheralAppConnectionStatus is 1.
        mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
    }

    @Override
    public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int
            offset, BluetoothGattDescriptor descriptor) {
        if (MeshService.join_mode != 1)
            return;

        PlLog.d(TAG, "onDescriptorReadRequest");
        mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS,
                offset, DESCRIPTOR_VALUE);
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor
            descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        if (MeshService.join_mode != 1)
            return;

        PlLog.d(TAG, ("onDescriptorWriteRequest ") + device.getAddress());
        // Returns the written value in the response.
        mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS,
                offset, value);
    }

    // Notification complete
    @Override
    public void onNotificationSent(BluetoothDevice device, int status) {
        if (MeshService.join_mode != 1)
            return;

        PlLog.d(TAG, ("onNotificationSent status:") + status + ", " +
                device.getAddress());

        synchronized (mCommandQueue) {
            // Checks the queue head before popping it: if its data has a sixth byte equal to -2
            // (0xFE), the send time is stored in MeshService.startTime.
            if (!mCommandQueue.isEmpty() && mCommandQueue.getFirst().getdata().length > 5 && mCommandQueue.getFirst().getdata()[5] == -2)
                MeshService.startTime = System.currentTimeMillis();
        }


        // Pops the sent command and releases the permit, so the next queued runnable can send.
        dequeueCommand();
    }

    @Override
    public void onMtuChanged(BluetoothDevice device, int mtu) {
        PlLog.d(TAG, ("onMtuChanged ") + device.getAddress() + " " + mtu);
        // Subtracts the 3-byte ATT header: an MTU of 247 gives 244 payload bytes.
        MeshCommon.getInstance().real_mtu = mtu - 3;
    }

    ///////////////////////////API for send BT packet///////////////////////////////////////
    public int sendBtData(byte[] _data) {
        if (remote_device == null || !MeshService.connection_st) {
            PlLog.d(TAG, "sendBtData remote_device err " + MeshService.connection_st);
            return 1;
        }
        sendPacket(_data, remote_device.device, 0);
        return 0;
    }

    /**
     * Same checks, but the data first passes through MeshCommon.sendEncry, keyed by the main
     * device's address bytes.
     */
    public int sendBtDataEncry(byte[] _data) {
        if (remote_device == null || !MeshService.connection_st)
            return 1;
        sendPacket(MeshCommon.getInstance().sendEncry(Util.hexStringToBytes(remote_device.device.getAddress()),
                _data, _data.length), remote_device.device, 0);
        return 0;
    }

    /**
     * Sends to any given device without checking connection state; only a null device returns 1.
     */
    public int sendBtData(byte[] _data, BluetoothDevice _dev) {
        if (_dev == null) {
            PlLog.d(TAG, "sendBtData device err ");
            return 1;
        }
        sendPacket(_data, _dev, 0);
        return 0;
    }


    /**
     * Promotes the device to main: records its address, sets connection_st, broadcasts the connect
     * event, reports status 6 and notifies MeshJoinMethod.
     */
    public void handleWelcome(BluetoothDevice device) {
        meshDevAddrStr = device.getAddress();

        MeshService.connection_st = true;
        remote_device = new MeshCommon.MeshDevice();
        // Takes device_type from the backup entry when one exists, otherwise uses 1; this must run
        // before removeBackupDev drops that entry.
        if (getBackupDev(device) != null)
            remote_device.device_type = getBackupDev(device).device_type;
        else remote_device.device_type = 1;
        remote_device.device = device;

        PlLog.w(TAG, "@@welcome " + device.getAddress());
        removeBackupDev(device);

        mHandler.postDelayed(periodPing, 60000);

        UtilLog.writeData(UtilLog.refFormatNowDate() + "#Peripheral WELCOME");

        for (int i = 0; i < MeshBackupDevList.size(); i++) {
            PlLog.d(TAG, "@@mesh WELCOME " + "backup dev : " + MeshBackupDevList.get(i).device.getAddress());
        }

        if (MeshService.libClearList) MeshService.getInstance().API_get_list().clear();
        MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.LOCAL_GATT_SERVER_CONNECTED", device.getAddress());

        if (MeshService.getInstance().mCallback != null)
            MeshService.getInstance().mCallback.onMeshStatusChanged(6, "");

        MeshJoinMethod.getInstance().connectionChange(true);

        // Stops advertising and starts checkBackup after 1 s, which then repeats every 800 ms to
        // push remaining backups off.
        if (MeshService.peripheral_stop_adv_after_welcome) {
            PlLog.w(TAG, "stop adv " + MeshJoinMethod.getInstance().getJoinCheckType());
            MeshCommon.getInstance().stopAdvertise();
            mHandler.removeCallbacks(checkBackup);
            mHandler.postDelayed(checkBackup, 1000);
        }

        // Announces initial credit: with local_buffer_size at 100 the packet is 01 12 64.
        if (MeshService.flow_control_enable) {
            byte[] fc = {0x01, 0x12, 0x0};
            fc[2] = (byte) (local_buffer_size);
            sendBtData(fc, remote_device.device);
        }
    }

    /**
     * Same reply as the write handler's backup branch: the first six bytes with byte 0 set to
     * 0x02, then four password bytes; input shorter than six bytes is ignored.
     */
    public void handleGetPwd(byte[] readData, BluetoothDevice device) {
        if (readData == null || readData.length < 6)
            return;
        byte[] wel = new byte[6 + MeshService.pwd.length];
        System.arraycopy(readData, 0, wel, 0, 6);
        wel[0] = 0x02;
        System.arraycopy(MeshService.pwd, 0, wel, 6, 4);

        PlLog.d(TAG, "@@mesh" + " backup dev " + "GET_PASSWORD " + Util.byte2HexStr(wel));
        sendPacket(wel, device, 0);

    }


    /**
     * Accepts credit only from the main device with flow control on. data[2] is a signed byte, so
     * 0x33 adds 51 while 0x80 subtracts 128.
     */
    public void handleFlowControlPacket(byte[] data, BluetoothDevice device) {
        if (!meshDevAddrStr.equals(device.getAddress()))
            return;
        if (!MeshService.flow_control_enable)
            return;
        if (data == null || data.length < 3)
            return;

        remote_buffer_size += data[2];
        PlLog.d(TAG, "update remote_buffer_size: " + remote_buffer_size);
    }

    /**
     * Example with local_size 100: after 51 calls the counter is 49, below 50, so 01 12 33 (51
     * credits) is sent and the counter refills to 100.
     */
    public void processFlowControl() {
        if (MeshService.flow_control_enable) {
            local_buffer_size--;
            PlLog.d(TAG, "local_buffer_size " + local_buffer_size);
            if (local_buffer_size < local_size / 2 && remote_device != null) {
                PlLog.d(TAG, "---local_buffer_size " + local_buffer_size);
                byte[] fc = {0x01, 0x12, 0x0};
                fc[2] = (byte) (local_size - local_buffer_size);
                sendBtData(fc, remote_device.device);
                local_buffer_size = local_size;
            }
        }
    }

    public void handlePingResponse(String shortAddr, byte[] response) {

        // A matching response while ping_recv_flag is set only clears the flag.
        if (ping_recv_flag && Util.compareVAddr(remote_vaddr, response)) {
            ping_recv_flag = false;

            return;
        }

        // Addresses shorter than 8 characters, including the empty value when there is no main
        // device, stop here.
        if (meshDevAddrStr.length() < 8) return;
        // Compares both addresses from index 8 onward, ignoring case, and copies the response's
        // first four bytes only while remote_vaddr still holds its initial value, so the first
        // match wins.
        if (shortAddr.substring(8).equalsIgnoreCase(meshDevAddrStr.substring(8)) && Util.compareVAddr(
                remote_vaddr, initalRemoteVaddr))
            System.arraycopy(response, 0, remote_vaddr, 0, 4);

    }


    /**
     * A null packet returns Util.PL_BT_ERR; otherwise the packet is queued with a resend count of
     * 0 and PL_OK is returned before anything is sent.
     */
    public int sendPacket(byte[] pktToSend, BluetoothDevice dev, int resendtime) {
        if (pktToSend == null) {
            PlLog.e(TAG, "null packet");
            return Util.PL_BT_ERR;
        }

        sendQueuedCommand(pktToSend, dev, 0);
        return Util.PL_OK;
    }

    /**
     * The queue head is the command taken as in flight. There is one executor thread, and a fair
     * semaphore with one permit that onNotificationSent and init give back.
     */
    LinkedList<BluetoothCommand> mCommandQueue = new LinkedList<>();
    Executor mCommandExecutor = Executors.newSingleThreadExecutor();
    Semaphore mCommandLock = new Semaphore(1, true);

    private void sendQueuedCommand(byte[] data, BluetoothDevice dev, int resendtime) {
        // Uses the server and notify characteristic current at enqueue time, so setupServices must
        // have run.
        BluetoothCommand cmd = new DelayPeripheralCommand(data, dev, mGattServer, mesh_char_notify, resendtime);
        queueCommand(cmd);
    }

    /**
     * Adding and submitting under one lock keeps queue order the same as executor order.
     */
    public void queueCommand(BluetoothCommand cmd) {
        synchronized (mCommandQueue) {
            mCommandQueue.add(cmd);
            ExecuteCommandRunnable ecr = new ExecuteCommandRunnable(cmd);
            mCommandExecutor.execute(ecr);
        }
    }

    /**
     * Releases the permit even when the queue is empty.
     */
    protected void dequeueCommand() {
        synchronized (mCommandQueue) {
            if (mCommandQueue.size() > 0) {
                try {
                    mCommandQueue.pop();
                } catch (NoSuchElementException e) {
                    Log.e(TAG, "dequeueCommand NoSuchElementException");
                }
            }
            mCommandLock.release();
        }
    }

    /**
     * Blocks the executor thread until a permit is free, then runs the command; removal from the
     * queue happens in dequeueCommand.
     */
    class ExecuteCommandRunnable implements Runnable {
        BluetoothCommand mCommand;

        public ExecuteCommandRunnable(BluetoothCommand command) {
            mCommand = command;
        }

        public void run() {
            mCommandLock.acquireUninterruptibly();
            mCommand.executeCommand(null);
        }
    }
}
