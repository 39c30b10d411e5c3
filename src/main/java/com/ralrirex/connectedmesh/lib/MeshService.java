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
    public static String gRxMeshID = "";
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


    private byte rssi = -80;

    public int getFingerPrintState = 0;
    public boolean enableFingerPrint = false;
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
     * Gives same-process clients the running service instance.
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
     * Each call is synchronized, but iteration still needs a synchronized block on the list.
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

}
