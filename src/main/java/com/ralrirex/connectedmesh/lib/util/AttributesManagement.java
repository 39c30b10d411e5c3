/*
 * Keeps a catalogue of device types, each keyed by an application id, a company id and a list of
 * product ids, together with each type's appearance value and the function codes of each of its
 * units. The catalogue is loaded from shared preferences in init, or from a built-in default set
 * if nothing is stored. start queues every listed mesh device whose key is not in the catalogue,
 * and process sends a composition request to one matching device, guarded by a 3-second timer. add
 * records a device's units, saves the catalogue and moves on to the next queued key; the timer
 * instead drops the key that did not answer. Once the queue is empty, the mesh callback gets
 * status 8 and the timer is cancelled, while isFuncSupport and getApperance answer lookups against
 * the catalogue.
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

public class AttributesManagement {
    private static final String TAG = "AttributesManagement";

    /**
     * serializeNulls makes absent fields appear as JSON nulls, so the stored string always carries
     * every field of the catalogue classes.
     */
    private static Gson appidAttributesManagementGson = new GsonBuilder().serializeNulls().create();
    /**
     * Created when the class loads, so the Handler field below binds to the Looper of that thread,
     * and timeouts run on that thread.
     */
    private static AttributesManagement ourInstance = new AttributesManagement();
    /**
     * While false, start returns at once and no unknown device is queried.
     */
    public static boolean attrbutesManagementEnable = false;
    /**
     * Stays null until init runs, so clear and save must not be called before init.
     */
    private SharedPreferences mPrefer;
    private SharedPreferences.Editor mEditor;
    /**
     * The live catalogue that every lookup reads; it is replaced in init and grown only by add.
     */
    AppIdAttributes appIdAttributes = new AppIdAttributes();
    boolean isAppIdAttributesInProcess = false;
    /**
     * Queue of unknown keys in the form built by appIdCompanyIdProductIdCombine; the head is the
     * key currently being queried.
     */
    private List<String> unknownAppIdList = new ArrayList<>();
    Handler mHandler = new Handler();
    /**
     * Fires when a request got no call to add in time: the head key is dropped without a catalogue
     * entry, so it stays unknown for a later start.
     */
    Runnable runableTimeout = new Runnable() {
        @Override
        public void run() {
            if (unknownAppIdList.size() > 0) {
                unknownAppIdList.remove(0);
                process();
            } else {
                if(MeshService.getInstance().mCallback != null){
                    MeshService.getInstance().mCallback.onMeshStatusChanged(8,"");
                }
                finish();
            }
        }
    };

    public static AttributesManagement getInstance() {
        return ourInstance;
    }

    /**
     * Builds the built-in catalogue as JSON; init uses it when nothing is stored and clear writes
     * it back. A pid of 65535 in a pid list acts as a wildcard matching any product id, as in the
     * first entry. Two entries may share an application id (0xF106 here) if their pid lists
     * differ.
     */
    private String getDefaultAppIdAttributes() {
        AppIdAttributes appIdAttributes = new AppIdAttributes();
        appIdAttributes.appIdAttributesList.clear();
        AppIdAttribute appidAttribute = new AppIdAttribute();
        appidAttribute.appId = 0x1111;
        appidAttribute.companyId = 0x05b9;
        appidAttribute.pidList.add(65535);
        appidAttribute.appearance = 0x000007c0;
        UnitAttribute unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(2);
        unitAttribute.attributesList.add(3);
        appidAttribute.unitList.add(unitAttribute);
        appIdAttributes.appIdAttributesList.add(appidAttribute);

        appidAttribute = new AppIdAttribute();
        appidAttribute.appId = 0x1112;
        appidAttribute.companyId = 0x05b9;
        appidAttribute.pidList.add(0x1112);
        appidAttribute.appearance = 0x000007c0;
        unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(2);
        unitAttribute.attributesList.add(3);
        unitAttribute.attributesList.add(4);
        unitAttribute.attributesList.add(5);
        appidAttribute.unitList.add(unitAttribute);
        appIdAttributes.appIdAttributesList.add(appidAttribute);

        appidAttribute = new AppIdAttribute();
        appidAttribute.appId = 0xF101;
        appidAttribute.companyId = 0x05b9;
        appidAttribute.pidList.add(0xf101);
        appidAttribute.appearance = 0x000007c0;
        unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(2);
        unitAttribute.attributesList.add(3);
        unitAttribute.attributesList.add(4);
        appidAttribute.unitList.add(unitAttribute);
        appIdAttributes.appIdAttributesList.add(appidAttribute);

        appidAttribute = new AppIdAttribute();
        appidAttribute.appId = 0xF102;
        appidAttribute.companyId = 0x05b9;
        appidAttribute.pidList.add(0xf102);
        appidAttribute.appearance = 0x000007c0;
        unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(2);
        unitAttribute.attributesList.add(3);
        unitAttribute.attributesList.add(4);
        unitAttribute.attributesList.add(5);
        appidAttribute.unitList.add(unitAttribute);
        appIdAttributes.appIdAttributesList.add(appidAttribute);

        appidAttribute = new AppIdAttribute();
        appidAttribute.appId = 0xF103;
        appidAttribute.companyId = 0x05b9;
        appidAttribute.pidList.add(0xf103);
        appidAttribute.appearance = 0x000004c2;
        unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(2);
        appidAttribute.unitList.add(unitAttribute);
        unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(2);
        appidAttribute.unitList.add(unitAttribute);
        appIdAttributes.appIdAttributesList.add(appidAttribute);

        appidAttribute = new AppIdAttribute();
        appidAttribute.appId = 0xF104;
        appidAttribute.companyId = 0x05b9;
        appidAttribute.pidList.add(0xf104);
        appidAttribute.appearance = 0x00000744;
        unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(2);
        unitAttribute.attributesList.add(3);
        appidAttribute.unitList.add(unitAttribute);
        appIdAttributes.appIdAttributesList.add(appidAttribute);

        appidAttribute = new AppIdAttribute();
        appidAttribute.appId = 0xF106;
        appidAttribute.companyId = 0x8001;
        // The (int)(short) casts keep these small values unchanged, so they match masked product
        // ids directly.
        appidAttribute.pidList.add((int) (short) 0x0000);
        appidAttribute.pidList.add((int) (short) 0x0001);
        appidAttribute.appearance = 0x000007c0;
        unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(2);
        unitAttribute.attributesList.add(3);
        appidAttribute.unitList.add(unitAttribute);
        appIdAttributes.appIdAttributesList.add(appidAttribute);

        appidAttribute = new AppIdAttribute();
        appidAttribute.appId = 0xF106;
        appidAttribute.companyId = 0x8001;
        appidAttribute.pidList.add((int) (short) 0x0002);
        appidAttribute.pidList.add((int) (short) 0x0003);
        appidAttribute.appearance = 0x000007c0;
        unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(2);
        unitAttribute.attributesList.add(3);
        unitAttribute.attributesList.add(4);
        appidAttribute.unitList.add(unitAttribute);
        appIdAttributes.appIdAttributesList.add(appidAttribute);

        appidAttribute = new AppIdAttribute();
        appidAttribute.appId = 0xF107;
        appidAttribute.companyId = 0x8001;
        appidAttribute.pidList.add((int) (short) 0x0004);
        appidAttribute.appearance = 0x000004c2;
        unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(9);
        appidAttribute.unitList.add(unitAttribute);
        appIdAttributes.appIdAttributesList.add(appidAttribute);

        appidAttribute = new AppIdAttribute();
        appidAttribute.appId = 0xF109;
        appidAttribute.companyId = 0x8002;
        appidAttribute.pidList.add(0xffff);
        appidAttribute.appearance = 0x000007c0;
        unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(2);
        unitAttribute.attributesList.add(3);
        unitAttribute.attributesList.add(4);
        appidAttribute.unitList.add(unitAttribute);
        appIdAttributes.appIdAttributesList.add(appidAttribute);

        appidAttribute = new AppIdAttribute();
        appidAttribute.appId = 0xF10A;
        appidAttribute.companyId = 0x8002;
        appidAttribute.pidList.add((int) (short) 0x0100);
        appidAttribute.appearance = 0x000007c0;
        unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(2);
        unitAttribute.attributesList.add(3);
        unitAttribute.attributesList.add(4);
        appidAttribute.unitList.add(unitAttribute);
        appIdAttributes.appIdAttributesList.add(appidAttribute);

        appidAttribute = new AppIdAttribute();
        appidAttribute.appId = 0xF10F;
        appidAttribute.companyId = 0x8002;
        appidAttribute.pidList.add((int) (short) 0x0101);
        appidAttribute.appearance = 0x000004c2;
        unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(9);
        appidAttribute.unitList.add(unitAttribute);
        appIdAttributes.appIdAttributesList.add(appidAttribute);

        appidAttribute = new AppIdAttribute();
        appidAttribute.appId = 0xF112;
        appidAttribute.companyId = 0x8003;
        appidAttribute.pidList.add((int) (short) 0x0000);
        appidAttribute.appearance = 0x000004c2;
        unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(2);
        appidAttribute.unitList.add(unitAttribute);
        unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(2);
        appidAttribute.unitList.add(unitAttribute);
        appIdAttributes.appIdAttributesList.add(appidAttribute);

        appidAttribute = new AppIdAttribute();
        appidAttribute.appId = 0xF114;
        appidAttribute.companyId = 0x8003;
        appidAttribute.pidList.add((int) (short) 0x0001);
        appidAttribute.appearance = 0x000004c2;
        unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(2);
        appidAttribute.unitList.add(unitAttribute);
        unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(2);
        appidAttribute.unitList.add(unitAttribute);
        appIdAttributes.appIdAttributesList.add(appidAttribute);

        appidAttribute = new AppIdAttribute();
        appidAttribute.appId = 0xF115;
        appidAttribute.companyId = 0x05b9;
        appidAttribute.pidList.add((int) (short) 0x0100);
        appidAttribute.appearance = 0x000007c0;
        unitAttribute = new UnitAttribute();
        unitAttribute.attributesList.add(2);
        unitAttribute.attributesList.add(3);
        unitAttribute.attributesList.add(4);
        appidAttribute.unitList.add(unitAttribute);
        appIdAttributes.appIdAttributesList.add(appidAttribute);

        PlLog.d(TAG, "default " + appidAttributesManagementGson.toJson(appIdAttributes, AppIdAttributes.class));
        return appidAttributesManagementGson.toJson(appIdAttributes, AppIdAttributes.class);
    }

    /**
     * Overwrites only the stored copy; the in-memory catalogue keeps whatever it holds until init
     * runs again.
     */
    public void clear() {
        mEditor.putString("list", getDefaultAppIdAttributes());
        mEditor.commit();
    }

    public void init(Context context) {
        mPrefer = context.getSharedPreferences("attributesManagement", Context.MODE_PRIVATE);
        mEditor = mPrefer.edit();
        // When the "list" key is absent, the default JSON is parsed, so a fresh install starts
        // with the built-in entries.
        String appIdattrrmanagement = mPrefer.getString("list", getDefaultAppIdAttributes());
        appIdAttributes = appidAttributesManagementGson.fromJson(appIdattrrmanagement, AppIdAttributes.class);
        // Gson returns null for an empty JSON string, so the catalogue falls back to an empty list
        // instead of staying null.
        if (appIdAttributes == null) {
            appIdAttributes = new AppIdAttributes();
            PlLog.d(TAG, "null appIdAttributes init " + appIdattrrmanagement);
        } else {
            PlLog.d(TAG, appIdAttributes.appIdAttributesList.size() + " attr init " + appIdattrrmanagement);
        }
    }

    /**
     * Masks all three values to 16 bits first, so sign-extended values read from shorts still
     * match. An entry counts as known when application and company ids are equal and its pid list
     * holds either 65535 or the product id. For example, appId 0x1111 with company 0x05b9 is known
     * for any pid.
     */
    boolean isKnownAppidCidPid(int appId, int companyId, int pid) {
        int i = 0;
        appId = appId & 0xffff;
        companyId = companyId & 0xffff;
        pid = pid & 0xffff;
        for (i = 0; i < appIdAttributes.appIdAttributesList.size(); i++) {
            if (appIdAttributes.appIdAttributesList.get(i).appId == appId
                    && appIdAttributes.appIdAttributesList.get(i).companyId == companyId
                    && (appIdAttributes.appIdAttributesList.get(i).pidList.contains(65535)
                    || appIdAttributes.appIdAttributesList.get(i).pidList.contains(pid))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares one catalogue entry, at index i, with a key. An application id of 65535 acts as a
     * wildcard, but then the 65535 wildcard in the pid list is ignored and the product id must be
     * listed exactly. With a real application id, either a listed 65535 or the exact pid matches.
     */
    boolean isEqual(int appId, int companyId, int pid, int i) {
        appId = appId & 0xffff;
        boolean ret = ((appIdAttributes.appIdAttributesList.get(i).appId == appId || 65535 == appId)
                && appIdAttributes.appIdAttributesList.get(i).companyId == (companyId & 0xffff)
                && (65535 != appId && appIdAttributes.appIdAttributesList.get(i).pidList.contains(65535)
                || appIdAttributes.appIdAttributesList.get(i).pidList.contains(pid & 0xffff)));
        return ret;
    }

    /**
     * Returns true as soon as one listed device fails isKnownAppidCidPid; null list slots are
     * skipped.
     */
    public boolean isUnknowDeviceFound() {
        for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
            DeviceBean d = MeshService.getInstance().getDeviceBeanFromList(i);
            if (d == null) {
                continue;
            }
            if (!isKnownAppidCidPid(d.appId, d.companyId, d.productId)) {
                return true;
            }
        }
        return false;
    }

    public void start() {
        if (!attrbutesManagementEnable) {
            return;
        }

        // The key string deduplicates devices, so several devices of one unknown type cause only
        // one request.
        isAppIdAttributesInProcess = true;
        unknownAppIdList.clear();
        for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
            DeviceBean d = MeshService.getInstance().getDeviceBeanFromList(i);
            if (d == null) {
                continue;
            }
            String appIdCompanyIdPId = appIdCompanyIdProductIdCombine(d.appId, d.companyId, d.productId);
            if (!isKnownAppidCidPid(d.appId, d.companyId, d.productId)) {
                if (!unknownAppIdList.contains(appIdCompanyIdPId)) {
                    unknownAppIdList.add(appIdCompanyIdPId);
                }
            }
        }

        // With nothing unknown, the timer is cleared but no status callback is sent, unlike the
        // empty-queue branch in process.
        if (unknownAppIdList.size() == 0) {
            finish();
            return;
        } else {
            PlLog.d(TAG, unknownAppIdList.size() + " start ,unknown list " + unknownAppIdList.toString());
        }
        process();
    }

    /**
     * Called again after each add or timeout, so the queue is worked through one key at a time.
     */
    private void process() {
        if (unknownAppIdList.size() == 0) {
            if(MeshService.getInstance().mCallback != null){
                MeshService.getInstance().mCallback.onMeshStatusChanged(8,"");
            }
            finish();
            return;
        }
        // The timer is reset before each request, so only the newest request can time out.
        // If no listed device matches the head, nothing is sent and the timeout skips the head.
        mHandler.removeCallbacks(runableTimeout);
        mHandler.postDelayed(runableTimeout, 3000);
        // Only the first device whose key equals the head gets the request; later devices of the
        // same type are not asked.
        for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
            DeviceBean d = MeshService.getInstance().getDeviceBeanFromList(i);
            if (d == null) {
                continue;
            }
            String appIdCompanyIdPId = appIdCompanyIdProductIdCombine(d.appId, d.companyId, d.productId);
            PlLog.d(TAG, "process " + unknownAppIdList.get(0) + ", " + appIdCompanyIdPId + ", " + unknownAppIdList.get(0).equals(appIdCompanyIdPId));
            if (unknownAppIdList.get(0).equals(appIdCompanyIdPId)) {
                MeshService.getInstance().composGet(d.vAddr, 0);
                break;
            }
        }
    }

    private void finish() {
        PlLog.d(TAG, appIdAttributes.appIdAttributesList.size() + ", finish " + appidAttributesManagementGson.toJson(appIdAttributes, AppIdAttributes.class));
        mHandler.removeCallbacks(runableTimeout);
    }

    /**
     * An empty catalogue is never written, so the stored list cannot be replaced by an empty one.
     */
    private void save() {
        if (appIdAttributes.appIdAttributesList.size() == 0) {
            return;
        }
        mEditor.putString("list", appidAttributesManagementGson.toJson(appIdAttributes, AppIdAttributes.class));
        mEditor.commit();
        PlLog.d(TAG, "save:" + appidAttributesManagementGson.toJson(appIdAttributes, AppIdAttributes.class));
    }

    /**
     * Expected after a request from process; whether or not the device was new, the queue head is
     * then removed and the next key is processed. A device already known returns early and does
     * not advance the queue, leaving the timer to drop the head.
     */
    public void add(DeviceBean d) {
        String appIdCompanyIdPId = appIdCompanyIdProductIdCombine(d.appId, d.companyId, d.productId);
        if (isKnownAppidCidPid(d.appId, d.companyId, d.productId)) {
            PlLog.d(TAG, appIdCompanyIdPId + " already in db");
            return;
        }
        AppIdAttribute appidAttribute = new AppIdAttribute();
        appidAttribute.appId = 0xffff & d.appId;
        appidAttribute.companyId = 0xffff & d.companyId;
        // Stores 16-bit masked ids so later masked lookups find this entry.
        appidAttribute.pidList.add((int) (0xffff & d.productId));
        appidAttribute.appearance = d.appearance;
        // Copies each unit's function list in order into its own unit entry, keeping unit indexes
        // aligned with isFuncSupport's unitIndex.
        for (int i = 0; i < d.unitInfoList.size(); i++) {
            UnitAttribute unitAttribute = new UnitAttribute();
            for (int j = 0; j < d.unitInfoList.get(i).functionList.size(); j++) {
                unitAttribute.attributesList.add(d.unitInfoList.get(i).functionList.get(j));
                // Function 4 or 5 also adds function 3 once per unit. For functionList [2, 4]: 2
                // is added, then 4, and since 3 is absent it is appended, giving [2, 4, 3].
                if ((4 == d.unitInfoList.get(i).functionList.get(j) || 5 == d.unitInfoList.get(i).functionList.get(j)) && !unitAttribute.attributesList.contains(3)) {
                    unitAttribute.attributesList.add(3);
                }
            }
            appidAttribute.unitList.add(unitAttribute);
        }
        appIdAttributes.appIdAttributesList.add(appidAttribute);

        save();
        if (unknownAppIdList.size() > 0) {
            unknownAppIdList.remove(0);
            process();
        } else {
            if(MeshService.getInstance().mCallback != null){
                MeshService.getInstance().mCallback.onMeshStatusChanged(8,"");
            }
            finish();
        }
    }

    /**
     * Builds the queue key from the masked decimal values joined by underscores; appId 0xF101,
     * company 0x05b9 and pid 0xf101 give "61697_1465_61697".
     */
    private String appIdCompanyIdProductIdCombine(int appId, int companyId, int productId) {
        return String.valueOf((0xffff & appId)) + "_" + String.valueOf((0xffff & companyId)) + "_" + String.valueOf((0xffff & productId));
    }

    /**
     * Only the first entry that isEqual accepts decides the answer; if that entry has too few
     * units, the result is false without checking later entries. For example, appId 0xF103,
     * company 0x05b9, pid 0xf103 has two units each holding [2], so unitIndex 1 with func 2 gives
     * true, while unitIndex 2 gives false.
     */
    public boolean isFuncSupport(int appId, int companyId, int productId, int unitIndex, int func) {
        int i = 0, j = 0;
        appId = appId & 0xffff;
        companyId = companyId & 0xffff;
        productId = productId & 0xffff;
        for (i = 0; i < appIdAttributes.appIdAttributesList.size(); i++) {
            if (isEqual(appId, companyId, productId, i)) {
                if (appIdAttributes.appIdAttributesList.get(i).unitList.size() > unitIndex) {
                    for (j = 0; j < appIdAttributes.appIdAttributesList.get(i).unitList.get(unitIndex).attributesList.size(); j++) {
                        if (func == appIdAttributes.appIdAttributesList.get(i).unitList.get(unitIndex).attributesList.get(j)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }


    /**
     * Root object of the stored JSON; its field names form the keys in the saved string, so
     * renaming them would stop older saved data from loading.
     */
    public static class AppIdAttributes {
        public List<AppIdAttribute> appIdAttributesList = new ArrayList<>();
    }

    public static class AppIdAttribute {
        public int appId;
        public int companyId;
        public List<Integer> pidList = new ArrayList<>();
        public int appearance;
        public List<UnitAttribute> unitList = new ArrayList<>();
    }

    /**
     * One entry per unit, holding that unit's function codes in the order they were reported.
     */
    public static class UnitAttribute {
        public List<Integer> attributesList = new ArrayList<>();
    }

    /**
     * Passes 65535 as the application id, so the pid must appear exactly in an entry's list. A
     * short companyId such as (short)0x8001 arrives negative but isEqual masks it back to 0x8001.
     * For company 0x05b9 and pid 0xf103, the first match is the 0xF103 entry, giving 0x000004c2;
     * no match gives 0.
     */
    public int getApperance(short companyId, short pid) {
        for (int i = 0; i < appIdAttributes.appIdAttributesList.size(); i++) {
            if (isEqual(65535, companyId, pid, i)) {
                return appIdAttributes.appIdAttributesList.get(i).appearance;
            }
        }
        return 0;
    }
    /**
     * Same search with a given application id; passing (short)0xffff masks to 65535 and behaves
     * like the two-argument form.
     */
    public int getApperance(short appId,short companyId, short pid) {
        for (int i = 0; i < appIdAttributes.appIdAttributesList.size(); i++) {
            if (isEqual(appId,companyId, pid, i)) {
                return appIdAttributes.appIdAttributesList.get(i).appearance;
            }
        }
        return 0;
    }
}
