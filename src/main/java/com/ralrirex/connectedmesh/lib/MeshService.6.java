package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Service for 1). managing service setup, 2). invoking all mesh functions, 3). some msc constants
 */

public class MeshService extends Service {

    private static final String TAG;
    private List<DeviceBean> list = Collections.synchronizedList(new ArrayList<DeviceBean>());

    public static final byte[] broadcast_addr;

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

}
