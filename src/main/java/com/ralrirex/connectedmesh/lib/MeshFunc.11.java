package com.ralrirex.connectedmesh.lib;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.HandleStatus;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.UploadStatus;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeshFunc
{
    public void funcDataHandler(byte opcode, byte []data, short len, boolean isExtCmd)
    {
        PacketSource packetSrc = new PacketSource();
        short dataIndex = 0;
        byte controlMode;
        String btMac = "";
        boolean discardPacket = false;

        if(1 == opcode)
        {
            btMac = Util.byte2BtAddr(data, 6, 12);
            dataIndex = 12;
            if(32 != data[dataIndex++])
            {
                PlLog.d("MeshFunc", "public channel fail "+data[dataIndex - 1]);
                return;
            }

            if(btMac.equals("FF:FF:FF:FF:FF:FF")) // broadcast btAddr
            {
            }
            else if(btMac.equals(MeshService.getInstance().btMac)) // if btmac equals current device btMac
            {
                isExtCmd = false;
            }
            else // other btMac
            {
                if(checkSingeMacControl(data, len, dataIndex, btMac))
                    return;

                boolean exist = false;
                for(int i = 0; i < MeshService.getInstance().API_get_list().size(); i++)
                {
                    DeviceBean dev = MeshService.getInstance().getDeviceBeanFromList(i);
                    if(dev == null)
                        continue;

                    if(dev.getBtAddrStr().equals(btMac))
                    {
                        exist = true;
                    }
                }

                if(exist)
                {
                    PlLog.d("MeshFunc", "public ignore "+btMac);
                    return;
                }
                else
                {
                    PlLog.d("MeshFunc", "public not found "+btMac);
                }

                short opcodeRaw;
                if(0 == data[dataIndex++]) // control mode
                {
                    dataIndex += 3; // skip to addrType
                    packetSrc.addrType = data[dataIndex++];
                    if(2 == packetSrc.addrType)
                    {
                         System.arraycopy(data, dataIndex, packetSrc.addrData, 0, 6);
                         dataIndex += 6;

                        // check opCode
                        opcodeRaw = Util.byte2short(data, dataIndex);
                        dataIndex += 2;
                        if(1116 == opcodeRaw)
                        {
                            int dataLen = len - dataIndex;
                            if(dataLen <= 0)
                                return;

                            byte []dataRaw = new byte[dataLen];
                            System.arraycopy(data, dataIndex, dataRaw, 0, dataLen);

                            if(4 == dataLen && 3 == dataRaw[0] && 2 == dataRaw[1])
                            {
                                MeshService.getInstance().mCallback.onSensorDataReceived(packetSrc.addrType, packetSrc.addrData, (byte) 2, Util.subBytes(dataRaw, 2, 2));
                            }
                            else
                            {
                                MeshService.getInstance().mCallback.onSensorRawDataReceived(packetSrc.addrType, packetSrc.addrData, dataRaw);
                            }
                        }
                    }
                }
                return;

            }
        }
        else
        {
            dataIndex = 6;
        }

        controlMode = data[dataIndex++];

        if(0 == controlMode)
        {
            short opcodeRaw;

            opcodeRaw = Util.byte2short(data, dataIndex);
            dataIndex += 2;

            packetSrc.unitIndex = data[dataIndex++];
            packetSrc.addrType = data[dataIndex++];
            if(1 == packetSrc.addrType)
            {
                System.arraycopy(data, dataIndex, packetSrc.addrData, 0, 4);
                dataIndex += 4;
            }
            else if(2 == packetSrc.addrType)
            {
                System.arraycopy(data, dataIndex, packetSrc.addrData, 0, 6);
                dataIndex += 6;
            }
            else if(3 == packetSrc.addrType)
            {
                System.arraycopy(data, dataIndex, packetSrc.addrData, 0, 4);
                dataIndex += 4;

                short groupID = Util.byte2short(data, dataIndex);
                dataIndex += 2;
                PlLog.d("MeshFunc", "src with uid "+(groupID & 0xffff));
            }
            else if(4 == packetSrc.addrType)
            {
                System.arraycopy(data, dataIndex, packetSrc.addrData, 0, 6);
                dataIndex += 6;

                short groupID = Util.byte2short(data, dataIndex);
                dataIndex += 2;
                PlLog.d("MeshFunc", "src with uid "+(groupID & 0xffff));
            }
            else
            {
                PlLog.d("MeshFunc", "packetSrc addrType err: "+packetSrc.addrType);
                discardPacket = true;
            }

            if(!discardPacket)
            {
                FuncMsgHandler(packetSrc, dataIndex, data, len, isExtCmd, opcodeRaw, btMac);
            }
        }
        else if(1 == controlMode)
        {
            List<Integer> grouplist = new ArrayList<Integer>();

            int groupSize = data[dataIndex++] & 0xff;
            if(groupSize + 2 > len - dataIndex)
            {
                PlLog.e("MeshFunc", "group size err: "+groupSize);
                return;
            }
            for (int i = 0; i < groupSize; i++)
                grouplist.add((int)(data[dataIndex++] & 0xff));

            packetSrc.unitIndex = data[dataIndex++];
            packetSrc.addrType = data[dataIndex++];
            if(1 == packetSrc.addrType)
            {
                System.arraycopy(data, dataIndex, packetSrc.addrData, 0, 4);
                dataIndex += 4;
            }
            else if(2 == packetSrc.addrType)
            {
                System.arraycopy(data, dataIndex, packetSrc.addrData, 0, 6);
                dataIndex += 6;
            }
            else if(3 == packetSrc.addrType)
            {
                System.arraycopy(data, dataIndex, packetSrc.addrData, 0, 4);
                dataIndex += 6;
            }
            else if(4 == packetSrc.addrType)
            {
                System.arraycopy(data, dataIndex, packetSrc.addrData, 0, 6);
                dataIndex += 8;
            }
            else
            {
                PlLog.e("MeshFunc", "group packetSrc addrType err: "+packetSrc.addrType);
            }

            GroupMsgHandler(packetSrc, grouplist, dataIndex, data, len);
        }
        else if(11 == controlMode)
        {
            List<Integer> grouplist = new ArrayList<Integer>();

            int groupSize = data[dataIndex++] & 0xff;
            if(groupSize * 2 + 2 > len - dataIndex)
            {
                PlLog.e("MeshFunc", "group size err: "+groupSize);
                return;
            }
            for (int i = 0; i < groupSize; i++)
            {
                grouplist.add(Util.byte2short2int(data, dataIndex));
                dataIndex += 2;
            }

            packetSrc.unitIndex = data[dataIndex++];
            packetSrc.addrType = data[dataIndex++];
            if(1 == packetSrc.addrType)
            {
                System.arraycopy(data, dataIndex, packetSrc.addrData, 0, 4);
                dataIndex += 4;
            }
            else if(2 == packetSrc.addrType)
            {
                System.arraycopy(data, dataIndex, packetSrc.addrData, 0, 6);
                dataIndex += 6;
            }
            else if(3 == packetSrc.addrType)
            {
                System.arraycopy(data, dataIndex, packetSrc.addrData, 0, 4);
                dataIndex += 6;
            }
            else if(4 == packetSrc.addrType)
            {
                System.arraycopy(data, dataIndex, packetSrc.addrData, 0, 6);
                dataIndex += 8;
            }
            else
            {
                PlLog.e("MeshFunc", "group packetSrc addrType err: "+packetSrc.addrType);
            }

            GroupMsgHandler(packetSrc, grouplist, dataIndex, data, len);
        }
        else if(2 == controlMode) // public channel data
        {
            byte channelCount = data[dataIndex++];
            byte channel = 0;

            if(channelCount + 2 > len - dataIndex)
            {
                PlLog.d("MeshFunc", "channel count err "+channelCount);
                return;
            }

            // the last listed channel is used
            for(int i = 0; i < channelCount; i++)
            {
                channel = data[dataIndex++];
            }

            packetSrc.unitIndex = data[dataIndex++];
            packetSrc.addrType = data[dataIndex++];
            if(2 == packetSrc.addrType)
            {
                PlLog.d("MeshFunc", channel+" channel addr "+Util.byte2BtAddr(data, dataIndex, dataIndex + 6));
                if(null != MeshService.getInstance().mCallback)
                {
                    int dataLen = len - dataIndex - 6;
                    if(dataLen < 0)
                    {
                        PlLog.d("MeshFunc", "channel data len err "+dataLen);
                        return;
                    }
                    byte []dataRaw = new byte[dataLen];

                    System.arraycopy(data, dataIndex + 6, dataRaw, 0, dataLen);

                    MeshService.getInstance().mCallback.onChannelMsgReceived(Util.byte2BtAddr(data, dataIndex, dataIndex + 6), channel, dataRaw);
                }
            }

        }
        else if(3 == controlMode)
        {
            oneCmdMultiDevicesHandler(Arrays.copyOfRange(data, dataIndex, data.length), isExtCmd);
        }
        else if(4 == controlMode)
        {
            multiCmdMultiDevicesHandler(Arrays.copyOfRange(data, dataIndex, data.length), isExtCmd);
        }
        else if(8 == controlMode)
        {
            byte []btMacTar = new byte[4];
            byte unit;
            short controlTarget;

            int dataLen = len - dataIndex;
            if(13 > dataLen)
            {
                PlLog.d("MeshFunc", "CONTROL_MODE_SHORT len err "+dataLen);
                return;
            }

            String tarMac = Util.byte2BtAddr(data, dataIndex, dataIndex + 6);
            dataIndex += 6;

            System.arraycopy(data, dataIndex, btMacTar, 0, 4);
            dataIndex += 4;
            unit = data[dataIndex++];
            controlTarget = Util.byte2short(data, dataIndex);
            dataIndex += 2;

            PlLog.d("MeshFunc", MeshService.getInstance().API_get_list().size()+", CONTROL_MODE_SHORT "+tarMac+", "+Util.byte2HexStr(btMacTar)+", "+unit+", "+controlTarget);

            if(7 == controlTarget)
            {
                for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++)
                {
                    try
                    {
                        if (((DeviceBean) MeshService.getInstance().API_get_list().get(i)).getBtAddrStr().equals(tarMac))
                        {
                            ((DeviceBean) MeshService.getInstance().API_get_list().get(i)).online = true;
                        }
                    }
                    catch (IndexOutOfBoundsException e)
                    {
                        PlLog.d("MeshFunc", "set online IndexOutOfBoundsException " + i + ", " + MeshService.getInstance().API_get_list().size());
                    }
                }

                pingStatusAfterHandler(null);

                if(null != MeshService.getInstance().mCallback)
                {
                    MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                }
            }
        }
        else
        {
            PlLog.d("MeshFunc", "ignore controlMode "+controlMode);
        }

    }

    public void groupDelUnackLocalHandler(short groupDelCheckUnit, int mulgroup)
    {
        DeviceBean devClient;

        List<DeviceBean> mList =  MeshService.getInstance().API_get_list();

        for (int i = 0; i < mList.size(); i++)
        {
            devClient = mList.get(i);
            for(int j = 0; j < devClient.unitInfoList.size(); j++)
            {
                int pos;
                pos = devClient.unitInfoList.get(j).groupList.indexOf(mulgroup);
                if(Util.isBitSet(groupDelCheckUnit, j) && -1 != pos)
                    devClient.unitInfoList.get(j).groupList.remove(pos);
            }
        }

        if(null != MeshService.getInstance().mCallback)
        {
            MeshService.getInstance().mCallback.onGroupStatus((byte) 1, null, (byte) 0, mulgroup, null);
        }

        return;
    }

    public void GroupMsgHandler(PacketSource packetSrc, List<Integer> grouplist, short dataIndex, byte []data, short len)
    {
        if(dataIndex < 0 || dataIndex + 2 > len || dataIndex + 2 > data.length)
        {
            PlLog.e("MeshFunc", "group msg len err: "+len);
            return;
        }
        short cmd = Util.byte2short(data, dataIndex);
        dataIndex += 2;
        int dataLen = len - dataIndex;
        byte []dataRaw;
        if(dataLen > 0)
        {
            dataRaw = new byte[dataLen];
            System.arraycopy(data, dataIndex, dataRaw, 0, dataLen);
        }
        else
        {
            dataRaw = null;
        }


        // vendor commands are passed on with everything after the opcode
        if((0xffff & cmd) >= 32768)
        {
            if(null != MeshService.getInstance().mCallback)
            {
                byte []vendorRaw = new byte[data.length - dataIndex];
                System.arraycopy(data, dataIndex, vendorRaw, 0, data.length - dataIndex);
                MeshService.getInstance().mCallback.onVendorDataReceived(packetSrc.addrType, packetSrc.addrData, packetSrc.unitIndex, cmd, vendorRaw, grouplist);
            }
            return;
        }

        if(!MeshService.getInstance().getlibCaclStatus())
        {
            UploadStatus.getInstance().recvGroupCmdFromOtherDevice(grouplist, cmd, dataRaw);
        }
        else
        {
            HandleStatus.getInstance().recvGroupCmdFromOtherDevice(grouplist, cmd, dataRaw);
        }

        if(cmd == 1116 && null != dataRaw)
        {
            if(4 == dataRaw.length && 3 == dataRaw[0] && 2 == dataRaw[1])
            {
                MeshService.getInstance().mCallback.onSensorDataReceived(packetSrc.addrType, packetSrc.addrData, (byte) 2, Util.subBytes(dataRaw, 2, 2));
            }
            else
            {
                MeshService.getInstance().mCallback.onSensorRawDataReceived(packetSrc.addrType, packetSrc.addrData, dataRaw);
            }
        }
        else
        {
            PlLog.d("MeshFunc", "group msg unHandled");
        }

    }



    public List<Integer> getUnitControlList(short unitControlBitMask)
    {
        List<Integer> unitControl = new ArrayList<Integer>();

        for (int i = 0; i < 16; i++)
        {

            if((1 << i & unitControlBitMask) != 0)
            {
                unitControl.add(i);

            }
        }

        return unitControl;
    }

    public void testCounterClear(byte []targetMac, boolean isExtCmd)
    {
        short cmd = 761;
        byte []buf = new byte[0xcf];

        ArrayList<Integer> units = new ArrayList<Integer>();
        units.add(0);
        short len = GenUnitControlPacket(buf, unitListToMask(units), (byte) 0, (byte) 1, MeshService.own_vAddr, cmd, null, (short)0);
        if(len > 0)
        {
            if(!isExtCmd)
            {
                MeshService.getInstance().API_send_profile_data(targetMac, buf, len, (byte) 0x20);
            }
            else
            {
                MeshService.getInstance().API_send_btmac_profile_data(targetMac, buf, len, (byte) 0x20);
            }
        }
    }

    public void testCounterAdd(byte []targetMac, byte []addr, boolean isExtCmd)
    {
        short cmd = 764;
        byte []buf = new byte[0xcf];

        ArrayList<Integer> units = new ArrayList<Integer>();
        units.add(0);
        short len = GenUnitControlPacket(buf, unitListToMask(units), (byte) 0, (byte) 1, MeshService.own_vAddr, cmd, addr, (short)addr.length);
        if(len > 0)
        {
            if(!isExtCmd)
            {
                MeshService.getInstance().API_send_profile_data(targetMac, buf, len, (byte) 0x20);
            }
            else
            {
                MeshService.getInstance().API_send_btmac_profile_data(targetMac, buf, len, (byte) 0x20);
            }
        }
    }

    public void testCounterGet(byte []targetMac, boolean isExtCmd)
    {
        short cmd = 762;
        byte []buf = new byte[0xcf];

        ArrayList<Integer> units = new ArrayList<Integer>();
        units.add(0);
        short len = GenUnitControlPacket(buf, unitListToMask(units), (byte) 0, (byte) 1, MeshService.own_vAddr, cmd, null, (short)0);
        if(len > 0)
        {
            if(!isExtCmd)
            {
                MeshService.getInstance().API_send_profile_data(targetMac, buf, len, (byte) 0x20);
            }
            else
            {
                MeshService.getInstance().API_send_btmac_profile_data(targetMac, buf, len, (byte) 0x20);
            }
        }
    }


    //
    // new debug cmd
    //
    public void dbgClear(byte []targetMac)
    {
        SendPacket(targetMac, 1, (short) 758, null, 0, false, 0);
    }

    public void dbgGet(byte []targetMac)
    {
        SendPacket(targetMac, 1, (short) 759, null, 0, false, 0);
    }

    public void getIpInfo(byte []targetMac)
    {
        SendPacket(targetMac, 1, (short) 1477, null, 0, false, 0);
    }

    public void getIpSetting(byte []targetMac)
    {
        SendPacket(targetMac, 1, (short) 1472, null, 0, false, 0);
    }

    public void setIpDHCP(byte []targetMac, byte isDHCP)
    {
        byte []payload = new byte[1];
        payload[0] = isDHCP;
        SendPacket(targetMac, 1, (short) 1475, payload, payload.length, false, 0);
    }

    public void setIpStatic(byte []targetMac, byte []staticIp, byte rememberOldSetting)
    {
        if(null != staticIp && 12 == staticIp.length)
        {
            byte[] payload = new byte[12 + 1];
            System.arraycopy(staticIp, 0, payload, 0, 12);
            payload[12] = rememberOldSetting;
            SendPacket(targetMac, 1, (short) 1474, payload, payload.length, false, 0);
        }
    }


    public static class IfParameter{
        public int plIf;
        public int type;
        public byte[] para = new byte[2];
    }

    public static class IfPairParameter{
        public IfParameter if0 = new IfParameter();
        public IfParameter if1 = new IfParameter();
        public byte andOr = 0;
    }
    public static class ConditionParameter{
        public IfPairParameter[] pair = new IfPairParameter[2];
        public byte andOr = 0;
    }

    public static class ScheduleParameter{
        public byte action;
        public byte actionPara;
        public byte actionTransitionTime;
        public byte controlTargetType;
        public byte[] controlTarget = new byte[7];
        public byte onoff;
        public byte minute;
        public byte hour;
        public byte dayOfWeek;
        public byte scheduleType;
    }

    public static class StatusChangeHistory{
        public byte[] addr = new byte[6];
        public int utcTime;
        public short opcode;
        public short value;
    }

    public static class ChannelConfigParameter{
        public byte[] btAddr = new byte[6];
        public byte channel;
    }


    public static class MotionActiveLimit{
        public byte[] mac = new byte[6];
        public int startHour;
        public int startMinute;
        public int endHour;
        public int endMinute;
        public int luxLimit;
        public int type;
    }
    public static class DbgBase {
        public int time;
        public static class MacVaddr {
            public String mac;
            public String vaddr;
        }

        public List<MacVaddr> list = new ArrayList<MacVaddr>();
    }

    public static class DbgInfo {
        public boolean reboot;
        public String device;
        public static class DisConnection {
            public int reason;
            public int rssi;
            public int time;
            public String mac;
        }
        List<DisConnection> dis = new ArrayList<DisConnection>();

        public static class Vaddr {
            public int time;
            public String vaddr;
        }
        List<Vaddr> vaddrs = new ArrayList<Vaddr>();
    }

    public static class PacketSource
    {
        public byte unitIndex;
        public byte addrType;
        public byte[] addrData = new byte[6];

        void print()
        {
            PlLog.d("MeshFunc", "PacketSource unit:"+unitIndex+", addrType: "+addrType+", addr:"+Util.byte2HexStr(addrData));
        }

    }

}
