package com.ralrirex.connectedmesh.lib;
import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.Collections;

public class MeshFunc {

    public static class PacketSource {
        public byte unitIndex;
        public byte addrType;
        public byte[] addrData = new byte[6];

        void print() {
            PlLog.d("MeshFunc", "PacketSource unit:" + unitIndex + ", addrType: " + addrType + ", addr:" + Util.byte2HexStr(addrData));
        }
    }


    public short GenUnitControlPacket(byte[] data, int unit, byte appId, byte subType, byte[] addr, short opCode, byte[] payload, short payloadLen) {
        short i = 1;

        if(MeshService.getInstance().isUnitsMode(unit)) {
            data[0] = 9;
            data[i++] = 1;
            data[i++] = (byte)unit;
        }
        else {
            data[0] = 0;
            Util.short2byte((short) unit, data, i);
            i += 2;
        }

        data[i++] = appId;
        data[i++] = subType;

        if(2 == subType && 194 == payloadLen) {
            // rewrite the header from the start
            data[0] = 6;
            i = 1;
            data[i++] = 0;
            data[i++] = appId;
            data[i++] = 0;
        }
        else if (1 == subType) {
            System.arraycopy(addr,0, data,i, 4); i+=4;
        }
        else if (2 == subType) {
            System.arraycopy(addr,0, data,i, 6); i+=6;
        }
        else if (3 == subType) {
            System.arraycopy(addr,0, data,i, 4); i+=4;
            data[i++] = 0;
            data[i++] = 0;
        }
        else if (4 == subType) {
            System.arraycopy(addr,0, data,i, 6); i+=6;
            data[i++] = 0;
            data[i++] = 0;
        }

        Util.short2byte(opCode, data,i); i+=2;

        int totalLen = i + payloadLen;
        if(totalLen + ((2 == subType || 4 == subType) ? 7 : 0) > 207){
            PlLog.d("MeshFunc", "GenUnitControlPacket packet len too long " + totalLen);
            return 0;
        }
        if(payloadLen > 0) {
            System.arraycopy(payload, 0, data, i, payloadLen); i += payloadLen;
        }

        return (i);
    }


    public short GenChannelControlPacket(byte channel, byte[] data, byte appId, byte[] addr, short opCode, byte[] payload, short payloadLen) {
        short i = 1;
        data[0] = 2;
        data[i++] = 1;

        data[i++] = channel;
        data[i++] = appId;

        data[i++] = 2;
        System.arraycopy(addr,0, data,i, 6); i+=6;

        Util.short2byte(opCode, data,i); i+=2;

        int totalLen = i + payloadLen;
        if(totalLen > 207){
            PlLog.d("MeshFunc", "GenChannelControlPacket packet len too long " + totalLen);
            return 0;
        }
        if(payloadLen > 0){
            System.arraycopy(payload, 0, data, i, payloadLen); i += payloadLen;
        }

        return (i);
    }


    public short pingStatusPreHandler(PacketSource packetSource, short i, byte[] data, short totalLen, DeviceBean devsBean) {
        int groupLen = data[i++] & 0xff;

        //group belong
        if ((totalLen - i) >= devsBean.unitNum * groupLen) {
            for (int d = 0; d < devsBean.unitNum; d++) {
                DeviceBean.UnitInfo unit = devsBean.unitInfoList.get(d);

                byte[] groupByte = new byte [groupLen];
                System.arraycopy(data,i, groupByte,0, groupLen); i+=groupLen;
                unit.groupList.clear();
                for (int g = 0; g < groupLen * 8; g++)
                {
                    if ((groupByte[g/8] & (1<<(g % 8))) != 0) {
                        unit.groupList.add(g);
                    }
                }
            }
        }


        //name
        byte nameLen = 0;
        if ((totalLen - i) > 0) {
            nameLen = data[i++];
        }
        if ( nameLen > 0  && (totalLen - i) >= nameLen)
        {
            byte[] nameBuf = new byte [nameLen];
            System.arraycopy(data,i, nameBuf,0, nameLen);
            i+=nameLen;
            String name = Util.FromUtf8(nameBuf);
            devsBean.setDeviceName(name);
        }

        //group name
        int groupNum = 0;
        if ((totalLen - i) > 0) {
            groupNum = data[i++] & 0xff;
        }
        if (groupNum > 0 && (totalLen - i) >= (groupNum*3))
        {
            for(int gId = 0 ; gId < groupNum ; gId++){
                int groupId = data[i++]&0xff;
                int groupName = 0xffff & Util.byte2short(data, i);
                GroupNameManagement.getInstance().pingRespGroupNameCheck(groupId, groupName, Util.byte2HexStr(devsBean.vAddr), devsBean.btAddrStr);
                i+=2;
            }
        }

        return i;
    }


