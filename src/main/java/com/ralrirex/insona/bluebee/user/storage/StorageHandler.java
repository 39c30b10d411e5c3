/*
 * Builds nested maps of device, group and scene names from the Storage and StorageManager
 * singletons, stores each result in one of three instance maps, and logs it as JSON. update
 * refreshes all three by calling the three builders in turn and ignores their return values. Each
 * builder replaces its own key in its map and returns that same map, so every caller holds the
 * live cached object. Device entries are keyed by mac, and names inside them are keyed by their
 * numeric id turned into a string.
 */
package com.ralrirex.insona.bluebee.user.storage;

import android.util.Log;

import com.google.gson.Gson;
import com.ralrirex.connectedmesh.lib.storage.Storage;
import com.ralrirex.connectedmesh.lib.storage.StorageManager;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageHandler {
    private static final String TAG = "StorageHandler";

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static StorageHandler ourInstance = new StorageHandler();

    public static StorageHandler getInstance() {
        return ourInstance;
    }

    /**
     * Each map keeps the last result of its builder under fixed string keys, for example
     * "deviceStorages" and "lowPowerDevices" in deviceStorageBean.
     */
    Map deviceStorageBean = new HashMap();
    Map groupStorageBean = new HashMap();
    Map sceneStorageBean = new HashMap();

    public void update() {
        getDeviceStorageNames();
        getGroupStorageNames();
        getSceneStorageNames();
    }

    public Map getDeviceStorageNames() {
        List<StorageManager.DeviceStorage> deviceStorageList = new ArrayList<>();
        // Iterating a new list means the loop walks a snapshot, not the manager's own list.
        deviceStorageList.addAll(StorageManager.getInstance().getDeviceStorages());

        Map allDeviceStorageBean = new HashMap();
        for(int i = 0; i < deviceStorageList.size(); i++) {
            Map deviceStorage = new HashMap();

            List<Storage.Name> name = new ArrayList<>();
            StorageManager.DeviceStorage deviceStorageNew = deviceStorageList.get(i);
            deviceStorage.put("name", Storage.getInstance().getDeviceName(deviceStorageNew.mac));

            name.addAll(Storage.getInstance().getUnitName(deviceStorageNew.mac));
            Map unitNames = new HashMap();
            for(int j = 0; j < name.size(); j++) {
                // If two names share an id, the later one replaces the earlier one in the map.
                unitNames.put(String.valueOf(name.get(j).id), name.get(j).name);
            }
            deviceStorage.put("unitNames", unitNames);

            List<Integer> swGroups = new ArrayList<>();
            byte[] bytes = Storage.getInstance().getSwGroups(deviceStorageNew.mac);
            // A null or empty array gives an empty swGroups list rather than no key at all.
            if (bytes != null && bytes.length > 0) {
                // The byte-to-int cast keeps the sign, so a stored byte 0xFF becomes -1, not 255.
                for (int j = 0; j < bytes.length; j++)
                    swGroups.add((int) bytes[j]);
            }
            deviceStorage.put("swGroups", swGroups);

            // The list is reused, so it must be cleared here or the unit names would also be
            // written into swBtnNames.
            name.clear();
            name.addAll(Storage.getInstance().getSwBtnName(deviceStorageNew.mac));
            Map swBtnNames = new HashMap();
            for(int j = 0; j < name.size(); j++) {
                swBtnNames.put(String.valueOf(name.get(j).id), name.get(j).name);
            }
            deviceStorage.put("swBtnName", swBtnNames);

            byte[] sceneVersions = Storage.getInstance().getSceneVersion(deviceStorageNew.mac);
            // A device with no stored scene version is recorded as 0.
            int sceneVersion = 0;
            if (sceneVersions != null)
                sceneVersion = Util.byte2int(sceneVersions);
            deviceStorage.put("sceneVersion", sceneVersion);

            // A repeated mac replaces the earlier device entry.
            allDeviceStorageBean.put(deviceStorageNew.mac, deviceStorage);
        }
        // The whole inner map is replaced on each call, so devices no longer in storage drop out.
        deviceStorageBean.put("deviceStorages", allDeviceStorageBean);

        List<Storage.LowPowerDevice> lowPowerDeviceList = new ArrayList<>();
        lowPowerDeviceList.addAll(Storage.getInstance().getLowPowerDevices());

        Map allLowPowerDeviceBean = new HashMap();
        for(int i = 0; i < lowPowerDeviceList.size(); i++) {
            Map lowPowerDeviceBean = new HashMap();

            lowPowerDeviceBean.put("name", lowPowerDeviceList.get(i).name);
            lowPowerDeviceBean.put("group", lowPowerDeviceList.get(i).group);
            lowPowerDeviceBean.put("cid", lowPowerDeviceList.get(i).cid);
            lowPowerDeviceBean.put("pid", lowPowerDeviceList.get(i).pid);

            allLowPowerDeviceBean.put(lowPowerDeviceList.get(i).mac, lowPowerDeviceBean);
        }
        deviceStorageBean.put("lowPowerDevices", allLowPowerDeviceBean);

        Gson gson = new Gson();
        // The full device map is logged at warning level on every call.
        Log.w(TAG, gson.toJson(deviceStorageBean));

        // The shared field is returned, so changes a caller makes to it also change the cached
        // data.
        return deviceStorageBean;
    }

    public Map getGroupStorageNames(){
        List<Storage.Name> name = new ArrayList<>();
        name.addAll(Storage.getInstance().getGroupNames());

        Map groupNames = new HashMap();
        for(int i=0;i<name.size();i++){
            groupNames.put(String.valueOf(name.get(i).id), name.get(i).name);
        }
        // Group names are rebuilt from scratch, so removed groups disappear.
        groupStorageBean.put("groupNames", groupNames);

        Gson gson = new Gson();
        Log.w(TAG, gson.toJson(groupStorageBean));

        return groupStorageBean;
    }

    public Map getSceneStorageNames(){
        List<Storage.Name> name = new ArrayList<>();

        name.clear();
        name.addAll(Storage.getInstance().getSceneNames());

        Map sceneName = new HashMap();
        for(int i=0;i<name.size();i++){
            sceneName.put(String.valueOf(name.get(i).id), name.get(i).name);
        }
        // Scene ids become string keys here too, for example id 3 becomes "3".
        sceneStorageBean.put("sceneNames", sceneName);

        Gson gson = new Gson();
        Log.w(TAG, gson.toJson(sceneStorageBean));

        return sceneStorageBean;
    }
}
