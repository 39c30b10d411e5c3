/*
 * Bridges a React Native JavaScript layer to a Bluetooth mesh lighting stack, and also drives
 * firmware OTA, app-store or in-app updates, local device storage and one-tap phone-number login.
 * JavaScript calls the @ReactMethod methods. Most of them turn JS number arrays into byte arrays,
 * keeping the low 8 bits of each number, narrow the other numbers to byte or short, and pass them
 * to the MeshService, MeshFunc, Storage or PlBleService singletons. Results go back as device
 * events built by sendEventStr, with the text under a "data" key. State is shared through
 * MainActivity's static flags and mesh credentials, and through the static md5 field, which lets
 * the snapshot methods skip an event whose JSON has not changed since the last one sent. plBleInit
 * hands this module to MainActivity.init and creates the login helper that getLoginToken needs,
 * and connect records the device address that otaUpdate builds its upgrader with, so each must run
 * before the other method.
 */
package com.ralrirex.insona.bluebee.user.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.ralrirex.ble.lib.PlBleService;
import com.ralrirex.connectedmesh.lib.MeshCommon;
import com.ralrirex.connectedmesh.lib.MeshFunc;
import com.ralrirex.connectedmesh.lib.MeshJoinMethod;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.storage.Storage;
import com.ralrirex.connectedmesh.lib.storage.StoragePingCheck;
import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import com.ralrirex.insona.bluebee.user.MainActivity;
import com.ralrirex.insona.bluebee.user.MainApplication;
import com.ralrirex.insona.bluebee.user.R;
import com.ralrirex.insona.bluebee.user.bean.DownloadStatus;
import com.ralrirex.insona.bluebee.user.bean.OtaStatus;
import com.ralrirex.insona.bluebee.user.ota.OtaUpgrader;
import com.ralrirex.insona.bluebee.user.storage.StorageHandler;
import com.ralrirex.insona.bluebee.user.util.Constant;
import com.ralrirex.insona.bluebee.user.util.LogUpload;
import com.ralrirex.insona.bluebee.user.util.MyLog;
import com.ralrirex.insona.bluebee.user.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import demo.ralrirex.com.update.AppUpdate;
import demo.ralrirex.com.update.CallBack;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each instance keeps the React context it was built with in local_context, and sendEvent and
 * sendEventStr emit through it. Instance fields hold the OTA upgrader, the login helper and the
 * update objects between calls, while mesh state lives in static singletons and in MainActivity's
 * static fields rather than in this object.
 */
public class PlBleApi extends ReactContextBaseJavaModule
{

    /**
     * Log tag built from Constant.PRE_LOG, so every line this module logs carries the shared
     * prefix.
     */
    private static final String TAG = Constant.PRE_LOG + " PlBleApi";
    private String downPath = Environment.getExternalStorageDirectory().getPath();

    /**
     * Service and characteristic UUIDs for direct BLE links. exitDeviceTouch registers
     * CONNECTED_UUID_WRITE and CONNECTED_LOGIN_UUID_WRITE for writing. connect registers
     * CONNECTED_UUID_WRITE both for writing and in its notify list.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("1235a138-de4b-bd9d-838e-09e7086c570a");
    public static final UUID UUID_WRITE = UUID.fromString("1335a138-de4b-bd9d-838e-09e7086c570a");
    public static final UUID UUID_NOTIFY = UUID.fromString("1435a138-de4b-bd9d-838e-09e7086c570a");
    public static final UUID UUID_MCU_OTA = UUID.fromString("1535a138-de4b-bd9d-838e-09e7086c570a");
    public static final UUID CONNECTED_UUID_SERVICE = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16800");
    public static final UUID CONNECTED_UUID_WRITE = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16801");
    public static final UUID CONNECTED_UUID_NOTIFY = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16801");
    public static final UUID CONNECTED_LOGIN_UUID_SERVICE = UUID.fromString("9e5d1e47-5c13-43a0-8635-82adffc0386f");
    public static final UUID CONNECTED_LOGIN_UUID_WRITE = UUID.fromString("9e5d1e47-5c13-43a0-8635-82adffc1386f");
    public static final UUID CONNECTED_LOGIN_UUID_NOTIFY = UUID.fromString("9e5d1e47-5c13-43a0-8635-82adffc2386f");
    /**
     * MTU passed to every PlBleService.connect call made here, in exitDeviceTouch, connect and
     * connectMTag. It is static and not final, so a change applies to every later connection from
     * any instance.
     */
    public static int BLE_MTU_SIZE = 259;
    /**
     * Created by uploadLog with new Handler(), which binds to the calling thread's Looper and
     * fails on a thread without one. Every uploadLog call replaces it.
     */
    private static Handler handler;
    private LogUpload mLogUpload;

    /**
     * Used by connect: the data and command characteristics go into the write list, the command
     * characteristic also into the notify list, and the firmware-info characteristic into the
     * third list passed to PlBleService.connect.
     */
    public static final UUID UUID_TIGER_SERVICE = UUID.fromString("ae5d1e47-5c13-43a0-8635-82ad38a1381f");
    public static final UUID UUID_TIGER_UPGRADE_CMD = UUID.fromString("a3dd50bf-f7a7-4e99-838e-570a086c661b");
    public static final UUID UUID_TIGER_UPGRADE_DATA = UUID.fromString("a2e86c7a-d961-4091-b74f-2409e72efe26");
    public static final UUID UUID_TIGER_UPGRADE_FW_INFO = UUID.fromString("a47f7608-2e2d-47eb-913b-75d4edc4de4b");

    /**
     * connectMTag registers MTAG_UUID_WRITE as its only write characteristic and leaves both
     * notify lists empty.
     */
    public static final UUID MTAG_UUID_SERVICE = UUID.fromString("77424398-7cbc-11e9-8f9e-2a86e4085a77");
    public static final UUID MTAG_UUID_WRITE = UUID.fromString("772ae377-b3d2-4f8e-4042-5481d1e00977");


    /**
     * connect puts UUID_RABBIT_UPGRADE_FW_INFO in its third characteristic list, next to the tiger
     * firmware-info UUID.
     */
    public static final UUID UUID_RABBIT_OTA_SERVICE = UUID.fromString("0000d0ff-3c17-d293-8e48-14fe2e4da212");
    public static final UUID UUID_RABBIT_UPGRADE_PATCH_INFO = UUID.fromString("0000ffd3-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_RABBIT_UPGRADE_FW_INFO = UUID.fromString("0000ffd4-0000-1000-8000-00805f9b34fb");

    /**
     * connect registers both of these for writing, and UUID_RABBIT_UPGRADE_CMD also for
     * notifications.
     */
    public static final UUID UUID_RABBIT_DFU_SERVICE = UUID.fromString("00006287-3c17-d293-8e48-14fe2e4da212");
    public static final UUID UUID_RABBIT_UPGRADE_CMD = UUID.fromString("00006487-3c17-d293-8e48-14fe2e4da212");
    public static final UUID UUID_RABBIT_UPGRADE_DATA = UUID.fromString("00006387-3c17-d293-8e48-14fe2e4da212");


    private static Gson gson = new GsonBuilder().serializeNulls().create();
    /**
     * Lower-case hex MD5 of the last JSON that allDevices, allDevicesGroup, allDevicesStatus or
     * one of the allStore*Names methods sent. Being static, it is one value shared by all of those
     * methods and by every instance, so a send by one of them changes what the others compare
     * against. switchNet and exitNet reset it to empty, so the next snapshot is always emitted.
     */
    public static String md5 = "";
    /**
     * Created by otaUpdate and used by its onFinish callback and by otaStop. Each otaUpdate call
     * replaces the previous instance.
     */
    private OtaUpgrader mOtaUpgrader;
    /**
     * Address given to the last connect call that passed its argument checks. otaUpdate builds its
     * upgrader for this address, so the value is null until such a call has happened.
     */
    private String mDeviceAddress;
    /**
     * Patch size read from the upgrader once the file path is set. Both OTA callbacks copy it into
     * every OtaStatus they send as the maximum progress.
     */
    private int mMaxProgress = 0;
    private ReactApplicationContext local_context;
    private AppUpdate mAppUpdate;
    /**
     * appName, oldVerName and isGetVerFlag are the constructor arguments for AppUpdate in the
     * fallback branch of goToMarket. That branch refreshes oldVerName from the installed
     * versionName each time it runs.
     */
    private String appName = "inSona";
    private String oldVerName = "";
    private boolean isGetVerFlag = true;
    /**
     * Request code sent with the enable-Bluetooth intent in openBluetooth. The user's answer comes
     * back to the current Activity's onActivityResult with this code.
     */
    private final int BT_ENABLE_REQUEST_CODE = 10;
    /**
     * Starts true and is set to false by the environment-check listener built in sdkInit when
     * onTokenFailed fires. No code here sets it back to true.
     */
    private boolean sdkAvailable = true;
    //秘钥
    private String secretInfo = "YOUR_AUTH_SDK_SECRET";

    /**
     * mTokenResultListener is rebuilt on every getLoginToken call, and mCheckListener is built by
     * sdkInit for the environment check. mPhoneNumberAuthHelper is obtained in sdkInit, and token
     * keeps the last token that getLoginToken's listener received with code "600000".
     */
    private TokenResultListener mTokenResultListener;
    private TokenResultListener mCheckListener;
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private String token;

    public PlBleApi(ReactApplicationContext reactContext) {

        super(reactContext);
        // Kept in local_context in addition to the base class's copy of the context; sendEvent and
        // sendEventStr emit through this reference.
        this.local_context = reactContext;

    }

    @ReactMethod
    public void show(String message) {
        // Shows the message through ToastUtil with the application context. Nothing is sent back
        // to JavaScript.
        ToastUtil.show(getReactApplicationContext(), message);
    }

    /**
     * Emits the given map unchanged to the JavaScript listeners subscribed to eventName through
     * DeviceEventEmitter.
     */
    public void sendEvent(String eventName, WritableMap params) {
        local_context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Wraps one string under the key "data", so a JS handler reads event.data. For example,
     * sendEventStr("isNotch", "1") delivers {data: "1"}. Most callers pass JSON text, which
     * JavaScript has to parse itself.
     */
    public void sendEventStr(String eventName, String devString) {
        WritableMap map = Arguments.createMap();
        map.putString("data", devString);
        local_context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, map);
    }

    @ReactMethod
    public void plBleInit() {
        // Order matters: MainActivity.init and LogUpload.logInit receive this module first, then
        // sdkInit creates the phone-number auth helper and starts its environment check.
        // getLoginToken dereferences that helper, so calling it before plBleInit throws a
        // NullPointerException.
        Log.d(TAG, "plBleInit");
        MainActivity.init(this);
        LogUpload.logInit(this);
        sdkInit(secretInfo);

        Log.d(TAG, "测试全名屏：" + Constant.isNotch(MainApplication.getContext()));
        Log.d(TAG, "路径：" + Environment.getExternalStorageDirectory().getPath());
    }

    @ReactMethod
    public void uploadLog() {
        Log.d(TAG, "uploadLog");
        // A new Handler and LogUpload are created on every call, so repeated calls start
        // independent uploads, and only the newest one stays referenced in the fields.
        handler = new Handler();
        mLogUpload = new LogUpload(MainApplication.getContext(), handler);
        mLogUpload.logUpload();
    }

    @ReactMethod
    public void plIsNotch() {
        // Device models are compared in lower case against a fixed list before the general
        // Constant.isNotch check. For example, MODEL "Mi 10" becomes "mi 10" and sends "2", while
        // an unlisted model falls through to isNotch and sends "1" or "0". The answer arrives as
        // an "isNotch" event, not as a return value.
        Log.d(TAG, "isNotch" + Build.MODEL.toLowerCase());
        if (Build.MODEL.toLowerCase().equals("oneplus a6010") || Build.MODEL.toLowerCase().equals("m210b")) {
            sendEventStr("isNotch", "1");
        } else if (Build.MODEL.toLowerCase().equals("mi 10")) {
            sendEventStr("isNotch", "2");
        } else if (Constant.isNotch(MainApplication.getContext())) {
            sendEventStr("isNotch", "1");
        } else {
            sendEventStr("isNotch", "0");
        }
    }

    /**
     * @brief 开始扫描设备
     */
    @ReactMethod
    public void scanNet() {
        // isScan is set before the binding check, so the flag records the request even when the
        // service is not yet bound and no scan starts.
        Log.d(TAG, "scanNet isBindingSevice" + MainActivity.isBindingSevice);
        MainActivity.isScan = true;
        if (!MainActivity.isBindingSevice) return;

        // Leaves the mesh before scanning only when joining is not central and IS_EXIT is set.
        // stopScanNet(0) rejoins under the same condition, so the two calls are meant to be
        // paired.
        if (!Constant.IS_CENTRAL_JOIN && Constant.IS_EXIT)
            PlBleApi.this.exitNet();

        MainActivity.scanLeDevice(true);
    }

    /**
     * @brief 停止扫描设备
     */
    @ReactMethod
    public void stopScanNet(int isSend) {
        // The scan always stops. Only isSend == 0 may rejoin the mesh; any other value, such as 1,
        // stops scanning and leaves the mesh state as it is.
        Log.d(TAG, "stopScanNet type:" + isSend);
        MainActivity.isScan = false;
        MainActivity.scanLeDevice(false);
        if (isSend == 0) {
            if (!Constant.IS_CENTRAL_JOIN && Constant.IS_EXIT)
                PlBleApi.this.joinNet();
        }
    }

    /**
     * @brief 清楚设备列表
     */
    @ReactMethod
    public void API_clear_list() {
        // Clears the library's device list in place, so the next allDevices snapshot serializes an
        // empty list and its hash differs from any earlier non-empty one.
        Log.d(TAG, "API_get_list clear");
        MeshService.getInstance().API_get_list().clear();
    }

    /**
     * @brief 设置是否清空连接设备列表
     */
    @ReactMethod
    public void setlibClearList(boolean enable) {
        // Passes the flag straight to MeshService; this module keeps no copy of it.
        Log.d(TAG, "setlibClearList: " + enable);
        MeshService.getInstance().setlibClearList(enable);
    }

    /**
     * @brief 切换网络
     */
    @ReactMethod
    public void switchNet(String netId, String pwd, String homeName, boolean isByBle) {
        // Empty netId or pwd returns before anything changes. Otherwise scanning stops, possibly
        // rejoining through stopScanNet(0). The credentials are then stored in MainActivity's
        // static fields even when the service is unbound, and md5 is cleared so the next snapshot
        // is resent. Only when the service is bound are the mesh info set and an automatic rejoin
        // started.
        Log.d(TAG, "switchNet netId:" + netId + ", name:" + homeName + " isByBle:" + isByBle);
        if (netId.equals("") || pwd.equals("")) return;
        stopScanNet(0);


        Log.d(TAG, "switchNet:netId:" + netId + "  isBindingSevice" + MainActivity.isBindingSevice);
        MainActivity.isJoin = true;
        MainActivity.needReJoin = false;
        md5 = "";
        MainActivity.MESH_ID = netId;
        MainActivity.MESH_PWD = pwd;
        MainActivity.MESH_NAME = homeName;
        if (!MainActivity.isBindingSevice) return;
        // netId must be a decimal integer string. For example, "12345" is parsed and turned into
        // bytes by BleUtil.int2byte, while a non-numeric value throws NumberFormatException here.
        // The password goes through String.getBytes with the platform default charset.
        MeshService.getInstance().API_set_mesh_info(BleUtil.int2byte(Integer.parseInt(netId)), pwd.getBytes(), (byte) 0xA6);
        MeshService.getInstance().API_auto_rejoin_mesh();
    }

    /**
     * @brief 退出网络
     */
    @ReactMethod
    public void exitNet() {
        // needReJoin is cleared and md5 emptied before leaving, so the first snapshot after a
        // later join is always emitted.
        Log.d(TAG, "exitNet");

        MainActivity.needReJoin = false;
        md5 = "";
        MeshService.getInstance().API_exit_mesh();
    }

    /**
     * @brief 加入网络
     */
    @ReactMethod
    public void joinNet() {
        // Clears needReJoin, then asks the library to rejoin with whatever mesh info it already
        // holds. Nothing is set here.
        Log.d(TAG, "joinNet");

        MainActivity.needReJoin = false;
        MeshService.getInstance().API_auto_rejoin_mesh();
    }

    /**
     * @brief vendor数据下发
     */
    @ReactMethod
    public void vendorSend(final ReadableArray _addr, int _sig, int _opcode, final ReadableArray _arr) {
        // Nothing is sent unless at least one address byte is given. An empty or null payload is
        // passed on as null rather than as an empty array. Each JS number keeps its low 8 bits:
        // 255 and -1 both become byte 0xFF, and 256 becomes 0.
        Log.d(TAG, " vendorSend targetAddr:" + _addr + ", unitIndex:" + _sig + ", vendorOp:" + _opcode + ", data:" + _arr);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _data = null;
            if (_arr != null && _arr.size() > 0) {
                _data = new byte[_arr.size()];
                for (int i = 0; i < _arr.size(); i++) {
                    _data[i] = (byte) (_arr.getInt(i) & 0xFF);
                }
            }

            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().vendorSend(_bs, _sig, _opcode, _data);
        }
    }

    /**
     * @brief vendor分组数据下发
     */
    @ReactMethod
    public void vendorSendGroup(int _groupId, int _opcode, final ReadableArray _arr) {
        // Unlike vendorSend, this sends nothing when the payload is null or empty. The group id is
        // cast to byte (300 becomes 44) and the opcode to short (40000 becomes -25536).
        Log.d(TAG, "vendorSendGroup groupId:" + _groupId + ", vendorOp:" + _opcode + ", jsArray:" + _arr);
        if (_arr != null && _arr.size() >= 1) {
            byte[] _bs = new byte[_arr.size()];
            for (int i = 0; i < _arr.size(); i++) {
                _bs[i] = (byte) (_arr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().vendorSendGroup((byte) _groupId, (short) _opcode, _bs);
        }


    }

    /**
     * @brief  vendor分组变化类数据的下发
     */
    @ReactMethod
    public void vendorSendGroupsWithMac(final ReadableArray _groupId, int _opcode, final ReadableArray _arr) {
        // A null group array returns at once. Group ids are masked to 0..255 but kept as Integer,
        // so 300 arrives as 44 and -1 as 255. The message is sent only when the payload has at
        // least one byte.
        Log.d(TAG, "vendorSendGroupsWithMac groups:" + _groupId + ", vendorOp:" + _opcode + ", jsArray:" + _arr);
        if (_groupId == null) return;
        if (_arr != null && _arr.size() >= 1) {
            byte[] _bs = new byte[_arr.size()];
            for (int i = 0; i < _arr.size(); i++) {
                _bs[i] = (byte) (_arr.getInt(i) & 0xFF);
            }
            List<Integer> _groups = new ArrayList<>();
            for (int i = 0; i < _groupId.size(); i++) {
                _groups.add(_groupId.getInt(i) & 0xFF);
            }
            MeshService.getInstance().vendorSendGroupsWithMac(_groups, (short) _opcode, _bs);
        }


    }

    /**
     * @brief  校准Mesh网络时间
     */
    @ReactMethod
    public void timeSet(final ReadableArray _addr, int _sig, int Year, int Month, int Day, int Hour, int Minute, int Second, int Week, int Zone, int type) {
        // Zone and type are narrowed to byte, so a zone of -8 stays -8, while 200 becomes -56. The
        // Calendar handed over carries the given date and time in the device's default time zone.
        Log.d(TAG, "timeSet targetAddr:" + _addr + ", " + Year + "-" + Month + "-" + Day + " " + Hour + ":" + Minute + ":" + Second + ", dayOfWeek:" + Week + ", zone:" + Zone);

        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            // Calendar.getInstance() starts at the current time in the device's default zone, so
            // fields not set here, such as milliseconds, keep their current values. Month arrives
            // as 1-12 and is shifted to Calendar's 0-11. Week arrives as 0-6 and becomes
            // DAY_OF_WEEK 1-7, so 0 maps to SUNDAY; it is set before the date, so the date given
            // wins and the day of week sent is that date's.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_WEEK, Week + 1);
            cal.set(Calendar.YEAR, Year);
            cal.set(Calendar.MONTH, Month - 1);
            cal.set(Calendar.DAY_OF_MONTH, Day);
            cal.set(Calendar.HOUR_OF_DAY, Hour);
            cal.set(Calendar.MINUTE, Minute);
            cal.set(Calendar.SECOND, Second);
            MeshService.getInstance().timeSet(_bs, _sig, cal, (byte) Zone, (byte) type);

        }

    }

    /**
     * @brief 新增scene
     */
    @ReactMethod
    public void sceneAdd(final ReadableArray _addr, int _sig, int Id, int transitionTime, int delay,int type) {
        // Id and type are narrowed to byte and delay to short, while transitionTime stays an int.
        // A delay of 70000 therefore wraps to 4464.
        Log.d(TAG, "sceneAdd targetAddr:" + _addr + ", unitIndex:" + _sig + ",sceneId " + Id + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + type);

        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().sceneAdd(_bs, _sig, (byte) Id, transitionTime, (short) delay, (byte) type);
        }

    }

