package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.ralrirex.connectedmesh.lib.central.PlMeshCentral;
import com.ralrirex.connectedmesh.lib.peripheral.PlMeshPeripheral;
import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.DeviceLog;
import com.ralrirex.connectedmesh.lib.util.FingerPrint;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import android.bluetooth.BluetoothDevice;
import java.util.Arrays;
import android.util.Log;
import com.ralrirex.connectedmesh.lib.storage.StoragePingCheck;
import java.util.Calendar;
import android.content.IntentFilter;
import android.provider.Settings;
import com.ralrirex.connectedmesh.lib.util.HandleStatus;

/**
 * Service that fronts the mesh command set. Every public command has the same shape: while
 * isAbleToSendData() is false it returns Util.PL_MESH_NOT_JOINED and sends nothing. Otherwise it
 * hands the request to the MeshFunc singleton and returns Util.PL_OK. PL_OK only means the request
 * was handed over, not that any node answered.
 */
public class MeshService extends Service {
    private static final String TAG = "MeshService";

    public static final String UPDATE_DEVICE_LIST = "com.example.bluetooth.le.UPDATE_DEVICE_LIST";
    public static final String MESHINFO_UPDATE = "com.example.bluetooth.le.MESHINFO_UPDATE";
    public static final String MESH_SERVICE_CREATE = "com.example.bluetooth.le.MESH_SERVICE_CREATE";
    public static final String MESH_SERVICE_DESTROY = "com.example.bluetooth.le.MESH_SERVICE_DESTROY";
    public static final String REMOTE_ADDR = "com.example.bluetooth.le.REMOTE_ADDR" ;
    public static final String JOIN_MESH_SUCCESS = "com.example.bluetooth.le.JOIN_MESH_SUCCESS";


    /**
     * Opcode values repeat across groups, so a byte's meaning depends on which field it is read
     * from. For example, 0x2 is both BROADCAST_MESHINFO and RESPONSE, and 0x20 is both CHANNEL_0
     * and CENTRAL_GET_PWD.
     */
    public final static byte BROADCAST_MESHINFO = 0x2;

    public final static byte WELCOME =	0x1;
    public final static byte RESPONSE =	0x2;
    public final static byte SET_MESH =	0x3;
    public final static byte DISABLE_MESH = 0x4;

    public final static byte CHANNEL_MAC =	0x14;
    public final static byte CHANNEL_0 =	0x20;

    public final static byte SET_FRIENDLY_NAME = 0x8;
    public final static byte SET_MESH_NETNAME = 0xc;
    public final static byte GET_MLIB_VER = 0x24;

    static public byte[] variablePwd = null;

    public final static byte MESH_EVENT_SEGMENT_PACKET = 0x4;

    public final static String LOCAL_GATT_SERVER_CONNECTED = "com.example.bluetooth.le.LOCAL_GATT_SERVER_CONNECTED";
    public final static String LOCAL_GATT_SERVER_DISCONNECTED = "com.example.bluetooth.le.LOCAL_GATT_SERVER_DISCONNECTED";

    public static final int MAX_MTU_SIZE = 214;

    public static boolean connection_st = false;
    public static int device_num = 0;
    public static int join_state = 0;
    public static int join_mode = 0;
    public static long startTime = 0;
    public static final int UNIT_MASK_UNITS_MODE = 0x4000_0000;
    /**
     * The high bit is set, so as an int this is negative: 0x8000FFFF equals -2147418113. It covers
     * UNIT_MASK's top bit plus the low 16 bits.
     */
    public static final int UNIT_MASK_ALL                         = 0x8000FFFF;

    public static final byte CENTRAL_GET_PWD =	0x20;
    public static final byte CENTRAL_LOGIN =	0x16;
    public static final byte PERIPHERAL_LOGIN =	0x19;

    public static final byte SEND_SEGMENT =	0x21;
    public static final byte SET_MESH_ENCRY =	0x22;
    public static final byte SET_MESH_ENCRY_2 =	0x31;
    public static final byte MESH_COMMAND_MESH_BUSY =	0x17;
    public static final byte MESH_COMMAND_LOG_RSSI_GET =	0x25;
    public static final byte MESH_COMMAND_LOG_RSSI_SET =	0x26;
    public static final byte MESH_COMMAND_LOG_LEVEL_SET =	0x27;
    public static final byte MESH_COMMAND_LOG_LEVEL_GET =	0x28;
    public static final byte MESH_COMMAND_LOG_LEVEL_DATA =	0x29;
    public static final byte SYS_RESOURCE_CHECK =	0x2a;
    public static final byte SEARCH_OUT_OF_RSSI_LIMIT =	0x2c;
    public static final byte MESH_SWITCH =	0x2d;
    public static final byte MESH_SWITCH_SUBOP_PREPARE =	0x01;
    public static final byte MESH_SWITCH_SUBOP_START =		0x02;
    public static final byte MESH_COMMAND_GET_PHY =	0x2e;
    public static final byte PUBLISH_FINGERPRINT = 0x41;
    public static final byte GET_FINGERPRINT = 0x42;

    // beacon tag
    public final static byte MESH_COMMAND_BEACON_CONFIG = 0x43;
    public final static byte MESH_COMMAND_BEACON_START = 0x44;
    public final static byte MESH_COMMAND_BEACON_CHECK = 0x45;
    public final static byte MESH_COMMAND_TAG_REPORT = 0x47;
    public final static byte MESH_COMMAND_TAG_SYNC = 0x46;
    public final static byte MESH_COMMAND_TAG_FIND = 0x4a;
    public final static byte MESH_COMMAND_TAG_FOUND = 0x4b;

    public static final int FINGER_PRINT_STATE_INIT = 0;
    public static final int FINGER_PRINT_STATE_GET = 1;
    public static final int FINGER_PRINT_STATE_WAIT_PING = 2;
    public static final int FINGER_PRINT_STATE_FINISH = 3;


    public static final byte GET_PASSWORD = 0x0;
    public static final byte GET_OWN_BT_ADDRESS = 0x6;
    public static final byte GET_DEVICE_INFO = 0x7;
    public static final byte GET_FRIENDLY_NAME = 0x9;
    /**
     * Decimal 48, that is 0x30.
     */
    public static final byte GET_SIGN_STATUS = 48;

    public static final byte CMD = 1;
    public static final byte DATA_EVENT = 3;
    public static final byte MESH_EVENT = 4;
    public static final byte MESH_LOG = 8;

    public static final byte DATA_CHANNEL_REMOTE_CMD = 0x11;
    public static final byte DATA_CHANNEL_REMOTE_RESPONSE = 0x12;
    /**
     * Java bytes are signed. -1 is 0xFF on the wire, -80 is 0xB0, and -96, -95 and -94 are 0xA0,
     * 0xA1 and 0xA2.
     */
    public static final byte DATA_CHANNEL_PING_RESPONSE = -1;
    public static final byte DATA_CHANNEL_PWM_STATUS = -80;
    public static final byte DATA_CHANNEL_OTA_CONFIG = 0x16;
    public static final byte DATA_CHANNEL_UART0 = -96;
    public static final byte DATA_CHANNEL_UART1 = -95;
    public static final byte DATA_CHANNEL_PWM = -94;

    public static final byte OTA_CONFIG_CLIENT_GET = 0x6;
    public static final byte OTA_CONFIG_CLIENT_SET = 0x7;
    public static final byte OTA_CONFIG_CLIENT_STATUS = 0x8;
    public static final byte OTA_CONFIG_SERVER_GET = 0x9;
    public static final byte OTA_CONFIG_SERVER_SET = 0xa;
    public static final byte OTA_CONFIG_SERVER_STATUS = 0xb;

    //remote control cmds
    public static final byte GET_PWM_STATUS = 0x5;
    public static final byte GET_VIRTUAL_ADDR = 0xa;
    public static final byte GET_SLAVE_ROLE_INTERVAL = 0xb;
    public static final byte SET_LINK = 0x10;
    public static final byte GET_LINK =	0x40;
    public static  final byte SET_LINK_ENABLE = 0x50;
    public static final byte GET_REMOTE_RSSI = 0x51;
    public static final byte GET_SYNC_TIME = 0x1a;


    public static final byte MESH_RESPONSE_SUCCESS						=	0x00;
    public static final byte MESH_RESPONSE_INVALID_LENGTH				=	0x01;
    public static final byte MESH_RESPONSE_INVALID_CMD					=	0x02;
    public static final byte MESH_RESPONSE_INVALID_PARAMETER   			=	0x03;

    public static final byte ADV_SINGLE = 0x01;
    public static final byte ADV_BROADCAST	= 0x02;
    public static final byte ADV_NORMAL = 3	;
    public static final byte ADV_NORMAL_SETMESH	= 4;
    public static final byte ADV_DISCOVERABLE = 0x9;

    public static final byte ADV_RESET	= 0x7;
    public static final byte ADV_PHONE	= 5 ;
    public static final byte ADV_NORMAL_SETMESH_E1	= 13;
    public static final byte ADV_PHONE_E1	=	8;
    public static final byte ADV_BROADCAST_E1	=	10;
    /**
     * Cast needed because 0x82 exceeds Byte.MAX_VALUE, and the stored value is -126.
     */
    public static final byte ADV_CONNECTABLE = (byte) 0x82;
    public static final byte ADV_NORMAL_SETMESH_E2	=	0x21;
    public static final byte ADV_NORMAL_DISCOVERABLE_RAW = 0x23;

    public static final byte ADV_NORMAL_SETMESH_E2_CID_PID = 0x24;

    public static final byte ADV_HOMEID	= 12;

    public static boolean flow_control_enable = false;

    /**
     * Save meshID from which last data received
     */
    public static String gRxMeshID = "";
    /**
     * Set device should the data transmitted from which meshID.
     *
     */
    public static String gTxMeshID = "";

    // delayed command: the last four bytes are cmdDelayMagicNum
    public static byte[] cmdDelay = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 42, -124, -37, 50};
    public static long cmdExecTime = 0;
    public static long cmdDelayTime = 0;
    /**
     * Must equal cmdDelay[12..15] byte for byte.
     */
    public static byte[] cmdDelayMagicNum = {42, -124, -37, 50};
    public static boolean syncTimeGetByAdv = false;

    public static int sendAppearance = 0;

    public static boolean bleRxCbEnable = false;  //if use ble rx cb, please set this true
    public static boolean useSyncCmd = false;  //if use sync cmd, please set this true
    public static long systemBaseTime = 0;
    public static boolean GROUP_SCENE_UINT16 = false; //true:sceneID is uint16, false:sceneID is uint8
    public static boolean peripheral_stop_adv_after_welcome = true; //true:stop adv after connected, false: keep on adv after connected
    public static boolean scan_mac_check = false;
    public static boolean libClearList = true;
    public static boolean libCaclStatus = true;

    public static boolean need_ask_join_method = false;

    public static String lib_ver = "3.0.91";


    /**
     * These codes are what onMeshStatusChanged receives, for example MeshStatusPeripheral when the
     * central join times out.
     */
    public final static int MeshStatusScaning = 0;
    public final static int MeshStatusConnecting = 1;
    public final static int MeshStatusReconnecting = 2;
    public final static int MeshStatusConnected = 3;
    public final static int MeshStatusConnectionReady = 4;
    public final static int MeshStatusDisconnected = 5;
    public final static int MeshStatusWelcome = 6;
    public final static int MeshStatusMeshChanged = 7;
    public final static int MeshStatusMeshListChanged = 8;
    public final static int MeshStatusWrongPwd = 9;
    public final static int MeshStatusAlreadyConnected = 10;
    public final static int MeshStatusPeripheral = 11;
    public final static int MeshStatusJoinFail = 12;
    public final static int MeshStatusJoinStarted = 13;
    public final static int MeshStatusBusy = 14;


    public static byte[] homeid = new byte[4];
    public static byte[] pwd = new byte[4];
    public static byte[] own_vAddr = new byte[4];
    /**
     * Every byte is 0xFF.
     */
    public static final byte[] broadcast_addr = {-1, -1, -1, -1};
    public static final byte[] broadcast_mac_addr = {-1, -1, -1, -1, -1, -1};
    public static final byte[] exit_cmd = {1, 21, 85};

    public String btMac;
    public MeshCallback mCallback;
    public boolean g_central_joined = false;

    public static boolean g_is_add_device = false;
    public static int deviceAddLevel = 0;
    public static boolean test_logging = false;
    public static String test_func = "";
    public static String g_add_device_str = "";
    public static int nearbyRssiLimit = -40;
    public static boolean scanRawAdv = false;


    /**
     * 0x80000000 is Integer.MIN_VALUE, the sign bit alone.
     */
    private final static int UNIT_MASK = 0x80000000;


    private final IBinder mBinder = new LocalBinder();


    private Context context;


    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBTAdapter;
    private BluetoothGattServer mGattServer;
    /**
     * This default rssi is sent with every mesh set-up advertisement until a set-info call
     * replaces it.
     */
    private byte rssi = -80;

	//fingerprint
	public int getFingerPrintState = 0;
    public boolean enableFingerPrint = false;

	//transition
	private boolean dataTransmitByBLE = true;
    private int gMeshChangeIdentify = 0;
    public List<Byte> type_list = new ArrayList<>();
    public Handler mHandler = new Handler();

    /**
     * Fires when the discoverable window ends and stops any advertising.
     */
    Runnable runableDiscoverableControlTimeout = new Runnable() {
        @Override
        public void run() {
            MeshCommon.getInstance().stopAdvertise();
            PlLog.d(TAG, "discoverableControl stop");
        }
    };

    byte discoverableIndex = 0;

    // central join timed out: fall back to advertising as a peripheral
    Runnable runable_central_join_timeout = new Runnable() {
        @Override
        public void run() {
            // Acts only if the central join is still pending (join_state 1); any other state
            // leaves scanning and advertising untouched.
            if (1 == join_state) {
                API_scan_connectable_dev(false);
                join_mode = 1;
                byte[] advData = new byte[10];
                System.arraycopy(homeid, 0, advData, 0, 4);
                // Copies bytes 1 to 6 of the decoded btMac into advData[4..9], so the decoded
                // array must be at least 7 bytes long. advData[0..3] holds homeid.
                System.arraycopy(Util.hexStringToBytes(btMac), 1, advData, 4, 6);
                MeshCommon.getInstance().stopAdvertise();
                // Current advertising is stopped and given 100 ms before the phone advertisement
                // starts.
                Util.sleep(100);
                if (mCallback != null) {
                    mCallback.onMeshStatusChanged(MeshStatusPeripheral, "");
                }
                MeshCommon.getInstance().startIBeaconAdvertise(advData, ADV_PHONE);
                PlLog.d(TAG, "timeout adv join: " + join_state);
            }
        }
    };

    /**
     * Posted to mHandler to retry the central join later.
     */
    Runnable runable_rejoin = new Runnable() {
        @Override
        public void run() {
            API_central_join_mesh();
        }
    };

    Runnable runable_peripheral_rejoin = new Runnable() {
        @Override
        public void run() {
            API_peripheral_join_mesh();
        }
    };

    Runnable runable_auto_rejoin = new Runnable() {
        @Override
        public void run() {
            API_auto_join_mesh();
        }
    };

    Runnable runableShareHomeid = new Runnable() {
        @Override
        public void run() {
            // When the share timer fires, the callback gets an empty string and result 1, and then
            // scanning and advertising stop.
            MeshService.getInstance().mCallback.onHomeidShareSendResult("", 1);
            scanShareHomeIdResult(false, false);
            MeshCommon.getInstance().stopAdvertise();
            PlLog.d(TAG, "API_adv_homeid timeout");
        }
    };

    private boolean gpsAllowCallback = true;
    /**
     * It re-enables the location-change handling that gpsChanged blocks for 300 ms.
     */
    Runnable runableGpsTimeout = new Runnable() {
        @Override
        public void run() {
            // Re-enables GPS callbacks after the suppression window.
            gpsAllowCallback = true;
            PlLog.d(TAG, "discoverableControl stop");
        }
    };

    Runnable runableGetSyncTime = new Runnable() {
        @Override
        public void run() {
            // Sync time is requested only while connected; otherwise the tick is dropped.
            if (connection_st) {
                apiGetSyncTime();
            }
        }
    };


    /**
     * The action string is used both as the intent action and as the extra key for paras. Nothing
     * is sent while context is null.
     */
    public void broadcastUpdate(final String action, String paras) {
        final Intent intent = new Intent(action);
        intent.putExtra(action, paras);
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }


    /**
     * Class loading creates an instance the system never started, so its context is null and
     * broadcastUpdate does nothing until onCreate replaces it.
     */
    static private MeshService ourInstance = new MeshService();
    static public MeshService getInstance() {
        return ourInstance;
    }

    public static String API_get_ver() {
        return lib_ver;
    }

    /**
     * This binder returns the service instance itself, so it works only for binding within the
     * same process.
     */
    public class LocalBinder extends Binder {
        public MeshService getMesh() {
            return MeshService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        PlLog.d(TAG, "onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        PlLog.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }
	
	/**
	 * Collections.synchronizedList makes single calls thread-safe, but iterating over it still
	 * needs a synchronized block on the list itself.
	 */
	private List<DeviceBean> list = Collections.synchronizedList(
            new ArrayList<DeviceBean>());


    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        // From here on, getInstance returns the service the system created, and the runnables and
        // callbacks reach that object.
        ourInstance = this;
        connection_st = false;

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPref = getSharedPreferences("mesh_lib", 0);
        MeshJoinMethod.getInstance().init(sharedPref);

        mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBTAdapter = mBluetoothManager.getAdapter();

        // A new random address is generated each time the service is created, so btMac does not
        // persist across restarts.
        btMac = Util.getRandomAddr();

        MeshCommon.getInstance().init(mBTAdapter);

        PlMeshPeripheral.getInstance().init();
        PlMeshCentral.getInstance().init(this);
        GroupNameManagement.getInstance().init(this);
        AttributesManagement.getInstance().init(this);
        FingerPrint.getInstance().init(this);


        // gattServer
        mGattServer = ((BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE)).openGattServer(this, PlMeshPeripheral.getInstance());
        if (mGattServer != null) {
            // Any services already registered are removed first, so setupServices does not add
            // them a second time.
            mGattServer.clearServices();
            PlMeshPeripheral.getInstance().setupServices(mGattServer);
            PlMeshPeripheral.getInstance().printConnected(mBluetoothManager);
            PlMeshPeripheral.getInstance().exitConnected(mBluetoothManager);
            // The extra clear runs only for join method 1.
            if (1 == MeshJoinMethod.join_method) {
                PlMeshPeripheral.getInstance().clear(mBluetoothManager);
            }
        }

        PlLog.d(TAG, "MeshService  " + lib_ver + ", mac:" + btMac);
        broadcastUpdate(MESH_SERVICE_CREATE, "");

        // Must stay paired with unregisterReceiver in onDestroy, because unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        registerReceiver(btStateReceiver, btStateIntentFilter());

        DeviceLog.init();
        TestLog.init();
    }

    @Override
    public void onDestroy() {
        // Scanning is stopped before the GATT server is closed. runableGetSyncTime is removed so
        // it cannot fire after destruction.
        PlMeshCentral.getInstance().plMeshScan(false, 0);
        if (mGattServer != null) {
            mGattServer.close();
        }
        broadcastUpdate(MESH_SERVICE_DESTROY, "");
        PlLog.d(TAG, "=== MeshService onDestroy()");
        mHandler.removeCallbacks(runableGetSyncTime);
        unregisterReceiver(btStateReceiver);
        super.onDestroy();
    }

    /**
     * Returns true on any length mismatch, both shorter and longer. data must not be null.
     */
    private boolean is_array_length_invalid(byte[] data, int len) {
        if (data.length != len) {
            return true;
        }
        return false;
    }

    // BT state update
    private final BroadcastReceiver btStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A missing extra yields 0, which matches none of the adapter states (10 to 13). The
            // switch then does nothing, but the callback still receives 0.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        PlLog.e(TAG, "BT STATE_ON");
                        break;


                    case BluetoothAdapter.STATE_TURNING_OFF:
                        // Scanning is stopped while the adapter is still turning off.
                        PlMeshCentral.getInstance().plMeshScan(false, 0);
                        PlLog.e(TAG, "BT STATE_TURNING_OFF");
                        break;


                    case BluetoothAdapter.STATE_OFF:
                        PlLog.e(TAG, "BT STATE_OFF");
                        // Once the adapter is off, peripheral links are dropped and connection_st
                        // is cleared, so runableGetSyncTime stops requesting.
                        PlMeshPeripheral.getInstance().btOffDisconnectedAll();
                        connection_st = false;
                        break;

                    case BluetoothAdapter.STATE_TURNING_ON:
                        PlLog.e(TAG, "BT STATE_TURNING_ON");
                        break;
                }
                // Every state value is forwarded, including ones the switch ignores.
                if (mCallback != null) {
                    mCallback.onBluetoothAdapterChanged(state);
                }
            } else  if(LocationManager.MODE_CHANGED_ACTION.equals(action)) {
                gpsChanged();
            }

        }
    };


    public void mesh_send_data(byte[] raw_data) {
        if (null == raw_data || 0 == raw_data.length) return;
        // When BLE transmission is off, the data goes to the callback instead of the radio.
        // gTxMeshID must be non-null here.
        if (!dataTransmitByBLE && null != mCallback) {
            if (gTxMeshID.length()>0) {
                mCallback.onDataGenerated(raw_data, gTxMeshID);
            } else {
                mCallback.onDataGenerated(raw_data);
            }
            return;
        }

        byte[] readydata = null;
        // A command gets a timestamp only when all of these hold: sync mode is on, an execution
        // delay is set, the first byte is 3, and byte 5 is 20 or in 32..63. The length check keeps
        // raw_data[5] in range; every other command goes out unchanged.
        if (useSyncCmd && 0<cmdExecTime && 3==raw_data[0] && 5<raw_data.length &&
                (20 == raw_data[5] || (32 <= raw_data[5] && 63 >= raw_data[5] ))) {
            // The execution time is relative to systemBaseTime. For example, cmdExecTime 200 with
            // 1000 ms elapsed since the base gives 1200.
            long executionTime = cmdExecTime+System.currentTimeMillis()-systemBaseTime;
            if (0 == cmdDelayTime) {
                // With no fixed extra delay, each tracked device adds 4 ms. For example, 10
                // devices turn 1200 into 1240.
                executionTime += device_num*4;
            } else {
                executionTime += cmdDelayTime;
            }
            byte []syncData = new byte[raw_data.length+16];
            System.arraycopy(raw_data, 0, syncData, 0, raw_data.length);
            // The time is cast to int and written into the shared static cmdDelay, which must hold
            // at least 16 bytes. Those 16 bytes are appended after the command, so the frame grows
            // by 16.
            Util.int2byte((int)executionTime, cmdDelay, 0);
            System.arraycopy(cmdDelay, 0, syncData, raw_data.length, 16);
            readydata = syncData;
            PlLog.d(TAG, MeshService.join_mode+" "
                    +((null != PlMeshPeripheral.remote_device)? PlMeshPeripheral.remote_device.device_type : "")+", "
                    +executionTime+" mesh_send_data "+ Util.byte2HexStr_haspace(readydata));
        } else {
            PlLog.d(TAG, MeshService.join_mode+" "
                    +((null != PlMeshPeripheral.remote_device)? PlMeshPeripheral.remote_device.device_type : "")
                    +", mesh_send_data " +Util.byte2HexStr_haspace(raw_data));
            readydata = raw_data;
        }
        // Only join_mode 0 and 1 send anything; any other mode drops the data silently.
        if (0 == MeshService.join_mode) {
            if (PlMeshCentral.deviceSecurity) {
                PlMeshCentral.getInstance().sendBtDataEncry(readydata);
            } else {
                PlMeshCentral.getInstance().sendBtData(readydata);
            }
        } else if (1 == MeshService.join_mode) {
            // Only a remote device of type 1 receives the encrypted send.
            if (null != PlMeshPeripheral.remote_device && 1 == PlMeshPeripheral.remote_device.device_type) {
                PlMeshPeripheral.getInstance().sendBtDataEncry(readydata);
            } else {
                PlMeshPeripheral.getInstance().sendBtData(readydata);
            }
        }
    }

    /**
     * scanbday must decode to at least 6 bytes and scanRecord must hold at least 13 bytes. The
     * loop tries offsets 0..6 and reads up to offset i + 6.
     */
    public String API_get_mesh_homeid_from_scan(String scanbday, byte[] scanRecord) {
        byte []manufacturerData = Util.hexStringToBytesInv(scanbday);
        boolean isMeshBeacon = false;
        if (((byte)0x69 == manufacturerData[3] && (byte)0x95 == manufacturerData[4] && 0x00 == manufacturerData[5] ) ||
            ((byte)0xd7 == manufacturerData[3] && (byte)0xac == manufacturerData[4] && (byte)0xf0 == manufacturerData[5]) ) {
            isMeshBeacon = true;
        }
        if (isMeshBeacon) {
            // The expected tag depends on flow control: 0xC1 when it is enabled, 0xC0 otherwise.
            byte cmptag = flow_control_enable? (byte)0xC1:(byte)0xC0;
            for (int i=0; i<7; i++) {
                if (cmptag == scanRecord[i] &&
                        (byte)0xff == scanRecord[i+1] &&
                        ((byte)0x82 == scanRecord[i+2] ||
                                1 == scanRecord[i+2] ||
                                2 == scanRecord[i+2]) ) {
                    byte[] beacon_mesh = new byte[4];
                    beacon_mesh[0] = scanRecord[i+3];
                    beacon_mesh[1] = scanRecord[i+4];
                    beacon_mesh[2] = scanRecord[i+5];
                    beacon_mesh[3] = scanRecord[i+6];
                    // The 4 bytes after the tag, 0xff and type byte form the home id, returned as
                    // a decimal string. null means no mesh beacon matched.
                    String get_homeid = String.valueOf(Util.byte2int(beacon_mesh));
                    return get_homeid;
                }
            }
        }
        return null;
    }

    /**
     * homeid is copied before the MeshCommon and manager calls, because they all read the new
     * value. Clearing variablePwd switches back to the fixed 4-byte password.
     */
    public boolean API_set_mesh_info(byte[] networkid, byte[] mypwd, byte myrssi) {
        if (is_array_length_invalid(networkid, 4) || is_array_length_invalid(mypwd, 4)) return false;

        PlLog.d(TAG, "API_set_mesh_info homeid:" + Util.byte2HexStr(networkid) + ", pwd:" + Util.byte2HexStr(mypwd)+", rssi:"+myrssi);
        System.arraycopy(networkid, 0, homeid, 0, 4);
        System.arraycopy(mypwd, 0, pwd, 0, 4);
        rssi = myrssi;
        variablePwd = null;
        g_central_joined = false;
        MeshCommon.getInstance().setHomeidPassword(homeid, pwd);
        GroupNameManagement.getInstance().initMeshGroupNameInfo(Util.byte2HexStr(homeid));
        FingerPrint.getInstance().initMeshFingerPrint(Util.byte2HexStr(homeid));
        return true;
    }

    public boolean apiSetVariablePwdMeshInfo(byte[] homeid_input, byte[] pwd_input, byte rssi_input) {
        if (is_array_length_invalid(homeid_input, 4) )
            return false;
        // The variable password must be at least 4 bytes; there is no upper bound here.
        if (null == pwd_input || 4>pwd_input.length)
            return false;

        PlLog.d(TAG, "API_set_mesh_info homeid:" + Util.byte2HexStr(homeid_input) + ", pwd:" +
                Util.byte2HexStr(pwd_input)+", rssi:"+rssi_input);
        System.arraycopy(homeid_input, 0, homeid, 0, 4);
        variablePwd = new byte[pwd_input.length];
        System.arraycopy(pwd_input, 0, variablePwd, 0, pwd_input.length);
        rssi = rssi_input;
        // The fixed password is zeroed, so API_get_mesh_info returns zeros for pwd while a
        // variable password is active.
        pwd[0] = pwd[1] = pwd[2] = pwd[3] = 0;
        g_central_joined = false;
        MeshCommon.getInstance().setHomeidVariablePassword(homeid, variablePwd, variablePwd.length);
        GroupNameManagement.getInstance().initMeshGroupNameInfo(Util.byte2HexStr(homeid));
        FingerPrint.getInstance().initMeshFingerPrint(Util.byte2HexStr(homeid));
        return true;
    }

    /**
     * The 8 bytes returned are homeid followed by pwd.
     */
    public byte[] API_get_mesh_info() {
        byte[] meshinfo = new byte[8];
        System.arraycopy(homeid, 0, meshinfo, 0, 4);
        System.arraycopy(pwd, 0, meshinfo, 4, 4);
        return meshinfo;
    }

    /*@
    @brief create a mesh network.
     */
    public void API_create_mesh() {
        // The 9 plain bytes are homeid, pwd, then rssi; nothing is encrypted here.
        byte[] bd_mac = new byte[4+4+1];
        System.arraycopy(homeid, 0, bd_mac, 0, 4);
        System.arraycopy(pwd, 0, bd_mac, 4, 4);
        bd_mac[8] = rssi;

        MeshCommon.getInstance().startIBeaconAdvertise(bd_mac, (byte)13);
        PlLog.d(TAG, "API_create_mesh");
    }

    /**
     * The result is 11 bytes: the first 8 bytes of the encrypted homeid+pwd, then rssi, then a
     * 2-byte checksum. The checksum is taken over the plain bytes, not the encrypted ones.
     */
    public byte[] genMeshSetData() {
        byte[] meshinfo = new byte[8];
        byte[] originalRaw = new byte[11];

        System.arraycopy(homeid, 0, meshinfo, 0, 4);
        System.arraycopy(pwd, 0, meshinfo, 4, 4);

        byte[] encryRaw = MeshCommon.getInstance().genCreateData(meshinfo, meshinfo.length);
        if (null == encryRaw) {
            PlLog.e(TAG, "genMeshSetData fail");
            return null;
        }
        System.arraycopy(encryRaw, 0, originalRaw, 0, 8);
        originalRaw[8] = rssi;
        short cs = 0;
        // At most 8 * 255 = 2040, so the sum never overflows the short.
        for (int i=0; i<meshinfo.length; i++) {
            cs += meshinfo[i]&0xff;
        }
        Util.short2byte(cs, originalRaw, 9);
        return originalRaw;
    }

    public byte[] genMeshSetDataNoSecurity() {
        byte[] meshinfo = new byte[4+4+4];
        System.arraycopy(homeid, 0, meshinfo, 0, 4);
        System.arraycopy(pwd, 0, meshinfo, 4, 4);
        // The last 4 bytes are always zero.
        System.arraycopy(Util.hexStringToBytes("00000000"), 0, meshinfo, 8, 4);
        return meshinfo;
    }

    public byte[] genRemoteBeaconMeshSetData(byte[] chipid) {
        byte[] encryRaw = genMeshSetData();
        if (null == encryRaw) return null;

        // The frame is the 7-byte header, the 11-byte set data, then chipid if present. Byte 0
        // holds the length minus itself; with a 6-byte chipid that is 24 bytes with byte 0 = 23.
        byte[] beaconData = new byte[7+encryRaw.length+( (null==chipid) ? 0 : chipid.length )];
        beaconData[0] = (byte)(6+encryRaw.length+( (null==chipid) ? 0 : chipid.length ));
        beaconData[1] = (byte)0xff;
        Util.short2byte((short)1465, beaconData, 2);
        Util.short2byte((short)-64, beaconData, 4);
        beaconData[6] = 33;

        int frameIndex = 7;
        System.arraycopy(encryRaw, 0, beaconData, frameIndex, encryRaw.length);
        frameIndex += encryRaw.length;

        if (null != chipid) {
            System.arraycopy(chipid, 0, beaconData, frameIndex, chipid.length);
        }

        PlLog.w(TAG, "genRemoteBeaconMeshSetData "+Util.byte2HexStr(beaconData));
        return beaconData;
    }

    /**
     * This needs variablePwd to be exactly 8 bytes. The 31-byte frame is: the header in bytes
     * 0..6, the broadcast address in 7..12, a short in 13..14, the encrypted first half in 15..22
     * and the encrypted second half in 23..30.
     */
    public byte[] genRemoteBeaconMeshSetDataLongPwd() {
        byte[] advertiseData = new byte[31];
        byte[] dataToBeEncrypted = new byte[16];

        if (null==variablePwd || 8!=variablePwd.length) return null;

        // The first byte is the frame length minus itself: 31 - 1 = 30.
        advertiseData[0] = (byte)0x1e;
        advertiseData[1] = (byte)0xff;
        Util.short2byte((short)1465, advertiseData, 2);
        Util.short2byte((short)-64, advertiseData, 4);
        advertiseData[6] = 35;
        System.arraycopy(broadcast_mac_addr, 0, advertiseData, 7, 6);
        Util.short2byte((short)-29142, advertiseData, 13);

        // The plain block is homeid (0..3), the 8-byte password (4..11), rssi (12) and the
        // checksum (13..14); byte 15 stays 0. Each 8-byte half is encrypted on its own.
        byte[] meshinfo = dataToBeEncrypted;
        System.arraycopy(homeid, 0, meshinfo, 0, 4);
        System.arraycopy(variablePwd, 0, meshinfo, 4, variablePwd.length);
        meshinfo[12] = rssi;

        short cs = 0;
        // The checksum sums 13 unsigned bytes, at most 13 * 255 = 3315, so it fits in a short.
        for (int i=0; i<13; i++) {
            cs += meshinfo[i]&0xff;
        }
        Util.short2byte(cs, meshinfo, 13);

        byte[] key8Bytes = MeshCommon.getInstance().genCreateData(meshinfo, 8);
        if (null == key8Bytes || 8!=key8Bytes.length) return null;

        System.arraycopy(key8Bytes, 0, advertiseData, 7+8, key8Bytes.length);
        byte[] pwd8Bytes = MeshCommon.getInstance().genCreateData(Arrays.copyOfRange(meshinfo, 8, meshinfo.length), 8);
        if (null == pwd8Bytes || 8!=pwd8Bytes.length) return null;

        System.arraycopy(pwd8Bytes, 0, advertiseData, 7+8+8, pwd8Bytes.length);

        PlLog.w(TAG, "genRemoteBeaconMeshSetDataLongPwd "+Util.byte2HexStr(advertiseData));
        return advertiseData;
    }

    public void API_create_mesh_encry() {
        byte[] advData = genMeshSetData();
        if (null == advData) return;

        PlLog.w(TAG, "encry adv create mesh:" + Util.byte2HexStr(advData));
        MeshCommon.getInstance().startIBeaconAdvertise(advData, (byte)33);
    }  //end of API_create_mesh_encry