    public void pingStatusAfterHandler(DeviceBean devsBean) {
        if (null != devsBean ) {
            for (int i = 0 ; i < MeshService.getInstance().API_get_list().size() ; i ++) {
                DeviceBean item = MeshService.getInstance().getDeviceBeanFromList(i);
                if(null != item && item.getBtAddrStr().equals(devsBean.btAddrStr)) {
                    try {
                        MeshService.getInstance().API_get_list().remove(i);
                    } catch (IndexOutOfBoundsException e) {
                        PlLog.d("MeshFunc", "remove IndexOutOfBoundsException "+i + ", "+ MeshService.getInstance().API_get_list().size());
                    }
                }
            }

            if (MeshService.gRxMeshID.length() > 0) {
                devsBean.setVendorData("meshID", MeshService.gRxMeshID);
            }

            MeshService.getInstance().API_get_list().add(devsBean);
            Collections.sort(MeshService.getInstance().API_get_list());
        }

        if(MeshService.getInstance().getOnlineNum() == MeshService.getInstance().API_get_dev_num()){
            AttributesManagement.getInstance().start();
            if(2 == MeshService.getInstance().getFingerPrintState) {
                MeshCommon.getInstance().saveFingerPrint();
                MeshService.getInstance().getFingerPrintState = 3;
            }
        }
    }

    void addInitSensor(DeviceBean devsBean, int unitIndex, byte kind){
        for (int s = 0; s < devsBean.unitInfoList.get(unitIndex).sensorList.size(); s++) {
            if(kind == devsBean.unitInfoList.get(unitIndex).sensorList.get(s).property){
                return;
            }
        }

        DeviceBean.SensorSetting sensorItem = new DeviceBean.SensorSetting();
        sensorItem.property = kind;
        sensorItem.onoff = false;
        sensorItem.sensitivity = 0;
        devsBean.unitInfoList.get(unitIndex).sensorList.add(sensorItem);
    }

