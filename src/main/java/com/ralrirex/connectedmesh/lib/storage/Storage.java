/*
 * Singleton that encodes names, switch group and scene version data, group and scene labels,
 * low-power device records, and theme and version words into entries keyed by sid and vid, and
 * sends them through MeshService.storageSet. It also decodes the entries StorageManager returns
 * back into names and records. Per-device entries (sid 0 and 1) are keyed by Bluetooth address.
 * The store helpers also queue them in StorageResend. Mesh-wide entries (sid 2 to 6) go to the
 * broadcast address and are followed by storeMeshAfter, which asks one storage-capable device for
 * that sid's version. Each write takes its version number and CRC from StorageManager before
 * sending.
 */
package com.ralrirex.connectedmesh.lib.storage;

import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

public class Storage {

    private static final String TAG = "Storage";


    /**
     * Vids within DEVICE_INFO_SID: 0 device name, 1..16 unit names, 17 switch group, 18 scene
     * version, 19..82 DALI names, so the ranges do not overlap.
     */
    public static final byte DEVICE_NAME_VID = (byte) 0;
    public static final byte DEVICE_SWITCH_GROUP_VID = (byte) 17;
    public static final byte DEVICE_SCENE_VERSION_VID = (byte) 18;

    public static final byte DEVICE_UNIT_NAME_VID_START = (byte) 1;//1->16

    /**
     * Button names live in DEVICE_INFO_DETAIL_SID, so their vids 0..31 do not collide with the
     * device name at vid 0 of sid 0.
     */
    public static final byte DEVICE_DETAIL_SWITCH_BTN_NAME_VID_START = (byte) 0;//0->31

    public static final byte DEVICE_DALI_NAME_VID_START = (byte) 19;//19->82

    /**
     * Inside LOWPOWER_DEVICES_THEME_SID, low-power device records use vids 0..199, the theme uses
     * 200, and version words use 0xf0 plus an index.
     */
    public static final byte THEME_VID = (byte) 0xc8;//200

    public static final byte DEVICE_INFO_SID = (byte) 0;
    public static final byte DEVICE_INFO_DETAIL_SID = (byte) 1;

    /**
     * Group names, and scene names below, are split by vid: 0x00..0x7f in the first sid and
     * 0x80..0xff in the second. The vid is kept unchanged, not rebased.
     */
    public static final byte GROUP_NAME_1_SID = (byte) 2;
    public static final byte GROUP_NAME_2_SID = (byte) 3;

    public static final byte SCENE_NAME_1_SID = (byte) 4;
    public static final byte SCENE_NAME_2_SID = (byte) 5;

    public static final byte LOWPOWER_DEVICES_THEME_SID = (byte) 6;

    public static final int STORAGE_SET_CHECK_CRC_BIT = 7;
    /**
     * Operation byte sent as the type argument of storageSet; it is also part of every CRC
     * computed here.
     */
    public static final byte StorageSetTypeAdd = (byte) 0x80;
    public static final byte StorageSetTypeDel = (byte) 0x81;
    public static final byte StorageSetTypeDelAll = (byte) 0x82;
    public static final int StorageSetOK = 0;
    public static final int StorageSetFail = 1;
    public static final int StorageUpdate = 2;

    public static final int StorageUpdateStatusStart = 0;
    public static final int StorageUpdateStatusFinish = 1;
    public static final int StorageUpdateStatusFail = 2;

    public static final byte OUTPUT_TYPE_DATA = (byte) 0;
    public static final byte OUTPUT_TYPE_VER = (byte) 1;

    private static Storage ourInstance = new Storage();

    /**
     * Only records the flag; none of the store or get methods in this class check it.
     */
    private boolean bEnable = false;//default no

    public static Storage getInstance() {
        return ourInstance;
    }


