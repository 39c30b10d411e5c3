package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.List;

/**
 * Builds the parameter payload for each mesh command and hands it to SendPacket with an opcode.
 * Most setters take an action of 0, 1 or 2, which picks one of three related opcodes. Any other
 * action returns without sending.
 */
public class MeshFunc {

    //////////////////////////////// scene function ///////////////////////////////////////////////////
    public void sceneToggle(byte[] mac, short dst, int scene, int transition, int delay, boolean exist_level, byte action, boolean transform, int para_trans){
        // The payload is the scene id, then a 4-byte transition, then a 2-byte delay. The scene id
        // is 1 byte, or 2 bytes when GROUP_SCENE_UINT16 is set, so index ends at 7 or 8. Only
        // index bytes are sent, and the 8-byte buffer fits the larger case.
        byte[] para = new byte[8];
        int index = 0;
        if(MeshService.GROUP_SCENE_UINT16){
            Util.short2byte((short)scene, para, index);
            index += 2;
        }else{
            para[0] = (byte)scene;
            index += 1;
        }
        Util.int2byte(transition, para, index);
        index += 4;
        Util.short2byte((short)delay, para, index);
        index += 2;
        int op;
        // exist_level chooses between two opcode triples. An action outside 0..2 leaves before
        // useSyncCmd is touched.
        if(exist_level){
            if(0 == action){
                op = 795;
            }else if(1 == action){
                op = 794;
            }else if(2 == action){
                op = 796;
            }else{
                return;
            }
        }else{
            if(0 == action){
                op = 792;
            }else if(1 == action){
                op = 791;
            }else if(2 == action){
                op = 793;
            }else{
                return;
            }
        }
        // 16-bit scene ids use a shifted opcode range
        if(MeshService.GROUP_SCENE_UINT16){
            // For example, 795 + 832 = 1627, which still fits in a short.
            op += 832;
            op = (short)op;
        }
        // useSyncCmd is set only for this one send and cleared straight after, so later sends go
        // out with it false.
        MeshService.useSyncCmd = true;
        SendPacket(mac, dst, (short)op, para, (short)index, transform, para_trans);
        MeshService.useSyncCmd = false;
    }

    public void advancedSceneGet(byte[] mac){
        SendPacket(mac, 1, (short)786, null, 0, false, 0);
    }

    public void advancedSceneControl(byte[] mac, byte[] param){
        // A null param goes out as a zero-length payload.
        SendPacket(mac, 1, (short)788, param, (short)(param == null?0:param.length), false, 0);
    }

    public void advancedSceneGetChanged(byte[] mac){
        SendPacket(mac, 1, (short)809, null, 0, false, 0);
    }

    public void lightModeConfigGet(byte[] mac, byte session){
        byte[] para = new byte[1];

        para[0] = session;

        SendPacket(mac, 1, (short)1536, para, (short)1, false, 0);
    }

    public void lightModeConfigSet(byte[] mac, byte session, byte func, List<DeviceBean.LightModePoint> pointList, byte action, boolean ack, int tid){
        // session must be at most 63 and the list must hold 2 to 5 points, otherwise nothing is
        // sent.
        if(63 < session || pointList == null || 5 < pointList.size() || 2 > pointList.size()){
            return;
        }

        // The payload is 3 header bytes plus 8 per point, so 5 points give 3 + 40 = 43 bytes.
        int len = 3 + pointList.size()*8;

        byte[] para = new byte[len];

        para[0] = session;
        para[1] = (byte)pointList.size();
        para[2] = func;

        for(int i=0; i<pointList.size(); i++){
            // Each point is written as func, 3 value bytes, a 2-byte transition time and a 2-byte
            // wait time. value must hold at least 3 bytes or arraycopy throws.
            int index = 3 + i*8;
            para[index] = pointList.get(i).func;
            System.arraycopy(pointList.get(i).value, 0, para, index + 1, 3);
            Util.short2byte(pointList.get(i).transitionTime, para, index + 4);
            Util.short2byte(pointList.get(i).waitTime, para, index + 6);
        }

        int op;

        // This uses the same three opcodes as lightModeConfigDelete and lightModeConfigMixSet.
        if(0 == action){
            op = 1538;
        }else if(1 == action){
            op = 1537;
        }else if(2 == action){
            op = 1539;
        }else{
            return;
        }

        SendPacket(mac, 1, (short)op, para, (short)len, ack, tid);
    }