    public void pingStatusJ2Handler(PacketSource packetSource, short i, byte[] data, short totalLen, DeviceBean devsBean) {

        i = pingStatusPreHandler(packetSource, i, data, totalLen, devsBean);

        addInitSensor(devsBean, 0, (byte) 1);
        addInitSensor(devsBean, 0, (byte) 2);

        //lighting
        DeviceBean.UnitInfo unitItem = devsBean.unitInfoList.get(0);
        unitItem.functionId = Util.byte2short2int(data, i); i += 2;
        if(3 == unitItem.functionId){
            unitItem.level = Util.byte2short2int(data, i);i += 2;
            unitItem.onoff = (unitItem.level != 0);
        }
        else if(4 == unitItem.functionId){
            unitItem.ctl.lightness = Util.byte2short2int(data, i);i += 2;
            unitItem.ctl.temperature = Util.byte2short2int(data, i);i += 2;
            unitItem.ctl.deltaUv = Util.byte2short2int(data, i);i += 2;
            unitItem.onoff = (unitItem.ctl.lightness != 0);
        }

        //sensor
        if(unitItem.sensorList.size() >= 2){
            DeviceBean.SensorSetting sensorItem = unitItem.sensorList.get(0);
            sensorItem.onoff = (1 == data[i++]);

            sensorItem = unitItem.sensorList.get(1);
            sensorItem.onoff = (1 == data[i++]);
        }
        else{
            i += 2;
        }

        //j2 raw value
        if((totalLen -i) >= 4){
            devsBean.setVendorData("sensorAdc", ""+data[i++]); //adc
            if(unitItem.sensorList.size() >= 1){
                unitItem.sensorList.get(0).sensitivity = Util.byte2short(data, i) & 0xffff; //threshold value
            }
            i+=2;
            devsBean.setVendorData("autoMode", ""+data[i++]);  //save mode
        }

        if(totalLen - i >= 4){
            devsBean.setVendorData("step1Time", "" + (Util.byte2short(data, i) & 0xffff));  i+=2;
            devsBean.setVendorData("step2Time", "" + (Util.byte2short(data, i) & 0xffff));  i+=2;
        }

        //sensor threshold value
        if(totalLen - i >= 2){
            if(unitItem.sensorList.size() >= 2){
                unitItem.sensorList.get(1).sensitivity = Util.byte2short(data, i) & 0xffff;  i+=2;
            }
        }

        pingStatusAfterHandler(devsBean);
    }

    public void pingStatusTuyaHandler(PacketSource packetSource, short i, byte[] data, short totalLen, DeviceBean devsBean) {

        i = pingStatusPreHandler(packetSource, i, data, totalLen, devsBean);

        if((data.length - i) >= 16) {
            String proKey = Util.FromUtf8(data, i, i+16); i+=16;
            String mcuVer = "";
            if((data.length - i) > 0) {
                mcuVer = Util.FromUtf8(data, i, data.length);
            }
            devsBean.vendorData = "PRO_KEY:"+proKey+" MCU_ver:"+mcuVer;
        }

        pingStatusAfterHandler(devsBean);
    }

    public void pingStatusJiechangHandler(PacketSource packetSource, short i, byte[] data, short totalLen, DeviceBean devsBean) {

        i = pingStatusPreHandler(packetSource, i, data, totalLen, devsBean);

        if(data[i] == 0){
            devsBean.vendorData = "Normal";
        }
        else if(1 == data[i]){
            devsBean.vendorData = "Gateway";
        }else if(2 == data[i]){
            devsBean.vendorData = "Gateway_T";
        }else {
            devsBean.vendorData = "Unkonwn";
        }

        pingStatusAfterHandler(devsBean);
    }