    /**
     * StorageManager is initialised only when enabling. Disabling clears the flag and nothing
     * else.
     */
    public void setEnable(boolean enable, String path, String name) {

        bEnable = enable;
        if (bEnable) {
            StorageManager.getInstance().init(path, name);
        }
    }

    public boolean getEnable() {
        return bEnable;
    }

    public void clearDevice(String mac) {
        StorageManager.getInstance().clear(mac);
    }

    public void clearAll() {
        StorageManager.getInstance().clear();
    }


    public void save() {
        StorageManager.getInstance().storageSave();
    }

    //vid 0x0: device name
    public void storeDeviceName(byte[] vAddr, String btAddr, byte[] name) {
        storeDevice(vAddr, btAddr, 0, DEVICE_NAME_VID & 0xff, StorageSetTypeAdd, name, true);
    }

    //vid 0x1-0x10: unit name
    public void storeUnitName(byte[] vAddr, String btAddr, byte unitId, byte[] name) {
        // unitId is masked to 0..255 and added to 1, so unit 0 is vid 1 and unit 15 is vid 16,
        // matching the ids 0..15 that getUnitName reads back.
        storeDevice(vAddr, btAddr, 0, (DEVICE_UNIT_NAME_VID_START & 0xff) + (unitId & 0xff), StorageSetTypeAdd, name, true);
    }

    public void storeSwitchGroup(byte[] vAddr, String btAddr, byte[] data) {
        storeDevice(vAddr, btAddr, 0, DEVICE_SWITCH_GROUP_VID & 0xff, StorageSetTypeAdd, data, true);
    }

    public void storeSceneVersion(byte[] vAddr, String btAddr, byte[] data) {
        storeDevice(vAddr, btAddr, 0, DEVICE_SCENE_VERSION_VID & 0xff, StorageSetTypeAdd, data, true);
    }

    public void storeDaliName(byte[] vAddr, String btAddr, byte idx, byte[] name) {
        // idx 3 gives vid 22; getDaliName reports each entry's id as its vid minus 19.
        storeDevice(vAddr, btAddr, 0, (DEVICE_DALI_NAME_VID_START & 0xff) + idx, StorageSetTypeAdd, name, true);
    }

    public void storeSwitchBtnName(byte[] vAddr, String btAddr, int idx, byte[] name) {
        // idx is passed as the vid directly; storeDevice masks it to 0..255, and getSwBtnName
        // reads back vids 0..31.
        storeDevice(vAddr, btAddr, DEVICE_INFO_DETAIL_SID, idx, StorageSetTypeAdd, name, true);
    }

    /**
     * Takes the next version for this address and sid, and a CRC over sid, type, vid and data.
     * When needResend is set, it queues a copy with address and data as hex strings and counter 0.
     * It then sends with output format 2. The version is narrowed to short, so only its low 16
     * bits travel.
     */
    public void storeDevice(byte[] vAddr, String btAddr, int sid, int vid, byte type, byte[] data, boolean needResend) {
        int verNum = StorageManager.getInstance().getDeviceNextVer(btAddr, sid);
        int vidx = vid & 0xff;

        int crc = StorageManager.getInstance().getDeviceCrc(btAddr, sid, type, vidx, data);

        int counter = 0;


        if (needResend) {
            StorageResend.StorageCmd cmd = new StorageResend.StorageCmd();
            cmd.mac = btAddr;
            cmd.sid = sid;
            cmd.addr = Util.byte2HexStr(vAddr);
            cmd.vid = vid & 0xff;
            cmd.counter = counter;
            cmd.type = type;
            cmd.data = Util.byte2HexStr(data);
            StorageResend.getInstance().addRemoveDevCmd(true, cmd);
        }

        MeshService.getInstance().storageSet(vAddr, (byte) sid, (byte) vidx, type, (short) verNum, crc, data, (byte) 2);
    }

