package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.storage.StorageRx;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.ArrayList;
import java.util.List;

// This file is an excerpt of the MeshFunc class. It holds the parsers that read
// TLV data from ping and sensor packets and apply it to device beans, along with
// the handlers for low-power pings, sensor data and scene messages.
// Members used here but declared in other parts of the class:
//   public void pingStatusAfterHandler(DeviceBean bean)
//   void addInitSensor(DeviceBean bean, int unit, byte property)
//   private void tlvBasic(DeviceBean bean, byte[] bs)
//   private void tlvStatus(DeviceBean bean, byte[] bs)
//   private void tlvRestoreStatus(DeviceBean bean, byte[] bs)
public class MeshFunc {

    /**
     * When addrType is 1 or 3, the first 4 bytes of addrData hold a virtual address.
     */
    public static class PacketSource {
        public byte addrType;
        public byte unitIndex;
        public byte[] addrData = new byte[6];

        void print() {
            PlLog.d("MeshFunc", "PacketSource unit:" + unitIndex + ", addrType: " + addrType + ", addr:" + Util.byte2HexStr(addrData));
        }
    }

    private void tlvRestoreStatusV2(DeviceBean bean, byte[] tlv) {
        if (null == tlv) {
            return;
        }
        int tlvIndex = 0;
        for (int unitIndex = 0; unitIndex < bean.unitNum && unitIndex < bean.unitInfoList.size(); unitIndex++) {
            if (tlvIndex + 2 > tlv.length) {
                break;
            }
            DeviceBean.UnitInfo unitInfo = bean.unitInfoList.get(unitIndex);
            unitInfo.restoreFunctionId = Util.byte2short(tlv, tlvIndex) & 0xffff;
            unitInfo.functionId = unitInfo.restoreFunctionId;
            tlvIndex += 2;

            // Each unit starts with a 2-byte function id, and its payload size depends on the id.
            // Id 2 has 1 byte, id 3 has 3 bytes, and ids 4 and 5 have 7 bytes. Any other id has no
            // payload, so the next unit's id follows at once. On a truncated payload the loop
            // stops; units already read keep their new values and later units are left as they
            // were.
            if (2 == unitInfo.restoreFunctionId) {
                if (tlvIndex + 1 > tlv.length) {
                    break;
                }
                unitInfo.onoff = (0 != tlv[tlvIndex]);
                tlvIndex += 1;
            }

            else if (3 == unitInfo.restoreFunctionId) {
                if (tlvIndex + 3 > tlv.length) {
                    break;
                }
                unitInfo.restoreLevel = Util.byte2short2int(tlv, tlvIndex);
                tlvIndex += 2;

                unitInfo.onoff = (0 < tlv[tlvIndex]);
                tlvIndex += 1;

                unitInfo.level = unitInfo.restoreLevel;
            }

            else if (4 == unitInfo.functionId) {
                if (tlvIndex + 7 > tlv.length) {
                    break;
                }
                unitInfo.restoreCtl.lightness = Util.byte2short2int(tlv, tlvIndex);
                tlvIndex += 2;
                unitInfo.restoreCtl.temperature = Util.byte2short2int(tlv, tlvIndex);
                tlvIndex += 2;
                unitInfo.restoreCtl.deltaUv = Util.byte2short2int(tlv, tlvIndex);
                tlvIndex += 2;

                unitInfo.onoff = (0 < tlv[tlvIndex]);
                tlvIndex += 1;

                unitInfo.ctl.lightness = unitInfo.restoreCtl.lightness;
                unitInfo.level = unitInfo.ctl.lightness;

                unitInfo.ctl.temperature = unitInfo.restoreCtl.temperature;
                unitInfo.ctl.deltaUv = unitInfo.restoreCtl.deltaUv;
            }

            else if (5 == unitInfo.functionId) {
                if (tlvIndex + 7 > tlv.length) {
                    break;
                }
                unitInfo.restoreHsl.lightness = Util.byte2short2int(tlv, tlvIndex);
                tlvIndex += 2;
                unitInfo.restoreHsl.hue = Util.byte2short2int(tlv, tlvIndex);
                tlvIndex += 2;
                unitInfo.restoreHsl.saturation = Util.byte2short2int(tlv, tlvIndex);
                tlvIndex += 2;

                unitInfo.onoff = (0 < tlv[tlvIndex]);
                tlvIndex += 1;

                unitInfo.hsl.lightness = unitInfo.restoreHsl.lightness;
                unitInfo.level = unitInfo.hsl.lightness;

                unitInfo.hsl.hue = unitInfo.restoreHsl.hue;
                unitInfo.hsl.saturation = unitInfo.restoreHsl.saturation;
            }
        }
    }