    public void lightModeConfigDelete(byte[] mac, byte session, byte action, boolean ack, int tid){
        if(63 < session){
            return;
        }

        int len = 2;

        byte[] para = new byte[len];

        // A first byte of 0xFF, outside the 0..63 range that set calls put there, precedes the
        // session.
        para[0] = -1;
        para[1] = session;

        int op;

        if(0 == action){
            op = 1538;
        }else if(1 == action){
            op = 1537;
        }else if(2 == action){
            op = 1539;
        }else{
            return;
        }

        SendPacket(mac, 1, (short)op, para, (short)len, ack, tid);
    }

    public void lightModeConfigMixSet(byte[] mac, byte session, byte func, byte[] mix, byte action, boolean ack, int tid){
        // mix must be 4 to 40 bytes. Half its length is the point count, so it holds 2 to 20
        // points. For example, 40 bytes give 20 | 0x40 = 0x54 in para[1].
        if(63 < session || mix == null || 40 < mix.length || 4 > mix.length){
            return;
        }

        int len = 3 + mix.length;

        byte[] para = new byte[len];

        para[0] = session;
        // point count with the mix flag set
        para[1] = (byte)((mix.length/2) | 0x40);
        para[2] = func;

        System.arraycopy(mix, 0, para, 3, mix.length);

        int op;

        if(0 == action){
            op = 1538;
        }else if(1 == action){
            op = 1537;
        }else if(2 == action){
            op = 1539;
        }else{
            return;
        }

        SendPacket(mac, 1, (short)op, para, (short)len, ack, tid);
    }


    public void lightModeStatusGet(byte[] mac){
        byte[] para = null;

        SendPacket(mac, 1, (short)1541, para, (short)0, false, 0);
    }

    public void lightModeControl(byte[] mac, byte session, byte func, byte action, boolean ack, int tid){
        byte[] para = new byte[2];
        int op;

        para[0] = session;
        para[1] = func;

        if(0 == action){
            op = 1543;
        }else if(1 == action){
            op = 1542;
        }else if(2 == action){
            op = 1544;
        }else{
            return;
        }

        // The sync flag is held only around this send.
        MeshService.useSyncCmd = true;
        SendPacket(mac, 1, (short)op, para, (short)para.length, ack, tid);
        MeshService.useSyncCmd = false;
    }

    public void lightModePreview(byte[] mac, byte func, List<DeviceBean.LightModePoint> pointList, byte action, boolean ack, int tid){
        if(pointList == null || 5 < pointList.size() || 2 > pointList.size()){
            return;
        }

        int len = 3 + pointList.size()*8;

        byte[] para = new byte[len];

        // Preview takes no session argument and writes a fixed 3 in the session position.
        para[0] = 3;
        para[1] = (byte)pointList.size();
        para[2] = func;

        for(int i=0; i<pointList.size(); i++){
            int index = 3 + i*8;
            para[index] = pointList.get(i).func;
            System.arraycopy(pointList.get(i).value, 0, para, index + 1, 3);
            Util.short2byte(pointList.get(i).transitionTime, para, index + 4);
            Util.short2byte(pointList.get(i).waitTime, para, index + 6);
        }

        int op;

        if(0 == action){
            op = 1543;
        }else if(1 == action){
            op = 1542;
        }else if(2 == action){
            op = 1544;
        }else{
            return;
        }

        MeshService.useSyncCmd = true;
        SendPacket(mac, 1, (short)op, para, (short)len, ack, tid);
        MeshService.useSyncCmd = false;
    }

