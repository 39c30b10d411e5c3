package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.ralrirex.connectedmesh.lib.central.PlMeshCentral;
import com.ralrirex.connectedmesh.lib.peripheral.PlMeshPeripheral;
import com.ralrirex.connectedmesh.lib.util.FingerPrint;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.Arrays;

/**
    @brief The class exposes the interface to use the Connected Mesh Lib.
 */
public class MeshService extends Service {
    private final static String TAG;
    private BluetoothAdapter mBTAdapter;
    public final static byte [] broadcast_mac_addr;
    public static String gTxMeshID;
    public MeshCallback mCallback;

    public boolean g_central_joined = false;

    public static byte[] homeid;
    public static byte[] pwd;
    public static byte[] variablePwd;
    /**
     * This default rssi is sent with every mesh set-up advertisement until a set-info call
     * replaces it.
     */
    private byte rssi = -80;

    public static int join_state;
    public int getFingerPrintState = 0;
    public static int join_mode;
    public static boolean connection_st;
    private boolean dataTransmitByBLE = true;
    public static int device_num;                                  //track device number
    public static boolean useSyncCmd;                              //enable synchronize command
    public static boolean flow_control_enable;
    public static byte[] cmdDelay;
    public static long systemBaseTime;    //system base time reference for command execution
    public static long cmdExecTime;       //the delay for command execution, 0 for immediate execution
    public static long cmdDelayTime;      //extra delay added to the execution time, 0 to derive it from the device number
    public static boolean peripheral_stop_adv_after_welcome;

    public static boolean need_ask_join_method;

    public Handler mHandler = new Handler();


    public void mesh_send_data(byte[] raw_data) {
        if (null == raw_data || 0 == raw_data.length) return;
        // When BLE transmission is off, the data goes to the callback instead of the radio.
        // gTxMeshID must be non-null here.
        if (!dataTransmitByBLE && null != mCallback) {
            if (gTxMeshID.length()>0) {
                mCallback.onDataGenerated(raw_data, gTxMeshID);
            } else {
                mCallback.onDataGenerated(raw_data);
            }
            return;
        }

        byte[] readydata = null;
        // A command gets a timestamp only when all of these hold: sync mode is on, an execution
        // delay is set, the first byte is 3, and byte 5 is 20 or in 32..63. The length check keeps
        // raw_data[5] in range; every other command goes out unchanged.
        if (useSyncCmd && 0<cmdExecTime && 3==raw_data[0] && 5<raw_data.length &&
                (20 == raw_data[5] || (32 <= raw_data[5] && 63 >= raw_data[5] ))) {
            // The execution time is relative to systemBaseTime. For example, cmdExecTime 200 with
            // 1000 ms elapsed since the base gives 1200.
            long executionTime = cmdExecTime+System.currentTimeMillis()-systemBaseTime;
            if (0 == cmdDelayTime) {
                // With no fixed extra delay, each tracked device adds 4 ms. For example, 10
                // devices turn 1200 into 1240.
                executionTime += device_num*4;
            } else {
                executionTime += cmdDelayTime;
            }
            byte []syncData = new byte[raw_data.length+16];
            System.arraycopy(raw_data, 0, syncData, 0, raw_data.length);
            // The time is cast to int and written into the shared static cmdDelay, which must hold
            // at least 16 bytes. Those 16 bytes are appended after the command, so the frame grows
            // by 16.
            Util.int2byte((int)executionTime, cmdDelay, 0);
            System.arraycopy(cmdDelay, 0, syncData, raw_data.length, 16);
            readydata = syncData;
            PlLog.d(TAG, MeshService.join_mode+" "
                    +((null != PlMeshPeripheral.remote_device)? PlMeshPeripheral.remote_device.device_type : "")+", "
                    +executionTime+" mesh_send_data "+ Util.byte2HexStr_haspace(readydata));
        } else {
            PlLog.d(TAG, MeshService.join_mode+" "
                    +((null != PlMeshPeripheral.remote_device)? PlMeshPeripheral.remote_device.device_type : "")
                    +", mesh_send_data " +Util.byte2HexStr_haspace(raw_data));
            readydata = raw_data;
        }
        // Only join_mode 0 and 1 send anything; any other mode drops the data silently.
        if (0 == MeshService.join_mode) {
            if (PlMeshCentral.deviceSecurity) {
                PlMeshCentral.getInstance().sendBtDataEncry(readydata);
            } else {
                PlMeshCentral.getInstance().sendBtData(readydata);
            }
        } else if (1 == MeshService.join_mode) {
            // Only a remote device of type 1 receives the encrypted send.
            if (null != PlMeshPeripheral.remote_device && 1 == PlMeshPeripheral.remote_device.device_type) {
                PlMeshPeripheral.getInstance().sendBtDataEncry(readydata);
            } else {
                PlMeshPeripheral.getInstance().sendBtData(readydata);
            }
        }
    }

