/*
 * Keeps a per-home list of mesh group names with version numbers, stored as JSON in
 * SharedPreferences under the home id, and syncs that list against the versions devices report.
 * Ping responses go to pingRespGroupNameCheck, which queues each group whose reported version is
 * newer than the stored one. startGroupNameUpdate then fetches names one at a time through
 * MeshService. Each matching onGroupNameChanged reply stores the name, pops the queue head and
 * schedules the next fetch 50 ms later. A 5-second timeout, rearmed on every matching reply, ends
 * a stalled sync, and Start, Finish or Timeout is reported through the MeshService callback. init
 * must run before any method that reads or writes preferences.
 */
package com.ralrirex.connectedmesh.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.ArrayList;
import java.util.List;

public class GroupNameManagement {
    private static final String TAG = "GroupNameManagement";

    /**
     * Preferences and their single editor are set by init. Every write goes through commit, so it
     * is on disk when the call returns.
     */
    SharedPreferences mPrefer;
    SharedPreferences.Editor mEditor;
    /**
     * Set by startGroupNameUpdate after the first fetch is sent and cleared by
     * stopGroupNameUpdate. While it is set, onGroupNameChanged only accepts replies for the queue
     * head.
     */
    boolean isGroupUpdateInProcess = false;

    /**
     * Status codes passed to onGroupManagementStatusChanged on the MeshService callback.
     */
    public static final int GroupNameManagementStart = 0;
    public static final int GroupNameManagementFinish = 1;
    public static final int GroupNameManagementTimeout = 2;

    Handler mHandler = new Handler();

    /**
     * When false, onGroupNameChanged, pingRespGroupNameCheck and startGroupNameUpdate do nothing,
     * and needGroupNameUpdate returns false.
     */
    public boolean group_management_enable = true;

    private static GroupNameManagement ourInstance = new GroupNameManagement();

    public static GroupNameManagement getInstance() {
        return ourInstance;
    }

    /**
     * serializeNulls makes a null name appear as an explicit null in the stored JSON rather than
     * being omitted.
     */
    private static Gson gson = new GsonBuilder()
            .serializeNulls()
            .create();

    /**
     * One group's name and version. Placeholders from addEmpty have version 0 and an empty name,
     * so any reported version above 0 counts as newer.
     */
    public static class GroupNameInfo {
        public int groupId;
        public int version;
        public String name;
    }
    /**
     * The object stored as JSON under its homeId key, and the in-memory state for the active home.
     */
    public static class MeshGroupNameInfo {
        public String homeId = "";
        public List<GroupNameInfo> groupList = new ArrayList<>();
    }
    public MeshGroupNameInfo meshGroupNameInfo = new MeshGroupNameInfo();

    public void init(Context context) {
        // init
        mPrefer = context.getSharedPreferences("pl_group_name", Context.MODE_PRIVATE);
        mEditor = mPrefer.edit();
        PlLog.d(TAG, "init");
    }