    public void lightModePreviewMix(byte[] mac, byte func, byte[] mix, byte action, boolean ack, int tid){
        if(mix == null || 40 < mix.length || 4 > mix.length){
            return;
        }

        int len = 3 + mix.length;

        byte[] para = new byte[len];

        para[0] = 3;
        // As in lightModeConfigMixSet, the point count is ORed with 0x40.
        para[1] = (byte)((mix.length/2) | 0x40);
        para[2] = func;

        System.arraycopy(mix, 0, para, 3, mix.length);

        int op;

        if(0 == action){
            op = 1543;
        }else if(1 == action){
            op = 1542;
        }else if(2 == action){
            op = 1544;
        }else{
            return;
        }

        MeshService.useSyncCmd = true;
        SendPacket(mac, 1, (short)op, para, (short)len, ack, tid);
        MeshService.useSyncCmd = false;
    }


    //////////////////////////////// name function ///////////////////////////////////////////////////
    public void meshNameGet(byte[] mac){
        SendPacket(mac, 1, (short)60, null, 0, false, 0);
    }

    public void meshNameSet(byte[] mac, byte[] name, short mesh_num, byte action, boolean transform, int seq){
        int op;

        if(0 == action){
            op = 62;
        }else if(1 == action){
            op = 61;
        }else if(2 == action){
            op = 63;
        }else{
            return;
        }

        // name is sent as the whole payload, and a null name throws here.
        SendPacket(mac, 1, (short)op, name, (short)name.length, transform, seq);
    }

    public void groupNameGet(byte[] mac, int group){
        // Group names exist only in 8-bit group mode. In 16-bit mode nothing is sent.
        if(MeshService.GROUP_SCENE_UINT16){
            return;
        }
        byte[] para = new byte[1];
        para[0] = (byte)group;
        SendPacket(mac, 1, (short)70, para, (short)1, false, 0);
    }

    public void groupNameSet(byte[] mac, int group, short mesh_addr, byte[] name, byte action){
        // The layout is the group byte, the 2-byte mesh_addr, a name length byte, then the name.
        byte[] para = new byte[4 + name.length];
        if(MeshService.GROUP_SCENE_UINT16){
            return;
        }
        para[0] = (byte)group;
        Util.short2byte(mesh_addr, para, 1);
        para[3] = (byte)name.length;

        System.arraycopy(name, 0, para, 4, name.length);
        int op;
        if(0 == action){
            op = 72;
            // Only action 0 also updates the local GroupNameManagement record. Group and address
            // are masked to unsigned before the update.
            GroupNameManagement.getInstance().onGroupNameChanged(0xff&group, 0xffff&mesh_addr, Util.FromUtf8(name));
        }else if(1 == action){
            op = 71;
        }else if(2 == action){
            op = 73;
        }else{
            return;
        }
        SendPacket(mac, 1, (short)op, para, (short)para.length, false, 0);
    }


    public void deviceNameGet(byte[] mac){
        SendPacket(mac, 1, (short)65, null, 0, false, 0);
    }

    public void deviceNameSet(byte[] mac, byte[] name, byte action, boolean transform, int seq){
        int op;

        if(0 == action){
            op = 67;
        }else if(1 == action){
            op = 66;
        }else if(2 == action){
            op = 68;
        }else{
            return;
        }

        SendPacket(mac, 1, (short)op, name, (short)name.length, transform, seq);
    }

    public void unitNameGet(byte[] mac, byte unit_id){
        byte[] para = new byte[1];
        para[0] = (byte)unit_id;
        SendPacket(mac, 1, (short)89, para, (short)1, false, 0);
    }



    public void unitNameSet(byte[] mac, int unit_index, byte[] name, byte action, boolean transform, int seq){
        byte[] para = new byte[1 + name.length];
        // unit_index keeps only its low 8 bits.
        para[0] = (byte)unit_index;
        System.arraycopy(name, 0, para, 1, name.length);
        int op;
        if(0 == action){
            op = 91;
        }else if(1 == action){
            op = 90;
        }else if(2 == action){
            op = 92;
        }else{
            return;
        }

        SendPacket(mac, 1, (short)op, para, (short)para.length, transform, seq);
    }


