/*
 * Drives a storage sync run that requests one item at a time. devCheck and meshCheck compare ping
 * data with StorageManager's local records and queue each unknown or stale storage id, either per
 * device in syncDevices or mesh-wide in syncMesh; start() then reorders that work and sends the
 * first request. process() requests the head of the device queue before the mesh queue. handler()
 * takes completion reports, pops the finished item and asks for the next one, while a 5-second
 * Handler timeout retries or skips a stuck item. When many devices need sid 0, one broadcast
 * request replaces the per-device fetches. Progress goes to MeshService's callback as
 * onStorageUpdate 0 at start, 1 at finish and 2 for a skipped item.
 */
package com.ralrirex.connectedmesh.lib.storage;

import android.os.Handler;

import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Storage Ping-Pong
 */
public class StoragePingCheck {
    private final static String TAG = "StoragePingCheck";
    private static StoragePingCheck ourInstance = new StoragePingCheck();
    /**
     * Per-device work queue; each entry holds the (sid, version) pairs still to fetch from that
     * device, and only the head device's first pair is ever requested.
     */
    List<StorageSyncDevice> syncDevices = new ArrayList<>();
    /**
     * Mesh-wide work queue with one sid per entry, requested only while the head of syncDevices
     * has no pairs left.
     */
    List<StorageSyncMesh> syncMesh = new ArrayList<>();
    /**
     * Latest list handed to remoteCheck; reorganize consumes matching entries from it.
     */
    List<StoragePingData> syncRemote = new ArrayList<>();
    /**
     * Set by start and cleared by stop and finish; handler, addSyncMesh and process do nothing
     * while it is false.
     */
    boolean gRunning = false;
    /**
     * Timeouts in a row for the current head item; reset on each completed item and after an item
     * is skipped.
     */
    int gRetryCounter;
    /**
     * Fetched lazily from MeshService the first time the timer is touched, so MeshService.mHandler
     * must already be set when stop, finish or reStartTimer run.
     */
    Handler mHandler = null;
    /**
     * True while sid-0 replies to the broadcast request sent by start are awaited.
     */
    boolean gBroadcastForDeviceInfo = false;
    /**
     * Broadcast is used only when strictly more devices than this need sid 0; with the default 10,
     * eleven such devices trigger it and ten do not.
     */
    public int USE_BROADCAST_TO_GET_DEVICE_INFO_LIMIT = 10;