//  the following is for CIDPID device
    public byte[] genMeshSetData(short companyid, short appid) {
        byte[] meshinfo = new byte[8];
        byte[] originalRaw = new byte[11];
        // The masks stop sign extension of negative shorts. For example, appid 0x0001 and
        // companyid 0x1234 give 0x00011234.
        int cidpid = ((appid&0xffff)<<16) | (companyid&0xffff);

        PlLog.e(TAG, "cidpid "+Integer.toHexString(cidpid)+", "+
                    Integer.toHexString(appid)+", "+
                    Integer.toHexString(appid&0xffff)+", "+
                    Integer.toHexString((appid&0xffff)<<16)+", "+
                    Integer.toHexString(companyid | ((appid&0xffff)<<16))
                );
        System.arraycopy(homeid, 0, meshinfo, 0, 4);
        System.arraycopy(pwd, 0, meshinfo, 4, 4);

        byte[] encryRaw = MeshCommon.getInstance().genCreateDataCidPid(meshinfo, meshinfo.length, cidpid);
        if (null == encryRaw) {
            PlLog.e(TAG, "genMeshSetData fail");
            return null;
        }
        System.arraycopy(encryRaw, 0, originalRaw, 0, 8);
        originalRaw[8] = rssi;
        short cs = 0;
        for (int i=0; i<meshinfo.length; i++) {
            cs += meshinfo[i]&0xff;
        }
        Util.short2byte(cs, originalRaw, 9);
        return originalRaw;
    }
    //chipAppID = (appID << 16)|cid
    public void API_create_mesh_encry(short cideviceid, short appid) {
        byte[] advData = genMeshSetData(cideviceid, appid);
        if (null == advData) return;

        PlLog.w(TAG, "encry adv create mesh:" + Util.byte2HexStr(advData));
        MeshCommon.getInstance().startIBeaconAdvertise(advData, (byte)36);
    }
    public void API_create_mesh_with_groupAdd(int group_index) {
        byte[] advData = genMeshSetData();
        if ((null == advData) || (advData.length != 11))
        {
            PlLog.e(TAG, "genMeshSetData fail "+((null==advData) ? "null" : advData.length));
            return;
        }

        // The 16-byte frame is the 11-byte set data, the short 23 at 11..12, the group index at 13
        // and 0xffff at 14..15. Only the low 8 bits of group_index are kept.
        byte[] origin_adv_data = new byte[16];
        System.arraycopy(advData, 0, origin_adv_data, 0, advData.length);
        Util.short2byte((short)23, origin_adv_data, 11);
        origin_adv_data[13] = (byte)group_index;
        Util.short2byte((short)0xffff, origin_adv_data, 14);

        PlLog.w(TAG, "encry adv create mesh with_groupAdd" + group_index +Util.byte2HexStr(origin_adv_data));

        MeshCommon.getInstance().startIBeaconAdvertise(origin_adv_data, (byte)33);

    }

    public void clearDiscoverableControlTimeout() {
        mHandler.removeCallbacks(runableDiscoverableControlTimeout);
    }
    /**
     * The frame is a 6-byte address, a one-byte sequence index, a 2-byte payload type, then the
     * payload, so 9 + payload length bytes. address needs at least 6 bytes and advDataPayload must
     * not be null.
     */
    public void discoverableControl(byte[] address, short payloadType, byte[] advDataPayload) {
        byte[] advertiseData = new byte[9+advDataPayload.length];

        System.arraycopy(address, 0, advertiseData, 0, 6);

        advertiseData[6] = discoverableIndex++;
        // Skipping -1 means the index byte 0xFF is never sent.
        if (-1 == discoverableIndex) discoverableIndex = 0;

        Util.short2byte(payloadType, advertiseData, 7);

        System.arraycopy(advDataPayload, 0, advertiseData, 9, advDataPayload.length);

        //clear & reset timeout to stop advertising
        clearDiscoverableControlTimeout();
        // Any running advertisement is stopped and its timeout cleared first. Each call then
        // starts a fresh 1-second advertising window.
        MeshCommon.getInstance().stopAdvertise();
        mHandler.postDelayed(runableDiscoverableControlTimeout, 1000);

        //start advertising
        MeshCommon.getInstance().startIBeaconAdvertise(advertiseData, (byte)35);

        PlLog.d(TAG, "discoverableControl "+Util.byte2HexStr(advertiseData));
    }
    /**
     * The add-device state is set before connecting so the connection flow sees it. Android throws
     * IllegalArgumentException for a malformed mac.
     */
    public void API_add_device(String mac) {
        if (null == mBTAdapter) {
            PlLog.e(TAG, "API_add_device fail, adapter null");
            return;
        }

        g_is_add_device = true;
        g_add_device_str = mac;
        deviceAddLevel = 0;
        BluetoothDevice mBTDevice = mBTAdapter.getRemoteDevice(mac);
        API_central_connect_dev(mBTDevice);
    }
    public void API_add_device(String mac, int level) {
        if (null == mBTAdapter) {
            PlLog.e(TAG, "API_add_device fail, adapter null");
            return;
        }

        g_is_add_device = true;
        g_add_device_str = mac;
        deviceAddLevel = level;
        PlLog.d(TAG, "API_add_device "+level);

        BluetoothDevice mBTDevice = mBTAdapter.getRemoteDevice(mac);
        API_central_connect_dev(mBTDevice);
    }

    /**
     * OOB types 0 and 2 carry no value. The other types need a non-null value or nothing is set.
     */
    public void apiChooseOob(int type, int action, int size, byte[] oobvalueOpcode) {
        if (0 == type || 2 == type) {
            MeshCommon.getInstance().provisionSetOOb(type, action, size, null, 0);
            return;
        }
        if (null == oobvalueOpcode) return;

        MeshCommon.getInstance().provisionSetOOb(type, action, size, oobvalueOpcode, oobvalueOpcode.length);
    }
    public void apiSetOob(byte[]oobvalueOpcode) {
        PlLog.d(TAG, "apiSetOob "+Util.byte2HexStr(oobvalueOpcode));
        // oobvalueOpcode must not be null, because its length is read.
        MeshCommon.getInstance().provisionOobInput(oobvalueOpcode, oobvalueOpcode.length);
    }

