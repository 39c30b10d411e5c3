/*
 * Decodes storage frames received from mesh nodes and from other phones, and routes them into the
 * storage classes. Each handler first checks Storage's enable flag. The source is identified
 * either by a DeviceBean, using its address string and 4-byte virtual address, or by a dev string,
 * which Util.hexStringToBytesInv turns into a virtual address. Ping frames feed StoragePingCheck's
 * comparisons. Status frames settle pending StorageResend commands. Data frames and unacknowledged
 * commands from others hand data and version values to StorageManager.
 */
package com.ralrirex.connectedmesh.lib.storage;

import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

public class StorageRx {
    private static final String TAG = "StorageRx";
    private static StorageRx ourInstance = new StorageRx();

    public static StorageRx getInstance() {
        return ourInstance;
    }

    /**
     * values holds 3-byte records: a sid byte, then a version read by Util.byte2short at i+1. Sids
     * 0 and 1 are device records, sids 2 to 6 are mesh records, and any other sid is dropped. For
     * example, 6 bytes give two records, while 7 bytes are rejected by the length check.
     */
    public void pingHandler(DeviceBean deviceBean, byte[] values, String dev) {
        List<StoragePingCheck.StoragePingData> listDevice = new ArrayList<>();
        List<StoragePingCheck.StoragePingData> listMesh = new ArrayList<>();

        if (!Storage.getInstance().getEnable()) {
            return;
        }

        if (dev.length() == 0 && deviceBean == null) {
            PlLog.w(TAG, "null dev");
            return;
        }

        // A null frame clears the stored device data for the source, keyed by dev when it is
        // non-empty and otherwise by the bean's address.
        if (values == null) {
            PlLog.w(StorageRx.TAG, "ping clear device dev "
                + ((dev.length() == 0) ? deviceBean.btAddrStr : dev));
            Storage.getInstance().clearDevice((dev.length() == 0) ? deviceBean.btAddrStr : dev);
            return;
        }

        if (values.length % 3 != 0) {
            PlLog.w(TAG, "length err " + values.length);
            return;
        }

        for (int i = 0; i < values.length; i += 3) {
            StoragePingCheck.StoragePingData data = new StoragePingCheck.StoragePingData();
            data.sid = values[i] & 0xff;
            data.version = Util.byte2short(values, i + 1);
            if (values[i] == 0 || 1 == values[i]) { // device
                listDevice.add(data);
            } else if (2 <= values[i] && 6 >= values[i]) { // mesh
                listMesh.add(data);
            }
        }

        // An empty array or a frame with no device records also clears device data. Processing
        // still continues, so devCheck runs with the empty list.
        if (listDevice.size() == 0) {
            PlLog.w(StorageRx.TAG, "ping clear device dev "
                + ((dev.length() == 0) ? deviceBean.btAddrStr : dev));
            Storage.getInstance().clearDevice((dev.length() == 0) ? deviceBean.btAddrStr : dev);
        }
        // With a dev string, only the device check runs and mesh records are ignored. The address
        // argument is dev converted to bytes and back to hex.
        if (dev.length() != 0) {
            StoragePingCheck.getInstance().devCheck(dev, Util.byte2HexStr(Util.hexStringToBytesInv(dev)), listDevice);
            return;
        }
        StoragePingCheck.getInstance().devCheck(deviceBean.btAddrStr, Util.byte2HexStr(deviceBean.vAddr), listDevice);
        // remoteCheck runs only when this bean's virtual address equals the service's parent
        // virtual address.
        if (Util.byte2int(deviceBean.vAddr) == MeshService.getInstance().getParentVaddr()) {
            StoragePingCheck.getInstance().remoteCheck(listMesh);
        }

        StoragePingCheck.getInstance().meshCheck(deviceBean.btAddrStr, Util.byte2HexStr(deviceBean.vAddr), listMesh);
    }