    Runnable runableDiscoverableControlTimeout = new Runnable() {
        public void run() {
            MeshCommon.getInstance().stopAdvertise();
            PlLog.d(TAG, "discoverableControl stop");
        }
    };

    /**
     * scanbday must decode to at least 6 bytes and scanRecord must hold at least 13 bytes. The
     * loop tries offsets 0..6 and reads up to offset i + 6.
     */
    public String API_get_mesh_homeid_from_scan(String scanbday, byte[] scanRecord) {
        byte []manufacturerData = Util.hexStringToBytesInv(scanbday);
        boolean isMeshBeacon = false;
        if (((byte)0x69 == manufacturerData[3] && (byte)0x95 == manufacturerData[4] && 0x00 == manufacturerData[5] ) ||
            ((byte)0xd7 == manufacturerData[3] && (byte)0xac == manufacturerData[4] && (byte)0xf0 == manufacturerData[5]) ) {
            isMeshBeacon = true;
        }
        if (isMeshBeacon) {
            // The expected tag depends on flow control: 0xC1 when it is enabled, 0xC0 otherwise.
            byte cmptag = flow_control_enable? (byte)0xC1:(byte)0xC0;
            for (int i=0; i<7; i++) {
                if (cmptag == scanRecord[i] &&
                        (byte)0xff == scanRecord[i+1] &&
                        ((byte)0x82 == scanRecord[i+2] ||
                                1 == scanRecord[i+2] ||
                                2 == scanRecord[i+2]) ) {
                    byte[] beacon_mesh = new byte[4];
                    beacon_mesh[0] = scanRecord[i+3];
                    beacon_mesh[1] = scanRecord[i+4];
                    beacon_mesh[2] = scanRecord[i+5];
                    beacon_mesh[3] = scanRecord[i+6];
                    // The 4 bytes after the tag, 0xff and type byte form the home id, returned as
                    // a decimal string. null means no mesh beacon matched.
                    String get_homeid = String.valueOf(Util.byte2int(beacon_mesh));
                    return get_homeid;
                }
            }
        }
        return null;
    }

    /**
     * homeid is copied before the MeshCommon and manager calls, because they all read the new
     * value. Clearing variablePwd switches back to the fixed 4-byte password.
     */
    public boolean API_set_mesh_info(byte[] networkid, byte[] mypwd, byte myrssi) {
        if (is_array_length_invalid(networkid, 4) || is_array_length_invalid(mypwd, 4)) return false;

        PlLog.d(TAG, "API_set_mesh_info homeid:" + Util.byte2HexStr(networkid) + ", pwd:" + Util.byte2HexStr(mypwd)+", rssi:"+myrssi);
        System.arraycopy(networkid, 0, homeid, 0, 4);
        System.arraycopy(mypwd, 0, pwd, 0, 4);
        rssi = myrssi;
        variablePwd = null;
        g_central_joined = false;
        MeshCommon.getInstance().setHomeidPassword(homeid, pwd);
        GroupNameManagement.getInstance().initMeshGroupNameInfo(Util.byte2HexStr(homeid));
        FingerPrint.getInstance().initMeshFingerPrint(Util.byte2HexStr(homeid));
        return true;
    }

