/*
 * Bridges the Bluetooth LE transport and the 'native-lib' mesh library, and holds one shared
 * instance. Incoming PDUs go into processMeshPDU, which joins split packets, hands the bytes to
 * the native processData, then sends the result by its first byte to the command, response,
 * data-event or log handlers. Those handlers update MeshService's shared state and device list and
 * report to its callback. Outgoing bytes go back through sendData, which picks the central or
 * peripheral link from MeshService's join_mode. init must supply the adapter before any
 * advertising can start.
 */
package com.ralrirex.connectedmesh.lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Handler;

import com.ralrirex.connectedmesh.lib.central.PlMeshCentral;
import com.ralrirex.connectedmesh.lib.peripheral.PlMeshPeripheral;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.DeviceLog;
import com.ralrirex.connectedmesh.lib.util.FingerPrint;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import com.ralrirex.connectedmesh.lib.util.UtilLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;

/**
 * This is a singlton class of platform utilities
 */

public class MeshCommon {
    /**
     * Device-type values held in MeshDevice.device_type and in the backup device list; type 0
     * devices get the get-password handling in process_mesh_cmd.
     */
    public static final int DEVICE_TYPE_MOUSELET = 0;
    public static final int DEVICE_TYPE_TIGERKIN = 1;
    private final static String TAG = "MeshCommon";
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same segment buffer, fingerprint and advertiser state.
     */
    private static MeshCommon ourInstance = new MeshCommon();
    private BluetoothAdapter mBTAdapter;
    private BluetoothLeAdvertiser mBTAdvertiser;
    public static String MeshRemoteAddr = "";
    /**
     * A no-argument Handler binds to the looper of the thread that loads the class, and both
     * delayed runnables below run on it.
     */
    Handler mHandler = new Handler();
    public int real_mtu = 20;
    private String fingerPrint = "";
    /**
     * Holds up to 255 bytes of a segmented PDU while it is rebuilt; a segment that would pass this
     * limit makes processSegmentPDU drop the whole packet.
     */
    byte[] segment_data = new byte[255];
    /**
     * Write position in segment_data, which is also the length of the rebuilt PDU so far.
     */
    int segment_data_offset = 0;
    /**
     * Sequence number of the last segment accepted, or 0 when no segmented packet is in progress.
     */
    int current_seq = 0;

    public static MeshCommon getInstance() {
        return ourInstance;
    }

    /**
     * Sets the type on every entry in the peripheral backup list whose address matches, so
     * duplicate entries for one device stay in step.
     */
    public static void setDeviceType(BluetoothDevice dev, int type) {
        for (int i = 0; i < PlMeshPeripheral.MeshBackupDevList.size(); i++) {
            if (dev.getAddress().equals(PlMeshPeripheral.MeshBackupDevList.get(i).device.getAddress())) {
                PlMeshPeripheral.MeshBackupDevList.get(i).device_type = type;
            }
        }
    }

    /**
     * Returns the type of the first matching backup-list entry.
     */
    public static int getDeviceType(BluetoothDevice dev) {
        for (int i = 0; i < PlMeshPeripheral.MeshBackupDevList.size(); i++) {
            if (dev.getAddress().equals(PlMeshPeripheral.MeshBackupDevList.get(i).device.getAddress())) {
                return PlMeshPeripheral.MeshBackupDevList.get(i).device_type;
            }
        }
        // A device missing from the list counts as type 0, so process_mesh_cmd still gives it the
        // get-password handling.
        return 0;
    }

    /**
     * Join-state values; none of these are read in this class.
     */
    public static final int PL_JOIN_STATE_IDLE = 0;
    public static final int PL_JOIN_STATE_SCAN = 1;
    public static final int PL_JOIN_STATE_CENTRAL = 2;
    public static final int PL_JOIN_STATE_PERIPHERAL = 3;


    /**
     * Event code checked by ProcessEvent.
     */
    public static final int PL_JNI_EVENT_DEVICE_CAPBILITY = 0x00;

    // Used to load the 'native-lib' library on application startup.
    static {
        // Runs once when the class loads, so the native methods below exist before any instance
        // can call them.
        System.loadLibrary("native-lib");
    }

    // A native method that is implemented by the 'native-lib' native library,
    // which is packaged with this application.
    public native String helloFromJNI();

    public native void setHomeidPassword(byte[] id, byte[] password);

    public native void setHomeidVariablePassword(byte[] id, byte[] password, int len);

    public native byte[] sendEncry(byte[] md5In, byte[] data, int ivFlag);

    public native void meshNumChanged(byte[] data, int num);

    public native void meshExited();

    /**
     * Its result is what processMeshPDU dispatches; a null or empty result means there is nothing
     * more to do for that packet.
     */
    public native byte[] processData(byte[] src, byte[] data, int len);

    public native void provisionSetOOb(int oob_type, int oob_action, int oob_size, byte[] oob_value, int provision_algorithm);

    public native void provisionOobInput(byte[] oob_input, int size);

    public native void provisionInit(byte[] passwordDfault, int len);

    public native byte[] genCreateData(byte[] src, int cmd);

    public native byte[] genCreateDataCidPid(byte[] src, int cid, int pid);

    public native void deviceDisconnected(byte[] src);


    /**
     * Routes outgoing bytes by MeshService.join_mode: 0 sends over the central link, 1 sends
     * through the peripheral. Any other mode sends nothing.
     */
    static void sendData(byte[] src, byte[] data, int length) {
        PlLog.d(TAG,  Util.byte2HexStr(src) + ", jni send: " + Util.byte2HexStr_haspace(data, 0, length));

        if (MeshService.getInstance().join_mode == 0) {
            PlMeshCentral.getInstance().sendBtData(data);
        }
        else if (MeshService.getInstance().join_mode == 1) {
            for (int i = 0; i < PlMeshPeripheral.MeshBackupDevList.size(); i++) {
                // src is matched on its first 6 bytes against each backup device's address turned
                // into bytes, so the packet goes only to the device it is meant for.
                if (Util.byte_equal(src, Util.hexStringToBytes(PlMeshPeripheral.MeshBackupDevList.get(i).device.getAddress()), 0, 6)) {
                    PlMeshPeripheral.getInstance().sendBtData(data, PlMeshPeripheral.MeshBackupDevList.get(i).device);
                    return;
                }
            }
            // Used when no backup device matches src; the peripheral then sends without a target
            // device.
            PlMeshPeripheral.getInstance().sendBtData(data);
        }
    }

