/*
 * Builds vendor message payloads for button configuration and curtain commands and hands each one
 * to MeshService.vendorSend with one of the VENDOR_* opcodes, returning that call's result code.
 * configInsonaSw packs the button settings into a 17-byte layout. It returns Util.PL_INPUT_ERR
 * without sending when the key length or the button function is rejected. The other methods send a
 * one-byte payload or a null one.
 */
package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

public class MeshVendor {

    private static MeshVendor ourInstance = new MeshVendor();

    public static MeshVendor getInstance() {
        return ourInstance;
    }

    private static final String TAG = "MeshVendor";

    public static final int VENDOR_INSONA_SET = 4096;
    public static final int VENDOR_INSONA_GET = 4097;
    public static final int VENDOR_INSONA_STATUS = 4098;
    public static final int VENDOR_CURTAIN_STOP = 4099;
    public static final int VENDOR_CURTAIN_CHANGE_DIR = 4100;

    /**
     * The switch in configInsonaSw accepts only these seven values and uses them to decide whether
     * para is written and at which offset.
     */
    public static final byte BTN_FUNC_DEFAULT = 0;
    public static final byte BTN_FUNC_ON = 1;
    public static final byte BTN_FUNC_OFF = 2;
    public static final byte BTN_FUNC_ONOFF_TOGGLE = 3;
    public static final byte BTN_FUNC_LEVEL_DELTA = 4;
    public static final byte BTN_FUNC_LEVEL_TOGGLE = 5;
    public static final byte BTN_FUNC_SCENE = 6;

    public static final byte INSONA_SW_CONTROL_TYPE_SINGLE  = 0;
    public static final byte INSONA_SW_CONTROL_TYPE_MULTI   = 1;

    /**
     * set insona sw button functions
     */

    public int configInsonaSw(byte[] addr, byte addr_type, byte[] keyDes, byte button_num, byte button_func, boolean needRsp, int para) {

        PlLog.w(TAG, "configInsonaSw "+ Util.byte2HexStr(addr) +", func:"+button_func+", ackType:"+needRsp+", addr_type:"+addr_type+", index:"+button_num+", para:"+para);

        // The layout is: byte 0 button_num, byte 1 button_func, byte 2 needRsp as 1 or 0, byte 3
        // addr_type, the key from byte 4, and para at 11 or 13 depending on the function. Unused
        // bytes stay zero.
        byte[] payload = new byte[17];
        for (int i = 0; i < payload.length; i++) payload[i] = (byte) 0x0;

        payload[0] = button_num;

        payload[1] = button_func;
        payload[2] = ( needRsp ? (byte)1 : (byte)0 ) ;
        payload[3] = addr_type;

        // addr_type 0 needs a 7-byte key at bytes 4 to 10, and addr_type 1 needs a 2-byte key at
        // bytes 4 and 5. Any other addr_type is sent with the key bytes left zero.
        if(addr_type == 0) {
            if(keyDes.length != 7) {
                return Util.PL_INPUT_ERR;
            }
            System.arraycopy(keyDes, 0, payload, 4, 7);
        } else if(1 == addr_type) {
            if(keyDes.length != 2) {
                return Util.PL_INPUT_ERR;
            }
            System.arraycopy(keyDes, 0, payload, 4, 2);
        }

        switch (button_func) {
            case BTN_FUNC_DEFAULT:
                break;
            case BTN_FUNC_ON:
                break;
            case BTN_FUNC_OFF:
                break;
            case BTN_FUNC_ONOFF_TOGGLE:
                break;
            case BTN_FUNC_LEVEL_DELTA:
                // LEVEL_DELTA writes para as an int from offset 13, while LEVEL_TOGGLE first
                // truncates it to a short. For example, para 70000 becomes 4464 as a short.
                Util.int2byte(para, payload, 13);
                break;
            case BTN_FUNC_LEVEL_TOGGLE:
                Util.short2byte((short) para, payload, 13);
                break;
            case BTN_FUNC_SCENE:
                // SCENE writes its short at offset 11, directly after the 7-byte key area.
                Util.short2byte((short) para, payload, 11);
                break;
            default:
                PlLog.e(TAG, "func set err "+button_func);
                return Util.PL_INPUT_ERR;
        }

        PlLog.d(TAG, "func set: "+ Util.byte2HexStr(payload));
        return MeshService.getInstance().vendorSend(addr, 0, VENDOR_INSONA_SET, payload);
    }

    public int getInsonaSwConfig(byte[] addr) {
        // The request payload is a single zero byte.
        byte[] payload = new byte[1];
        return MeshService.getInstance().vendorSend(addr, 0, VENDOR_INSONA_GET, payload);
    }

    public int stopCurtain(byte[] addr) {
        return MeshService.getInstance().vendorSend(addr, 0, VENDOR_CURTAIN_STOP, null);
    }

    public int changeCurtainDir(byte[] addr) {
        return MeshService.getInstance().vendorSend(addr, 0, VENDOR_CURTAIN_CHANGE_DIR, null);
    }


}