    /**
     * Example: vId 0x85 is 133 unsigned, so it is written to GROUP_NAME_2_SID under vid 0x85. The
     * version request from storeMeshAfter follows right after the write.
     */
    public void setGroupName(byte type, byte vId, byte[] data) {
        int sid = GROUP_NAME_1_SID;
        if ((vId & 0xff) >= 0x80) {
            sid = GROUP_NAME_2_SID;
        }
        storeMesh(MeshService.broadcast_addr, sid, vId, type, data, (byte) 0);
        storeMeshAfter(sid);
    }

    public void setSceneName(byte type, byte vId, byte[] data) {
        int sid = SCENE_NAME_1_SID;
        if ((vId & 0xff) >= 0x80) {
            sid = SCENE_NAME_2_SID;
        }
        storeMesh(MeshService.broadcast_addr, sid, vId, type, data, (byte) 0);
        storeMeshAfter(sid);
    }

    /**
     * The vid comes from StorageManager for this mac. A null or empty name returns before anything
     * is built or sent.
     */
    public void setLowpowerDevice(byte type, String mac, short appId, byte versionMaior, byte versionMinor, short cid, short pid, byte group, byte[] name) {
        int vId = StorageManager.getInstance().getLowpowerDeviesNextVid(mac, LOWPOWER_DEVICES_THEME_SID);

        if (name == null || name.length == 0) {
            PlLog.e(TAG, "setLowpowerDevice name null");
            return;
        }
        // Record layout: bytes 0..5 MAC, 6..7 appId, 8 major, 9 minor, 10..11 cid, 12..13 pid, 14
        // group, 15 onward name. A 4-byte name gives 19 bytes.
        byte[] data = new byte[name.length + 15];
        // Exactly 6 bytes are copied, so mac must decode to at least 6 bytes, in the byte order
        // hexStringToBytesInv produces.
        System.arraycopy(Util.hexStringToBytesInv(mac), 0, data, 0, 6);
        Util.short2byte(appId, data, 6);
        data[8] = versionMaior;
        data[9] = versionMinor;
        Util.short2byte(cid, data, 10);
        Util.short2byte(pid, data, 12);
        data[14] = group;
        System.arraycopy(name, 0, data, 15, name.length);
        storeMesh(MeshService.broadcast_addr, LOWPOWER_DEVICES_THEME_SID, vId, type, data, (byte) 0);
        storeMeshAfter(LOWPOWER_DEVICES_THEME_SID);
    }

    /**
     * Three bytes: theme short at 0..1 and meshType at 2, which getTheme and getMeshType read
     * back.
     */
    public void setTheme(byte type, short theme, byte meshType) {
        byte[] data = new byte[3];
        Util.short2byte(theme, data, 0);
        data[2] = meshType;
        storeMesh(MeshService.broadcast_addr, LOWPOWER_DEVICES_THEME_SID, THEME_VID, type, data, (byte) 0);
        storeMeshAfter(LOWPOWER_DEVICES_THEME_SID);
    }

    public void setVersionHigh16(int vss, final short version) {
        byte[] data = new byte[2];
        PlLog.w(TAG, "setVersionHigh16 " + vss + ", " + version);
        Util.short2byte(version, data, 0);
        // vid is 0xf0 + vss, so vss 2 writes vid 0xf2; getVersionH16 reads the same slot.
        storeMesh(MeshService.broadcast_addr, LOWPOWER_DEVICES_THEME_SID, vss + 0xf0, StorageSetTypeAdd, data, (byte) 0);
        storeMeshAfter(LOWPOWER_DEVICES_THEME_SID);
    }