    public boolean apiSetVariablePwdMeshInfo(byte[] homeid_input, byte[] pwd_input, byte rssi_input) {
        if (is_array_length_invalid(homeid_input, 4) )
            return false;
        // The variable password must be at least 4 bytes; there is no upper bound here.
        if (null == pwd_input || 4>pwd_input.length)
            return false;

        PlLog.d(TAG, "API_set_mesh_info homeid:" + Util.byte2HexStr(homeid_input) + ", pwd:" +
                Util.byte2HexStr(pwd_input)+", rssi:"+rssi_input);
        System.arraycopy(homeid_input, 0, homeid, 0, 4);
        variablePwd = new byte[pwd_input.length];
        System.arraycopy(pwd_input, 0, variablePwd, 0, pwd_input.length);
        rssi = rssi_input;
        // The fixed password is zeroed, so API_get_mesh_info returns zeros for pwd while a
        // variable password is active.
        pwd[0] = pwd[1] = pwd[2] = pwd[3] = 0;
        g_central_joined = false;
        MeshCommon.getInstance().setHomeidVariablePassword(homeid, variablePwd, variablePwd.length);
        GroupNameManagement.getInstance().initMeshGroupNameInfo(Util.byte2HexStr(homeid));
        FingerPrint.getInstance().initMeshFingerPrint(Util.byte2HexStr(homeid));
        return true;
    }

    /**
     * The 8 bytes returned are homeid followed by pwd.
     */
    public byte[] API_get_mesh_info() {
        byte[] meshinfo = new byte[8];
        System.arraycopy(homeid, 0, meshinfo, 0, 4);
        System.arraycopy(pwd, 0, meshinfo, 4, 4);
        return meshinfo;
    }

    /*@
    @brief create a mesh network.
     */
    public void API_create_mesh() {
        // The 9 plain bytes are homeid, pwd, then rssi; nothing is encrypted here.
        byte[] bd_mac = new byte[4+4+1];
        System.arraycopy(homeid, 0, bd_mac, 0, 4);
        System.arraycopy(pwd, 0, bd_mac, 4, 4);
        bd_mac[8] = rssi;

        MeshCommon.getInstance().startIBeaconAdvertise(bd_mac, (byte)13);
        PlLog.d(TAG, "API_create_mesh");
    }

    /**
     * The result is 11 bytes: the first 8 bytes of the encrypted homeid+pwd, then rssi, then a
     * 2-byte checksum. The checksum is taken over the plain bytes, not the encrypted ones.
     */
    public byte[] genMeshSetData() {
        byte[] meshinfo = new byte[8];
        byte[] originalRaw = new byte[11];

        System.arraycopy(homeid, 0, meshinfo, 0, 4);
        System.arraycopy(pwd, 0, meshinfo, 4, 4);

        byte[] encryRaw = MeshCommon.getInstance().genCreateData(meshinfo, meshinfo.length);
        if (null == encryRaw) {
            PlLog.e(TAG, "genMeshSetData fail");
            return null;
        }
        System.arraycopy(encryRaw, 0, originalRaw, 0, 8);
        originalRaw[8] = rssi;
        short cs = 0;
        // At most 8 * 255 = 2040, so the sum never overflows the short.
        for (int i=0; i<meshinfo.length; i++) {
            cs += meshinfo[i]&0xff;
        }
        Util.short2byte(cs, originalRaw, 9);
        return originalRaw;
    }

    public byte[] genMeshSetDataNoSecurity() {
        byte[] meshinfo = new byte[4+4+4];
        System.arraycopy(homeid, 0, meshinfo, 0, 4);
        System.arraycopy(pwd, 0, meshinfo, 4, 4);
        // The last 4 bytes are always zero.
        System.arraycopy(Util.hexStringToBytes("00000000"), 0, meshinfo, 8, 4);
        return meshinfo;
    }

    public byte[] genRemoteBeaconMeshSetData(byte[] chipid) {
        byte[] encryRaw = genMeshSetData();
        if (null == encryRaw) return null;

        // The frame is the 7-byte header, the 11-byte set data, then chipid if present. Byte 0
        // holds the length minus itself; with a 6-byte chipid that is 24 bytes with byte 0 = 23.
        byte[] beaconData = new byte[7+encryRaw.length+( (null==chipid) ? 0 : chipid.length )];
        beaconData[0] = (byte)(6+encryRaw.length+( (null==chipid) ? 0 : chipid.length ));
        beaconData[1] = (byte)0xff;
        Util.short2byte((short)1465, beaconData, 2);
        Util.short2byte((short)-64, beaconData, 4);
        beaconData[6] = 33;

        int frameIndex = 7;
        System.arraycopy(encryRaw, 0, beaconData, frameIndex, encryRaw.length);
        frameIndex += encryRaw.length;

        if (null != chipid) {
            System.arraycopy(chipid, 0, beaconData, frameIndex, chipid.length);
        }

        PlLog.w(TAG, "genRemoteBeaconMeshSetData "+Util.byte2HexStr(beaconData));
        return beaconData;
    }

