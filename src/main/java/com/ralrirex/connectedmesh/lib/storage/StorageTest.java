/*
 * Debug helpers that write fixed sample values through Storage's setters, or read Storage's
 * getters and print them to the debug log. A single shared instance with no state of its own is
 * used, so calls can come in any order.
 */
package com.ralrirex.connectedmesh.lib.storage;

import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.List;

public class StorageTest {
    private static final String TAG = "StorageTest";
    private static StorageTest ourInstance = new StorageTest();

    public static StorageTest getInstance() {
        return ourInstance;
    }

    /**
     * Logs one line per entry as the label, the id in brackets, then the name. An empty list logs
     * nothing.
     */
    public void printNames(String name, List<Storage.Name> lists) {
        for (int i = 0; i < lists.size(); i ++) {
            PlLog.d(TAG, name + " [" + lists.get(i).id + "] " + lists.get(i).name);
        }
    }

    /**
     * Logs the list size first, then each entry's index, mac, group and name.
     */
    public void printLowpowerDevices(String name, List<Storage.LowPowerDevice> lists) {
        PlLog.d(TAG, "printLowpowerDevices " + lists.size());
        for (int i = 0; i < lists.size(); i ++) {
            PlLog.d(TAG, i + ", " + name + " [" + lists.get(i).mac + "] " +
                lists.get(i).group + ", " + lists.get(i).name);
        }
    }

    /**
     * Runs only the device-name write. The virtual address and dev are passed through unchanged.
     */
    public void test(byte[] vaddr, String dev) {
        deviceAddTest(vaddr, dev);
    }

    /**
     * Reads the theme, mesh type, device name, unit names, switch groups as hex and switch button
     * names for dev, then the groups, scenes and low-power devices, which take no device argument.
     */
    public void get(String dev) {
        PlLog.d(TAG, "theme " + Storage.getInstance().getTheme() + ", meshType: " + Storage.getInstance().getMeshType());
        PlLog.d(TAG, "device name " + Storage.getInstance().getDeviceName(dev));
        printNames("unitNames", Storage.getInstance().getUnitName(dev));
        PlLog.d(TAG, "SwGroups " + Util.byte2HexStr(Storage.getInstance().getSwGroups(dev)));
        printNames("SwBtnName", Storage.getInstance().getSwBtnName(dev));
        printNames("groupNames", Storage.getInstance().getGroupNames());
        printNames("sceneNames", Storage.getInstance().getSceneNames());

        List<Storage.LowPowerDevice> lists = Storage.getInstance().getLowPowerDevices();
        PlLog.d(TAG, "lowpower " + lists.size());
        printLowpowerDevices("lowPowerDevices", lists);
    }

    public void deviceAddTest(byte[] vaddr, String dev) {
        Storage.getInstance().storeDeviceName(vaddr, dev, Util.toUtf8("123"));
    }

    /**
     * The loop runs once, for i = 0, and pauses 300 ms after each write. master selects
     * (byte)-128, otherwise (byte)-127.
     */
    public void meshTest(boolean master) {
        for (int i = 0; i < 1; i++) {
            Storage.getInstance().setGroupName(master ? (byte) -128 : (byte) -127, (byte) i, Util.toUtf8("组测试演示单位" + i));
            Util.sleep(300);
        }
    }

    /**
     * Uses the same master selector byte as meshTest, with fixed sample fields.
     */
    public void lowPowerTest(boolean master) {
        Storage.getInstance().setLowpowerDevice(master ? (byte) -128 : (byte) -127,
                "F0:AC:D7:11:22:33", (short) 1, (byte) 2, (byte) 3, (short) 4, (short) 5, (byte) 6, Util.toUtf8("低功耗"));
    }

    /**
     * Ignores both arguments and only starts the ping check.
     */
    public void syncTest(byte[] vaddr, String dev) {
        StoragePingCheck.getInstance().start();
    }
}
