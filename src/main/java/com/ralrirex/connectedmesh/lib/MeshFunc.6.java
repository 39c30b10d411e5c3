package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds mesh command payloads and sends them as unit, group or channel control packets. Most
 * setters take a sync code that picks one of three command codes.
 */
public class MeshFunc
{
    private boolean srcUseVirtualAddress = false;
    
    public void sensorLuxSettingSet(byte[] dst_btmac, short dst_id, byte index, short lux_low, short lux_high, byte sync, boolean bGroup, int group_id) {
        // The payload is 5 bytes: index, then lux_low and lux_high as 16-bit values.
        byte[] params = new byte[5];
        params[0] = index;
        Util.short2byte(lux_low, params, 1);
        Util.short2byte(lux_high, params, 3);
        int packet_cmd = 0;
        // Every setter maps sync the same way: 0 picks the middle code (here 1124), 1 the lowest
        // (1123) and 2 the highest (1125). Any other value returns without sending anything.
        if (0 == sync) {
            packet_cmd = 1124;
        } else if (1 == sync) {
            packet_cmd = 1123;
        } else if (2 == sync) {
            packet_cmd = 1125;
        } else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, params.length, bGroup, group_id);
    }
    
    public void sensorLuxSettingGet(byte[] dst_btmac, short dst_id, boolean bGroup, int group_id) {
        SendPacket(dst_btmac, dst_id, (short) 1122, null ,0, bGroup, group_id);
    }
    
    
    
    public void timeGet(byte[] dst_btmac, short dst_id, boolean bGroup, int group_id) {
        SendPacket(dst_btmac, dst_id, (short) 1168, null ,0, bGroup, group_id);
    }
    
    public void timeSet(byte[] dst_btmac, short dst_id, short year, byte month, byte day, byte hour, byte minute, byte second, byte week, byte zone, byte sync, boolean bGroup, int group_id) {
        // The payload is 9 bytes: year (2), month, day, hour, minute, second, week, zone.
        byte[] params = new byte[9];
        byte index = 0;
        Util.short2byte(year, params, index);
        index += 2;
        params[index++] = month;
        params[index++] = day;
        params[index++] = hour;
        params[index++] = minute;
        params[index++] = second;
        params[index++] = week;
        params[index++] = zone;
        PlLog.d("MeshFunc","timeSet "+year+"-"+month+"-"+day+" "+hour +":"+minute+":"+second +" "+week+", zone:"+zone );
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1170;
        } else if (1 == sync) {
            packet_cmd = 1169;
        } else if (2 == sync) {
            packet_cmd = 1171;
        } else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, params.length, bGroup, group_id);
    }
    
    public void timeSyncSettingSet(byte[] dst_btmac, short dst_id, byte enable, byte interval, short slot, byte hour, byte minute, byte second, byte sync, boolean bGroup, int group_id)
    {
        // The payload is 7 bytes: enable, interval, slot (2), hour, minute, second.
        byte[] params = new byte[7];
        byte index = 0;
        params[index++] = enable;
        params[index++] = interval;
        Util.short2byte(slot, params, index);
        index += 2;
        params[index++] = hour;
        params[index++] = minute;
        params[index++] = second;
        PlLog.d("MeshFunc","timeSyncSettingSet "+enable+", "+interval+", "+slot+", "+hour +":"+minute+":"+second );
        
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1175;
        }
        else if (1 == sync) {
            packet_cmd = 1174;
        }
        else if (2 == sync) {
            packet_cmd = 1176;
        }
        else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, params.length, bGroup, group_id);
    }
    
    
    public void scheduleOnoff(byte[] dst_btmac, short dst_id, byte index, byte onoff, byte sync, boolean bGroup, int group_id){
        byte[] params = new byte[2];
        PlLog.d("MeshFunc","scheduleOnoff "+index+", onoff "+onoff );
        params[0] = index;
        params[1] = onoff;
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1218;
        } else if (1 == sync) {
            packet_cmd = 1217;
        } else if (2 == sync) {
            packet_cmd = 1219;
        } else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, params.length, bGroup, group_id);
    }

    public void scheduleSet(byte[] dst_btmac, short dst_id,
                            byte schedule_index, byte onoff, byte enable, byte cycle,
                            byte minute, byte hour, byte schedule_type, byte[] userData,
                            byte time, byte second, byte msecond, byte sync, boolean bGroup, int group_id){
        byte[] params = new byte[207];
        byte index = 0;
        params[index++] = schedule_index;
        params[index++] = onoff;
        params[index++] = enable;
        params[index++] = cycle;
        params[index++] = minute;
        params[index++] = hour;
        params[index++] = schedule_type;
        // userData must hold at least 7 bytes or arraycopy throws; any extra bytes are ignored.
        System.arraycopy(userData,0 , params, index, 7);
        index += 7;
        params[index++] = time;
        params[index++] = second;
        params[index++] = msecond;
        PlLog.d("MeshFunc", "scheduleAdd "+minute+":"+hour+" week: "+cycle);
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1218;
        } else if (1 == sync) {
            packet_cmd = 1217;
        } else if (2 == sync) {
            packet_cmd = 1219;
        } else {
            return ;
        }
        // Only the 17 filled bytes are sent (7 fields, 7 user bytes, 3 time bytes), not the
        // 207-byte buffer. The command codes are the same as in scheduleOnoff; only the payload
        // length differs, 17 against 2.
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, index, bGroup, group_id);
    }
    
    
    public void scheduleDel(byte[] dst_btmac, short dst_id, byte index, byte sync, boolean bGroup, int group_id){
        byte[] params = new byte[1];
        params[0] = index;
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1221;
        } else if (1 == sync) {
            packet_cmd = 1220;
        } else if (2 == sync) {
            packet_cmd = 1222;
        } else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, params.length, bGroup, group_id);
    }
    
    public void scheduleGet(byte[] dst_btmac, short dst_id, boolean bGroup, int group_id){
        SendPacket(dst_btmac, dst_id, (short) 1216, null ,0, bGroup, group_id);
    }
    
    
    
    public void astroSet(byte[] dst_btmac, short dst_id, boolean enable, byte lightness, byte slot, float latitude, float longitude, byte day_slot, byte sync, boolean bGroup, int group_id){
        // The payload is 11 bytes: lightness, slot, latitude and longitude as 4-byte floats, then
        // day_slot. The enable flag itself is never written.
        byte[] params = new byte[11];
        byte index = 0;
        params[index++] = lightness;
        params[index++] = slot;
        Util.float2byte(latitude,params,index);
        index+=4;
        Util.float2byte(longitude,params,index);
        index+=4;
        params[index++] = day_slot;
        PlLog.d("MeshFunc","astroSet "+lightness );

        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1266;
        } else if (1 == sync) {
            packet_cmd = 1265;
        } else if (2 == sync) {
            packet_cmd = 1267;
        } else {
            return ;
        }
        // When enable is true only the first byte, lightness, is sent. The slot, coordinates and
        // day_slot go out only when enable is false.
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, enable?1:params.length, bGroup, group_id);
    }
    
    
    public void astroGet(byte[] dst_btmac, short dst_id, boolean bGroup, int group_id){
        SendPacket(dst_btmac, dst_id, (short) 1264, null ,0, false, 0);
    }
    
    public void dynamicSet(byte[] dst_btmac, short dst_id,  boolean enable, byte func, byte speed, int max_lightness, int max_color_temperature, int min_lightness, int min_color_temperature, int color_range, int color_fade, byte sync, boolean bGroup, int group_id){
        // The payload is 14 bytes: func and speed, then six values each cut to 16 bits, so 70000
        // is sent as 4464.
        byte[] params = new byte[14];
        byte index = 0;
        params[index++] = func;
        params[index++] = speed;
        Util.short2byte((short) max_lightness, params, index);
        index += 2;
        Util.short2byte((short) max_color_temperature, params, index);
        index += 2;
        Util.short2byte((short) min_lightness, params, index);
        index += 2;
        Util.short2byte((short) min_color_temperature, params, index);
        index += 2;
        Util.short2byte((short) color_range, params, index);
        index += 2;
        Util.short2byte((short) color_fade, params, index);
        index += 2;
        PlLog.d("MeshFunc","dynamicSet "+func );
        
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1283;
        } else if (1 == sync) {
            packet_cmd = 1282;
        } else if (2 == sync) {
            packet_cmd = 1284;
        } else {
            return ;
        }
        // When enable is true only the func byte is sent. Speed and the six 16-bit limits go out
        // only when enable is false.
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, enable?1:params.length, bGroup, group_id);
    }
    
    public void dynamicGet(byte[] dst_btmac, short dst_id, boolean bGroup, int group_id){
        SendPacket(dst_btmac, dst_id, (short) 1281, null ,0, false, 0);
    }
    
    
    public void dynamicDayNightSet(byte[] dst_btmac, short dst_id,  int max_lightness_day, int max_color_temperature_day, int max_lightness_night, int max_color_temperature_night, int min_color_temperature_day, int min_color_tempeature_night, byte sync, boolean bGroup, int group_id){
        // The payload is 12 bytes: six values each cut to 16 bits.
        byte[] params = new byte[12];
        byte index = 0;
        Util.short2byte((short) max_lightness_day, params, index);
        index += 2;
        Util.short2byte((short) max_color_temperature_day, params, index);
        index += 2;
        Util.short2byte((short) max_lightness_night, params, index);
        index += 2;
        Util.short2byte((short) max_color_temperature_night, params, index);
        index += 2;
        Util.short2byte((short) min_color_temperature_day, params, index);
        index += 2;
        Util.short2byte((short) min_color_tempeature_night, params, index);
        index += 2;
        PlLog.d("MeshFunc","dynamicDayNightSet "+Util.byte2HexStr(params) );
        
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1278;
        }
        else if (1 == sync) {
            packet_cmd = 1277;
        }
        else if (2 == sync) {
            packet_cmd = 1279;
        }
        else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, params.length, bGroup, group_id);
    }
    
    
    public void dynamicDayNightGet(byte[] dst_btmac, short dst_id, boolean bGroup, int group_id){
        SendPacket(dst_btmac, dst_id, (short) 1276, null ,0, false, 0);
    }
    
    
    public void astroRegSet(byte[] dst_btmac, short dst_id, List<DeviceBean.AstroClock> list, byte sync, boolean bGroup, int group_id){
        // Layout is one count byte, then for each entry index (1), offsetMinute (2), funcId (2)
        // and funcPara (6). Three entries give 1 + 3*11 = 34 bytes; an empty list sends just a
        // zero count.
        byte[] params = new byte[list.size()*11+1]; // 11 bytes per entry
        short index = 0;
        short valid_len = 1;
        // The count is cast to a byte, so a list of more than 255 entries wraps the count while
        // every entry is still written.
        params[index++] = (byte)list.size(); //count
        for (int i = 0; i<list.size(); i++) {
            params[index++] = (byte) list.get(i).index;
            Util.short2byte((short) list.get(i).offsetMinute,params,index);
            index += 2;
            Util.short2byte((short) list.get(i).funcId,params,index);
            index += 2;
            // Each funcPara needs at least 6 bytes; only the first 6 are sent.
            System.arraycopy(list.get(i).funcPara , 0, params, index, 6);
            valid_len += 11; //single 11
            index += 6;
        }
        PlLog.d("MeshFunc","astroRegSet "+list.size() );
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1271;
        } else if (1 == sync) {
            packet_cmd = 1270;
        } else if (2 == sync) {
            packet_cmd = 1272;
        } else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, valid_len, bGroup, group_id);
    }
    
    public void astroRegGet(byte[] dst_btmac, short dst_id, byte index, boolean bGroup, int group_id){
        byte[] params = new byte[1];
        params[0] = index;
        SendPacket(dst_btmac, dst_id, (short) 1269, params ,(short)params.length, bGroup, group_id);
    }
    
    
    public void dynamicFastSet(byte[] dst_btmac, short dst_id, byte func, byte sync, boolean bGroup, int group_id){
        byte[] params = new byte[1];
        params[0] = func;
        PlLog.d("MeshFunc","dynamicFastSet "+func );
        // the sync argument is not used here
        SendPacket(dst_btmac, dst_id, (short) 1274, params ,1, bGroup, group_id);
    }
    
    
    public void clientControlTargetSet(byte[] dst_btmac, short dst_id, byte index, byte[] btmac, byte sync, boolean bGroup, int group_id) {
        byte[] params = new byte[8];
        params[0] = index;
        // btmac must hold at least 7 bytes. Exactly 7 are copied after index, and all 8 bytes are
        // sent.
        System.arraycopy(btmac, 0, params, 1, 7);
        PlLog.d("MeshFunc","clientControlTargetSet "+Util.byte2HexStr(params) );
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 1346;
        } else if (1 == sync) {
            packet_cmd = 1345;
        } else if (2 == sync) {
            packet_cmd = 1347;
        } else {
            return ;
        }
        SendPacket(dst_btmac, dst_id, (short) packet_cmd, params, 8, bGroup, group_id);
    }
    
    
    public void clientControlTargetGet(byte[] dst_btmac, short dst_id, boolean bGroup, int group_id) {
        SendPacket(dst_btmac, dst_id, (short) 1344, null ,0, bGroup, group_id);
    }
    
    public void getBattery(byte[] dst_btmac, boolean bGroup, int group_id){
        // These device-level requests always pass 1 as the source id.
        SendPacket(dst_btmac, 1, (short) 1408, null, 0, bGroup, group_id);
    }
    
    public void getBatterCache(byte[] dst_btmac, boolean bGroup, int group_id){
        SendPacket(dst_btmac, 1, (short) 105, null, 0, bGroup, group_id);
    }
    
    public void get3rdBtaddr(byte[] dst_btmac, boolean bGroup, int group_id)
    {
        SendPacket(dst_btmac, 1, (short) 110, null, 0, bGroup, group_id);
    }
    
    public void set3rdBtaddr(byte[]dst_btmac, byte[] bt3rd_addr, byte reset, boolean bGroup, int group_id) {
        // Only a 6-byte address is accepted; anything else returns silently. The reset byte
        // follows at offset 6.
        if (null == bt3rd_addr || 6 != bt3rd_addr.length){
            return;
        }
        byte[] params = new byte[7];
        System.arraycopy(bt3rd_addr, 0, params, 0, bt3rd_addr.length);
        params[6] = reset;

        SendPacket(dst_btmac, 1, (short) 111, params, params.length, bGroup, group_id);
    }
    
    
    
    public void startRemoteBeacon(byte[] dst_btmac, byte onoff, short interval, byte[] beacon_data){
        // Null or empty beacon data sends nothing. The payload is onoff, interval (2), then the
        // data.
        if (null == beacon_data || 0 == beacon_data.length ){
            return;
        }
        byte[] params = new byte[3+beacon_data.length];
        byte index = 0;
        params[index++] = onoff;
        Util.short2byte(interval,params,index);
        index += 2;
        System.arraycopy(beacon_data, 0, params, index, beacon_data.length);
        SendPacket(dst_btmac, 1, (short) 113, params, params.length, false, 0);
    }
    
    
    public void getMeshBeacon(byte[] dst_btmac, boolean bGroup, int group_id){
        SendPacket(dst_btmac, 1, (short) 114, null, 0, bGroup, group_id);
    }
    
    public void setMeshBeacon(byte[] dst_btmac, byte onoff, short interval, byte beacon_type_flags, byte[] axbx, byte[] beacon_key_data, byte key_index, boolean bGroup, int group_id){
        byte[] packet = new byte[200];
        int valid_len = 1;
        if (null != axbx && 0 != axbx.length) {
            // Beacon data needs a non-null key whose length is a multiple of 4 and at most 40, and
            // an axbx of at most 31 bytes; otherwise nothing is sent. A 0-byte key passes these
            // checks.
            if (null == beacon_key_data || 0 != beacon_key_data.length%4 || 40 < beacon_key_data.length || 31 < axbx.length){
                return;
            }

            byte index = 0;
            packet[index++] = onoff;
            Util.short2byte(interval, packet, index);
            index += 2;
            packet[index++] = beacon_type_flags;
            packet[index++] = (byte)axbx.length;
            System.arraycopy(axbx,0,packet,index,axbx.length);
            // axbx always takes a 31-byte slot, zero padded, so key_index stays at offset 36
            // whatever the axbx length.
            index += 31;
            packet[index++] = key_index;
            // The key count is in 4-byte units, so 16 key bytes give 4.
            packet[index++] = (byte)(beacon_key_data.length/4);
            System.arraycopy(beacon_key_data,0,packet,index,beacon_key_data.length);
            // fixed layout: 38 header bytes plus room for 40 key bytes
            valid_len = 78;
        } else {
            // without beacon data only the on/off byte is sent
            packet = new byte[1];
            packet[0] = onoff;
        }
        SendPacket(dst_btmac, 1, (short) 118, packet, valid_len, bGroup, group_id);
    }

    
    
    
    public void channelOnoffSet(byte onoff, byte sync, byte[] dst_btmac) {
        byte[] params = new byte[1];
        params[0] = onoff;
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 834;
        } else if (1 == sync) {
            packet_cmd = 833;
        } else if (2 == sync) {
            packet_cmd = 835;
        } else {
            return ;
        }
        SendChannelPacket((byte)0x00, (short)packet_cmd, params ,1, dst_btmac);
    }
    
    public void channelLevelDeltaSet(int delta_level, byte sync, byte[] dst_btmac){
        byte[] params = new byte[4];
        // The delta is sent as a 4-byte signed int, so negative deltas keep their sign.
        Util.int2byte(delta_level, params, 0);
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 870;
        } else if (1 == sync) {
            packet_cmd = 869;
        } else if (2 == sync) {
            packet_cmd = 871;
        } else {
            return ;
        }
        SendChannelPacket((byte)0x00, (short)packet_cmd, params ,4, dst_btmac);
    }
    
    public void channelTemperatureDeltaSet(int delta_temperature, byte sync, byte[] dst_btmac){
        byte[] params = new byte[4];
        Util.int2byte(delta_temperature, params, 0);
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 927;
        } else if (1 == sync) {
            packet_cmd = 926;
        } else if (2 == sync) {
            packet_cmd = 928;
        } else {
            return ;
        }
        SendChannelPacket((byte)0x00, (short)packet_cmd, params ,4, dst_btmac);
    }
    
    
    public void channelSceneRecall(byte scene_number, byte sync, byte[] dst_btmac) {
        byte[] params = new byte[1];
        params[0] = scene_number;
        int packet_cmd = 0;
        if (0 == sync) {
            packet_cmd = 780;
        } else if (1 == sync) {
            packet_cmd = 779;
        } else if (2 == sync) {
            packet_cmd = 781;
        } else {
            return ;
        }
        SendChannelPacket((byte)0x00, (short)packet_cmd, params ,1, dst_btmac);
    }
    
    /**
     * Subtracting 32768 in 16 bits flips the top bit: vendor_op 0x0005 is sent as 0x8005, and
     * 0x8005 as 0x0005. A null params sends an empty payload.
     */
    public void channelVendorSend(byte src_addr_type, short vendor_op, byte[] params, byte[] dst_btmac) {
        // vendor opcodes are sent with the top bit of the 16-bit opcode toggled
        SendChannelPacket(src_addr_type, (short) (vendor_op - 32768), params, null == params ? 0 : params.length, dst_btmac);
    }
    
    
    /*
     * Sends a unit control packet, or a groups control packet to group_id when bGroup is set.
     *
     * dstBtmac: 4-byte network address or 6-byte bt mac of the destination
     * src_id:   unit id put into the control packet
     * opTyp:    application layer command
     * packet:   payload
     * validLen: payload length
     */
    public void SendPacket(byte[] dstBtmac, int src_id, short opTyp, byte[] packet, int validLen, boolean bGroup, int group_id)
    {
        byte[] btPacket = new byte[207];
        if ( !bGroup) {
            // A unicast send needs a 4- or 6-byte destination; null or any other length is dropped
            // silently.
            if (null == dstBtmac || (4 != dstBtmac.length && 6!= dstBtmac.length)) {
                return;
            }
            short btLen;
            // A 6-byte destination gets the own bt mac as source with address type 2. A 4-byte
            // destination, or srcUseVirtualAddress set, gets own_vAddr with type 1.
            if (6 == dstBtmac.length && !srcUseVirtualAddress) {
                String mac_str = MeshService.getInstance().btMac;
                byte[] src_id_btmac = Util.hexStringToBytesInv(mac_str);
                btLen = GenUnitControlPacket(btPacket, src_id, (byte) 0x00, (byte) 0x02, src_id_btmac, opTyp, packet, (short) validLen);
            } else {
                btLen = GenUnitControlPacket(btPacket, src_id, (byte) 0x00, (byte) 0x01, MeshService.own_vAddr, opTyp, packet, (short) validLen);
            }
            // Nothing is sent when GenUnitControlPacket returns a length of zero or less.
            if (btLen > 0) {
                if (6 == dstBtmac.length) { // dst_addr is a bt mac address
                    MeshService.getInstance().API_send_btmac_profile_data(dstBtmac, btPacket, btLen, (byte) 32);
                } else {                    // dst_addr is a network & unicast address
                    MeshService.getInstance().API_send_profile_data(dstBtmac, btPacket, btLen, (byte) 32);
                }
            }
        }else{
            // A group send ignores dstBtmac and src_id, always uses own_vAddr as the source and
            // carries a single group id.
            List<Integer> group_id_list = new ArrayList<Integer>();
            group_id_list.add(group_id);
            GenGroupsControlPacket(group_id_list , (byte) 0x00, (byte)0x01, MeshService.own_vAddr, opTyp, packet, (short) validLen);
        }
    }

    
    
    /*
     * Sends a channel control packet to the broadcast address; without a destination
     * the own bt mac is used.
     */
    public void SendChannelPacket(byte src_addr_type, short op_typ, byte[] packet, int validLen, byte[] dstBtmac){
        byte[] btPacket = new byte[207];
        // A non-null destination must be a 6-byte bt mac; otherwise nothing is sent.
        if(null != dstBtmac && 6 != dstBtmac.length ){
            return;
        }
        short btLen;
        if(null == dstBtmac){
            String mac_str = MeshService.getInstance().btMac;
            dstBtmac = Util.hexStringToBytesInv(mac_str);
        }
        btLen = GenChannelControlPacket(src_addr_type, btPacket, (byte) 0x00, dstBtmac, op_typ, packet, (short)validLen);
        if(btLen > 0){
            // The send always goes to the broadcast address; dstBtmac reaches only
            // GenChannelControlPacket.
            MeshService.getInstance().API_send_profile_data(MeshService.broadcast_addr, btPacket, btLen, (byte) 32);
        }
    }
    
    
    /**
     * Layout is list type (11 for 16-bit ids, 1 for 8-bit), count, ids, packet_type, address type,
     * address (4 bytes for type 1, 6 for type 2, none otherwise), opcode (2), then payload. The
     * whole must fit in 207 bytes.
     */
    public void GenGroupsControlPacket(List<Integer> group_id, byte packet_type, byte remote_addr_typ, byte[] remote_addr_btmac, short op_typ, byte[] packet, short validLen) {

        byte[] pkt = new byte[207];
        // A null list is logged and dropped. An empty list is still sent, with a count of zero.
        if (null == group_id) {
            PlLog.d("MeshFunc", "groups null");
            return;
        }
        short index = 0;
        // Ids are cut to 16 bits here and to 8 bits in the other branch, so group 300 is sent as
        // 44 with 8-bit ids.
        if (MeshService.GROUP_SCENE_UINT16) {
            // 16-bit group ids
            pkt[index++] = 11;
            pkt[index++] = (byte)group_id.size();
            for (int i=0; i<group_id.size(); i++) {
                Util.short2byte((short)group_id.get(i).intValue(), pkt, index);
                index += 2;
            }
        } else {
            // 8-bit group ids
            pkt[index++] = 1;
            pkt[index++] = (byte)group_id.size();
            for (int i=0; i<group_id.size(); i++) {
                pkt[index++] = group_id.get(i).byteValue();
            }
        }
        pkt[index++] = packet_type;

        pkt[index++] = remote_addr_typ;
        if (1 == remote_addr_typ) {
            System.arraycopy(remote_addr_btmac, 0, pkt, index, 4);
            index += 4;
        } else if (2 == remote_addr_typ) {
            System.arraycopy(remote_addr_btmac, 0, pkt, index, 6);
            index += 6;
        }
        Util.short2byte(op_typ, pkt, index);
        index += 2;
        // One 16-bit group with a type 1 address gives a 12-byte header (1+1+2+1+1+4+2), which
        // leaves at most 195 payload bytes. A longer payload is logged and dropped.
        if ((index + validLen) > 207) {
            PlLog.d("MeshFunc", "GenGroupsControlPacket packet len too long "+(index + validLen));
            return;
        }
        // Skipping the copy when validLen is 0 lets callers pass a null payload.
        if (validLen > 0) {
            System.arraycopy(packet, 0, pkt, index, validLen);
            index += validLen;
        }
        MeshService.getInstance().API_send_profile_data(MeshService.broadcast_addr,pkt,index,(byte) 32);

    }
    
}