    /**
     * This needs variablePwd to be exactly 8 bytes. The 31-byte frame is: the header in bytes
     * 0..6, the broadcast address in 7..12, a short in 13..14, the encrypted first half in 15..22
     * and the encrypted second half in 23..30.
     */
    public byte[] genRemoteBeaconMeshSetDataLongPwd() {
        byte[] advertiseData = new byte[31];
        byte[] dataToBeEncrypted = new byte[16];

        if (null==variablePwd || 8!=variablePwd.length) return null;

        // The first byte is the frame length minus itself: 31 - 1 = 30.
        advertiseData[0] = (byte)0x1e;
        advertiseData[1] = (byte)0xff;
        Util.short2byte((short)1465, advertiseData, 2);
        Util.short2byte((short)-64, advertiseData, 4);
        advertiseData[6] = 35;
        System.arraycopy(broadcast_mac_addr, 0, advertiseData, 7, 6);
        Util.short2byte((short)-29142, advertiseData, 13);

        // The plain block is homeid (0..3), the 8-byte password (4..11), rssi (12) and the
        // checksum (13..14); byte 15 stays 0. Each 8-byte half is encrypted on its own.
        byte[] meshinfo = dataToBeEncrypted;
        System.arraycopy(homeid, 0, meshinfo, 0, 4);
        System.arraycopy(variablePwd, 0, meshinfo, 4, variablePwd.length);
        meshinfo[12] = rssi;

        short cs = 0;
        // The checksum sums 13 unsigned bytes, at most 13 * 255 = 3315, so it fits in a short.
        for (int i=0; i<13; i++) {
            cs += meshinfo[i]&0xff;
        }
        Util.short2byte(cs, meshinfo, 13);

        byte[] key8Bytes = MeshCommon.getInstance().genCreateData(meshinfo, 8);
        if (null == key8Bytes || 8!=key8Bytes.length) return null;

        System.arraycopy(key8Bytes, 0, advertiseData, 7+8, key8Bytes.length);
        byte[] pwd8Bytes = MeshCommon.getInstance().genCreateData(Arrays.copyOfRange(meshinfo, 8, meshinfo.length), 8);
        if (null == pwd8Bytes || 8!=pwd8Bytes.length) return null;

        System.arraycopy(pwd8Bytes, 0, advertiseData, 7+8+8, pwd8Bytes.length);

        PlLog.w(TAG, "genRemoteBeaconMeshSetDataLongPwd "+Util.byte2HexStr(advertiseData));
        return advertiseData;
    }