    private void tlvToggleStatus(DeviceBean bean, byte[] tlv) {
        if (null == tlv) {
            return;
        }
        int tlvIndex = 0;
        for (int unitIndex = 0; unitIndex < bean.unitNum && unitIndex < bean.unitInfoList.size(); unitIndex++) {
            if (tlvIndex + 2 > tlv.length) {
                break;
            }
            // There are two bytes per unit, level then temperature, and only the value 1 means up.
            bean.unitInfoList.get(unitIndex).levelToggleUP = (1 == tlv[tlvIndex++]);
            bean.unitInfoList.get(unitIndex).temperatureToggleUP = (1 == tlv[tlvIndex++]);
        }
    }

    private void tlvToggleStatusHue(DeviceBean bean, byte[] tlv) {
        if (null == tlv) {
            return;
        }
        int tlvIndex = 0;
        for (int unitIndex = 0; unitIndex < bean.unitNum && unitIndex < bean.unitInfoList.size(); unitIndex++) {
            if (tlvIndex >= tlv.length) {
                break;
            }
            // There is one byte per unit, and only the value 1 means up.
            bean.unitInfoList.get(unitIndex).hueToggleUP = (1 == tlv[tlvIndex++]);
            PlLog.d("MeshFunc", "hue toggle " + bean.getBtAddrStr() + " " + bean.unitInfoList.get(unitIndex).hueToggleUP);
        }
    }

    private void tlvSceneToggleStatus(DeviceBean bean, byte[] tlv) {
        if (null == tlv) {
            return;
        }
        int tlvIndex = 0;
        for (int unitIndex = 0; unitIndex < bean.unitNum && unitIndex < bean.unitInfoList.size(); unitIndex++) {
            if (tlvIndex + 2 > tlv.length) {
                break;
            }
            // There are two bytes per unit, holding that unit's scene toggle value.
            bean.unitInfoList.get(unitIndex).sceneToggle = Util.byte2short(tlv, tlvIndex);
            tlvIndex += 2;
        }
    }

    private void tlvGroup(DeviceBean bean, byte[] tlv) {
        if (null == tlv || 0 == tlv.length) {
            return;
        }
        int groupLen = tlv[0];
        int tlvIndex = 1;
        // The payload must be exactly one bitmap of groupLen bytes per unit after the length byte.
        // For 2 units and groupLen 2 that is 5 bytes. A length byte of 0x80 or more reads negative
        // and is rejected here.
        if (0 >= groupLen || tlv.length != bean.unitNum * groupLen + 1) {
            PlLog.e("MeshFunc", "tlvGroup group len err " + groupLen + ", total " + tlv.length);
            return;
        }
        for (int unitIndex = 0; unitIndex < bean.unitNum && unitIndex < bean.unitInfoList.size(); unitIndex++) {
            DeviceBean.UnitInfo unitInfo = bean.unitInfoList.get(unitIndex);
            byte[] group = new byte[groupLen];
            System.arraycopy(tlv, tlvIndex, group, 0, groupLen);
            tlvIndex += groupLen;
            unitInfo.groupList.clear();
            // each set bit marks membership in the group with that index
            for (int index = 0; index < groupLen * 8; index++) {
                // Bit n of byte k stands for group 8*k + n, so bit 3 of the second byte is group
                // 11.
                if ((group[index / 8] & (1 << (index % 8))) != 0) {
                    unitInfo.groupList.add(index);
                }
            }
        }
    }