    //////////////////////////////// group function ///////////////////////////////////////////////////
    public void groupGet(byte[] mac, byte group){
        byte[] para = new byte[1];
        para[0] = group;
        // The opcode depends on the id width, but the group is sent as a single byte in both
        // modes.
        SendPacket(mac, 1, MeshService.GROUP_SCENE_UINT16 ? (short)131 : (short)16, para, (short)1, false, 0);
    }

    public void groupSet(byte[] mac, short group, List<Integer> list, byte action){
        int op;
        if(0 == action){
            op = 18;
        }else if(1 == action){
            op = 17;
        }else if(2 == action){
            op = 19;
        }else{
            return;
        }

        if(MeshService.GROUP_SCENE_UINT16){
            // count byte, up to 16 members as 16-bit addresses, then the group address
            byte[] param = new byte[35];
            // Members beyond the 16th are dropped.
            int len = (list.size() <= 16 ? list.size() : 16);
            param[0] = (byte)len;
            for(int i=0; i<len; i++){
                Util.short2byte(list.get(i).shortValue(), param, i*2 + 1);
            }
            Util.short2byte(group, param, 33);
            // 16-bit mode moves the opcode up by 115, so 18 becomes 133.
            op += 115;
            SendPacket(mac, 1, (short)op, param, (short)35, false, 0);
        }else{
            // 256-bit member bitmap followed by the group address
            byte[] para = new byte[34];

            for(int i=0; i<32; i++){
                para[i] = 0;
            }

            for(int i=0; i<list.size(); i++){
                // Each address is masked to 0..255 and sets bit member % 8 of byte member / 8. For
                // example, 10 sets bit 2 of byte 1. Duplicate members set the same bit.
                int member = (list.get(i).intValue())&0xff;
                int index = member/8;
                para[index] |= 1 << (member % 8);
            }

            Util.short2byte(group, para, 32);

            SendPacket(mac, 1, (short)op, para, (short)34, false, 0);
        }
    }

    public void groupAddDel(byte[] mac, short group, int device_addr, boolean add, byte action){
        byte[] para = new byte[4];
        PlLog.d("MeshFunc", "groupAddDel " + device_addr);
        int op;

        // add and action together choose one of six opcodes.
        if(true == add){
            if(0 == action){
                op = 23;
            }else if(1 == action){
                op = 22;
            }else if(2 == action){
                op = 24;
            }else{
                return;
            }
        }else{
            if(0 == action){
                op = 27;
            }else if(1 == action){
                op = 26;
            }else if(2 == action){
                op = 28;
            }else{
                return;
            }
        }
        // In 16-bit mode the payload is the 2-byte device followed by the 2-byte group, and the
        // opcode is raised by 115. In 8-bit mode the device is truncated to one byte and the
        // payload is 3 bytes.
        if(MeshService.GROUP_SCENE_UINT16){
            op += 115;
            op = (short)op;
            Util.short2byte((short)device_addr, para, 0);
            Util.short2byte(group, para, 2);
            SendPacket(mac, 1, (short)op, para, (short)4, false, 0);
        }else{
            para[0] = (byte)device_addr;
            Util.short2byte(group, para, 1);
            SendPacket(mac, 1, (short)op, para, (short)3, false, 0);
        }
        // a member delete broadcast is also applied locally
        if(mac != null){
            // This applies only when the first 4 bytes of mac equal broadcast_addr. The opcode
            // must be 27 or its 16-bit form 142 (27 + 115), which means a delete with action 0.
            if(mac.length >= 4 && Util.byte_equal(mac, MeshService.broadcast_addr, 0, 4)){
                if(27 == op || 142 == op){
                    groupDelUnackLocalHandler(group, 0xffff & device_addr);
                }
            }
        }

    }


    //////////////////////////////// sensor function //////////////////////////////////////////////////
    public void sensorSettingSet(byte[] mac, short mesh_addr, byte index, boolean force_en, short setting, byte action, boolean transform, int seq){
        // The layout is index, then the force flag as 0 or 1, then the 2-byte setting.
        byte[] param = new byte[4];
        param[0] = index;
        param[1] = (byte)(force_en?1:0);
        Util.short2byte(setting, param, 2);
        int op;

        if(0 == action){
            op = 1106;
        }else if(1 == action){
            op = 1105;
        }else if(2 == action){
            op = 1107;
        }else{
            return;
        }
        SendPacket(mac, mesh_addr, (short)op, param, 4, transform, seq);
    }