    public static StoragePingCheck getInstance() {
        return ourInstance;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    /**
     * Start storage check if storage enable
     */
    public void start() {
        // Without storage enabled the call changes no state and sends no callback.
        if(!Storage.getInstance().getEnable())
            return;

        gRunning = true;
        // Retargets and sorts syncMesh before the first request is chosen.
        reorganize();
        if(syncDevices.size() == 0 && syncMesh.size() == 0) {
            finish();  // Nothing to do.
        } else {
            if(MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onStorageUpdate(0);
            }

            if(USE_BROADCAST_TO_GET_DEVICE_INFO_LIMIT < getDevicesInfoNum()) {
                gBroadcastForDeviceInfo = true;
                for(int i=0; i<syncDevices.size(); i++) {
                    // Clears the local sid-0 record of every queued device, including those with
                    // no sid-0 entry, before one broadcast asks all nodes.
                    StorageManager.getInstance().clearDevice(syncDevices.get(i).mac, 0);
                }
                MeshService.getInstance().storageGet(MeshService.broadcast_addr, (byte) 0, (byte) 1, (byte) 10);  // use broadcast to get dev info
                // If this timeout fires, the broadcast flag is cleared and the run goes on through
                // process().
                reStartTimer();
            } else {
                process();
            }
        }
    }

    /**
     * Stop storage check
     */
    public void stop() {
        // Discards all queued work without calling finish, so no onStorageUpdate(1) is sent.
        gRunning = false;
        syncDevices.clear();
        syncMesh.clear();
        syncRemote.clear();

        if(mHandler == null)
            mHandler = MeshService.getInstance().mHandler;
        mHandler.removeCallbacks(runableTimeout);
    }

    /**
     * Checking handler
     * @param add device addr
     * @param sid storage id
     * @param enable true: transmission completed.
     */
    public void handler(String add, int sid, boolean enable) {
        if(!gRunning)
            return;

        PlLog.d(TAG, "handler "+add+", "+sid+", "+enable);
        // use broadcast to update local devices storage.
        if(gBroadcastForDeviceInfo && sid == 0 && enable == true) {
            // During broadcast mode each completed sid-0 report pushes the timeout back and
            // strikes that device's sid-0 entry; the method returns until no device still needs
            // sid 0.
            reStartTimer();
            broadcastGetDevicesInfoHandler(add);
            if(getDevicesInfoNum() != 0)
                return;
            gBroadcastForDeviceInfo = false;
            PlLog.d(TAG,"gBroadcastForDeviceInfo end");
            if(syncDevices.size() == 0 && syncMesh.size() == 0) {
                finish();
                return;
            }
            // After this process() call, the same report is still matched against the queue heads
            // below.
            process();
        }

        // A report counts only when it names the item in flight: the head device's first sid,
        // otherwise the head mesh entry. Any other report is ignored and leaves the timer alone.
        if(syncDevices.size() > 0 && syncDevices.get(0).datas.size() > 0 &&
                add.equals(syncDevices.get(0).mac) && sid == syncDevices.get(0).datas.get(0).sid) {
            reStartTimer();
            // A report with enable false only extends the timeout; the item stays queued.
            if(enable) {
                PlLog.d(TAG, "dev finish "+syncDevices.get(0).mac+", "+syncDevices.get(0).datas.get(0).sid);
                gRetryCounter = 0;
                if (!removeOne()) { // don't repeat if any command in two lists.
                    process();
                }
            }
        } else if(syncMesh.size() > 0 && add.equals(syncMesh.get(0).mac) && sid == syncMesh.get(0).sid) {
            reStartTimer();
            if(enable) {
                PlLog.d(TAG, "mesh finish "+syncMesh.get(0).mac+", "+syncMesh.get(0).sid);
                gRetryCounter = 0;
                if (!removeOne()) { // don't repeat if any command in two lists.
                    process();
                }
            }
        }
    }

    /**
     * Checking device storage
     * @param mac device mac address
     * @param vaddr device virtual address
     * @param data pingpong datas
     */
    public void devCheck(String mac, String vaddr, List<StoragePingData> data) {
        if(data == null || data.size() == 0 )
            return;

        List<StorageManager.StorageSector> deviceStorages = StorageManager.getInstance().getDeviceStorages(mac);
        StorageSyncDevice syncDevice = new StorageSyncDevice();
        syncDevice.mac = mac;
        syncDevice.vaddr = vaddr;
        boolean find;
        if(deviceStorages == null) { // manager not conatin this device.
            // When StorageManager has no record of this mac, every reported sid is queued
            // unchanged.
            syncDevice.datas.addAll(data);
            syncDevices.add(syncDevice);

            // The queue is printed only when the device list size equals device_num - 1.
            if(MeshService.getInstance().API_get_list().size() == MeshService.device_num - 1) {
                PlLog.d(TAG,"check dev null "+syncDevices.size() +", "+syncDevice.datas.size());
                printDevs();
            }

            return;
        }

        // Otherwise a sid is queued when it is unknown locally or its version differs in either
        // direction; for example, reported (5, v3) against local (5, v3) is skipped, and against
        // (5, v4) it is queued.
        for(int i=0; i<data.size(); i++) {
            find = false;
            for(int j=0; j<deviceStorages.size(); j++) {
                if(data.get(i).sid == deviceStorages.get(j).sid) {
                    find = true;
                    if(data.get(i).version != deviceStorages.get(j).version) {
                        StoragePingData d = new StoragePingData();
                        d.sid = data.get(i).sid;
                        d.version = data.get(i).version;
                        syncDevice.datas.add(d);
                    }
                    break;
                }
            }

            if(find == false) {
                StoragePingData d = new StoragePingData();
                d.sid = data.get(i).sid;
                d.version = data.get(i).version;
                syncDevice.datas.add(d);
            }
        }

        // A device with nothing stale is not added, so this method never queues an empty entry.
        if(syncDevice.datas.size()>0) {
            syncDevices.add(syncDevice);
        }

        if(MeshService.getInstance().API_get_list().size() == MeshService.device_num - 1) {
            PlLog.d(TAG,"check dev "+syncDevices.size() +", "+syncDevice.datas.size());
            printDevs();
        }
    }

    /**
     * Checking mesh storage. Entries already in "syncMesh" are removed from "data".
     * @param mac device mac address
     * @param vaddr device virtual address
     * @param data pingpong datas
     */
    public void meshCheck(String mac, String vaddr, List<StoragePingData> data) {
        // data must not be null and is changed in place: any sid already queued in syncMesh is
        // removed from it.
        List<StorageManager.StorageSector> meshStorages = StorageManager.getInstance().getMeshStorages();

        // First pass merges with the queue: a higher incoming version raises the queued version, a
        // lower or equal one is dropped. The i-- keeps the index on the element that shifts into
        // the removed slot.
        for(int i=0; i<data.size(); i++) {
            for (int j = 0; j < syncMesh.size(); j++) {
                if (data.get(i).sid == syncMesh.get(j).sid) {
                    if (data.get(i).version > syncMesh.get(j).version) {
                        syncMesh.get(j).version = data.get(i).version;
                        data.remove(i);
                    } else {
                        data.remove(i);
                    }
                    i--;
                    break;
                }
            }
        }

        // Each remaining sid is queued against the reporting device when it is unknown locally or
        // strictly newer; incoming v4 over local v3 is queued, v3 over v4 is not.
        for(int i=0; i<data.size(); i++) {
            boolean find = false;
            for(int j=0; j<meshStorages.size(); j++) {
                if(data.get(i).sid == meshStorages.get(j).sid) {
                    find = true;
                    if(data.get(i).version > meshStorages.get(j).version) {
                        StorageSyncMesh mesh = new StorageSyncMesh();
                        mesh.mac = mac;
                        mesh.vaddr = vaddr;
                        mesh.sid = data.get(i).sid;
                        mesh.version = data.get(i).version;
                        syncMesh.add(mesh);
                    }
                    break;
                }
            }

            if(!find) {
                StorageSyncMesh mesh = new StorageSyncMesh();
                mesh.mac = mac;
                mesh.vaddr = vaddr;
                mesh.sid = data.get(i).sid;
                mesh.version = data.get(i).version;
                syncMesh.add(mesh);
            }
        }

        if(MeshService.getInstance().API_get_list().size() == MeshService.device_num - 1) {
            PlLog.d(TAG, "check mesh " + syncMesh.size() + ", " + data.size());
            printMesh();
        }
    }

    /**
     * Replaces the remote list instead of merging into it; data must not be null.
     */
    public void remoteCheck(List<StoragePingData> data) {
        PlLog.d(TAG,"remoteCheck "+data.size());
        syncRemote.clear();
        syncRemote.addAll(data);
    }

    /**
     * update sid by remote list
     */
    private void reorganize() {
        // A queued mesh sid whose remote entry has an equal or newer version is fetched from the
        // parent device instead of the reporting one, but only if MeshService has a DeviceBean for
        // it.
        for(int i=0; i<syncMesh.size(); i++) {
            for(int j=0; j<syncRemote.size(); j++) {
                if(syncMesh.get(i).sid == syncRemote.get(j).sid &&
                        syncMesh.get(i).version <= syncRemote.get(j).version) {
                    // Packs the parent's int virtual address into 4 bytes, used for the DeviceBean
                    // lookup and as the stored hex vaddr.
                    byte[] raddr = new byte[4];
                    Util.int2byte(MeshService.getInstance().getParentVaddr(), raddr, 0);
                    DeviceBean deviceBean = MeshService.getInstance().getDeviceBean(raddr);
                    if (deviceBean != null) {
                        syncMesh.get(i).vaddr = Util.byte2HexStr(raddr);
                        syncMesh.get(i).mac = deviceBean.btAddrStr;
                        PlLog.d(TAG, "sync use remote " + syncMesh.get(i).sid);
                        syncRemote.remove(j);  // remove掉，保证只有一次
                        break;
                    }
                }
            }
        }
        // compareTo orders by descending sid, so sids 2, 7, 4 are fetched as 7, 4, 2.
        Collections.sort(syncMesh);
    }

    /**
     *  Add data to "syncMesh" while in indication
     */
    public void addSyncMesh(int sid) {
        byte[] addr = new byte[4];
        StorageSyncMesh mesh = new StorageSyncMesh();

        // Indications that arrive outside a running check are ignored.
        if(!gRunning)
            return;

        PlLog.d(TAG,"addSyncMesh "+sid);

        // Only sid, mac and vaddr are filled; version stays 0.
        mesh.sid = sid;
        for(int i=0; i<syncMesh.size(); i++) {  //remove duplicated data
            if(sid == syncMesh.get(i).sid)
                return;
        }

        Util.int2byte( MeshService.getInstance().getParentVaddr(), addr, 0);//使用返回到手机的那台
        DeviceBean deviceBean = MeshService.getInstance().getDeviceBean(addr);
        // If MeshService has no bean for the parent address, the sid is not queued and nothing is
        // logged.
        if(deviceBean != null) {
            if(deviceBean.supportStorage) {
                mesh.mac = deviceBean.btAddrStr;
                mesh.vaddr = Util.byte2HexStr(deviceBean.vAddr);
                syncMesh.add(mesh);
            } else {
                // Falls back to the first device in API_get_list that supports storage; if there
                // is none, only an error is logged.
                List<DeviceBean> deviceBeans = MeshService.getInstance().API_get_list();
                boolean find = false;
                for(int i=0; i<deviceBeans.size(); i++) {
                    if(deviceBeans.get(i).supportStorage) {
                        mesh.mac = deviceBeans.get(i).btAddrStr;
                        mesh.vaddr = Util.byte2HexStr(deviceBeans.get(i).vAddr);
                        syncMesh.add(mesh);
                        find = true;
                        break;
                    }
                }
                if(!find)
                    PlLog.e(TAG, "addSyncMesh get supportStorage err");
            }
        }
    }

    /**
     * One of process when storage cksm
     */
    private void process() {
        // Sends exactly one fetch: the head device's first sid if there is one, otherwise the head
        // mesh entry. Over BLE it addresses by hex vaddr, otherwise by the mac parsed through
        // Util.hexStringToBytesInv.
        boolean useBle = MeshService.getInstance().getDataTransmitByBLE();
        if(!gRunning)
            return;
        if(syncDevices.size() >0 && syncDevices.get(0).datas.size()>0) {
            PlLog.d(TAG,"process dev "+syncDevices.get(0).mac+", "+syncDevices.get(0).datas.get(0).sid);
            Storage.getInstance().getSidData((useBle? Util.hexStringToBytes(syncDevices.get(0).vaddr) :Util.hexStringToBytesInv(syncDevices.get(0).mac)),
                    syncDevices.get(0).mac, syncDevices.get(0).datas.get(0).sid);
            reStartTimer();
        } else if(syncMesh.size()>0) {
            PlLog.d(TAG,"process mesh "+syncMesh.get(0).mac+", "+syncMesh.get(0).sid);
            Storage.getInstance().getSidData(useBle? Util.hexStringToBytes(syncMesh.get(0).vaddr) :Util.hexStringToBytesInv(syncMesh.get(0).mac),
                    syncMesh.get(0).mac, syncMesh.get(0).sid);
            reStartTimer();
        }
    }

    /**
     * remove one cksm while data transmit finished.
     */
    private boolean removeOne() {
        // Pops the item process() last requested, in the same head-first order. It returns true
        // only when it called finish(), which tells callers not to call process() again.
        if(syncDevices.size() >0 && syncDevices.get(0).datas.size()>0) {
            syncDevices.get(0).datas.remove(0);
            if(syncDevices.get(0).datas.size() == 0) {
                syncDevices.remove(0);
                if(syncDevices.size() == 0 && syncMesh.size() == 0) {
                    finish();
                    return true;
                }
            }
        } else if(syncMesh.size()>0) {
            syncMesh.remove(0);
            if(syncMesh.size() == 0) {
                finish();
                return true;
            }
        }
        return  false;
    }

    private void reStartTimer() {
        if(mHandler == null)
            mHandler = MeshService.getInstance().mHandler;
        // Removing first keeps at most one timeout pending; the 5000 ms count restarts with each
        // request or progress report.
        mHandler.removeCallbacks(runableTimeout);
        mHandler.postDelayed(runableTimeout, 5000);
    }

    private void finish() {
        PlLog.d(TAG,"finish");
        // Clearing gRunning makes later reports be ignored; the queues are left as they are.
        gRunning = false;
        if(mHandler == null)
            mHandler = MeshService.getInstance().mHandler;
        mHandler.removeCallbacks(runableTimeout);

        if(MeshService.getInstance().mCallback != null) {
            MeshService.getInstance().mCallback.onStorageUpdate(1);
        }
    }

    /**
     * Return number of device which unknow (for broadcast)
     * @return the number of device which unknow
     */
    private int getDevicesInfoNum() {
        int count = 0;
        // A device counts once however many sid-0 entries it has, because of the break; devices
        // holding [0, 3], [0] and [5] give 2.
        for(int i=0; i<syncDevices.size(); i++) {
            for (int j=0; j<syncDevices.get(i).datas.size(); j++) {
                if (syncDevices.get(i).datas.get(j).sid == 0) {
                    count++;
                    break;
                }
            }
        }

        PlLog.d(TAG,"getDevicesInfoNum "+count);
        return count;
    }

    /**
     * Remove device which receive pong (for broadcast)
     * @param add device addr
     */
    private void broadcastGetDevicesInfoHandler(String add) {
        // Removes only the first sid-0 entry of the first device whose mac equals add, and drops
        // that device once its list is empty; an unknown mac changes nothing.
        for(int i=0; i<syncDevices.size(); i++) {
            if(add.equals(syncDevices.get(i).mac)) {
                for (int j=0; j<syncDevices.get(i).datas.size(); j++) {
                    if (syncDevices.get(i).datas.get(j).sid == 0) {
                        syncDevices.get(i).datas.remove(j);
                        if(syncDevices.get(i).datas.size()==0)
                            syncDevices.remove(i);
                        return;
                    }
                }
                break;
            }
        }
    }

    private void printDevs() {
        for(int i=0; i<syncDevices.size(); i++) {
            String log = "";
            for (int j=0; j<syncDevices.get(i).datas.size(); j++) {
                log += "[" + syncDevices.get(i).datas.get(j).sid + ", " + syncDevices.get(i).datas.get(j).version +"] ";
            }

            PlLog.d(TAG,"dev "+syncDevices.get(i).mac+log);
        }
    }

    private void printMesh() {
        for(int i=0; i<syncMesh.size(); i++) {
            PlLog.d(TAG,"mesh ["+syncMesh.get(i).mac+", "+syncMesh.get(i).sid+", "+syncMesh.get(i).version+"]");
        }
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    public static class StoragePingData {
        /**
         * version is compared against the version of StorageManager's stored sector for the same
         * sid.
         */
        int sid;
        short version;
    }

    public static class StorageSyncDevice {
        String mac;
        String vaddr;
        List<StoragePingData> datas = new ArrayList<>();
    }

    public static class StorageSyncMesh implements Comparable<StorageSyncMesh> {
        String mac;
        String vaddr;
        int sid;
        int version;

        @Override
        public int compareTo(StorageSyncMesh another) {
            // The subtraction gives descending order by sid.
            return another.sid - this.sid;
        }
    }

    Runnable runableTimeout = new Runnable() {
        @Override
        public void run() {
            // Any timeout ends broadcast mode, so the retry goes through the per-device path in
            // process().
            gBroadcastForDeviceInfo = false;
            // Three retries are allowed: with counter 0, 1 and 2 the same item is requested again;
            // at 3 the item is reported with 2, dropped, and the next one is requested.
            if(3 > gRetryCounter) {
                PlLog.e(TAG, "timeout ");
                gRetryCounter++;
                process();
            } else {
                PlLog.e(TAG,"fail "+ (syncDevices.size()>0 ? syncDevices.get(0).mac+", "+syncDevices.get(0).datas.get(0).sid : ""));
                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onStorageUpdate(2);
                }
                gRetryCounter = 0;
                if(!removeOne()) {
                    process();
                }
            }
        }
    };


}