    private void tlvGroupList(DeviceBean bean, byte[] tlv) {
        if (null == tlv) {
            return;
        }
        int tlvIndex = 0;
        for (int unitIndex = 0; unitIndex < bean.unitNum && unitIndex < bean.unitInfoList.size(); unitIndex++) {
            if (tlvIndex >= tlv.length) {
                break;
            }
            int groupNum = tlv[tlvIndex++];
            if (tlvIndex + groupNum > tlv.length) {
                break;
            }
            // A zero count leaves the unit's existing group list untouched instead of clearing it.
            if (0 != groupNum) {
                DeviceBean.UnitInfo unitInfo = bean.unitInfoList.get(unitIndex);
                unitInfo.groupList.clear();
                for (int groupIndex = 0; groupIndex < groupNum; groupIndex++) {
                    // Group ids are unsigned, 0 to 255.
                    int groupId = tlv[tlvIndex++] & 0xff;    //for uint8_t 128~255
                    unitInfo.groupList.add(groupId);
                }
            }
        }
    }

    private void tlvGroupUint16List(DeviceBean bean, byte[] tlv) {
        if (null == tlv) {
            return;
        }
        int tlvIndex = 0;
        for (int unitIndex = 0; unitIndex < bean.unitNum && unitIndex < bean.unitInfoList.size(); unitIndex++) {
            if (tlvIndex >= tlv.length) {
                break;
            }
            int groupNum = tlv[tlvIndex++];
            // Each group id here takes 2 bytes, so a count of n needs 2n bytes after the count
            // byte.
            if (tlvIndex + groupNum * 2 > tlv.length) {
                break;
            }
            if (0 != groupNum) {
                DeviceBean.UnitInfo unitInfo = bean.unitInfoList.get(unitIndex);
                unitInfo.groupList.clear();
                for (int groupIndex = 0; groupIndex < groupNum; groupIndex++) {
                    int groupId = Util.byte2short2int(tlv, tlvIndex) & 0xffff;
                    tlvIndex += 2;
                    unitInfo.groupList.add(groupId);
                }
            }
        }
    }

    /**
     * Copies the vendor business data into the bean.
     */
    private void tlvVendorInfoBusiness(DeviceBean bean, byte[] tlv) {
        if (null != tlv && 0 != tlv.length) {
            bean.vendorBusiness = new byte[tlv.length];
            System.arraycopy(tlv, 0, bean.vendorBusiness, 0, tlv.length);
        }
    }

    private void tlvGroupNameVer(DeviceBean bean, byte[] tlv) {
        if (null == tlv || 0 == tlv.length) {
            return;
        }
        int tlvIndex = 0;
        int groupNum = tlv[tlvIndex++];
        // There is one count byte and then 3 bytes per group: a 1-byte id and a 2-byte name
        // version. Two groups need 7 bytes.
        if (tlv.length != 3*groupNum+1) {
            PlLog.e("MeshFunc", "tlvGroupNameVer len err " + tlv.length + ", count " + groupNum);
            return;
        }
        for (int groupIndex = 0; groupIndex < groupNum; groupIndex++) {
            int groupId = tlv[tlvIndex++] & 0xff;
            int groupNameVer = Util.byte2short(tlv, tlvIndex) & 0xffff;
            tlvIndex += 2;
            GroupNameManagement.getInstance().pingRespGroupNameCheck(groupId, groupNameVer, Util.byte2HexStr(bean.vAddr), bean.btAddrStr);
        }
    }

