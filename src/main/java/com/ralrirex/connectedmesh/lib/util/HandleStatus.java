/*
 * Keeps a cached copy of each device unit's state in step with control messages, and reports each
 * change through MeshService's callback. The state covers on/off, level, CTL, HSL, scene toggle
 * and the toggle directions. Messages seen from other devices come in through
 * recvNoGroupCmdFromOtherDevice or recvGroupCmdFromOtherDevice. Commands sent from this side come
 * in through localControl, after getControlTypeFromOpcode turns the opcode into a
 * MULTI_CONTROL_TYPE code. The entry points pass that code to singleControlHandler (one device),
 * allControlHandler (broadcast) or groupControlHandler (group numbers), which write into the
 * DeviceBean objects from MeshService.API_get_list(). The delta and toggle helpers find devices by
 * their position in that same list and clamp results to 0..0xffff, so the list must not be
 * reordered while a message is handled.
 */
package com.ralrirex.connectedmesh.lib.util;

import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance fields; the state it reads and writes lives in the DeviceBean list and unit
 * entries owned by MeshService, so the handlers only have effect once that list holds devices.
 */
public class HandleStatus {
    private static final String TAG = "HandleStatus";
    /**
     * Internal control-type codes chosen by the three entry points and switched on by the three
     * handlers. They serve as case labels, so each must stay a distinct compile-time constant.
     * Values 0 to 15 are in use, and MULTI_CONTROL_TYPE_INVALID (-1) is what
     * getControlTypeFromOpcode returns for an opcode it does not list, which localControl then
     * drops.
     */
    public static final short MULTI_CONTROL_TYPE_ONOFF = 0;
    public static final short MULTI_CONTROL_TYPE_ONOFF_TOGGLE = 1;
    public static final short MULTI_CONTROL_TYPE_LEVEL = 2;
    public static final short MULTI_CONTROL_TYPE_CTL = 3;
    public static final short MULTI_CONTROL_TYPE_HSL = 4;
    public static final short MULTI_CONTROL_TYPE_LEVEL_DELTA = 5;
    public static final short MULTI_CONTROL_TYPE_LEVEL_TOOGLE = 6;
    public static final short MULTI_CONTROL_TYPE_CTL_TEMPERATURE = 7;
    public static final short MULTI_CONTROL_TYPE_TEMP_DELTA = 8;
    public static final short MULTI_CONTROL_TYPE_TEMP_TOOGLE = 9;
    public static final short MULTI_CONTROL_TYPE_SCENE_RECALL = 10;
    public static final short MULTI_CONTROL_TYPE_ONOFF_TOGGLE_ONAUTO = 11;
    public static final short MULTI_CONTROL_TYPE_SCENE_TOGGLE = 12;
    public static final short MULTI_CONTROL_TYPE_LEVEL_DELTA_FOR_ON_ONLY = 13;
    public static final short MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16 = 14;
    public static final short MULTI_CONTROL_TYPE_HUE_TOOGLE = 15;
    public static final short MULTI_CONTROL_TYPE_INVALID = -1;

    /**
     * Compared with DeviceBean.appId in the ONOFF cases of allControlHandler and
     * groupControlHandler. A device with this appId is left as it is when the value is "off", but
     * still follows an "on" value. For example, for a device with appId -3697, a first payload
     * byte of 0 skips the device, while a first byte of 1 switches its selected units on.
     */
    public static final short IGNORE_ONOFF_APPID = -3697;

    /**
     * Created eagerly when the class is initialised, so getInstance needs no locking and returns
     * the same object on each call.
     */
    private static  HandleStatus ourInstance = new HandleStatus();  // single instance
    public static HandleStatus getInstance() {
        return ourInstance;
    }