    /**
     * Only event 0 is handled; para must hold at least 5 bytes, because bytes 0, 1 and 4 are read
     * and bytes 2 and 3 are skipped.
     */
    static void ProcessEvent(short event, byte[] para, int len) {
        PlLog.d(TAG, "jni event " + event + ", " + Util.byte2HexStr(para, 0, len));

        if (event == MeshCommon.PL_JNI_EVENT_DEVICE_CAPBILITY) {
            if (MeshService.getInstance().mCallback != null) {
                      MeshService.getInstance().mCallback.onProvisionDeviceCapbility(para[0] & 0xFF, para[1] & 0xFF, para[4] & 0xFF);
            }
        }
    }

    /**
     * Must run before startIBeaconAdvertise; without it the adapter stays null and advertising
     * reports error 101.
     */
    public void init(BluetoothAdapter mBTAdapter) {
        this.mBTAdapter = mBTAdapter;

    }

    /**
     * 生成链接层采用的格式
     */
    public static byte[] makeDataEventLocalCmd(byte[] btaddr, byte cmd, byte[] data) {
        // Layout is a 3 at index 0, the address from index 1, the command byte right after it,
        // own_vAddr at 6 to 9 and data from 10. With a 4-byte btaddr and 2 bytes of data that
        // gives 12 bytes: [3][addr x4][cmd][vaddr x4][d0][d1].
        byte[] buf = new byte[10 + data.length];
        if (buf.length < 8)
            return null;
        // Type byte 0x03 is the value that processMeshPDU routes to process_mesh_data_event.
        buf[0] = 3;

        System.arraycopy(btaddr, 0, buf, 1, btaddr.length);

        buf[1 + btaddr.length] = cmd;
        // For command 0x20 the MeshService.sendAppearance value is added into the command byte
        // itself.
        if(0x20 == cmd) {
            buf[1 + btaddr.length] += MeshService.sendAppearance;
        }

        System.arraycopy(MeshService.own_vAddr, 0, buf, 6, 4);
        System.arraycopy(data, 0, buf, 10, data.length);
        return buf;
    }

    /**
     * Rebuilds a PDU that arrives in pieces. Each piece has a 3-byte header and the rest is
     * payload. Returns the joined payload once the last piece arrives, and null while the packet
     * is incomplete or when a piece is rejected.
     */
    public byte[] processSegmentPDU(byte[] data) {
        byte[] resultData = null;

        if (data.length < 3) {
            return null;
        }

        // Low nibble of header byte 2 is this segment's number and high nibble is the last number;
        // 0x21 means segment 1 of 2 and 0x22 means segment 2 of 2.
        int seq = data[2] & 0x0F;
        int maxSeq = (data[2] >> 4) & 0x0F;

        PlLog.d(TAG,  "segment packet, in seq:" + seq + ", local seq:" + current_seq);
        // Segment 1 always starts a new packet, which drops any half-built one, so a lost last
        // segment cannot block the next packet.
        if (seq == 1) {
            current_seq = 0;
            segment_data_offset = 0;
        }
        // A segment that is not the next one in order is ignored without resetting state, so a
        // repeated segment 1 adds nothing twice and later pieces still have to follow in sequence.
        if (seq == current_seq + 1) {
            // Stops the payload from overflowing the 255-byte buffer and starts over from an empty
            // packet.
            if (data.length - 3 > segment_data.length - segment_data_offset) {
                PlLog.e(TAG,  "segment packet too long, offset:" + segment_data_offset + ", len:" + (data.length - 3));
                current_seq = 0;
                segment_data_offset = 0;
                return null;
            }
            System.arraycopy(data, 3, segment_data, segment_data_offset, data.length-3);
            segment_data_offset+=data.length-3;
            current_seq = seq;

            // On the last segment, e.g. 0x21 with 10 payload bytes and then 0x22 with 5, the
            // result is a new 15-byte array. State is reset so the next packet starts clean.
            if (maxSeq == seq) {
                resultData = new byte[segment_data_offset];
                System.arraycopy(segment_data, 0, resultData, 0, segment_data_offset);
                PlLog.d(TAG,  "unsegment ok."  + Util.byte2HexStr(resultData));

                // reset
                current_seq = 0;
                segment_data_offset = 0;
            }

        }

        return resultData;
    }