    private void tlvSensor(DeviceBean bean, byte[] tlv) {
        if (null == tlv) {
            return;
        }
        // A length that is not a multiple of 4 is only logged. The bytes after the last full
        // 4-byte record are ignored.
        if (0 != tlv.length % 4) {
            PlLog.e("MeshFunc", "tlvSensor len err " + tlv.length);
        }
        int tlvIndex = 0;
        for (int index = 0; index < tlv.length / 4; index++) {
            int property = tlv[tlvIndex++];
            boolean onoff = (0 != tlv[tlvIndex++]);
            int sensitivity = (Util.byte2short(tlv, tlvIndex) & 0xffff);
            tlvIndex += 2;

            // Every sensor record applies to unit 0. The property is registered before its on/off
            // state and sensitivity are set on it.
            addInitSensor(bean, 0, (byte) property);
            bean.setSensorOnoff((byte) property, 0, onoff);
            bean.setSensorSensitivity((byte) property, 0, sensitivity);
        }
    }

    private void tlvUnitName(DeviceBean bean, byte[] tlv) {
        if (null == tlv) {
            return;
        }
        int tlvIndex = 0;
        for (int unitIndex = 0; unitIndex < bean.unitNum && unitIndex < bean.unitInfoList.size(); unitIndex++) {
            if (tlvIndex >= tlv.length) {
                break;
            }
            // A length byte of 0x80 or more reads negative and ends parsing. Earlier unit names
            // are kept.
            int byteNum = tlv[tlvIndex++];
            if (0 > byteNum || tlvIndex + byteNum > tlv.length) {
                break;
            }
            bean.unitInfoList.get(unitIndex).name = Util.FromUtf8(tlv, tlvIndex, tlvIndex+byteNum);
            tlvIndex += byteNum;
            PlLog.w("MeshFunc", "unit " + unitIndex + ", name: " + bean.unitInfoList.get(unitIndex).name);
        }
    }

    private void tlvHandler(DeviceBean bean, byte type, short tlvData, byte[] packetData, int length) {
        // A zero length leaves tlv null, so every handler below must accept null. Type 12 still
        // marks storage support in that case.
        byte[] tlv = null;
        if (0 < length) {
            tlv = new byte[length];
            System.arraycopy(packetData, tlvData, tlv, 0, length);
        }

        switch (type) {
            case 0:
                tlvBasic(bean, tlv);
                break;
            case 1:
                tlvStatus(bean, tlv);
                break;
            case 2:
                if (null != tlv) {
                    bean.setDeviceName(Util.FromUtf8(tlv));
                }
                break;
            case 3:
                tlvGroup(bean, tlv);
                break;
            case 4:
                tlvGroupNameVer(bean, tlv);
                break;
            case 5:
                tlvSensor(bean, tlv);
                break;
            case 13:
                if (2 <= length) {
                    bean.profileVer = Util.byte2short2int(tlv, 0);
                }
                break;
            case -3:
                if (4 <= length) {
                    bean.reboot_times = Util.byte2short2int(tlv, 0);
                    bean.mesh_changed_times = Util.byte2short2int(tlv, 2);
                }
                break;
            case 14:
                if (6 <= length) {
                    bean.oriBtAddrStr = Util.byte2BtAddr(tlv, 0, 6);
                }
                break;
            case 6:
                tlvUnitName(bean, tlv);
                break;
            case 7:
                tlvGroupList(bean, tlv);
                break;
            case 17:
                tlvGroupUint16List(bean, tlv);
                break;
            case 9:
                tlvToggleStatus(bean, tlv);
                break;
            case 10:
                tlvSceneToggleStatus(bean, tlv);
                break;
            case 8:
                tlvRestoreStatus(bean, tlv);
                break;
            case 12:
                bean.supportStorage = true;
                StorageRx.getInstance().pingHandler(bean, tlv, "");
                break;
            // These casts give types 0x12, 0x13, 0x10 and 0x14. Type -3 is the byte 0xFD.
            case (byte)0x12:
                tlvVendorInfoBusiness(bean, tlv);
                break;
            case (byte)0x13:
                tlvRestoreStatusV2(bean, tlv);
                break;
            case (byte)0x10:
                bean.deleted = true;
                break;
            case (byte)0x14:
                tlvToggleStatusHue(bean, tlv);
                break;
            default:
                // Unknown types go to the app callback with a copy of the value, or are only
                // logged when no callback is set.
                if (null != MeshService.getInstance().mCallback) {
                    MeshService.getInstance().mCallback.onPingStatusVendorHandler(bean, type, (short) 0, tlv, length);
                }
                else {
                    PlLog.d("MeshFunc", "vendor: " + Util.byte2HexStr(packetData, tlvData, tlvData + length));
                }
                break;
        }
    }

