/*
 * Runs one Bluetooth LE GATT link at a time as a bound Android service: it scans, connects,
 * negotiates the MTU, discovers services, matches the caller's write, read and notify
 * characteristic UUIDs, enables notifications one by one, and then serialises reads and writes.
 * Control runs connect, then onConnectionStateChange, which requests the MTU, then onMtuChanged,
 * which starts discovery, then onServicesDiscovered and a chain of onDescriptorWrite calls that
 * ends with status 2. Each command is added to commandQueue and run on a single-thread executor
 * once it takes the one permit of commandSemaphore. The read and write completion callbacks pop
 * the queue and give the permit back. Status codes, data and bond changes go to the registered
 * PlBleCallback, and scan hits go to PlBleScanCallback.
 */
package com.ralrirex.ble.lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ralrirex.connectedmesh.lib.util.BluetoothCommand;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Clients reach this through LocalBinder, register callbacks, then call connect, sendPacket or
 * readChar, and disconnect; getInstance returns whichever instance last ran onCreate.
 */
public class PlBleService extends Service {
    public static final String PL_BLE_SDK_VERSION = "pl_ble_sdk_v0.0.2 beta6";
    public static final String PL_FEATURE_VERSION = "bluebee_v1.0";
    public static final int PL_LOG_NONE = 1;
    public static final int PL_LOG_VERBOSE = 2;
    private static final int ATT_HEADER_SIZE = 3;
    private static final String TAG = "PlBleService";
    /**
     * The no-argument Handler binds to the looper of the thread that loads this class; it
     * schedules the delayed connect retries and the delayed disconnect after a failed notification
     * enable.
     */
    private static Handler mHandler = new Handler();
    private static PlBleService instance = null;
    private static BluetoothLeScanner leScanner;
    /**
     * Set by the GATT callbacks: 1 initially and after a disconnect, 0 once the link comes up, 2
     * once every notification is enabled and the command queue is reset.
     */
    public static int local_connection_status = 1;
    private static Boolean unusedFlag = false;
    /**
     * Compared against 2 in the write and change callbacks to decide whether payloads are logged
     * in hex.
     */
    private static int logLevel = PL_LOG_NONE;
    /**
     * Negotiated MTU minus the 3-byte ATT header, updated in onMtuChanged only while a callback is
     * registered.
     */
    private static int mtuPayload = 200;
    private final IBinder binder = new LocalBinder();
    BluetoothDevice device = null;
    PlBleCallback callback = null;
    PlBleScanCallback scanCallback = null;
    /**
     * These three lists hold the caller's requested UUIDs; reconnect passes them back into
     * connect, so they outlive a dropped link.
     */
    ArrayList<UUID> writeUuids = new ArrayList<>();
    ArrayList<UUID> readUuids = new ArrayList<>();
    ArrayList<UUID> notifyUuids = new ArrayList<>();
    /**
     * Filled in onServicesDiscovered and walked in order through notifyIndex as each descriptor
     * write completes.
     */
    ArrayList<BluetoothGattCharacteristic> notifyCharacteristics = new ArrayList<>();
    /**
     * Its entries mark commands queued or in flight; dequeueCommand pops the head when a GATT
     * operation completes.
     */
    LinkedList<BluetoothCommand> commandQueue = new LinkedList<>();
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * One fair permit, so at most one queued command is handed to the GATT stack at a time.
     */
    Semaphore commandSemaphore = new Semaphore(1, true);
    int totalUuidCount = 0;
    int notifyIndex = 0;
    /**
     * MTU requested from the peer: payloadSize plus ATT_HEADER_SIZE, so a payload of 244 asks for
     * 247.
     */
    int mtu = 23;
    /**
     * 0 while a connection is wanted and 1 after disconnect(); automatic reconnects only happen at
     * 0, and it starts at 1 so nothing reconnects before the first connect.
     */
    int disconnectedByUser = 1;
    /**
     * Reset to 3 by each connect and counted down by reconnect; the disconnect handler only
     * reconnects while it is above 0.
     */
    int reconnectRetries = 3;
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothGatt gatt = null;
    private IntentFilter intentFilter;
    /**
     * Registered in onCreate for the actions added there; apart from logging, only bond state
     * changes reach the app, through onBondStatusChanged.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.d(TAG, action);
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                // 获得已经搜索到的蓝牙设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Falls back to -80 when the broadcast carries no RSSI extra; the value is only
                // logged.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) -80);
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    Log.d(TAG, "搜索到的已绑定设备......" + device.getName() + " " + device.getAddress()
                            + " bondState: " + device.getBondState() + " rssi: " + rssi);
                }
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                //状态改变的广播
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(TAG, "getBondState: " + device.getBondState());
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        Log.d(TAG, "取消配对 " + device.getAddress() + ", " + device.getName());
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.d(TAG, "正在配对...... " + device.getAddress() + ", " + device.getName());
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d(TAG, "完成配对 " + device.getAddress() + ", " + device.getName());
                        break;
                    default:
                        break;
                }
                // Forwards the raw BluetoothDevice bond state constant along with the address.
                if (callback != null) {
                    callback.onBondStatusChanged(device.getAddress(), device.getBondState());
                }

            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                Log.d(TAG, "搜索开始......");
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                Log.d(TAG, "搜索完成......");
            } else if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                Log.d(TAG, "收到配对请求，自动进行配对");

            }
        }
    };
    private boolean scanning = false;
    /**
     * Passes every LE scan hit on unfiltered, with the raw advertisement bytes and RSSI; scan
     * failures are only logged.
     */
    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (scanCallback != null) {
                scanCallback.onDeviceFound(result.getDevice(), result.getScanRecord().getBytes(), result.getRssi());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.d(TAG, "onScanFailed: " + errorCode);
        }
    };


    public static PlBleService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Util.print(TAG, "onBind intent:" + intent);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Util.print(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        intentFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        registerReceiver(bluetoothReceiver, intentFilter);


        instance = this;
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null || !defaultAdapter.isEnabled()) {
            Util.print(TAG, "init fail");
            return;
        }

        Util.print(TAG, PL_BLE_SDK_VERSION);


        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Util.print(TAG, "Bluetooth Manager is null");
                return;
            }
        }

        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                Util.print(TAG, "Bluetooth Adapter is null");

            }
        }
    }


    @Override
    public void onDestroy() {
        PlLog.d("service ondestry");
        disconnect();
        if (scanning && leScanner != null && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            scanning = false;
            leScanner.stopScan(leScanCallback);
        }
        executor.shutdownNow();
        Util.print(TAG, "onDestroy");
        unregisterReceiver(bluetoothReceiver);
    }

    /**
     * Starts classic discovery, cancelling any running one first so it restarts. Results arrive as
     * ACTION_FOUND broadcasts in bluetoothReceiver.
     */
    private void startDiscover() {
        // 如果正在搜索，就先取消搜索
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        // 开始搜索
        bluetoothAdapter.startDiscovery();
    }

    private void stopDiscover() {
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Wraps each bonded device in a BlueDevice; needs bluetoothAdapter, which onCreate or
     * scanDevices sets.
     */
    public List<BlueDevice> getBondedDevices() {

        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        List<BlueDevice> blueDeviceList = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            blueDeviceList.add(new BlueDevice(device));
        }
        return blueDeviceList;
    }


    /**
     * Compares addresses with exact, case-sensitive String.equals, unpairs the first match and
     * stops; if nothing matches, it only logs.
     */
    public void unBindDevice(String address) {
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : bondedDevices) {
            if (device.getAddress().equals(address)) {
                Log.d(TAG, "Find the bonded device, start to unbind it." + address);
                Util.unpairDevice(device);
                return;
            }
        }
        Log.d(TAG, "Find the bonded device failed." + address);

    }

    public void registerBleCallback(PlBleCallback cb) {
        callback = cb;
    }

    public void registerBleScanCallback(PlBleScanCallback cb) {
        scanCallback = cb;
    }

    /**
     * Looks up the adapter and the static scanner on first use and returns PL_BT_ERR if either is
     * unavailable. Disabling stops the scan and returns PL_OK even if no scan was running.
     * Enabling during a scan stops it, waits 50 ms and starts again, with no filters in
     * low-latency mode.
     */
    public int scanDevices(boolean enable) {
        Util.print(TAG, "scanDevices " + enable);
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return Util.PL_BT_ERR;
            }
        }

        if (leScanner == null) {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (leScanner == null) {
                return Util.PL_BT_ERR;
            }
        }

        if (!enable) {
            scanning = enable;
            leScanner.stopScan(leScanCallback);
            return Util.PL_OK;
        }

        if (scanning) {
            leScanner.stopScan(leScanCallback);
            Util.sleep(50);
        }

        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        leScanner.startScan(null, settings, leScanCallback);
        scanning = enable;
        return Util.PL_OK;
    }

    public BluetoothDevice getDevice(final String address) {
        return bluetoothAdapter.getRemoteDevice(address);
    }

    /**
     * Does nothing unless the link drop was not asked for. connect resets reconnectRetries to 3,
     * so the runnable puts back the decremented value afterwards to keep the count falling: 3 goes
     * to 2, then 1, then 0, and at 0 the disconnect handler reports status 1 instead of retrying,
     * which allows three reconnect attempts.
     */
    private void reconnect(final int payloadSize, final ArrayList<UUID> writeUuidList, final ArrayList<UUID> notifyUuidList, final ArrayList<UUID> readUuidList) {
        if (disconnectedByUser != 0) {
            Util.print(TAG, "reconnect ret app");
            return;
        }

        Util.print(TAG, "reconnect " + device.getAddress());

        reconnectRetries--;
        final int retriesLeft = reconnectRetries;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlLog.d("call connect " + reconnectRetries);
                connect(device, payloadSize, writeUuidList, notifyUuidList, readUuidList);
                reconnectRetries = retriesLeft;
            }
        }, 500);
    }

    /**
     * Returns PL_OK only to say the connect was started; the result arrives in gattCallback. With
     * a link already open, it disconnects, which clears gatt at once, and retries in 500 ms, so
     * the retry takes the normal path.
     */
    public int connect(final BluetoothDevice device, final int payloadSize, final ArrayList<UUID> writeUuidList, final ArrayList<UUID> notifyUuidList, final ArrayList<UUID> readUuidList) {

        PlLog.d(device.getAddress());

        if (gatt != null) {
            PlLog.d("gatt busy");
            Util.print(TAG, "connect: GATT is busy...");
            disconnect();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlLog.d("busy connect " + reconnectRetries);
                    connect(device, payloadSize, writeUuidList, notifyUuidList, readUuidList);
                }
            }, 500);
            return Util.PL_OK;
        }

        // Marks the link as wanted, so later unplanned drops trigger reconnect.
        disconnectedByUser = 0;
        reconnectRetries = 3;

        // The caller's lists are copied before the fields are cleared, because reconnect passes
        // those same fields in and clearing first would empty them.
        ArrayList<UUID> write_list = new ArrayList<>();
        ArrayList<UUID> read_list = new ArrayList<>();
        ArrayList<UUID> notify_list = new ArrayList<>();

        if (writeUuidList != null)
            write_list.addAll(writeUuidList);

        if (notifyUuidList != null)
            notify_list.addAll(notifyUuidList);

        if (readUuidList != null)
            read_list.addAll(readUuidList);

        this.mtu = payloadSize + ATT_HEADER_SIZE;

        this.writeUuids.clear();
        this.writeUuids.addAll(write_list);
        this.notifyUuids.clear();
        this.notifyUuids.addAll(notify_list);
        this.readUuids.clear();
        this.readUuids.addAll(read_list);

        totalUuidCount = this.writeUuids.size() + this.notifyUuids.size() + this.readUuids.size();
        notifyIndex = 0;
        this.device = device;
        // From API 23, connectGatt forces the LE transport; both paths make a direct connection,
        // not autoConnect.
        if (Build.VERSION.SDK_INT < 23) {
            gatt = device.connectGatt(this, false, gattCallback);
        } else {
            gatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        }
        if (gatt == null) {
            Util.print(TAG, "connect: Failed to connect target_device " + device);
            return Util.PL_BT_ERR;
        }

        return Util.PL_OK;
    }

    public int disconnect() {
        PlLog.d(gatt == null ? "ignore" : "");

        // Set before gatt.disconnect so the resulting STATE_DISCONNECTED callback does not
        // reconnect.
        disconnectedByUser = 1;

        if (gatt != null) {
            Util.print(TAG, "disconnect");
            gatt.disconnect();
            // The field is cleared here without close; onConnectionStateChange closes the
            // BluetoothGatt it is given when the disconnect arrives.
            gatt = null;
        }

        // Frees the executor thread if it is blocked on the semaphore behind commands that will
        // never complete.
        releaseCommandQueue();
        return Util.PL_OK;
    }

    /**
     * Adds one permit per entry left in the queue and leaves the entries in place: with 3 queued
     * and 0 permits, 3 permits become available. initCommandQueue later brings the count back to
     * one.
     */
    private void releaseCommandQueue() {
        if (commandQueue.size() > 0) {
            for (int k = 0; k < commandQueue.size(); k++) {
                commandSemaphore.release();
            }
        }

        Util.print(TAG, "releaseCommandQueue " + commandSemaphore.availablePermits());
    }

    /**
     * Drains and releases once, so exactly one permit exists whatever came before; runs when the
     * link reaches status 2.
     */
    private void initCommandQueue() {
        commandQueue.clear();
        commandSemaphore.drainPermits();
        commandSemaphore.release();
        Util.print(TAG, "initCommandQueue " + commandSemaphore.availablePermits());
    }

    /**
     * Enables notifications locally, then writes ENABLE_NOTIFICATION_VALUE to the client
     * configuration descriptor. PL_OK means only that the write was started; the outcome comes in
     * onDescriptorWrite. Any failed step returns PL_BT_ERR.
     */
    private int enableNotification(BluetoothGattCharacteristic characteristic) {
        if (gatt == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            return Util.PL_BT_ERR;
        }

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(Util.UUID_CLIENT_CONFIGURATION);
        if (descriptor == null) {
            return Util.PL_BT_ERR;
        }


        if (!descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return Util.PL_BT_ERR;
        }

        if (gatt == null || !gatt.writeDescriptor(descriptor)) {
            return Util.PL_BT_ERR;
        }

        return Util.PL_OK;
    }

    /**
     * Has no effect without an open link.
     */
    public void requestConnectionPriority(int prio) {
        if (gatt != null) {
            gatt.requestConnectionPriority(prio);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        /** A notification that cannot be enabled reports status 4 and ends the link. */
        private void notificationFailed(BluetoothGatt gatt) {
            if (callback != null) {
                callback.onDeviceStatusChanged(gatt.getDevice().getAddress(), 4);
            }
            disconnect();
        }

        // On connect, waits 50 ms and requests the MTU; service discovery is started from
        // onMtuChanged, not here, so the MTU exchange and discovery do not overlap.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Util.print(TAG, "onConnectionStateChange: status = " + status + ", newState = " + newState + " " + gatt.getDevice().getAddress());
            PlLog.d("status = " + status + ", newState = " + newState + ", " + disconnectedByUser + " " + reconnectRetries);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Util.sleep(50);

                PlBleService.this.gatt.requestMtu(mtu);

                local_connection_status = 0;
                if (callback != null) {
                    callback.onDeviceStatusChanged(gatt.getDevice().getAddress(), local_connection_status);
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closes the BluetoothGatt handed to the callback and releases queued permits
                // before deciding whether to reconnect.
                gatt.close();
                PlBleService.this.gatt = null;
                local_connection_status = 1;
                releaseCommandQueue();
                // When the drop was unplanned and retries remain, status 22 is passed on as is and
                // stops reconnecting; any other status reports 5 and reconnects with the saved
                // payload size and UUID lists.
                if (disconnectedByUser == 0 && reconnectRetries > 0) {
                    if(22 != status) {
                        if (callback != null) {
                            callback.onDeviceStatusChanged(gatt.getDevice().getAddress(), 5);
                        }
                        // mtu minus the header gives back the payloadSize given to connect, for
                        // example 247 - 3 = 244.
                        reconnect(mtu-ATT_HEADER_SIZE, writeUuids, notifyUuids, readUuids);
                        return;
                    } else if (callback != null) {
                        callback.onDeviceStatusChanged(gatt.getDevice().getAddress(), 22);
                        return;
                    }
                }

                if (callback != null) {
                    callback.onDeviceStatusChanged(gatt.getDevice().getAddress(), local_connection_status);
                }
            }
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Util.print(TAG, "onServicesDiscovered: status = " + status);

            if (status != BluetoothGatt.GATT_SUCCESS) {
                PlLog.d("service call# " + status);
                disconnect();
                return;
            }

            // Each characteristic in every service is compared by UUID string against all three
            // requested lists, so a UUID found in two services is added twice.
            notifyCharacteristics.clear();
            ArrayList<UUID> writeUUIDS = new ArrayList<>();
            ArrayList<UUID> readUUIDS = new ArrayList<>();
            ArrayList<UUID> notifyUUIDS = new ArrayList<>();
            List<BluetoothGattService> gattServices = gatt.getServices();
            //Loops through available GATT Services and Characteristics
            for (BluetoothGattService gattService : gattServices) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    for (int k = 0; k < writeUuids.size(); k++) {
                        if (writeUuids.get(k).toString().equals(gattCharacteristic.getUuid().toString())) {
                            Util.print(TAG, "find write " + String.valueOf(writeUuids.get(k)));
                            writeUUIDS.add(writeUuids.get(k));
                        }
                    }
                    for (int k = 0; k < readUuids.size(); k++) {
                        if (readUuids.get(k).toString().equals(gattCharacteristic.getUuid().toString())) {
                            Util.print(TAG, "find read " + String.valueOf(readUuids.get(k)));
                            readUUIDS.add(readUuids.get(k));
                        }
                    }
                    //匹配通知UUID
                    for (int k = 0; k < notifyUuids.size(); k++) {
                        if (notifyUuids.get(k).toString().equals(gattCharacteristic.getUuid().toString())) {
                            Util.print(TAG, "find notify " + String.valueOf(notifyUuids.get(k)));
                            notifyCharacteristics.add(gattCharacteristic);
                            notifyUUIDS.add(notifyUuids.get(k));
                        }
                    }
                }
            }

            // A category fails only when UUIDs were requested for it and none matched: two write
            // UUIDs with one match still pass. On failure, status 3 is reported and the link is
            // closed.
            if (((writeUuids.size() > 0) && (writeUUIDS.size() == 0))
                    || ((readUuids.size() > 0) && (readUUIDS.size() == 0))
                    || ((notifyUuids.size() > 0) && (notifyUUIDS.size() == 0))) {
                if (callback != null) {
                    callback.onDeviceStatusChanged(gatt.getDevice().getAddress(), 3);
                }
                disconnect();
                return;
            }

            if (callback != null) {
                callback.onCharFound(writeUUIDS, readUUIDS, notifyUUIDS);
            }

            Util.print(TAG, "enable list " + notifyCharacteristics.size());
            notifyIndex = 0;
            // Enables the first notify characteristic here; onDescriptorWrite enables the rest.
            // With none requested, the link is ready at once.
            if (notifyCharacteristics.size() > 0) {
                if (enableNotification(notifyCharacteristics.get(notifyIndex)) != Util.PL_OK) {
                    notificationFailed(gatt);
                }
            } else {
                local_connection_status = 2;
                initCommandQueue();
                if (callback != null) {
                    callback.onDeviceStatusChanged(PlBleService.this.gatt.getDevice().getAddress(), local_connection_status);
                }
            }
        }

        // Result of a characteristic read operation
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // Reports the read whatever its status, then dequeues so the next queued command can
            // take the permit.
            Util.print(TAG, "onCharacteristicRead " + status + ", data:" + Util.byte2HexStr_haspace(characteristic.getValue()));
            if (callback != null) {
                callback.onCharRead(status, characteristic.getValue(), characteristic.getUuid());
            }
            dequeueCommand();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Each successful descriptor write moves notifyIndex forward; after the last one, the
            // queue is reset and status 2 is reported.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                notifyIndex++;
                if (notifyIndex < notifyCharacteristics.size()) {
                    if (enableNotification(notifyCharacteristics.get(notifyIndex)) != Util.PL_OK) {
                        notificationFailed(gatt);
                    }
                } else {
                    local_connection_status = 2;
                    initCommandQueue();
                    if (callback != null) {
                        callback.onDeviceStatusChanged(PlBleService.this.gatt.getDevice().getAddress(), local_connection_status);
                    }
                }
            } else {
                // Enabling the notification failed
                if (callback != null) {
                    Util.print(TAG, "NOTIFY_ERR ");
                    callback.onDeviceStatusChanged(gatt.getDevice().getAddress(), 4);
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlLog.d("enable notify err, call disconnect");
                        disconnect();
                    }
                }, 200);
            }
        }


        // Result of a characteristic write operation
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {
            // Logs only at log level 2; the callback gets the written value whatever the status,
            // and the command is dequeued either way.
            if (2 == logLevel) {
                Util.print(TAG, "send data: " + Util.byte2HexStr_haspace(characteristic.getValue()) + "," + (null == characteristic.getValue() ? 0 : characteristic.getValue().length) + ", " + status + ", queue: " + curCommandSize());
            }

            if (callback != null) {
                callback.onDataSent(characteristic.getValue(), characteristic.getUuid());
            }
            dequeueCommand();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (2 == logLevel) {
                Util.print(TAG, "recv data: " + Util.byte2HexStr(characteristic.getValue()) + ", " + (null == characteristic.getValue() ? 0 : characteristic.getValue().length) + ", queue: " + curCommandSize());
            }
            if (callback != null) {
                callback.onDataReceived(characteristic.getValue(), characteristic.getUuid());
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (0 == mtu) {
                Util.print(TAG, "onMtuChanged !!error!! mtu is 0, use default value 23");
                mtu = 23;
            } else {
                Util.print(TAG, "onMtuChanged " + mtu);
            }

            PlBleService.this.gatt.discoverServices();

            if (callback != null) {
                // For example, a negotiated MTU of 247 gives a payload of 244.
                mtuPayload = mtu - ATT_HEADER_SIZE;
                callback.onMtuChanged(mtuPayload);
            }
        }

    };

    public void set_log_level(int level) {
        logLevel = level;
    }

    /**
     * Queues the read without checking the link or characteristic and always returns PL_OK; the
     * value arrives in onCharRead.
     */
    public int readChar(UUID s, UUID c) {
        queueCommand(new DelayCommand(device, s, c));
        return Util.PL_OK;
    }

    /**
     * Checks the data, the link, the service and the characteristic before queuing; PL_OK means
     * queued, and onDataSent reports each completed write.
     */
    public int sendPacket(byte[] data, int type, boolean response, UUID s, UUID c) {
        if (null == data || data.length == 0) {
            Log.e(TAG, "sendPacket failed, packet is null");
            return Util.PL_BT_ERR;
        }

        if (gatt == null) {
            Util.print(TAG, "lost connection");
            return Util.PL_BT_ERR;
        }

        BluetoothGattService service = gatt.getService(s);
        if (service == null) {
            Util.print(TAG, "service not found!");
            return Util.PL_BT_ERR;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(c);
        if (characteristic == null) {
            Util.print(TAG, "char not found!");
            return Util.PL_BT_ERR;
        }

        queueCommand(new DelayCommand(data, device, type, response, s, c));

        return Util.PL_OK;
    }

    private void sendQueuedCommand(byte[] data, int type, boolean response, UUID s, UUID c) {
        queueCommand(new DelayCommand(data, device, type, response, s, c));
    }

    /**
     * Adding to the list and submitting the runnable under one lock keeps the list and the single
     * executor thread in the same order, so commands run one at a time, first in, first out.
     */
    public void queueCommand(BluetoothCommand command) {
        synchronized (commandQueue) {
            commandQueue.add(command);
            ExecuteCommandRunnable ecr = new ExecuteCommandRunnable(command);
            executor.execute(ecr);
        }
    }

    /**
     * Pops the oldest entry, which matches the command that just completed because commands run in
     * order; the permit is released even when the queue was empty.
     */
    protected final void dequeueCommand() {
        synchronized (commandQueue) {
            try {
                if (commandQueue.size() > 0)
                    commandQueue.pop();
                else
                    Util.print(TAG, "dequeueCommand error, size is 0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            commandSemaphore.release();
        }
    }

    public int curCommandSize() {
        return commandQueue.size();
    }

    private void reset_command_queue() {
        Util.print(TAG, "reset_command_queue: " + curCommandSize());
        if (curCommandSize() <= 0) {
            return;
        }
        for (int i = 0; i < 4; ) {
            if (curCommandSize() <= 0) {
                break;
            }
            dequeueCommand();

            Util.sleep(1);
        }
    }

    /**
     * Blocks the executor thread until the permit is free, then runs the command against whatever
     * gatt holds at that moment; the permit comes back in dequeueCommand or when the queue is
     * released.
     */
    final class ExecuteCommandRunnable implements Runnable {
        BluetoothCommand command;

        public ExecuteCommandRunnable(BluetoothCommand command) {
            this.command = command;
        }

        @Override
        public final void run() {
            commandSemaphore.acquireUninterruptibly();
            command.executeCommand(gatt);
        }
    }

    /**
     * onBind returns this, so clients in the same process get the service object itself.
     */
    public class LocalBinder extends Binder {
        public PlBleService getService() {
            return PlBleService.this;
        }
    }


}