    /**
     * @brief 新增group scene
     */
    @ReactMethod
    public void sceneAddGroup(int _groupId, int Id, int transitionTime, int delay) {
        // The group id and scene id are cut to bytes, and the ack type sent is always 0 whatever
        // JavaScript wants.
        Log.d(TAG, "sceneAddGroup groupId:" + _groupId + ", sceneId:" + Id + ", transitionTime:" + transitionTime + ", delay:" + delay);
        MeshService.getInstance().sceneAddGroup((byte) _groupId, (byte) Id, transitionTime, (short) delay, (byte) 0);
    }

    /**
     * @brief 是否支持某功能
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String isFuncSupport(int unicastAddr, int unitIndex, int featureAttr, int apperanceId, int capabilityValue) {
        // A synchronous bridge method: JavaScript blocks until it returns, and gets the string "1"
        // or "0" rather than a boolean.
        boolean isSupport = AttributesManagement.getInstance().isFuncSupport(unicastAddr, unitIndex, featureAttr, apperanceId, capabilityValue);
        return isSupport ? "1" : "0";
    }

    /**
     * @brief 获取设备外观ID
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getApperance(int _addr, int _index, int _result) {
        // All three arguments are narrowed to short before the lookup, and the int result comes
        // back as a decimal string, for example "260".
        int strValue = AttributesManagement.getInstance().getApperance((short) _addr, (short) _index, (short) _result);
        return String.valueOf(strValue);
    }

    /**
     * @brief 获取所有设备
     */
    @ReactMethod
    public void allDevices() {
        // Serializes the whole device list to JSON and emits "allDevices" only when its MD5
        // differs from the shared md5. It synchronizes on this module, as allDevicesGroup,
        // allDevicesStatus and removeDevice do, so these never run at the same time on one
        // instance.
        synchronized (this) {
            List<DeviceBean> serviceData = MeshService.getInstance().API_get_list();
            List<DeviceBean> modelList = new ArrayList();
            // Gson walks this copy rather than the library's list, so an entry removed from the
            // source during serialization does not affect the JSON being built.
            modelList.addAll(serviceData);
            Gson gson = new Gson();
            String jsonData = gson.toJson(modelList);


            String tmp = strToMD5(jsonData);

            // md5 is shared with the other snapshot methods. If allDevicesStatus sent an event in
            // between, the stored hash is the status hash, so this call resends even when the
            // devices have not changed.
            if (tmp.equals(PlBleApi.md5)) {
                Log.d(TAG, "allDevices, md5: " + PlBleApi.md5 + " is same.");
                return;
            }

            Log.d(TAG, "allDevices, md5: " + PlBleApi.md5 + " -> " + tmp);
            PlBleApi.md5 = tmp;
            sendEventStr("allDevices", jsonData);
            Log.d(TAG, "allDevices: " + jsonData);
        }
    }

    /**
     * @brief 获取设备分组
     */
    @ReactMethod
    public void allDevicesGroup() {
        // Builds a map from each device's btAddrStr to a list with one entry per unit, for example
        // {"AA:BB:..": [{"unit":0,"groups":[1,2]},{"unit":1,"groups":[]}]}. A repeated btAddrStr
        // keeps only the last device's units. The event is sent only when the JSON hash changes.
        synchronized (this) {
            List<DeviceBean> serviceData = MeshService.getInstance().API_get_list();
            List<DeviceBean> modelList = new ArrayList();
            modelList.addAll(serviceData);
            Gson gson = new Gson();
            Map<String, Object> datas = new HashMap<String, Object>();
            for (int i = 0; i < modelList.size(); i++) {
                DeviceBean bean = modelList.get(i);
                List<Map<String, Object>> unitlst = new ArrayList<>();
                for (int j = 0; j < bean.unitInfoList.size(); j++) {
                    Map<String, Object> unmp = new HashMap<String, Object>();
                    unmp.put("unit", j);
                    unmp.put("groups", bean.unitInfoList.get(j).groupList);
                    unitlst.add(unmp);
                }
                datas.put(bean.btAddrStr, unitlst);
            }
            // HashMap iteration order is unspecified, so the hash compares the serialized text;
            // the same content in a different key order would count as a change.
            String jsonData = gson.toJson(datas);

            String tmp = strToMD5(jsonData);

            if (tmp.equals(PlBleApi.md5)) {
                Log.d(TAG, "allDevicesGroup, md5: " + PlBleApi.md5 + " is same.");
                return;
            }

            Log.d(TAG, "allDevicesGroup, md5: " + PlBleApi.md5 + " -> " + tmp);
            PlBleApi.md5 = tmp;
            sendEventStr("allDevicesGroup", jsonData);
        }
    }

    /**
     * @brief 获取设备状态
     */
    @ReactMethod
    public void allDevicesStatus() {
        // Emits per-unit state for every device, keyed by btAddrStr, under "allDevicesStatus". It
        // uses the same copy, hash and skip-if-unchanged steps as allDevices, and it replaces the
        // shared md5 when it sends.
        synchronized (this) {
            List<DeviceBean> serviceData = MeshService.getInstance().API_get_list();
            List<DeviceBean> modelList = new ArrayList();
            modelList.addAll(serviceData);
            Gson gson = new Gson();
            Map<String, Object> datas = new HashMap<String, Object>();

            for (int i = 0; i < modelList.size(); i++) {
                DeviceBean bean = modelList.get(i);

                List<Map<String, Object>> unitlst = new ArrayList<>();
                for (int j = 0; j < bean.unitInfoList.size(); j++) {
                    Map<String, Object> unmp = new HashMap<String, Object>();
                    unmp.put("unit", j);
                    // level starts as the unit's generic level. Only functionId 4 and 5 replace
                    // it, with the CTL or HSL lightness.
                    int level = bean.unitInfoList.get(j).level;
                    int functionId = bean.unitInfoList.get(j).functionId;
                    //lighting
                    if (functionId == 4) {
                        level = bean.unitInfoList.get(j).ctl.lightness;
                        if (level == 0)
                            level = bean.unitInfoList.get(j).restoreCtl.lightness;
                    }
                    //hsl
                    else if (functionId == 5) {
                        // For functionId 5 the same fallback applies with hsl and restoreHsl
                        // lightness.
                        level = bean.unitInfoList.get(j).hsl.lightness;
                        if (level == 0)
                            level = bean.unitInfoList.get(j).restoreHsl.lightness;
                    }
                    // Every unit entry carries level, functionId, onoff, temperature, deltaUv, hue
                    // and saturation whatever its functionId; only the value of level depends on
                    // it.
                    unmp.put("level", level);
                    unmp.put("functionId", functionId);

                    //switch
                    unmp.put("onoff", bean.unitInfoList.get(j).onoff);

                    //lightness
                    unmp.put("temperature", bean.unitInfoList.get(j).ctl.temperature);
                    unmp.put("deltaUv", bean.unitInfoList.get(j).ctl.deltaUv);

                    //hsl
                    unmp.put("hue", bean.unitInfoList.get(j).hsl.hue);
                    unmp.put("saturation", bean.unitInfoList.get(j).hsl.saturation);

                    unitlst.add(unmp);
                }

                datas.put(bean.btAddrStr, unitlst);
            }
            String jsonData = gson.toJson(datas);

            String tmp = strToMD5(jsonData);

            if (tmp.equals(PlBleApi.md5)) {
                Log.d(TAG, "allDevicesStatus, md5: " + PlBleApi.md5 + " is same.");
                return;
            }

            Log.d(TAG, "allDevicesStatus, md5: " + PlBleApi.md5 + " -> " + tmp);
            PlBleApi.md5 = tmp;
            sendEventStr("allDevicesStatus", jsonData);
        }
    }

