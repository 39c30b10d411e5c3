package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Service that fronts the mesh command set. Every public command has the same shape: while
 * isAbleToSendData() is false it returns Util.PL_MESH_NOT_JOINED and sends nothing. Otherwise it
 * hands the request to the MeshFunc singleton and returns Util.PL_OK. PL_OK only means the request
 * was handed over, not that any node answered.
 */
public class MeshService extends Service {
	
	private static final String TAG;
	
	/**
	 * Collections.synchronizedList makes single calls thread-safe, but iterating over it still
	 * needs a synchronized block on the list itself.
	 */
	private List<DeviceBean> list = Collections
			.synchronizedList(new ArrayList<DeviceBean>());
	
	/**
	 * Single-node form: the trailing false, 0 marks this as a non-group send, so the group number
	 * passed is just a placeholder.
	 */
	public int lightModeConfigMixSet(byte[] assign_mac, byte hueValue, byte length, byte[] param, byte retry) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		// retry is forwarded unchanged; this layer does no resending of its own.
		MeshFunc.getInstance().lightModeConfigMixSet(assign_mac, hueValue, length, param, retry, false, 0);
		return Util.PL_OK;
	}
	
	/**
	 * Group form of lightModeConfigMixSet. The node address is null, and the true flag with the
	 * group number selects the target instead. Every other ...Group method below pairs with its
	 * single-node form the same way.
	 */
	public int lightModeConfigMixSetGroup(int group, byte hueValue, byte length, byte[] param, byte retry) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModeConfigMixSet(null, hueValue, length, param, retry, true, group);
		return Util.PL_OK;
	}

	public int lightModeConfigDelete(byte[] assign_mac, byte hueValue, byte length) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModeConfigDelete(assign_mac, hueValue, length, false, 0);
		return Util.PL_OK;
	}
	
	public int lightModeConfigDeleteGroup(int group, byte hueValue, byte length) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModeConfigDelete(null, hueValue, length, true, group);
		return Util.PL_OK;
	}
	
	public int lightModeStatusGet(byte[] assign_mac) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModeStatusGet(assign_mac);
		return Util.PL_OK;
	}

	public int lightModeControl(byte[] assign_mac, byte hueValue, byte length, byte visible) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModeControl(assign_mac, hueValue, length, visible, false, 0);
		return Util.PL_OK;
	}
	
	public int lightModeControlGroup(int group, byte hueValue, byte length, byte visible) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModeControl(null, hueValue, length, visible, true, group);
		return Util.PL_OK;
	}

	public int lightModePreview(byte[] assign_mac, byte mode, List<DeviceBean.LightModePoint> points, byte visible) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModePreview(assign_mac, mode, points, visible, false, 0);
		return Util.PL_OK;
	}
	
	public int lightModePreviewGroup(int group, byte mode, List<DeviceBean.LightModePoint> points, byte visible) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModePreview(null, mode, points, visible, true, group);
		return Util.PL_OK;
	}

	public int lightModePreviewMix(byte[] assign_mac, byte hueValue, byte[] points, byte visible) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModePreviewMix(assign_mac, hueValue, points, visible, false, 0);
		return Util.PL_OK;
	}
	
	public int lightModePreviewMixGroup(int group, byte hueValue, byte[] points, byte visible) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().lightModePreviewMix(null, hueValue, points, visible, true, group);
		return Util.PL_OK;
	}

	public int setGroups(byte[] assign_mac, int unit, List<Integer> groups,
			byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		// The unit index is not sent as given. genUnitMask turns it into a short mask, and
		// MeshFunc receives that mask.
		short address = genUnitMask(unit);
		// The group list is logged and forwarded as given, with no length or range check here.
		PlLog.w(TAG, "setGroups unit:" + Integer.toHexString(unit) + ", grouplist:" + groups);
		MeshFunc.getInstance().groupSet(assign_mac, address, groups, reliable_flags);
		return Util.PL_OK;
	}
		
	/**
	 * addGroups and delGroups both call groupAddDel on the same unit mask and group_index. Only
	 * the boolean differs: true here, false in delGroups.
	 */
	public int addGroups(byte[] assign_mac, int unit, int group_index,
			byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().groupAddDel(assign_mac, group, group_index, true, reliable_flags);
		return Util.PL_OK;
	}
	
	public int delGroups(byte[] assign_mac, int unit, int group_index,
			byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().groupAddDel(assign_mac, group, group_index, false, reliable_flags);
		return Util.PL_OK;
	}
	
	public int getGroup(byte[] assign_mac, int offset) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		// offset is narrowed to one byte, so only its low 8 bits are sent. For example, 200
		// becomes (byte) -56, which is still 0xC8 on the wire, and 256 becomes 0.
		MeshFunc.getInstance().groupGet(assign_mac, (byte) offset);
		return Util.PL_OK;
	}


	/*
	 * Mesh Name
	 * 
	 * 功能：设置/获取 组网名称
	 * 
	 */
	public int meshNameGet(byte[] assign_mac) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().meshNameGet(assign_mac);
		return Util.PL_OK;
	}

	public int meshNameSet(byte[] assign_mac, byte[] mac_name, byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		// Names are refused when null or longer than 29 bytes. An empty array passes and is sent
		// with length 0. The limit counts bytes, not characters, so multi-byte UTF-8 text fits
		// fewer characters.
		if (mac_name == null || mac_name.length > 29)
			return Util.PL_INPUT_ERR;

		// The name length travels as a short beside the bytes, and the check above keeps it at 29
		// or below.
		MeshFunc.getInstance().meshNameSet(assign_mac, mac_name, (short) mac_name.length, reliable_flags, false, 0);
		return Util.PL_OK;
	}
	
	public int meshNameSetGroup(int group, byte[] mac_name, byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		if (mac_name == null || mac_name.length > 29)
			return Util.PL_INPUT_ERR;

		MeshFunc.getInstance().meshNameSet(null, mac_name, (short) mac_name.length, reliable_flags, true, group);
		return Util.PL_OK;
	}
	
	/*
	 * Device Name
	 * 
	 * 功能：设置/获取 设备名称
	 * 
	 */
	public int deviceNameGet(byte[] assign_mac) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().deviceNameGet(assign_mac);
		return Util.PL_OK;
	}

	public int deviceNameSet(byte[] assign_mac, byte[] mac_name, byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		if (mac_name == null || mac_name.length > 29)
			return Util.PL_INPUT_ERR;

		MeshFunc.getInstance().deviceNameSet(assign_mac, mac_name, reliable_flags, false, 0);
		return Util.PL_OK;
	}
	
	public int deviceNameSetGroup(int group, byte[] mac_name, byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		if (mac_name == null || mac_name.length > 29)
			return Util.PL_INPUT_ERR;

		MeshFunc.getInstance().deviceNameSet(null, mac_name, reliable_flags, true, group);
		return Util.PL_OK;
	}
	
	/*
	 * Unit Name
	 * 
	 * 功能：设置/获取 节点名称
	 * 
	 */
	public int unitNameGet(byte[] assign_mac, int unit) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		// Only unit indexes below 16 pass this check; the index is then sent as a single byte.
		if (unit >= 16)
			return Util.PL_INPUT_ERR;

		MeshFunc.getInstance().unitNameGet(assign_mac, (byte) unit);
		return Util.PL_OK;
	}

	public int unitNameSet(byte[] assign_mac, int unit, byte[] mac_name, byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		// Same 29-byte name limit as the other setters, plus the unit bound that unitNameGet
		// applies.
		if (mac_name == null || mac_name.length > 29 || unit >= 16)
			return Util.PL_INPUT_ERR;

		MeshFunc.getInstance().unitNameSet(assign_mac, unit, mac_name, reliable_flags, false, 0);
		return Util.PL_OK;
	}
	
	/*
	 * Group Name
	 * 
	 * 功能：设置/获取 组名称
	 * 
	 */
	public int groupNameGet(byte[] assign_mac, int groupIndex) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().groupNameGet(assign_mac, groupIndex);
		return Util.PL_OK;
	}

	public int groupNameSet(byte[] assign_mac, int groupIndex, short version, byte[] groupName, byte reliable_flags) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		// Group names allow one byte more than mesh, device and unit names: up to 30 bytes, null
		// refused.
		if (groupName == null || groupName.length > 30)
			return Util.PL_INPUT_ERR;

		// The name is logged by decoding it as UTF-8. The version is forwarded unchanged.
		PlLog.w(TAG, "groupNameSet, group:" + groupIndex + ", version:" + version + ", name:" + Util.FromUtf8(groupName));
		MeshFunc.getInstance().groupNameSet(assign_mac, groupIndex, version, groupName, reliable_flags);
		return Util.PL_OK;
	}
	
	/*
	 * 传感器配置
	 * 
	 * 功能：设置传感器灵敏度，时间等配置参数
	 * 
	 */
	public int sensorSettingSet(byte[] assign_mac, int unit, byte sense_type, boolean setting,
			short value, byte reliable_flags) {
		// Logging comes before the join check, so a rejected call still leaves a log line. value
		// is masked with 0xFFFF so it prints unsigned: (short) -1 shows as 65535.
		PlLog.d(TAG, sense_type + ", " + "sensorSet " + setting + " " + (value&0xFFFF));
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorSettingSet(assign_mac, group,
				sense_type, setting, value, reliable_flags, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorSettingSetGroup(int group, byte sense_type, boolean setting,
			short value, byte reliable_flags) {
		PlLog.d(TAG, sense_type + ", " + "sensorSetGroup " + group + ", " + setting + " " + (value&0xFFFF));
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		// Group sends put (short) 0 where the unit mask would go, and no genUnitMask call is made.
		// The group number and the true flag carry the addressing instead.
		MeshFunc.getInstance().sensorSettingSet(null,
				(short) 0, sense_type, setting, value, reliable_flags, true, group);

		return Util.PL_OK;
	}
	
	public int sensorSettingOnoffSet(byte[] assign_mac, int unit, byte sense_type, boolean setting, byte reliable_flags) {
		PlLog.d(TAG, sense_type + ", " + "sensorSetOnoff " + setting);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorSettingOnoffSet(assign_mac,
				group, sense_type, setting, reliable_flags, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorSettingOnoffSetGroup(int group, byte sense_type, boolean setting, byte reliable_flags) {
		PlLog.d(TAG, sense_type + ", " + "sensorSetOnoffGroup " + group + ", " + setting);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().sensorSettingOnoffSet(null,
				(short) 0, sense_type, setting, reliable_flags, true, group);

		return Util.PL_OK;
	}
	
	//灵敏度
	public int sensorSettingSensitivitySet(byte[] assign_mac, int unit, byte sense_type,
			short value, byte reliable_flags) {
		PlLog.d(TAG, sense_type + ", " + "sensorSetSensitivity " + (value&0xFFFF));
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorSettingSensitivitySet(assign_mac,
				group, sense_type, value, reliable_flags, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorSettingSensitivitySetGroup(int group, byte sense_type,
			short value, byte reliable_flags) {
		PlLog.d(TAG, sense_type + ", " + "sensorSetSensitivityGroup " + group + ", " + (value&0xFFFF));
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().sensorSettingSensitivitySet(null,
				(short) 0, sense_type, value, reliable_flags, true, group);

		return Util.PL_OK;
	}
	
	//延时
	public int sensorSettingCadenceSet(byte[] assign_mac, int unit, byte sense_type,
			int reserved,
			short enter_time, short sensitivity, 
			short leave_time, short reverse_sensitivity, 
			short value5, short value6,
			byte reliable_flags) {
		PlLog.d(TAG, sense_type + ", " + "sensorSettingCadenceSet ");
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		// reserved stays an int while the six timing and sensitivity values go as shorts. They are
		// forwarded by position, so reordering these arguments changes which field each value
		// lands in.
		MeshFunc.getInstance().sensorSettingCadenceSet(assign_mac,
				group, sense_type, reserved, enter_time, sensitivity, leave_time, reverse_sensitivity, value5, value6, 
				reliable_flags, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorSettingCadenceSetGroup(int group, byte sense_type,
			int reserved,
			short enter_time, short sensitivity, 
			short leave_time, short reverse_sensitivity, 
			short value5, short value6,
			byte reliable_flags) {
		PlLog.d(TAG, sense_type + ", " + "sensorSettingCadenceSetGroup " + group);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().sensorSettingCadenceSet(null,
				(short) 0, sense_type, reserved, enter_time, sensitivity, leave_time, reverse_sensitivity, value5, value6, 
				reliable_flags, true, group);

		return Util.PL_OK;
	}
	
	public int sensorSettingGet(byte[] assign_mac, int unit, byte sense_type) {
		PlLog.d(TAG, "sensorSettingGet ");
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorSettingGet(assign_mac, group, sense_type, false, 0);

		return Util.PL_OK;
	}
	
	//active 上报时间相关 参数
	public int sensorMotionActiveLimitAdd(byte[] assign_mac, int unit, 
			int index,
			int limit_value,  
			byte[] mac,
			int start_hour, int stop_hour, int start_minute, int stop_minute,
			byte reliable_flags) {
		PlLog.d(TAG, "sensorMotionActiveLimitAdd " + 
				index + ", " + 
				limit_value + ", " + 
				Util.byte2HexStr(mac) + ", " + 
				start_hour + ":" + stop_hour + "-" + start_minute + ":" + stop_minute);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		// The int arguments are narrowed before sending: index and the four time fields to one
		// byte each, and limit_value to a short. Out-of-range values wrap instead of being
		// rejected, so a limit_value of 70000 goes out as 4464 and an hour of 300 as 44.
		MeshFunc.getInstance().sensorMotionActiveLimitSet(assign_mac, group, 
				true, (byte) index, (short)limit_value, mac, 
				(byte)start_hour, (byte) stop_hour, (byte) start_minute, (byte) stop_minute,
				reliable_flags, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorMotionActiveLimitAddGroup(int group, int index,
			int limit_value,  
			byte[] mac,
			int start_hour, int stop_hour, int start_minute, int stop_minute,
			byte reliable_flags) {
		PlLog.d(TAG, group + ", " + "sensorMotionActiveLimitAddGroup " + 
				index + ", " + 
				limit_value + ", " + 
				Util.byte2HexStr(mac) + ", " + 
				start_hour + ":" + stop_hour + "-" + start_minute + ":" + stop_minute);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().sensorMotionActiveLimitSet(null, (short) 0, 
				true, (byte) index, (short)limit_value, mac, 
				(byte)start_hour, (byte) stop_hour, (byte) start_minute, (byte) stop_minute,
				reliable_flags, true, group);
		
		return Util.PL_OK;
	}

	
	public int sensorMotionActiveLimitDel(byte[] assign_mac, int unit, byte[] mac,
			int index, byte reliable_flags) {
		PlLog.d(TAG, "sensorMotionActiveLimitDel " +
				Util.byte2HexStr(mac));
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		// Removal reuses sensorMotionActiveLimitSet with the add flag false. The limit and the
		// four time fields are sent as zeros, so index and mac are the only caller values in this
		// request besides the flags.
		MeshFunc.getInstance().sensorMotionActiveLimitSet(assign_mac, group, 
				false, (byte) index, (short)0,  mac, 
				(byte) 0, (byte) 0, (byte) 0, (byte) 0,
				reliable_flags, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorMotionActiveLimitDelGroup(int group, byte[] mac,
			int index, byte reliable_flags) {
		PlLog.d(TAG, group + ", " + "sensorMotionActiveLimitDelGroup " + 
				Util.byte2HexStr(mac));
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().sensorMotionActiveLimitSet(null, (short) 0, 
				false, (byte) index, (short)0,  mac, 
				(byte) 0, (byte) 0, (byte) 0, (byte) 0,
				reliable_flags, true, group);

		return Util.PL_OK;
	}
	
	public int sensorMotionActiveLimitGet(byte[] assign_mac, int unit) {
		PlLog.d(TAG, "sensorMotionActiveLimitGet ");
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorMotionActiveLimitGet(assign_mac, group, false, 0);

		return Util.PL_OK;
	}
	
	/*
	 * 传感器数据获取
	 */
	public int sensorDataGet(byte[] assign_mac, int unit, byte desc) {
		PlLog.d(TAG, "sensorSettingGet ");
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorDataGet(assign_mac, group, desc, false, 0);

		return Util.PL_OK;
	}
		
	/*
	 * 传感器状态上报
	 */
	public int sensorDataStatus(byte[] assign_mac, int unit, byte[] status_data) {
		PlLog.d(TAG, "sensorSettingGet ");
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorDataStatus(assign_mac, group, status_data, false, 0);

		return Util.PL_OK;
	}
	
	/*
	 * 传感器上下强光配置
	 */
	public int sensorMotionStepSettingSet(byte[] assign_mac, int unit, 
			byte sense_type
			, short active_low_limit_value, short active_high_limit_value
			, short reverse_low_limit_value, short reverse_high_limit_value
			, short onoff_low_limit_value, short onoff_high_limit_value
			, short idle_limit_value
			, short motion_duration_limit_value
			, short no_motion_duration_limit_value
			, byte reliable_flags) { 
		PlLog.d(TAG, "sensorMotionStepSettingSet " + 
				sense_type + ", " + 
				active_low_limit_value + ", " + 
				active_high_limit_value + ", " + 
				reverse_low_limit_value + ", " + 
				reverse_high_limit_value + ", " + 
				onoff_low_limit_value + ", " + 
				onoff_high_limit_value + ", " + 
				idle_limit_value + ", " + 
				motion_duration_limit_value + ", " + 
				no_motion_duration_limit_value
				);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorMotionStepSettingSet(assign_mac, group, 
				sense_type
				, active_low_limit_value, active_high_limit_value
				, reverse_low_limit_value, reverse_high_limit_value
				, onoff_low_limit_value, onoff_high_limit_value
				, idle_limit_value
				, motion_duration_limit_value
				, no_motion_duration_limit_value
			    , reliable_flags, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorMotionStepSettingSetGroup(int group, 
			byte sense_type
			, short active_low_limit_value, short active_high_limit_value
			, short reverse_low_limit_value, short reverse_high_limit_value
			, short onoff_low_limit_value, short onoff_high_limit_value
			, short idle_limit_value
			, short motion_duration_limit_value
			, short no_motion_duration_limit_value
			, byte reliable_flags) { 
		PlLog.d(TAG, "sensorMotionStepSettingSetGroup " + 
				sense_type + ", " + 
				active_low_limit_value + ", " + 
				active_high_limit_value + ", " + 
				reverse_low_limit_value + ", " + 
				reverse_high_limit_value + ", " + 
				onoff_low_limit_value + ", " + 
				onoff_high_limit_value + ", " + 
				idle_limit_value + ", " + 
				motion_duration_limit_value + ", " + 
				no_motion_duration_limit_value
				);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().sensorMotionStepSettingSet(null, (short) 0, 
				sense_type
				, active_low_limit_value, active_high_limit_value
				, reverse_low_limit_value, reverse_high_limit_value
				, onoff_low_limit_value, onoff_high_limit_value
				, idle_limit_value
				, motion_duration_limit_value
				, no_motion_duration_limit_value
			    , reliable_flags, true, group);

		return Util.PL_OK;
	}
	
	public int sensorMotionStepSettingGet(byte[] assign_mac, int unit) {
		PlLog.d(TAG, "sensorMotionStepSettingGet ");
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorMotionStepSettingGet(assign_mac, group, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorMotionStepSettingGetGroup(int group) {
		PlLog.d(TAG, "sensorMotionStepSettingGetGroup " + group);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().sensorMotionStepSettingGet(null, (short) 0, true, group);

		return Util.PL_OK;
	}
			
	/*
	 * 传感器环境光配置
	 */
	public int sensorLuxSettingSet(byte[] assign_mac, int unit,  
			 byte sense_type
			, short limit_value
			, short enable
			, byte reliable_flags) { 
		PlLog.d(TAG, "sensorLuxSettingSet " + 
				sense_type + ", " + 
				limit_value
				);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		short group = genUnitMask(unit);
		MeshFunc.getInstance().sensorLuxSettingSet(assign_mac, group, 
				sense_type
				, limit_value
				, enable
			    , reliable_flags, false, 0);

		return Util.PL_OK;
	}
	
	public int sensorLuxSettingSetGroup(int group, 
			 byte sense_type
			, short limit_value
			, short enable
			, byte reliable_flags) { 
		PlLog.d(TAG, "sensorLuxSettingSetGroup " + 
				sense_type + ", " + 
				limit_value
				);
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().sensorLuxSettingSet(null, (short) 0, 
				sense_type
				, limit_value
				, enable
			    , reliable_flags, true, group);

		return Util.PL_OK;
	}
	

}
