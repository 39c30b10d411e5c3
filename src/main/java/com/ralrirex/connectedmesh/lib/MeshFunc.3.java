package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.HandleStatus;
import com.ralrirex.connectedmesh.lib.util.UploadStatus;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class builds the opcode and little payload for each lighting command and hands it to
 * SendPacket. The on/off and level setters can instead pack a combined multi-device command for
 * MeshService.
 */
public class MeshFunc {

    public  static final byte SOURCE_ADDRESS_NONE = (byte)0x00;
    public  static final byte SOURCE_ADDRESS_VIRTUAL = (byte)0x01;
    public  static final byte SOURCE_ADDRESS_PUBLIC = (byte)0x02;
    public  static final byte SOURCE_ADDRESS_VIRTUAL_WITH_UID = (byte)0x03;
    public  static final byte SOURCE_ADDRESS_PUBLIC_WITH_UID = (byte)0x04;
    public  static final byte SOURCE_ADDRESS_GROUP = (byte)0x05;

    public  static final short UNIT_ALL    = (short)0xFFFF;
    public  static final byte  UNIT0       = (byte)0x00;

    public  static final byte  REMOTE_CHANNEL           = (byte)0x00;                           //远程控制通道
    public  static final byte  SENSOR_CHANNEL           = (byte)0xFF;                           //传感器通道

    public  static final int PL_PROFILE_FUNCTION_ID_INVALID         = (int)(0x00000000);        //无效功能ID
    public  static final int PL_PROFILE_FUNCTION_ID_CONFIG          = (int)(0x00000001);        //基础信息配置
    public  static final int PL_PROFILE_FUNCTION_ID_ONOFF           = (int)(0x00000002);
    public  static final int PL_PROFILE_FUNCTION_ID_LEVEL           = (int)(0x00000003);
    public  static final int PL_PROFILE_FUNCTION_ID_CTL             = (int)(0x00000004);
    public  static final int PL_PROFILE_FUNCTION_ID_HSL             = (int)(0x00000005);
    public  static final int PL_PROFILE_FUNCTION_ID_SCENE           = (int)(0x00000006);
    public  static final int PL_PROFILE_FUNCTION_ID_TIME            = (int)(0x00000007);
    public  static final int PL_PROFILE_FUNCTION_ID_SCHEDULER       = (int)(0x00000008);
    public  static final int PL_PROFILE_FUNCTION_ID_CLIENT          = (int)(0x00000009);
    public  static final int PL_PROFILE_FUNCTION_ID_SENSOR_SERVER   = (int)(0x0000000A);
    public  static final int PL_PROFILE_FUNCTION_ID_SENSOR_CLIENT   = (int)(0x0000000B);
    public  static final int PL_PROFILE_FUNCTION_ID_ASTRO           = (int)(0x0000000C);

    public  static final int PL_PROFILE_FUNCTION_ID_LIGHT_MODE      = (int)(0x0000000F);

    public static final int  PL_PROFILE_FUNCTION_ID_ASTRO_LEVEL = (int)(0x00000011);
    public static final int  PL_PROFILE_FUNCTION_ID_ASTRO_TEMPERATURE   = (int)(0x00000012);
    public static final int PL_PROFILE_FUNCTION_ID_ASTRO_CTL    = (int) (0x00000013);

    public  static final int PL_PROFILE_FUNCTION_ID_VENDOR_START   = 0x00008000;

    public  static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SET                   = (short)0x0451;
    public  static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SET_UNACK             = (short)0x0452;
    public  static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SET_ACKALL            = (short)0x0453;
    public  static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_STATUS                = (short)0x0454;

    public  static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_ONOFF_SET             = (short)0x0455;
    public  static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_ONOFF_SET_UNACK       = (short)0x0456;
    public  static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_ONOFF_SET_ACKALL      = (short)0x0457;