    /**
     * Replaces the in-memory list with the copy saved for homeId. A key that was never saved or
     * was cleared holds "", which Gson parses to null. In that case the current object is kept but
     * reset to this home with an empty list.
     */
    public void initMeshGroupNameInfo(String homeId) {
        stopGroupNameUpdate();
        String json = mPrefer.getString(homeId, "");
        MeshGroupNameInfo temp = gson.fromJson(json, MeshGroupNameInfo.class);
        if(temp != null) {
            meshGroupNameInfo = temp;
        } else {
            meshGroupNameInfo.homeId = homeId;
            meshGroupNameInfo.groupList.clear();
        }

        PlLog.d(TAG, "initMeshGroupNameInfo:" + homeId + ", groupInfo:" + gson.toJson(meshGroupNameInfo, MeshGroupNameInfo.class));
    }
    /**
     * The list supplied by the app replaces whatever was loaded and is persisted at once. Any sync
     * in progress is cancelled here.
     */
    public void initMeshGroupNameInfo(String homeId, List<GroupNameInfo> list) {
        stopGroupNameUpdate();
        meshGroupNameInfo.homeId = homeId;
        meshGroupNameInfo.groupList.clear();
        meshGroupNameInfo.groupList.addAll(list);

        saveMeshGroupNameInfo();
        PlLog.d(TAG, "app initMeshGroupNameInfo:" + homeId + ", groupInfo:" + gson.toJson(meshGroupNameInfo, MeshGroupNameInfo.class));
    }
    /**
     * Reads the stored copy without touching the in-memory state. It returns null when nothing or
     * "" is stored for that home.
     */
    public MeshGroupNameInfo getMeshGroupNameInfo(String homeId) {
        String json = mPrefer.getString(homeId, "");
        MeshGroupNameInfo temp = gson.fromJson(json, MeshGroupNameInfo.class);
        return temp;
    }
    /**
     * Writing "" makes later loads of this home come back null. In-memory data is cleared, and any
     * sync stopped, only when the cleared home is the active one.
     */
    public void clearMeshGroupNameInfo(String homeId) {
        mEditor.putString(homeId, "");
        mEditor.commit();

        if(meshGroupNameInfo.homeId.equals(homeId)) {
            meshGroupNameInfo.groupList.clear();
            stopGroupNameUpdate();
        }
    }
    /**
     * Removes only the first entry with this group id. The sync is stopped and the list saved even
     * when no entry matched.
     */
    public void clearMeshGroupNameInfo(String homeId, int groupId) {
        if(meshGroupNameInfo.homeId.equals(homeId)) {
            for(int i=0;i<meshGroupNameInfo.groupList.size(); i++) {
                if(meshGroupNameInfo.groupList.get(i).groupId == groupId) {
                    PlLog.d(TAG, "clearMeshGroupNameInfo remove group" + groupId);
                    meshGroupNameInfo.groupList.remove(i);
                    break;
                }
            }
            stopGroupNameUpdate();
            saveMeshGroupNameInfo();
        } else {
            PlLog.d(TAG, "clearMeshGroupNameInfo homeid err" + homeId + " / " + meshGroupNameInfo.homeId);
        }
    }
    /**
     * Nothing is written until a home id is set, so data is never stored under an empty key.
     */
    public void saveMeshGroupNameInfo() {
        if(meshGroupNameInfo.homeId.length() == 0) return;

        mEditor.putString(meshGroupNameInfo.homeId, gson.toJson(meshGroupNameInfo, MeshGroupNameInfo.class));
        mEditor.commit();
        PlLog.d(TAG, "save:" + gson.toJson(meshGroupNameInfo, MeshGroupNameInfo.class));
    }

    /**
     * Increments the stored version in memory and returns the new value: version 3 becomes 4 and 4
     * is returned. The change is not saved here. An unknown group returns 0 and no entry is added.
     */
    public int getNextGroupNameVersion(int groupId) {
        for(int i=0;i<meshGroupNameInfo.groupList.size(); i++) {
            if(meshGroupNameInfo.groupList.get(i).groupId == groupId) {
                return ++meshGroupNameInfo.groupList.get(i).version;
            }
        }
        return 0;
    }
    public int getCurrentGroupNameVersion(int groupId) {
        for(int i=0;i<meshGroupNameInfo.groupList.size(); i++) {
            if(meshGroupNameInfo.groupList.get(i).groupId == groupId) {
                return meshGroupNameInfo.groupList.get(i).version;
            }
        }
        return 0;
    }

    /**
     * Walks every device from MeshService, each unit up to unitNum, and each group id of that
     * unit. Any id not yet in the list gets a placeholder entry. The list is saved after each
     * addition.
     */
    private void addEmpty() {
        List<DeviceBean> list = MeshService.getInstance().API_get_list();
        for (int i=0; i<list.size(); i++) {
            for(int j=0;j< list.get(i).unitNum;j++) {
                for(int k=0;k<list.get(i).unitInfoList.get(j).groupList.size(); k++) {
                    boolean exist = false;
                    for(int l=0; l<meshGroupNameInfo.groupList.size(); l++) {
                        // Group ids in a unit's list are boxed, so the cast unboxes them for
                        // comparison with the stored int ids.
                        if(meshGroupNameInfo.groupList.get(l).groupId == (int) list.get(i).unitInfoList.get(j).groupList.get(k)) {
                            exist = true;
                            break;
                        }
                    }
                    if(!exist) {
                        PlLog.d(TAG, "add noname group " + list.get(i).unitInfoList.get(j).groupList.get(k));
                        GroupNameInfo temp = new GroupNameInfo();
                        temp.groupId = list.get(i).unitInfoList.get(j).groupList.get(k);
                        temp.version = 0;
                        temp.name = "";
                        meshGroupNameInfo.groupList.add(temp);
                        saveMeshGroupNameInfo();
                    }
                }
            }
        }
    }

