package com.ralrirex.connectedmesh.lib;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MeshFunc {

    static public class PacketSource {
        public byte addrType;
        public byte unitIndex;
        public byte[] addrData = new byte[6];

        void print() {
            PlLog.d("MeshFunc", "PacketSource unit:" + unitIndex + ", addrType: " + addrType + ", " +
                    "addr:" + Util.byte2HexStr(addrData));
        }
    }

    public String timeStamp2Date(long timestamp) {
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String date = sdf.format(new Date(timestamp * 1000L));

        return date;
    }

    public void oneCmdMultiDevicesHandler(byte[] payload, boolean isNetwork) {

        PacketSource packetSrc = new PacketSource();

        PlLog.d("MeshFunc", "oneCmdMultiDevicesHandler " + Util.byte2HexStr(payload));

        int offset = 0;

        if (payload.length < 2) {
            return;
        }

        // source TLV (type 0): unit index, address type, address
        int len = payload[offset] & 0xff;
        offset++;
        byte srcType = payload[offset];
        offset++;
        if (srcType != 0 || len < 3 || (payload.length - offset) < (len - 1)) {
            PlLog.d("MeshFunc",
                    "CONTROL_MODE_TLV_TYPE_SRC err type " + srcType + ", len " + len);
            return;
        }

        packetSrc.unitIndex = payload[offset];
        offset++;
        packetSrc.addrType = payload[offset];
        offset++;
        for (int i = 0; i < (len - 3); i++) {
            if (packetSrc.addrData.length <= i) {
                break;
            }
            packetSrc.addrData[i] = payload[offset];
            offset++;
        }

        PlLog.d("MeshFunc", "src " + packetSrc.unitIndex + ", " + packetSrc.addrType + ", " +
                Util.byte2HexStr(packetSrc.addrData));


        // data TLV (type 1) - cmd
        if ((payload.length - offset) < 2) {
            PlLog.d("MeshFunc",
                    "CONTROL_MODE_TLV_TYPE_DATA err len " + (payload.length - offset));
            return;
        }
        len = payload[offset] & 0xff;
        offset++;
        byte dataType = payload[offset];
        offset++;
        if (6 == dataType) {
            // a lux TLV (type 6) may come before the data TLV
            if ((len < 3) || ((payload.length - offset) < (len + 1))) {
                PlLog.d("MeshFunc",
                        "CONTROL_MODE_TLV_TYPE_LUX err len " + len);
                return;
            }
            int lux;
            lux = Util.byte2short(payload, offset);
            PlLog.d("MeshFunc", "lux " + lux);
            offset += len - 1;

            len = payload[offset] & 0xff;
            offset++;
            dataType = payload[offset];
            offset++;
        }


        if ((1 != dataType) || (2 > len) || ((payload.length - offset) < (len - 2))) {
            PlLog.d("MeshFunc",
                    "CONTROL_MODE_TLV_TYPE_DATA err len " + len);
            return;
        }

        byte[] cmd = Arrays.copyOfRange(payload, offset, offset + len - 1);
        offset += len - 1;

        PlLog.d("MeshFunc", "cmd " + Util.byte2HexStr(cmd));

        // these commands are also handled without a destination address
        if ((cmd.length >= 2) && ((Util.byte2short(cmd, 0) == 836)
                || (Util.byte2short(cmd, 0) == 868)
                || (Util.byte2short(cmd, 0) == 916)
                || (Util.byte2short(cmd, 0) == 980)
                || (Util.byte2short(cmd, 0) == 782)
                ))
        {
            FuncMsgHandler(packetSrc, (short) 0, cmd, (short) cmd.length, false,
                    (short) 0, "");
        }

        // once a broadcast address has been seen, later destinations are flagged as broadcast too
        boolean isBroadcast = false;
        while ((payload.length - offset) >= 3) {
            // destination TLV
            len = payload[offset] & 0xff;
            offset++;
            if ((payload.length - offset) < len) {
                return;
            }
            dataType = payload[offset];
            offset++;
            if (2 == dataType) {
                // entries of 6-byte address + 2-byte module mask
                if ((len - 1) % 8 == 0) {
                    for (int i = 0; i < (len - 1) / 8; i++) {

                        if (Util.byte_equal(MeshService.broadcast_mac_addr, payload, offset + i * 8, 6)) {
                            isBroadcast = true;
                        }
                        FuncMsgHandler(packetSrc, (short) 0, cmd, (short) cmd.length, isBroadcast,
                                Util.byte2short(payload, offset + i * 8 + 6),
                                Util.byte2BtAddr(payload, offset + i * 8, offset + i * 8 + 6));
                    }
                }
            } else if (3 == dataType) {   // one cmd multi groups
                List<Integer> mesh_groups = new ArrayList<Integer>();
                for (int i = 0; i < (len - 1); i++) {
                    mesh_groups.add(payload[offset + i] & 0xFF);
                }
                PlLog.d("MeshFunc", "one cmd multi groups: " + mesh_groups.toString());
                GroupMsgHandler(packetSrc, mesh_groups,
                        (short) 0, cmd, (short) cmd.length);
            } else if (13 == dataType) {  // one cmd multi groups, uint16

                List<Integer> mesh_groups = new ArrayList<Integer>();
                for (int i = 0; i < (len - 1) / 2; i++) {
                    mesh_groups.add(Util.byte2short2int(payload, offset + i * 2));
                }
                PlLog.d("MeshFunc", "one cmd multi groups uint16: " + mesh_groups.toString());
                GroupMsgHandler(packetSrc, mesh_groups,
                        (short) 0, cmd, (short) cmd.length);
            } else if (8 == dataType) {
                if ((len - 1) % 2 == 0) {
                    for (int i = 0; i < (len - 1) / 2; i++) {
                        int index = offset + i * 2;
                        PlLog.d("MeshFunc", "[" + (payload[index] & 0xFF) + "] onoff: " + (payload[index + 1] & 0xFF));
                    }
                }
            } else if (9 == dataType) {

                if (3 == len && MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onKeyAction(packetSrc.addrType,
                            packetSrc.addrData,
                            payload[offset],
                            payload[offset + 1]);
                }
            }

            offset += (len - 1);
        }
    }

    public void multiCmdMultiDevicesHandler(byte[] payload, boolean isNetwork) {

        PacketSource packetSrc = new PacketSource();

        PlLog.d("MeshFunc", "multiCmdMultiDevicesHandler " + Util.byte2HexStr(payload));

        int offset = 0;

        if (payload.length < 2) {
            return;
        }

        // source TLV (type 0): unit index, address type, address
        int len = payload[offset] & 0xff;
        offset++;
        byte srcType = payload[offset];
        offset++;
        if (srcType != 0 || len < 3 || (payload.length - offset) < (len - 1)) {
            PlLog.d("MeshFunc",
                    "CONTROL_MODE_TLV_TYPE_SRC err type " + srcType + ", len " + len);
            return;
        }

        packetSrc.unitIndex = payload[offset];
        offset++;
        packetSrc.addrType = payload[offset];
        offset++;
        for (int i = 0; i < (len - 3); i++) {
            if (packetSrc.addrData.length <= i) {
                break;
            }
            packetSrc.addrData[i] = payload[offset];
            offset++;
        }

        PlLog.d("MeshFunc", "src " + packetSrc.unitIndex + ", " + packetSrc.addrType + ", " +
                Util.byte2HexStr(packetSrc.addrData));

        boolean isBroadcast;
        while ((payload.length - offset) >= 3) {
            // cmd + destination TLV
            len = payload[offset] & 0xff;
            offset++;
            if ((payload.length - offset) < len) {
                return;
            }

            byte dataType = payload[offset];
            offset++;

            if (4 == dataType) {

                if (len >= 10) {
                    isBroadcast = Util.byte_equal(MeshService.broadcast_mac_addr, payload, offset, 6);
                    byte[] cmd = Arrays.copyOfRange(payload, offset + 8, len + offset - 1);

                    // message ids 1132 ~ 1137 are reported as sensor data
                    if (MeshService.getInstance().mCallback != null && cmd.length >= 2 && Util.byte2short(cmd, 0) >= 1132 && Util.byte2short(cmd, 0) <= 1137) {
                        MeshService.getInstance().mCallback.onSensorDataReceived(packetSrc.addrType,
                                packetSrc.addrData, (byte) 1,
                                new byte[]{(byte) 1});

                        return;
                    }
                    if (cmd.length >= 2) {
                        short msg_id = Util.byte2short(cmd, 0);
                        short module_mask = Util.byte2short(payload, offset + 6);

                        if ((msg_id == 836)
                                || (msg_id == 868)
                                || (msg_id == 916)
                                || (msg_id == 980)
                                || (msg_id == 782)) {
                            // the unit index is the lowest bit set in the module mask
                            byte unit_index = -1;
                            for (int i = 0; i < 16; i++) {
                                if (Util.isBitSet(module_mask, i)) {
                                    unit_index = (byte) i;
                                    break;
                                }
                            }

                            if (-1 == unit_index) {
                                return;
                            }

                            packetSrc.unitIndex = unit_index;
                        }
                    }

                    FuncMsgHandler(packetSrc, (short) 0, cmd, (short) cmd.length, isBroadcast,
                            Util.byte2short(payload, offset + 6),
                            Util.byte2BtAddr(payload, offset, offset + 6));

                    PlLog.d("MeshFunc", "multi cmd multi devices: "
                            + Util.byte2BtAddr(payload, offset, offset + 6) + "," +
                            +Util.byte2short(payload, offset + 6) + ", " +
                            Util.byte2HexStr(cmd));
                }
            } else if (5 == dataType && len >= 2) {        // multi cmd multi groups
                List<Integer> mesh_groups = new ArrayList<Integer>();

                mesh_groups.add(payload[offset] & 0xFF);
                byte[] cmd = Arrays.copyOfRange(payload, offset + 1, len + offset - 1);

                // message ids 1132 ~ 1137 are reported as sensor data
                if (MeshService.getInstance().mCallback != null && cmd.length >= 2 && Util.byte2short(cmd, 0) >= 1132 && Util.byte2short(cmd, 0) <= 1137) {
                    MeshService.getInstance().mCallback.onSensorDataReceived(packetSrc.addrType,
                            packetSrc.addrData, (byte) 1,
                            new byte[]{(byte) 1});

                    return;
                }
                PlLog.d("MeshFunc", cmd.length + ", multi cmd multi groups: " + mesh_groups.toString()
                        + ", " + Util.byte2HexStr(cmd));

                GroupMsgHandler(packetSrc, mesh_groups,
                        (short) 0, cmd, (short) cmd.length);
            } else if (14 == dataType && len >= 4) {        // multi cmd multi groups, uint16

                List<Integer> mesh_groups = new ArrayList<Integer>();

                mesh_groups.add(Util.byte2short2int(payload, offset));
                byte[] cmd = Arrays.copyOfRange(payload, offset + 2, len + offset - 2);

                // message ids 1132 ~ 1137 are reported as sensor data
                if (MeshService.getInstance().mCallback != null && cmd.length >= 2 && Util.byte2short(cmd, 0) >= 1132 && Util.byte2short(cmd, 0) <= 1137) {
                    MeshService.getInstance().mCallback.onSensorDataReceived(packetSrc.addrType,
                            packetSrc.addrData, (byte) 1,
                            new byte[]{(byte) 1});

                    return;
                }

                PlLog.d("MeshFunc", cmd.length + ", multi cmd multi groups: " + mesh_groups.toString()
                        + ", " + Util.byte2HexStr(cmd));

                GroupMsgHandler(packetSrc, mesh_groups,
                        (short) 0, cmd, (short) cmd.length);
            } else if (8 == dataType) {
                if ((len - 1) % 2 == 0) {
                    for (int i = 0; i < (len - 1) / 2; i++) {
                        int index = offset + i * 2;
                        PlLog.d("MeshFunc", "[" + (payload[index] & 0xFF) + "] onoff: " + (payload[index + 1] & 0xFF));
                    }
                }
            } else if (9 == dataType) {

                if (3 == len && MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onKeyAction(packetSrc.addrType,
                            packetSrc.addrData,
                            payload[offset],
                            payload[offset + 1]);
                }
            }

            offset += (len - 1);
        }
    }


    public boolean checkSingeMacControl(byte[] payload, short len, short offset, String src_bt_addr) {
        PacketSource packetSrc = new PacketSource();

        if (offset < 0 || (payload.length - offset) < 13) {
            return false;
        }

        // source TLV
        if (payload[offset] == 0) {
            offset++;
            short module_mask = Util.byte2short(payload, offset);
            offset += 2;
            offset++;
            packetSrc.addrType = payload[offset];
            if (2 != packetSrc.addrType && 4 != packetSrc.addrType) {
                return false;
            }
            offset++;

            System.arraycopy(payload, offset, packetSrc.addrData, 0, 6);
            offset += 6;

            // address type 4 is followed by two more bytes
            if (4 == packetSrc.addrType) {
                offset += 2;
            }

            if ((payload.length - offset) < 2) {
                return false;
            }

            short msg_id = Util.byte2short(payload, offset);

            if ((msg_id == 834) || (msg_id == 841)
                    || (msg_id == 866)
                    || (msg_id == 914)
                    || (msg_id == 978)) {
                FuncMsgHandler(packetSrc, offset, payload, len, false,
                        module_mask, src_bt_addr);
                return true;
            }
        }
        return false;
    }
}