    /**
     * Picks the device to ask for the sid's version. When data is not carried over BLE, the parent
     * is used as is. Otherwise it uses the parent if it supports storage, else the first
     * storage-capable device in API_get_list. With no parent or no capable device, the callback,
     * if set, gets StorageSetFail with -1, -1.
     */
    public void storeMeshAfter(int sid) {
        byte[] parentVAddr = new byte[4];
        // The parent's int address is packed into 4 bytes so it can be looked up as a DeviceBean.
        Util.int2byte(MeshService.getInstance().getParentVaddr(), parentVAddr, 0);
        DeviceBean parent = MeshService.getInstance().getDeviceBean(parentVAddr);

        if (!MeshService.getInstance().getDataTransmitByBLE() && parent != null) {
            getVersion(parentVAddr, parent.btAddrStr, sid);
            return;
        }

        if (parent != null) {
            if (parent.supportStorage) {
                getVersion(parentVAddr, parent.btAddrStr, sid);
                return;
            } else {
                // fall back to the first device that supports storage
                List<DeviceBean> l = MeshService.getInstance().API_get_list();
                for (int i = 0; i < l.size(); i++) {
                    if (l.get(i).supportStorage) {
                        getVersion(l.get(i).vAddr, l.get(i).btAddrStr, sid);
                        return;
                    }
                }
                PlLog.e(TAG, "get supportStorage err");
            }
        } else {
            PlLog.e(TAG, "get parent err");
        }
        if (MeshService.getInstance().mCallback != null) {
            MeshService.getInstance().mCallback.onMeshStorageSetResult(StorageSetFail, -1, -1);
        }
    }

    /**
     * Once the sid's current version reaches 0xffff, the write is handed to
     * StorageResend.reSendMeshVersionExceed and nothing is sent. For example, 0xfffe still passes
     * and takes 0xffff as its next version.
     */
    public void storeMesh(byte[] vAddr, int sid, int vid, byte type, byte[] data, byte outputFormat) {

        if (0xffff <= StorageManager.getInstance().getMeshCurrentVer(sid)) {
            PlLog.e(TAG, "ver exceed, need reset " + sid + ", " + StorageManager.getInstance().getMeshCurrentVer(sid));
            StorageResend.getInstance().reSendMeshVersionExceed(sid, vid, type, data);
            return;
        }

        int verNum = StorageManager.getInstance().getMeshNextVer(sid);
        int vidx = vid & 0xff;
        // The CRC gets vid masked to 0..255 while storageSet gets the byte cast; both carry the
        // same low 8 bits.
        int crc = StorageManager.getInstance().getMeshCrc(sid, type, vidx, data);
        PlLog.d(TAG, "storeMesh " + sid + ", " + (vid & 0xff) + ", " + type + ", " + verNum);
        MeshService.getInstance().storageSet(vAddr, (byte) sid, (byte) vid, type, (short) verNum, crc, data, outputFormat);
    }

    /**
     * Overwrites the single shared StorageResend.meshCmd on every call, so only the latest target
     * is kept. It differs from getSidData in passing 0 rather than 1 as the third storageGet
     * argument and in clearing nothing.
     */
    public void getVersion(byte[] vaddr, String btAddr, int sid) {
        StorageResend.getInstance().meshCmd.mac = btAddr;
        StorageResend.getInstance().meshCmd.sid = sid;
        StorageResend.getInstance().meshCmd.addr = Util.byte2HexStr(vaddr);
        MeshService.getInstance().storageGet(vaddr, (byte) sid, (byte) 0, (byte) 10);
    }

    /**
     * Sids 0 and 1 are per device, so only btAddr's entries are cleared; higher sids are cleared
     * mesh-wide. The clear happens before the request is sent.
     */
    public void getSidData(byte[] vaddr, String btAddr, int sid) {

        if (1 >= sid) {
            StorageManager.getInstance().clearDevice(btAddr, sid);
        } else {
            StorageManager.getInstance().clearMesh(sid);
        }
        MeshService.getInstance().storageGet(vaddr, (byte) sid, (byte) 1, (byte) 10);
    }


    public static class Name {
        public int id;
        public String name;
    }

    public static class LowPowerDevice {
        public String mac;
        public int appId = 0;
        public int versionMajor;
        public int versionMinor;
        public int cid;
        public int pid;
        public int group;
        public String name;
    }