    /**
     * Decodes a received mesh PDU and dispatches it by its type byte.
     */
    public void processMeshPDU(byte[] data, BluetoothDevice device) {
        // An empty packet is ignored; every other packet is read from index 1 onward below.
        if (data.length == 0)
            return;

        // Header 0x01 0x19 marks the sending device as type 1 in the backup list, before the
        // native library sees the packet.
        if ((0x01 == data[0]) && (0x19 == data[1])) {
            setDeviceType(device, 1);   // tigerkin device
        }

        // Header 0x04 0x04 marks one piece of a segmented PDU; processing goes on only once the
        // whole PDU has been rebuilt.
        if ((0x04 == data[0]) && (0x04 == data[1])) {
            byte[] outData = processSegmentPDU(data);
            if (outData == null) {
                PlLog.d(TAG,  "segment return");
                return;
            }
            data = outData;
        }

        String mac = null;
        if (null != device) {
            mac = device.getAddress();
        }

        // The device address, turned into bytes, tells the native library which link the data came
        // from.
        byte[] buf = processData(Util.hexStringToBytes(mac), data, data.length);

        if (buf == null || buf.length == 0) {
            PlLog.d(TAG,  "jni processed: " + Util.byte2HexStr_haspace(data));
        } else {
            // Skips logging the 6-byte 0x02 0x1A sync acknowledgement.
            if (!((buf.length == 6) && (0x02 == buf[0]) && (0x1A == buf[1]))) {
                PlLog.d(TAG,  buf.length + ", mesh recv: " + Util.byte2HexStr_haspace(buf));
            }

            // When the last 4 bytes match cmdDelayMagicNum, the final 16 bytes are cut off before
            // dispatch. A 30-byte result becomes 14 bytes.
            if (buf.length > 16 && Util.byte_equal(MeshService.cmdDelayMagicNum, buf, (buf.length-4), 4)) {
                buf = Arrays.copyOf(buf, (buf.length-16));
                PlLog.d(TAG,  buf.length + ", sync mesh recv: " + Util.byte2HexStr_haspace(buf));
            }

            // First byte picks the handler: 0x01 for commands, 0x02 for responses, 0x03 for data
            // events and 0x08 for log reports.
            switch (buf[0]) {
                case 0x01:
                    process_mesh_cmd(buf, device);
                    break;
                case 0x02:
                    process_mesh_response(buf, device);
                    break;
                case 0x03:
                    // In peripheral mode, each data event also updates the peripheral's flow
                    // control before the event is handled.
                    if (MeshService.join_mode == 1) {
                        PlMeshPeripheral.getInstance().processFlowControl();
                    }

                    process_mesh_data_event(buf);
                    if(MeshService.getInstance().mCallback != null && MeshService.getInstance().bleRxCbEnable) {
                       MeshService.getInstance().mCallback.onBleDataReceived(buf);
                    }
                    break;
                // device must not be null here, because its address is read for the log callback.
                case 0x08://LOG_SUB_DATA_ALL_REPORT:
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onMeshLogReceived(device.getAddress(), Arrays.copyOfRange(buf, 1, buf.length));
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Handles command packets by their second byte. In join_mode 1 it passes the get-password,
     * welcome and flow-control commands to the peripheral, and it keeps the mesh device count and
     * own virtual address up to date.
     */
    private void process_mesh_cmd(byte[] data, BluetoothDevice device) {
        if (data.length < 2)
            return;

        switch (data[1]) {
            case 0x00:
                if (MeshService.getInstance().join_mode == 1) {
                    // Only devices of type 0, or not in the backup list, get a password reply;
                    // type 1 devices are skipped.
                    if (getDeviceType(device) == 0) {   // only encry for that
                        PlMeshPeripheral.getInstance().handleGetPwd(data, device);
                    }
                    else {
                        PlLog.d(TAG,  "skip no encry get pwd");
                    }
                }
                break;
            case 0x01:
                if (MeshService.getInstance().join_mode == 1) {
                    PlMeshPeripheral.getInstance().handleWelcome(device);
                }
                break;
            case 0x02:
                // Device count is a little-endian 16-bit value in bytes 8 and 9; bytes 0x05 0x01
                // give 261. The packet must be at least 10 bytes long.
                MeshService.device_num = (0xFF & data[8]) | ((0xFF & data[9]) << 8 );
                // A count of 0 is stored as 1.
                if (MeshService.device_num == 0) {
                    MeshService.device_num = 1;
                }

                MeshService.getInstance().apiGetSyncTime();

                meshNumChanged(data, data.length);

                PlLog.w(TAG, "mesh dev_num: " + MeshService.device_num);
                UtilLog.writeData(UtilLog.refFormatNowDate() + "#" + "mesh dev_num: " + MeshService.device_num);

                GroupNameManagement.getInstance().stopGroupNameUpdate();

                // Exactly one next step runs: a ping to all devices when a join check is active,
                // otherwise a fingerprint request when fingerprints are on and none has been asked
                // for, otherwise status 7 is reported right away.
                if (MeshJoinMethod.getInstance().getJoinCheckType() != 0) {
                    MeshService.getInstance().API_ping_all();
                } else if (MeshService.getInstance().enableFingerPrint && MeshService.getInstance().getFingerPrintState == 0) {
                    MeshService.getInstance().getFingerPrintState = 1;
                    MeshService.getInstance().apiGetFingerPrint();
                    startFingerPrintTimer();
                } else {
                    MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.MESHINFO_UPDATE", "");
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onMeshStatusChanged(7, "");
                    }
                }
                break;
            case 0x0a: {   // v addr respone
                // Copies the 4-byte virtual address from bytes 2 to 5 into MeshService.own_vAddr,
                // which makeDataEventLocalCmd then writes into each outgoing local data event.
                System.arraycopy(data, 2, MeshService.own_vAddr, 0, 4);
                PlLog.d(TAG, "get own vaddr " + Util.byte2HexStr(data, 2, 6));
            }
            break;
            // 0x012 is hex 0x12, i.e. decimal 18.
            case 0x012: { // flow control
                if (MeshService.getInstance().join_mode == 1) {
                    PlMeshPeripheral.getInstance().handleFlowControlPacket(data, device);
                }
            }
            break;
            case 0x19:{
                if (MeshService.getInstance().join_mode == 1) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onMeshStatusChanged(9, "");
                    }
                }
            }
                break;
            default:
                PlLog.e(TAG, "Unknow CMD " + Integer.toHexString(data[1] & 0xFF) + " " + Util.byte2HexStr(data));
                break;
        }
    }