    public  static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SENSITIVITY_SET       = (short)0x0458;
    public  static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SENSITIVITY_SET_UNACK = (short)0x0459;
    public  static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SENSITIVITY_SET_ACKALL= (short)0x045A;

    public  static final short PL_PROFILE_CORE_OP_TIME_SET             = (short)0x0491;
    public  static final short PL_PROFILE_CORE_OP_TIME_SET_UNACK       = (short)0x0492;
    public  static final short PL_PROFILE_CORE_OP_TIME_SET_ACKALL      = (short)0x0493;

    public  static final short PL_PROFILE_CORE_OP_TIME_GET             = (short)0x0490;
    public  static final short PL_PROFILE_CORE_OP_TIME_STATUS          = (short)0x0494;

    public  static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_GET                 = (short)0x0495;
    public  static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_SET                 = (short)0x0496;
    public  static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_SET_UNACK           = (short)0x0497;
    public  static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_SET_ACKALL          = (short)0x0498;
    public  static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_STATUS              = (short)0x0499;

    public  static final short PL_PROFILE_CORE_OP_TIME_SYNC                             = (short)0x049A;
    public  static final short PL_PROFILE_CORE_OP_TIME_SYNC_GET                         = (short)0x049B;

    private final static String TAG = "MeshFunc";

    public static final byte    TIME_SYNC_TYPE_NONE         = (byte) 0x00;
    public static final byte    TIME_SYNC_TYPE_PERIOD       = (byte) 0x01;
    public static final byte    TIME_SYNC_TYPE_SCHEDULE     = (byte) 0x02;

    public static final byte    SCHEDULE_TYPE_ONCE          = (byte) 0x01;
    public static final byte    SCHEDULE_TYPE_REPEAT_MONTH  = (byte) 0x02;
    public static final byte    SCHEDULE_TYPE_REPEAT_WEEK   = (byte) 0x03;
    public static final byte    SCHEDULE_TYPE_REPEAT_DAY    = (byte) 0x04;

    public static final short PL_PROFILE_CORE_OP_VENDOR_START                  = (short) 0x8000;

    public static final byte SENSOR_PROPERTY_MOTION                     = (byte) 0x01;
    public static final byte SENSOR_PROPERTY_LUMINANCE                  = (byte) 0x02;

    public static final byte[] CLIENT_CONTROL_ACTION_DATA_NONE = {
            (byte)0x00,(byte)0x00,  //target_addr
            (byte)0x00,             //ttl
            (byte)0x00,             //flags

            (byte)0x00,             //status
            (byte)0x00,             //priority
            (byte)0x00              //mask
    };

    /**
     * This has the same 7-byte layout as CLIENT_CONTROL_ACTION_DATA_NONE, with only target_addr
     * set to 0xFFFF.
     */
    public static final byte[] CLIENT_CONTROL_ALL = {
            (byte)0xFF,(byte)0xFF,  //target_addr
            (byte)0x00,             //ttl
            (byte)0x00,             //flags

            (byte)0x00,             //status
            (byte)0x00,             //priority
            (byte)0x00              //mask
    };


    public static final short SCENE_TOGGLE_INIT = (short)0xFFFF;

    private boolean srcUseVirtualAddress = false;

    /**
     * There is one shared instance, created eagerly. srcUseVirtualAddress is instance state, so it
     * is shared by every caller.
     */
    private static MeshFunc ourInstance = new MeshFunc();

    public static MeshFunc getInstance() {
        return ourInstance;
    }

    /**
     * Each index sets one bit, so [0, 2] gives 0x0005. Only indexes 0–15 fit in the short. Higher
     * bits are dropped when narrowing, and an empty list gives 0.
     */
    public static short unitListToMask(ArrayList<Integer> unitIndexList) {
        short unitMask = 0;
        for(int idx=0;idx<unitIndexList.size();idx++) {
            unitMask |= (1 << unitIndexList.get(idx));
        }
        return unitMask;
    }

