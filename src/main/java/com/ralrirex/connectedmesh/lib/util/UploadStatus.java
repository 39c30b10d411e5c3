/*
 * Filters mesh commands by opcode and forwards the ones the app should see to MeshService's
 * callback, as commands to all devices, to one device unit, or to groups. Commands heard from
 * other devices arrive through the two recv methods. Commands sent locally arrive through
 * localControl, which also drops non-zero results. Every path returns silently when no callback is
 * registered.
 */
package com.ralrirex.connectedmesh.lib.util;

import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.ArrayList;
import java.util.List;

public class UploadStatus {
    private static final String TAG = "UploadStatus";
    private static UploadStatus ourInstance = new UploadStatus();

    public static UploadStatus getInstance() {
        return ourInstance;
    }

    // to app, when receive cmd from other device
    public void recvNoGroupCmdFromOtherDevice(String addr, short unitNum, boolean isMulticastAddr, short opcode, byte[] params) {
        if (isMulticastAddr) {
            if (!isOpcodeNeedUpload(opcode)) return;
        } else {
            if (!isOpcodeNeedUpload(opcode)) {
                if (!isOpcodeStatus(opcode)) {
                    return;
                }
            }
        }

        if(MeshService.getInstance().mCallback == null) return;

        if(isMulticastAddr) { // broadcast command to All, from other device.
            MeshService.getInstance().mCallback.cmdToAllChangeStatus(opcode, params);
        } else { // unicast command to device, from other device.
            MeshService.getInstance().mCallback.cmdToDeviceChangeStatus(addr, unitNum, opcode, params);
        }
    }

    public void recvGroupCmdFromOtherDevice(List<Integer> groupIds, short opcode, byte[] params) {
        if (!isOpcodeNeedUpload(opcode)) return;
        if(MeshService.getInstance().mCallback == null) return;

        MeshService.getInstance().mCallback.cmdToGroupsChangeStatus(groupIds, opcode, params);
    }

    /**
     * Only a zero result is forwarded. For a group command the id is masked to 0–255, so 0x1A5 is
     * reported as 165.
     */
    public void localControl(byte[] addr, int unit, short opcode, byte[] params, byte result, boolean isToGroup, int groupId) {
        if(result != 0) return;
        if (!isOpcodeNeedUpload(opcode)) return;

        if(MeshService.getInstance().mCallback == null) return;

        if(isToGroup) {
            List<Integer> groupIds = new ArrayList<>();
            groupIds.add(groupId&0xff);
            MeshService.getInstance().mCallback.cmdToGroupsChangeStatus(groupIds, opcode, params);
        } else {
            // A command counts as sent to all when it is a 4-byte address equal to broadcast_addr
            // or a 6-byte address equal to broadcast_mac_addr. A null address or any other length
            // falls to the device lookup.
            if((addr != null) && ((addr.length == 4 && Util.byte_equal(addr, MeshService.broadcast_addr, 0, 4))
                    || (addr.length == 6 && Util.byte_equal(addr, MeshService.broadcast_mac_addr, 0, 6)))) { // cmd to all
                MeshService.getInstance().mCallback.cmdToAllChangeStatus(opcode, params);
            } else { // cmd to device.
                // The device must be known to MeshService, and it is reported by its btAddrStr.
                // Nothing is sent when isUnitsMode returns true for the unit.
                DeviceBean bean = MeshService.getInstance().getDeviceBean(addr);
                if (bean == null) return;
                if (!MeshService.getInstance().isUnitsMode(unit)) {
                    MeshService.getInstance().mCallback.cmdToDeviceChangeStatus(bean.btAddrStr, (short) unit, opcode, params);
                }
            }
        }
    }

    /**
     * Fixed set of opcodes whose changes are forwarded. Any opcode not listed returns false.
     */
    private boolean isOpcodeNeedUpload(short opcode) {
        switch(opcode) {
            case 0x030B:
            case 0x030C:
            case 0x030F:
            case 0x0310:
            case 0x0317:
            case 0x0318:
            case 0x031A:
            case 0x031B:
            case 0x0322:
            case 0x0323:
            case 0x0325:
            case 0x0326:
            case 0x0341:
            case 0x0342:
            case 0x0345:
            case 0x0346:
            case 0x0348:
            case 0x0349:
            case 0x034B:
            case 0x034C:
            case 0x034E:
            case 0x034F:
            case 0x0361:
            case 0x0362:
            case 0x0365:
            case 0x0366:
            case 0x0368:
            case 0x0369:
            case 0x036B:
            case 0x036C:
            case 0x0391:
            case 0x0392:
            case 0x039B:
            case 0x039C:
            case 0x039E:
            case 0x039F:
            case 0x03A7:
            case 0x03A8:
            case 0x03D1:
            case 0x03D2:
            case 0x03E7:
            case 0x03E8:
                return true;
            default:
                return false;
        }
    }

    /**
     * Second opcode set, consulted only for unicast commands from other devices.
     */
    private boolean isOpcodeStatus(short opcode) {
        switch(opcode) {
            case 0x030E:
            case 0x0344:
            case 0x0364:
            case 0x0394:
            case 0x03D4:
                return true;
            default:
                return false;
        }
    }
}