    /**
     * Byte 0 is the status, byte 1 the sid and byte 2 the data index. Bytes 4-5 are a version and
     * bytes 6-9 an int, and the data runs from byte 14 to the end, so at least 15 bytes are
     * required. Status 0 with a pending command removes it, saves, and reports result 0. Status 0
     * without a command records the data and version and reports 2. A non-zero status without a
     * pending command is ignored.
     */
    public void statusHandler(DeviceBean deviceBean, byte[] values, String dev) {
        byte[] vaddr;
        if (values == null || values.length < 15 || (deviceBean == null && dev.length() == 0)) {
            return;
        }

        if (!Storage.getInstance().getEnable()) {
            return;
        }

        // A present bean overrides dev with its address, and the first 4 bytes of its virtual
        // address are copied.
        if (deviceBean != null) {
            dev = deviceBean.btAddrStr;
            vaddr = new byte[4];
            System.arraycopy(deviceBean.vAddr, 0, vaddr, 0, 4);
        } else {
            vaddr = Util.hexStringToBytesInv(dev);
        }

        int status = values[0] & 0xff;
        int sid = values[1] & 0xff;
        int dataIndex = values[2] & 0xff;
        StorageResend.StorageCmd cmd;

        // Sids above 1 return before any command lookup, so mesh sids are never settled here.
        if (1 < sid) { // only check local sid
            return;
        }

        cmd = StorageResend.getInstance().getDeviceCmd(dev, sid);
        if (status == 0) {
            PlLog.w(StorageRx.TAG, "store device ok:" + dev
                + ", sid:" + sid
                + ", resend " + ((cmd == null) ? "" : "dev"));
            if (cmd != null) {
                // resend
                StorageResend.getInstance().addRemoveDevCmd(false, cmd);
                StorageManager.getInstance().storageSave();

                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onDeviceStorageSetResult(0, dev, sid, dataIndex);
                }
            } else { // new status from device
                StorageManager.getInstance().deviceDataGot(dev, sid,
                    dataIndex, Util.byte2HexStr(values, 14, values.length));

                StorageManager.getInstance().deviceVerGot(dev, sid,
                    (int)Util.byte2short(values, 4) & 0xffff, Util.byte2int(values, 6));

                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onDeviceStorageSetResult(2, dev, sid, dataIndex);
                }
            }
        } else {
            if (cmd != null) {
                // The first failure bumps the counter and asks the device for the sid's data. A
                // later failure drops the command and reports result 1.
                if (cmd.counter == 0) {
                    PlLog.w(StorageRx.TAG, "store device fail, try get:" + dev + ", data:" + sid);
                    cmd.counter ++;
                    // try to get device data
                    Storage.getInstance().getSidData(vaddr, dev, sid);
                } else {
                    StorageResend.getInstance().addRemoveDevCmd(false, cmd);
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onDeviceStorageSetResult(1, dev, sid, dataIndex);
                    }
                }
            }
        }
    }

    /**
     * Byte 0 selects the frame type and byte 1 the sid. Type 0 carries records from index 2: a
     * length byte, a data-index byte, then len-1 payload bytes. For example, 00 00 03 05 AA BB
     * gives len 3, data index 5 and payload AA BB, and index moves from 4 to 6, ending the loop.
     * Type 1 needs 12 bytes, with a version at byte 2 and an int at byte 4.
     */
    public void dataHandler(DeviceBean deviceBean, byte[] values, String dev) {
        byte[] vaddr;

        if (!Storage.getInstance().getEnable()) {
            return;
        }

        if (deviceBean == null && dev.length() == 0) {
            return;
        }
        if (values == null || values.length < 2) {
            return;
        }

        if (deviceBean != null) {
            dev = deviceBean.btAddrStr;
            vaddr = new byte[4];
            System.arraycopy(deviceBean.vAddr, 0, vaddr, 0, 4);
        } else {
            vaddr = Util.hexStringToBytesInv(dev);
        }

        int sid = values[1] & 0xff;

        PlLog.w(TAG, "dataHandler addr:" + dev + ", data:" + Util.byte2HexStr(values));
        switch (values[0]) {
        case 0:
            int index = 2;
            // The ping checker is notified for this sid before any record is parsed.
            StoragePingCheck.getInstance().handler(dev, sid, false);
            while (values.length - index >= 3) {
                int len = values[index++] & 0xff;
                int dataIndex = values[index++] & 0xff;

                // A length below 2, or one that overruns the frame, abandons the rest of the frame
                // rather than just that record.
                if (2 > len) {
                    return;
                }

                if (len - 1 > values.length - index) {
                    PlLog.w(TAG, "length err " + len);
                    return;
                }

                // Sid 0 index 17 is logged as hex and the rest as UTF-8. The choice only affects
                // the log, since storage always gets hex.
                if ((17 == dataIndex) && (0 == sid)) {
                    PlLog.w(TAG, "[" + sid + "] [" + dataIndex + "] " + Util.byte2HexStr(values, index, index + len - 1));
                } else {
                    PlLog.w(TAG, "[" + sid + "] [" + dataIndex + "] " + Util.FromUtf8(values, index, index + len - 1));
                }

                // Reserved sids 7 and above are skipped, but index still advances past their
                // payload.
                if (1 >= sid) {
                    // store to local storage
                    StorageManager.getInstance().deviceDataGot(dev, sid, dataIndex,
                            Util.byte2HexStr(values, index, index + len - 1));
                } else if (6 >= sid) {
                    // store to local storage
                    StorageManager.getInstance().meshDataGot(dev, (byte) -128,
                            sid, dataIndex, Util.byte2HexStr(values, index, index + len - 1));
                } else {
                    // 7~255 reserved, do nothing
                }
                index += (len - 1);
            }
            break;
        case 0x01:
            if (values.length >= 12) {
                if (1 >= sid) {
                    StorageManager.getInstance().deviceVerGot(dev, sid,
                            (int)Util.byte2short(values, 2) & 0xffff, Util.byte2int(values, 4));
                } else if (6 >= sid) {
                    // Mesh versions pass the virtual address, a data index of -1 and true.
                    StorageManager.getInstance().meshVerGot(dev, vaddr,
                            sid, -1,
                            (int)Util.byte2short(values, 2) & 0xffff, Util.byte2int(values, 4), true);
                } else {
                    // 7~255 reserved, do nothing
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Byte 0 is the sid, byte 1 the data index and byte 2 a flag. Bytes 3-4 are a sequence read by
     * byte2short2int, bytes 5-8 an int, and the data runs from byte 13. Values are stored under
     * the name "phone". Data gets the flag with bit 7 set, while meshVerGot gets bit 7 of the
     * original flag.
     */
    public void unackCmdFromOthersHandler(byte[] value) {
        if (!Storage.getInstance().getEnable()) {
            return;
        }

        if (value == null || value.length < 13) {
            return;
        }

        int sid = value[0] & 0xff;
        int dataIndex = value[1] & 0xff;
        byte flage = value[2];
        int tSeq = Util.byte2short2int(value, 3);
        int vaddr = Util.byte2int(value, 5);

        StorageManager.getInstance().meshDataGot("phone", (byte) Util.setBit(flage, 7),
                sid, dataIndex, Util.byte2HexStr(value, 13, value.length));

        StorageManager.getInstance().meshVerGot("phone", null,
                sid, dataIndex, tSeq, vaddr, Util.isBitSet(flage, 7));
    }
}