    /**
     * During a sync, a reply for any group other than the queue head is dropped entirely, not even
     * stored. Outside a sync, every reply is stored directly. The entry is then updated or added
     * with the reported version and name and saved. When the last queued reply arrives,
     * placeholders are added and Finish is reported.
     */
    public void onGroupNameChanged(int groupId, int version, String name) {
        if(!group_management_enable) return;

        boolean finished = false;

        if(isGroupUpdateInProcess) {
            if(groupId != groupUpdateList.get(0).groupNameInfo.groupId) {
                return;
            }
            // Rearming makes the 5 seconds count from the latest reply rather than from the start
            // of the sync.
            mHandler.removeCallbacks(runable_timeout);
            mHandler.postDelayed(runable_timeout, 5000);

            groupUpdateList.remove(0);
            if(groupUpdateList.size() <= 0) {
                // stopGroupNameUpdate also cancels the timeout that was rearmed just above, so no
                // Timeout follows a Finish.
                stopGroupNameUpdate();
                finished = true;
            } else {
                // The next fetch is posted rather than sent inline. The runnable rechecks state
                // before sending.
                mHandler.postDelayed(runable_delay_get, 50);
            }
        }

        boolean found = false;
        for(int i=0; i<meshGroupNameInfo.groupList.size(); i++) {
            if(meshGroupNameInfo.groupList.get(i).groupId == groupId) {
                meshGroupNameInfo.groupList.get(i).version = version;
                meshGroupNameInfo.groupList.get(i).name = name;
                found = true;
                break;
            }
        }
        if(!found) {
            GroupNameInfo temp = new GroupNameInfo();
            temp.groupId = groupId;
            temp.version = version;
            temp.name = name;
            meshGroupNameInfo.groupList.add(temp);
        }
        saveMeshGroupNameInfo();

        if(finished) {
            addEmpty();
            // finished and callback
            if(MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onGroupManagementStatusChanged(GroupNameManagementFinish);
            }
        }
    }

    /**
     * One queued fetch. virtualAddr is a hex string converted to bytes when the request is sent.
     * btAddr is kept only for logging here.
     */
    public static class GroupNameUpdate {
        GroupNameInfo groupNameInfo = new GroupNameInfo();
        String virtualAddr;
        String btAddr;
    }
    public List<GroupNameUpdate> groupUpdateList = new ArrayList<>();

    /**
     * Holds at most one entry per group. A higher version replaces the queued one and moves it to
     * the end of the queue, except the head being fetched during a sync, whose version is updated
     * in place. An equal or lower version is ignored.
     */
    public void addGroupNameUpdateList(int groupId, int version, String vAddr, String btAddr) {
        // replace if exist in list
        for(int i=0; i<groupUpdateList.size(); i++) {
            if(groupUpdateList.get(i).groupNameInfo.groupId == groupId) {
                if (groupUpdateList.get(i).groupNameInfo.version < version) {
                    // The head's fetch is already in flight. Updating its version in place keeps
                    // it at index 0, where onGroupNameChanged expects the reply.
                    if (i == 0 && isGroupUpdateInProcess) {
                        groupUpdateList.get(0).groupNameInfo.version = version;
                        return;
                    }
                    groupUpdateList.remove(i);
                } else {
                    return;
                }
                break;
            }
        }

        GroupNameUpdate temp = new GroupNameUpdate();
        temp.groupNameInfo.groupId = groupId;
        temp.groupNameInfo.version = version;
        temp.virtualAddr = vAddr;
        temp.btAddr = btAddr;
        groupUpdateList.add(temp);
    }

