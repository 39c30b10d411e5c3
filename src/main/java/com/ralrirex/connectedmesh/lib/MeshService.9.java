package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.HandleStatus;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeshService extends Service {
    private final static String TAG = "MeshService";

    private Context context;
    public MeshCallback mCallback;
    /**
     * The list is synchronized per call only; iterating over it still needs a lock on the list.
     */
    private List<DeviceBean> list = Collections.synchronizedList(new ArrayList<DeviceBean>());

    private boolean dataTransmitByBLE = true;

    public Handler mHandler = new Handler();

    private boolean gpsAllowCallback = true;
    /**
     * It re-enables the location-change handling that gpsChanged blocks for 300 ms.
     */
    Runnable runableGpsTimeout = new Runnable() {
        @Override
        public void run() {
            gpsAllowCallback = true;
            PlLog.d(TAG, "discoverableControl stop");
        }
    };

    /**
     * The array is shared and its contents can be written, even though the reference is final.
     */
    public static final byte[] broadcast_addr = {(byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff};
    /**
     * This is the local virtual address. It is used as the source in multiControl and as the input
     * to getParentVaddr.
     */
    public static byte[] own_vAddr = {0, 0, 0, 0};
    public static boolean libClearList = false;
    public static boolean libCaclStatus = false;

    /**
     * Save meshID from which last data received
     */
    public static String gRxMeshID = "";
    /**
     * Set device should the data transmitted from which meshID.
     *
     */
    public static String gTxMeshID = "";

    public static int sendAppearance = 0;

    /**
     * This binder returns the service instance itself, so it works only for binding within the
     * same process.
     */
    public class LocalBinder extends Binder {
        public MeshService getMesh() {
            return MeshService.this;
        }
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

    Runnable runableGetSyncTime = new Runnable() {
        @Override
        public void run() {
            // The sync time is requested only while connection_st is true at the moment the
            // runnable fires.
            if (connection_st == true)
            {
                apiGetSyncTime();
            }
        }
    };

    void startSyncTimeRunnable()
    {
        // Removing the pending run first means repeated calls do not stack. The sync runs once, 5
        // s after the latest call.
        mHandler.removeCallbacks(runableGetSyncTime);
        mHandler.postDelayed(runableGetSyncTime, 5 * 1000);
    }
}
