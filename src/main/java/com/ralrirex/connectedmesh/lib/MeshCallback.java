/*
 * Defines the listener through which the mesh library reports events. It is an abstract class in
 * which every method has a body, so a subclass overrides only the events it cares about and the
 * rest are dropped. Each void method has an empty default body. The one boolean method,
 * onAutoOnCheckDynamic, answers false unless it is overridden. MeshJoinMethod reaches the instance
 * held in MeshService.mCallback, checking it for null before each call, and reports join-method
 * detection through onJoinMethodAutoSelect.
 */
package com.ralrirex.connectedmesh.lib;

import android.bluetooth.BluetoothDevice;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.List;

public abstract class MeshCallback {
    /**
     * This is the first of many callbacks that start with the result, unicast and sar parameters.
     * Others, such as onScheduleList, onBatteryStatus and onIpCurrentGet, drop sar, so a handler
     * shared across events cannot assume that all three are present.
     */
    public void onDeviceMeshChanged(byte result, byte[] unicast, byte sar) {}

    public void onDeviceAddStatus(String mac, int error) {
    }

    public void onMeshStatusChanged(int changeType, String msg) {
    }

    public void onMeshLogReceived(String mac, byte[] log) {
    }

    public void onPlLogData(String msg) {
    }

    public void onDeviceExited(byte result, byte[] unicast, byte sar) {}

    public void onDeviceConfigChanged(byte[] bytes) {}

    public void onDeviceNameChanged(byte result, byte[] unicast, byte sar, String name) {}

    public void onDeviceRebooted(byte result, byte[] unicast, byte sar) {}

    public void onMeshNameChanged(byte result, byte[] unicast, byte sar, String name) {}

    public void onVendorBusinessStatus(byte result, byte[] unicast, byte sar, byte[] payload) {}

    public void onBleDataReceived(byte[] payload) {}

    public void onDataReceived(byte type, byte[] data, boolean reliable) {}

    public void onVendorDataReceived(byte type, byte[] payload, byte sar, short opcode, byte[] unicast, List<Integer> payload_valid) {}

    public void onConnectableDeviceFound(BluetoothDevice device, int lastSeen) {

    }

    public void onNearByDeviceFound(BluetoothDevice device, int rssi, int is_init, int is_signed, int comp_id) {

    }

    public void onHomeidDeviceFound(String mac, int home_id) {

    }

    public void onLowPowerDeviceFound(String mac, int is_initialized, int is_signed, int comp_id, int addr_min, int addr_max, int configed, int armed) {

    }

    public void onMeshSwitchResult(String mac, byte error, int hid) {
    }

    public void onHomeidShareRecv(String mac) {
    }

    public void onHomeidShareSendResult(String mac2, int error) {
    }

    public void onMeshDeviceFound(BluetoothDevice device, int rssi, String mac, String name, int hid, byte[] unicast, boolean reliable, boolean armed) {
    }

    public void onHomeidFound(String mac, String  bd, String  name) {
    }

    public void onTagFound(String mac, String  bt, int rssi) {
    }

    public void onTagReport(String mac, String  bt, int rssi, String  msg) {
    }

    public void onPhyGot(String name) {
    }

    /**
     * MeshJoinMethod sends JOIN_DETECT_PROGRESS, JOIN_DETECT_OK or JOIN_DETECT_FAIL as code. With
     * PROGRESS the second value is a percentage: 5 when detection is scheduled, then attempts*30+5
     * on each retry (35, then 65), and 100 at the end. That is followed by OK with 0, or by FAIL
     * with the failure count, which is 3.
     */
    public void onJoinMethodAutoSelect(int code, int progress) {
    }

    public void onSettingRssiGot(String name, int rssi) {
    }

    public void onOutOfRssiLimitDeviceFound(String name, String hid, int is_initialized, int is_signed, int comp_id, int huid) {
    }

    public void onMeshStorageSetResult(int code, int total_size, int used_size) {
    }

    public void onDeviceStorageSetResult(int code, String mac, int total_size, int used_size) {
    }

    public void onStorageUpdate(int status) {}