    public void composGet(byte[] dstAddr, short unitIndex, boolean isGroup, int groupIndex) {
        // Opcode 0x0000 is sent with no payload.
        SendPacket(dstAddr, unitIndex, (short)0x0000, null, 0, isGroup, groupIndex);
    }

    public void ping(byte[] dstAddr, byte[] data, boolean isGroup, int groupIndex) {
        short opcode = (short)0x0002;
        // The virtual-address flag is held only for this one send and is cleared straight after,
        // so other commands keep the default source.
        srcUseVirtualAddress = true;
        // A null payload is sent with length 0.
        SendPacket(dstAddr, (short)0x0001, opcode, data, (null == data) ? 0 : data.length, isGroup, groupIndex);
        srcUseVirtualAddress = false;
    }

    public void pingLowPower(byte[] dstAddr) {
        short opcode = (short)0x0005;
        SendPacket(dstAddr, (short)0x0001, opcode, null, 0, false, 0);
    }

    public void lowPowerGoSleep(byte[] dstAddr, short timeMs) {
        short opcode = (short)0x005E;
        byte[] data = new byte[2];
        // The sleep time is sent as a 2-byte value, so it is limited to the short range.
        Util.short2byte(timeMs, data, 0);
        SendPacket(dstAddr, (short)0x0001, opcode, data, 2, false, 0);
    }

    public void onoffGet(byte[] dstAddr, short unitIndex, boolean isGroup, int groupIndex) {
        short opcode = (short)0x0340;
        SendPacket(dstAddr, unitIndex, opcode, null, 0, isGroup, groupIndex);
    }

