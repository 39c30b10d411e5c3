/*
 * Classifies raw BLE advertisement scan records and provides a CRC-32 checksum and byte/string
 * helpers. Each classifier walks the record with its own ByteBuffer as a chain of length-type-data
 * structures and looks only at the types it cares about. isTigerSingle runs three private record
 * checks before falling back to a rule comparing the device name with its address. isConnectedMesh
 * reads the advertised name through getName, which decodes it with bytesToAscii. All methods are
 * static and share only the constant byte tables, while each CRC32 instance keeps its own running
 * remainder.
 */
package com.ralrirex.ble.lib;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AppUtil {
    public final static String TAG = "AppUtil";
    public final static String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public final static String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

    /**
     * isConnectedMesh requires this value as the fifth manufacturer-data byte, after its four-byte
     * prefix.
     */
    private static final byte DISCOVERABLE_DEVICE = 0x09;

    /**
     * isNormalDev accepts a record whose first manufacturer data matches either this table or the
     * next.
     */
    private  static byte[] normal_adv1 = {(byte)0xFF, (byte)0xFF, (byte)0xC0, (byte)0xFF, (byte)0x03};
    private static byte[] normal_adv2 = {(byte)0xB9, (byte)0x05, (byte)0xC0, (byte)0xFF, (byte)0x03};
    static byte[] mesh_unconnectable = {(byte)0xFF, (byte)0xFF, (byte)0xC0, (byte)0xFF, (byte)0x02};

    /**
     * isBuffaloD compares the first 16-bit service UUID list against these bytes.
     */
    static byte[] buffaloD_adv = {0x12, (byte)0xFF};

    /**
     * Bitwise CRC-32 with reflected input bytes and output and an all-ones initial remainder and
     * final XOR. The remainder accumulates across update calls and is never reset, so use one
     * instance per checksum.
     */
    public static final class CRC32 {

        private static final int POLYNOMIAL = 0x04C11DB7;
        private static final int INITIAL_REMAINDER = 0xFFFFFFFF;
        private static final int FINAL_XOR_VALUE = 0xFFFFFFFF;
        private static final int MSB_BIT = 0x80000000;
        private static final int WIDTH = (4 * 8);
        private int mCrc32 = INITIAL_REMAINDER;

        /**
         * Processes bytes from offset up to, but not including, limit. Each reflected byte is
         * XORed into the top 8 bits, then 8 shifts follow, XORing in the polynomial whenever the
         * top bit was set.
         */
        public final void update(final byte[] bytes, int offset, int limit) {
            int currByte;

            for (; offset < limit; ++offset) {
                // Negative bytes sign-extend, but this does no harm because reflectData examines
                // only the low 8 bits.
                currByte = (bytes[offset]);
                mCrc32 ^= (reflectData(currByte) << (WIDTH - 8));

                for (int i = 8; i > 0; --i) {
                    if ((mCrc32 & MSB_BIT) == 0) {
                        mCrc32 = mCrc32 << 1;
                    } else {
                        mCrc32 = (mCrc32 << 1) ^ POLYNOMIAL;
                    }
                }
            }
        }

        /**
         * Leaves the remainder untouched, so further update calls continue the same checksum.
         */
        public final int getValue() {
            return FINAL_XOR_VALUE ^ reflectReminder(mCrc32);
        }

        private int reflectData(int data) {
            return reflect(data, 8);
        }

        private int reflectReminder(int remiander) {
            return reflect(remiander, WIDTH);
        }

        /**
         * Mirrors the low nBits of data, e.g. reflect(0x06, 8) gives 0x60. The arithmetic shift
         * cannot disturb the result, because input bit k is tested exactly at iteration k.
         */
        private int reflect(int data, int nBits) {
            int reflection = 0x00000000;

            for (int bit = 0; bit < nBits; ++bit) {
                if ((data & 0x01) == 0x01) {
                    reflection |= (1 << ((nBits - 1) - bit));
                }
                data = (data >> 1);
            }
            return (reflection);
        }
    }

    public static boolean isTigerSingle(BluetoothDevice mtargetdevice, byte[] scanRecord){

        if (isSigMeshTiger(scanRecord)) {
            return true;
        }

        if (isConnectedMeshConnectable(scanRecord) || isConnectedMesh(scanRecord,"")) {
            return true;
        }

        // Name rule: the name must start with PL, be longer than 15 characters, and end in the
        // colon-free address, ignoring case. For example, address AA:BB:CC:DD:EE:FF matches the
        // name PLxxxx-aabbccddeeff. mtargetdevice is dereferenced only from here on.
        if (mtargetdevice.getName() != null) {
            if (!(mtargetdevice.getName().startsWith("PL") && mtargetdevice.getName().length() > 15)) {
                return false;
            }
            Log.w("AppUtil", mtargetdevice.getName());
            int length = mtargetdevice.getName().length();
            String  macWithColon  = mtargetdevice.getName().substring(length-12, length);
            String macWithNoColon = mtargetdevice.getAddress().replace(":", "");

            if (macWithNoColon.equalsIgnoreCase(macWithColon)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true on the first type 0xFF structure whose length byte is 11 or 26 and whose data
     * matches mesh_unconnectable per Util.byte_equal. Data byte 4 must also be 0x01 for length 11,
     * or 0x02 with data byte 20 equal to 0xA1 for length 26.
     */
    public static boolean isConnectedMeshConnectable(byte[] scanRecord) {
        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        // The length byte counts the type plus the data, e.g. 02 01 06 is type 0x01 with one data
        // byte. A zero length, a negative length (byte at or above 0x80) or a length overrunning
        // the buffer ends the walk.
        while (buffer.remaining() > 2) {
            byte length = buffer.get();
            if (length == 0) break;
            if (length < 0 || length > buffer.remaining()) break;

            byte type = buffer.get();
            switch (type) {
                case (byte) 0xFF:
                    // Length 11 or 26 means 10 or 25 data bytes, so the 26-byte array fits either
                    // case.
                    if ((length != 11 && length != 26) || buffer.remaining() < length - 1) {
                        break;
                    }
                    byte[] adv_data = new byte[26];
                    buffer.get(adv_data, 0, length - 1);
                    // On a mismatch, the read is undone so the skip after the switch advances by
                    // exactly length - 1 bytes.
                    if (!Util.byte_equal(adv_data,mesh_unconnectable, 0, 4)
                            || (length == 11 && adv_data[4] != 0x01)
                            || (length == 26 && adv_data[4] != 0x02)
                            || (length == 26 && adv_data[20] != (byte)0xA1))
                    {
                        ((Buffer) buffer).position(buffer.position() - (length - 1));
                        break;
                    }
                    return true;
                default:
                    break;
            }

            // The type byte has already been consumed, so only the data bytes remain to skip.
            --length;
            if (length > 0) {
                ((Buffer) buffer).position(buffer.position() + length);
            }

        }
        return false;
    }

    /**
     * Returns on the first type 0xFF structure longer than 5 whose first bytes match adv_flag or
     * adv_flag2 and whose fifth byte is DISCOVERABLE_DEVICE; the name then decides. An empty
     * device_name accepts any advertised name except the two listed. Otherwise the name must equal
     * device_name, ignoring case.
     */
    private static boolean isConnectedMesh(byte[] scanRecord, String device_name) {
        byte[] adv_flag = {(byte) 0xFF, (byte) 0xFF, (byte) 0xC0, (byte) 0xFF};
        byte[] adv_flag2 = {(byte) 0xFF, (byte) 0xFF, (byte) 0xC1, (byte) 0xFF};
        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 2) {
            byte length = buffer.get();
            if (length == 0) break;
            if (length < 0 || length > buffer.remaining()) break;

            byte type = buffer.get();
            switch (type) {
                case (byte) 0xFF:
                    if (length > 5) {
                        byte[] mdata = new byte[5];
                        buffer.get(mdata, 0, 5);

                        if ((!Util.byte_equal(mdata, adv_flag, 0, 4)
                            && !Util.byte_equal(mdata, adv_flag2, 0, 4))
                            || mdata[4] != DISCOVERABLE_DEVICE) {
                            ((Buffer) buffer).position(buffer.position() - 5);
                            break;
                        }

                        if (device_name.length() == 0) {
                            if (getName(scanRecord).equalsIgnoreCase("Mouselet") || getName(scanRecord).equalsIgnoreCase("Qinrui")) {
                                return false;
                            } else {
                                return true;
                            }
                        } else {
                            return getName(scanRecord).equalsIgnoreCase(device_name);
                        }

                    }
                    break;
                default:
                    break;
            }
            --length;
            if (length > 0) {
                ((Buffer) buffer).position(buffer.position() + length);
            }
        }
        return false;
    }
    /**
     * Matches only a type 0x03 structure of length 3, holding exactly one 16-bit UUID equal to
     * either byte pair. A list carrying more UUIDs is skipped.
     */
    private static boolean isSigMeshTiger(byte[] scanRecord) {
        byte[] sig_adv_flag1 = {(byte) 0x27, (byte) 0x18};
        byte[] sig_adv_flag2 = {(byte) 0x28, (byte) 0x18};
        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        boolean mesh_found = false;
        while (buffer.remaining() > 2) {
            byte length = buffer.get();
            if (length == 0) break;
            if (length < 0 || length > buffer.remaining()) break;

            byte type = buffer.get();
            switch (type) {
                case (byte) 0x03:
                    if (length != 3) break;
                    byte[] mdata = new byte[2];
                    buffer.get(mdata, 0, 2);
                    if (Util.byte_equal(mdata, sig_adv_flag1, 0, 2) || Util.byte_equal(mdata, sig_adv_flag2, 0, 2)) {
                        mesh_found = true;
                    } else {
                        ((Buffer) buffer).position(buffer.position() - 2);
                    }
                    break;
                default:
                    break;
            }
            if (mesh_found) {
                break;
            }
            --length;
            if (length > 0) {
                ((Buffer) buffer).position(buffer.position() + length);
            }
        }
        return mesh_found;
    }

    /**
     * Only the first manufacturer structure is judged. It gives true if its data matches
     * normal_adv1 or normal_adv2 per Util.byte_equal, otherwise false. A record with no such
     * structure also gives false.
     */
    public static boolean isNormalDev(BluetoothDevice mtargetdevice, byte[] scanRecord){
        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        while(buffer.remaining() > 2) {
            byte length = buffer.get();
            if (length == 0) break;
            if (length < 0 || length > buffer.remaining()) break;

            byte type = buffer.get();
            switch (type) {
                case (byte) 0xFF:

                    byte[] mdata = new byte[(length - 1)];
                    buffer.get(mdata, 0, mdata.length);

                    if (!Util.byte_equal(mdata, normal_adv1, 0, normal_adv1.length)
                            && !Util.byte_equal(mdata, normal_adv2, 0, normal_adv2.length)) {
                        return false;
                    }
                    return true;
                default:
                    break;
            }
            --length;
            if (length > 0) {
                ((Buffer) buffer).position(buffer.position() + length);
            }
        }
        return false;
    }

    /**
     * The first type 0x02 or 0x03 structure (a 16-bit service UUID list) decides alone by matching
     * buffaloD_adv. A record without one gives false.
     */
    public static boolean isBuffaloD(BluetoothDevice mtargetdevice, byte[] scanRecord){

        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        while(buffer.remaining() > 2) {
            byte length = buffer.get();
            if (length == 0) break;
            if (length < 0 || length > buffer.remaining()) break;

            byte type = buffer.get();
            switch (type) {
                case 3:
                case 2:

                    byte[] mdata = new byte[(length - 1)];
                    buffer.get(mdata, 0, mdata.length);

                    if (!Util.byte_equal(mdata, buffaloD_adv, 0, buffaloD_adv.length)) {
                        return false;
                    }
                    return true;
                default:
                    break;
            }

            --length;
            if (length > 0) {
                ((Buffer) buffer).position(buffer.position() + length);
            }

        }

        return false;
    }

    /**
     * Returns null for a null or empty array, a negative offset, a non-positive length, or a range
     * past the end. Otherwise each byte maps to one char via ISO-8859-1, e.g. {0x41, 0x42}, 0, 2
     * gives AB.
     */
    public static String bytesToAscii(byte[] bytes, int offset, int dateLen) {
        if ((bytes == null) || (bytes.length == 0) || (offset < 0) ||
                (dateLen <= 0) || (offset >= bytes.length) || ((bytes.length - offset) < dateLen)) {
            return null;
        }
        String asciiStr = null;
        byte[] data = new byte[dateLen];
        System.arraycopy(bytes, offset, data, 0, dateLen);
        try {
            asciiStr = new String(data, "ISO8859-1");
        } catch (UnsupportedEncodingException e) {
        }
        return asciiStr;
    }

    /**
     * Returns the first type 0x09 (complete local name) structure as text, or an empty string if
     * that name is empty or absent.
     */
    private static String getName(byte[] scanRecord) {
        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 2) {
            byte length = buffer.get();
            if (length == 0) break;
            if (length < 0 || length > buffer.remaining()) break;

            byte type = buffer.get();
            switch (type) {
                case 0x09:
                    byte[] nameBytes = new byte[length - 1];
                    buffer.get(nameBytes, 0, length - 1);
                    return length > 1 ? bytesToAscii(nameBytes, 0, length - 1) : "";
                default:
                    break;
            }
            --length;
            if (length > 0) {
                ((Buffer) buffer).position(buffer.position() + length);
            }
        }
        return "";
    }

    /**
     * Parses space-separated hex tokens into chars, e.g. "41 42" gives AB. An empty input or a
     * non-hex token throws NumberFormatException.
     */
    public static String asciiToString(String value)
    {
        StringBuffer sbu = new StringBuffer();
        String[] chars = value.split(" ");
        for (int i = 0; i < chars.length; i++) {
            sbu.append((char) Integer.parseInt(chars[i], 16));
        }
        return sbu.toString();
    }

    /**
     * Appends hex codes with no separator or zero padding, e.g. AB gives 4142 while a newline
     * gives just a. The output therefore lacks the spaced form asciiToString parses.
     */
    public static String stringToAscii(String value)
    {
        StringBuffer sbu = new StringBuffer();
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            sbu.append(Integer.toHexString(chars[i]));
        }
        Log.d("stringToAscii",sbu.toString());
        return sbu.toString();
    }
}