    /**
     * Queues a fetch when the stored version is older, or when the group is not stored at all. For
     * example, stored 2 and reported 3 is queued, while reported 2 is ignored.
     */
    public void pingRespGroupNameCheck(int groupId, int version, String vAddr, String btAddr) {
        if(!group_management_enable) return;

        for(int i=0; i<meshGroupNameInfo.groupList.size(); i++) {
            if(meshGroupNameInfo.groupList.get(i).groupId == groupId) {
                if(meshGroupNameInfo.groupList.get(i).version < version) {
                    addGroupNameUpdateList(groupId, version, vAddr, btAddr);
                }
                return;
            }
        }
        addGroupNameUpdateList(groupId, version, vAddr, btAddr);
    }
    /**
     * True only when management is enabled and at least one fetch is queued.
     */
    public boolean needGroupNameUpdate() {
        if(!group_management_enable || groupUpdateList.size() <= 0) {
            PlLog.d(TAG, "noneed:" + group_management_enable + ", " + groupUpdateList.size());
            return false;
        }

        return true;
    }
    /**
     * With a non-empty queue, this arms the timeout, reports Start and sends the request for the
     * head only. The rest of the queue is driven by the replies. With an empty queue, it adds
     * placeholders, reports Finish and resets state at once.
     */
    public void startGroupNameUpdate() {
        if(!group_management_enable) return;

        PlLog.d(TAG, "startGroupNameUpdate size:" + groupUpdateList.size());
        if(groupUpdateList.size() > 0) {
            mHandler.postDelayed(runable_timeout, 5000);
            if(MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onGroupManagementStatusChanged(GroupNameManagementStart);
            }

            for(int i=0;i<groupUpdateList.size(); i++) {
                PlLog.d(TAG, "group:" + groupUpdateList.get(i).groupNameInfo.groupId
                        + ", ver:" + groupUpdateList.get(i).groupNameInfo.version
                        + "vAddr:" + groupUpdateList.get(i).virtualAddr
                        + ", btAddr:" + groupUpdateList.get(i).btAddr);
            }

            isGroupUpdateInProcess = true;
            // The cast keeps the low 8 bits of the group id, so 0x1A5 is sent as 0xA5.
            MeshService.getInstance().groupNameGet(Util.hexStringToBytes(groupUpdateList.get(0).virtualAddr), (byte)groupUpdateList.get(0).groupNameInfo.groupId);
        } else {
            // add empty if new group
            addEmpty();

            // finished and callback
            if(MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onGroupManagementStatusChanged(GroupNameManagementFinish);
            }
            stopGroupNameUpdate();
            PlLog.d(TAG, gson.toJson(meshGroupNameInfo, MeshGroupNameInfo.class));
        }
    }
    /**
     * Cancels both pending runnables, drops the queue and clears the flag without sending any
     * callback. The init and clear methods call it, so switching or clearing a home abandons a
     * running sync.
     */
    public void stopGroupNameUpdate() {
        mHandler.removeCallbacks(runable_delay_get);
        mHandler.removeCallbacks(runable_timeout);
        groupUpdateList.clear();
        isGroupUpdateInProcess = false;
    }

    /**
     * Sends the request for whatever is at the queue head when it runs, but only while a sync is
     * still marked in process.
     */
    Runnable runable_delay_get = new Runnable() {
        @Override
        public void run() {
            if(isGroupUpdateInProcess) {
                if(groupUpdateList.size() > 0) {
                    PlLog.d(TAG, "runable get name:" + groupUpdateList.get(0).groupNameInfo.groupId);
                    MeshService.getInstance().groupNameGet(Util.hexStringToBytes(groupUpdateList.get(0).virtualAddr), (byte)groupUpdateList.get(0).groupNameInfo.groupId);
                }
            }
        }
    };

    /**
     * Fires 5 seconds after the start or the latest matching reply. Names received before that
     * stay saved, while the unfetched queue is dropped and Timeout is reported.
     */
    Runnable runable_timeout = new Runnable() {
        @Override
        public void run() {
            stopGroupNameUpdate();


            if(MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onGroupManagementStatusChanged(GroupNameManagementTimeout); // timed out and callback
            }
        }
    };
}