    // groupOpcode selects the opcode set, isGroup selects how the packet is addressed
    public void onoffSet(byte[] dstAddr, int srcAddr, byte on, int transitionMs, int delayMs, byte ackType, boolean groupOpcode, boolean isGroup, List<Integer> groupIndexList, byte[] deviceList) {
        // The payload is 7 bytes: the on value at 0, a 4-byte transition at 1 and a 2-byte delay
        // at 5.
        byte[] data = new byte[7];

        data[0] = on;
        Util.int2byte(transitionMs, data, 1);
        // delayMs is narrowed to a short, so values above 32767 change sign.
        Util.short2byte((short)delayMs, data, 5);

        short opcode = 0;
        // groupOpcode picks the group opcode set 0x0348–0x034A instead of 0x0341–0x0343. ackType
        // must be 0, 1 or 2; any other value returns without sending.
        if(true == groupOpcode) {
            if(0 == ackType) {
                opcode = (short)0x0349;
            } else if(1 == ackType) {
                opcode = (short)0x0348;
            } else if(2 == ackType) {
                opcode = (short)0x034A;
            } else {
                return;
            }
        } else {
            if(0 == ackType) {
                opcode = (short)0x0342;
            } else if(1 == ackType) {
                opcode = (short)0x0341;
            } else if(2 == ackType) {
                opcode = (short)0x0343;
            } else {
                return;
            }
        }

        // This static flag stays set for every send in this method and is cleared at the end. The
        // early returns above happen before it is set, so an invalid ackType never leaves it true.
        MeshService.useSyncCmd = true;
        // The combined command is used only with a non-empty, even-length device list, and for
        // unicast only when dstAddr is exactly 6 bytes. Any other case falls through to the
        // per-group or unicast sends below.
        if(null != deviceList && deviceList.length > 0 && 0 == deviceList.length % 2
                && ((true != isGroup && null != dstAddr && 6 == dstAddr.length) || true == isGroup)
        ) {
            // The buffer holds a 4-byte header, the 7-byte payload, then records of [length, type,
            // value]. The length byte counts the type byte plus the value. Header, group record
            // and device list together must fit in 207 bytes, or the arraycopy throws.
            byte[] data_c = new byte[207];
            data_c[0] = (byte)0x0A;
            data_c[1] = (byte)0x01;
            Util.short2byte(opcode, data_c, 2);
            System.arraycopy(data, 0, data_c, 4, 7);
            int idx = 11;
            // With isGroup set but a null or empty list, no group record is written. idx stays 11
            // and the device record follows the payload directly.
            if(true == isGroup && null != groupIndexList && 1 <= groupIndexList.size()) {  //将group信息添加到数据中
                if(MeshService.GROUP_SCENE_UINT16) {
                    // A uint16 group record carries two bytes per group plus the type byte. For
                    // example, three groups give a length of 3*2+1 = 7 and six value bytes.
                    data_c[11] = (byte)((groupIndexList.size() * 2) + 1);
                    data_c[12] = (byte)0x0D;
                    idx = 12 + 1;
                    for(int i=0;i<groupIndexList.size();i++) {
                        Util.short2byte(groupIndexList.get(i).shortValue(), data_c, idx);
                        idx += 2;
                    }
                } else {
                    // A one-byte group record carries one byte per group, so three groups give a
                    // length of 4.
                    data_c[11] = (byte)(groupIndexList.size() + 1);
                    data_c[12] = (byte)0x03;
                    idx = 12 + 1;
                    for(int i=0;i<groupIndexList.size();i++) {
                        data_c[idx++] = groupIndexList.get(i).byteValue();
                    }
                }
            } else if(false == isGroup) {
                // Both address records have length 9: a type byte, the 6-byte dstAddr and 2 more
                // bytes. In units mode those two bytes are 0x01 and the low byte of srcAddr.
                // Otherwise srcAddr is written as a short.
                if (MeshService.getInstance().isUnitsMode(srcAddr)) {
                    data_c[11] = (byte) 0x09;
                    data_c[12] = (byte) 0x0B;
                    System.arraycopy(dstAddr, 0, data_c, 13, 6);
                    data_c[19] = (byte) 0x01;
                    data_c[20] = (byte) srcAddr;
                    idx = 21;
                } else {
                    data_c[11] = (byte) 0x09;
                    data_c[12] = (byte) 0x02;
                    System.arraycopy(dstAddr, 0, data_c, 13, 6);
                    Util.short2byte((short) srcAddr, data_c, 19);
                    idx = 21;
                }
            }

            // The device record length is the list length plus the type byte. It is stored in one
            // byte, so lists longer than 254 bytes wrap the value.
            data_c[idx++] = (byte)(deviceList.length + 1);
            data_c[idx++] = (byte)0x08;
            System.arraycopy(deviceList, 0, data_c, idx, deviceList.length);
            idx += deviceList.length;

            // Only the filled part of the buffer is sent, trimmed to idx.
            MeshService.getInstance().oneCmdMultiControl(Arrays.copyOf(data_c, idx));

        } else if (true == isGroup && null != groupIndexList && 1 <= groupIndexList.size()) {
            // Several groups go out through one GenGroupsControlPacket call from own_vAddr, and no
            // local status update is made for them.
            if(1 < groupIndexList.size()) {
                //多个多个组播
                GenGroupsControlPacket(groupIndexList, (byte)0, (byte)0x01, MeshService.own_vAddr, opcode, data, (short)7);
            } else {
                //针对单个组播
                SendPacket(dstAddr, srcAddr, opcode, data, (short)7, isGroup, groupIndexList.get(0));
                if(!MeshService.getInstance().getlibCaclStatus()) { //new lib
                    UploadStatus.getInstance().localControl(dstAddr, srcAddr, opcode, data, ackType, isGroup, groupIndexList.get(0).byteValue());
                } else {  //old lib
                    HandleStatus.getInstance().localControl(dstAddr, srcAddr, opcode, data, ackType, isGroup, groupIndexList.get(0).byteValue());
                }
            }
        } else if (false == isGroup) {
            //针对单个单播
            SendPacket(dstAddr, srcAddr, opcode, data, (short) 7, isGroup, 0);
            if (!MeshService.getInstance().getlibCaclStatus()) { //new lib
                UploadStatus.getInstance().localControl(dstAddr, srcAddr, opcode, data, ackType, isGroup, 0);
            } else {  //old lib
                HandleStatus.getInstance().localControl(dstAddr, srcAddr, opcode, data, ackType, isGroup, 0);
            }
        }

        // This is reached on every path. That includes the case where isGroup is set with a null
        // or empty list, which sends nothing at all.
        MeshService.useSyncCmd = false;
    }