    /**
     * Returns an empty string, not null, when no name is stored.
     */
    public String getDeviceName(String btAddr) {
        StorageManager.StorageData data = StorageManager.getInstance().getDeviceStorageData(btAddr, DEVICE_INFO_SID, DEVICE_NAME_VID & 0xff);
        return storageData2Utf8(data);
    }


    /**
     * Absent slots are skipped, so the list may be shorter than 16 and its ids need not be
     * contiguous.
     */
    public List<Name> getUnitName(String btAddr) {
        List<Name> list = new ArrayList<Name>();
        for (int i = 0; i < 16; i++) {
            StorageManager.StorageData data = StorageManager.getInstance().getDeviceStorageData(btAddr, DEVICE_INFO_SID, (DEVICE_UNIT_NAME_VID_START & 0xff) + (i & 0xff));
            if (data != null) {
                Name name = new Name();
                name.id = i;
                name.name = Util.FromUtf8(Util.hexStringToBytes(data.data));
                list.add(name);
            }
        }
        return list;
    }

    /**
     * Null when absent; otherwise the raw bytes decoded from the stored hex text.
     */
    public byte[] getSwGroups(String btAddr) {
        StorageManager.StorageData data = StorageManager.getInstance().getDeviceStorageData(btAddr, DEVICE_INFO_SID, DEVICE_SWITCH_GROUP_VID & 0xff);
        if (data == null) {
            return null;
        }
        return Util.hexStringToBytes(data.data);
    }

    public byte[] getSceneVersion(String btAddr) {
        StorageManager.StorageData data = StorageManager.getInstance().getDeviceStorageData(btAddr, DEVICE_INFO_SID, DEVICE_SCENE_VERSION_VID & 0xff);
        if (data == null) {
            return null;
        }
        return Util.hexStringToBytes(data.data);
    }

    public List<Name> getSwBtnName(String btAddr) {
        List<Name> list = new ArrayList<Name>();
        for (int i = 0; i < 32; i++) {
            StorageManager.StorageData data = StorageManager.getInstance().getDeviceStorageData(btAddr, DEVICE_INFO_DETAIL_SID, (DEVICE_DETAIL_SWITCH_BTN_NAME_VID_START & 0xff) + (i & 0xff));
            if (data != null) {
                Name name = new Name();
                name.id = i;
                name.name = Util.FromUtf8(Util.hexStringToBytes(data.data));
                list.add(name);
            }
        }
        return list;
    }

    /**
     * Scans vids 19..82, so the ids reported are 0..63.
     */
    public List<Name> getDaliName(String btAddr) {
        List<Name> list = new ArrayList<Name>();
        for (int i = DEVICE_DALI_NAME_VID_START; i < 83; i++) {
            StorageManager.StorageData data = StorageManager.getInstance().getDeviceStorageData(btAddr, DEVICE_INFO_SID, i);
            if (data != null) {
                Name name = new Name();
                name.id = i - DEVICE_DALI_NAME_VID_START;
                name.name = Util.FromUtf8(Util.hexStringToBytes(data.data));
                list.add(name);
            }
        }
        return list;
    }

    /**
     * Makes 256 lookups, switching to the second sid at 0x80 with the vid unchanged, as
     * setGroupName stores it.
     */
    public List<Name> getGroupNames() {
        List<Name> list = new ArrayList<Name>();
        for (int i = 0; i < 256; i++) {
            int sid = GROUP_NAME_1_SID;
            if (i >= 0x80) {
                sid = GROUP_NAME_2_SID;
            }
            StorageManager.StorageData data = StorageManager.getInstance().getMeshStorageData(sid, i);
            if (data != null) {
                Name name = new Name();
                name.id = i;
                name.name = Util.FromUtf8(Util.hexStringToBytes(data.data));
                list.add(name);
            }
        }
        return list;
    }

