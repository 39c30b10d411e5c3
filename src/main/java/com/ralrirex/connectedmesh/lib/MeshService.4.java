package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.ralrirex.connectedmesh.lib.central.PlMeshCentral;
import com.ralrirex.connectedmesh.lib.peripheral.PlMeshPeripheral;
import com.ralrirex.connectedmesh.lib.storage.StoragePingCheck;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.FingerPrint;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Android service exposing the mesh API. Most senders return false, or Util.PL_MESH_NOT_JOINED,
 * when isAbleToSendData fails, and reject addresses that are null or fail the 4-byte length check.
 */
public class MeshService extends Service {

    private static final String TAG;
    public static final byte[] broadcast_addr;
	public static boolean libClearList;
    public static boolean scanRawAdv;
    public static boolean syncTimeGetByAdv;
	public static int join_mode; // (0: central , 1: peripheral)

	public static byte[] own_vAddr ;
 	public static byte[] pwd;
	public static String test_func;
	public static long startTime;
 
    public static int sendAppearance;
    public static int nearbyRssiLimit;
    private BluetoothAdapter mBTAdapter;
 	/**
 	 * Shared device list. Each single call is synchronized, but the index loops below make several
 	 * separate calls.
 	 */
 	private List<DeviceBean> list = Collections
			.synchronizedList(new ArrayList<DeviceBean>());
    public boolean enableFingerPrint = false;