    private void tlvLpHandler(DeviceBean bean, PacketSource source, byte type, short tlvData, byte[] packetData, int length) {
        // The array is always allocated, so a zero length gives an empty array rather than null.
        byte[] tlv = new byte[length];
        System.arraycopy(packetData, tlvData, tlv, 0, length);

        switch (type) {
            case 0:
                if (10 <= length) {
                    // A low-power device's address is taken from the packet source, not from the
                    // record value.
                    bean.btAddrStr = Util.byte2BtAddr(source.addrData, 0, 6);
                    bean.appId = Util.byte2short(tlv, 0);
                    bean.versionMajor = tlv[2];
                    bean.versionMinor = tlv[3];
                    bean.companyId = Util.byte2short(tlv, 4);
                    bean.productId = Util.byte2short(tlv, 6);
                    bean.appearance = Util.byte2short(tlv, 8);
                }
                break;
            case 13:
                if (2 <= length) {
                    bean.profileVer = Util.byte2short2int(tlv, 0);
                }
                break;
            case 12:
                // The address comes only from a type 0 record read earlier in the same packet, so
                // record order matters here.
                if (bean.btAddrStr.length() > 0) {
                    StorageRx.getInstance().pingHandler(null, tlv, bean.btAddrStr);
                }
                break;
            default:
                PlLog.d("MeshFunc", "lp ping status default: " + Util.byte2HexStr(tlv));
                break;
        }
    }

    public void pingStatusTlvHandler(final PacketSource source, short dataIndex, byte[] packetData, short packetEnd) {
        DeviceBean bean = new DeviceBean();
        // rtt is the time since MeshService.startTime, measured when the response is parsed.
        bean.rtt = System.currentTimeMillis() - MeshService.startTime;
        // For address types 1 and 3, the first 4 address bytes are the virtual address.
        if (1 == source.addrType || 3 == source.addrType) {
            //set virtual address
            System.arraycopy(source.addrData, 0, bean.vAddr, 0, 4);
        }

        //parse ping response
        while (packetEnd - dataIndex >= 2/*len and type*/) {
            short len = (short)(packetData[dataIndex++] & 0xff);
            byte type = packetData[dataIndex++];
            // A record's length byte counts the type byte plus the value, so the value is len - 1
            // bytes. For 03 0D 00 05 this is type 13 with a 2-byte value. The value must end
            // within both packetEnd and the array, and a zero length stops parsing.
            if (0 == len || dataIndex + len - 1 > Math.min(packetEnd, packetData.length)) {
                break;
            }
            tlvHandler(bean, type, dataIndex, packetData, len - 1);
            dataIndex += len - 1;
        }

        bean.online = true;
        bean.print();

        // The bean is dropped when appId, companyId and productId are all zero, which is the case
        // when no usable type 0 record was read.
        if (0 == bean.appId) {
            if (0 == bean.companyId && 0 == bean.productId) {
                PlLog.e("MeshFunc", "basic not get, " + Util.byte2HexStr(packetData, dataIndex, packetEnd+dataIndex));
                return;
            }
        }

        pingStatusAfterHandler(bean);
    }

