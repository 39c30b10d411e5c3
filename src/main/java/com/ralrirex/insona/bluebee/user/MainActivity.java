/*
 * Bridges the two Bluetooth services to the React Native side. onCreate binds both services, and
 * each connection registers this activity's callbacks once it arrives; from then on every library
 * event goes through send or sendValues to PlBleApi as a named JSON string. The static fields hold
 * state shared with other code: flags that steer how scan results are read, the MESH_ fields, and
 * scanHomeList, which homeFound keeps to one entry per home id so JS hears only new or changed
 * networks. Events are dropped until init supplies the PlBleApi. Callbacks that share a payload
 * class also share one event name.
 */
package com.ralrirex.insona.bluebee.user;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.facebook.react.ReactActivity;
import com.google.gson.Gson;
import com.ralrirex.ble.lib.PlBleCallback;
import com.ralrirex.ble.lib.PlBleScanCallback;
import com.ralrirex.ble.lib.PlBleService;
import com.ralrirex.connectedmesh.lib.MeshCallback;
import com.ralrirex.connectedmesh.lib.MeshFunc;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.Util;
import com.ralrirex.insona.bluebee.user.api.PlBleApi;
import com.ralrirex.insona.bluebee.user.bean.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The React Native activity. It binds MeshService and the BLE library's PlBleService, and turns
 * their callbacks into events for JS: each callback with a payload class in bean/ sends that
 * payload as "on" + its class name, in JSON, through PlBleApi; the others that carry a job's
 * answer send their values, named after the callback.
 */
public class MainActivity extends ReactActivity {

    /**
     * Becomes true only after the mesh callback is registered on the bound MeshService, and false
     * again when that service disconnects.
     */
    public static boolean isBindingSevice = false;
    /**
     * Read by the scan callback, which ignores mesh adverts while it is false; nothing in this
     * class sets it.
     */
    public static boolean isScan = false;
    public static boolean isJoin = false;
    public static boolean needReJoin = false;
    public static boolean isTouch = false;
    /**
     * When true, the scan callback reports every found device as a DiscoverableDeviceFound and
     * skips mesh advert parsing.
     */
    public static boolean isMTag = false;
    public static String MESH_ID = "";
    public static String MESH_PWD = "";
    public static String MESH_NAME = "";
    /** The networks found by the scans, one entry per home id. */
    public static List<HomeidFound> scanHomeList = new ArrayList<>();

    /**
     * Stays null until init is called, and send and sendValues drop their events while it is null.
     */
    private static PlBleApi plBleApi;
    private static final Gson gson = new Gson();

    /**
     * Must run before any callback fires, or those events never reach JS.
     */
    public static void init(PlBleApi api) {
        plBleApi = api;
    }

    /** Scans for mesh networks (and, with isMTag, for tags) through the BLE library. */
    public static void scanLeDevice(boolean enable) {
        // getInstance is null until PlBleService has been created, and in that case the call does
        // nothing.
        if (PlBleService.getInstance() != null) {
            PlBleService.getInstance().scanDevices(enable);
        }
    }

    /**
     * The event name comes from the payload's class rather than from the callback, so DeviceStatus
     * goes out as "onDeviceStatus" whichever of its several callbacks produced it; Gson writes the
     * object's fields as the JSON body.
     */
    static void send(Object payload) {
        if (plBleApi != null) {
            plBleApi.sendEventStr("on" + payload.getClass().getSimpleName(), gson.toJson(payload));
        }
    }

