package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.HandleStatus;
import com.ralrirex.connectedmesh.lib.util.UploadStatus;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import java.util.Collections;
import com.ralrirex.connectedmesh.lib.storage.StorageRx;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import java.util.Calendar;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MeshFunc {

    /**
     * Destination address kinds. SendPacket tells the two apart by array length alone, 4 bytes for
     * a virtual address and 6 for a public one, and never reads these codes.
     */
    public static final byte DST_ADDRESS_TYPE_VIRTUAL = 0x00;
    public static final byte DST_ADDRESS_TYPE_PUBLIC = 0x01;

    // will not receive ack packet
    public static final byte ACK_TYPE_NONE = 0x00;

    // will receive ack packet
    // from received unit
    public static final byte ACK_TYPE_REMOTE = 0x01;

    // will receive ack packets
    // from all units
    public static final byte ACK_TYPE_ALL = 0x02;

    // Device Units Control Mode
    public static final byte CONTROL_MODE_UNIT = 0x00;
    /**
     * The first byte of a control packet. GenUnitControlPacket writes 0 or 9,
     * GenGroupsControlPacket writes 1 (8-bit ids) or 11 (16-bit ids), and GenChannelControlPacket
     * writes 2. funcDataHandler reads the same byte from incoming data to choose its parser.
     */
    public static final byte CONTROL_MODE_GROUP = 0x01;
    public static final byte CONTROL_MODE_GROUP_UINT16 = 0x0B;
    /**
     * Channel packets start with this mode, then a channel count, the channel byte, the app id and
     * a 6-byte public address. Incoming channel data with a public source is passed to
     * onChannelMsgReceived.
     */
    public static final byte CONTROL_MODE_CHANNEL = 0x02;
    /**
     * Modes 3 and 4 carry TLV lists. funcDataHandler gives everything after the mode byte to
     * oneCmdMultiDevicesHandler or multiCmdMultiDevicesHandler.
     */
    public static final byte CONTROL_MODE_TLV_ONE_CMD_MULTI_DEVICES = 0x03;
    public static final byte CONTROL_MODE_TLV_MULTI_CMDS_MULTI_DEVICES = 0x04;
    public static final byte CONTROL_MODE_SEGMENT_PACKETS = 0x05;
    /**
     * GenUnitControlPacket rewrites its header to this mode when a public-source packet carries
     * exactly 194 payload bytes. That drops the unit and address fields so the payload still fits
     * in 207 bytes.
     */
    public static final byte CONTROL_MODE_ONE_UNIT = 0x06;
    public static final byte CONTROL_MODE_CHANNEL_WITH_UNIT = 0x07;
    /**
     * For short-mode packets funcDataHandler reads a target MAC, four more address bytes, a unit
     * byte and a 2-byte control target. Only target 7 has an effect: the matching device is marked
     * online.
     */
    public static final byte CONTROL_MODE_SHORT = 0x08;

    /**
     * GenUnitControlPacket uses this mode when MeshService.isUnitsMode(unit) is true. A count byte
     * of 1 and a single unit byte then replace the 2-byte unit field.
     */
    public static final byte CONTROL_MODE_UNITS = 0x09;
    public static final byte CONTROL_MODE_NONE = -0x01;

    // TLV entry types
    public static final byte CONTROL_MODE_TLV_TYPE_SRC = 0x00;
    /**
     * In every TLV built or parsed here, the length byte counts the type byte plus the value.
     * onoffSet opens its data TLV with 0x0A 0x01 because 10 = 1 type byte + 2 opcode bytes + 7
     * parameter bytes.
     */
    public static final byte CONTROL_MODE_TLV_TYPE_DATA = 0x01;
    /**
     * Device TLV values hold 8-byte entries: a 6-byte address plus a 2-byte unit mask or source
     * address. oneCmdMultiDevicesHandler accepts the TLV only when length minus one is a multiple
     * of 8.
     */
    public static final byte CONTROL_MODE_TLV_TYPE_DEVICES = 0x02;
    /**
     * Group lists use one byte per id in this type and two bytes per id in the UINT16 variant, so
     * three 16-bit groups give a length byte of 3*2+1 = 7.
     */
    public static final byte CONTROL_MODE_TLV_TYPE_GROUPS = 0x03;
    public static final byte CONTROL_MODE_TLV_TYPE_GROUPS_UINT16 = 0x0D;
    /**
     * The DATA variants carry their own command after the target. multiCmdMultiDevicesHandler
     * reads type 4 as address(6)+mask(2)+cmd, type 5 as group(1)+cmd, and type 14 as group(2)+cmd.
     */
    public static final byte CONTROL_MODE_TLV_TYPE_DEVICE_AND_DATA = 0x04;
    public static final byte CONTROL_MODE_TLV_TYPE_GROUP_AND_DATA = 0x05;
    public static final byte CONTROL_MODE_TLV_TYPE_GROUP_UINT16_AND_DATA = 0x0E;
    /**
     * A lux TLV may sit between the source and data TLVs. oneCmdMultiDevicesHandler reads two
     * bytes from it for logging and then reads the next header as the data TLV.
     */
    public static final byte CONTROL_MODE_TLV_TYPE_LUX = 0x06;
    public static final byte CONTROL_MODE_TLV_TYPE_TIME_RANGE = 0x07;
    /**
     * Type 8 is used for the device list that onoffSet, levelSet and sceneRecall append. The
     * receive side only logs its byte pairs.
     */
    public static final byte CONTROL_MODE_TLV_TYPE_GROUPS_ONOFF_STATUS = 0x08;
    /**
     * A key TLV with length 3, meaning two value bytes, is passed to onKeyAction by both TLV
     * handlers.
     */
    public static final byte CONTROL_MODE_TLV_TYPE_KEY = 0x09;
    public static final byte CONTROL_MODE_TLV_TYPE_SENSOR = 0x0A;
    /**
     * Used in place of the devices type when the source unit is in units mode. Its value is the
     * 6-byte address, a count of 1 and one unit byte.
     */
    public static final byte CONTROL_MODE_TLV_TYPE_DEVICE_UNITS = 0x0B;

    /**
     * Every packet buffer in this class is allocated with this many bytes. The Gen* builders
     * reject any packet whose total would exceed it.
     */
    public static final int MAX_PACKET_LEN = 207;

    /**
     * Sent by phoneInMesh as decimal 80.
     */
    public static final short PL_PROFILE_CORE_OP_CLIENT_IN_MESH = (short) 0x0050;
    public static final short PL_PROFILE_CORE_OP_ADVANCED_SCENE_GET = (short) 0x0312;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_GET = (short) 0x04f5;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_SET = (short) 0x04f6;

    /**
     * The same 4 and 6 byte lengths decide in SendPacket whether the send goes through
     * API_send_profile_data or API_send_btmac_profile_data.
     */
    public static final int PL_PROFILE_ADDRESS_VIRTUAL_LEN = 0x0004;
    public static final int PL_PROFILE_ADDRESS_PUBLIC_LEN = 0x0006;


// proflie operation code list

    public static final short PL_PROFILE_CORE_OP_CONFIG_COMPOS_DATA_GET = 0x0;
    public static final short PL_PROFILE_CORE_OP_CONFIG_COMPOS_DATA_STATUS = 0x1;
    /**
     * ping() sends 0x2. Replies arrive as 0x3 (parsed by pingStatusHandler), 0x4 (TLV, parsed by
     * pingStatusTlvHandler) or, after pingLowPower's 0x5, as 0x6 (pingStatuslPHandler).
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING = 0x2;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_STATUS = 0x3;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_STATUS_TLV = 0x4;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_LP = 0x5;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_LP_STATUS = 0x6;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_STATUS_NO_CHANGE = 0x7;

    /**
     * Most commands come as a plain, _UNACK and _ACKALL triple. Every sender in this class maps
     * ack/action/type/sync value 1 to the plain opcode, 0 to _UNACK and 2 to _ACKALL, and returns
     * without sending on any other value.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_GET = 0x10;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_SET = 0x11;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_SET_UNACK = 0x12;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_SET_ACKALL = 0x13;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_STATUS = 0x14;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_GET_BY_GROUPID = 0x15;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_ADD = 0x16;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_ADD_UNACK = 0x17;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_ADD_ACKALL = 0x18;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_STATUS_BY_GROUPID = 0x19;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_DELETE = 0x1A;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_DELETE_UNACK = 0x1B;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_DELETE_ACKALL = 0x1C;

    // group id uint16
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_GET = 0x83;
    /**
     * Each 16-bit group opcode equals its 8-bit counterpart plus 0x73 (115). groupSet and
     * groupAddDel add that offset when GROUP_SCENE_UINT16 is set; for example 0x11 + 0x73 = 0x84.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_SET = 0x84;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_SET_UNACK = 0x85;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_SET_ACKALL = 0x86;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_STATUS = 0x87;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_GET_BY_GROUPID = 0x88;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_ADD = 0x89;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_ADD_UNACK = 0x8A;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_ADD_ACKALL = 0x8B;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_STATUS_BY_GROUPID = 0x8C;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_DELETE = 0x8D;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_DELETE_UNACK = 0x8E;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_DELETE_ACKALL = 0x8F;


    public static final short PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH = 0x30;
    public static final short PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH_UNACK = 0x31;
    public static final short PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH_ACKALL = 0x32;
    public static final short PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH_STATUS = 0x33;
    /**
     * deleteDevice sends these as decimals 52, 53 and 54, and FuncMsgHandler handles the status
     * 0x37 (55) reply.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH = 0x34;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_UNACK = 0x35;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_ACKALL = 0x36;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_STATUS = 0x37;
    /**
     * rebootDevice sends 0x38 with four bytes from MeshService.pwd, and the 0x3B (59) status is
     * handled in FuncMsgHandler.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT = 0x38;
    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT_UNACK = 0x39;
    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT_ACKALL = 0x3A;
    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT_STATUS = 0x3B;

    /**
     * Mesh and device names are sent as raw byte arrays. The status replies 0x40 and 0x45 carry a
     * result byte followed by the UTF-8 name.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_GET = 0x3C;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_SET = 0x3D;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_SET_UNACK = 0x3E;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_SET_ACKALL = 0x3F;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_STATUS = 0x40;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_GET = 0x41;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_SET = 0x42;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_SET_UNACK = 0x43;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_SET_ACKALL = 0x44;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_STATUS = 0x45;

    /**
     * Group names are only sent in 8-bit group mode. groupNameGet and groupNameSet return without
     * sending when GROUP_SCENE_UINT16 is set.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_GET = 0x46;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET = 0x47;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET_UNACK = 0x48;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET_ACKALL = 0x49;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_STATUS = 0x4A;


    /**
     * Channel configuration status (0x55) arrives as a result byte followed by 7-byte entries,
     * each a channel plus a 6-byte address.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_GET = 0x51;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD = 0x52;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD_UNACK = 0x53;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD_ACKALL = 0x54;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_STATUS = 0x55;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL = 0x56;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL_UNACK = 0x57;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL_ACKALL = 0x58;

    /**
     * unitNameGet sends this with a single unit index byte, and the 0x5D status handler stores the
     * returned name on that unit.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_GET = 0x59;

    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_SET = 0x60;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_SET_UNACK = 0x61;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_SET_ACKALL = 0x62;
    /**
     * Mask status entries are 8 bytes each (2-byte channel, 6-byte address). FuncMsgHandler only
     * logs them.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_MASK_STATUS = 0x63;

    public static final short PL_PROFILE_CORE_OP_CONFIG_LP_GO_SLEEP = 0x5E;
    public static final short PL_PROFILE_CORE_OP_CONFIG_LP_GO_SLEEP_STATUS = 0x5F;

    /**
     * storageGet sends 0x64. Status 0x67 and output 0x68 replies are passed to StorageRx, as is
     * the unacked set 0x66 from other devices.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_GET = 0x64;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_SET = 0x65;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_SET_UNACK = 0x66;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_STATUS = 0x67;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_OUTPUT = 0x68;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GET_BATTERY_CACHE = 0x69;
    public static final short PL_PROFILE_CORE_OP_CONFIG_BATTERY_CACHE_STATUS = 0x6a;
    /**
     * storageSet sends this 0x6D (109) ACKALL code instead of a value next to the other storage
     * opcodes.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_SET_ACKALL = 0x6d;

    public static final short PL_PROFILE_CORE_OP_CONFIG_3RD_BTADDR_GET = 0x6e;
    public static final short PL_PROFILE_CORE_OP_CONFIG_3RD_BTADDR_SET = 0x6f;
    public static final short PL_PROFILE_CORE_OP_CONFIG_3RD_BTADDR_STATUS = 0x70;
    /**
     * getMeshBeacon sends 0x72, setMeshBeacon sends 0x76, and startRemoteBeacon sends 0x71.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_BEACON_GET = 0x72;
    public static final short PL_PROFILE_CORE_OP_CONFIG_REMOTE_BEACON = 0x71;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_BEACON_STATUS = 0x75;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_BEACON_SET = 0x76;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_BEACON_SET_UNACK = 0x77;

    public static final short PL_PROFILE_CORE_OP_CONFIG_RECONFIG_KEEP_SETTING_SET = 0x78;
    public static final short PL_PROFILE_CORE_OP_CONFIG_RECONFIG_KEEP_SETTING_STATUS = 0x79;

    /**
     * changeMesh sends a 10-byte payload with these. The 0x7E status goes to onDeviceMeshChanged.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANGE_MESH = 0x7B;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANGE_MESH_UNACK = 0x7C;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANGE_MESH_ACKALL = 0x7D;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANGE_MESH_STATUS = 0x7E;

    public static final short PL_PROFILE_CORE_OP_CONFIG_IDENTIFY = 0x7F;

    /**
     * getStatusChangeHistory sends 0x80. The 0x81 reply is parsed as 14-byte records of address,
     * opcode, value and UTC time.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_STATUS_CHANGE_HISTORY_GET = (short) 0x80;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STATUS_CHANGE_HISTORY_STATUS = (short) 0x81;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STATUS_CHANGE_HISTORY_RESET = (short) 0x82;

    /**
     * The test-counter commands are built with GenUnitControlPacket and sent directly instead of
     * going through SendPacket; the status reply 0x2FE is written to TestLog.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_CLEAR = (short) 0x2F9;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_GET = (short) 0x2FA;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD = (short) 0x2FB;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD_UNACK = (short) 0x2FC;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD_ACKALL = (short) 0x2FD;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_STATUS = (short) 0x2FE;

    /**
     * dbgGet sends 0x2F7. The 0x2F8 reply must be exactly 114 bytes to be parsed into DbgInfo.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_CLEAR = (short) 0x2F6;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_GET = (short) 0x2F7;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_STATUS = (short) 0x2F8;

    public static final byte PL_CLOCK_TYPE_ASTRO = 0x00;
    public static final byte PL_CLOCK_TYPE_MANUAL = 0x01;

    public static final byte PHONE_DEFUALT_UNIT = 0x00;

    /**
     * astroSet and astroGet use these. The 0x4F4 status carries an event type, an offset, two
     * floats and an area byte.
     */
    public static final short PL_PROFILE_CORE_OP_ASTRO_GET = (short) 0x04f0;
    public static final short PL_PROFILE_CORE_OP_ASTRO_SET = (short) 0x04f1;
    public static final short PL_PROFILE_CORE_OP_ASTRO_SET_UNACK = (short) 0x04f2;
    public static final short PL_PROFILE_CORE_OP_ASTRO_SET_ACKALL = (short) 0x04f3;
    public static final short PL_PROFILE_CORE_OP_ASTRO_STATUS = (short) 0x04f4;

    /**
     * astroRegSet sends entries of 11 bytes each, and the 0x4F9 status lists them back in the same
     * 11-byte layout.
     */
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_SET_UNACK = (short) 0x04f7;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_SET_ACKALL = (short) 0x04f8;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_STATUS = (short) 0x04f9;

    /**
     * dynamicFastSet sends 0x4FA with a single function byte.
     */
    public static final short PL_PROFILE_CORE_OP_ASTRO_FAST_SET = (short) 0x04fA;
    public static final short PL_PROFILE_CORE_OP_ASTRO_FAST_STATUS = (short) 0x04fB;

    /**
     * advancedSceneControl sends 0x314 with the caller's bytes unchanged; the 0x316 status is
     * passed on as raw parameters.
     */
    public static final short PL_PROFILE_CORE_OP_ADVANCED_SCENE_CONTROL_UNACK = (short) 0x0314;

    public static final short PL_PROFILE_CORE_OP_ADVANCED_SCENE_STATUS = (short) 0x0316;

    public static final short PL_PROFILE_CORE_OP_ADVANCED_SCENE_CHANGED = (short) 0x032A;

    /**
     * conditionSet builds a 19-byte payload from a ConditionParameter for these; the 0x487 status
     * is ignored by FuncMsgHandler.
     */
    public static final short PL_PROFILE_CORE_OP_CONDITION_SET = (short) 0x0484;
    public static final short PL_PROFILE_CORE_OP_CONDITION_GET = (short) 0x0483;
    public static final short PL_PROFILE_CORE_OP_CONDITION_SET_UNACK = (short) 0x0485;
    public static final short PL_PROFILE_CORE_OP_CONDITION_SET_ACKALL = (short) 0x0486;
    public static final short PL_PROFILE_CORE_OP_CONDITION_STATUS = (short) 0x0487;

    /**
     * clientControlTargetSet sends an index plus seven address bytes. The 0x544 status returns a
     * TLV type byte and seven data bytes.
     */
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET = (short) 0x0541;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_GET = (short) 0x0540;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET_UNACK = (short) 0x0542;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET_ACKALL = (short) 0x0543;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_STATUS = (short) 0x0544;

    public static final byte CONFIG_UNIT = 0x00;

    /**
     * Time-window kinds stored in MotionActiveLimit.type when the 0x46B status is parsed.
     */
    public static final byte MOTION_ACTIVE_LIMIT_TIME_ALL = 0x00;
    public static final byte MOTION_ACTIVE_LIMIT_TIME_STATIC = 0x01;
    public static final byte MOTION_ACTIVE_LIMIT_TIME_DAY = 0x02;
    public static final byte MOTION_ACTIVE_LIMIT_TIME_NIGHT = 0x03;

    // ping status data opcode
    public static final byte PING_STATUS_TYPE_BASIC = 0x00;
    /**
     * These are the type bytes of the TLVs in a 0x4 ping status. tlvHandler switches on the same
     * values; unknown types go to onPingStatusVendorHandler.
     */
    public static final byte PING_STATUS_TYPE_STATUS = 0x01;
    public static final byte PING_STATUS_TYPE_DEVICE_NAME = 0x02;
    public static final byte PING_STATUS_TYPE_GROUP = 0x03;
    public static final byte PING_STATUS_TYPE_GROUP_NAME_VER = 0x04;
    public static final byte PING_STATUS_TYPE_SENSOR = 0x05;
    public static final byte PING_STATUS_TYPE_UNIT_NAME = 0x06;
    public static final byte PING_STATUS_TYPE_GROUP_LIST = 0x07;
    public static final byte PING_STATUS_TYPE_RESTORE_STATUS = 0x08;
    public static final byte PING_STATUS_TYPE_TOGGLE_STATUS = 0x09;
    public static final byte PING_STATUS_TYPE_SCENE_TOGGLE_STATUS = 0x0A;

    public static final byte PING_STATUS_TYPE_STORAGE = 0x0C;
    public static final byte PING_STATUS_TYPE_PROFILE_VER = 0x0D;

    public static final byte PING_STATUS_TYPE_ORI_ADDR = 0x0E;
    public static final byte PING_STATUS_TYPE_STORAGE_TIME = 0x0F;
    public static final byte PING_STATUS_TYPE_DELETED = 0x10;
    public static final byte PING_STATUS_TYPE_GROUP_UINT16_LIST = 0x11;
    public static final byte PING_STATUS_TYPE_VENDOR_INFO_BUSINESS = 0x12;
    public static final byte PING_STATUS_TYPE_STATUS_V2 = 0x13;
    public static final byte PING_STATUS_TYPE_TOGGLE_STATUS_HUE = 0x14;

    /**
     * Negative type bytes. tlvHandler reads type -3 as two 2-byte counters (reboot times,
     * mesh-changed times); -2 and -1 go to the vendor callback.
     */
    public static final byte PING_STATUS_TYPE_DBG = -0x03;
    public static final byte PING_STATUS_TYPE_VENDOR_TUYA = -0x02;
    public static final byte PING_STATUS_TYPE_VENDOR = -0x01;

    // PlCondition
    public static final int CONDITION_MAX_NUM = 4;
    public static final int CONDITION_TYPE_LEVEL = 0x0001;
    public static final int CONDITION_TYPE_TIME = 0x0002;

    public static final int CONDITION_BIGGER = 0x01;
    public static final int CONDITION_BIGGER_EQUAL = 0x02;
    public static final int CONDITION_SMALLER = 0x03;
    public static final int CONDITION_SMALLER_EQUAL = 0x04;

    public static final int CONDITION_IF_NONE = 0x00;
    public static final int CONDITION_IF_SINGLE = 0x01;
    public static final int CONDITION_IF_AND = 0x02;
    public static final int CONDITION_IF_OR = 0x03;

    /**
     * Client control target kinds and actions, as carried in the seven-byte target blocks below.
     */
    public static final byte CLIENT_CONTROL_TARGET_SINGLE = 0x01;
    public static final byte CLIENT_CONTROL_TARGET_MULTI = 0x02;
    public static final byte CLIENT_CONTROL_TARGET_SELF = 0x03;

    public static final byte CLIENT_CONTROL_TYPE_ON = 0x01;
    public static final byte CLIENT_CONTROL_TYPE_OFF = 0x02;
    public static final byte CLIENT_CONTROL_TYPE_ONOFF_TOGGLE = 0x03;
    public static final byte CLIENT_CONTROL_TYPE_SCENE = 0x04;
    /**
     * If PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET is received by a node, it should respond with PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_STATUS.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET =                 0x005A;
    /**
     * If PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET_UNACK is received by a node, it should not respond.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET_UNACK =           0x005B;
    /**
     * If PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET_ACKALL is received by a node, it should respond with an acknowledgement.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET_ACKALL =          0x005C;
    /**
     * Carries the name of a node, e.g. after remotely changing or querying it.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_STATUS =              0x005D;

    /**
     * If PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_GET is received by a node, it should respond with PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_RET.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_GET =                 0x0090;

    /**
     * If PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_SET_ACKALL is received by a node, it should respond with PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_RET.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_SET_ACKALL =          0x0091;

    /**
     * Response to PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_GET.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_RET =                 0x0092;

    /**
     * Request the CTL state of models.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_GET =                   0x0390;
    /**
     * Set the CTL state of models.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_SET =                   0x0391;
    /**
     * Set the CTL state of models and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_SET_UNACK =             0x0392;
    /**
     * Set the CTL state of models and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_SET_ACKALL =            0x0393;
    /**
     * Respond to the initial CTL_GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_STATUS =                0x0394;
    /**
     * Set the CTL temperature state of models.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET =               0x039B;
    /**
     * Set the CTL temperature state of models and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET_UNACK =         0x039C;
    /**
     * Set the CTL temperature state of models and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET_ACKALL =        0x039D;
    /**
     * Change the CTL temperature of models by a delta.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET =         0x039E;
    /**
     * Change the CTL temperature of models by a delta and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET_UNACK =   0x039F;
    /**
     * Change the CTL temperature of models by a delta and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET_ACKALL =  0x03A0;
    /**
     * Toggle the CTL temperature of models.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET =        0x03A7;
    /**
     * Toggle the CTL temperature of models and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET_UNACK =  0x03A8;
    /**
     * Toggle the CTL temperature of models and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET_ACKALL = 0x03A9;

    /**
     * Request the day/night state of a node.
     */
    public static final short PL_PROFILE_CORE_OP_DAYNIGHT_GET =              0x04FC;
    /**
     * Set the day/night state of a node.
     */
    public static final short PL_PROFILE_CORE_OP_DAYNIGHT_SET =              0x04FD;
    /**
     * The day/night set variants; dynamicDayNightSet sends them as 1277 (set), 1278 (unack) and
     * 1279 (ackall).
     */
    public static final short PL_PROFILE_CORE_OP_DAYNIGHT_SET_UNACK =        0x04FE;
    public static final short PL_PROFILE_CORE_OP_DAYNIGHT_SET_ACKALL =       0x04FF;
    /**
     * Response to PL_PROFILE_CORE_OP_DAYNIGHT_GET and PL_PROFILE_CORE_OP_DAYNIGHT_SET.
     */
    public static final short PL_PROFILE_CORE_OP_DAYNIGHT_STATUS =           0x0500;

    /**
     * Request the dynamic settings of the designated node.
     */
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_GET =              0x0501;

    /*
     * Send new dynamic settings to the designated node.
     */
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_SET =              0x0502;
    /**
     * dynamicSet sends these as decimals 1283 (unack) and 1284 (ackall); 0x502 is the plain set.
     */
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_SET_UNACK =        0x0503;
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_SET_ACKALL =       0x0504;
    /**
     * Response to PL_PROFILE_CORE_OP_DYNAMIC_GET and PL_PROFILE_CORE_OP_DYNAMIC_SET.
     */
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_STATUS =           0x0505;

    /**
     * Get the gateway's current TCP/IP settings (that might be running now)
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_GET_IP_CURRENT_INFO = 0x05C5;

    /**
     * Receive the gateway's current TCP/IP settings (that might be running now)
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_IP_CURRENT_INFO_RESP = 0x05C6;

    /**
     * Get the gateway's configured TCP/IP settings
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_GET_IP_SET_INFO =      0x05C0;

    /**
     * Receive the gateway's configured TCP/IP settings
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_IP_SET_INFO_RESP =     0x05C1;

    /**
     * Set the gateway's TCP/IP settings to DHCP.
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_DHCP =             0x05C3;

    /**
     * Set the gateway's TCP/IP settings.
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_IP_INFO =          0x05C2;

    /**
     * Response to PL_PROFILE_CORE_OP_GATEWAY_SET_IP_INFO.
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_IP_INFO_RESP =     0x05C4;

    /**
     * Request the battery level.
     */
    public static final short PL_PROFILE_CORE_OP_GENERIC_BATTERY_GET =      0x0580;
    /**
     * The status reply (1409) is handed to onBatteryStatus when it carries at least one byte.
     */
    public static final short PL_PROFILE_CORE_OP_GENERIC_BATTERY_STATUS =   0x0581;
    /**
     * Key action of a device.
     */
    public static final short PL_PROFILE_CORE_OP_GENERIC_KEY_ACTION =       0x0582;
    /**
     * Sent after a node configuration change.
     */
    public static final short PL_PROFILE_CORE_OP_GENERIC_DEVICE_CONFIG_CHANGED =   0x0583;

    /**
     * Set the HSL state of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SET =                  0x03D1;
    /**
     * Set the HSL state of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SET_UNACK =            0x03D2;
    /**
     * Set the HSL state of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SET_ACKALL =           0x03D3;
    /**
     * Request the HSL state of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_GET =                  0x03D0;
    /**
     * Respond to the initial HSL _GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_STATUS =               0x03D4;
    /**
     * Set the HSL hue delta of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET =                  0x03DE;
    /**
     * Set the HSL hue delta of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET_UNACK =            0x03DF;
    /**
     * Set the HSL hue delta of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET_ACKALL =           0x03E0;
    /**
     * Set the HSL saturation delta of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET =           0x03E4;
    /**
     * Set the HSL saturation delta of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET_UNACK =     0x03E5;
    /**
     * Set the HSL saturation delta of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET_ACKALL =    0x03E6;
    /**
     * Toggle of the HSL hue state of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET =                 0x03E7;
    /**
     * Toggle of the HSL hue state of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET_UNACK =           0x03E8;
    /**
     * Toggle of the HSL hue state of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET_ACKALL =          0x03E9;
    /**
     * Toggle of the HSL saturation of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET =          0x03EA;
    /**
     * Toggle of the HSL saturation of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET_UNACK =    0x03EB;
    /**
     * Toggle of the HSL saturation of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET_ACKALL =   0x03EC;

    /**
     * levelGet, levelSet, levelDeltaSet and levelToggleSet use this block. The level status 0x364
     * (868) updates the unit's level and on/off state.
     */
    public static final short PL_PROFILE_CORE_OP_LEVEL_GET =        0x0360;
    public static final short PL_PROFILE_CORE_OP_LEVEL_SET =        0x0361;
    public static final short PL_PROFILE_CORE_OP_LEVEL_SET_UNACK =  0x0362;
    public static final short PL_PROFILE_CORE_OP_LEVEL_SET_ACKALL = 0x0363;
    public static final short PL_PROFILE_CORE_OP_LEVEL_STATUS =     0x0364;
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_SET =          0x0365;
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_SET_UNACK =    0x0366;
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_SET_ACKALL =   0x0367;
    public static final short PL_PROFILE_CORE_OP_LEVEL_TOGGLE =             0x0368;
    public static final short PL_PROFILE_CORE_OP_LEVEL_TOGGLE_UNACK =       0x0369;
    public static final short PL_PROFILE_CORE_OP_LEVEL_TOGGLE_ACKALL =      0x036A;
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_FOR_ON_ONLY_SET =          0x036B;
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_FOR_ON_ONLY_SET_UNACK =    0x036C;
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_FOR_ON_ONLY_SET_ACKALL =   0x036D;
    /**
     * levelOnlySet sends a 2-byte level with these and no transition or delay fields.
     */
    public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET = 0x038C;
    public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET_UNACK = 0x038D;
    public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET_ACKALL = 0x038E;
    /**
     * The light-mode config and running-mode commands. lightModeConfigSet, lightModeConfigDelete
     * and lightModeConfigMixSet all share the 0x601–0x603 codes.
     */
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_GET =        0x0600;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET =        0x0601;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET_UNACK =  0x0602;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET_ACKALL = 0x0603;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_STATUS =     0x0604;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_GET =        0x0605;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_SET =        0x0606;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_SET_UNACK =  0x0607;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_SET_ACKALL = 0x0608;
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_STATUS =     0x0609;
    /**
     * Request the On/Off state of models.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_GET =                        0x0340;
    /**
     * Set the On/Off state of models.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET =                        0x0341;
    /**
     * Set the On/Off state of models and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET_UNACK =                  0x0342;
    /**
     * Set the On/Off state of models and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET_ACKALL =                 0x0343;
    /**
     * Respond to the initial ON_GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_STATUS =                     0x0344;
    /**
     * Toggle the On/Off state of models.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE =                     0x0345;
    /**
     * Toggle the On/Off state of models and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_UNACK =               0x0346;
    /**
     * Toggle the On/Off state of models and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_ACKALL =              0x0347;
    /**
     * Set the On/Off state of models with an automatic switch off timeout.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO =              0x0348;
    /**
     * Set the On/Off state of models with an automatic switch off timeout and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_UNACK =        0x0349;
    /**
     * Set the On/Off state of models with an automatic switch off timeout and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_ACKALL =       0x034A;
    /**
     * Toggle the On/Off state of models with an automatic switch off timeout.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO =           0x034B;
    /**
     * Toggle the On/Off state of models with an automatic switch off timeout and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO_UNACK =     0x034C;
    /**
     * Toggle the On/Off state of models with an automatic switch off timeout and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO_ACKALL =    0x034D;
    /**
     * Toggle the On/Off state of models with an automatic switch off timeout.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO =            0x034E;
    /**
     * Toggle the On/Off state of models with an automatic switch off timeout and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO_UNACK =      0x034F;
    /**
     * Toggle the On/Off state of models with an automatic switch off timeout and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO_ACKALL =     0x0350;
    /**
     * Request the On/Off transition time of models.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_GET =             0x0351;
    /**
     * Set the On/Off transition time of models.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET =             0x0352;
    /**
     * Set the On/Off transition time of models and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET_UNACK =       0x0353;
    /**
     * Set the On/Off transition time of models and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET_ACKALL =      0x0354;
    /**
     * Respond to the initial On/Off transition time _GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_STATUS =          0x0355;
    /**
     * Get the On/Off level range of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_GET =            0x0356;
    /**
     * Set the On/Off level range of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET =            0x0357;
    /**
     * Set the On/Off level range of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET_UNACK =      0x0358;
    /**
     * Set the On/Off level range of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET_ACKALL =     0x0359;
    /**
     * Respond to the initial On/Off level range  _GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_STATUS =         0x035A;
    /**
     * Get the On/Off power up state of a nodes when it starts.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_GET =          0x035B;
    /**
     * Set the On/Off power up state of a nodes when it starts.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_SET =          0x035C;
    /**
     * Set the On/Off power up state of a nodes when it starts and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_SET_UNACK =    0x035D;
    /**
     * Set the On/Off power up state of a nodes when it starts and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_SET_ACKALL =   0x035E;
    /**
     * Respond to the initial On/Off power up state _GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_STATUS =       0x035F;
    /**
     * advancedSceneGetChanged sends this as 809, and the 0x32A (810) notification is passed to
     * onAdvancedSceneChanged.
     */
    public static final short PL_PROFILE_CORE_OP_GET_ADVANCED_SCENE_CHANGED = 0x0329;

    /**
     * Request the advanced scene state of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_GET_ALL =                0x032C;
    /**
     * Provides the advanced scene state to the scene client.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_GET_RESULT =             0x032B;

    /**
     * Scene commands in 16-bit mode are their 8-bit opcodes plus 0x340; for example 0x300 + 0x340
     * = 0x640, this start value.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_UINT16_START =                       0x0640;
    /**
     * sceneRegGet sends 0x300 in 8-bit mode. The 0x301 reply holds a 256-bit scene bitmap, while
     * the 16-bit reply 0x641 packs scene ids in 12 bits.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_REGISTER_GET =                   0x0300;
    public static final short PL_PROFILE_CORE_OP_SCENE_REGISTER_STATUS =                0x0301;

    /**
     * sceneAddDel uses the store codes when isGroup is true and the delete codes otherwise.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE =                          0x0302;
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_UNACK =                    0x0303;

    /**
     * The store status 0x305 and its 16-bit form 0x645 report a result byte and the scene id.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_ACKALL =                   0x0304;
    /**
     See PL_PROFILE_CORE_OP_SCENE_STORE_ACKALL
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_STATUS =                   0x0305;

    /**
     * The 16-bit delete status is 0x309 + 0x340 = 0x649, handled next to the 8-bit one.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_DELETE =                 0x0306;
    public static final short PL_PROFILE_CORE_OP_SCENE_DELETE_UNACK =           0x0307;
    public static final short PL_PROFILE_CORE_OP_SCENE_DELETE_ACKALL =          0x0308;
    /**
     See PL_PROFILE_CORE_OP_SCENE_DELETE_ACKALL
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_DELETE_STATUS =          0x0309;

    /**
     * sceneGet sends 0x30A, or 0x64A with a 2-byte id in 16-bit mode.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_GET =                    0x030A;

    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL =                 0x030B;
    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_UNACK =           0x030C;
    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_ACKALL =          0x030D;
    /**
     Response to PL_PROFILE_CORE_OP_SCENE_GET, PL_PROFILE_CORE_OP_SCENE_RECALL, PL_PROFILE_CORE_OP_SCENE_RECALL_UNACK, PL_PROFILE_CORE_OP_SCENE_RECALL_ACKALL
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_STATUS =                 0x030E;

    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO =            0x030F;
    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO_UNACK =      0x0310;
    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO_ACKALL =     0x0311;

    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE =                 0x0317;
    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_UNACK =           0x0318;
    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_ACKALL =          0x0319;

    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO =            0x031A;
    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO_UNACK =      0x031B;
    /**
     See PL_PROFILE_CORE_OP_SCENE_GET
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO_ACKALL =     0x031C;

    /**
     NW: See PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_ACKALL
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER =            0x031E;
    /**
     NW: See PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_ACKALL
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_UNACK =      0x031F;
    /**
     * sceneStoreWithParameter sends this block. The status 0x321 (801) shares a handler with the
     * plain store status.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_ACKALL =     0x0320;
    /**
     See PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_ACKALL
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_STATUS =    0x0321;

    /**
     * These off codes lie inside the 0x300–0x330 range that the 16-bit offset shifts.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_OFF =                    0x0322;
    public static final short PL_PROFILE_CORE_OP_SCENE_OFF_UNACK =              0x0323;
    public static final short PL_PROFILE_CORE_OP_SCENE_OFF_ACKALL =             0x0324;

    public static final short PL_PROFILE_CORE_OP_SCENE_OFF_AUTO =               0x0325;
    public static final short PL_PROFILE_CORE_OP_SCENE_OFF_AUTO_UNACK =         0x0326;
    public static final short PL_PROFILE_CORE_OP_SCENE_OFF_AUTO_ACKALL =        0x0327;

    /**
     * The last 8-bit scene opcode listed here.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_EXIT =                   0x0328;

    /**
     * 0x640 + 0x30 = 0x670, the end of the shifted 16-bit scene range.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_UINT16_END =                         (PL_PROFILE_CORE_OP_SCENE_UINT16_START + 0x0030);
    /**
     * Request the lightness range of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_GET =            0x004B;
    /**
     * Set the lightness range of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET =            0x004C;
    /**
     * Set the lightness range of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET_UNACK =      0x004D;
    /**
     * Set the lightness range of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET_ACKALL =     0x004E;
    /**
     * Respond to the initial lightness range _GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_STATUS =         0x004F;

    /**
     * Request the schedule of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_GET =                   0x04C0;
    /**
     * Set a schedule of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET =                   0x04C1;
    /**
     * Set a schedule of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET_UNACK =             0x04C2;
    /**
     * Set a schedule of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET_ACKALL =            0x04C3;
    /**
     * Delete a schedule of nodes.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL =                   0x04C4;
    /**
     * Delete a schedule of nodes and don't receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL_UNACK =             0x04C5;
    /**
     * Delete a schedule of nodes and receive an ACK.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL_ACKALL =            0x04C6;
    /**
     * Respond to the initial schedule _GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_STATUS =                0x04C7;
    /**
     * Both list replies are exactly 160 bytes, ten 16-byte schedule entries; onScheduleList
     * receives 0 for 0x4C8 and 1 for 0x4C9.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_LIST =                  0x04C8;
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_LIST2 =                 0x04C9;

    /**
     * Request the sensor settings of the designated node.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_GET =                       0x0450;
    /**
     * Request the sensor data of the designated node.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_GET =                          0x045B;
    /**
     * See PL_PROFILE_CORE_OP_SENSOR_DATA_GET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_STATUS =                       0x045C;

    /**
     * Set the sensor's cadence setting.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET =                 0x0480;
    /**
     * Set the sensor's cadence setting and don't receive an ACK.
     * See PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET_UNACK =           0x0481;
    /**
     * Set the sensor's cadence setting and receive an ACK.
     * See PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET_ACKALL =          0x0482;

    /**
     * Request the sensor's motion data step setting.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_GET =                0x045D;
    /**
     * Set the sensor's motion data step setting.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET =                0x045E;
    /**
     * Set the sensor's motion data step setting and don't receive an ACK.
     * See PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET_UNACK =          0x045F;
    /**
     * Set the sensor's motion data step setting and receive an ACK.
     * See PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET_ACKALL =         0x0460;
    /**
     * Respond to the initial motion data step _GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_STATUS =             0x0461;


    /**
     * Request the sensor's lux range setting.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_GET =                        0x0462;
    /**
     * Set the sensor's lux range setting.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET =                       0x0463;
    /**
     * Set the sensor's lux range setting and don't receive an ACK.
     * See PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET_UNACK =                 0x0464;
    /**
     * Set the sensor's lux range setting and receive an ACK.
     * See PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET_ACKALL =                0x0465;
    /**
     * Respond to the initial lux range _GET request or broadcast.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_STATUS =                    0x0466;

    /**
     * Request the sensor's motion active limit setting.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_GET =               0x0467;
    /**
     * Set the sensor's motion active limit setting.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET =               0x0468;
    /**
     * Set the sensor's motion active limit setting and don't receive an ACK.
     * See PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET_UNACK =         0x0469;
    /**
     * Set the sensor's motion active limit setting and receive an ACK.
     * See PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET_ACKALL =        0x046A;
    /**
     * Respond to the initial motion active limit _GET request or broadcast.
     * See PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_GET
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_STATUS =            0x046B;

    /**
     * Together with 0x46C–0x470 this forms the decimal range 1132–1137 that
     * multiCmdMultiDevicesHandler reports as sensor data.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_NONE =                        0x0471;
    /**
     * Received a new sensor function data type onoff.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_ONOFF =                       0x046C;
    /**
     * Received a new sensor function data type level.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_LEVEL =                       0x046D;
    /**
     * Received a new sensor function data type CTL.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_CTL=                         0x046E;
    /**
     * Received a new sensor function data type HSL.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_HSL =                         0x046F;
    /**
     * Received a new sensor function data type scene.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_SCENE =                       0x0470;

    /**
     * The source-address kinds used as GenUnitControlPacket's subType and as
     * PacketSource.addrType. Kinds 1 and 3 carry a 4-byte virtual address and kinds 2 and 4 a
     * 6-byte MAC; 3 and 4 add two more bytes.
     */
    public  static final byte SOURCE_ADDRESS_NONE = (byte)0x00;
    public  static final byte SOURCE_ADDRESS_VIRTUAL = (byte)0x01;
    public  static final byte SOURCE_ADDRESS_PUBLIC = (byte)0x02;
    public  static final byte SOURCE_ADDRESS_VIRTUAL_WITH_UID = (byte)0x03;
    public  static final byte SOURCE_ADDRESS_PUBLIC_WITH_UID = (byte)0x04;
    public  static final byte SOURCE_ADDRESS_GROUP = (byte)0x05;

    /**
     * All sixteen unit bits set.
     */
    public  static final short UNIT_ALL    = (short)0xFFFF;
    public  static final byte  UNIT0       = (byte)0x00;

    public  static final byte  REMOTE_CHANNEL           = (byte)0x00;                           //远程控制通道
    public  static final byte  SENSOR_CHANNEL           = (byte)0xFF;                           //传感器通道

    /**
     * The function ids 2 (on/off), 3 (level), 4 (CTL) and 5 (HSL) decide how many status bytes
     * each unit record takes in the ping, TLV and scene parsers.
     */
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

    /**
     * sceneStoreWithParameter treats function 0x000F specially: it appends the whole parameter
     * array followed by a 4-byte value.
     */
    public  static final int PL_PROFILE_FUNCTION_ID_LIGHT_MODE      = (int)(0x0000000F);

    /**
     * These three ids are packed like CTL and HSL, with six bytes of state, when
     * sceneStoreWithParameter builds a payload.
     */
    public static final int  PL_PROFILE_FUNCTION_ID_ASTRO_LEVEL = (int)(0x00000011);
    public static final int  PL_PROFILE_FUNCTION_ID_ASTRO_TEMPERATURE   = (int)(0x00000012);
    public static final int PL_PROFILE_FUNCTION_ID_ASTRO_CTL    = (int) (0x00000013);

    /**
     * Function ids from here up are vendor defined.
     */
    public  static final int PL_PROFILE_FUNCTION_ID_VENDOR_START   = 0x00008000;

    /**
     * The sensor setting set family, sent by sensorSettingSet as 1105–1107. The status 0x454
     * (1108) updates the sensor's on/off and sensitivity.
     */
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

    /**
     * timeSet sends these with a 9-byte date/time payload; the 0x494 status passes the fields to
     * onTimeStatus.
     */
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

    /**
     * A 0x49A time sync is only logged. A 0x49B request from a known device is answered with
     * MeshService.timeSet, using the current calendar and time zone.
     */
    public  static final short PL_PROFILE_CORE_OP_TIME_SYNC                             = (short)0x049A;
    public  static final short PL_PROFILE_CORE_OP_TIME_SYNC_GET                         = (short)0x049B;

    private final static String TAG = "MeshFunc";

    /**
     * Time sync modes, the first byte that timeSyncSettingSet sends.
     */
    public static final byte    TIME_SYNC_TYPE_NONE         = (byte) 0x00;
    public static final byte    TIME_SYNC_TYPE_PERIOD       = (byte) 0x01;
    public static final byte    TIME_SYNC_TYPE_SCHEDULE     = (byte) 0x02;

    /**
     * Schedule repetition kinds, as sent in scheduleSet's schedule_type byte.
     */
    public static final byte    SCHEDULE_TYPE_ONCE          = (byte) 0x01;
    public static final byte    SCHEDULE_TYPE_REPEAT_MONTH  = (byte) 0x02;
    public static final byte    SCHEDULE_TYPE_REPEAT_WEEK   = (byte) 0x03;
    public static final byte    SCHEDULE_TYPE_REPEAT_DAY    = (byte) 0x04;

    /**
     * Opcodes at or above this value are vendor opcodes. Senders subtract 0x8000 before sending,
     * and receivers pass such opcodes to onVendorDataReceived.
     */
    public static final short PL_PROFILE_CORE_OP_VENDOR_START                  = (short) 0x8000;

    /**
     * Property ids of the two sensors that the ping parser makes sure exist on unit 0.
     */
    public static final byte SENSOR_PROPERTY_MOTION                     = (byte) 0x01;
    public static final byte SENSOR_PROPERTY_LUMINANCE                  = (byte) 0x02;

    /**
     * A seven-byte control block: 2-byte target address, ttl, flags, status, priority and mask,
     * all zero here.
     */
    public static final byte[] CLIENT_CONTROL_ACTION_DATA_NONE = {
            (byte)0x00,(byte)0x00,  //target_addr
            (byte)0x00,             //ttl
            (byte)0x00,             //flags

            (byte)0x00,             //status
            (byte)0x00,             //priority
            (byte)0x00              //mask
    };

    /**
     * The same layout with the target address set to 0xFFFF.
     */
    public static final byte[] CLIENT_CONTROL_ALL = {
            (byte)0xFF,(byte)0xFF,  //target_addr
            (byte)0x00,             //ttl
            (byte)0x00,             //flags

            (byte)0x00,             //status
            (byte)0x00,             //priority
            (byte)0x00              //mask
    };


    /**
     * Initial scene-toggle value with every bit set.
     */
    public static final short SCENE_TOGGLE_INIT = (short)0xFFFF;

    /**
     * Read by SendPacket. When true, a 6-byte destination still gets the own virtual address as
     * source instead of the phone's MAC; only ping() sets it, and it clears it again after its
     * single send.
     */
    private boolean srcUseVirtualAddress = false;

    /**
     * The one shared instance returned by getInstance; it is created eagerly when the class loads.
     */
    private static MeshFunc ourInstance = new MeshFunc();

    public static MeshFunc getInstance() {
        return ourInstance;
    }

    /**
     * Sets bit n for every unit index n, so [0, 2] gives 0b101 = 5. Duplicates set the same bit
     * again, an empty list gives 0, and indexes of 16 or more fall outside the 16-bit result.
     * getUnitControlList turns such a mask back into a list.
     */
    public static short unitListToMask(ArrayList<Integer> unitIndexList) {
        short unitMask = 0;
        for(int idx=0;idx<unitIndexList.size();idx++) {
            unitMask |= (1 << unitIndexList.get(idx));
        }
        return unitMask;
    }

    /**
     * Opcode 0 requests composition data. FuncMsgHandler case 1 parses the reply into the device's
     * appearance and per-unit function lists.
     */
    public void composGet(byte[] dstAddr, short unitIndex, boolean isGroup, int groupIndex) {
        SendPacket(dstAddr, unitIndex, (short)0x0000, null, 0, isGroup, groupIndex);
    }

    /**
     * Sends opcode 0x2 to unit 1 with an optional payload. The flag raised around the send makes
     * SendPacket use the own virtual address as source even for a 6-byte MAC destination; it is
     * cleared right after, so later sends use the MAC source again.
     */
    public void ping(byte[] dstAddr, byte[] data, boolean isGroup, int groupIndex) {
        short opcode = (short)0x0002;
        srcUseVirtualAddress = true;
        SendPacket(dstAddr, (short)0x0001, opcode, data, (null == data) ? 0 : data.length, isGroup, groupIndex);
        srcUseVirtualAddress = false;
    }

    /**
     * The low-power ping (0x5). Its reply 0x6 is parsed by pingStatuslPHandler and reported
     * through onLowPowerDeviceFound instead of joining the device list.
     */
    public void pingLowPower(byte[] dstAddr) {
        short opcode = (short)0x0005;
        SendPacket(dstAddr, (short)0x0001, opcode, null, 0, false, 0);
    }

    /**
     * Sends 0x5E with the sleep time written as two bytes.
     */
    public void lowPowerGoSleep(byte[] dstAddr, short timeMs) {
        short opcode = (short)0x005E;
        byte[] data = new byte[2];
        Util.short2byte(timeMs, data, 0);
        SendPacket(dstAddr, (short)0x0001, opcode, data, 2, false, 0);
    }

    /**
     * Requests on/off state. The 0x344 reply (836) updates the unit and calls onOnoffStatus.
     */
    public void onoffGet(byte[] dstAddr, short unitIndex, boolean isGroup, int groupIndex) {
        short opcode = (short)0x0340;
        SendPacket(dstAddr, unitIndex, opcode, null, 0, isGroup, groupIndex);
    }

    // groupOpcode selects the opcode set, isGroup selects how the packet is addressed
    public void onoffSet(byte[] dstAddr, int srcAddr, byte on, int transitionMs, int delayMs, byte ackType, boolean groupOpcode, boolean isGroup, List<Integer> groupIndexList, byte[] deviceList) {
        // Seven-byte payload: on byte at 0, 4-byte transition at 1–4, and the delay narrowed to
        // two bytes at 5–6, so a delay above 32767 wraps.
        byte[] data = new byte[7];

        data[0] = on;
        Util.int2byte(transitionMs, data, 1);
        Util.short2byte((short)delayMs, data, 5);

        short opcode = 0;
        // groupOpcode selects the ..._WITH_AUTO family (0x348–0x34A) instead of the plain set
        // family (0x341–0x343). Addressing is decided separately by isGroup below.
        if(true == groupOpcode) {
            if(0 == ackType) {
                opcode = (short)0x0349;
            } else if(1 == ackType) {
                opcode = (short)0x0348;
            } else if(2 == ackType) {
                opcode = (short)0x034A;
            } else {
                // An ackType other than 0, 1 or 2 ends the call before anything is sent or
                // flagged.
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

        // useSyncCmd stays raised for every send path below and is cleared at the end, so one call
        // never leaves it set.
        MeshService.useSyncCmd = true;
        // The TLV path needs a non-empty device list with an even byte count, and either group
        // addressing or a 6-byte MAC destination. Otherwise the plain unicast or group paths are
        // used.
        if(null != deviceList && deviceList.length > 0 && 0 == deviceList.length % 2
                && ((true != isGroup && null != dstAddr && 6 == dstAddr.length) || true == isGroup)
        ) {
            // The buffer has the full packet size; the bytes actually used are cut off with
            // Arrays.copyOf once idx is known.
            byte[] data_c = new byte[207];
            // Opens the data TLV: 0x0A (10) = type byte + 2 opcode bytes + 7 payload bytes, then
            // type 0x01.
            data_c[0] = (byte)0x0A;
            data_c[1] = (byte)0x01;
            Util.short2byte(opcode, data_c, 2);
            System.arraycopy(data, 0, data_c, 4, 7);
            // idx = 2 header bytes + 2 opcode bytes + 7 payload bytes = 11, where the target TLV
            // begins.
            int idx = 11;
            // When isGroup is true but the group list is null or empty, no target TLV is written
            // and the device-list TLV follows the data TLV directly.
            if(true == isGroup && null != groupIndexList && 1 <= groupIndexList.size()) {  //将group信息添加到数据中
                if(MeshService.GROUP_SCENE_UINT16) {
                    // Two bytes per 16-bit id plus the type byte; three groups give 3*2+1 = 7,
                    // followed by type 0x0D.
                    data_c[11] = (byte)((groupIndexList.size() * 2) + 1);
                    data_c[12] = (byte)0x0D;
                    idx = 12 + 1;
                    for(int i=0;i<groupIndexList.size();i++) {
                        Util.short2byte(groupIndexList.get(i).shortValue(), data_c, idx);
                        idx += 2;
                    }
                } else {
                    // One byte per id plus the type byte; byteValue keeps only the low 8 bits of
                    // each group number.
                    data_c[11] = (byte)(groupIndexList.size() + 1);
                    data_c[12] = (byte)0x03;
                    idx = 12 + 1;
                    for(int i=0;i<groupIndexList.size();i++) {
                        data_c[idx++] = groupIndexList.get(i).byteValue();
                    }
                }
            } else if(false == isGroup) {
                // In units mode the target is written as DEVICE_UNITS (0x0B): 6-byte address, a
                // count of 1 and srcAddr as one unit byte. Otherwise it is DEVICES (0x02) with
                // srcAddr as two bytes. Both lengths are 9.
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

            // The device list becomes a type-8 TLV. A 4-byte list gives length 5, and with a
            // unicast target the packet ends at 21+2+4 = 27 bytes.
            data_c[idx++] = (byte)(deviceList.length + 1);
            data_c[idx++] = (byte)0x08;
            System.arraycopy(deviceList, 0, data_c, idx, deviceList.length);
            idx += deviceList.length;

            // Only the used bytes are passed on. No localControl runs on this path, unlike the
            // single-target paths below.
            MeshService.getInstance().oneCmdMultiControl(Arrays.copyOf(data_c, idx));

        } else if (true == isGroup && null != groupIndexList && 1 <= groupIndexList.size()) {
            // Several groups are sent as one groups packet with the own virtual address as source
            // (type 1). No localControl is run for them.
            if(1 < groupIndexList.size()) {
                //多个多个组播
                GenGroupsControlPacket(groupIndexList, (byte)0, (byte)0x01, MeshService.own_vAddr, opcode, data, (short)7);
            } else {
                //针对单个组播
                SendPacket(dstAddr, srcAddr, opcode, data, (short)7, isGroup, groupIndexList.get(0));
                // A single group goes through SendPacket's group branch. The command is then also
                // passed to UploadStatus (when getlibCaclStatus is false) or HandleStatus, with
                // the group id narrowed to a byte.
                if(!MeshService.getInstance().getlibCaclStatus()) { //new lib
                    UploadStatus.getInstance().localControl(dstAddr, srcAddr, opcode, data, ackType, isGroup, groupIndexList.get(0).byteValue());
                } else {  //old lib
                    HandleStatus.getInstance().localControl(dstAddr, srcAddr, opcode, data, ackType, isGroup, groupIndexList.get(0).byteValue());
                }
            }
        } else if (false == isGroup) {
            //针对单个单播
            SendPacket(dstAddr, srcAddr, opcode, data, (short) 7, isGroup, 0);
            // Unicast sends go to dstAddr and are mirrored to the same status handler with group
            // 0.
            if (!MeshService.getInstance().getlibCaclStatus()) { //new lib
                UploadStatus.getInstance().localControl(dstAddr, srcAddr, opcode, data, ackType, isGroup, 0);
            } else {  //old lib
                HandleStatus.getInstance().localControl(dstAddr, srcAddr, opcode, data, ackType, isGroup, 0);
            }
        }

        // If isGroup is true with a null or empty group list and no device list, nothing is sent
        // and only the flag is reset here.
        MeshService.useSyncCmd = false;
    }

    /**
     * The same opcode choice as onoffSet, with a 9-byte payload that adds a 2-byte appearance time
     * at bytes 7–8. It is always sent through SendPacket, without the sync flag or localControl.
     */
    public void onoffSetWithAppearance(byte[] dstAddr, int srcAddr, byte on, int transitionMs, int delayMs, int appearanceMs, byte ackType, boolean groupOpcode, boolean isGroup, int groupIndex, byte[] deviceList) {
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

    /**
     * The toggle payload is six bytes: 4-byte transition then 2-byte delay, with no on/off byte.
     */
    public void onoffToggle(byte[] dstAddr, short unitIndex, int transitionMs, int delayMs, byte ackType, boolean isGroup, int groupIndex) {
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

        // The sync flag covers only the send. The localControl call that follows gets null data,
        // because the resulting state depends on the device.
        MeshService.useSyncCmd = true;
        SendPacket(dstAddr, unitIndex, opcode, data, (short)6, isGroup, groupIndex);
        MeshService.useSyncCmd = false;
        if(!MeshService.getInstance().getlibCaclStatus()) { //new lib
            UploadStatus.getInstance().localControl(dstAddr, unitIndex, opcode, null, ackType, isGroup, groupIndex);
        } else {  //old lib
            HandleStatus.getInstance().localControl(dstAddr, unitIndex, opcode, null, ackType, isGroup, groupIndex);
        }
    }

    /**
     * Requests the default transition time (0x351). The status 0x355 gives a 4-byte time, or 0
     * when fewer bytes arrive.
     */
    public void ligthDefaultTransitionTimeGet(byte[] dstAddr, short unitIndex, boolean isGroup, int groupIndex) {
        short opcode = (short)0x0351;
        SendPacket(dstAddr, unitIndex, opcode, null, 0, isGroup, groupIndex);
    }

    /**
     * Sends the transition time as four bytes with 0x352–0x354.
     */
    public void lightDefaultTransitionTimeSet(byte[] dstAddr, short unitIndex, int transitionTime, byte ackType, boolean isGroup, int groupIndex) {
        byte[] data = new byte[4];
        short opcode;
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

    /**
     * Minimum level goes at bytes 0–1 and maximum at bytes 2–3. The status reply 0x35A shares
     * FuncMsgHandler's lightness-range handler.
     */
    public void lightLevelRangeSet(byte[] dstAddr, short unitIndex, short minLevel, short maxLevel, byte ackType, boolean isGroup, int groupIndex) {
        short opcode;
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

    /**
     * Asks for the power-up state (0x35B). The reply 0x35F gives a status byte and the remaining
     * bytes to onPowerupStateChanged.
     */
    public void powerupStateGet(byte[] dstAddr, short unitIndex, boolean isGroup, int groupIndex) {
        short opcode = (short)0x035B;
        SendPacket(dstAddr, unitIndex, opcode, null, 0, isGroup, groupIndex);
    }

    /**
     * data is sent as given; a null array is sent as an empty payload.
     */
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

        SendPacket(dstAddr, unitIndex, opcode, data, (null == data) ? (short)0 : (short)data.length, isGroup, groupIndex);

    }

    public void levelGet(byte[] dstAddr, short unitIndex, boolean isGroup, int groupIndex) {
        short opcode = (short)0x0360;
        SendPacket(dstAddr, unitIndex, opcode, null, 0, isGroup, groupIndex);
    }

    /**
     * Eight-byte payload: level at 0–1, transition at 2–5 and delay narrowed to two bytes at 6–7.
     */
    public void levelSet(byte[] dstAddr, int srcAddr, short level, int transitionMs, int delayMs, byte ackType, boolean isGroup, int groupIndex, byte[] deviceList) {
        short opcode = 0;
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
            byte[] data_c = new byte[207];
            // Data TLV length 0x0B (11) = type + 2 opcode bytes + 8 payload bytes.
            data_c[0] = (byte)0x0B;
            data_c[1] = (byte)0x01;
            Util.short2byte(opcode, data_c, 2);
            System.arraycopy(data, 0, data_c, 4, 8);
            // 2 + 2 + 8 = 12, where the target TLV starts.
            int idx = 12;
            if(true == isGroup) {  //将group信息添加到数据中
                // Unlike onoffSet, only the single groupIndex is written, as 03 0D id16 or 02 03
                // id8. groupIndex is narrowed to a short or a byte.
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
                // Same unit/device target encoding as onoffSet, shifted one byte later because of
                // the longer payload.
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

            // With a 2-entry device list (4 bytes) and a unicast target the packet ends at 22+2+4
            // = 28 bytes.
            data_c[idx++] = (byte)(deviceList.length + 1);
            data_c[idx++] = (byte)0x08;
            System.arraycopy(deviceList, 0, data_c, idx, deviceList.length);
            idx += deviceList.length;

            MeshService.getInstance().oneCmdMultiControl(Arrays.copyOf(data_c, idx));
        } else {
            SendPacket(dstAddr, srcAddr, opcode, data, (short)8, isGroup, groupIndex);
        }
        MeshService.useSyncCmd = false;

        // Unlike onoffSet, localControl runs after every path here, including the device-list one,
        // with groupIndex as given.
        if(!MeshService.getInstance().getlibCaclStatus()) { //new lib
            UploadStatus.getInstance().localControl(dstAddr, srcAddr, opcode, data, ackType, isGroup, groupIndex);
        } else {  //old lib
            HandleStatus.getInstance().localControl(dstAddr, srcAddr, opcode, data, ackType, isGroup, groupIndex);
        }
    }

    /**
     * A 10-byte variant with the appearance time at bytes 8–9. It is sent directly, without the
     * sync flag or local status update.
     */
    public void levelSetWithAppearance(byte[] dstAddr, int srcAddr, short level, int transitionMs, int delayMs, int appearanceMs, byte ackType, boolean isGroup, int groupIndex, byte[] deviceList) {
        short opcode = 0;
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

    /**
     * The signed 4-byte delta is sent with 0x365–0x367. Group handling follows onoffSet: several
     * ids go through GenGroupsControlPacket, one id through SendPacket, and an empty group list
     * sends nothing.
     */
    public void levelDeltaSet(byte[] dstAddr, short unitIndex, int deltaLevel, byte ackType, boolean isGroup, List<Integer> groupIndexList) {
        short opcode = 0;
        byte[] data = new byte[4];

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

    /**
     * The 4-byte value is sent with the level toggle opcodes 0x368–0x36A.
     */
    public void levelToggleSet(byte[] dstAddr, short unitIndex, int level, byte ackType, boolean isGroup, int groupIndex) {
        short opcode = 0;
        byte[] data = new byte[4];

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

    /**
     * Only a 2-byte level is sent, with the level-only opcodes 0x38C–0x38E.
     */
    public void levelOnlySet(byte[] dstAddr, short unitIndex, short level, byte ackType, boolean isGroup, int groupIndex) {
        short opcode = 0;
        byte[] data = new byte[2];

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


    /**
     * Requests CTL state (0x390). The 0x394 reply (916) updates lightness, temperature and delta
     * UV.
     */
    public void ctlGet(byte[] dstAddr, short unitIndex, boolean isGroup, int groupIndex) {
        short opcode = (short)0x0390;
        SendPacket(dstAddr, unitIndex, opcode, null, 0, isGroup, groupIndex);
    }

    /**
     * Twelve bytes: lightness, temperature and delta UV as two bytes each, then 4-byte transition
     * and 2-byte delay.
     */
    public void ctlSet(byte[] dstAddr, short unitIndex, short lightness, short temperature, short deltaUV, int transitionMs, int delayMs, byte ackType, boolean isGroup, int groupIndex) {
        short opcode = 0;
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

        MeshService.useSyncCmd = true;
        SendPacket(dstAddr, unitIndex, opcode, data, (short)12, isGroup, groupIndex);
        MeshService.useSyncCmd = false;
        if(!MeshService.getInstance().getlibCaclStatus()) { //new lib
            UploadStatus.getInstance().localControl(dstAddr, unitIndex, opcode, data, ackType, isGroup, groupIndex);
        } else {  //old lib
            HandleStatus.getInstance().localControl(dstAddr, unitIndex, opcode, data, ackType, isGroup, groupIndex);
        }
    }

    /**
     * control temperature
     */
    public void ctlTemperatureSet(byte[] mac, int dstAddr, short Lumen, int Temp, int DUV, byte type, boolean isGroup, int vMac) {
        // Eight-byte payload: 2-byte lightness, 4-byte temperature, 2-byte delta UV.
        byte[] par = new byte[8];
        Util.short2byte(Lumen, par, 0);
        Util.int2byte(Temp, par, 2);
        Util.short2byte((short) DUV, par, 6);

        // 924, 923 and 925 are 0x39C, 0x39B and 0x39D, the CTL temperature unack, plain and ackall
        // opcodes. dstAddr goes into the unit field of the packet, and vMac is used as the group
        // id when isGroup is true.
        short op = 0;
        if (type == 0) {
            op = 924;
        } else if (1 == type) {
            op = 923;
        } else if (2 == type) {
            op = 925;
        } else {
            return;
        }

        MeshService.useSyncCmd = true;
        SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, vMac);
        MeshService.useSyncCmd = false;
        if (!MeshService.getInstance().getlibCaclStatus()) {
            UploadStatus.getInstance().localControl(mac, dstAddr, op, par, type, isGroup, vMac);
        } else {
            HandleStatus.getInstance().localControl(mac, dstAddr, op, par, type, isGroup, vMac);
        }
    }

    /**
     * 在线调节色温
     * Control temperature Delta set
     */
    public void ctlTemperatureDeltaSet(byte[] mac, short dstAddr, int deltaTemp, byte type, boolean isGroup, List<Integer> groupAddrs) {
        // The delta is sent as four signed bytes. 927/926/928 are 0x39F/0x39E/0x3A0, the
        // temperature delta set family.
        byte[] par = new byte[4];
        Util.int2byte(deltaTemp, par, 0);
        short op = 0;
        if (type == 0) {
            op = 927;
        } else if (1 == type) {
            op = 926;
        } else if (2 == type) {
            op = 928;
        } else {
            return;
        }

        // Group routing matches levelDeltaSet: two or more ids use one groups packet, a single id
        // uses SendPacket, and an empty list with isGroup true sends nothing.
        if (isGroup && groupAddrs != null && 1 <= groupAddrs.size()) {
            if (1 < groupAddrs.size()) {
                GenGroupsControlPacket(groupAddrs, (byte) 0, (byte) 0x1, MeshService.own_vAddr, op, par, (short) par.length);
            } else {
                SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, groupAddrs.get(0));
            }
        } else if (!isGroup) {
            SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, 0);
        }
    }

    /**
     * 色温亮暗开关设置
     * Control temperature toggle set
     */
    public void ctlTemperatureToggleSet(byte[] mac, short dstAddr, short part1, byte type, boolean isGroup, List<Integer> groupAddrs) {
        // 936/935/937 are 0x3A8/0x3A7/0x3A9, the temperature toggle family; the two-byte part1
        // value is the whole payload.
        byte[] par = new byte[2];
        Util.short2byte(part1, par, 0);

        short op = 0;
        if (type == 0) {
            op = 936;
        } else if (1 == type) {
            op = 935;
        } else if (2 == type) {
            op = 937;
        } else {
            return;
        }

        if (isGroup && groupAddrs != null && 1 <= groupAddrs.size()) {
            if (1 < groupAddrs.size()) {
                GenGroupsControlPacket(groupAddrs, (byte) 0, (byte) 0x1, MeshService.own_vAddr, op, par, (short) par.length);
            } else {
                SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, groupAddrs.get(0));
            }
        } else if (!isGroup) {
            SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, 0);
        }
    }

    /**
     * Three 2-byte fields in order: lightness, then the two values named HSLSaturation and
     * HSLTemperature. 978/977/979 are 0x3D2/0x3D1/0x3D3.
     */
    public void hslSet(byte[] mac, short dstAddr, short HSLLightness, short HSLSaturation, short HSLTemperature, byte type, boolean isGroup, int vMac) {
        byte[] par = new byte[6];
        Util.short2byte(HSLLightness, par, 0);
        Util.short2byte(HSLSaturation, par, 2);
        Util.short2byte(HSLTemperature, par, 4);

        short op = 0;
        if (type == 0) {
            op = 978;
        } else if (1 == type) {
            op = 977;
        } else if (2 == type) {
            op = 979;
        } else {
            return;
        }

        MeshService.useSyncCmd = true;
        SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, vMac);
        MeshService.useSyncCmd = false;
        if (!MeshService.getInstance().getlibCaclStatus()) {
            UploadStatus.getInstance().localControl(mac, dstAddr, op, par, type, isGroup, vMac);
        } else {
            HandleStatus.getInstance().localControl(mac, dstAddr,op, par, type, isGroup, vMac);
        }
    }

    /**
     * 997/996/998 are 0x3E5/0x3E4/0x3E6, the saturation delta family. The four-byte value is sent
     * as is, with no sync flag or local update.
     */
    public void hslSaturationDeltaSet(byte[] mac, short dstAddr, int Temp, byte type, boolean isGroup, int vMac) {
        byte[] par = new byte[4];
        Util.int2byte(Temp, par, 0);

        short op = 0;
        if (type == 0) {
            op = 997;
        } else if (1 == type) {
            op = 996;
        } else if (2 == type) {
            op = 998;
        } else {
            return;
        }

        SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, vMac);
    }

    /**
     * 1003/1002/1004 are 0x3EB/0x3EA/0x3EC, the saturation toggle family.
     */
    public void hslSaturationToggleSet(byte[] mac, short dstAddr, short part1, byte type, boolean isGroup, int vMac) {
        byte[] par = new byte[2];
        Util.short2byte(part1, par, 0);

        short op = 0;
        if (type == 0) {
            op = 1003;
        } else if (1 == type) {
            op = 1002;
        } else if (2 == type) {
            op = 1004;
        } else {
            return;
        }

        SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, vMac);
    }

    /**
     * 991/990/992 are 0x3DF/0x3DE/0x3E0, the hue delta family, with a four-byte value.
     */
    public void hslHueDeltaSet(byte[] mac, short dstAddr, int Temp, byte type, boolean isGroup, int vMac) {
        byte[] par = new byte[4];
        Util.int2byte(Temp, par, 0);

        short op = 0;
        if (type == 0) {
            op = 991;
        } else if (1 == type) {
            op = 990;
        } else if (2 == type) {
            op = 992;
        } else {
            return;
        }

        SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, vMac);
    }

    /**
     * 1000/999/1001 are 0x3E8/0x3E7/0x3E9, the hue toggle family.
     */
    public void hslHueToggleSet(byte[] mac, short dstAddr, short part1, byte type, boolean isGroup, int vMac) {
        byte[] par = new byte[2];
        Util.short2byte(part1, par, 0);

        short op = 0;
        if (type == 0) {
            op = 1000;
        } else if (1 == type) {
            op = 999;
        } else if (2 == type) {
            op = 1001;
        } else {
            return;
        }
        SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, vMac);
    }

    /**
     * 获取亮度最值
     * Config Lightness Range Get
     */
    public void configLightnessRangeGet(byte[] mac, short dstAddr, boolean isGroup, int vMac) {
        // Opcode 75 is 0x4B, the lightness range get. The reply 0x4F (79) reports min and max
        // through onLightnessRangeChanged.
        SendPacket(mac, dstAddr, (short) 75, null, 0, isGroup, vMac);
    }

    /**
     * 设置亮度最值
     * config Lightness Range Set
     */
    public void configLightnessRangeSet(byte[] mac, short dstAddr, short maxLightness, short minLightness, byte type, boolean isGroup, int vMac) {
        // Maximum goes at bytes 0–1 and minimum at 2–3, the reverse of lightLevelRangeSet's order.
        // 77/76/78 are 0x4D/0x4C/0x4E.
        byte[] par = new byte[4];
        Util.short2byte(maxLightness, par, 0);
        Util.short2byte(minLightness, par, 2);

        short op = 0;
        if (type == 0) {
            op = 77;
        } else if (1 == type) {
            op = 76;
        } else if (2 == type) {
            op = 78;
        } else {
            return;
        }
        SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, vMac);
    }

    /**
     * report the phone's online status to the mesh
     */
    public void phoneInMesh(byte[] mac, short dstAddr, int onlineStatus, boolean isGroup, int vMac) {
        // The online status is narrowed to two bytes and sent with opcode 80 (0x50).
        byte[] par = new byte[2];
        Util.short2byte((short) onlineStatus, par, 0);
        SendPacket(mac, dstAddr, (short) 80, par, 2, isGroup, vMac);
    }

    public void getStatusChangeHistory(byte[] mac, boolean isGroup, int vMac){
        // Opcode 128 (0x80) with unit 1; the 0x81 reply is split into 14-byte StatusChangeHistory
        // records.
        SendPacket(mac, 1, (short) 128, null, 0, isGroup, vMac);
    }

    /**
     * vendor business info: length (1B) + data (up to 16B)
     */
    public  void setVendorBusinessInfo(byte[] mac, byte[] data, boolean isGroup, int vMac){
        // A null array or more than 16 bytes is only logged and nothing is sent.
        if (data == null || 16 < data.length){
            PlLog.w("MeshFunc","setVendorBusinessInfo err "+Util.byte2HexStr(data));
            return ;
        }
        // The payload always has 17 bytes: a length byte and the data, zero-padded to 16. Three
        // data bytes still send 17 bytes with byte 0 = 3.
        byte tmp[] = new byte[1 + 16];
        tmp[0] = (byte)data.length;
        System.arraycopy(data,0,tmp,1,data.length);

        // Opcode 145 is 0x91, the vendor business ACKALL set. The 0x92 reply refreshes
        // device.vendorBusiness.
        SendPacket(mac, 1, (short) 145, tmp, (short)tmp.length, isGroup, vMac);
    }

    public void channelGet(byte[] mac, short dstAddr, boolean isGroup, int vMac) {
        // The 2-byte dstAddr is sent as the payload, while the packet's own unit field is fixed at
        // 1.
        byte par[] = new byte[2];
        Util.short2byte(dstAddr, par, 0);
        SendPacket(mac, 1, (short) 81, par, (short) par.length, isGroup, vMac);
    }

    public void channelAddDel(byte[] mac, short dstAddr, byte option, byte[] groupAddr, boolean isAdd, byte type, boolean isGroup, int vMac) {
        // Nine bytes: 2-byte dstAddr, option byte, then the 6-byte groupAddr reversed, so
        // {A,B,C,D,E,F} lands as F,E,D,C,B,A. groupAddr must hold at least six bytes.
        byte par[] = new byte[9];
        Util.short2byte(dstAddr, par, 0);

        par[2] = (byte) option;
        // address is written in reverse byte order
        for (int i = 0; i < 6; ++i) {
            par[3 + i] = groupAddr[5 - i];
        }

        short op = 0;
        // Add uses 82–84 (0x52–0x54) and delete uses 86–88 (0x56–0x58), in the usual
        // unack/plain/ackall order.
        if (isAdd) {
            if (type == 0) {
                op = 83;
            } else if (1 == type) {
                op = 82;
            } else if (2 == type) {
                op = 84;
            } else {
                return;
            }
        } else {
            if (type == 0) {
                op = 87;
            } else if (1 == type) {
                op = 86;
            } else if (2 == type) {
                op = 88;
            } else {
                return;
            }
        }

        SendPacket(mac, 1, op, par, (short) par.length, isGroup, vMac);
    }

    public void channelSet(byte[] mac, short dstAddr, short option, byte[] groupAddr, byte type, boolean isGroup, int vMac) {
        // Ten bytes: 2-byte dstAddr, 2-byte option, reversed 6-byte address. 97/96/98 are
        // 0x61/0x60/0x62.
        byte par[] = new byte[10];
        Util.short2byte(dstAddr, par, 0);
        Util.short2byte(option, par, 2);

        // address is written in reverse byte order
        for (int i = 0; i < 6; ++i) {
            par[4 + i] = groupAddr[5 - i];
        }

        short op = 0;
        if (type == 0) {
            op = 97;
        } else if (1 == type) {
            op = 96;
        } else if (2 == type) {
            op = 98;
        } else {
            return;
        }

        SendPacket(mac, 1, op, par, (short) par.length, isGroup, vMac);
    }

    /**
     * par must be non-null, because its length sets the payload size; it is sent with opcode 100
     * (0x64).
     */
    public void storageGet(byte[] mac, byte[] par, boolean isGroup, int vMac) {
        SendPacket(mac, 1, (short) 100, par, (short) par.length, isGroup, vMac);
    }

    /**
     * 102 and 101 are 0x66 and 0x65. The ACKALL case uses 109 (0x6D), not the next number.
     */
    public void storageSet(byte[] mac, byte[] par, byte type, boolean isGroup, int vMac) {
        short op = 0;
        if (type == 0) {
            op = 102;
        } else if (1 == type) {
            op = 101;
        } else if (2 == type) {
            op = 109;
        } else {
            return;
        }

        SendPacket(mac, 1, op, par, (short) par.length, isGroup, vMac);
    }

    /**
     * exit device
     */
    public void exitDevice(byte[] mac) {
        // Exit is sent unicast with opcode 0x30 and a single byte 0x01; the 0x33 status goes to
        // onDeviceExited.
        SendPacket(mac, 0x0001, (short) 0x0030, new byte[]{0x01}, 0x01, false, 0);
    }

    /**
     * delete device
     */
    public void deleteDevice(byte[] mac, byte vMac, boolean isRestore, byte type) {
        // Six bytes: the first four bytes of MeshService.pwd, the vMac byte, and 1 or 0 for
        // isRestore. pwd must hold at least four bytes.
        byte[] par = new byte[6];

        System.arraycopy(MeshService.pwd, 0, par, 0, 4);
        par[4] = vMac;
        if (isRestore)
            par[5] = 0x01;
        else
            par[5] = 0x00;

        short op = 0;
        if (type == 0) {
            op = 53;
        } else if (1 == type) {
            op = 52;
        } else if (2 == type) {
            op = 54;
        } else {
            return;
        }

        SendPacket(mac, 1, op, par, (short) par.length, false, 0);
    }

    /**
     * reboot device
     */
    public void rebootDevice(byte[] mac) {
        // Reboot carries only the first four bytes of MeshService.pwd.
        byte[] par = new byte[4];
        System.arraycopy(MeshService.pwd, 0, par, 0, 4);
        SendPacket(mac, 0x0001, (short) 0x0038, par, (short) par.length, false, 0);
    }


    /**
     * send vendor command
     */
    public void vendorSend(byte[] mac, int model_id, short opcode, byte[] par, boolean isGroup, List<Integer> groupAddrs, boolean useBtMac) {
        // The opcode is passed in with the vendor range's high bit included, and 0x8000 is
        // subtracted before sending. On unicast, model_id fills the unit field.
        PlLog.d("MeshFunc","vendorSend "+Util.byte2HexStr(par));
        // With useBtMac the groups packet names the phone's MAC (reversed from the btMac hex
        // string) as source type 2; otherwise it names the own virtual address as type 1. A null
        // group list with isGroup true sends nothing.
        if (isGroup && groupAddrs != null) {
            if (useBtMac)
                GenGroupsControlPacket(groupAddrs, (byte) 0, (byte) 0x2, Util.hexStringToBytesInv(MeshService.getInstance().btMac), (short) (opcode - 0x8000), par, (short) ((par != null) ? (par.length) : 0));
            else
                GenGroupsControlPacket(groupAddrs, (byte) 0, (byte) 0x1, MeshService.own_vAddr, (short) (opcode - 0x8000), par, (short) ((par != null) ? (par.length) : 0));
        } else if (!isGroup) {
            SendPacket(mac, model_id, (short) (opcode - 0x8000), par, (short) ((par != null) ? (par.length) : 0), isGroup, 0);
        }
    }


    public void changeMesh(byte[] mac, byte opcode, int alloc_rand, byte[] netkey, byte nodeIv, byte type, boolean isGroup, int vMac) {
        // Ten bytes: the opcode byte, 4-byte alloc_rand, the first four bytes of netkey, and
        // nodeIv. 124/123/125 are 0x7C/0x7B/0x7D.
        byte[] par = new byte[10];
        par[0] = opcode;
        Util.int2byte(alloc_rand, par, 1);

        System.arraycopy(netkey, 0, par, 5, 4);
        par[9] = nodeIv;

        short op = 0;
        if (type == 0) {
            op = 124;
        } else if (1 == type) {
            op = 123;
        } else if (2 == type) {
            op = 125;
        } else {
            return;
        }

        SendPacket(mac, 1, op, par, (short) par.length, isGroup, vMac);
    }

    /**
     * 添加删除场景
     * Scene add del
     */
    public void sceneAddDel(byte[] mac, int model_id, int ty, int sceneId, short sceneId2, boolean isGroup, byte type, boolean isGroup1, int vMac) {
        // The 8-byte buffer fits the largest payload: 2-byte id + 4 + 2 in 16-bit mode.
        byte par[] = new byte[8];
        int mlen = 0;

        short op = 0;

        // The scene id called ty takes two bytes in 16-bit mode and one byte otherwise; mlen
        // tracks how much has been written.
        if (MeshService.GROUP_SCENE_UINT16) {
            Util.short2byte((short) ty, par, 0);
            mlen = 2;
        } else {
            par[0] = (byte) ty;
            mlen = 1;
        }

        // isGroup picks store (770–772, 0x302–0x304), which appends the 4-byte sceneId and 2-byte
        // sceneId2, or delete (774–776, 0x306–0x308), which sends only the id. isGroup1 picks the
        // addressing.
        if (isGroup) {
            if (type == 0) {
                op = 771;
            } else if (1 == type) {
                op = 770;
            } else if (2 == type) {
                op = 772;
            } else {
                return;
            }

            Util.int2byte(sceneId, par, mlen);
            mlen += 4;
            Util.short2byte(sceneId2, par, mlen);
            mlen += 2;
        } else {
            if (type == 0) {
                op = 775;
            } else if (1 == type) {
                op = 774;
            } else if (2 == type) {
                op = 776;
            } else {
                return;
            }
        }

        // 16-bit scene ids use the shifted opcode range
        if (MeshService.GROUP_SCENE_UINT16)
            op += 0x0340;

        // A store in 8-bit mode sends 1+4+2 = 7 bytes; a delete in 16-bit mode sends 2.
        SendPacket(mac, model_id, op, par, (short) (mlen), isGroup1, vMac);
    }

    /**
     * 带参数存储场景
     * Scene storeWithParameter
     */
    public void sceneStoreWithParameter(byte[] mac, short Light_L, int Light_C, short Temp, byte[] sceneId, int ty, short sceneId2, byte type, boolean isGroup, int vMac) {
        if (sceneId == null) {
            return;
        }
        // Ten spare bytes cover the id (up to 2), the function (2) and the trailing 4+2 fields. A
        // 16-bit CTL store with a 6-byte sceneId needs 2+2+6+4+2 = 16, the full buffer.
        byte[] par = new byte[sceneId.length + 10];
        int mlen = 0;

        short op = 0;

        // Light_C is the scene id written first, and Temp is the 2-byte function id that follows
        // it.
        if (MeshService.GROUP_SCENE_UINT16) {
            Util.short2byte((short) Light_C, par, 0);
            mlen = 2;
        } else {
            par[0] = (byte) Light_C;
            mlen = 1;
        }

        Util.short2byte(Temp, par, mlen);
        mlen += 2;

        // Function 2 takes one state byte, function 3 two bytes, and functions 4, 5 and 0x11–0x13
        // six bytes, all copied from the start of sceneId. A sceneId that is too short is logged
        // and nothing is sent.
        if (2 == Temp) {
            //onoff
            if (1 > sceneId.length) {
                PlLog.d("MeshFunc", "sceneStoreWithParameter onoff err " + sceneId.length);
                return ;
            }
            par[mlen] = sceneId[0];
            mlen += 1;
        } else if (3 == Temp) {
            //level
            if (2 > sceneId.length) {
                PlLog.d("MeshFunc", "sceneStoreWithParameter level err " + sceneId.length);
                return ;
            }
            System.arraycopy(sceneId, 0, par, mlen, 2);
            mlen += 2;
        } else if (4 == Temp || 5 == Temp || 0x11 == Temp || 0x12 == Temp || 0x13 == Temp) {
            //ctl hsl
            if (6 > sceneId.length) {
                PlLog.d("MeshFunc", "sceneStoreWithParameter ctl hsl err " + sceneId.length);
                return ;
            }
            System.arraycopy(sceneId, 0, par, mlen, 6);
            mlen += 6;
        }

        // Function 0x000F appends all of sceneId plus the 4-byte ty, vendor functions (0x8000 and
        // up) append all of sceneId, and every other function appends 4-byte ty and 2-byte
        // sceneId2.
        if (0x000F == (Temp & 0xffff)) {
            System.arraycopy(sceneId, 0, par, mlen, sceneId.length);
            mlen += sceneId.length;
            Util.int2byte(ty, par, mlen);
            mlen += 4;
        } else if (0x8000 <= (Temp & 0xffff)) {
            System.arraycopy(sceneId, 0, par, mlen, sceneId.length);
            mlen += sceneId.length;
        } else {
            Util.int2byte(ty, par, mlen);
            mlen += 4;
            Util.short2byte(sceneId2, par, mlen);
            mlen += 2;
        }

        // 798/799/800 are 0x31E/0x31F/0x320, the store-with-parameter family. In 16-bit mode they
        // move to 0x65E–0x660.
        if (type == 0) {
            op = 799;
        } else if (1 == type) {
            op = 798;
        } else if (2 == type) {
            op = 800;
        } else {
            return;
        }

        // 16-bit scene ids use the shifted opcode range
        if (MeshService.GROUP_SCENE_UINT16)
            op += 0x0340;

        PlLog.d("MeshFunc","sceneStoreWithParameter "+mlen+" "+Util.byte2HexStr(par,0,mlen));
        // Light_L fills the unit field of the packet.
        SendPacket(mac, Light_L, op, par, (short) (mlen), isGroup, vMac);
    }

    public void sceneRegGet(byte[] mac, short sceneId, boolean isGroup, int vMac) {
        // 1600 is 0x640 and 768 is 0x300, the scene register get in each id width; sceneId fills
        // the unit field.
        SendPacket(mac, sceneId, MeshService.GROUP_SCENE_UINT16 ? (short) 1600 : (short) 768, null, 0, isGroup, vMac);
    }

    public void sceneGet(byte[] mac, short sceneId, int sceneId2, boolean isGroup, int vMac) {
        // In 16-bit mode the 2-byte id is sent with 1610 (0x64A = 0x30A + 0x340).
        if (MeshService.GROUP_SCENE_UINT16) {
            byte[] tmp = new byte[2];
            Util.short2byte((short) sceneId2, tmp, 0);
            SendPacket(mac, sceneId, (short) 1610, tmp, (int) tmp.length, isGroup, vMac);
        } else {
            // In 8-bit mode 778 (0x30A) is used, and an id above 255 is left out because it cannot
            // fit in one byte.
            if (255 < sceneId2) {
                /** scene id does not fit in one byte: send without it */
                SendPacket(mac, sceneId, (short) 778, null, 0, isGroup, vMac);
            } else {
                /** scene get with 1 byte only */
                SendPacket(mac, sceneId, (short) 778, new byte[]{(byte) sceneId2}, 1, isGroup, vMac);
            }
        }
    }

    /**
     * scene recall; with extra data it is sent as one multi-control command
     */
    public void sceneRecall(byte[] mac, int model_id, int ty, int sceneId, int sceneId2, boolean needServer, byte type, boolean isGroup, List<Integer> groupAddrs, byte[] uuid) {
        // Payload: id (1 or 2 bytes), 4-byte sceneId and 2-byte sceneId2, so mlen ends at 7 or 8.
        byte par[] = new byte[8];
        int mlen = 0;

        short op = 0;

        if (MeshService.GROUP_SCENE_UINT16) {
            Util.short2byte((short) ty, par, 0);
            mlen = 2;
        } else {
            par[0] = (byte) ty;
            mlen = 1;
        }

        Util.int2byte(sceneId, par, mlen);
        mlen += 4;
        Util.short2byte((short) sceneId2, par, mlen);
        mlen += 2;

        // needServer selects the recall-auto family 783–785 (0x30F–0x311) instead of recall
        // 779–781 (0x30B–0x30D).
        if (needServer) {
            if (type == 0) {
                op = 784;
            } else if (1 == type) {
                op = 783;
            } else if (2 == type) {
                op = 785;
            } else {
                return;
            }
        } else {
            if (type == 0) {
                op = 780;
            } else if (1 == type) {
                op = 779;
            } else if (2 == type) {
                op = 781;
            } else {
                return;
            }
        }

        // 16-bit scene ids use the shifted opcode range
        if (MeshService.GROUP_SCENE_UINT16)
            op += 0x0340;

        // The sync flag is cleared at the end of the method on every path.
        MeshService.useSyncCmd = true;
        // The TLV path follows the same rule as onoffSet: uuid must be a non-empty even-length
        // list, and the call must be either group or unicast to a 6-byte MAC.
        if (null != uuid && 0 < uuid.length && 0 == (uuid.length % 2) && ((!isGroup && null != mac && 6 == mac.length) || isGroup)) {
            byte[] tBuf = new byte[207];
            int tLen = 0;
            // Starts the data TLV header with length 10 and type 1, then the opcode and the mlen
            // payload bytes.
            tBuf[tLen++] = 10;
            tBuf[tLen++] = 1;

            Util.short2byte((short) op, tBuf, tLen);
            tLen += 2;

            System.arraycopy(par, 0, tBuf, tLen, mlen);
            tLen += mlen;

            if (isGroup && groupAddrs != null && 1 <= groupAddrs.size()) {
                if (MeshService.GROUP_SCENE_UINT16) {
                    // 16-bit group ids take two bytes each.
                    tBuf[tLen++] = (byte) (groupAddrs.size() * 2 + 1);
                    tBuf[tLen++] = CONTROL_MODE_TLV_TYPE_GROUPS_UINT16;

                    for (int i = 0; i < groupAddrs.size(); i++) {
                        Util.short2byte((short) groupAddrs.get(i).intValue(), tBuf, tLen);
                        tLen += 2;
                    }
                } else {
                    // In 8-bit mode group addresses are stored one byte each, so only the low 8
                    // bits of every address reach the packet.
                    tBuf[tLen++] = (byte) (groupAddrs.size() + 1);
                    tBuf[tLen++] = 3;

                    for (int i = 0; i < groupAddrs.size(); i++) {
                        tBuf[tLen++] = (byte) groupAddrs.get(i).intValue();
                    }
                }
            } else if (!isGroup) {
                // Unicast target: 1 type byte + 6 address bytes + 2-byte model_id = length 9, type
                // 2.
                tBuf[tLen++] = (byte) (1 + 2 + 6);
                tBuf[tLen++] = 2;
                System.arraycopy(mac, 0, tBuf, tLen, 6);
                tLen += 6;
                Util.short2byte((short) model_id, tBuf, tLen);
                tLen += 2;
            }

            // The uuid list becomes a type-8 TLV, and the packet is trimmed to tLen before being
            // handed to oneCmdMultiControl.
            tBuf[tLen++] = (byte) (1 + uuid.length);
            tBuf[tLen++] = 8;

            System.arraycopy(uuid, 0, tBuf, tLen, uuid.length);
            tLen += uuid.length;

            MeshService.getInstance().oneCmdMultiControl(Arrays.copyOf(tBuf, tLen));
        } else {
            // Without a uuid list, routing and local status mirroring follow onoffSet: several
            // groups share one groups packet with no local update, while one group or a unicast
            // target is sent and mirrored.
            if (isGroup && groupAddrs != null && 1 <= groupAddrs.size()) {
                if (1 < groupAddrs.size()) {
                    GenGroupsControlPacket(groupAddrs, (byte) 0, (byte) 0x1, MeshService.own_vAddr, (short) op, par, (short) mlen);
                } else {
                    SendPacket(mac, model_id, op, par, (short) mlen, isGroup, groupAddrs.get(0));
                    if (!MeshService.getInstance().getlibCaclStatus()) {
                        UploadStatus.getInstance().localControl(mac, model_id, op, par, type, isGroup, groupAddrs.get(0).byteValue());
                    } else {
                        HandleStatus.getInstance().localControl(mac, model_id, op, par, type, isGroup, groupAddrs.get(0).byteValue());
                    }
                }
            } else if (!isGroup) {
                SendPacket(mac, model_id, op, par, (short) mlen, isGroup, 0);
                if (!MeshService.getInstance().getlibCaclStatus()) {
                    UploadStatus.getInstance().localControl(mac, model_id, op, par, type, isGroup, 0);
                } else {
                    HandleStatus.getInstance().localControl(mac, model_id, op, par, type, isGroup, 0);
                }
            }
        }
        MeshService.useSyncCmd = false;
    }

    //////////////////////////////// scene function ///////////////////////////////////////////////////
    public void sceneToggle(byte[] mac, short dst, int scene, int transition, int delay, boolean exist_level, byte action, boolean transform, int para_trans){
        // Payload: scene id (1 or 2 bytes), 4-byte transition, 2-byte delay; index ends at 7 or 8.
        byte[] para = new byte[8];
        int index = 0;
        if(MeshService.GROUP_SCENE_UINT16){
            Util.short2byte((short)scene, para, index);
            index += 2;
        }else{
            para[0] = (byte)scene;
            index += 1;
        }
        Util.int2byte(transition, para, index);
        index += 4;
        Util.short2byte((short)delay, para, index);
        index += 2;
        int op;
        // exist_level selects the toggle-auto family 794–796 (0x31A–0x31C), otherwise toggle
        // 791–793 (0x317–0x319).
        if(exist_level){
            if(0 == action){
                op = 795;
            }else if(1 == action){
                op = 794;
            }else if(2 == action){
                op = 796;
            }else{
                return;
            }
        }else{
            if(0 == action){
                op = 792;
            }else if(1 == action){
                op = 791;
            }else if(2 == action){
                op = 793;
            }else{
                return;
            }
        }
        // 16-bit scene ids use a shifted opcode range
        if(MeshService.GROUP_SCENE_UINT16){
            // 832 is 0x340, the 16-bit scene opcode offset; the cast keeps the sum inside a short.
            op += 832;
            op = (short)op;
        }
        MeshService.useSyncCmd = true;
        // transform decides group addressing, with para_trans as the group id; dst fills the unit
        // field.
        SendPacket(mac, dst, (short)op, para, (short)index, transform, para_trans);
        MeshService.useSyncCmd = false;
    }

    public void advancedSceneGet(byte[] mac){
        // 786 is 0x312, the advanced scene get; the 0x316 status is handed to
        // onAdvancedSceneStatus as raw parameters.
        SendPacket(mac, 1, (short)786, null, 0, false, 0);
    }

    public void advancedSceneControl(byte[] mac, byte[] param){
        // 788 is 0x314, sent unacknowledged; a null param is sent as an empty payload.
        SendPacket(mac, 1, (short)788, param, (short)(param == null?0:param.length), false, 0);
    }

    public void advancedSceneGetChanged(byte[] mac){
        // 809 is 0x329; the 0x32A reply (810) triggers onAdvancedSceneChanged.
        SendPacket(mac, 1, (short)809, null, 0, false, 0);
    }

    public void lightModeConfigGet(byte[] mac, byte session){
        byte[] para = new byte[1];

        para[0] = session;

        // 1536 is 0x600, the light-mode config get, carrying just the session byte.
        SendPacket(mac, 1, (short)1536, para, (short)1, false, 0);
    }

    public void lightModeConfigSet(byte[] mac, byte session, byte func, List<DeviceBean.LightModePoint> pointList, byte action, boolean ack, int tid){
        // Sessions above 63 and point lists outside 2–5 entries are rejected without sending.
        // Because session is a byte, negative values pass this check.
        if(63 < session || pointList == null || 5 < pointList.size() || 2 > pointList.size()){
            return;
        }

        // Three header bytes plus 8 bytes per point, so three points give 3 + 24 = 27 bytes.
        int len = 3 + pointList.size()*8;

        byte[] para = new byte[len];

        para[0] = session;
        para[1] = (byte)pointList.size();
        para[2] = func;

        for(int i=0; i<pointList.size(); i++){
            // Each point is func, 3 value bytes, 2-byte transition time and 2-byte wait time.
            // Every point's value array must have at least three bytes.
            int index = 3 + i*8;
            para[index] = pointList.get(i).func;
            System.arraycopy(pointList.get(i).value, 0, para, index + 1, 3);
            Util.short2byte(pointList.get(i).transitionTime, para, index + 4);
            Util.short2byte(pointList.get(i).waitTime, para, index + 6);
        }

        int op;

        // 1537/1538/1539 are 0x601/0x602/0x603; ack selects group addressing and tid is used as
        // the group id.
        if(0 == action){
            op = 1538;
        }else if(1 == action){
            op = 1537;
        }else if(2 == action){
            op = 1539;
        }else{
            return;
        }

        SendPacket(mac, 1, (short)op, para, (short)len, ack, tid);
    }

    public void lightModeConfigDelete(byte[] mac, byte session, byte action, boolean ack, int tid){
        if(63 < session){
            return;
        }

        int len = 2;

        byte[] para = new byte[len];

        // The delete command puts 0xFF where a config set puts the session and moves the session
        // to the second byte, using the same set opcodes.
        para[0] = -1;
        para[1] = session;

        int op;

        if(0 == action){
            op = 1538;
        }else if(1 == action){
            op = 1537;
        }else if(2 == action){
            op = 1539;
        }else{
            return;
        }

        SendPacket(mac, 1, (short)op, para, (short)len, ack, tid);
    }

    public void lightModeConfigMixSet(byte[] mac, byte session, byte func, byte[] mix, byte action, boolean ack, int tid){
        // The mix block must be 4–40 bytes and the session at most 63; otherwise nothing is sent.
        if(63 < session || mix == null || 40 < mix.length || 4 > mix.length){
            return;
        }

        // Three header bytes are followed by the mix bytes unchanged.
        int len = 3 + mix.length;

        byte[] para = new byte[len];

        para[0] = session;
        // point count with the mix flag set
        para[1] = (byte)((mix.length/2) | 0x40);
        para[2] = func;

        System.arraycopy(mix, 0, para, 3, mix.length);

        int op;

        if(0 == action){
            op = 1538;
        }else if(1 == action){
            op = 1537;
        }else if(2 == action){
            op = 1539;
        }else{
            return;
        }

        SendPacket(mac, 1, (short)op, para, (short)len, ack, tid);
    }


    /**
     * 1541 is 0x605, the light-mode running-state get, sent with no payload.
     */
    public void lightModeStatusGet(byte[] mac){
        byte[] para = null;

        SendPacket(mac, 1, (short)1541, para, (short)0, false, 0);
    }

    /**
     * 1542–1544 are 0x606–0x608, the light-mode set family, carrying the session and the function
     * byte.
     */
    public void lightModeControl(byte[] mac, byte session, byte func, byte action, boolean ack, int tid){
        byte[] para = new byte[2];
        int op;

        para[0] = session;
        para[1] = func;

        if(0 == action){
            op = 1543;
        }else if(1 == action){
            op = 1542;
        }else if(2 == action){
            op = 1544;
        }else{
            return;
        }

        MeshService.useSyncCmd = true;
        SendPacket(mac, 1, (short)op, para, (short)para.length, ack, tid);
        MeshService.useSyncCmd = false;
    }

    /**
     * Preview uses the point layout of lightModeConfigSet, with the session byte fixed at 3, and
     * the running-mode opcodes 0x606–0x608.
     */
    public void lightModePreview(byte[] mac, byte func, List<DeviceBean.LightModePoint> pointList, byte action, boolean ack, int tid){
        if(pointList == null || 5 < pointList.size() || 2 > pointList.size()){
            return;
        }

        int len = 3 + pointList.size()*8;

        byte[] para = new byte[len];

        para[0] = 3;
        para[1] = (byte)pointList.size();
        para[2] = func;

        for(int i=0; i<pointList.size(); i++){
            int index = 3 + i*8;
            para[index] = pointList.get(i).func;
            System.arraycopy(pointList.get(i).value, 0, para, index + 1, 3);
            Util.short2byte(pointList.get(i).transitionTime, para, index + 4);
            Util.short2byte(pointList.get(i).waitTime, para, index + 6);
        }

        int op;

        if(0 == action){
            op = 1543;
        }else if(1 == action){
            op = 1542;
        }else if(2 == action){
            op = 1544;
        }else{
            return;
        }

        MeshService.useSyncCmd = true;
        SendPacket(mac, 1, (short)op, para, (short)len, ack, tid);
        MeshService.useSyncCmd = false;
    }

    /**
     * Preview with a mix block uses the same 4–40 byte bound and the 0x40 count marker as
     * lightModeConfigMixSet, with session 3.
     */
    public void lightModePreviewMix(byte[] mac, byte func, byte[] mix, byte action, boolean ack, int tid){
        if(mix == null || 40 < mix.length || 4 > mix.length){
            return;
        }

        int len = 3 + mix.length;

        byte[] para = new byte[len];

        para[0] = 3;
        // Count byte: half the mix length with bit 0x40 set, so a 10-byte mix gives 5 | 0x40 =
        // 0x45.
        para[1] = (byte)((mix.length/2) | 0x40);
        para[2] = func;

        System.arraycopy(mix, 0, para, 3, mix.length);

        int op;

        if(0 == action){
            op = 1543;
        }else if(1 == action){
            op = 1542;
        }else if(2 == action){
            op = 1544;
        }else{
            return;
        }

        MeshService.useSyncCmd = true;
        SendPacket(mac, 1, (short)op, para, (short)len, ack, tid);
        MeshService.useSyncCmd = false;
    }


    //////////////////////////////// name function ///////////////////////////////////////////////////
    public void meshNameGet(byte[] mac){
        // 60 is 0x3C, the mesh name get; the 0x40 reply stores meshName on the device.
        SendPacket(mac, 1, (short)60, null, 0, false, 0);
    }

    /**
     * 61–63 are 0x3D–0x3F. The name bytes are the whole payload, so name must be non-null;
     * transform and seq choose group addressing.
     */
    public void meshNameSet(byte[] mac, byte[] name, short mesh_num, byte action, boolean transform, int seq){
        int op;

        if(0 == action){
            op = 62;
        }else if(1 == action){
            op = 61;
        }else if(2 == action){
            op = 63;
        }else{
            return;
        }

        SendPacket(mac, 1, (short)op, name, (short)name.length, transform, seq);
    }

    /**
     * Only valid in 8-bit group mode; 70 (0x46) carries the group id as one byte.
     */
    public void groupNameGet(byte[] mac, int group){
        if(MeshService.GROUP_SCENE_UINT16){
            return;
        }
        byte[] para = new byte[1];
        para[0] = (byte)group;
        SendPacket(mac, 1, (short)70, para, (short)1, false, 0);
    }

    /**
     * Four header bytes (group, 2-byte mesh_addr, name length) plus the name. The array is sized
     * before the mode check, so name must be non-null even when the call returns early.
     */
    public void groupNameSet(byte[] mac, int group, short mesh_addr, byte[] name, byte action){
        byte[] para = new byte[4 + name.length];
        if(MeshService.GROUP_SCENE_UINT16){
            return;
        }
        para[0] = (byte)group;
        Util.short2byte(mesh_addr, para, 1);
        para[3] = (byte)name.length;

        System.arraycopy(name, 0, para, 4, name.length);
        int op;
        if(0 == action){
            // The unacknowledged set also updates GroupNameManagement locally, because no status
            // reply will come back; group and mesh_addr are passed unsigned.
            op = 72;
            GroupNameManagement.getInstance().onGroupNameChanged(0xff&group, 0xffff&mesh_addr, Util.FromUtf8(name));
        }else if(1 == action){
            op = 71;
        }else if(2 == action){
            op = 73;
        }else{
            return;
        }
        SendPacket(mac, 1, (short)op, para, (short)para.length, false, 0);
    }


    public void deviceNameGet(byte[] mac){
        // 65 is 0x41; the 0x45 reply stores the name with setDeviceName.
        SendPacket(mac, 1, (short)65, null, 0, false, 0);
    }

    /**
     * 66–68 are 0x42–0x44; the name bytes are the whole payload.
     */
    public void deviceNameSet(byte[] mac, byte[] name, byte action, boolean transform, int seq){
        int op;

        if(0 == action){
            op = 67;
        }else if(1 == action){
            op = 66;
        }else if(2 == action){
            op = 68;
        }else{
            return;
        }

        SendPacket(mac, 1, (short)op, name, (short)name.length, transform, seq);
    }

    /**
     * 89 is 0x59; the 0x5D reply writes the name into that unit's UnitInfo.
     */
    public void unitNameGet(byte[] mac, byte unit_id){
        byte[] para = new byte[1];
        para[0] = (byte)unit_id;
        SendPacket(mac, 1, (short)89, para, (short)1, false, 0);
    }



    /**
     * Payload: unit index byte followed by the name bytes. 90–92 are 0x5A–0x5C.
     */
    public void unitNameSet(byte[] mac, int unit_index, byte[] name, byte action, boolean transform, int seq){
        byte[] para = new byte[1 + name.length];
        para[0] = (byte)unit_index;
        System.arraycopy(name, 0, para, 1, name.length);
        int op;
        if(0 == action){
            op = 91;
        }else if(1 == action){
            op = 90;
        }else if(2 == action){
            op = 92;
        }else{
            return;
        }

        SendPacket(mac, 1, (short)op, para, (short)para.length, transform, seq);
    }


    //////////////////////////////// group function ///////////////////////////////////////////////////
    public void groupGet(byte[] mac, byte group){
        byte[] para = new byte[1];
        para[0] = group;
        // 131 (0x83) is the 16-bit group get and 16 (0x10) the 8-bit one; both carry a single
        // group byte.
        SendPacket(mac, 1, MeshService.GROUP_SCENE_UINT16 ? (short)131 : (short)16, para, (short)1, false, 0);
    }

    public void groupSet(byte[] mac, short group, List<Integer> list, byte action){
        int op;
        if(0 == action){
            op = 18;
        }else if(1 == action){
            op = 17;
        }else if(2 == action){
            op = 19;
        }else{
            return;
        }

        // 16-bit mode sends 35 bytes: a count, up to 16 members as 2-byte addresses at bytes 1–32,
        // and the group at 33–34. Members past 16 are dropped, and op moves from 17–19 to 132–134
        // (0x84–0x86).
        if(MeshService.GROUP_SCENE_UINT16){
            // count byte, up to 16 members as 16-bit addresses, then the group address
            byte[] param = new byte[35];
            int len = (list.size() <= 16 ? list.size() : 16);
            param[0] = (byte)len;
            for(int i=0; i<len; i++){
                Util.short2byte(list.get(i).shortValue(), param, i*2 + 1);
            }
            Util.short2byte(group, param, 33);
            op += 115;
            SendPacket(mac, 1, (short)op, param, (short)35, false, 0);
        }else{
            // 256-bit member bitmap followed by the group address
            byte[] para = new byte[34];

            // The loop clears bytes 0–31, which a new array already holds as zero.
            for(int i=0; i<32; i++){
                para[i] = 0;
            }

            // Member m sets bit m%8 of byte m/8, using only the low 8 bits of each entry. Members
            // 3 and 10 give byte 0 = 0x08 and byte 1 = 0x04.
            for(int i=0; i<list.size(); i++){
                int member = (list.get(i).intValue())&0xff;
                int index = member/8;
                para[index] |= 1 << (member % 8);
            }

            // The group address follows the 32-byte bitmap at bytes 32–33, making 34 bytes.
            Util.short2byte(group, para, 32);

            SendPacket(mac, 1, (short)op, para, (short)34, false, 0);
        }
    }

    public void groupAddDel(byte[] mac, short group, int device_addr, boolean add, byte action){
        byte[] para = new byte[4];
        PlLog.d("MeshFunc", "groupAddDel " + device_addr);
        int op;

        // Add uses 22–24 (0x16–0x18) and delete uses 26–28 (0x1A–0x1C), in unack/plain/ackall
        // order.
        if(true == add){
            if(0 == action){
                op = 23;
            }else if(1 == action){
                op = 22;
            }else if(2 == action){
                op = 24;
            }else{
                return;
            }
        }else{
            if(0 == action){
                op = 27;
            }else if(1 == action){
                op = 26;
            }else if(2 == action){
                op = 28;
            }else{
                return;
            }
        }
        // In 16-bit mode the device address and group each take two bytes and op is shifted by
        // 115. In 8-bit mode the device address is one byte and the group two bytes, 3 bytes in
        // all.
        if(MeshService.GROUP_SCENE_UINT16){
            op += 115;
            op = (short)op;
            Util.short2byte((short)device_addr, para, 0);
            Util.short2byte(group, para, 2);
            SendPacket(mac, 1, (short)op, para, (short)4, false, 0);
        }else{
            para[0] = (byte)device_addr;
            Util.short2byte(group, para, 1);
            SendPacket(mac, 1, (short)op, para, (short)3, false, 0);
        }
        // a member delete broadcast is also applied locally
        if(mac != null){
            // When the destination matches the first four bytes of MeshService.broadcast_addr and
            // the op is the unacked delete (27 in 8-bit mode, 142 in 16-bit mode),
            // groupDelUnackLocalHandler runs here. The group argument becomes its unit bit mask
            // and device_addr the id removed from each unit's list.
            if(mac.length >= 4 && Util.byte_equal(mac, MeshService.broadcast_addr, 0, 4)){
                if(27 == op || 142 == op){
                    groupDelUnackLocalHandler(group, 0xffff & device_addr);
                }
            }
        }

    }


    //////////////////////////////// sensor function //////////////////////////////////////////////////
    public void sensorSettingSet(byte[] mac, short mesh_addr, byte index, boolean force_en, short setting, byte action, boolean transform, int seq){
        // Four bytes: sensor index, force flag as 1/0, 2-byte setting. 1105–1107 are 0x451–0x453.
        byte[] param = new byte[4];
        param[0] = index;
        param[1] = (byte)(force_en?1:0);
        Util.short2byte(setting, param, 2);
        int op;

        if(0 == action){
            op = 1106;
        }else if(1 == action){
            op = 1105;
        }else if(2 == action){
            op = 1107;
        }else{
            return;
        }
        SendPacket(mac, mesh_addr, (short)op, param, 4, transform, seq);
    }

    /**
     * Two bytes: index and on/off as 1/0. 1109–1111 are 0x455–0x457.
     */
    public void sensorSettingOnoffSet(byte[] mac, short mesh_addr, byte index, boolean onoff, byte action, boolean transform, int seq){
        byte[] param = new byte[2];
        param[0] = index;
        param[1] = (byte)(onoff?1:0);
        int op;

        if(0 == action){
            op = 1110;
        }else if(1 == action){
            op = 1109;
        }else if(2 == action){
            op = 1111;
        }else{
            return;
        }
        SendPacket(mac, mesh_addr, (short)op, param, 2, transform, seq);
    }

    /**
     * Three bytes: index and 2-byte sensitivity. 1112–1114 are 0x458–0x45A.
     */
    public void sensorSettingSensitivitySet(byte[] mac, short mesh_addr, byte index, short sensitivity, byte action, boolean transform, int seq){
        byte[] param = new byte[3];
        param[0] = index;
        Util.short2byte(sensitivity, param, 1);
        int op;

        if(0 == action){
            op = 1113;
        }else if(1 == action){
            op = 1112;
        }else if(2 == action){
            op = 1114;
        }else{
            return;
        }
        SendPacket(mac, mesh_addr, (short)op, param, 3, transform, seq);
    }

    public void sensorSettingCadenceSet(byte[] mac, short mesh_addr, byte index, int report_time, short gear0, short gear1, short gear2,
                                        short gear3, short gear4, short gear5, byte action, boolean transform, int seq){
        // Seventeen bytes: index at 0, 4-byte report time at 1–4, then six 2-byte gear values at
        // 5, 7, 9, 11, 13 and 15. 1152–1154 are 0x480–0x482.
        byte[] param = new byte[17];
        param[0] = index;
        Util.int2byte(report_time, param, 1);
        Util.short2byte(gear0, param, 5);
        Util.short2byte(gear1, param, 7);
        Util.short2byte(gear2, param, 9);
        Util.short2byte(gear3, param, 11);
        Util.short2byte(gear4, param, 13);
        Util.short2byte(gear5, param, 15);
        int op;

        if(0 == action){
            op = 1153;
        }else if(1 == action){
            op = 1152;
        }else if(2 == action){
            op = 1154;
        }else{
            return;
        }
        SendPacket(mac, mesh_addr, (short)op, param, 17, transform, seq);
    }

    public void sensorSettingGet(byte[] mac, short mesh_addr, byte index, boolean transform, int seq){
        byte[] param = new byte[1];
        param[0] = index;
        // 1104 is 0x450; the 0x454 reply (1108) updates the matching sensor's on/off and
        // sensitivity.
        SendPacket(mac, mesh_addr, (short)1104, param, 1, transform, seq);
    }

    /**
     * Two condition pairs plus an and/or byte that joins them. conditionSet rejects an instance
     * unless both pairs are present and the array has exactly two entries.
     */
    public static class ConditionParameter{
        public IfPairParameter[] pair = new IfPairParameter[2];
        public byte andOr = 0;
    }



    public void conditionSet(byte[] mac, short mesh_addr, ConditionParameter param, byte op, boolean transform, int seq){
        // The full-size buffer is used, but only index bytes are sent. Each pair takes 9 bytes
        // (two 4-byte conditions and its own and/or byte), so two pairs plus the final and/or give
        // 19.
        byte[] para = new byte[207];
        short index = 0;
        int opCode;

        if(param == null || param.pair == null || param.pair[0] == null || param.pair[1] == null || 2 != param.pair.length){
            PlLog.d("MeshFunc", "null condition");
            return;
        }
        for(int i=0; i<param.pair.length; i++){
            PlLog.d("MeshFunc", "pair" + i + "\n" +
                    param.pair[i].if0.type + ", " + param.pair[i].if0.plIf + ", " + param.pair[i].if0.para[0] + ", " + param.pair[i].if0.para[1] + "\n" +
                    param.pair[i].if1.type + ", " + param.pair[i].if1.plIf + ", " + param.pair[i].if1.para[0] + ", " + param.pair[i].if1.para[1]);
            // Each condition is type, plIf, then two para bytes; type and plIf are narrowed from
            // int to byte.
            para[index ++] = (byte)param.pair[i].if0.type;
            para[index ++] = (byte)param.pair[i].if0.plIf;
            System.arraycopy(param.pair[i].if0.para, 0, para, index, 2);
            index += 2;
            para[index ++] = (byte)param.pair[i].if1.type;
            para[index ++] = (byte)param.pair[i].if1.plIf;
            System.arraycopy(param.pair[i].if1.para, 0, para, index, 2);
            index += 2;

            para[index ++] = param.pair[i].andOr;
        }

        para[index ++] = param.andOr;

        // 1156/1157/1158 are 0x484/0x485/0x486. Any other op value is discarded after the payload
        // has already been built.
        if(0 == op){
            opCode = 1157;
        }else if(1 == op){
            opCode = 1156;
        }else if(2 == op){
            opCode = 1158;
        }else{
            return;
        }

        SendPacket(mac, mesh_addr, (short)opCode, para, index, transform, seq);
    }

    public void conditionGet(byte[] mac, short mesh_addr, boolean transform, int seq){
        // 1155 is 0x483; FuncMsgHandler has an empty case for the 0x487 reply.
        SendPacket(mac, mesh_addr, (short)1155, null, 0, transform, seq);
    }


    public void sensorMotionActiveLimitSet(byte[] mac, short mesh_addr, boolean active_limit, byte if0_plif, short limit, byte[] active_interval, byte active_mask,
                                           byte if1_plif, byte op_delay, byte onoff, byte action, boolean transform, int seq){
        int op;
        // Fourteen bytes: byte 0 is 0 when active_limit is true and 1 otherwise, then if0_plif,
        // 2-byte limit, six active_interval bytes, mask, if1_plif, delay and on/off.
        // active_interval must hold at least six bytes.
        byte[] para = new byte[14];

        para[0] = (byte)(active_limit?0:1);
        para[1] = if0_plif;
        Util.short2byte(limit, para, 2);
        System.arraycopy(active_interval, 0, para, 4, 6);
        para[10] = active_mask;
        para[11] = if1_plif;
        para[12] = op_delay;
        para[13] = onoff;

        // 1128–1130 are 0x468–0x46A; the 0x46B status must be exactly 132 bytes to be parsed.
        if(0 == action){
            op = 1129;
        }else if(1 == action){
            op = 1128;
        }else if(2 == action){
            op = 1130;
        }else{
            return;
        }
        SendPacket(mac, mesh_addr, (short)op, para, 14, transform, seq);
    }

    public void sensorMotionActiveLimitGet(byte[] mac, short mesh_addr, boolean transform, int seq){
        SendPacket(mac, mesh_addr, (short)1127, null, 0, transform, seq);
    }


    /**
     * 1115 is 0x45B, carrying the sensor index; 0x45C replies go through sensorDataTlvHandler.
     */
    public void sensorDataGet(byte[] mac, short mesh_addr, byte index, boolean transform, int seq){
        byte[] para = new byte[1];
        para[0] = index;
        SendPacket(mac, mesh_addr, (short)1115, para, 1, transform, seq);
    }

    /**
     * Sends a sensor data status (1116, 0x45C) with the caller's bytes as payload; a null array
     * sends nothing.
     */
    public void sensorDataStatus(byte[] mac, short mesh_addr, byte[] data, boolean transform, int seq){
        if(data == null){
            return;
        }

        SendPacket(mac, mesh_addr, (short)1116, data, data.length, transform, seq);
    }


    public void sensorMotionStepSettingSet(byte[] mac, short mesh_addr, byte active_mask, short step0, short step1, short step2, short step3,
                                           short step4, short step5, short step6, short step7, short step8, byte action, boolean transform, int seq){
        // Nineteen bytes: active mask, then nine 2-byte steps at odd offsets 1 to 17. 1118–1120
        // are 0x45E–0x460.
        byte[] para = new byte[19];
        para[0] = active_mask;
        Util.short2byte(step0, para, 1);
        Util.short2byte(step1, para, 3);
        Util.short2byte(step2, para, 5);
        Util.short2byte(step3, para, 7);
        Util.short2byte(step4, para, 9);
        Util.short2byte(step5, para, 11);
        Util.short2byte(step6, para, 13);
        Util.short2byte(step7, para, 15);
        Util.short2byte(step8, para, 17);
        int op;

        if(0 == action){
            op = 1119;
        }else if(1 == action){
            op = 1118;
        }else if(2 == action){
            op = 1120;
        }else{
            return;
        }
        SendPacket(mac, mesh_addr, (short)op, para, 19, transform, seq);
    }

    public void sensorMotionStepSettingGet(byte[] mac, short mesh_addr, boolean transform, int seq){
        // 1117 is 0x45D; the 0x461 reply needs at least 20 bytes before
        // onSensorMotionStepSettingChanged is called.
        SendPacket(mac, mesh_addr, (short)1117, null, 0,transform, seq);
    }
    
    public void sensorLuxSettingSet(byte[] dst_btmac, short dst_id, byte index, short lux_low, short lux_high, byte sync, boolean bGroup, int group_id) {
        // Five bytes: index, 2-byte low lux and 2-byte high lux. 1123–1125 are 0x463–0x465.
        byte[] params = new byte[5];
        params[0] = index;
        Util.short2byte(lux_low, params, 1);
        Util.short2byte(lux_high, params, 3);
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1124;
        } else if (1 == sync) {
            packet_cmd = 1123;
        } else if (2 == sync) {
            packet_cmd = 1125;
        } else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, params.length, bGroup, group_id);
    }
    
    public void sensorLuxSettingGet(byte[] dst_btmac, short dst_id, boolean bGroup, int group_id) {
        // 1122 is 0x462; the 0x466 reply needs six bytes.
        SendPacket(dst_btmac, dst_id, (short) 1122, null ,0, bGroup, group_id);
    }
    
    
    
    public void timeGet(byte[] dst_btmac, short dst_id, boolean bGroup, int group_id) {
        // 1168 is 0x490; the reply 0x494 is parsed by FuncMsgHandler into onTimeStatus.
        SendPacket(dst_btmac, dst_id, (short) 1168, null ,0, bGroup, group_id);
    }
    
    public void timeSet(byte[] dst_btmac, short dst_id, short year, byte month, byte day, byte hour, byte minute, byte second, byte week, byte zone, byte sync, boolean bGroup, int group_id) {
        // Nine bytes: 2-byte year then one byte each for month, day, hour, minute, second, week
        // and zone. 1169–1171 are 0x491–0x493.
        byte[] params = new byte[9];
        byte index = 0;
        Util.short2byte(year, params, index);
        index += 2;
        params[index++] = month;
        params[index++] = day;
        params[index++] = hour;
        params[index++] = minute;
        params[index++] = second;
        params[index++] = week;
        params[index++] = zone;
        PlLog.d("MeshFunc","timeSet "+year+"-"+month+"-"+day+" "+hour +":"+minute+":"+second +" "+week+", zone:"+zone );
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1170;
        } else if (1 == sync) {
            packet_cmd = 1169;
        } else if (2 == sync) {
            packet_cmd = 1171;
        } else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, params.length, bGroup, group_id);
    }
    
    public void timeSyncSettingSet(byte[] dst_btmac, short dst_id, byte enable, byte interval, short slot, byte hour, byte minute, byte second, byte sync, boolean bGroup, int group_id)
    {
        // Seven bytes: enable, interval, 2-byte slot, hour, minute, second. 1174–1176 are
        // 0x496–0x498.
        byte[] params = new byte[7];
        byte index = 0;
        params[index++] = enable;
        params[index++] = interval;
        Util.short2byte(slot, params, index);
        index += 2;
        params[index++] = hour;
        params[index++] = minute;
        params[index++] = second;
        PlLog.d("MeshFunc","timeSyncSettingSet "+enable+", "+interval+", "+slot+", "+hour +":"+minute+":"+second );
        
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1175;
        }
        else if (1 == sync) {
            packet_cmd = 1174;
        }
        else if (2 == sync) {
            packet_cmd = 1176;
        }
        else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, params.length, bGroup, group_id);
    }
    
    
    /**
     * Uses the schedule set opcodes 1217–1219 (0x4C1–0x4C3) with only an index and an on/off byte;
     * the receiver tells it apart from scheduleSet by the payload length.
     */
    public void scheduleOnoff(byte[] dst_btmac, short dst_id, byte index, byte onoff, byte sync, boolean bGroup, int group_id){
        byte[] params = new byte[2];
        PlLog.d("MeshFunc","scheduleOnoff "+index+", onoff "+onoff );
        params[0] = index;
        params[1] = onoff;
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1218;
        } else if (1 == sync) {
            packet_cmd = 1217;
        } else if (2 == sync) {
            packet_cmd = 1219;
        } else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, params.length, bGroup, group_id);
    }

    public void scheduleSet(byte[] dst_btmac, short dst_id,
                            byte schedule_index, byte onoff, byte enable, byte cycle,
                            byte minute, byte hour, byte schedule_type, byte[] userData,
                            byte time, byte second, byte msecond, byte sync, boolean bGroup, int group_id){
        // Seventeen bytes are sent: seven single-byte fields, seven bytes from userData, then
        // time, second and msecond. userData must hold at least seven bytes.
        byte[] params = new byte[207];
        byte index = 0;
        params[index++] = schedule_index;
        params[index++] = onoff;
        params[index++] = enable;
        params[index++] = cycle;
        params[index++] = minute;
        params[index++] = hour;
        params[index++] = schedule_type;
        System.arraycopy(userData,0 , params, index, 7);
        index += 7;
        params[index++] = time;
        params[index++] = second;
        params[index++] = msecond;
        PlLog.d("MeshFunc", "scheduleAdd "+minute+":"+hour+" week: "+cycle);
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1218;
        } else if (1 == sync) {
            packet_cmd = 1217;
        } else if (2 == sync) {
            packet_cmd = 1219;
        } else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, index, bGroup, group_id);
    }
    
    
    /**
     * 1220–1222 are 0x4C4–0x4C6, carrying only the schedule index.
     */
    public void scheduleDel(byte[] dst_btmac, short dst_id, byte index, byte sync, boolean bGroup, int group_id){
        byte[] params = new byte[1];
        params[0] = index;
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1221;
        } else if (1 == sync) {
            packet_cmd = 1220;
        } else if (2 == sync) {
            packet_cmd = 1222;
        } else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, params.length, bGroup, group_id);
    }
    
    public void scheduleGet(byte[] dst_btmac, short dst_id, boolean bGroup, int group_id){
        // 1216 is 0x4C0; the list replies 0x4C8/0x4C9 hold ten 16-byte entries.
        SendPacket(dst_btmac, dst_id, (short) 1216, null ,0, bGroup, group_id);
    }
    
    
    
    public void astroSet(byte[] dst_btmac, short dst_id, boolean enable, byte lightness, byte slot, float latitude, float longitude, byte day_slot, byte sync, boolean bGroup, int group_id){
        // Eleven bytes: lightness, slot, 4-byte latitude, 4-byte longitude and day_slot. When
        // enable is true only the first byte is sent.
        byte[] params = new byte[11];
        byte index = 0;
        params[index++] = lightness;
        params[index++] = slot;
        Util.float2byte(latitude,params,index);
        index+=4;
        Util.float2byte(longitude,params,index);
        index+=4;
        params[index++] = day_slot;
        PlLog.d("MeshFunc","astroSet "+lightness );

        int packet_cmd = 0;
        // 1265–1267 are 0x4F1–0x4F3; the 0x4F4 status reports the same fields back.
        if (0 == sync) {
            packet_cmd = 1266;
        } else if (1 == sync) {
            packet_cmd = 1265;
        } else if (2 == sync) {
            packet_cmd = 1267;
        } else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, enable?1:params.length, bGroup, group_id);
    }
    
    
    public void astroGet(byte[] dst_btmac, short dst_id, boolean bGroup, int group_id){
        // 1264 is 0x4F0; it is always sent unicast with group 0.
        SendPacket(dst_btmac, dst_id, (short) 1264, null ,0, false, 0);
    }
    
    public void dynamicSet(byte[] dst_btmac, short dst_id,  boolean enable, byte func, byte speed, int max_lightness, int max_color_temperature, int min_lightness, int min_color_temperature, int color_range, int color_fade, byte sync, boolean bGroup, int group_id){
        // Fourteen bytes: func, speed, then six values each narrowed to two bytes. As in astroSet,
        // enable=true sends only the first byte.
        byte[] params = new byte[14];
        byte index = 0;
        params[index++] = func;
        params[index++] = speed;
        Util.short2byte((short) max_lightness, params, index);
        index += 2;
        Util.short2byte((short) max_color_temperature, params, index);
        index += 2;
        Util.short2byte((short) min_lightness, params, index);
        index += 2;
        Util.short2byte((short) min_color_temperature, params, index);
        index += 2;
        Util.short2byte((short) color_range, params, index);
        index += 2;
        Util.short2byte((short) color_fade, params, index);
        index += 2;
        PlLog.d("MeshFunc","dynamicSet "+func );
        
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1283;
        } else if (1 == sync) {
            packet_cmd = 1282;
        } else if (2 == sync) {
            packet_cmd = 1284;
        } else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, enable?1:params.length, bGroup, group_id);
    }
    
    public void dynamicGet(byte[] dst_btmac, short dst_id, boolean bGroup, int group_id){
        // 1281 is 0x501, sent unicast; the 0x505 reply must be exactly 15 bytes.
        SendPacket(dst_btmac, dst_id, (short) 1281, null ,0, false, 0);
    }
    
    
    public void dynamicDayNightSet(byte[] dst_btmac, short dst_id,  int max_lightness_day, int max_color_temperature_day, int max_lightness_night, int max_color_temperature_night, int min_color_temperature_day, int min_color_tempeature_night, byte sync, boolean bGroup, int group_id){
        // Twelve bytes: six values each narrowed to two bytes, in the order of the parameters.
        // 1277–1279 are 0x4FD–0x4FF.
        byte[] params = new byte[12];
        byte index = 0;
        Util.short2byte((short) max_lightness_day, params, index);
        index += 2;
        Util.short2byte((short) max_color_temperature_day, params, index);
        index += 2;
        Util.short2byte((short) max_lightness_night, params, index);
        index += 2;
        Util.short2byte((short) max_color_temperature_night, params, index);
        index += 2;
        Util.short2byte((short) min_color_temperature_day, params, index);
        index += 2;
        Util.short2byte((short) min_color_tempeature_night, params, index);
        index += 2;
        PlLog.d("MeshFunc","dynamicDayNightSet "+Util.byte2HexStr(params) );
        
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1278;
        }
        else if (1 == sync) {
            packet_cmd = 1277;
        }
        else if (2 == sync) {
            packet_cmd = 1279;
        }
        else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, params.length, bGroup, group_id);
    }
    
    
    public void dynamicDayNightGet(byte[] dst_btmac, short dst_id, boolean bGroup, int group_id){
        // 1276 is 0x4FC, sent unicast; the 0x500 reply must be exactly 13 bytes.
        SendPacket(dst_btmac, dst_id, (short) 1276, null ,0, false, 0);
    }
    
    
    public void astroRegSet(byte[] dst_btmac, short dst_id, List<DeviceBean.AstroClock> list, byte sync, boolean bGroup, int group_id){
        // One count byte plus 11 bytes per entry: index, 2-byte offset minutes, 2-byte function id
        // and six function bytes. Two entries give 1 + 22 = 23 bytes; every funcPara must hold six
        // bytes.
        byte[] params = new byte[list.size()*11+1]; // 11 bytes per entry
        short index = 0;
        // valid_len starts at 1 for the count and grows by 11 per entry, so it always equals the
        // array length.
        short valid_len = 1;
        params[index++] = (byte)list.size(); //count
        for (int i = 0; i<list.size(); i++) {
            params[index++] = (byte) list.get(i).index;
            Util.short2byte((short) list.get(i).offsetMinute,params,index);
            index += 2;
            Util.short2byte((short) list.get(i).funcId,params,index);
            index += 2;
            System.arraycopy(list.get(i).funcPara , 0, params, index, 6);
            valid_len += 11; //single 11
            index += 6;
        }
        PlLog.d("MeshFunc","astroRegSet "+list.size() );
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1271;
        } else if (1 == sync) {
            packet_cmd = 1270;
        } else if (2 == sync) {
            packet_cmd = 1272;
        } else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, valid_len, bGroup, group_id);
    }
    
    public void astroRegGet(byte[] dst_btmac, short dst_id, byte index, boolean bGroup, int group_id){
        // 1269 is 0x4F5, with one index byte; the 0x4F9 status returns entries in the astroRegSet
        // layout.
        byte[] params = new byte[1];
        params[0] = index;
        SendPacket(dst_btmac, dst_id, (short) 1269, params ,(short)params.length, bGroup, group_id);
    }
    
    
    public void dynamicFastSet(byte[] dst_btmac, short dst_id, byte func, byte sync, boolean bGroup, int group_id){
        byte[] params = new byte[1];
        params[0] = func;
        PlLog.d("MeshFunc","dynamicFastSet "+func );
        // the sync argument is not used here
        SendPacket(dst_btmac, dst_id, (short) 1274, params ,1, bGroup, group_id);
    }
    
    
    public void clientControlTargetSet(byte[] dst_btmac, short dst_id, byte index, byte[] btmac, byte sync, boolean bGroup, int group_id) {
        // Eight bytes: index and seven bytes from btmac, so btmac must hold at least seven.
        // 1345–1347 are 0x541–0x543.
        byte[] params = new byte[8];
        params[0] = index;
        System.arraycopy(btmac, 0, params, 1, 7);
        PlLog.d("MeshFunc","clientControlTargetSet "+Util.byte2HexStr(params) );
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1346;
        } else if (1 == sync) {
            packet_cmd = 1345;
        } else if (2 == sync) {
            packet_cmd = 1347;
        } else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, 8, bGroup, group_id);
    }
    
    
    public void clientControlTargetGet(byte[] dst_btmac, short dst_id, boolean bGroup, int group_id) {
        // 1344 is 0x540; the 0x544 status yields either only a status or a TLV type with seven
        // data bytes.
        SendPacket(dst_btmac, dst_id, (short) 1344, null ,0, bGroup, group_id);
    }
    
    public void getBattery(byte[] dst_btmac, boolean bGroup, int group_id){
        // 1408 is 0x580; the 0x581 reply is passed to onBatteryStatus.
        SendPacket(dst_btmac, 1, (short) 1408, null, 0, bGroup, group_id);
    }
    
    public void getBatterCache(byte[] dst_btmac, boolean bGroup, int group_id){
        // 105 is 0x69; the 0x6A reply is handed to onBatteryCacheStatus unparsed.
        SendPacket(dst_btmac, 1, (short) 105, null, 0, bGroup, group_id);
    }
    
    public void get3rdBtaddr(byte[] dst_btmac, boolean bGroup, int group_id)
    {
        // 110 is 0x6E; the 0x70 reply gives a status byte and a 6-byte address.
        SendPacket(dst_btmac, 1, (short) 110, null, 0, bGroup, group_id);
    }
    
    public void set3rdBtaddr(byte[]dst_btmac, byte[] bt3rd_addr, byte reset, boolean bGroup, int group_id) {
        // The address must be exactly six bytes. It is followed by the reset byte and sent with
        // 111 (0x6F).
        if (null == bt3rd_addr || 6 != bt3rd_addr.length){
            return;
        }
        byte[] params = new byte[7];
        System.arraycopy(bt3rd_addr, 0, params, 0, bt3rd_addr.length);
        params[6] = reset;

        SendPacket(dst_btmac, 1, (short) 111, params, params.length, bGroup, group_id);
    }
    
    
    
    public void startRemoteBeacon(byte[] dst_btmac, byte onoff, short interval, byte[] beacon_data){
        // Empty or null beacon data sends nothing. Otherwise the payload is on/off, 2-byte
        // interval and the data, sent with 113 (0x71).
        if (null == beacon_data || 0 == beacon_data.length ){
            return;
        }
        byte[] params = new byte[3+beacon_data.length];
        byte index = 0;
        params[index++] = onoff;
        Util.short2byte(interval,params,index);
        index += 2;
        System.arraycopy(beacon_data, 0, params, index, beacon_data.length);
        SendPacket(dst_btmac, 1, (short) 113, params, params.length, false, 0);
    }
    
    
    public void getMeshBeacon(byte[] dst_btmac, boolean bGroup, int group_id){
        SendPacket(dst_btmac, 1, (short) 114, null, 0, bGroup, group_id);
    }
    
    public void setMeshBeacon(byte[] dst_btmac, byte onoff, short interval, byte beacon_type_flags, byte[] axbx, byte[] beacon_key_data, byte key_index, boolean bGroup, int group_id){
        // The 200-byte buffer is larger than the 78 bytes sent.
        byte[] packet = new byte[200];
        int valid_len = 1;
        if (null != axbx && 0 != axbx.length) {
            // Key data must come in 4-byte blocks of at most 40 bytes, and the advertising data
            // may not exceed 31 bytes; otherwise nothing is sent.
            if (null == beacon_key_data || 0 != beacon_key_data.length%4 || 40 < beacon_key_data.length || 31 < axbx.length){
                return;
            }

            byte index = 0;
            packet[index++] = onoff;
            Util.short2byte(interval, packet, index);
            index += 2;
            packet[index++] = beacon_type_flags;
            // The advertising data is copied with its length in front, and the index then skips a
            // fixed 31 bytes whatever the real length. Header: 1+2+1+1+31+1+1 = 38 bytes.
            packet[index++] = (byte)axbx.length;
            System.arraycopy(axbx,0,packet,index,axbx.length);
            index += 31;
            packet[index++] = key_index;
            // Key count = key bytes / 4, so 40 bytes give 10 keys.
            packet[index++] = (byte)(beacon_key_data.length/4);
            System.arraycopy(beacon_key_data,0,packet,index,beacon_key_data.length);
            // fixed layout: 38 header bytes plus room for 40 key bytes
            valid_len = 78;
        } else {
            // without beacon data only the on/off byte is sent
            packet = new byte[1];
            packet[0] = onoff;
        }
        // 118 is 0x76, the mesh beacon set.
        SendPacket(dst_btmac, 1, (short) 118, packet, valid_len, bGroup, group_id);
    }

    
    
    
    /**
     * Channel commands use GenChannelControlPacket with channel 0. 833–835 are 0x341–0x343, the
     * on/off set family.
     */
    public void channelOnoffSet(byte onoff, byte sync, byte[] dst_btmac) {
        byte[] params = new byte[1];
        params[0] = onoff;
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 834;
        } else if (1 == sync) {
            packet_cmd = 833;
        } else if (2 == sync) {
            packet_cmd = 835;
        } else {
            return ;
        }
        SendChannelPacket((byte)0x00, (short)packet_cmd, params ,1, dst_btmac);
    }
    
    /**
     * The 4-byte delta uses 869–871 (0x365–0x367), the level delta family.
     */
    public void channelLevelDeltaSet(int delta_level, byte sync, byte[] dst_btmac){
        byte[] params = new byte[4];
        Util.int2byte(delta_level, params, 0);
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 870;
        } else if (1 == sync) {
            packet_cmd = 869;
        } else if (2 == sync) {
            packet_cmd = 871;
        } else {
            return ;
        }
        SendChannelPacket((byte)0x00, (short)packet_cmd, params ,4, dst_btmac);
    }
    
    /**
     * 926–928 are 0x39E–0x3A0, the same temperature delta opcodes ctlTemperatureDeltaSet uses.
     */
    public void channelTemperatureDeltaSet(int delta_temperature, byte sync, byte[] dst_btmac){
        byte[] params = new byte[4];
        Util.int2byte(delta_temperature, params, 0);
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 927;
        } else if (1 == sync) {
            packet_cmd = 926;
        } else if (2 == sync) {
            packet_cmd = 928;
        } else {
            return ;
        }
        SendChannelPacket((byte)0x00, (short)packet_cmd, params ,4, dst_btmac);
    }
    
    
    /**
     * Only a one-byte scene number is sent, with the 8-bit recall opcodes 779–781 (0x30B–0x30D),
     * whatever GROUP_SCENE_UINT16 says.
     */
    public void channelSceneRecall(byte scene_number, byte sync, byte[] dst_btmac) {
        byte[] params = new byte[1];
        params[0] = scene_number;
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 780;
        } else if (1 == sync) {
            packet_cmd = 779;
        } else if (2 == sync) {
            packet_cmd = 781;
        } else {
            return ;
        }
        SendChannelPacket((byte)0x00, (short)packet_cmd, params ,1, dst_btmac);
    }
    
    /**
     * The first argument becomes the channel byte of the packet; a null params array is sent with
     * length 0.
     */
    public void channelVendorSend(byte src_addr_type, short vendor_op, byte[] params, byte[] dst_btmac) {
        // vendor opcodes are sent with the top bit of the 16-bit opcode toggled
        SendChannelPacket(src_addr_type, (short) (vendor_op - 32768), params, null == params ? 0 : params.length, dst_btmac);
    }
    
    
    /*
     * Sends a unit control packet, or a groups control packet to group_id when bGroup is set.
     *
     * dstBtmac: 4-byte network address or 6-byte bt mac of the destination
     * src_id:   unit id put into the control packet
     * opTyp:    application layer command
     * packet:   payload
     * validLen: payload length
     */
    public void SendPacket(byte[] dstBtmac, int src_id, short opTyp, byte[] packet, int validLen, boolean bGroup, int group_id)
    {
        // Every packet buffer has the full 207 bytes; only btLen of them are handed to the send
        // API.
        byte[] btPacket = new byte[207];
        if ( !bGroup) {
            // A unicast destination must be 4 bytes (virtual) or 6 bytes (MAC); anything else,
            // including null, sends nothing.
            if (null == dstBtmac || (4 != dstBtmac.length && 6!= dstBtmac.length)) {
                return;
            }
            short btLen;
            // A 6-byte destination normally gets the phone's MAC as source (subType 2), taken from
            // MeshService.btMac via hexStringToBytesInv. A 4-byte destination, or a ping with
            // srcUseVirtualAddress set, uses MeshService.own_vAddr (subType 1).
            if (6 == dstBtmac.length && !srcUseVirtualAddress) {
                String mac_str = MeshService.getInstance().btMac;
                byte[] src_id_btmac = Util.hexStringToBytesInv(mac_str);
                btLen = GenUnitControlPacket(btPacket, src_id, (byte) 0x00, (byte) 0x02, src_id_btmac, opTyp, packet, (short) validLen);
            } else {
                btLen = GenUnitControlPacket(btPacket, src_id, (byte) 0x00, (byte) 0x01, MeshService.own_vAddr, opTyp, packet, (short) validLen);
            }
            // A btLen of 0 means GenUnitControlPacket found the packet too long, and nothing is
            // sent.
            if (btLen > 0) {
                if (6 == dstBtmac.length) { // dst_addr is a bt mac address
                    MeshService.getInstance().API_send_btmac_profile_data(dstBtmac, btPacket, btLen, (byte) 32);
                } else {                    // dst_addr is a network & unicast address
                    MeshService.getInstance().API_send_profile_data(dstBtmac, btPacket, btLen, (byte) 32);
                }
            }
        }else{
            // In group mode dstBtmac is not read at all. The single group id is wrapped in a list,
            // the packet is sent with the own virtual address as source, and src_id is dropped.
            List<Integer> group_id_list = new ArrayList<Integer>();
            group_id_list.add(group_id);
            GenGroupsControlPacket(group_id_list , (byte) 0x00, (byte)0x01, MeshService.own_vAddr, opTyp, packet, (short) validLen);
        }
    }

    
    
    /*
     * Sends a channel control packet to the broadcast address; without a destination
     * the own bt mac is used.
     */
    public void SendChannelPacket(byte src_addr_type, short op_typ, byte[] packet, int validLen, byte[] dstBtmac){
        byte[] btPacket = new byte[207];
        // Null is allowed and replaced by the own MAC; any non-null array that is not six bytes
        // sends nothing.
        if(null != dstBtmac && 6 != dstBtmac.length ){
            return;
        }
        short btLen;
        if(null == dstBtmac){
            String mac_str = MeshService.getInstance().btMac;
            dstBtmac = Util.hexStringToBytesInv(mac_str);
        }
        // Channel packets always go to MeshService.broadcast_addr, whichever MAC they name inside.
        btLen = GenChannelControlPacket(src_addr_type, btPacket, (byte) 0x00, dstBtmac, op_typ, packet, (short)validLen);
        if(btLen > 0){
            MeshService.getInstance().API_send_profile_data(MeshService.broadcast_addr, btPacket, btLen, (byte) 32);
        }
    }
    
    
    /**
     * Layout: mode byte (1 or 11), group count, ids, packet_type, source type, source address (4
     * bytes for type 1, 6 for type 2, none otherwise), 2-byte opcode, payload. Two 8-bit groups
     * with a virtual source and a 4-byte payload give 1+1+2+1+1+4+2+4 = 16 bytes, sent to
     * broadcast_addr.
     */
    public void GenGroupsControlPacket(List<Integer> group_id, byte packet_type, byte remote_addr_typ, byte[] remote_addr_btmac, short op_typ, byte[] packet, short validLen) {

        byte[] pkt = new byte[207];
        if (null == group_id) {
            PlLog.d("MeshFunc", "groups null");
            return;
        }
        short index = 0;
        if (MeshService.GROUP_SCENE_UINT16) {
            // 16-bit group ids
            pkt[index++] = 11;
            pkt[index++] = (byte)group_id.size();
            for (int i=0; i<group_id.size(); i++) {
                // Ids are narrowed to two bytes here and to one byte in 8-bit mode; the count is
                // also a single byte.
                Util.short2byte((short)group_id.get(i).intValue(), pkt, index);
                index += 2;
            }
        } else {
            // 8-bit group ids
            pkt[index++] = 1;
            pkt[index++] = (byte)group_id.size();
            for (int i=0; i<group_id.size(); i++) {
                pkt[index++] = group_id.get(i).byteValue();
            }
        }
        pkt[index++] = packet_type;

        pkt[index++] = remote_addr_typ;
        if (1 == remote_addr_typ) {
            System.arraycopy(remote_addr_btmac, 0, pkt, index, 4);
            index += 4;
        } else if (2 == remote_addr_typ) {
            System.arraycopy(remote_addr_btmac, 0, pkt, index, 6);
            index += 6;
        }
        Util.short2byte(op_typ, pkt, index);
        index += 2;
        // A packet that would pass 207 bytes is logged and dropped without sending anything.
        if ((index + validLen) > 207) {
            PlLog.d("MeshFunc", "GenGroupsControlPacket packet len too long "+(index + validLen));
            return;
        }
        if (validLen > 0) {
            System.arraycopy(packet, 0, pkt, index, validLen);
            index += validLen;
        }
        MeshService.getInstance().API_send_profile_data(MeshService.broadcast_addr,pkt,index,(byte) 32);

    }

    /**
     * Where a received message came from. unitIndex is the sending unit, addrType uses the
     * source-address codes (1–4), and addrData holds up to six address bytes, of which only four
     * are used for virtual addresses.
     */
    public static class PacketSource {
        public byte unitIndex;
        public byte addrType;
        public byte[] addrData = new byte[6];

        void print() {
            PlLog.d("MeshFunc", "PacketSource unit:" + unitIndex + ", addrType: " + addrType + ", " +
                    "addr:" + Util.byte2HexStr(addrData));
        }
    }


    /**
     * Writes a unit control header into data and returns its total length, or 0 if the packet
     * would be too long. Non-units layout: mode 0, 2-byte unit, appId, subType, address, 2-byte
     * opcode, payload. Subtype 1 with a 7-byte payload gives 1+2+1+1+4+2+7 = 18 bytes.
     */
    public short GenUnitControlPacket(byte[] data, int unit, byte appId, byte subType, byte[] addr, short opCode, byte[] payload, short payloadLen) {
        short i = 1;

        // Units mode replaces the 2-byte unit field with a count of 1 and one unit byte, and the
        // mode byte becomes 9.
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

        // A public-source packet with exactly 194 payload bytes is rewritten as mode 6: bytes
        // 0,appId,0, with no address, so i = 4. The header plus opcode is 6 bytes, and 6+194+7 =
        // 207 passes the check below. The normal 13-byte header would give 214.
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
            // Subtypes 3 and 4 add two zero bytes after the address.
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
        // Public-address subtypes (2 and 4) reserve 7 more bytes in the limit check, so their
        // payload must be 7 bytes shorter than with a virtual source.
        if(totalLen + ((2 == subType || 4 == subType) ? 7 : 0) > 207){
            PlLog.d("MeshFunc", "GenUnitControlPacket packet len too long " + totalLen);
            return 0;
        }
        if(payloadLen > 0) {
            System.arraycopy(payload, 0, data, i, payloadLen); i += payloadLen;
        }

        return (i);
    }


    /**
     * Fixed 13-byte header: mode 2, count 1, channel, appId, address type 2, 6-byte address,
     * 2-byte opcode, leaving at most 194 payload bytes. Returns the total length, or 0 if too
     * long.
     */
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


    /**
     * Shared prefix of the vendor ping formats; returns the index after what it consumed. First a
     * group-bitmap width, with groupLen bytes per unit, is read only if all units' bitmaps fit.
     * Then a length-prefixed device name, then 3-byte group-name version entries that go to
     * GroupNameManagement.
     */
    public short pingStatusPreHandler(PacketSource packetSource, short i, byte[] data, short totalLen, DeviceBean devsBean) {
        int groupLen = data[i++] & 0xff;

        //group belong
        if ((totalLen - i) >= devsBean.unitNum * groupLen) {
            for (int d = 0; d < devsBean.unitNum; d++) {
                DeviceBean.UnitInfo unit = devsBean.unitInfoList.get(d);

                byte[] groupByte = new byte [groupLen];
                System.arraycopy(data,i, groupByte,0, groupLen); i+=groupLen;
                unit.groupList.clear();
                // Bit g of a unit's bitmap marks group g; a 2-byte bitmap 0x05 0x80 gives groups
                // 0, 2 and 15.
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
        // nameLen is a signed byte, so only names of 1–127 bytes are read; a zero or negative
        // length reads nothing more.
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
        // Each group-name entry is a group id byte and a 2-byte name version. They are read only
        // when all groupNum entries fit in the remaining bytes.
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


    /**
     * Replaces any bean in MeshService's list with the same address string by the new one, stamps
     * it with gRxMeshID when that is non-empty, appends it and re-sorts the list. A null bean
     * skips this and only runs the all-online check below.
     */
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

        // Once the online count equals the device count, attribute fetching starts. A fingerprint
        // state of 2 is saved and moved to 3, so the save runs once per state change.
        if(MeshService.getInstance().getOnlineNum() == MeshService.getInstance().API_get_dev_num()){
            AttributesManagement.getInstance().start();
            if(2 == MeshService.getInstance().getFingerPrintState) {
                MeshCommon.getInstance().saveFingerPrint();
                MeshService.getInstance().getFingerPrintState = 3;
            }
        }
    }

    /**
     * Adds a sensor entry with the given property to a unit unless one with that property already
     * exists, so repeated pings do not create duplicates. New entries start off with sensitivity
     * 0; unitIndex must be valid in unitInfoList.
     */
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

    /**
     * Parser for pings with appId -3834. After the shared prefix it makes sure unit 0 has sensors
     * of properties 1 and 2. It then reads the lighting state, two sensor on/off bytes, and
     * optional ADC, threshold, mode, step time and second threshold fields, each only when enough
     * bytes remain.
     */
    public void pingStatusJ2Handler(PacketSource packetSource, short i, byte[] data, short totalLen, DeviceBean devsBean) {

        i = pingStatusPreHandler(packetSource, i, data, totalLen, devsBean);

        addInitSensor(devsBean, 0, (byte) 1);
        addInitSensor(devsBean, 0, (byte) 2);

        //lighting
        DeviceBean.UnitInfo unitItem = devsBean.unitInfoList.get(0);
        unitItem.functionId = Util.byte2short2int(data, i); i += 2;
        // Function 3 is followed by a 2-byte level, and function 4 by 6 bytes of CTL; a zero level
        // or lightness marks the unit off.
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

    /**
     * Parser for pings with appId -3835. After the shared prefix it reads a 16-byte UTF-8 key and
     * treats any remaining bytes as a version string. These bounds use data.length, not totalLen.
     */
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

    /**
     * Parser for pings with appId -3827. After the shared prefix, one byte selects the vendorData
     * label: 0, 1 and 2 have their own texts and any other value gets a fallback.
     */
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

    /**
     * Parses a 0x3 ping status into a new DeviceBean; rtt is measured from MeshService.startTime.
     * Sources of type 1 or 3 give the bean its 4-byte virtual address. The fixed header is 2-byte
     * appId, 2 version bytes, company, product, 6-byte address and the unit count.
     */
    public void pingStatusHandler(PacketSource packetSource, short i, byte[] data, short totalLen) {
        DeviceBean devsBean = new DeviceBean();
        devsBean.rtt = System.currentTimeMillis() - MeshService.startTime;
        if(1 == packetSource.addrType
                || 3 == packetSource.addrType){
            System.arraycopy(packetSource.addrData,0, devsBean.vAddr,0, 4);
        }

        // byte2short reads two bytes, and the post-increment plus the extra i++ advance the index
        // past both.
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

        // Three appId values are handed to vendor-specific parsers, which finish the bean and call
        // pingStatusAfterHandler themselves. Those beans are not marked online or printed here.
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

        // A zero bitmap width skips the function, name and group-name sections entirely; the bean
        // still goes online with only the header fields.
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

    /**
     * Reads the 15-byte basic TLV: appId(2), major, minor, company(2), product(2), 6-byte address
     * and unit count, 2+1+1+2+2+6+1 = 15. It rebuilds the unit list with that many empty units.
     * Shorter data is logged and ignored.
     */
    private void tlvBasic(DeviceBean devsBean, byte[] data) {
        if (null == data) {
            return;
        }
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


    /**
     * Per-unit status records, in the ping format: 2-byte function id followed by 1, 2 or 6 bytes.
     * For CTL and HSL the lightness is also copied into level. Parsing stops when units or bytes
     * run out.
     */
    private void tlvStatus(DeviceBean devsBean, byte[] data) {
        if (null == data) {
            return;
        }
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


    /**
     * Restore-state records. Level is 2 bytes, and CTL and HSL are 6 bytes, with the final two
     * bytes advanced at the bottom. Any other function id, including on/off, consumes only its
     * 2-byte id before the next unit.
     */
    private void tlvRestoreStatus(DeviceBean devsBean, byte[] data) {
        if (null == data) {
            return;
        }
        int i = 0;
        for (int d = 0; d < devsBean.unitNum && i < data.length; d++) {
            DeviceBean.UnitInfo unit = devsBean.unitInfoList.get(d);
            unit.restoreFunctionId = Util.byte2short(data, i) & 0xffff; i += 2;

            if(3 == unit.restoreFunctionId) {
                unit.restoreLevel = Util.byte2short2int(data, i);
            }
            else if(4 == unit.restoreFunctionId) {
                unit.restoreCtl.lightness = Util.byte2short2int(data, i); i+=2;
                unit.restoreCtl.temperature = Util.byte2short2int(data, i); i+=2;
                unit.restoreCtl.deltaUv = Util.byte2short2int(data, i);
            }
            else if(5 == unit.restoreFunctionId) {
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

    /**
     * Version-2 restore records: 2-byte function id, then on/off 1 byte, level 2+1, or CTL/HSL
     * 6+1. The trailing byte gives on/off, and the restore values are also copied into the current
     * state. Each branch stops when its record would run past the array.
     */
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
            // The current function id is overwritten with the restore one, so the CTL and HSL
            // branches below test the same value.
            unitInfo.functionId = unitInfo.restoreFunctionId;
            tlvIndex += 2;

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

    /**
     * Two bytes per unit: level-toggle direction then temperature-toggle direction, where 1 means
     * up. A unit whose two bytes do not both fit stops the loop.
     */
    private void tlvToggleStatus(DeviceBean bean, byte[] tlv) {
        if (null == tlv) {
            return;
        }
        int tlvIndex = 0;
        for (int unitIndex = 0; unitIndex < bean.unitNum && unitIndex < bean.unitInfoList.size(); unitIndex++) {
            if (tlvIndex + 2 > tlv.length) {
                break;
            }
            bean.unitInfoList.get(unitIndex).levelToggleUP = (1 == tlv[tlvIndex++]);
            bean.unitInfoList.get(unitIndex).temperatureToggleUP = (1 == tlv[tlvIndex++]);
        }
    }

    /**
     * One byte per unit for the hue toggle direction, where 1 means up.
     */
    private void tlvToggleStatusHue(DeviceBean bean, byte[] tlv) {
        if (null == tlv) {
            return;
        }
        int tlvIndex = 0;
        for (int unitIndex = 0; unitIndex < bean.unitNum && unitIndex < bean.unitInfoList.size(); unitIndex++) {
            if (tlvIndex >= tlv.length) {
                break;
            }
            bean.unitInfoList.get(unitIndex).hueToggleUP = (1 == tlv[tlvIndex++]);
            PlLog.d("MeshFunc", "hue toggle " + bean.getBtAddrStr() + " " + bean.unitInfoList.get(unitIndex).hueToggleUP);
        }
    }

    /**
     * One 2-byte scene id per unit, stored as sceneToggle.
     */
    private void tlvSceneToggleStatus(DeviceBean bean, byte[] tlv) {
        if (null == tlv) {
            return;
        }
        int tlvIndex = 0;
        for (int unitIndex = 0; unitIndex < bean.unitNum && unitIndex < bean.unitInfoList.size(); unitIndex++) {
            if (tlvIndex + 2 > tlv.length) {
                break;
            }
            bean.unitInfoList.get(unitIndex).sceneToggle = Util.byte2short(tlv, tlvIndex);
            tlvIndex += 2;
        }
    }

    /**
     * The first byte is the bitmap width per unit, and the length must be exactly unitNum * width
     * + 1. Two units with width 4 need 9 bytes; anything else is logged and ignored.
     */
    private void tlvGroup(DeviceBean bean, byte[] tlv) {
        if (null == tlv || 0 == tlv.length) {
            return;
        }
        int groupLen = tlv[0];
        int tlvIndex = 1;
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
                if ((group[index / 8] & (1 << (index % 8))) != 0) {
                    unitInfo.groupList.add(index);
                }
            }
        }
    }

    /**
     * Per unit, a count byte followed by that many 1-byte group ids. A count of 0 leaves the
     * unit's existing list as it is, and a list that would run past the data stops parsing.
     */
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
            if (0 != groupNum) {
                DeviceBean.UnitInfo unitInfo = bean.unitInfoList.get(unitIndex);
                unitInfo.groupList.clear();
                for (int groupIndex = 0; groupIndex < groupNum; groupIndex++) {
                    // Masking keeps ids 128–255 positive.
                    int groupId = tlv[tlvIndex++] & 0xff;    //for uint8_t 128~255
                    unitInfo.groupList.add(groupId);
                }
            }
        }
    }

    /**
     * The same layout with 2-byte group ids, so a count of n needs 2n bytes after the count.
     */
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
        // The bytes are copied into a new array; null or empty data leaves the previous value in
        // place.
        if (null != tlv && 0 != tlv.length) {
            bean.vendorBusiness = new byte[tlv.length];
            System.arraycopy(tlv, 0, bean.vendorBusiness, 0, tlv.length);
        }
    }

    /**
     * A count byte and 3-byte entries (group id, 2-byte name version); the length must be exactly
     * 3n+1. Each entry is checked against GroupNameManagement under the device's virtual and MAC
     * addresses.
     */
    private void tlvGroupNameVer(DeviceBean bean, byte[] tlv) {
        if (null == tlv || 0 == tlv.length) {
            return;
        }
        int tlvIndex = 0;
        int groupNum = tlv[tlvIndex++];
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

    /**
     * Four bytes per sensor: property, on/off, 2-byte sensitivity, all applied to unit 0. A length
     * that is not a multiple of 4 is logged, and the trailing bytes are ignored.
     */
    private void tlvSensor(DeviceBean bean, byte[] tlv) {
        if (null == tlv) {
            return;
        }
        if (0 != tlv.length % 4) {
            PlLog.e("MeshFunc", "tlvSensor len err " + tlv.length);
        }
        int tlvIndex = 0;
        for (int index = 0; index < tlv.length / 4; index++) {
            int property = tlv[tlvIndex++];
            boolean onoff = (0 != tlv[tlvIndex++]);
            int sensitivity = (Util.byte2short(tlv, tlvIndex) & 0xffff);
            tlvIndex += 2;

            // Creating the entry first lets the setters find a sensor with this property.
            addInitSensor(bean, 0, (byte) property);
            bean.setSensorOnoff((byte) property, 0, onoff);
            bean.setSensorSensitivity((byte) property, 0, sensitivity);
        }
    }

    /**
     * Per unit, a length byte and that many UTF-8 bytes. A negative or overlong length stops
     * parsing.
     */
    private void tlvUnitName(DeviceBean bean, byte[] tlv) {
        if (null == tlv) {
            return;
        }
        int tlvIndex = 0;
        for (int unitIndex = 0; unitIndex < bean.unitNum && unitIndex < bean.unitInfoList.size(); unitIndex++) {
            if (tlvIndex >= tlv.length) {
                break;
            }
            int byteNum = tlv[tlvIndex++];
            if (0 > byteNum || tlvIndex + byteNum > tlv.length) {
                break;
            }
            bean.unitInfoList.get(unitIndex).name = Util.FromUtf8(tlv, tlvIndex, tlvIndex+byteNum);
            tlvIndex += byteNum;
            PlLog.w("MeshFunc", "unit " + unitIndex + ", name: " + bean.unitInfoList.get(unitIndex).name);
        }
    }

    /**
     * Copies one TLV value out of packetData and dispatches it on its type byte. A zero length
     * leaves tlv null, which the helpers treat as absent.
     */
    private void tlvHandler(DeviceBean bean, byte type, short tlvData, byte[] packetData, int length) {
        byte[] tlv = null;
        if (0 < length) {
            tlv = new byte[length];
            System.arraycopy(packetData, tlvData, tlv, 0, length);
        }

        // The case values are the PING_STATUS_TYPE codes: 0 basic, 1 status, 2 name, 3 group
        // bitmap, 4 group name versions, 5 sensors, 6 unit names, 7 and 0x11 group lists, 8 and
        // 0x13 restore, 9, 10 and 0x14 toggles, 12 storage, 13 profile version, 14 original
        // address, 0x10 deleted, 0x12 vendor data.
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
                // A storage TLV marks the bean as supporting storage before StorageRx sees the
                // data.
                bean.supportStorage = true;
                StorageRx.getInstance().pingHandler(bean, tlv, "");
                break;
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
                // Unknown types go to the application callback when one is registered, and are
                // only logged otherwise.
                if (null != MeshService.getInstance().mCallback) {
                    MeshService.getInstance().mCallback.onPingStatusVendorHandler(bean, type, (short) 0, tlv, length);
                }
                else {
                    PlLog.d("MeshFunc", "vendor: " + Util.byte2HexStr(packetData, tlvData, tlvData + length));
                }
                break;
        }
    }

    /**
     * Handles one TLV of a low-power ping. The basic type needs 10 bytes and takes the MAC from
     * the packet source, not the payload. The storage type is passed on only once a MAC is known,
     * so the basic TLV must come first.
     */
    private void tlvLpHandler(DeviceBean bean, PacketSource source, byte type, short tlvData, byte[] packetData, int length) {
        byte[] tlv = new byte[length];
        System.arraycopy(packetData, tlvData, tlv, 0, length);

        switch (type) {
            case 0:
                if (10 <= length) {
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
                if (bean.btAddrStr.length() > 0) {
                    StorageRx.getInstance().pingHandler(null, tlv, bean.btAddrStr);
                }
                break;
            default:
                PlLog.d("MeshFunc", "lp ping status default: " + Util.byte2HexStr(tlv));
                break;
        }
    }

    /**
     * Parses a 0x4 TLV ping. Each record is a length byte that counts the type, a type byte and
     * length-1 value bytes. Parsing stops at a zero length or a record that would pass the end.
     * Bytes 03 0D 01 02, for example, form a 2-byte profile-version TLV.
     */
    public void pingStatusTlvHandler(final PacketSource source, short dataIndex, byte[] packetData, short packetEnd) {
        DeviceBean bean = new DeviceBean();
        bean.rtt = System.currentTimeMillis() - MeshService.startTime;
        if (1 == source.addrType || 3 == source.addrType) {
            //set virtual address
            System.arraycopy(source.addrData, 0, bean.vAddr, 0, 4);
        }

        //parse ping response
        while (packetEnd - dataIndex >= 2/*len and type*/) {
            short len = (short)(packetData[dataIndex++] & 0xff);
            byte type = packetData[dataIndex++];
            if (0 == len || dataIndex + len - 1 > Math.min(packetEnd, packetData.length)) {
                break;
            }
            tlvHandler(bean, type, dataIndex, packetData, len - 1);
            dataIndex += len - 1;
        }

        bean.online = true;
        bean.print();

        // A bean whose appId, company and product are all zero had no basic TLV. It is logged and
        // dropped without touching the device list.
        if (0 == bean.appId) {
            if (0 == bean.companyId && 0 == bean.productId) {
                PlLog.e("MeshFunc", "basic not get, " + Util.byte2HexStr(packetData, dataIndex, packetEnd+dataIndex));
                return;
            }
        }

        pingStatusAfterHandler(bean);
    }

    /**
     * Parses a low-power ping reply into a temporary bean and reports it through
     * onLowPowerDeviceFound, with every numeric field masked to unsigned. The bean is never added
     * to the device list.
     */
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
            MeshService.getInstance().mCallback.onLowPowerDeviceFound(bean.btAddrStr, bean.appId & 0xffff, bean.versionMajor & 0xff, bean.versionMinor & 0xff, bean.companyId & 0xffff, bean.productId & 0xffff, bean.appearance & 0xffff, bean.profileVer & 0xffff);
        }
    }

    /**
     * 解析Sensor Data,每组数据单个LTV结构，若存在多组数据则多个LTV结构
     */
    public void sensorDataTlvHandler(PacketSource source, byte[] packetData) {
        // Each record is length (counting the type), type and value. Types 1 and 2 are passed to
        // onSensorDataReceived, and other types are skipped. mCallback is not checked here;
        // FuncMsgHandler only calls this when it is set.
        int dataIndex = 0;
        while (packetData.length - dataIndex >= 3/*len, type and data*/) {
            int len = packetData[dataIndex++] & 0xff;
            byte type = packetData[dataIndex++];
            if (0 == len || dataIndex + len - 1 > packetData.length) {
                break;
            }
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
        // At least status plus the scene id must remain: 2 bytes in 8-bit mode, 3 in 16-bit mode.
        // packetEnd is then clamped to the array length.
        if (Math.min(packetEnd, packetData.length) - dataIndex < (MeshService.GROUP_SCENE_UINT16 ? 3 : 2)) {
            PlLog.e("MeshFunc", "scene status len err " + packetData.length);
            return;
        }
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
        // Unit state changes only for status 0 and a valid unit index. More than 2 bytes after the
        // id mean a function id and state follow, and a zero level or lightness keeps the stored
        // value while marking the unit off.
        if (0 == status && null != bean && 0 <= source.unitIndex && bean.unitInfoList.size() > source.unitIndex) {
            bean.unitInfoList.get(source.unitIndex).sceneToggle = sceneId;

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

        // The application is told about every scene status except those with source type 0,
        // including non-zero status codes.
        if (null != MeshService.getInstance().mCallback) {
            if (0 != source.addrType) {
                MeshService.getInstance().mCallback.onSceneRecallStatus(source.addrType, source.addrData, source.unitIndex, (byte) status, sceneId);
            }
        }
    }

    /**
     * 16-bit scene register reply: status, reset flag, count, then 3-byte groups holding two
     * 12-bit ids. 0x12 0x34 0x56 gives 0x123 and 0x456. The second id is added only while fewer
     * than count ids are collected, so an odd count ignores the last half.
     */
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
                int firstSceneId = (packetData[dataIndex] << 4) | ((packetData[dataIndex + 1] >> 4) & 0xf);
                int secondSceneId = (packetData[dataIndex + 2] & 0xff) | ((packetData[dataIndex + 1] << 8) & 0xf00);
                sceneIdList.add(firstSceneId & 0xfff);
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

    /**
     * One 14-byte history record: 6-byte address, 2-byte opcode, 2-byte value and 4-byte UTC time.
     */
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

    /**
     * One 16-byte schedule list entry: on/off, type, weekday mask, hour, minute, target type,
     * 7-byte target, action, action parameter and transition time.
     */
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

    /**
     * One 13-byte motion active limit entry: type, 2-byte lux limit, 6-byte address, and start and
     * end hour and minute.
     */
    public static class MotionActiveLimit {
        public int type;
        public int luxLimit;
        public byte[] mac = new byte[6];
        public int startHour;
        public int startMinute;
        public int endHour;
        public int endMinute;
    }

    /**
     * Decoded debug reply: device address, reboot flag, up to five disconnection records and up to
     * three virtual-address records.
     */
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

    /**
     * Dispatches one unit message whose 2-byte opcode sits at start. The device is looked up by
     * virtual address (source types 1, 3) or MAC (2, 4). After the switch, every non-vendor opcode
     * is also passed to UploadStatus or HandleStatus with macAddr and segInfo, except cases that
     * return early.
     */
    public void FuncMsgHandler (MeshFunc.PacketSource addr, short start, byte[] data, short end, boolean isUnickPayload, short segInfo, String macAddr) {
        byte[] parameter;
        int len = end - start;
        // At least the two opcode bytes must be present; parameter is a copy of the rest and stays
        // null when nothing follows.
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
                // Composition reply: 2-byte appearance, unit count, then per unit a function count
                // and 2-byte function ids. For units beyond the bean's list no bytes are consumed.
                // The device is then queued in AttributesManagement.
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
                // 8-bit group reply: exactly 32 bytes, 256 bits, where bit i means group i. A
                // first byte of 0x03 puts the unit in groups 0 and 1.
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

            // Result, 1-byte group id and 2-byte unit mask. Units whose bit is set gain the group
            // if missing, and all other units lose it. Mask 0x0001 on a 2-unit device adds the
            // group to unit 0 and removes it from unit 1.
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

            // Exit, delete, reboot and mesh-change statuses carry one status byte and are reported
            // only when the source type is non-zero.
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

            // Result byte followed by the UTF-8 mesh name, which runs to end.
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

            // Lightness range (0x4F) and on/off level range (0x35A) share this layout: result,
            // 2-byte min, 2-byte max. With fewer than 4 bytes after the result nothing is
            // reported.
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
                // After the result byte the rest must be a multiple of 7; otherwise it is logged
                // and the application is not called.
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

            // Result, unit index and the UTF-8 name. The name is stored only when it is non-empty
            // and the index is below the device's unit count.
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
                // The first byte is skipped, and the 8-byte entries are only logged.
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

            // Storage commands are passed to StorageRx. Status and output replies need either a
            // known device or a public source address, and otherwise nothing is done.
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

            // Reported only when at least 7 bytes arrive: a status byte and the 6-byte address.
            case 112:
                if (MeshService.getInstance().mCallback!=null && null != parameter && 7 <= parameter.length) {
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
                // The payload must be a whole number of 14-byte records; 28 bytes give two
                // records. Any other length drops the reply.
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
                // 16-bit group reply: a count below 16 and at least 33 bytes, which is 1 count
                // byte plus room for 16 two-byte ids. The unit's list is replaced by the count
                // ids.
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

            // The 16-bit form of the group-by-id status: a 2-byte group id, with the same mask
            // rule as the 8-bit case.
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
                // The reply must exceed 17 bytes. Byte 0 is a return code and byte 1 the value
                // length, which must fit in what follows; a zero length clears vendorBusiness.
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
                // The debug reply is parsed only at exactly 114 bytes. The layout is 6 device + 1
                // reboot + 1 count + a fixed 65-byte block of five 13-byte disconnection records +
                // 1 count + 40 bytes, which hold at most three virtual-address records.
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
                    // Each virtual-address record uses 8 of its 13 bytes, so 40 bytes allow
                    // records at offsets 0, 13 and 26.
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
                // The 8-bit scene register reply is a status byte and, for status 0, a 256-bit
                // bitmap where bit i means scene i.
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

            // Plain store (0x305) and store-with-parameter (0x321) statuses share this layout:
            // result byte and 1-byte scene index.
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
                // When getlibCaclStatus is false and the device is known, the scene status goes to
                // UploadStatus with the source unit as a one-bit mask instead of being parsed
                // here. The forwarding after the switch then runs as well.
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
                // Byte 0 is a status. With status 0 and at least 5 bytes, the callback gets the
                // scene id byte, a 2-byte value and the rest; a non-zero status passes only the
                // id.
                if(MeshService.getInstance().mCallback != null && null != parameter && 2 <= parameter.length)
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
                // On/off status: with the new status library and a known device it is only
                // forwarded. Otherwise the unit's on/off is set and its recalled scene cleared to
                // -1. If more than two bytes follow, a function id and state update level, CTL or
                // HSL, and lightness changes only when on/off is 1.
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
                // A transition time is reported only when four bytes follow the status; otherwise
                // 0 is passed.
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
                // A zero level marks the unit off but keeps the previous level. For appId -3834 a
                // trailing byte is stored as the autoMode vendor value.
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
                // CTL status is three 2-byte values. A zero lightness marks the unit off and keeps
                // the stored one, and level mirrors the lightness.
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
                // HSL status uses the same rules with lightness, hue and saturation.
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
                // Sensor setting status: result, type, on/off, 2-byte sensitivity, then an
                // optional 16-byte cadence block (4-byte period and six 2-byte values). The
                // cadence object is still passed, with its defaults, when the block is absent.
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
                // Needs at least 20 bytes: two single bytes, then nine 2-byte values, all masked
                // unsigned except the one at offset 4.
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
                // Parsed only at exactly 132 bytes: result, count, and entries of 13 bytes, so 2 +
                // 10*13 = 132.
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
                    // A one-byte reply carries only the status. From nine bytes on, the fields are
                    // 2-byte year, month (passed on plus one), day, hour, minute, second and
                    // another byte; the zone byte needs 10 bytes and the 4-byte value at offset 10
                    // needs 14.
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
                    // A time-sync request from a known device is answered by sending the phone's
                    // current time and time zone to its virtual address.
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
                // Both schedule lists are exactly ten 16-byte entries; onScheduleList gets 0 for
                // 0x4C8 and 1 for the second list.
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
                // A status with nothing after it is reported with zeros, and the return skips the
                // status forwarding at the end of this method.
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
                // Astro register status: status, count, then 11-byte entries (index, 2-byte
                // offset, 2-byte function, 6 bytes). Entries that do not fully fit are skipped. A
                // bare status returns early with a null list.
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
                // Day/night status must be exactly 13 bytes: status plus six 2-byte values.
                if (null != parameter && 13 == parameter.length && null != MeshService.getInstance().mCallback) {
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
                // Dynamic status must be exactly 15 bytes: three bytes plus six 2-byte values.
                if (null != parameter && 15 == parameter.length && null != MeshService.getInstance().mCallback) {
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
                // Zero or one byte after the status is reported as target type 1 with no data.
                // Eight or more give a type byte and seven data bytes, and two to seven bytes
                // report nothing.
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
                // The IP settings reply needs at least 12 bytes and the current-IP reply at least
                // 14; both are passed on unparsed.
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

            // 0x641 is the 16-bit scene register reply, parsed from the opcode's end to the end of
            // the array.
            case 1601: {
                sceneRegU16Handler(addr, Arrays.copyOfRange(data, start, data.length));
            }break;

            // 16-bit store statuses (plain and with parameter) carry a 2-byte scene id instead of
            // a 1-byte index.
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

        // Runs for every non-vendor opcode that reaches the end of the switch, including unknown
        // ones, so the status library sees all unit traffic.
        if(!MeshService.getInstance().getlibCaclStatus()){
            UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(macAddr, segInfo, isUnickPayload, opcode, parameter);
        }
        else {
            HandleStatus.getInstance().recvNoGroupCmdFromOtherDevice(macAddr, segInfo, isUnickPayload, opcode, parameter);
        }
     }

    /**
     * Formats Unix seconds with the default time zone; 0 gives 1970-01-01 00:00:00 on a UTC
     * device.
     */
    public String timeStamp2Date(long timestamp) {
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String date = sdf.format(new Date(timestamp * 1000L));

        return date;
    }

    /**
     * Parses a one-command-to-many-targets TLV payload. It reads the source TLV, an optional lux
     * TLV and the data TLV holding the command, then destination TLVs that each feed the same
     * command to FuncMsgHandler or GroupMsgHandler.
     */
    public void oneCmdMultiDevicesHandler(byte[] payload, boolean isNetwork) {

        PacketSource packetSrc = new PacketSource();

        PlLog.d("MeshFunc", "oneCmdMultiDevicesHandler " + Util.byte2HexStr(payload));

        int offset = 0;

        if (payload.length < 2) {
            return;
        }

        // source TLV (type 0): unit index, address type, address
        int len = payload[offset] & 0xff;
        offset++;
        byte srcType = payload[offset];
        offset++;
        // The source TLV must have type 0 and length at least 3 (type, unit, address type). It
        // carries len-3 address bytes, capped at six: 07 00 00 01 aa bb cc dd gives unit 0, type 1
        // and a 4-byte address.
        if (srcType != 0 || len < 3 || (payload.length - offset) < (len - 1)) {
            PlLog.d("MeshFunc",
                    "CONTROL_MODE_TLV_TYPE_SRC err type " + srcType + ", len " + len);
            return;
        }

        packetSrc.unitIndex = payload[offset];
        offset++;
        packetSrc.addrType = payload[offset];
        offset++;
        for (int i = 0; i < (len - 3); i++) {
            if (packetSrc.addrData.length <= i) {
                break;
            }
            packetSrc.addrData[i] = payload[offset];
            offset++;
        }

        PlLog.d("MeshFunc", "src " + packetSrc.unitIndex + ", " + packetSrc.addrType + ", " +
                Util.byte2HexStr(packetSrc.addrData));


        // data TLV (type 1) - cmd
        if ((payload.length - offset) < 2) {
            PlLog.d("MeshFunc",
                    "CONTROL_MODE_TLV_TYPE_DATA err len " + (payload.length - offset));
            return;
        }
        len = payload[offset] & 0xff;
        offset++;
        byte dataType = payload[offset];
        offset++;
        if (6 == dataType) {
            // a lux TLV (type 6) may come before the data TLV
            if ((len < 3) || ((payload.length - offset) < (len + 1))) {
                PlLog.d("MeshFunc",
                        "CONTROL_MODE_TLV_TYPE_LUX err len " + len);
                return;
            }
            int lux;
            lux = Util.byte2short(payload, offset);
            PlLog.d("MeshFunc", "lux " + lux);
            offset += len - 1;

            len = payload[offset] & 0xff;
            offset++;
            dataType = payload[offset];
            offset++;
        }


        // The data TLV must have type 1 and hold at least one byte after its type.
        if ((1 != dataType) || (2 > len) || ((payload.length - offset) < (len - 1))) {
            PlLog.d("MeshFunc",
                    "CONTROL_MODE_TLV_TYPE_DATA err len " + len);
            return;
        }

        byte[] cmd = Arrays.copyOfRange(payload, offset, offset + len - 1);
        offset += len - 1;

        PlLog.d("MeshFunc", "cmd " + Util.byte2HexStr(cmd));

        // these commands are also handled without a destination address
        if ((cmd.length >= 2) && ((Util.byte2short(cmd, 0) == 836)
                || (Util.byte2short(cmd, 0) == 868)
                || (Util.byte2short(cmd, 0) == 916)
                || (Util.byte2short(cmd, 0) == 980)
                || (Util.byte2short(cmd, 0) == 782)
                ))
        {
            FuncMsgHandler(packetSrc, (short) 0, cmd, (short) cmd.length, false,
                    (short) 0, "");
        }

        // once a broadcast address has been seen, later destinations are flagged as broadcast too
        boolean isBroadcast = false;
        // Each remaining TLV needs at least a length, a type and one byte, and one that does not
        // fit ends parsing.
        while ((payload.length - offset) >= 3) {
            // destination TLV
            len = payload[offset] & 0xff;
            offset++;
            if ((payload.length - offset) < len) {
                return;
            }
            dataType = payload[offset];
            offset++;
            if (2 == dataType) {
                // entries of 6-byte address + 2-byte module mask
                if ((len - 1) % 8 == 0) {
                    for (int i = 0; i < (len - 1) / 8; i++) {

                        if (Util.byte_equal(MeshService.broadcast_mac_addr, payload, offset + i * 8, 6)) {
                            isBroadcast = true;
                        }
                        FuncMsgHandler(packetSrc, (short) 0, cmd, (short) cmd.length, isBroadcast,
                                Util.byte2short(payload, offset + i * 8 + 6),
                                Util.byte2BtAddr(payload, offset + i * 8, offset + i * 8 + 6));
                    }
                }
            } else if (3 == dataType) {   // one cmd multi groups
                List<Integer> mesh_groups = new ArrayList<Integer>();
                for (int i = 0; i < (len - 1); i++) {
                    mesh_groups.add(payload[offset + i] & 0xFF);
                }
                PlLog.d("MeshFunc", "one cmd multi groups: " + mesh_groups.toString());
                GroupMsgHandler(packetSrc, mesh_groups,
                        (short) 0, cmd, (short) cmd.length);
            } else if (13 == dataType) {  // one cmd multi groups, uint16

                List<Integer> mesh_groups = new ArrayList<Integer>();
                for (int i = 0; i < (len - 1) / 2; i++) {
                    mesh_groups.add(Util.byte2short2int(payload, offset + i * 2));
                }
                PlLog.d("MeshFunc", "one cmd multi groups uint16: " + mesh_groups.toString());
                GroupMsgHandler(packetSrc, mesh_groups,
                        (short) 0, cmd, (short) cmd.length);
            } else if (8 == dataType) {
                if ((len - 1) % 2 == 0) {
                    for (int i = 0; i < (len - 1) / 2; i++) {
                        int index = offset + i * 2;
                        PlLog.d("MeshFunc", "[" + (payload[index] & 0xFF) + "] onoff: " + (payload[index + 1] & 0xFF));
                    }
                }
            } else if (9 == dataType) {

                if (3 == len && MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onKeyAction(packetSrc.addrType,
                            packetSrc.addrData,
                            payload[offset],
                            payload[offset + 1]);
                }
            }

            // The length counts the type byte, so the value is len-1 bytes long.
            offset += (len - 1);
        }
    }

    /**
     * Parses a payload where each TLV pairs its own command with one target. Type 4 is a device:
     * 6-byte address, 2-byte mask, then the command. Types 5 and 14 are one group (1 or 2 bytes)
     * followed by the command. Types 8 and 9 are handled as in oneCmdMultiDevicesHandler.
     */
    public void multiCmdMultiDevicesHandler(byte[] payload, boolean isNetwork) {

        PacketSource packetSrc = new PacketSource();

        PlLog.d("MeshFunc", "multiCmdMultiDevicesHandler " + Util.byte2HexStr(payload));

        int offset = 0;

        if (payload.length < 2) {
            return;
        }

        // source TLV (type 0): unit index, address type, address
        int len = payload[offset] & 0xff;
        offset++;
        byte srcType = payload[offset];
        offset++;
        if (srcType != 0 || len < 3 || (payload.length - offset) < (len - 1)) {
            PlLog.d("MeshFunc",
                    "CONTROL_MODE_TLV_TYPE_SRC err type " + srcType + ", len " + len);
            return;
        }

        packetSrc.unitIndex = payload[offset];
        offset++;
        packetSrc.addrType = payload[offset];
        offset++;
        for (int i = 0; i < (len - 3); i++) {
            if (packetSrc.addrData.length <= i) {
                break;
            }
            packetSrc.addrData[i] = payload[offset];
            offset++;
        }

        PlLog.d("MeshFunc", "src " + packetSrc.unitIndex + ", " + packetSrc.addrType + ", " +
                Util.byte2HexStr(packetSrc.addrData));

        boolean isBroadcast;
        while ((payload.length - offset) >= 3) {
            // cmd + destination TLV
            len = payload[offset] & 0xff;
            offset++;
            if ((payload.length - offset) < len) {
                return;
            }

            byte dataType = payload[offset];
            offset++;

            if (4 == dataType) {

                // A device TLV needs len of at least 10: type, 8 address/mask bytes and at least
                // one command byte.
                if (len >= 10) {
                    isBroadcast = Util.byte_equal(MeshService.broadcast_mac_addr, payload, offset, 6);
                    byte[] cmd = Arrays.copyOfRange(payload, offset + 8, len + offset - 1);

                    // message ids 1132 ~ 1137 are reported as sensor data
                    if (MeshService.getInstance().mCallback != null && cmd.length >= 2 && Util.byte2short(cmd, 0) >= 1132 && Util.byte2short(cmd, 0) <= 1137) {
                        MeshService.getInstance().mCallback.onSensorDataReceived(packetSrc.addrType,
                                packetSrc.addrData, (byte) 1,
                                new byte[]{(byte) 1});

                        return;
                    }
                    if (cmd.length >= 2) {
                        short msg_id = Util.byte2short(cmd, 0);
                        short module_mask = Util.byte2short(payload, offset + 6);

                        // For status commands the source unit is the lowest set bit of the mask;
                        // mask 0x0006 gives unit 1. An empty mask ends parsing.
                        if ((msg_id == 836)
                                || (msg_id == 868)
                                || (msg_id == 916)
                                || (msg_id == 980)
                                || (msg_id == 782)) {
                            // the unit index is the lowest bit set in the module mask
                            byte unit_index = -1;
                            for (int i = 0; i < 16; i++) {
                                if (Util.isBitSet(module_mask, i)) {
                                    unit_index = (byte) i;
                                    break;
                                }
                            }

                            if (-1 == unit_index) {
                                return;
                            }

                            packetSrc.unitIndex = unit_index;
                        }
                    }

                    FuncMsgHandler(packetSrc, (short) 0, cmd, (short) cmd.length, isBroadcast,
                            Util.byte2short(payload, offset + 6),
                            Util.byte2BtAddr(payload, offset, offset + 6));

                    PlLog.d("MeshFunc", "multi cmd multi devices: "
                            + Util.byte2BtAddr(payload, offset, offset + 6) + "," +
                            +Util.byte2short(payload, offset + 6) + ", " +
                            Util.byte2HexStr(cmd));
                }
            } else if (5 == dataType && len >= 2) {        // multi cmd multi groups
                List<Integer> mesh_groups = new ArrayList<Integer>();

                mesh_groups.add(payload[offset] & 0xFF);
                byte[] cmd = Arrays.copyOfRange(payload, offset + 1, len + offset - 1);

                // message ids 1132 ~ 1137 are reported as sensor data
                if (MeshService.getInstance().mCallback != null && cmd.length >= 2 && Util.byte2short(cmd, 0) >= 1132 && Util.byte2short(cmd, 0) <= 1137) {
                    MeshService.getInstance().mCallback.onSensorDataReceived(packetSrc.addrType,
                            packetSrc.addrData, (byte) 1,
                            new byte[]{(byte) 1});

                    return;
                }
                PlLog.d("MeshFunc", cmd.length + ", multi cmd multi groups: " + mesh_groups.toString()
                        + ", " + Util.byte2HexStr(cmd));

                GroupMsgHandler(packetSrc, mesh_groups,
                        (short) 0, cmd, (short) cmd.length);
            } else if (14 == dataType && len >= 4) {        // multi cmd multi groups, uint16

                List<Integer> mesh_groups = new ArrayList<Integer>();

                mesh_groups.add(Util.byte2short2int(payload, offset));
                byte[] cmd = Arrays.copyOfRange(payload, offset + 2, len + offset - 1);

                // message ids 1132 ~ 1137 are reported as sensor data
                if (MeshService.getInstance().mCallback != null && cmd.length >= 2 && Util.byte2short(cmd, 0) >= 1132 && Util.byte2short(cmd, 0) <= 1137) {
                    MeshService.getInstance().mCallback.onSensorDataReceived(packetSrc.addrType,
                            packetSrc.addrData, (byte) 1,
                            new byte[]{(byte) 1});

                    return;
                }

                PlLog.d("MeshFunc", cmd.length + ", multi cmd multi groups: " + mesh_groups.toString()
                        + ", " + Util.byte2HexStr(cmd));

                GroupMsgHandler(packetSrc, mesh_groups,
                        (short) 0, cmd, (short) cmd.length);
            } else if (8 == dataType) {
                if ((len - 1) % 2 == 0) {
                    for (int i = 0; i < (len - 1) / 2; i++) {
                        int index = offset + i * 2;
                        PlLog.d("MeshFunc", "[" + (payload[index] & 0xFF) + "] onoff: " + (payload[index + 1] & 0xFF));
                    }
                }
            } else if (9 == dataType) {

                if (3 == len && MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onKeyAction(packetSrc.addrType,
                            packetSrc.addrData,
                            payload[offset],
                            payload[offset + 1]);
                }
            }

            offset += (len - 1);
        }
    }


    /**
     * Detects a unit control packet addressed to another device and handles its set commands
     * directly. The layout checked is the one GenUnitControlPacket writes: mode 0, 2-byte unit
     * field, app id, subType 2 or 4, 6-byte MAC, optional 2 bytes, opcode. Returns true only when
     * FuncMsgHandler ran.
     */
    public boolean checkSingeMacControl(byte[] payload, short len, short offset, String src_bt_addr) {
        PacketSource packetSrc = new PacketSource();

        // At least 13 bytes must follow offset: 1+2+1+1+6 header bytes plus the 2-byte opcode.
        if (offset < 0 || (payload.length - offset) < 13) {
            return false;
        }

        // source TLV
        if (payload[offset] == 0) {
            offset++;
            short module_mask = Util.byte2short(payload, offset);
            offset += 2;
            offset++;
            packetSrc.addrType = payload[offset];
            if (2 != packetSrc.addrType && 4 != packetSrc.addrType) {
                return false;
            }
            offset++;

            System.arraycopy(payload, offset, packetSrc.addrData, 0, 6);
            offset += 6;

            // address type 4 is followed by two more bytes
            if (4 == packetSrc.addrType) {
                offset += 2;
            }

            if ((payload.length - offset) < 2) {
                return false;
            }

            short msg_id = Util.byte2short(payload, offset);

            // Only the unacked on/off, on/off-with-auto, level, CTL and HSL sets (0x342, 0x349,
            // 0x362, 0x392, 0x3D2) are handled this way, with the 2-byte unit field passed as
            // segInfo.
            if ((msg_id == 834) || (msg_id == 841)
                    || (msg_id == 866)
                    || (msg_id == 914)
                    || (msg_id == 978)) {
                FuncMsgHandler(packetSrc, offset, payload, len, false,
                        module_mask, src_bt_addr);
                return true;
            }
        }
        return false;
    }
    /**
     * Entry point for received profile data. For opcode 1 a MAC is read from bytes 6–11 and byte
     * 12 must be 32; other opcodes start at byte 6. The control-mode byte then chooses unit,
     * group, channel, TLV or short parsing.
     */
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

            // A broadcast MAC falls through unchanged, and the phone's own MAC clears isExtCmd
            // before normal parsing.
            if(btMac.equals("FF:FF:FF:FF:FF:FF")) // broadcast btAddr
            {
            }
            else if(btMac.equals(MeshService.getInstance().btMac)) // if btmac equals current device btMac
            {
                isExtCmd = false;
            }
            else // other btMac
            {
                // For another device's MAC, handled set commands end here. Devices already in the
                // list are ignored, and for unknown ones only sensor data (1116) from a public
                // source reaches the application; every other case returns.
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
                        if(1116 == opcodeRaw && null != MeshService.getInstance().mCallback)
                        {
                            int dataLen = len - dataIndex;
                            if(dataLen <= 0)
                                return;

                            byte []dataRaw = new byte[dataLen];
                            System.arraycopy(data, dataIndex, dataRaw, 0, dataLen);

                            // A four-byte payload starting 3, 2 is read as a 2-byte value of
                            // sensor type 2; anything else is passed on raw.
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

            // In unit mode the two bytes after the mode byte are passed to FuncMsgHandler as
            // segInfo, and the next byte is stored as unitIndex.
            opcodeRaw = Util.byte2short(data, dataIndex);
            dataIndex += 2;

            packetSrc.unitIndex = data[dataIndex++];
            packetSrc.addrType = data[dataIndex++];
            // Source types 3 and 4 add two bytes after the address, which are logged. An unknown
            // type discards the packet.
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

            // 8-bit group mode: a count byte, 1-byte ids, then unit and address type. The count
            // check also reserves two bytes for those fields.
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
                // For type 3 the index skips six bytes, four of address and two extra, and for
                // type 4 it skips eight. An unknown type is logged but the packet is still handed
                // on.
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

            // 16-bit group mode: the same layout with 2-byte ids, so the count check reserves 2n+2
            // bytes.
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
            // Channel mode: a count and channel bytes, of which the last one read is kept. Only a
            // public source is passed on, with the bytes after its 6-byte address as the message.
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
            // Both TLV handlers get everything after the mode byte up to data.length, not len.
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
            // Short mode needs 13 bytes: 6-byte target MAC, four more bytes, a unit byte and a
            // 2-byte control target.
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

            // Target 7 marks every list entry with that MAC online, reruns the all-online check
            // with a null bean, and reports mesh status 8.
            if(7 == controlTarget)
            {
                for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++)
                {
                    try
                    {
                        if (MeshService.getInstance().API_get_list().get(i).getBtAddrStr().equals(tarMac))
                        {
                            MeshService.getInstance().API_get_list().get(i).online = true;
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

    /**
     * Removes group mulgroup from every device unit whose bit is set in groupDelCheckUnit, then
     * reports a group status of type 1 with a null address, result 0 and that group id.
     */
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

    /**
     * Handles a command received for a list of groups: 2-byte opcode at dataIndex and parameters
     * up to len. Vendor opcodes go to onVendorDataReceived with the group list. All others go to
     * UploadStatus or HandleStatus, and sensor data (1116) also to the application.
     */
    public void GroupMsgHandler(PacketSource packetSrc, List<Integer> grouplist, short dataIndex, byte []data, short len)
    {
        // Rejects a negative index or one that leaves no room for the opcode within len or the
        // array.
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
                // The vendor payload runs to the end of the array, not to len.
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

        if(cmd == 1116 && null != dataRaw && null != MeshService.getInstance().mCallback)
        {
            // The same sensor rule as funcDataHandler: four bytes starting 3, 2 become a 2-byte
            // type-2 reading, and anything else is passed raw.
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



    /**
     * Returns the indexes of the set bits from 0 to 15 in ascending order; 0x0005 gives [0, 2],
     * the inverse of unitListToMask.
     */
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

    /**
     * Builds a unit packet by hand with unit mask 1 (unit 0) and a virtual source, then sends it
     * by virtual address or MAC according to isExtCmd. 761 is 0x2F9, the counter clear.
     */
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

    /**
     * Like testCounterClear with opcode 764 (0x2FC, the unacked counter add); addr is the payload
     * and must be non-null.
     */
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

    /**
     * Opcode 762 is 0x2FA; the counter reply (766) is written to TestLog for known devices.
     */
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
        // 758 is 0x2F6, the debug clear, sent unicast to unit 1.
        SendPacket(targetMac, 1, (short) 758, null, 0, false, 0);
    }

    public void dbgGet(byte []targetMac)
    {
        // 759 is 0x2F7; only a 114-byte reply is decoded into DbgInfo.
        SendPacket(targetMac, 1, (short) 759, null, 0, false, 0);
    }

    public void getIpInfo(byte []targetMac)
    {
        // 1477 is 0x5C5; the 0x5C6 reply needs 14 bytes.
        SendPacket(targetMac, 1, (short) 1477, null, 0, false, 0);
    }

    public void getIpSetting(byte []targetMac)
    {
        // 1472 is 0x5C0; the 0x5C1 reply needs 12 bytes.
        SendPacket(targetMac, 1, (short) 1472, null, 0, false, 0);
    }

    public void setIpDHCP(byte []targetMac, byte isDHCP)
    {
        // 1475 is 0x5C3, carrying a single DHCP flag byte.
        byte []payload = new byte[1];
        payload[0] = isDHCP;
        SendPacket(targetMac, 1, (short) 1475, payload, payload.length, false, 0);
    }

    public void setIpStatic(byte []targetMac, byte []staticIp, byte rememberOldSetting)
    {
        // Only an exactly 12-byte settings block is sent, followed by one flag byte, 13 bytes in
        // all, with 1474 (0x5C2); any other length sends nothing.
        if(null != staticIp && 12 == staticIp.length)
        {
            byte[] payload = new byte[12 + 1];
            System.arraycopy(staticIp, 0, payload, 0, 12);
            payload[12] = rememberOldSetting;
            SendPacket(targetMac, 1, (short) 1474, payload, payload.length, false, 0);
        }
    }


    /**
     * One condition as conditionSet writes it: type and plIf narrowed to one byte each, then
     * exactly two para bytes.
     */
    public static class IfParameter{
        public int plIf;
        public int type;
        public byte[] para = new byte[2];
    }

    /**
     * Two conditions joined by andOr; conditionSet writes if0, if1, then andOr, 9 bytes per pair.
     */
    public static class IfPairParameter{
        public IfParameter if0 = new IfParameter();
        public IfParameter if1 = new IfParameter();
        public byte andOr = 0;
    }
    /**
     * A time value and a list of MAC/virtual-address pairs, both held as strings.
     */
    public static class DbgBase {
        public int time;
        public static class MacVaddr {
            public String mac;
            public String vaddr;
        }

        public List<MacVaddr> list = new ArrayList<MacVaddr>();
    }
}
