package com.ralrirex.connectedmesh.lib;

/**
 * Only static constants, with no state or methods. Values are grouped by feature, not sorted, and
 * several groups skip numbers.
 */
public class MeshFunc {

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
    public static final byte CONTROL_MODE_GROUP = 0x01;
    /**
     * Out of numeric order: GROUP_UINT16 takes 0x0B while the other modes run 0x00 to 0x09.
     * Control modes must not be treated as one contiguous range.
     */
    public static final byte CONTROL_MODE_GROUP_UINT16 = 0x0B;
    public static final byte CONTROL_MODE_CHANNEL = 0x02;
    public static final byte CONTROL_MODE_TLV_ONE_CMD_MULTI_DEVICES = 0x03;
    public static final byte CONTROL_MODE_TLV_MULTI_CMDS_MULTI_DEVICES = 0x04;
    public static final byte CONTROL_MODE_SEGMENT_PACKETS = 0x05;
    public static final byte CONTROL_MODE_ONE_UNIT = 0x06;
    public static final byte CONTROL_MODE_CHANNEL_WITH_UNIT = 0x07;
    public static final byte CONTROL_MODE_SHORT = 0x08;

    public static final byte CONTROL_MODE_UNITS = 0x09;
    /**
     * -0x01 is the byte 0xFF. Compare it with the signed byte as read. After masking to an int it
     * becomes 255 and no longer matches.
     */
    public static final byte CONTROL_MODE_NONE = -0x01;

    // TLV entry types
    public static final byte CONTROL_MODE_TLV_TYPE_SRC = 0x00;
    public static final byte CONTROL_MODE_TLV_TYPE_DATA = 0x01;
    public static final byte CONTROL_MODE_TLV_TYPE_DEVICES = 0x02;
    public static final byte CONTROL_MODE_TLV_TYPE_GROUPS = 0x03;
    /**
     * TLV types are not contiguous either. The uint16 group types sit at 0x0D and 0x0E, apart from
     * their 8-bit forms at 0x03 and 0x05. Every TLV type value must stay unique.
     */
    public static final byte CONTROL_MODE_TLV_TYPE_GROUPS_UINT16 = 0x0D;
    public static final byte CONTROL_MODE_TLV_TYPE_DEVICE_AND_DATA = 0x04;
    public static final byte CONTROL_MODE_TLV_TYPE_GROUP_AND_DATA = 0x05;
    public static final byte CONTROL_MODE_TLV_TYPE_GROUP_UINT16_AND_DATA = 0x0E;
    public static final byte CONTROL_MODE_TLV_TYPE_LUX = 0x06;
    public static final byte CONTROL_MODE_TLV_TYPE_TIME_RANGE = 0x07;
    public static final byte CONTROL_MODE_TLV_TYPE_GROUPS_ONOFF_STATUS = 0x08;
    public static final byte CONTROL_MODE_TLV_TYPE_KEY = 0x09;
    public static final byte CONTROL_MODE_TLV_TYPE_SENSOR = 0x0A;
    public static final byte CONTROL_MODE_TLV_TYPE_DEVICE_UNITS = 0x0B;

    public static final int MAX_PACKET_LEN = 207;

    /**
     * Opcodes are shorts, and every value in this class is below 0x7FFF, so none of the casts
     * changes the sign. Opcodes are declared out of numeric order across the class, so search the
     * whole class for a clash before taking a new value.
     */
    public static final short PL_PROFILE_CORE_OP_CLIENT_IN_MESH = (short) 0x0050;
    /**
     * The astro opcodes form one block from 0x04F0 to 0x04FB. REG_GET and REG_SET here fill 0x04F5
     * and 0x04F6, and the rest are declared further down.
     */
    public static final short PL_PROFILE_CORE_OP_ADVANCED_SCENE_GET = (short) 0x0312;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_GET = (short) 0x04f5;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_SET = (short) 0x04f6;

    /**
     * Lengths in bytes, paired by name with DST_ADDRESS_TYPE_VIRTUAL (4) and
     * DST_ADDRESS_TYPE_PUBLIC (6). These are ints, unlike the byte type codes.
     */
    public static final int PL_PROFILE_ADDRESS_VIRTUAL_LEN = 0x0004;
    public static final int PL_PROFILE_ADDRESS_PUBLIC_LEN = 0x0006;


// proflie operation code list

    public static final short PL_PROFILE_CORE_OP_CONFIG_COMPOS_DATA_GET = 0x0;
    public static final short PL_PROFILE_CORE_OP_CONFIG_COMPOS_DATA_STATUS = 0x1;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING = 0x2;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_STATUS = 0x3;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_STATUS_TLV = 0x4;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_LP = 0x5;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_LP_STATUS = 0x6;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_STATUS_NO_CHANGE = 0x7;