    public void sensorSettingOnoffSet(byte[] mac, short mesh_addr, byte index, boolean onoff, byte action, boolean transform, int seq){
        byte[] param = new byte[2];
        param[0] = index;
        param[1] = (byte)(onoff?1:0);
        int op;

        if(0 == action){
            op = 1110;
        }else if(1 == action){
            op = 1109;
        }else if(2 == action){
            op = 1111;
        }else{
            return;
        }
        SendPacket(mac, mesh_addr, (short)op, param, 2, transform, seq);
    }

    public void sensorSettingSensitivitySet(byte[] mac, short mesh_addr, byte index, short sensitivity, byte action, boolean transform, int seq){
        byte[] param = new byte[3];
        param[0] = index;
        Util.short2byte(sensitivity, param, 1);
        int op;

        if(0 == action){
            op = 1113;
        }else if(1 == action){
            op = 1112;
        }else if(2 == action){
            op = 1114;
        }else{
            return;
        }
        SendPacket(mac, mesh_addr, (short)op, param, 3, transform, seq);
    }

    public void sensorSettingCadenceSet(byte[] mac, short mesh_addr, byte index, int report_time, short gear0, short gear1, short gear2,
                                        short gear3, short gear4, short gear5, byte action, boolean transform, int seq){
        // The layout is index, a 4-byte report time, then six 2-byte gears at offsets 5 to 15,
        // giving 1 + 4 + 12 = 17 bytes.
        byte[] param = new byte[17];
        param[0] = index;
        Util.int2byte(report_time, param, 1);
        Util.short2byte(gear0, param, 5);
        Util.short2byte(gear1, param, 7);
        Util.short2byte(gear2, param, 9);
        Util.short2byte(gear3, param, 11);
        Util.short2byte(gear4, param, 13);
        Util.short2byte(gear5, param, 15);
        int op;

        if(0 == action){
            op = 1153;
        }else if(1 == action){
            op = 1152;
        }else if(2 == action){
            op = 1154;
        }else{
            return;
        }
        SendPacket(mac, mesh_addr, (short)op, param, 17, transform, seq);
    }

    public void sensorSettingGet(byte[] mac, short mesh_addr, byte index, boolean transform, int seq){
        byte[] param = new byte[1];
        param[0] = index;
        SendPacket(mac, mesh_addr, (short)1104, param, 1, transform, seq);
    }

    /**
     * Two pairs plus one overall andOr byte. conditionSet reads both pairs and their if0 and if1
     * fields.
     */
    public static class ConditionParameter{
        public IfPairParameter[] pair = new IfPairParameter[2];
        public byte andOr = 0;
    }



    public void conditionSet(byte[] mac, short mesh_addr, ConditionParameter param, byte op, boolean transform, int seq){
        // Only index bytes are sent. Each pair takes 4 + 4 + 1 = 9 bytes, so two pairs plus the
        // final andOr give 19 bytes.
        byte[] para = new byte[207];
        short index = 0;
        int opCode;

        if(param == null || param.pair == null || param.pair[0] == null || param.pair[1] == null || 2 != param.pair.length){
            PlLog.d("MeshFunc", "null condition");
        }
        for(int i=0; i<param.pair.length; i++){
            PlLog.d("MeshFunc", "pair" + i + "\n" +
                    param.pair[i].if0.type + ", " + param.pair[i].if0.plIf + ", " + param.pair[i].if0.para[0] + ", " + param.pair[i].if0.para[1] + "\n" +
                    param.pair[i].if1.type + ", " + param.pair[i].if1.plIf + ", " + param.pair[i].if1.para[0] + ", " + param.pair[i].if1.para[1]);
            para[index ++] = (byte)param.pair[i].if0.type;
            para[index ++] = (byte)param.pair[i].if0.plIf;
            // The para of each if must hold at least 2 bytes.
            System.arraycopy(param.pair[i].if0.para, 0, para, index, 2);
            index += 2;
            para[index ++] = (byte)param.pair[i].if1.type;
            para[index ++] = (byte)param.pair[i].if1.plIf;
            System.arraycopy(param.pair[i].if1.para, 0, para, index, 2);
            index += 2;

            para[index ++] = param.pair[i].andOr;
        }

        para[index ++] = param.andOr;

        if(0 == op){
            opCode = 1157;
        }else if(1 == op){
            opCode = 1156;
        }else if(2 == op){
            opCode = 1158;
        }else{
            return;
        }

        // The op argument selects the opcode here, as action does elsewhere.
        SendPacket(mac, mesh_addr, (short)opCode, para, index, transform, seq);
    }