    public void onBluetoothAdapterChanged(int state) {}

    public void onFingerPrintStatus(String fingerprint) {}

    public void onOnoffStatus(byte result, byte[] unicast, byte sar, byte onoff, List<Integer> payload) {}

    public void onLevelStatus(byte result, byte[] unicast, byte sar, short level) {}

    public void onSceneRecallStatus(byte result, byte[] unicast, byte sar, byte error, int nsse) {}

    public void onSceneGetStatus(byte result, byte[] unicast, byte sar, int current, int target, short delay, byte[] flags) {}

    public void onSceneRegStatus(byte result, byte[] unicast, byte sar, byte error, List<Integer> payload) {}

    /**
     * Here the leading byte is named error rather than result, but it sits in the same position;
     * the same holds for onSceneRegDeleteStatus.
     */
    public void onSceneRegStoreStatus(byte error, byte[] unicast, byte sar, byte enabled, int nsse) {}

    public void onSceneRegDeleteStatus(byte error, byte[] unicast, byte sar, byte enabled, int nsse) {}

    public void onPowerupStateChanged(byte result, byte[] unicast, byte sar, byte onoff, byte[] nsse) {}

    public void onSceneToggleStatus(byte result, byte[] unicast, byte sar, byte error, int nsse) {}

    public void onSceneOff(byte result, byte[] unicast, byte sar, int sceneId) {}

    public void onSceneGetAll(byte result, byte[] unicast, byte sar, byte[] payload) {}

    public void onHSLStatus(byte result, byte[] unicast, byte sar, short lightness, short hue, short sat) {}

    public void cmdToDeviceChangeStatus(final String mac, final short opCode, final short elementID, final byte[] para) {}

    public void cmdToAllChangeStatus(final short opCode, final byte[] para) {}

    public void cmdToGroupsChangeStatus(final List<Integer> groupIds, final short opCode, final byte[] para) {}

    public void onDayNightStatus(byte result, byte[] unicast, byte sar, int target_clock, int curr_clock, int ontime, int on_offset, int off_offset, int offtime) {}
    public void onAstroStatus(byte result, byte[] unicast, byte sar, byte state, byte type, float lati, float longi, byte timezone) {}
    public void onAstroRegStatus(byte result, byte[] unicast, byte sar, List<DeviceBean.AstroClock> clocks) {}

    public void onTimeStatus(byte result, byte[] unicast, byte sar, int year, int month, int day, int hour, int minute, int second, int week, int timezone, int state) {}

    public void onGroupManagementStatusChanged(int cmd) {}
    public void onScheduleStatus(byte reuslt, byte[] unicast, byte sar) {}
    public void onScheduleList(byte reuslt, byte[] unicast, int id, List<MeshFunc.ScheduleParameter> clocks) {}

    public void onClientControlTargetStatus(byte result, byte[] unicast, byte sar, byte type, byte[] mac) {}

    /**
     * onDataGenerated has two overloads, and the second also carries a mac. Overriding one leaves
     * the other with its empty default, so a subclass must override the form its caller uses.
     */
    public void onDataGenerated(byte[] serviceData) {}
    public void onDataGenerated(byte[] serviceData, String mac) {}

    public void onDeviceDeleted(byte result, byte[] unicast, byte sar) {}

    public void onPingStatusVendorHandler(DeviceBean deviceBean, byte ttl, short distance, byte[] uapi_data, int uapi_len) {}

    /**
     * Java chooses between these two overloads by the argument's static type, DeviceBean or
     * MeshFunc.DbgInfo. Overriding only one leaves the other a no-op.
     */
    public void onDbgInfo(DeviceBean device) {}
    public void onDbgInfo(MeshFunc.DbgInfo dbgInfo) {}

    public void onIpSetStatus(byte result, byte[] unicast, byte sar) {}
    public void onIpCurrentGet(byte result, byte[] unicast, byte[] ip) {}

    public void onScanStatusChanged(int status, int error) {}
    public void onScanRawAdvData(BluetoothDevice device, byte[] rawData, int rssi) {}