    public void API_create_mesh_encry() {
        byte[] advData = genMeshSetData();
        if (null == advData) return;

        PlLog.w(TAG, "encry adv create mesh:" + Util.byte2HexStr(advData));
        MeshCommon.getInstance().startIBeaconAdvertise(advData, (byte)33);
    }  //end of API_create_mesh_encry

//  the following is for CIDPID device
    public byte[] genMeshSetData(short companyid, short appid) {
        byte[] meshinfo = new byte[8];
        byte[] originalRaw = new byte[11];
        // The masks stop sign extension of negative shorts. For example, appid 0x0001 and
        // companyid 0x1234 give 0x00011234.
        int cidpid = ((appid&0xffff)<<16) | (companyid&0xffff);

        PlLog.e(TAG, "cidpid "+Integer.toHexString(cidpid)+", "+
                    Integer.toHexString(appid)+", "+
                    Integer.toHexString(appid&0xffff)+", "+
                    Integer.toHexString((appid&0xffff)<<16)+", "+
                    Integer.toHexString(companyid | ((appid&0xffff)<<16))
                );
        System.arraycopy(homeid, 0, meshinfo, 0, 4);
        System.arraycopy(pwd, 0, meshinfo, 4, 4);

        byte[] encryRaw = MeshCommon.getInstance().genCreateDataCidPid(meshinfo, meshinfo.length, cidpid);
        if (null == encryRaw) {
            PlLog.e(TAG, "genMeshSetData fail");
            return null;
        }
        System.arraycopy(encryRaw, 0, originalRaw, 0, 8);
        originalRaw[8] = rssi;
        short cs = 0;
        for (int i=0; i<meshinfo.length; i++) {
            cs += meshinfo[i]&0xff;
        }
        Util.short2byte(cs, originalRaw, 9);
        return originalRaw;
    }
    //chipAppID = (appID << 16)|cid
    public void API_create_mesh_encry(short cideviceid, short appid) {
        byte[] advData = genMeshSetData(cideviceid, appid);
        if (null == advData) return;

        PlLog.w(TAG, "encry adv create mesh:" + Util.byte2HexStr(advData));
        MeshCommon.getInstance().startIBeaconAdvertise(advData, (byte)36);
    }
    public void API_create_mesh_with_groupAdd(int group_index) {
        byte[] advData = genMeshSetData();
        if ((null == advData) || (advData.length != 11))
        {
            PlLog.e(TAG, "genMeshSetData fail "+((null==advData) ? "null" : advData.length));
            return;
        }

        // The 16-byte frame is the 11-byte set data, the short 23 at 11..12, the group index at 13
        // and 0xffff at 14..15. Only the low 8 bits of group_index are kept.
        byte[] origin_adv_data = new byte[16];
        System.arraycopy(advData, 0, origin_adv_data, 0, advData.length);
        Util.short2byte((short)23, origin_adv_data, 11);
        origin_adv_data[13] = (byte)group_index;
        Util.short2byte((short)0xffff, origin_adv_data, 14);

        PlLog.w(TAG, "encry adv create mesh with_groupAdd" + group_index +Util.byte2HexStr(origin_adv_data));

        MeshCommon.getInstance().startIBeaconAdvertise(origin_adv_data, (byte)33);

    }

    public void clearDiscoverableControlTimeout() {
        mHandler.removeCallbacks(runableDiscoverableControlTimeout);
    }
    byte discoverableIndex = 0;
    /**
     * The frame is a 6-byte address, a one-byte sequence index, a 2-byte payload type, then the
     * payload, so 9 + payload length bytes. address needs at least 6 bytes and advDataPayload must
     * not be null.
     */
    public void discoverableControl(byte[] address, short payloadType, byte[] advDataPayload) {
        byte[] advertiseData = new byte[9+advDataPayload.length];

        System.arraycopy(address, 0, advertiseData, 0, 6);

        advertiseData[6] = discoverableIndex++;
        // Skipping -1 means the index byte 0xFF is never sent.
        if (-1 == discoverableIndex) discoverableIndex = -2;

        Util.short2byte(payloadType, advertiseData, 7);

        System.arraycopy(advDataPayload, 0, advertiseData, 9, advDataPayload.length);

        //clear & reset timeout to stop advertising
        clearDiscoverableControlTimeout();
        // Any running advertisement is stopped and its timeout cleared first. Each call then
        // starts a fresh 1-second advertising window.
        MeshCommon.getInstance().stopAdvertise();
        mHandler.postDelayed(runableDiscoverableControlTimeout, 1000);

        //start advertising
        MeshCommon.getInstance().startIBeaconAdvertise(advertiseData, (byte)35);

        PlLog.d(TAG, "discoverableControl "+Util.byte2HexStr(advertiseData));
    }

    public static String g_add_device_str;
    public static boolean g_is_add_device;
    public static int deviceAddLevel;
    /**
     * The add-device state is set before connecting so the connection flow sees it. Android throws
     * IllegalArgumentException for a malformed mac.
     */
    public void API_add_device(String mac) {
        if (null == mBTAdapter) {
            PlLog.e(TAG, "API_add_device fail, adapter null");
            return;
        }

        g_is_add_device = true;
        g_add_device_str = mac;
        deviceAddLevel = 0;
        BluetoothDevice mBTDevice = mBTAdapter.getRemoteDevice(mac);
        API_central_connect_dev(mBTDevice);
    }
    public void API_add_device(String mac, int level) {
        if (null == mBTAdapter) {
            PlLog.e(TAG, "API_add_device fail, adapter null");
            return;
        }

        g_is_add_device = true;
        g_add_device_str = mac;
        deviceAddLevel = level;
        PlLog.d(TAG, "API_add_device "+level);

        BluetoothDevice mBTDevice = mBTAdapter.getRemoteDevice(mac);
        API_central_connect_dev(mBTDevice);
    }