    public void conditionGet(byte[] mac, short mesh_addr, boolean transform, int seq){
        SendPacket(mac, mesh_addr, (short)1155, null, 0, transform, seq);
    }


    public void sensorMotionActiveLimitSet(byte[] mac, short mesh_addr, boolean active_limit, byte if0_plif, short limit, byte[] active_interval, byte active_mask,
                                           byte if1_plif, byte op_delay, byte onoff, byte action, boolean transform, int seq){
        int op;
        byte[] para = new byte[14];

        // active_limit true is written as 0 and false as 1.
        para[0] = (byte)(active_limit?0:1);
        para[1] = if0_plif;
        Util.short2byte(limit, para, 2);
        // active_interval must supply at least 6 bytes.
        System.arraycopy(active_interval, 0, para, 4, 6);
        para[10] = active_mask;
        para[11] = if1_plif;
        para[12] = op_delay;
        para[13] = onoff;

        if(0 == action){
            op = 1129;
        }else if(1 == action){
            op = 1128;
        }else if(2 == action){
            op = 1130;
        }else{
            return;
        }
        SendPacket(mac, mesh_addr, (short)op, para, 14, transform, seq);
    }

    public void sensorMotionActiveLimitGet(byte[] mac, short mesh_addr, boolean transform, int seq){
        SendPacket(mac, mesh_addr, (short)1127, null, 0, transform, seq);
    }


    public void sensorDataGet(byte[] mac, short mesh_addr, byte index, boolean transform, int seq){
        byte[] para = new byte[1];
        para[0] = index;
        SendPacket(mac, mesh_addr, (short)1115, para, 1, transform, seq);
    }

    public void sensorDataStatus(byte[] mac, short mesh_addr, byte[] data, boolean transform, int seq){
        if(data == null){
            return;
        }

        // data is forwarded as the whole payload with no length check.
        SendPacket(mac, mesh_addr, (short)1116, data, data.length, transform, seq);
    }


    public void sensorMotionStepSettingSet(byte[] mac, short mesh_addr, byte active_mask, short step0, short step1, short step2, short step3,
                                           short step4, short step5, short step6, short step7, short step8, byte action, boolean transform, int seq){
        // The layout is active_mask then nine 2-byte steps, giving 1 + 18 = 19 bytes.
        byte[] para = new byte[19];
        para[0] = active_mask;
        Util.short2byte(step0, para, 1);
        Util.short2byte(step1, para, 3);
        Util.short2byte(step2, para, 5);
        Util.short2byte(step3, para, 7);
        Util.short2byte(step4, para, 9);
        Util.short2byte(step5, para, 11);
        Util.short2byte(step6, para, 13);
        Util.short2byte(step7, para, 15);
        Util.short2byte(step8, para, 17);
        int op;

        if(0 == action){
            op = 1119;
        }else if(1 == action){
            op = 1118;
        }else if(2 == action){
            op = 1120;
        }else{
            return;
        }
        SendPacket(mac, mesh_addr, (short)op, para, 19, transform, seq);
    }

    public void sensorMotionStepSettingGet(byte[] mac, short mesh_addr, boolean transform, int seq){
        SendPacket(mac, mesh_addr, (short)1117, null, 0,transform, seq);
    }


}