    public void onAutoOn(final int uapi, final byte[] unicast) {}
    /**
     * By default this returns false for every uapi and unicast. An override must return true to
     * change that answer.
     */
    public boolean onAutoOnCheckDynamic(final int uapi, final byte[] unicast) {return false;};

    public void onComposDataStatus(byte result, byte[] unicast, DeviceBean deviceBean) {}

    public void onReconfigKeepSettingStatus(byte result, byte[] unicast) {};

    public void onGroupNameChanged(byte result, byte[] unicast, byte sar, int groupAddr, String name) {}
    public void onUnitNameChanged(byte result, byte[] unicast, byte sar, int unitId, String name) {}

    public void onBatteryStatus(byte result, byte[]unicast, int soc) {}
    public void onBatteryCacheStatus(byte result, byte[]unicast, byte[]data) {}
    public void onGroupStatus(byte result, byte[]unicast, byte status, int groupAddr, DeviceBean deviceBean) {}

    public void onAdvancedSceneStatus(byte result, byte[]unicast, byte[]data) {}
    public void onAdvancedSceneChanged(byte result, byte[]unicast) {}

    public void onProvisionDeviceCapbility(int type, int group_num, int max) {}

    public void onCTLStatus(byte result, byte[]unicast, byte sar, short lightness, short temperature, short duv) {}

    public void onChannelConfigStatus(byte result, byte[]unicast, int index, int totalCount, List<MeshFunc.ChannelConfigParameter> channelConfigParameters) {}

    public void onChannelMsgReceived(String mac, byte type, byte[] data) {}

    public void onStatusChangeHistory(byte result, byte[]unicast, List<MeshFunc.StatusChangeHistory> histories) {}

    public void onSensorSettingChanged(byte result, byte[]unicast, byte offset, byte cmd, byte type, short value, DeviceBean.SensorCadence cadence) {}

    public void onSensorDataReceived(byte result, byte[]unicast, byte offset, byte[] data) {}
    public void onSensorRawDataReceived(byte result, byte[]unicast, byte[] data) {}

    public void onKeyAction(byte result, byte[]unicast, int id, int action) {}

    public void on3rdBtAddrStatus(byte result, byte[]unicast, byte type, byte[] data) {}

    public void onDiscoverableDeviceFound(BluetoothDevice device, int rssi, int type, int attr, int hw_version, byte[] fw, byte[] mac) {}

    public void onLightModeCfgStatus(byte result, byte[]unicast, byte[] data) {}

    public void onLightModeRunningStatus(byte result, byte[]unicast, byte sar, byte event, byte speed) {}

    public void onLightDefaultTransitionTimeChanged(byte result, byte[]unicast, byte sar, int transtime) {}

    public void onIpSettingGet(byte result, byte[]unicast, byte[] payload) {}
    public void onLightnessRangeChanged(byte result, byte[]unicast, byte sar, short min, short max) {}

    public void onLogLevelGet(byte[] addr, byte logType) {}
    public void onLogLevelStatus(byte[] addr, byte logType) {}

    public void onSensorLuxTargetChanged(byte result, byte[]unicast, byte offset, byte cmd, int lux1, int lux2) {}

    /**
     * The parameter list continues onto the next line. An override must repeat all fourteen
     * parameters in this order and with these types, or it will never be called.
     */
    public void onSensorMotionStepSettingChanged(byte result, byte[]unicast, byte offset, byte cmd, byte step7, int steps,
                                                 short threshold, int s1, int s2, int s3, int s4, int s5, int s6, int s7) {}

    public void onSensorMotionActiveLimit(byte result, byte[]unicast, byte offset, List<MeshFunc.MotionActiveLimit> l) {}

    public void onLogDataFinish() {}

    public void onDynamicStatus(byte result, byte[]unicast, byte sar, byte id, byte actionType, int mode, int h, int s, int b, int c, int minor) {}

    public void onAdvertiseCallback(int status) {}

    public void onBeaconStart(byte[]mesh_name, int status) {}

    public void onBeaconConfig(byte[]mesh_name, int status) {}

    public void onBeaconCheck(byte[]mesh_name, int start, int end, int period_ms, byte[] rssi) {}

}