    /**
     * This sends a single packet. It has no sync flag, no combined multi-device command and no
     * local status update, unlike onoffSet.
     */
    public void onoffSetWithAppearance(byte[] dstAddr, int srcAddr, byte on, int transitionMs, int delayMs, int appearanceMs, byte ackType, boolean groupOpcode, boolean isGroup, int groupIndex, byte[] deviceList) {
        // The payload matches onoffSet with a 2-byte appearance time added at offset 7.
        byte[] data = new byte[9];
        short opcode = 0;

        data[0] = on;
        Util.int2byte(transitionMs, data, 1);
        Util.short2byte((short)delayMs, data, 5);
        Util.short2byte((short)appearanceMs, data, 7);

        if(true == groupOpcode) {
            if(0 == ackType) {
                opcode = (short)0x0349;
            } else if(1 == ackType) {
                opcode = (short)0x0348;
            } else if(2 == ackType) {
                opcode = (short)0x034A;
            } else {
                return;
            }
        } else {
            if(0 == ackType) {
                opcode = (short)0x0342;
            } else if(1 == ackType) {
                opcode = (short)0x0341;
            } else if(2 == ackType) {
                opcode = (short)0x0343;
            } else {
                return;
            }
        }

        SendPacket(dstAddr, srcAddr, opcode, data, (short)9, isGroup, groupIndex);
    }

    public void onoffToggle(byte[] dstAddr, short unitIndex, int transitionMs, int delayMs, byte ackType, boolean isGroup, int groupIndex) {
        // The payload is a 4-byte transition at 0 and a 2-byte delay at 4.
        byte[] data = new byte[6];
        short opcode;
        if(0 == ackType) {
            opcode = (short)0x0346;
        } else if(1 == ackType) {
            opcode = (short)0x0345;
        } else if(2 == ackType) {
            opcode = (short)0x0347;
        } else {
            return;
        }

        Util.int2byte(transitionMs, data, 0);
        Util.short2byte((short)delayMs, data, 4);

        MeshService.useSyncCmd = true;
        SendPacket(dstAddr, unitIndex, opcode, data, (short)6, isGroup, groupIndex);
        MeshService.useSyncCmd = false;
        // Local status gets a null payload here, because a toggle carries no target state.
        if(!MeshService.getInstance().getlibCaclStatus()) { //new lib
            UploadStatus.getInstance().localControl(dstAddr, unitIndex, opcode, null, ackType, isGroup, groupIndex);
        } else {  //old lib
            HandleStatus.getInstance().localControl(dstAddr, unitIndex, opcode, null, ackType, isGroup, groupIndex);
        }
    }

    public void ligthDefaultTransitionTimeGet(byte[] dstAddr, short unitIndex, boolean isGroup, int groupIndex) {
        short opcode = (short)0x0351;
        SendPacket(dstAddr, unitIndex, opcode, null, 0, isGroup, groupIndex);
    }

    public void lightDefaultTransitionTimeSet(byte[] dstAddr, short unitIndex, int transitionTime, byte ackType, boolean isGroup, int groupIndex) {
        byte[] data = new byte[4];
        short opcode;
        // The whole int is written as a 4-byte transition time.
        Util.int2byte(transitionTime, data, 0);
        if(0 == ackType) {
            opcode = (short)0x0353;
        } else if(1 == ackType) {
            opcode = (short)0x0352;
        } else if(2 == ackType) {
            opcode = (short)0x0354;
        } else {
            return;
        }

        SendPacket(dstAddr, unitIndex, opcode, data, (short)4, isGroup, groupIndex);
    }