    /**
     * Write operations mostly come in threes: the plain opcode, then _UNACK and _ACKALL at the
     * next two values, following the three ACK_TYPE_* names. A STATUS opcode usually follows.
     * Exit, delete, reboot, names and channel config repeat this layout.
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
    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH = 0x34;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_UNACK = 0x35;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_ACKALL = 0x36;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_STATUS = 0x37;
    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT = 0x38;
    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT_UNACK = 0x39;
    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT_ACKALL = 0x3A;
    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT_STATUS = 0x3B;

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

    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_GET = 0x46;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET = 0x47;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET_UNACK = 0x48;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET_ACKALL = 0x49;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_STATUS = 0x4A;


    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_GET = 0x51;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD = 0x52;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD_UNACK = 0x53;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD_ACKALL = 0x54;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_STATUS = 0x55;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL = 0x56;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL_UNACK = 0x57;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL_ACKALL = 0x58;

    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_GET = 0x59;

    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_SET = 0x60;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_SET_UNACK = 0x61;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_SET_ACKALL = 0x62;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_MASK_STATUS = 0x63;

    /**
     * Declared out of numeric order: 0x5E and 0x5F fall between UNIT_NAME_GET 0x59 and
     * CHANNEL_CONFIG_SET 0x60.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_LP_GO_SLEEP = 0x5E;
    public static final short PL_PROFILE_CORE_OP_CONFIG_LP_GO_SLEEP_STATUS = 0x5F;

    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_GET = 0x64;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_SET = 0x65;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_SET_UNACK = 0x66;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_STATUS = 0x67;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_OUTPUT = 0x68;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GET_BATTERY_CACHE = 0x69;
    public static final short PL_PROFILE_CORE_OP_CONFIG_BATTERY_CACHE_STATUS = 0x6a;
    /**
     * STORAGE_SET_ACKALL is 0x6D, not next to STORAGE_SET 0x65 and STORAGE_SET_UNACK 0x66. Do not
     * derive it by offset.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_SET_ACKALL = 0x6d;

    public static final short PL_PROFILE_CORE_OP_CONFIG_3RD_BTADDR_GET = 0x6e;
    public static final short PL_PROFILE_CORE_OP_CONFIG_3RD_BTADDR_SET = 0x6f;
    public static final short PL_PROFILE_CORE_OP_CONFIG_3RD_BTADDR_STATUS = 0x70;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_BEACON_GET = 0x72;
    /**
     * REMOTE_BEACON 0x71 is lower than MESH_BEACON_GET 0x72 above it, and the beacon STATUS, SET
     * and UNACK codes continue at 0x75 to 0x77.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_REMOTE_BEACON = 0x71;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_BEACON_STATUS = 0x75;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_BEACON_SET = 0x76;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_BEACON_SET_UNACK = 0x77;

    public static final short PL_PROFILE_CORE_OP_CONFIG_RECONFIG_KEEP_SETTING_SET = 0x78;
    public static final short PL_PROFILE_CORE_OP_CONFIG_RECONFIG_KEEP_SETTING_STATUS = 0x79;

    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANGE_MESH = 0x7B;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANGE_MESH_UNACK = 0x7C;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANGE_MESH_ACKALL = 0x7D;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANGE_MESH_STATUS = 0x7E;

    public static final short PL_PROFILE_CORE_OP_CONFIG_IDENTIFY = 0x7F;

    /**
     * 0x80 fits in a short as 128, so these stay positive. Only a byte cast would turn 0x80 into
     * -128.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_STATUS_CHANGE_HISTORY_GET = (short) 0x80;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STATUS_CHANGE_HISTORY_STATUS = (short) 0x81;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STATUS_CHANGE_HISTORY_RESET = (short) 0x82;

    /**
     * Debug and test counter opcodes share one block from 0x2F6 to 0x2FE. The debug codes take the
     * low end even though they are declared second.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_CLEAR = (short) 0x2F9;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_GET = (short) 0x2FA;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD = (short) 0x2FB;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD_UNACK = (short) 0x2FC;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD_ACKALL = (short) 0x2FD;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_STATUS = (short) 0x2FE;

    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_CLEAR = (short) 0x2F6;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_GET = (short) 0x2F7;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_STATUS = (short) 0x2F8;

    public static final byte PL_CLOCK_TYPE_ASTRO = 0x00;
    public static final byte PL_CLOCK_TYPE_MANUAL = 0x01;

    /**
     * Same value as CONFIG_UNIT (0x00).
     */
    public static final byte PHONE_DEFUALT_UNIT = 0x00;