    /**
     * Applies a non-group message seen from another device. The opcode is folded into a
     * MULTI_CONTROL_TYPE code. A broadcast goes to allControlHandler, which updates the units
     * chosen by unitMask in every listed device. Any other message goes to singleControlHandler,
     * which looks for the device whose address string equals strSrcBtAddr. Opcodes missing from
     * the switch fall to default: nothing changes and no callback fires.
     */
    public void recvNoGroupCmdFromOtherDevice(String strSrcBtAddr, short unitMask, boolean isBcstAddr, short opcode, byte[] params) {

        // check parames
        if ( !isBcstAddr ) {

            // The address is needed only for non-broadcast messages, because singleControlHandler
            // compares it with the stored address strings and converts it to bytes for its
            // callbacks. A broadcast with a null or empty address is still processed.
            if (strSrcBtAddr == null || strSrcBtAddr.length() == 0) {
                return;
            }

        }

        // handle the message
        switch (opcode){
            // scene recall
            case 779:
            // These four opcodes share the one-byte scene recall handling. The handlers only
            // forward params[0], read unsigned, to onSceneRecallStatus; cached unit state does not
            // change.
            case 780:
            case 783:
            case 784:
                if (isBcstAddr) {
                    allControlHandler(unitMask, MULTI_CONTROL_TYPE_SCENE_RECALL, params);
                }else // not broadcast
                {
                    singleControlHandler(strSrcBtAddr, unitMask, MULTI_CONTROL_TYPE_SCENE_RECALL, params);
                }
                break;

            // scene toggle
            case 791:
            // Scene toggle is reported only on the broadcast path. allControlHandler has a
            // SCENE_TOGGLE case but singleControlHandler does not, so a non-broadcast scene toggle
            // reaches that handler's default branch and is only logged.
            case 792:
            case 794:
            case 795:
                if (isBcstAddr) {
                    allControlHandler(unitMask, MULTI_CONTROL_TYPE_SCENE_TOGGLE, params);
                }else // not broadcast
                {
                    singleControlHandler(strSrcBtAddr, unitMask, MULTI_CONTROL_TYPE_SCENE_TOGGLE, params);
                }
                break;

            // scene off
            case 802:
            case 803:
            case 805:
            case 806:
                // Scene off skips the handlers and leaves unit state alone. The first payload byte
                // is read unsigned, so a byte of 0xC8 is reported as scene 200. The call passes
                // first argument 1 and a null address whether or not the message was a broadcast.
                // An empty payload or a missing callback drops the message.
                if ( params != null && params.length > 0 ) {
                    if ( MeshService.getInstance().mCallback != null ) {
                        MeshService.getInstance().mCallback.onSceneOff((byte) 1, null, (byte) 0, params[0] & 0xff);
                    }
                }

                break;

            case 808:
                if ( params != null && params.length > 0 )
                {
                    // Opcode 808 clears the scene toggle mark on every unit whose sceneToggle
                    // equals params[0], read unsigned as 0..255. No callback is sent for it.
                    clearSceneToggle(params[0] & 0xff);
                }
                break;

            // onoff
            case 833:
            // On/off set. Each handler's ONOFF case reads params[0]: non-zero means on, zero means
            // off.
            case 834:
                if (isBcstAddr) {
                    allControlHandler(unitMask, MULTI_CONTROL_TYPE_ONOFF, params);
                }else // not broadcast
                {
                    singleControlHandler(strSrcBtAddr, unitMask, MULTI_CONTROL_TYPE_ONOFF, params);
                }
                break;

            // The toggle opcodes carry no value the handlers use, so null is passed. Each selected
            // unit flips its own cached on/off flag.
            case 837:
            case 838:
            case 843:
            case 844:
            case 846:
            case 847:
                if (isBcstAddr) {
                    allControlHandler(unitMask, MULTI_CONTROL_TYPE_ONOFF_TOGGLE, null);
                }else // not broadcast
                {
                    singleControlHandler(strSrcBtAddr, unitMask, MULTI_CONTROL_TYPE_ONOFF_TOGGLE, null);
                }
                break;

            // level
            case 865:
            // Level set. Two bytes at offset 0 give the target level, and the handlers write it to
            // level, ctl.lightness and hsl.lightness.
            case 866:
                if (isBcstAddr) {
                    allControlHandler(unitMask, MULTI_CONTROL_TYPE_LEVEL, params);
                }else // not broadcast
                {
                    singleControlHandler(strSrcBtAddr, unitMask, MULTI_CONTROL_TYPE_LEVEL, params);
                }
                break;

            // level delta
            case 869:
            // Level delta. The payload needs at least four bytes; byte2int reads them, and
            // deviceLevelDeltaLocalHanlder combines the result with each unit's own level.
            case 870:
                if (isBcstAddr) {
                    allControlHandler(unitMask, MULTI_CONTROL_TYPE_LEVEL_DELTA, params);
                }else // not broadcast
                {
                    singleControlHandler(strSrcBtAddr, unitMask, MULTI_CONTROL_TYPE_LEVEL_DELTA, params);
                }
                break;

            // level toogle
            case 872:
            // Level toggle. A two-byte step whose sign is chosen per unit from its levelToggleUP
            // flag, so repeated messages sweep the level up and down between the limits.
            case 873:
                if (isBcstAddr) {
                    allControlHandler(unitMask, MULTI_CONTROL_TYPE_LEVEL_TOOGLE, params);
                }else // not broadcast
                {
                    singleControlHandler(strSrcBtAddr, unitMask, MULTI_CONTROL_TYPE_LEVEL_TOOGLE, params);
                }
                break;

            case 875:
            // The same delta as 869/870, except that units whose cached on/off flag is false are
            // skipped. Only lit units are dimmed or brightened, and none is switched on.
            case 876:
                if (isBcstAddr) {
                    allControlHandler(unitMask, MULTI_CONTROL_TYPE_LEVEL_DELTA_FOR_ON_ONLY, params);
                }else // not broadcast
                {
                    singleControlHandler(strSrcBtAddr, unitMask, MULTI_CONTROL_TYPE_LEVEL_DELTA_FOR_ON_ONLY, params);
                }
                break;

            // ctl
            case 913:
            // CTL set. Six bytes hold lightness, temperature and deltaUv at offsets 0, 2 and 4.
            case 914:
                if (isBcstAddr) {
                    allControlHandler(unitMask, MULTI_CONTROL_TYPE_CTL, params);
                }else // not broadcast
                {
                    singleControlHandler(strSrcBtAddr, unitMask, MULTI_CONTROL_TYPE_CTL, params);
                }
                break;

            case 923:
            // Temperature only. Two bytes at offset 0; the cached lightness, deltaUv and on/off
            // state are kept.
            case 924:
                if (isBcstAddr) {
                    allControlHandler(unitMask, MULTI_CONTROL_TYPE_CTL_TEMPERATURE, params);
                }else // not broadcast
                {
                    singleControlHandler(strSrcBtAddr, unitMask, MULTI_CONTROL_TYPE_CTL_TEMPERATURE, params);
                }
                break;

            case 926:
            // Temperature delta. At least four bytes are read by byte2int and added to
            // ctl.temperature by deviceTemperatureDeltaLocalHanlder.
            case 927:
                if (isBcstAddr) {
                    allControlHandler(unitMask, MULTI_CONTROL_TYPE_TEMP_DELTA, params);
                }else // not broadcast
                {
                    singleControlHandler(strSrcBtAddr, unitMask, MULTI_CONTROL_TYPE_TEMP_DELTA, params);
                }
                break;

            case 935:
            // Temperature toggle. A two-byte step that the unit's temperatureToggleUP flag bounces
            // between 0 and 0xffff.
            case 936:
                if (isBcstAddr) {
                    allControlHandler(unitMask, MULTI_CONTROL_TYPE_TEMP_TOOGLE, params);
                }else // not broadcast
                {
                    singleControlHandler(strSrcBtAddr, unitMask, MULTI_CONTROL_TYPE_TEMP_TOOGLE, params);
                }
                break;

            // hsl
            case 977:
            // HSL set. Six bytes hold lightness, hue and saturation at offsets 0, 2 and 4.
            case 978:
                if (isBcstAddr) {
                    allControlHandler(unitMask, MULTI_CONTROL_TYPE_HSL, params);
                }else // not broadcast
                {
                    singleControlHandler(strSrcBtAddr, unitMask, MULTI_CONTROL_TYPE_HSL, params);
                }
                break;

            // hue toogle
            case 999:
            // Hue toggle. A two-byte step that hueToggleUP bounces between 0 and 0xffff. It
            // applies to units that isFuncSupport reports as supporting function 5.
            case 1000:
                if (isBcstAddr) {
                    allControlHandler(unitMask, MULTI_CONTROL_TYPE_HUE_TOOGLE, params);
                }else // not broadcast
                {
                    singleControlHandler(strSrcBtAddr, unitMask, MULTI_CONTROL_TYPE_HUE_TOOGLE, params);
                }
                break;

            // scene recall uint16
            case 1611:
            // Like the one-byte scene recall, but the scene number is read as two bytes from
            // offset 0, so the payload must hold at least two bytes.
            case 1612:
            case 1615:
            case 1616:
                if (isBcstAddr) {
                    allControlHandler(unitMask, MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16, params);
                }else // not broadcast
                {
                    singleControlHandler(strSrcBtAddr, unitMask, MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16, params);
                }
                break;

            // scene off uint16
            case 1634:
            case 1635:
            case 1637:
            case 1638:
                // The check `1 < params.length` ensures the two bytes byte2short2int reads at
                // offset 0 are present; shorter payloads are dropped without a log.
                if ( params != null && 1 < params.length  ) {
                    if ( MeshService.getInstance().mCallback != null ) {
                        MeshService.getInstance().mCallback.onSceneOff((byte) 1, null, (byte) 0, Util.byte2short2int(params,0));
                    }
                }
                break;


            // AutoOn
            case 840:
            case 841:
                // AutoOn is reported only when the first payload byte is 1 and a callback is
                // registered. Any other first byte, an empty payload or a missing callback sends
                // the message down the ordinary on/off path. So a first byte of 1 with no callback
                // still switches the selected units on in the cache.
                if ( params != null && params.length > 0 && (byte) 1 == params[0] && MeshService.getInstance().mCallback != null ) {

                    if(isBcstAddr) {
                        // For a broadcast, the callback receives MeshService.broadcast_addr with
                        // first argument 1 instead of a device address.
                        MeshService.getInstance().mCallback.onAutoOn(1, MeshService.broadcast_addr);
                    }else{
                        // Builds a 7-byte target: six bytes from
                        // hexStringToBytesInv(strSrcBtAddr), then a unit index. System.arraycopy
                        // throws if the converted array is shorter than six bytes, so the address
                        // string must convert to at least six.
                        byte[] strDestAddr = new byte[7];
                        System.arraycopy(Util.hexStringToBytesInv(strSrcBtAddr), 0, strDestAddr, 0, 6);
                        // Checks the 16 positions a short mask can hold and stops at the first
                        // index isBitSet reports, so one unit is named even when the mask selects
                        // several. If none is reported, the seventh byte stays 0.
                        for (int i=0; i<16; i++){
                            if (Util.isBitSet(unitMask, i)) {
                                strDestAddr[6] = (byte) i;
                                break;
                            }
                        }
                        MeshService.getInstance().mCallback.onAutoOn(1, strDestAddr);
                    }

                } else if (isBcstAddr) { // otherwise handled as an onoff set
                    allControlHandler(unitMask, MULTI_CONTROL_TYPE_ONOFF, params);
                } else {
                    singleControlHandler(strSrcBtAddr, unitMask, MULTI_CONTROL_TYPE_ONOFF, params);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Applies a group-addressed message seen from another device. The message's group numbers go
     * to groupControlHandler, which matches them against each unit's groupList. Compared with the
     * non-group method, opcodes 843/844 become ONOFF_TOGGLE_ONAUTO here, and scene toggle and
     * opcode 808 are not handled. groupControlHandler reads pGroupList.size() first, so the list
     * must be non-null for every case that reaches it.
     */
    public void recvGroupCmdFromOtherDevice(List<Integer> pGroupList, short opcode, byte[] params) {

        // handle the message
        switch (opcode){
            // scene recall
            case 779:
            case 780:
            case 783:
            case 784:
                groupControlHandler(pGroupList, MULTI_CONTROL_TYPE_SCENE_RECALL, params);
                break;

            // scene off
            case 802:
            case 803:
            case 805:
            case 806:
                // Only the first group number is reported, narrowed by byteValue to its low eight
                // bits, so group 300 is sent as 44. Later groups in the list are not reported.
                if ( MeshService.getInstance().mCallback != null && params != null && params.length > 0 && pGroupList != null && pGroupList.size() > 0 ) {
                    MeshService.getInstance().mCallback.onSceneOff((byte) 1, new byte[]{pGroupList.get(0).byteValue()}, (byte) 0, params[0] & 0xff);
                }

                break;

            // onoff
            case 833:
            case 834:
                groupControlHandler(pGroupList, MULTI_CONTROL_TYPE_ONOFF, params);
                break;

            case 837:
            case 838:
            case 846:
            case 847:
                groupControlHandler(pGroupList, MULTI_CONTROL_TYPE_ONOFF_TOGGLE, null);
                break;

            // AutoOn
            case 840:
            case 841:

                // Group AutoOn needs a first payload byte of 1, a non-empty group list and a
                // registered callback. Otherwise the message falls back to an on/off set on the
                // listed groups.
                if ( params != null && params.length > 0 && (byte) 1 == params[0] && pGroupList != null && pGroupList.size() > 0 && MeshService.getInstance().mCallback != null ) {

                    // Each group number is narrowed to its low byte, so groups 5 and 261 both
                    // appear as 5 in the array.
                    byte[] group_array = new byte[pGroupList.size()];

                    for (int i=0; i<pGroupList.size(); i++){
                        group_array[i] = pGroupList.get(i).byteValue();
                    }
                    // Passes first argument 2 with one byte per group, where the device-address
                    // path passes 1.
                    MeshService.getInstance().mCallback.onAutoOn(2, group_array);

                }else{
                    groupControlHandler(pGroupList, MULTI_CONTROL_TYPE_ONOFF, params);
                }

                break;

            case 843:
            case 844:
                // ONOFF_TOGGLE_ONAUTO flips the matched units like a plain toggle.
                // groupControlHandler also raises onAutoOnCheckDynamic for each unit that ends up
                // on.
                groupControlHandler(pGroupList, MULTI_CONTROL_TYPE_ONOFF_TOGGLE_ONAUTO, null);
                break;

            // level
            case 865:
            case 866:
                groupControlHandler(pGroupList, MULTI_CONTROL_TYPE_LEVEL, params);

                break;

            // level delta
            case 869:
            case 870:
                groupControlHandler(pGroupList, MULTI_CONTROL_TYPE_LEVEL_DELTA, params);
                break;

            // level toogle
            case 872:
            case 873:
                groupControlHandler(pGroupList, MULTI_CONTROL_TYPE_LEVEL_TOOGLE, params);
                break;

            case 875:
            case 876:
                groupControlHandler(pGroupList, MULTI_CONTROL_TYPE_LEVEL_DELTA_FOR_ON_ONLY, params);
                break;

            // ctl
            case 913:
            case 914:
                groupControlHandler(pGroupList, MULTI_CONTROL_TYPE_CTL, params);
                break;

            case 923:
            case 924:
                groupControlHandler(pGroupList, MULTI_CONTROL_TYPE_CTL_TEMPERATURE, params);
                break;

            case 926:
            case 927:
                groupControlHandler(pGroupList, MULTI_CONTROL_TYPE_TEMP_DELTA, params);
                break;

            case 935:
            case 936:
                groupControlHandler(pGroupList, MULTI_CONTROL_TYPE_TEMP_TOOGLE, params);
                break;

            // hsl
            case 977:
            case 978:
                groupControlHandler(pGroupList, MULTI_CONTROL_TYPE_HSL, params);
                break;

            case 999:
            case 1000:
                groupControlHandler(pGroupList, MULTI_CONTROL_TYPE_HUE_TOOGLE, params);
                break;

            case 1611:
            case 1612:
            case 1615:
            case 1616:
                groupControlHandler(pGroupList, MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16, params);
                break;

            // scene off uint16
            case 1634:
            case 1635:
            case 1637:
            case 1638:
                if ( MeshService.getInstance().mCallback != null && params != null && 1 < params.length && pGroupList != null && pGroupList.size() > 0 ) {
                    MeshService.getInstance().mCallback.onSceneOff((byte) 1, new byte[]{pGroupList.get(0).byteValue()}, (byte) 0, Util.byte2short2int(params,0));
                }
                break;

            default:
                // Unknown group opcodes only leave this log line; no state changes and no callback
                // fires.
                PlLog.d(TAG, "group msg unHandled");
                break;
        }
    }

    /**
     * Copies a command this side has sent into the cache. getControlTypeFromOpcode runs first, so
     * opcodes it does not list leave the cache unchanged (level delta, level toggle, temperature
     * delta and toggle, hue toggle, scene off). A non-zero errcode also leaves it unchanged. Group
     * mode uses group_addr alone; otherwise strDestAddr decides between the broadcast handler and
     * the single-device handler. unitMask arrives as an int and is cast to short, keeping its low
     * 16 bits.
     */
    public void localControl(byte[] strDestAddr, int unitMask, short opcode, byte[] params, byte errcode, boolean isGroupMode, int group_addr){


        short control_type = getControlTypeFromOpcode(opcode);

        //error
        if ( errcode != 0 )
        {
            return;
        }

        //not valid msg
        if ( -1 == control_type){
            return;
        }


        if (isGroupMode) { // group mode
            // Only opcode 841, with a first byte of 1 and a registered callback, becomes an AutoOn
            // report. params[0] is read after a null check alone, so a non-null payload on this
            // path must hold at least one byte. Opcode 840 and every other case go to the group
            // handler with the mapped type.
            if(841 == opcode && params != null &&  1 == params[0] && MeshService.getInstance().mCallback != null ) {

                byte[] group_array = new byte[1];

                group_array[0] = (byte)group_addr;

                MeshService.getInstance().mCallback.onAutoOn(2, group_array);

            }else{
                // The group number is masked to 0..255 before boxing. So group_addr 0x1234 is
                // matched as group 52 against the units' groupLists.
                List<Integer> group_list = new ArrayList<>();
                group_list.add(Integer.valueOf(group_addr & 0xff));
                groupControlHandler(group_list, control_type, params);
            }

        } else {  // Node mode
            // broadcast
            if (strDestAddr != null && ((strDestAddr.length == 4 && Util.byte_equal(strDestAddr, MeshService.broadcast_addr, 0, 4)) || (strDestAddr.length == 6 && Util.byte_equal(strDestAddr, MeshService.broadcast_mac_addr, 0, 6)))) {
                // A destination counts as a broadcast when it is a 4-byte array equal to
                // MeshService.broadcast_addr or a 6-byte array equal to
                // MeshService.broadcast_mac_addr. When MeshService.isUnitsMode returns true for
                // the mask, the cache is left untouched on both the broadcast and the device path.
                if ( ! MeshService.getInstance().isUnitsMode(unitMask) ) {
                    allControlHandler((short)unitMask, control_type, params);
                }

            } else {
                // not broadcast

                DeviceBean deviceBean  = MeshService.getInstance().getDeviceBean(strDestAddr);


                // getDeviceBean resolves the byte address, and an unknown device is ignored. The
                // bean's btAddrStr is passed on, so singleControlHandler finds the same entry
                // again by string comparison.
                if (deviceBean != null ) {
                    if ( ! MeshService.getInstance().isUnitsMode(unitMask) ) {
                        singleControlHandler(deviceBean.btAddrStr, (short) unitMask, control_type, params);
                    }

                }
            }

        }

    }

    /**
     * Updates the units of one device, found by a linear scan of MeshService's list for an entry
     * whose address string equals strSrcBtAddr. Changes are reported with first argument 2 and
     * that address converted back by hexStringToBytesInv. The matching position is kept in index
     * because the delta and toggle helpers find devices by their place in the same list. Every
     * unit loop stops at unitInfoList.size(), so mask bits beyond the device's unit count are
     * ignored.
     */
    public void singleControlHandler(String strSrcBtAddr, short unitMask, short control_type, byte[] param) {



        // index keeps its default of 0 unless a match is found, and it is used only when
        // device_found is 1.
        int index = 0;
        int device_found = 0;
        DeviceBean device = null;
        for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
            device = MeshService.getInstance().getDeviceBeanFromList(i);
            if (device != null) {
                if (device.getBtAddrStr().equals(strSrcBtAddr)) {
                    device_found = 1;
                    index = i;
                    break;
                }
            }

        }

        // When nothing matches, device still holds the last non-null bean scanned, so device_found
        // is what stops the update. An unknown address changes nothing and sends no callback.
        if (device_found == 1 && device != null) {
            switch (control_type) {

                case HandleStatus.MULTI_CONTROL_TYPE_ONOFF:
                    // Any non-zero first byte means on. Writing -1 to sceneToggle is the same
                    // reset clearSceneToggle performs; every state change in this class does it.
                    if (param != null && param.length != 0) {

                        for (int j=0; j<device.unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {
                                device.unitInfoList.get(j).onoff = (param[0] != 0);
                                device.unitInfoList.get(j).sceneToggle = -1;
                            }
                        }

                        if (MeshService.getInstance().mCallback != null) {
                            // The callback receives the raw param[0], not a normalised 0 or 1. A
                            // first byte of 5 is reported as 5, while the cache stores just true.
                            MeshService.getInstance().mCallback.onOnoffStatus((byte) 2, Util.hexStringToBytesInv(strSrcBtAddr), (byte) 0, param[0],null);
                        }
                    } else {
                        PlLog.d(TAG, "single control len err " + control_type);
                    }
                    break;

                case HandleStatus.MULTI_CONTROL_TYPE_ONOFF_TOGGLE:
                    // Each selected unit flips on its own, so units that differed before still
                    // differ afterwards. The callback reports 0 as the value, not a resulting
                    // state.
                    for (int j=0; j<device.unitInfoList.size(); j++) {
                        if ( Util.isBitSet(unitMask, j) ) {
                            device.unitInfoList.get(j).onoff = !device.unitInfoList.get(j).onoff;
                            device.unitInfoList.get(j).sceneToggle = -1;
                        }
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onOnoffStatus((byte) 2, Util.hexStringToBytesInv(strSrcBtAddr), (byte) 0, (byte) 0,null);
                    }
                    break;

                case HandleStatus.MULTI_CONTROL_TYPE_LEVEL:
                    if (param != null && 2 <= param.length) {

                        // A level of 0 switches the unit off but keeps its stored level and both
                        // lightness fields. A unit at 30000 that receives 0 keeps level 30000 with
                        // onoff false. A value of 45000 sets all three fields to 45000 and onoff
                        // to true.
                        int iLevel = Util.byte2short2int(param, 0);
                        for (int j=0; j<device.unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {
                                device.unitInfoList.get(j).level = iLevel == 0 ? device.unitInfoList.get(j).level : iLevel;
                                device.unitInfoList.get(j).ctl.lightness = iLevel == 0 ? device.unitInfoList.get(j).ctl.lightness : iLevel;
                                device.unitInfoList.get(j).hsl.lightness = iLevel == 0 ? device.unitInfoList.get(j).hsl.lightness : iLevel;

                                device.unitInfoList.get(j).onoff = iLevel != 0;
                                device.unitInfoList.get(j).sceneToggle = -1;
                            }
                        }

                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onLevelStatus((byte) 2, Util.hexStringToBytesInv(strSrcBtAddr), (byte) 0, (short)iLevel);
                        }
                    } else {
                        PlLog.d(TAG, "single control len err " + control_type);
                        return;
                    }
                    break;

                case HandleStatus.MULTI_CONTROL_TYPE_CTL:

                    // Units with functionId 4 or 5 switch to functionId 4 and take all three
                    // values. Units with functionId 2 take only the on/off part (lightness
                    // non-zero). Units with other functionId values keep their state. As in LEVEL,
                    // a lightness of 0 keeps the stored level and ctl.lightness, but temperature
                    // and deltaUv are written anyway.
                    if (param != null && 6 <= param.length) {

                        int iLightness = Util.byte2short2int(param, 0);
                        int iTemperature = Util.byte2short2int(param, 2);
                        int iDeltaUv = Util.byte2short2int(param, 4);


                        for (int j=0; j<device.unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {

                                if (4 == device.unitInfoList.get(j).functionId || 5 == device.unitInfoList.get(j).functionId )
                                {
                                    device.unitInfoList.get(j).functionId = 4;

                                    device.unitInfoList.get(j).level = iLightness == 0 ? device.unitInfoList.get(j).level : iLightness;
                                    device.unitInfoList.get(j).ctl.lightness = iLightness == 0 ? device.unitInfoList.get(j).ctl.lightness : iLightness;
                                    device.unitInfoList.get(j).ctl.temperature = iTemperature;
                                    device.unitInfoList.get(j).ctl.deltaUv = iDeltaUv;

                                    device.unitInfoList.get(j).onoff = iLightness != 0;
                                    device.unitInfoList.get(j).sceneToggle = -1;
                                }else if ( 2 == device.unitInfoList.get(j).functionId )
                                {
                                    device.unitInfoList.get(j).onoff = iLightness != 0;
                                    device.unitInfoList.get(j).sceneToggle = -1;
                                }


                            }
                        }

                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onCTLStatus((byte) 2, Util.hexStringToBytesInv(strSrcBtAddr), (byte) 0, (short)iLightness, (short)iTemperature, (short)iDeltaUv);
                        }
                    } else {
                        PlLog.d(TAG, "single control len err " + control_type);
                        return;
                    }
                    break;

                case HandleStatus.MULTI_CONTROL_TYPE_HSL:

                    if (param != null && 6 <= param.length) {

                        int iLightness = Util.byte2short2int(param, 0);
                        int iHue = Util.byte2short2int(param, 2);
                        int iSaturation = Util.byte2short2int(param, 4);


                        for (int j=0; j<device.unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {


                                // The choice here comes from isFuncSupport for function 5 at this
                                // unit position, not from the current functionId. A unit reported
                                // as supporting it moves to functionId 5 even if it was at 4;
                                // otherwise only functionId 2 units take the on/off part.
                                // ctl.lightness is not written in this case, unlike LEVEL and CTL.
                                if ( AttributesManagement.getInstance().isFuncSupport(device.appId, device.companyId, device.productId, j, 5) )
                                {
                                    device.unitInfoList.get(j).functionId = 5;

                                    device.unitInfoList.get(j).level = iLightness == 0 ? device.unitInfoList.get(j).level : iLightness;
                                    device.unitInfoList.get(j).hsl.lightness = iLightness == 0 ? device.unitInfoList.get(j).hsl.lightness : iLightness;
                                    device.unitInfoList.get(j).hsl.hue = iHue;
                                    device.unitInfoList.get(j).hsl.saturation = iSaturation;

                                    device.unitInfoList.get(j).onoff = iLightness != 0;
                                    device.unitInfoList.get(j).sceneToggle = -1;
                                }else if ( 2 == device.unitInfoList.get(j).functionId )
                                {
                                    device.unitInfoList.get(j).onoff = iLightness != 0;
                                    device.unitInfoList.get(j).sceneToggle = -1;
                                }


                            }
                        }

                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onHSLStatus((byte) 2, Util.hexStringToBytesInv(strSrcBtAddr), (byte) 0, (short)iLightness, (short)iHue, (short)iSaturation);
                        }
                    } else {
                        PlLog.d(TAG, "single control len err " + control_type);
                        return;
                    }
                    break;

                case HandleStatus.MULTI_CONTROL_TYPE_LEVEL_DELTA:
                    if (param != null && 4 <= param.length) {

                        // byte2int reads the four-byte delta, which is combined with each unit's
                        // own cached level, so units at different levels end at different values.
                        // Only the finalLevel of the last selected unit reaches the callback, and
                        // 0 is reported when no unit is selected.
                        int iLevel = Util.byte2int(param, 0);

                        int finalLevel = 0;
                        for (int j=0; j<device.unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {
                                // The helper returns -1 only for a position outside the list, and
                                // the >= 0 check keeps that value out of the cache. A result of 0
                                // turns the unit off but keeps its stored level. For example, a
                                // lit unit at 20000 with a delta of -5000 ends at 15000.
                                finalLevel = deviceLevelDeltaLocalHanlder(index, j, iLevel);

                                if (finalLevel >= 0) {
                                    device.unitInfoList.get(j).level = finalLevel == 0 ? device.unitInfoList.get(j).level : finalLevel;
                                    device.unitInfoList.get(j).ctl.lightness = finalLevel == 0 ? device.unitInfoList.get(j).ctl.lightness : finalLevel;
                                    device.unitInfoList.get(j).hsl.lightness = finalLevel == 0 ? device.unitInfoList.get(j).hsl.lightness : finalLevel;

                                    device.unitInfoList.get(j).onoff = finalLevel != 0;
                                    device.unitInfoList.get(j).sceneToggle = -1;
                                }
                            }
                        }
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onLevelStatus((byte) 2, Util.hexStringToBytesInv(strSrcBtAddr), (byte) 0, (short)finalLevel);
                        }
                    } else {
                        PlLog.d(TAG, "single control len err " + control_type);
                        return;
                    }
                    break;

                case HandleStatus.MULTI_CONTROL_TYPE_LEVEL_TOOGLE:
                    if (param != null && 2 <= param.length) {

                        // deviceLevelToggleLocalHanlder negates the two-byte step for units whose
                        // levelToggleUP is false, and flips that flag when a limit is reached.
                        // Each unit keeps its own sweep direction from one message to the next.
                        int iDeltaLevel = Util.byte2short2int(param, 0);

                        int iLevel = 0;
                        for (int j=0; j<device.unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {

                                iLevel = deviceLevelToggleLocalHanlder(index, j, iDeltaLevel);

                                if (iLevel >= 0) {
                                    device.unitInfoList.get(j).level = iLevel == 0 ? device.unitInfoList.get(j).level : iLevel;
                                    device.unitInfoList.get(j).ctl.lightness = iLevel == 0 ? device.unitInfoList.get(j).ctl.lightness : iLevel;
                                    device.unitInfoList.get(j).hsl.lightness = iLevel == 0 ? device.unitInfoList.get(j).hsl.lightness : iLevel;

                                    device.unitInfoList.get(j).onoff = iLevel != 0;
                                    device.unitInfoList.get(j).sceneToggle = -1;
                                }
                            }
                        }

                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onLevelStatus((byte) 2, Util.hexStringToBytesInv(strSrcBtAddr), (byte) 0, (short)iLevel);
                        }
                    } else {
                        PlLog.d(TAG, "single control len err " + control_type);
                        return;
                    }
                    break;