    public void lightLevelRangeGet(byte[] dstAddr, short unitIndex, boolean isGroup, int groupIndex) {
        short opcode = (short)0x0356;
        SendPacket(dstAddr, unitIndex, opcode, null, 0, isGroup, groupIndex);
    }

    public void lightLevelRangeSet(byte[] dstAddr, short unitIndex, short minLevel, short maxLevel, byte ackType, boolean isGroup, int groupIndex) {
        short opcode;
        // The payload is minLevel at 0 and maxLevel at 2.
        byte[] data = new byte[4];
        Util.short2byte(minLevel, data, 0);
        Util.short2byte(maxLevel, data, 2);
        if(0 == ackType) {
            opcode = (short)0x0358;
        } else if(1 == ackType) {
            opcode = (short)0x0357;
        } else if(2 == ackType) {
            opcode = (short)0x0359;
        } else {
            return;
        }

        SendPacket(dstAddr, unitIndex, opcode, data, (short)4, isGroup, groupIndex);
    }

    public void powerupStateGet(byte[] dstAddr, short unitIndex, boolean isGroup, int groupIndex) {
        short opcode = (short)0x035B;
        SendPacket(dstAddr, unitIndex, opcode, null, 0, isGroup, groupIndex);
    }

    public void powerupStateSet(byte[] dstAddr, short unitIndex, byte[] data, byte ackType, boolean isGroup, int groupIndex) {
        short opcode = 0;
        if(0 == ackType) {
            opcode = (short)0x035D;
        } else if(1 == ackType) {
            opcode = (short)0x035C;
        } else if(2 == ackType) {
            opcode = (short)0x035E;
        } else {
            return;
        }

        // The caller's bytes are sent unchanged, and a null payload is sent with length 0.
        SendPacket(dstAddr, unitIndex, opcode, data, (null == data) ? (short)0 : (short)data.length, isGroup, groupIndex);

    }

    public void levelGet(byte[] dstAddr, short unitIndex, boolean isGroup, int groupIndex) {
        short opcode = (short)0x0360;
        SendPacket(dstAddr, unitIndex, opcode, null, 0, isGroup, groupIndex);
    }