    /**
     * @brief 获取调整后的md5
     */
    public String strToMD5(String str) {
        // Returns the 32-character lower-case hex MD5 of the UTF-8 bytes, or null if MD5 or UTF-8
        // is unavailable. Callers immediately call equals on the result.
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] bytes = new byte[0];
            try {
                bytes = md.digest(str.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }

            // MD5 always gives 16 bytes, and bytes.length << 1 sizes the builder for the 32 hex
            // digits.
            StringBuilder ret = new StringBuilder(bytes.length << 1);
            for (int i = 0; i < bytes.length; i++) {
                // The high nibble is masked after the shift so a negative byte does not
                // sign-extend. For example, byte 0xA3 (-93) gives 'a' then '3', because
                // Character.forDigit produces lower-case letters.
                ret.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
                ret.append(Character.forDigit(bytes[i] & 0xf, 16));
            }

            return ret.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @brief 开启广播配置设备
     */
    @ReactMethod
    public void scanDevice() {
        // Unless joining is central, the phone leaves the mesh before scanning for discoverable
        // devices. scanStopDevice reverses both steps.
        Log.d(TAG, "scanDevice");
        if (!Constant.IS_CENTRAL_JOIN) {
            PlBleApi.this.exitNet();
        }
        MeshService.getInstance().API_scan_discoverable_dev(true);
    }

    /**
     * @brief 关闭广播配置设备
     */
    @ReactMethod
    public void scanStopDevice() {
        // Rejoins before stopping the discoverable-device scan when joining is not central. This
        // mirrors scanDevice, so the two should be called as a pair.
        Log.d(TAG, "scanStopDevice" + Constant.IS_CENTRAL_JOIN);
        if (!Constant.IS_CENTRAL_JOIN) {
            PlBleApi.this.joinNet();
        }
        MeshService.getInstance().API_scan_discoverable_dev(false);
    }

    /**
     * @brief 开启重新搜索设备 input:open：1 close：0
     */
    @ReactMethod
    public void scanMeshDevies(int _bsState) {
        // The home list in MainActivity is cleared first, even when scanning is being turned off.
        // Only 1 turns scanning on; 0, 2 or any other value turns it off.
        Log.d(TAG, "scanMeshDevies: " + _bsState);
        MainActivity.scanHomeList.clear();
        boolean enable = false;
        if (_bsState == 1) enable = true;
        MeshService.getInstance().scanMeshDevies(enable);
    }

    /**
     * @brief 开启单个重置设备 input:btAddr：设备MAC地址
     */
    @ReactMethod
    public void addSingleDevice(String _mac) {
        // Leaves the current mesh before adding, and sets needReJoin to false. _mac is passed
        // through as text without format checks.
        Log.d(TAG, "addSingleDevice btAddr:" + _mac + ", needReJoin:false");
        MainActivity.needReJoin = false;
        MeshService.getInstance().API_exit_mesh();
        MeshService.getInstance().API_add_device(_mac);
    }

    /**
     * @brief 开启单个重置设备 input:btAddr：设备MAC地址 设备调整范围
     */
    @ReactMethod
    public void addSingleDeviceLevel(String _mac, int _range) {
        // Same as addSingleDevice, but passes the extra _range value to the two-argument
        // API_add_device.
        Log.d(TAG, "addSingleDeviceLevel btAddr:" + _mac + ", level:" + _range);
        MainActivity.needReJoin = false;
        MeshService.getInstance().API_exit_mesh();
        MeshService.getInstance().API_add_device(_mac, _range);
    }

    /**
     * @brief 开启全部重置设备
     */
    @ReactMethod
    public void addAllDevice() {
        // Leaves the mesh, then starts encrypted mesh creation for all devices. addAllDeviceStop
        // ends that mode and rejoins.
        Log.d(TAG, "addAllDevice needReJoin:false");

        MainActivity.needReJoin = false;
        MeshService.getInstance().API_exit_mesh();

        MeshService.getInstance().API_create_mesh_encry();
    }

    /**
     * @brief 关闭全部重置设备
     */
    @ReactMethod
    public void addAllDeviceStop() {
        // Leaves create mode at once, then rejoins after 5000 ms using the MESH_ID and MESH_PWD
        // stored by switchNet. If either is empty it returns without scheduling. The Handler binds
        // to the calling thread's Looper.
        Log.d(TAG, "addAllDeviceStop");
        MainActivity.isJoin = true;
        MainActivity.needReJoin = false;
        MeshService.getInstance().API_exit_create_mesh();
        if (MainActivity.MESH_ID.equals("") || MainActivity.MESH_PWD.equals("")) {
            Log.d(TAG, "addAllDeviceStop:return");
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // MESH_ID and MESH_PWD are read when the delayed task runs, not when it was
                // scheduled, so credentials changed by switchNet within those 5 seconds are the
                // ones used. A non-numeric MESH_ID throws here on the handler thread.
                MeshService.getInstance().API_set_mesh_info(BleUtil.int2byte(Integer.parseInt(MainActivity.MESH_ID)), MainActivity.MESH_PWD.getBytes(), (byte) 0xA6);
                MeshService.getInstance().API_auto_join_mesh();
            }
        }, 5000);
    }

    /**
     * @brief 分配单个或多个分组
     */
    @ReactMethod
    public void addGroups(final ReadableArray _addr, int unitIndex, int groupId) {
        // Adds one group to the targets with ack type 2. unitIndex and groupId are passed as full
        // ints; only the address is reduced to bytes.
        Log.d(TAG, "addGroups targetAddr:" + _addr + ", groupId:" + groupId);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().addGroups(_bs, unitIndex, groupId, (byte) 2);
        }
    }

    /**
     * @brief 设置分组
     */
    @ReactMethod
    public void setGroups(final ReadableArray _addr, int unitIndex, final ReadableArray groups) {
        // Group ids are masked to 0..255 and sent together as one list with ack type 2. The groups
        // array is read without a null check.
        Log.d(TAG, "setGroups targetAddr" + _addr + ", groupList:" + groups);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            List<Integer> groupList = new ArrayList<>();
            for (int i = 0; i < groups.size(); i++) {
                groupList.add(groups.getInt(i) & 0xFF);
            }
            MeshService.getInstance().setGroups(_bs, unitIndex, groupList, (byte) 2);
        }
    }

    /**
     * @brief 删除单个分组(targetAddr, unitIndex, groupId)
     */
    @ReactMethod
    public void delGroups(final ReadableArray _addr, int unitIndex, int groupId) {
        // Removes one group from the addressed units with ack type 2, the same ack type addGroups
        // uses.
        Log.d(TAG, "delGroups targetAddr:" + _addr + ", groupId:" + groupId);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().delGroups(_bs, unitIndex, groupId, (byte) 2);
        }
    }

    /**
     * @brief 删除单个或多个设备
     */
    @ReactMethod
    public void deleteDevice(final ReadableArray _addr, int delay, int type) {
        // needReJoin becomes true only when at least one address byte is given; an empty array
        // changes nothing. delay stays an int and type is narrowed to byte.
        Log.d(TAG, "deleteDevice targetAddr:" + _addr + ", delay:" + delay + ", ackType:" + type);
        if (_addr != null && _addr.size() >= 1) {
            MainActivity.needReJoin = true;

            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().deleteDevice(_bs, delay, (byte) type);
        }
    }

    /**
     * @brief 删除分组场景(targets, unit, id, ackType)
     */
    @ReactMethod
    public void sceneDel(final ReadableArray _addr, int unitIndex, int sceneId, int type) {
        // The scene id and ack type are narrowed to byte; unitIndex is passed as an int.
        Log.d(TAG, "sceneDel targetAddr:" + _addr + ", sceneId:" + sceneId);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().sceneDel(_bs, unitIndex, (byte) sceneId, (byte) type);
        }
    }

    /**
     * @brief 删除分组场景
     */
    @ReactMethod
    public void sceneDelGroup(int sceneId, int groupId) {
        // JavaScript passes the scene id first, but the library is called with the group id first,
        // then the scene id, with ack type fixed at 0.
        Log.d(TAG, "sceneDelGroup sceneId:" + sceneId + ", groupId:" + groupId);
        MeshService.getInstance().sceneDelGroup((byte) groupId, (byte) sceneId, (byte) 0);
    }

    /**
     * @brief 删除主网某个分组
     */
    @ReactMethod
    public void delGroupsAll(String homeId, int unitIndex, int groupId) {
        // Removes the group from every node through the broadcast address with ack type 0, then
        // clears the local group-name entry. homeId is parsed as decimal and converted with
        // int2byte and byte2HexStr, the same key conversion used by groupNameManagementGet,
        // clearMeshGroupNameInfo, initMeshGroupNameInfo and clearFingerPrint, so the keys match.
        Log.d(TAG, "delGroupsAll homeId:" + homeId + ", groupId:" + groupId + ", unitIndex:" + unitIndex);
        MeshService.getInstance().delGroups(MeshService.broadcast_addr, unitIndex, groupId, (byte) 0);
        MeshService.getInstance().groupNameManagementClear(Util.byte2HexStr(BleUtil.int2byte(Integer.parseInt(homeId))), groupId);
    }

    /**
     * @brief 传感器Motion step设置
     */
    @ReactMethod
    public void sensorMotionStepSettingSet(final ReadableArray _addr, int unitIndex, int enableResp, int delayBefore,
                                           int destType, int destLevel, int upSpeed, int holdTime, int downSpeed,
                                           int targetLevel, int minLevel, int detectInterval, int type) {

        // enableResp and type are narrowed to byte and every timing and level argument to short. A
        // value above 32767, such as a holdTime of 40000, therefore arrives as -25536.
        Log.d(TAG, "sensorMotionStepSettingSet targetAddr:" + _addr + ", unitIndex:" + unitIndex
                + ", enable:" + enableResp + ", step1Time:" + delayBefore + ", function:" + destType
                + ", step1Level:" + destLevel + ", step1Para1:" + upSpeed + ", step1Para2:" + holdTime
                + ", step2Time:" + downSpeed + ", step2Level:" + targetLevel + ", finalLevel:" + minLevel
                + ", offDuration:" + detectInterval);

        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().sensorMotionStepSettingSet(_bs, unitIndex, (byte) enableResp, (short) delayBefore,
                    (short) destType, (short) destLevel, (short) upSpeed, (short) holdTime, (short) downSpeed, (short) targetLevel,
                    (short) minLevel, (short) detectInterval, (byte) type);
        }
    }

    /**
     * @brief 传感器Motion step分组设置
     */
    @ReactMethod
    public void sensorMotionStepSettingSetGroup(int _groupId, int enableResp, int delayBefore, int destType,
                                                int destLevel, int upSpeed, int holdTime, int downSpeed,
                                                int targetLevel, int minLevel, int detectInterval, int type) {
        // The group form of sensorMotionStepSettingSet: the group id is cut to a byte and the
        // other arguments are narrowed the same way.
        Log.d(TAG, "sensorMotionStepSettingSetGroup groupId:" + _groupId + ", enable:" + enableResp
                + ", step1Time:" + delayBefore + ", function:" + destType + ", step1Level:" + destLevel
                + ", step1Para1:" + upSpeed + ", step1Para2:" + holdTime + ", step2Time:" + downSpeed
                + ", step2Level:" + targetLevel + " finalLevel:" + minLevel + ", offDuration" + detectInterval);

        MeshService.getInstance().sensorMotionStepSettingSetGroup((byte) _groupId, (byte) enableResp, (short) delayBefore,
                (short) destType, (short) destLevel, (short) upSpeed, (short) holdTime, (short) downSpeed, (short) targetLevel,
                (short) minLevel, (short) detectInterval, (byte) type);
    }

    /**
     * @brief sensor数据灵敏度设置
     */
    @ReactMethod
    public void sensorSettingSensitivitySet(final ReadableArray _addr, int unitIndex, int settingPro, int sensitivity, int type) {
        // The sensor property is narrowed to byte and the sensitivity to short before sending with
        // the given ack type.
        Log.d(TAG, "sensorSettingSensitivitySet targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", sensorProperty:"
                + settingPro + ", sensitivity:" + sensitivity);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().sensorSettingSensitivitySet(_bs, unitIndex, (byte) settingPro, (short) sensitivity, (byte) type);
        }
    }

    /**
     * @brief motion参数：目标platform，自动关闭
     */
    @ReactMethod
    public void clientControlTargetGet(final ReadableArray _addr, int unitIndex) {
        // Requests the control target of the addressed unit; the answer comes back through the
        // library, not as a return value.
        Log.d(TAG, "clientControlTargetGet targetAddr:" + _addr + ", unitIndex:" + unitIndex);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().clientControlTargetGet(_bs, unitIndex);
        }
    }

    /**
     * @brief motion参数：目标platform，自动关闭
     */
    @ReactMethod
    public void clientControlTargetSet(final ReadableArray _addr, int unitIndex, int enableResp,
                                       final ReadableArray arry, int type) {

        // The control-target payload is converted byte by byte like the address, but without a
        // null or empty check, so a null array throws before anything is sent.
        Log.d(TAG, "clientControlTargetSet targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", controlTargetType:" + enableResp + ", controlTarget:" + arry + ", unitIndex:" + unitIndex);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            byte[] _data = new byte[arry.size()];
            for (int i = 0; i < arry.size(); i++) {
                _data[i] = (byte) (arry.getInt(i) & 0xFF);
            }
            MeshService.getInstance().clientControlTargetSet(_bs, unitIndex, (byte) enableResp, _data, (byte) type);
        }
    }

    /**
     * @brief 传感器数据get
     */
    @ReactMethod
    public void sensorSettingGet(final ReadableArray _addr, int unitIndex, int settingPro) {
        // The sensor property is narrowed to byte, so values above 127 arrive as negative bytes
        // with the same bit pattern.
        Log.d(TAG, "sensorSettingGet targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", sensorProperty:" + settingPro);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().sensorSettingGet(_bs, unitIndex, (byte) settingPro);
        }
    }

    /**
     * @brief (motion)传感器数据get
     */
    @ReactMethod
    public void sensorMotionStepSettingGet(final ReadableArray _addr, int unitIndex) {
        // Requests the motion step settings of one unit; only the address and unit index are
        // needed.
        Log.d(TAG, "sensorMotionStepSettingGet targetAddr:" + _addr + ", unitIndex:" + unitIndex);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().sensorMotionStepSettingGet(_bs, unitIndex);
        }
    }

    /**
     * @brief (motion)传感器数据get到分组
     */
    @ReactMethod
    public void sensorMotionStepSettingGetGroup(int _groupId) {
        // The group id is narrowed to byte, so 256 addresses group 0.
        Log.d(TAG, "sensorMotionStepSettingGetGroup groupId:" + _groupId);
        MeshService.getInstance().sensorMotionStepSettingGetGroup((byte) _groupId);
    }


    /**
     * @brief 分组传感器
     */
    @ReactMethod
    public void sensorMotionActiveLimitAdd(final ReadableArray _addr, int unitIndex, int limitId, int luxmax,
                                           final ReadableArray srcAddr, int propertyId1, int propertyId2,
                                           int propertyId3, int propertyId4, int type) {
        // The source sensor address is optional: a null or empty srcAddr is passed as null.
        // limitId, luxmax and the four property ids go through as ints.
        Log.d(TAG, "sensorMotionActiveLimitAdd targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", type:" + limitId + ", luxLimit:" + luxmax + ", sensorMac:" + srcAddr + " " + propertyId1 + ":" + propertyId2 + " -> " + propertyId3 + ":" + propertyId4);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }

            byte[] _data = null;
            if (srcAddr != null && srcAddr.size() > 0) {
                _data = new byte[srcAddr.size()];
                for (int i = 0; i < srcAddr.size(); i++) {
                    _data[i] = (byte) (srcAddr.getInt(i) & 0xFF);
                }
            }
            MeshService.getInstance().sensorMotionActiveLimitAdd(_bs, unitIndex, limitId, luxmax, _data, propertyId1, propertyId2, propertyId3, propertyId4, (byte) type);
        }
    }

    /**
     * @brief 分组sensor
     */
    @ReactMethod
    public void sensorMotionActiveLimitAddGroup(int _groupId, int limitId, int luxmax,
                                                final ReadableArray srcAddr, int propertyId1,
                                                int propertyId2, int propertyId3, int propertyId4, int type) {
        // Group form of sensorMotionActiveLimitAdd. There is no address check, so the command is
        // always sent; the source address may still be null.
        Log.d(TAG, "sensorMotionActiveLimitAddGroup groupId:" + _groupId + ", type:"
                + limitId + ", luxLimit:" + luxmax + ", sensorMac:" + srcAddr + " " + propertyId1 + ":" + propertyId2 + " -> " + propertyId3 + ":" + propertyId4);

        byte[] _data = null;
        if (srcAddr != null && srcAddr.size() > 0) {
            _data = new byte[srcAddr.size()];
            for (int i = 0; i < srcAddr.size(); i++) {
                _data[i] = (byte) (srcAddr.getInt(i) & 0xFF);
            }
        }

        MeshService.getInstance().sensorMotionActiveLimitAddGroup((byte) _groupId, limitId, luxmax, _data, propertyId1, propertyId2, propertyId3, propertyId4, (byte) type);
    }

    /**
     * @brief 删除Motion
     */
    @ReactMethod
    public void sensorMotionActiveLimitDel(final ReadableArray _addr, int unitIndex, final ReadableArray srcAddr, int propertyId, int type) {
        // Deletes a motion limit for a source sensor. As in the add call, an empty srcAddr is
        // passed as null and the property id stays an int.
        Log.d(TAG, "sensorMotionActiveLimitDel targetAddr:" + _addr + ", unitIndex:" + unitIndex
                + ", sensorMac:" + srcAddr + ", type: " + propertyId + ", ackType:" + type);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }

            byte[] _data = null;
            if (srcAddr != null && srcAddr.size() > 0) {
                _data = new byte[srcAddr.size()];
                for (int i = 0; i < srcAddr.size(); i++) {
                    _data[i] = (byte) (srcAddr.getInt(i) & 0xFF);
                }
            }
            MeshService.getInstance().sensorMotionActiveLimitDel(_bs, unitIndex, _data, propertyId, (byte) type);
        }
    }

    /**
     * @brief 删除Motion分组
     */
    @ReactMethod
    public void sensorMotionActiveLimitDelGroup(int _groupId, final ReadableArray srcAddr, int propertyId, int type) {
        // Group form of the delete. The group id and ack type are cut to bytes, and the source
        // address may be null.
        Log.d(TAG, "sensorMotionActiveLimitDelGroup groupId:" + _groupId + ", sensorMac:" + srcAddr + ", type:" + propertyId);

        byte[] _data = null;
        if (srcAddr != null && srcAddr.size() > 0) {
            _data = new byte[srcAddr.size()];
            for (int i = 0; i < srcAddr.size(); i++) {
                _data[i] = (byte) (srcAddr.getInt(i) & 0xFF);
            }
        }
        MeshService.getInstance().sensorMotionActiveLimitDelGroup((byte) _groupId, _data, propertyId, (byte) type);
    }

    /**
     * @brief 传感器获取
     */
    @ReactMethod
    public void sensorMotionActiveLimitGet(final ReadableArray _addr, int unitIndex) {
        // Queries the active limits configured on one unit.
        Log.d(TAG, "sensorMotionActiveLimitGet targetAddr:" + _addr + ", unitIndex:" + unitIndex);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().sensorMotionActiveLimitGet(_bs, unitIndex);
        }
    }

    /**
     * @brief 设置GEO参数
     */
    @ReactMethod
    public void astroSet(final ReadableArray _addr, int unitIndex, boolean onlyEnable, int enable, int timeZone, float longitude,
                         float latitude, int armDay, int type) {
        // Only this astro call narrows unitIndex, to short. Longitude and latitude pass through as
        // floats, and enable, timeZone, armDay and type become bytes. onlyEnable is passed along
        // with the other values.
        Log.d(TAG, "astroSet targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", onlyEnable:" + onlyEnable + ", enable:"
                + enable + ", zone:" + timeZone + ", longitude:" + longitude + ", latitude:" + latitude
                + ", clockType:" + armDay + ", ackType:" + type);

        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().astroSet(_bs, (short) unitIndex, onlyEnable, (byte) enable, (byte) timeZone,
                    longitude, latitude, (byte) armDay, (byte) type);
        }
    }

    /**
     * @brief 设置GEO分组
     */
    @ReactMethod
    public void astroSetGroup(int _groupId, boolean onlyEnable, int enable, int timeZone,
                              float longitude, float latitude, int armDay, int type) {
        // Group form of astroSet; the float coordinates pass through unchanged and the small
        // fields are narrowed to byte.
        Log.d(TAG, "astroSetGroup groupId:" + _groupId + ", onlyEnable:" + onlyEnable + ", enable:" + enable + ", zone:" + timeZone
                + ", longitude:" + longitude + ", latitude:" + latitude + ", clockType:" + armDay
                + ", ackType:" + type);
        MeshService.getInstance().astroSetGroup((byte) _groupId, onlyEnable, (byte) enable, (byte) timeZone, longitude, latitude, (byte) armDay, (byte) type);
    }

    /**
     * @brief 获取GEO值
     */
    @ReactMethod
    public void astroGet(final ReadableArray _addr, int unitIndex) {
        // Reads the astro settings of one unit.
        Log.d(TAG, "astroGet targetAddr:" + _addr + ", unitIndex:" + unitIndex);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().astroGet(_bs, unitIndex);
        }
    }

    /**
     * @brief 设置GEO
     */
    @ReactMethod
    public void astroRegSet(final ReadableArray _addr, int unitIndex, final ReadableArray data, int type) {
        // Each array element must be a JSON string that Gson parses into a DeviceBean.AstroClock,
        // so malformed JSON throws JsonSyntaxException out of the bridge call. A null or empty
        // array sends an empty list. Every element is also logged at error level.
        Log.d(TAG, "astroRegSet targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", astroList:" + data + ", ackType:" + type);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            List<DeviceBean.AstroClock> list = new ArrayList<>();
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    String value = data.getString(i);
                    Log.e(TAG, "jsonData" + value);
                    DeviceBean.AstroClock clock = new Gson().fromJson(value, DeviceBean.AstroClock.class);
                    list.add(clock);
                }
            }
            MeshService.getInstance().astroRegSet(_bs, unitIndex, list, (byte) type);
        }
    }

    /**
     * @brief astroRegSetGroup
     */
    @ReactMethod
    public void astroRegSetGroup(int _groupId, final ReadableArray data, int type) {
        // Same per-element JSON parsing as astroRegSet, without logging each element, sent to a
        // group.
        Log.d(TAG, "astroRegSetGroup groupId:" + _groupId + ", astroList:" + data + ", ackType:" + type);

        List<DeviceBean.AstroClock> list = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                String value = data.getString(i);
                DeviceBean.AstroClock clock = new Gson().fromJson(value, DeviceBean.AstroClock.class);
                list.add(clock);
            }
        }
        MeshService.getInstance().astroRegSetGroup((byte) _groupId, list, (byte) type);
    }

    /**
     * @brief 获取GEO
     */
    @ReactMethod
    public void astroRegGet(final ReadableArray _addr, int unitIndex, int index) {
        // index picks one astro entry and is narrowed to byte.
        Log.d(TAG, "astroRegGet targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", index:" + index);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().astroRegGet(_bs, unitIndex, (byte) index);
        }
    }

    /**
     * @brief dynamicSet
     */
    @ReactMethod
    public void dynamicSet(final ReadableArray _addr, int unitIndex, boolean onlyEnable, int disable, int dipDefaultLevel,
                           int daySunriseRange, int daySunsetRange, int sunriseSummerRange, int sunsetSummerRange,
                           int sunriseWinterRange, int sunsetWinterRange, int type) {

        // The six sunrise and sunset values pass through as ints, while the disable flag, the
        // default level and the ack type are narrowed to byte.
        Log.d(TAG, "dynamicSet targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", onlyEnable:" + onlyEnable + ", enable:"
                + disable + ", clockType:" + dipDefaultLevel + ", firstDaySunRiseMinute:" + daySunriseRange
                + ", firstDaySunSetMinute:" + daySunsetRange + ", summerDaySunRiseMinute:" + sunriseSummerRange
                + ", summberDaySunSetMinute:" + sunsetSummerRange + ", winterDaySunRiseMinute:" + sunriseWinterRange
                + ", winterDaySunSetMinute:" + sunsetWinterRange + ", ackType:" + type);

        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().dynamicSet(_bs, unitIndex, onlyEnable, (byte) disable, (byte) dipDefaultLevel,
                    daySunriseRange, daySunsetRange, sunriseSummerRange, sunsetSummerRange, sunriseWinterRange,
                    sunsetWinterRange, (byte) type);
        }
    }

    /**
     * @brief dynamic分组
     */
    @ReactMethod
    public void dynamicSetGroup(int _groupId, boolean onlyEnable, int disable, int dipDefaultLevel,
                                int daySunriseRange, int daySunsetRange, int sunriseSummerRange,
                                int sunsetSummerRange, int sunriseWinterRange, int sunsetWinterRange, int type) {
        // Group form of dynamicSet with the same conversions.
        Log.d(TAG, "dynamicSetGroup groupId:" + _groupId + ", onlyEnable:" + onlyEnable + ", enable:"
                + disable + ", clockType:" + dipDefaultLevel + ", firstDaySunRiseMinute:" + daySunriseRange
                + ", firstDaySunSetMinute:" + daySunsetRange + ", summerDaySunRiseMinute:" + sunriseSummerRange
                + ", summberDaySunSetMinute:" + sunsetSummerRange + ", winterDaySunRiseMinute:" + sunriseWinterRange
                + ", winterDaySunSetMinute:" + sunsetWinterRange + ", ackType:" + type);

        MeshService.getInstance().dynamicSetGroup((byte) _groupId, onlyEnable, (byte) disable, (byte) dipDefaultLevel,
                daySunriseRange, daySunsetRange, sunriseSummerRange, sunsetSummerRange, sunriseWinterRange, sunsetWinterRange, (byte) type);
    }

    /**
     * @brief 获取dynamic
     */
    @ReactMethod
    public void dynamicGet(final ReadableArray _addr, int unitIndex) {
        // Reads the dynamic settings of one unit.
        Log.d(TAG, "dynamicGet targetAddr:" + _addr + ", unitIndex:" + unitIndex);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().dynamicGet(_bs, unitIndex);
        }
    }

    /**
     * @brief dynamicFastSet
     */
    @ReactMethod
    public void dynamicFastSet(final ReadableArray _addr, int unitIndex, int enable, int type) {
        // enable and type are sent as bytes, so any nonzero enable that is a multiple of 256
        // arrives as 0.
        Log.d(TAG, "dynamicFastSet targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", enable:" + enable + ", ackType:" + type);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().dynamicFastSet(_bs, unitIndex, (byte) enable, (byte) type);
        }
    }

    /**
     * @brief dynamicFastSet分组
     */
    @ReactMethod
    public void dynamicFastSetGroup(int _groupId, int enable, int type) {
        // Group form of dynamicFastSet.
        Log.d(TAG, "dynamicFastSetGroup groupId:" + _groupId + ", enable:" + enable + ", ackType:" + type);
        MeshService.getInstance().dynamicFastSetGroup((byte) _groupId, (byte) enable, (byte) type);
    }

    /**
     * @brief dynamicDayNightSet
     */
    @ReactMethod
    public void dynamicDayNightSet(final ReadableArray _addr, int unitIndex, int daySunriseRange, int daySunSetRange,
                                   int sunriseSummerRange, int sunsetSummerRange, int sunriseWinterRange,
                                   int sunsetWinterSet, int type) {
        // Like dynamicSet but without the enable and level fields; the six minute values pass
        // through as ints.
        Log.d(TAG, "dynamicDayNightSet targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", firstDaySunRiseMinute:"
                + daySunriseRange + ", firstDaySunSetMinute:" + daySunSetRange + ", summerDaySunRiseMinute:"
                + sunriseSummerRange + ", summerDaySunSetMinute:" + sunsetSummerRange
                + ", winterDaySunRiseMinute:" + sunriseWinterRange + ", winterDaySunSetMinute:" + sunsetWinterSet + ", ackType:" + type);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().dynamicDayNightSet(_bs, unitIndex, daySunriseRange, daySunSetRange, sunriseSummerRange,
                    sunsetSummerRange, sunriseWinterRange, sunsetWinterSet, (byte) type);
        }
    }

    /**
     * @brief dynamicDayNightSet分组
     */
    @ReactMethod
    public void dynamicDayNightSetGroup(int _groupId, int daySunriseRange, int daySunSetRange, int sunriseSummerRange,
                                        int sunsetSummerRange, int sunriseWinterRange, int sunsetWinterRange, int type) {

        // Group form of dynamicDayNightSet.
        Log.d(TAG, "dynamicDayNightSetGroup groupId:" + _groupId + ", firstDaySunRiseMinute:" + daySunriseRange
                + ", firstDaySunSetMinute:" + daySunSetRange + ", summerDaySunRiseMinute:" + sunriseSummerRange
                + ", summerDaySunSetMinute:" + sunsetSummerRange + ", winterDaySunRiseMinute:" + sunriseWinterRange
                + ", winterDaySunSetMinute:" + sunsetWinterRange + ", ackType:" + type);

        MeshService.getInstance().dynamicDayNightSetGroup((byte) _groupId, daySunriseRange, daySunSetRange, sunriseSummerRange,
                sunsetSummerRange, sunriseWinterRange, sunsetWinterRange, (byte) type);
    }

    /**
     * @brief dynamicDayNightGet
     */
    @ReactMethod
    public void dynamicDayNightGet(final ReadableArray _addr, int unitIndex) {
        // Reads the day and night ranges of one unit.
        Log.d(TAG, "dynamicDayNightGet targetAddr:" + _addr + ", unitIndex:" + unitIndex);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().dynamicDayNightGet(_bs, unitIndex);
        }
    }

    /**
     * @brief 唤醒广播所有低功耗设备
     */
    @ReactMethod
    public void pingLowPowerAll() {
        // Takes no arguments; the library decides which low-power devices to wake.
        Log.d(TAG, "pingLowPowerAll");
        MeshService.getInstance().pingLowPowerAll();
    }

    /**
     * @brief 开关机
     */
    @ReactMethod
    public void onoffSet(final ReadableArray _addr, int unitIndex, boolean on, int transitionTime, int delay, int type) {
        // on is a boolean from JavaScript; transitionTime and delay stay ints and only the ack
        // type is narrowed.
        Log.d(TAG, "onoffSet targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", onoff:" + on + ", transitionTime:"
                + transitionTime + ", delay:" + delay + ", ackType:" + type);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().onoffSet(_bs, unitIndex, on, transitionTime, delay, (byte) type);
        }
    }

    /**
     * @brief 联动开关
     */
    @ReactMethod
    public void onoffSetWithAuto(final ReadableArray _addr, int unitIndex, boolean on, int transitionTime, int delay, int type) {
        // Same arguments as onoffSet, sent through the library's onoffSetWithAuto path.
        Log.d(TAG, "onoffSetWithAuto targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", onoff:" + on + ", transitionTime:"
                + transitionTime + ", delay:" + delay + ", ackType:" + type);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().onoffSetWithAuto(_bs, unitIndex, on, transitionTime, delay, (byte) type);
        }
    }

    /**
     * @brief 分组开关
     */
    @ReactMethod
    public void onoffSetGroup(int _groupId, boolean on, int transitionTime, int delay, int type) {
        // Group on/off: the group id is cut to a byte and the timings stay ints.
        Log.d(TAG, "onoffSetGroup groupId:" + _groupId + ", onoff:" + on + ", transitionTime:"
                + transitionTime + ", delay:" + delay + ", ackType:" + type);
        MeshService.getInstance().onoffSetGroup((byte) _groupId, on, transitionTime, delay, (byte) type);
    }

    /**
     * @brief 分组联动
     */
    @ReactMethod
    public void onoffSetWithAutoGroup(int _groupId, boolean on, int transitionTime, int delay, int type) {
        // Group form of onoffSetWithAuto.
        Log.d(TAG, "onoffSetWithAutoGroup groupId:" + _groupId + ", onoff:" + on + ", transitionTime:"
                + transitionTime + ", delay:" + delay + ", ackType:" + type);
        MeshService.getInstance().onoffSetWithAutoGroup((byte) _groupId, on, transitionTime, delay, (byte) type);
    }

    /**
     * @brief 默认延时
     */
    @ReactMethod
    public void lightDefaultTransitionTimeGet(final ReadableArray _addr, int unitIndex) {
        // Reads the default transition time of one unit.
        Log.d(TAG, "lightDefaultTransitionTimeGet targetAddr:" + _addr + ", unitIndex:" + unitIndex);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().lightDefaultTransitionTimeGet(_bs, unitIndex);
        }
    }

    /**
     * @brief 默认延时
     */
    @ReactMethod
    public void lightDefaultTransitionTimeSet(final ReadableArray _addr, int unitIndex, int time, int type) {
        // time stays an int and type becomes a byte.
        Log.d(TAG, "lightDefaultTransitionTimeSet targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", time:" + time + ", ackType:" + type);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().lightDefaultTransitionTimeSet(_bs, unitIndex, time, (byte) type);
        }
    }

    /**
     * @brief 分组默认延时
     */
    @ReactMethod
    public void lightDefaultTransitionTimeSetGroup(int groupId, int time, int type) {
        // Group form of lightDefaultTransitionTimeSet.
        Log.d(TAG, "lightDefaultTransitionTimeSetGroup groupId:" + groupId + ", time:" + time + ", ackType:" + type);
        MeshService.getInstance().lightDefaultTransitionTimeSetGroup((byte) groupId, time, (byte) type);
    }

    /**
     * @brief 获取亮度范围
     */
    @ReactMethod
    public void lightLevelRangeGet(final ReadableArray _addr, int unitIndex) {
        // Reads the level range of one unit.
        Log.d(TAG, "lightLevelRangeGet targetAddr:" + _addr + ", unitIndex:" + unitIndex);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().lightLevelRangeGet(_bs, unitIndex);
        }
    }

    /**
     * @brief 设置亮度范围
     */
    @ReactMethod
    public void lightLevelRangeSet(final ReadableArray _addr, int unitIndex, int minLevel, int maxLevel, int type) {
        // Both bounds are narrowed to short, so a maxLevel of 65535 is sent as -1 with all 16 bits
        // set.
        Log.d(TAG, "lightLevelRangeSet targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", min:"
                + minLevel + ", max:" + maxLevel + ", ackType:" + type);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().lightLevelRangeSet(_bs, unitIndex, (short) minLevel, (short) maxLevel, (byte) type);
        }
    }

    /**
     * @brief 设置分组亮度范围
     */
    @ReactMethod
    public void lightLevelRangeSetGroup(int groupId, int minLevel, int maxLevel, int type) {
        // Group form with the same short narrowing of both bounds.
        Log.d(TAG, "lightLevelRangeSetGroup groupId:" + groupId + ", min:" + minLevel + ", max:" + maxLevel + ", ackType:" + type);
        MeshService.getInstance().lightLevelRangeSetGroup((byte) groupId, (short) minLevel, (short) maxLevel, (byte) type);
    }

    /**
     * @brief 设置调光
     */
    @ReactMethod
    public void levelSet(final ReadableArray _addr, int unitIndex, int brightness, int transitionTime, int delay, int type) {
        // brightness is narrowed to short, which keeps the low 16 bits: 40000 becomes -25536 with
        // the same bit pattern. Timings stay ints.
        Log.d(TAG, "levelSet targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", level:" + brightness
                + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + type);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().levelSet(_bs, unitIndex, (short) brightness, transitionTime, delay, (byte) type);
        }
    }

    /**
     * @brief 设置分组调光
     */
    @ReactMethod
    public void levelSetGroup(int groupId, int brightness, int transitionTime, int delay, int type) {
        // Group form of levelSet with the same narrowing.
        Log.d(TAG, "levelSetGroup groupId:" + groupId + ", level:" + brightness + ", transitionTime:" + transitionTime
                + ", delay:" + delay + ", ackType:" + type);
        MeshService.getInstance().levelSetGroup((byte) groupId, (short) brightness, transitionTime, delay, (byte) type);
    }

    /**
     * @brief 设置ctl
     */
    @ReactMethod
    public void ctlSet(final ReadableArray _addr, int unitIndex, int brightness, int temp, int delayUv, int transitionTime, int delay, int type) {
        // Lightness, temperature and deltaUv are each narrowed to short, so negative deltaUv
        // values keep their sign, and transitionTime and delay pass as ints. The parameter named
        // delayUv carries deltaUv, as the log line shows.
        Log.d(TAG, "ctlSet targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", lightness:" + brightness +
                ", temperature:" + temp + ", deltaUv:" + delayUv + ", transitionTime:" + transitionTime
                + ", delay:" + delay + ", ackType:" + type);

        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().ctlSet(_bs, unitIndex, (short) brightness, (short) temp, (short) delayUv, transitionTime, delay, (byte) type);
        }
    }

    /**
     * @brief 设置分组ctl
     */
    @ReactMethod
    public void ctlSetGroup(int groupId, int brightness, int temp, int delayUv, int transitionTime, int delay, int type) {
        // Group form of ctlSet.
        Log.d(TAG, "ctlSetGroup groupId:" + groupId + ", lightness:" + brightness + ", temperature:" + temp
                + ", deltaUv:" + delayUv + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + type);

        MeshService.getInstance().ctlSetGroup((byte) groupId, (short) brightness, (short) temp, (short) delayUv, transitionTime, delay, (byte) type);
    }

    /**
     * @brief 设置ctl all
     */
    @ReactMethod
    public void ctlSetAll(int unitIndex, int brightness, int temp, int delayUv, int transitionTime, int delay, int type) {
        // Sends ctlSet to MeshService.broadcast_addr instead of a caller-supplied address, so
        // every node receives it for the given unit index.
        Log.d(TAG, "ctlSetAll unitIndex:" + unitIndex + ", lightness:" + brightness + ", temperature:" + temp
                + ", deltaUv:" + delayUv + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + type);

        MeshService.getInstance().ctlSet(MeshService.broadcast_addr, unitIndex, (short) brightness, (short) temp, (short) delayUv, transitionTime, delay, (byte) type);
    }

    /**
     * @brief 设置hsl
     */
    @ReactMethod
    public void hslSet(final ReadableArray _addr, int unitIndex, int brightness, int hue, int saturation, int type) {
        // Lightness, hue and saturation are narrowed to short; unlike ctlSet there is no
        // transition time or delay.
        Log.d(TAG, "hslSet targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", lightness:" + brightness + ", hue:" + hue + ", saturation:" + saturation + ", ackType:" + type);

        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().hslSet(_bs, unitIndex, (short) brightness, (short) hue, (short) saturation, (byte) type);
        }
    }

    /**
     * @brief 设置分组hsl
     */
    @ReactMethod
    public void hslSetGroup(int groupId, int brightness, int hue, int saturation, int type) {
        // Group form of hslSet.
        Log.d(TAG, "hslSetGroup groupId:" + groupId + ", lightness:" + brightness + ", hue:" + hue + ", saturation:" + saturation + ", ackType:" + type);
        MeshService.getInstance().hslSetGroup((byte) groupId, (short) brightness, (short) hue, (short) saturation, (byte) type);
    }

    /**
     * @brief 设置hsl all
     */
    @ReactMethod
    public void hslSetAll(int unitIndex, int brightness, int hue, int saturation, int type) {
        // Sends hslSet to the broadcast address, so all nodes receive it.
        Log.d(TAG, "hslSetAll unitIndex:" + unitIndex + ", hue:" + hue + ", saturation:" + saturation + ", ackType:" + type);
        MeshService.getInstance().hslSet(MeshService.broadcast_addr, unitIndex, (short) brightness, (short) hue, (short) saturation, (byte) type);
    }

    /**
     * @brief 相应场景号
     */
    @ReactMethod
    public void sceneRecall(final ReadableArray _addr, int unitIndex, int sceneId, int transitionTime, int delay, int type) {
        // Only the scene id and ack type are narrowed to byte; timings pass as ints.
        Log.d(TAG, "sceneRecall targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", sceneId:" + sceneId + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + type);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().sceneRecall(_bs, unitIndex, (byte) sceneId, transitionTime, delay, (byte) type);
        }
    }

    /**
     * @brief 获取本地存储所有分组名称
     */
    @ReactMethod
    public void groupNameManagementGet(String meshid) {
        // An empty meshid returns with no event. Otherwise the id is converted to the hex key and
        // the stored names are sent as JSON under "groupNameManagementGet"; a null lookup result
        // is sent as the text "null". A non-numeric meshid throws NumberFormatException.
        Log.d(TAG, "groupNameManagementGet homeId:" + meshid);
        if (meshid.equals("")) return;
        GroupNameManagement.MeshGroupNameInfo tmp = MeshService.getInstance().groupNameManagementGet(Util.byte2HexStr(BleUtil.int2byte(Integer.parseInt(meshid))));

        Gson gson = new Gson();
        String jsonData = gson.toJson(tmp);
        Log.d(TAG, "groupNameManagementGet:" + "tmp：" + tmp);
        sendEventStr("groupNameManagementGet", jsonData);
    }

    /**
     * @brief 设置主网名称
     */
    @ReactMethod
    public void meshNameSetAll(final String _name) {
        Log.d(TAG, "meshNameSetAll name:" + _name);
        // Prefixes "m_" before converting with Util.toUtf8, so "Home" is sent as the bytes of
        // "m_Home". It goes to the broadcast address with ack type 0.
        MeshService.getInstance().meshNameSet(MeshService.broadcast_addr, Util.toUtf8("m_" + _name), (byte) 0);
    }

    /**
     * @brief 设置分组名称
     */
    @ReactMethod
    public void groupNameSetAll(int groupId, int version, final String _name) {
        Log.d(TAG, "groupNameSetAll groupId:" + groupId + ", version:" + version + ", name:" + _name);
        // Broadcasts a group name with ack type 0. groupId is cut to a byte and version to a
        // short; getNextGroupNameVersion supplies the next version.
        MeshService.getInstance().groupNameSet(MeshService.broadcast_addr, (byte) groupId, (short) version, Util.toUtf8(_name), (byte) 0);
    }

    /**
     * @brief getNextGroupNameVersion
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getNextGroupNameVersion(int groudId) {
        // Synchronous: returns the next version number as a decimal string.
        return String.valueOf(GroupNameManagement.getInstance().getNextGroupNameVersion(groudId));
    }

    /**
     * @brief getCurrentGroupNameVersion
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getCurrentGroupNameVersion(int groudId) {
        // Synchronous: returns the stored version as a decimal string.
        return String.valueOf(GroupNameManagement.getInstance().getCurrentGroupNameVersion(groudId));
    }

    /**
     * @brief needGroupNameUpdate
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String needGroupNameUpdate() {
        // Synchronous: returns "1" when the management object reports pending name updates,
        // otherwise "0".
        boolean tmp = GroupNameManagement.getInstance().needGroupNameUpdate();
        Log.d(TAG, "needGroupNameUpdate: " + tmp);
        return tmp ? "1" : "0";
    }

    /**
     * @brief startGroupNameUpdate
     */
    @ReactMethod
    public void startGroupNameUpdate() {
        Log.d(TAG, "startGroupNameUpdate");
        // Starts the update that needGroupNameUpdate reports on; nothing is returned to
        // JavaScript.
        GroupNameManagement.getInstance().startGroupNameUpdate();
    }

    /**
     * @brief 删除本地无用分组名称
     */
    @ReactMethod
    public void clearMeshGroupNameInfo(String meshid) {
        Log.d(TAG, "clearMeshGroupNameInfo homeid:" + meshid);
        // Uses the same decimal-to-hex key conversion as groupNameManagementGet, so both address
        // the same stored entry.
        GroupNameManagement.getInstance().clearMeshGroupNameInfo(Util.byte2HexStr(BleUtil.int2byte(Integer.parseInt(meshid))));
    }

    /**
     * @brief 设置设备名称
     */
    @ReactMethod
    public void deviceNameSet(final ReadableArray _addrss, final String _devName) {
        Log.d(TAG, "deviceNameSet targetAddr:" + _addrss + ", name:" + _devName);
        // The name goes through Util.toUtf8 and is sent with ack type 2.
        if (_addrss != null && _addrss.size() >= 1) {
            byte[] _bs = new byte[_addrss.size()];
            for (int i = 0; i < _addrss.size(); i++) {
                _bs[i] = (byte) (_addrss.getInt(i) & 0xFF);
            }
            MeshService.getInstance().deviceNameSet(_bs, Util.toUtf8(_devName), (byte) 2);
        }
    }

    /**
     * @brief 获取APP版本号
     */
    @ReactMethod
    public void getVersion() {
        Log.d(TAG, "getVersion:");
        // Sends the installed versionName under "version"; if the package lookup fails the event
        // carries null.
        this.sendEventStr("version", getAPPVersionCodeFromAPP(MainApplication.getContext()));
    }

    public static String getAPPVersionCodeFromAPP(Context context) {
        // Returns the versionName from PackageManager for this app's own package, or null when
        // NameNotFoundException is caught.
        String appVersionName = null;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersionName = info.versionName;
            int versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    /**
     * @brief 设置设备开关
     */
    @ReactMethod
    public void setDeviceOnOff(final String _mac, int unitIndex, int _on) {
        Log.d(TAG, "setDeviceOnOff publicAddr:" + _mac + ", unitIndex:" + unitIndex + ", onoff:" + _on);
        // This and the next three setDevice* methods address a device by its MAC string instead of
        // a byte address; only the on/off value here is narrowed to byte.
        MeshService.getInstance().setDeviceOnoff(_mac, unitIndex, (byte) _on);
    }

    /**
     * @brief 设置设备亮度
     */
    @ReactMethod
    public void setDeviceLevel(final String _mac, int unitIndex, int _level) {
        Log.d(TAG, "setDeviceLevel publicAddr:" + _mac + ", unitIndex:" + unitIndex + ", level:" + _level);
        // The level passes through as an int.
        MeshService.getInstance().setDeviceLevel(_mac, unitIndex, _level);
    }

    /**
     * @brief 设置设备ctl
     */
    @ReactMethod
    public void setDeviceCtl(final String _mac, int unitIndex, int _brightness, int _temp, int _deltaUv) {
        Log.d(TAG, "setDeviceCtl publicAddr:" + _mac + ", unitIndex:" + unitIndex + ", lightness:" + _brightness
                + ", temperature:" + _temp + ", deltaUv:" + _deltaUv);
        // All three colour values pass as ints, unlike ctlSet, which narrows them to short.
        MeshService.getInstance().setDeviceCtl(_mac, unitIndex, _brightness, _temp, _deltaUv);
    }

    /**
     * @brief 设置设备hsl
     */
    @ReactMethod
    public void setDeviceHsl(final String _mac, int unitIndex, int brightness, int hue, int saturation) {
        Log.d(TAG, "setDeviceHsl publicAddr:" + _mac + ", unitIndex:" + unitIndex
                + ", lightness:" + brightness + ", hue:" + hue + ", saturation:" + saturation);
        // Hue, saturation and lightness pass as ints to the MAC-keyed setter.
        MeshService.getInstance().setDeviceHsl(_mac, unitIndex, brightness, hue, saturation);
    }

    @ReactMethod
    public void getIpInfo(final ReadableArray _bs) {
        // IP requests go through MeshFunc rather than MeshService. Nothing is sent without an
        // address.
        Log.d(TAG, "getIpInfo targetAddr:" + _bs);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            MeshFunc.getInstance().getIpInfo(_data);
        }

    }

    @ReactMethod
    public void getIpSetting(final ReadableArray _bs) {
        // Reads the IP setting of the addressed device.
        Log.d(TAG, "getIpSetting targetAddr:" + _bs);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            MeshFunc.getInstance().getIpSetting(_data);
        }
    }

    @ReactMethod
    public void setIpDHCP(final ReadableArray _bs, int _num) {
        // _num is narrowed to byte before being passed with the address.
        Log.d(TAG, "setIpDHCP targetAddr:" + _bs);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            MeshFunc.getInstance().setIpDHCP(_data, (byte) _num);
        }
    }

    @ReactMethod
    public void setIpStatic(final ReadableArray _bs, final ReadableArray arry, int _num) {

        // The IP bytes are optional: an empty or null arry is passed as null. _num is narrowed to
        // byte.
        Log.d(TAG, "setIpStatic targetAddr:" + _bs + ", ip:" + arry + ",mode" + _num);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            byte[] _data2 = null;
            if (arry != null && arry.size() > 0) {
                _data2 = new byte[arry.size()];
                for (int i = 0; i < arry.size(); i++) {
                    _data2[i] = (byte) (arry.getInt(i) & 0xFF);
                }
            }
            MeshFunc.getInstance().setIpStatic(_data, _data2, (byte) _num);
        }
    }

    @ReactMethod
    public void plTest(String a, String b) {
        // Test logger: it logs the two strings concatenated, then a value taken from a fixed
        // address string read as an int, widened to unsigned with 0xFFFFFFFFL, and reduced to its
        // last eight decimal digits with % 100000000L.
        Log.w(TAG, a + b);
        Log.w(TAG, "onCreate " + (Util.byte2int(Util.hexStringToBytesInv("F0:AC:D7:60:12:04")) & 0xFFFFFFFFL) % 100000000L);
        MyLog.e(TAG + a, b);
    }

    /**
     * Logs long text at error level in pieces, because a single Log call truncates long messages.
     * A null or empty tag or message logs nothing. The parameter TAG hides the class's TAG inside
     * this method.
     */
    public void loge(String TAG, String str) {
        if (TAG == null || TAG.length() == 0
                || str == null || str.length() == 0)
            return;
        // Splits at 3 * 1024 = 3072 characters: a 7000-character message prints as 3072, 3072 and
        // then the remaining 856 characters.
        int segmentSize = 3 * 1024;
        long length = str.length();
        if (length <= segmentSize) {// 长度小于等于限制直接打印
            Log.e(TAG, str);
        } else {
            while (str.length() > segmentSize) {// 循环分段打印日志
                String logContent = str.substring(0, segmentSize);
                str = str.substring(segmentSize);
                Log.e(TAG, logContent);
            }
            Log.e(TAG, str);// 打印剩余日志
        }
    }

    /**
     * @brief 后台二次开发配网接口
     */
    @ReactMethod
    public void phoneInMesh(final ReadableArray _tagets, int unitIndex, int _ackType) {
        // The third argument, logged as duration, is passed as an int without narrowing.
        Log.d(TAG, "phoneInMesh targetAddr:" + _tagets + ", unitIndex:" + unitIndex + ", duration:" + _ackType);
        if (_tagets != null && _tagets.size() >= 1) {
            byte[] _bs = new byte[_tagets.size()];
            for (int i = 0; i < _tagets.size(); i++) {
                _bs[i] = (byte) (_tagets.getInt(i) & 0xFF);
            }
            MeshService.getInstance().phoneInMesh(_bs, unitIndex, _ackType);
        }
    }

    /**
     * @brief otaUpdate
     */
    @ReactMethod
    public void otaUpdate(String filePath, String fileName, int type) {
        // Needs a prior connect call, since the upgrader is built for mDeviceAddress, and a
        // current Activity. filePath and fileName are joined without a separator, so "/x/ota/" +
        // "fw.bin" works and "/x/ota" + "fw.bin" does not. Progress and finish callbacks both
        // reach JavaScript as "onOtaStatus" JSON.
        Log.d(TAG, "otaUpdate filePath:" + filePath + ", fileName:" + fileName);
        // A one-element array lets the anonymous callback store the finish status, since a local
        // int could not be assigned from inside it.
        final int[] resId = {0};
        mOtaUpgrader = new OtaUpgrader(this.getCurrentActivity().getBaseContext(), mDeviceAddress, new OtaUpgrader.Callback() {
            @Override
            public void onFinish(int status) {
                resId[0] = status;
                // Status 0 stops the upgrader. Every finish, successful or not, goes to JS as
                // "onOtaStatus" with the status and zero progress.
                if (status == OtaUpgrader.STATUS_SUCCESS) {
                    if (mOtaUpgrader != null) {
                        mOtaUpgrader.stop();
                    }
                } else {
                    if (status == OtaUpgrader.STATUS_TIMEOUT) {
                        Log.d(TAG, "STATUS_TIMEOUT");
                    }
                }
                OtaStatus tmp = new OtaStatus(status, 0, 0, mMaxProgress);
                Gson gson = new Gson();
                String jsonData = gson.toJson(tmp);
                sendEventStr("onOtaStatus", jsonData);

            }

            @Override
            public void onProgress(int realSize, int percent) {
                Log.d(TAG, "===@@@ realSize: " + realSize + " precent: " + percent);

                if (100 == percent) {
                    Log.d(TAG, "@@@@!!!! update success! cancel connection.");
                }
                // Progress events use status 16 with the percent and byte count, and carry
                // mMaxProgress, which was read before start.
                OtaStatus tmp = new OtaStatus(16, percent, realSize, mMaxProgress);
                Gson gson = new Gson();
                String jsonData = gson.toJson(tmp);
                sendEventStr("onOtaStatus", jsonData);
            }
        });

        mOtaUpgrader.setPatchFilePath(filePath + fileName, type);
        // The size is read after setPatchFilePath and before start, so the callbacks see the size
        // of this patch.
        mMaxProgress = mOtaUpgrader.getPatchSize();
        Log.d(TAG, "=== mMaxProgress: " + mMaxProgress);
        mOtaUpgrader.start(true);
    }

    @ReactMethod
    public void otaStop() {
        Log.d(TAG, "otaStop:");
        // Stops the current upgrader if there is one; with none, the call does nothing.
        if (mOtaUpgrader != null) {
            mOtaUpgrader.stop();
        }

    }

    /**
     * @brief mac
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getPhoneMac() {

        // Synchronous: looks for the interface named wlan0 and returns its hardware address as
        // colon-separated upper-case hex. It returns "" when that interface reports no address,
        // and the fixed fallback string when no interface matches or enumeration throws.
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                final StringBuilder sb = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X on a byte prints it unsigned in two digits, so 0x0A gives "0A:" and
                    // (byte) -1 gives "FF:".
                    sb.append(String.format("%02X:", b));
                }

                // Drops the trailing colon: "02:1A:" becomes "02:1A".
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }

                Log.d(TAG, "getPhoneMac: " + sb.toString());
                return sb.toString();
            }
        } catch (Exception ex) {
        }

        return "02:00:00:00:00:00";

    }


    /**
     * @brief 退出设备
     */
    @ReactMethod
    public void exitDevice(final ReadableArray _addr) {
        // Passes the converted address to exitDevice; nothing is sent without address bytes.
        Log.d(TAG, "exitDevice targetAddr:" + _addr);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().exitDevice(_bs);
        }
    }

    /**
     * @brief 直接通过mac连接设备
     */
    @ReactMethod
    public void exitDeviceTouch(final ReadableArray _mac) {
        // Converts the address bytes to a Bluetooth address string with byte2BtAddr, then connects
        // directly with the connected-mode write characteristics. isTouch is set right after
        // connect is called, without waiting for the link to come up.
        Log.d(TAG, "exitDeviceTouch targetAddr:" + _mac);

        if (_mac != null && _mac.size() >= 1) {
            byte[] _bs = new byte[_mac.size()];
            for (int i = 0; i < _mac.size(); i++) {
                _bs[i] = (byte) (_mac.getInt(i) & 0xFF);
            }

            final ArrayList<UUID> specificWriteCharacteristics = new ArrayList<>();
            final ArrayList<UUID> specificNotifyCharacteristics = new ArrayList<>();

            final ArrayList<UUID> semidtianNotifyCharacteristics = new ArrayList<>();


            final String btMac = Util.byte2BtAddr(_bs,0,_bs.length);

            specificWriteCharacteristics.add(CONNECTED_UUID_WRITE);
            specificWriteCharacteristics.add(CONNECTED_LOGIN_UUID_WRITE);
            specificNotifyCharacteristics.add(CONNECTED_UUID_WRITE);

            BluetoothDevice bd = PlBleService.getInstance().getDevice(btMac);
            PlBleService.getInstance().connect(bd, BLE_MTU_SIZE, specificWriteCharacteristics, specificNotifyCharacteristics, semidtianNotifyCharacteristics);
            MainActivity.isTouch = true;
        }
    }

    /**
     * @brief get传感器数据
     */
    @ReactMethod
    public void sensorDataGet(final ReadableArray _addr, int unitIndex, int settingPro) {
        // The sensor property is narrowed to byte; the readings come back through the library.
        Log.d(TAG, "sensorDataGet targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", sensorProperty:" + settingPro);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().sensorDataGet(_bs, unitIndex, (byte) settingPro);
        }
    }

    /**
     * @brief 标准亮度范围get
     */
    @ReactMethod
    public void configLightnessRangeGet(final ReadableArray _bs, int unitIndex) {
        // Reads the configured lightness range of one unit.
        Log.d(TAG, "configLightnessRangeGet targetAddr:" + _bs + ", unitIndex:" + unitIndex);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            MeshService.getInstance().configLightnessRangeGet(_data, unitIndex);
        }
    }

    /**
     * @brief 标准亮度范围set
     */
    @ReactMethod
    public void configLightnessRangeSet(final ReadableArray _bs, int unitIndex, int minLightness, int maxLightness, int type) {
        // Both bounds are narrowed to short, so values above 32767 wrap to negative numbers with
        // the same bits.
        Log.d(TAG, "configLightnessRangeSet targetAddr:" + _bs + ", unitIndex:" + unitIndex
                + ", min:" + minLightness + ", max:" + maxLightness + ", ackType:" + type);

        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            MeshService.getInstance().configLightnessRangeSet(_data, unitIndex, (short) minLightness, (short) maxLightness, (byte) type);
        }
    }

    /**
     * @brief 分组标准亮度范围set
     */
    @ReactMethod
    public void configLightnessRangeSetGroup(int _groupId, int minLightness, int maxLightness, int type) {
        // Group form of configLightnessRangeSet.
        Log.d(TAG, "configLightnessRangeSetGroup groupId:" + _groupId + ", min:" + minLightness
                + ", max:" + maxLightness + ", ackType:" + type);
        MeshService.getInstance().configLightnessRangeSetGroup((byte) _groupId, (short) minLightness, (short) maxLightness, (byte) type);
    }

    /**
     * @brief beacon设置
     */
    @ReactMethod
    public void beaconConfig(final ReadableArray _bs, int _interval, int _pwrLevel, final ReadableArray arry) {
        // Sends only when both the address and the advertising data have at least one byte. The
        // interval is narrowed to short and the power level to byte.
        Log.d(TAG, "beaconConfig targetAddr:" + _bs + ", interval:" + _interval + ", powerLevel:" + _pwrLevel + ", advData:" + arry);
        if (_bs != null && _bs.size() >= 1 && arry != null && arry.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            byte[] _data2 = new byte[arry.size()];
            for (int i = 0; i < arry.size(); i++) {
                _data2[i] = (byte) (arry.getInt(i) & 0xFF);
            }
            MeshService.getInstance().API_beacon_config(_data, (short) _interval, (byte) _pwrLevel, _data2);
        }
    }

    /**
     * @brief 低功耗beacon
     */
    @ReactMethod
    public void beaconStart(final ReadableArray _bs, int mode) {
        // The mode is narrowed to byte before the start command.
        Log.d(TAG, "beaconStart targetAddr:" + _bs + ", mode:" + mode);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            MeshService.getInstance().API_beacon_start(_data, (byte) mode);
        }
    }

    /**
     * @brief 检查beacon
     */
    @ReactMethod
    public void beaconCheck(final ReadableArray _bs) {
        // Sends a beacon check to the addressed device.
        Log.d(TAG, "beaconCheck targetAddr:" + _bs);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            MeshService.getInstance().API_beacon_check(_data);
        }
    }

    /**
     * @brief 通过mac连接
     */
    @ReactMethod
    public void connect(String mac, String type) {
        // Returns silently unless mac contains ':', type is non-empty and the BLE service instance
        // exists. It then connects with the upgrade and connected-mode characteristics.
        // mDeviceAddress is stored only after connect is called, for otaUpdate.
        Log.d(TAG, "connect:" + mac + ", type:" + type);
        if (mac == null
                || !mac.contains(":")
                || type == null || type.equals("")
                || PlBleService.getInstance() == null) return;

        final ArrayList<UUID> specificWriteCharacteristics = new ArrayList<>();
        final ArrayList<UUID> specificNotifyCharacteristics = new ArrayList<>();
        final ArrayList<UUID> semidtianNotifyCharacteristics = new ArrayList<>();


        specificWriteCharacteristics.add(UUID_TIGER_UPGRADE_DATA);
        specificWriteCharacteristics.add(UUID_TIGER_UPGRADE_CMD);
        specificWriteCharacteristics.add(UUID_RABBIT_UPGRADE_DATA);
        specificWriteCharacteristics.add(UUID_RABBIT_UPGRADE_CMD);
        specificWriteCharacteristics.add(CONNECTED_UUID_WRITE);

        specificNotifyCharacteristics.add(UUID_TIGER_UPGRADE_CMD);
        specificNotifyCharacteristics.add(UUID_RABBIT_UPGRADE_CMD);
        specificNotifyCharacteristics.add(CONNECTED_UUID_WRITE);

        semidtianNotifyCharacteristics.add(UUID_TIGER_UPGRADE_FW_INFO);
        semidtianNotifyCharacteristics.add(UUID_RABBIT_UPGRADE_FW_INFO);


        BluetoothDevice bd = PlBleService.getInstance().getDevice(mac);
        PlBleService.getInstance().connect(bd, BLE_MTU_SIZE, specificWriteCharacteristics, specificNotifyCharacteristics, semidtianNotifyCharacteristics);
        mDeviceAddress = mac;
    }

    /**
     * @brief 通过mac断开连接
     */
    @ReactMethod
    public void disconnect(String mac) {
        // isTouch is cleared even when the service is missing. The disconnect acts on
        // PlBleService's current link, and the mac argument is not passed on.
        Log.d(TAG, "disconnect:" + mac);
        MainActivity.isTouch = false;
        if (PlBleService.getInstance() == null) return;
        PlBleService.getInstance().disconnect();
    }

    /**
     * @brief sendPacket
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public int sendPacket(final ReadableArray data, int reserve, boolean status, String serv, String chara) {
        // Synchronous: returns PlBleService's result code, or PL_BT_ERR when data is empty or serv
        // or chara is null. UUID.fromString throws IllegalArgumentException for a malformed
        // service or characteristic string.
        Log.d(TAG, " sendPacket:" + data + ", delay:" + reserve + ", no_response:" + status + ", serv:" + serv + ", chara:" + chara);
        if (data != null && data.size() >= 1 && serv != null && chara != null) {
            byte[] _data = null;
            if (data != null && data.size() > 0) {
                _data = new byte[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    _data[i] = (byte) (data.getInt(i) & 0xFF);
                }
            }
            UUID _serv = UUID.fromString(serv);
            UUID _chara = UUID.fromString(chara);


            return PlBleService.getInstance().sendPacket(_data, reserve, status, _serv, _chara);
        }
        return com.ralrirex.ble.lib.Util.PL_BT_ERR;
    }

    /**
     * @brief ping
     */
    @ReactMethod
    public void ping(final ReadableArray arr) {
        // Uses the single-argument ping overload, with no type or delay.
        Log.d(TAG, "ping:" + arr);
        if (arr != null && arr.size() >= 1) {
            byte[] _data = new byte[arr.size()];
            for (int i = 0; i < arr.size(); i++) {
                _data[i] = (byte) (arr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().ping(_data);
        }
    }

    /**
     * @brief ping
     */
    @ReactMethod
    public void pingDelay(final ReadableArray arr, int sig, int delay) {
        // The type is narrowed to byte and the delay to short, so 40000 ms arrives as -25536.
        Log.d(TAG, "pingDelay:" + arr + ", type:" + sig + ", delay:" + delay);
        if (arr != null && arr.size() >= 1) {
            byte[] _data = new byte[arr.size()];
            for (int i = 0; i < arr.size(); i++) {
                _data[i] = (byte) (arr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().ping(_data, (byte) sig, (short) delay);
        }
    }

    /**
     * @brief 分组设置设备开关
     */
    @ReactMethod
    public void setGroupOnoff(int groupId, int state) {
        // The group id stays an int here, unlike most group calls, which cut it to a byte; only
        // the state is narrowed.
        Log.d(TAG, "setGroupOnoff groupId:" + groupId + ", onoff:" + state);
        MeshService.getInstance().setGroupOnoff(groupId, (byte) state);
    }

    /**
     * @brief 设置指纹开关
     */
    @ReactMethod
    public void setFingerEnable(int enable) {
        // Only 1 enables; 0, 2 or any other value disables.
        Log.d(TAG, "setFingerEnable:" + enable);
        MeshService.getInstance().apiSetFingerPrintEnable(enable == 1 ? true : false);
    }

    /**
     * @brief 清理指纹库
     */
    @ReactMethod
    public void clearFingerPrint(String strHomeid) {
        // The home id is converted the same way as for group names, so a non-numeric string throws
        // NumberFormatException.
        Log.d(TAG, "clearFingerPrint:" + strHomeid);
        byte[] homeid = BleUtil.int2byte(Integer.parseInt(strHomeid));
        MeshService.getInstance().apiClearFingerPrint(Util.byte2HexStr(homeid));
    }

    /**
     * @brief 分组ping
     */
    @ReactMethod
    public void pingGroup(int signal) {
        // The single argument is passed as the signal byte to the one-argument pingGroup overload;
        // no group id is given.
        Log.d(TAG, "pingGroup:" + signal);
        MeshService.getInstance().pingGroup((byte) signal);
    }

    /**
     * @brief 分组ping延时
     */
    @ReactMethod
    public void pingGroupDelay(int groupId, int sig, int delay) {
        // The three-argument overload: group id and signal as bytes, delay as short.
        Log.d(TAG, "pingGroupDelay:" + groupId + ", type:" + sig + ", delay:" + delay);
        MeshService.getInstance().pingGroup((byte) groupId, (byte) sig, (short) delay);
    }

    /**
     * @brief 初始化本地网络分组名称
     */
    @ReactMethod
    public void initMeshGroupNameInfo(String meshid, final ReadableArray infos) {
        // Each element must be a map with groupId, name and version keys. It returns early when
        // the list is empty or meshid is "". The list then replaces or sets the stored info under
        // the hex key built from meshid.
        Log.d(TAG, "initMeshGroupNameInfo homeId:" + meshid + ", groupNameList:" + infos);
        if (infos.size() <= 0 || meshid.equals("")) return;
        List<GroupNameManagement.GroupNameInfo> groupNameInfos = new ArrayList();
        for (int i = 0; i < infos.size(); i++) {
            GroupNameManagement.GroupNameInfo tmp = new GroupNameManagement.GroupNameInfo();
            tmp.groupId = infos.getMap(i).getInt("groupId");
            tmp.name = infos.getMap(i).getString("name");
            tmp.version = infos.getMap(i).getInt("version");

            groupNameInfos.add(tmp);
        }
        GroupNameManagement.getInstance().initMeshGroupNameInfo(Util.byte2HexStr(BleUtil.int2byte(Integer.parseInt(meshid))), groupNameInfos);
    }

    /**
     * @brief 分组设置sensor
     */
    @ReactMethod
    public void sensorSettingSensitivitySetGroup(int _groupId, int property, int sensitivity, int ackType) {
        // The group id and property are narrowed to byte and the sensitivity to short.
        Log.d(TAG, "sensorSettingSensitivitySetGroup groupId:" + _groupId + ", sensorProperty:" + property + ", sensitivity:" + sensitivity + ", ackType:" + ackType);
        MeshService.getInstance().sensorSettingSensitivitySetGroup((byte) _groupId, (byte) property, (short) sensitivity, (byte) ackType);
    }

    /**
     * @brief 更改sensor开关
     */
    @ReactMethod
    public void sensorSettingOnoffSet(final ReadableArray _bs, int unitIndex, int property, int onoff, int ackType) {
        // Only onoff == 1 switches the sensor on; 2 or any other value sends false.
        Log.d(TAG, "sensorSettingOnoffSet: "+_bs+", unitIndex:"+unitIndex+", sensorProperty:"+property+", onoff:"+onoff+", ackType:"+ackType);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            MeshService.getInstance().sensorSettingOnoffSet(_data, unitIndex,(byte)property,1==onoff?true:false, (byte) ackType);
        }

    }

    /**
     * @brief 更改分组sensor开关
     */
    @ReactMethod
    public void sensorSettingOnoffSetGroup(int groupId, int property, int onoff, int ackType) {
        // Group form with the same rule: only 1 means on.
        Log.d(TAG, "sensorSettingOnoffSetGroup groupId:" + groupId + ", sensorProperty:" + property+ ", onoff:" + onoff + ", ackType:" + ackType);
        MeshService.getInstance().sensorSettingOnoffSetGroup((byte) groupId, (byte) property,1==onoff?true:false, (byte) ackType);
    }

    @ReactMethod
    public void setDeviceSceneToggle(final String _mac,int _index,  int sceneToggle) {
        // sceneToggle is narrowed to short before being stored for the MAC and unit.
        Log.d(TAG, "setDeviceSceneToggle publicAddr:" + _mac  + ", unitIndex:" + _index + ", sceneToggle:" + sceneToggle);

        MeshService.getInstance().setDeviceSceneToggle(_mac, _index, (short) sceneToggle);
    }

    @ReactMethod
    public void sceneToggle(final ReadableArray _addr, int unitIndex, int sceneId, int tm, int delay,
                            int ackType) {

        // The scene id and ack type become bytes; the timings pass as ints.
        Log.d(TAG, "sceneToggle targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", sceneId:" + sceneId + ", transitionTime:" + tm + ", delay:" + delay + ", ackType:" + ackType);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().sceneToggle(_bs, unitIndex, (byte) sceneId, tm, delay, (byte) ackType);
        }
    }

    @ReactMethod
    public void sceneToggleGroup(int groupId, int sceneId, int tm, int delay,
                            int ackType) {
        // Group form of sceneToggle.
        Log.d(TAG, "sceneToggleGroup groupId:" + groupId + ", sceneId:" + sceneId + ", transitionTime:" + tm + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().sceneToggleGroup((byte)groupId, (byte) sceneId, tm, delay, (byte) ackType);

    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getDeviceSceneToggle(final String _mac, int index) {
        // Synchronous: returns the stored toggle value for the MAC and unit as a decimal string.
        int tm =MeshService.getInstance().getDeviceSceneToggle(_mac,index);
        Log.d(TAG, "getDeviceSceneToggle publicAddr:" + _mac + ", unitIndex:" + index + ", result:" + tm);
        return String.valueOf(tm);
    }

    /**
     * @brief lowPowerGoSleep
     */
    @ReactMethod
    public void lowPowerGoSleep(final ReadableArray _addr,  int time) {
        // time is the sleep length in seconds according to the log label, and is passed as an int.
        Log.d(TAG, "lowPowerGoSleep targetAddr:" + _addr  + ", seconds:" + time);

        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().lowPowerGoSleep(_bs, time);
        }
    }

    /**
     * @brief sceneAddWithParameter
     */
    @ReactMethod
    public void sceneAddWithParameter(final ReadableArray _addr, int unitIndex, int sceneId, int sceneFlag, final ReadableArray _date,
                                      int tm, int delay, int ackType) {
        // The parameter bytes are optional and sent as null when empty. sceneFlag stays an int,
        // while the delay is narrowed to short.
        Log.d(TAG, "sceneAddWithParameter targetAddr:" + _addr + ", sceneId:" + sceneId
                + ", func:" + sceneFlag + ", para:" + _date + ", transitionTime:" + tm + ", delay:" + delay + ", ackType:" + ackType);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            byte[] _data = null;
            if (_date != null && _date.size() > 0) {
                _data = new byte[_date.size()];
                for (int i = 0; i < _date.size(); i++) {
                    _data[i] = (byte) (_date.getInt(i) & 0xFF);
                }
            }
            MeshService.getInstance().sceneAddWithParameter(_bs, unitIndex, (byte) sceneId, sceneFlag, _data, tm, (short) delay, (byte) ackType);
        }
    }

    /**
     * @brief sceneAddWithParameter
     */
    @ReactMethod
    public void sceneAddWithParameterGroup(int groupId, int sceneId, int sceneFlag, final ReadableArray _date,
                                      int tm, int delay, int ackType) {
        // Group form of sceneAddWithParameter with the same null handling for empty parameters.
        Log.d(TAG, "sceneAddWithParameterGroup groupId:" + groupId + ", sceneId:" + sceneId
                + ", func:" + sceneFlag + ", para:" + _date + ", transitionTime:" + tm + ", delay:" + delay + ", ackType:" + ackType);

        byte[] _data = null;
        if (_date != null && _date.size() > 0) {
            _data = new byte[_date.size()];
            for (int i = 0; i < _date.size(); i++) {
                _data[i] = (byte) (_date.getInt(i) & 0xFF);
            }
        }

        MeshService.getInstance().sceneAddWithParameterGroup((byte)groupId, (byte) sceneId, sceneFlag, _data, tm, (short) delay, (byte) ackType);

    }

    /**
     * @brief resetDevice
     */
    @ReactMethod
    public void resetDevice(final ReadableArray _addr) {
        // Needs at least six address bytes and builds a 7-byte buffer whose last byte is set to 1:
        // [1,2,3,4,5,6] is sent as [1,2,3,4,5,6,1].
        Log.d(TAG, "resetDevice targetAddr:" + _addr);
        if (_addr != null && _addr.size() >= 6) {
            byte[] _bs = new byte[7];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            _bs[6] = 1;
            MeshService.getInstance().resetDevice(_bs);
        }
    }

    /**
     * @brief 设置手机虚拟地址
     */
    @ReactMethod
    public void setPhoneVAddr(final ReadableArray arry){
        // Exactly four bytes are required; anything else is ignored. The bytes are written into
        // MeshService.own_vAddr in place, so any code already holding that array sees the new
        // value.
        Log.d(TAG, "setPhoneVAddr: "+arry);
        if(arry != null && 4 == arry.size()){
            MeshService.getInstance();
            byte[] own_vAddr = MeshService.own_vAddr;
            for (int i = 0; i < arry.size(); i++) {
                byte tmp  = (byte) (arry.getInt(i) & 0xFF);
                own_vAddr[i] = tmp;
            }
        }
    }

    @ReactMethod
    public void stopAdvertise(){
        Log.d(TAG, "stopAdvertise");
        // Stops advertising through MeshCommon rather than MeshService.
        MeshCommon.getInstance().stopAdvertise();
    }

    /**
     * 扫描已经创建好的主网
     */
    @ReactMethod
    public void API_scan_discoverable_dev(boolean enable){
        // Passes the flag straight through, unlike scanDevice, which also leaves or rejoins the
        // mesh.
        Log.d(TAG, "API_scan_discoverable_dev: "+enable);
        MeshService.getInstance().API_scan_discoverable_dev(enable);
    }

/**
     * 扫描个人网信息
     */
    @ReactMethod
    public void	API_scan_nearby_dev(boolean enable, int rssi){
    // rssi is passed as an int threshold together with the enable flag.
    Log.d(TAG, "API_scan_nearby_dev enable:"+enable+", rssi:"+rssi);
    MeshService.getInstance().API_scan_nearby_dev(enable, rssi);
    }

/**
     * 保存配网方式
     */
    @ReactMethod
    public void saveJoinMethod(int method){
    Log.d(TAG, "saveJoinMethod: " + method );
    // Stores true only for method == 1; every other value is stored as false.
    MeshJoinMethod.getInstance().save_result(1 == method);
    }

/**
     * @brief 相应场景号(序号场景和编号场景回复的速度不同)
     */
    @ReactMethod
    public void sceneRecallAuto(final ReadableArray _addr, int unitIndex, int sceneId, int tm, int delay, int ackType){
    // Same conversions as sceneRecall, through the library's sceneRecallAuto path.
    Log.d(TAG, "sceneRecallAuto targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", sceneId:" + sceneId + ", transitionTime:" + tm + ", delay:" + delay + ", ackType:" + ackType);
    if (_addr != null && _addr.size() >= 1) {
        byte[] _bs = new byte[_addr.size()];
        for (int i = 0; i < _addr.size(); i++) {
            _bs[i] = (byte)(_addr.getInt(i)&0xFF);
        }
        MeshService.getInstance().sceneRecallAuto(_bs, unitIndex, (byte) sceneId, tm, delay, (byte)ackType);
    }
    }

/**
     * @brief 相应分组场景号(序号场景和编号场景回复的速度不同)
     */
    @ReactMethod
    public void sceneRecallAutoGroup(int groupId, int sceneId, int tm, int delay, int ackType){
    // Group form of sceneRecallAuto.
    Log.d(TAG, "sceneRecallAutoGroup groupId:" + groupId + ", sceneId:" + sceneId + ", transitionTime:" + tm + ", delay:" + delay + ", ackType:" + ackType);
    MeshService.getInstance().sceneRecallAutoGroup((byte)groupId, (byte) sceneId, tm, delay, (byte)ackType);
    }

/**
     * @brief 设置mesh数据信道
     */
    @ReactMethod
    public void API_register_mesh_data_channel(int channel){
    // The channel number is narrowed to byte.
    Log.d(TAG, "API_register_mesh_data_channel: " + channel);
    MeshService.getInstance().API_register_mesh_data_channel((byte) channel);
    }

@ReactMethod
public void goToMarket(String appId, String market) {
        // Chooses one of three update paths by the market string. The first opens appId as a full
        // URI in the named store package and catches ActivityNotFoundException. The second builds
        // a market details URI and opens it only if that store package is installed. Any other
        // value runs the in-app AppUpdate check and reports download progress as "dowanloadApk"
        // events.
        Log.d(TAG, "goToMarket: "+appId + " " +market);
        if (market.equals("android-googlePlay")) {
            Activity mCurrentActivity = getCurrentActivity();
            Uri uri = Uri.parse(appId);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
            // setPackage restricts the intent to that store app, so startActivity throws
            // ActivityNotFoundException when the app is missing; the catch only prints the trace.
            intent.setPackage("com.android.vending");
            mCurrentActivity.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            }
        } else if(market.equals("android-huawei")){
            Uri uri2 = Uri.parse("market://details?id=" + appId); // id是本应用的包名
            Activity mCurrentActivity = getCurrentActivity();
            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
            if (isAvilible("com.huawei.appmarket")) {
                intent2.setPackage("com.huawei.appmarket"); // com.huawei.appmarket是华为商店的包名
                mCurrentActivity.startActivity(intent2);   // 打开应用商场
            }
        } else{
            // The current versionName is read fresh each time this branch runs and handed to
            // AppUpdate for comparison.
            oldVerName = getAPPVersionCodeFromAPP(MainApplication.getContext());
            mAppUpdate = new AppUpdate(getCurrentActivity(), appName, isGetVerFlag, oldVerName, appId);
            mAppUpdate.checkAppVer();
            CallBack mCall = new CallBack() {

                @Override
                public void download(int read, int count) {
                    // Each progress callback becomes a DownloadStatus JSON, for example read 512
                    // of count 2048, sent under the event name spelled "dowanloadApk".
                    DownloadStatus tmp = new DownloadStatus(read, count);
                    Gson gson = new Gson();
                    String jsonData = gson.toJson(tmp);
                    sendEventStr("dowanloadApk", jsonData);

                }
            };
            mAppUpdate.setCallback(mCall);
        }

    }

@ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isAvilible( String packageName) {
        // Synchronous: lists installed packages with flags 0 and checks whether the exact package
        // name is among them. A null list is treated as empty, so the result is false.
        PackageManager packageManager = MainApplication.getContext().getPackageManager();
//获取手机系统的所有应用包名，存入pName集合中
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
//判断pName中是否有目标应用包名，有则返回true，否则返回false
        return pName.contains(packageName);
    }
    /**
     * @brief 设定定时器
     */
    @ReactMethod
    public void scheduleSet(final ReadableArray _addr, int unitIndex, int index,
                            int state, int repeatType, int dayOfWeek, int hour, int minute,
                            int controlTargetType, final ReadableArray target,
                            int action, int actionPara, int actionTransitionTime, int ackType
    ) {
        // Every numeric field is narrowed to byte before sending, including hour and minute; for
        // example 23:59 arrives as 23 and 59. The control target bytes are read without a null
        // check.
        Log.d(TAG, "scheduleSet targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", scheduleIndex:" + index
                + ", onoff:" + state + ", repeatType:" + repeatType + ", dayOfWeek:" + dayOfWeek + ", hour:" + hour
                + ", minute:" + minute + ", controlTargetType:" + controlTargetType + ", controlTarget:" + target
                + ", action:" + action + ", actionPara:" + actionPara + ", actionTransitionTime:" + actionTransitionTime
                + ", ackType:" + ackType

        );
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }

            byte[] _data = new byte[target.size()];
            for (int i = 0; i < target.size(); i++) {
                _data[i] = (byte) (target.getInt(i) & 0xFF);
            }

            MeshService.getInstance().scheduleSet(_bs, (byte) unitIndex, (byte) index,
                    (byte) state, (byte) repeatType, (byte) dayOfWeek, (byte) hour, (byte) minute,
                    (byte) controlTargetType, _data,(byte) action, (byte) actionPara, (byte) actionTransitionTime,
                    (byte) ackType
            );
        }

    }

    /**
     * @brief 删除定时器
     */
    @ReactMethod
    public void scheduleDel(final ReadableArray _addr, int unitIndex, int time, int ackType){
        // The schedule index, passed as time, and unitIndex are narrowed to byte.
        Log.d(TAG, "scheduleDel targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", index:" + time + ", ackType:" + ackType);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().scheduleDel(_bs, (byte)unitIndex, (byte)time, (byte) ackType);
        }
    }

    /**
     * @brief 获取定时器
     */
    @ReactMethod
    public void scheduleGet(final ReadableArray _addr, int unitIndex){
        // Reads the schedules of one unit.
        Log.d(TAG, "scheduleGet targetAddr:" + _addr + ", unitIndex:" + unitIndex);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().scheduleGet(_bs, unitIndex);
        }
    }
    /**
     * @brief 定时器状态设置
     */
    @ReactMethod
    public void scheduleOnoff(final ReadableArray _addr, int unitIndex, int index, int state, int ackType){
        // Sets a single schedule on or off; the index, state and ack type become bytes.
        Log.d(TAG, "scheduleOnoff targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", scheduleIndex:" + index + ", onoff:" + state + ", ackType:" + ackType);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().scheduleOnoff(_bs, unitIndex, (byte)index, (byte)state, (byte) ackType);
        }
    }

    /**
     * @brief 是否支持分享主网能力
     */
    @ReactMethod
    public void scanShareHomeIdResult(boolean isSupport, boolean isClear){
        // Both flags pass through unchanged; the log labels the second one isRemoteSend.
        Log.d(TAG, "scanShareHomeIdResult enable:" + isSupport + ", isRemoteSend:" + isClear);

        MeshService.getInstance().scanShareHomeIdResult(isSupport, isClear);

    }

    /**
     * @brief 是否需要上传Mesh数据
     */
    @ReactMethod
    public void setDataTransmitByBLE(boolean enableUpdate){
        // Passes the flag straight to MeshService; this module keeps no copy of it.
        Log.d(TAG, "setDataTransmitByBLE enable:" + enableUpdate);
        MeshService.getInstance().setDataTransmitByBLE(enableUpdate);
    }

    /**
     * @brief 上传解析的btle mesh数据
     */
    @ReactMethod
    public void appLayerRecvData(final ReadableArray _bs){
        // Converts the received mesh bytes, logs them as spaced hex, and hands them to the
        // library's receive path. An empty array is only logged.
        if (_bs != null && _bs.size() > 0) {
            byte[] _data = null;
            if (_bs != null && _bs.size() > 0) {
                _data = new byte[_bs.size()];
                for (int i = 0; i < _bs.size(); i++) {
                    _data[i] = (byte) (_bs.getInt(i) & 0xFF);
                }
            }
            Log.d(TAG, "appLayerRecvData data:" + Util.byte2HexStr_haspace(_data));
            MeshService.getInstance().appLayerRecvData(_data);
        }else
            Log.d(TAG, "appLayerRecvData data size: 0" );
    }

    /**
     * @brief 设置设备数量
     */
    @ReactMethod
    public void setDeviceNum(int num){
            // Writes straight to the static MeshService.device_num field, so the value applies to
            // the whole library.
            Log.d(TAG, "setDeviceNum: "+num);
            MeshService.device_num = num;
        }

    /**
     * @brief 是否打开log日志
     */
    @ReactMethod
    public void logLocal(boolean s){
            // Sets the static PlLog.logLocal flag that the library reads for local logging.
            Log.d(TAG, "logLocal: "+s);
            PlLog.logLocal = s;
        }

    /**
     * @brief 星形组网广播
     */
    @ReactMethod
    public void pingAll(final ReadableArray _bs, int sig){
        // Uses the two-argument ping overload with the type as a byte and no delay.
        Log.d(TAG, "pingAll:" + _bs + " type:" + sig);
    if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            MeshService.getInstance().ping(_data, (byte) sig);
        }
    }

    /**
     * @brief 是否设置同步发送（同步replay）
     */
    @ReactMethod
    public void useSyncCmd(boolean enable){
            // Sets the static MeshService.useSyncCmd flag, which applies to every later command.
            Log.d(TAG, "useSyncCmd:" + enable);
            MeshService.useSyncCmd = enable;
        }

    /**
     * @brief 设置信号强度
     */
    @ReactMethod
    public void setMeshRssi(final ReadableArray _bs, int value){
        // The RSSI value is narrowed to byte, so -70 stays -70 and 200 becomes -56.
        Log.d(TAG, "setMeshRssi: "+_bs+", rssi:"+value);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            MeshService.getInstance().API_set_rssi(_data, (byte)value);
        }
    }

    /**
     * @brief 获取信号强度
     */
    @ReactMethod
    public void getMeshRssi(final ReadableArray _bs){
        // Requests the RSSI of the addressed device; the value comes back through the library.
        Log.d(TAG, "getRssi: "+_bs);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            MeshService.getInstance().API_get_rssi(_data);
        }
    }

    /**
     * @brief 寻找tag(兼容老版本ID)
     */
    @ReactMethod
    public void apiTagFind(final ReadableArray _bs, int duration, int signal){
        Log.d(TAG, "apiTagFind:" + _bs + " duration:" + duration + " rssiLimit:" + signal);
        // duration is narrowed to byte, and the RSSI limit is sent negated, so a signal of 70 goes
        // out as -70.
        MeshService.getInstance().apiTagFind(Util.hexStringToBytesInv("ECC57F51B713"), (byte) duration, (byte) -signal);
    }

    /**
     * @brief sensor设置
     */
    @ReactMethod
    public void sensorSettingSet(final ReadableArray _bs, int unitIndex, int property, boolean enable,
                                 int sensitivity, int ackType){
        // property becomes a byte and sensitivity a short, and the enable flag is passed as a
        // boolean.
        Log.d(TAG, "sensorSettingSet:" + _bs + " unitIndex:" + unitIndex + " sensorProperty:" + property
                + " onoff:" + enable + " sensitivity："+ sensitivity+ " ackType："+ ackType);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            MeshService.getInstance().sensorSettingSet(_data, unitIndex, (byte) property,enable, (short)sensitivity,  (byte)ackType);
        }
    }

    /**
     * @brief 分组sensor设置
     */
    @ReactMethod
    public void sensorSettingSetGroup(int groudId, int property, boolean enable,
                                 int sensitivity, int ackType){
        // Group form of sensorSettingSet with the same narrowing.
        Log.d(TAG, "sensorSettingSetGroup:" + groudId + " sensorProperty:" + property
                + " onoff:" + enable + " sensitivity："+ sensitivity+ " ackType："+ ackType);
            MeshService.getInstance().sensorSettingSetGroup((byte)groudId, (byte) property,enable, (short)sensitivity,  (byte)ackType);
    }

    /**
     * @brief 初始化友盟
     */
    @ReactMethod
    public void initYoumeng() {
        Log.d(TAG, "initYoumeng:" );
        // Starts the analytics SDK with the application context, turns on uncaught-exception
        // capture, and sets the session continuation window to 1000 ms.
        UMConfigure.init(MainApplication.getContext(),"YOUR_UMENG_APP_KEY","Umeng",UMConfigure.DEVICE_TYPE_PHONE,"");
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.setSessionContinueMillis(1000);

    }

    /**
     * @brief tag相关设置
     */
    @ReactMethod
    public void apiTagSyncSet(final ReadableArray _bs, int gaid, int period, int duration, int signal) {
        // Always sent to the broadcast address. period is narrowed to short, and duration and
        // signal to byte.
        Log.d(TAG, "apiTagSyncSet:" + _bs + " gaid:" + gaid + " reportInterval:" + period
                + " delay："+ duration+ " rssiLimit："+ signal);
            MeshService.getInstance().apiTagSyncSet(MeshService.broadcast_addr, gaid, (short) period, (byte)duration, (byte)signal);
    }

    /**
     * @brief 安卓调用蓝牙界面（弹框，跟IOS不一样）
     */
    @ReactMethod
    public void openBluetooth() {
        Log.d(TAG, "openBluetooth:" );
        // Shows the system enable-Bluetooth dialog when there is no adapter or it is off, and does
        // nothing when it is already on. It needs a current Activity to start from.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            getCurrentActivity().startActivityForResult(intent, BT_ENABLE_REQUEST_CODE);
        }
    }

    /**
     * @brief 获取所有高级场景
     */
    @ReactMethod
    public void advancedSceneGet(final ReadableArray _bs) {
        // Requests the advanced scenes of the addressed device.
        Log.d(TAG, "advancedSceneGet:" + _bs);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            MeshService.getInstance().advancedSceneGet(_data);
        }

    }

    /**
     * @brief 管理高级场景
     */
    @ReactMethod
    public void advancedSceneControl(final ReadableArray _bs, final ReadableArray data) {
        // The control bytes are optional and passed as null when empty.
        Log.d(TAG, "advancedSceneControl:" + _bs);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            byte[] _data1 = null;
            if (data != null && data.size() > 0) {
                _data1 = new byte[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    _data1[i] = (byte) (data.getInt(i) & 0xFF);
                }
            }
            MeshService.getInstance().advancedSceneControl(_data, _data1);
        }
    }

    @ReactMethod
    public void discoverableControl(final ReadableArray _bs, int opcode, final ReadableArray data){
        // The opcode is narrowed to short and the data bytes are optional.
        Log.d(TAG, "discoverableControl:" + _bs + ", opcode:" + opcode + ", data:" + data);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            byte[] _data1 = null;
            if (data != null && data.size() > 0) {
                _data1 = new byte[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    _data1[i] = (byte) (data.getInt(i) & 0xFF);
                }
            }
            MeshService.getInstance().discoverableControl(_data, (short) opcode, _data1);
        }

    }

    /**
     * @brief 获取mesh设备的时间
     */
    @ReactMethod
    public void timeGet(final ReadableArray _bs, int index){
        // Requests the device time for the given unit; compare timeSet, which sends it.
        Log.d(TAG, "timeGet:" + _bs + ", unitIndex:"+index);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            MeshService.getInstance().timeGet( _data, index);
        }
    }

    /**
     * @brief 设置原生数据收发
     */
    @ReactMethod
    public void multiControl(final ReadableArray _bs){
        // Forwards the raw bytes, or null when the array is null or empty, so the call always
        // reaches the library.
        Log.d(TAG, "multiControl: " + _bs);
        byte[] _data = null;
        if (_bs != null && _bs.size() > 0) {
            _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
        }
        MeshService.getInstance().multiControl( _data);
    }
    /**
     * @brief 获取miniled电量
     */
    @ReactMethod
    public void getBatterCache(final ReadableArray _bs){
        // Requests the cached battery value of the addressed device.
        Log.d(TAG, "getBatterCache: " + _bs);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            MeshService.getInstance().getBatterCache( _data);
        }
    }

    @ReactMethod
    public void ctlTemperatureToggle(final ReadableArray _addr, int unitIndex, int level, int ackType) {
        // The level is narrowed to short and the ack type to byte.
        Log.d(TAG, "ctlTemperatureToggle: " + _addr + ", unitIndex:"+unitIndex+", level:"+level+", ackType:"+ackType);

        if (_addr != null && _addr.size() >= 1) {
                byte[] _bs = new byte[_addr.size()];
                for (int i = 0; i < _addr.size(); i++) {
                    _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
                }
            MeshService.getInstance().ctlTemperatureToggle(_bs, unitIndex, (short) level, (byte) ackType);
            }
        }

    @ReactMethod
    public void ctlTemperatureToggleGroup(int groupId, int level, int ackType) {
        // Group form: the group id is cut to a byte.
        Log.d(TAG, "ctlTemperatureToggleGroup groupId:" + groupId + ", level:"+level+", ackType:"+ackType);
        MeshService.getInstance().ctlTemperatureToggleGroup((byte) groupId, (short) level, (byte) ackType);

    }

    @ReactMethod
    public void ctlTemperatureToggleGroups(final ReadableArray _groupId, int level, int ackType) {
        // Group ids are masked to 0..255 and kept as Integer in a list, so 300 becomes 44. The
        // array is read without a null check.
        Log.d(TAG, "ctlTemperatureToggleGroups groups:" + _groupId + ", level:"+level+", ackType:"+ackType);
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < _groupId.size(); i++) {
            groups.add(_groupId.getInt(i) & 0xFF);
        }

        MeshService.getInstance().ctlTemperatureToggleGroups((List<Integer>) groups, (short) level, (byte) ackType);

    }

    /**
     * @brief discovery mTag
     */
    @ReactMethod
    public void scanMTag(boolean enable) {
        // Records the flag in MainActivity.isMTag first and then starts or stops the BLE scan with
        // that same flag.
        Log.d(TAG, "scanMTag: " + enable );
        MainActivity.isMTag = enable;
        PlBleService.getInstance().scanDevices(MainActivity.isMTag);
    }

    /**
     * @brief connect mTag
     */
    @ReactMethod
    public void connectMTag(String mac) {
        // Connects using only MTAG_UUID_WRITE and the shared MTU, with empty notify lists.
        // mDeviceAddress is not updated, so otaUpdate still targets the device from the last
        // connect call.
        Log.d(TAG, "connectMTag: " + mac );

        final ArrayList<UUID> specificWriteCharacteristics = new ArrayList<>();
        final ArrayList<UUID> specificNotifyCharacteristics = new ArrayList<>();
        final ArrayList<UUID> semidtianNotifyCharacteristics = new ArrayList<>();

        specificWriteCharacteristics.add(MTAG_UUID_WRITE);
        BluetoothDevice bd = PlBleService.getInstance().getDevice(mac);
        PlBleService.getInstance().connect(bd, BLE_MTU_SIZE, specificWriteCharacteristics, specificNotifyCharacteristics, semidtianNotifyCharacteristics);
    }

    /**
     * @brief 存储板子名称
     */
    @ReactMethod
    public void storeDeviceName(final ReadableArray _bs, String mac, String name) {
        // The name is converted with Util.toUtf8 and stored locally together with the address
        // bytes and the MAC string; nothing is sent over the mesh.
        Log.d(TAG, "storeDeviceName: " + _bs +", mac:"+mac+", name:"+name);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data2 = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data2[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            Storage.getInstance().storeDeviceName(_data2, mac, Util.toUtf8(name));
        }
    }

    /**
     * @brief 存储通道名称
     */
    @ReactMethod
    public void storeUnitName(final ReadableArray _bs, String mac, int unit, String name) {
        // unit is narrowed to byte before storing the unit name.
        Log.d(TAG, "storeUnitName: " + _bs +", mac:"+mac+", unit:"+unit+", name:"+name);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data2 = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data2[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            Storage.getInstance().storeUnitName(_data2, mac, (byte)unit, Util.toUtf8(name));
        }
    }

    /**
     * @brief 存储开关绑定组
     */
    @ReactMethod
    public void storeSwitchGroup(final ReadableArray _bs, String mac, final ReadableArray groups) {
        // Group ids are masked to bytes and stored with the switch's MAC; the groups array is read
        // without a null check.
        Log.d(TAG, "storeSwitchGroup: " + _bs +", mac:"+mac+", groups:"+groups);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data2 = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data2[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            byte[] _groups = new byte[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                _groups[i] = (byte) (groups.getInt(i) & 0xFF);
            }
            Storage.getInstance().storeSwitchGroup(_data2, mac, _groups);
        }
    }

    /**
     * @brief 存储开关button name
     */
    @ReactMethod
    public void storeSwitchBtnName(final ReadableArray _bs, String mac, int button, String name) {
        // The button index stays an int; only the name is converted.
        Log.d(TAG, "storeSwitchBtnName: " + _bs +", mac:"+mac+", index:"+button+", name:"+name);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data2 = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data2[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            Storage.getInstance().storeSwitchBtnName(_data2, mac, button, Util.toUtf8(name));
        }
    }

    @ReactMethod
    public void setGroupName(int netType, int group, String name) {
        // netType and group are cut to bytes and the name is converted with Util.toUtf8 before
        // storing.
        Log.d(TAG, "setGroupName type:" + netType + ", groupId:" + group + ", name:"+name);
        Storage.getInstance().setGroupName((byte)netType, (byte) group, Util.toUtf8(name));
    }

    @ReactMethod
    public void setSceneName(int netType, int scene, String name) {
        // Same storage pattern as setGroupName, for scene names.
        Log.d(TAG, "setSceneName type:" + netType + ", scene:" + scene+", name:"+name);
        Storage.getInstance().setSceneName((byte)netType,(byte) scene, Util.toUtf8(name));
    }

    /**
     * @brief 存储低功耗设备信息
     */
    @ReactMethod
    public void setLowpowerDevice(int netType, String mac, int appId, int x, int y, int cId, int pId, int group, String name) {
        // Stores a low-power device record: appId, cId and pId are narrowed to short, and x, y,
        // netType and group to byte.
        Log.d(TAG, "setLowpowerDevice type:" + netType + ", mac:" + mac
                + ", appid:"+appId+", cid:"+", pid:"+pId+", versionMajor:"+x+", versionMinor:"+y+ ", groupId:"+group+", name:"+name);
        Storage.getInstance().setLowpowerDevice((byte)netType,mac,(short)appId,(byte)x,(byte)y,
                (short)cId,(short) pId, (byte)group, Util.toUtf8(name));
    }

    /**
     * @brief 存储灯效配置
     */
    @ReactMethod
    public void setTheme(int netType, int val, int group) {
        // The theme id is narrowed to short; the third argument, logged as meshType, becomes a
        // byte.
        Log.d(TAG, "setTheme type:" + netType + ", themeId:" + val + ", meshType:"+group);
        Storage.getInstance().setTheme((byte)netType, (short) val, (byte)group);
    }

    /**
     * @brief 请求蓝牙连接优先级
     */
    @ReactMethod
    public void requestConnectionPriority(int priority) {
        // The priority value passes through unchanged to PlBleService.
        Log.d(TAG, "requestConnectionPriority: " + priority );
        PlBleService.getInstance().requestConnectionPriority( priority);
    }

    /**
     * @brief 启动存储ping
     */
    @ReactMethod
    public void storagePingCheck() {
        Log.d(TAG, "storagePingCheck");
        // Starts the StoragePingCheck singleton; nothing is returned.
        StoragePingCheck.getInstance().start();
    }

    /**
     * @brief 存储开关
     */
    @ReactMethod
    public void storageEnable(String homeId, boolean enable) {
        Log.d(TAG, "storageEnable netId:" + homeId + ", enable:"+enable);
        // Storage files go under the app's external Documents directory with a trailing separator,
        // and are tied to homeId as given, without the hex conversion used for group names.
        String path = MainApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator;
        Log.d(TAG, "path: " + path);
        Storage.getInstance().setEnable(enable, homeId, path);
    }

    /**
     * @brief 获取灯效
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getTheme() {
        // Synchronous: returns the stored theme as a decimal string.
        return String.valueOf(Storage.getInstance().getTheme());
    }

    /**
     * @brief 获取存储网络类型
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getMeshType() {
        // Synchronous: returns the stored mesh type as a decimal string.
        return String.valueOf(Storage.getInstance().getMeshType());
    }

    /**
     * @brief 获取所有存储的板子名称
     */
    @ReactMethod
    public void allStoreDeviceNames() {
        // Sends the stored device names as JSON only when their hash differs from the shared md5.
        // It is not synchronized, unlike allDevices, and shares the same md5 field.
        Map<String, String> maps = StorageHandler.getInstance().getDeviceStorageNames();
        Gson gson = new Gson();
        String jsonData = gson.toJson(maps);
        String tmp = strToMD5(jsonData);
        if (tmp.equals(PlBleApi.md5)) {
            Log.d(TAG, "allStoreDeviceNames, md5: " + PlBleApi.md5 + " is same.");
            return;
        }

        Log.d(TAG, "allStoreDeviceNames, md5: " + PlBleApi.md5 + " -> " + tmp);
        PlBleApi.md5 = tmp;
        sendEventStr("allStoreDeviceNames", jsonData);
    }

    /**
     * @brief 获取所有存储的group group name
     */
    @ReactMethod
    public void allStoreGroupNames() {
        // Same hash-gated sending for group names keyed by Byte; Gson writes those keys as decimal
        // strings such as "3".
        Map<Byte, String> maps = StorageHandler.getInstance().getGroupStorageNames();
        Gson gson = new Gson();
        String jsonData = gson.toJson(maps);
        String tmp = strToMD5(jsonData);
        if (tmp.equals(PlBleApi.md5)) {
            Log.d(TAG, "allStoreGroupNames, md5: " + PlBleApi.md5 + " is same.");
            return;
        }

        Log.d(TAG, "allStoreGroupNames, md5: " + PlBleApi.md5 + " -> " + tmp);
        PlBleApi.md5 = tmp;
        sendEventStr("allStoreGroupNames", jsonData);
    }

    /**
     * @brief 获取所有存储的scene name
     */
    @ReactMethod
    public void allStoreSceneNames() {
        // Same hash-gated sending for scene names.
        Map<Byte, String> maps = StorageHandler.getInstance().getSceneStorageNames();
        Gson gson = new Gson();
        String jsonData = gson.toJson(maps);
        String tmp = strToMD5(jsonData);
        if (tmp.equals(PlBleApi.md5)) {
            Log.d(TAG, "allStoreSceneNames, md5: " + PlBleApi.md5 + " is same.");
            return;
        }

        Log.d(TAG, "allStoreSceneNames, md5: " + PlBleApi.md5 + " -> " + tmp);
        PlBleApi.md5 = tmp;
        sendEventStr("allStoreSceneNames", jsonData);
    }

    /**
     * @brief 删除存储的低功耗设备数据
     */
    @ReactMethod
    public void clearStoreDevice(String mac) {
        Log.d(TAG, "clearStoreDevice: "+mac);
        // Removes the stored data for one MAC; other devices are kept.
        Storage.getInstance().clearDevice(mac);
    }

    /**
     * @brief 删除所有存储数据
     */
    @ReactMethod
    public void clearStoreAll() {
        Log.d(TAG, "clearStoreAll");
        // Removes all stored data in Storage; compare clearStoreDevice for a single MAC.
        Storage.getInstance().clearAll();
    }

    /**
     * @brief 带分组信息的开关
     */
    @ReactMethod
    public void onoffSetWithGroups(final ReadableArray _addr, int unitIndex, boolean on, int transitionTime,
                                   int delay, int ackType, boolean stage, final ReadableArray groups) {
        // Like onoffSet but also passes the stage flag and a list of group ids masked to bytes.
        // The groups array is read without a null check.
        Log.d(TAG, "onoffSetWithGroups targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", onoff:"
                +on+", transitionTime:"+transitionTime
                +", delay:"+delay+", ackType:"+ackType);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            byte[] _groups = new byte[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                _groups[i] = (byte) (groups.getInt(i) & 0xFF);
            }
            MeshService.getInstance().onoffSet( _bs,  unitIndex,   on,  transitionTime,
            delay,   (byte)ackType,  stage,  _groups);
        }

    }

    /**
     * @brief 带分组信息的分组开关
     */
    @ReactMethod
    public void onoffSetGroupWithGroups(int groupid, boolean on, int transitionTime, int delay, int ackType,boolean stage,
                                   final ReadableArray groups) {
        // Group form of onoffSetWithGroups; the extra group ids are masked to bytes.
        Log.d(TAG, "onoffSetGroupWithGroups groupId:"+groupid+", onoff:" +on+", transitionTime:"
                +transitionTime+", delay:"+delay+", ackType:"+ackType);
            byte[] _groups = new byte[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                _groups[i] = (byte) (groups.getInt(i) & 0xFF);
            }
            MeshService.getInstance().onoffSetGroup((byte) groupid, on, transitionTime, delay, (byte) ackType,stage, _groups);

    }
    /**
     * @brief 带分组信息的调光
     */
    @ReactMethod
    public void levelSetWithGroups(final ReadableArray _addr,int unitIndex, int level, int transitionTime,
                                   int delay, int ackType, final ReadableArray groups) {
        // Like levelSet, with the extra group ids masked to bytes and the level narrowed to short.
        Log.d(TAG, "levelSetWithGroups targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", level:"
                +level+", transitionTime:"+transitionTime
                +", delay:"+delay+", ackType:"+ackType);

        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            byte[] _groups = new byte[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                _groups[i] = (byte) (groups.getInt(i) & 0xFF);
            }
            MeshService.getInstance().levelSet( _bs, unitIndex, (short)level, transitionTime, delay, (byte)ackType,_groups);

        }
    }
    /**
     * @brief 带分组信息的分组调光
     */
    @ReactMethod
    public void levelSetGroupWithGroups(int groupid, int level, int transitionTime, int delay, int ackType,
                                        final ReadableArray groups) {
        // Group form of levelSetWithGroups.
        Log.d(TAG, "onoffSetGroupWithGroups groupId:"+groupid+", level:" +level+", transitionTime:"
                +transitionTime+", delay:"+delay+", ackType:"+ackType);
        byte[] _groups = new byte[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            _groups[i] = (byte) (groups.getInt(i) & 0xFF);
        }
        MeshService.getInstance().levelSetGroup((byte) groupid, (short) level, transitionTime, delay, (byte) ackType,_groups);
    }

    /**
     * @brief 相应场景号
     */
    @ReactMethod
    public void sceneRecallWithGroups(final ReadableArray _addr, int unitIndex, int sceneId, int transitionTime, int delay,
                           int ackType,boolean stage, final ReadableArray groups) {
        // Like sceneRecall, with the stage flag and extra group ids masked to bytes.
        Log.d(TAG, "sceneRecallWithGroups targetAddr:" + _addr + ", unitIndex:" + unitIndex + ", sceneId:"
                +sceneId+", transitionTime:"+transitionTime+", delay:"+delay+", ackType:"+ackType);

        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }

            byte[] _groups = new byte[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                _groups[i] = (byte) (groups.getInt(i) & 0xFF);
            }
            MeshService.getInstance().sceneRecall(_bs, unitIndex, (byte) sceneId, transitionTime, delay, (byte)ackType,stage,_groups);
        }
    }

    /**
     * @brief 获取高级场景变化
     */
    @ReactMethod
    public void advancedSceneGetChanged(final ReadableArray _bs){
        // Requests what changed in the advanced scenes of the addressed device.
        Log.d(TAG, "advancedSceneGetChanged targetAddr:" + _bs);
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            MeshService.getInstance().advancedSceneGetChanged(_data);
        }
    }

    /**
     * @brief 场景状态获取
     */
    @ReactMethod
    public void sceneStatusGet(final ReadableArray _addr, int unitIndex, int  sceneId){

        // sceneId is passed as an int here, while other scene calls cut it to a byte.
        Log.d(TAG, "sceneStatusGet targetAddr:" + _addr +", unitIndex:" + unitIndex +", sceneId:" + sceneId);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte)(_addr.getInt(i)&0xFF);
            }
        MeshService.getInstance().sceneStatusGet( _bs, unitIndex, sceneId );

        }
    }

    /**
     * @brief 场景状态获取(群组)
     */
    @ReactMethod
    public void sceneStatusGetGroup(int _groudId, int sceneId){

        // The group id is cut to a byte and the scene id stays an int.
        Log.d(TAG, "sceneStatusGetGroup groupId:"+ _groudId + ", sceneId:" + sceneId);
        MeshService.getInstance().sceneStatusGetGroup( (byte) _groudId, sceneId );

    }

    /**
     * @brief 获取场景版本
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getSceneVersion(String mac) {
        // Synchronous: returns 0 when no version is stored for the MAC, otherwise the stored bytes
        // read as an int by Util.byte2int, as a decimal string.
        Log.d(TAG, "getSceneVersion mac:"+mac);
        byte[] version = Storage.getInstance().getSceneVersion(mac);
        int result = 0;
        if (null != version) {
            result = Util.byte2int(version);
        }
        return String.valueOf(result);
    }

    /**
     * @brief 存储scene版本
     */
    @ReactMethod
    public void storeSceneVersion(final ReadableArray _addr, String mac, final ReadableArray _sceneVersion) {
        // Stores the version bytes for the MAC together with the address bytes; getSceneVersion
        // reads them back.
        Log.d(TAG, "storeSceneVersion targetAddr:" + _addr +", mac:" + mac + ", sceneVersion:" + _sceneVersion);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte)(_addr.getInt(i)&0xFF);
            }
            byte[] _sceneData = new byte[_sceneVersion.size()];
            for (int i = 0; i < _sceneVersion.size(); i++) {
                _sceneData[i] = (byte)(_sceneVersion.getInt(i)&0xFF);
            }
                Storage.getInstance().storeSceneVersion( _bs, mac, _sceneData );
        }
    }
    /**
     * @brief 开始广播控制其他站点
     */
    @ReactMethod
    public void startRemoteBeacon(final ReadableArray _addr, int state, int interval, final ReadableArray groups) {
        // Builds the payload as a 2-byte header, the group ids, then a 2-byte trailer. Groups [3,
        // 5] therefore give 6 bytes: header, 3, 5, trailer. The payload goes through
        // genRemoteBeaconMeshSetData before sending, and the duration is narrowed to byte and the
        // interval to short.
        Log.d(TAG, "startRemoteBeacon targetAddr:" + _addr + ", duration:" + state + ", interval:"
                +interval+", groups:"+groups);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            byte[] _groups = new byte[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                _groups[i] = (byte) (groups.getInt(i) & 0xFF);
            }

            // Four extra bytes leave room for the header short at offset 0 and the trailer short
            // after the last group.
            byte[] all = new byte[_groups.length + 4];

            Util.short2byte((short) 0x0017, all, 0);

            int offset = 2;
            for (int i = 0; i < _groups.length; i++) {
                all[offset++] = _groups[i];
            }
            // offset is 2 plus the number of groups at this point, so the trailer fills the last
            // two bytes exactly.
            Util.short2byte((short) 0xFFFF, all, offset);

            MeshService.getInstance().startRemoteBeacon( _bs, (byte)state, (short)interval, MeshService.getInstance().genRemoteBeaconMeshSetData(all));
        }
    }


    /**
     * @brief set beacon env(2种后管使用)
     */
    @ReactMethod
    public void setMeshBeacon(final ReadableArray _addr, int mode, int interval, int PowerLevel, final ReadableArray advData, final ReadableArray addrHeader, int addrOffset) {
        // Both advData and addrHeader are converted without null checks. mode, PowerLevel and
        // addrOffset are narrowed to byte and the interval to short.
        Log.d(TAG, "setMeshBeacon targetAddr:" + _addr + ", mode:" + mode + ", interval:"+interval+", powerLevel:"+PowerLevel+", advData:"+advData+", addrHeader:"+addrHeader+", addrOffset:"+addrOffset);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            byte[] _advData = new byte[advData.size()];
            for (int i = 0; i < advData.size(); i++) {
                _advData[i] = (byte) (advData.getInt(i) & 0xFF);
            }
            byte[] _addrHeader = new byte[addrHeader.size()];
            for (int i = 0; i < addrHeader.size(); i++) {
                _addrHeader[i] = (byte) (addrHeader.getInt(i) & 0xFF);
            }
            MeshService.getInstance().setMeshBeacon( _bs, (byte)mode, (short)interval, (byte)PowerLevel, _advData, _addrHeader, (byte)addrOffset);
        }
    }

    /**
     * @brief lightModeConfigGet(太极)
     */
    @ReactMethod
    public void lightModeConfigGet(final ReadableArray _addr, int unitIndex){
        // Reads the light-mode configuration of one unit.
        Log.d(TAG, "lightModeConfigGet targetAddr:" + _addr);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().lightModeConfigGet( _bs, unitIndex);
        }
    }
    /**
     * @brief 设置灯效配置
     */
    @ReactMethod
    public void lightModeConfigSet(final ReadableArray _addr, int themeId, int cycle, final ReadableArray lightModeList, int type){
        // Each list element must be a JSON string parsed into DeviceBean.LightModePoint, and
        // malformed JSON throws out of the call. The theme id and loop count are narrowed to byte.
        Log.d(TAG, "lightModeConfigGet targetAddr:" + _addr+", index:"+themeId+", loop:"+cycle+", lightModeList:"+lightModeList+", ackType:"+type);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            List<DeviceBean.LightModePoint> _data = new ArrayList<>();
            for (int i = 0; i < lightModeList.size(); i++) {
                String value = lightModeList.getString(i);
                Log.e(TAG, "jsonData"+value);
                DeviceBean.LightModePoint clock = new Gson().fromJson(value, DeviceBean.LightModePoint.class);
                _data.add(clock);
            }
            MeshService.getInstance().lightModeConfigSet( _bs, (byte)themeId, (byte)cycle, _data, (byte)type);
        }
    }
    /**
     * @brief 分组设置灯效配置
     */
    @ReactMethod
    public void lightModeConfigSetGroup(int groupid, int themeId, int cycle, final ReadableArray lightModeList, int type){
        // Group form with the same per-element JSON parsing.
        Log.d(TAG, "lightModeConfigGet groupId:" + groupid + ", index:"+themeId+", loop:"+cycle+", lightModeList:"+lightModeList+", ackType:"+type);

        List<DeviceBean.LightModePoint> _data = new ArrayList<>();
        for (int i = 0; i < lightModeList.size(); i++) {
            String value = lightModeList.getString(i);
            Log.e(TAG, "jsonData"+value);
            DeviceBean.LightModePoint clock = new Gson().fromJson(value, DeviceBean.LightModePoint.class);
            _data.add(clock);
        }
        MeshService.getInstance().lightModeConfigSetGroup( (byte) groupid,(byte) themeId,(byte) cycle, _data, (byte)type);

    }
    /**
     * @brief 设置灯效配置混合(太极)
     */
    @ReactMethod
    public void lightModeConfigMixSet(final ReadableArray _addr, int themeId, int cycle, final ReadableArray _groupId, int type){
        // Sends a mix of stored mode ids, masked to bytes, instead of a point list.
        Log.d(TAG, "lightModeConfigMixSet targetAddr:" + _addr+", index:"+themeId+", loop:"+cycle+", ids:"+_groupId+", ackType:"+type);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte)(_addr.getInt(i)&0xFF);
            }

            byte[] _groups = new byte[_groupId.size()];
            for (int i = 0; i < _groupId.size(); i++) {
                _groups[i] = (byte)(_groupId.getInt(i)&0xFF);
            }
            MeshService.getInstance().lightModeConfigMixSet( _bs, (byte)themeId, (byte)cycle, _groups, (byte) type);
        }

    }
    /**
     * @brief 分组设置灯效配置混合(太极)
     */
    @ReactMethod
    public void lightModeConfigMixSetGroup(int _group, int themeId, int cycle, final ReadableArray _groupId, int type){
        // Group form of lightModeConfigMixSet.
        Log.d(TAG, "lightModeConfigMixSetGroup groupId:" + _group+", index:"+themeId+", loop:"+cycle+", ids:"+_groupId+", ackType:"+type);

        byte[] _groups = new byte[_groupId.size()];
        for (int i = 0; i < _groupId.size(); i++) {
            _groups[i] = (byte)(_groupId.getInt(i)&0xFF);
        }
        MeshService.getInstance().lightModeConfigMixSetGroup((byte)_group, (byte)themeId, (byte)cycle, _groups, (byte) type);

    }
    /**
     * @brief 获取灯效状态(太极)
     */
    @ReactMethod
    public void lightModeStatusGet(final ReadableArray _addr){
        // Requests the current light-mode status of the addressed device.
        Log.d(TAG, "lightModeStatusGet targetAddr:" + _addr);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().lightModeStatusGet(_bs);
        }
    }
    /**
     * @brief 控制灯效
     */
    @ReactMethod
    public void lightModeControl(final ReadableArray _addr, int start, int index, int type){
        // start, index and type are narrowed to byte.
        Log.d(TAG, "lightModeControl targetAddr:" + _addr + ", start:" + start + ", index:"+index+", ackType:"+type);

        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().lightModeControl( _bs,(byte)start,(byte)index,(byte)type);
        }
    }
    /**
     * @brief 控制分组灯效
     */
    @ReactMethod
    public void lightModeControlGroup(int groupId, int start, int index, int type){
        // Group form of lightModeControl.
        Log.d(TAG, "lightModeControlGroup groupId:" + groupId + ", start:" + start + ", index:"+index+", ackType:"+type);
            MeshService.getInstance().lightModeControlGroup((byte)groupId,(byte)start,(byte)index,(byte)type);
    }
    /**
     * @brief 预设灯效
     */
    @ReactMethod
    public void lightModePreview(final ReadableArray _addr, int cycle, final ReadableArray lightModeList, int type){
        // Parses the point list the same way as lightModeConfigSet but sends it as a preview; the
        // loop count becomes a byte.
        Log.d(TAG, "lightModePreview targetAddr:" + _addr + ", loop:" + cycle + ", lightModeList:" + lightModeList + ", ackType:" + type);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            List<DeviceBean.LightModePoint> _data = new ArrayList<>();
            for (int i = 0; i < lightModeList.size(); i++) {
                String value = lightModeList.getString(i);
                Log.e(TAG, "jsonData"+value);
                DeviceBean.LightModePoint clock = new Gson().fromJson(value, DeviceBean.LightModePoint.class);
                _data.add(clock);
            }
            MeshService.getInstance().lightModePreview( _bs,(byte)cycle, (List<DeviceBean.LightModePoint>) _data,(byte)type);
        }

    }
    /**
     * @brief 分组预设灯效
     */
    @ReactMethod
    public void lightModePreviewGroup(int groupId, int cycle, final ReadableArray lightModeList, int type){
        // Group form of lightModePreview.
        Log.d(TAG, "lightModePreview groupId:" + groupId + ", loop:" + cycle + ", lightModeList:" + lightModeList + ", ackType:" + type);

        List<DeviceBean.LightModePoint> _data = new ArrayList<>();
        for (int i = 0; i < lightModeList.size(); i++) {
            String value = lightModeList.getString(i);
            Log.e(TAG, "jsonData"+value);
            DeviceBean.LightModePoint clock = new Gson().fromJson(value, DeviceBean.LightModePoint.class);
            _data.add(clock);
        }
        MeshService.getInstance().lightModePreviewGroup( (byte) groupId, (byte)cycle, (List<DeviceBean.LightModePoint>) _data,(byte)type);

    }
    /**
     * @brief 预设灯效混合(太极)
     */
    @ReactMethod
    public void lightModePreviewMix(final ReadableArray _addr, int cycle, final ReadableArray _groupId, int type){
        // Previews a mix of mode ids masked to bytes.
        Log.d(TAG, "lightModePreviewMix targetAddr:" + _addr + ", loop:" + cycle + ", ids:" + _groupId + ", ackType:" + type);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }

            byte[] _groups = new byte[_groupId.size()];
            for (int i = 0; i < _groupId.size(); i++) {
                _groups[i] = (byte) (_groupId.getInt(i) & 0xFF);
            }

            MeshService.getInstance().lightModePreviewMix( _bs,(byte)cycle,_groups,(byte) type);
        }

    }
    /**
     * @brief 分组预设mix灯效
     */
    @ReactMethod
    public void lightModePreviewMixGroup(int groupId, int cycle, final ReadableArray _groupId, int type){
        // Group form of lightModePreviewMix.
        Log.d(TAG, "lightModePreviewMix groupId:" + groupId + ", loop:" + cycle + ", ids:" + _groupId + ", ackType:" + type);

        byte[] _groups = new byte[_groupId.size()];
        for (int i = 0; i < _groupId.size(); i++) {
            _groups[i] = (byte) (_groupId.getInt(i) & 0xFF);
        }

        MeshService.getInstance().lightModePreviewMixGroup((byte)groupId, (byte)cycle,_groups,(byte) type);
    }
    /**
     * @brief 掉电开态获取
     */
    @ReactMethod
    public void powerupStateGet(final ReadableArray _addr, int unitIndex){
        // Reads the power-up state of one unit.
        Log.d(TAG, "powerupStateGet targetAddr:" + _addr + ", unitIndex:" + unitIndex);
        if (_addr != null && _addr.size() >= 1) {
                byte[] _bs = new byte[_addr.size()];
                for (int i = 0; i < _addr.size(); i++) {
                    _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
                }
            MeshService.getInstance().powerupStateGet( _bs, unitIndex);
        }
    }
    /**
     * @brief 掉电开态下发
     */
    @ReactMethod
    public void powerupStateSet(final ReadableArray _addr, int unitIndex, final ReadableArray _arr, int type){
        // The state bytes are read without a null check and sent with unitIndex as an int.
        Log.d(TAG, "powerupStateSet targetAddr:" + _addr + ", data:" + _arr + "ackType:"+type);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
                    byte[] _data = new byte[_arr.size()];
                    for (int i = 0; i < _arr.size(); i++) {
                        _data[i] = (byte) (_arr.getInt(i) & 0xFF);
                    }
                    MeshService.getInstance().powerupStateSet( _bs, unitIndex,_data,(byte)type);
        }
    }
    /**
     * @brief 分组掉电开态下发
     */
    @ReactMethod
    public void powerupStateSetGroup(int groupId, final ReadableArray _arr, int type){
        // Group form of powerupStateSet.
        Log.d(TAG, "powerupStateSetGroup groupId:" + groupId + ", data:" + _arr + "ackType:"+type);
            byte[] _data = new byte[_arr.size()];
            for (int i = 0; i < _arr.size(); i++) {
                _data[i] = (byte) (_arr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().powerupStateSetGroup( (byte) groupId,_data,(byte)type);
    }
    /**
     * @brief 设定第三方bt mac 地址
     */
    @ReactMethod
    public void set3rdBtaddr(final ReadableArray _addr, final ReadableArray _arr){
        // Both the target address and the new address bytes are converted; the second array is
        // read without a null check.
        Log.d(TAG, "set3rdBtaddr targetAddr:" + _addr + ", data:" + _arr);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            byte[] _data = new byte[_arr.size()];
            for (int i = 0; i < _arr.size(); i++) {
                _data[i] = (byte) (_arr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().set3rdBtaddr( _bs,_data);
        }
    }
    /**
     * @brief 设置重入网
     */
    @ReactMethod
    public void setReconfigKeepSetting(final ReadableArray _addr){
        // Sends the keep-settings reconfiguration command to the addressed device.
        Log.d(TAG, "setReconfigKeepSetting targetAddr:" + _addr);
            if (_addr != null && _addr.size() >= 1) {
                byte[] _bs = new byte[_addr.size()];
                for (int i = 0; i < _addr.size(); i++) {
                    _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
                }
                MeshService.getInstance().setReconfigKeepSetting( _bs);
            }
    }
    /**
     * @brief 跳到安卓应用详情设置界面
     */
    @ReactMethod
    public void toAppSetting() {
        // Opens the system details screen for this app's package. FLAG_ACTIVITY_NEW_TASK is needed
        // because the intent starts from the application context, not from an Activity.
        Context context = MainApplication.getContext();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }
    /**
     * @brief 获取当前所有scene
     */
    @ReactMethod
    public void sceneRegGet(final ReadableArray _addr, int unitIndex){
        // Requests the stored scenes of one unit.
        Log.d(TAG, "powerupStateSet targetAddr:" + _addr);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().sceneRegGet( _bs, unitIndex);
        }
    }

    @ReactMethod
    public void apiGetFingerPrint() {
        // Takes no arguments and asks MeshService for the fingerprint data.
        Log.d(TAG, "apiGetFingerPrint");
        MeshService.getInstance().apiGetFingerPrint();
    }

    /**
     * @brief 删除灯效
     */
    @ReactMethod
    public void lightModeConfigDelete(final ReadableArray _addr, int index, int type){
        // index and type are narrowed to byte.
        Log.d(TAG, "powerupStateSetGroup groupId:" + _addr+", unitIndex:" + index+", ackType:" + type);
        if (_addr != null && _addr.size() >= 1) {
            byte[] _bs = new byte[_addr.size()];
            for (int i = 0; i < _addr.size(); i++) {
                _bs[i] = (byte) (_addr.getInt(i) & 0xFF);
            }
            MeshService.getInstance().lightModeConfigDelete( _bs, (byte) index,(byte) type);
        }
    }
    /**
     * @brief 删除分组灯效
     */
    @ReactMethod
    public void lightModeConfigDeleteGroup(int groupId,int index, int type){
        // Group form of lightModeConfigDelete.
        Log.d(TAG, "lightModeConfigDeleteGroup groupId:" + groupId+", unitIndex:" + index+", ackType:" + type);

        MeshService.getInstance().lightModeConfigDeleteGroup( (byte) groupId, (byte) index,(byte) type);

    }
    /**
     * @brief 分组获取当前scene
     */
    @ReactMethod
    public void sceneRegGetGroup(int groupId){
        // Group form of sceneRegGet; the group id is cut to a byte.
        Log.d(TAG, "powerupStateSetGroup groupId:" + groupId);
            MeshService.getInstance().sceneRegGetGroup( (byte) groupId);
    }

    @ReactMethod
    public void setDataTransmitMeshID(String strMeshID){
        // Passes the mesh id string through unchanged; appLayerRecvDataMeshId uses the same kind
        // of id string.
        Log.d(TAG, "setDataTransmitMeshID");
        MeshService.getInstance().setDataTransmitMeshID(strMeshID);
    }

    @ReactMethod
    public void appLayerRecvDataMeshId(final ReadableArray _bs, String strMeshID){
        // Unlike appLayerRecvData, an empty array is still forwarded, as null, along with the mesh
        // id.
        byte[] _data = null;
        if (_bs != null && _bs.size() > 0) {
            _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
        }
        Log.d(TAG, "appLayerRecvData data:" + Util.byte2HexStr_haspace(_data));
        MeshService.getInstance().appLayerRecvData(_data, strMeshID);
    }
    /**
     * @brief 移除当前连接的设备
     */
    @ReactMethod
    public void removeDevice(final ReadableArray _data){
        // For each MAC string, removes the first device whose btAddrStr matches and then moves to
        // the next string, so a repeated address keeps its later copies and unknown addresses are
        // ignored. It synchronizes on this, like the snapshot methods, so a removal never
        // interleaves with their copy step.
        Log.d(TAG, "removeDevice:" + _data);

        synchronized (this) {
            for (int i = 0; i < _data.size(); i++) {
                String tmp = _data.getString(i);
                for (int j = 0; j < MeshService.getInstance().API_get_list().size(); j++) {
                    if (MeshService.getInstance().API_get_list().get(j).btAddrStr.equals(tmp)) {
                        MeshService.getInstance().API_get_list().remove(j);
                        break;
                    }
                }
            }
        }
    }
    /**
     * @brief 单个设备低功耗广播
     */
    @ReactMethod
    public void pingLowPower(final ReadableArray _bs) {
        // Pings one low-power device by address; an empty array is only logged.
        if (_bs != null && _bs.size() >= 1) {
            byte[] _data = new byte[_bs.size()];
            for (int i = 0; i < _bs.size(); i++) {
                _data[i] = (byte) (_bs.getInt(i) & 0xFF);
            }
            Log.d(TAG, "pingLowPower: " + Util.byte2HexStr(_data));
            MeshService.getInstance().pingLowPower(_data);
        }
        else
            Log.d(TAG, "pingLowPower: " + _bs );

    }

    /**
     * @brief service是否绑定
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String isStartService(){
        // Synchronous: "1" when MainActivity reports the service bound, otherwise "0".
        return MainActivity.isBindingSevice ? "1":"0";
    }

    // 初始化秘钥信息
    public void sdkInit(String secretInfo) {
        // The environment-check listener prefetches with a 5000 ms timeout only when the success
        // code is "600024". A failure sets sdkAvailable to false. The helper obtained here is the
        // one getLoginToken and accelerateLoginPage use.
        mCheckListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    Log.e(TAG, "onTokenSuccess：" + s);
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("600024".equals(tokenRet.getCode())) {
                        accelerateLoginPage(5000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                sdkAvailable = false;
                Log.e(TAG, "checkEnvAvailable：" + s);
            }
        };
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(MainApplication.getContext(), mCheckListener);
        mPhoneNumberAuthHelper.setAuthSDKInfo(secretInfo);
        mPhoneNumberAuthHelper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);
    }

    public void accelerateLoginPage(int timeOut) {
        // Prefetch results are only logged; nothing is sent to JavaScript.
        mPhoneNumberAuthHelper.accelerateLoginPage(timeOut, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(final String vendor) {
                Log.e(TAG, "预取号成功: "  + vendor);
            }

            @Override
            public void onTokenFailed(final String vendor, final String s1) {
                Log.e(TAG, "预取号失败："  + ", " + s1);
            }
        });
    }

    /**
     * 拉起授权页
     *
     * @param timeOut 超时时间
     */
    @ReactMethod
    public void getLoginToken(int timeOut) {
        // Requires sdkInit to have run. The login page UI is configured before the listener is set
        // and the page is requested. Every success callback, whatever its code, is forwarded to
        // JavaScript as "onTokenSuccess" with the raw JSON, while failures are only logged and
        // close the page.
        Log.i(TAG, "getLoginToken：timeout:" + timeOut);
        mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);
        configLoginTokenPort();
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("600001".equals(tokenRet.getCode())) {
                        Log.i(TAG, "唤起授权页成功：" + s);
                    }
                    // On code "600000" the token is kept, the page is closed and the listener
                    // detached, so later callbacks from the helper no longer reach this module.
                    if ("600000".equals(tokenRet.getCode())) {
                        Log.i(TAG, "获取token成功");
                        token = tokenRet.getToken();
                        mPhoneNumberAuthHelper.quitLoginPage();
                        mPhoneNumberAuthHelper.setAuthListener(null);
                    }
                    sendEventStr("onTokenSuccess", s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                Log.e(TAG, "获取token失败：" + s);
                mPhoneNumberAuthHelper.hideLoginLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("700000".equals(tokenRet.getCode())) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The page is closed and the listener detached on every failure, whatever code the
                // JSON carries.
                mPhoneNumberAuthHelper.quitLoginPage();
                mPhoneNumberAuthHelper.setAuthListener(null);
            }
        };
        mPhoneNumberAuthHelper.setAuthListener(mTokenResultListener);
        mPhoneNumberAuthHelper.getLoginToken(this.getCurrentActivity().getBaseContext(), timeOut);
        mPhoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);
    }

    /**
     * 初始化授权页UI
     */
    private void configLoginTokenPort() {
        // Earlier XML and view customizations are removed first, so a repeat call does not stack
        // them. The builder then replaces the whole UI config.
        mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig();
        mPhoneNumberAuthHelper.removeAuthRegisterViewConfig();
        int screenOrientation;
        // API level 26 gets SCREEN_ORIENTATION_BEHIND; every other level gets sensor portrait.
        if (Build.VERSION.SDK_INT == 26) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        // Requires a current Activity, since the button background and the privacy strings are
        // loaded from it.
        Drawable btnBgDrawable = this.getCurrentActivity().getResources().getDrawable(R.drawable.btn_bg);
        mPhoneNumberAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                //运营商隐私协议1
                .setAppPrivacyOne(this.getCurrentActivity().getBaseContext().getString(R.string.tips2), Constant.USER_URL)
                //运营商隐私协议2
                .setAppPrivacyTwo(this.getCurrentActivity().getBaseContext().getString(R.string.tips3), Constant.YINSI_URL)
                //运营商隐私条款名称的颜色
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#4482E4"))
                //导航栏背景颜色-color
                .setNavColor(Color.parseColor("#191A21"))
                //网页页面导航栏背景颜色
                .setWebNavColor(Color.parseColor("#191A21"))
                //导航栏标题文字-text
                .setNavText(null)
                //导航栏左侧关闭按钮图片-drawable
                .setNavReturnImgPath("back_btn")
                //logo图片-drawable
                .setLogoImgPath("logo_image")
                // logo宽度-dp
                .setLogoWidth(145)
                // logo高度-dp
                .setLogoHeight(37)
                //设置logo的y偏移量
                .setLogoOffsetY(60)
                //设置背景图片
                .setPageBackgroundPath("bg_image")
                //运营商协议选择框未选中状态
                .setUncheckedImgPath("login_unselect_btn")
                //运营商协议选择框选中状态
                .setCheckedImgPath("login_select_btn")
                //设置标语的颜色
                .setSloganTextColor(Color.parseColor("#ffffff"))
                //设置标语距离导航栏topMargin 单位dp
                .setSloganOffsetY(220)
                //设置标语字体大小 单位sp
                .setSloganTextSize(12)
                //设置手机号码字体颜色
                .setNumberColor(Color.parseColor("#ffffff"))
                //设置手机号码栏距导航栏的偏移 单位dp
                .setNumFieldOffsetY(180)
                //设置切换到其他方式文字color
                .setSwitchAccTextColor(Color.parseColor("#ffffff"))
                //设置是否默认勾选运营商协议选择框
                .setPrivacyState(false)
                //用以设置状态栏背景颜色
                .setStatusBarColor(Color.parseColor("#191A21"))
                //设置状态栏的字体颜色
                .setStatusBarUIFlag(1)
                //设置状态栏颜色类型
                .setLightColor(false)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setProtocolShakePath("protocol_shake")
                //设置供应商协议名前缀号
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setScreenOrientation(screenOrientation)
                        .setPrivacyAlertIsNeedShow(true)
                        .setPrivacyAlertIsNeedAutoLogin(false)
                        .setPrivacyAlertBackgroundColor(Color.parseColor("#191A21"))
                        .setPrivacyAlertMaskAlpha(0.5f)
                        .setPrivacyAlertAlignment(Gravity.CENTER)
                        .setPrivacyAlertCornerRadiusArray(new int[]{10, 10, 10, 10})
                        .setPrivacyAlertTitleTextSize(15)
                        .setPrivacyAlertTitleBackgroundColor(Color.parseColor("#191A21"))
                        .setPrivacyAlertTitleColor(Color.WHITE)
                        .setPrivacyAlertContentBackgroundColor(Color.parseColor("#191A21"))
                        .setPrivacyAlertContentTextSize(14)
                        .setPrivacyAlertWidth(300)
                        .setPrivacyAlertHeight(240)
                        .setPrivacyAlertContentColor(Color.parseColor("#4482E4"))
                        .setPrivacyAlertContentHorizontalMargin(32)
                        .setPrivacyAlertContentVerticalMargin(32)
                        .setPrivacyAlertBtnHeigth(40)
                        .setPrivacyAlertBtnBackgroundImgDrawable(btnBgDrawable)
                        .setPrivacyAlertBtnTextColor(Color.WHITE)
                        .setPrivacyAlertEntryAnimation("in_activity")
                        .setPrivacyAlertExitAnimation("out_activity")
                        .setPrivacyAlertCloseImagPath("icon_gb").create());
    }

    @ReactMethod
    public void toBleSetting() {
        // Opens the system Bluetooth settings from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        MainApplication.getContext().startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @ReactMethod
    public void attrbutesManagementEnable(boolean enable) {
        // Sets the static flag read by AttributesManagement, so it affects every later
        // isFuncSupport and getApperance call.
        Log.d(TAG, "attrbutesManagementEnable: " + enable );
        AttributesManagement.attrbutesManagementEnable = enable;
    }

    /**
     * Get the name for this module. This will be the name used to {@code require()} this module
     * from javascript.
     */
    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.PlBleApi, so changing this string breaks
        // every JS caller.
        return "PlBleApi";
    }
}