    public List<Name> getSceneNames() {
        List<Name> list = new ArrayList<Name>();
        for (int i = 0; i < 256; i++) {
            int sid = SCENE_NAME_1_SID;
            if (i >= 0x80) {
                sid = SCENE_NAME_2_SID;
            }
            StorageManager.StorageData data = StorageManager.getInstance().getMeshStorageData(sid, i);
            if (data != null) {
                Name name = new Name();
                name.id = i;
                name.name = Util.FromUtf8(Util.hexStringToBytes(data.data));
                list.add(name);
            }
        }
        return list;
    }

    /**
     * Scans vids 0..199 and skips empty slots. A record shorter than 16 bytes, the 15-byte header
     * plus at least one name byte, ends the scan and returns what has been collected so far.
     */
    public List<LowPowerDevice> getLowPowerDevices() {
        List<LowPowerDevice> list = new ArrayList<LowPowerDevice>();
        for (int i = 0; i < 200; i++) {
            StorageManager.StorageData data = StorageManager.getInstance().getMeshStorageData(LOWPOWER_DEVICES_THEME_SID, i);
            if (data == null) {
                continue;
            }
            LowPowerDevice device = new LowPowerDevice();
            byte[] bytes = Util.hexStringToBytes(data.data);
            if (16 > bytes.length) {
                return list;
            }
            device.mac = Util.byte2BtAddr(bytes, 0, 6);
            device.appId = Util.byte2short(bytes, 6) & 0xffff;
            // Major, minor and group are signed bytes, so 0xff reads as -1, while the three shorts
            // above and below are masked to 0..65535.
            device.versionMajor = bytes[8];
            device.versionMinor = bytes[9];
            device.cid = Util.byte2short(bytes, 10) & 0xffff;
            device.pid = Util.byte2short(bytes, 12) & 0xffff;
            device.group = bytes[14];
            device.name = Util.FromUtf8(bytes, 15, bytes.length);
            list.add(device);

        }
        return list;
    }

    /**
     * Stored data is hex text with two characters per byte, so fewer than 4 characters means fewer
     * than 2 bytes and returns -1. The short is widened with sign, so values from 0x8000 up come
     * back negative.
     */
    public int getTheme() {
        StorageManager.StorageData info = StorageManager.getInstance().getMeshStorageData(LOWPOWER_DEVICES_THEME_SID, THEME_VID);
        if (info == null || 2 + 2 > info.data.length()) {
            PlLog.e(TAG, "" + (info != null ? info.data.length() : "null"));
            return -1;
        }
        byte[] d = Util.hexStringToBytes(info.data);
        return Util.byte2short(d, 0);
    }

    /**
     * Returns 0 when the slot is absent or shorter than 2 bytes.
     */
    public short getVersionH16(int vid) {
        StorageManager.StorageData info = StorageManager.getInstance().getMeshStorageData(LOWPOWER_DEVICES_THEME_SID, 0xf0 + vid);
        if (info == null || 2 + 2 > info.data.length()) {
            return 0;
        }
        byte[] d = Util.hexStringToBytes(info.data);
        return Util.byte2short(d, 0);
    }

    /**
     * Needs at least 6 hex characters (3 bytes) and returns byte 2 sign-extended.
     */
    public int getMeshType() {
        StorageManager.StorageData info = StorageManager.getInstance().getMeshStorageData(LOWPOWER_DEVICES_THEME_SID, THEME_VID);
        if (info == null || 2 + 2 + 2 > info.data.length()) {
            PlLog.e(TAG, "" + (info != null ? info.data.length() : "null"));
            return -1;
        }
        byte[] d = Util.hexStringToBytes(info.data);
        return d[2];
    }

    private String storageData2Utf8(StorageManager.StorageData data) {
        if (data == null) {
            return "";
        }
        return Util.FromUtf8(Util.hexStringToBytes(data.data));
    }
}