    public void pingStatusHandler(PacketSource packetSource, short i, byte[] data, short totalLen) {
        DeviceBean devsBean = new DeviceBean();
        devsBean.rtt = System.currentTimeMillis() - MeshService.startTime;
        if(1 == packetSource.addrType
                || 3 == packetSource.addrType){
            System.arraycopy(packetSource.addrData,0, devsBean.vAddr,0, 4);
        }

        devsBean.appId = Util.byte2short(data, i++); i++;
        devsBean.versionMajor = data[i++];
        devsBean.versionMinor = data[i++];
        devsBean.ver = (devsBean.appId & 0xffff) + " " + (devsBean.versionMajor & 0xff) + "." + (devsBean.versionMinor & 0xff);

        devsBean.companyId = Util.byte2short(data, i); i+=2;
        devsBean.productId = Util.byte2short(data, i); i+=2;
        devsBean.btAddrStr = Util.byte2BtAddr(data, i, i +6); i+=6;

        devsBean.unitNum = data[i++];

        devsBean.unitInfoList.clear();
        for (int a = 0; a < devsBean.unitNum; a++)
        {
            DeviceBean.UnitInfo unitItem = new DeviceBean.UnitInfo();
            devsBean.unitInfoList.add(unitItem);
        }

        if(-3834 == devsBean.appId) {
            pingStatusJ2Handler(packetSource, i, data, totalLen, devsBean);
            return;
        }
        else if(-3835 == devsBean.appId) {
            pingStatusTuyaHandler(packetSource, i, data, totalLen, devsBean);
            return;
        }
        else if(-3827 == devsBean.appId) {
            pingStatusJiechangHandler(packetSource, i, data, totalLen, devsBean);
            return;
        }

        int byteNum_of_group = data[i++] & 0xff;

        if(0 != byteNum_of_group) {
            if ((totalLen - i) >= devsBean.unitNum * byteNum_of_group) {
                //group belong
                for (int d = 0; d < devsBean.unitNum; d++) {
                    DeviceBean.UnitInfo unit = devsBean.unitInfoList.get(d);

                    byte[] groupByte = new byte[byteNum_of_group];
                    System.arraycopy(data, i, groupByte, 0, byteNum_of_group);
                    i += byteNum_of_group;
                    unit.groupList.clear();
                    for (int g = 0; g < byteNum_of_group * 8; g++) {
                        if ((groupByte[g / 8] & (1 << (g % 8))) != 0) {
                            unit.groupList.add(g);
                        }
                    }
                }
            }


            //function_id
            for (int a = 0; a < devsBean.unitNum && (totalLen - i) > 0; a++) {
                DeviceBean.UnitInfo unit = devsBean.unitInfoList.get(a);
                unit.functionId = Util.byte2short(data, i) & 0xffff; i += 2;

                if(2 == unit.functionId) {
                    unit.onoff = 0 != data[i++];
                }
                else if(3 == unit.functionId) {
                    unit.onoff = Util.byte2short2int(data, i) != 0;
                    unit.level = unit.onoff ? Util.byte2short2int(data, i) : unit.level;
                    i += 2;
                }
                else if(4 == unit.functionId) {
                    unit.onoff = Util.byte2short2int(data, i) != 0;
                    unit.ctl.lightness = unit.onoff ? Util.byte2short2int(data, i) : unit.ctl.lightness;  i+=2;
                    unit.ctl.temperature = Util.byte2short2int(data, i); i+=2;
                    unit.ctl.deltaUv = Util.byte2short2int(data, i); i+=2;
                }
                else if(5 == unit.functionId) {
                    unit.onoff = (Util.byte2short(data, i) & 0xffff) != 0;
                    unit.hsl.lightness = unit.onoff ? Util.byte2short2int(data, i) : unit.hsl.lightness;  i+=2;
                    unit.hsl.hue = Util.byte2short(data, i) & 0xffff; i+=2;
                    unit.hsl.saturation = Util.byte2short(data, i) & 0xffff; i+=2;
                }
            }


            //name
            byte nameLen = 0;
            if ((totalLen - i) > 0) {
                nameLen = data[i++];
            }
            if ( nameLen > 0 && (totalLen - i) >= nameLen)
            {
                byte[] nameBuf = new byte [nameLen];
                System.arraycopy(data,i, nameBuf,0, nameLen);
                i+=nameLen;
                String name = Util.FromUtf8(nameBuf);
                devsBean.setDeviceName(name);
            }

            int groupNum = 0;
            //group name
            if ((totalLen - i) > 0) {
                groupNum = data[i++] & 0xff;
            }
            if (groupNum > 0 && (totalLen - i) >= (groupNum*3))
            {
                for(int gId = 0 ; gId < groupNum ; gId++){
                    int groupId = data[i++]&0xff;
                    int groupName = Util.byte2short(data, i) & 0xffff;
                    GroupNameManagement.getInstance().pingRespGroupNameCheck(groupId, groupName, Util.byte2HexStr(devsBean.vAddr), devsBean.btAddrStr);
                    i+=2;
                }
            }
        }

        devsBean.online = true;

        devsBean.print();

        pingStatusAfterHandler(devsBean);
    }