    /**
     * Handles response packets by their second byte: the central welcome, results of adding a
     * device, time-sync acknowledgements and fingerprint replies. Each one moves MeshService's
     * shared flags forward and reports status codes through the callback.
     */
    private void process_mesh_response(byte[] data, BluetoothDevice device) {
        if (data.length < 2) {
            PlLog.e(TAG, "process_mesh_response len err " + data.length);
            return;
        }

        switch (data[1]) {
            // The welcome is handled only in central mode (join_mode 0); in any other mode it is
            // ignored.
            case 0x16:
                if (MeshService.join_mode != 0) {
                    return;
                }
                if (data.length < 3) {
                    return;
                }

                {
                    // Status 0 means joined, 8 means already connected (status 10), and any other
                    // value is reported as status 9.
                    if (data[2] == 0) {
                        MeshService.connection_st = true;

                        if (MeshService.libClearList) {
                            MeshService.getInstance().API_get_list().clear();
                        }
                        MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.LOCAL_GATT_SERVER_CONNECTED", "");
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onMeshStatusChanged(6,
                                    "");

                            if (MeshService.need_ask_join_method) {
                                MeshService.getInstance().mCallback.onJoinMethodAutoSelect(0, 0);
                            }
                        }
                        PlLog.w(TAG, "Central Welcome ");
                        UtilLog.writeData(UtilLog.refFormatNowDate() + "#" + "Central Welcome");
                    } else if (8 == data[2]) {
                        PlLog.w(TAG, "Already Connected ");
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onMeshStatusChanged(10, "");
                        }
                    } else {
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onMeshStatusChanged(9, "");
                        }
                    }
                }

            break;
            case 0x20:
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onMeshStatusChanged(9, "");
                }
            break;
            // Add result: 0x08 means success, and 0x09 means failure with the reason in data[3].
            // It is ignored unless an add is in progress.
            case 0x31: {
                if (data.length < 3 || !MeshService.g_is_add_device) {
                    break;
                }
                if (data[2] == 0x08) {
                    PlLog.w(TAG, "Add success ");
                    MeshService.g_is_add_device = false;
                    MeshService.connection_st = true;

                    // Success sends command 0x01 0x20 over the central link and then marks the
                    // central as joined.
                    PlMeshCentral.getInstance().sendBtData(new byte[]{1, 32});
                    MeshService.getInstance().g_central_joined = true;
                    UtilLog.writeData(UtilLog.refFormatNowDate() + "#" + "Central READY");

                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, Util.PL_OK);
                        MeshService.getInstance().mCallback.onMeshStatusChanged(4, "");
                    }

                } else if (data[2] == 0x09) {
                    // A failure leaves the mesh before the reason is reported; without the fourth
                    // byte nothing is done.
                    if (data.length >= 4) {
                        MeshService.getInstance().libExitMesh();
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, data[3]);
                        }
                    } else {
                        PlLog.w(TAG, "Add unknown data ");
                    }
                } else {
                    PlLog.w(TAG, "Add unknown data ");
                }
            }
            break;
            // Second add-result format: 0x00 is success and any other value is both the failure
            // code and a reason to leave the mesh.
            case 0x22:
                if (data.length < 3 || !MeshService.g_is_add_device) {
                    break;
                }

                if (data[2] == 0x00) {
                    PlLog.w(TAG, "Add success ");
                    MeshService.g_is_add_device = false;

                    // Only a central deviceType of 0 completes the join with connection state, the
                    // 0x01 0x20 command and status 4; other types only report the add as
                    // successful.
                    if (PlMeshCentral.deviceType == 0) {
                        MeshService.connection_st = true;

                        PlMeshCentral.getInstance().sendBtData(new byte[]{1, 32});
                        MeshService.getInstance().g_central_joined = true;
                        UtilLog.writeData(UtilLog.refFormatNowDate() + "#" + "Central READY");

                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, Util.PL_OK);
                            MeshService.getInstance().mCallback.onMeshStatusChanged(4, "");
                        }
                    } else {
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, Util.PL_OK);
                        }
                    }

                } else {
                    MeshService.getInstance().libExitMesh();
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, data[2]);
                    }
                }
            break;
            // Reports the status byte of an add in progress. The disconnect happens only when a
            // callback is registered, because it sits inside that check.
            case 0x03:
                if (3 <= data.length ) {
                    if (MeshService.g_is_add_device) {
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, data[2]);
                            PlMeshCentral.getInstance().disconnect();
                        }
                    }
                }
            break;
            // Sync acknowledgement: bytes 2 to 5 give the execution time, kept as an unsigned
            // 32-bit value in a long so that values over 0x7FFFFFFF do not turn negative. The
            // local time is taken as the base when the sync runnable starts.
            case 0x1A: //SYNC  ACK
                if (6 <= data.length) {
                    MeshService.cmdExecTime = (long)(Util.byte2int(data, 2)) & 0xffffffffL;
                    MeshService.systemBaseTime = System.currentTimeMillis();
                    MeshService.getInstance().startSyncTimeRunnable();
                }
                break;
            // The default label sits before case 0x42, but in Java the order of labels does not
            // change which case matches.
            default:
                PlLog.w(TAG, "unhandled response");
                break;
            // Fingerprint reply: the hex string of bytes 2 to 10 is the fingerprint. Receiving it
            // cancels the 500 ms timeout started in process_mesh_cmd.
            case 0x42: {
                if (data.length < 10) {
                    break;
                }

                PlLog.w(TAG, MeshService.getInstance().getFingerPrintState + " GET_FINGERPRINT " + Util.byte2HexStr(data, 2, 10));
                stopFingerPrintTimer(); //  library return ,do not need to wait

                // State 1 means the fingerprint was requested while joining. A known fingerprint
                // leads to state 3 and status 8. An unknown one is kept in fingerPrint, and state
                // 2 waits for the ping results before it is saved.
                if (1 == MeshService.getInstance().getFingerPrintState) {
                    if (FingerPrint.getInstance().check(Util.byte2HexStr(data, 2, 10))) {
                        MeshService.getInstance().getFingerPrintState = 3;
                        FingerPrint.getInstance().load();
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                        }
                    } else {
                        // Kept until process_mesh_data_event has seen a ping response from every
                        // device and calls saveFingerPrint.
                        fingerPrint = Util.byte2HexStr(data, 2, 10);
                        MeshService.getInstance().getFingerPrintState = 2;
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onMeshStatusChanged(7, "");
                        }
                    }
                } else {
                    // Outside the join flow, the fingerprint is only passed to the app.
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onFingerPrintStatus(Util.byte2HexStr(data, 2, 10));
                    }
                }
            }
                break;
        }
    }

    /**
     * Removing first makes a repeated call restart the 500 ms wait instead of queueing a second
     * timeout.
     */
    public void startFingerPrintTimer() {
        mHandler.removeCallbacks(runableFingerPrintTimeout);
        mHandler.postDelayed(runableFingerPrintTimeout, 500);
    }

    public void stopFingerPrintTimer() {
        mHandler.removeCallbacks(runableFingerPrintTimeout);
    }

    /**
     * If no fingerprint reply comes within 500 ms, fingerprinting is marked done (state 3) and
     * status 7 is reported, so joining goes on without it.
     */
    Runnable runableFingerPrintTimeout = new Runnable() {
        @Override
        public void run() {
            PlLog.w(TAG, "runableFingerPrintTimeout ");
            MeshService.getInstance().getFingerPrintState = 3;
            if (MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onMeshStatusChanged(7, "");
            }
        }
    };

    /**
     * Saves the fingerprint taken from the last unknown reply; it is empty if no such reply has
     * come in.
     */
    public void saveFingerPrint() {
        PlLog.w(TAG, "saveFingerPrint " + fingerPrint);
        FingerPrint.getInstance().save(fingerPrint);
    }

    /**
     * Posted again 1000 ms after each sub-log packet, so onLogDataFinish fires once a full second
     * passes with no more log data.
     */
    Runnable runable_log_data_finish = new Runnable() {
        @Override
        public void run() {
            if (MeshService.getInstance().mCallback != null ) {
                MeshService.getInstance().mCallback.onLogDataFinish();
            }
        }
    };

    /**
     * Data event layout: byte 0 is the type 0x03, bytes 1 to 4 are the source or target virtual
     * address, byte 5 is the channel and bytes from 6 are the payload. The channel and the
     * sub-command in byte 6 pick the handler.
     */
    private void process_mesh_data_event(byte[] data) {
        if (data.length < 6) {
            PlLog.e(TAG, "process_mesh_data_event len err " + data.length);
            return;
        }

        byte[] vaddr = Arrays.copyOfRange(data, 1, 5);
        // True when the address in the event matches MeshService.broadcast_addr; the flag is
        // passed on to the callback and to MeshFunc.
        boolean boardcast = Util.compareVAddr(MeshService.broadcast_addr, vaddr);

        if (MeshService.getInstance().mCallback != null) {
            // Channels the app listed in type_list go straight to onDataReceived with the payload
            // from byte 6, and no built-in handling runs for them.
            if (MeshService.getInstance().type_list.contains(data[5])) { // callback directly, do not use mesh protocol
                byte type = data[5];
                byte[] body = Arrays.copyOfRange(data, 6, data.length);
                MeshService.getInstance().mCallback.onDataReceived(type, body, boardcast);
                return;
            }
        }

        switch (data[5]) {
            // Ping response: during a join check it only counts the ping. Otherwise it adds the
            // device to the device list or updates it there.
            case (byte) 0xFF: { // ping response
                if (MeshJoinMethod.getInstance().getJoinCheckType() != 0) {
                    MeshJoinMethod.getInstance().pingReceived();
                } else  {
                    GetPingResponse(data);
                    MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.UPDATE_DEVICE_LIST", "");
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                    }

                    // Once every device counted in the mesh has answered and an unknown
                    // fingerprint is waiting (state 2), the fingerprint is saved and state becomes
                    // 3.
                    if (MeshService.getInstance().API_get_list().size() == MeshService.getInstance().API_get_dev_num() && 2 == MeshService.getInstance().getFingerPrintState) {
                        saveFingerPrint();
                        MeshService.getInstance().getFingerPrintState = 3;
                    }
                }
            }
            break;
            case 0x20:
            case 0x21://mESH_CMD_LIGHT_CONTROL, lightness
                // Channels 0x20 and 0x21 go to MeshFunc with handler type 0 and channel 0x14 with
                // type 1, always with the full event bytes.
                MeshFunc.getInstance().funcDataHandler((byte) 0, data, (short) data.length,  boardcast);
                break;
            case 0x14:
                MeshFunc.getInstance().funcDataHandler((byte) 1, data, (short) data.length, boardcast);
                break;
            // Channel 0x11 needs a sub-command byte; 0x17 reports status 14 and 0x47 and 0x4B
            // carry tag reports.
            case 0x11: {
                if (data.length >= 7) {
                    switch (data[6]) {
                        case 0x17:
                            if (MeshService.getInstance().mCallback != null) {
                                MeshService.getInstance().mCallback.onMeshStatusChanged(14, "");
                            } else {
                                PlLog.d(TAG, "mesh busy ");
                            }
                            break;
                        case 0x47:
                            // Payload from byte 7 holds a 6-byte reporter address followed by
                            // 26-byte records: a 6-byte tag address, a 4-byte integer and 16 bytes
                            // shown as hex.
                            if (data.length >= 39) {
                                byte[] content = Arrays.copyOfRange(data, 7, data.length);
                                // A trailing partial record is dropped: 39 bytes of data give a
                                // 32-byte payload and (32 - 6) / 26 = 1 record.
                                int size = (content.length - 6 ) / 26;
                                for(int i=0;i<size;i++){
                                    if(MeshService.getInstance().mCallback != null) {
                                        MeshService.getInstance().mCallback.onTagReport(Util.byte2BtAddr(content,0,6),
                                                Util.byte2BtAddr(content,(i*26)+6,(i*26)+12),Util.byte2int(content,(i*26)+6+6),
                                                Util.byte2HexStr(content, (i*26)+6+10, (i+1)*26+6));
                                    }
                                }
                            }
                            break;
                        // Tag found: two 6-byte addresses from payload offsets 0 and 6, plus one
                        // status byte at offset 12.
                        case 0x4B:
                            if (data.length >= 20) {
                                byte[] content = Arrays.copyOfRange(data, 7, data.length);
                                if(MeshService.getInstance().mCallback != null) {
                                    MeshService.getInstance().mCallback.onTagFound(Util.byte2BtAddr(content,0,6),
                                            Util.byte2BtAddr(content,6,12),content[12]);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            break;
            // Sub-command 0x08 describes the OTA client and 0x0B the OTA server. Bytes 11 to 13
            // become a text summary on the device with the virtual address in bytes 7 to 10.
            case 0x16: //mESH_PROTOCOL_GET_ALL_ACK:
                if (14 <= data.length && data[6] == 0x08) {
                    byte[] vAddr = Arrays.copyOfRange(data, 7, 11);

                    DeviceBean b = MeshService.getInstance().API_get_device_by_vaddr(vAddr);
                    if (b != null) {
                        b.vendorData = "otaClient enable:" + data[11] + ", downloading: " + data[12] + ", percent: " + data[13];

                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                        }
                    }

                }
            else if (14 <= data.length && data[6] == 0x0B) {
                    // Devices not in the list are skipped without a status update.
                    byte[] vAddr = Arrays.copyOfRange(data, 7, 11);

                    DeviceBean b = MeshService.getInstance().API_get_device_by_vaddr(vAddr);
                    if (b != null) {
                        b.vendorData = "otaServer enable:" + data[11] + ", active: " + data[12] + ", downloadingNum: " + data[13];

                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                        }
                    }

                }
                break;
            // Channel 0x12 carries device settings and diagnostics, with the sub-command in byte
            // 6.
            case 0x12:
                if (14 <= data.length && data[6] == 0x2E) {
                    GetPhyResponse(Arrays.copyOfRange(data, 7, data.length));
                }
                // Not part of the else-if chain below, so a 0x2E packet is handled by
                // GetPhyResponse and then also tested against every following sub-command.
                if (data[6] == 0x25) {
                    GetRssiResponse(data);
                }
                else if (data[6] == 0x28 && data.length == 12) {
                    // Log level replies (0x28 and 0x27) need exactly 12 bytes: a 4-byte virtual
                    // address and one level byte.
                    byte[] vAddr = Arrays.copyOfRange(data, 7, 11);
                    DeviceBean b = MeshService.getInstance().API_get_device_by_vaddr(vAddr);
                    if (b != null) {
                        b.logLevel = "" + (data[11] & 0xFF);
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                        }
                    }

                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onLogLevelGet(vAddr, data[11]);
                    }

                }
                else if (data[6] == 0x27 && data.length == 12) {
                    byte[] vAddr = Arrays.copyOfRange(data, 7, 11);
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onLogLevelStatus(vAddr, data[11]);
                    }
                }
                else if (data[6] == 0x29 && data.length > 14) { //mESH_CMD_GET_ALL_SUBLOG
                    // Sub-log record: a 6-byte address at 7 to 12, the type at 13, a 4-byte time
                    // at 14, the text length at 18, a sub-tag at 19 and the text from 20.
                    byte[] vAddr = Arrays.copyOfRange(data, 7, 13);
                    byte type = data[13];
                    int ts = Util.byte2int(data, 14);
                    int len = data[18] & 0xFF;
                    byte sub_tag = data[19];
                    // Written only when the length byte equals the bytes actually left after index
                    // 20; type 1 is stored as UTF-8 text and type 2 as hex.
                    if(len == data.length - 20){
                        //write sub log
                        if (type == 1) { //输入Log
                           DeviceLog.writeData((int)ts,Util.byte2HexStrInv(data, 7, 13), Util.FromUtf8(data, 20, data.length));
                        }else if (type == 2) { //弹摇Log
                            DeviceLog.writeData((int)ts,Util.byte2HexStrInv(data, 7, 13), Util.byte2HexStr(data,20, data.length));
                        }
                    }

                    // Every sub-log packet, written or not, restarts the 1000 ms finish timer.
                    mHandler.removeCallbacks(runable_log_data_finish);
                    mHandler.postDelayed(runable_log_data_finish, 1000);
                }
                else if (data[6] == 0x24) {
                    byte[] vAddr = Arrays.copyOfRange(data, 7, 11);
                    DeviceBean b = MeshService.getInstance().API_get_device_by_vaddr(vAddr);
                    if (b != null) {
                        b.rtt2 = System.currentTimeMillis() - MeshService.startTime;
                        PlLog.d(TAG, "rtt2 " + b.rtt2);
                        b.mlibVer = Util.FromUtf8(data, 11, data.length);
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                        }
                    }
                }
                else if (data[6] == 0x30){
                    byte[] macByte = Arrays.copyOfRange(data, 7, 13);
                    DeviceBean bean = MeshService.getInstance().API_get_device_by_mac(macByte);
                    if (bean != null) {
                        bean.signStatus = data[13] == 0 ?"unsign": "signed";
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                        }
                    }
                }
                else if (data[6] == 0x40) {
                    int i;
                    DeviceBean b = MeshService.getInstance().API_get_list().isEmpty() ? null : MeshService.getInstance().API_get_list().get(0);
                    PlLog.w(TAG, "get link " + data.length + " " + (null != b));

                    if (null != b) {
                        // Byte 7 gives the link count. The 4-byte virtual addresses start at 8,
                        // and each partner address is stride slots later. With 24 bytes the stride
                        // is 2: link 0 is bytes 8 to 11 with partner 16 to 19, and link 1 is 12 to
                        // 15 with partner 20 to 23.
                        int stride = (data.length - 8) / 8;
                        int size = 0xFF & data[7];
                        String st = "size " + size + "\n";

                        // Links are always added to the first device in the list, never to a
                        // device chosen by address.
                        for (i = 0; i < size; i++) {
                            DeviceBean.QuickLink l = new DeviceBean.QuickLink();
                            l.vaddr = Util.byte2HexStrInv(data, (8+i*4), (8+(i+1)*4));
                            l.scVaddr = Util.byte2HexStrInv(data, (8+(i+stride)*4), (8+(i+stride+1)*4));

                            b.linkList.add(l);

                            st += "(" + l.vaddr + ", " + l.scVaddr + ")\n";
                        }

                        PlLog.w(TAG, "link " + st);

                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                        }
                    }
                } else if (data[6] == 0x50) { // link enable
                    PlLog.w(TAG, "link enable" + data[11]);
                } else if (data[6] == 0x41) {
                    PlLog.w(TAG, "PUBLISH_FINGERPRINT ");
                }
                else if(data[6] ==  0x43 && data.length>=12){//LIB_CMD_BEACON_CONFIG_ACK
                    if(MeshService.getInstance().mCallback != null){
                        MeshService.getInstance().mCallback.onBeaconConfig(Arrays.copyOfRange(data, 7, 11), data[11]&0xFF);
                    }
                }
                else if(data[6] == 0x44 &&  data.length>=12){//LIB_CMD_BEACON_START_ACK
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onBeaconStart(Arrays.copyOfRange(data, 7, 11), data[11] & 0xFF);
                    }
                }
                else if (data[6] == 0x45 && data.length>=15){//LIB_CMD_BEACON_CHECK_ACK
                    if(MeshService.getInstance().mCallback != null){
                        if(data.length>= 17){
                            MeshService.getInstance().mCallback.onBeaconCheck(Arrays.copyOfRange(data,7,11),data[11]&0xFF,Util.byte2short(data,12),data[14]&0xFF,
                                    Arrays.copyOfRange(data,16,data.length));
                        }else{
                            MeshService.getInstance().mCallback.onBeaconCheck(Arrays.copyOfRange(data,7,11),data[11]&0xFF,Util.byte2short(data,12),data[14]&0xFF,null);
                        }
                    }
                }
                else if (data[6] == 0x2A && data.length >= 21) {
                    byte[] vAddr = Arrays.copyOfRange(data, 7, 11);
                    DeviceBean b = MeshService.getInstance().API_get_device_by_vaddr(vAddr);
                    if (b != null) {
                        b.vendorData = "resource: total: " + Util.byte2short(data, 11) + ", free: " + Util.byte2short(data, 13) + ", max: " + Util.byte2short(data, 15)
                        + ", time: " + Util.byte2HexStr(data, 17, 21);

                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                        }
                    }
                } else if (data[6] == 0x2C && data.length >= 22) {
                    byte[] vAddr = Arrays.copyOfRange(data, 7, 11);
                    DeviceBean b = MeshService.getInstance().API_get_device_by_vaddr(vAddr);
                    if (MeshService.getInstance().mCallback != null && b != null) {
                        // Device MAC is sent without colons; the other values come from fixed
                        // offsets 11 to 21.
                        MeshService.getInstance().mCallback.onOutOfRssiLimitDeviceFound(b.btAddrStr.replace(":" , ""), Util.byte2HexStrInv(data,15,21),Util.byte2short2int(data,13),data[11],data[12],data[21]);
                    }
                }
                else if (data[6] == 0x2D && data.length >= 19){//MESH_CMD_SWTICH_MESH
                    if(MeshService.getInstance().mCallback != null){
                        MeshService.getInstance().mCallback.onMeshSwitchResult(Util.byte2BtAddr(data,12,18),data[11],data[18]);
                    }
                }
                else if (data[6] == 0x04 && data.length >= 12 && MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onDeviceDeleted((byte) 1, Arrays.copyOfRange(data, 7, 11), data[11]);
                }
                break;
            default:
                PlLog.d(TAG, "ignore channel " + Integer.toHexString(data[5] & 0xFF) + " " + Util.byte2HexStr(data));
                break;
        }
    }

    /**
     * Returns 0 for a response shorter than 20 bytes and 1 otherwise. The MAC is in bytes 6 to 11,
     * the virtual address in 12 to 15 and the version in 16 to 19.
     */
    public int GetPingResponse(byte[] buf) {
        if (buf.length < 20) {
            return 0;
        }

        byte[] mac = new byte[6];

        System.arraycopy(buf, 6, mac, 0, 6);
        String btAddstr = Util.byte2BtAddr(mac, 0, mac.length);
        // Round-trip time is measured from MeshService.startTime, so it only means something once
        // that time has been set when the ping is sent.
        long ts = System.currentTimeMillis() - MeshService.startTime;

        byte[] vk = new byte[4];

        System.arraycopy(buf, 12, vk, 0, 4);

        if (MeshService.getInstance().join_mode == 1) {
            PlMeshPeripheral.getInstance().handlePingResponse(btAddstr, vk);
        }

        // A device already in the list gets its virtual address and round-trip time updated, and
        // the list is sorted again.
        for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
            DeviceBean b = MeshService.getInstance().getDeviceBeanFromList(i);
            if (b != null && b.getBtAddrStr().equals(btAddstr)) {
                System.arraycopy(buf,12,vk,0,4);   //vkeyChange
                b.setvAddr(vk);
                b.setRtt(ts);
                Collections.sort(MeshService.getInstance().API_get_list());
                return 1;
            }
        }

        DeviceBean newB = new DeviceBean();

        newB.setvAddr(vk);
        // Version number is little-endian in bytes 16 and 17, followed by the major and minor
        // bytes at 18 and 19. Bytes 0x02 0x01 0x03 0x04 give "258 3.4".
        String tmp = String.valueOf(((buf[17] & 0xFF)<<8) | (buf[16] & 0xFF));

        newB.ver = tmp + " " + buf[18] + "." + buf[19];

        newB.setBtAddrStr(btAddstr);
        newB.setRtt(ts);
        MeshService.getInstance().API_get_list().add(newB);
        Collections.sort(MeshService.getInstance().API_get_list());

        PlLog.d(TAG, "ping response received, size:" + MeshService.getInstance().API_get_list().size() + ", rtt   " + ts);
        TestLog.writeData(MeshService.test_func, "#  #   @@ping_resp in " + ts + "ms, list size: " + MeshService.getInstance().API_get_list().size() + "/" + MeshService.device_num);
        return 1;
    }

    /**
     * Reads the virtual address at 7 to 10, a signed RSSI at 11, a child MAC at 12 to 17 and a
     * child value at 18, so buf must be at least 19 bytes. Only the first device in the list with
     * that address is updated.
     */
    public void GetRssiResponse(byte[] buf) {
        byte[] vKey = new byte[4];

        System.arraycopy(buf, 7, vKey, 0, 4);

        byte rssi = buf[11];
        byte[] mac = new byte[6];

        System.arraycopy(buf, 12, mac, 0, 6);
        String rssiChildNode = Util.byte2Btaddr(mac) + " " + buf[18];

        for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
            DeviceBean b = MeshService.getInstance().getDeviceBeanFromList(i);
            if (b != null && Util.byte_equal(vKey, b.getvAddr(),0, 4)) {
                b.setting_rssi = rssi;
                // A child entry is added only when any of the last three MAC bytes is nonzero.
                // Entries are added on every response and are never replaced.
                if (0 != (mac[3] | mac[4] | mac[5])) {
                    b.child_rssi_list.add(rssiChildNode);
                }

                PlLog.d(TAG, "rssi:" + b.setting_rssi + ", child:" + b.child_rssi_list);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onSettingRssiGot(b.btAddrStr, rssi);
                }

                return;
            }
        }
    }

    /**
     * buf starts at the virtual address, which takes bytes 0 to 3. It is followed by the PHY, RSSI
     * and network type at 4 to 6, then 8-byte child records holding a 6-byte MAC, a PHY byte and
     * an RSSI byte.
     */
    public void GetPhyResponse(byte[] buf) {
        byte[] vKey = new byte[4];

        System.arraycopy(buf, 0, vKey, 0, 4);

        for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
            DeviceBean b = MeshService.getInstance().getDeviceBeanFromList(i);
            if (b != null && Util.byte_equal(vKey, b.getvAddr(),0, 4)) {
                b.phy = buf[4];
                b.setting_rssi = buf[5];
                b.net_type = buf[6];

                // A partial record at the end is dropped: a 23-byte buffer gives (23 - 7) / 8 = 2
                // children.
                for (int k = 0; k < (buf.length -7) / 8; k++) {
                    String data = Util.byte2HexStr(buf, 7+k*8, 7+k*8+6) +",phy:" + Integer.toHexString(buf[7+k*8+6]) + ",rssi:" +buf[7+k*8+7];
                    b.child_phy_list.add(data);
                }

                PlLog.d(TAG, "phy:" + Integer.toHexString(b.phy) + ", " + b.net_type + ", " + b.setting_rssi + ", child:" +
                        b.child_phy_list);

                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onPhyGot(b.btAddrStr);
                }

                return;
            }
        }
    }


    ////////////////////// start advertise ////////////////////////////////////////////

    private AdvertiseSettings createAdvSettings(boolean connectable, int timeoutInMillis) {
        // Low-latency mode with high transmit power keeps the interval short and the range long
        // for mesh advertising.
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        builder.setConnectable(connectable);
        // Given 0 by startIBeaconAdvertise, which on Android means no timeout: advertising runs
        // until stopAdvertise.
        builder.setTimeout(timeoutInMillis);
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        AdvertiseSettings mAdvertiseSettings = builder.build();
        return mAdvertiseSettings;
    }

    private AdvertiseData createAdvertiseData(byte[] mData, byte adv_bytes) {
        // Three header bytes leave room for 29 payload bytes; a longer mData makes put throw
        // BufferOverflowException.
        ByteBuffer bb = ByteBuffer.allocate(32);
        bb.clear();

        //type
        if (MeshService.flow_control_enable) {
            // First byte carries the flow-control setting: 0xC1 when it is on, 0xC0 when it is
            // off.
            bb.put((byte) 0xC1);
        } else {
            bb.put((byte) 0xC0);
        }

        //pladdress
        bb.put((byte) 0xFF);
        //pdu type
        bb.put(adv_bytes);
        //pdu data

        for (int i = 0; i < mData.length; i++) {
            bb.put(mData[i]);
        }

        // Flip sets the limit to the bytes written and the position to 0, so the copy below takes
        // exactly the header plus payload.
        bb.flip();
        byte[] data_tmp = new byte[bb.limit()];
        bb.get(data_tmp, bb.position(), bb.limit());
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        // Whole payload goes out as manufacturer-specific data under company identifier 0x0000.
        dataBuilder.addManufacturerData(0x0000, data_tmp);
        AdvertiseData mAdvertiseData = dataBuilder.build();
        return mAdvertiseData;
    }


    public void startIBeaconAdvertise(byte[] data, byte adv_type) {
        // Every advertise type except 35 clears MeshService's discoverable-control timeout first.
        if (adv_type != 35) {
            MeshService.getInstance().clearDiscoverableControlTimeout();
        }

        if (mBTAdapter == null) {
            if (MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onAdvertiseCallback(101);
            }
            PlLog.e(TAG, "mBTAdapter is null.");
            return;
        }

        // Advertiser is fetched once and then reused, so stopAdvertise stops the same advertiser
        // that was started.
        if (mBTAdvertiser == null) {
            mBTAdvertiser = mBTAdapter.getBluetoothLeAdvertiser();
        }

        // A disabled adapter reports 102 and advertising does not start; the else branch below
        // adds 103 only when no advertiser could be got.
        if (!mBTAdapter.isEnabled()) {
            if (MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onAdvertiseCallback(102);
            }
        }

        if (mBTAdvertiser != null && mBTAdapter.isEnabled()) {
            // Type 5 resets the peripheral's app connection status before advertising starts.
            if (adv_type == 5) {
                PlMeshPeripheral.getInstance().peripheralAppConnectionStatus = 0;
            }

            // Each start passes the same mAdvCallback, which stopAdvertise uses to find and stop
            // that advertising.
            mBTAdvertiser.startAdvertising(createAdvSettings(true, 0), createAdvertiseData(data, adv_type), mAdvCallback);

        } else {
            if (MeshService.getInstance().mCallback != null) {
                if (mBTAdvertiser == null) {
                    MeshService.getInstance().mCallback.onAdvertiseCallback(103);
                }
            }

            PlLog.e(TAG, "mBTAdvertiser = null. can't use mesh function.");
        }
    }

    public void stopAdvertise() {
        // Does nothing before any advertise attempt, or while the adapter is off.
        if (mBTAdvertiser != null && mBTAdapter.isEnabled()) {
            PlLog.d(TAG, "stopAdvertise");
            mBTAdvertiser.stopAdvertising(mAdvCallback);
        }
    }

    /**
     * Passes the result to the app: 0 on success, or the platform's own error code on failure.
     */
    private AdvertiseCallback mAdvCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            PlLog.d(TAG, "AdvertiseCallback onStartSuccess");
            if (MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onAdvertiseCallback(0);
            }
        }

        @Override
        public void onStartFailure(int errorCode) {
            PlLog.e(TAG, "AdvertiseCallback onStartFailure errorCode=" + errorCode);
            if (MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onAdvertiseCallback(errorCode);
            }
        }
    };



    ///////////////////// end advertise //////////////////////////////////////////////

    public static class MeshDevice {
        /**
         * Remote device that this entry describes.
         */
        public BluetoothDevice device;
        /**
         * Defaults to type 0, so a new entry gets the same handling as a device not found in the
         * list.
         */
        public int device_type = 0; // 0: mouselet, 1: tigerkin
    }
}