    public void pingStatuslPHandler(final PacketSource source, short dataIndex, byte[] packetData, short packetEnd) {
        DeviceBean bean = new DeviceBean();

        //parse ping response
        while (packetEnd - dataIndex >= 3/*len, type and data*/) {
            short len = (short)(packetData[dataIndex++] & 0xff);
            byte type = packetData[dataIndex++];
            if (0 == len || dataIndex + len - 1 > Math.min(packetEnd, packetData.length)) {
                break;
            }
            tlvLpHandler(bean, source, type, dataIndex, packetData, len - 1);
            dataIndex += len - 1;
        }
        if (null != MeshService.getInstance().mCallback) {
            // The callback runs even if no record was parsed. The & masks pass the fields on as
            // unsigned values.
            MeshService.getInstance().mCallback.onLowPowerDeviceFound(bean.btAddrStr, bean.appId & 0xffff, bean.versionMajor & 0xff, bean.versionMinor & 0xff, bean.companyId & 0xffff, bean.productId & 0xffff, bean.appearance & 0xffff, bean.profileVer & 0xffff);
        }
    }

    /**
     * 解析Sensor Data,每组数据单个LTV结构，若存在多组数据则多个LTV结构
     */
    public void sensorDataTlvHandler(PacketSource source, byte[] packetData) {
        int dataIndex = 0;
        while (packetData.length - dataIndex >= 3/*len, type and data*/) {
            int len = packetData[dataIndex++] & 0xff;
            byte type = packetData[dataIndex++];
            if (0 == len || dataIndex + len - 1 > packetData.length) {
                break;
            }
            // Only record types 1 and 2 are reported; other records are skipped by their length.
            if (1 == type || 2 == type) {
                MeshService.getInstance().mCallback.onSensorDataReceived(source.addrType, source.addrData, type, Util.subBytes(packetData, dataIndex, len - 1));
            }
            dataIndex += len - 1;
        }
    }

    /**
     * 解析scene recall状态
     */
    public void sceneRecallHandler(short dataIndex, byte[] packetData, DeviceBean bean, PacketSource source, short packetEnd) {
        // The minimum is a status byte plus a 2-byte or 1-byte scene id, depending on
        // GROUP_SCENE_UINT16.
        if (Math.min(packetEnd, packetData.length) - dataIndex < (MeshService.GROUP_SCENE_UINT16 ? 3 : 2)) {
            PlLog.e("MeshFunc", "scene status len err " + packetData.length);
            return;
        }
        // packetEnd is clamped so that the length checks below are against bytes that actually
        // exist.
        if (packetEnd > packetData.length) {
            packetEnd = (short) packetData.length;
        }
        int status = packetData[dataIndex++];
        int sceneId;
        if (MeshService.GROUP_SCENE_UINT16) {
            sceneId = Util.byte2short2int(packetData, dataIndex);
            dataIndex += 2;
        } else {
            sceneId = packetData[dataIndex++] & 0xff;
        }
        PlLog.d("MeshFunc", "scene status:" + status);
        // Unit state is applied only on status 0 and only when unitIndex falls inside the bean's
        // unit list. unitIndex is a signed byte, hence the lower bound.
        if (0 == status && null != bean && 0 <= source.unitIndex && bean.unitInfoList.size() > source.unitIndex) {
            bean.unitInfoList.get(source.unitIndex).sceneToggle = sceneId;

            // The trailing state needs more than 2 bytes after the scene id: a 2-byte function id
            // plus at least one value byte.
            if (packetEnd - dataIndex > 2) {
                int functionId = (Util.byte2short(packetData, dataIndex) & 0xffff);
                dataIndex += 2;
                int dataLen = packetEnd - dataIndex;
                PlLog.d("MeshFunc", "scene status functionId:" + functionId + " " + dataLen);
                if (2 == functionId && dataLen >= 1) {
                    bean.unitInfoList.get(source.unitIndex).onoff = (0 != packetData[dataIndex++]);
                } else if (3 == functionId && dataLen >= 2) {
                    int level = Util.byte2short2int(packetData, dataIndex);
                    PlLog.d("MeshFunc", "scene status set level:" + functionId);
                    bean.unitInfoList.get(source.unitIndex).functionId = 3;
                    // A zero level only switches the unit off; the previous non-zero level is
                    // kept.
                    bean.unitInfoList.get(source.unitIndex).level = (0 != level) ? level : bean.unitInfoList.get(source.unitIndex).level;
                    bean.unitInfoList.get(source.unitIndex).onoff = (0 != level);
                } else if (4 == functionId && dataLen >= 6) {
                    int lightness = Util.byte2short2int(packetData, dataIndex);
                    bean.unitInfoList.get(source.unitIndex).functionId = 4;
                    bean.unitInfoList.get(source.unitIndex).ctl.lightness = (0 != lightness) ? lightness : bean.unitInfoList.get(source.unitIndex).ctl.lightness;
                    bean.unitInfoList.get(source.unitIndex).onoff = (0 != lightness);
                    dataIndex += 2;
                    bean.unitInfoList.get(source.unitIndex).ctl.temperature = (Util.byte2short(packetData, dataIndex) & 0xffff);
                    dataIndex += 2;
                    bean.unitInfoList.get(source.unitIndex).ctl.deltaUv = (Util.byte2short(packetData, dataIndex) & 0xffff);
                    dataIndex += 2;
                } else if (5 == functionId && dataLen >= 6) {
                    int lightness = Util.byte2short2int(packetData, dataIndex);
                    bean.unitInfoList.get(source.unitIndex).functionId = 5;
                    bean.unitInfoList.get(source.unitIndex).hsl.lightness = (0 != lightness) ? lightness : bean.unitInfoList.get(source.unitIndex).hsl.lightness;
                    bean.unitInfoList.get(source.unitIndex).onoff = (0 != lightness);
                    dataIndex += 2;
                    bean.unitInfoList.get(source.unitIndex).hsl.hue = (Util.byte2short(packetData, dataIndex) & 0xffff);
                    dataIndex += 2;
                    bean.unitInfoList.get(source.unitIndex).hsl.saturation = (Util.byte2short(packetData, dataIndex) & 0xffff);
                    dataIndex += 2;
                }
            }
        }

        if (null != MeshService.getInstance().mCallback) {
            // The callback fires only for a non-zero address type, whether or not the status was
            // 0.
            if (0 != source.addrType) {
                MeshService.getInstance().mCallback.onSceneRecallStatus(source.addrType, source.addrData, source.unitIndex, (byte) status, sceneId);
            }
        }
    }

