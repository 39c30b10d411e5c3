/*
 * Keeps a per-home snapshot of the mesh device list in SharedPreferences, stored as Gson JSON
 * keyed by home id, so the list can be restored when a fingerprint string from the mesh matches
 * the saved one. One shared instance is used, and init must run first to open the preferences.
 * initMeshFingerPrint then loads the record for a home into meshFingerPrint. save stores a new
 * fingerprint with the current MeshService list, saveStatus later marks it valid, check compares
 * an incoming fingerprint, and load copies the saved devices back into MeshService.
 */
package com.ralrirex.connectedmesh.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.ArrayList;
import java.util.List;

public class FingerPrint {

    private static final String TAG = "FingerPrint";
    private static Gson gson = new GsonBuilder().serializeNulls().create();
    private static FingerPrint ourInstance = new FingerPrint();

    private String tmpFingerPrint = "";
    public MeshFingerPrintInfo meshFingerPrint = new MeshFingerPrintInfo();
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mPrefer;

    public static class MeshFingerPrintInfo {
        public String homeId = "";
        public String fingerPrint = "";
        public List<DeviceBean> deviceList = new ArrayList<DeviceBean>();
        public boolean isFingerPrintValid;
    }

    public static FingerPrint getInstance() {
        return ourInstance;
    }

    public void init(Context context) {
        mPrefer = context.getSharedPreferences("pl_finger_print", Context.MODE_PRIVATE);
        mEditor = mPrefer.edit();
        PlLog.d(TAG, "init");
    }

    public boolean check(String fg) {
        boolean checkResult;
        tmpFingerPrint = fg;

        if (tmpFingerPrint.equals("0000000000000000")) {
            checkResult = false;
            PlLog.d(TAG, "fingerPrint null");
        }
        else if (!meshFingerPrint.isFingerPrintValid) {
            checkResult = false;
            PlLog.d(TAG, "fingerPrint invalid");
        }
        else if (tmpFingerPrint.equalsIgnoreCase(meshFingerPrint.fingerPrint)) {
            checkResult = true;
            PlLog.d(TAG, "fingerPrint ok");
        }
        else {
            checkResult = false;
            PlLog.d(TAG, "fingerPrint fail");
        }

        return checkResult;
    }

    public void initMeshFingerPrint(String homeId) {
        String json = mPrefer.getString(homeId, "");
        // Gson returns null for an empty string, which is what is stored after clearFingerPrint or
        // found for an unknown home, so those cases reset the record to this homeId.
        if (gson.fromJson(json, MeshFingerPrintInfo.class) != null) {
            meshFingerPrint = gson.fromJson(json, MeshFingerPrintInfo.class);
        }
        else {
            meshFingerPrint.homeId = homeId;
            meshFingerPrint.fingerPrint = "";
            meshFingerPrint.deviceList.clear();
            meshFingerPrint.isFingerPrintValid = false;
        }
        PlLog.d(TAG, "initMeshFingerPrint:" + homeId + ", " + gson.toJson(meshFingerPrint, MeshFingerPrintInfo.class));
    }

    public void clearFingerPrint(String homeId) {

        // Stores an empty string instead of removing the key. The in-memory record is cleared only
        // when it belongs to the same home, and its valid flag is left as it is.
        mEditor.putString(homeId, "");
        mEditor.commit();
        if (meshFingerPrint.homeId.equals(homeId)) {
            meshFingerPrint.deviceList.clear();
            meshFingerPrint.fingerPrint = "";
            PlLog.d(TAG, "clearFingerPrint ok " + homeId + " " + meshFingerPrint.homeId);
        }
        else {
            PlLog.d(TAG, "clearFingerPrint misMatch " + homeId + " " + meshFingerPrint.homeId);
        }
    }

    public void load() {

        // Replaces the service list with the saved beans, then persists the record with the flag
        // cleared.
        MeshService.getInstance().API_get_list().clear();
        MeshService.getInstance().API_get_list().addAll(meshFingerPrint.deviceList);
        meshFingerPrint.isFingerPrintValid = false;
        mEditor.putString(meshFingerPrint.homeId, gson.toJson(meshFingerPrint, MeshFingerPrintInfo.class));
        mEditor.commit();
        PlLog.d(TAG, "load:" + meshFingerPrint.deviceList.size() + ", " + MeshService.getInstance().API_get_list().size());

    }

    public void save(String fg) {
        // Without a home id from initMeshFingerPrint there is no key to store under, so nothing is
        // saved.
        if (meshFingerPrint.homeId.length() == 0) {
            return;
        }
        meshFingerPrint.fingerPrint = fg;
        meshFingerPrint.deviceList.clear();
        meshFingerPrint.deviceList.addAll(MeshService.getInstance().API_get_list());
        meshFingerPrint.isFingerPrintValid = false;
        mEditor.putString(meshFingerPrint.homeId, gson.toJson(meshFingerPrint, MeshFingerPrintInfo.class));
        mEditor.commit();
        PlLog.d(TAG, "#save:" + gson.toJson(meshFingerPrint, MeshFingerPrintInfo.class));
    }

    public void saveStatus() {
        if (!MeshService.getInstance().enableFingerPrint) {
            return;
        }
        // Skips when there is no home, no fingerprint from save, or no devices, so an empty list
        // never overwrites a snapshot.
        if ((meshFingerPrint.homeId.length() == 0) ||
                (meshFingerPrint.fingerPrint.length() == 0) ||
                (MeshService.getInstance().API_get_list().size() == 0)) {

            return;
        }

        // Once the record is valid, later calls do not rewrite the snapshot until save or load
        // clears the flag.
        if (meshFingerPrint.isFingerPrintValid) {
            PlLog.d(TAG, "+save ignore");
            return;
        }


        meshFingerPrint.deviceList.clear();
        meshFingerPrint.deviceList.addAll(MeshService.getInstance().API_get_list());
        meshFingerPrint.isFingerPrintValid = true;
        mEditor.putString(meshFingerPrint.homeId, gson.toJson(meshFingerPrint, MeshFingerPrintInfo.class));
        mEditor.commit();
        PlLog.d(TAG, "+save:" + gson.toJson(meshFingerPrint, MeshFingerPrintInfo.class));

    }
}
