/*
 * Keeps a two-level key/value store in memory: mesh-wide sectors keyed by sid, and per-device
 * sectors keyed by mac and then sid, each holding vid-to-hex-data entries plus a version counter.
 * The store is saved as JSON to a file named by the home ID under a root directory. init must run
 * first to load that file and set the path. The data-changing methods edit the shared tree, and
 * only some of them call storageSave. The deviceVerGot and meshVerGot methods compare a reported
 * version and CRC against a CRC computed here from the sorted entries, then save and notify
 * StoragePingCheck, StorageResend or the MeshService callback.
 */
package com.ralrirex.connectedmesh.lib.storage;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.CRC32;
import com.ralrirex.connectedmesh.lib.util.FileOperation;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorageManager {
    private static final String TAG = "StorageManager";

    /**
     * Created eagerly and shared by all callers, so every caller works on the same mStorage tree;
     * no method here is synchronized.
     */
    private static StorageManager ourInstance = new StorageManager();

    /**
     * homeID is appended straight onto this root to form the file path, so a root must end with a
     * separator, as this default does.
     */
    private String fileRoot = Environment.getExternalStorageDirectory() + File.separator + "ralrirex" + File.separator + "storage" + File.separator;
    /**
     * Until init runs this is empty, so the store path is just the root directory path.
     */
    private String homeID = "";

    /**
     * serializeNulls makes null fields appear as JSON null instead of being left out of the saved
     * file.
     */
    private Gson gson = new GsonBuilder().serializeNulls().create();
    private Storages mStorage = new Storages();

    public static StorageManager getInstance() {
        return ourInstance;
    }

    /**
     * A null or empty fileRoot keeps the default root. The root directory is created if absent,
     * and then the file named homeID is read and parsed, replacing whatever was in memory.
     */
    public void init(String homeID, String fileRoot) {
        if (fileRoot != null && fileRoot.length() != 0)
            this.fileRoot = fileRoot;

        File mFile = new File(this.fileRoot);
        if (!mFile.exists()) {
            mFile.mkdirs();
        }

        // Stays empty when the file is missing or reading throws; Gson returns null for empty
        // input, and the check below turns that into a fresh Storages.
        String save = "";
        mFile = new File(this.fileRoot + homeID);
        if (mFile.exists()) {
            try {
                save = FileOperation.readFile(this.fileRoot + homeID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PlLog.d(TAG, "read "+save);
        this.homeID = homeID;
        mStorage = gson.fromJson(save, Storages.class);
        // A file that parses but has no meshStorages list is thrown away in favour of an empty
        // store.
        if (mStorage == null || mStorage.meshStorages == null) {
            mStorage = new Storages();
        }
    }

    /**
     * Debug dump only. It sorts deviceStorages by mac in place, so the order seen through
     * getDeviceStorages() changes after a call.
     */
    private void printDevs() {
        Collections.sort(mStorage.deviceStorages);
        for (int i = 0; i < mStorage.deviceStorages.size(); i++) {
            String save = "";
            for (int j = 0; j < mStorage.deviceStorages.get(i).storages.size(); j++) {
                save += mStorage.deviceStorages.get(i).storages.get(j).sid + ", " + mStorage.deviceStorages.get(i).storages.get(j).version + ", ";
                for (int k = 0; k < mStorage.deviceStorages.get(i).storages.get(j).datas.size(); k++) {
                    save += "[" + mStorage.deviceStorages.get(i).storages.get(j).datas.get(k).vid + ", " + mStorage.deviceStorages.get(i).storages.get(j).datas.get(k).data + "] ";
                }
            }
            PlLog.d(TAG, "dev " + mStorage.deviceStorages.get(i).mac + ", " + save);
        }
        for (int i = 0; i < mStorage.meshStorages.size(); i++) {
            String save = mStorage.meshStorages.get(i).sid + ", ";
            for (int j = 0; j < mStorage.meshStorages.get(i).datas.size(); j++) {
                save += mStorage.meshStorages.get(i).datas.get(j).vid + ", " + mStorage.meshStorages.get(i).datas.get(j).data;
            }
            PlLog.d(TAG, "mesh "+save);
        }
    }

    /**
     * Deletes the saved file and resets memory without writing anything, so no file exists until
     * the next storageSave.
     */
    public void clear() {
        if (FileOperation.Exist(fileRoot + homeID))
            FileOperation.Delete(fileRoot + homeID);
        mStorage = new Storages();
    }

    /**
     * Removes only the first device whose mac matches and saves at once; when nothing matches,
     * nothing is written.
     */
    public void clear(String mac) {
        for (int i = 0; i < mStorage.deviceStorages.size(); i++) {
            if (mStorage.deviceStorages.get(i).mac.equals(mac)) {
                mStorage.deviceStorages.remove(i);
                storageSave();
                return;
            }
        }
    }

    /**
     * Removes the first mesh sector with this sid and saves; meshDataGot's -126 op reaches here
     * too.
     */
    public void clear(int sid) {
        for (int i = 0; i < mStorage.meshStorages.size(); i++) {
            if (mStorage.meshStorages.get(i).sid == sid) {
                mStorage.meshStorages.remove(i);
                storageSave();
                return;
            }
        }
    }

    /**
     * A write failure is printed and swallowed, which leaves memory ahead of disk. The tree is
     * serialized a second time just for the log line.
     */
    public void storageSave() {
        try {
            FileOperation.writeFile(fileRoot + homeID, gson.toJson(mStorage, Storages.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String save = gson.toJson(mStorage, Storages.class);
        PlLog.d(TAG, "save "+save);
    }

    /**
     * Bumps and returns the sector's version without saving. A missing sector starts at version 1,
     * and a missing device entry is created to hold it, so the first call for a new mac/sid
     * returns 1 and the next returns 2.
     */
    public int getDeviceNextVer(String mac, int sid) {
        StorageSector sector = getDeviceStorage(mac, sid);
        if (sector != null) {
            sector.version++;
            return sector.version;
        } else {
            StorageSector tempSector = new StorageSector();
            tempSector.sid = sid;
            tempSector.version = 1;
            List<StorageSector> sectors = getDeviceStorages(mac);
            if (sectors == null) {
                DeviceStorage deviceStorage = new DeviceStorage();
                deviceStorage.mac = mac;
                deviceStorage.storages.add(tempSector);
                mStorage.deviceStorages.add(deviceStorage);
            } else {
                sectors.add(tempSector);
            }
            return 1;
        }
    }

    /**
     * Applies one add or remove to a device sector and returns the sector's new CRC, or -1 when
     * the sector doesn't exist or op is neither -128 nor -127. Nothing is saved here.
     */
    public int getDeviceCrc(String mac, int sid, byte op, int vid, byte[] data) {
        StorageSector sector = getDeviceStorage(mac, sid);
        // vid is kept to 0..255, so a value of -1 becomes 255 and 256 becomes 0, matching how
        // entries are stored.
        vid = vid&0xff;
        StorageData storageData = getDeviceStorageData(mac, sid, vid);
        if (sector == null) {
            return -1;
        }
        // -128 writes data as hex text, replacing the entry with the same vid or adding a new one;
        // -127 deletes that vid's entry if present.
        if (-128 == op) {
            if (storageData != null) {
                storageData.data = Util.byte2HexStr(data);
            } else {
                StorageData newstorageData = new StorageData();
                newstorageData.vid = vid;
                newstorageData.data = Util.byte2HexStr(data);
                sector.datas.add(newstorageData);
            }
        } else if (-127 == op) {
            if (storageData != null) {
                for (int i = 0; i < sector.datas.size(); i++) {
                    if (vid == sector.datas.get(i).vid) {
                        sector.datas.remove(i);
                        break;
                    }
                }
            }
        } else {
            return -1;
        }
        // The result is cached in the sector's crc32 field as well as returned.
        sector.crc32 = getCrc(sector);
        return sector.crc32;
    }

    /**
     * Read-only: returns 0 for an unknown sid and does not create a sector, unlike getMeshNextVer.
     */
    public int getMeshCurrentVer(int sid) {
        int i;

        for (i = 0; i < mStorage.meshStorages.size(); i++) {
            if (mStorage.meshStorages.get(i).sid == sid) {
                return mStorage.meshStorages.get(i).version;
            }
        }

        return 0;
    }

    /**
     * Same scheme as getDeviceNextVer for mesh sectors: an existing version is incremented, and an
     * unknown sid gets a new sector at version 1. Nothing is saved.
     */
    public int getMeshNextVer(int sid) {
        int i;

        for (i = 0; i < mStorage.meshStorages.size(); i++) {
            if (mStorage.meshStorages.get(i).sid == sid) {
                mStorage.meshStorages.get(i).version++;
                return mStorage.meshStorages.get(i).version;
            }
        }

        StorageSector sector = new StorageSector();
        sector.sid = sid;
        sector.version = 1;
        mStorage.meshStorages.add(sector);
        return 1;
    }

    /**
     * Mesh counterpart of getDeviceCrc, with the same op codes and the same -1 results.
     */
    public int getMeshCrc(int sid, byte op, int vid, byte[] data) {
        StorageSector sector = getMeshStorage(sid);
        vid = vid&0xff;
        StorageData storageData = getMeshStorageData(sid, vid);
        if (sector == null) {
            return -1;
        }
        if (-128 == op) {
            if (storageData != null) {
                storageData.data = Util.byte2HexStr(data);
            } else {
                StorageData newstorageData = new StorageData();
                newstorageData.vid = vid;
                newstorageData.data = Util.byte2HexStr(data);
                sector.datas.add(newstorageData);
            }
        } else if (-127 == op) {
            if (storageData != null) {
                for (int i = 0; i < sector.datas.size(); i++) {
                    if (vid == sector.datas.get(i).vid) {
                        sector.datas.remove(i);
                        break;
                    }
                }
            }
        } else {
            return -1;
        }
        sector.crc32 = getCrc(sector);
        return sector.crc32;
    }

    /**
     * Picks a vid for a low-power device in mesh sector sid. Returns 0 when the sector is missing.
     * Otherwise it returns the vid already holding this mac, or the lowest free vid below 200.
     */
    public int getLowpowerDeviesNextVid (String mac, int sid) {
        StorageSector sector = getMeshStorage(sid);
        if (sector == null) {
            return 0;
        }
        for (int i = 0; i < sector.datas.size(); i++) {
            // An entry matches when its vid is below 200 and its data starts with the 12 hex
            // characters produced by running mac through hexStringToBytesInv and back to hex,
            // ignoring case.
            if (200 > sector.datas.get(i).vid &&
                    Util.byte2HexStr(Util.hexStringToBytesInv(mac)).equalsIgnoreCase(sector.datas.get(i).data.substring(0, 12))) {
                PlLog.d(TAG, "lowpower match "+mac+", vid: "+sector.datas.get(i).vid);
                return sector.datas.get(i).vid;
            }
        }

        // first vid below 200 that is not in use yet
        int tempVid;
        // With vids {0, 1, 3} in use, 0 and 1 are taken and 2 is returned.
        for (tempVid = 0; tempVid < 200; tempVid++) {
            boolean match = false;
            for (int i = 0; i < sector.datas.size(); i++) {
                if (tempVid == sector.datas.get(i).vid) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                return tempVid;
            }
        }
        // All of 0..199 taken; 200 is outside the searched range.
        return 200;
    }

    /**
     * Removes the first sector with this sid from the mac's list without saving. It relies on the
     * mac already having an entry, because the list is used without a null check.
     */
    public void deleteDeviceSid(String mac, int sid) {
        List<StorageSector> sectors = getDeviceStorages(mac);
        for (int i = 0; i < sectors.size(); i++) {
            if (sectors.get(i).sid == sid) {
                sectors.remove(i);
                return;
            }
        }
    }

    /**
     * Stores one received device value. A missing mac entry or sector is created with version 0
     * around this entry, and an existing sector has the entry with the same vid overwritten or
     * appended. Nothing is saved here.
     */
    public void deviceDataGot(String mac, int sid, int vid, String data) {
        List<StorageSector> sectors = getDeviceStorages(mac);
        StorageSector sector = getDeviceStorage(mac, sid);
        vid = vid&0xff;

        StorageSector newStorageSector = new StorageSector();
        StorageData storageData = new StorageData();
        storageData.vid = vid;
        storageData.data = data;
        newStorageSector.sid = sid;
        newStorageSector.version = 0;
        newStorageSector.datas.add(storageData);

        if (sectors == null) {
            DeviceStorage deviceStorage = new DeviceStorage();
            deviceStorage.mac = mac;
            deviceStorage.storages.add(newStorageSector);
            mStorage.deviceStorages.add(deviceStorage);
        } else {
            if (sector == null) {
                sectors.add(newStorageSector);
            } else {
                for (int i = 0; i < sector.datas.size(); i++) {
                    if (sector.datas.get(i).vid == vid) {
                        sector.datas.get(i).data = data;
                        return;
                    }
                }
                sector.datas.add(storageData);
            }
        }
    }

    /**
     * Applies a received mesh change in memory without saving, except that -126 goes through
     * clear(sid), which removes the whole sector and saves. The -128 op upserts an entry, and -127
     * deletes it if present.
     */
    public void meshDataGot(String mac, byte op, int sid, int vid, String data) {
        StorageData storageData = new StorageData();
        StorageSector sector = getMeshStorage(sid);
        vid = vid&0xff;
        storageData.vid = vid;
        storageData.data = data;

        if (-128 == op) {
            if (sector == null) { // add new
                StorageSector newStorageSector = new StorageSector();
                newStorageSector.sid = sid;
                newStorageSector.version = 0;
                newStorageSector.datas.add(storageData);
                mStorage.meshStorages.add(newStorageSector);

                // sid 6 with vid 240 or above signals StoragePingCheck with vid minus 240, so vid
                // 243 passes 3.
                if (6 == sid &&
                        240 <= vid) {
                    int exceed = vid - 240;
                    PlLog.d(TAG, "sid exceed changed " + exceed);
                    StoragePingCheck.getInstance().addSyncMesh(exceed);
                }
            } else {
                for (int i = 0; i < sector.datas.size(); i++) {
                    if (sector.datas.get(i).vid == vid) {
                        // For an existing entry the signal fires only when the stored text
                        // differs; a repeat of the same data stays silent.
                        if (!data.equals(sector.datas.get(i).data) && // changed
                                6 == sid &&
                                240 <= vid) {
                            int exceed = vid - 240;
                            PlLog.d(TAG, "#sid exceed changed "+exceed);
                            StoragePingCheck.getInstance().addSyncMesh(exceed);
                        }
                        sector.datas.get(i).data = data;
                        return;
                    }
                }
                sector.datas.add(storageData);
                if (6 == sid &&
                        240 <= vid) {
                    int exceed = vid - 240;
                    PlLog.d(TAG, "#sid exceed changed "+exceed);
                    StoragePingCheck.getInstance().addSyncMesh(exceed);
                }
            }
        } else if (-127 == op) {
            if (sector != null) {
                for (int i = 0; i < sector.datas.size(); i++) {
                    if (sector.datas.get(i).vid == vid) {
                        PlLog.d(TAG, "meshDataGot del " + vid);
                        sector.datas.remove(i);
                        return;
                    }
                }
            }
        } else if (-126 == op) {
            clear(sid);
        }
    }

    /**
     * Handles a device's report of its version and CRC for a sector. Without a local sector, a CRC
     * of 0 is taken as agreement and reported as success.
     */
    public void deviceVerGot(String mac, int sid, int ver, int crc) {
        StorageSector sector = getDeviceStorage(mac, sid);

        if (sector == null) {
            PlLog.d(TAG, "deviceVerGot fail null");
            if (0 == crc) {
                StoragePingCheck.getInstance().handler(mac, sid, true);
                StorageResend.getInstance().reSendDevice(mac, sid);
            }
            return;
        }

        // A report older than the local version is dropped with no notification.
        if (ver < sector.version) { // older version, ignored
            return;
        }

        // On a CRC match the reported version is adopted and saved, and the ping check and resend
        // helpers are told this mac/sid succeeded.
        if (getCrc(sector) == crc) {
            sector.version = ver;
            PlLog.d(TAG, "deviceVerGot crc ok");
            storageSave();
            StoragePingCheck.getInstance().handler(mac, sid, true);
            StorageResend.getInstance().reSendDevice(mac, sid);
        } else {
            // On a mismatch the entries are only logged; the version is left as is and nobody is
            // notified.
            PlLog.d(TAG, "deviceVerGot crc fail " + getCrc(sector));
            sector = getDeviceStorage(mac, sid);
            if (sector != null) {
                for (int i = 0; i < sector.datas.size(); i++) {
                    PlLog.d(TAG, "["+sector.datas.get(i).vid + "] "+sector.datas.get(i).data);
                }
            }
        }
    }

    /**
     * Mesh counterpart of deviceVerGot. Without a local sector and with a CRC of 0, it creates an
     * empty sector at the reported version, saves it and reports success.
     */
    public void meshVerGot(String from, byte[] data, int sid, int vid, int ver, int crc, boolean resend) {
        StorageSector sector = getMeshStorage(sid);

        if (sector == null) {
            if (0 == crc) {
                PlLog.d(TAG, "mesh no data, sid "+ sid);
                StorageSector newStorageSector = new StorageSector();
                newStorageSector.sid = sid;
                newStorageSector.version = ver;
                mStorage.meshStorages.add(newStorageSector);
                storageSave();

                if (MeshService.getInstance().mCallback != null && !StoragePingCheck.getInstance().gRunning)
                    MeshService.getInstance().mCallback.onMeshStorageSetResult(!from.equals("phone")?0:2, sid, vid);
                StoragePingCheck.getInstance().handler(from, sid, true);
            } else {
                PlLog.d(TAG, "meshVerGot fail null");
            }
            return;
        }

        // Unlike the device path, an older version triggers a resend of data for this sid.
        if (ver < sector.version) { // older version, send again
            PlLog.d(TAG, "meshVerGot ver err "+ver+", "+sector.version);
            StorageResend.getInstance().reSendMesh(from, data, sid);
            return;
        }

        // When resend is false the CRC is not checked, and the reported version is accepted as it
        // is.
        if (getCrc(sector) == crc || !resend) {
            sector.version = ver;
            PlLog.d(TAG, "meshVerGot crc ok");
            storageSave();
            if (MeshService.getInstance().mCallback != null && !StoragePingCheck.getInstance().gRunning)
                MeshService.getInstance().mCallback.onMeshStorageSetResult(!from.equals("phone")?0:2, sid, vid);
            StoragePingCheck.getInstance().handler(from, sid, true);
        } else {
            PlLog.d(TAG, "meshVerGot crc err "+ Integer.toHexString(crc) + ", "+sector.datas.size());
            if (sector.datas.size() > 0)
                PlLog.d(TAG, sector.datas.get(0).data+", "+Integer.toHexString(getCrc(sector)));
            // Failure code 1 goes to the callback only for reports not from "phone".
            if (MeshService.getInstance().mCallback != null && !from.equals("phone"))
                MeshService.getInstance().mCallback.onMeshStorageSetResult(1, sid, vid);
        }
    }

    /**
     * Unlike clear(mac) and clear(sid), these removals are not saved; an unknown mac is ignored.
     */
    public void clearDevice(String mac, int sid) {
        List<StorageSector> sectors = getDeviceStorages(mac);
        removeStorage(sectors, sid);
    }

    public void clearMesh(int sid) {
        List<StorageSector> sectors = getMeshStorages();
        removeStorage(sectors, sid);
    }

    private void removeStorage(List<StorageSector> sectors, int sid) {
        if (sectors == null) {
            return;
        }

        for (int i = 0; i < sectors.size(); i++) {
            if (sectors.get(i).sid == sid) {
                sectors.remove(i);
                return;
            }
        }
    }

    public List<DeviceStorage> getDeviceStorages() {
        return mStorage.deviceStorages;
    }

    /**
     * Returns the live list held in the tree, so changes to it change the store; returns null when
     * no device has this mac.
     */
    public List<StorageSector> getDeviceStorages(String mac) {
        for (int i = 0; i < mStorage.deviceStorages.size(); i++) {
            if (mStorage.deviceStorages.get(i).mac.equals(mac)) {
                return mStorage.deviceStorages.get(i).storages;
            }
        }

        return null;
    }

    public StorageSector getDeviceStorage(String mac, int sid) {
        List<StorageSector> sectors = getDeviceStorages(mac);
        if (sectors == null) {
            return null;
        }

        for (int i = 0; i < sectors.size(); i++) {
            if (sectors.get(i).sid == sid) {
                return sectors.get(i);
            }
        }
        return null;
    }

    /**
     * The vid is masked the same way as on writes, so passing 255 or -1 finds the same entry.
     */
    public StorageData getDeviceStorageData(String mac, int sid, int vid) {
        StorageSector sector = getDeviceStorage(mac, sid);
        vid = vid&0xff;
        if (sector == null) {
            return null;
        }

        for (int j = 0; j < sector.datas.size(); j++) {
            if (sector.datas.get(j).vid == vid) {
                return sector.datas.get(j);
            }
        }

        return null;
    }

    public List<StorageSector> getMeshStorages() {
        return mStorage.meshStorages;
    }

    public StorageSector getMeshStorage(int sid) {
        for (int i = 0; i < mStorage.meshStorages.size(); i++) {
            if (mStorage.meshStorages.get(i).sid == sid) {
                return mStorage.meshStorages.get(i);
            }
        }
        return null;
    }

    public StorageData getMeshStorageData(int sid, int vid) {
        StorageSector sector = getMeshStorage(sid);
        vid = vid&0xff;
        if (sector == null) {
            return null;
        }

        for (int j = 0; j < sector.datas.size(); j++) {
            if (sector.datas.get(j).vid == vid) {
                return sector.datas.get(j);
            }
        }

        return null;
    }

    /**
     * Sorts the sector's entries by vid in place before hashing, so the CRC does not depend on
     * insertion order. Entries with vid 5 holding 0A0B and vid 2 holding FF feed bytes FF, 0A, 0B.
     */
    public int getCrc(StorageSector sector) {
        CRC32 crc32 = new CRC32();
        Collections.sort(sector.datas);
        for (int i = 0; i < sector.datas.size(); i++) {
            // Data is hex text, so its length halved is the number of bytes fed in.
            crc32.update(Util.hexStringToBytes(sector.datas.get(i).data), sector.datas.get(i).data.length()/2);
        }
        return crc32.getValue();
    }

    /**
     * Root object of the JSON file; Gson matches these field names to the saved keys.
     */
    public static class Storages {
        List<StorageSector> meshStorages;
        List<DeviceStorage> deviceStorages;

        public Storages() {
            meshStorages = new ArrayList<>();
            deviceStorages = new ArrayList<>();
        }
    }

    /**
     * Ordered by mac string, which is how printDevs sorts devices.
     */
    public static class DeviceStorage implements Comparable<DeviceStorage>{
        public String mac;
        public List<StorageSector> storages;

        public DeviceStorage() {
            storages = new ArrayList<>();
        }

        @Override
        public int compareTo(DeviceStorage another) {
            return mac.compareTo(another.mac);
        }
    }

    /**
     * The crc32 field holds the value last computed by getDeviceCrc or getMeshCrc; the check
     * methods compute a fresh CRC instead of reading it.
     */
    public static class StorageSector {
        int sid;
        int version;
        int crc32;
        List<StorageData> datas;

        public StorageSector() {
            version = 0;
            datas = new ArrayList<>();
        }

    }

    /**
     * One vid and its hex data text within a sector.
     */
    public static class StorageData implements Comparable<StorageData>{
        int vid;
        String data;

        public StorageData() {

        }

        @Override
        public int compareTo(StorageData another) {
            // vids written through this class are masked to 0..255, so the subtraction stays small
            // and orders by ascending vid.
            return this.vid - another.vid;
        }
    }
}
