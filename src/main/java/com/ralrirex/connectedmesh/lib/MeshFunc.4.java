package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.HandleStatus;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.UploadStatus;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.Arrays;
import java.util.List;

/**
 * Builds mesh command payloads and picks opcodes, then hands the bytes to SendPacket,
 * GenGroupsControlPacket or oneCmdMultiControl. Throughout, type 0, 1 and 2 each select one of
 * three opcodes, and any other type returns before anything is sent.
 */
public class MeshFunc {

    /**
     * control temperature
     */
    public void ctlTemperatureSet(byte[] mac, int dstAddr, short Lumen, int Temp, int DUV, byte type, boolean isGroup, int vMac) {
        // Layout: Lumen in 0-1, Temp in 2-5, and DUV narrowed to 16 bits in 6-7.
        byte[] par = new byte[8];
        Util.short2byte(Lumen, par, 0);
        Util.int2byte(Temp, par, 2);
        Util.short2byte((short) DUV, par, 6);

        short op = 0;
        if (type == 0) {
            op = 924;
        } else if (1 == type) {
            op = 923;
        } else if (2 == type) {
            op = 925;
        } else {
            return;
        }

        // Raised only around this send and lowered right after it.
        MeshService.useSyncCmd = true;
        SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, vMac);
        MeshService.useSyncCmd = false;
        // Local state is updated after the send: through HandleStatus when getlibCaclStatus is
        // true, otherwise through UploadStatus.
        if (!MeshService.getInstance().getlibCaclStatus()) {
            UploadStatus.getInstance().localControl(mac, dstAddr, op, par, type, isGroup, vMac);
        } else {
            HandleStatus.getInstance().localControl(mac, dstAddr, op, par, type, isGroup, vMac);
        }
    }

    /**
     * 在线调节色温
     * Control temperature Delta set
     */
    public void ctlTemperatureDeltaSet(byte[] mac, short dstAddr, int deltaTemp, byte type, boolean isGroup, List<Integer> groupAddrs) {
        byte[] par = new byte[4];
        Util.int2byte(deltaTemp, par, 0);
        short op = 0;
        if (type == 0) {
            op = 927;
        } else if (1 == type) {
            op = 926;
        } else if (2 == type) {
            op = 928;
        } else {
            return;
        }

        // More than one group address goes out as one multi-group packet from own_vAddr. A single
        // address is used as the vMac of a plain send. isGroup with a null or empty list sends
        // nothing, and no local state update follows in any case.
        if (isGroup && groupAddrs != null && 1 <= groupAddrs.size()) {
            if (1 < groupAddrs.size()) {
                GenGroupsControlPacket(groupAddrs, (byte) 0, (byte) 0x1, MeshService.own_vAddr, op, par, (short) par.length);
            } else {
                SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, groupAddrs.get(0));
            }
        } else if (!isGroup) {
            SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, 0);
        }
    }

    /**
     * 色温亮暗开关设置
     * Control temperature toggle set
     */
    public void ctlTemperatureToggleSet(byte[] mac, short dstAddr, short part1, byte type, boolean isGroup, List<Integer> groupAddrs) {
        byte[] par = new byte[2];
        Util.short2byte(part1, par, 0);

        short op = 0;
        if (type == 0) {
            op = 936;
        } else if (1 == type) {
            op = 935;
        } else if (2 == type) {
            op = 937;
        } else {
            return;
        }

        if (isGroup && groupAddrs != null && 1 <= groupAddrs.size()) {
            if (1 < groupAddrs.size()) {
                GenGroupsControlPacket(groupAddrs, (byte) 0, (byte) 0x1, MeshService.own_vAddr, op, par, (short) par.length);
            } else {
                SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, groupAddrs.get(0));
            }
        } else if (!isGroup) {
            SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, 0);
        }
    }

    /**
     * Lightness, saturation and temperature go out as three 16-bit fields, with the same
     * send-then-local-update sequence as ctlTemperatureSet.
     */
    public void hslSet(byte[] mac, short dstAddr, short HSLLightness, short HSLSaturation, short HSLTemperature, byte type, boolean isGroup, int vMac) {
        byte[] par = new byte[6];
        Util.short2byte(HSLLightness, par, 0);
        Util.short2byte(HSLSaturation, par, 2);
        Util.short2byte(HSLTemperature, par, 4);

        short op = 0;
        if (type == 0) {
            op = 978;
        } else if (1 == type) {
            op = 977;
        } else if (2 == type) {
            op = 979;
        } else {
            return;
        }

        MeshService.useSyncCmd = true;
        SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, vMac);
        MeshService.useSyncCmd = false;
        if (!MeshService.getInstance().getlibCaclStatus()) {
            UploadStatus.getInstance().localControl(mac, dstAddr, op, par, type, isGroup, vMac);
        } else {
            HandleStatus.getInstance().localControl(mac, dstAddr,op, par, type, isGroup, vMac);
        }
    }

    public void hslSaturationDeltaSet(byte[] mac, short dstAddr, int Temp, byte type, boolean isGroup, int vMac) {
        byte[] par = new byte[4];
        Util.int2byte(Temp, par, 0);

        short op = 0;
        if (type == 0) {
            op = 997;
        } else if (1 == type) {
            op = 996;
        } else if (2 == type) {
            op = 998;
        } else {
            return;
        }

        SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, vMac);
    }

    public void hslSaturationToggleSet(byte[] mac, short dstAddr, short part1, byte type, boolean isGroup, int vMac) {
        byte[] par = new byte[2];
        Util.short2byte(part1, par, 0);

        short op = 0;
        if (type == 0) {
            op = 1003;
        } else if (1 == type) {
            op = 1002;
        } else if (2 == type) {
            op = 1004;
        } else {
            return;
        }

        SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, vMac);
    }

    public void hslHueDeltaSet(byte[] mac, short dstAddr, int Temp, byte type, boolean isGroup, int vMac) {
        byte[] par = new byte[4];
        Util.int2byte(Temp, par, 0);

        short op = 0;
        if (type == 0) {
            op = 991;
        } else if (1 == type) {
            op = 990;
        } else if (2 == type) {
            op = 992;
        } else {
            return;
        }

        SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, vMac);
    }

    public void hslHueToggleSet(byte[] mac, short dstAddr, short part1, byte type, boolean isGroup, int vMac) {
        byte[] par = new byte[2];
        Util.short2byte(part1, par, 0);

        short op = 0;
        if (type == 0) {
            op = 1000;
        } else if (1 == type) {
            op = 999;
        } else if (2 == type) {
            op = 1001;
        } else {
            return;
        }
        SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, vMac);
    }

    /**
     * 获取亮度最值
     * Config Lightness Range Get
     */
    public void configLightnessRangeGet(byte[] mac, short dstAddr, boolean isGroup, int vMac) {
        SendPacket(mac, dstAddr, (short) 75, null, 0, isGroup, vMac);
    }

    /**
     * 设置亮度最值
     * config Lightness Range Set
     */
    public void configLightnessRangeSet(byte[] mac, short dstAddr, short maxLightness, short minLightness, byte type, boolean isGroup, int vMac) {
        byte[] par = new byte[4];
        Util.short2byte(maxLightness, par, 0);
        Util.short2byte(minLightness, par, 2);

        short op = 0;
        if (type == 0) {
            op = 77;
        } else if (1 == type) {
            op = 76;
        } else if (2 == type) {
            op = 78;
        } else {
            return;
        }
        SendPacket(mac, dstAddr, op, par, (short) par.length, isGroup, vMac);
    }

    /**
     * report the phone's online status to the mesh
     */
    public void phoneInMesh(byte[] mac, short dstAddr, int onlineStatus, boolean isGroup, int vMac) {
        byte[] par = new byte[2];
        // onlineStatus is narrowed to 16 bits.
        Util.short2byte((short) onlineStatus, par, 0);
        SendPacket(mac, dstAddr, (short) 80, par, 2, isGroup, vMac);
    }

    public void getStatusChangeHistory(byte[] mac, boolean isGroup, int vMac){
        // Always addressed to 1, with no payload.
        SendPacket(mac, 1, (short) 128, null, 0, isGroup, vMac);
    }

    /**
     * vendor business info: length (1B) + data (up to 16B)
     */
    public  void setVendorBusinessInfo(byte[] mac, byte[] data, boolean isGroup, int vMac){
        // A null array or data over 16 bytes is logged and dropped.
        if (data == null || 16 < data.length){
            PlLog.w("MeshFunc","setVendorBusinessInfo err "+Util.byte2HexStr(data));
            return ;
        }
        // The payload is always 17 bytes: a length byte, the data, then zero padding. Example: 3
        // bytes of data give tmp[0] = 3, the data in bytes 1-3 and zeros in 4-16. Empty data is
        // accepted with length 0.
        byte tmp[] = new byte[1 + 16];
        tmp[0] = (byte)data.length;
        System.arraycopy(data,0,tmp,1,data.length);

        SendPacket(mac, 1, (short) 145, tmp, (short)tmp.length, isGroup, vMac);
    }

    public void channelGet(byte[] mac, short dstAddr, boolean isGroup, int vMac) {
        // dstAddr travels in the payload, while the packet itself goes to address 1.
        byte par[] = new byte[2];
        Util.short2byte(dstAddr, par, 0);
        SendPacket(mac, 1, (short) 81, par, (short) par.length, isGroup, vMac);
    }

    public void channelAddDel(byte[] mac, short dstAddr, byte option, byte[] groupAddr, boolean isAdd, byte type, boolean isGroup, int vMac) {
        // Layout: dstAddr in bytes 0-1, option in 2 and groupAddr reversed in 3-8, so groupAddr
        // needs at least 6 bytes. The payload is built before the type check.
        byte par[] = new byte[9];
        Util.short2byte(dstAddr, par, 0);

        par[2] = (byte) option;
        // address is written in reverse byte order
        for (int i = 0; i < 6; ++i) {
            par[3 + i] = groupAddr[5 - i];
        }

        short op = 0;
        if (isAdd) {
            if (type == 0) {
                op = 83;
            } else if (1 == type) {
                op = 82;
            } else if (2 == type) {
                op = 84;
            } else {
                return;
            }
        } else {
            if (type == 0) {
                op = 87;
            } else if (1 == type) {
                op = 86;
            } else if (2 == type) {
                op = 88;
            } else {
                return;
            }
        }

        SendPacket(mac, 1, op, par, (short) par.length, isGroup, vMac);
    }

    public void channelSet(byte[] mac, short dstAddr, short option, byte[] groupAddr, byte type, boolean isGroup, int vMac) {
        // Layout: dstAddr in 0-1, option in 2-3, reversed groupAddr in 4-9.
        byte par[] = new byte[10];
        Util.short2byte(dstAddr, par, 0);
        Util.short2byte(option, par, 2);

        // address is written in reverse byte order
        for (int i = 0; i < 6; ++i) {
            par[4 + i] = groupAddr[5 - i];
        }

        short op = 0;
        if (type == 0) {
            op = 97;
        } else if (1 == type) {
            op = 96;
        } else if (2 == type) {
            op = 98;
        } else {
            return;
        }

        SendPacket(mac, 1, op, par, (short) par.length, isGroup, vMac);
    }

    public void storageGet(byte[] mac, byte[] par, boolean isGroup, int vMac) {
        // par is read directly for its length, so it must not be null.
        SendPacket(mac, 1, (short) 100, par, (short) par.length, isGroup, vMac);
    }

    public void storageSet(byte[] mac, byte[] par, byte type, boolean isGroup, int vMac) {
        short op = 0;
        if (type == 0) {
            op = 102;
        } else if (1 == type) {
            op = 101;
        } else if (2 == type) {
            op = 109;
        } else {
            return;
        }

        SendPacket(mac, 1, op, par, (short) par.length, isGroup, vMac);
    }

    /**
     * exit device
     */
    public void exitDevice(byte[] mac) {
        // A single byte 0x01 is sent to address 0x0001, never as a group.
        SendPacket(mac, 0x0001, (short) 0x0030, new byte[]{0x01}, 0x01, false, 0);
    }

    /**
     * delete device
     */
    public void deleteDevice(byte[] mac, byte vMac, boolean isRestore, byte type) {
        byte[] par = new byte[6];

        // The first 4 bytes of MeshService.pwd lead the payload, so pwd must hold at least 4
        // bytes. The command is always sent as non-group.
        System.arraycopy(MeshService.pwd, 0, par, 0, 4);
        par[4] = vMac;
        if (isRestore)
            par[5] = 0x01;
        else
            par[5] = 0x00;

        short op = 0;
        if (type == 0) {
            op = 53;
        } else if (1 == type) {
            op = 52;
        } else if (2 == type) {
            op = 54;
        } else {
            return;
        }

        SendPacket(mac, 1, op, par, (short) par.length, false, 0);
    }

    /**
     * reboot device
     */
    public void rebootDevice(byte[] mac) {
        byte[] par = new byte[4];
        // The payload is only the first 4 bytes of MeshService.pwd.
        System.arraycopy(MeshService.pwd, 0, par, 0, 4);
        SendPacket(mac, 0x0001, (short) 0x0038, par, (short) par.length, false, 0);
    }


    /**
     * send vendor command
     */
    public void vendorSend(byte[] mac, int model_id, short opcode, byte[] par, boolean isGroup, List<Integer> groupAddrs, boolean useBtMac) {
        PlLog.d("MeshFunc","vendorSend "+Util.byte2HexStr(par));
        // Vendor opcodes are passed with 0x8000 removed, so a short opcode 0x8005 becomes 5. A
        // group call with a null list sends nothing.
        if (isGroup && groupAddrs != null) {
            // With useBtMac, MeshService btMac parsed in reversed byte order is passed with mode
            // 0x2, instead of own_vAddr with mode 0x1.
            if (useBtMac)
                GenGroupsControlPacket(groupAddrs, (byte) 0, (byte) 0x2, Util.hexStringToBytesInv(MeshService.getInstance().btMac), (short) (opcode - 0x8000), par, (short) ((par != null) ? (par.length) : 0));
            else
                GenGroupsControlPacket(groupAddrs, (byte) 0, (byte) 0x1, MeshService.own_vAddr, (short) (opcode - 0x8000), par, (short) ((par != null) ? (par.length) : 0));
        } else if (!isGroup) {
            // Outside a group, model_id is used as the destination address.
            SendPacket(mac, model_id, (short) (opcode - 0x8000), par, (short) ((par != null) ? (par.length) : 0), isGroup, 0);
        }
    }


    public void changeMesh(byte[] mac, byte opcode, int alloc_rand, byte[] netkey, byte nodeIv, byte type, boolean isGroup, int vMac) {
        // Layout: opcode in 0, alloc_rand in 1-4, the first 4 bytes of netkey in 5-8 and nodeIv in
        // 9. netkey needs at least 4 bytes.
        byte[] par = new byte[10];
        par[0] = opcode;
        Util.int2byte(alloc_rand, par, 1);

        System.arraycopy(netkey, 0, par, 5, 4);
        par[9] = nodeIv;

        short op = 0;
        if (type == 0) {
            op = 124;
        } else if (1 == type) {
            op = 123;
        } else if (2 == type) {
            op = 125;
        } else {
            return;
        }

        SendPacket(mac, 1, op, par, (short) par.length, isGroup, vMac);
    }

    /**
     * 添加删除场景
     * Scene add del
     */
    public void sceneAddDel(byte[] mac, int model_id, int ty, int sceneId, short sceneId2, boolean isGroup, byte type, boolean isGroup1, int vMac) {
        byte par[] = new byte[8];
        int mlen = 0;

        short op = 0;

        if (MeshService.GROUP_SCENE_UINT16) {
            Util.short2byte((short) ty, par, 0);
            mlen = 2;
        } else {
            par[0] = (byte) ty;
            mlen = 1;
        }

        // isGroup picks the opcode set and the payload, while isGroup1 is what goes to SendPacket.
        // Without isGroup only the ty prefix is sent, so mlen is 1 or 2.
        if (isGroup) {
            if (type == 0) {
                op = 771;
            } else if (1 == type) {
                op = 770;
            } else if (2 == type) {
                op = 772;
            } else {
                return;
            }

            Util.int2byte(sceneId, par, mlen);
            mlen += 4;
            Util.short2byte(sceneId2, par, mlen);
            mlen += 2;
        } else {
            if (type == 0) {
                op = 775;
            } else if (1 == type) {
                op = 774;
            } else if (2 == type) {
                op = 776;
            } else {
                return;
            }
        }

        // 16-bit scene ids use the shifted opcode range
        if (MeshService.GROUP_SCENE_UINT16)
            op += 0x0340;

        // Example of the shift: 770 + 0x0340 = 1602.
        SendPacket(mac, model_id, op, par, (short) (mlen), isGroup1, vMac);
    }

    /**
     * 带参数存储场景
     * Scene storeWithParameter
     */
    public void sceneStoreWithParameter(byte[] mac, short Light_L, int Light_C, short Temp, byte[] sceneId, int ty, short sceneId2, byte type, boolean isGroup, int vMac) {
        if (sceneId == null) {
            return;
        }
        // Sized for the largest payload. With 6 bytes of ctl/hsl data and a 2-byte prefix: 2 + 2 +
        // 6 + 4 + 2 = 16 = 6 + 10.
        byte[] par = new byte[sceneId.length + 10];
        int mlen = 0;

        short op = 0;

        if (MeshService.GROUP_SCENE_UINT16) {
            Util.short2byte((short) Light_C, par, 0);
            mlen = 2;
        } else {
            par[0] = (byte) Light_C;
            mlen = 1;
        }

        Util.short2byte(Temp, par, mlen);
        mlen += 2;

        // Temp selects the payload form. Values 2, 3, 4, 5 and 0x11-0x13 copy a fixed-size prefix
        // of sceneId and reject shorter arrays. The scene fields below are still appended after
        // that prefix.
        if (2 == Temp) {
            //onoff
            if (1 > sceneId.length) {
                PlLog.d("MeshFunc", "sceneStoreWithParameter onoff err " + sceneId.length);
                return ;
            }
            par[mlen] = sceneId[0];
            mlen += 1;
        } else if (3 == Temp) {
            //level
            if (2 > sceneId.length) {
                PlLog.d("MeshFunc", "sceneStoreWithParameter level err " + sceneId.length);
                return ;
            }
            System.arraycopy(sceneId, 0, par, mlen, 2);
            mlen += 2;
        } else if (4 == Temp || 5 == Temp || 0x11 == Temp || 0x12 == Temp || 0x13 == Temp) {
            //ctl hsl
            if (6 > sceneId.length) {
                PlLog.d("MeshFunc", "sceneStoreWithParameter ctl hsl err " + sceneId.length);
                return ;
            }
            System.arraycopy(sceneId, 0, par, mlen, 6);
            mlen += 6;
        }

        // 0x000F appends all of sceneId plus ty. Any value with the top bit set (a negative short)
        // appends only sceneId. Every other value appends ty as 4 bytes and sceneId2 as 2.
        // Example: Temp 3 with a 1-byte prefix gives 1 + 2 + 2 + 4 + 2 = 11 bytes.
        if (0x000F == (Temp & 0xffff)) {
            System.arraycopy(sceneId, 0, par, mlen, sceneId.length);
            mlen += sceneId.length;
            Util.int2byte(ty, par, mlen);
            mlen += 4;
        } else if (0x8000 <= (Temp & 0xffff)) {
            System.arraycopy(sceneId, 0, par, mlen, sceneId.length);
            mlen += sceneId.length;
        } else {
            Util.int2byte(ty, par, mlen);
            mlen += 4;
            Util.short2byte(sceneId2, par, mlen);
            mlen += 2;
        }

        // The type is checked only after the payload is built. An unknown type still returns
        // without sending.
        if (type == 0) {
            op = 799;
        } else if (1 == type) {
            op = 798;
        } else if (2 == type) {
            op = 800;
        } else {
            return;
        }

        // 16-bit scene ids use the shifted opcode range
        if (MeshService.GROUP_SCENE_UINT16)
            op += 0x0340;

        PlLog.d("MeshFunc","sceneStoreWithParameter "+mlen+" "+Util.byte2HexStr(par,0,mlen));
        // Light_L is passed as the destination address.
        SendPacket(mac, Light_L, op, par, (short) (mlen), isGroup, vMac);
    }

    public void sceneRegGet(byte[] mac, short sceneId, boolean isGroup, int vMac) {
        // 1600 is 768 shifted by 0x0340, matching the 16-bit scene opcode range.
        SendPacket(mac, sceneId, MeshService.GROUP_SCENE_UINT16 ? (short) 1600 : (short) 768, null, 0, isGroup, vMac);
    }

    public void sceneGet(byte[] mac, short sceneId, int sceneId2, boolean isGroup, int vMac) {
        if (MeshService.GROUP_SCENE_UINT16) {
            byte[] tmp = new byte[2];
            Util.short2byte((short) sceneId2, tmp, 0);
            // 1610 is 778 + 0x0340.
            SendPacket(mac, sceneId, (short) 1610, tmp, (int) tmp.length, isGroup, vMac);
        } else {
            if (255 < sceneId2) {
                /** scene id does not fit in one byte: send without it */
                SendPacket(mac, sceneId, (short) 778, null, 0, isGroup, vMac);
            } else {
                /** scene get with 1 byte only */
                SendPacket(mac, sceneId, (short) 778, new byte[]{(byte) sceneId2}, 1, isGroup, vMac);
            }
        }
    }

    /**
     * scene recall; with extra data it is sent as one multi-control command
     */
    public void sceneRecall(byte[] mac, int model_id, int ty, int sceneId, int sceneId2, boolean needServer, byte type, boolean isGroup, List<Integer> groupAddrs, byte[] uuid) {
        // Scene payload: ty as 1 or 2 bytes, sceneId as 4 and sceneId2 as 2, so at most 8 bytes.
        byte par[] = new byte[8];
        int mlen = 0;

        short op = 0;

        if (MeshService.GROUP_SCENE_UINT16) {
            Util.short2byte((short) ty, par, 0);
            mlen = 2;
        } else {
            par[0] = (byte) ty;
            mlen = 1;
        }

        Util.int2byte(sceneId, par, mlen);
        mlen += 4;
        Util.short2byte((short) sceneId2, par, mlen);
        mlen += 2;

        if (needServer) {
            if (type == 0) {
                op = 784;
            } else if (1 == type) {
                op = 783;
            } else if (2 == type) {
                op = 785;
            } else {
                return;
            }
        } else {
            if (type == 0) {
                op = 780;
            } else if (1 == type) {
                op = 779;
            } else if (2 == type) {
                op = 781;
            } else {
                return;
            }
        }

        // 16-bit scene ids use the shifted opcode range
        if (MeshService.GROUP_SCENE_UINT16)
            op += 0x0340;

        // Set before the send and cleared at the end. The invalid-type returns above happen before
        // this line, so this method never leaves the flag raised.
        MeshService.useSyncCmd = true;
        // The combined multi-control form is used only when uuid is non-empty with an even length,
        // and a non-group target also has a 6-byte mac. Otherwise the plain group or unicast path
        // below runs.
        if (null != uuid && 0 < uuid.length && 0 == (uuid.length % 2) && ((!isGroup && null != mac && 6 == mac.length) || isGroup)) {
            // Layout: 10, 1, the 2-byte opcode, the scene parameters, an address record, then a
            // uuid record. Each record starts with a length byte that counts its own type byte.
            // Example with a 1-byte scene type, a unicast target and a 4-byte uuid: 2 + 2 + 7 + 10
            // + 6 = 27 bytes.
            byte[] tBuf = new byte[207];
            int tLen = 0;
            tBuf[tLen++] = 10;
            tBuf[tLen++] = 1;

            Util.short2byte((short) op, tBuf, tLen);
            tLen += 2;

            System.arraycopy(par, 0, tBuf, tLen, mlen);
            tLen += mlen;

            // With isGroup set but no group addresses, no address record is written and only the
            // uuid record follows.
            if (isGroup && groupAddrs != null && 1 <= groupAddrs.size()) {
                // Group addresses are stored one byte each, so only the low 8 bits of every
                // address reach the packet.
                tBuf[tLen++] = (byte) (groupAddrs.size() + 1);
                tBuf[tLen++] = 3;

                for (int i = 0; i < groupAddrs.size(); i++) {
                    tBuf[tLen++] = (byte) groupAddrs.get(i).intValue();
                }
            } else if (!isGroup) {
                tBuf[tLen++] = (byte) (1 + 2 + 6);
                tBuf[tLen++] = 2;
                System.arraycopy(mac, 0, tBuf, tLen, 6);
                tLen += 6;
                Util.short2byte((short) model_id, tBuf, tLen);
                tLen += 2;
            }

            tBuf[tLen++] = (byte) (1 + uuid.length);
            tBuf[tLen++] = 8;

            System.arraycopy(uuid, 0, tBuf, tLen, uuid.length);
            tLen += uuid.length;

            MeshService.getInstance().oneCmdMultiControl(Arrays.copyOf(tBuf, tLen));
        } else {
            // Here a null or empty group list sends nothing. The local state update runs only for
            // the single-group and unicast sends, not for the multi-group packet.
            if (isGroup && groupAddrs != null && 1 <= groupAddrs.size()) {
                if (1 < groupAddrs.size()) {
                    GenGroupsControlPacket(groupAddrs, (byte) 0, (byte) 0x1, MeshService.own_vAddr, (short) op, par, (short) mlen);
                } else {
                    SendPacket(mac, model_id, op, par, (short) mlen, isGroup, groupAddrs.get(0));
                    if (!MeshService.getInstance().getlibCaclStatus()) {
                        // The group address is narrowed to its low byte for the local update.
                        UploadStatus.getInstance().localControl(mac, model_id, op, par, type, isGroup, groupAddrs.get(0).byteValue());
                    } else {
                        HandleStatus.getInstance().localControl(mac, model_id, op, par, type, isGroup, groupAddrs.get(0).byteValue());
                    }
                }
            } else if (!isGroup) {
                SendPacket(mac, model_id, op, par, (short) mlen, isGroup, 0);
                if (!MeshService.getInstance().getlibCaclStatus()) {
                    UploadStatus.getInstance().localControl(mac, model_id, op, par, type, isGroup, 0);
                } else {
                    HandleStatus.getInstance().localControl(mac, model_id, op, par, type, isGroup, 0);
                }
            }
        }
        MeshService.useSyncCmd = false;
    }
}
