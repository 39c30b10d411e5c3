package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import com.ralrirex.connectedmesh.lib.storage.StoragePingCheck;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeshService extends Service {

    private static final String TAG;

    public static final byte[] broadcast_addr;
    public static final byte[] broadcast_mac_addr;

    public static long startTime;
    public static boolean libClearList;

    public static String test_func;


    /**
     * Synchronized, so a single call such as clear() is atomic. Iterating over it still needs a
     * lock on the list.
     */
    private List<DeviceBean> list = Collections.synchronizedList(new ArrayList<DeviceBean>());


    public int ping(byte[] mac, byte nodeType, short callbackType) {
        // Payload layout: byte 0 is nodeType and bytes 1 to 2 are callbackType. pingGroup builds
        // the same layout.
        byte[] data = new byte[3];
        data[0] = nodeType;
        Util.short2byte(callbackType, data, 1);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // Only the first 4 bytes of mac are compared with broadcast_addr. For a broadcast ping,
        // nodeType 3 keeps the known devices and marks them offline. Any other type empties the
        // device list, but only when libClearList is set.
        if (Util.byte_equal(mac, MeshService.broadcast_addr, 0, 4)) {
            if (3 == nodeType) {
                setAllOffLine();
            }
            else {
                if (libClearList) {
                    list.clear();
                }
            }
        }
        // Group-name updates and the storage ping check are stopped before every ping, and
        // startTime is reset each time, so it always marks the most recent ping.
        GroupNameManagement.getInstance().stopGroupNameUpdate();
        StoragePingCheck.getInstance().stop();
        startTime = System.currentTimeMillis();
        MeshFunc.getInstance().ping(mac, data, false, 0);
        return Util.PL_OK;
    }

    public int pingGroup(int groupId, byte nodeType, short callbackType) {
        byte[] data = new byte[3];
        data[0] = nodeType;
        Util.short2byte(callbackType, data, 1);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        GroupNameManagement.getInstance().stopGroupNameUpdate();
        StoragePingCheck.getInstance().stop();
        startTime = System.currentTimeMillis();
        // A group ping never clears the device list or marks devices offline. It passes a null mac
        // and addresses the group by groupId.
        MeshFunc.getInstance().ping(null, data, true, groupId);
        return Util.PL_OK;
    }

    public void setAllOffLine() {
        // The size is read again on every pass, and an IndexOutOfBoundsException ends the loop, so
        // a list that shrinks during the walk stops it instead of failing the call.
        for (int i = 0; i < getInstance().API_get_list().size(); i++) {
            try {
                getInstance().API_get_list().get(i).online = false;
            } catch (IndexOutOfBoundsException e) {
                PlLog.d(TAG, "setAllOffLine ");
                break;
            }
        }
    }

    public int pingLowPowerAll() {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // Pinging all low-power nodes uses broadcast_mac_addr, not the broadcast_addr used by ping
        // and the test counters.
        MeshFunc.getInstance().pingLowPower(MeshService.broadcast_mac_addr);
        return Util.PL_OK;
    }

    public int pingLowPower(byte[] mac) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().pingLowPower(mac);
        return Util.PL_OK;
    }

    public int lowPowerGoSleep(byte[] mac, int second) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // The duration is cut to 16 bits, so 70000 seconds is sent as 4464.
        MeshFunc.getInstance().lowPowerGoSleep(mac, (short) second);
        return Util.PL_OK;
    }

    public int testCountClear() {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // The marker is written to the test log before the clear command goes out.
        TestLog.writeData(getInstance().test_func, "##testCountClear");
        MeshFunc.getInstance().testCounterClear(MeshService.broadcast_addr, false);
        return Util.PL_OK;
    }

    public int testCountAdd(short unitId) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        if (unitId > 200) {
            return Util.PL_INPUT_ERR;
        }
        // The payload is unitId bytes, each holding unitId. For example, 5 gives {5,5,5,5,5} and 0
        // gives an empty payload. Values from 128 to 200 are stored as negative bytes, so 200
        // becomes 0xC8.
        byte[] data = new byte[unitId];
        for (int i = 0; i < unitId; i++) {
            data[i] = (byte) unitId;
        }
        MeshFunc.getInstance().testCounterAdd(MeshService.broadcast_addr, data, false);
        return Util.PL_OK;
    }

    public int testCountGet() {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        TestLog.writeData(getInstance().test_func, "##testCountGet ");
        MeshFunc.getInstance().testCounterGet(MeshService.broadcast_addr, false);
        return Util.PL_OK;
    }

    /**
     * Unlike the other senders, dbgClear and dbgGet make no join check and return no status.
     */
    public void dbgClear(byte[] mac) {
        MeshFunc.getInstance().dbgClear(mac);
    }

    public void dbgGet(byte[] mac) {
        MeshFunc.getInstance().dbgGet(mac);
    }

    // A set high bit means the low 16 bits already hold a mask; in units mode the index is passed through.
    public int genUnitMaskSupportUnits(int unitIndex) {
        // Example: with units mode off, index 2 becomes mask 0x0004. The shift uses only the low 5
        // bits of the index, so 32 wraps to 0x0001. With the high bit set, the short cast
        // sign-extends: 0x80000003 gives 3, but 0x80008001 gives a negative int.
        int uintMask = unitIndex;
        if ((unitIndex & 0x80000000) != 0) {
            uintMask = (short) unitIndex;
        }
        else if (!isUnitsMode(unitIndex)) {
            uintMask = 0x0001 << unitIndex;
        }
        return uintMask;
    }

    public int onoffSet(byte[] dst, int unitIndex, boolean onoff, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "onoffSet " + onoff + ", unitIndex " + unitIndex);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().onoffSet(dst, genUnitMaskSupportUnits(unitIndex), (byte) (onoff ? 1 : 0), transactionTime,
                delayTime, retryCnt, false, false, null, null);
        return Util.PL_OK;
    }

    public int onoffSetGroup(int groupId, boolean onoff, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "onoffSetGroup " + groupId + ", " + onoff);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        List<Integer> list = new ArrayList<Integer>();
        list.add(groupId);
        // Group sends pass a null destination and a zero mask, and target the group through the
        // group flag and the one-element list.
        MeshFunc.getInstance().onoffSet(null, 0, (byte) (onoff ? 1 : 0), transactionTime,
                delayTime, retryCnt, false, true, list, null);
        return Util.PL_OK;
    }

    public int onoffSetGroups(List<Integer> groups, boolean onoff, int transactionTime, int delayTime, byte retryCnt) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // The groups list is passed on as given. No null or empty check is made here.
        MeshFunc.getInstance().onoffSet(null, 0, (byte) (onoff ? 1 : 0), transactionTime,
                delayTime, retryCnt, false, true, groups, null);
        return Util.PL_OK;
    }

    public int onoffToggle(byte[] dst, int unitIndex, byte retryCnt) {
        PlLog.d(TAG, "onoffToggle ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // Toggle, get and most set calls build a short mask through genUnitMask. Only onoffSet,
        // onoffSetWithAuto, levelSet and ctlTemperatureSet go through genUnitMaskSupportUnits and
        // accept a raw mask or units mode.
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().onoffToggle(dst, uintMask, 0, 0, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int onoffToggleGroup(int groupId, byte retryCnt) {
        PlLog.d(TAG, "onoffToggleGroup " + groupId);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().onoffToggle(null, (short) 0, 0, 0, retryCnt, true, groupId);
        return Util.PL_OK;
    }

    public int onoffToggle(byte[] dst, int unitIndex, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "onoffToggle ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().onoffToggle(dst, uintMask, transactionTime, delayTime, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int onoffToggleGroup(int groupId, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "onoffToggleGroup " + groupId);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().onoffToggle(null, (short) 0, transactionTime, delayTime, retryCnt, true, groupId);
        return Util.PL_OK;
    }

    public int onoffSetWithAuto(byte[] dst, int unitIndex, boolean onoff, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "onoffSet with auto " + onoff + ", unitIndex " + unitIndex);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // The only difference from onoffSet is the first boolean, which is true here.
        MeshFunc.getInstance().onoffSet(dst, genUnitMaskSupportUnits(unitIndex), (byte) (onoff ? 1 : 0), transactionTime,
                delayTime, retryCnt, true, false, null, null);
        return Util.PL_OK;
    }

    public int onoffSetWithAutoGroup(int groupId, boolean onoff, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "onoffSetGroup  with auto " + groupId + ", " + onoff);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        List<Integer> list = new ArrayList<Integer>();
        list.add(groupId);
        MeshFunc.getInstance().onoffSet(null, 0, (byte) (onoff ? 1 : 0), transactionTime,
                delayTime, retryCnt, true, true, list, null);
        return Util.PL_OK;
    }

    public int lightDefaultTransitionTimeGet(byte[] dst, int unitIndex) {
        PlLog.d(TAG, "lightDefaultTransitionTimeGet ");
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().ligthDefaultTransitionTimeGet(dst, uintMask, false, 0);
        return Util.PL_OK;
    }

    public int lightDefaultTransitionTimeSet(byte[] dst, int unitIndex, int time, byte retryCnt) {
        PlLog.d(TAG, "lightDefaultTransitionTimeSet " + time);
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().lightDefaultTransitionTimeSet(dst, uintMask, time, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int lightDefaultTransitionTimeSetGroup(int groupId, int time, byte retryCnt) {
        PlLog.d(TAG, "lightDefaultTransitionTimeSetGroup " + groupId + ", " + time);
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        MeshFunc.getInstance().lightDefaultTransitionTimeSet(null, (short) 0, time, retryCnt, true, groupId);
        return Util.PL_OK;
    }

    public int lightLevelRangeGet(byte[] dst, int unitIndex) {
        PlLog.d(TAG, "lightLevelRangeGet ");
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().lightLevelRangeGet(dst, uintMask, false, 0);
        return Util.PL_OK;
    }

    /**
     * Compare as unsigned 16-bit values: min 0x0001 and max 0xFFFF give 1 and 65535 and pass,
     * where a signed compare would see max as -1 and reject it. Equal bounds are rejected too.
     * This check runs before the join check, so bad input gets PL_INPUT_ERR even when the mesh is
     * not joined. The original signed shorts are what get sent.
     */
    public int lightLevelRangeSet(byte[] dst, int unitIndex, short min, short max, byte retryCnt) {
        int minInt = min & 0x0000FFFF;
        int maxInt = max & 0x0000FFFF;
        PlLog.d(TAG, "lightLevelRangeSet " + minInt + " " + maxInt);
        if (minInt >= maxInt) {
            PlLog.w(TAG, "input err, min:" + minInt + ", max:" + maxInt);
            return Util.PL_INPUT_ERR;
        }
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().lightLevelRangeSet(dst, uintMask, min, max, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int lightLevelRangeSetGroup(int groupId, short min, short max, byte retryCnt) {
        int minInt = min & 0x0000FFFF;
        int maxInt = max & 0x0000FFFF;
        PlLog.d(TAG, "lightLevelRangeSetGroup " + groupId + ", " + minInt + " " + maxInt);
        if (minInt >= maxInt) {
            PlLog.w(TAG, "input err, min:" + minInt + ", max:" + maxInt);
            return Util.PL_INPUT_ERR;
        }
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        MeshFunc.getInstance().lightLevelRangeSet(null, (short) 0, min, max, retryCnt, true, groupId);
        return Util.PL_OK;
    }

    public int powerupStateGet(byte[] dst, int unitIndex) {
        PlLog.d(TAG, "powerupStateGet ");
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().powerupStateGet(dst, uintMask, false, 0);
        return Util.PL_OK;
    }

    public int powerupStateSet(byte[] dst, int unitIndex, byte[] setting, byte retryCnt) {
        // A null setting also returns PL_MESH_NOT_JOINED, so callers cannot tell it apart from a
        // missing mesh. The check comes before the log line, so byte2HexStr never sees null.
        if (!isAbleToSendData() || null == setting) { return Util.PL_MESH_NOT_JOINED; }
        PlLog.d(TAG, "powerupStateSet " + Util.byte2HexStr(setting));
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().powerupStateSet(dst, uintMask, setting, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int powerupStateSetGroup(int groupId, byte[] setting, byte retryCnt) {
        if (!isAbleToSendData() || null == setting) { return Util.PL_MESH_NOT_JOINED; }
        PlLog.d(TAG, "powerupStateSetGroup " + groupId + ", " + Util.byte2HexStr(setting));
        MeshFunc.getInstance().powerupStateSet(null, (short) 0, setting, retryCnt, true, groupId);
        return Util.PL_OK;
    }

    public int levelGet(byte[] dst, int unitIndex) {
        PlLog.d(TAG, "ctlGet ");
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().levelGet(dst, uintMask, false, 0);
        return Util.PL_OK;
    }

    public int levelSet(byte[] dst, int unitIndex, short level, int transactionTime, int delayTime, byte retryCnt) {
        // The level is logged as unsigned, but the signed short is what gets sent.
        PlLog.d(TAG, "levelSet " + (level & 0x0000FFFF) + ", " + transactionTime);
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        MeshFunc.getInstance().levelSet(dst, genUnitMaskSupportUnits(unitIndex), level, transactionTime,
                delayTime, retryCnt, false, 0, null);
        return Util.PL_OK;
    }

    public int levelSetGroup(int groupId, short level, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "levelSetGroup " + groupId + ", " + (level & 0x0000FFFF));
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        MeshFunc.getInstance().levelSet(null, 0, level, transactionTime, delayTime, retryCnt, true, groupId, null);
        return Util.PL_OK;
    }

    public int levelDeltaSet(byte[] dst, int unitIndex, int delta, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        short uintMask = genUnitMask(unitIndex);
        // The cast on null selects the overload that takes a group list.
        MeshFunc.getInstance().levelDeltaSet(dst, uintMask, delta, retryCnt, false, (List<Integer>) null);
        return Util.PL_OK;
    }

    public int levelDeltaSetGroup(int groupId, int delta, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        List<Integer> list = new ArrayList<Integer>();
        list.add(groupId);
        MeshFunc.getInstance().levelDeltaSet(null, (short) 0, delta, retryCnt, true, list);
        return Util.PL_OK;
    }

    public int levelDeltaSetGroups(List<Integer> groups, int delta, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        MeshFunc.getInstance().levelDeltaSet(null, (short) 0, delta, retryCnt, true, groups);
        return Util.PL_OK;
    }

    public int levelToggle(byte[] dst, int unitIndex, int delayTime, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().levelToggleSet(dst, uintMask, delayTime, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int ctlTemperatureSet(byte[] dst, int unitIndex, int temperature, int transactionTime, int delayTime, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        // Temperature is cut to 16 bits. Values from 32768 to 65535 keep their bit pattern as
        // negative shorts, and 70000 becomes 4464.
        MeshFunc.getInstance().ctlTemperatureSet(dst, genUnitMaskSupportUnits(unitIndex), (short) temperature, transactionTime,
                delayTime, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int ctlTemperatureSetGroup(int groupId, int temperature, int transactionTime, int delayTime, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        MeshFunc.getInstance().ctlTemperatureSet(null, 0, (short) temperature, transactionTime,
                delayTime, retryCnt, true, groupId);
        return Util.PL_OK;
    }

    public int ctlTemperatureDeltaSet(byte[] dst, int unitIndex, int delta, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().ctlTemperatureDeltaSet(dst, uintMask, delta, retryCnt, false, (List<Integer>) null);
        return Util.PL_OK;
    }

    public int ctlTemperatureDeltaSetGroup(int groupId, int delta, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        List<Integer> list = new ArrayList<Integer>();
        list.add(groupId);
        MeshFunc.getInstance().ctlTemperatureDeltaSet(null, (short) 0, delta, retryCnt, true, list);
        return Util.PL_OK;
    }

    public int ctlTemperatureDeltaSetGroups(List<Integer> groups, int delta, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        MeshFunc.getInstance().ctlTemperatureDeltaSet(null, (short) 0, delta, retryCnt, true, groups);
        return Util.PL_OK;
    }

    public int ctlTemperatureToggle(byte[] dst, int unitIndex, short temperature, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().ctlTemperatureToggleSet(dst, uintMask, temperature, retryCnt, false, (List<Integer>) null);
        return Util.PL_OK;
    }

    public int ctlTemperatureToggleGroup(int groupId, short temperature, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        List<Integer> list = new ArrayList<Integer>();
        list.add(groupId);
        MeshFunc.getInstance().ctlTemperatureToggleSet(null, (short) 0, temperature, retryCnt, true, list);
        return Util.PL_OK;
    }

    public int ctlTemperatureToggleGroups(List<Integer> groups, short temperature, byte retryCnt) {
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        MeshFunc.getInstance().ctlTemperatureToggleSet(null, (short) 0, temperature, retryCnt, true, groups);
        return Util.PL_OK;
    }

    public int levelOnlySet(byte[] dst, int unitIndex, short level, byte retryCnt) {
        PlLog.d(TAG, "levelOnlySet " + (level & 0x0000FFFF));
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().levelOnlySet(dst, uintMask, level, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int levelOnlySetGroup(int groupId, short level, byte retryCnt) {
        PlLog.d(TAG, "levelOnlySetGroup " + groupId + ", " + (level & 0x0000FFFF));
        if (!isAbleToSendData()) { return Util.PL_MESH_NOT_JOINED; }
        MeshFunc.getInstance().levelOnlySet(null, (short) 0, level, retryCnt, true, groupId);
        return Util.PL_OK;
    }

    public int ctlSet(byte[] dst, int unitIndex, short lightness, short temperature, short deltaUv, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "ctlSet " + (lightness & 0x0000FFFF) + " " + (temperature & 0x0000FFFF) + " " + (deltaUv & 0x0000FFFF));
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().ctlSet(dst, uintMask, lightness, temperature, deltaUv, transactionTime, delayTime, retryCnt, false, 0);
        return Util.PL_OK;
    }

    public int ctlSetGroup(int groupId, short lightness, short temperature, short deltaUv, int transactionTime, int delayTime, byte retryCnt) {
        PlLog.d(TAG, "ctlSetGroup " + groupId + ", " + (lightness & 0x0000FFFF) + " " + (temperature & 0x0000FFFF) + " " + (deltaUv & 0x0000FFFF));
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        MeshFunc.getInstance().ctlSet(null, (short) 0, lightness, temperature, deltaUv, transactionTime, delayTime, retryCnt, true, groupId);
        return Util.PL_OK;
    }

    public int ctlGet(byte[] dst, int unitIndex) {
        PlLog.d(TAG, "ctlGet ");
        if (!isAbleToSendData()) {return Util.PL_MESH_NOT_JOINED;}
        short uintMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().ctlGet(dst, uintMask, false, 0);
        return Util.PL_OK;
    }

}
