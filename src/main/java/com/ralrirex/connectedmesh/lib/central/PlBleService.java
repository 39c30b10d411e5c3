/*
 * Runs an Android BLE central link from a single shared instance: it scans for devices, connects
 * to one device at a time, finds the requested write, read and notify characteristics, and reports
 * progress through numeric status codes on the registered PlBleCallback. A connection goes through
 * these steps in order: connectGatt, service discovery after a 100 ms delay, characteristic
 * matching, enabling each notify characteristic in turn through its client configuration
 * descriptor, then an MTU request with timed retries. Only when the MTU callback arrives does the
 * command queue reset and status 2 go out. Outgoing writes go into a list and run on a
 * single-thread executor, and a one-permit semaphore keeps only one write in flight until its
 * write callback releases the permit. A drop while the app still wants the link triggers up to
 * PL_CONNECT_RETRY_MAX_TIMERS delayed reconnects.
 */
package com.ralrirex.connectedmesh.lib.central;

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
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralrirex.ble.lib.PlBleScanCallback;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BluetoothCommand;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class PlBleService
{
    private static final String TAG = "PlBleService";

    /**
     * Number of extra requestMtu calls made after the first one when no onMtuChanged arrives.
     */
    private static final int PL_REQUEST_MTU_RETRY_TIMERS = 3;

    // for scan Device/Service
    private static BluetoothLeScanner mLeScanner;
    /**
     * Shared handler for all delayed work. init and scanDevices_t replace it with a main-looper
     * handler, so connectGatt, service discovery and the MTU retries run on the main thread once
     * either has been called.
     */
    private static Handler mHandler = new Handler();

    public static PlBleService getInstance()
    {
        return ourInstance;
    }

    /**
     * Created when the class loads, so getInstance never returns null. init still has to be called
     * before connecting, because connect_internal passes g_ctx to connectGatt.
     */
    private static PlBleService ourInstance = new PlBleService();

    /**
     * Reconnect budget that connect restores. Each automatic reconnect uses one, and a finished
     * setup sets the count to 0, so a later drop is not retried.
     */
    public static int PL_CONNECT_RETRY_MAX_TIMERS = 8;

    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothGatt mGatt = null;
    private BluetoothDevice mCurrDevice = null;

    /**
     * Receives every status code, data, read, sent and MTU event. Each use checks for null, so
     * events are dropped when no callback is registered.
     */
    PlBleCallback ble_cb = null;
    PlBleScanCallback ble_scan_cb = null;

    private static Context g_ctx = null;
    /**
     * Requested characteristic UUIDs for the current connection. connect_internal fills them, and
     * onServicesDiscovered and reconnect read them.
     */
    ArrayList<UUID> char_uuid_write = new ArrayList<>();
    ArrayList<UUID> char_uuid_read = new ArrayList<>();
    ArrayList<UUID> char_uuid_notify = new ArrayList<>();
    int char_total_num = 0;
    /**
     * Position in char_notify_list of the characteristic whose descriptor write is in progress.
     * onDescriptorWrite advances it.
     */
    int char_enable_notify_index = 0;
    ArrayList<BluetoothGattCharacteristic> char_notify_list = new ArrayList<>();
    /**
     * Full ATT MTU that gets requested, equal to the payload size plus the 3-byte header. The
     * default 23 matches a 20-byte payload.
     */
    int mtu_size = 23;
    /**
     * 1 means no GATT link, 0 is set on STATE_CONNECTED, and 2 is set when discovery finishes with
     * no notify characteristics. disconnect reads it to decide whether to close the Gatt at once.
     */
    int local_connection_status = 1;
    /**
     * 0 while the app wants a link (set by connect) and 1 after disconnect. A drop triggers a
     * reconnect only while it is 0.
     */
    int app_connection_status = 1;
    int connection_retry_timers = PL_CONNECT_RETRY_MAX_TIMERS;
    /**
     * True from connect until setup finishes. It separates status 6, when reconnects run out
     * during setup, from status 1, when a dropped link is not retried.
     */
    boolean is_connecting = false;

    /**
     * Stores the context and points mHandler at the main looper before any adapter check. So even
     * when Bluetooth is off and this returns early, the context and handler are still in place.
     */
    public void init(Context ctx)
    {
        g_ctx = ctx;

        // handler for main thread
        mHandler = new Handler(Looper.getMainLooper());

        // init bluetooth adapter & manager
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // On this early return the manager and adapter stay null. scanDevices later gets the
        // default adapter itself, but getDevice and scanDevices_t depend on mBluetoothAdapter
        // already being set.
        if ((bluetoothAdapter == null) || !bluetoothAdapter.isEnabled())
        {
            // fail to init
            PlLog.e(TAG, "init fail");
            return;
        }
        if (mBluetoothManager == null)
        {
            mBluetoothManager = (BluetoothManager) g_ctx.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null)
            {
                PlLog.e(TAG, "Bluetooth Manager is null");
                return;
            }
        }
        if (mBluetoothAdapter == null)
        {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null)
            {
                PlLog.e(TAG, "Bluetooth Adapter is null");
                return;
            }
        }
    }

    public void deinit()
    {
        disconnect();
    }

    public void registerBleCallback(PlBleCallback cb)
    {
        this.ble_cb = cb;
    }

    public void registerBleScanCallback(PlBleScanCallback ble_scan_cb)
    {
        this.ble_scan_cb = ble_scan_cb;
    }

    /**
     * Starts or stops the LE scan with the one mScanCallback. IllegalStateException, which the
     * scanner throws when the adapter is off, is logged and not rethrown.
     */
    private void platformScan(boolean scan)
    {
        if(scan)
        {
            try {
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                // A null filter list reports every advertiser, and low-latency mode gives the
                // fastest discovery at the cost of power.
                mLeScanner.startScan(null, settings, mScanCallback);
                Log.e(TAG, "startScan");
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
                PlLog.e(TAG, "startScan err " + e.toString());
            }
        }
        else
        {
            try {
                mLeScanner.stopScan(mScanCallback);
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
                PlLog.e(TAG, "stopScan err " + e.toString());
            }
        }
    }

    /**
     * Whether the last scanDevices call left a scan running. It is needed to choose between a
     * fresh start and a stop-then-restart.
     */
    private boolean pre_scan_state = false;
    /**
     * Returns PL_BT_ERR only when no adapter or scanner can be obtained. Otherwise it returns
     * PL_OK right away while the start itself runs later on mHandler. Example: calling start twice
     * stops the first scan, then starts again after 500 ms.
     */
    public int scanDevices(boolean start)
    {
        Log.e(TAG, "scanDevices " + start);

        // lazy init of scanner
        if (mBluetoothAdapter == null)
        {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null)
            {
                return Util.PL_BT_ERR;
            }
        }
        if (mLeScanner == null)
        {
            mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (mLeScanner == null)
                return Util.PL_BT_ERR;
        }

        // Cancels any start still pending, so a quick stop after start cannot be followed by a
        // late startScan.
        mHandler.removeCallbacks(runable_scan);

        if (!start)
        {
            pre_scan_state = start;
            platformScan(false);
            refreshLeScanner();
            Log.e(TAG, "stopScan ");
            return Util.PL_OK;
        }
        // Already scanning: stop, flush and clean up the scanner, then restart after 500 ms.
        // pre_scan_state stays true.
        if (pre_scan_state == true) {
            platformScan(false);
            refreshLeScanner();
            Log.e(TAG, "stopScan *");
            mHandler.postDelayed(runable_scan, 500);
            return Util.PL_OK;
        }

        pre_scan_state = start;
        mHandler.postDelayed(runable_scan, 0);
        return Util.PL_OK;

    }

    /**
     * Posted by the scan methods so that startScan runs on mHandler's thread and can be cancelled
     * before it runs.
     */
    Runnable runable_scan = new Runnable() {
        @Override
        public void run() {
            platformScan(true);
        }
    };

    /**
     * Forwards each advertisement's device, raw scan record bytes and RSSI to ble_scan_cb. Scan
     * failures are only logged.
     */
    private final ScanCallback mScanCallback = new ScanCallback()
    {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (ble_scan_cb != null)
                ble_scan_cb.onDeviceFound(result.getDevice(), result.getScanRecord().getBytes(), result.getRssi());
        }

        @Override
        public void onScanFailed(int errorCode) {
            PlLog.e(TAG, "onScanFailed " + errorCode);
        }
    };


    /**
     * Does the same as scanDevices with these differences: it needs mBluetoothAdapter to be set
     * already, it stops without refreshLeScanner, and it makes mHandler a main-looper handler for
     * all later delayed work.
     */
    public int scanDevices_t(boolean start)
    {
        if (mBluetoothAdapter == null)
        {
            Log.d(TAG, "!!!===!!! BLE doesn't ready");
            return Util.PL_BT_ERR;
        }
        if (mLeScanner == null)
        {
            mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (mLeScanner == null)
                return Util.PL_BT_ERR;
        }
        Log.e(TAG, "scanDevices ## " + start);

        // Replaces the shared handler with a main-looper one, and the stop calls for the
        // scanner are posted to the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.removeCallbacks(runable_scan);

        if (!start)
        {
            pre_scan_state = start;
            // This stop goes through a separate main-looper handler, so removeCallbacks on
            // mHandler cannot cancel it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    platformScan(false);
                }
            });
            Log.w(TAG, "stopScan ");
            return Util.PL_OK;
        }
        if (pre_scan_state == true) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    platformScan(false);
                }
            });
            Log.w(TAG, "stopScan *");
            mHandler.postDelayed(runable_scan, 500);
            return Util.PL_OK;
        }

        pre_scan_state = start;
        mHandler.postDelayed(runable_scan, 0);
        return Util.PL_OK;
    }

    /**
     * Legacy BluetoothAdapter scan callback. It forwards results in the same device, record, RSSI
     * form as mScanCallback.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    if (ble_scan_cb != null)
                        ble_scan_cb.onDeviceFound(device, scanRecord, rssi);
                }
            };

    /**
     * Needs mBluetoothAdapter to be set by init or scanDevices.
     */
    public BluetoothDevice getDevice(String address)
    {
        return mBluetoothAdapter.getRemoteDevice(address);
    }

    /**
     * Calls BluetoothGatt's non-public refresh method through reflection to drop the cached
     * service table. Any reflection or invocation failure is logged and returns false.
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt){
        try {
            if (gatt!=null) {
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null)
                {
                    boolean success = (Boolean) refresh.invoke(gatt);
                    return success;
                }
            }
        }
        catch (Exception e) {
            PlLog.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * Gets the scanner if it is missing, flushes any batched results into mScanCallback, then
     * calls the scanner's cleanup method through reflection. Failures in either step are logged
     * and do not stop the other step.
     */
    public void refreshLeScanner()
    {
        if (mLeScanner == null) {
            if (mBluetoothAdapter != null)
                mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }
        final BluetoothLeScanner scanner = mLeScanner;
        if (scanner == null) {
            return;
        }

        try {
            scanner.flushPendingScanResults(mScanCallback);
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            PlLog.e(TAG, "flushPendingScanResults err " + e.toString());
        }

        try {
            // getMethod throws instead of returning null when the method is absent, so the catch
            // below handles that case.
            final Method refresh = scanner.getClass().getMethod("cleanup");
            if (refresh != null) {
                refresh.invoke(scanner);
                PlLog.w(TAG, "cleanup ok");
            }
        }
        catch (Exception e) {
            PlLog.e(TAG, "An exception occured while cleanup device " + e.toString());
        }
    }

    /**
     * Runs only while the app still wants the link. It uses up one retry now and connects to
     * mCurrDevice again after 500 ms, so with a budget of 8 there are at most 8 reconnects before
     * status 6.
     */
    private void reconnect(final int mtu, final ArrayList<UUID> write, final ArrayList<UUID> notify, final ArrayList<UUID> read)
    {
        if (app_connection_status != 0)
        {
            PlLog.w(TAG, "reconnect ret app status");
            return;
        }
        PlLog.d(TAG, "reconnect " + mCurrDevice.getAddress());
        connection_retry_timers--;
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                PlLog.d(TAG, "call connect_internal " + connection_retry_timers);
                connect_internal(mCurrDevice, mtu, write, notify, read);
            }
        }, 500);
    }

    /**
     * Clears any existing Gatt, saves the requested characteristic lists and MTU, then posts
     * connectGatt. PL_OK only means the attempt was scheduled: mGatt is assigned later on
     * mHandler, and the outcome comes through mGattCallback.
     */
    public int connect_internal(final BluetoothDevice device, int mtu, ArrayList<UUID> write, ArrayList<UUID> notify, ArrayList<UUID> read)
    {
        PlLog.d(TAG, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "LE " : "NORMAL" ) + "connect_internal " + device.getAddress());

        // An existing Gatt is torn down and the call is retried after 500 ms. Note that disconnect
        // also sets app_connection_status to 1 and is_connecting to false, so a link made through
        // this path is not auto-reconnected.
        if (mGatt != null)
        {
            // try to disconnect if busy
            PlLog.d(TAG, "gatt busy");

            disconnect();

            final int mtu_ = mtu;
            final ArrayList<UUID> write_ = write;
            final ArrayList<UUID> notify_ = notify;
            final ArrayList<UUID> read_ = read;
            // retry connect_internal
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    PlLog.w(TAG, "busy connect_internal " + connection_retry_timers);
                    connect_internal(device, mtu_, write_, notify_, read_);
                }
            }, 500);
            return Util.PL_OK;
        }

        // Copies the arguments first because reconnect passes the char_uuid_* fields themselves.
        // Clearing a field before copying would empty the list it was about to copy from.
        ArrayList<UUID> list_write = new ArrayList<>();
        ArrayList<UUID> list_read = new ArrayList<>();
        ArrayList<UUID> list_notify = new ArrayList<>();
        if (write != null)
            list_write.addAll(write);
        if (notify != null)
            list_notify.addAll(notify);
        if (read != null)
            list_read.addAll(read);
        // Example: an mtu of 244 requests 247. reconnect passes mtu_size - 3 so the value stays
        // the same across retries.
        mtu_size = mtu + 3;
        char_uuid_write.clear();
        char_uuid_write.addAll(list_write);
        char_uuid_notify.clear();
        char_uuid_notify.addAll(list_notify);
        char_uuid_read.clear();
        char_uuid_read.addAll(list_read);
        char_total_num = char_uuid_write.size() + char_uuid_notify.size() + char_uuid_read.size();

        char_enable_notify_index = 0;
        mCurrDevice = device;
        // TRANSPORT_LE, from API 23 on, forces an LE link to dual-mode devices. autoConnect false
        // means a direct, one-time connection attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mGatt = device.connectGatt(g_ctx, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                }
            });
        }
        else
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mGatt = device.connectGatt(g_ctx, false, mGattCallback);
                }
            });
        }
        return Util.PL_OK;
    }

    /**
     * Public entry point that marks the link as wanted and restores the full retry budget before
     * the first attempt.
     */
    public int connect(final BluetoothDevice device, int mtu, ArrayList<UUID> write, ArrayList<UUID> notify, ArrayList<UUID> read)
    {
        app_connection_status = 0;
        connection_retry_timers = PL_CONNECT_RETRY_MAX_TIMERS;
        is_connecting = true;
        PlLog.d(TAG, app_connection_status + " connect " + device.getAddress());
        return connect_internal(device, mtu, write, notify, read);
    }

    /**
     * Marks the link as no longer wanted so the disconnect callback will not reconnect. It then
     * releases permits held up by queued writes. Calling it with no Gatt only releases the queue.
     */
    public int disconnect()
    {
        app_connection_status = 1;
        is_connecting = false;
        PlLog.d(TAG, app_connection_status + " disconnect" + (mGatt == null?"ignore":""));
        if (mGatt != null)
        {
            mGatt.disconnect();
            // When a link exists (local status 0 or 2), close is left to the STATE_DISCONNECTED
            // callback, which closes the Gatt it is given. mGatt is set to null here either way.
            if (local_connection_status == 1)
                mGatt.close();
            mGatt = null;
        }

        releaseCommandQueue();

        return Util.PL_OK;
    }

    // release all cmds not executed in queue
    private void releaseCommandQueue()
    {
        // Releases one permit per entry still in the list without removing the entries, so
        // executor runnables blocked in acquire can go on.
        for (int i=0; i<mCommandQueue.size(); i++)
            mCommandLock.release();
    }

    /**
     * Empties the list and leaves exactly one permit, whatever the permit count was before.
     * Example: 0 or 3 permits both end up as 1.
     */
    private void initCommandQueue()
    {
        mCommandQueue.clear();

        mCommandLock.drainPermits();
        mCommandLock.release();
    }

    // iterate the char, ENABLE_NOTIFICATION_VALUE one by one
    private int enableNotification(BluetoothGattCharacteristic chara)
    {
        // Notification has to be enabled both locally with setCharacteristicNotification and on
        // the remote side by writing ENABLE_NOTIFICATION_VALUE to the client configuration
        // descriptor. The result of that write comes back in onDescriptorWrite.
        boolean result = mGatt != null && mGatt.setCharacteristicNotification(chara, true);
        PlLog.d(TAG, "enableNotification result " + result);
        if (result)
        {
            BluetoothGattDescriptor descriptor = chara.getDescriptor(Util.UUID_CLIENT_CONFIGURATION);
            if (descriptor != null && descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
            {
                if ((mGatt!=null) && mGatt.writeDescriptor(descriptor))
                    return Util.PL_OK;
            }
        }
        PlLog.e(TAG, "enableNotification NOTIFY_ERR");
        // A failure at any step reports status 4 and drops the link. mCurrDevice is always set by
        // connect_internal before this point.
        if (ble_cb != null)
            ble_cb.onDeviceStatusChanged(mCurrDevice.getAddress(), 4);
        disconnect();
        return Util.PL_BT_ERR;
    }

    /**
     * Sends one MTU request at once, then arms the retry runnable. Without onMtuChanged, requests
     * go out at 0, 200, 700 and 1200 ms, and then the runnable stops.
     */
    private void request_mtu()
    {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mGatt != null){
                    mGatt.requestMtu(mtu_size);
                }
            }
        }, 0);
        g_retry_request_mtu = PL_REQUEST_MTU_RETRY_TIMERS;
        mHandler.postDelayed(runable_requestMtu, 200);
    }

    /**
     * Retries left for runable_requestMtu. clear_request_runnable sets it to zero.
     */
    int g_retry_request_mtu = 0;
    Runnable runable_requestMtu = new Runnable()
    {
        @Override
        public void run()
        {
            // Each pass uses one retry and reschedules itself only while a Gatt exists, so a lost
            // link ends the loop.
            if (g_retry_request_mtu > 0)
            {
                PlLog.d(TAG, "###retry requestMtu " + g_retry_request_mtu);
                g_retry_request_mtu--;
                if (mGatt != null)
                {
                    mGatt.requestMtu(mtu_size);
                    mHandler.postDelayed(runable_requestMtu, 500);
                }
            }
        }
    };

    /**
     * Called on MTU success and on disconnect so that no stale MTU request reaches a later
     * connection.
     */
    void clear_request_runnable()
    {
        g_retry_request_mtu = 0;
        mHandler.removeCallbacks(runable_requestMtu);
    }

    // discover service after connect
    Runnable runable_discoverService = new Runnable()
    {
        @Override
        public void run()
        {
            // Posted 100 ms after STATE_CONNECTED and removed on disconnect. The null check covers
            // a teardown that happens in between.
            if ((mGatt != null))
                mGatt.discoverServices();
        }
    };

    /**
     * Drives the connection state machine. Callbacks arrive on a Binder thread, while the work
     * they start is posted to mHandler.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            PlLog.d(TAG, "connection status = " + status + ", newState = " + newState
                            + ", " + app_connection_status + " " + connection_retry_timers);
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                // local_connection_status becomes 0, so a disconnect from now on leaves close to
                // the disconnected branch below.
                mHandler.postDelayed(runable_discoverService, 100);
                local_connection_status = 0;
                // inform application
                if (ble_cb != null)
                    ble_cb.onDeviceStatusChanged(gatt.getDevice().getAddress(), 0);
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                // Cancels pending MTU retries and service discovery, closes the Gatt after
                // clearing its service cache, and unblocks queued writes before deciding whether
                // to reconnect.
                clear_request_runnable();
                mHandler.removeCallbacks(runable_discoverService);

                // should refresh to make sure not cache the services
                refreshDeviceCache(gatt);
                gatt.close();
                mGatt = null;

                local_connection_status = 1;

                // in case, release the remain commands
                releaseCommandQueue();

                // Example with app status 0: retries 3 leads to reconnect and status 5. Retries 0
                // while is_connecting leads to status 6. Retries 0 after setup finished, when
                // is_connecting is false, leads to status 1.
                if (app_connection_status == 0)
                {
                    if (connection_retry_timers > 0)
                    {
                        reconnect(mtu_size - 3, char_uuid_write, char_uuid_notify, char_uuid_read);
                        if (ble_cb != null)
                            ble_cb.onDeviceStatusChanged(gatt.getDevice().getAddress(), 5);
                    }
                    else if (is_connecting && (connection_retry_timers == 0))
                    {
                        PlLog.e(TAG, "PL_BLE_STATUS_CONNECTION_FAIL " + gatt.getDevice().getAddress());
                        if (ble_cb != null)
                            ble_cb.onDeviceStatusChanged(gatt.getDevice().getAddress(), 6);
                    }
                    else
                    {
                        if (ble_cb != null)
                            ble_cb.onDeviceStatusChanged(gatt.getDevice().getAddress(), 1);
                    }
                }
                else
                {
                    PlLog.d(TAG, "PL_BLE_STATUS_DISCONNECTED " + gatt.getDevice().getAddress());
                    // inform application
                    if (ble_cb != null)
                        ble_cb.onDeviceStatusChanged(gatt.getDevice().getAddress(), 1);
                }
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status)
        {
            PlLog.d(TAG, "onServicesDiscovered: status = " + status);
            // A non-zero status means discovery failed. The link is dropped and no reconnect
            // follows because disconnect sets app status 1.
            if (status != 0)
            {
                PlLog.e(TAG, "service call# " + status);
                // disconnect
                disconnect();
                return;
            }
            char_notify_list.clear();

            ArrayList<UUID> uuid_write_discovered = new ArrayList<>();
            ArrayList<UUID> uuid_read_discovered = new ArrayList<>();
            ArrayList<UUID> uuid_notify_discovered = new ArrayList<>();

            // UUIDs are matched by their string forms. A UUID found in several services is added
            // once per match, and the notify list keeps the characteristic objects that descriptor
            // writes need.
            for(BluetoothGattService serv: gatt.getServices()) {
                for (BluetoothGattCharacteristic chara : serv.getCharacteristics())
                {
                    for (int i=0; i<char_uuid_write.size(); i++)
                    {
                        if (char_uuid_write.get(i).toString().equals(chara.getUuid().toString()))
                        {
                            uuid_write_discovered.add(char_uuid_write.get(i));
                        }
                    }
                    for (int i=0; i<char_uuid_read.size(); i++)
                    {
                        if (char_uuid_read.get(i).toString().equals(chara.getUuid().toString()))
                        {
                            uuid_read_discovered.add(char_uuid_read.get(i));
                        }
                    }
                    for (int i=0; i<char_uuid_notify.size(); i++)
                    {
                        // UUID_NOTIFY_LP counts only when found inside UUID_SERVICE_LP. Any other
                        // requested notify UUID matches in any service.
                        if (Util.UUID_NOTIFY_LP.toString().equals(char_uuid_notify.get(i).toString()) && (char_uuid_notify.get(i).toString().equals(chara.getUuid().toString())))
                        {
                            if (!(Util.UUID_SERVICE_LP.toString()).equals((serv.getUuid().toString())))
                            {
                                continue;
                            }
                        }
                        if (char_uuid_notify.get(i).toString().equals(chara.getUuid().toString()))
                        {
                            char_notify_list.add(chara);
                            uuid_notify_discovered.add(char_uuid_notify.get(i));
                        }
                    }
                }
            }

            // The check fails only when a requested category has no match at all. Example: 2 write
            // UUIDs requested and 1 found passes, while 1 requested and 0 found sends status 3,
            // logs every service and characteristic, and disconnects.
            if (((char_uuid_write.size() > 0) && (uuid_write_discovered.size() == 0))
                || ((char_uuid_read.size() > 0) && (uuid_read_discovered.size() == 0))
                || ((char_uuid_notify.size() > 0) && (uuid_notify_discovered.size() == 0)))
            {
                if (ble_cb != null)
                    ble_cb.onDeviceStatusChanged(gatt.getDevice().getAddress(), 3);

                PlLog.e(TAG, "write " + uuid_write_discovered.size() + "/" + char_uuid_write.size()
                        + ", read:" + uuid_read_discovered.size() + "/" + char_uuid_read.size()
                        + ", notify:" + uuid_notify_discovered.size() + "/" + char_uuid_notify.size() + ", disconnect");

                for (BluetoothGattService serv : gatt.getServices())
                {
                    PlLog.w(TAG, "serv " + serv.getUuid().toString());
                    for (BluetoothGattCharacteristic chara : serv.getCharacteristics())
                        PlLog.w(TAG,"char " + chara.getUuid().toString());
                }
                // disconnect
                disconnect();
                return;
            }

            // notify
            if (ble_cb != null)
                ble_cb.onCharFound(uuid_write_discovered, uuid_read_discovered, uuid_notify_discovered);

            // With notify characteristics, setup continues through onDescriptorWrite. Without
            // them, setup is treated as done here and goes straight to the MTU request.
            char_enable_notify_index = 0;
            if (char_notify_list.size() > 0)
                enableNotification(char_notify_list.get(char_enable_notify_index));
            else
            {
                local_connection_status = 2;
                connection_retry_timers = 0;
                is_connecting = false;
                request_mtu();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            UUID uuid = characteristic.getUuid();
            PlLog.d(TAG, "recv data:" + Util.byte2HexStr_haspace(characteristic.getValue()));
            // Packets whose first byte equals 6 are also written to TestLog. Every packet goes to
            // ble_cb with its characteristic UUID.
            if (characteristic.getValue().length > 0 && 6 == characteristic.getValue()[0])
            {
                // debug, save received packet
                TestLog.writeData(MeshService.getInstance().test_func, "#  #   recv " + Util.byte2HexStr_haspace(characteristic.getValue()));
            }
            if (ble_cb != null) {
                ble_cb.onDataReceived(characteristic.getValue(), characteristic.getUuid());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            UUID uuid = characteristic.getUuid();
            // The head of the list is taken as the command just written. dequeueCommand then
            // removes it and releases the permit so the next queued write can run.
            if (ble_cb != null)
                ble_cb.onDataSent(mCommandQueue.getFirst().getdata(), characteristic.getUuid());
            dequeueCommand();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            PlLog.d(TAG, "onCharacteristicRead " + status);
            // this function can be triggered by request
            if (ble_cb != null)
                ble_cb.onCharRead(status, characteristic.getValue(), characteristic.getUuid());
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu_total, int status) {
            // update the GATT attMtu, -3 to save the 3 bytes header
            clear_request_runnable();
            // Example: a reported total of 247 gives a 244-byte payload.
            int new_mtu = mtu_total - 3;
            PlLog.d(TAG, "onMtuChanged " + new_mtu);
            //always trigger the call back.
            if (ble_cb != null)
            {
                // The queue is reset to one permit before status 2 goes out, so writes the app
                // sends once it sees status 2 start with a single free slot. Nothing is reported
                // when ble_cb is null.
                initCommandQueue();
                ble_cb.onMtuChanged(new_mtu);
                ble_cb.onDeviceStatusChanged(gatt.getDevice().getAddress(), 2);
            }
            return;
        }


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Each successful descriptor write moves on to the next notify characteristic. After
            // the last one, the retry budget and is_connecting are cleared so later drops are not
            // retried, and the MTU request begins.
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                char_enable_notify_index++;
                if (char_enable_notify_index < char_notify_list.size())
                {
                    enableNotification(char_notify_list.get(char_enable_notify_index));
                }
                else
                {
                    connection_retry_timers = 0;
                    is_connecting = false;
                    request_mtu();
                }
            }
            else
            {
                PlLog.e(TAG, "onDescriptorWrite NOTIFY_ERR " + status);
                // On a descriptor write error, status 4 is sent and disconnect is delayed 200 ms
                // instead of being called inside the callback.
                if (ble_cb != null)
                    ble_cb.onDeviceStatusChanged(gatt.getDevice().getAddress(), 4);

                // disconnect after notify error
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        disconnect();
                    }
                }, 200);
            }
        }
    };

    /**
     * Returns PL_OK once the read has been issued. The value comes later through
     * onCharacteristicRead to ble_cb.onCharRead.
     */
    public int readChar(UUID s, UUID c)
    {
        PlLog.d(TAG, "readChar " + c.toString());
        if (mGatt == null)
        {
            PlLog.e(TAG, "readChar lost connection");
            return Util.PL_BT_ERR;
        }

        BluetoothGattService serv = mGatt.getService(s);
        if (serv == null)
        {
            PlLog.e(TAG, "readChar service not found!");
            return Util.PL_BT_ERR;
        }

        BluetoothGattCharacteristic ch = serv.getCharacteristic(c);
        if (ch == null)
        {
            PlLog.e(TAG, "readChar char not found!");
            return Util.PL_BT_ERR;
        }

        mGatt.readCharacteristic(ch);

        return Util.PL_OK;
    }


    /**
     * Checks that the link, the service and the characteristic exist, then queues the write. PL_OK
     * means queued, not sent: onDataSent reports each write after its callback.
     */
    public int sendPacket(byte[] data, int cmd_id, boolean write_without_rsp, UUID servUuid, UUID charUuid)
    {
        PlLog.w(TAG, "send packet:" + Util.byte2HexStr_haspace(data));
        if ((mGatt == null) || (data == null))
        {
            PlLog.e(TAG, "sendPacket lost connection");
            return Util.PL_BT_ERR;
        }

        BluetoothGattService serv = mGatt.getService(servUuid);
        if(serv == null)
        {
            PlLog.e(TAG, "sendPacket service not found!");
            return Util.PL_BT_ERR;
        }
        BluetoothGattCharacteristic ch = serv.getCharacteristic(charUuid);
        if(ch == null)
        {
            PlLog.e(TAG, "sendPacket char not found!");
            return Util.PL_BT_ERR;
        }

        sendQueuedCommand(data, cmd_id, write_without_rsp, servUuid, charUuid);

        return Util.PL_OK;
    }

    /**
     * The write is done by DelayCentralCommand when the executor runs it with the current mGatt.
     */
    private void sendQueuedCommand(byte[] data, int cmd_id, boolean write_without_rsp, UUID servUuid, UUID charUuid)
    {
        queueCommand(new DelayCentralCommand(data, mCurrDevice, cmd_id, write_without_rsp, servUuid, charUuid));
    }

    /**
     * Commands waiting for or in their write, with the oldest at the head. Access is synchronized
     * on the list itself.
     */
    LinkedList<BluetoothCommand> mCommandQueue = new LinkedList<>();
    /**
     * One worker thread, so runnables run in order and wait in turn on mCommandLock.
     */
    Executor mCommandExecutor   = Executors.newSingleThreadExecutor();
    /**
     * A fair semaphore with one permit, so at most one write is in flight. dequeueCommand,
     * initCommandQueue and releaseCommandQueue hand the permit back.
     */
    Semaphore mCommandLock      = new Semaphore(1 , true);

    /**
     * Adding to the list and submitting happen under the same lock, so list order matches executor
     * order.
     */
    public void queueCommand(BluetoothCommand command)
    {
        synchronized (mCommandQueue)
        {
            mCommandQueue.add(command);
            ExecuteCommandRunnable executeCommandRunnable = new ExecuteCommandRunnable(command);
            mCommandExecutor.execute(executeCommandRunnable);
        }
    }

    //Execute commands in queue
    class ExecuteCommandRunnable implements Runnable
    {
        BluetoothCommand mCommand;
        public ExecuteCommandRunnable(BluetoothCommand command)
        {
            mCommand = command;
        }

        @Override
        public void run()
        {
            // Blocks the executor thread until the write before it completes. Example: with A and
            // B queued, A takes the permit and B waits until A's write callback releases it.
            mCommandLock.acquireUninterruptibly();
            mCommand.executeCommand(mGatt);
        }
    }

    //dequeueCommand usually occurs from onCharacteristicWrite callback, meaning
    //that the last command has completed, so it can move to next command.
    protected void dequeueCommand()
    {
        // Removes the head if there is one and always releases a permit, even when the list is
        // already empty.
        synchronized (mCommandQueue)
        {
            if(mCommandQueue.size()>0)
                mCommandQueue.pop();
            mCommandLock.release();
        }
    }
}