    /**
     * OTA related api:get mesh node's sub device resource version
     * @param remote_addr
     * @param broadcast
     * @return true if the command was sent
     */
    public boolean
    apiGetSysResource(byte[] remote_addr, boolean broadcast) {
        if ((isAbleToSendData() == false))
            return false;

        if ((remote_addr == null) || (is_array_length_invalid(remote_addr, 4) == true)) {
            return false;
        }

        // Cached vendor data is cleared before the request goes out, so replies fill in fresh
        // values. The broadcast address clears every device and any other address clears only the
        // matching one.
        if (Util.byte_equal(remote_addr, broadcast_addr, 0, 4)) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).vendorData = ""; //reset mesh vendor data
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (Util.byte_equal(remote_addr, list.get(i).getvAddr(), 0, 4))
                    list.get(i).vendorData = ""; //reset mesh vendor data
            }
        }
        PlLog.d(TAG, "apiGetSysResource");

        // 12 bytes: type 3, 4-byte target, 17, opcode 42, 4-byte own address and the broadcast
        // flag.
        byte[] data = new byte[12];
        byte index = 0;
        data[index++] = 3;

        /* in vendor message send format, setting target addr to 4 Bytes */
        System.arraycopy(remote_addr, 0, data, index, 4);
        index += 4;

        data[index++] = 17;
        data[index++] = 42;
        /* keep host addr in this field to let remote know src addr */
        System.arraycopy(own_vAddr, 0, data, index, 4);
        index += 4;

        data[index] = (byte) (broadcast ? 1 : 0); // broadcast flag

        mesh_send_data(data);
        return true;
    }

    /**
     * API: set nearby search rssi limit for short range system
     *
     * @param remote_addr
     * @param rssi_limit
     * @return true if the command was sent
     */
    public boolean
    apiSearchOutOfRssiLimit(byte[] remote_addr, int rssi_limit) {
        if ((isAbleToSendData() == false))
            return false;

        if ((remote_addr == null) || (is_array_length_invalid(remote_addr, 4) == true)) {
            return false;
        }

        PlLog.d(TAG, "apiSearchOutOfRssiLimit");

        byte[] data = new byte[12];
        byte index = 0;
        data[index++] = 3;

        /* in vendor message send format, setting target addr to 4 Bytes */
        System.arraycopy(remote_addr, 0, data, index, 4);
        index += 4;

        data[index++] = 17;
        data[index++] = 44;
        /* keep host addr in this field to let remote know src addr */
        System.arraycopy(own_vAddr, 0, data, index, 4);
        index += 4;

        // The cast keeps the low 8 bits, so only limits from -128 to 127 arrive unchanged. For
        // example, -70 is sent as-is.
        data[index] = (byte) rssi_limit;
        mesh_send_data(data);
        return true;
    }

    private int gMeshChangeIdentify = 0;

    public void apiMeshSwitchPrepareRandom() {
        // Gives a value from 0 up to 0x0FFFFFFE, so it stays non-negative. Prepare and Start both
        // embed this value, so it must not be regenerated between them, or the nodes see two
        // different switches. If this is never called the value stays 0.
        gMeshChangeIdentify = (int)(Math.random()*0x0FFFFFFF);
    }

    public boolean
    apiMeshSwitchPrepare(byte[] new_home_addr, int identify, byte[] new_mesh_name) {
        // Payload is 15 bytes plus the name: type, 4-byte source address, step 1, 4-byte change
        // identify, 4-byte identify, name length and the name. A name longer than 192 bytes makes
        // the arraycopy throw.
        byte[] vAddr = new byte[207];
        short index = 0;

        if (isAbleToSendData() == false || new_home_addr==null || (4 != new_home_addr.length && 6 != new_home_addr.length) || new_mesh_name == null)
            return false;

        PlLog.d(TAG, "apiMeshSwitchPrepare ");
        vAddr[index++] = 45;
        System.arraycopy(own_vAddr, 0, vAddr, index, 4); //virtual address of source
        index += 4;
        vAddr[index++] = 1;

        byte param[] = new byte[4];
        Util.int2byte(gMeshChangeIdentify, param, 0);
        System.arraycopy(param, 0, vAddr, index, 4); //change identify
        index += 4;

        Util.int2byte(identify, param, 0);
        System.arraycopy(param, 0, vAddr, index, 4);
        index += 4;

        vAddr[index++] = (byte) new_mesh_name.length;
        System.arraycopy(new_mesh_name, 0, vAddr, index, new_mesh_name.length);
        index += new_mesh_name.length;

        // A 6-byte address is sent as a Bluetooth MAC target and a 4-byte one as a virtual
        // address. index is the payload length actually used, not the 207-byte buffer size.
        if (6 == new_home_addr.length)
            getInstance().API_send_btmac_profile_data(new_home_addr,vAddr,index,(byte) 17);
        else
            getInstance().API_send_profile_data(new_home_addr,vAddr,index,(byte) 17);

        return true;
    }

    public boolean
    apiMeshSwitchStart(byte[] remote_addr, byte index, byte channel) {
        // Payload is 12 bytes: type, 4-byte source address, step 2, the identify set by
        // apiMeshSwitchPrepareRandom, then index and channel.
        byte[] vAddr = new byte[207];
        short offset = 0;

        if (isAbleToSendData() == false || remote_addr==null  || (4 != remote_addr.length && 6 != remote_addr.length))
            return false;

        PlLog.d(TAG, "apiMeshSwitchStart " + index);
        vAddr[offset++] = 45;
        System.arraycopy(own_vAddr, 0, vAddr, offset, 4); //virtual address of source
        offset += 4;
        vAddr[offset++] = 2;

        byte param[] = new byte[4];
        Util.int2byte(gMeshChangeIdentify, param, 0);
        System.arraycopy(param, 0, vAddr, offset, 4);
        offset += 4;

        vAddr[offset++] = index;
        vAddr[offset++] = channel;

        if (6 == remote_addr.length)
            getInstance().API_send_btmac_profile_data(remote_addr,vAddr,offset,(byte) 17);
        else
             getInstance().API_send_profile_data(remote_addr,vAddr,offset,(byte) 17);
        return true;
    }

    /**
     * link purpose: get device link status from the nodes direct connected to host
     *
     * @param remote_addr
     * @return true if the command was sent
     */
    public boolean
    apiGetLink(byte[] remote_addr) {
        if ((isAbleToSendData() == false))
            return false;

        if ((remote_addr == null) || (is_array_length_invalid(remote_addr, 4) == true)) {
            return false;
        }

        // Link lists are emptied before the request, so reports arriving afterwards rebuild them
        // from scratch.
        if (Util.byte_equal(remote_addr, broadcast_addr, 0, 4)) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).linkList.clear(); //reset link list
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (Util.byte_equal(remote_addr, list.get(i).getvAddr(), 0, 4))
                    list.get(i).linkList.clear(); //reset link list
            }
        }
        PlLog.d(TAG, "apiGetLink");

        // 11 bytes: type 3, 4-byte target, 17, opcode 64 and 4-byte own address. Nothing follows
        // the own address, so index is not advanced after it.
        byte[] data = new byte[11];
        byte index = 0;
        data[index++] = 3;

        /* in vendor message send format, setting target addr to 4 Bytes */
        System.arraycopy(remote_addr, 0, data, index, 4);
        index += 4;

        data[index++] = 17;
        data[index++] = 64;
        /* keep host addr in this field to let remote know src addr */
        System.arraycopy(own_vAddr, 0, data, index, 4);

        mesh_send_data(data);

        return true;
    }

    /**
     * link purpose: enable/disable one device link status report to another one
     * prerequisite:the device is direct connected to host
     * @param remote_addr
     * @param enable: true enable link status report;
     *                false disable link status report
     * @return true if the command was sent
     */

    public boolean
    apiSetLink(byte[] remote_addr, boolean enable) {
        if ((isAbleToSendData() == false))
            return false;

        if ((remote_addr == null) || (is_array_length_invalid(remote_addr, 4) == true)) {
            return false;
        }
        PlLog.d(TAG, "apiSetLink " + enable);

        // 12 bytes: type 3, 4-byte target, 17, opcode 80, 4-byte own address and the enable byte.
        byte[] data = new byte[12];
        byte index = 0;
        data[index++] = 3;

        /* in vendor message send format, setting target addr to 4 Bytes */
        System.arraycopy(remote_addr, 0, data, index, 4);
        index += 4;

        data[index++] = 17;
        data[index++] = 80;
        /* keep host addr in this field to let remote know src addr */
        System.arraycopy(own_vAddr, 0, data, index, 4);
        index += 4;

        data[index] = (byte) (enable ? 1 : 0 );
        mesh_send_data(data);

        return true;
    }
    /**
     * api for conflict node which send tag_sync_set / tag_sync_del cmd
     */
    public boolean apiTagSyncSet(byte[] vAddr, int u_ticks, short tag_id ,byte ttc, byte min_delay_cnt) {
        if (isAbleToSendData() == false) return false;

        // 15 bytes: type 3, 4-byte vAddr, 17, opcode 70, 4-byte u_ticks, 2-byte tag_id, ttc and
        // min_delay_cnt.
        byte[] data = new byte[15];
        byte index = 0;

        data[index++] =3;

        /*set vAddr for payload*/
        System.arraycopy(vAddr, 0, data, index, 4);
        index += 4;

        data[index++] = 17;

        /*set vendor opcode*/
        data[index++] = 70;

        /*set the param in payload*/
        Util.int2byte(u_ticks, data, index);//u_ticks
        index += 4;
        Util.short2byte(tag_id, data, index);//tag_id
        index += 2;
        data[index++] = ttc;   //ttc
        data[index] = min_delay_cnt;

        mesh_send_data(data);
        return true;
    }

    /**
     * api for find node
     */
    public boolean apiTagFind(byte[] lumId, byte duration, byte max_ttc) {
        if (isAbleToSendData() == false) return false;

        // 19 bytes: type 3, 4-byte broadcast target, 17, opcode 74, 4-byte own address, 6-byte
        // lumId, duration and max_ttc.
        byte[] data = new byte[19];
        byte index = 0;

        data[index++] =3;

        /*set broadcast vAddr for payload*/
        System.arraycopy(broadcast_addr, 0, data, index, 4);
        index += 4;

        data[index++] = 17;

        /*set vendor opcode*/
        data[index++] = 74;

        System.arraycopy(own_vAddr, 0, data, index, 4);
        index += 4;
        // lumId must be non-null with at least 6 bytes, or the copy throws.
        System.arraycopy(lumId, 0, data, index, 6);
        index += 6;
        data[index++] = duration;
        data[index] = max_ttc;

        mesh_send_data(data);
        return true;
    }

    /**
     * api for ota config
     */
    public boolean apiOtaConfig(byte[] vAddr,boolean stop_normal, boolean ignore_verify, boolean is_mesh_ota) {
        byte[] ibeacon_ota_str = new byte[207];
        short offset = 0;

        if (isAbleToSendData() == false || vAddr == null || (4 != vAddr.length && 6 != vAddr.length))
            return false;

        PlLog.d(TAG, "apiOtaConfig " + stop_normal + ", " + ignore_verify + ", " + is_mesh_ota);

        // ota mode flag
        ibeacon_ota_str[offset++] = (byte) (stop_normal?(ignore_verify ? 7:6):(ignore_verify ? 10:9));
        System.arraycopy(own_vAddr, 0, ibeacon_ota_str, offset, 4); //virtual address of source
        offset += 4;

        // The mesh-OTA byte is only sent with ignore_verify, so the payload is 6 bytes in that
        // case and 5 otherwise.
        if(ignore_verify) {
            ibeacon_ota_str[offset++] =(byte) (is_mesh_ota ? 1:0);

        }

        if (6 == vAddr.length)
            getInstance().API_send_btmac_profile_data(vAddr,ibeacon_ota_str,offset,(byte) 22);
        else
            getInstance().API_send_profile_data(vAddr,ibeacon_ota_str,offset,(byte) 22);

        return true;
    }

    /**
     * 设置finger开关
     * @param enable
     */
    public void apiSetFingerPrintEnable(boolean enable){
        PlLog.d(TAG,"apiSetFingerPrintEnable "+enable);
        enableFingerPrint = enable;
    }

    public void apiClearFingerPrint(String targetAddr){
        PlLog.d(TAG,"apiClearFingerPrint "+targetAddr);
        FingerPrint.getInstance().clearFingerPrint(targetAddr);
    }

    public boolean apiGetFingerPrint(){
        if(isAbleToSendData()==false)return false;
        byte[] data = new byte[]{1,66};
        // join_mode decides which link carries the command. For any value other than 0 or 1
        // nothing is sent, though true is still returned.
        if(join_mode == 0){
            PlMeshCentral.getInstance().sendBtData(data);
        }else if(1 == join_mode){
            PlMeshPeripheral.getInstance().sendBtData(data);
        }
        return true;
    }

    public boolean API_CMD_remove_device(byte[] remote_addr) {
        if (isAbleToSendData() == false || remote_addr == null || is_array_length_invalid(remote_addr, 4) == true)
            return false;

        // 15 bytes for a 4-byte address: type 3, target, 17, opcode 4, 4-byte own address and 4
        // bytes of pwd.
        byte[] data = new byte[15];
        byte index = 0;

        data[index++] = 3;

        /*set vAddr for payload*/
        System.arraycopy(remote_addr, 0, data, index, remote_addr.length);
        index += remote_addr.length;

        data[index++] = 17;

        /*set vendor opcode*/
        data[index++] = 4;
        System.arraycopy(own_vAddr, 0, data, index, 4);
        index += 4;
        // pwd must already hold at least 4 bytes when this is called.
        System.arraycopy(pwd, 0, data, index, 4);

        mesh_send_data(data);
        return true;
    }

    public boolean  apiGetOwnBtAddr(){
        if(isAbleToSendData()==false)return false;
        byte[] data = new byte[]{1,6};
        if(join_mode == 0){
            PlMeshCentral.getInstance().sendBtData(data);
        }else if(1 == join_mode){
            PlMeshPeripheral.getInstance().sendBtData(data);
        }
        return true;
    }

    public boolean  apiGetRemoteRssi(){
        if(isAbleToSendData()==false)return false;
        byte[] data = new byte[]{1,81};
        if(join_mode == 0){
            PlMeshCentral.getInstance().sendBtData(data);
        }else if(1 == join_mode){
            PlMeshPeripheral.getInstance().sendBtData(data);
        }
        return true;
    }

    /**
     * ping operation for targetNode
     * @param remote_addr
     * @return true if the command was sent
     */
    public boolean API_ping(byte[] remote_addr) {
        if (remote_addr == null || is_array_length_invalid(remote_addr, 4) == true) {
            return false;
        }

        // 10 bytes for a 4-byte address: type 3, target, opcode -2 (0xFE) and the 4-byte own
        // address.
        byte[] data = new byte[10];
        byte index = 0;
        data[index++] = 3;

        /* in vendor message send format, setting target addr to 4 Bytes */
        System.arraycopy(remote_addr, 0, data, index, remote_addr.length);
        index += remote_addr.length;

        data[index++] = (byte) -2;

        /* keep host addr in this field to let remote know src addr */
        System.arraycopy(own_vAddr, 0, data, index, 4);

        mesh_send_data(data);

        return true;
    }

    public boolean API_CMD_ota_cmd(byte[] data) {
        if (isAbleToSendData() == false || data == null)
            return false;

        // The 6 extra bytes hold the type byte, the broadcast address and the opcode, so
        // broadcast_addr is expected to be 4 bytes long.
        byte[] target_data = new byte[data.length + 6];
        byte index = 0;

        target_data[index++] = 3;

        System.arraycopy(broadcast_addr, 0, target_data, index, broadcast_addr.length);
        index += broadcast_addr.length;

        // Opcode -4 (0xFC) marks an OTA command, while API_CMD_ota_data uses -3 (0xFD) for OTA
        // data.
        target_data[index++] = (byte) -4;

        System.arraycopy(data, 0, target_data, index, data.length);

        mesh_send_data(target_data);
        return true;
    }

    public boolean API_CMD_ota_data(byte[] data) {
        if (isAbleToSendData() == false || data == null)
            return false;

        byte[] target_data = new byte[data.length + 6];
        byte index = 0;

        target_data[index++] = 3;

        System.arraycopy(broadcast_addr, 0, target_data, index, broadcast_addr.length);
        index += broadcast_addr.length;

        target_data[index++] = (byte) -3;

        System.arraycopy(data, 0, target_data, index, data.length);

        mesh_send_data(target_data);
        return true;
    }

    /**
     * API: send user defined data through mesh P3 model
     *
     * @param remote_addr
     * @param opcode: P3 operation code
     * @param data:   user defined data;format:hex
     * @return true if the data was sent
     */
    public boolean API_send_user_defined_data_without_vaddr(byte[] remote_addr, byte opcode, byte[] data) {

        if (isAbleToSendData() == false || remote_addr == null || is_array_length_invalid(remote_addr, 4) == true || null == data) {
            Log.e(TAG, "API_send_user_defined_data_without_vaddr fail");
            return false;
        }

        PlLog.d(TAG,"API_send no vaddr, target addr "+Util.byte2HexStr(remote_addr)+" "+opcode+" "+Util.byte2HexStr(data));
        // 6 extra bytes hold type 3, the 4-byte target and the opcode, with no source address,
        // unlike API_send_user_defined_data.
        byte[] target_data = new byte[data.length + 6];
        byte index = 0;
        target_data[index++] = 3;

        System.arraycopy(remote_addr, 0, target_data, index, remote_addr.length);
        index += remote_addr.length;

        target_data[index++] = opcode;
        // For opcode 32, sendAppearance is added to the opcode byte itself. The sum wraps within a
        // byte, so 32 + 5 is sent as 37, but any sum above 127 turns negative.
        if(32 == opcode){
            target_data[index-1]+=sendAppearance ;
        }
        System.arraycopy(data, 0, target_data, index, data.length);

        mesh_send_data(target_data);

        return true;
    }

    public boolean API_send_user_defined_data(byte[] remote_addr, byte opcode, byte[] data) {

        if (isAbleToSendData() == false || remote_addr == null || is_array_length_invalid(remote_addr, 4) == true || null == data) {
            PlLog.e( TAG, "API_send_user_defined_data fail");
            return false;
        }
        PlLog.d(TAG,"API_send with vaddr, target addr "+Util.byte2HexStr(remote_addr)+" "+opcode+" "+Util.byte2HexStr(data));

        byte[] target_data = MeshCommon.makeDataEventLocalCmd(remote_addr, opcode, data);
        mesh_send_data(target_data);

        return true;
    }

    /**
     * API: whether remote_addr is in discoverable status or not
     *
     * @param remote_addr
     * @return true: remote_addr is in discoverable status false: remote_addr isn't in discoverable status
     */
    public boolean API_is_in_discoverable(byte[] remote_addr) {
        // -1 means the address was not found as discoverable. Any other index counts as
        // discoverable.
        int i = Util.is_device_discoverable(remote_addr);
        if (-1 == i) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * API: enable or disable scan homeid
     * @param enable
     * @return status code
     */
    public int
    API_scan_homeid(boolean enable) {
        PlLog.d(TAG,"API_scan_homeid:" + enable);
        PlMeshCentral.getInstance().plMeshScan(enable,0x01);
        return Util.PL_OK;
    }
    /**
     * enable / disable scan connectable dev
     *
     * @param enable true,   scan connectable dev
     *               false,  stop scan connectable dev
     * @return status code
     */
    public int
    API_scan_connectable_dev(boolean enable) {
        PlLog.d(TAG,"API_scan_connectable_dev "+enable);
        PlMeshCentral.getInstance().plMeshScan(enable,0x02);
        return Util.PL_OK;
    }

    public int
    API_scan_discoverable_dev(boolean enable) {
        PlLog.d(TAG,"API_scan_discoverable_dev "+enable);
        PlMeshCentral.getInstance().plMeshScan(enable,0x03);

        return Util.PL_OK;
    }

    public int
    API_scan_nearby_dev(boolean enable,int rssi) {
        PlLog.d(TAG,"API_scan_nearby_dev "+enable+", "+rssi);
        // The limit is stored before the scan starts, so the static value is already in place when
        // scanning begins.
        nearbyRssiLimit = rssi;
        PlMeshCentral.getInstance().plMeshScan(enable,0x07);
        return Util.PL_OK;
    }

    public int
    API_scan_homeid_dev(boolean enable) {
        PlLog.d(TAG,"API_scan_homeid_dev "+enable);
        PlMeshCentral.getInstance().plMeshScan(enable,0x04);
        return Util.PL_OK;
    }

    public int scanRawAdvEnable(boolean enable){
        scanRawAdv = enable;
        PlLog.d(TAG,"scanRawAdv "+enable);
        return Util.PL_OK;
    }



    public int apiGetSyncTimeByAdv(boolean enable){
        syncTimeGetByAdv = enable;
        PlMeshCentral.getInstance().plMeshScan(enable,0x08);
        return Util.PL_OK;
    }


    public int scanShareHomeIdResult(boolean enable,boolean isRemoteControlSend) {
        PlLog.d(TAG,"scanShareHomeIdResult "+enable+" " +isRemoteControlSend);
        // The remote-control flag is set before the scan is started, so the scan runs with the new
        // value.
        PlMeshCentral.getInstance().gIsRemoteControlSend = isRemoteControlSend;
        PlMeshCentral.getInstance().plMeshScan(enable,0x05);
        return Util.PL_OK;
    }

    public int scanMeshDevies(boolean enable) {
        PlLog.d(TAG," scanMeshDevies "+enable);
        PlMeshCentral.getInstance().plMeshScan(enable,0x06);
        return Util.PL_OK;
    }

    public int
    API_central_connect_dev(BluetoothDevice ble) {
        // A central connection sets join_mode to 0, so later sends go through PlMeshCentral. ble
        // must not be null.
        join_mode = 0;
        // The remote address is recorded before connect is called.
        MeshCommon.MeshRemoteAddr = ble.getAddress();
        PlLog.e( TAG, "API_central_connect_dev "+ble.getAddress());
        PlMeshCentral.getInstance().connect(ble);
        return Util.PL_OK;
    }


    /**
     * API is mesh supported
     * @return true if a bluetooth adapter is available
     */
    public boolean API_is_mesh_supported() {
        if (mBTAdapter != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * API:send pwm script to devices
     * @param remote_addr:target address
     * @param pwm_script_str: pwm script
     * @return :true : send successfully; false : error happened
     */
    public boolean
    API_CMD_send_pwm(byte[] remote_addr, byte[] pwm_script_str) {
        if ((isAbleToSendData() == false))
            return false;

        if (remote_addr == null || is_array_length_invalid(remote_addr, 4) == true || null == pwm_script_str || is_array_length_invalid(pwm_script_str, 4) == true) {
            return false;
        }

        // The PWM script goes out as a local data event with opcode 0xA2.
        byte[] data = MeshCommon.makeDataEventLocalCmd(remote_addr, (byte) 0xA2, pwm_script_str);

        mesh_send_data(data);
        return true;
    }

    /**
     * set file log level
     *
     * @param log_level
     */

    public static void set_filelog_level(int log_level) {
        Util.g_filelog_level = log_level;
    }

    /**
     * Compos LightBulb Get machine architecture
     * @param devAddr device virtual address
     * @param unitRange bit mask of range of UnitId
     * @return Err
     */
    public int composGet(byte[] devAddr, int unitRange) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short unitMask =  genUnitMask(unitRange);  //just 16 bit

        MeshFunc.getInstance().composGet(devAddr, unitMask, false, 0);

        return Util.PL_OK;
    }
    /**
     * Compos LightBulb Get machine architecture
     * @param group group add
     * @return Err
     */
    public int composGetGroup(byte group) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }

        MeshFunc.getInstance().composGet(null/*devAddr*/, (short)0, true/*use the group*/, group);

        return Util.PL_OK;
    }

    public int ping(byte[] remote_addr) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }

        if (null == remote_addr || 4 != remote_addr.length )
            return Util.PL_INPUT_ERR;

        // The group name update and the storage ping check are stopped before pinging, so their
        // traffic does not run alongside the ping.
        GroupNameManagement.getInstance().stopGroupNameUpdate();
        StoragePingCheck.getInstance().stop();

        // startTime records when the ping was issued. It is shared static state, so each new ping
        // overwrites it.
        startTime = System.currentTimeMillis();
        MeshFunc.getInstance().ping(remote_addr, null /*payload*/, false/*group*/, 0/*groupId*/);

        return Util.PL_OK;
    }

    public int pingGroup(int remote_groupId) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }

        GroupNameManagement.getInstance().stopGroupNameUpdate();
        StoragePingCheck.getInstance().stop();

        startTime = System.currentTimeMillis();
        MeshFunc.getInstance().ping(null/*devAddr*/, null/*payload*/, true/*group*/, remote_groupId);

        return Util.PL_OK;
    }
    public int pingAll() {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }

        GroupNameManagement.getInstance().stopGroupNameUpdate();
        StoragePingCheck.getInstance().stop();

        // Only when libClearList is set does a broadcast ping start from an empty list, so only
        // nodes that answer show up again.
        if(true == libClearList)
            list.clear();
        startTime = System.currentTimeMillis();
        TestLog.writeData(getInstance().test_func, "#  #   pingAll " );

        MeshFunc.getInstance().ping(broadcast_addr, null /*payload*/, false/*group*/, 0/*groupId*/);
        return Util.PL_OK;
    }

    public int ping(byte[] remote_addr, byte clear) {
        // The payload is built before the checks, but it is only used if they pass.
        byte[] payload = new byte[1];
        payload[0] = clear;

        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }

        if (null == remote_addr || 4 != remote_addr.length )
            return Util.PL_INPUT_ERR;

        if(Util.byte_equal(remote_addr,broadcast_addr,0,4)){
            // On a broadcast, clear value 3 marks every device offline and keeps the list. Any
            // other value empties the list, but only when libClearList is set.
            if (3 == clear ){
                setAllOffLine();
            }else{
                /*broadcast ping: clear the device list if allowed*/
                if(true == libClearList)
                    list.clear();
            }
        }

        GroupNameManagement.getInstance().stopGroupNameUpdate();
        StoragePingCheck.getInstance().stop();

        startTime = System.currentTimeMillis();

        MeshFunc.getInstance().ping(remote_addr, payload /*payload*/, false/*group*/, 0/*groupId*/);

        return Util.PL_OK;
    }

    public int pingGroup(int remote_groupId, byte clear) {
        byte[] payload = new byte[1];
        payload[0] = clear;


        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }

        GroupNameManagement.getInstance().stopGroupNameUpdate();
        StoragePingCheck.getInstance().stop();
        startTime = System.currentTimeMillis();
        MeshFunc.getInstance().ping(null/*devAddr*/, payload/*payload*/, true/*group*/, remote_groupId);

        return Util.PL_OK;
    }

}