/*@
brief Stop network advertise.
 */
    public void API_exit_create_mesh() {
        MeshCommon.getInstance().stopAdvertise();
    }

    public void clear_central_join_timeout() {
        mHandler.removeCallbacks(runable_central_join_timeout);
    }

    /*@
    @brief start detecting the join method, leaving the current mesh first if connected.
     */
    public int API_join_mesh_method_detect() {
        PlLog.e(TAG, "API_join_mesh_method_detect enter  " + MeshJoinMethod.getInstance().getJoinCheckType());

        // When already connected, the mesh is left first and detection starts 500 ms later.
        if (connection_st) {
            libExitMesh();
            MeshJoinMethod.getInstance().joinMeshMethodDetectStart(500);
        } else {
            MeshJoinMethod.getInstance().joinMeshMethodDetectStart(0);
        }

        return Util.PL_OK;
    }


    public int API_auto_join_mesh() {
        // Join method 0 is still joined as central, but it flags that the method should be asked.
        if (0 == MeshJoinMethod.join_method) {
            need_ask_join_method = true;
        } else {
            need_ask_join_method = false;
        }
        if ((2 == MeshJoinMethod.join_method) ||
                0 == MeshJoinMethod.join_method) {

            API_central_join_mesh();

        } else if(1 == MeshJoinMethod.join_method) {
            // A peripheral joined this way stops advertising after the welcome.
            peripheral_stop_adv_after_welcome = true;
            API_peripheral_join_mesh();
        } else {
            return Util.PL_INTERNAL_ERR;
        }
        return Util.PL_OK;
    }

    public void API_auto_rejoin_mesh() {
        PlLog.w(TAG, "API_auto_rejoin_mesh");

        // Removing the pending rejoin first means repeated calls leave only one rejoin queued.
        mHandler.removeCallbacks(runable_auto_rejoin);
        if (connection_st) {
            libExitMesh();
            mHandler.postDelayed(runable_auto_rejoin, 300);
        } else {
            API_auto_join_mesh();
        }
    }

    public int API_join_mesh(int join_method) {
        return API_central_join_mesh();
    }

    public int API_central_join_mesh() {
        PlLog.w(TAG, "API_central_join_mesh "+connection_st);
        // This clears add-device mode so the scan is treated as a join. The callback then gets
        // status 13 before the scan and 0 after it.
        g_is_add_device = false;
        if (!connection_st) {
            if (null != mCallback)
                mCallback.onMeshStatusChanged(13, "");
            join_state = 1;
            API_scan_connectable_dev(true);
            mHandler.removeCallbacks(runable_central_join_timeout);
            if (null != mCallback)
                mCallback.onMeshStatusChanged(0, "");

            getFingerPrintState = 0;
            return Util.PL_OK;
        } else {
            return Util.PL_BT_ALREADY_CONNECTED;
        }
    }

	public int API_peripheral_join_mesh() {
		PlLog.w(TAG, "API_peripheral_join_mesh " + MeshService.connection_st);
		g_is_add_device = false;
		if (!connection_st)
		{
			PlMeshPeripheral.getInstance().printConnected(mBluetoothManager);

			if (mCallback != null)
				mCallback.onMeshStatusChanged(13, "");

			PlMeshPeripheral.getInstance().init();

			join_mode = 1;
			// Advertised payload is homeid in bytes 0..3, then the 6 bytes parsed from btMac in
			// bytes 4..9. homeid needs at least 4 bytes and btMac must parse to at least 6.
			byte[] data = new byte[10];
			System.arraycopy(homeid, 0, data, 0, 4);		// homeid
			byte[] bt_addr = Util.hexStringToBytes(btMac);
			System.arraycopy(bt_addr, 0, data, 4, 6);		// bt_addr

			// The running advertisement is stopped and given 100 ms before the new one starts.
			MeshCommon.getInstance().stopAdvertise();
			Util.sleep(100);
			MeshCommon.getInstance().startIBeaconAdvertise(data, (byte) 0x05);

			if (mCallback != null)
				mCallback.onMeshStatusChanged(11, "");

			getInstance();
			PlLog.d(TAG, "API_peripheral_join_mesh: " + MeshService.join_state);
			getFingerPrintState = 0;

			return Util.PL_OK;
		}
		else
		{
			PlLog.d(TAG, "API_peripheral_join_mesh fail, connected");
			return Util.PL_BT_ALREADY_CONNECTED;
		}
	}

	public void API_peripheral_rejoin_mesh(){
		PlLog.w(TAG,"API_peripheral_rejoin_mesh");

		// Dropping any queued rejoin first leaves at most one pending. When connected, the exit
		// runs now and the join 300 ms later; otherwise the join runs at once.
		mHandler.removeCallbacks(runable_peripheral_rejoin);
		if (connection_st) {
			libExitMesh();
			mHandler.postDelayed(runable_peripheral_rejoin, 300);
		}
		else
			API_peripheral_join_mesh();
	}

	public void API_rejoin_mesh() {
		PlLog.w(TAG,"API_rejoin_mesh");
		// The exit always runs first. The central join is queued 300 ms later, and any earlier
		// queued rejoin is replaced.
		libExitMesh();
		mHandler.removeCallbacks(runable_rejoin);
		mHandler.postDelayed(runable_rejoin, 300);
	}

	public int API_join_mesh() {
		int rsp = Util.PL_OK;
		PlLog.w(TAG,"API_join_mesh " + MeshService.connection_st);
		g_is_add_device = false;
		if (!connection_st) {
			int central_join_timeout = 3000;
			// A central that has joined before waits 8000 ms instead of 3000 ms before the join
			// timeout runs.
			if (g_central_joined)
			{
				central_join_timeout = 8000;
			}
			PlLog.d(TAG,"API_join_mesh " + central_join_timeout);
			join_state = 1;

			if (mCallback != null)
				mCallback.onMeshStatusChanged(0, "");

			API_scan_connectable_dev(true);

			// Removing first keeps a single pending timeout when join is called again.
			mHandler.removeCallbacks(runable_central_join_timeout);
			mHandler.postDelayed(runable_central_join_timeout, central_join_timeout);
		} else {
			rsp = Util.PL_BT_ALREADY_CONNECTED;
			PlLog.e(TAG,"API_join_mesh fail, connected");
		}
		return rsp;
	}

	public void libExitMesh() {
		mHandler.removeCallbacks(runable_rejoin);
		mHandler.removeCallbacks(runableGetSyncTime);
		// join_mode 1 exits as peripheral and 0 as central. Any other value skips both, but
		// scanning still stops and device_num is still reset.
		if(1 == join_mode) {

			PlMeshPeripheral.getInstance().peripheralAppConnectionStatus = 1;
			API_exit_cmd();
			PlLog.d(TAG, "API_exit_mesh peripheral");

		} else if (join_mode == 0) {

			PlLog.d(TAG, "API_exit_mesh central");
			join_state = 0;
			PlMeshCentral.getInstance().disconnect();
		}
		PlMeshCentral.getInstance().plMeshScan(false, 0);
		device_num = 0;
	}

	public void API_exit_mesh() {
		PlLog.w(TAG,"API_exit_mesh ");

		//save fingerprint status
		FingerPrint.getInstance().saveStatus();
		libExitMesh();
	}

	public void stopRunableShareHomeid() {
		MeshCommon.getInstance().stopAdvertise();
		mHandler.removeCallbacks(runableShareHomeid);
	}

	public void API_adv_homeid(byte[] homeid, byte[] vaddr) {
		// Payload: 0xF0 0xFA, homeid in 2..5, vaddr in 6..9, and 1 in the last byte (index 10).
		// Both arrays need at least 4 bytes. The homeid parameter hides the static field of the
		// same name.
		byte[] payload = new byte[11];
		payload[0] = (byte) 0xF0;
		payload[1] = (byte) 0xFA;
		System.arraycopy(homeid, 0, payload, 2, 4);
		System.arraycopy(vaddr, 0, payload, 6, 4);
		payload[payload.length-1] = 1;
		MeshCommon.getInstance().startIBeaconAdvertise(payload, (byte) 12);
		scanShareHomeIdResult(true, false);

		// Re-posting replaces any pending share runnable, so it runs once, 5000 ms after the
		// latest call.
		mHandler.removeCallbacks(runableShareHomeid);
		mHandler.postDelayed(runableShareHomeid, 5000);

		PlLog.d(TAG,"adv homeid: " + Util.byte2HexStr(payload));
	}

	public void API_exit_cmd(){
		MeshCommon.getInstance().stopAdvertise();
		//peripheral send exit to the controlled central
		for(int i = 0;i < PlMeshPeripheral.MeshBackupDevList.size();i++)
		{
			PlMeshPeripheral.getInstance().sendBtData(exit_cmd, PlMeshPeripheral.MeshBackupDevList.get(i).device);
			Log.d(TAG, "exit back" + PlMeshPeripheral.MeshBackupDevList.get(i).device.getAddress());
		}

		PlMeshPeripheral.getInstance().sendBtData(exit_cmd);
		device_num = 0;
	}

	public void resetDevice(byte[] remote_bt_addr) {
		MeshCommon.getInstance().stopAdvertise();
		MeshCommon.getInstance().startIBeaconAdvertise(remote_bt_addr, (byte) 7);
		PlLog.d(TAG,"adv reset");

	}

	public boolean API_get_connection_status() {
		return connection_st;
	}

	public int API_get_mtu () {
		return MeshCommon.getInstance().real_mtu;
	}

	public int API_get_dev_num() {
		return device_num;
	}

	public List<DeviceBean> API_get_list() {
		return list;
	}

	public int getOnlineNum()
	{
		int onlineNum = 0;
		// size() is read again on each pass and get() can still throw if the list shrinks between
		// the two calls; the exception is logged and counting goes on with the next index.
		for (int i=0;i<getInstance().API_get_list().size();i++) {
			try {
				if (getInstance().API_get_list().get(i).online)
					onlineNum++;
			}
			catch (IndexOutOfBoundsException ex)
			{
				PlLog.d(TAG,"online IndexOutOfBoundsException " + i + ", " + getInstance().API_get_list().size());
			}
		}
		return onlineNum;
	}

	public DeviceBean getDeviceBeanFromList(int i)
	{
		if (null == list)
				return null;
		if (list.size() <= i)
			return null;

		// The size check above and get() are separate calls, so the list can shrink in between;
		// that case also returns null.
		try
		{
			return list.get(i);
		}
		catch (IndexOutOfBoundsException exception){
			PlLog.w(TAG,"getDeviceBeanFromList err " + i);
		}
		return null;
	}

	public DeviceBean API_get_device_by_vaddr(byte[] vaddr) {
		// Only the first 4 bytes are compared, so longer arrays are accepted. The first match in
		// list order is returned.
		if ((vaddr == null) || (vaddr.length < 4))
			return null;

		DeviceBean device = null;
		for (int i = 0; i < getInstance().API_get_list().size(); i++){
			device = getInstance().getDeviceBeanFromList(i);
			if (null == device)
				continue;
			if (Util.byte_equal(device.getvAddr(), vaddr, 0, 4))
				return device;
		}

		return null;
	}

	public DeviceBean API_get_device_by_mac(byte[] btma) {
		if ((btma == null) || (btma.length < 6))
			return null;

		DeviceBean device = null;
		for (int i = 0; i < getInstance().API_get_list().size(); i++){
			device = getInstance().getDeviceBeanFromList(i);
			if (null == device)
				continue;
			if (Util.byte_equal(Util.hexStringToBytesInv(device.btAddrStr), btma, 0, 6))
				return device;
		}

		return null;
	}

	public DeviceBean getDeviceBean(byte[] vaddr) {
		//check parameter
		if (null == vaddr)
			return null;

		DeviceBean device = null;
		// A 4-byte key is looked up as a vaddr and a 6-byte key as a MAC. Any other length returns
		// null.
		if (vaddr.length == 4)
		{
			device = API_get_device_by_vaddr(vaddr);
		}
		else if (vaddr.length == 6)
		{
			device = API_get_device_by_mac(vaddr);
		}

		return device;
	}

	public DeviceBean getDeviceBeanByType(byte type, byte[] rsp_addr)
	{
		DeviceBean device = null;

		// Type 1 looks up by vaddr and type 2 by MAC. Any other type returns null.
		if (1 == type) {

			device = this.API_get_device_by_vaddr(rsp_addr);

		} else if (2 == type) {

			device = this.API_get_device_by_mac(rsp_addr);
		}
		return device;
	}

	public DeviceBean getDeviceByMac(String nmac)
	{
		// Only 17-character strings are accepted, as in six two-digit pairs with five separators.
		// The match ignores case.
		if ((nmac == null) || (17 != nmac.length()))
			return null;

		DeviceBean device = null;
		for (int i = 0; i < getInstance().API_get_list().size(); i++) {
			device = getInstance().getDeviceBeanFromList(i);
			if (null == device)
				continue;

			if (device.btAddrStr.equalsIgnoreCase(nmac))
				return device;
		}

		return null;
	}

	public void API_register_mesh_callback(MeshCallback Callback) {
		mCallback = Callback;
		PlLog.d(TAG,"API_register_mesh_data_callback");
	}

	/*********************************************transition********************************************/
	public boolean API_register_mesh_data_channel(byte type) {
		// Duplicate types are not added, so each channel appears at most once.
		if (!type_list.contains(type))
			type_list.add(type);

		return true;
	}

	public boolean API_unregister_mesh_data_channel(byte type) {
		// remove is called with an index from indexOf because remove(type) on a byte would widen
		// to the int overload and treat the type as a position. Removing is a no-op when the type
		// is absent.
		if (type_list.contains(type))
			type_list.remove(type_list.indexOf(type));

		return true;
	}

	/********************************* data pass through ****************************************/
	private boolean isAbleToSendData()
	{
		// With BLE transport off, sending is always allowed. With it on, a connection is required.
		if(!dataTransmitByBLE) {
			return true;
		}
		if (connection_st)
			return true;
		return false;
	}

	public boolean API_ping_all() {
		if (!isAbleToSendData())
			return false;

		PlLog.d(TAG,"API_ping_all");
		byte[] pkt = new byte[10];
		// The device list is emptied before the ping. startTime is set after sending.
		list.clear();
		pkt[0] = 3;
		System.arraycopy(broadcast_addr, 0, pkt, 1, 4);
		pkt[5] = (byte) 0xFE;
		System.arraycopy(own_vAddr, 0, pkt, 6, 4);
		MeshService.getInstance();
		TestLog.writeData(test_func,"#  #   API_ping_all ");

		mesh_send_data(pkt);
		startTime = System.currentTimeMillis();

		return true;
	}

	public boolean API_get_rssi(byte[] vaddr) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;

		if (!Util.byte_equal(vaddr, broadcast_addr, 0, 4)) {
			for (int i = 0; i < list.size(); i++) {
				if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
					list.get(i).child_rssi_list.clear();
					list.get(i).setting_rssi = 0;
					break;
				}
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).child_rssi_list.clear();
				list.get(i).setting_rssi = 0;
			}
		}


		PlLog.d(TAG,"API_get_rssi");
		// Layout: [0]=3, [1..4] target vaddr, [5]=17, [6]=37, [7..10] own vaddr. RSSI fields are
		// reset for the matching device, or for every device when the target is broadcast_addr.
		byte[] pkt = new byte[11];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 37;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		mesh_send_data(pkt);

		return true;
	}

	public boolean API_set_rssi(byte[] vaddr, byte rssi) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;

		PlLog.d(TAG,"API_set_rssi");
		byte[] pkt = new byte[12];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 38;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		pkt[11] = rssi;
		mesh_send_data(pkt);

		return true;
	}

	public boolean apiGetPhy(byte[] vaddr) {
		if (!isAbleToSendData())
			return false;

		//check parameter
		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;

		if (!Util.byte_equal(vaddr, broadcast_addr, 0, 4)) {
			for (int i = 0; i < list.size(); i++) {
				if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
					// phy and net_type are set to -1 before the request, for one matching device
					// or for all on broadcast.
					list.get(i).child_phy_list.clear();
					list.get(i).phy = -1;
					list.get(i).net_type = -1;
					break;
				}
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).child_phy_list.clear();
				list.get(i).phy = -1;
				list.get(i).net_type = -1;
			}
		}


		PlLog.d(TAG,"apiGetPhy");
		byte[] pkt = new byte[11];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 46;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		mesh_send_data(pkt);

		return true;
	}

	public boolean API_beacon_config(byte[] vaddr,short interval, byte flag, byte[] data) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;

		PlLog.d(TAG,"API_beacon_config " + interval + ", " + flag + ", " + Util.byte2HexStr(data));
		// Layout: [0]=3, [1..4] target vaddr, [5]=17, [6]=67, [7..10] own vaddr, [11..12]
		// interval, [13] flag, [14] data length, then data. For 20 data bytes the packet is 35
		// bytes with 20 at index 14. Only the low 8 bits of the length are stored.
		byte[] pkt = new byte[15 + data.length];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 67;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		Util.short2byte(interval, pkt, 11);
		pkt[13] = flag;
		pkt[14] = (byte) (data.length & 0xFF);
		System.arraycopy(data, 0, pkt, 15, data.length);
		mesh_send_data(pkt);

		return true;
	}
    public boolean API_beacon_start(byte[] vaddr, byte state) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;
        PlLog.d(TAG,"API_beacon_start " + state);
		byte[] pkt = new byte[12];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 68;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		pkt[11] = state;
		mesh_send_data(pkt);

		return true;
    }

    public boolean API_beacon_check(byte[] vaddr) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;
        PlLog.d(TAG,"API_beacon_check " );
		byte[] pkt = new byte[11];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 69;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		mesh_send_data(pkt);

		return true;
    }

	public boolean API_set_loglevel(byte[] vaddr, byte level) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;
		PlLog.d(TAG,"API_set_loglevel " + level);
		byte[] pkt = new byte[12];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 39;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		pkt[11] = level;
		mesh_send_data(pkt);

		return true;
	}
	public boolean API_get_loglevel(byte[] vaddr) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;
		PlLog.d(TAG,"API_get_loglevel ");
		byte[] pkt = new byte[11];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 40;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		mesh_send_data(pkt);

		return true;
	}
	public boolean API_get_logdata(byte[] vaddr,byte type) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;
		PlLog.d(TAG,"API_get_logdata " + type);
		byte[] pkt = new byte[12];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 41;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		pkt[11] = type;
		mesh_send_data(pkt);

		return true;
	}
	public boolean apiGetSignStatus(byte[] vaddr) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;

		// Unlike the RSSI and PHY requests, every device whose vaddr matches is reset, not just
		// the first.
		if (Util.byte_equal(vaddr, broadcast_addr, 0, 4)){
			for (int i = 0; i < list.size(); i++) {
				list.get(i).signStatus = "";
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
					list.get(i).signStatus = "";
				}
			}
		}


		PlLog.d(TAG,"apiGetSignStatus");
		byte[] pkt = new byte[11];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 48;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		mesh_send_data(pkt);

		return true;
	}

	public boolean apiGetMlibVer(byte[] vaddr) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;

		if (Util.byte_equal(vaddr, broadcast_addr, 0, 4)){
			for (int i = 0; i < list.size(); i++) {
				list.get(i).mlibVer = "";
				// rtt takes the previous rtt2, and rtt2 starts again from 0. startTime is set
				// before sending here, unlike in API_ping_all.
				list.get(i).rtt = list.get(i).rtt2;
				list.get(i).rtt2 = 0;
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
					list.get(i).mlibVer = "";
					list.get(i).rtt = list.get(i).rtt2;
					list.get(i).rtt2 = 0;
				}
			}
		}

		PlLog.d(TAG,"apiGetMlibVer");
		byte[] pkt = new byte[11];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 36;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		startTime = System.currentTimeMillis();
		mesh_send_data(pkt);

		return true;
	}

	public boolean apiGetSyncTime() {
		if (!isAbleToSendData())
			return false;

		byte[] pkt = new byte[2];
		pkt[0] = 1;
		pkt[1] = 26;

		// The 2-byte packet goes over the link matching join_mode. Other modes send nothing but
		// still return true.
		if (0 == join_mode) {
			PlMeshCentral.getInstance().sendBtData(pkt);
		} else if (1 == join_mode) {
			PlMeshPeripheral.getInstance().sendBtData(pkt);
		}

		return true;
	}

    /**
     * OTA related api:get mesh node's sub device resource version
     * @param remote_addr
     * @param broadcast
     * @return true if the command was sent
     */
    public boolean
    apiGetSysResource(byte[] remote_addr, boolean broadcast) {
        if ((isAbleToSendData() == false))
            return false;

        if ((remote_addr == null) || (is_array_length_invalid(remote_addr, 4) == true)) {
            return false;
        }

        // Cached vendor data is cleared before the request goes out, so replies fill in fresh
        // values. The broadcast address clears every device and any other address clears only the
        // matching one.
        if (Util.byte_equal(remote_addr, broadcast_addr, 0, 4)) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).vendorData = ""; //reset mesh vendor data
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (Util.byte_equal(remote_addr, list.get(i).getvAddr(), 0, 4))
                    list.get(i).vendorData = ""; //reset mesh vendor data
            }
        }
        PlLog.d(TAG, "apiGetSysResource");

        // 12 bytes: type 3, 4-byte target, 17, opcode 42, 4-byte own address and the broadcast
        // flag.
        byte[] data = new byte[12];
        byte index = 0;
        data[index++] = 3;

        /* in vendor message send format, setting target addr to 4 Bytes */
        System.arraycopy(remote_addr, 0, data, index, 4);
        index += 4;

        data[index++] = 17;
        data[index++] = 42;
        /* keep host addr in this field to let remote know src addr */
        System.arraycopy(own_vAddr, 0, data, index, 4);
        index += 4;

        data[index] = (byte) (broadcast ? 1 : 0); // broadcast flag

        mesh_send_data(data);
        return true;
    }

    /**
     * API: set nearby search rssi limit for short range system
     *
     * @param remote_addr
     * @param rssi_limit
     * @return true if the command was sent
     */
    public boolean
    apiSearchOutOfRssiLimit(byte[] remote_addr, int rssi_limit) {
        if ((isAbleToSendData() == false))
            return false;

        if ((remote_addr == null) || (is_array_length_invalid(remote_addr, 4) == true)) {
            return false;
        }

        PlLog.d(TAG, "apiSearchOutOfRssiLimit");

        byte[] data = new byte[12];
        byte index = 0;
        data[index++] = 3;

        /* in vendor message send format, setting target addr to 4 Bytes */
        System.arraycopy(remote_addr, 0, data, index, 4);
        index += 4;

        data[index++] = 17;
        data[index++] = 44;
        /* keep host addr in this field to let remote know src addr */
        System.arraycopy(own_vAddr, 0, data, index, 4);
        index += 4;

        // The cast keeps the low 8 bits, so only limits from -128 to 127 arrive unchanged. For
        // example, -70 is sent as-is.
        data[index] = (byte) rssi_limit;
        mesh_send_data(data);
        return true;
    }

    public void apiMeshSwitchPrepareRandom() {
        // Gives a value from 0 up to 0x0FFFFFFE, so it stays non-negative. Prepare and Start both
        // embed this value, so it must not be regenerated between them, or the nodes see two
        // different switches. If this is never called the value stays 0.
        gMeshChangeIdentify = (int)(Math.random()*0x0FFFFFFF);
    }

    public boolean
    apiMeshSwitchPrepare(byte[] new_home_addr, int identify, byte[] new_mesh_name) {
        // Payload is 15 bytes plus the name: type, 4-byte source address, step 1, 4-byte change
        // identify, 4-byte identify, name length and the name. A name longer than 192 bytes makes
        // the arraycopy throw.
        byte[] vAddr = new byte[207];
        short index = 0;

        if (isAbleToSendData() == false || new_home_addr==null || (4 != new_home_addr.length && 6 != new_home_addr.length) || new_mesh_name == null)
            return false;

        PlLog.d(TAG, "apiMeshSwitchPrepare ");
        vAddr[index++] = 45;
        System.arraycopy(own_vAddr, 0, vAddr, index, 4); //virtual address of source
        index += 4;
        vAddr[index++] = 1;

        byte param[] = new byte[4];
        Util.int2byte(gMeshChangeIdentify, param, 0);
        System.arraycopy(param, 0, vAddr, index, 4); //change identify
        index += 4;

        Util.int2byte(identify, param, 0);
        System.arraycopy(param, 0, vAddr, index, 4);
        index += 4;

        vAddr[index++] = (byte) new_mesh_name.length;
        System.arraycopy(new_mesh_name, 0, vAddr, index, new_mesh_name.length);
        index += new_mesh_name.length;

        // A 6-byte address is sent as a Bluetooth MAC target and a 4-byte one as a virtual
        // address. index is the payload length actually used, not the 207-byte buffer size.
        if (6 == new_home_addr.length)
            getInstance().API_send_btmac_profile_data(new_home_addr,vAddr,index,(byte) 17);
        else
            getInstance().API_send_profile_data(new_home_addr,vAddr,index,(byte) 17);

        return true;
    }

    public boolean
    apiMeshSwitchStart(byte[] remote_addr, byte index, byte channel) {
        // Payload is 12 bytes: type, 4-byte source address, step 2, the identify set by
        // apiMeshSwitchPrepareRandom, then index and channel.
        byte[] vAddr = new byte[207];
        short offset = 0;

        if (isAbleToSendData() == false || remote_addr==null  || (4 != remote_addr.length && 6 != remote_addr.length))
            return false;

        PlLog.d(TAG, "apiMeshSwitchStart " + index);
        vAddr[offset++] = 45;
        System.arraycopy(own_vAddr, 0, vAddr, offset, 4); //virtual address of source
        offset += 4;
        vAddr[offset++] = 2;

        byte param[] = new byte[4];
        Util.int2byte(gMeshChangeIdentify, param, 0);
        System.arraycopy(param, 0, vAddr, offset, 4);
        offset += 4;

        vAddr[offset++] = index;
        vAddr[offset++] = channel;

        if (6 == remote_addr.length)
            getInstance().API_send_btmac_profile_data(remote_addr,vAddr,offset,(byte) 17);
        else
             getInstance().API_send_profile_data(remote_addr,vAddr,offset,(byte) 17);
        return true;
    }

    /**
     * link purpose: get device link status from the nodes direct connected to host
     *
     * @param remote_addr
     * @return true if the command was sent
     */
    public boolean
    apiGetLink(byte[] remote_addr) {
        if ((isAbleToSendData() == false))
            return false;

        if ((remote_addr == null) || (is_array_length_invalid(remote_addr, 4) == true)) {
            return false;
        }

        // Link lists are emptied before the request, so reports arriving afterwards rebuild them
        // from scratch.
        if (Util.byte_equal(remote_addr, broadcast_addr, 0, 4)) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).linkList.clear(); //reset link list
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (Util.byte_equal(remote_addr, list.get(i).getvAddr(), 0, 4))
                    list.get(i).linkList.clear(); //reset link list
            }
        }
        PlLog.d(TAG, "apiGetLink");

        // 11 bytes: type 3, 4-byte target, 17, opcode 64 and 4-byte own address. Nothing follows
        // the own address, so index is not advanced after it.
        byte[] data = new byte[11];
        byte index = 0;
        data[index++] = 3;

        /* in vendor message send format, setting target addr to 4 Bytes */
        System.arraycopy(remote_addr, 0, data, index, 4);
        index += 4;

        data[index++] = 17;
        data[index++] = 64;
        /* keep host addr in this field to let remote know src addr */
        System.arraycopy(own_vAddr, 0, data, index, 4);

        mesh_send_data(data);

        return true;
    }

    /**
     * link purpose: enable/disable one device link status report to another one
     * prerequisite:the device is direct connected to host
     * @param remote_addr
     * @param enable: true enable link status report;
     *                false disable link status report
     * @return true if the command was sent
     */

    public boolean
    apiSetLink(byte[] remote_addr, boolean enable) {
        if ((isAbleToSendData() == false))
            return false;

        if ((remote_addr == null) || (is_array_length_invalid(remote_addr, 4) == true)) {
            return false;
        }
        PlLog.d(TAG, "apiSetLink " + enable);

        // 12 bytes: type 3, 4-byte target, 17, opcode 80, 4-byte own address and the enable byte.
        byte[] data = new byte[12];
        byte index = 0;
        data[index++] = 3;

        /* in vendor message send format, setting target addr to 4 Bytes */
        System.arraycopy(remote_addr, 0, data, index, 4);
        index += 4;

        data[index++] = 17;
        data[index++] = 80;
        /* keep host addr in this field to let remote know src addr */
        System.arraycopy(own_vAddr, 0, data, index, 4);
        index += 4;

        data[index] = (byte) (enable ? 1 : 0 );
        mesh_send_data(data);

        return true;
    }
    /**
     * api for conflict node which send tag_sync_set / tag_sync_del cmd
     */
    public boolean apiTagSyncSet(byte[] vAddr, int u_ticks, short tag_id ,byte ttc, byte min_delay_cnt) {
        if (isAbleToSendData() == false) return false;

        // 15 bytes: type 3, 4-byte vAddr, 17, opcode 70, 4-byte u_ticks, 2-byte tag_id, ttc and
        // min_delay_cnt.
        byte[] data = new byte[15];
        byte index = 0;

        data[index++] =3;

        /*set vAddr for payload*/
        System.arraycopy(vAddr, 0, data, index, 4);
        index += 4;

        data[index++] = 17;

        /*set vendor opcode*/
        data[index++] = 70;

        /*set the param in payload*/
        Util.int2byte(u_ticks, data, index);//u_ticks
        index += 4;
        Util.short2byte(tag_id, data, index);//tag_id
        index += 2;
        data[index++] = ttc;   //ttc
        data[index] = min_delay_cnt;

        mesh_send_data(data);
        return true;
    }

    /**
     * api for find node
     */
    public boolean apiTagFind(byte[] lumId, byte duration, byte max_ttc) {
        if (isAbleToSendData() == false) return false;

        // 19 bytes: type 3, 4-byte broadcast target, 17, opcode 74, 4-byte own address, 6-byte
        // lumId, duration and max_ttc.
        byte[] data = new byte[19];
        byte index = 0;

        data[index++] =3;

        /*set broadcast vAddr for payload*/
        System.arraycopy(broadcast_addr, 0, data, index, 4);
        index += 4;

        data[index++] = 17;

        /*set vendor opcode*/
        data[index++] = 74;

        System.arraycopy(own_vAddr, 0, data, index, 4);
        index += 4;
        // lumId must be non-null with at least 6 bytes, or the copy throws.
        System.arraycopy(lumId, 0, data, index, 6);
        index += 6;
        data[index++] = duration;
        data[index] = max_ttc;

        mesh_send_data(data);
        return true;
    }

    /**
     * api for ota config
     */
    public boolean apiOtaConfig(byte[] vAddr,boolean stop_normal, boolean ignore_verify, boolean is_mesh_ota) {
        byte[] ibeacon_ota_str = new byte[207];
        short offset = 0;

        if (isAbleToSendData() == false || vAddr == null || (4 != vAddr.length && 6 != vAddr.length))
            return false;

        PlLog.d(TAG, "apiOtaConfig " + stop_normal + ", " + ignore_verify + ", " + is_mesh_ota);

        // ota mode flag
        ibeacon_ota_str[offset++] = (byte) (stop_normal?(ignore_verify ? 7:6):(ignore_verify ? 10:9));
        System.arraycopy(own_vAddr, 0, ibeacon_ota_str, offset, 4); //virtual address of source
        offset += 4;

        // The mesh-OTA byte is only sent with ignore_verify, so the payload is 6 bytes in that
        // case and 5 otherwise.
        if(ignore_verify) {
            ibeacon_ota_str[offset++] =(byte) (is_mesh_ota ? 1:0);

        }

        if (6 == vAddr.length)
            getInstance().API_send_btmac_profile_data(vAddr,ibeacon_ota_str,offset,(byte) 22);
        else
            getInstance().API_send_profile_data(vAddr,ibeacon_ota_str,offset,(byte) 22);

        return true;
    }

    /**
     * 设置finger开关
     * @param enable
     */
    public void apiSetFingerPrintEnable(boolean enable){
        PlLog.d(TAG,"apiSetFingerPrintEnable "+enable);
        enableFingerPrint = enable;
    }

    public void apiClearFingerPrint(String targetAddr){
        PlLog.d(TAG,"apiClearFingerPrint "+targetAddr);
        FingerPrint.getInstance().clearFingerPrint(targetAddr);
    }

    public boolean apiGetFingerPrint(){
        if(isAbleToSendData()==false)return false;
        byte[] data = new byte[]{1,66};
        // join_mode decides which link carries the command. For any value other than 0 or 1
        // nothing is sent, though true is still returned.
        if(join_mode == 0){
            PlMeshCentral.getInstance().sendBtData(data);
        }else if(1 == join_mode){
            PlMeshPeripheral.getInstance().sendBtData(data);
        }
        return true;
    }

    public boolean API_CMD_remove_device(byte[] remote_addr) {
        if (isAbleToSendData() == false || remote_addr == null || is_array_length_invalid(remote_addr, 4) == true)
            return false;

        // 15 bytes for a 4-byte address: type 3, target, 17, opcode 4, 4-byte own address and 4
        // bytes of pwd.
        byte[] data = new byte[15];
        byte index = 0;

        data[index++] = 3;

        /*set vAddr for payload*/
        System.arraycopy(remote_addr, 0, data, index, remote_addr.length);
        index += remote_addr.length;

        data[index++] = 17;

        /*set vendor opcode*/
        data[index++] = 4;
        System.arraycopy(own_vAddr, 0, data, index, 4);
        index += 4;
        // pwd must already hold at least 4 bytes when this is called.
        System.arraycopy(pwd, 0, data, index, 4);

        mesh_send_data(data);
        return true;
    }

    public boolean  apiGetOwnBtAddr(){
        if(isAbleToSendData()==false)return false;
        byte[] data = new byte[]{1,6};
        if(join_mode == 0){
            PlMeshCentral.getInstance().sendBtData(data);
        }else if(1 == join_mode){
            PlMeshPeripheral.getInstance().sendBtData(data);
        }
        return true;
    }

    public boolean  apiGetRemoteRssi(){
        if(isAbleToSendData()==false)return false;
        byte[] data = new byte[]{1,81};
        if(join_mode == 0){
            PlMeshCentral.getInstance().sendBtData(data);
        }else if(1 == join_mode){
            PlMeshPeripheral.getInstance().sendBtData(data);
        }
        return true;
    }

    /**
     * ping operation for targetNode
     * @param remote_addr
     * @return true if the command was sent
     */
    public boolean API_ping(byte[] remote_addr) {
        if (remote_addr == null || is_array_length_invalid(remote_addr, 4) == true) {
            return false;
        }

        // 10 bytes for a 4-byte address: type 3, target, opcode -2 (0xFE) and the 4-byte own
        // address.
        byte[] data = new byte[10];
        byte index = 0;
        data[index++] = 3;

        /* in vendor message send format, setting target addr to 4 Bytes */
        System.arraycopy(remote_addr, 0, data, index, remote_addr.length);
        index += remote_addr.length;

        data[index++] = (byte) -2;

        /* keep host addr in this field to let remote know src addr */
        System.arraycopy(own_vAddr, 0, data, index, 4);

        mesh_send_data(data);

        return true;
    }

    public boolean API_CMD_ota_cmd(byte[] data) {
        if (isAbleToSendData() == false || data == null)
            return false;

        // The 6 extra bytes hold the type byte, the broadcast address and the opcode, so
        // broadcast_addr is expected to be 4 bytes long.
        byte[] target_data = new byte[data.length + 6];
        byte index = 0;

        target_data[index++] = 3;

        System.arraycopy(broadcast_addr, 0, target_data, index, broadcast_addr.length);
        index += broadcast_addr.length;

        // Opcode -4 (0xFC) marks an OTA command, while API_CMD_ota_data uses -3 (0xFD) for OTA
        // data.
        target_data[index++] = (byte) -4;

        System.arraycopy(data, 0, target_data, index, data.length);

        mesh_send_data(target_data);
        return true;
    }

    public boolean API_CMD_ota_data(byte[] data) {
        if (isAbleToSendData() == false || data == null)
            return false;

        byte[] target_data = new byte[data.length + 6];
        byte index = 0;

        target_data[index++] = 3;

        System.arraycopy(broadcast_addr, 0, target_data, index, broadcast_addr.length);
        index += broadcast_addr.length;

        target_data[index++] = (byte) -3;

        System.arraycopy(data, 0, target_data, index, data.length);

        mesh_send_data(target_data);
        return true;
    }

    /**
     * API: send user defined data through mesh P3 model
     *
     * @param remote_addr
     * @param opcode: P3 operation code
     * @param data:   user defined data;format:hex
     * @return true if the data was sent
     */
    public boolean API_send_user_defined_data_without_vaddr(byte[] remote_addr, byte opcode, byte[] data) {

        if (isAbleToSendData() == false || remote_addr == null || is_array_length_invalid(remote_addr, 4) == true || null == data) {
            Log.e(TAG, "API_send_user_defined_data_without_vaddr fail");
            return false;
        }

        PlLog.d(TAG,"API_send no vaddr, target addr "+Util.byte2HexStr(remote_addr)+" "+opcode+" "+Util.byte2HexStr(data));
        // 6 extra bytes hold type 3, the 4-byte target and the opcode, with no source address,
        // unlike API_send_user_defined_data.
        byte[] target_data = new byte[data.length + 6];
        byte index = 0;
        target_data[index++] = 3;

        System.arraycopy(remote_addr, 0, target_data, index, remote_addr.length);
        index += remote_addr.length;

        target_data[index++] = opcode;
        // For opcode 32, sendAppearance is added to the opcode byte itself. The sum wraps within a
        // byte, so 32 + 5 is sent as 37, but any sum above 127 turns negative.
        if(32 == opcode){
            target_data[index-1]+=sendAppearance ;
        }
        System.arraycopy(data, 0, target_data, index, data.length);

        mesh_send_data(target_data);

        return true;
    }

    public boolean API_send_user_defined_data(byte[] remote_addr, byte opcode, byte[] data) {

        if (isAbleToSendData() == false || remote_addr == null || is_array_length_invalid(remote_addr, 4) == true || null == data) {
            PlLog.e( TAG, "API_send_user_defined_data fail");
            return false;
        }
        PlLog.d(TAG,"API_send with vaddr, target addr "+Util.byte2HexStr(remote_addr)+" "+opcode+" "+Util.byte2HexStr(data));

        byte[] target_data = MeshCommon.makeDataEventLocalCmd(remote_addr, opcode, data);
        mesh_send_data(target_data);

        return true;
    }

    /**
     * API: whether remote_addr is in discoverable status or not
     *
     * @param remote_addr
     * @return true: remote_addr is in discoverable status false: remote_addr isn't in discoverable status
     */
    public boolean API_is_in_discoverable(byte[] remote_addr) {
        // -1 means the address was not found as discoverable. Any other index counts as
        // discoverable.
        int i = Util.is_device_discoverable(remote_addr);
        if (-1 == i) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * API: enable or disable scan homeid
     * @param enable
     * @return status code
     */
    public int
    API_scan_homeid(boolean enable) {
        PlLog.d(TAG,"API_scan_homeid:" + enable);
        PlMeshCentral.getInstance().plMeshScan(enable,0x01);
        return Util.PL_OK;
    }
    /**
     * enable / disable scan connectable dev
     *
     * @param enable true,   scan connectable dev
     *               false,  stop scan connectable dev
     * @return status code
     */
    public int
    API_scan_connectable_dev(boolean enable) {
        PlLog.d(TAG,"API_scan_connectable_dev "+enable);
        PlMeshCentral.getInstance().plMeshScan(enable,0x02);
        return Util.PL_OK;
    }

    public int
    API_scan_discoverable_dev(boolean enable) {
        PlLog.d(TAG,"API_scan_discoverable_dev "+enable);
        PlMeshCentral.getInstance().plMeshScan(enable,0x03);

        return Util.PL_OK;
    }

    public int
    API_scan_nearby_dev(boolean enable,int rssi) {
        PlLog.d(TAG,"API_scan_nearby_dev "+enable+", "+rssi);
        // The limit is stored before the scan starts, so the static value is already in place when
        // scanning begins.
        nearbyRssiLimit = rssi;
        PlMeshCentral.getInstance().plMeshScan(enable,0x07);
        return Util.PL_OK;
    }

    public int
    API_scan_homeid_dev(boolean enable) {
        PlLog.d(TAG,"API_scan_homeid_dev "+enable);
        PlMeshCentral.getInstance().plMeshScan(enable,0x04);
        return Util.PL_OK;
    }

    public int scanRawAdvEnable(boolean enable){
        scanRawAdv = enable;
        PlLog.d(TAG,"scanRawAdv "+enable);
        return Util.PL_OK;
    }



    public int apiGetSyncTimeByAdv(boolean enable){
        syncTimeGetByAdv = enable;
        PlMeshCentral.getInstance().plMeshScan(enable,0x08);
        return Util.PL_OK;
    }


    public int scanShareHomeIdResult(boolean enable,boolean isRemoteControlSend) {
        PlLog.d(TAG,"scanShareHomeIdResult "+enable+" " +isRemoteControlSend);
        // The remote-control flag is set before the scan is started, so the scan runs with the new
        // value.
        PlMeshCentral.getInstance().gIsRemoteControlSend = isRemoteControlSend;
        PlMeshCentral.getInstance().plMeshScan(enable,0x05);
        return Util.PL_OK;
    }

    public int scanMeshDevies(boolean enable) {
        PlLog.d(TAG," scanMeshDevies "+enable);
        PlMeshCentral.getInstance().plMeshScan(enable,0x06);
        return Util.PL_OK;
    }

    public int
    API_central_connect_dev(BluetoothDevice ble) {
        // A central connection sets join_mode to 0, so later sends go through PlMeshCentral. ble
        // must not be null.
        join_mode = 0;
        // The remote address is recorded before connect is called.
        MeshCommon.MeshRemoteAddr = ble.getAddress();
        PlLog.e( TAG, "API_central_connect_dev "+ble.getAddress());
        PlMeshCentral.getInstance().connect(ble);
        return Util.PL_OK;
    }


    /**
     * API is mesh supported
     * @return true if a bluetooth adapter is available
     */
    public boolean API_is_mesh_supported() {
        if (mBTAdapter != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * API:send pwm script to devices
     * @param remote_addr:target address
     * @param pwm_script_str: pwm script
     * @return :true : send successfully; false : error happened
     */
    public boolean
    API_CMD_send_pwm(byte[] remote_addr, byte[] pwm_script_str) {
        if ((isAbleToSendData() == false))
            return false;

        if (remote_addr == null || is_array_length_invalid(remote_addr, 4) == true || null == pwm_script_str || is_array_length_invalid(pwm_script_str, 4) == true) {
            return false;
        }

        // The PWM script goes out as a local data event with opcode 0xA2.
        byte[] data = MeshCommon.makeDataEventLocalCmd(remote_addr, (byte) 0xA2, pwm_script_str);

        mesh_send_data(data);
        return true;
    }

    /**
     * set file log level
     *
     * @param log_level
     */

    public static void set_filelog_level(int log_level) {
        Util.g_filelog_level = log_level;
    }

    /**
     * Compos LightBulb Get machine architecture
     * @param devAddr device virtual address
     * @param unitRange bit mask of range of UnitId
     * @return Err
     */
    public int composGet(byte[] devAddr, int unitRange) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask =  genUnitMask(unitRange);  //just 16 bit

        MeshFunc.getInstance().composGet(devAddr, unitMask, false, 0);

        return Util.PL_OK;
    }
    /**
     * Compos LightBulb Get machine architecture
     * @param group group add
     * @return Err
     */
    public int composGetGroup(byte group) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }

        MeshFunc.getInstance().composGet(null/*devAddr*/, (short)0, true/*use the group*/, group);

        return Util.PL_OK;
    }

    public int ping(byte[] remote_addr) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }

        if (null == remote_addr || 4 != remote_addr.length )
            return Util.PL_INPUT_ERR;

        // The group name update and the storage ping check are stopped before pinging, so their
        // traffic does not run alongside the ping.
        GroupNameManagement.getInstance().stopGroupNameUpdate();
        StoragePingCheck.getInstance().stop();

        // startTime records when the ping was issued. It is shared static state, so each new ping
        // overwrites it.
        startTime = System.currentTimeMillis();
        MeshFunc.getInstance().ping(remote_addr, null /*payload*/, false/*group*/, 0/*groupId*/);

        return Util.PL_OK;
    }

    public int pingGroup(int remote_groupId) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }

        GroupNameManagement.getInstance().stopGroupNameUpdate();
        StoragePingCheck.getInstance().stop();

        startTime = System.currentTimeMillis();
        MeshFunc.getInstance().ping(null/*devAddr*/, null/*payload*/, true/*group*/, remote_groupId);

        return Util.PL_OK;
    }
    public int pingAll() {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }

        GroupNameManagement.getInstance().stopGroupNameUpdate();
        StoragePingCheck.getInstance().stop();

        // Only when libClearList is set does a broadcast ping start from an empty list, so only
        // nodes that answer show up again.
        if(true == libClearList)
            list.clear();
        startTime = System.currentTimeMillis();
        TestLog.writeData(getInstance().test_func, "#  #   pingAll " );

        MeshFunc.getInstance().ping(broadcast_addr, null /*payload*/, false/*group*/, 0/*groupId*/);
        return Util.PL_OK;
    }

    public int ping(byte[] remote_addr, byte clear) {
        // The payload is built before the checks, but it is only used if they pass.
        byte[] payload = new byte[1];
        payload[0] = clear;

        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }

        if (null == remote_addr || 4 != remote_addr.length )
            return Util.PL_INPUT_ERR;

        if(Util.byte_equal(remote_addr,broadcast_addr,0,4)){
            // On a broadcast, clear value 3 marks every device offline and keeps the list. Any
            // other value empties the list, but only when libClearList is set.
            if (3 == clear ){
                setAllOffLine();
            }else{
                /*broadcast ping: clear the device list if allowed*/
                if(true == libClearList)
                    list.clear();
            }
        }

        GroupNameManagement.getInstance().stopGroupNameUpdate();
        StoragePingCheck.getInstance().stop();

        startTime = System.currentTimeMillis();

        MeshFunc.getInstance().ping(remote_addr, payload /*payload*/, false/*group*/, 0/*groupId*/);

        return Util.PL_OK;
    }

    public int pingGroup(int remote_groupId, byte clear) {
        byte[] payload = new byte[1];
        payload[0] = clear;


        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }

        GroupNameManagement.getInstance().stopGroupNameUpdate();
        StoragePingCheck.getInstance().stop();
        startTime = System.currentTimeMillis();
        MeshFunc.getInstance().ping(null/*devAddr*/, payload/*payload*/, true/*group*/, remote_groupId);

        return Util.PL_OK;
    }


    public int ping(byte[] mac, byte nodeType, short callbackType) {
        // Payload layout: byte 0 is nodeType and bytes 1 to 2 are callbackType. pingGroup builds
        // the same layout.
        byte[] data = new byte[3];
        data[0] = nodeType;
        Util.short2byte(callbackType, data, 1);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // Only the first 4 bytes of mac are compared with broadcast_addr. For a broadcast ping,
        // nodeType 3 keeps the known devices and marks them offline. Any other type empties the
        // device list, but only when libClearList is set.
        if (Util.byte_equal(mac, MeshService.broadcast_addr, 0, 4)) {
            if (3 == nodeType) {
                setAllOffLine();
            }
            else {
                if (libClearList) {
                    list.clear();
                }
            }
        }
        // Group-name updates and the storage ping check are stopped before every ping, and
        // startTime is reset each time, so it always marks the most recent ping.
        GroupNameManagement.getInstance().stopGroupNameUpdate();
        StoragePingCheck.getInstance().stop();
        startTime = System.currentTimeMillis();
        MeshFunc.getInstance().ping(mac, data, false, 0);
        return Util.PL_OK;
    }

    public int pingGroup(int groupId, byte nodeType, short callbackType) {
        byte[] data = new byte[3];
        data[0] = nodeType;
        Util.short2byte(callbackType, data, 1);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        GroupNameManagement.getInstance().stopGroupNameUpdate();
        StoragePingCheck.getInstance().stop();
        startTime = System.currentTimeMillis();
        // A group ping never clears the device list or marks devices offline. It passes a null mac
        // and addresses the group by groupId.
        MeshFunc.getInstance().ping(null, data, true, groupId);
        return Util.PL_OK;
    }

    public void setAllOffLine() {
        // The size is read again on every pass, and an IndexOutOfBoundsException ends the loop, so
        // a list that shrinks during the walk stops it instead of failing the call.
        for (int i = 0; i < getInstance().API_get_list().size(); i++) {
            try {
                getInstance().API_get_list().get(i).online = false;
            } catch (IndexOutOfBoundsException e) {
                PlLog.d(TAG, "setAllOffLine ");
                break;
            }
        }
    }

    public int pingLowPowerAll() {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // Pinging all low-power nodes uses broadcast_mac_addr, not the broadcast_addr used by ping
        // and the test counters.
        MeshFunc.getInstance().pingLowPower(MeshService.broadcast_mac_addr);
        return Util.PL_OK;
    }

    public int pingLowPower(byte[] mac) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().pingLowPower(mac);
        return Util.PL_OK;
    }

    public int lowPowerGoSleep(byte[] mac, int second) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // The duration is cut to 16 bits, so 70000 seconds is sent as 4464.
        MeshFunc.getInstance().lowPowerGoSleep(mac, (short) second);
        return Util.PL_OK;
    }

    public int testCountClear() {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // The marker is written to the test log before the clear command goes out.
        TestLog.writeData(getInstance().test_func, "##testCountClear");
        MeshFunc.getInstance().testCounterClear(MeshService.broadcast_addr, false);
        return Util.PL_OK;
    }

    public int testCountAdd(short unitId) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        if (unitId > 200) {
            return Util.PL_INPUT_ERR;
        }
        // The payload is unitId bytes, each holding unitId. For example, 5 gives {5,5,5,5,5} and 0
        // gives an empty payload. Values from 128 to 200 are stored as negative bytes, so 200
        // becomes 0xC8.
        byte[] data = new byte[unitId];
        for (int i = 0; i < unitId; i++) {
            data[i] = (byte) unitId;
        }
        MeshFunc.getInstance().testCounterAdd(MeshService.broadcast_addr, data, false);
        return Util.PL_OK;
    }

    public int testCountGet() {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        TestLog.writeData(getInstance().test_func, "##testCountGet ");
        MeshFunc.getInstance().testCounterGet(MeshService.broadcast_addr, false);
        return Util.PL_OK;
    }

    /**
     * Unlike the other senders, dbgClear and dbgGet make no join check and return no status.
     */
    public void dbgClear(byte[] mac) {
        MeshFunc.getInstance().dbgClear(mac);
    }

    public void dbgGet(byte[] mac) {
        MeshFunc.getInstance().dbgGet(mac);
    }

    // A set high bit means the low 16 bits already hold a mask; in units mode the index is passed through.
    public int genUnitMaskSupportUnits(int unitIndex) {
        // Example: with units mode off, index 2 becomes mask 0x0004. The shift uses only the low 5
        // bits of the index, so 32 wraps to 0x0001. With the high bit set, the short cast
        // sign-extends: 0x80000003 gives 3, but 0x80008001 gives a negative int.
        int uintMask = unitIndex;
        if ((unitIndex & 0x80000000) != 0) {
            uintMask = (short) unitIndex;
        }
        else if (!isUnitsMode(unitIndex)) {
            uintMask = 0x0001 << unitIndex;
        }
        return uintMask;
    }

    public int onoffSet(byte[] dst, int unitIndex, boolean onoff, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "onoffSet " + onoff + ", unitIndex " + unitIndex);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().onoffSet(dst, genUnitMaskSupportUnits(unitIndex), (byte) (onoff ? 1 : 0), transactionTime,
                delayTime, retryCnt, false, false, null, null);
        return Util.PL_OK;
    }

    public int onoffSetGroup(int groupId, boolean onoff, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "onoffSetGroup " + groupId + ", " + onoff);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        List<Integer> list = new ArrayList<Integer>();
        list.add(groupId);
        // Group sends pass a null destination and a zero mask, and target the group through the
        // group flag and the one-element list.
        MeshFunc.getInstance().onoffSet(null, 0, (byte) (onoff ? 1 : 0), transactionTime,
                delayTime, retryCnt, false, true, list, null);
        return Util.PL_OK;
    }

    public int onoffSetGroups(List<Integer> groups, boolean onoff, int transactionTime, int delayTime, byte retryCnt) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // The groups list is passed on as given. No null or empty check is made here.
        MeshFunc.getInstance().onoffSet(null, 0, (byte) (onoff ? 1 : 0), transactionTime,
                delayTime, retryCnt, false, true, groups, null);
        return Util.PL_OK;
    }

    public int onoffToggle(byte[] dst, int unitIndex, byte retryCnt) {
        PlLog.d(TAG, "onoffToggle ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // Toggle, get and most set calls build a short mask through genUnitMask. Only onoffSet,
        // onoffSetWithAuto, levelSet and ctlTemperatureSet go through genUnitMaskSupportUnits and
        // accept a raw mask or units mode.
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().onoffToggle(dst, uintMask, 0, 0, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int onoffToggleGroup(int groupId, byte retryCnt) {
        PlLog.d(TAG, "onoffToggleGroup " + groupId);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().onoffToggle(null, (short) 0, 0, 0, retryCnt, true, groupId);
        return Util.PL_OK;
    }

    public int onoffToggle(byte[] dst, int unitIndex, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "onoffToggle ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().onoffToggle(dst, uintMask, transactionTime, delayTime, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int onoffToggleGroup(int groupId, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "onoffToggleGroup " + groupId);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().onoffToggle(null, (short) 0, transactionTime, delayTime, retryCnt, true, groupId);
        return Util.PL_OK;
    }

    public int onoffSetWithAuto(byte[] dst, int unitIndex, boolean onoff, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "onoffSet with auto " + onoff + ", unitIndex " + unitIndex);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // The only difference from onoffSet is the first boolean, which is true here.
        MeshFunc.getInstance().onoffSet(dst, genUnitMaskSupportUnits(unitIndex), (byte) (onoff ? 1 : 0), transactionTime,
                delayTime, retryCnt, true, false, null, null);
        return Util.PL_OK;
    }

    public int onoffSetWithAutoGroup(int groupId, boolean onoff, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "onoffSetGroup  with auto " + groupId + ", " + onoff);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        List<Integer> list = new ArrayList<Integer>();
        list.add(groupId);
        MeshFunc.getInstance().onoffSet(null, 0, (byte) (onoff ? 1 : 0), transactionTime,
                delayTime, retryCnt, true, true, list, null);
        return Util.PL_OK;
    }

    public int lightDefaultTransitionTimeGet(byte[] dst, int unitIndex) {
        PlLog.d(TAG, "lightDefaultTransitionTimeGet ");
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().ligthDefaultTransitionTimeGet(dst, uintMask, false, 0);
        return Util.PL_OK;
    }

    public int lightDefaultTransitionTimeSet(byte[] dst, int unitIndex, int time, byte retryCnt) {
        PlLog.d(TAG, "lightDefaultTransitionTimeSet " + time);
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().lightDefaultTransitionTimeSet(dst, uintMask, time, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int lightDefaultTransitionTimeSetGroup(int groupId, int time, byte retryCnt) {
        PlLog.d(TAG, "lightDefaultTransitionTimeSetGroup " + groupId + ", " + time);
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        MeshFunc.getInstance().lightDefaultTransitionTimeSet(null, (short) 0, time, retryCnt, true, groupId);
        return Util.PL_OK;
    }

    public int lightLevelRangeGet(byte[] dst, int unitIndex) {
        PlLog.d(TAG, "lightLevelRangeGet ");
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().lightLevelRangeGet(dst, uintMask, false, 0);
        return Util.PL_OK;
    }

    /**
     * Compare as unsigned 16-bit values: min 0x0001 and max 0xFFFF give 1 and 65535 and pass,
     * where a signed compare would see max as -1 and reject it. Equal bounds are rejected too.
     * This check runs before the join check, so bad input gets PL_INPUT_ERR even when the mesh is
     * not joined. The original signed shorts are what get sent.
     */
    public int lightLevelRangeSet(byte[] dst, int unitIndex, short min, short max, byte retryCnt) {
        int minInt = min & 0x0000FFFF;
        int maxInt = max & 0x0000FFFF;
        PlLog.d(TAG, "lightLevelRangeSet " + minInt + " " + maxInt);
        if (minInt >= maxInt) {
            PlLog.w(TAG, "input err, min:" + minInt + ", max:" + maxInt);
            return Util.PL_INPUT_ERR;
        }
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().lightLevelRangeSet(dst, uintMask, min, max, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int lightLevelRangeSetGroup(int groupId, short min, short max, byte retryCnt) {
        int minInt = min & 0x0000FFFF;
        int maxInt = max & 0x0000FFFF;
        PlLog.d(TAG, "lightLevelRangeSetGroup " + groupId + ", " + minInt + " " + maxInt);
        if (minInt >= maxInt) {
            PlLog.w(TAG, "input err, min:" + minInt + ", max:" + maxInt);
            return Util.PL_INPUT_ERR;
        }
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        MeshFunc.getInstance().lightLevelRangeSet(null, (short) 0, min, max, retryCnt, true, groupId);
        return Util.PL_OK;
    }

    public int powerupStateGet(byte[] dst, int unitIndex) {
        PlLog.d(TAG, "powerupStateGet ");
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().powerupStateGet(dst, uintMask, false, 0);
        return Util.PL_OK;
    }

    public int powerupStateSet(byte[] dst, int unitIndex, byte[] setting, byte retryCnt) {
        // A null setting also returns PL_MESH_NOT_JOINED, so callers cannot tell it apart from a
        // missing mesh. The check comes before the log line, so byte2HexStr never sees null.
        if (!isAbleToSendData() || null == setting) { return Util.PL_MESH_NOT_JOINED; }
        PlLog.d(TAG, "powerupStateSet " + Util.byte2HexStr(setting));
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().powerupStateSet(dst, uintMask, setting, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int powerupStateSetGroup(int groupId, byte[] setting, byte retryCnt) {
        if (!isAbleToSendData() || null == setting) { return Util.PL_MESH_NOT_JOINED; }
        PlLog.d(TAG, "powerupStateSetGroup " + groupId + ", " + Util.byte2HexStr(setting));
        MeshFunc.getInstance().powerupStateSet(null, (short) 0, setting, retryCnt, true, groupId);
        return Util.PL_OK;
    }

    public int levelGet(byte[] dst, int unitIndex) {
        PlLog.d(TAG, "ctlGet ");
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().levelGet(dst, uintMask, false, 0);
        return Util.PL_OK;
    }

    public int levelSet(byte[] dst, int unitIndex, short level, int transactionTime, int delayTime, byte retryCnt) {
        // The level is logged as unsigned, but the signed short is what gets sent.
        PlLog.d(TAG, "levelSet " + (level & 0x0000FFFF) + ", " + transactionTime);
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        MeshFunc.getInstance().levelSet(dst, genUnitMaskSupportUnits(unitIndex), level, transactionTime,
                delayTime, retryCnt, false, 0, null);
        return Util.PL_OK;
    }

    public int levelSetGroup(int groupId, short level, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "levelSetGroup " + groupId + ", " + (level & 0x0000FFFF));
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        MeshFunc.getInstance().levelSet(null, 0, level, transactionTime, delayTime, retryCnt, true, groupId, null);
        return Util.PL_OK;
    }

    public int levelDeltaSet(byte[] dst, int unitIndex, int delta, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        short uintMask = genUnitMask(unitIndex);
        // The cast on null selects the overload that takes a group list.
        MeshFunc.getInstance().levelDeltaSet(dst, uintMask, delta, retryCnt, false, (List<Integer>) null);
        return Util.PL_OK;
    }

    public int levelDeltaSetGroup(int groupId, int delta, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        List<Integer> list = new ArrayList<Integer>();
        list.add(groupId);
        MeshFunc.getInstance().levelDeltaSet(null, (short) 0, delta, retryCnt, true, list);
        return Util.PL_OK;
    }

    public int levelDeltaSetGroups(List<Integer> groups, int delta, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        MeshFunc.getInstance().levelDeltaSet(null, (short) 0, delta, retryCnt, true, groups);
        return Util.PL_OK;
    }

    public int levelToggle(byte[] dst, int unitIndex, int delayTime, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().levelToggleSet(dst, uintMask, delayTime, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int ctlTemperatureSet(byte[] dst, int unitIndex, int temperature, int transactionTime, int delayTime, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        // Temperature is cut to 16 bits. Values from 32768 to 65535 keep their bit pattern as
        // negative shorts, and 70000 becomes 4464.
        MeshFunc.getInstance().ctlTemperatureSet(dst, genUnitMaskSupportUnits(unitIndex), (short) temperature, transactionTime,
                delayTime, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int ctlTemperatureSetGroup(int groupId, int temperature, int transactionTime, int delayTime, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        MeshFunc.getInstance().ctlTemperatureSet(null, 0, (short) temperature, transactionTime,
                delayTime, retryCnt, true, groupId);
        return Util.PL_OK;
    }

    public int ctlTemperatureDeltaSet(byte[] dst, int unitIndex, int delta, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().ctlTemperatureDeltaSet(dst, uintMask, delta, retryCnt, false, (List<Integer>) null);
        return Util.PL_OK;
    }

    public int ctlTemperatureDeltaSetGroup(int groupId, int delta, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        List<Integer> list = new ArrayList<Integer>();
        list.add(groupId);
        MeshFunc.getInstance().ctlTemperatureDeltaSet(null, (short) 0, delta, retryCnt, true, list);
        return Util.PL_OK;
    }

    public int ctlTemperatureDeltaSetGroups(List<Integer> groups, int delta, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        MeshFunc.getInstance().ctlTemperatureDeltaSet(null, (short) 0, delta, retryCnt, true, groups);
        return Util.PL_OK;
    }

    public int ctlTemperatureToggle(byte[] dst, int unitIndex, short temperature, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().ctlTemperatureToggleSet(dst, uintMask, temperature, retryCnt, false, (List<Integer>) null);
        return Util.PL_OK;
    }

    public int ctlTemperatureToggleGroup(int groupId, short temperature, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        List<Integer> list = new ArrayList<Integer>();
        list.add(groupId);
        MeshFunc.getInstance().ctlTemperatureToggleSet(null, (short) 0, temperature, retryCnt, true, list);
        return Util.PL_OK;
    }

    public int ctlTemperatureToggleGroups(List<Integer> groups, short temperature, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        MeshFunc.getInstance().ctlTemperatureToggleSet(null, (short) 0, temperature, retryCnt, true, groups);
        return Util.PL_OK;
    }

    public int levelOnlySet(byte[] dst, int unitIndex, short level, byte retryCnt) {
        PlLog.d(TAG, "levelOnlySet " + (level & 0x0000FFFF));
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().levelOnlySet(dst, uintMask, level, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int levelOnlySetGroup(int groupId, short level, byte retryCnt) {
        PlLog.d(TAG, "levelOnlySetGroup " + groupId + ", " + (level & 0x0000FFFF));
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        MeshFunc.getInstance().levelOnlySet(null, (short) 0, level, retryCnt, true, groupId);
        return Util.PL_OK;
    }

    public int ctlSet(byte[] dst, int unitIndex, short lightness, short temperature, short deltaUv, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "ctlSet " + (lightness & 0x0000FFFF) + " " + (temperature & 0x0000FFFF) + " " + (deltaUv & 0x0000FFFF));
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().ctlSet(dst, uintMask, lightness, temperature, deltaUv, transactionTime, delayTime, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int ctlSetGroup(int groupId, short lightness, short temperature, short deltaUv, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "ctlSetGroup " + groupId + ", " + (lightness & 0x0000FFFF) + " " + (temperature & 0x0000FFFF) + " " + (deltaUv & 0x0000FFFF));
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        MeshFunc.getInstance().ctlSet(null, (short) 0, lightness, temperature, deltaUv, transactionTime, delayTime, retryCnt, true, groupId);
        return Util.PL_OK;
    }

    public int ctlGet(byte[] dst, int unitIndex) {
        PlLog.d(TAG, "ctlGet ");
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().ctlGet(dst, uintMask, false, 0);
        return Util.PL_OK;
    }

    /**
     * Every method in this class follows one pattern. It returns PL_MESH_NOT_JOINED without
     * sending when isAbleToSendData() is false. Otherwise it hands the command to the MeshFunc
     * singleton and returns PL_OK. PL_OK therefore says nothing about any reply from the device.
     */
    public int configLightnessRangeGet(byte[] des, int unitIndex) {
        PlLog.d(TAG, "configLightnessRangeGet ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // Single-device calls pass a unit index, which genUnitMask turns into the dest mask. Group
        // calls pass (short) 0 as dest instead.
        short dest = genUnitMask(unitIndex);
        MeshFunc.getInstance().configLightnessRangeGet(des, dest, false, 0);
        return Util.PL_OK;
    }

    public int configLightnessRangeSet(byte[] des, int unitIndex, short min, short max, byte p) {
        String tag = TAG;
        PlLog.d(tag, "configLightnessRangeSet " + (min & 0xFFFF) + " " + (max & 0xFFFF));
        // Both bounds are compared as unsigned 16-bit values. For example, min 0x8000 (32768) and
        // max 0x7FFF (32767) is rejected here, although the signed shorts would pass. Equal bounds
        // are rejected too.
        if ((min & 0xFFFF) >= (max & 0xFFFF)) {
            PlLog.w(tag, "input err, min:" + (min & 0xFFFF) + ", max:" + (max & 0xFFFF));
            return Util.PL_INPUT_ERR;
        }
        // Input is validated before the join check, so a bad range returns PL_INPUT_ERR even when
        // the phone has not joined the mesh.
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short dest = genUnitMask(unitIndex);
        MeshFunc.getInstance().configLightnessRangeSet(des, dest, min, max, p, false, 0);
        return Util.PL_OK;
    }

    public int configLightnessRangeSetGroup(int gmac, short min, short max, byte p) {
        String tag = TAG;
        PlLog.d(tag, "configLightnessRangeSetGroup " + gmac + ", " + (min & 0xFFFF) + " " + (max & 0xFFFF));
        // Same unsigned range rule as the single-device variant. It is also checked before the
        // join check.
        if ((min & 0xFFFF) >= (max & 0xFFFF)) {
            PlLog.w(tag, "input err, min:" + (min & 0xFFFF) + ", max:" + (max & 0xFFFF));
            return Util.PL_INPUT_ERR;
        }
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // In the group form, mac is null, dest is 0 and the flag is true with gmac. The single
        // form passes the flag as false with gmac 0. Keep these two forms paired.
        MeshFunc.getInstance().configLightnessRangeSet(null, (short) 0, min, max, p, true, gmac);
        return Util.PL_OK;
    }

    //手机加入mesh网络
    public int phoneInMesh(byte[] des, int unitIndex, int brand) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short dest = genUnitMask(unitIndex);
        MeshFunc.getInstance().phoneInMesh(des, dest, brand, false, 0);
        return Util.PL_OK;
    }

    //手机加入mesh网络，群组模式
    public int phoneInMeshGroup(byte gmac, int brand) {
        // The group id is a byte here but an int in most other group methods. Callers widening it
        // must stay within the byte range.
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().phoneInMesh(null, (short) 0, brand, true, gmac);
        return Util.PL_OK;
    }


    /**
     * 获取连接的设备的频道信息
     *
     * @param mac 目标的mac地址
     */
    public int channelGet(byte[] mac, int unitIndex) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short dest = genUnitMask(unitIndex);
        MeshFunc.getInstance().channelGet(mac, dest, false, 0);
        return Util.PL_OK;
    }

    /**
     * 获取连接的设备的频道信息
     */
    public int channelGetGroup(
            byte gmac
    ) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().channelGet(null, (short) 0, true, gmac);
        return Util.PL_OK;
    }

    //频道管理
    public int channelAddDel(
            byte[] mac,
            int dest,
            byte channelIndex,
            byte[] key,
            boolean isReplace,
            byte timesForRetransmit
    ) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short destShort = genUnitMask(dest);
        MeshFunc.getInstance().channelAddDel(mac, destShort, channelIndex, key, isReplace, timesForRetransmit, false, 0);
        return Util.PL_OK;
    }

    //频道管理，群组模式
    public int channelAddDelGroup(
            byte gmac,
            short unitMask,
            byte channelIndex,
            byte[] key,
            boolean isReplace,
            byte timesForRetransmit
    ) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // Unlike channelAddDel, which converts an index with genUnitMask, this takes a ready unit
        // mask from the caller and passes it through unchanged.
        MeshFunc.getInstance().channelAddDel(null, unitMask, channelIndex, key, isReplace, timesForRetransmit, true, gmac);
        return Util.PL_OK;
    }

    //频道管理
    public int channelSet(
            byte[] mac,
            int dest,
            short tag,
            byte[] key,
            byte timesForRetransmit
    ) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short destShort = genUnitMask(dest);
        MeshFunc.getInstance().channelSet(mac, destShort, tag, key, timesForRetransmit, false, 0);
        return Util.PL_OK;
    }

    //频道管理，群组模式
    public int channelSetGroup(
            byte gmac,
            short unitMask,
            short tag,
            byte[] key,
            byte timesForRetransmit
    ) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // As in channelAddDelGroup, the caller supplies the unit mask directly.
        MeshFunc.getInstance().channelSet(null, unitMask, tag, key, timesForRetransmit, true, gmac);
        return Util.PL_OK;
    }

    //读取storage文件
    public int storageGet(byte[] mac, byte n, byte start, byte end) {
        byte[] data = new byte[3];
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // The wire order is start, n, end, which differs from the parameter order n, start, end.
        // Keep this order when changing the signature.
        data[0] = start;
        data[1] = n;
        data[2] = end;
        MeshFunc.getInstance().storageGet(mac, data, false, 0);
        return Util.PL_OK;
    }

    //写入storage文件，数据前附加当前时间（秒）
    public int storageSet(byte[] mac, byte n, byte quality, byte reserve, short version, int token, byte[] data, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int length = data == null ? 0 : data.length;
        // The payload is a 13-byte header followed by the caller's data: n, quality and reserve at
        // offsets 0 to 2, version from 3, token from 5 and the send time from 9. With a 5-byte
        // data array the buffer is 18 bytes. With null data it is the 13-byte header alone.
        byte[] sdData = new byte[13 + length];
        sdData[0] = n;
        sdData[1] = quality;
        sdData[2] = reserve;
        Util.short2byte(version, sdData, 3);
        Util.int2byte(token, sdData, 5);
        // The time is whole seconds since the epoch, truncated into an int. It is taken at call
        // time, not when the caller built the data.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        Util.int2byte(currentTime, sdData, 9);

        if (data != null) {
            // Copying at offset 13 relies on version, token and time filling exactly offsets 3 to
            // 12. Resize the header and this offset together.
            System.arraycopy(data, 0, sdData, 13, data.length);
        }
        MeshFunc.getInstance().storageSet(mac, sdData, timesForRetransmit, false, 0);
        return Util.PL_OK;
    }

    //hsl set
    public int hslSet(byte[] mac, int unitIndex, short hue, short sat, short lightness, byte timesForRetransmit) {
        //for debug
        String tag = TAG;
        PlLog.d(tag, "hslSet " + (hue & 0xFFFF) + " " + (sat & 0xFFFF) + " " + (lightness & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short dest = genUnitMask(unitIndex);
        MeshFunc.getInstance().hslSet(mac, dest, hue, sat, lightness, timesForRetransmit, false, 0);
        return Util.PL_OK;
    }

    //hsl set
    public int hslSetGroup(int gmac, short hue, short sat, short lightness, byte timesForRetransmit) {
        //for debug
        String tag = TAG;
        PlLog.d(tag, "ctlSetGroup " + gmac + ", " + (hue & 0xFFFF) + " " + (sat & 0xFFFF) + " " + (lightness & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().hslSet(null, (short) 0, hue, sat, lightness, timesForRetransmit, true, gmac);
        return Util.PL_OK;
    }



    //hsl hue delta set
    public int hslHueDeltaSet(byte[] mac, int unitIndex, int delta, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short dest = genUnitMask(unitIndex);
        MeshFunc.getInstance().hslHueDeltaSet(mac, dest, delta, timesForRetransmit, false, 0);
        return Util.PL_OK;
    }

    //hsl hue toggle set
    public int hslHueToggleSet(byte[] mac, int unitIndex, short hue, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short dest = genUnitMask(unitIndex);
        MeshFunc.getInstance().hslHueToggleSet(mac, dest, hue, timesForRetransmit, false, 0);
        return Util.PL_OK;
    }

    //hsl saturation delta set
    public int hslSaturationDeltaSet(byte[] mac, int unitIndex, int delta, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short dest = genUnitMask(unitIndex);
        MeshFunc.getInstance().hslSaturationDeltaSet(mac, dest, delta, timesForRetransmit, false, 0);
        return Util.PL_OK;
    }

    //hsl saturation toggle set
    public int hslSaturationToggleSet(byte[] mac, int unitIndex, short saturation, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short dest = genUnitMask(unitIndex);
        MeshFunc.getInstance().hslSaturationToggleSet(mac, dest, saturation, timesForRetransmit, false, 0);
        return Util.PL_OK;
    }


    //退出网络
    public int exitDevice(byte[] mac) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().exitDevice(mac);
        return Util.PL_OK;
    }

    //所有设备退出网络
    public int exitDeviceAll() {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // This is the same call as exitDevice, but it is sent to broadcast_addr instead of a
        // single mac.
        MeshFunc.getInstance().exitDevice(broadcast_addr);
        return Util.PL_OK;
    }


    //删除device
    public int deleteDevice(byte[] mac, int unitId, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // unitId keeps only its low 8 bits. For example, 256 is sent as 0 and 300 as 44.
        MeshFunc.getInstance().deleteDevice(mac, (byte) unitId, false, timesForRetransmit);
        return Util.PL_OK;
    }

    //删除设备，不退网
    public int deleteDeviceNoExit(byte[] unitId, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // This passes the unit id array where deleteDevice takes the mac, with unit 0 and the flag
        // set to true. deleteDevice uses the same flag set to false for the exiting variant.
        MeshFunc.getInstance().deleteDevice(unitId, (byte) 0, true, timesForRetransmit);
        return Util.PL_OK;
    }

    //设备重启
    public int rebootDevice(byte[] mac) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().rebootDevice(mac);
        return Util.PL_OK;
    }

    /**
     * 更换mesh网路
     *
     * @param newUnitId  新网络中的设备定位
     * @param bussinesid bussinesid
     * @param timesForRetransmit 本命令全网广播次数
     */
    public int changeMesh(byte[] oldUint, byte newUnitId, int bussinesid, byte[] mac,
                          byte oldUnitId, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().changeMesh(oldUint, newUnitId, bussinesid, mac,
                oldUnitId, timesForRetransmit, false, 0);
        return Util.PL_OK;
    }

    /**
     * 更换mesh网路，群组模式
     *
     * @param newUnitId  新网络中的设备定位
     * @param bussinesid bussinesid
     * @param timesForRetransmit 本命令全网广播次数
     */
    public int changeMeshGroup(int gmac, byte newUnitId, int bussinesid, byte[] mac,
                               byte oldUnitId, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().changeMesh(null, newUnitId, bussinesid, mac,
                oldUnitId, timesForRetransmit, true, gmac);
        return Util.PL_OK;
    }


    //get historical information
    public int getStatusChangeHistory(byte[] mac) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().getStatusChangeHistory(mac, false, 0);
        return Util.PL_OK;
    }

    //get historical information
    public int getStatusChangeHistoryGroup(int gmac) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().getStatusChangeHistory(null, true, gmac);
        return Util.PL_OK;
    }

    public int getVendorInfoBusines(byte[] dest) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // A raw packet with opcode 0x90 and no payload (null, length 0). This is the only method
        // here that calls SendPacket directly.
        MeshFunc.getInstance().SendPacket(dest, 1, (short) 0x90, null, 0, false, 0);
        return Util.PL_OK;
    }

    public int setVendorInfoBusines(byte[] dest, byte[] type) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().setVendorBusinessInfo(dest, type, false, 0);
        return Util.PL_OK;
    }

    /**
     * 自定义的广播码
     *
     * @param receiver       接收的mac，也可以是广播
     * @param unitIndex      用户感兴趣的指定device id
     * @param opcode         用户感兴趣的opcode
     * @param data           发送的数据
     */
    public int vendorSend(byte[] receiver, int unitIndex, int opcode,
                          byte[] data) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // The scene add, delete and recall calls and vendorSend build the destination with
        // genUnitMaskSupportUnits rather than genUnitMask. The two are not interchangeable without
        // checking both helpers.
        MeshFunc.getInstance().vendorSend(receiver, genUnitMaskSupportUnits(unitIndex),
                (short) opcode, data, false, null, false);
        return Util.PL_OK;
    }

    public int vendorSendGroup(int gmac, short opcode, byte[] data) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        List<Integer> gmacList = new ArrayList<Integer>();
        // A single group is wrapped in a one-element list because this vendorSend takes a list of
        // groups.
        gmacList.add(gmac);
        MeshFunc.getInstance().vendorSend(null, 0, opcode, data, true, gmacList, false);
        return Util.PL_OK;
    }

    public int vendorSendGroups(List<Integer> gmacList, short opcode, byte[] data) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().vendorSend(null, 0, opcode, data, true, gmacList, false);
        return Util.PL_OK;
    }

    public int vendorSendGroupsWithMac(List<Integer> gmacList, short opcode, byte[] data) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // This differs from vendorSendGroups only in the final argument, which is true here.
        MeshFunc.getInstance().vendorSend(null, 0, opcode, data, true, gmacList, true);
        return Util.PL_OK;
    }

    public int sceneAdd(byte[] receiver, int unitIndex, int sceneId, int delayMs,
                        short durationMs, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sceneAddDel(receiver, genUnitMaskSupportUnits(unitIndex),
                sceneId, delayMs, durationMs, true, timesForRetransmit, false, 0);
        return Util.PL_OK;
    }

    public int sceneAddGroup(int gmac, int sceneId, int delayMs, short durationMs, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sceneAddDel(null, 0, sceneId, delayMs, durationMs, true, timesForRetransmit, true, gmac);
        return Util.PL_OK;
    }

    public int sceneDel(byte[] receiver, int unitIndex, int sceneId, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sceneAddDel(receiver, genUnitMaskSupportUnits(unitIndex),
                sceneId, 0, (short) 0, false, timesForRetransmit, false, 0);
        return Util.PL_OK;
    }

    public int sceneDelGroup(int gmac, int sceneId, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sceneAddDel(null, 0, sceneId, 0, (short) 0, false, timesForRetransmit, true, gmac);
        return Util.PL_OK;
    }

    public int sceneAddWithParameter(byte[] receiver, int unitIndex, int sceneId, int delayMs,
                                     byte[] parameter,
                                     final int length, short durationMs, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short dest = genUnitMask(unitIndex);
        // delayMs is narrowed to a short, so values above 32767 wrap. For example, 40000 becomes
        // -25536 on the wire.
        MeshFunc.getInstance().sceneStoreWithParameter(receiver, dest, sceneId, (short) delayMs, parameter, length,
                durationMs, timesForRetransmit, false, 0);
        return Util.PL_OK;
    }

    public int sceneAddWithParameterGroup(int gmac, int sceneId, int delayMs, byte[] parameter,
                                          final int length, short durationMs, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sceneStoreWithParameter(null, (short) 0, sceneId, (short) delayMs,
                parameter, length,
                durationMs, timesForRetransmit, true, gmac);
        return Util.PL_OK;
    }

    public int sceneRegGet(byte[] receiver, int unitIndex) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short dest = genUnitMask(unitIndex);
        MeshFunc.getInstance().sceneRegGet(receiver, dest, false, 0);
        return Util.PL_OK;
    }

    public int sceneRegGetGroup(int gmac) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sceneRegGet(null, (short) 0, true, gmac);
        return Util.PL_OK;
    }

    public int sceneStatusGet(byte[] receiver, int unitIndex, int sceneId) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short dest = genUnitMask(unitIndex);
        MeshFunc.getInstance().sceneGet(receiver, dest, sceneId, false, 0);
        return Util.PL_OK;
    }

    public int sceneStatusGetGroup(int gmac, int sceneId) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sceneGet(null, (short) 0, sceneId, true, gmac);
        return Util.PL_OK;
    }

    public int sceneRecall(byte[] receiver, int unitIndex, int sceneId, final int transitionTime,
                           final int delayMS, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // The sixth argument is false here and true in sceneRecallAuto. Otherwise the two calls
        // match.
        MeshFunc.getInstance().sceneRecall(receiver, genUnitMaskSupportUnits(unitIndex),
                sceneId, transitionTime, delayMS, false, timesForRetransmit, false, null, null);
        return Util.PL_OK;
    }

    public int sceneRecallGroup(int gmac, int sceneId, final int transitionTime,
                                final int delayMS, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // The group id is wrapped in a one-element list, and the trailing argument stays null as
        // in the other recall calls.
        List<Integer> gmacList = new ArrayList<Integer>();
        gmacList.add(gmac);
        MeshFunc.getInstance().sceneRecall(null, 0,
                sceneId, transitionTime, delayMS, false, timesForRetransmit, true, gmacList, null);
        return Util.PL_OK;
    }

    public int sceneRecallGroups(List<Integer> gmacList, int sceneId, final int transitionTime,
                                 final int delayMS, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sceneRecall(null, 0,
                sceneId, transitionTime, delayMS, false, timesForRetransmit, true, gmacList, null);
        return Util.PL_OK;
    }

    public int sceneRecallAuto(byte[] receiver, int unitIndex, int sceneId,
                               final int transitionTime,
                               final int delayMS, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short dest = genUnitMask(unitIndex);
        MeshFunc.getInstance().sceneRecall(receiver, dest,
                sceneId, transitionTime, delayMS, true, timesForRetransmit, false, null, null);
        return Util.PL_OK;
    }

    public int sceneRecallAutoGroup(int gmac, int sceneId, final int transitionTime,
                                    final int delayMS, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        List<Integer> gmacList = new ArrayList<Integer>();
        gmacList.add(gmac);
        MeshFunc.getInstance().sceneRecall(null, 0,
                sceneId, transitionTime, delayMS, true, timesForRetransmit, true, gmacList, null);
        return Util.PL_OK;
    }

    public int sceneToggle(byte[] receiver, int unitIndex, int sceneId, final int transitionTime,
                           final int delayMS, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short dest = genUnitMask(unitIndex);
        // The sixth argument is always true for toggle, in both the single and the group form.
        MeshFunc.getInstance().sceneToggle(receiver, dest, sceneId, transitionTime, delayMS, true,
                timesForRetransmit, false, 0);
        return Util.PL_OK;
    }

    public int sceneToggleGroup(int gmac, int sceneId, final int transitionTime,
                                final int delayMS, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().sceneToggle(null, (short) 0, sceneId, transitionTime, delayMS, true,
                timesForRetransmit, true, gmac);
        return Util.PL_OK;
    }

    public int advancedSceneGet(byte[] receiver) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().advancedSceneGet(receiver);
        return Util.PL_OK;
    }

    public int advancedSceneControl(byte[] receiver, byte[] info) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().advancedSceneControl(receiver, info);
        return Util.PL_OK;
    }

    public int advancedSceneGetChanged(byte[] receiver) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().advancedSceneGetChanged(receiver);
        return Util.PL_OK;
    }

    public int lightModeConfigGet(byte[] receiver, int unitIndex) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // unitIndex is cast straight to a byte and is not turned into a unit mask as in most
        // methods here. Indexes above 255 wrap.
        MeshFunc.getInstance().lightModeConfigGet(receiver, (byte) unitIndex);
        return Util.PL_OK;
    }

    public int lightModeConfigSet(byte[] receiver, byte id, byte count, List<DeviceBean.LightModePoint> datas, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().lightModeConfigSet(receiver, id, count, datas, timesForRetransmit, false, 0);
        return Util.PL_OK;
    }

    public int lightModeConfigSetGroup(int gmac, byte id, byte count, List<DeviceBean.LightModePoint> datas, byte timesForRetransmit) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // Group form: the receiver is null, and id, count and the points are passed as in the
        // single-device call.
        MeshFunc.getInstance().lightModeConfigSet(null, id, count, datas, timesForRetransmit, true, gmac);
        return Util.PL_OK;
    }
	
	/**
	 * Single-node form: the trailing false, 0 marks this as a non-group send, so the group number
	 * passed is just a placeholder.
	 */
	public int lightModeConfigMixSet(byte[] assign_mac, byte hueValue, byte length, byte[] param, byte retry) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		// retry is forwarded unchanged; this layer does no resending of its own.
		MeshFunc.getInstance().lightModeConfigMixSet(assign_mac, hueValue, length, param, retry, false, 0);
		return Util.PL_OK;
	}
	
	/**
	 * Group form of lightModeConfigMixSet. The node address is null, and the true flag with the
	 * group number selects the target instead. Every other ...Group method below pairs with its
	 * single-node form the same way.
	 */
	public int lightModeConfigMixSetGroup(int group, byte hueValue, byte length, byte[] param, byte retry) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModeConfigMixSet(null, hueValue, length, param, retry, true, group);
		return Util.PL_OK;
	}

	public int lightModeConfigDelete(byte[] assign_mac, byte hueValue, byte length) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModeConfigDelete(assign_mac, hueValue, length, false, 0);
		return Util.PL_OK;
	}
	
	public int lightModeConfigDeleteGroup(int group, byte hueValue, byte length) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModeConfigDelete(null, hueValue, length, true, group);
		return Util.PL_OK;
	}
	
	public int lightModeStatusGet(byte[] assign_mac) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModeStatusGet(assign_mac);
		return Util.PL_OK;
	}

	public int lightModeControl(byte[] assign_mac, byte hueValue, byte length, byte visible) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModeControl(assign_mac, hueValue, length, visible, false, 0);
		return Util.PL_OK;
	}
	
	public int lightModeControlGroup(int group, byte hueValue, byte length, byte visible) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModeControl(null, hueValue, length, visible, true, group);
		return Util.PL_OK;
	}

	public int lightModePreview(byte[] assign_mac, byte mode, List<DeviceBean.LightModePoint> points, byte visible) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModePreview(assign_mac, mode, points, visible, false, 0);
		return Util.PL_OK;
	}
	
	public int lightModePreviewGroup(int group, byte mode, List<DeviceBean.LightModePoint> points, byte visible) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModePreview(null, mode, points, visible, true, group);
		return Util.PL_OK;
	}

	public int lightModePreviewMix(byte[] assign_mac, byte hueValue, byte[] points, byte visible) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModePreviewMix(assign_mac, hueValue, points, visible, false, 0);
		return Util.PL_OK;
	}
	
	public int lightModePreviewMixGroup(int group, byte hueValue, byte[] points, byte visible) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModePreviewMix(null, hueValue, points, visible, true, group);
		return Util.PL_OK;
	}

	public int setGroups(byte[] assign_mac, int unit, List<Integer> groups,
			byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		// The unit index is not sent as given. genUnitMask turns it into a short mask, and
		// MeshFunc receives that mask.
		short address = genUnitMask(unit);
		// The group list is logged and forwarded as given, with no length or range check here.
		PlLog.w(TAG, "setGroups unit:" + Integer.toHexString(unit) + ", grouplist:" + groups);
		MeshFunc.getInstance().groupSet(assign_mac, address, groups, reliable_flags);
		return Util.PL_OK;
	}
		
	/**
	 * addGroups and delGroups both call groupAddDel on the same unit mask and group_index. Only
	 * the boolean differs: true here, false in delGroups.
	 */
	public int addGroups(byte[] assign_mac, int unit, int group_index,
			byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().groupAddDel(assign_mac, group, group_index, true, reliable_flags);
		return Util.PL_OK;
	}
	
	public int delGroups(byte[] assign_mac, int unit, int group_index,
			byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().groupAddDel(assign_mac, group, group_index, false, reliable_flags);
		return Util.PL_OK;
	}
	
	public int getGroup(byte[] assign_mac, int offset) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		// offset is narrowed to one byte, so only its low 8 bits are sent. For example, 200
		// becomes (byte) -56, which is still 0xC8 on the wire, and 256 becomes 0.
		MeshFunc.getInstance().groupGet(assign_mac, (byte) offset);
		return Util.PL_OK;
	}


	/*
	 * Mesh Name
	 * 
	 * 功能：设置/获取 组网名称
	 * 
	 */
	public int meshNameGet(byte[] assign_mac) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().meshNameGet(assign_mac);
		return Util.PL_OK;
	}

	public int meshNameSet(byte[] assign_mac, byte[] mac_name, byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		// Names are refused when null or longer than 29 bytes. An empty array passes and is sent
		// with length 0. The limit counts bytes, not characters, so multi-byte UTF-8 text fits
		// fewer characters.
		if (mac_name == null || mac_name.length > 29)
			return Util.PL_INPUT_ERR;

		// The name length travels as a short beside the bytes, and the check above keeps it at 29
		// or below.
		MeshFunc.getInstance().meshNameSet(assign_mac, mac_name, (short) mac_name.length, reliable_flags, false, 0);
		return Util.PL_OK;
	}
	
	public int meshNameSetGroup(int group, byte[] mac_name, byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		if (mac_name == null || mac_name.length > 29)
			return Util.PL_INPUT_ERR;

		MeshFunc.getInstance().meshNameSet(null, mac_name, (short) mac_name.length, reliable_flags, true, group);
		return Util.PL_OK;
	}
	
	/*
	 * Device Name
	 * 
	 * 功能：设置/获取 设备名称
	 * 
	 */
	public int deviceNameGet(byte[] assign_mac) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().deviceNameGet(assign_mac);
		return Util.PL_OK;
	}

	public int deviceNameSet(byte[] assign_mac, byte[] mac_name, byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		if (mac_name == null || mac_name.length > 29)
			return Util.PL_INPUT_ERR;

		MeshFunc.getInstance().deviceNameSet(assign_mac, mac_name, reliable_flags, false, 0);
		return Util.PL_OK;
	}
	
	public int deviceNameSetGroup(int group, byte[] mac_name, byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		if (mac_name == null || mac_name.length > 29)
			return Util.PL_INPUT_ERR;

		MeshFunc.getInstance().deviceNameSet(null, mac_name, reliable_flags, true, group);
		return Util.PL_OK;
	}
	
	/*
	 * Unit Name
	 * 
	 * 功能：设置/获取 节点名称
	 * 
	 */
	public int unitNameGet(byte[] assign_mac, int unit) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		// Only unit indexes below 16 pass this check; the index is then sent as a single byte.
		if (unit >= 16)
			return Util.PL_INPUT_ERR;

		MeshFunc.getInstance().unitNameGet(assign_mac, (byte) unit);
		return Util.PL_OK;
	}

	public int unitNameSet(byte[] assign_mac, int unit, byte[] mac_name, byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		// Same 29-byte name limit as the other setters, plus the unit bound that unitNameGet
		// applies.
		if (mac_name == null || mac_name.length > 29 || unit >= 16)
			return Util.PL_INPUT_ERR;

		MeshFunc.getInstance().unitNameSet(assign_mac, unit, mac_name, reliable_flags, false, 0);
		return Util.PL_OK;
	}
	
	/*
	 * Group Name
	 * 
	 * 功能：设置/获取 组名称
	 * 
	 */
	public int groupNameGet(byte[] assign_mac, int groupIndex) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().groupNameGet(assign_mac, groupIndex);
		return Util.PL_OK;
	}

	public int groupNameSet(byte[] assign_mac, int groupIndex, short version, byte[] groupName, byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		// Group names allow one byte more than mesh, device and unit names: up to 30 bytes, null
		// refused.
		if (groupName == null || groupName.length > 30)
			return Util.PL_INPUT_ERR;

		// The name is logged by decoding it as UTF-8. The version is forwarded unchanged.
		PlLog.w(TAG, "groupNameSet, group:" + groupIndex + ", version:" + version + ", name:" + Util.FromUtf8(groupName));
		MeshFunc.getInstance().groupNameSet(assign_mac, groupIndex, version, groupName, reliable_flags);
		return Util.PL_OK;
	}
	
	/*
	 * 传感器配置
	 * 
	 * 功能：设置传感器灵敏度，时间等配置参数
	 * 
	 */
	public int sensorSettingSet(byte[] assign_mac, int unit, byte sense_type, boolean setting,
			short value, byte reliable_flags) {
		// Logging comes before the join check, so a rejected call still leaves a log line. value
		// is masked with 0xFFFF so it prints unsigned: (short) -1 shows as 65535.
		PlLog.d(TAG, sense_type + ", " + "sensorSet " + setting + " " + (value&0xFFFF));
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorSettingSet(assign_mac, group,
				sense_type, setting, value, reliable_flags, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorSettingSetGroup(int group, byte sense_type, boolean setting,
			short value, byte reliable_flags) {
		PlLog.d(TAG, sense_type + ", " + "sensorSetGroup " + group + ", " + setting + " " + (value&0xFFFF));
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		// Group sends put (short) 0 where the unit mask would go, and no genUnitMask call is made.
		// The group number and the true flag carry the addressing instead.
		MeshFunc.getInstance().sensorSettingSet(null,
				(short) 0, sense_type, setting, value, reliable_flags, true, group);

		return Util.PL_OK;
	}
	
	public int sensorSettingOnoffSet(byte[] assign_mac, int unit, byte sense_type, boolean setting, byte reliable_flags) {
		PlLog.d(TAG, sense_type + ", " + "sensorSetOnoff " + setting);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorSettingOnoffSet(assign_mac,
				group, sense_type, setting, reliable_flags, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorSettingOnoffSetGroup(int group, byte sense_type, boolean setting, byte reliable_flags) {
		PlLog.d(TAG, sense_type + ", " + "sensorSetOnoffGroup " + group + ", " + setting);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().sensorSettingOnoffSet(null,
				(short) 0, sense_type, setting, reliable_flags, true, group);

		return Util.PL_OK;
	}
	
	//灵敏度
	public int sensorSettingSensitivitySet(byte[] assign_mac, int unit, byte sense_type,
			short value, byte reliable_flags) {
		PlLog.d(TAG, sense_type + ", " + "sensorSetSensitivity " + (value&0xFFFF));
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorSettingSensitivitySet(assign_mac,
				group, sense_type, value, reliable_flags, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorSettingSensitivitySetGroup(int group, byte sense_type,
			short value, byte reliable_flags) {
		PlLog.d(TAG, sense_type + ", " + "sensorSetSensitivityGroup " + group + ", " + (value&0xFFFF));
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().sensorSettingSensitivitySet(null,
				(short) 0, sense_type, value, reliable_flags, true, group);

		return Util.PL_OK;
	}
	
	//延时
	public int sensorSettingCadenceSet(byte[] assign_mac, int unit, byte sense_type,
			int reserved,
			short enter_time, short sensitivity, 
			short leave_time, short reverse_sensitivity, 
			short value5, short value6,
			byte reliable_flags) {
		PlLog.d(TAG, sense_type + ", " + "sensorSettingCadenceSet ");
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		// reserved stays an int while the six timing and sensitivity values go as shorts. They are
		// forwarded by position, so reordering these arguments changes which field each value
		// lands in.
		MeshFunc.getInstance().sensorSettingCadenceSet(assign_mac,
				group, sense_type, reserved, enter_time, sensitivity, leave_time, reverse_sensitivity, value5, value6, 
				reliable_flags, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorSettingCadenceSetGroup(int group, byte sense_type,
			int reserved,
			short enter_time, short sensitivity, 
			short leave_time, short reverse_sensitivity, 
			short value5, short value6,
			byte reliable_flags) {
		PlLog.d(TAG, sense_type + ", " + "sensorSettingCadenceSetGroup " + group);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().sensorSettingCadenceSet(null,
				(short) 0, sense_type, reserved, enter_time, sensitivity, leave_time, reverse_sensitivity, value5, value6, 
				reliable_flags, true, group);

		return Util.PL_OK;
	}
	
	public int sensorSettingGet(byte[] assign_mac, int unit, byte sense_type) {
		PlLog.d(TAG, "sensorSettingGet ");
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorSettingGet(assign_mac, group, sense_type, false, 0);

		return Util.PL_OK;
	}
	
	//active 上报时间相关 参数
	public int sensorMotionActiveLimitAdd(byte[] assign_mac, int unit, 
			int index,
			int limit_value,  
			byte[] mac,
			int start_hour, int stop_hour, int start_minute, int stop_minute,
			byte reliable_flags) {
		PlLog.d(TAG, "sensorMotionActiveLimitAdd " + 
				index + ", " + 
				limit_value + ", " + 
				Util.byte2HexStr(mac) + ", " + 
				start_hour + ":" + stop_hour + "-" + start_minute + ":" + stop_minute);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		// The int arguments are narrowed before sending: index and the four time fields to one
		// byte each, and limit_value to a short. Out-of-range values wrap instead of being
		// rejected, so a limit_value of 70000 goes out as 4464 and an hour of 300 as 44.
		MeshFunc.getInstance().sensorMotionActiveLimitSet(assign_mac, group, 
				true, (byte) index, (short)limit_value, mac, 
				(byte)start_hour, (byte) stop_hour, (byte) start_minute, (byte) stop_minute,
				reliable_flags, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorMotionActiveLimitAddGroup(int group, int index,
			int limit_value,  
			byte[] mac,
			int start_hour, int stop_hour, int start_minute, int stop_minute,
			byte reliable_flags) {
		PlLog.d(TAG, group + ", " + "sensorMotionActiveLimitAddGroup " + 
				index + ", " + 
				limit_value + ", " + 
				Util.byte2HexStr(mac) + ", " + 
				start_hour + ":" + stop_hour + "-" + start_minute + ":" + stop_minute);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().sensorMotionActiveLimitSet(null, (short) 0, 
				true, (byte) index, (short)limit_value, mac, 
				(byte)start_hour, (byte) stop_hour, (byte) start_minute, (byte) stop_minute,
				reliable_flags, true, group);
		
		return Util.PL_OK;
	}

	
	public int sensorMotionActiveLimitDel(byte[] assign_mac, int unit, byte[] mac,
			int index, byte reliable_flags) {
		PlLog.d(TAG, "sensorMotionActiveLimitDel " +
				Util.byte2HexStr(mac));
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		// Removal reuses sensorMotionActiveLimitSet with the add flag false. The limit and the
		// four time fields are sent as zeros, so index and mac are the only caller values in this
		// request besides the flags.
		MeshFunc.getInstance().sensorMotionActiveLimitSet(assign_mac, group, 
				false, (byte) index, (short)0,  mac, 
				(byte) 0, (byte) 0, (byte) 0, (byte) 0,
				reliable_flags, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorMotionActiveLimitDelGroup(int group, byte[] mac,
			int index, byte reliable_flags) {
		PlLog.d(TAG, group + ", " + "sensorMotionActiveLimitDelGroup " + 
				Util.byte2HexStr(mac));
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().sensorMotionActiveLimitSet(null, (short) 0, 
				false, (byte) index, (short)0,  mac, 
				(byte) 0, (byte) 0, (byte) 0, (byte) 0,
				reliable_flags, true, group);

		return Util.PL_OK;
	}
	
	public int sensorMotionActiveLimitGet(byte[] assign_mac, int unit) {
		PlLog.d(TAG, "sensorMotionActiveLimitGet ");
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorMotionActiveLimitGet(assign_mac, group, false, 0);

		return Util.PL_OK;
	}
	
	/*
	 * 传感器数据获取
	 */
	public int sensorDataGet(byte[] assign_mac, int unit, byte desc) {
		PlLog.d(TAG, "sensorSettingGet ");
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorDataGet(assign_mac, group, desc, false, 0);

		return Util.PL_OK;
	}
		
	/*
	 * 传感器状态上报
	 */
	public int sensorDataStatus(byte[] assign_mac, int unit, byte[] status_data) {
		PlLog.d(TAG, "sensorSettingGet ");
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorDataStatus(assign_mac, group, status_data, false, 0);

		return Util.PL_OK;
	}
	
	/*
	 * 传感器上下强光配置
	 */
	public int sensorMotionStepSettingSet(byte[] assign_mac, int unit, 
			byte sense_type
			, short active_low_limit_value, short active_high_limit_value
			, short reverse_low_limit_value, short reverse_high_limit_value
			, short onoff_low_limit_value, short onoff_high_limit_value
			, short idle_limit_value
			, short motion_duration_limit_value
			, short no_motion_duration_limit_value
			, byte reliable_flags) { 
		PlLog.d(TAG, "sensorMotionStepSettingSet " + 
				sense_type + ", " + 
				active_low_limit_value + ", " + 
				active_high_limit_value + ", " + 
				reverse_low_limit_value + ", " + 
				reverse_high_limit_value + ", " + 
				onoff_low_limit_value + ", " + 
				onoff_high_limit_value + ", " + 
				idle_limit_value + ", " + 
				motion_duration_limit_value + ", " + 
				no_motion_duration_limit_value
				);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorMotionStepSettingSet(assign_mac, group, 
				sense_type
				, active_low_limit_value, active_high_limit_value
				, reverse_low_limit_value, reverse_high_limit_value
				, onoff_low_limit_value, onoff_high_limit_value
				, idle_limit_value
				, motion_duration_limit_value
				, no_motion_duration_limit_value
			    , reliable_flags, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorMotionStepSettingSetGroup(int group, 
			byte sense_type
			, short active_low_limit_value, short active_high_limit_value
			, short reverse_low_limit_value, short reverse_high_limit_value
			, short onoff_low_limit_value, short onoff_high_limit_value
			, short idle_limit_value
			, short motion_duration_limit_value
			, short no_motion_duration_limit_value
			, byte reliable_flags) { 
		PlLog.d(TAG, "sensorMotionStepSettingSetGroup " + 
				sense_type + ", " + 
				active_low_limit_value + ", " + 
				active_high_limit_value + ", " + 
				reverse_low_limit_value + ", " + 
				reverse_high_limit_value + ", " + 
				onoff_low_limit_value + ", " + 
				onoff_high_limit_value + ", " + 
				idle_limit_value + ", " + 
				motion_duration_limit_value + ", " + 
				no_motion_duration_limit_value
				);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().sensorMotionStepSettingSet(null, (short) 0, 
				sense_type
				, active_low_limit_value, active_high_limit_value
				, reverse_low_limit_value, reverse_high_limit_value
				, onoff_low_limit_value, onoff_high_limit_value
				, idle_limit_value
				, motion_duration_limit_value
				, no_motion_duration_limit_value
			    , reliable_flags, true, group);

		return Util.PL_OK;
	}
	
	public int sensorMotionStepSettingGet(byte[] assign_mac, int unit) {
		PlLog.d(TAG, "sensorMotionStepSettingGet ");
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorMotionStepSettingGet(assign_mac, group, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorMotionStepSettingGetGroup(int group) {
		PlLog.d(TAG, "sensorMotionStepSettingGetGroup " + group);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().sensorMotionStepSettingGet(null, (short) 0, true, group);

		return Util.PL_OK;
	}
			
	/*
	 * 传感器环境光配置
	 */
	public int sensorLuxSettingSet(byte[] assign_mac, int unit,  
			 byte sense_type
			, short limit_value
			, short enable
			, byte reliable_flags) { 
		PlLog.d(TAG, "sensorLuxSettingSet " + 
				sense_type + ", " + 
				limit_value
				);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorLuxSettingSet(assign_mac, group, 
				sense_type
				, limit_value
				, enable
			    , reliable_flags, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorLuxSettingSetGroup(int group, 
			 byte sense_type
			, short limit_value
			, short enable
			, byte reliable_flags) { 
		PlLog.d(TAG, "sensorLuxSettingSetGroup " + 
				sense_type + ", " + 
				limit_value
				);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().sensorLuxSettingSet(null, (short) 0, 
				sense_type
				, limit_value
				, enable
			    , reliable_flags, true, group);

		return Util.PL_OK;
	}

	/**
	 * Get Sensor Lux Setting
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @return Error code in case error occurs
	 */
	public int sensorLuxSettingGet(byte[] destMac, int unitIndex){
		PlLog.d(TAG, "sensorLuxSettingGet ");
		// Every API in this class checks the join state first. If not joined, it returns
		// PL_MESH_NOT_JOINED without calling MeshFunc. PL_OK only means the MeshFunc call
		// returned, and nothing here waits for a reply from the device.
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sensorLuxSettingGet(destMac, unitmask, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Get Time
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @return Error code in case error occurs
	 */
	public int timeGet(byte[] destMac, int unitIndex){
		PlLog.d(TAG, "timeGet ");
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().timeGet(destMac, unitmask, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Get Time (group version)
	 * @param groupId Target group id
	 * @return Error code in case error occurs
	 */
	public int timeGetGroup(int groupId){
		PlLog.d(TAG, "timeGet ");
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		// Group form: a null MAC, a zero unit mask and the group flag set address groupId. Every
		// other group method here follows the same pattern.
		MeshFunc.getInstance().timeGet(null, (short)0, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Set Time
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param calendar Date object to set
	 * @param dstType Daylight Save Time type
	 * @param dowFlag Calculate day of week by date (0 == Calculated by year, month and day or 1 == Use local day of week) 
	 * @return Error code in case error occurs
	 */
	public int timeSet(byte[] destMac, int unitIndex, Calendar calendar, byte dstType, byte dowFlag){
		// The null check comes before both the log and the join check, because calendar.toString()
		// in the log would throw on null. So a null calendar returns PL_INPUT_ERR even when the
		// mesh is not joined.
		if(calendar == null){
			return Util.PL_INPUT_ERR;
		}
		// The request is logged before the join check, so it is logged even when it is then
		// refused.
		PlLog.d(TAG, "timeSet " + calendar.toString()); 
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		// Fields are sent as Calendar reports them. MONTH is zero-based, so March is sent as 2.
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and subtracting 1 gives 0 to 6, so
		// Saturday is sent as 6. The year is narrowed to short, and a year such as 2024 fits
		// unchanged.
		MeshFunc.getInstance().timeSet(destMac, unitmask, (short) calendar.get(Calendar.YEAR),
				(byte) calendar.get(Calendar.MONTH), (byte) calendar.get(Calendar.DAY_OF_MONTH),
				(byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE),
				(byte) calendar.get(Calendar.SECOND), (byte) (calendar.get(Calendar.DAY_OF_WEEK)-1),
				dstType, dowFlag, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Time (group version)
	 * @param groupId Target group id
	 * @param calendar Date object to set
	 * @param dstType Daylight Save Time type
	 * @param weekFlag Calculate day of week by date (0 == Calculated by year, month and day or 1 == Use local day of week) 
	 * @return Error code in case error occurs
	 */
	public int timeSetGroup(int groupId, Calendar calendar, byte dstType, byte weekFlag){
		if(calendar == null){
			return Util.PL_INPUT_ERR;
		}
		PlLog.d(TAG, "timeSetGroup " + calendar.toString());
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		// This uses the same field mapping as timeSet. A null MAC and zero mask with the group
		// flag set address groupId instead of a single unit.
		MeshFunc.getInstance().timeSet(null, (short)0, (short) calendar.get(Calendar.YEAR),
				(byte) calendar.get(Calendar.MONTH), (byte) calendar.get(Calendar.DAY_OF_MONTH),
				(byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE),
				(byte) calendar.get(Calendar.SECOND), (byte) (calendar.get(Calendar.DAY_OF_WEEK)-1),
				dstType, weekFlag, true, groupId );
		return Util.PL_OK;
	}
	/**
	 * Set Time Synchronization Setting
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param enable Enable (1) or disable (0) time synchronization
	 * @param destAddress Specify destination address
	 * @param destUnitMask Specify destination unit mask
	 * @param destGroupId Group id
	 * @param checkInterval Check interval in Minutes
	 * @param tStart Start time in Minutes
	 * @param tEnd End time in Minutes
	 * @return Error code in case error occurs
	 */
	public int timeSyncSettingSet(byte[] destMac, int unitIndex, byte enable, byte destAddress,
			short destUnitMask, byte destGroupId, byte checkInterval, byte tStart, byte tEnd){
		// The minute fields are Java bytes, so only -128 to 127 can be written directly. Values up
		// to 255 must be cast, e.g. (byte)200 is -56 and carries the same 8 bits. No range check
		// is made here.
		PlLog.d(TAG, "timeSyncSettingSet ");
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().timeSyncSettingSet(destMac, unitmask,
				enable, destAddress, destUnitMask, destGroupId, checkInterval, tStart, tEnd,
				false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Time Synchronization Setting (group version)
	 * @param groupId Target group id
	 * @param enable Enable (1) or disable (0) time synchronization
	 * @param destAddress Specify destination address
	 * @param destUnitMask Specify destination unit mask
	 * @param destGroupId Group id
	 * @param checkInterval Check interval in Minutes
	 * @param tStart Start time in Minutes
	 * @param tEnd End time in Minutes
	 * @return Error code in case error occurs
	 */
	public int timeSyncSettingGroup(int groupId, byte enable, byte destAddress,
			short destUnitMask, byte destGroupId, byte checkInterval, byte tStart, byte tEnd){
		PlLog.d(TAG, "timeSyncSettingGroup " + groupId);
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		// destAddress, destUnitMask and destGroupId are payload values passed through unchanged.
		// They are separate from groupId, which addresses the message itself.
		MeshFunc.getInstance().timeSyncSettingSet(null, (short)0, enable,
				destAddress, destUnitMask, destGroupId, checkInterval, tStart, tEnd,
				true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Set Schedule On/Off
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param enable Enable (1) or disable (0) schedule on OFF function
	 * @param autoOffRemaingSec Automatically turn off the device after this time has passed
	 * @param minRemaingSec Turn off the device after this time has passed if no motion is detected
	 * @return Error code in case error occurs
	 */
	public int scheduleOnoff(byte[] destMac, int unitIndex, byte enable, byte autoOffRemaingSec, 
							byte minRemaingSec){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().scheduleOnoff(destMac, unitmask, enable,
				autoOffRemaingSec, minRemaingSec, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Schedule On/Off (group version)
	 * @param groupId Target group id
	 * @param enable Enable (1) or disable (0) schedule on OFF function
	 * @param autoOffRemaingSec Automatically turn off the device after this time has passed
	 * @param minRemaingSec Turn off the device after this time has passed if no motion is detected
	 * @return Error code in case error occurs
	 */
	public int scheduleOnoffGroup(int groupId, byte enable, byte autoOffRemaingSec, 
							byte minRemaingSec){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().scheduleOnoff(null, (short)0, enable,
				autoOffRemaingSec, minRemaingSec, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Set Schedule
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param index Schedule index
	 * @param enable Enable (1) or disable (0) the schedule
	 * @param hour Strating hour (0-23)
	 * @param minute Starting minute, jumps in 10 min steps (0-59)
	 * @param itemType Schedule item type 0 = 12NC fixed value, 1 = lux level
	 * @param item Schedule item value, if item type is 12NC, this byte represents the fixed dimming level (0-3). Lux level stands for desired Lux level the device should achieve
	 * @param weekdaySelection Weekday selection in bits 
	 * @param data Schedule data
	 * @param holiday Executed on holiday 
	 * @param months Active in these months during the year
	 * @param astro Time parameters
	 * @param scheduleApply Reuse planned settings by applying new schedule
	 * @return Error code in case error occurs
	 */
	public int scheduleSet(byte[] destMac, int unitIndex, byte index, byte enable,
			byte hour, byte minute, byte itemType, byte item, byte weekdaySelection,
			byte[] data, byte holiday, byte months, byte astro, byte scheduleApply){
		// hour, minute, item and data are not range-checked here and go to MeshFunc as given. The
		// documented hour range of 0 to 23 and the 10-minute steps are left to the caller.
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().scheduleSet(destMac, unitmask, index, enable, hour, minute,
				itemType, item, weekdaySelection, data, holiday, months, astro, scheduleApply, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Schedule (group version)
	 * @param groupId Target group id
	 * @param index Schedule index
	 * @param enable Enable (1) or disable (0) the schedule
	 * @param hour Strating hour (0-23)
	 * @param minute Starting minute, jumps in 10 min steps (0-59)
	 * @param itemType Schedule item type 0 = 12NC fixed value, 1 = lux level
	 * @param item Schedule item value, if item type is 12NC, this byte represents the fixed dimming level (0-3). Lux level stands for desired Lux level the device should achieve
	 * @param weekdaySelection Weekday selection in bits 
	 * @param data Schedule data
	 * @param holiday Executed on holiday 
	 * @param months Active in these months during the year
	 * @param astro Time parameters
	 * @param scheduleApply Reuse planned settings by applying new schedule
	 * @return Error code in case error occurs
	 */
	public int scheduleSetGroup(int groupId, byte index, byte enable,
			byte hour, byte minute, byte itemType, byte item, byte weekdaySelection,
			 byte[] data, byte holiday, byte months, byte astro, byte scheduleApply){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().scheduleSet(null, (short)0, index, enable,
				hour, minute, itemType, item, weekdaySelection,
				data, holiday, months, astro, scheduleApply, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Delete Schedule
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param index Schedule index
	 * @param scheduleApply Reuse planned settings by applying new schedule
	 * @return Error code in case error occurs
	 */
	public int scheduleDel(byte[] destMac, int unitIndex, byte index, byte scheduleApply){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().scheduleDel(destMac, unitmask, index, scheduleApply, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Delete Schedule
	 * @param groupId Target group id
	 * @param index Schedule index
	 * @param scheduleApply Reuse planned settings by applying new schedule
	 * @return Error code in case error occurs
	 */
	public int scheduleDelGroup(int groupId, byte index, byte scheduleApply){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().scheduleDel(null, (short)0, index, scheduleApply, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Request Schedule
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @return Error code in case error occurs
	 */
	public int scheduleGet(byte[] destMac, int unitIndex){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().scheduleGet(destMac, unitmask, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Request Schedule (Group version)
	 * @param groupId Target group id
	 * @return Error code in case error occurs
	 */
	public int scheduleGetGroup(int groupId){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().scheduleGet(null, (short)0, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Set Astro Clock
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param enable Enable (1) or disable (0) Astro clock function
	 * @param clockMode 0 = Sunset Clock, 1 = Sunrise Clock, 2 = Dawn/dusk clock 3 = Civil clock 4 = Nautical clock 5 = Astronomical clock 6 = Custom clock
	 * @param autoSelect Automatic clock selection
	 * @param latitude Latitude
	 * @param longitude Longitude
	 * @param clockNo Clock Number (Custom clock only) [5..9] = custom clock
	 * @param timeZone A time zone of Astro clock
	 * @return Error code in case error occurs
	 */
	public int astroSet( byte[] destMac, int unitIndex, boolean enable, byte clockMode,
			byte autoSelect, float latitude, float longitude, byte clockNo, byte timeZone ){
		// latitude and longitude are passed on as floats, with no range check here.
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().astroSet(destMac, unitmask, enable,
				clockMode, autoSelect, latitude, longitude, clockNo, timeZone, 
				false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Astro Clock (Group version)
	 * @param groupId Target group id
	 * @param enable Enable (1) or disable (0) Astro clock function
	 * @param clockMode 0 = Sunset Clock, 1 = Sunrise Clock, 2 = Dawn/dusk clock 3 = Civil clock 4 = Nautical clock 5 = Astronomical clock 6 = Custom clock
	 * @param autoSelect Automatic clock selection
	 * @param latitude Latitude
	 * @param longitude Longitude
	 * @param clockNo Clock Number (Custom clock only) [5..9] = custom clock
	 * @param timeZone A time zone of Astro clock
	 * @return Error code in case error occurs
	 */
	public int astroSetGroup( int groupId, boolean enable, byte clockMode, byte autoSelect,
			float latitude, float longitude, byte clockNo, byte timeZone ){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().astroSet(null, (short)0, enable,
				clockMode, autoSelect, latitude, longitude, clockNo, timeZone, 
				true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Request Astro Clock
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @return Error code in case error occurs
	 */
	public int astroGet(byte[] destMac, int unitIndex){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().astroGet(destMac, unitmask, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Register Astro Clock
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param list Clock data list
	 * @param order Operation, supported 0 = No operation(only used with new format), 1 = Delete all clocks, and (if available) bring back factory settings, 2 = Delete single clock, 
	 * 3 = Add/Update single clock(s)
	 * Note that single operations (2 and 3) only allows one clock at a time.
	 * @return Error code in case error occurs
	 */
	public int astroRegSet(byte[] destMac, int unitIndex,
			List<DeviceBean.AstroClock> list, byte order){
		// The one-clock limit for orders 2 and 3 is not checked here. The list goes to MeshFunc as
		// given, whatever its size.
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().astroRegSet(destMac, unitmask,
				list, order, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Register Astro Clock ( Group version)
	 * @param groupId Target group id
	 * @param list Clock data list
	 * @param order Operation, supported 0 = No operation(only used with new format), 1 = Delete all clocks, and (if available) bring back factory settings, 2 = Delete single clock, 
	 * 3 = Add/Update single clock(s)
	 * Note that single operations (2 and 3) only allows one clock at a time.
	 * @return Error code in case error occurs
	 */
	public int astroRegSetGroup(int groupId, List<DeviceBean.AstroClock> list,
				byte order){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().astroRegSet(null, (short)0, list,
				order, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Request Astro Clock
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param clockNo Clock number
	 * @return Error code in case error occurs
	 */
	public int astroRegGet(byte[] destMac, int unitIndex, byte clockNo){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().astroRegGet(destMac, unitmask, clockNo, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Dynamic Efficiency
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param enable Enable (1) or disable (0) dynamic efficiency function
	 * @param stepSize Number of steps to regain original value
	 * @param stepFreq Time between steps
	 * @param addrRefType Address Ref type 0x0 0b00 => RTC/software device, 0x1 0b01 => Lux/software device, 0x2 0b10 => RTC/Real device, 0x3 0b11 => Lux/Real device
	 * @param effRefVal Efficiency reference value
	 * @param dimRefVal Start dimming reference value
	 * @param dimDownVal End dimming reference value
	 * @param dimUpVal End dimming reference value
	 * @param recoveryVal End dimming reference value
	 * @param addrRefAddr Ref address, note that effRefAddr must equal dimRefAddr
	 * @return Error code in case error occurs
	 */
	public int dynamicSet( byte[] destMac, int unitIndex, boolean enable, byte stepSize,
				byte stepFreq, int addrRefType, int effRefVal, int dimRefVal, int dimDownVal,
				int dimUpVal, int recoveryVal, byte addrRefAddr ){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		// Logging happens only after the join check passes, so a refused call leaves no log line
		// here, unlike timeSet.
		PlLog.d(TAG, "dynamic set " + stepSize + ", " + stepFreq + ", " + addrRefType
				+ ", " + effRefVal + ", " + dimRefVal + ", " + dimDownVal + ", " + dimUpVal
				+ ", " + recoveryVal);
		
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().dynamicSet(destMac, unitmask, enable, stepSize, stepFreq,
				addrRefType, effRefVal, dimRefVal, dimDownVal, dimUpVal, recoveryVal,
				addrRefAddr, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Dynamic Efficiency ( Group version)
	 * @param groupId Target group id
	 * @param enable Enable (1) or disable (0) dynamic efficiency function
	 * @param stepSize Number of steps to regain original value
	 * @param stepFreq Time between steps
	 * @param addrRefType Address Ref type 0x0 0b00 => RTC/software device, 0x1 0b01 => Lux/software device, 0x2 0b10 => RTC/Real device, 0x3 0b11 => Lux/Real device
	 * @param effRefVal Efficiency reference value
	 * @param dimRefVal Start dimming reference value
	 * @param dimDownVal End dimming reference value
	 * @param dimUpVal End dimming reference value
	 * @param recoveryVal End dimming reference value
	 * @param addrRefAddr Ref address, note that effRefAddr must equal dimRefAddr
	 * @return Error code in case error occurs
	 */
	public int dynamicSetGroup( int groupId, boolean enable, byte stepSize,
			byte stepFreq, int addrRefType, int effRefVal, int dimRefVal, int dimDownVal,
			int dimUpVal, int recoveryVal, byte addrRefAddr ){

		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		
		MeshFunc.getInstance().dynamicSet(null, (short)0, enable, stepSize, stepFreq,
				addrRefType, effRefVal, dimRefVal, dimDownVal, dimUpVal, recoveryVal,
				addrRefAddr, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Request Dynamic Efficiency
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @return Error code in case error occurs
	 */
	public int dynamicGet(byte[] destMac, int unitIndex){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().dynamicGet(destMac, unitmask, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Dynamic Efficiency Fast
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param addrRefType Address Ref type 0x0 0b00 => RTC/software device, 0x1 0b01 => Lux/software device, 0x2 0b10 => RTC/Real device, 0x3 0b11 => Lux/Real device
	 * @param addrRefAddr Ref address, note that effRefAddr must equal dimRefAddr
	 * @return Error code in case error occurs
	 */
	public int dynamicFastSet( byte[] destMac, int unitIndex, byte addrRefType, byte addrRefAddr ){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().dynamicFastSet(destMac, unitmask, addrRefType, addrRefAddr,
				false, 0 );
		return Util.PL_OK;
	}
	/**
	 * Set Dynamic Efficiency Fast (Group version)
	 * @param groupId Target group id
	 * @param addrRefType Address Ref type 0x0 0b00 => RTC/software device, 0x1 0b01 => Lux/software device, 0x2 0b10 => RTC/Real device, 0x3 0b11 => Lux/Real device
	 * @param addrRefAddr Ref address, note that effRefAddr must equal dimRefAddr
	 * @return Error code in case error occurs
	 */
	public int dynamicFastSetGroup( int groupId, byte addrRefType, byte addrRefAddr ){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().dynamicFastSet(null, (short)0, addrRefType, addrRefAddr,
				true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Register Dynamic Day/Night Mode settings
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param dayDim Day time dimming level (1% Min ~ 100% Max )
	 * @param nightDim Night time dimming level (1% Min ~ 100% Max )
	 * @param switchOnHour Hour of night function activation (0 ~ 23)
	 * @param switchOnMin Minute of night function activation (10 min steps) (0 ~ 50)
	 * @param switchOffHour Hour of night function deactivation (0 ~ 23)
	 * @param switchOffMin Minute of night function deactivation (10 min steps) (0 ~ 50)
	 * @param addrRefType Address Ref type 0x0 0b00 => RTC/software device, 0x1 0b01 => Lux/software device, 0x2 0b10 => RTC/Real device, 0x3 0b11 => Lux/Real device
	 * @return Error code in case error occurs
	 */
	public int dynamicDayNightSet( byte[] destMac, int unitIndex, int dayDim, int nightDim,
			int switchOnHour, int switchOnMin, int switchOffHour, int switchOffMin,
			byte addrRefType ){
		// The documented ranges are not checked here. These are dimming levels of 1 to 100
		// percent, hours 0 to 23 and minutes 0 to 50 in steps of 10. The values pass through as
		// ints.
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		PlLog.d(TAG, "dynamicDayNightSet " + dayDim + ", " + nightDim
				+ ", " + switchOnHour + ", " + switchOnMin + ", "
				+ switchOffHour + ", " + switchOffMin );
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().dynamicDayNightSet(destMac, unitmask, dayDim,
				nightDim, switchOnHour, switchOnMin, switchOffHour, switchOffMin,
				addrRefType, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Register Dynamic Day/Night Mode settings (Group version)
	 * @param groupId Target group id
	 * @param dayDim Day time dimming level (1% Min ~ 100% Max )
	 * @param nightDim Night time dimming level (1% Min ~ 100% Max )
	 * @param switchOnHour Hour of night function activation (0 ~ 23)
	 * @param switchOnMin Minute of night function activation (10 min steps) (0 ~ 50)
	 * @param switchOffHour Hour of night function deactivation (0 ~ 23)
	 * @param switchOffMin Minute of night function deactivation (10 min steps) (0 ~ 50)
	 * @param addrRefType Address Ref type 0x0 0b00 => RTC/software device, 0x1 0b01 => Lux/software device, 0x2 0b10 => RTC/Real device, 0x3 0b11 => Lux/Real device
	 * @return Error code in case error occurs
	 */
	public int dynamicDayNightSetGroup( int groupId, int dayDim, int nightDim,
			int switchOnHour, int switchOnMin, int switchOffHour, int switchOffMin,
			byte addrRefType ){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().dynamicDayNightSet(null, (short)0, dayDim,
				nightDim, switchOnHour, switchOnMin, switchOffHour, switchOffMin,
				addrRefType, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Request Dynamic Day/Night Mode settings
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @return Error code in case error occurs
	 */
	public int dynamicDayNightGet(byte[] destMac, int unitIndex){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().dynamicDayNightGet(destMac, unitmask, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Client Control Target
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param targetIndex Target index
	 * @param macAddr Target Device where to send data
	 * @param counterpartId Counterpart ID
	 * @return Error code in case error occurs
	 */
	public int clientControlTargetSet(byte[] destMac, int unitIndex, byte targetIndex, byte[] macAddr, byte counterpartId){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		// macAddr is passed on without a null or length check.
		MeshFunc.getInstance().clientControlTargetSet(destMac, unitmask, targetIndex, macAddr, counterpartId, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Client Control Target. ( Group version)
	 * @param groupId Target group id
	 * @param targetIndex Target index
	 * @param macAddr Target Device where to send data
	 * @param counterpartId Counterpart ID
	 * @return Error code in case error occurs
	 */
	public int clientControlTargetSetGroup(int groupId, byte targetIndex, byte[] macAddr, byte counterpartId){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().clientControlTargetSet(null, (short)0, targetIndex, macAddr, counterpartId, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Request Client Control Target
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @return Error code in case error occurs
	 */
	public int clientControlTargetGet(byte[] destMac, int unitIndex){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().clientControlTargetGet(destMac, unitmask, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Request OnOff Value
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @return Error code in case error occurs
	 */
	public int onoffGet(byte[] destMac, int unitIndex){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitNum = genUnitMask(unitIndex);
		MeshFunc.getInstance().onoffGet(destMac, unitNum, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Demand Scene. This feature supersedes the use of the Send Scene command as it is addressed to a single device
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param onoff Specify the desired light status instead of ﬁxed to ON: when using 0, light will be turned off. Let Scene to be recalled ignore the provided onoff or just provided as 0
	 * @param transTime100ms transTime represents the time interval the light shall take to dim from the current level unto the level inside the scene in 1/10 seconds In the case where Auto mode is used, the time is automatically calculated based on the dimming level Transtime field shall be set to 0 if unused
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds
	 * @param auto Auto mode: based on this, the device will perform based on automated control.
	 * @param classType Options for custom devices which might contain multiple light outputs.
	 * @return Error code in case error occurs
	 */
	public int onoffSet( byte[] destMac, int unitIndex, boolean onoff, int transTime100ms,
			int delay100ms, byte classType, boolean auto, byte[] extra ){
		PlLog.d(TAG, "onoffSet " + onoff + ", unitIndex " + unitIndex + ", auto " + auto + ", " + (extra==null? 0 : extra.length) );
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		int unitNum = genUnitMaskSupportUnits(unitIndex);
		// The boolean is sent as a byte, 1 for on and 0 for off.
		MeshFunc.getInstance().onoffSet(destMac, unitNum, onoff?(byte)1:(byte)0,
				transTime100ms, delay100ms, classType, auto, false, null, extra );
		return Util.PL_OK;
	}
	/**
	 * Demand Scene. This feature supersedes the use of the Send Scene command as it is addressed to a single device
	 * @param groupId Target group id
	 * @param onoff Specify the desired light status instead of ﬁxed to ON: when using 0, light will be turned off. Let Scene to be recalled ignore the provided onoff or just provided as 0
	 * @param transTime100ms transTime represents the time interval the light shall take to dim from the current level unto the level inside the scene in 1/10 seconds In the case where Auto mode is used, the time is automatically calculated based on the dimming level Transtime field shall be set to 0 if unused
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds
	 * @param classType Options for custom devices which might contain multiple light outputs.
	 * @param auto Auto mode: based on this, the device will perform based on automated control.
	 * @return Error code in case error occurs
	 */
	public int onoffSetGroup( int groupId, boolean onoff, int transTime100ms,
			int delay100ms, byte classType, boolean auto, byte[] extra ){
		PlLog.d(TAG, "onoffSetGroup  " + groupId + ", " + onoff + ", auto " + auto);

		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		
		// In group mode the MeshFunc onoffSet takes a list of group ids, so the single groupId is
		// wrapped in a one-element list. The single-device variant passes null here instead.
		List<Integer> groupList = new ArrayList<Integer>();
		groupList.add(groupId);
		
		MeshFunc.getInstance().onoffSet(null, 0, onoff?(byte)1:(byte)0,
				transTime100ms, delay100ms, classType, auto, true, groupList, extra);
		return Util.PL_OK;
	}
	/**
	 * Demand Scene. This feature supersedes the use of the Send Scene command as it is addressed to a single device
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param onoff Specify the desired light status instead of ﬁxed to ON: when using 0, light will be turned off. Let Scene to be recalled ignore the provided onoff or just provided as 0
	 * @param transTime100ms transTime represents the time interval the light shall take to dim from the current level unto the level inside the scene in 1/10 seconds. In the case where Auto mode is used, the time is automatically calculated based on the dimming level. Transtime field shall be set to 0 if unused.
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds.
	 * @param recallmode Specify the scene category to allow devices know the purpose of the scene. 0 = no specific category 1 = wakeup scene 2 = sun-down scene 3 = trigger scene 4 = EnergyFree scene 5 = leaving scene
	 * @param auto Auto mode: based on this, the device will perform based on automated control.
	 * @return Error code in case error occurs
	 */
	public int onoffSetWithAppearance( byte[] destMac, int unitIndex, boolean onoff, int transTime100ms,
			int delay100ms, int reserved, byte recallmode, boolean auto, byte[] extra ){
		PlLog.d(TAG, "onoffSet " + onoff + ", unitIndex " + unitIndex + ", auto " + auto + ", " + (extra==null? 0 : extra.length) );
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		int unitNum = genUnitMaskSupportUnits(unitIndex);
		MeshFunc.getInstance().onoffSetWithAppearance(destMac, unitNum, onoff?(byte)1:(byte)0,
				transTime100ms, delay100ms, reserved, recallmode, auto, false, 0, extra );
		return Util.PL_OK;
	}
	/**
	 * Demand Scene. This feature supersedes the use of the Send Scene command as it is addressed to a single device
	 * @param groupId Target group id
	 * @param onoff Specify the desired light status instead of ﬁxed to ON: when using 0, light will be turned off. Let Scene to be recalled ignore the provided onoff or just provided as 0
	 * @param transTime100ms transTime represents the time interval the light shall take to dim from the current level unto the level inside the scene in 1/10 seconds. In the case where Auto mode is used, the time is automatically calculated based on the dimming level. Transtime field shall be set to 0 if unused.
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds.
	 * @param recallmode Specify the scene category to allow devices know the purpose of the scene. 0 = no specific category 1 = wakeup scene 2 = sun-down scene 3 = trigger scene 4 = EnergyFree scene 5 = leaving scene
	 * @param auto Auto mode: based on this, the device will perform based on automated control.
	 * @return Error code in case error occurs
	 */
	public int onoffSetWithAppearanceGroup( int groupId, boolean onoff, int transTime100ms,
			int delay100ms, int reserved, byte recallmode, boolean auto, byte[] extra ){
		PlLog.d(TAG, "onoffSetGroup " + onoff + ", " + groupId + ", auto " + auto + ", " + (extra==null?0:extra.length));

		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		
		// Unlike onoffSetGroup, this call takes groupId directly rather than a list.
		MeshFunc.getInstance().onoffSetWithAppearance(null, 0, onoff?(byte)1:(byte)0,
				transTime100ms, delay100ms, reserved, recallmode, auto, true, groupId, extra);
		return Util.PL_OK;
	}
	/**
	 * Set Level. This message is used to change a device to a specified dimming state. Newer defined value for level parameter.
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param level Level for current level
	 * @param transTime100ms Time interval to reach desired dimming level
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds
	 * @param category Specify the scene category to allow devices know the purpose of the scene. 0 = no specific category 1 = wakeup scene 2 = sun-down scene 3 = trigger scene 4 = EnergyFree scene 5 = leaving scene
	 * @return Error code in case error occurs
	 */
	public int levelSet( byte[] destMac, int unitIndex, short level, int transTime100ms, int delay100ms,
			byte category, byte[] extra ){
		// level carries a 16-bit value in a short, and the mask logs it unsigned. Values above
		// 32767 must be passed as negative shorts, e.g. 0xFFFF is passed as -1 and logged as
		// 65535.
		PlLog.d(TAG, "levelSet " + (0xffff & level) + ", " + transTime100ms );
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		int unitNum = genUnitMaskSupportUnits(unitIndex);
		MeshFunc.getInstance().levelSet(destMac, unitNum, level,
				transTime100ms, delay100ms, category, false, 0, extra);
		return Util.PL_OK;
	}
	/**
	 * Set Level. This message is used to change a device to a specified dimming state. Newer defined value for level parameter.
	 * @param groupId Target group id
	 * @param level Level for current level
	 * @param transTime100ms Time interval to reach desired dimming level
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds
	 * @param category Specify the scene category to allow devices know the purpose of the scene. 0 = no specific category 1 = wakeup scene 2 = sun-down scene 3 = trigger scene 4 = EnergyFree scene 5 = leaving scene
	 * @return Error code in case error occurs
	 */
	public int levelSetGroup( int groupId, short level, int transTime100ms, int delay100ms,
			byte category, byte[] extra ){
		// The same unsigned view of level is logged as in levelSet. The value itself is passed on
		// as the signed short.
		PlLog.d(TAG, "levelSetGroup " + groupId + ", " + (0xffff & level));
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().levelSet(null, 0, level, transTime100ms,
				delay100ms, category, true, groupId,extra);
		return Util.PL_OK;
	}
	/**
	 * Set Level. This message is used to change a device to a specified dimming state. Newer defined value for level parameter.
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param level Level for current level
	 * @param transTime100ms Time interval to reach desired dimming level
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds
	 * @param recallmode Specify the scene category to allow devices know the purpose of the scene. 0 = no specific category 1 = wakeup scene 2 = sun-down scene 3 = trigger scene 4 = EnergyFree scene 5 = leaving scene.
	 * @return Error code in case error occurs
	 */
	public int levelSetWithAppearance( byte[] destMac, int unitIndex, short level, int transTime100ms, int delay100ms,
			int reserved, byte recallmode, byte[] extra ){
		PlLog.d(TAG, "levelSet " + (0xffff & level) + ", " + transTime100ms );
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		int unitNum = genUnitMaskSupportUnits(unitIndex);
		MeshFunc.getInstance().levelSetWithAppearance(destMac, unitNum, level,
				transTime100ms, delay100ms, reserved, recallmode, false, 0, extra);
		return Util.PL_OK;
	}

	/**
	 * Set Level. This message is used to change a device to a specified dimming state. Newer defined value for level parameter.
	 * @param groupId Target group id
	 * @param level Level for current level
	 * @param transTime100ms Time interval to reach desired dimming level
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds
	 * @param recallmode Specify the scene category to allow devices know the purpose of the scene. 0 = no specific category 1 = wakeup scene 2 = sun-down scene 3 = trigger scene 4 = EnergyFree scene 5 = leaving scene.
	 * @return Error code in case error occurs
	 */
	public int levelSetWithAppearanceGroup( int groupId, short level, int transTime100ms, int delay100ms,
			int reserved, byte recallmode, byte[] extra ){
		PlLog.d(TAG, "levelSetGroup " + groupId + ", " + (0xffff & level));
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().levelSetWithAppearance(null, 0, level, transTime100ms,
				delay100ms, reserved, recallmode, true, groupId, extra);
		return Util.PL_OK;
	}

	/**
	 * Demand Scene. This feature supersedes the use of the Send Scene command as it is addressed to a single device.
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param trans100ms transTime represents the time interval the light shall take to dim from the current level unto the level inside the scene in 1/10 seconds In the case where Auto mode is used, the time is automatically calculated based on the dimming level Transtime field shall be set to 0 if unused.
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds
	 * @param classType Options for custom devices which might contain multiple light outputs.
	 * @param onoff Specify the desired light status instead of ﬁxed to ON: when using 0, light will be turned off. Let Scene to be recalled ignore the provided onoff or just provided as 0
	 * @return Error code in case error occurs
	 */
	public int sceneRecall( byte[] destMac, int unitIndex, int trans100ms, int delay100ms,
			int uAddr, byte classType, boolean onoff, byte[] extra ){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		// sceneRecall builds its mask with the short genUnitMask, as onoffGet does. onoffSet and
		// the level APIs use the int from genUnitMaskSupportUnits instead.
		short unitNum = genUnitMask(unitIndex);
		// Only a 4-byte destMac equal to broadcast_addr is swapped for broadcast_mac_addr. Every
		// other destMac, including null or other lengths, is passed on unchanged. The null and
		// length checks come first, so a null or shorter array never reaches the comparison.
		if(destMac != null && 4 == destMac.length && Util.byte_equal(destMac, broadcast_addr, 0, 4)){
			// The broadcast case still goes through the single-target path, flag false and null
			// group list, only with the substituted address.
			MeshFunc.getInstance().sceneRecall(broadcast_mac_addr, unitNum, trans100ms,
					delay100ms, uAddr, onoff, classType, false, null, extra);
		}else{
			MeshFunc.getInstance().sceneRecall(destMac, unitNum, trans100ms,
					delay100ms, uAddr, onoff, classType, false, null, extra);
		}

		return Util.PL_OK;
	}
	
	/**
	 * One Command contains multi commands
	 * @param cmds Commands
	 * @return Error code in case error occurs
	 */
	public int oneCmdMultiControl(byte[] cmds){
		// The packet buffer holds MAX_CMD_LEN * 3 = 207 bytes. The first 9 are header, so cmds may
		// be at most 198 bytes. A longer array makes the arraycopy below throw
		// IndexOutOfBoundsException before anything is sent.
		int MAX_CMD_LEN = 69;
		// A null cmds array is turned away here with PL_MESH_NOT_JOINED. Nothing is sent and
		// nothing is fed to the local handler.
		if(!isAbleToSendData() || cmds == null){
			return Util.PL_MESH_NOT_JOINED;
		}
		byte[] tmp = new byte[MAX_CMD_LEN*3];
		// Bytes 0 to 4 are a fixed header, written the same way on every call. The sender address
		// follows at offsets 5 to 8, and the commands start at offset 9.
		tmp[0] = 3;
		tmp[1] = 7;
		tmp[2] = 0;
		tmp[3] = 0;
		tmp[4] = 1;
		// own_vAddr must be set and hold at least 4 bytes, and only its first 4 bytes are copied.
		// A null value throws here, after the join check has passed.
		System.arraycopy(own_vAddr, 0, tmp, 5, 4);
		
		// The commands are copied as given, with no parsing or splitting. cmds.length alone
		// decides how much of the buffer is used.
		System.arraycopy(cmds, 0, tmp, 9, cmds.length);
		
		// This is the length actually used in the 207-byte buffer. For example, 12 bytes of
		// commands give 9 + 12 = 21, and the bytes after that stay zero. The largest possible
		// value, 207, fits in the short cast below.
		int dataLen = 9 + cmds.length;
		API_send_profile_data(broadcast_addr, tmp, (short)dataLen, (byte)32);
		
		// Feed the same packet to the local handler, prefixed with a 6-byte header area
		byte[] assist = new byte[MAX_CMD_LEN*3 + 6];
		// assist is 6 bytes larger than tmp, so copying dataLen bytes at offset 6 always fits
		// whenever the first copy fit. Bytes 0 to 5 stay zero.
		System.arraycopy(tmp, 0, assist, 6, dataLen);
		
		// The length given includes the 6-byte prefix. With 12 bytes of commands this is 21 + 6 =
		// 27.
		MeshFunc.getInstance().funcDataHandler((byte) 0x00, assist, (short)(dataLen + 6), false);
		return Util.PL_OK;
	}

    public void init(boolean uuidList, int vMinorNo)
    {

    }

    public int multiControl(byte[] vdl)
    {
        byte[] buf = new byte[207];

        if (isAbleToSendData() && vdl != null)
        {
            buf[0] = 0x04;
            buf[1] = 0x07;
            buf[2] = 0;
            buf[3] = 0;
            buf[4] = 1;
            System.arraycopy(MeshService.own_vAddr, 0, buf, 5, 4);
            // vdl is copied after the 9-byte header into a 207-byte buffer, so it may hold at most
            // 198 bytes. A longer array throws instead of returning an error code. A null vdl
            // returns the same PL_MESH_NOT_JOINED as being unjoined.
            System.arraycopy(vdl, 0, buf, 9, vdl.length);
            API_send_profile_data(broadcast_addr, buf, (short)(9 + vdl.length), (byte)32);

            // The copy starts at offset 6 so the local handler sees the same layout that
            // API_send_profile_data builds: 6 header bytes (opcode, 4-byte destination,
            // appearance), then the payload. Here those 6 header bytes are left zero. Example: a
            // 3-byte vdl gives a 12-byte frame and a length of 18.
            byte[] pduBuf = new byte[207 + 6];
            System.arraycopy(buf, 0, pduBuf, 6, 9 + vdl.length);
            MeshFunc.getInstance().funcDataHandler((byte)0, pduBuf, (short)(9 + vdl.length + 6), false);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int getBattery(byte[] vdl)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().getBattery(vdl, false, (short)0);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int getBatterCache(byte[] vdl)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().getBatterCache(vdl,false, (short)0);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int get3rdBtaddr(byte[] vdl)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().get3rdBtaddr(vdl,false, (short)0);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int set3rdBtaddr(byte[] mesh_addr, byte[] btaddr)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().set3rdBtaddr(mesh_addr, btaddr, (byte)3, false, (short)0);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int set3rdBtaddr(byte[] mesh_addr, byte[] btaddr, int type)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().set3rdBtaddr(mesh_addr, btaddr, (byte)type, false, (short)0);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int startRemoteBeacon(byte[] vaddr, byte onoff, short time_interval, byte[] mesh_id)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().startRemoteBeacon(vaddr, onoff, time_interval, mesh_id);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int getMeshBeacon(byte[] vaddr)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().getMeshBeacon(vaddr,false, (short)0);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int setMeshBeacon(byte[] vaddr, byte enable, short time_interval, byte power, byte[] uuid, byte[] mesh_id, byte bridge)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().setMeshBeacon(vaddr, enable, time_interval, power, uuid, mesh_id, bridge,false, (short)0);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    /**
     * This parameter hides the static broadcast_addr, so the address the caller passes is the one
     * used.
     */
    public int setReconfigKeepSetting(byte[] broadcast_addr)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().SendPacket(broadcast_addr,(byte) 0x01, (short) 0x78, null, (short) 0, false, (short) 0);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int sendDeviceConfigChanged(byte[] vdl)
    {
        if (isAbleToSendData())
        {
            // A null vdl is sent as an empty payload of length 0.
            MeshFunc.getInstance().SendPacket(broadcast_addr,(byte) 0x01, (short) 0x583, vdl, (short) (vdl == null ? 0 : vdl.length), false, (short) 0);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int getIpInfo(byte[] vaddr)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().getIpInfo(vaddr);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int getIpSetting(byte[] vaddr)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().getIpSetting(vaddr);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int setIpDHCP(byte[] vaddr, byte en)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().setIpDHCP(vaddr, en);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int setIpStatic(byte[] vaddr, byte[] ip, byte subnet)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().setIpStatic(vaddr, ip, subnet);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int channelOnoffSet(byte onoff, byte ack, byte[] vaddr)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().channelOnoffSet(onoff, ack, vaddr);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int channelLevelDeltaSet(int delta, byte ack, byte[] vaddr)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().channelLevelDeltaSet(delta, ack, vaddr);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int channelTemperatureDeltaSet(int delta_temperature, byte ack, byte[] vaddr)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().channelTemperatureDeltaSet(delta_temperature, ack, vaddr);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int channelSceneRecall(byte scene, byte ack, byte[] vaddr)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().channelSceneRecall(scene, ack, vaddr);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public int channelVendorSend(byte opcode, short vendor_id, byte[] params, byte[] vaddr)
    {
        if (isAbleToSendData())
        {
            MeshFunc.getInstance().channelVendorSend(opcode, vendor_id, params, vaddr);
            return Util.PL_OK;
        }
        else
        {
            return Util.PL_MESH_NOT_JOINED;
        }
    }

    public boolean setDeviceOnoff(String deviceMac, int unitNum, byte onoff) {
        byte[] params = new byte[1];

        short unitMask = genUnitMask(unitNum);

        params[0] = onoff;
        // function id 2: on/off
        return setDeviceStatus(deviceMac, unitMask, 2, params);
    }

    public boolean setDeviceLevel(String deviceMac, int unitNum, int level) {
        byte[] params = new byte[2];

        short unitMask = genUnitMask(unitNum);

        Util.short2byte((short)level, params, 0);
        // function id 3: level
        return setDeviceStatus(deviceMac, unitMask, 3, params);
    }

    public boolean setDeviceCtl(String deviceMac, int unitNum, int ctl_lightness, int ctl_temperature) {
        byte[] params = new byte[6];

        short unitMask = genUnitMask(unitNum);

        // The no-deltaUv overload always sends deltaUv 0. Each value is cast to short, so only its
        // low 16 bits are kept.
        Util.short2byte((short)ctl_lightness, params, 0);
        Util.short2byte((short)ctl_temperature, params, 2);
        Util.short2byte((short)0, params, 4);
        // function id 4: ctl
        return setDeviceStatus(deviceMac, unitMask, 4, params);
    }

    public boolean setDeviceCtl(String deviceMac, int unitNum, int ctl_lightness, int ctl_temperature, int ctl_deltauv) {
        byte[] params = new byte[6];
        short unitMask = genUnitMask(unitNum);

        Util.short2byte((short)ctl_lightness, params, 0);
        Util.short2byte((short)ctl_temperature, params, 2);
        Util.short2byte((short)ctl_deltauv, params, 4);

        return setDeviceStatus(deviceMac, unitMask, 4, params);
    }

    public boolean setDeviceHsl(String deviceMac, int unitNum, int hsl_lightness, int hsl_hue, int hsl_saturation) {
        byte[] params = new byte[6];
        short unitMask = genUnitMask(unitNum);
        Util.short2byte((short)hsl_lightness, params, 0);
        Util.short2byte((short)hsl_hue, params, 2);
        Util.short2byte((short)hsl_saturation, params, 4);

        // function id 5: hsl
        return setDeviceStatus(deviceMac, unitMask, 5, params);
    }

    public void setGroupOnoff(int groupId, byte onoff) {
        List<Integer> groupIdList = new ArrayList<>();
        byte[] vdl = new byte[1];
        vdl[0] = onoff;

        groupIdList.add(groupId);
        // This always wraps the single group in a list and passes 0 as the second argument.
        HandleStatus.getInstance().groupControlHandler(groupIdList, (short)0, vdl);
    }

    public boolean setDeviceSceneToggle(String deviceMac, int unitNum, short scene) {
        DeviceBean deviceBean;

        deviceBean = getDeviceByMac(deviceMac);
        // From here on, unitNum holds the mask, not the caller's index.
        unitNum = genUnitMask(unitNum);
        if (deviceBean == null) {
            PlLog.d(TAG, "setDeviceSceneToggleStatus not found " + deviceMac);
            return false;
        }

        for (int k = 0; k < deviceBean.unitInfoList.size(); k++)
        {
            if (Util.isBitSet(unitNum, k))
            {
                deviceBean.unitInfoList.get(k).sceneToggle = scene;
            }
        }

        return true;
    }

    public int getDeviceSceneToggle(String deviceMac, int unitNum) {
        DeviceBean deviceBean;

        deviceBean = getDeviceByMac(deviceMac);
        // Here unitNum is a plain unit index and is not passed through genUnitMask. A missing
        // device or an index at or beyond the list size gives -1.
        if (deviceBean != null && deviceBean.unitInfoList.size() > unitNum)
        {
            return deviceBean.unitInfoList.get(unitNum).sceneToggle;
        }

        PlLog.d(TAG, "getDeviceSceneToggle not found " + deviceMac);
        return -1;
    }

    /**
     * This changes only the cached DeviceBean, and nothing is transmitted. Units whose mask bit
     * lies beyond unitInfoList are skipped. An unknown function_id still returns true; false means
     * only an unknown device or params that are too short.
     */
    private boolean setDeviceStatus(String mac, short unitNum, int function_id, byte[] params) {
        DeviceBean deviceBean;

        deviceBean = getDeviceByMac(mac);
        if (deviceBean == null) {
            PlLog.d(TAG, "setDeviceStatus not found " + mac);
            return false;
        }

        switch (function_id) {
            case 2:
                {
                    boolean onoff;

                    if (params == null || 0 == params.length)
                    {
                        PlLog.d(TAG, "setDeviceStatus len err " + function_id);
                        return false;
                    }

                    onoff = (params[0] == 0 ? false : true);

                    for (int k = 0; k < deviceBean.unitInfoList.size(); k++)
                    {
                        if (Util.isBitSet(unitNum, k))
                        {
                            deviceBean.unitInfoList.get(k).onoff = onoff;
                        }
                    }
                }
                break;
            case 3:
                {
                    int level;

                    if (params == null || 2 > params.length)
                    {
                        PlLog.d(TAG, "setDeviceStatus len err " + function_id);
                        return false;
                    }

                    level = Util.byte2short2int(params, 0);

                    for (int k = 0; k < deviceBean.unitInfoList.size(); k++)
                    {
                        if (Util.isBitSet(unitNum, k))
                        {
                            // A level of 0 switches the unit off but keeps the previous level and
                            // lightness values, so they remain available after it is switched back
                            // on.
                            deviceBean.unitInfoList.get(k).onoff = (level == 0 ? false : true);
                            deviceBean.unitInfoList.get(k).level = level == 0 ? deviceBean.unitInfoList.get(k).level : level;
                            deviceBean.unitInfoList.get(k).ctl.lightness = level == 0 ? deviceBean.unitInfoList.get(k).ctl.lightness : level;
                            deviceBean.unitInfoList.get(k).hsl.lightness = level == 0 ? deviceBean.unitInfoList.get(k).hsl.lightness : level;

                            PlLog.d(TAG, mac + "#" + k + ", setDeviceStatus level " + level);
                        }
                    }
                }
                break;
            case 4:
                {
                    int lightness;
                    int temperature;
                    int deltaUv;

                    if (params == null || 6 > params.length)
                    {
                        PlLog.d(TAG, "setDeviceStatus len err " + function_id);
                        return false;
                    }

                    lightness = Util.byte2short2int(params, 0);
                    temperature = Util.byte2short2int(params, 2);
                    deltaUv = Util.byte2short2int(params, 4);

                    for (int k = 0; k < deviceBean.unitInfoList.size(); k++)
                    {
                        if (Util.isBitSet(unitNum, k))
                        {
                            // Lightness 0 keeps the previous level and lightness, but temperature
                            // and deltaUv are always overwritten.
                            deviceBean.unitInfoList.get(k).functionId = 4;
                            deviceBean.unitInfoList.get(k).onoff = (lightness == 0 ? false : true);
                            deviceBean.unitInfoList.get(k).level = lightness == 0 ? deviceBean.unitInfoList.get(k).level : lightness;
                            deviceBean.unitInfoList.get(k).ctl.lightness = lightness == 0 ? deviceBean.unitInfoList.get(k).ctl.lightness : lightness;
                            deviceBean.unitInfoList.get(k).ctl.temperature = temperature;
                            deviceBean.unitInfoList.get(k).ctl.deltaUv = deltaUv;

                            PlLog.d(TAG, mac + "#" + k + ", setDeviceStatus ctl " + lightness + ", " + temperature);
                        }
                    }
                }
                break;
            case 5:
                {
                    int lightness;
                    int hue;
                    int saturation;

                    if (params == null || 6 > params.length)
                    {
                        PlLog.d(TAG, "setDeviceStatus len err " + function_id);
                        return false;
                    }
                    lightness = Util.byte2short2int(params, 0);
                    hue = Util.byte2short2int(params, 2);
                    saturation = Util.byte2short2int(params, 4);

                    for (int k = 0; k < deviceBean.unitInfoList.size(); k++)
                    {
                        if (Util.isBitSet(unitNum, k))
                        {
                            // As with CTL, lightness 0 keeps the stored lightness, while hue and
                            // saturation are always overwritten.
                            deviceBean.unitInfoList.get(k).functionId = 5;
                            deviceBean.unitInfoList.get(k).onoff = (lightness == 0 ? false : true);
                            deviceBean.unitInfoList.get(k).level = lightness == 0 ? deviceBean.unitInfoList.get(k).level : lightness;
                            deviceBean.unitInfoList.get(k).hsl.lightness = lightness == 0 ? deviceBean.unitInfoList.get(k).hsl.lightness : lightness;
                            deviceBean.unitInfoList.get(k).hsl.hue = hue;
                            deviceBean.unitInfoList.get(k).hsl.saturation = saturation;

                            PlLog.d(TAG, mac + "#" + k + ", setDeviceStatus hsl " + lightness + ", " + hue + ", " + saturation);
                        }
                    }
                }
                break;

            default:
                PlLog.d(TAG, "setDeviceStatus unHandled " + function_id);
                break;
        }

        return true;
    }

    /**
     * Both mesh IDs are cleared so that switching transport does not reuse an ID from the previous
     * path.
     */
    public void setDataTransmitByBLE(boolean transmit) {
        dataTransmitByBLE = transmit;
        gRxMeshID = "";
        gTxMeshID = "";
        Log.e(TAG, "setDataTransmitByBLE " + transmit);
    }

    public boolean getDataTransmitByBLE() {
        return dataTransmitByBLE;
    }

    public void setDataTransmitMeshID(String meshID)
    {
        gTxMeshID = meshID;
    }

    public void appLayerRecvData(byte[] data) {
        // This clears the received mesh ID so that processing is not tagged with the ID from an
        // earlier packet.
        gRxMeshID = "";
        MeshCommon.getInstance().processMeshPDU(data, null);
    }

    public void appLayerRecvData(byte[] data, String meshID) {
        // The ID is set before processing so that code running inside processMeshPDU can read
        // which mesh the data came from.
        gRxMeshID = meshID;
        MeshCommon.getInstance().processMeshPDU(data, null);
    }

    public void setlibClearList(boolean clear) {
        libClearList = clear;
    }
    public boolean getlibCaclStatus() {
        return libCaclStatus;
    }
    public void setlibCaclStatus(boolean cals) {
        libCaclStatus = cals;
    }

    public boolean isUnitsMode(int unitNum)
    {
        // True only when bit 30 is set. -1 is excluded explicitly because it has every bit set.
        if (-1 == unitNum ||
            0 == (unitNum & 0x40000000))
        {
            return false;
        }

        return true;
    }

    public short genUnitMask(int unitNum)
    {
        short unitMask = 0;

        // If bit 31 is set, the int is already a mask and only its low 16 bits are kept. For
        // example, 0x80000005 gives 0x0005 (units 0 and 2), and -1 gives 0xFFFF (all units).
        // Otherwise the int is a single unit index: 3 gives 0x0008, 15 gives 0x8000, and 16 or
        // more gives 0 after the short cast, which selects no unit.
        if (0 != (unitNum & 0x80000000))
        {
            unitMask = (short)unitNum;
        }
        else
        {
            unitMask |= (short)(1 << unitNum);
        }

        return unitMask;
    }

    public void groupNameManagementEnable(boolean enable) {
        GroupNameManagement.getInstance().group_management_enable = enable;
    }
    public void groupNameManagementClear(String deviceMac) {
        GroupNameManagement.getInstance().clearMeshGroupNameInfo(deviceMac);
    }
    public void groupNameManagementClear(String deviceMac, int unitNum) {
        GroupNameManagement.getInstance().clearMeshGroupNameInfo(deviceMac, unitNum);
    }

    public GroupNameManagement.MeshGroupNameInfo groupNameManagementGet(String deviceMac) {
        return GroupNameManagement.getInstance().getMeshGroupNameInfo(deviceMac);
    }

    public boolean API_send_profile_data(byte[] vaddr, byte[] data, short data_len, byte appearance)
    {
        if (!isAbleToSendData()) {
            Log.e(TAG, "API_send_profile_data fail");
            return false;
        }

        if (vaddr == null || is_array_length_invalid(vaddr, 4)) {
            Log.e(TAG, "API_send_profile_data fail");
            return false;
        }
        if (data == null) {
            Log.e(TAG, "API_send_profile_data fail");
            return false;
        }

        // data_len decides how much of data is sent. It must not exceed data.length, and it must
        // not be negative, or the copy or the allocation throws.
        byte[] buf = new byte[data_len + 6];
        buf[0] = (byte) 0x03;  //opcode
        System.arraycopy(vaddr, 0, buf, 1, 4);  //dest
        buf[5] = appearance;
        // Only appearance 32 is shifted by sendAppearance, and byte arithmetic wraps. For example,
        // sendAppearance 1 sends 33.
        if (32 == appearance)
        {
            buf[5] = (byte)(buf[5] + sendAppearance);
        }
        System.arraycopy(data, 0, buf, 6, data_len);  //payload

        mesh_send_data(buf);
        return true;
    }

    public boolean API_send_btmac_profile_data(byte[] btaddr, byte[] data, short data_len, byte appearance)
    {
        if (!isAbleToSendData()) {
            Log.e(TAG, "API_send_btmac_profile_data fail");
            return false;
        }

        if (btaddr == null || is_array_length_invalid(btaddr, 6)) {
            Log.e(TAG, "API_send_btmac_profile_data fail");
            return false;
        }
        if (data == null) {
            Log.e(TAG, "API_send_btmac_profile_data fail");
            return false;
        }

        PlLog.d(TAG, "API_send_btmac_profile_data " + Util.byte2HexStr(btaddr) + " " + Util.byte2HexStr(data, 0, data_len));

        // Frame layout: opcode, 4-byte broadcast destination, the marker 20 at byte 5, the 6-byte
        // Bluetooth address at bytes 6 to 11, appearance at byte 12, then the payload. A 4-byte
        // payload gives a 17-byte frame.
        byte[] buf = new byte[data_len + 13];
        buf[0] = (byte) 0x03;
        System.arraycopy(broadcast_addr, 0, buf, 1, 4);
        buf[5] = 20;
        System.arraycopy(btaddr, 0, buf, 6, 6);
        buf[12] = appearance;
        if (32 == appearance)
        {
            buf[12] = (byte)(buf[12] + sendAppearance);
        }
        System.arraycopy(data, 0, buf, 13, data_len);

        mesh_send_data(buf);
        return true;
    }

    public int getParentVaddr() {
        int myVaddrInt = Util.byte2int(own_vAddr);
        int parent = 0;
        int parent_mask = 0;
        int k;

        // When bit 1 is set, the parent is the same address with bit 1 cleared, and the loop is
        // skipped.
        if (Util.isBitSet(myVaddrInt, 1)) {
            return Util.clearBit(myVaddrInt, 1);
        } else {
            // Keep every 2-bit level up to the last non-empty one, then drop that last level.
            for (k = 0; k < 16; k++) {
                // Worked example: 0x1D has levels 01, 11, 01, 00 from the low end. The mask grows
                // to 0x3F, then the break drops the third level, leaving 0x0F, so the parent is
                // 0x0D. If level 0 is already 00, the mask stays 0 and the result is 0. If all 16
                // levels are non-zero, no level is dropped and the address is returned unchanged.
                if (((myVaddrInt >> (2 * k)) & 0x03) == 0x00) {
                    parent_mask = parent_mask & ~(0x03 << (2 * (k - 1)));
                    break;
                } else {
                    parent_mask = parent_mask | (0x03 << (2 * k));
                }
            }
        }

        parent = myVaddrInt & parent_mask;
        return parent;
    }

    private static IntentFilter btStateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
        return intentFilter;
    }

    private void gpsChanged()
    {
        int locationMode;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try
        {
            locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
        }
        catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
            // If the setting is missing, 1 means the GPS or network provider is enabled and 0
            // means neither is.
            locationMode = (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) ? 1 : 0;
        }

        // The location mode is read even when throttled, but logging and rescheduling happen only
        // when a callback is set. After one pass, further calls are ignored for 300 ms, until
        // runableGpsTimeout sets gpsAllowCallback back to true.
        if (false == gpsAllowCallback || mCallback == null)
        {
            return;
        }

        gpsAllowCallback = false;
        mHandler.postDelayed(runableGpsTimeout, 300);

        PlLog.d(TAG, "gps " + locationMode);
    }

    void startSyncTimeRunnable()
    {
        // Removing the pending run first means repeated calls do not stack. The sync runs once, 5
        // s after the latest call.
        mHandler.removeCallbacks(runableGetSyncTime);
        mHandler.postDelayed(runableGetSyncTime, 5 * 1000);
    }

}