    /**
     * Rest of the astro block. ASTRO_REG_GET and ASTRO_REG_SET, at 0x04F5 and 0x04F6, are declared
     * near the top of the class.
     */
    public static final short PL_PROFILE_CORE_OP_ASTRO_GET = (short) 0x04f0;
    public static final short PL_PROFILE_CORE_OP_ASTRO_SET = (short) 0x04f1;
    public static final short PL_PROFILE_CORE_OP_ASTRO_SET_UNACK = (short) 0x04f2;
    public static final short PL_PROFILE_CORE_OP_ASTRO_SET_ACKALL = (short) 0x04f3;
    public static final short PL_PROFILE_CORE_OP_ASTRO_STATUS = (short) 0x04f4;

    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_SET_UNACK = (short) 0x04f7;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_SET_ACKALL = (short) 0x04f8;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_STATUS = (short) 0x04f9;

    public static final short PL_PROFILE_CORE_OP_ASTRO_FAST_SET = (short) 0x04fA;
    public static final short PL_PROFILE_CORE_OP_ASTRO_FAST_STATUS = (short) 0x04fB;

    public static final short PL_PROFILE_CORE_OP_ADVANCED_SCENE_CONTROL_UNACK = (short) 0x0314;

    public static final short PL_PROFILE_CORE_OP_ADVANCED_SCENE_STATUS = (short) 0x0316;

    public static final short PL_PROFILE_CORE_OP_ADVANCED_SCENE_CHANGED = (short) 0x032A;

    /**
     * GET 0x0483 is the lowest code of this block though declared after SET. SET, UNACK, ACKALL
     * and STATUS follow at 0x0484 to 0x0487. The client control target block below has the same
     * layout at 0x0540 to 0x0544.
     */
    public static final short PL_PROFILE_CORE_OP_CONDITION_SET = (short) 0x0484;
    public static final short PL_PROFILE_CORE_OP_CONDITION_GET = (short) 0x0483;
    public static final short PL_PROFILE_CORE_OP_CONDITION_SET_UNACK = (short) 0x0485;
    public static final short PL_PROFILE_CORE_OP_CONDITION_SET_ACKALL = (short) 0x0486;
    public static final short PL_PROFILE_CORE_OP_CONDITION_STATUS = (short) 0x0487;

    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET = (short) 0x0541;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_GET = (short) 0x0540;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET_UNACK = (short) 0x0542;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET_ACKALL = (short) 0x0543;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_STATUS = (short) 0x0544;

    public static final byte CONFIG_UNIT = 0x00;

    public static final byte MOTION_ACTIVE_LIMIT_TIME_ALL = 0x00;
    public static final byte MOTION_ACTIVE_LIMIT_TIME_STATIC = 0x01;
    public static final byte MOTION_ACTIVE_LIMIT_TIME_DAY = 0x02;
    public static final byte MOTION_ACTIVE_LIMIT_TIME_NIGHT = 0x03;

    // ping status data opcode
    public static final byte PING_STATUS_TYPE_BASIC = 0x00;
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
     * Negative codes are the bytes 0xFD, 0xFE and 0xFF. They match a raw signed byte, but a value
     * widened with b & 0xFF gives 253, 254 or 255 and never equals them.
     */
    public static final byte PING_STATUS_TYPE_DBG = -0x03;
    public static final byte PING_STATUS_TYPE_VENDOR_TUYA = -0x02;
    public static final byte PING_STATUS_TYPE_VENDOR = -0x01;

    // PlCondition
    public static final int CONDITION_MAX_NUM = 4;
    public static final int CONDITION_TYPE_LEVEL = 0x0001;
    public static final int CONDITION_TYPE_TIME = 0x0002;

    /**
     * Comparison codes start at 1, and no operator has the value 0. Among the condition codes,
     * only IF_NONE below uses 0.
     */
    public static final int CONDITION_BIGGER = 0x01;
    public static final int CONDITION_BIGGER_EQUAL = 0x02;
    public static final int CONDITION_SMALLER = 0x03;
    public static final int CONDITION_SMALLER_EQUAL = 0x04;

    public static final int CONDITION_IF_NONE = 0x00;
    public static final int CONDITION_IF_SINGLE = 0x01;
    public static final int CONDITION_IF_AND = 0x02;
    public static final int CONDITION_IF_OR = 0x03;

    /**
     * Target and type codes start at 1, so 0 matches none of them.
     */
    public static final byte CLIENT_CONTROL_TARGET_SINGLE = 0x01;
    public static final byte CLIENT_CONTROL_TARGET_MULTI = 0x02;
    public static final byte CLIENT_CONTROL_TARGET_SELF = 0x03;

    public static final byte CLIENT_CONTROL_TYPE_ON = 0x01;
    public static final byte CLIENT_CONTROL_TYPE_OFF = 0x02;
    public static final byte CLIENT_CONTROL_TYPE_ONOFF_TOGGLE = 0x03;
    public static final byte CLIENT_CONTROL_TYPE_SCENE = 0x04;
}
