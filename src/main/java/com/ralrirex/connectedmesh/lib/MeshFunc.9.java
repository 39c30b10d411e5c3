package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.storage.StorageRx;
import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.HandleStatus;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.UploadStatus;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MeshFunc {

    public static class PacketSource {
        public byte addrType;
        public byte unitIndex;
        public byte[] addrData = new byte[6];

        void print () {
            PlLog.d("MeshFunc", "PacketSource unit:" + unitIndex + ", addrType: " + addrType + ", addr:" + Util.byte2HexStr(addrData));
        }
    }

    public static class StatusChangeHistory {
        public byte[] addr = new byte[6];
        public short opcode;
        public short value;
        public int utcTime;
    }

    public static class ChannelConfigParameter {
        public byte channel;
        public byte[] btAddr = new byte[6];
    }

    public static class ScheduleParameter {
        public byte onoff;
        public byte scheduleType;
        public byte dayOfWeek;
        public byte hour;
        public byte minute;
        public byte controlTargetType;
        public byte[] controlTarget = new byte[7];
        public byte action;
        public byte actionPara;
        public byte actionTransitionTime;
    }

    public static class MotionActiveLimit {
        public int type;
        public int luxLimit;
        public byte[] mac = new byte[6];
        public int startHour;
        public int startMinute;
        public int endHour;
        public int endMinute;
    }

    public static class DbgInfo {
        public static class DisConnection {
            public int time;
            public String mac;
            public int reason;
            public int rssi;
        }

        public static class Vaddr {
            public int time;
            public String vaddr;
        }

        public String device;
        public boolean reboot;
        List<DisConnection> dis = new ArrayList<>();
        List<Vaddr> vaddrs = new ArrayList<>();
    }

    public void FuncMsgHandler (MeshFunc.PacketSource addr, short start, byte[] data, short end, boolean isUnickPayload, short segInfo, String macAddr) {
        byte[] parameter;
        int len = end - start;
        if (len < 2) {
            PlLog.d("MeshFunc", "len err "+len);
            return;
        }
        short opcode = Util.byte2short(data, start);
        start += 2;
        len = end - start;
        if (len > 0) {
            parameter = new byte[len];
            System.arraycopy(data, start, parameter, 0, len);
        } else {
            parameter = null;
        }

        // address types 1/3 carry a virtual address, 2/4 a MAC address
        DeviceBean device = null;
        if (1 == addr.addrType || 3 == addr.addrType) {
            device = MeshService.getInstance().API_get_device_by_vaddr(addr.addrData);
        } else if (2 == addr.addrType || 4 == addr.addrType) {
            device = MeshService.getInstance().API_get_device_by_mac(addr.addrData);
        }

        int opcodeDec = opcode & 0xFFFF;
        //三方APP自定义opcode:
        if (opcodeDec >= 0x8000) {
            PlLog.d("MeshFunc", "vendor :0x" + Integer.toHexString(opcodeDec) + ", data:" + Util.byte2HexStr(data, start, data.length));
            if (MeshService.getInstance().mCallback!=null) {
                byte[] res = new byte[data.length-start];
                System.arraycopy(data, start, res, 0, res.length);
                MeshService.getInstance().mCallback.onVendorDataReceived(addr.addrType, addr.addrData, addr.unitIndex, opcode, res, null);
            }
            return;
        }

        switch (opcode) {
            // appearance and unit function report
            case 1: {
                if (device != null && 3 <= len) {
                    device.appearance = Util.byte2short(data, start)&0xFFFF;
                    start += 2;
                    //unit function report
                    short unitNum = data[start];
                    start += 1;
                    for (int i = 0; i < unitNum && start < end; i++) {
                        if (device.unitInfoList.size() > i) {
                            short functionNum = data[start];
                            start += 1;
                            device.unitInfoList.get(i).functionList.clear();
                            for (int j = 0; j < functionNum && start + 2 <= end; j++) {
                                device.unitInfoList.get(i).functionList.add(Util.byte2short(data, start)&0xFFFF);
                                start += 2;
                            }
                        }
                    }
                    AttributesManagement.getInstance().add(device);
                }
            }break;

            case 3:
                pingStatusHandler(addr, start, data, end);
                if (MeshService.getInstance().mCallback!=null) {
                    MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                }
                break;

            case 4:
                pingStatusTlvHandler(addr, start, data, end);
                if (MeshService.getInstance().mCallback!=null) {
                    MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                }
                break;

            case 6:
                pingStatuslPHandler(addr, start, data, end);
                break;

            // group bitmap of one unit (256 groups in 32 bytes)
            case 20: {
                if (device != null && device.unitInfoList.size() > addr.unitIndex && 32 == len) {
                    device.unitInfoList.get(addr.unitIndex).groupList.clear();
                    for (int i = 0; i < 256; i++) {
                        if ((data[i/8+start] & (1<<(i&0x07))) != 0) {
                            device.unitInfoList.get(addr.unitIndex).groupList.add(i);
                        }
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        PlLog.d("MeshFunc", "onGroupStatus# ");
                        MeshService.getInstance().mCallback.onGroupStatus(addr.addrType, addr.addrData, (byte)0, -1,device);
                    }
                }
            }break;

            case 25: {
                byte result = data[start];
                start += 1;
                int groupId = data[start]&0xFF;
                start += 1;
                short unitMask = Util.byte2short(data, start);
                PlLog.d("MeshFunc", "groupId:"+groupId+", unitMask:"+unitMask);
                if (device != null) {
                    //添加或删除这个组
                    for (int i = 0; i < device.unitNum; i++) {
                        if (0 != (unitMask&(1<<i))) {
                            //add
                            if (!device.unitInfoList.get(i).groupList.contains(groupId)) {
                                device.unitInfoList.get(i).groupList.add(groupId);
                                PlLog.d("MeshFunc", "add to unit:"+ i +", "+ device.unitInfoList.get(i).groupList.toString());
                            }
                        } else {
                            //remove
                            int ret = device.unitInfoList.get(i).groupList.indexOf(groupId);
                            if (-1 != ret) {
                                device.unitInfoList.get(i).groupList.remove(ret);
                            }
                        }
                    }
                }
                if (MeshService.getInstance().mCallback!=null && 0 != addr.addrType) {
                    PlLog.d("MeshFunc", "onGroupStatus");
                    MeshService.getInstance().mCallback.onGroupStatus(addr.addrType, addr.addrData, result, groupId, device);
                }
            }break;

            case 51: {
                byte status = data[start];
                PlLog.d("MeshFunc", "exit ok:"+ status);
                if (MeshService.getInstance().mCallback !=null && 0 != addr.addrType) {
                    MeshService.getInstance().mCallback.onDeviceExited(addr.addrType, addr.addrData, status);
                }
            }break;

            case 55: {
                byte status = data[start];
                PlLog.d("MeshFunc", "delete_status:"+ status);
                if (MeshService.getInstance().mCallback !=null && 0 != addr.addrType) {
                    MeshService.getInstance().mCallback.onDeviceDeleted(addr.addrType, addr.addrData, status);
                }
            }break;

            case 59: {
                byte status = data[start];
                PlLog.d("MeshFunc", "reboot_status:"+ status);
                if (MeshService.getInstance().mCallback !=null && 0 != addr.addrType) {
                    MeshService.getInstance().mCallback.onDeviceRebooted(addr.addrType, addr.addrData, status);
                }
            }break;

            case 64: {
                byte result = data[start];
                start += 1;
                byte[] name = new byte[end-start];
                System.arraycopy(data, start, name, 0, name.length);
                PlLog.d("MeshFunc", "mesh name_status:"+ result +", name:"+ Util.FromUtf8(name));
                if (null != device) {
                    device.meshName = Util.FromUtf8(name);
                }
                if (MeshService.getInstance().mCallback!=null && 0 != addr.addrType) {
                    MeshService.getInstance().mCallback.onMeshNameChanged(addr.addrType, addr.addrData, result, Util.FromUtf8(name));
                }
            }break;

            case 69: {
                byte result = data[start];
                start += 1;
                byte[] name = new byte[end-start];
                System.arraycopy(data, start, name, 0, name.length);
                PlLog.d("MeshFunc", "device name_status:"+ result +", device_name:"+ Util.FromUtf8(name));
                if (null != device) {
                    device.setDeviceName(Util.FromUtf8(name));
                }
                if (MeshService.getInstance().mCallback!=null && 0 != addr.addrType) {
                    MeshService.getInstance().mCallback.onDeviceNameChanged(addr.addrType, addr.addrData, result, Util.FromUtf8(name));
                }
            }break;

            // group name: result, group id, then version and length-prefixed name
            case 74: {
                byte result = data[start];
                start += 1;
                int groupId = data[start]&0xFF;
                start += 1;
                String groupName = "";
                if (0 == result) {
                    int ver = Util.byte2short(data, start)&0xFFFF;
                    start += 2;
                    int nameLen = data[start]&0xFF;
                    start += 1;
                    if (end-start == nameLen) {
                        byte[] name = new byte[nameLen];
                        System.arraycopy(data, start, name, 0, nameLen);
                        groupName = Util.FromUtf8(name);
                        PlLog.d("MeshFunc", "group name_status:"+ result +", group id: "+ groupId +", ver:"+ ver +", group_name:"+ Util.FromUtf8(name));
                        GroupNameManagement.getInstance().onGroupNameChanged(groupId, ver, groupName);
                    }
                }
                if (MeshService.getInstance().mCallback!=null && 0 != addr.addrType) {
                    MeshService.getInstance().mCallback.onGroupNameChanged(addr.addrType, addr.addrData, result, groupId, groupName);
                }
            }break;

            case 79:
            case 858: {
                byte retCode = data[start];
                start += 1;
                if (4 > end-start) {
                    break;
                }
                short min = Util.byte2short(data, start);
                start += 2;
                short max = Util.byte2short(data, start);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onLightnessRangeChanged(addr.addrType, addr.addrData, retCode, min, max);
                }
            }break;

            // channel config: 7 bytes per entry (channel + bt address)
            case 85:
            {
                byte retCode = data[start];
                start += 1;
                int payloadLen = end-start;
                if (payloadLen%7 != 0) {
                    PlLog.e("MeshFunc", "CHANNEL status len err "+payloadLen);
                } else {
                    int num = payloadLen/7;
                    List<ChannelConfigParameter> parameterList = new ArrayList<>();
                    for (int i = 0; i < num; i++) {
                        ChannelConfigParameter parameter0 = new ChannelConfigParameter();
                        parameter0.channel = data[start+i*7];
                        System.arraycopy(data, start+1+i*7, parameter0.btAddr, 0, 6);
                        parameterList.add(parameter0);
                        PlLog.d("MeshFunc", i +", channel "+ parameter0.channel +", addr "+ Util.byte2HexStr(parameter0.btAddr));
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onChannelConfigStatus(addr.addrType, addr.addrData, addr.unitIndex, retCode&0xFFFF, parameterList);
                    }
                }
            }break;

            case 93: {
                byte result = data[start];
                start += 1;
                int index = data[start]&0xFF;
                start += 1;
                String brief = "";
                if (end-start>0 && null != device && index < device.unitNum) {
                    brief = Util.FromUtf8(data, start, end);
                    device.unitInfoList.get(index).name = brief;
                }
                if (MeshService.getInstance().mCallback!=null && 0 != addr.addrType) {
                    MeshService.getInstance().mCallback.onUnitNameChanged(addr.addrType, addr.addrData, result, index, brief);
                }
            }break;

            // channel mask: 8 bytes per entry, only logged
            case 99:
            {
                start += 1;
                int payloadLen = end-start;
                if (payloadLen%8 != 0) {
                    PlLog.e("MeshFunc", "CHANNEL mask status len err "+payloadLen);
                } else {
                    int num = payloadLen/8;
                    for (int i = 0; i < num; i++) {
                        int channel = Util.byte2short(data, start+i*8);
                        String btAddr = Util.byte2HexStr(data, start+2+i*8, start+8+i*8);
                        PlLog.d("MeshFunc", i +", channel "+ channel +", addr "+ btAddr);
                    }
                }
            }break;

            case 102:
                StorageRx.getInstance().unackCmdFromOthersHandler(parameter);
                break;

            case 103:
                if (device != null) {
                    StorageRx.getInstance().statusHandler(device, parameter, "");
                    break;
                }
                if (2 == addr.addrType) {
                    StorageRx.getInstance().statusHandler(null, parameter, Util.byte2BtAddr(addr.addrData, 0, 6));
                }
                break;

            case 104:
                if (device != null) {
                    StorageRx.getInstance().dataHandler(device, parameter, "");
                    break;
                }
                if (2 == addr.addrType) {
                    StorageRx.getInstance().dataHandler(null, parameter, Util.byte2BtAddr(addr.addrData, 0, 6));
                }
                break;

            case 106:
                if (MeshService.getInstance().mCallback!=null) {
                    MeshService.getInstance().mCallback.onBatteryCacheStatus(addr.addrType, addr.addrData, parameter);
                }
                break;

            case 112:
                if (MeshService.getInstance().mCallback!=null && 7 <= parameter.length) {
                    MeshService.getInstance().mCallback.on3rdBtAddrStatus(addr.addrType, addr.addrData, parameter[0], Arrays.copyOfRange(parameter, 1, 7));
                }
                break;

            case 121:
                if (MeshService.getInstance().mCallback!=null) {
                    MeshService.getInstance().mCallback.onReconfigKeepSettingStatus(addr.addrType, addr.addrData);
                }
                break;

            case 126: {
                byte status = data[start];
                PlLog.d("MeshFunc", "change mesh:"+ status);
                if (MeshService.getInstance().mCallback !=null && 0 != addr.addrType) {
                    MeshService.getInstance().mCallback.onDeviceMeshChanged(addr.addrType, addr.addrData, status);
                }
            }break;

            // status change history: 14 bytes per record
            case 129: {
                if (len%14 != 0) {
                    PlLog.e("MeshFunc", "STATUS_CHANGE len err "+len);
                    break;
                }
                List<StatusChangeHistory> historyList = new ArrayList<>();
                for (int i = 0; i < len/14; i++) {
                    StatusChangeHistory history = new StatusChangeHistory();
                    int offset = i*14;
                    System.arraycopy(data, offset+start, history.addr, 0, 6);
                    history.opcode = Util.byte2short(data, offset+6+start);
                    history.value = Util.byte2short(data, offset+8+start);
                    history.utcTime = Util.byte2int(data, offset+10+start);
                    historyList.add(history);
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onStatusChangeHistory(addr.addrType, addr.addrData, historyList);
                }
            }break;

            // uint16 group list of one unit
            case 135:{
                if (device != null && device.unitInfoList.size() > addr.unitIndex && 33 <= len && data[start] < 16) {
                    device.unitInfoList.get(addr.unitIndex).groupList.clear();
                    for (int i = 0; i < data[start]; i++) {
                        device.unitInfoList.get(addr.unitIndex).groupList.add(Util.byte2short(data, start+1+2*i)&0xFFFF);
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        PlLog.d("MeshFunc", "onGroupUINT16Status# ");
                        MeshService.getInstance().mCallback.onGroupStatus(addr.addrType, addr.addrData, (byte) 0, -1, device);
                    }
                }
            }break;

            case 140:
            {
                byte result = data[start];
                start += 1;
                int groupId = Util.byte2short2int(data, start);
                start += 2;
                short unitMask = Util.byte2short(data, start);
                PlLog.d("MeshFunc", "groupUint16Id:"+groupId+", unitMask:"+unitMask);
                if (device != null) {
                    //添加或删除这个组
                    for (int i = 0; i < device.unitNum; i++) {
                        if (0 != (unitMask&(1<<i))) {
                            //add
                            if (!device.unitInfoList.get(i).groupList.contains(groupId)) {
                                device.unitInfoList.get(i).groupList.add(groupId);
                                PlLog.d("MeshFunc", "add to unit:"+ i +", "+ device.unitInfoList.get(i).groupList.toString());
                            }
                        } else {
                            //remove
                            int ret = device.unitInfoList.get(i).groupList.indexOf(groupId);
                            if (-1 != ret) {
                                device.unitInfoList.get(i).groupList.remove(ret);
                            }
                        }
                    }
                }
                if (MeshService.getInstance().mCallback!=null && 0 != addr.addrType) {
                    PlLog.d("MeshFunc", "onGroupStatus");
                    MeshService.getInstance().mCallback.onGroupStatus(addr.addrType, addr.addrData, result, groupId, device);
                }
            }break;

            case 146:
            {
                if (17 < len && null != device) {
                    //byte0: retcode
                    int value_len = parameter[1];
                    if (0 > value_len || value_len > parameter.length - 2) {
                        PlLog.e("MeshFunc", "VENDOR_BUSINESS len err "+value_len);
                        break;
                    }
                    if (0 == value_len) {
                        device.vendorBusiness = null;
                    } else {
                        device.vendorBusiness = new byte[value_len];
                        System.arraycopy(parameter, 2, device.vendorBusiness, 0, value_len);
                    }
                    if (null != MeshService.getInstance().mCallback) {
                        MeshService.getInstance().mCallback.onVendorBusinessStatus(addr.addrType, addr.addrData,
                                parameter[0], device.vendorBusiness);
                    }
                }
            }break;

            // debug info: device, reboot flag, disconnection records, virtual address records
            case 760:
            {
                if (114 == len) {
                    DbgInfo info = new DbgInfo();
                    info.device = Util.byte2HexStrInv(data, start, start + 6);
                    start += 6;
                    info.reboot = 1 == data[start];
                    start += 1;
                    int disNum = data[start];
                    start += 1;
                    for (int i = 0; i < disNum && (i + 1)*13 <= 65; i++) {
                        DbgInfo.DisConnection connection = new DbgInfo.DisConnection();
                        int offset = start + i*13;
                        connection.time = Util.byte2int(data, offset);
                        connection.mac = Util.byte2HexStr(data, offset + 4, offset + 10);
                        connection.reason = Util.byte2short(data, offset + 10);
                        connection.rssi = data[offset + 12];
                        info.dis.add(connection);
                    }
                    // the disconnection block has a fixed size
                    start += 65;
                    int vaddrNum = data[start];
                    start += 1;
                    for (int i = 0; i < vaddrNum && start + i*13 + 8 <= end; i++) {
                        DbgInfo.Vaddr vaddr = new DbgInfo.Vaddr();
                        int offset = start + i*13;
                        vaddr.time = Util.byte2int(data, offset);
                        vaddr.vaddr = Util.byte2HexStrInv(data, offset + 4, offset + 8);
                        info.vaddrs.add(vaddr);
                    }
                    PlLog.w("MeshFunc", "dbg: " + info.device + ", " + info.reboot);
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onDbgInfo(info);
                    }
                }
            }break;

            case 766:
            {
                int counter = Util.byte2int(data, start);
                if (null != device) {
                    TestLog.writeData(MeshService.test_func,device.btAddrStr+", counter:"+counter);
                }
            }
            break;

            // scene bitmap (256 scenes)
            case 769: {
                byte status = data[start];
                start += 1;
                List<Integer> scene = new ArrayList<>();
                if (0 == status) {
                    for (int i = 0; i < 256; i++) {
                        if ((data[i/8+start] & (1<<(i&0x07))) != 0) {
                            scene.add(i);
                        }
                    }
                }
                PlLog.d("MeshFunc", "scene reg status:" + status +", sceneList:"+ scene.toString());
                if (MeshService.getInstance().mCallback !=null && 0 != addr.addrType) {
                    MeshService.getInstance().mCallback.onSceneRegStatus(addr.addrType, addr.addrData, addr.unitIndex, status, scene);
                }
            }break;

            case 773:
            case 801: {
                byte result = data[start];
                start += 1;
                int index = data[start]&0xFF;
                PlLog.d("MeshFunc", "scene store status:" + result);
                if (MeshService.getInstance().mCallback !=null && 0 != addr.addrType) {
                    MeshService.getInstance().mCallback.onSceneRegStoreStatus(addr.addrType, addr.addrData, addr.unitIndex, result, index);
                }
            }break;

            case 777: {
                byte result = data[start];
                start += 1;
                int index = data[start]&0xFF;
                PlLog.d("MeshFunc", "scene delete status:" + result);
                if (MeshService.getInstance().mCallback !=null && 0 != addr.addrType) {
                    MeshService.getInstance().mCallback.onSceneRegDeleteStatus(addr.addrType, addr.addrData, addr.unitIndex, result, index);
                }
            }break;

            case 782: {
                if (!MeshService.getInstance().getlibCaclStatus() && null != device) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, addr.unitIndex), false, opcode, parameter);
                } else {
                    sceneRecallHandler(start, data, device, addr, end);
                }
            }break;

            case 790: {
                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onAdvancedSceneStatus(
                            addr.addrType,
                            addr.addrData,
                            parameter
                    );
                }
            }break;

            case 810: {
                if (MeshService.getInstance().mCallback !=null) {
                    MeshService.getInstance().mCallback.onAdvancedSceneChanged(addr.addrType, addr.addrData);
                }
            }break;

            case 811:
            {
                if(MeshService.getInstance().mCallback != null && 2 <= parameter.length)
                {
                    if(0 == parameter[0])
                    {
                        if(5 <= parameter.length)
                        {
                            MeshService.getInstance().mCallback.onSceneGetStatus(
                                    addr.addrType,
                                    addr.addrData,
                                    addr.unitIndex,
                                    parameter[0],
                                    parameter[1]&0xFF,
                                    Util.byte2short(parameter, 2),
                                    Arrays.copyOfRange(parameter, 4, parameter.length)
                            );
                        }
                    }
                    else
                    {
                        MeshService.getInstance().mCallback.onSceneGetStatus(
                                addr.addrType,
                                addr.addrData,
                                addr.unitIndex,
                                parameter[0],
                                parameter[1]&0xFF,
                                (short)0,
                                null
                        );
                    }
                }
            }break;

            case 812:
            {
                if(MeshService.getInstance().mCallback != null)
                {
                    MeshService.getInstance().mCallback.onSceneGetAll(addr.addrType, addr.addrData, addr.unitIndex, parameter);
                }
            }break;

            // onoff status, optionally followed by a function id and its values
            case 836: {
                if (!MeshService.getInstance().getlibCaclStatus() && null != device) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, addr.unitIndex), false, opcode, parameter);
                    break;
                }
                byte onoff = data[start];
                start += 1;
                PlLog.d("MeshFunc", "onoff status:"+ onoff);
                if (device != null && device.unitInfoList.size() > addr.unitIndex) {
                    device.unitInfoList.get(addr.unitIndex).onoff = onoff!=0;
                    device.unitInfoList.get(addr.unitIndex).sceneToggle = -1;
                    if (end-start > 2) {
                        int type = Util.byte2short(data, start)&0xFFFF;
                        start += 2;
                        if (3 == type && end-start >= 2) {
                            device.unitInfoList.get(addr.unitIndex).functionId = 3;
                            //onoff为开灯时，从status获取level
                            device.unitInfoList.get(addr.unitIndex).level = 1 == onoff ? Util.byte2short2int(data, start) : device.unitInfoList.get(addr.unitIndex).level;
                        } else if (4 == type && end-start >= 6) {
                            device.unitInfoList.get(addr.unitIndex).functionId = 4;
                            device.unitInfoList.get(addr.unitIndex).ctl.lightness = 1 == onoff ? Util.byte2short2int(data, start) : device.unitInfoList.get(addr.unitIndex).ctl.lightness;
                            device.unitInfoList.get(addr.unitIndex).level = device.unitInfoList.get(addr.unitIndex).ctl.lightness;
                            start += 2;
                            device.unitInfoList.get(addr.unitIndex).ctl.temperature = Util.byte2short2int(data, start);
                            start += 2;
                            device.unitInfoList.get(addr.unitIndex).ctl.deltaUv = Util.byte2short2int(data, start);
                        } else if (5 == type && end-start >= 6) {
                            device.unitInfoList.get(addr.unitIndex).functionId = 5;
                            device.unitInfoList.get(addr.unitIndex).hsl.lightness = 1 == onoff ? Util.byte2short2int(data, start) : device.unitInfoList.get(addr.unitIndex).hsl.lightness;
                            device.unitInfoList.get(addr.unitIndex).level = device.unitInfoList.get(addr.unitIndex).hsl.lightness;
                            start += 2;
                            device.unitInfoList.get(addr.unitIndex).hsl.hue = Util.byte2short2int(data, start);
                            start += 2;
                            device.unitInfoList.get(addr.unitIndex).hsl.saturation = Util.byte2short2int(data, start);
                        }
                    }
                }
                if (MeshService.getInstance().mCallback!=null && 0 != addr.addrType) {
                    MeshService.getInstance().mCallback.onOnoffStatus(addr.addrType, addr.addrData, addr.unitIndex, onoff, null);
                }
            }break;

            case 853: {
                if (null == MeshService.getInstance().mCallback) {
                    break;
                }
                byte status = data[start];
                start += 1;
                if (4 > end-start) {
                    MeshService.getInstance().mCallback.onLightDefaultTransitionTimeChanged(addr.addrType, addr.addrData, status, 0);
                } else {
                    MeshService.getInstance().mCallback.onLightDefaultTransitionTimeChanged(addr.addrType, addr.addrData, status, Util.byte2int(data, start));
                }
            }break;

            case 863:
                if (null != parameter && 1 <= parameter.length && MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onPowerupStateChanged(addr.addrType, addr.addrData, addr.unitIndex, parameter[0], Arrays.copyOfRange(parameter, 1, parameter.length));
                }
                break;

            case 868: {
                if (!MeshService.getInstance().getlibCaclStatus() && null != device) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, addr.unitIndex), false, opcode, parameter);
                    break;
                }
                int status = Util.byte2short2int(data, start);
                start += 2;
                PlLog.d("MeshFunc", "level status:"+ status);
                if (device != null && device.unitInfoList.size() > addr.unitIndex) {
                    device.unitInfoList.get(addr.unitIndex).functionId = 3;
                    device.unitInfoList.get(addr.unitIndex).onoff = status != 0;
                    device.unitInfoList.get(addr.unitIndex).sceneToggle = -1;
                    device.unitInfoList.get(addr.unitIndex).level = status==0? device.unitInfoList.get(addr.unitIndex).level: status;
                    if (end-start > 0 && device.appId == -3834) {
                        device.setVendorData("autoMode", data[start] + "");
                    }
                }
                if (MeshService.getInstance().mCallback!=null && 0 != addr.addrType) {
                    MeshService.getInstance().mCallback.onLevelStatus(addr.addrType, addr.addrData, addr.unitIndex, (short) status);
                }
            }break;

            case 916: {
                if (!MeshService.getInstance().getlibCaclStatus() && null != device) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, addr.unitIndex), false, opcode, parameter);
                    break;
                }
                int lightness = Util.byte2short(data, start);
                start += 2;
                int temperature = Util.byte2short(data, start);
                start += 2;
                int deltaUv = Util.byte2short(data, start);
                start += 2;
                if (device != null && device.unitInfoList.size() > addr.unitIndex) {
                    device.unitInfoList.get(addr.unitIndex).functionId = 4;
                    device.unitInfoList.get(addr.unitIndex).onoff = lightness != 0;
                    device.unitInfoList.get(addr.unitIndex).sceneToggle = -1;
                    device.unitInfoList.get(addr.unitIndex).ctl.lightness = lightness==0? device.unitInfoList.get(addr.unitIndex).ctl.lightness: lightness&0xFFFF;
                    device.unitInfoList.get(addr.unitIndex).ctl.temperature = temperature&0xFFFF;
                    device.unitInfoList.get(addr.unitIndex).ctl.deltaUv = deltaUv&0xFFFF;
                    device.unitInfoList.get(addr.unitIndex).level = device.unitInfoList.get(addr.unitIndex).ctl.lightness;
                    if (end-start > 0 && device.appId == -3834) {
                        device.setVendorData("autoMode", data[start] + "");
                    }
                }
                PlLog.d("MeshFunc", "ctl lightness:"+ (lightness&0xFFFF) +",temperature:"+ (temperature&0xFFFF) +",delta_uv:"+ (deltaUv&0xFFFF));
                if (MeshService.getInstance().mCallback!=null && 0 != addr.addrType) {
                    MeshService.getInstance().mCallback.onCTLStatus(addr.addrType, addr.addrData, addr.unitIndex, (short) lightness, (short) temperature, (short) deltaUv);
                }
            }break;

            case 980: {
                if (!MeshService.getInstance().getlibCaclStatus() && null != device) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, addr.unitIndex), false, opcode, parameter);
                    break;
                }
                int lightness = Util.byte2short(data, start);
                start += 2;
                int hue = Util.byte2short(data, start);
                start += 2;
                int saturation = Util.byte2short(data, start);
                if (device != null && device.unitInfoList.size() > addr.unitIndex) {
                    device.unitInfoList.get(addr.unitIndex).functionId = 5;
                    device.unitInfoList.get(addr.unitIndex).onoff = lightness != 0;
                    device.unitInfoList.get(addr.unitIndex).sceneToggle = -1;
                    device.unitInfoList.get(addr.unitIndex).hsl.lightness = lightness==0? device.unitInfoList.get(addr.unitIndex).hsl.lightness: lightness&0xFFFF;
                    device.unitInfoList.get(addr.unitIndex).hsl.hue = hue&0xFFFF;
                    device.unitInfoList.get(addr.unitIndex).hsl.saturation = saturation&0xFFFF;
                    device.unitInfoList.get(addr.unitIndex).level = device.unitInfoList.get(addr.unitIndex).hsl.lightness;
                }
                PlLog.d("MeshFunc", "hsl lightness:"+ (lightness&0xFFFF) +",hue:"+ (hue&0xFFFF) +",saturation:"+ (saturation&0xFFFF));
                if (MeshService.getInstance().mCallback!=null && 0 != addr.addrType) {
                    MeshService.getInstance().mCallback.onHSLStatus(addr.addrType, addr.addrData, addr.unitIndex, (short) lightness, (short) hue, (short) saturation);
                }
            }break;

            // sensor setting: result, type, onoff, sensitivity and optional cadence
            case 1108:
            {
                byte retCode = data[start];
                start += 1;
                if (1 > end-start) {
                    break;
                }
                byte type = data[start];
                start += 1;
                DeviceBean.SensorCadence cadence = new DeviceBean.SensorCadence();
                byte onoff = data[start];
                start += 1;
                short sensitivity = Util.byte2short(data, start);
                start += 2;
                if (null != device) {
                    device.setSensorOnoff(type, addr.unitIndex, onoff!=0);
                    device.setSensorSensitivity(type, addr.unitIndex, sensitivity&0xFFFF);
                }
                if (end-start >= 16) {
                    cadence.publishPeriod = Util.byte2int(data, start)&0xFFFFFFFF;
                    start += 4;
                    cadence.periodDivisor = Util.byte2short(data, start);
                    start += 2;
                    cadence.deltaDown = Util.byte2short(data, start);
                    start += 2;
                    cadence.deltaUp = Util.byte2short(data, start);
                    start += 2;
                    cadence.minInterval = Util.byte2short(data, start);
                    start += 2;
                    cadence.fastLow = Util.byte2short(data, start);
                    start += 2;
                    cadence.fastHigh = Util.byte2short(data, start);
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onSensorSettingChanged(addr.addrType, addr.addrData, retCode, type, onoff, sensitivity, cadence);
                }
            }break;

            case 1116:
            {
                if (MeshService.getInstance().mCallback != null) {
                    sensorDataTlvHandler(addr, Util.subBytes(data, start, data.length-start));
                }
            }break;

            case 1121:
            {
                if (MeshService.getInstance().mCallback != null && 20 <= len)
                {
                    MeshService.getInstance().mCallback.onSensorMotionStepSettingChanged(
                            addr.addrType,
                            addr.addrData,
                            addr.unitIndex,
                            parameter[0],
                            parameter[1],
                            Util.byte2short(parameter, 2)&0xFFFF,
                            Util.byte2short(parameter, 4),
                            Util.byte2short(parameter, 6)&0xFFFF,
                            Util.byte2short(parameter, 8)&0xFFFF,
                            Util.byte2short(parameter, 10)&0xFFFF,
                            Util.byte2short(parameter, 12)&0xFFFF,
                            Util.byte2short(parameter, 14)&0xFFFF,
                            Util.byte2short(parameter, 16)&0xFFFF,
                            Util.byte2short(parameter, 18)&0xFFFF
                    );
                }
            }break;

            case 1126:
            {
                if (MeshService.getInstance().mCallback != null && 6 <= len)
                {
                    MeshService.getInstance().mCallback.onSensorLuxTargetChanged(
                            addr.addrType,
                            addr.addrData,
                            parameter[0],
                            parameter[1],
                            Util.byte2short(parameter, 2)&0xFFFF,
                            Util.byte2short(parameter, 4)&0xFFFF
                    );
                }
            }break;

            // motion active limits: 13 bytes per entry
            case 1131:
            {
                if (132 != len) {
                    PlLog.e("MeshFunc", "ACTIVE_LIMIT len err "+len);
                } else {
                    byte retCode = data[start];
                    start += 1;
                    byte num = data[start];
                    start += 1;
                    PlLog.d("MeshFunc", "MOTION_ACTIVE_LIMIT_STATUS:"+ retCode +", limitTotalNum: "+ num);
                    List<MotionActiveLimit> parameterList = new ArrayList<>();
                    for (int i = 0; i < num; i++) {
                        MotionActiveLimit parameter0 = new MotionActiveLimit();
                        parameter0.type = data[start];
                        start++;
                        parameter0.luxLimit = Util.byte2short(data, start);
                        start+=2;
                        System.arraycopy(data, start, parameter0.mac, 0, 6);
                        start+=6;
                        parameter0.startHour = data[start];
                        start++;
                        parameter0.startMinute = data[start];
                        start++;
                        parameter0.endHour = data[start];
                        start++;
                        parameter0.endMinute = data[start];
                        start++;
                        parameterList.add(parameter0);
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onSensorMotionActiveLimit(addr.addrType, addr.addrData, retCode, parameterList);
                    }
                }
            }break;

            case 1159:
                break;

            case 1172:
            {
                PlLog.d("MeshFunc", "PL_PROFILE_CORE_OP_TIME_STATUS " + len);
                if (MeshService.getInstance().mCallback !=null) {
                    if (1 == len)
                    {
                        MeshService.getInstance().mCallback.onTimeStatus(
                                addr.addrType,
                                addr.addrData,
                                parameter[0],
                                0,
                                0,
                                0,
                                0,
                                0,
                                0,
                                0,
                                0,
                                0
                        );
                    }
                    else if (9 <= len)
                    {
                        MeshService.getInstance().mCallback.onTimeStatus(
                                addr.addrType,
                                addr.addrData,
                                parameter[0],
                                Util.byte2short(parameter, 1),
                                parameter[3]+1,
                                parameter[4],
                                parameter[5],
                                parameter[6],
                                parameter[7],
                                parameter[8],
                                10<=len?parameter[9]:0,
                                14<=len?Util.byte2int(parameter, 10):0
                        );
                    }
                }
            }
                break;

            case 1178: {
                    PlLog.d("MeshFunc", "time sync"+
                            (Util.byte2short(data, start)) +"-"+
                            (data[start+2]+1) +"-"+
                            (data[start+3]) +" "+
                            (data[start+4]) +":"+
                            (data[start+5]) +":"+
                            (data[start+6]));
            }
                break;

            case 1179: {
                if (device != null) {
                    MeshService.getInstance().timeSet(
                            device.vAddr,
                            0,
                            Calendar.getInstance(),
                            (byte) Util.getTimeZone(),
                            (byte) 0
                    );
                }
            }
                break;

            case 1223:
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onScheduleStatus(addr.addrType, addr.addrData, data[start]);
                }
                break;

            // schedule list: 10 entries of 16 bytes
            case 1224:
            case 1225:{
                if (160 != len) {
                    PlLog.e("MeshFunc", "SCHEDULE_LIST len err "+len);
                } else {
                    int num = 10;
                    List<ScheduleParameter> parameterList = new ArrayList<>();
                    for (int i = 0; i < num; i++) {
                        ScheduleParameter parameter0 = new ScheduleParameter();
                        parameter0.onoff = data[start+i*16];
                        parameter0.scheduleType = data[start+1+i*16];
                        parameter0.dayOfWeek = data[start+2+i*16];
                        parameter0.hour = data[start+3+i*16];
                        parameter0.minute = data[start+4+i*16];
                        parameter0.controlTargetType = data[start+5+i*16];
                        System.arraycopy(data, start+6+i*16, parameter0.controlTarget, 0, 7);
                        parameter0.action = data[start+13+i*16];
                        parameter0.actionPara = data[start+14+i*16];
                        parameter0.actionTransitionTime = data[start+15+i*16];
                        parameterList.add(parameter0);
                        PlLog.d("MeshFunc", i +", onoff "+parameter0.onoff +", schedule_type "+ parameter0.scheduleType +", dayofweek:"+Integer.toHexString(parameter0.dayOfWeek&0xFF)+", time:"+ parameter0.hour +":"+ parameter0.minute);
                        PlLog.d("MeshFunc", "control_type "+parameter0.controlTargetType +", target:"+ Util.byte2HexStr(parameter0.controlTarget) +", action:"+ parameter0.action +" "+ parameter0.actionPara+", transition:"+ parameterList.get(i).actionTransitionTime);
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onScheduleList(addr.addrType, addr.addrData, opcode!=1224?1:0, parameterList);
                    }
                }
            }break;

            case 1268:
            {
                byte status = data[start];
                start += 1;
                if (0 == end-start){
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onAstroStatus(addr.addrType, addr.addrData, status, (byte) 0, (byte) 0, 0.0F, 0.0F, (byte)0);
                    }
                    return;
                }
                byte eventType = data[start];
                start += 1;
                byte offset = data[start];
                start += 1;
                float latitude = Util.byte2float(data, start);
                start += 4;
                float longitude = Util.byte2float(data, start);
                start += 4;
                byte areaAstroId = data[start];
                PlLog.d("MeshFunc", "astro status "+eventType+", "+offset+", "+latitude+", "+longitude+", "+ areaAstroId);
                if (MeshService.getInstance().mCallback !=null) {
                    MeshService.getInstance().mCallback.onAstroStatus(addr.addrType, addr.addrData, status, eventType, offset, latitude, longitude, areaAstroId);
                }
            }break;

            // astro clock list: 11 bytes per entry
            case 1273:
            {
                List<DeviceBean.AstroClock> clockList = new ArrayList<>();
                byte status = data[start];
                start += 1;
                if (0 == end-start){
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onAstroRegStatus(addr.addrType, addr.addrData, status, null);
                    }
                    return;
                }
                int listNum = data[start];
                start += 1;
                for (int i = 0; i < listNum; i++) {
                    DeviceBean.AstroClock astroClock = new DeviceBean.AstroClock();
                    if (end-start >= 11) {
                        astroClock.index = data[start];
                        start += 1;
                        astroClock.offsetMinute = Util.byte2short(data, start);
                        start += 2;
                        astroClock.funcId = Util.byte2short(data, start);
                        start += 2;
                        System.arraycopy(data, start, astroClock.funcPara, 0, 6);
                        start += 6;
                        clockList.add(astroClock);
                    }
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onAstroRegStatus(addr.addrType, addr.addrData, status, clockList);
                }
            }break;

            case 1280:
                if (13 == parameter.length && null != MeshService.getInstance().mCallback) {
                    MeshService.getInstance().mCallback.onDayNightStatus(addr.addrType, addr.addrData, parameter[0],
                            Util.byte2short2int(parameter,1),
                            Util.byte2short2int(parameter,3),
                            Util.byte2short2int(parameter,5),
                            Util.byte2short2int(parameter,7),
                            Util.byte2short2int(parameter,9),
                            Util.byte2short2int(parameter,11));
                }
                break;

            case 1285:
                if (15 == parameter.length && null != MeshService.getInstance().mCallback) {
                    MeshService.getInstance().mCallback.onDynamicStatus(addr.addrType, addr.addrData, parameter[0], parameter[1], parameter[2],
                            Util.byte2short2int(parameter,3),
                            Util.byte2short2int(parameter,5),
                            Util.byte2short2int(parameter,7),
                            Util.byte2short2int(parameter,9),
                            Util.byte2short2int(parameter,11),
                            Util.byte2short2int(parameter,13));
                }
                break;

            case 1348:
            {
                byte status = data[start];
                start += 1;
                if (0 == end-start || 1 == end-start) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onClientControlTargetStatus(addr.addrType, addr.addrData, status, (byte)1, null);
                    }
                } else if (end-start >= 8) {
                    byte tlvType = data[start];
                    start += 1;
                    byte[] tlvData = new byte[7];
                    System.arraycopy(data, start, tlvData, 0, tlvData.length);
                    PlLog.d("MeshFunc", "CONTROL_TARGET_STATUS "+tlvType +", "+ Util.byte2HexStr(tlvData));
                    if (MeshService.getInstance().mCallback !=null) {
                        MeshService.getInstance().mCallback.onClientControlTargetStatus(addr.addrType, addr.addrData, status, tlvType, tlvData);
                    }
                }
            }break;

            case 1409:
                if (MeshService.getInstance().mCallback!=null && null != parameter && 1 <= parameter.length) {
                    MeshService.getInstance().mCallback.onBatteryStatus(addr.addrType, addr.addrData, parameter[0]);
                }
                break;

            case 1410:
                if (MeshService.getInstance().mCallback!=null && null != parameter && 2 <= parameter.length) {
                    MeshService.getInstance().mCallback.onKeyAction(addr.addrType, addr.addrData, parameter[0], parameter[1]);
                }
                break;

            case 1411:
                if (MeshService.getInstance().mCallback!=null) {
                    MeshService.getInstance().mCallback.onDeviceConfigChanged(parameter);
                }
                break;

            case 1473:
            {
                if (null != parameter && 12 <= parameter.length) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onIpSettingGet(addr.addrType, addr.addrData, parameter);//parameter ip data
                    }
                }
            }break;

            case 1476:
            {
                if (null != parameter && 1 <= parameter.length) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onIpSetStatus(addr.addrType, addr.addrData, parameter[0]);
                    }
                }
            }break;

            case 1478:
            {
                if (null != parameter && 14 <= parameter.length) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onIpCurrentGet(addr.addrType, addr.addrData, parameter);//parameter ip data
                    }
                }
            }break;

            case 1540:
                if(MeshService.getInstance().mCallback !=null && null!=parameter){
                    MeshService.getInstance().mCallback.onLightModeCfgStatus(addr.addrType, addr.addrData,parameter);
                }
                break;

            case 1545:
                if(MeshService.getInstance().mCallback !=null && null!=parameter && 3 <= parameter.length){
                    MeshService.getInstance().mCallback.onLightModeRunningStatus(addr.addrType, addr.addrData, parameter[0], parameter[1], parameter[2]);
                }
                break;

            case 1601: {
                sceneRegU16Handler(addr, Arrays.copyOfRange(data, start, data.length));
            }break;

            case 1605:
            case 1633: {
                byte status = data[start];
                start += 1;
                int scene = Util.byte2short2int(data, start);
                PlLog.d("MeshFunc", "scene uint16 store status:" + status);
                if (MeshService.getInstance().mCallback !=null && 0 != addr.addrType) {
                    MeshService.getInstance().mCallback.onSceneRegStoreStatus(addr.addrType, addr.addrData, addr.unitIndex, status, scene);
                }
            }break;

            case 1609: {
                byte status = data[start];
                start += 1;
                int scene = Util.byte2short2int(data, start);
                PlLog.d("MeshFunc", "scene uint16 delete status:" + status);
                if (MeshService.getInstance().mCallback !=null && 0 != addr.addrType) {
                    MeshService.getInstance().mCallback.onSceneRegDeleteStatus(addr.addrType, addr.addrData, addr.unitIndex, status, scene);
                }
            }break;

            case 1614:
            {
                if (!MeshService.getInstance().getlibCaclStatus() && null != device) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, addr.unitIndex), false, opcode, parameter);
                } else {
                    sceneRecallHandler(start, data, device, addr, end);
                }
            }break;

            default:
                PlLog.d("MeshFunc", "unknow op 0x" + Integer.toHexString(opcodeDec));
                break;
        }

        if(!MeshService.getInstance().getlibCaclStatus()){
            UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(macAddr, segInfo, isUnickPayload, opcode, parameter);
        }
        else {
            HandleStatus.getInstance().recvNoGroupCmdFromOtherDevice(macAddr, segInfo, isUnickPayload, opcode, parameter);
        }
     }
}