    /**
     * OOB types 0 and 2 carry no value. The other types need a non-null value or nothing is set.
     */
    public void apiChooseOob(int type, int action, int size, byte[] oobvalueOpcode) {
        if (0 == type || 2 == type) {
            MeshCommon.getInstance().provisionSetOOb(type, action, size, null, 0);
            return;
        }
        if (null == oobvalueOpcode) return;

        MeshCommon.getInstance().provisionSetOOb(type, action, size, oobvalueOpcode, oobvalueOpcode.length);
    }
    public void apiSetOob(byte[]oobvalueOpcode) {
        PlLog.d(TAG, "apiSetOob "+Util.byte2HexStr(oobvalueOpcode));
        // oobvalueOpcode must not be null, because its length is read.
        MeshCommon.getInstance().provisionOobInput(oobvalueOpcode, oobvalueOpcode.length);
    }

/*@
brief Stop network advertise.
 */
    public void API_exit_create_mesh() {
        MeshCommon.getInstance().stopAdvertise();
    }

    public void clear_central_join_timeout() {
        mHandler.removeCallbacks(runable_central_join_timeout);
    }

    /*@
    @brief start detecting the join method, leaving the current mesh first if connected.
     */
    public int API_join_mesh_method_detect() {
        PlLog.e(TAG, "API_join_mesh_method_detect enter  " + MeshJoinMethod.getInstance().getJoinCheckType());

        // When already connected, the mesh is left first and detection starts 500 ms later.
        if (connection_st) {
            libExitMesh();
            MeshJoinMethod.getInstance().joinMeshMethodDetectStart(500);
        } else {
            MeshJoinMethod.getInstance().joinMeshMethodDetectStart(0);
        }

        return Util.PL_OK;
    }


    public int API_auto_join_mesh() {
        // Join method 0 is still joined as central, but it flags that the method should be asked.
        if (0 == MeshJoinMethod.join_method) {
            need_ask_join_method = true;
        } else {
            need_ask_join_method = false;
        }
        if ((2 == MeshJoinMethod.join_method) ||
                0 == MeshJoinMethod.join_method) {

            API_central_join_mesh();

        } else if(1 == MeshJoinMethod.join_method) {
            // A peripheral joined this way stops advertising after the welcome.
            peripheral_stop_adv_after_welcome = true;
            API_peripheral_join_mesh();
        } else {
            return Util.PL_INTERNAL_ERR;
        }
        return Util.PL_OK;
    }

    Runnable runable_auto_rejoin = new Runnable() {
        public void run() {
            API_auto_join_mesh();
        }
    };

    public void API_auto_rejoin_mesh() {
        PlLog.w(TAG, "API_auto_rejoin_mesh");

        // Removing the pending rejoin first means repeated calls leave only one rejoin queued.
        mHandler.removeCallbacks(runable_auto_rejoin);
        if (connection_st) {
            libExitMesh();
            mHandler.postDelayed(runable_auto_rejoin, 300);
        } else {
            API_auto_join_mesh();
        }
    }

    public int API_join_mesh(int join_method) {
        return API_central_join_mesh();
    }

    public int API_central_join_mesh() {
        PlLog.w(TAG, "API_central_join_mesh "+connection_st);
        // This clears add-device mode so the scan is treated as a join. The callback then gets
        // status 13 before the scan and 0 after it.
        g_is_add_device = false;
        if (!connection_st) {
            if (null != mCallback)
                mCallback.onMeshStatusChanged(13, "");
            join_state = 1;
            API_scan_connectable_dev(true);
            mHandler.removeCallbacks(runable_central_join_timeout);
            if (null != mCallback)
                mCallback.onMeshStatusChanged(0, "");

            getFingerPrintState = 0;
            return Util.PL_OK;
        } else {
            return Util.PL_BT_ALREADY_CONNECTED;
        }
    }

}
