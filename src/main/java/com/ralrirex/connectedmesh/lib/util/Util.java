/*
 * Gathers the shared constants and static helpers used across the mesh library: log levels, result
 * codes, ping, app, appearance and scan type values, GATT UUIDs, and byte templates for
 * recognising advertisements. Advertisement parsing starts in tlvGetData, which pulls one
 * length-type-value field out of raw advertising bytes. The isXxx and getXxx checks then test that
 * payload against the static templates and read fixed offsets through byte_equal, byte2short,
 * byte2int and byte2HexStr. Multi-byte numbers are read and written little endian, low byte first.
 * The only shared mutable state is the plain public static logging levels and result codes.
 */
package com.ralrirex.connectedmesh.lib.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class Util {

    public static final String TAG = "Util";
    public static final int DBG_LEVEL_DBG = 0;
    public static final int DBG_LEVEL_WARN = 1;
    public static final int DBG_LEVEL_ERR = 2;
    public static final int DBG_LEVEL_NONE = 3;

    /**
     * Starts at DBG_LEVEL_NONE and has a getter but no setter here; g_logcat_level starts at 0,
     * the same value as DBG_LEVEL_DBG.
     */
    public static int g_filelog_level = DBG_LEVEL_NONE;
    public static int g_logcat_level= 0;
    public static boolean noLogger = true;

    public static int get_filelog_level() {
	        return g_filelog_level;
    }

    public static void set_logcat_level(int log_level) {
        g_logcat_level = log_level;
    }

    public static int get_logcat_level() {
        return g_logcat_level;
    }

    /**
     * These result codes are public static but not final, so any class can reassign them, and
     * every comparison sees whatever value is current.
     */
    public static int PL_OK = 0;
    public static int PL_BT_ERR = 1;
    public static int PL_BT_ALREADY_CONNECTED = 2;
    public static int PL_INTERNAL_ERR = 3;
    public static int PL_INPUT_ERR = 4;
    public static int PL_MESH_NOT_JOINED = 5;

    public static final byte PING_TYPE_SHORT = 0;
    public static final byte PING_TYPE_NORMAL = 1;
    public static final byte PING_TYPE_PROFILE_VER = 2;
    public static final byte PING_TYPE_MESH_CHANGE = 3;
    /**
     * The short casts make these values negative (0xF109 is stored as -3831), which matches the
     * signed result of byte2short that isAppIDDevice compares them with.
     */
    public static final short APP_ID_UPOWER_UART = (short)0xF109;
    public static final short APP_ID_J2_SW = (short)0xF107;
    public static final short APP_ID_JIECHANG = (short)0xF10D;
    public static final short APP_ID_J2_LIGHT = (short)0xF106;
    public static final short APP_ID_TUYA = (short)0xF105;
    public static final short APP_ID_SKL = (short)0xF100;
    public static final short APP_ID_INSONA_SW = (short)0xF103;
    public static final short TUAYA_OP = 1;
    public static final short VENDOR_OP_UPOWER = 3;
    public static final short VENDOR_OP_J2 = 2;
    public static final short VENDOR_OP_JIECHANG = 4;
    public static final short PID_J2_LIGHT_LEVEL_WITHOUT_LUMINANCE_SENSOR = 0;
    public static final short PID_J2_LIGHT_LEVEL_WITH_LUMINANCE_SENSOR = 1;
    public static final short PID_J2_LIGHT_CTL_WITHOUT_LUMINANCE_SENSOR = 2;
    public static final short PID_J2_LIGHT_CTL_WITH_LUMINANCE_SENSOR = 3;
    public static final int PRODUCT_ID_NOT_FOUND = 0;

    public static final int PL_TOUCH_DEVICE_TYPE_NEARBY = 0;
    public static final int PL_TOUCH_DEVICE_TYPE_DISCOVERABLE = 1;
    public static final int PL_TOUCH_DEVICE_TYPE_NEARBY_CLIB = 2;
    public static final int PL_TOUCH_DEVICE_TYPE_DELETED = 3;

    public static final String DEVICEBEAN_VENDOR_TYPE_MESHID = "meshID";

    public static final UUID UUID_CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SERVICE = UUID.fromString("9e5d1e47-5c13-43a0-8635-82adffc0386f");
    public static final UUID UUID_WRITE = UUID.fromString("9e5d1e47-5c13-43a0-8635-82adffc1386f");
    public static final UUID UUID_NOTIFY = UUID.fromString("9e5d1e47-5c13-43a0-8635-82adffc2386f");
    public static final UUID UUID_SERVICE_LP = UUID.fromString("0000ffd0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE_LP = UUID.fromString("0000ffd1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFY_LP = UUID.fromString("0000ffd2-0000-1000-8000-00805f9b34fb");
    /**
     * These templates are matched as prefixes through byte_equal, and each check chooses its own
     * prefix length, so not every byte takes part in every check; isMeshConnectable compares only
     * the first four bytes of mesh_unconnectable.
     */
    static byte[] mesh_unconnectable = {(byte)0xff, (byte)0xff, (byte)0xc0, (byte)0xff, 0x02};
    static byte[] mouselet_discoverable ={(byte)0xff, (byte)0xff, (byte)0xc0, (byte)0xff, 0x09};
    static byte[] gDeletedInMeshHeader = {(byte)0xB9, 0x05, (byte)0xC0, (byte)0xFF, 0x23};
    static byte[] mouselet_sync = {(byte)0xff, (byte)0xff, (byte)0xc0, (byte)0xff};

    public static final int PL_AUTH_NO_OOB = 0;
    public static final int PL_AUTH_STATIC_OOB = 1;
    public static final int PL_AUTH_OUTPUT_OOB = 2;
    public static final int PL_AUTH_INPUT_OOB = 3;

    public static final int PL_OUT_OOB_ACTION_BLINK = 0;
    public static final int PL_OUT_OOB_ACTION_BEEP = 1;
    public static final int PL_OUT_OOB_ACTION_VIBRATE = 2;
    public static final int PL_OUT_OOB_ACTION_OUTPUT_NUMERIC = 3;
    public static final int PL_OUT_OOB_ACTION_OUTPU_ALPHANUMERIC = 4;

    public static final int PL_INPUT_OOB_ACTION_PUSH = 0;
    public static final int PL_INPUT_OOB_ACTION_TWIST = 1;
    public static final int PL_INPUT_OOB_ACTION_INPUT_NUMERIC = 2;
    public static final int PL_INPUT_OOB_ACTION_INPUT_ALPHANUMERIC = 3;

    public static final int PL_ADD_DEVICE_LEVEL_NONE = 0;
    public static final int PL_ADD_DEVICE_LEVEL_1 = 1;
    public static final int PL_ADD_DEVICE_LEVEL_2 = 2;
    public static final int PL_ADD_DEVICE_LEVEL_3 = 3;
    public static final int PL_ADD_DEVICE_LEVEL_MOUSELET = 4;   /* Mouselet devices */

    public static final int PL_BLE_SCAN_TYPE_NULL = 0;
    public static final int PL_BLE_SCAN_TYPE_HOMEID = 1;
    public static final int PL_BLE_SCAN_TYPE_CONNECTABLE = 2;
    public static final int PL_BLE_SCAN_TYPE_DISCOVERABLE = 3;
    public static final int PL_BLE_SCAN_TYPE_HOMEID_DEV = 4;
    public static final int PL_BLE_SCAN_TYPE_HOMEID_SHARE = 5;
    public static final int PL_BLE_SCAN_TYPE_MESH_DEVICES = 6;
    public static final int PL_BLE_SCAN_TYPE_NEARBY = 7;
    public static final int PL_BLE_SCAN_TYPE_SYNC_TIME = 8;

    public final static int ADDITION_CENTRAL_JOIN_TIMEOUT = 5000;
    public final static int DEFAULT_CENTRAL_JOIN_TIMEOUT = 3000;
    /**
     * Six bytes printed as two hex digits each plus five colons gives 17, the length byte2BtAddr
     * produces for a six-byte address.
     */
    public final static int BTADDR_STRING_LEN = 17;

    public static final int PL_JOIN_MODE_CENTRAL = 0;
    public static final int PL_JOIN_MODE_PERIPHERAL = 1;

    public static final int PL_BLE_STATUS_CONNECTED = 0;
    public static final int PL_BLE_STATUS_DISCONNECTED = 1;
    public static final int PL_BLE_STATUS_READY = 2;
    public static final int PL_BLE_STATUS_CHAR_ERR = 3;
    public static final int PL_BLE_STATUS_ENABLE_NOTIFY_ERR = 4;
    public static final int PL_BLE_STATUS_RECONNECTING = 5;
    public static final int PL_BLE_STATUS_CONNECTION_FAIL = 6;

    public static final byte KEY_ACTION_DOWN = 0x00;
    public static final byte KEY_ACTION_UP = 0x01;
    public static final byte KEY_ACTION_HOLD = 0x02;

    public static final short APPEARANCE_GENERIC_LIGHT_SOURCE = 0x07C0;
    public static final short APPEARANCE_GENERIC_REMOTE_CONTROL = 0x0180;
    public static final short APPEARANCE_MOTORIZED_CURTAINS = 0x0744;
    public static final short APPEARANCE_MOTORIZED_SOFA = 0x077F;
    public static final short APPEARANCE_SENSOR = 0x0540;
    public static final short APPEARANCE_CONTROL_DEVICE_MULTI_SWITCH = 0x04c2;

    public static final byte NETWORK_MODE_ETH = 0x00;
    public static final byte NETWORK_MODE_WIFI = (byte)0x01;

    public static final int SEND_APPEARANCE_ALL = 0;
    public static final int SEND_APPEARANCE_LIGHT = 1;
    public static final int SEND_APPEARANCE_CURTAIN = 2;
    public static final int SEND_APPEARANCE_SENSOR = 3;

    /**
     * Converts bytes to a lowercase hex string
     *
     * @return hex string, or null for null or empty input
     */
    public static String byte2HexStr(byte[] b) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        // toHexString drops leading zeros, so single digits are padded: {0x0A, 0xFF} gives "0aff".
        // The output is lowercase and in array order.
        if (b != null && b.length > 0) {
            for (int n = 0; n < b.length; n++) {
                stmp = Integer.toHexString(b[n] & 0xFF);
                sb.append((stmp.length() < 2) ? "0" + stmp : stmp);
            }
            return sb.toString();
        }

        return null;
    }

    public static String byte2Btaddr(byte[] b) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        if (b != null && b.length > 0) {
            for (int n = 0; n < b.length; n++) {
                stmp = Integer.toHexString(b[n] & 0xFF);
                sb.append((stmp.length() < 2) ? "0" + stmp : stmp);
                // The colon goes between bytes but not after the last one, so {0x11, 0xAB} gives
                // "11:ab", lowercase and in array order, unlike byte2BtAddr.
                if (n != (b.length - 1))
                    sb.append(":");
            }
            return sb.toString();
        }
        return null;
    }

    public static String byte2HexStr_haspace(byte[] b){
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        if (b != null && b.length > 0) {
            for (int n = 0; n < b.length; n++) {
                stmp = Integer.toHexString(b[n] & 0xFF);
                sb.append((stmp.length() < 2) ? "0" + stmp : stmp);
                // Nothing trims the result, so the trailing space remains: {0x01} gives "01 ".
                sb.append(" ");
            }
            return sb.toString();
        }
        return null;
    }

    public static String byte2HexStr_haspace(byte[] bytes, int start, int l){
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        // Here l is an exclusive end index, not a count; the result is uppercase and trimmed, so
        // {0x01, 0xAB} with start 0 and l 2 gives "01 AB".
        for (int n = start; n < l; n++) {
            stmp = Integer.toHexString(bytes[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            sb.append(" ");
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * @param cmdStr xx:xx:xx:xx
     *               eg:00:08:21:60
     * @return Change the format to byte[]
     * eg:[0x00,0x08,0x21,0x60]
     */
    public static byte[] hexStringToBytes(String cmdStr) {
        if (cmdStr == null || cmdStr.equals("")) {
            return null;
        }
        // Separators are removed before pairing, so "00:08:21:60" becomes "00082160", which yields
        // four bytes; uppercasing is needed because charToByte only knows capital letters.
        cmdStr = cmdStr.replace(" ", "");
        cmdStr = cmdStr.replace(":", "");
        cmdStr = cmdStr.toUpperCase();
        // Integer division drops a trailing odd character, so "ABC" yields one byte, 0xAB.
        int cmdLen = cmdStr.length() / 2;
        char[] cmdChars = cmdStr.toCharArray();
        byte[] cmdBytes = new byte[cmdLen];
        for (int i = 0; i < cmdLen; i++) {
            cmdBytes[i] = (byte) ((charToByte(cmdChars[i * 2]) << 4) | charToByte(cmdChars[i * 2 + 1]));
        }
        return cmdBytes;
    }

    /**
     * @param cmdStr xx:xx:xx:xx
     *               eg:00:08:21:60
     * @return Reverse order, change the format to byte[]
     * eg:[0x60,0x21,0x08,0x00]
     */
    public static byte[] hexStringToBytesInv(String cmdStr) {
        if (cmdStr == null || cmdStr.equals("")) {
            return null;
        }
        cmdStr = cmdStr.replace(" ", "");
        cmdStr = cmdStr.replace(":", "");
        cmdStr = cmdStr.toUpperCase();
        int cmdLen = cmdStr.length() / 2;
        char[] cmdChars = cmdStr.toCharArray();
        byte[] cmdBytes = new byte[cmdLen];
        for (int i = 0; i < cmdLen; i++) {
            // The first hex pair is written to the last slot, which reverses the byte order of the
            // input.
            cmdBytes[cmdLen - i - 1] = (byte) ((charToByte(cmdChars[i * 2]) << 4) | charToByte(cmdChars[i * 2 + 1]));
        }
        return cmdBytes;
    }

    public static String byte2HexStr(byte[] bytes, int start, int l){
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        // l is an exclusive end index, so (arr, 7, 15) prints the eight bytes 7 to 14 as sixteen
        // uppercase hex characters.
        for (int n = start; n < l; n++) {
            stmp = Integer.toHexString(bytes[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
        }
        return sb.toString().toUpperCase().trim();
    }

    public static String byte2HexStrInv(byte[] bytes, int start, int l){
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        // Walks from index l-1 down to start, so {0x12, 0x34} with start 0 and l 2 gives "3412",
        // the little endian value read as one number.
        for (int n = l - 1; n >= start; n--) {
            stmp = Integer.toHexString(bytes[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
        }
        return sb.toString().toUpperCase().trim();
    }

    public static String byte2BtAddr(byte[] bytes, int start, int l) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        // Prints in reverse with colons: {0x11, 0x22, 0x33, 0x44, 0x55, 0x66} with start 0 and l 6
        // gives "66:55:44:33:22:11".
        for (int n = l - 1; n >= start; n--) {
            stmp = Integer.toHexString(bytes[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            if (n != start) sb.append(":");
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * Random returns a Bluetooth address
     */
    public static String getRandomAddr() {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < 6; n++) {
            // Each octet is Math.random()*255 truncated to an int and padded to two digits; the
            // result is six uppercase pairs joined by colons.
            stmp = Integer.toHexString((int) (Math.random() * 255));
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            if (5 != n) sb.append(":");
        }
        return sb.toString().toUpperCase().trim();
    }

    private static byte charToByte(char c) {
        // indexOf returns -1 for any character outside 0-9 and A-F, which is why the hex parsers
        // uppercase and strip separators first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * expected is indexed from 0 and data from start, with l as a count; either array being null
     * gives false, and arrays shorter than the range throw ArrayIndexOutOfBoundsException.
     */
    public static boolean byte_equal(byte[] expected, byte[] data, int start, int l) {
        if (expected == null || data == null) {
            return false;
        }
        for (int i = 0; i < l; i++) {
            if (expected[i] != data[i + start]) {
                return false;
            }
        }
        return true;
    }

    public static void sleep(long millis) {
        try {
            // An interrupt is caught and printed, not rethrown, so the caller just returns early.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Convert two byte page to short, little end model, low byte first, high byte last
     */
    public static short byte2short(byte[] vendorData, int start) {
        // {0x34, 0x12} gives 0x1234; the result is signed, so {0xFF, 0xFF} gives -1.
        int high = (vendorData[start + 1] & 0xFF) << 8;
        return (short) (high | (vendorData[start + 0] & 0xFF));
    }

    public static int byte2short2int(byte[] vendorData, int start) {
        int high = (vendorData[start + 1] & 0xFF) << 8;
        // The final mask keeps the value in 0 to 65535, so {0xFF, 0xFF} gives 65535 where
        // byte2short gives -1.
        return (high | (vendorData[start + 0] & 0xFF)) & 0xFFFF;
    }

    /**
     * Convert short to two bytes page, little endian mode, low byte first, high byte last
     */
    public static void short2byte(short value, byte[] data, int offset) {
        // 0x1234 stores 0x34 at offset and 0x12 at offset + 1; two bytes from offset must exist.
        data[offset + 0] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }

    public static void int2byte(int value, byte[] data, int offset) {
        // 0x01020304 becomes 04 03 02 01 starting at offset.
        data[offset + 0] = (byte) (value >> 0);
        data[offset + 1] = (byte) (value >> 8);
        data[offset + 2] = (byte) (value >> 16);
        data[offset + 3] = (byte) (value >> 24);
    }

    public static void float2byte(float value, byte[] data, int offset) {
        // The raw IEEE 754 bits are written low byte first, the same layout byte2float reads back
        // through byte2int.
        int p = Float.floatToIntBits(value);
        for (int i = 0; i < 4; i++) {
            data[i + offset] = (byte) (p >> (8 * i));
        }
    }

    public static float byte2float(byte[] data, int offset) {
        return Float.intBitsToFloat(byte2int(data, offset));
    }

    public static int byte2int(byte[] vendorData) {
        // Each byte is kept unsigned before shifting; byte 2 is shifted to the top and back down
        // with >>> so its sign bits are cleared. {0x01, 0x02, 0x03, 0x04} gives 0x04030201.
        return (vendorData[0] & 0xFF)
                | ((vendorData[1] << 8) & 0xFF00)
                | ((vendorData[2] << 24) >>> 8)
                | (vendorData[3] << 24);
    }

    public static int byte2int(byte[] vendorData, int start)
    {
        // Same layout as the single-argument overload, read from start; indexes start to start + 3
        // must exist.
        return (vendorData[start + 0] & 0xFF)
                | ((vendorData[start + 1] << 8) & 0xFF00)
                | ((vendorData[start + 2] << 24) >>> 8)
                | (vendorData[start + 3] << 24);
    }

    public static void long2byte_time(long value, byte[] data, int offset) {
        // Only the low 40 bits are stored, so 0x0102030405 becomes 05 04 03 02 01 and higher bits
        // are dropped.
        data[offset + 0] = (byte) (value >> 0);
        data[offset + 1] = (byte) (value >> 8);
        data[offset + 2] = (byte) (value >> 16);
        data[offset + 3] = (byte) (value >> 24);
        data[offset + 4] = (byte) (value >> 32);
    }

    public static boolean compareVAddr(byte[] val1, byte[] val2) {
        // Compares only the first four bytes; both arrays need at least four.
        for (int i = 0; i < 4; i++) {
            if (val1[i] != val2[i])
                return false;
        }
        return true;
    }

    /**
     * @param level level value 0~0xffff
     * @return 0%~100%
     */
    public static int plLevel2Percent(int level) {
        int result = 0;
        // 32768 gives 32768 / 655 = 50. Any value from 1 to 654 reports 1, so a nonzero level
        // never shows 0%, and 0xFFFE gives 100 as well.
        if (level == 0) {
            result = 0;
        } else if (0xffff == level) {
            result = 100;
        } else if (level < 655) {
            result = 1;
        } else {
            result = level / 655;
        }

        return result;
    }

    public static int value2Level(int value, int max) {
        int result = 0;
        // Both value equal to max and max of zero give full scale, and the second case also avoids
        // dividing by zero; value 50 with max 100 gives 50 * 65535 / 100 = 32767.
        if (value == max) {
            result = 0xffff;
        } else if (max == 0) {
            result = 0xffff;
        } else {
            result = (value * 65535 / max);
        }

        return result;
    }

    public static byte[] getDiscoverableExtendedData(byte[] localSp_data) {
        // The manufacturer payload needs at least 15 bytes and the five-byte discoverable prefix.
        // The bytes from index 15 on are returned, so a payload of exactly 15 bytes gives an empty
        // array.
        byte[] result = tlvGetData(localSp_data, (byte) 0xFF);
        if (result == null || result.length < 15 || !byte_equal(result, mouselet_discoverable, 0, 5)) {
            return null;
        }
        else {
            return Arrays.copyOfRange(result, 15, result.length);
        }
    }

    public static boolean isMeshConnectable(byte[] advData, byte[] expectHomeID) {
        byte[] ctlType = tlvGetData(advData, (byte) 0xFF);
        // Only 10-byte and 25-byte payloads are accepted; the length then decides which layout is
        // checked below.
        if (ctlType == null || (10 != ctlType.length && 25 != ctlType.length)) {
            return false;
        }
        // A null expectHomeID skips the check; otherwise its first four bytes must equal payload
        // bytes 5 to 8.
        if (expectHomeID != null && !byte_equal(expectHomeID, ctlType, 5, 4)) {
            return false;
        }
        if (byte_equal(ctlType, mesh_unconnectable, 0, 4)) {
            // In the 10-byte layout byte 4 must be 0x01 and bit 0 of byte 9 set; in the 25-byte
            // layout byte 4 must be 0x02 and bit 0 of byte 20 set.
            if (ctlType.length == 10 && (0x01 == ctlType[4]) && isBitSet(ctlType[9], 0)) {
                return true;
            }
            if (ctlType.length == 25 && (0x02 == ctlType[4]) && isBitSet(ctlType[20], 0)) {
                return true;
            }
        }
        return false;
    }

    public static int is_device_discoverable(byte[] advData) {
        byte[] ctlType = tlvGetData(advData, (byte) 0xFF);
        // -1 means the payload is missing, shorter than five bytes, or lacks the discoverable
        // prefix.
        if (ctlType == null || ctlType.length < 5 || !byte_equal(ctlType, mouselet_discoverable, 0, 5)) {
            return -1;
        }
        // A 16-byte payload returns its last byte as a signed value; any other length of five or
        // more returns 0.
        if (16 == ctlType.length) {
            return ctlType[ctlType.length - 1];
        }
        return 0;
    }

    public static byte[] isDeviceDeletedInMesh(byte[] advData) {
        byte[] manufacturerData = tlvGetData(advData, (byte) 255);
        // All four conditions must hold: payload present, at least 20 bytes, the full five-byte
        // header, and the little endian short at bytes 12 and 13 equal to 32763.
        if ((manufacturerData != null) && (manufacturerData.length >= 20) && (byte_equal(manufacturerData, gDeletedInMeshHeader, 0, gDeletedInMeshHeader.length)) && (32763 == byte2short(manufacturerData, 12))) {
            // The parameter variable is reused to return the six bytes 14 to 19.
            advData = Arrays.copyOfRange(manufacturerData, 14, 20);
            return advData;
        }
        return null;
    }

    public static byte[] tlvGetData(byte[] byteData, byte advdatatype) {
        if (byteData == null)
            return null;
        int retlen = 0;
        int len = byteData.length;
        int curpos = 0;
        // Each record is a length byte counting the type byte plus the data, then the type byte,
        // then the data. Scanning stops once three or fewer bytes remain. For {0x03, 0x19, 0xC0,
        // 0x07} and type 0x19, length 3 leaves 2 data bytes, so {0xC0, 0x07} is returned.
        while (len - curpos > 3) {
            retlen = byteData[curpos++] & 0xff;
            byte type = byteData[curpos++];
            retlen = retlen - 1;
            if (advdatatype == type && retlen > 0 && (len - curpos) >= retlen) {// The field has data and fits in the remaining bytes
                byte[] dest = new byte[retlen];
                System.arraycopy(byteData, curpos, dest, 0, retlen);
                return dest;
            }
            // A record that does not match is skipped by its data length, which leaves curpos on
            // the next length byte.
            curpos += retlen;
        }

        return null;
    }

    /**
     * Extracts the home ID from a remote control's share advertisement
     */
    public static String isShareAdvFromRemoteControl(byte[] advertProt, boolean isCancel) {

        byte[] arr = Util.tlvGetData(advertProt, (byte) 0xFF);
        // The payload needs at least 16 bytes so that indexes 7 to 14 exist, plus the four-byte
        // sync prefix; byte 4 must then be 12.
        if (arr != null && arr.length >= 16 && byte_equal(arr, mouselet_sync, 0, 4)) {
            int len = arr[4];
            if (12 == len) {
                short ID = byte2short(arr, 5);
                // The literals are cast to short because byte2short returns a signed value. 0xFAF0
                // matches only when isCancel is true and 0xFAF1 only when it is false; every other
                // case ends with the empty string.
                if ((short) 0xFAF0 == ID && isCancel) {
                    PlLog.w("Util", "found homeid " + Util.byte2HexStr(arr, 7, 15));
                    return Util.byte2HexStr(arr, 7, 15);
                } else if ((short) 0xFAF1 == ID && !isCancel) {
                    PlLog.w("Util", "found receive ok, homeid " + Util.byte2HexStr(arr, 7, 15));
                    return Util.byte2HexStr(arr, 7, 15);
                }
            }
        }
        return "";
    }

    public static int getProducID(byte[] data) {
        byte[] manufacturerData = tlvGetData(data, (byte) 0xff);
        if (manufacturerData == null || manufacturerData.length < 15 || !byte_equal(manufacturerData, mouselet_discoverable, 0, 5)) {
            return PRODUCT_ID_NOT_FOUND;
        }
        else {
            // Reads bytes 11 to 14 little endian; the 15-byte minimum above keeps index 14 in
            // range.
            return byte2int(manufacturerData, 11);
        }
    }

    public static int getApperance(byte[] advertProt) {
        // Reads the type 0x19 field; {0xC0, 0x07} gives 0x07C0, the value of
        // APPEARANCE_GENERIC_LIGHT_SOURCE. A missing or one-byte field gives 0.
        byte[] arr = Util.tlvGetData(advertProt, (byte) 0x19);
        if (arr == null || arr.length < 2) {
            return 0;
        }
        return byte2short(arr, 0);
    }

    public static boolean isAppIDDevice(byte[] advData,short appId) {
        byte[] manufacturerData = tlvGetData(advData, (byte) 0xff);
        if (manufacturerData != null && 10 <= manufacturerData.length) {
            // 0x05B9 is positive, so comparing it with the signed short is exact; appId comes in
            // as a signed short and matches byte2short's result directly.
            if (0x05b9 == byte2short(manufacturerData, 0) && appId == byte2short(manufacturerData, 2)) {//company
                return true;
            }
        }
        return false;
    }

    public static String getAdvName(byte[] advertProt) {
        // The type 0x09 field is decoded as UTF-8; if there is none, the result is the empty
        // string.
        byte[] arr = Util.tlvGetData(advertProt, (byte) 0x09);
        if (arr == null) {
            return "";
        }
        return Util.FromUtf8(arr);
    }

    /**
     * Decodes UTF-8 bytes, empty string on failure
     */
    public static String FromUtf8(byte[] data) {
        String result = "";
        try {
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String FromUtf8(byte[] data, int start, int end) {
        // end is exclusive; when start equals end, "" is returned without copying anything.
        int len = end - start;
        if (start == end) return "";

        byte[] nameBytes = new byte[len];
        System.arraycopy(data, start, nameBytes, 0, len);

        String result = FromUtf8(nameBytes);
        return result;
    }

    /**
     * Encodes a string as UTF-8, null on failure
     */
    public static byte[] toUtf8(String str) {
        byte[] result = null;
        try {
            result = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static byte[] subBytes(byte[] data, int start, int len) {
        // Copies len bytes starting at start into a new array; the range must lie inside data.
        byte[] result = new byte[len];
        System.arraycopy(data, start, result, 0, len);
        return result;
    }


    /**
     * Timing: Get local time zone information
     */
    public static String getFormattedTimeZone() {
        TimeZone mCalendar = TimeZone.getDefault();
        // getOffset for the current instant includes any daylight saving shift in effect.
        long offset = mCalendar.getOffset(System.currentTimeMillis());
        // For UTC+5:30 the offset is 19800000 ms, so the hours are 5 and the minutes are 330 % 60
        // = 30, giving "GMT+05:30".
        int offsetInt = (int) (offset / (1000 * 60 * 60));
        int offsetAbsInt = (int) (Math.abs(offset) / (1000 * 60) % 60);

        String symbol = "";
        if (offsetInt >= 0) {
            symbol = "+";
        } else {
            symbol = "-";
        }

        String result = String.format(Locale.US, "GMT%s%02d:%02d", symbol, Math.abs(offsetInt), offsetAbsInt);
        return result;
    }
    /**
     *Timing: Get local time difference
     */
    public static int getTimeZone() {
        String timeZoneInfo = getFormattedTimeZone();
        int result = 0;
        // Relies on the "GMT" prefix of getFormattedTimeZone: "GMT+05:30" yields "+05", so the
        // result is 5, and the minutes are dropped.
        String timeZone = timeZoneInfo.substring(3,6);
        if (timeZone.startsWith("+")){
            result = Integer.parseInt(timeZone.substring(1));
        } else {
            result = -Integer.parseInt(timeZone.substring(1));
        }
        return result;
    }

    public static int clearBit(int data, int i) {
        int result = 0;
        // i is a bit index from 0 to 31; clearBit(0b1011, 1) gives 0b1001.
        result = data & ~(1 << i);
        return result;
    }

    public static boolean isBitSet(int data, int i) {
        boolean result = false;
        result =  (data & (1 << i)) != 0;
        return result;
    }

    public static short percent2Level(int percent) {
        int tmp = 0;
        if (percent == 0) {
            // 50 gives 32750. The cast keeps the low 16 bits, so 51 and up come out negative as a
            // short, and 100 or more gives 0xFFFF, which is -1.
            tmp = 0;
        } else if (100 <= percent) {
            tmp = 0xffff;
        } else {
            tmp = percent * 655;
        }
        return (short)(tmp);
    }

    public static int setBit(int data, int i) {
        int result = 0;
        // Same bit index rule as clearBit; setBit(0b1000, 0) gives 0b1001.
        result = data | (1<<i);
        return result;
    }
}