    /** A callback that no payload class fits: its values as a JSON object under their parameter names. */
    static void sendValues(String callback, Object... namesAndValues) {
        // LinkedHashMap keeps the pairs in argument order in the JSON. For example,
        // sendValues("onTagFound", "mac", m, "bt", b, "rssi", -60) yields
        // {"mac":…,"bt":…,"rssi":-60}. Gson writes byte arrays as arrays of signed numbers, so a
        // byte 0xFF appears as -1.
        Map<String, Object> values = new LinkedHashMap<>();
        // Arguments must come in pairs with a String at each even position; an odd count makes
        // namesAndValues[i + 1] throw, and a non-String name fails the cast.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        if (plBleApi != null) {
            plBleApi.sendEventStr(callback, gson.toJson(values));
        }
    }

    /**
     * React Native loads the JS component registered under this name, so it has to match the name
     * the JS bundle registers.
     */
    @Override
    protected String getMainComponentName() {
        return "bluebee";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE starts each service if needed. Registration happens later, in
        // onServiceConnected, so events raised before then are not forwarded.
        bindService(new Intent(this, MeshService.class), meshConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, PlBleService.class), bleConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the two binds in onCreate, before the activity itself is torn down.
        unbindService(meshConnection);
        unbindService(bleConnection);
        super.onDestroy();
    }

    private final ServiceConnection meshConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((MeshService.LocalBinder) service).getMesh().API_register_mesh_callback(meshCallback);
            // Set only after registration, so a true value means mesh events already reach this
            // activity.
            isBindingSevice = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBindingSevice = false;
        }
    };

    private final ServiceConnection bleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers this activity's data callback and its scan callback on the service
            // instance the binder hands back.
            PlBleService ble = ((PlBleService.LocalBinder) service).getService();
            ble.registerBleCallback(bleCallback);
            ble.registerBleScanCallback(scanCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /** Adds a network to scanHomeList, or updates the entry of its home id; JS hears of each change. */
    static void homeFound(HomeidFound home) {
        // Searches by home id so that each network keeps one entry however many adverts or library
        // reports mention it.
        for (int i = 0; i < scanHomeList.size(); i++) {
            if (scanHomeList.get(i).homeid.equals(home.homeid)) {
                // Compares the two JSON forms, which covers every serialized field at once. A
                // repeat with the same RSSI and address sends nothing, while a changed RSSI
                // replaces the entry and sends it again.
                if (gson.toJson(scanHomeList.get(i)).equals(gson.toJson(home))) {
                    return;
                }
                scanHomeList.set(i, home);
                send(home);
                return;
            }
        }
        // A home id not yet in the list is appended and announced.
        scanHomeList.add(home);
        send(home);
    }

    final PlBleScanCallback scanCallback = new PlBleScanCallback() {
        @Override
        public void onDeviceFound(BluetoothDevice device, byte[] scanRecord, int rssi) {
            // In tag mode every device is forwarded with its address, RSSI and name, and this
            // happens even while isScan is false.
            if (isMTag) {
                send(new DiscoverableDeviceFound(device.getAddress(), rssi, device.getName()));
                return;
            }
            // A mesh advert: manufacturer data FF FF C0 FF, kind 1 or 2, the home id, and with kind
            // 2 the central's address.
            byte[] res = Util.tlvGetData(scanRecord, (byte) 0xFF);
            // Accepts an advert only while scanning and only if its manufacturer data has at least
            // 9 bytes, so that offsets 0 to 8 exist. The three bytes at 0, 1 and 3 are
            // sign-extended to int and ANDed, and the result equals (byte) 0xFF, i.e. -1, only
            // when all three are 0xFF; with byte 3 at 0xFE the AND is -2 and the advert is
            // dropped. Byte 2 must be 0xC0 and byte 4 must be kind 1 or 2.
            if (!isScan || res == null || res.length < 9 || (res[0] & res[1] & res[3]) != (byte) 0xFF
                    || res[2] != (byte) 0xC0 || (res[4] != 1 && res[4] != 2)) {
                return;
            }
            String meshName = Util.getAdvName(scanRecord);
            // Keeps the name only with its "m_" prefix removed: "m_Home" becomes "Home", and any
            // other name becomes "".
            meshName = meshName.startsWith("m_") ? meshName.substring(2) : "";
            // Kind 2 with at least 15 bytes takes the central's address from offsets 9 to 15
            // through byte2HexStrInv. Kind 1, or a kind-2 advert too short for that, uses the
            // advertiser's own address.
            String centralAddr = res.length >= 15 && res[4] == 2 ? Util.byte2HexStrInv(res, 9, 15) : device.getAddress();
            // The home id read from offset 5 is stored as a decimal string. 0 goes where
            // onMeshDeviceFound passes meshNum.
            homeFound(new HomeidFound(String.valueOf(Util.byte2int(res, 5)), meshName, device.getAddress(), centralAddr, 0, rssi));
        }
    };

    final PlBleCallback bleCallback = new PlBleCallback() {
        @Override
        public void onDataReceived(byte[] value, UUID cuuid) {
            // The characteristic goes as its string form, which JSON can carry directly.
            send(new BleData(value, cuuid.toString()));
        }

        @Override
        public void onCharFound(ArrayList<UUID> writeUuids, ArrayList<UUID> readUuids, ArrayList<UUID> notifyUuids) {
            send(new CharFound(writeUuids, readUuids, notifyUuids));
        }

        @Override
        public void onDeviceStatusChanged(String device, int status) {
            send(new TouchStatus(device, status));
        }
    };

    final MeshCallback meshCallback = new MeshCallback() {
        @Override
        public void onDeviceAddStatus(String mac, int error) {
            send(new DeviceAddStatus(mac, error));
        }

        @Override
        public void onMeshStatusChanged(int changeType, String msg) {
            // BleStatusChanged takes the message first, the reverse of the callback's order.
            send(new BleStatusChanged(msg, changeType));
        }

        @Override
        public void onDeviceExited(byte result, byte[] unicast, byte sar) {
            // Exited, deleted and rebooted all reach JS as "onDeviceStatus", so only the payload's
            // values set them apart.
            send(new DeviceStatus(result, unicast, sar));
        }

        @Override
        public void onDeviceDeleted(byte result, byte[] unicast, byte sar) {
            send(new DeviceStatus(result, unicast, sar));
        }

        @Override
        public void onDeviceRebooted(byte result, byte[] unicast, byte sar) {
            send(new DeviceStatus(result, unicast, sar));
        }

        @Override
        public void onReconfigKeepSettingStatus(byte result, byte[] unicast) {
            send(new DeviceStatus(result, unicast));
        }

        @Override
        public void onDeviceNameChanged(byte result, byte[] unicast, byte sar, String name) {
            send(new DeviceNameChanged(result, unicast, sar, name));
        }

        @Override
        public void onGroupNameChanged(byte result, byte[] unicast, byte sar, int groupAddr, String name) {
            send(new GroupNameChanged(result, unicast, sar, groupAddr, name));
        }

        @Override
        public void onGroupStatus(byte result, byte[] unicast, byte status, int groupAddr, DeviceBean deviceBean) {
            send(new GroupStatus(result, unicast, status, groupAddr, deviceBean));
        }

        @Override
        public void onVendorDataReceived(byte type, byte[] payload, byte sar, short opcode, byte[] unicast, List<Integer> payloadValid) {
            // The constructor wants unicast, sar and opcode before payload, unlike the callback's
            // order.
            send(new VendorDataReceived(type, unicast, sar, opcode, payload, payloadValid));
        }

        @Override
        public void onVendorBusinessStatus(byte result, byte[] unicast, byte sar, byte[] payload) {
            // This one and the next two use other VendorDataReceived constructors, yet all of them
            // arrive as "onVendorDataReceived".
            send(new VendorDataReceived(result, unicast, sar, payload));
        }

        @Override
        public void onLightModeCfgStatus(byte result, byte[] unicast, byte[] data) {
            send(new VendorDataReceived(result, unicast, data));
        }

        @Override
        public void onLightModeRunningStatus(byte result, byte[] unicast, byte sar, byte event, byte speed) {
            send(new VendorDataReceived(result, unicast, sar, event, speed));
        }

        @Override
        public void onDataReceived(byte type, byte[] data, boolean reliable) {
            // The boolean goes as 1 or 0.
            send(new ChannelDataReceived(type, data, reliable ? 1 : 0));
        }

        @Override
        public void onChannelMsgReceived(String mac, byte type, byte[] data) {
            send(new ChannelMsgReceived(mac, type, data));
        }

        @Override
        public void onChannelConfigStatus(byte result, byte[] unicast, int index, int totalCount, List<MeshFunc.ChannelConfigParameter> parameters) {
            send(new ChannelConfigStatus(result, unicast, index, totalCount, parameters));
        }

        @Override
        public void onHomeidFound(String homeid, String name, String centralAddr) {
            homeFound(new HomeidFound(homeid, name, centralAddr));
        }

        @Override
        public void onMeshDeviceFound(BluetoothDevice device, int rssi, String homeid, String centralAddr, int meshNum, byte[] extendData, boolean rebootFlag, boolean linkDownFlag) {
            // The name is "" here. If the scan callback reports the same home id with a name, the
            // two entries differ in JSON, so each report replaces the other and sends an event.
            homeFound(new HomeidFound(homeid, "", device.getAddress(), centralAddr, meshNum, rssi, rebootFlag, linkDownFlag));
        }

        @Override
        public void onHomeidShareSendResult(String mac, int error) {
            send(new HomeidShareSendResult(mac, error));
        }

        @Override
        public void onDiscoverableDeviceFound(BluetoothDevice device, int rssi, int productId, int attr, int appearance, byte[] fw, byte[] mac) {
            // productId is split by its 16-bit halves using an unsigned shift: 0x00020005 gives 5
            // as the low half and 2 as the high half. fw and mac are not forwarded.
            send(new DiscoverableDeviceFound(device.getAddress(), rssi, productId & 0xffff, productId >>> 16, attr, appearance));
        }

        @Override
        public void onLowPowerDeviceFound(String mac, int appId, int verMajor, int verMinor, int companyId, int productId, int appearance, int profileVer) {
            send(new LowPowerDeviceFound(mac, appId, verMajor, verMinor, companyId, productId, appearance, profileVer));
        }

        @Override
        public void onSettingRssiGot(String mac, int rssi) {
            send(new SettingRssi(mac, rssi));
        }

        @Override
        public void onMeshStorageSetResult(int code, int totalSize, int usedSize) {
            send(new StorageStatus(code, totalSize, usedSize));
        }

        @Override
        public void onDeviceStorageSetResult(int code, String mac, int totalSize, int usedSize) {
            send(new StorageStatus(mac, code, totalSize, usedSize));
        }

        @Override
        public void onOnoffStatus(byte result, byte[] unicast, byte sar, byte onoff, List<Integer> payload) {
            send(new OnoffStatus(result, unicast, sar, onoff, payload));
        }

        @Override
        public void onLevelStatus(byte result, byte[] unicast, byte sar, short level) {
            send(new LevelStatus(result, unicast, sar, level));
        }

        @Override
        public void onCTLStatus(byte result, byte[] unicast, byte sar, short lightness, short temperature, short duv) {
            send(new CTLStatus(result, unicast, sar, lightness, temperature, duv));
        }

        @Override
        public void onHSLStatus(byte result, byte[] unicast, byte sar, short lightness, short hue, short sat) {
            send(new HSLStatus(result, unicast, sar, lightness, hue, sat));
        }

        @Override
        public void onLightnessRangeChanged(byte result, byte[] unicast, byte sar, short min, short max) {
            send(new LightnessRangeChanged(result, unicast, sar, min, max));
        }

        @Override
        public void onLightDefaultTransitionTimeChanged(byte result, byte[] unicast, byte sar, int transtime) {
            // The transition time reuses LightnessRangeChanged, so JS receives it as
            // "onLightnessRangeChanged".
            send(new LightnessRangeChanged(result, unicast, sar, transtime));
        }

        @Override
        public void onSceneGetStatus(byte result, byte[] unicast, byte sar, int current, int target, short delay, byte[] flags) {
            send(new SceneGetStatus(result, unicast, sar, current, target, delay, flags));
        }

        @Override
        public void onSceneRegStatus(byte result, byte[] unicast, byte sar, byte error, List<Integer> payload) {
            send(new SceneRegStatus(result, unicast, sar, error, payload));
        }

        @Override
        public void onSceneRegStoreStatus(byte error, byte[] unicast, byte sar, byte enabled, int nsse) {
            send(new SceneRegStoreStatus(error, unicast, sar, enabled, nsse));
        }

        @Override
        public void onTimeStatus(byte result, byte[] unicast, byte sar, int year, int month, int day, int hour, int minute, int second, int week, int timezone, int state) {
            send(new TimeStatus(result, unicast, sar, year, month, day, hour, minute, second, week, timezone, state));
        }

        @Override
        public void onScheduleList(byte result, byte[] unicast, int id, List<MeshFunc.ScheduleParameter> clocks) {
            send(new ScheduleList(result, unicast, id, clocks));
        }

        @Override
        public void onAstroStatus(byte result, byte[] unicast, byte sar, byte state, byte type, float lati, float longi, byte timezone) {
            send(new AstroStatus(result, unicast, sar, state, type, lati, longi, timezone));
        }

        @Override
        public void onAstroRegStatus(byte result, byte[] unicast, byte sar, List<DeviceBean.AstroClock> clocks) {
            send(new AstroRegStatus(result, unicast, sar, clocks));
        }

        @Override
        public void onDynamicStatus(byte result, byte[] unicast, byte sar, byte id, byte actionType, int mode, int h, int s, int b, int c, int minor) {
            send(new DynamicStatus(result, unicast, sar, id, actionType, mode, h, s, b, c, minor));
        }

        @Override
        public void onClientControlTargetStatus(byte result, byte[] unicast, byte sar, byte type, byte[] mac) {
            send(new ClientControlTargetStatus(result, unicast, sar, type, mac));
        }

        @Override
        public void onSensorDataReceived(byte result, byte[] unicast, byte offset, byte[] data) {
            send(new SensorDataReceived(result, unicast, offset, data));
        }

        @Override
        public void onSensorSettingChanged(byte result, byte[] unicast, byte offset, byte cmd, byte type, short value, DeviceBean.SensorCadence cadence) {
            send(new SensorSettingChanged(result, unicast, offset, cmd, type, value, cadence));
        }

        @Override
        public void onSensorMotionStepSettingChanged(byte result, byte[] unicast, byte offset, byte cmd, byte step7, int steps,
                                                     short threshold, int s1, int s2, int s3, int s4, int s5, int s6, int s7) {
            send(new SensorMotionStepSettingChanged(result, unicast, offset, cmd, step7, steps, threshold, s1, s2, s3, s4, s5, s6, s7));
        }

        @Override
        public void onSensorMotionActiveLimit(byte result, byte[] unicast, byte offset, List<MeshFunc.MotionActiveLimit> limits) {
            send(new SensorMotionActiveLimit(result, unicast, offset, limits));
        }

        @Override
        public void onIpCurrentGet(byte result, byte[] unicast, byte[] ip) {
            // The callback has no sar, so 0 fills that field.
            send(new IpStatus(result, unicast, (byte) 0, ip));
        }

        @Override
        public void onIpSetStatus(byte result, byte[] unicast, byte sar) {
            // A set status carries no address, hence null in that field.
            send(new IpStatus(result, unicast, sar, null));
        }

        @Override
        public void onPingStatusVendorHandler(DeviceBean deviceBean, byte ttl, short distance, byte[] uapiData, int uapiLen) {
            // distance is not passed on.
            send(new PingStatusVendor(deviceBean, ttl, uapiData, uapiLen));
        }

        @Override
        public void onBeaconStart(byte[] meshName, int status) {
            send(new BeaconData(meshName, status));
        }

        @Override
        public void onBeaconConfig(byte[] meshName, int status) {
            send(new BeaconData(meshName, status));
        }

        @Override
        public void onBeaconCheck(byte[] meshName, int start, int end, int periodMs, byte[] rssi) {
            send(new BeaconData(meshName, start, end, periodMs, rssi));
        }

        @Override
        public void cmdToDeviceChangeStatus(String mac, short opCode, short elementID, byte[] para) {
            send(new CmdChangeStatus(mac, elementID, opCode, para));
        }

        @Override
        public void cmdToAllChangeStatus(short opCode, byte[] para) {
            send(new CmdChangeStatus(opCode, para));
        }

        @Override
        public void cmdToGroupsChangeStatus(List<Integer> groupIds, short opCode, byte[] para) {
            send(new CmdChangeStatus(groupIds, opCode, para));
        }

        @Override
        public void onPlLogData(String msg) {
            sendValues("onPlLogData", "msg", msg);
        }

        @Override
        public void onDataGenerated(byte[] serviceData) {
            sendValues("onDataGenerated", "serviceData", serviceData);
        }

        @Override
        public void onDataGenerated(byte[] serviceData, String mac) {
            // Both overloads send "onDataGenerated", and this one adds a "mac" key.
            sendValues("onDataGenerated", "serviceData", serviceData, "mac", mac);
        }

        @Override
        public void onNearByDeviceFound(BluetoothDevice device, int rssi, int is_init, int is_signed, int comp_id) {
            // The device is reduced to its address before it goes into the JSON.
            sendValues("onNearByDeviceFound", "device", device.getAddress(), "rssi", rssi, "is_init", is_init,
                    "is_signed", is_signed, "comp_id", comp_id);
        }

        /** A shared home: its home id and password, as 16 hex digits, in the forms switchNet takes. */
        @Override
        public void onHomeidShareRecv(String mac) {
            // Despite its name, mac holds a hex string that is turned into raw bytes.
            byte[] share = Util.hexStringToBytes(mac);
            // The first four bytes are read by byte2int and sent as decimal, and the remaining
            // bytes become a String in the platform charset. Fewer than four bytes make the length
            // negative, and the String constructor throws.
            send(new HomeidFound(String.valueOf(Util.byte2int(share, 0)), new String(share, 4, share.length - 4)));
        }

        @Override
        public void onStorageUpdate(int status) {
            sendValues("onStorageUpdate", "status", status);
        }

        @Override
        public void onScheduleStatus(byte reuslt, byte[] unicast, byte sar) {
            // A schedule status is sent with the generic DeviceStatus payload.
            send(new DeviceStatus(reuslt, unicast, sar));
        }

        @Override
        public void onDayNightStatus(byte result, byte[] unicast, byte sar, int target_clock, int curr_clock, int ontime, int on_offset, int off_offset, int offtime) {
            // unicast appears as an array of signed numbers.
            sendValues("onDayNightStatus", "result", result, "unicast", unicast, "sar", sar, "target_clock", target_clock,
                    "curr_clock", curr_clock, "ontime", ontime, "on_offset", on_offset, "off_offset", off_offset, "offtime", offtime);
        }

        @Override
        public void onPowerupStateChanged(byte result, byte[] unicast, byte sar, byte onoff, byte[] nsse) {
            sendValues("onPowerupStateChanged", "result", result, "unicast", unicast, "sar", sar, "onoff", onoff, "nsse", nsse);
        }

        @Override
        public void onBatteryCacheStatus(byte result, byte[] unicast, byte[] data) {
            send(new VendorDataReceived(result, unicast, data));
        }

        @Override
        public void on3rdBtAddrStatus(byte result, byte[] unicast, byte type, byte[] data) {
            send(new VendorDataReceived(result, unicast, type, data));
        }

        @Override
        public void onTagFound(String mac, String bt, int rssi) {
            sendValues("onTagFound", "mac", mac, "bt", bt, "rssi", rssi);
        }

        @Override
        public void onTagReport(String mac, String bt, int rssi, String msg) {
            sendValues("onTagReport", "mac", mac, "bt", bt, "rssi", rssi, "msg", msg);
        }

        @Override
        public void onFingerPrintStatus(String fingerprint) {
            sendValues("onFingerPrintStatus", "fingerprint", fingerprint);
        }

        @Override
        public void onIpSettingGet(byte result, byte[] unicast, byte[] payload) {
            send(new IpStatus(result, unicast, (byte) 0, payload));
        }

        @Override
        public void onSensorRawDataReceived(byte result, byte[] unicast, byte[] data) {
            send(new VendorDataReceived(result, unicast, data));
        }

        @Override
        public void onGroupManagementStatusChanged(int cmd) {
            sendValues("onGroupManagementStatusChanged", "cmd", cmd);
        }

        @Override
        public void onSceneRecallStatus(byte result, byte[] unicast, byte sar, byte error, int nsse) {
            // Recall and toggle reuse SceneRegStoreStatus, with error placed where the store
            // callback puts enabled, and both arrive as "onSceneRegStoreStatus".
            send(new SceneRegStoreStatus(result, unicast, sar, error, nsse));
        }

        @Override
        public void onSceneToggleStatus(byte result, byte[] unicast, byte sar, byte error, int nsse) {
            send(new SceneRegStoreStatus(result, unicast, sar, error, nsse));
        }

        @Override
        public void onSceneRegDeleteStatus(byte error, byte[] unicast, byte sar, byte enabled, int nsse) {
            send(new SceneRegStoreStatus(error, unicast, sar, enabled, nsse));
        }

        @Override
        public void onAdvancedSceneStatus(byte result, byte[] unicast, byte[] data) {
            send(new VendorDataReceived(result, unicast, data));
        }

        @Override
        public void onAdvancedSceneChanged(byte result, byte[] unicast) {
            send(new DeviceStatus(result, unicast));
        }

        @Override
        public void onAutoOn(int uapi, byte[] unicast) {
            // Same payload class as the check below, so both reach JS as "onAutoOnCheckDynamic".
            send(new AutoOnCheckDynamic(uapi, unicast));
        }

        /** JS decides on the auto-on; the library goes on as it would without an answer. */
        @Override
        public boolean onAutoOnCheckDynamic(int uapi, byte[] unicast) {
            // The event is only posted, and false is returned at once, so anything JS replies
            // cannot change this return value.
            send(new AutoOnCheckDynamic(uapi, unicast));
            return false;
        }
    };
}