                case HandleStatus.MULTI_CONTROL_TYPE_LEVEL_DELTA_FOR_ON_ONLY:
                    if (param != null && 4 <= param.length) {

                        int iLevel = Util.byte2int(param, 0);

                        int finalLevel = 0;
                        for (int j=0; j<device.unitInfoList.size(); j++) {
                            // Units that are off are skipped before the helper runs, so this
                            // message cannot switch one on. The callback carries 0 when no
                            // selected unit was on.
                            if ( Util.isBitSet(unitMask, j) && device.unitInfoList.get(j).onoff ) {
                                finalLevel = deviceLevelDeltaLocalHanlder(index, j, iLevel);

                                if (finalLevel >= 0) {
                                    device.unitInfoList.get(j).level = finalLevel == 0 ? device.unitInfoList.get(j).level : finalLevel;
                                    device.unitInfoList.get(j).ctl.lightness = finalLevel == 0 ? device.unitInfoList.get(j).ctl.lightness : finalLevel;
                                    device.unitInfoList.get(j).hsl.lightness = finalLevel == 0 ? device.unitInfoList.get(j).hsl.lightness : finalLevel;

                                    device.unitInfoList.get(j).onoff = finalLevel != 0;
                                    device.unitInfoList.get(j).sceneToggle = -1;
                                }
                            }
                        }

                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onLevelStatus((byte) 2, Util.hexStringToBytesInv(strSrcBtAddr), (byte) 0, (short)finalLevel);
                        }
                    } else {
                        PlLog.d(TAG, "single control len err " + control_type);
                        return;
                    }
                    break;

                case HandleStatus.MULTI_CONTROL_TYPE_CTL_TEMPERATURE:

                    if (param != null && 2 <= param.length) {

                        int iTemperature = Util.byte2short2int(param, 0);

                        for (int j=0; j<device.unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {

                                // Only units with functionId 4 or 5 take the temperature, and they
                                // move to functionId 4. A temperature-only message does not change
                                // on/off.
                                if ( 4 == device.unitInfoList.get(j).functionId || 5 == device.unitInfoList.get(j).functionId )
                                {
                                    device.unitInfoList.get(j).functionId = 4;

                                    device.unitInfoList.get(j).ctl.temperature = iTemperature;
                                    device.unitInfoList.get(j).sceneToggle = -1;
                                }


                            }
                        }

                        if (MeshService.getInstance().mCallback != null) {
                            // The callback carries the lightness and deltaUv of unit 0 of the
                            // device, not of a selected unit, so unitInfoList must be non-empty
                            // when this case runs.
                            MeshService.getInstance().mCallback.onCTLStatus((byte) 2, Util.hexStringToBytesInv(strSrcBtAddr), (byte) 0, (short)device.unitInfoList.get(0).ctl.lightness, (short)iTemperature, (short)device.unitInfoList.get(0).ctl.deltaUv);
                        }

                    } else {
                        PlLog.d(TAG, "single control len err " + control_type);
                        return;
                    }
                    break;

                case HandleStatus.MULTI_CONTROL_TYPE_TEMP_DELTA:

                    if (param != null && 4 <= param.length) {

                        // Unlike the broadcast and group forms, the single-device temperature
                        // delta does not skip units that are off. The reported temperature is the
                        // last one computed, or 0 if no unit qualified.
                        int iDeltaTemperature = Util.byte2int(param, 0);

                        int iTemperature = 0;
                        for (int j=0; j<device.unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {
                                if ( 4 == device.unitInfoList.get(j).functionId || 5 == device.unitInfoList.get(j).functionId )
                                {
                                    iTemperature = deviceTemperatureDeltaLocalHanlder(index, j, iDeltaTemperature);

                                    if (iTemperature >= 0) {
                                        device.unitInfoList.get(j).functionId = 4;

                                        device.unitInfoList.get(j).ctl.temperature = iTemperature;
                                        device.unitInfoList.get(j).sceneToggle = -1;
                                    }
                                }


                            }
                        }

                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onCTLStatus((byte) 2, Util.hexStringToBytesInv(strSrcBtAddr), (byte) 0, (short)device.unitInfoList.get(0).ctl.lightness, (short)iTemperature, (short)device.unitInfoList.get(0).ctl.deltaUv);
                        }

                    } else {
                        PlLog.d(TAG, "single control len err " + control_type);
                        return;
                    }
                    break;

                case HandleStatus.MULTI_CONTROL_TYPE_TEMP_TOOGLE:

                    if (param != null && 2 <= param.length) {

                        int iDeltaTemperature = Util.byte2short2int(param, 0);

                        int iTemperature = 0;
                        for (int j=0; j<device.unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {
                                if ( 4 == device.unitInfoList.get(j).functionId || 5 == device.unitInfoList.get(j).functionId )
                                {

                                    // Steps the temperature by the two-byte amount in the
                                    // direction held by the unit's temperatureToggleUP. The helper
                                    // reverses that flag when the result reaches 0 or 0xffff.
                                    iTemperature = deviceTemperatureToggleLocalHanlder(index, j, iDeltaTemperature);

                                    if (iTemperature >= 0) {
                                        device.unitInfoList.get(j).functionId = 4;

                                        device.unitInfoList.get(j).ctl.temperature = iTemperature;
                                        device.unitInfoList.get(j).sceneToggle = -1;
                                    }
                                }


                            }
                        }

                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onCTLStatus((byte) 2, Util.hexStringToBytesInv(strSrcBtAddr), (byte) 0, (short)device.unitInfoList.get(0).ctl.lightness, (short)iTemperature, (short)device.unitInfoList.get(0).ctl.deltaUv);
                        }

                    } else {
                        PlLog.d(TAG, "single control len err " + control_type);
                        return;
                    }
                    break;

                case HandleStatus.MULTI_CONTROL_TYPE_SCENE_RECALL:

                        if ( MeshService.getInstance().mCallback != null && param != null && param.length > 0 ) {
                            // Only reports: the scene number is the first byte read unsigned, and
                            // sceneToggle and the rest of the unit state stay as they were.
                            MeshService.getInstance().mCallback.onSceneRecallStatus((byte) 2, Util.hexStringToBytesInv(strSrcBtAddr), (byte) 0, (byte)0, param[0] & 0xff);
                        }

                    break;

                case HandleStatus.MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16:

                        if ( MeshService.getInstance().mCallback != null  && param != null && 1 < param.length) {
                            // The two-byte scene number is read from offset 0, so at least two
                            // payload bytes are required before reporting.
                            MeshService.getInstance().mCallback.onSceneRecallStatus((byte) 2, Util.hexStringToBytesInv(strSrcBtAddr), (byte) 0, (byte)0,  Util.byte2short2int(param,0));
                        }

                    break;

                case HandleStatus.MULTI_CONTROL_TYPE_HUE_TOOGLE:

                    if (param != null && 2 <= param.length) {

                        // This case does not consult unitMask. Every unit of the device that
                        // isFuncSupport reports as supporting function 5 is stepped, whether it is
                        // on or off.
                        int iDeltaHue = Util.byte2short2int(param, 0);

                        int iHue = 0;
                        for (int j=0; j<device.unitInfoList.size(); j++) {
                            if ( AttributesManagement.getInstance().isFuncSupport(device.appId, device.companyId, device.productId, j, 5) )
                            {

                                // A unit at functionId 4 first copies ctl.temperature into hsl.hue
                                // and ctl.lightness into hsl.lightness, so the hue step starts
                                // from its CTL values. It moves to functionId 5 only when the
                                // helper's result is not negative.
                                if ( device.unitInfoList.get(j).functionId  == 4 )
                                {
                                    device.unitInfoList.get(j).hsl.hue = device.unitInfoList.get(j).ctl.temperature;

                                    device.unitInfoList.get(j).hsl.lightness = device.unitInfoList.get(j).ctl.lightness;
                                }

                                iHue = deviceHueToggleLocalHanlder(index, j, iDeltaHue);

                                if (iHue >= 0) {
                                    device.unitInfoList.get(j).functionId = 5;

                                    device.unitInfoList.get(j).hsl.hue = iHue;
                                    device.unitInfoList.get(j).sceneToggle = -1;
                                }
                            }


                        }

                        if (MeshService.getInstance().mCallback != null) {
                            // The report carries the lightness and saturation of unit 0 and the
                            // hue of the last unit stepped (0 if none), so the device must have at
                            // least one unit.
                            MeshService.getInstance().mCallback.onHSLStatus((byte) 2, Util.hexStringToBytesInv(strSrcBtAddr), (byte) 0, (short)device.unitInfoList.get(0).hsl.lightness, (short)iHue, (short)device.unitInfoList.get(0).hsl.saturation);
                        }

                    } else {
                        PlLog.d(TAG, "single control len err " + control_type);
                        return;
                    }
                    break;

                // ONOFF_TOGGLE_ONAUTO and SCENE_TOGGLE have no single-device handling; like
                // unknown codes they only reach this log line.
                case HandleStatus.MULTI_CONTROL_TYPE_ONOFF_TOGGLE_ONAUTO:

                default:
                    PlLog.d(TAG, "single control unHandled " + control_type);
                    break;

            }
        }
    }

    /**
     * Applies a broadcast command to every device in MeshService's list, with the same unitMask
     * for each device. It reports once, with first argument 1 and a null address. The delta and
     * toggle cases pass the loop position i to the helpers, which works because the helpers index
     * that same list.
     */
    public void allControlHandler(short unitMask, short control_type, byte[] param) {

        List<DeviceBean> devices = MeshService.getInstance().API_get_list();

        switch (control_type) {

            case HandleStatus.MULTI_CONTROL_TYPE_ONOFF:
                if (param != null && param.length != 0) {
                    for (int i=0; i<devices.size(); i++) {
                        // A device whose appId equals IGNORE_ONOFF_APPID ignores a broadcast "off"
                        // but still follows "on".
                        if (( IGNORE_ONOFF_APPID != devices.get(i).appId ) || (param[0] != 0)) {


                            for (int j = 0; j < devices.get(i).unitInfoList.size(); j++) {
                                if (Util.isBitSet(unitMask, j))
                                {

                                    devices.get(i).unitInfoList.get(j).onoff = param[0] != 0;
                                    devices.get(i).unitInfoList.get(j).sceneToggle = -1;

                                }
                            }
                        }
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        // A single callback covers the whole broadcast, however many devices
                        // changed, including none.
                        MeshService.getInstance().mCallback.onOnoffStatus((byte) 1, null, (byte) 0, param[0],null);
                    }
                } else {
                    PlLog.d(TAG, "all control len err " + control_type);
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_ONOFF_TOGGLE:
                for (int i=0; i<devices.size(); i++) {

                    for (int j=0; j<devices.get(i).unitInfoList.size(); j++) {
                        if ( Util.isBitSet(unitMask, j) ) {

                            // Each selected unit in each device flips its own flag, so a broadcast
                            // toggle can leave devices in mixed states.
                            devices.get(i).unitInfoList.get(j).onoff = !devices.get(i).unitInfoList.get(j).onoff;
                            devices.get(i).unitInfoList.get(j).sceneToggle = -1;

                        }
                    }
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onOnoffStatus((byte) 1, null, (byte) 0, (byte) 0,null);
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_LEVEL:
                if (param != null && 2 <= param.length) {

                    // The level rules match singleControlHandler: 0 switches units off and keeps
                    // their stored level, and any other value sets level and both lightness
                    // fields.
                    int iLevel = Util.byte2short2int(param, 0);
                    for (int i=0; i<devices.size(); i++) {

                        for (int j=0; j<devices.get(i).unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {

                                devices.get(i).unitInfoList.get(j).level = iLevel == 0 ? devices.get(i).unitInfoList.get(j).level : iLevel;
                                devices.get(i).unitInfoList.get(j).ctl.lightness = iLevel == 0 ? devices.get(i).unitInfoList.get(j).ctl.lightness : iLevel;
                                devices.get(i).unitInfoList.get(j).hsl.lightness = iLevel == 0 ? devices.get(i).unitInfoList.get(j).hsl.lightness : iLevel;

                                devices.get(i).unitInfoList.get(j).onoff = iLevel != 0;
                                devices.get(i).unitInfoList.get(j).sceneToggle = -1;

                            }
                        }
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 1, null, (byte) 0, (short)iLevel);
                    }
                } else {
                    PlLog.d(TAG, "all control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_CTL:

                if (param != null && 6 <= param.length) {

                    int iLightness = Util.byte2short2int(param, 0);
                    int iTemperature = Util.byte2short2int(param, 2);
                    int iDeltaUv = Util.byte2short2int(param, 4);

                    for (int i=0; i<devices.size(); i++) {

                        for (int j=0; j<devices.get(i).unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {

                                // The functionId rule matches the single-device CTL case: 4 or 5
                                // take all values and become 4, 2 takes only the on/off part.
                                if (4 == devices.get(i).unitInfoList.get(j).functionId || 5 == devices.get(i).unitInfoList.get(j).functionId )
                                {
                                    devices.get(i).unitInfoList.get(j).functionId = 4;

                                    devices.get(i).unitInfoList.get(j).level = iLightness == 0 ? devices.get(i).unitInfoList.get(j).level : iLightness;
                                    devices.get(i).unitInfoList.get(j).ctl.lightness = iLightness == 0 ? devices.get(i).unitInfoList.get(j).ctl.lightness : iLightness;
                                    devices.get(i).unitInfoList.get(j).ctl.temperature = iTemperature;
                                    devices.get(i).unitInfoList.get(j).ctl.deltaUv = iDeltaUv;

                                    devices.get(i).unitInfoList.get(j).onoff = iLightness != 0;
                                    devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                                }else if ( 2 == devices.get(i).unitInfoList.get(j).functionId )
                                {
                                    devices.get(i).unitInfoList.get(j).onoff = iLightness != 0;
                                    devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                                }


                            }
                        }
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onCTLStatus((byte) 1, null, (byte) 0, (short)iLightness, (short)iTemperature, (short)iDeltaUv);
                    }
                } else {
                    PlLog.d(TAG, "all control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_HSL:

                if (param != null && 6 <= param.length) {

                    int iLightness = Util.byte2short2int(param, 0);
                    int iHue = Util.byte2short2int(param, 2);
                    int iSaturation = Util.byte2short2int(param, 4);

                    for (int i=0; i<devices.size(); i++) {

                        for (int j=0; j<devices.get(i).unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {

                                // As in the single-device HSL case, support for function 5
                                // decides, not the current functionId.
                                if ( AttributesManagement.getInstance().isFuncSupport(devices.get(i).appId, devices.get(i).companyId, devices.get(i).productId, j, 5)  )
                                {
                                    devices.get(i).unitInfoList.get(j).functionId = 5;

                                    devices.get(i).unitInfoList.get(j).level = iLightness == 0 ? devices.get(i).unitInfoList.get(j).level : iLightness;
                                    devices.get(i).unitInfoList.get(j).hsl.lightness = iLightness == 0 ? devices.get(i).unitInfoList.get(j).hsl.lightness : iLightness;
                                    devices.get(i).unitInfoList.get(j).hsl.hue = iHue;
                                    devices.get(i).unitInfoList.get(j).hsl.saturation = iSaturation;

                                    devices.get(i).unitInfoList.get(j).onoff = iLightness != 0;
                                    devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                                }else if ( 2 == devices.get(i).unitInfoList.get(j).functionId )
                                {
                                    devices.get(i).unitInfoList.get(j).onoff = iLightness != 0;
                                    devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                                }


                            }
                        }
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onHSLStatus((byte) 1, null, (byte) 0, (short)iLightness, (short)iHue, (short)iSaturation);
                    }
                } else {
                    PlLog.d(TAG, "all control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_LEVEL_DELTA:
                if (param != null && 4 <= param.length) {

                    int iLevel = Util.byte2int(param, 0);

                    int finalLevel = 0;

                    for (int i=0; i<devices.size(); i++) {
                        for (int j=0; j<devices.get(i).unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {
                                // Passes i, the device's position in the list the helper also
                                // reads, with j as the unit index.
                                finalLevel = deviceLevelDeltaLocalHanlder(i, j, iLevel);
                                if (finalLevel >= 0) {
                                    devices.get(i).unitInfoList.get(j).level = finalLevel == 0 ? devices.get(i).unitInfoList.get(j).level : finalLevel;
                                    devices.get(i).unitInfoList.get(j).ctl.lightness = finalLevel == 0 ? devices.get(i).unitInfoList.get(j).ctl.lightness : finalLevel;
                                    devices.get(i).unitInfoList.get(j).hsl.lightness = finalLevel == 0 ? devices.get(i).unitInfoList.get(j).hsl.lightness : finalLevel;

                                    devices.get(i).unitInfoList.get(j).onoff = finalLevel != 0;
                                    devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                                }
                            }
                        }
                    }


                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 1, null, (byte) 0, (short)finalLevel);
                    }
                } else {
                    PlLog.d(TAG, "all control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_LEVEL_TOOGLE:
                if (param != null && 2 <= param.length) {

                    int iDeltaLevel = Util.byte2short2int(param, 0);

                    int iLevel = 0;

                    for (int i=0; i<devices.size(); i++) {
                        for (int j=0; j<devices.get(i).unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {

                                iLevel = deviceLevelToggleLocalHanlder(i, j, iDeltaLevel);
                                if (iLevel >= 0) {
                                    devices.get(i).unitInfoList.get(j).level = iLevel == 0 ? devices.get(i).unitInfoList.get(j).level : iLevel;
                                    devices.get(i).unitInfoList.get(j).ctl.lightness = iLevel == 0 ? devices.get(i).unitInfoList.get(j).ctl.lightness : iLevel;
                                    devices.get(i).unitInfoList.get(j).hsl.lightness = iLevel == 0 ? devices.get(i).unitInfoList.get(j).hsl.lightness : iLevel;

                                    devices.get(i).unitInfoList.get(j).onoff = iLevel != 0;
                                    devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                                }
                            }
                        }
                    }

                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 1, null, (byte) 0, (short)iLevel);
                    }
                } else {
                    PlLog.d(TAG, "all control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_CTL_TEMPERATURE:

                if (param != null && 2 <= param.length) {

                    int iTemperature = Util.byte2short2int(param, 0);

                    for (int i=0; i<devices.size(); i++) {

                        for (int j=0; j<devices.get(i).unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {

                                if ( 4 == devices.get(i).unitInfoList.get(j).functionId || 5 == devices.get(i).unitInfoList.get(j).functionId )
                                {
                                    devices.get(i).unitInfoList.get(j).functionId = 4;

                                    devices.get(i).unitInfoList.get(j).ctl.temperature = iTemperature;
                                    devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                                }


                            }
                        }
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        // The callback sends 0 for lightness and deltaUv and carries only the
                        // broadcast temperature.
                        MeshService.getInstance().mCallback.onCTLStatus((byte) 1, null, (byte) 0, (short)0, (short)iTemperature, (short)0);
                    }
                } else {
                    PlLog.d(TAG, "all control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_TEMP_DELTA:

                if (param != null && 4 <= param.length) {

                    int iDeltaTemperature = Util.byte2int(param, 0);

                    int iTemperature = 0;
                    for (int i=0; i<devices.size(); i++) {
                        for (int j=0; j<devices.get(i).unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {

                                // The broadcast temperature delta and toggle skip units that are
                                // off, unlike the single-device forms. The reported temperature is
                                // that of the last unit processed.
                                if ( !devices.get(i).unitInfoList.get(j).onoff )
                                {
                                    continue;
                                }


                                if ( 4 == devices.get(i).unitInfoList.get(j).functionId || 5 == devices.get(i).unitInfoList.get(j).functionId )
                                {
                                    iTemperature = deviceTemperatureDeltaLocalHanlder(i, j, iDeltaTemperature);
                                    if (iTemperature >= 0) {
                                        devices.get(i).unitInfoList.get(j).functionId = 4;

                                        devices.get(i).unitInfoList.get(j).ctl.temperature = iTemperature;
                                        devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                                    }
                                }
                            }
                        }
                    }

                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onCTLStatus((byte) 1, null, (byte) 0, (short)0, (short)iTemperature, (short)0);
                    }
                } else {
                    PlLog.d(TAG, "all control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_TEMP_TOOGLE:

                if (param != null && 2 <= param.length) {

                    int iDeltaTemperature = Util.byte2short2int(param, 0);

                    int iTemperature = 0;
                    for (int i=0; i<devices.size(); i++) {
                        for (int j=0; j<devices.get(i).unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {


                                if ( !devices.get(i).unitInfoList.get(j).onoff )
                                {
                                    continue;
                                }


                                if ( 4 == devices.get(i).unitInfoList.get(j).functionId || 5 == devices.get(i).unitInfoList.get(j).functionId )
                                {
                                    // The step direction comes from each unit's own
                                    // temperatureToggleUP, so units in one broadcast can move in
                                    // opposite directions.
                                    iTemperature = deviceTemperatureToggleLocalHanlder(i, j, iDeltaTemperature);
                                    if (iTemperature >= 0) {
                                        devices.get(i).unitInfoList.get(j).functionId = 4;

                                        devices.get(i).unitInfoList.get(j).ctl.temperature = iTemperature;
                                        devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                                    }
                                }
                            }
                        }
                    }

                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onCTLStatus((byte) 1, null, (byte) 0, (short)0, (short)iTemperature, (short)0);
                    }
                } else {
                    PlLog.d(TAG, "all control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_SCENE_RECALL:
                // Report only; the one-byte scene number is read unsigned and no unit state is
                // touched.
                if ( MeshService.getInstance().mCallback != null && param != null && param.length > 0 ) {
                    MeshService.getInstance().mCallback.onSceneRecallStatus((byte) 1,null, (byte) 0, (byte)0, param[0] & 0xff);
                }

                break;

            case HandleStatus.MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16:
                if ( MeshService.getInstance().mCallback != null   && param != null && 1 < param.length) {
                    MeshService.getInstance().mCallback.onSceneRecallStatus((byte) 1,null, (byte) 0, (byte)0,Util.byte2short2int(param,0));
                }

                break;

            case HandleStatus.MULTI_CONTROL_TYPE_SCENE_TOGGLE:
                if ( MeshService.getInstance().mCallback != null && param != null && param.length > 0 ) {
                    // Only the broadcast path reports scene toggles. The scene number is the first
                    // byte read unsigned, and no unit's sceneToggle is changed here.
                    MeshService.getInstance().mCallback.onSceneToggleStatus((byte) 1,null, (byte) 0, (byte)0, param[0] & 0xff);
                }

                break;

            case HandleStatus.MULTI_CONTROL_TYPE_LEVEL_DELTA_FOR_ON_ONLY:
                if (param != null && 4 <= param.length) {

                    int iLevel = Util.byte2int(param, 0);

                    int finalLevel = 0;

                    for (int i=0; i<devices.size(); i++) {
                        for (int j=0; j<devices.get(i).unitInfoList.size(); j++) {
                            if ( Util.isBitSet(unitMask, j) ) {

                                // Off units are skipped, so a broadcast relative dim cannot switch
                                // one on.
                                if ( !devices.get(i).unitInfoList.get(j).onoff )
                                {
                                    continue;
                                }


                                finalLevel = deviceLevelDeltaLocalHanlder(i, j, iLevel);
                                if (finalLevel >= 0) {
                                    devices.get(i).unitInfoList.get(j).level = finalLevel == 0 ? devices.get(i).unitInfoList.get(j).level : finalLevel;
                                    devices.get(i).unitInfoList.get(j).ctl.lightness = finalLevel == 0 ? devices.get(i).unitInfoList.get(j).ctl.lightness : finalLevel;
                                    devices.get(i).unitInfoList.get(j).hsl.lightness = finalLevel == 0 ? devices.get(i).unitInfoList.get(j).hsl.lightness : finalLevel;

                                    devices.get(i).unitInfoList.get(j).onoff = finalLevel != 0;
                                    devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                                }
                            }
                        }
                    }

                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 1, null, (byte) 0, (short)finalLevel);
                    }
                } else {
                    PlLog.d(TAG, "all control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_HUE_TOOGLE:

                if (param != null && 2 <= param.length) {

                    int iDeltaHue = Util.byte2short2int(param, 0);

                    int iHue = 0;
                    for (int i=0; i<devices.size(); i++) {
                        for (int j=0; j<devices.get(i).unitInfoList.size(); j++) {
                            // The broadcast hue toggle picks units by their cached on/off flag,
                            // not by unitMask. Every unit that is on and reported as supporting
                            // function 5 is stepped.
                            if (devices.get(i).unitInfoList.get(j).onoff) {
                                if ( AttributesManagement.getInstance().isFuncSupport(devices.get(i).appId, devices.get(i).companyId, devices.get(i).productId, j, 5) )
                                {

                                    if ( devices.get(i).unitInfoList.get(j).functionId  == 4 )
                                    {
                                        devices.get(i).unitInfoList.get(j).hsl.hue = devices.get(i).unitInfoList.get(j).ctl.temperature;
                                        devices.get(i).unitInfoList.get(j).hsl.lightness = devices.get(i).unitInfoList.get(j).ctl.lightness;
                                    }

                                    iHue = deviceHueToggleLocalHanlder(i, j, iDeltaHue);

                                    if (iHue >= 0) {
                                        devices.get(i).unitInfoList.get(j).functionId = 5;

                                        devices.get(i).unitInfoList.get(j).hsl.hue = iHue;
                                        devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                                    }
                                }
                            }
                        }
                    }


                    if (MeshService.getInstance().mCallback != null) {
                        // Sends 0 for lightness and saturation, and the hue of the last unit
                        // stepped.
                        MeshService.getInstance().mCallback.onHSLStatus((byte) 1, null, (byte) 0, (short)0, (short)iHue, (short)0);
                    }
                } else {
                    PlLog.d(TAG, "all control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_ONOFF_TOGGLE_ONAUTO:
            default:
                PlLog.d(TAG, "all control unHandled " + control_type);
                break;
        }

    }
    /**
     * Applies a command to units whose groupList contains one of the given group numbers. The
     * outer loop runs over groups, so a unit in two listed groups is processed twice. A toggle
     * then flips it twice and it ends where it started; a delta is added twice, so a unit at level
     * 20000 in groups 3 and 4 with a delta of 1000 ends at 22000. An empty list changes nothing,
     * but most cases still send their callback.
     */
    public void groupControlHandler(List<Integer> pGroupList, short control_type, byte[] param) {
        List<DeviceBean> devices = MeshService.getInstance().API_get_list();

        byte[] dest_addrs = new byte[pGroupList.size()];
        for (int i=0; i<pGroupList.size(); i++)
        {
            dest_addrs[i] = (byte) pGroupList.get(i).intValue();
        }

        switch (control_type) {
           case HandleStatus.MULTI_CONTROL_TYPE_ONOFF:
                if (param != null && param.length != 0) {
                    for (int i=0; i<pGroupList.size(); i++) {
                        for (int j=0; j<devices.size(); j++) {
                            // A device with IGNORE_ONOFF_APPID ignores a group "off" but still
                            // follows "on", as in allControlHandler.
                            if (( IGNORE_ONOFF_APPID != devices.get(j).appId ) || (param[0] != 0)) {
                                for (int k = 0; k < devices.get(j).unitInfoList.size(); k++) {
                                    // contains compares boxed Integers with equals, so groups
                                    // match by numeric value.
                                    if (devices.get(j).unitInfoList.get(k).groupList.contains(pGroupList.get(i))) {
                                        devices.get(j).unitInfoList.get(k).onoff = param[0] != 0;
                                        devices.get(j).unitInfoList.get(k).sceneToggle = -1;
                                    }
                                }
                            }
                        }
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        // The on/off callbacks in this method pass the group list itself. The
                        // level, CTL and HSL reports pass neither an address nor the list.
                        MeshService.getInstance().mCallback.onOnoffStatus((byte) 1, null, (byte) 0, param[0], pGroupList);
                    }
                } else {
                    PlLog.d(TAG, "multi control len err " + control_type);
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_ONOFF_TOGGLE:
            case HandleStatus.MULTI_CONTROL_TYPE_ONOFF_TOGGLE_ONAUTO:
                for (int i=0; i<pGroupList.size(); i++) {
                    for (int j=0; j<devices.size(); j++) {
                        for (int k=0; k<devices.get(j).unitInfoList.size(); k++) {
                            if (devices.get(j).unitInfoList.get(k).groupList.contains(pGroupList.get(i))) {
                                devices.get(j).unitInfoList.get(k).onoff = !devices.get(j).unitInfoList.get(k).onoff;
                                devices.get(j).unitInfoList.get(k).sceneToggle = -1;

                                // After the flip, an ONOFF_TOGGLE_ONAUTO unit that is now on
                                // triggers onAutoOnCheckDynamic. The 7-byte address is six bytes
                                // converted from btAddrStr plus the unit position k. A unit turned
                                // off triggers nothing, and without a callback the flip still
                                // happens.
                                if ( control_type == HandleStatus.MULTI_CONTROL_TYPE_ONOFF_TOGGLE_ONAUTO && devices.get(j).unitInfoList.get(k).onoff) { // turn on auto
                                    if (MeshService.getInstance().mCallback != null) {
                                        byte[] bMacAddr = new byte[7];
                                        System.arraycopy(Util.hexStringToBytesInv(devices.get(j).btAddrStr), 0, bMacAddr, 0, 6);
                                        bMacAddr[6] = (byte) k;
                                        MeshService.getInstance().mCallback.onAutoOnCheckDynamic(1, bMacAddr);
                                    }
                                }
                            }
                        }
                    }
                }
                if (MeshService.getInstance().mCallback != null) {
                    // One callback for the whole group toggle. It reports 0 as the value, because
                    // units flip individually.
                    MeshService.getInstance().mCallback.onOnoffStatus((byte) 1, null, (byte) 0, (byte) 0, pGroupList);
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_LEVEL:
                if (param != null && 2 <= param.length) {

                    // Same level rule as the other handlers: 0 switches matched units off and
                    // keeps their stored brightness.
                    int iLevel = Util.byte2short2int(param, 0);
                    for (int i=0; i<pGroupList.size(); i++) {
                        for (int j=0; j<devices.size(); j++) {
                            for (int k=0; k<devices.get(j).unitInfoList.size(); k++) {
                                if (devices.get(j).unitInfoList.get(k).groupList.contains(pGroupList.get(i))) {
                                    devices.get(j).unitInfoList.get(k).level = iLevel == 0 ? devices.get(j).unitInfoList.get(k).level : iLevel;
                                    devices.get(j).unitInfoList.get(k).ctl.lightness = iLevel == 0 ? devices.get(j).unitInfoList.get(k).ctl.lightness : iLevel;
                                    devices.get(j).unitInfoList.get(k).hsl.lightness = iLevel == 0 ? devices.get(j).unitInfoList.get(k).hsl.lightness : iLevel;

                                    devices.get(j).unitInfoList.get(k).onoff = iLevel != 0;
                                    devices.get(j).unitInfoList.get(k).sceneToggle = -1;
                                }
                            }
                        }
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 1, null, (byte) 0, (short)iLevel);
                    }
                } else {
                    PlLog.d(TAG, "multi control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_CTL:

                if (param != null && 6 <= param.length) {

                    int iLightness = Util.byte2short2int(param, 0);
                    int iTemperature = Util.byte2short2int(param, 2);
                    int iDeltaUv = Util.byte2short2int(param, 4);

                    for (int i=0; i<pGroupList.size(); i++) {
                        for (int j=0; j<devices.size(); j++) {
                            for (int k=0; k<devices.get(j).unitInfoList.size(); k++) {
                                if (devices.get(j).unitInfoList.get(k).groupList.contains(pGroupList.get(i))) {

                                    // functionId 4 or 5 take the full CTL values and become 4;
                                    // functionId 2 takes only the on/off part.
                                    if (4 == devices.get(j).unitInfoList.get(k).functionId || 5 == devices.get(j).unitInfoList.get(k).functionId )
                                    {

                                        devices.get(j).unitInfoList.get(k).functionId = 4;

                                        devices.get(j).unitInfoList.get(k).level = iLightness == 0 ? devices.get(j).unitInfoList.get(k).level : iLightness;
                                        devices.get(j).unitInfoList.get(k).ctl.lightness = iLightness == 0 ? devices.get(j).unitInfoList.get(k).ctl.lightness : iLightness;
                                        devices.get(j).unitInfoList.get(k).ctl.temperature = iTemperature;
                                        devices.get(j).unitInfoList.get(k).ctl.deltaUv = iDeltaUv;

                                        devices.get(j).unitInfoList.get(k).onoff = iLightness != 0;
                                        devices.get(j).unitInfoList.get(k).sceneToggle = -1;
                                    }else if ( 2 == devices.get(j).unitInfoList.get(k).functionId )
                                    {
                                        devices.get(j).unitInfoList.get(k).onoff = iLightness != 0;
                                        devices.get(j).unitInfoList.get(k).sceneToggle = -1;
                                    }

                                }
                            }
                        }
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onCTLStatus((byte) 1, null, (byte) 0, (short)iLightness, (short)iTemperature, (short)iDeltaUv);
                    }
                } else {
                    PlLog.d(TAG, "all control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_HSL:

                if (param != null && 6 <= param.length) {

                    int iLightness = Util.byte2short2int(param, 0);
                    int iHue = Util.byte2short2int(param, 2);
                    int iSaturation = Util.byte2short2int(param, 4);

                    for (int i=0; i<pGroupList.size(); i++) {
                        for (int j=0; j<devices.size(); j++) {
                            for (int k=0; k<devices.get(j).unitInfoList.size(); k++) {
                                if (devices.get(j).unitInfoList.get(k).groupList.contains(pGroupList.get(i))) {


                                    // Support for function 5, reported per unit position k,
                                    // decides the HSL update here.
                                    if ( AttributesManagement.getInstance().isFuncSupport(devices.get(j).appId, devices.get(j).companyId, devices.get(j).productId, k, 5)  )
                                    {
                                        devices.get(j).unitInfoList.get(k).functionId = 5;

                                        devices.get(j).unitInfoList.get(k).level = iLightness == 0 ? devices.get(j).unitInfoList.get(k).level : iLightness;
                                        devices.get(j).unitInfoList.get(k).hsl.lightness = iLightness == 0 ? devices.get(j).unitInfoList.get(k).hsl.lightness : iLightness;
                                        devices.get(j).unitInfoList.get(k).hsl.hue = iHue;
                                        devices.get(j).unitInfoList.get(k).hsl.saturation = iSaturation;

                                        devices.get(j).unitInfoList.get(k).onoff = iLightness != 0;
                                        devices.get(j).unitInfoList.get(k).sceneToggle = -1;
                                    }else if ( 2 == devices.get(j).unitInfoList.get(k).functionId )
                                    {
                                        devices.get(j).unitInfoList.get(k).onoff = iLightness != 0;
                                        devices.get(j).unitInfoList.get(k).sceneToggle = -1;
                                    }


                                }
                            }
                        }
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onHSLStatus((byte) 1, null, (byte) 0, (short)iLightness, (short)iHue, (short)iSaturation);
                    }
                } else {
                    PlLog.d(TAG, "all control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_LEVEL_DELTA:
                if (param != null && 4 <= param.length) {

                    int iLevel = Util.byte2int(param, 0);

                    int finalLevel = 0;
                    for (int i=0; i<pGroupList.size(); i++) {
                        for (int j=0; j<devices.size(); j++) {
                            for (int k=0; k<devices.get(j).unitInfoList.size(); k++) {
                                if (devices.get(j).unitInfoList.get(k).groupList.contains(pGroupList.get(i))) {
                                    // j is the device's position in the same list the helper
                                    // reads, and k is the unit index.
                                    finalLevel = deviceLevelDeltaLocalHanlder(j, k, iLevel);


                                    if (finalLevel >= 0) {
                                        devices.get(j).unitInfoList.get(k).level = finalLevel == 0 ? devices.get(j).unitInfoList.get(k).level : finalLevel;
                                        devices.get(j).unitInfoList.get(k).ctl.lightness = finalLevel == 0 ? devices.get(j).unitInfoList.get(k).ctl.lightness : finalLevel;
                                        devices.get(j).unitInfoList.get(k).hsl.lightness = finalLevel == 0 ? devices.get(j).unitInfoList.get(k).hsl.lightness : finalLevel;

                                        devices.get(j).unitInfoList.get(k).onoff = finalLevel != 0;
                                        devices.get(j).unitInfoList.get(k).sceneToggle = -1;
                                    }
                                }
                            }
                        }
                    }


                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 1, null, (byte) 0, (short)finalLevel);
                    }
                } else {
                    PlLog.d(TAG, "multi control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_LEVEL_TOOGLE:
                if (param != null && 2 <= param.length) {

                    int iDeltaLevel = Util.byte2short2int(param, 0);

                    int iLevel = 0;
                    for (int i=0; i<pGroupList.size(); i++) {
                        for (int j=0; j<devices.size(); j++) {
                            for (int k=0; k<devices.get(j).unitInfoList.size(); k++) {
                                if (devices.get(j).unitInfoList.get(k).groupList.contains(pGroupList.get(i))) {
                                    // The step direction is each unit's own levelToggleUP, so
                                    // members of one group can move in opposite directions.
                                    iLevel = deviceLevelToggleLocalHanlder(j, k, iDeltaLevel);


                                    if (iLevel >= 0) {
                                        devices.get(j).unitInfoList.get(k).level = iLevel == 0 ? devices.get(j).unitInfoList.get(k).level : iLevel;
                                        devices.get(j).unitInfoList.get(k).ctl.lightness = iLevel == 0 ? devices.get(j).unitInfoList.get(k).ctl.lightness : iLevel;
                                        devices.get(j).unitInfoList.get(k).hsl.lightness = iLevel == 0 ? devices.get(j).unitInfoList.get(k).hsl.lightness : iLevel;

                                        devices.get(j).unitInfoList.get(k).onoff = iLevel != 0;
                                        devices.get(j).unitInfoList.get(k).sceneToggle = -1;
                                    }
                                }
                            }
                        }
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 1, null, (byte) 0, (short)iLevel);
                    }
                } else {
                    PlLog.d(TAG, "multi control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_CTL_TEMPERATURE:

                if (param != null && 2 <= param.length) {

                    int iTemperature = Util.byte2short2int(param, 0);

                    for (int i=0; i<pGroupList.size(); i++) {
                        for (int j=0; j<devices.size(); j++) {
                            for (int k=0; k<devices.get(j).unitInfoList.size(); k++) {
                                if (devices.get(j).unitInfoList.get(k).groupList.contains(pGroupList.get(i))) {


                                    // Only functionId 4 or 5 units take the temperature; on/off is
                                    // left as it is.
                                    if ( 4 == devices.get(j).unitInfoList.get(k).functionId || 5 == devices.get(j).unitInfoList.get(k).functionId )
                                    {
                                        devices.get(j).unitInfoList.get(k).functionId = 4;

                                        devices.get(j).unitInfoList.get(k).ctl.temperature = iTemperature;
                                        devices.get(j).unitInfoList.get(k).sceneToggle = -1;
                                    }


                                }
                            }
                        }
                    }


                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onCTLStatus((byte) 1, null, (byte) 0, (short)0, (short)iTemperature, (short)0);
                    }
                } else {
                    PlLog.d(TAG, "all control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_TEMP_DELTA:

                if (param != null && 4 <= param.length) {

                    int iDeltaTemperature = Util.byte2int(param, 0);

                    int iTemperature = 0;
                    for (int i=0; i<pGroupList.size(); i++) {
                        for (int j=0; j<devices.size(); j++) {
                            for (int k=0; k<devices.get(j).unitInfoList.size(); k++) {
                                if (devices.get(j).unitInfoList.get(k).groupList.contains(pGroupList.get(i))) {


                                    // Group temperature delta and toggle skip units that are off,
                                    // matching the broadcast handler.
                                    if ( !devices.get(j).unitInfoList.get(k).onoff )
                                    {
                                        continue;
                                    }

                                    if ( 4 == devices.get(j).unitInfoList.get(k).functionId || 5 == devices.get(j).unitInfoList.get(k).functionId )
                                    {
                                        iTemperature = deviceTemperatureDeltaLocalHanlder(j, k, iDeltaTemperature);

                                        if (iTemperature >= 0) {
                                            devices.get(j).unitInfoList.get(k).functionId = 4;

                                            devices.get(j).unitInfoList.get(k).ctl.temperature = iTemperature;
                                            devices.get(j).unitInfoList.get(k).sceneToggle = -1;
                                        }
                                    }


                                }
                            }
                        }
                    }


                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onCTLStatus((byte) 1, null, (byte) 0, (short)0, (short)iTemperature, (short)0);
                    }
                } else {
                    PlLog.d(TAG, "all control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_TEMP_TOOGLE:

                if (param != null && 2 <= param.length) {

                    int iDeltaTemperature = Util.byte2short2int(param, 0);

                    int iTemperature = 0;
                    for (int i=0; i<pGroupList.size(); i++) {
                        for (int j=0; j<devices.size(); j++) {
                            for (int k=0; k<devices.get(j).unitInfoList.size(); k++) {
                                if (devices.get(j).unitInfoList.get(k).groupList.contains(pGroupList.get(i))) {


                                    if ( !devices.get(j).unitInfoList.get(k).onoff )
                                    {
                                        continue;
                                    }

                                    if ( 4 == devices.get(j).unitInfoList.get(k).functionId || 5 == devices.get(j).unitInfoList.get(k).functionId )
                                    {
                                        iTemperature = deviceTemperatureToggleLocalHanlder(j, k, iDeltaTemperature);

                                        if (iTemperature >= 0) {
                                            devices.get(j).unitInfoList.get(k).functionId = 4;

                                            devices.get(j).unitInfoList.get(k).ctl.temperature = iTemperature;
                                            devices.get(j).unitInfoList.get(k).sceneToggle = -1;
                                        }
                                    }


                                }
                            }
                        }
                    }


                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onCTLStatus((byte) 1, null, (byte) 0, (short)0, (short)iTemperature, (short)0);
                    }
                } else {
                    PlLog.d(TAG, "all control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_SCENE_RECALL:
                // Reports only the first group number, narrowed to a byte, with the one-byte scene
                // number read unsigned.
                if ( MeshService.getInstance().mCallback != null && pGroupList != null && pGroupList.size() > 0 && param != null && param.length > 0) {
                    MeshService.getInstance().mCallback.onSceneRecallStatus((byte) 1,new byte[]{pGroupList.get(0).byteValue()}, (byte) 0, (byte)0, param[0] & 0xff);
                }

                break;

            case HandleStatus.MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16:
                if ( MeshService.getInstance().mCallback != null && pGroupList != null && pGroupList.size() > 0  && param != null && 1 < param.length) {
                    MeshService.getInstance().mCallback.onSceneRecallStatus((byte) 1,new byte[]{pGroupList.get(0).byteValue()}, (byte) 0, (byte)0, Util.byte2short2int(param,0));
                }

                break;

            case HandleStatus.MULTI_CONTROL_TYPE_LEVEL_DELTA_FOR_ON_ONLY:
                if (param != null && 4 <= param.length) {

                    int iLevel = Util.byte2int(param, 0);

                    int finalLevel = 0;
                    for (int i=0; i<pGroupList.size(); i++) {
                        for (int j=0; j<devices.size(); j++) {
                            for (int k=0; k<devices.get(j).unitInfoList.size(); k++) {
                                if (devices.get(j).unitInfoList.get(k).groupList.contains(pGroupList.get(i))) {


                                    // Off members are skipped, so a group relative dim cannot
                                    // switch one on.
                                    if ( !devices.get(j).unitInfoList.get(k).onoff )
                                    {
                                        continue;
                                    }
                                    finalLevel = deviceLevelDeltaLocalHanlder(j, k, iLevel);

                                    if (finalLevel >= 0) {
                                        devices.get(j).unitInfoList.get(k).level = finalLevel == 0 ? devices.get(j).unitInfoList.get(k).level : finalLevel;
                                        devices.get(j).unitInfoList.get(k).ctl.lightness = finalLevel == 0 ? devices.get(j).unitInfoList.get(k).ctl.lightness : finalLevel;
                                        devices.get(j).unitInfoList.get(k).hsl.lightness = finalLevel == 0 ? devices.get(j).unitInfoList.get(k).hsl.lightness : finalLevel;

                                        devices.get(j).unitInfoList.get(k).onoff = finalLevel != 0;
                                        devices.get(j).unitInfoList.get(k).sceneToggle = -1;
                                    }
                                }
                            }
                        }
                    }


                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 1, null, (byte) 0, (short)finalLevel);
                    }
                } else {
                    PlLog.d(TAG, "multi control len err " + control_type);
                    return;
                }
                break;

            case HandleStatus.MULTI_CONTROL_TYPE_HUE_TOOGLE:

                if (param != null && 2 <= param.length) {

                    int iDeltaHue = Util.byte2short2int(param, 0);

                    int iHue = 0;
                    for (int i=0; i<pGroupList.size(); i++) {
                        for (int j=0; j<devices.size(); j++) {
                            for (int k=0; k<devices.get(j).unitInfoList.size(); k++) {
                                // The group hue toggle needs both group membership and the unit
                                // being on. Support for function 5 is checked next.
                                if (devices.get(j).unitInfoList.get(k).groupList.contains(pGroupList.get(i))  && devices.get(j).unitInfoList.get(k).onoff) {
                                    if ( AttributesManagement.getInstance().isFuncSupport(devices.get(j).appId, devices.get(j).companyId, devices.get(j).productId, k, 5) )
                                    {

                                        if ( devices.get(j).unitInfoList.get(k).functionId  == 4 )
                                        {
                                            devices.get(j).unitInfoList.get(k).hsl.hue = devices.get(j).unitInfoList.get(k).ctl.temperature;
                                            devices.get(j).unitInfoList.get(k).hsl.lightness = devices.get(j).unitInfoList.get(k).ctl.lightness;
                                        }

                                        iHue = deviceHueToggleLocalHanlder(j, k, iDeltaHue);

                                        if (iHue >= 0) {
                                            devices.get(j).unitInfoList.get(k).functionId = 5;

                                            devices.get(j).unitInfoList.get(k).hsl.hue = iHue;
                                            devices.get(j).unitInfoList.get(k).sceneToggle = -1;
                                        }
                                    }
                                }
                            }
                        }
                    }


                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onHSLStatus((byte) 1, null, (byte) 0, (short)0, (short)iHue, (short)0);
                    }
                } else {
                    PlLog.d(TAG, "group control len err " + control_type);
                    return;
                }
                break;


            default:
                PlLog.d(TAG, "all control unHandled " + control_type);
                break;
        }

    }


    /**
     * Computes the new level for a relative change on unit unitId of the device at list position
     * iIndex, or returns -1 if either position is out of range. A lit unit adds the delta to its
     * stored level. An unlit unit uses the delta as an absolute level, except that with profileVer
     * above 0 a negative delta returns 0 at once. Values above 0xffff clamp to 0xffff. For
     * example, lit at 60000 with +10000 gives 65535; lit at 5000 with -8000 gives 1 (or 0 when
     * profileVer is 0); unlit with +2000 gives 2000.
     */
    public int deviceLevelDeltaLocalHanlder(int iIndex, int unitId, int iDeltaLevel) {

        int iLevel;
        if ( !(iIndex < MeshService.getInstance().API_get_list().size()) ||  !(unitId < MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.size()) )
        {
            return -1;
        }

        // profileVer above 0 selects the newer handling of negative results, both for unlit units
        // and for the lower clamp.
        boolean isNewThanV0 = (MeshService.getInstance().API_get_list().get(iIndex).profileVer > 0);


        if ( MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.get(unitId).onoff )
        {
            iDeltaLevel = iDeltaLevel + MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.get(unitId).level;
        }else {
            if ( isNewThanV0 ) {
                if (iDeltaLevel < 0) {
                    return 0;
                }
            }
        }

        if ( iDeltaLevel > 0xffff )
        {
            iLevel = 0xffff;
        }else if ( iDeltaLevel < 0 )
        {
            // newer profiles keep a lit unit at the lowest level instead of switching it off
            iLevel = isNewThanV0 ? 1 : 0;
        }else {
            iLevel = iDeltaLevel;
        }

        return iLevel;
    }

    /**
     * Like the delta helper, but the step's sign comes from the unit's levelToggleUP flag, which
     * this method also updates. A result of 0xffff or more returns 0xffff and sets the flag false.
     * A result of 0 or less returns 1 (profileVer above 0) or 0, and sets the flag true. The
     * stored level is added only while the unit is on. Example: lit at 60000, flag true, step
     * 10000 gives 65535 and flag false; once the caller stores 65535, the next step gives 55535.
     */
    public int deviceLevelToggleLocalHanlder(int iIndex, int unitId, int iDeltaLevel) {

        int iLevel;
        if ( !(iIndex < MeshService.getInstance().API_get_list().size()) ||  !(unitId < MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.size()) )
        {
            return -1;
        }

        boolean isNewThanV0 = (MeshService.getInstance().API_get_list().get(iIndex).profileVer > 0);

        if ( !MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.get(unitId).levelToggleUP )
        {
            // A false levelToggleUP turns the step into a decrease.
            iDeltaLevel = 0 - iDeltaLevel;
        }


        if ( MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.get(unitId).onoff )
        {
            iDeltaLevel = iDeltaLevel + MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.get(unitId).level;
        }

        // reverse direction check
        if ( iDeltaLevel >= 0xffff )
        {
            // Uses >= and <=, unlike the delta helper, so landing exactly on 0xffff or 0 also
            // reverses the direction.
            MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.get(unitId).levelToggleUP = false;

            iLevel = 0xffff;
        }else if ( iDeltaLevel <= 0 )
        {
            MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.get(unitId).levelToggleUP = true;

            iLevel = isNewThanV0 ? 1 : 0;
        }
        else
        {
            iLevel = iDeltaLevel;
        }

        return iLevel;

    }

    /**
     * Adds the delta to ctl.temperature and clamps the sum to 0..0xffff, or returns -1 for an
     * out-of-range position. The unit's on/off state is not checked here. For example, 1000 with
     * -3000 gives -2000, clamped to 0; 65000 with +1000 gives 65535.
     */
    public int deviceTemperatureDeltaLocalHanlder(int iIndex, int unitId, int iDeltaTemperatue) {
        int iTemperature;
        if ( !(iIndex < MeshService.getInstance().API_get_list().size()) ||  !(unitId < MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.size()) )
        {
            return -1;
        }
        iDeltaTemperatue = iDeltaTemperatue +  MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.get(unitId).ctl.temperature;

        if ( iDeltaTemperatue > 0xffff )
        {
            iTemperature = 0xffff;
        }else if ( iDeltaTemperatue < 0x0 )
        {
            iTemperature = 0;
        }else {
            iTemperature = iDeltaTemperatue;
        }

        return iTemperature;
    }

    /**
     * Bounces the temperature between 0 and 0xffff using temperatureToggleUP, with 0 as the low
     * limit whatever profileVer is. For example, at 500 with the flag false and a step of 1000 the
     * sum is -500, so 0 is returned and the flag set true. Once the caller stores 0, the next step
     * gives 1000.
     */
    public int deviceTemperatureToggleLocalHanlder(int iIndex, int unitId, int iDeltaTemperatue) {
        int iTemperature;
        if ( !(iIndex < MeshService.getInstance().API_get_list().size()) ||  !(unitId < MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.size()) )
        {
            return -1;
        }

        if ( !MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.get(unitId).temperatureToggleUP )
        {
            iDeltaTemperatue = 0 - iDeltaTemperatue;
        }
        iDeltaTemperatue = iDeltaTemperatue +  MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.get(unitId).ctl.temperature;

        if ( iDeltaTemperatue >= 0xffff )
        {
            MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.get(unitId).temperatureToggleUP = false;

            iTemperature = 0xffff;
        }else if ( iDeltaTemperatue <= 0 )
        {
            MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.get(unitId).temperatureToggleUP = true;

            iTemperature = 0;
        }
        else
        {
            iTemperature = iDeltaTemperatue;
        }


        return iTemperature;
    }

    /**
     * Bounces hsl.hue between 0 and 0xffff using hueToggleUP, reversing at either limit, or
     * returns -1 for an out-of-range position. For example, hue 65000 with the flag true and a
     * step of 1000 gives 66000, so 65535 is returned and the flag set false.
     */
    public int deviceHueToggleLocalHanlder(int iIndex, int unitId, int iDeltaHue) {
        int iHue;
        if ( !(iIndex < MeshService.getInstance().API_get_list().size()) ||  !(unitId < MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.size()) )
        {
            return -1;
        }
        if ( !MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.get(unitId).hueToggleUP )
        {
            iDeltaHue = 0 - iDeltaHue;
        }
        iDeltaHue = iDeltaHue +  MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.get(unitId).hsl.hue;

        if ( iDeltaHue >= 0xffff )
        {
            MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.get(unitId).hueToggleUP = false;

            iHue = 0xffff;
        }else if ( iDeltaHue <= 0 )
        {
            MeshService.getInstance().API_get_list().get(iIndex).unitInfoList.get(unitId).hueToggleUP = true;

            iHue = 0;
        }
        else
        {
            iHue = iDeltaHue;
        }

        return iHue;

    }

    /**
     * Resets to -1 each unit whose sceneToggle equals sceneId, across every device in the list.
     * The one caller in this class passes params[0] & 0xff, which is 0..255, so it cannot target
     * the -1 marker.
     */
    public void clearSceneToggle(int sceneId) {
        List<DeviceBean> devices = MeshService.getInstance().API_get_list();

        for (int i=0; i<devices.size(); i++) {
            for (int j=0; j<devices.get(i).unitInfoList.size(); j++){
                if ( devices.get(i).unitInfoList.get(j).sceneToggle == sceneId ){
                    devices.get(i).unitInfoList.get(j).sceneToggle = -1;
                }
            }
        }

    }

    /**
     * Used by localControl to classify commands sent from this side. It lists fewer opcodes than
     * the receive paths: level delta and toggle, temperature delta and toggle, hue toggle, scene
     * off and opcode 808 all map to MULTI_CONTROL_TYPE_INVALID.
     */
    public short getControlTypeFromOpcode(short opcode){
        switch (opcode){
            // scene recall
            case 779:
            case 780:
            case 783:
            case 784:
                return HandleStatus.MULTI_CONTROL_TYPE_SCENE_RECALL;

            // scene toggle
            case 791:
            // Scene toggle maps through. In localControl only the broadcast path reports it,
            // because the single-device and group handlers have no SCENE_TOGGLE case.
            case 792:
            case 794:
            case 795:
                return HandleStatus.MULTI_CONTROL_TYPE_SCENE_TOGGLE;

            // onoff
            case 833:
            case 834:
            // The AutoOn opcodes 840/841 classify as plain on/off. localControl checks 841
            // separately in group mode before using the mapped type.
            case 840:
            case 841:

                return HandleStatus.MULTI_CONTROL_TYPE_ONOFF;


            case 837:
            case 838:
            // Opcodes 843/844 map to ONOFF_TOGGLE here, while recvGroupCmdFromOtherDevice maps
            // them to ONOFF_TOGGLE_ONAUTO. So commands sent from this side do not raise
            // onAutoOnCheckDynamic.
            case 843:
            case 844:
            case 846:
            case 847:

                return HandleStatus.MULTI_CONTROL_TYPE_ONOFF_TOGGLE;


            // level
            case 865:
            case 866:

                return HandleStatus.MULTI_CONTROL_TYPE_LEVEL;


            // ctl
            case 913:
            case 914:

                return HandleStatus.MULTI_CONTROL_TYPE_CTL;


            case 923:
            case 924:
                return HandleStatus.MULTI_CONTROL_TYPE_CTL_TEMPERATURE;


            case 977:
            case 978:

                return HandleStatus.MULTI_CONTROL_TYPE_HSL;


            case 1611:
            case 1612:
            case 1615:
            case 1616:
                return HandleStatus.MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16;

            default:
                    // Any other opcode returns -1, which localControl takes as nothing to apply.
                    return HandleStatus.MULTI_CONTROL_TYPE_INVALID;
        }
    }

}