    private void sceneRegU16Handler(final PacketSource source, byte[] packetData) {
        if (packetData.length < 3) {
            PlLog.e("MeshFunc", "sceneRegU16Handler len err " + packetData.length);
            return;
        }
        int dataIndex = 0;
        int status = packetData[dataIndex++];
        int sceneReset = packetData[dataIndex++];
        int sceneNum = packetData[dataIndex++];
        List<Integer> sceneIdList = new ArrayList<>();

        if (0 == status) {
            // every 3 bytes hold two 12-bit scene ids
            while (dataIndex + 3 <= packetData.length) {
                // Every 3 bytes pack two 12-bit ids, high nibble first. For 12 34 56 the first id
                // is 0x123 and the second is 0x456. The & 0xfff masks below strip the sign
                // extension from shifting signed bytes.
                int firstSceneId = (packetData[dataIndex] << 4) | ((packetData[dataIndex + 1] >> 4) & 0xf);
                int secondSceneId = (packetData[dataIndex + 2] & 0xff) | ((packetData[dataIndex + 1] << 8) & 0xf00);
                sceneIdList.add(firstSceneId & 0xfff);
                // The second id of a triple is kept only while fewer than sceneNum ids are
                // collected, so the unused half of the last triple is dropped when the count is
                // odd. sceneNum is a signed byte.
                if (sceneIdList.size() < sceneNum) {
                    sceneIdList.add(secondSceneId & 0xfff);
                }
                dataIndex += 3;
            }
        }
        PlLog.d("MeshFunc", "sceneRegU16Handler " + sceneIdList.toString() + sceneReset);

        if (null != MeshService.getInstance().mCallback) {
            if (0 != source.addrType) {
                MeshService.getInstance().mCallback.onSceneRegStatus(source.addrType, source.addrData, source.unitIndex, (byte)status, sceneIdList);
            }
        }
    }

}