    public void levelSet(byte[] dstAddr, int srcAddr, short level, int transitionMs, int delayMs, byte ackType, boolean isGroup, int groupIndex, byte[] deviceList) {
        short opcode = 0;
        // The payload puts the level at 0, a 4-byte transition at 2 and a 2-byte delay at 6.
        byte[] data = new byte[8];

        Util.short2byte(level, data, 0);
        Util.int2byte(transitionMs, data, 2);
        Util.short2byte((short)delayMs, data, 6);

        if(0 == ackType) {
            opcode = (short)0x0362;
        } else if(1 == ackType) {
            opcode = (short)0x0361;
        } else if(2 == ackType) {
            opcode = (short)0x0363;
        } else {
            return;
        }

        MeshService.useSyncCmd = true;
        if(null != deviceList && deviceList.length > 0 && 0 == deviceList.length % 2
                && ((true != isGroup && null != dstAddr && 6 == dstAddr.length) || true == isGroup)
        ) {
            // This is the same record layout as onoffSet, but the payload is 8 bytes, so the
            // records start at 12. Only one group is written: length 3 with type 0x0D in uint16
            // mode, or length 2 with type 0x03 and the low byte of groupIndex.
            byte[] data_c = new byte[207];
            data_c[0] = (byte)0x0B;
            data_c[1] = (byte)0x01;
            Util.short2byte(opcode, data_c, 2);
            System.arraycopy(data, 0, data_c, 4, 8);
            int idx = 12;
            if(true == isGroup) {  //将group信息添加到数据中
                if(MeshService.GROUP_SCENE_UINT16) {
                    data_c[12] = (byte)0x03;
                    data_c[13] = (byte)0x0D;
                    Util.short2byte((short)groupIndex, data_c, 14);
                    idx = 16;
                } else {
                    data_c[12] = (byte)0x02;
                    data_c[13] = (byte)0x03;
                    data_c[14] = (byte)groupIndex;
                    idx = 15;
                }
            } else if(false == isGroup) {
                // Address records start one byte later than in onoffSet because of the longer
                // payload. They keep the same length 9 and the same content.
                if (MeshService.getInstance().isUnitsMode(srcAddr)) {
                    data_c[12] = (byte) 0x09;
                    data_c[13] = (byte) 0x0B;
                    System.arraycopy(dstAddr, 0, data_c, 14, 6);
                    data_c[20] = (byte) 0x01;
                    data_c[21] = (byte) srcAddr;
                    idx = 22;
                } else {
                    data_c[12] = (byte) 0x09;
                    data_c[13] = (byte) 0x02;
                    System.arraycopy(dstAddr, 0, data_c, 14, 6);
                    Util.short2byte((short) srcAddr, data_c, 20);
                    idx = 22;
                }
            }

            data_c[idx++] = (byte)(deviceList.length + 1);
            data_c[idx++] = (byte)0x08;
            System.arraycopy(deviceList, 0, data_c, idx, deviceList.length);
            idx += deviceList.length;

            MeshService.getInstance().oneCmdMultiControl(Arrays.copyOf(data_c, idx));
        } else {
            // Without a usable device list, every case is sent here, including a group send with a
            // single groupIndex.
            SendPacket(dstAddr, srcAddr, opcode, data, (short)8, isGroup, groupIndex);
        }
        MeshService.useSyncCmd = false;

        // Local status is updated whichever branch sent the command, after the sync flag has been
        // cleared.
        if(!MeshService.getInstance().getlibCaclStatus()) { //new lib
            UploadStatus.getInstance().localControl(dstAddr, srcAddr, opcode, data, ackType, isGroup, groupIndex);
        } else {  //old lib
            HandleStatus.getInstance().localControl(dstAddr, srcAddr, opcode, data, ackType, isGroup, groupIndex);
        }
    }

    public void levelSetWithAppearance(byte[] dstAddr, int srcAddr, short level, int transitionMs, int delayMs, int appearanceMs, byte ackType, boolean isGroup, int groupIndex, byte[] deviceList) {
        short opcode = 0;
        // The payload matches levelSet with a 2-byte appearance time added at offset 8.
        byte[] data = new byte[10];

        Util.short2byte(level, data, 0);
        Util.int2byte(transitionMs, data, 2);
        Util.short2byte((short)delayMs, data, 6);
        Util.short2byte((short)appearanceMs, data, 8);

        if(0 == ackType) {
            opcode = (short)0x0362;
        } else if(1 == ackType) {
            opcode = (short)0x0361;
        } else if(2 == ackType) {
            opcode = (short)0x0363;
        } else {
            return;
        }

        SendPacket(dstAddr, srcAddr, opcode, data, (short)10, isGroup, groupIndex);
    }