    private void tlvBasic(DeviceBean devsBean, byte[] data) {
        if(data.length < 15){
            PlLog.e("MeshFunc", "tlvBasic len err " + data.length);
            return;
        }

        int i = 0;
        devsBean.appId = Util.byte2short(data, i); i+=2;
        devsBean.versionMajor = data[i++];
        devsBean.versionMinor = data[i++];
        devsBean.ver = (devsBean.appId & 0xffff) + " " + (devsBean.versionMajor & 0xff) + "." + (devsBean.versionMinor & 0xff);

        devsBean.companyId = Util.byte2short(data, i); i+=2;
        devsBean.productId = Util.byte2short(data, i); i+=2;
        devsBean.btAddrStr = Util.byte2BtAddr(data, i, i +6); i+=6;
        devsBean.unitNum = data[i]; i++;

        devsBean.unitInfoList.clear();
        for (int a = 0; a < devsBean.unitNum; a++)
        {
            DeviceBean.UnitInfo unitItem = new DeviceBean.UnitInfo();
            devsBean.unitInfoList.add(unitItem);
        }
    }


    private void tlvStatus(DeviceBean devsBean, byte[] data) {
        int i = 0;
        for (int d = 0; d < devsBean.unitNum && i < data.length; d++) {
            DeviceBean.UnitInfo unit = devsBean.unitInfoList.get(d);
            unit.functionId = Util.byte2short(data, i) & 0xffff; i += 2;

            if(2 == unit.functionId) {
                unit.onoff = 0 != data[i++];
            }
            else if(3 == unit.functionId) {
                unit.onoff = Util.byte2short2int(data, i) != 0;
                unit.level = unit.onoff ? Util.byte2short2int(data, i) : unit.level;
                i += 2;
            }
            else if(4 == unit.functionId) {
                unit.onoff = Util.byte2short2int(data, i) != 0;
                unit.ctl.lightness = unit.onoff ? Util.byte2short2int(data, i) : unit.ctl.lightness;  unit.level = unit.ctl.lightness;  i+=2;
                unit.ctl.temperature = Util.byte2short2int(data, i); i+=2;
                unit.ctl.deltaUv = Util.byte2short2int(data, i); i+=2;
            }
            else if(5 == unit.functionId) {
                unit.onoff = Util.byte2short2int(data, i) != 0;
                unit.hsl.lightness = unit.onoff ? Util.byte2short2int(data, i) : unit.hsl.lightness;  unit.level = unit.hsl.lightness;  i+=2;
                unit.hsl.hue = Util.byte2short2int(data, i); i+=2;
                unit.hsl.saturation = Util.byte2short2int(data, i); i+=2;
            }
        }
    }


    private void tlvRestoreStatus(DeviceBean devsBean, byte[] data) {
        int i = 0;
        for (int d = 0; d < devsBean.unitNum && i < data.length; d++) {
            DeviceBean.UnitInfo unit = devsBean.unitInfoList.get(d);
            unit.restoreFunctionId = Util.byte2short(data, i) & 0xffff; i += 2;

            if(3 == unit.restoreFunctionId) {
                unit.restoreLevel = Util.byte2short2int(data, i);
            }
            else if(4 == unit.functionId) {
                unit.restoreCtl.lightness = Util.byte2short2int(data, i); i+=2;
                unit.restoreCtl.temperature = Util.byte2short2int(data, i); i+=2;
                unit.restoreCtl.deltaUv = Util.byte2short2int(data, i);
            }
            else if(5 == unit.functionId) {
                unit.restoreHsl.lightness = Util.byte2short2int(data, i); i+=2;
                unit.restoreHsl.hue = Util.byte2short2int(data, i); i+=2;
                unit.restoreHsl.saturation = Util.byte2short2int(data, i);
            }
            else {
                continue;
            }
            i += 2;
        }
    }
}