    public void levelDeltaSet(byte[] dstAddr, short unitIndex, int deltaLevel, byte ackType, boolean isGroup, List<Integer> groupIndexList) {
        short opcode = 0;
        byte[] data = new byte[4];

        // The delta is sent as a full 4-byte int, so it can exceed the short range of a plain
        // level.
        Util.int2byte(deltaLevel, data, 0);

        if(0 == ackType) {
            opcode = (short)0x0366;
        } else if(1 == ackType) {
            opcode = (short)0x0365;
        } else if(2 == ackType) {
            opcode = (short)0x0367;
        } else {
            return;
        }

        // Several groups share one GenGroupsControlPacket call. With isGroup set but a null or
        // empty list, nothing is sent.
        if(true == isGroup && null != groupIndexList && 1 <= groupIndexList.size()) {
            if(1 < groupIndexList.size()) {
                //多个多个组播
                GenGroupsControlPacket(groupIndexList, (byte)0, (byte)0x01, MeshService.own_vAddr, opcode, data, (short)4);
            } else {
                //针对单个组播
                SendPacket(dstAddr, unitIndex, opcode, data, (short)4, isGroup, groupIndexList.get(0));
            }
        } else if(true != isGroup){
            //针对单个单播
            SendPacket(dstAddr, unitIndex, opcode, data, (short)4, isGroup, 0);
        }
    }

    public void levelToggleSet(byte[] dstAddr, short unitIndex, int level, byte ackType, boolean isGroup, int groupIndex) {
        short opcode = 0;
        byte[] data = new byte[4];

        // The toggle level is written as 4 bytes, unlike the 2-byte level in levelSet.
        Util.int2byte(level, data, 0);

        if(0 == ackType) {
            opcode = (short)0x0369;
        } else if(1 == ackType) {
            opcode = (short)0x0368;
        } else if(2 == ackType) {
            opcode = (short)0x036A;
        } else {
            return;
        }

        SendPacket(dstAddr, unitIndex, opcode, data, (short)4, isGroup, groupIndex);
    }

    public void levelOnlySet(byte[] dstAddr, short unitIndex, short level, byte ackType, boolean isGroup, int groupIndex) {
        short opcode = 0;
        byte[] data = new byte[2];

        // Only a 2-byte level is sent, with no transition or delay fields.
        Util.short2byte(level, data, 0);

        if(0 == ackType) {
            opcode = (short)0x038D;
        } else if(1 == ackType) {
            opcode = (short)0x038C;
        } else if(2 == ackType) {
            opcode = (short)0x038E;
        } else {
            return;
        }

        SendPacket(dstAddr, unitIndex, opcode, data, (short)2, isGroup, groupIndex);
    }


    public void ctlGet(byte[] dstAddr, short unitIndex, boolean isGroup, int groupIndex) {
        short opcode = (short)0x0390;
        SendPacket(dstAddr, unitIndex, opcode, null, 0, isGroup, groupIndex);
    }

    public void ctlSet(byte[] dstAddr, short unitIndex, short lightness, short temperature, short deltaUV, int transitionMs, int delayMs, byte ackType, boolean isGroup, int groupIndex) {
        short opcode = 0;
        // The payload puts lightness at 0, temperature at 2, deltaUV at 4, a 4-byte transition at
        // 6 and a 2-byte delay at 10.
        byte[] data = new byte[12];

        Util.short2byte(lightness, data, 0);
        Util.short2byte(temperature, data, 2);
        Util.short2byte(deltaUV, data, 4);
        Util.int2byte(transitionMs, data, 6);
        Util.short2byte((short)delayMs, data, 10);

        if(0 == ackType) {
            opcode = (short)0x0392;
        } else if(1 == ackType) {
            opcode = (short)0x0391;
        } else if(2 == ackType) {
            opcode = (short)0x0393;
        } else {
            return;
        }

        // The sync flag covers only the send. The local status update runs after it has been
        // cleared.
        MeshService.useSyncCmd = true;
        SendPacket(dstAddr, unitIndex, opcode, data, (short)12, isGroup, groupIndex);
        MeshService.useSyncCmd = false;
        if(!MeshService.getInstance().getlibCaclStatus()) { //new lib
            UploadStatus.getInstance().localControl(dstAddr, unitIndex, opcode, data, ackType, isGroup, groupIndex);
        } else {  //old lib
            HandleStatus.getInstance().localControl(dstAddr, unitIndex, opcode, data, ackType, isGroup, groupIndex);
        }
    }

}
