package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Mesh protocol APIs: below APIs realize the mesh protocol packaging,
 * the device must support the mesh protocol to use below APIs.
 */

public class MeshService extends Service{
	
	private static final String TAG;
	/**
	 * This field is public and writable. oneCmdMultiControl copies its first 4 bytes into every
	 * packet as the sender address, so it must be set before that call.
	 */
	public static byte[] own_vAddr;
	/**
	 * sceneRecall compares this as 4 bytes. A matching destMac there is replaced by
	 * broadcast_mac_addr.
	 */
	public static final byte[] broadcast_addr;
	public static final byte[] broadcast_mac_addr;
	
	/**
	 * Single calls on this list are synchronized. Iterating over it must hold the list's own lock,
	 * as with any Collections.synchronizedList.
	 */
	private List<DeviceBean> list = Collections.synchronizedList(new ArrayList<DeviceBean>());

	/**
	 * Get Sensor Lux Setting
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @return Error code in case error occurs
	 */
	public int sensorLuxSettingGet(byte[] destMac, int unitIndex){
		PlLog.d(TAG, "sensorLuxSettingGet ");
		// Every API in this class checks the join state first. If not joined, it returns
		// PL_MESH_NOT_JOINED without calling MeshFunc. PL_OK only means the MeshFunc call
		// returned, and nothing here waits for a reply from the device.
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().sensorLuxSettingGet(destMac, unitmask, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Get Time
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @return Error code in case error occurs
	 */
	public int timeGet(byte[] destMac, int unitIndex){
		PlLog.d(TAG, "timeGet ");
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().timeGet(destMac, unitmask, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Get Time (group version)
	 * @param groupId Target group id
	 * @return Error code in case error occurs
	 */
	public int timeGetGroup(int groupId){
		PlLog.d(TAG, "timeGet ");
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		// Group form: a null MAC, a zero unit mask and the group flag set address groupId. Every
		// other group method here follows the same pattern.
		MeshFunc.getInstance().timeGet(null, (short)0, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Set Time
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param calendar Date object to set
	 * @param dstType Daylight Save Time type
	 * @param dowFlag Calculate day of week by date (0 == Calculated by year, month and day or 1 == Use local day of week) 
	 * @return Error code in case error occurs
	 */
	public int timeSet(byte[] destMac, int unitIndex, Calendar calendar, byte dstType, byte dowFlag){
		// The null check comes before both the log and the join check, because calendar.toString()
		// in the log would throw on null. So a null calendar returns PL_INPUT_ERR even when the
		// mesh is not joined.
		if(calendar == null){
			return Util.PL_INPUT_ERR;
		}
		// The request is logged before the join check, so it is logged even when it is then
		// refused.
		PlLog.d(TAG, "timeSet " + calendar.toString()); 
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		// Fields are sent as Calendar reports them. MONTH is zero-based, so March is sent as 2.
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and subtracting 1 gives 0 to 6, so
		// Saturday is sent as 6. The year is narrowed to short, and a year such as 2024 fits
		// unchanged.
		MeshFunc.getInstance().timeSet(destMac, unitmask, (short) calendar.get(Calendar.YEAR),
				(byte) calendar.get(Calendar.MONTH), (byte) calendar.get(Calendar.DAY_OF_MONTH),
				(byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE),
				(byte) calendar.get(Calendar.SECOND), (byte) (calendar.get(Calendar.DAY_OF_WEEK)-1),
				dstType, dowFlag, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Time (group version)
	 * @param groupId Target group id
	 * @param calendar Date object to set
	 * @param dstType Daylight Save Time type
	 * @param weekFlag Calculate day of week by date (0 == Calculated by year, month and day or 1 == Use local day of week) 
	 * @return Error code in case error occurs
	 */
	public int timeSetGroup(int groupId, Calendar calendar, byte dstType, byte weekFlag){
		if(calendar == null){
			return Util.PL_INPUT_ERR;
		}
		PlLog.d(TAG, "timeSetGroup " + calendar.toString());
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		// This uses the same field mapping as timeSet. A null MAC and zero mask with the group
		// flag set address groupId instead of a single unit.
		MeshFunc.getInstance().timeSet(null, (short)0, (short) calendar.get(Calendar.YEAR),
				(byte) calendar.get(Calendar.MONTH), (byte) calendar.get(Calendar.DAY_OF_MONTH),
				(byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE),
				(byte) calendar.get(Calendar.SECOND), (byte) (calendar.get(Calendar.DAY_OF_WEEK)-1),
				dstType, weekFlag, true, groupId );
		return Util.PL_OK;
	}
	/**
	 * Set Time Synchronization Setting
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param enable Enable (1) or disable (0) time synchronization
	 * @param destAddress Specify destination address
	 * @param destUnitMask Specify destination unit mask
	 * @param destGroupId Group id
	 * @param checkInterval Check interval in Minutes
	 * @param tStart Start time in Minutes
	 * @param tEnd End time in Minutes
	 * @return Error code in case error occurs
	 */
	public int timeSyncSettingSet(byte[] destMac, int unitIndex, byte enable, byte destAddress,
			short destUnitMask, byte destGroupId, byte checkInterval, byte tStart, byte tEnd){
		// The minute fields are Java bytes, so only -128 to 127 can be written directly. Values up
		// to 255 must be cast, e.g. (byte)200 is -56 and carries the same 8 bits. No range check
		// is made here.
		PlLog.d(TAG, "timeSyncSettingSet ");
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().timeSyncSettingSet(destMac, unitmask,
				enable, destAddress, destUnitMask, destGroupId, checkInterval, tStart, tEnd,
				false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Time Synchronization Setting (group version)
	 * @param groupId Target group id
	 * @param enable Enable (1) or disable (0) time synchronization
	 * @param destAddress Specify destination address
	 * @param destUnitMask Specify destination unit mask
	 * @param destGroupId Group id
	 * @param checkInterval Check interval in Minutes
	 * @param tStart Start time in Minutes
	 * @param tEnd End time in Minutes
	 * @return Error code in case error occurs
	 */
	public int timeSyncSettingGroup(int groupId, byte enable, byte destAddress,
			short destUnitMask, byte destGroupId, byte checkInterval, byte tStart, byte tEnd){
		PlLog.d(TAG, "timeSyncSettingGroup " + groupId);
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		// destAddress, destUnitMask and destGroupId are payload values passed through unchanged.
		// They are separate from groupId, which addresses the message itself.
		MeshFunc.getInstance().timeSyncSettingSet(null, (short)0, enable,
				destAddress, destUnitMask, destGroupId, checkInterval, tStart, tEnd,
				true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Set Schedule On/Off
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param enable Enable (1) or disable (0) schedule on OFF function
	 * @param autoOffRemaingSec Automatically turn off the device after this time has passed
	 * @param minRemaingSec Turn off the device after this time has passed if no motion is detected
	 * @return Error code in case error occurs
	 */
	public int scheduleOnoff(byte[] destMac, int unitIndex, byte enable, byte autoOffRemaingSec, 
							byte minRemaingSec){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().scheduleOnoff(destMac, unitmask, enable,
				autoOffRemaingSec, minRemaingSec, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Schedule On/Off (group version)
	 * @param groupId Target group id
	 * @param enable Enable (1) or disable (0) schedule on OFF function
	 * @param autoOffRemaingSec Automatically turn off the device after this time has passed
	 * @param minRemaingSec Turn off the device after this time has passed if no motion is detected
	 * @return Error code in case error occurs
	 */
	public int scheduleOnoffGroup(int groupId, byte enable, byte autoOffRemaingSec, 
							byte minRemaingSec){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().scheduleOnoff(null, (short)0, enable,
				autoOffRemaingSec, minRemaingSec, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Set Schedule
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param index Schedule index
	 * @param enable Enable (1) or disable (0) the schedule
	 * @param hour Strating hour (0-23)
	 * @param minute Starting minute, jumps in 10 min steps (0-59)
	 * @param itemType Schedule item type 0 = 12NC fixed value, 1 = lux level
	 * @param item Schedule item value, if item type is 12NC, this byte represents the fixed dimming level (0-3). Lux level stands for desired Lux level the device should achieve
	 * @param weekdaySelection Weekday selection in bits 
	 * @param data Schedule data
	 * @param holiday Executed on holiday 
	 * @param months Active in these months during the year
	 * @param astro Time parameters
	 * @param scheduleApply Reuse planned settings by applying new schedule
	 * @return Error code in case error occurs
	 */
	public int scheduleSet(byte[] destMac, int unitIndex, byte index, byte enable,
			byte hour, byte minute, byte itemType, byte item, byte weekdaySelection,
			byte[] data, byte holiday, byte months, byte astro, byte scheduleApply){
		// hour, minute, item and data are not range-checked here and go to MeshFunc as given. The
		// documented hour range of 0 to 23 and the 10-minute steps are left to the caller.
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().scheduleSet(destMac, unitmask, index, enable, hour, minute,
				itemType, item, weekdaySelection, data, holiday, months, astro, scheduleApply, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Schedule (group version)
	 * @param groupId Target group id
	 * @param index Schedule index
	 * @param enable Enable (1) or disable (0) the schedule
	 * @param hour Strating hour (0-23)
	 * @param minute Starting minute, jumps in 10 min steps (0-59)
	 * @param itemType Schedule item type 0 = 12NC fixed value, 1 = lux level
	 * @param item Schedule item value, if item type is 12NC, this byte represents the fixed dimming level (0-3). Lux level stands for desired Lux level the device should achieve
	 * @param weekdaySelection Weekday selection in bits 
	 * @param data Schedule data
	 * @param holiday Executed on holiday 
	 * @param months Active in these months during the year
	 * @param astro Time parameters
	 * @param scheduleApply Reuse planned settings by applying new schedule
	 * @return Error code in case error occurs
	 */
	public int scheduleSetGroup(int groupId, byte index, byte enable,
			byte hour, byte minute, byte itemType, byte item, byte weekdaySelection,
			 byte[] data, byte holiday, byte months, byte astro, byte scheduleApply){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().scheduleSet(null, (short)0, index, enable,
				hour, minute, itemType, item, weekdaySelection,
				data, holiday, months, astro, scheduleApply, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Delete Schedule
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param index Schedule index
	 * @param scheduleApply Reuse planned settings by applying new schedule
	 * @return Error code in case error occurs
	 */
	public int scheduleDel(byte[] destMac, int unitIndex, byte index, byte scheduleApply){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().scheduleDel(destMac, unitmask, index, scheduleApply, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Delete Schedule
	 * @param groupId Target group id
	 * @param index Schedule index
	 * @param scheduleApply Reuse planned settings by applying new schedule
	 * @return Error code in case error occurs
	 */
	public int scheduleDelGroup(int groupId, byte index, byte scheduleApply){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().scheduleDel(null, (short)0, index, scheduleApply, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Request Schedule
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @return Error code in case error occurs
	 */
	public int scheduleGet(byte[] destMac, int unitIndex){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().scheduleGet(destMac, unitmask, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Request Schedule (Group version)
	 * @param groupId Target group id
	 * @return Error code in case error occurs
	 */
	public int scheduleGetGroup(int groupId){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().scheduleGet(null, (short)0, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Set Astro Clock
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param enable Enable (1) or disable (0) Astro clock function
	 * @param clockMode 0 = Sunset Clock, 1 = Sunrise Clock, 2 = Dawn/dusk clock 3 = Civil clock 4 = Nautical clock 5 = Astronomical clock 6 = Custom clock
	 * @param autoSelect Automatic clock selection
	 * @param latitude Latitude
	 * @param longitude Longitude
	 * @param clockNo Clock Number (Custom clock only) [5..9] = custom clock
	 * @param timeZone A time zone of Astro clock
	 * @return Error code in case error occurs
	 */
	public int astroSet( byte[] destMac, int unitIndex, boolean enable, byte clockMode,
			byte autoSelect, float latitude, float longitude, byte clockNo, byte timeZone ){
		// latitude and longitude are passed on as floats, with no range check here.
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().astroSet(destMac, unitmask, enable,
				clockMode, autoSelect, latitude, longitude, clockNo, timeZone, 
				false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Astro Clock (Group version)
	 * @param groupId Target group id
	 * @param enable Enable (1) or disable (0) Astro clock function
	 * @param clockMode 0 = Sunset Clock, 1 = Sunrise Clock, 2 = Dawn/dusk clock 3 = Civil clock 4 = Nautical clock 5 = Astronomical clock 6 = Custom clock
	 * @param autoSelect Automatic clock selection
	 * @param latitude Latitude
	 * @param longitude Longitude
	 * @param clockNo Clock Number (Custom clock only) [5..9] = custom clock
	 * @param timeZone A time zone of Astro clock
	 * @return Error code in case error occurs
	 */
	public int astroSetGroup( int groupId, boolean enable, byte clockMode, byte autoSelect,
			float latitude, float longitude, byte clockNo, byte timeZone ){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().astroSet(null, (short)0, enable,
				clockMode, autoSelect, latitude, longitude, clockNo, timeZone, 
				true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Request Astro Clock
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @return Error code in case error occurs
	 */
	public int astroGet(byte[] destMac, int unitIndex){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().astroGet(destMac, unitmask, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Register Astro Clock
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param list Clock data list
	 * @param order Operation, supported 0 = No operation(only used with new format), 1 = Delete all clocks, and (if available) bring back factory settings, 2 = Delete single clock, 
	 * 3 = Add/Update single clock(s)
	 * Note that single operations (2 and 3) only allows one clock at a time.
	 * @return Error code in case error occurs
	 */
	public int astroRegSet(byte[] destMac, int unitIndex,
			List<DeviceBean.AstroClock> list, byte order){
		// The one-clock limit for orders 2 and 3 is not checked here. The list goes to MeshFunc as
		// given, whatever its size.
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().astroRegSet(destMac, unitmask,
				list, order, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Register Astro Clock ( Group version)
	 * @param groupId Target group id
	 * @param list Clock data list
	 * @param order Operation, supported 0 = No operation(only used with new format), 1 = Delete all clocks, and (if available) bring back factory settings, 2 = Delete single clock, 
	 * 3 = Add/Update single clock(s)
	 * Note that single operations (2 and 3) only allows one clock at a time.
	 * @return Error code in case error occurs
	 */
	public int astroRegSetGroup(int groupId, List<DeviceBean.AstroClock> list,
				byte order){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().astroRegSet(null, (short)0, list,
				order, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Request Astro Clock
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param clockNo Clock number
	 * @return Error code in case error occurs
	 */
	public int astroRegGet(byte[] destMac, int unitIndex, byte clockNo){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().astroRegGet(destMac, unitmask, clockNo, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Dynamic Efficiency
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param enable Enable (1) or disable (0) dynamic efficiency function
	 * @param stepSize Number of steps to regain original value
	 * @param stepFreq Time between steps
	 * @param addrRefType Address Ref type 0x0 0b00 => RTC/software device, 0x1 0b01 => Lux/software device, 0x2 0b10 => RTC/Real device, 0x3 0b11 => Lux/Real device
	 * @param effRefVal Efficiency reference value
	 * @param dimRefVal Start dimming reference value
	 * @param dimDownVal End dimming reference value
	 * @param dimUpVal End dimming reference value
	 * @param recoveryVal End dimming reference value
	 * @param addrRefAddr Ref address, note that effRefAddr must equal dimRefAddr
	 * @return Error code in case error occurs
	 */
	public int dynamicSet( byte[] destMac, int unitIndex, boolean enable, byte stepSize,
				byte stepFreq, int addrRefType, int effRefVal, int dimRefVal, int dimDownVal,
				int dimUpVal, int recoveryVal, byte addrRefAddr ){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		// Logging happens only after the join check passes, so a refused call leaves no log line
		// here, unlike timeSet.
		PlLog.d(TAG, "dynamic set " + stepSize + ", " + stepFreq + ", " + addrRefType
				+ ", " + effRefVal + ", " + dimRefVal + ", " + dimDownVal + ", " + dimUpVal
				+ ", " + recoveryVal);
		
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().dynamicSet(destMac, unitmask, enable, stepSize, stepFreq,
				addrRefType, effRefVal, dimRefVal, dimDownVal, dimUpVal, recoveryVal,
				addrRefAddr, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Dynamic Efficiency ( Group version)
	 * @param groupId Target group id
	 * @param enable Enable (1) or disable (0) dynamic efficiency function
	 * @param stepSize Number of steps to regain original value
	 * @param stepFreq Time between steps
	 * @param addrRefType Address Ref type 0x0 0b00 => RTC/software device, 0x1 0b01 => Lux/software device, 0x2 0b10 => RTC/Real device, 0x3 0b11 => Lux/Real device
	 * @param effRefVal Efficiency reference value
	 * @param dimRefVal Start dimming reference value
	 * @param dimDownVal End dimming reference value
	 * @param dimUpVal End dimming reference value
	 * @param recoveryVal End dimming reference value
	 * @param addrRefAddr Ref address, note that effRefAddr must equal dimRefAddr
	 * @return Error code in case error occurs
	 */
	public int dynamicSetGroup( int groupId, boolean enable, byte stepSize,
			byte stepFreq, int addrRefType, int effRefVal, int dimRefVal, int dimDownVal,
			int dimUpVal, int recoveryVal, byte addrRefAddr ){

		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		
		MeshFunc.getInstance().dynamicSet(null, (short)0, enable, stepSize, stepFreq,
				addrRefType, effRefVal, dimRefVal, dimDownVal, dimUpVal, recoveryVal,
				addrRefAddr, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Request Dynamic Efficiency
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @return Error code in case error occurs
	 */
	public int dynamicGet(byte[] destMac, int unitIndex){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().dynamicGet(destMac, unitmask, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Dynamic Efficiency Fast
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param addrRefType Address Ref type 0x0 0b00 => RTC/software device, 0x1 0b01 => Lux/software device, 0x2 0b10 => RTC/Real device, 0x3 0b11 => Lux/Real device
	 * @param addrRefAddr Ref address, note that effRefAddr must equal dimRefAddr
	 * @return Error code in case error occurs
	 */
	public int dynamicFastSet( byte[] destMac, int unitIndex, byte addrRefType, byte addrRefAddr ){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().dynamicFastSet(destMac, unitmask, addrRefType, addrRefAddr,
				false, 0 );
		return Util.PL_OK;
	}
	/**
	 * Set Dynamic Efficiency Fast (Group version)
	 * @param groupId Target group id
	 * @param addrRefType Address Ref type 0x0 0b00 => RTC/software device, 0x1 0b01 => Lux/software device, 0x2 0b10 => RTC/Real device, 0x3 0b11 => Lux/Real device
	 * @param addrRefAddr Ref address, note that effRefAddr must equal dimRefAddr
	 * @return Error code in case error occurs
	 */
	public int dynamicFastSetGroup( int groupId, byte addrRefType, byte addrRefAddr ){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().dynamicFastSet(null, (short)0, addrRefType, addrRefAddr,
				true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Register Dynamic Day/Night Mode settings
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param dayDim Day time dimming level (1% Min ~ 100% Max )
	 * @param nightDim Night time dimming level (1% Min ~ 100% Max )
	 * @param switchOnHour Hour of night function activation (0 ~ 23)
	 * @param switchOnMin Minute of night function activation (10 min steps) (0 ~ 50)
	 * @param switchOffHour Hour of night function deactivation (0 ~ 23)
	 * @param switchOffMin Minute of night function deactivation (10 min steps) (0 ~ 50)
	 * @param addrRefType Address Ref type 0x0 0b00 => RTC/software device, 0x1 0b01 => Lux/software device, 0x2 0b10 => RTC/Real device, 0x3 0b11 => Lux/Real device
	 * @return Error code in case error occurs
	 */
	public int dynamicDayNightSet( byte[] destMac, int unitIndex, int dayDim, int nightDim,
			int switchOnHour, int switchOnMin, int switchOffHour, int switchOffMin,
			byte addrRefType ){
		// The documented ranges are not checked here. These are dimming levels of 1 to 100
		// percent, hours 0 to 23 and minutes 0 to 50 in steps of 10. The values pass through as
		// ints.
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		PlLog.d(TAG, "dynamicDayNightSet " + dayDim + ", " + nightDim
				+ ", " + switchOnHour + ", " + switchOnMin + ", "
				+ switchOffHour + ", " + switchOffMin );
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().dynamicDayNightSet(destMac, unitmask, dayDim,
				nightDim, switchOnHour, switchOnMin, switchOffHour, switchOffMin,
				addrRefType, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Register Dynamic Day/Night Mode settings (Group version)
	 * @param groupId Target group id
	 * @param dayDim Day time dimming level (1% Min ~ 100% Max )
	 * @param nightDim Night time dimming level (1% Min ~ 100% Max )
	 * @param switchOnHour Hour of night function activation (0 ~ 23)
	 * @param switchOnMin Minute of night function activation (10 min steps) (0 ~ 50)
	 * @param switchOffHour Hour of night function deactivation (0 ~ 23)
	 * @param switchOffMin Minute of night function deactivation (10 min steps) (0 ~ 50)
	 * @param addrRefType Address Ref type 0x0 0b00 => RTC/software device, 0x1 0b01 => Lux/software device, 0x2 0b10 => RTC/Real device, 0x3 0b11 => Lux/Real device
	 * @return Error code in case error occurs
	 */
	public int dynamicDayNightSetGroup( int groupId, int dayDim, int nightDim,
			int switchOnHour, int switchOnMin, int switchOffHour, int switchOffMin,
			byte addrRefType ){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().dynamicDayNightSet(null, (short)0, dayDim,
				nightDim, switchOnHour, switchOnMin, switchOffHour, switchOffMin,
				addrRefType, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Request Dynamic Day/Night Mode settings
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @return Error code in case error occurs
	 */
	public int dynamicDayNightGet(byte[] destMac, int unitIndex){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().dynamicDayNightGet(destMac, unitmask, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Client Control Target
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param targetIndex Target index
	 * @param macAddr Target Device where to send data
	 * @param counterpartId Counterpart ID
	 * @return Error code in case error occurs
	 */
	public int clientControlTargetSet(byte[] destMac, int unitIndex, byte targetIndex, byte[] macAddr, byte counterpartId){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		// macAddr is passed on without a null or length check.
		MeshFunc.getInstance().clientControlTargetSet(destMac, unitmask, targetIndex, macAddr, counterpartId, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Set Client Control Target. ( Group version)
	 * @param groupId Target group id
	 * @param targetIndex Target index
	 * @param macAddr Target Device where to send data
	 * @param counterpartId Counterpart ID
	 * @return Error code in case error occurs
	 */
	public int clientControlTargetSetGroup(int groupId, byte targetIndex, byte[] macAddr, byte counterpartId){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().clientControlTargetSet(null, (short)0, targetIndex, macAddr, counterpartId, true, groupId);
		return Util.PL_OK;
	}
	/**
	 * Request Client Control Target
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @return Error code in case error occurs
	 */
	public int clientControlTargetGet(byte[] destMac, int unitIndex){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitmask = genUnitMask(unitIndex);
		MeshFunc.getInstance().clientControlTargetGet(destMac, unitmask, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Request OnOff Value
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @return Error code in case error occurs
	 */
	public int onoffGet(byte[] destMac, int unitIndex){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		short unitNum = genUnitMask(unitIndex);
		MeshFunc.getInstance().onoffGet(destMac, unitNum, false, 0);
		return Util.PL_OK;
	}
	/**
	 * Demand Scene. This feature supersedes the use of the Send Scene command as it is addressed to a single device
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param onoff Specify the desired light status instead of ﬁxed to ON: when using 0, light will be turned off. Let Scene to be recalled ignore the provided onoff or just provided as 0
	 * @param transTime100ms transTime represents the time interval the light shall take to dim from the current level unto the level inside the scene in 1/10 seconds In the case where Auto mode is used, the time is automatically calculated based on the dimming level Transtime field shall be set to 0 if unused
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds
	 * @param auto Auto mode: based on this, the device will perform based on automated control.
	 * @param classType Options for custom devices which might contain multiple light outputs.
	 * @return Error code in case error occurs
	 */
	public int onoffSet( byte[] destMac, int unitIndex, boolean onoff, int transTime100ms,
			int delay100ms, byte classType, boolean auto, byte[] extra ){
		PlLog.d(TAG, "onoffSet " + onoff + ", unitIndex " + unitIndex + ", auto " + auto + ", " + (extra==null? 0 : extra.length) );
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		int unitNum = genUnitMaskSupportUnits(unitIndex);
		// The boolean is sent as a byte, 1 for on and 0 for off.
		MeshFunc.getInstance().onoffSet(destMac, unitNum, onoff?(byte)1:(byte)0,
				transTime100ms, delay100ms, classType, auto, false, null, extra );
		return Util.PL_OK;
	}
	/**
	 * Demand Scene. This feature supersedes the use of the Send Scene command as it is addressed to a single device
	 * @param groupId Target group id
	 * @param onoff Specify the desired light status instead of ﬁxed to ON: when using 0, light will be turned off. Let Scene to be recalled ignore the provided onoff or just provided as 0
	 * @param transTime100ms transTime represents the time interval the light shall take to dim from the current level unto the level inside the scene in 1/10 seconds In the case where Auto mode is used, the time is automatically calculated based on the dimming level Transtime field shall be set to 0 if unused
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds
	 * @param classType Options for custom devices which might contain multiple light outputs.
	 * @param auto Auto mode: based on this, the device will perform based on automated control.
	 * @return Error code in case error occurs
	 */
	public int onoffSetGroup( int groupId, boolean onoff, int transTime100ms,
			int delay100ms, byte classType, boolean auto, byte[] extra ){
		PlLog.d(TAG, "onoffSetGroup  " + groupId + ", " + onoff + ", auto " + auto);

		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		
		// In group mode the MeshFunc onoffSet takes a list of group ids, so the single groupId is
		// wrapped in a one-element list. The single-device variant passes null here instead.
		List<Integer> groupList = new ArrayList<Integer>();
		groupList.add(groupId);
		
		MeshFunc.getInstance().onoffSet(null, 0, onoff?(byte)1:(byte)0,
				transTime100ms, delay100ms, classType, auto, true, groupList, extra);
		return Util.PL_OK;
	}
	/**
	 * Demand Scene. This feature supersedes the use of the Send Scene command as it is addressed to a single device
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param onoff Specify the desired light status instead of ﬁxed to ON: when using 0, light will be turned off. Let Scene to be recalled ignore the provided onoff or just provided as 0
	 * @param transTime100ms transTime represents the time interval the light shall take to dim from the current level unto the level inside the scene in 1/10 seconds. In the case where Auto mode is used, the time is automatically calculated based on the dimming level. Transtime field shall be set to 0 if unused.
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds.
	 * @param recallmode Specify the scene category to allow devices know the purpose of the scene. 0 = no specific category 1 = wakeup scene 2 = sun-down scene 3 = trigger scene 4 = EnergyFree scene 5 = leaving scene
	 * @param auto Auto mode: based on this, the device will perform based on automated control.
	 * @return Error code in case error occurs
	 */
	public int onoffSetWithAppearance( byte[] destMac, int unitIndex, boolean onoff, int transTime100ms,
			int delay100ms, int reserved, byte recallmode, boolean auto, byte[] extra ){
		PlLog.d(TAG, "onoffSet " + onoff + ", unitIndex " + unitIndex + ", auto " + auto + ", " + (extra==null? 0 : extra.length) );
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		int unitNum = genUnitMaskSupportUnits(unitIndex);
		MeshFunc.getInstance().onoffSetWithAppearance(destMac, unitNum, onoff?(byte)1:(byte)0,
				transTime100ms, delay100ms, reserved, recallmode, auto, false, 0, extra );
		return Util.PL_OK;
	}
	/**
	 * Demand Scene. This feature supersedes the use of the Send Scene command as it is addressed to a single device
	 * @param groupId Target group id
	 * @param onoff Specify the desired light status instead of ﬁxed to ON: when using 0, light will be turned off. Let Scene to be recalled ignore the provided onoff or just provided as 0
	 * @param transTime100ms transTime represents the time interval the light shall take to dim from the current level unto the level inside the scene in 1/10 seconds. In the case where Auto mode is used, the time is automatically calculated based on the dimming level. Transtime field shall be set to 0 if unused.
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds.
	 * @param recallmode Specify the scene category to allow devices know the purpose of the scene. 0 = no specific category 1 = wakeup scene 2 = sun-down scene 3 = trigger scene 4 = EnergyFree scene 5 = leaving scene
	 * @param auto Auto mode: based on this, the device will perform based on automated control.
	 * @return Error code in case error occurs
	 */
	public int onoffSetWithAppearanceGroup( int groupId, boolean onoff, int transTime100ms,
			int delay100ms, int reserved, byte recallmode, boolean auto, byte[] extra ){
		PlLog.d(TAG, "onoffSetGroup " + onoff + ", " + groupId + ", auto " + auto + ", " + (extra==null?0:extra.length));

		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		
		// Unlike onoffSetGroup, this call takes groupId directly rather than a list.
		MeshFunc.getInstance().onoffSetWithAppearance(null, 0, onoff?(byte)1:(byte)0,
				transTime100ms, delay100ms, reserved, recallmode, auto, true, groupId, extra);
		return Util.PL_OK;
	}
	/**
	 * Set Level. This message is used to change a device to a specified dimming state. Newer defined value for level parameter.
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param level Level for current level
	 * @param transTime100ms Time interval to reach desired dimming level
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds
	 * @param category Specify the scene category to allow devices know the purpose of the scene. 0 = no specific category 1 = wakeup scene 2 = sun-down scene 3 = trigger scene 4 = EnergyFree scene 5 = leaving scene
	 * @return Error code in case error occurs
	 */
	public int levelSet( byte[] destMac, int unitIndex, short level, int transTime100ms, int delay100ms,
			byte category, byte[] extra ){
		// level carries a 16-bit value in a short, and the mask logs it unsigned. Values above
		// 32767 must be passed as negative shorts, e.g. 0xFFFF is passed as -1 and logged as
		// 65535.
		PlLog.d(TAG, "levelSet " + (0xffff & level) + ", " + transTime100ms );
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		int unitNum = genUnitMaskSupportUnits(unitIndex);
		MeshFunc.getInstance().levelSet(destMac, unitNum, level,
				transTime100ms, delay100ms, category, false, 0, extra);
		return Util.PL_OK;
	}
	/**
	 * Set Level. This message is used to change a device to a specified dimming state. Newer defined value for level parameter.
	 * @param groupId Target group id
	 * @param level Level for current level
	 * @param transTime100ms Time interval to reach desired dimming level
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds
	 * @param category Specify the scene category to allow devices know the purpose of the scene. 0 = no specific category 1 = wakeup scene 2 = sun-down scene 3 = trigger scene 4 = EnergyFree scene 5 = leaving scene
	 * @return Error code in case error occurs
	 */
	public int levelSetGroup( int groupId, short level, int transTime100ms, int delay100ms,
			byte category, byte[] extra ){
		// The same unsigned view of level is logged as in levelSet. The value itself is passed on
		// as the signed short.
		PlLog.d(TAG, "levelSetGroup " + groupId + ", " + (0xffff & level));
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().levelSet(null, 0, level, transTime100ms,
				delay100ms, category, true, groupId,extra);
		return Util.PL_OK;
	}
	/**
	 * Set Level. This message is used to change a device to a specified dimming state. Newer defined value for level parameter.
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param level Level for current level
	 * @param transTime100ms Time interval to reach desired dimming level
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds
	 * @param recallmode Specify the scene category to allow devices know the purpose of the scene. 0 = no specific category 1 = wakeup scene 2 = sun-down scene 3 = trigger scene 4 = EnergyFree scene 5 = leaving scene.
	 * @return Error code in case error occurs
	 */
	public int levelSetWithAppearance( byte[] destMac, int unitIndex, short level, int transTime100ms, int delay100ms,
			int reserved, byte recallmode, byte[] extra ){
		PlLog.d(TAG, "levelSet " + (0xffff & level) + ", " + transTime100ms );
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		int unitNum = genUnitMaskSupportUnits(unitIndex);
		MeshFunc.getInstance().levelSetWithAppearance(destMac, unitNum, level,
				transTime100ms, delay100ms, reserved, recallmode, false, 0, extra);
		return Util.PL_OK;
	}

	/**
	 * Set Level. This message is used to change a device to a specified dimming state. Newer defined value for level parameter.
	 * @param groupId Target group id
	 * @param level Level for current level
	 * @param transTime100ms Time interval to reach desired dimming level
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds
	 * @param recallmode Specify the scene category to allow devices know the purpose of the scene. 0 = no specific category 1 = wakeup scene 2 = sun-down scene 3 = trigger scene 4 = EnergyFree scene 5 = leaving scene.
	 * @return Error code in case error occurs
	 */
	public int levelSetWithAppearanceGroup( int groupId, short level, int transTime100ms, int delay100ms,
			int reserved, byte recallmode, byte[] extra ){
		PlLog.d(TAG, "levelSetGroup " + groupId + ", " + (0xffff & level));
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().levelSetWithAppearance(null, 0, level, transTime100ms,
				delay100ms, reserved, recallmode, true, groupId, extra);
		return Util.PL_OK;
	}

	/**
	 * Demand Scene. This feature supersedes the use of the Send Scene command as it is addressed to a single device.
	 * @param destMac Target mac address
	 * @param unitIndex Unit number starts from 1
	 * @param trans100ms transTime represents the time interval the light shall take to dim from the current level unto the level inside the scene in 1/10 seconds In the case where Auto mode is used, the time is automatically calculated based on the dimming level Transtime field shall be set to 0 if unused.
	 * @param delay100ms Time to start the commands after start command has been received, 1/10 seconds
	 * @param classType Options for custom devices which might contain multiple light outputs.
	 * @param onoff Specify the desired light status instead of ﬁxed to ON: when using 0, light will be turned off. Let Scene to be recalled ignore the provided onoff or just provided as 0
	 * @return Error code in case error occurs
	 */
	public int sceneRecall( byte[] destMac, int unitIndex, int trans100ms, int delay100ms,
			int uAddr, byte classType, boolean onoff, byte[] extra ){
		if(!isAbleToSendData()){
			return Util.PL_MESH_NOT_JOINED;
		}
		// sceneRecall builds its mask with the short genUnitMask, as onoffGet does. onoffSet and
		// the level APIs use the int from genUnitMaskSupportUnits instead.
		short unitNum = genUnitMask(unitIndex);
		// Only a 4-byte destMac equal to broadcast_addr is swapped for broadcast_mac_addr. Every
		// other destMac, including null or other lengths, is passed on unchanged. The null and
		// length checks come first, so a null or shorter array never reaches the comparison.
		if(destMac != null && 4 == destMac.length && Util.byte_equal(destMac, broadcast_addr, 0, 4)){
			// The broadcast case still goes through the single-target path, flag false and null
			// group list, only with the substituted address.
			MeshFunc.getInstance().sceneRecall(broadcast_mac_addr, unitNum, trans100ms,
					delay100ms, uAddr, onoff, classType, false, null, extra);
		}else{
			MeshFunc.getInstance().sceneRecall(destMac, unitNum, trans100ms,
					delay100ms, uAddr, onoff, classType, false, null, extra);
		}

		return Util.PL_OK;
	}
	
	/**
	 * One Command contains multi commands
	 * @param cmds Commands
	 * @return Error code in case error occurs
	 */
	public int oneCmdMultiControl(byte[] cmds){
		// The packet buffer holds MAX_CMD_LEN * 3 = 207 bytes. The first 9 are header, so cmds may
		// be at most 198 bytes. A longer array makes the arraycopy below throw
		// IndexOutOfBoundsException before anything is sent.
		int MAX_CMD_LEN = 69;
		// A null cmds array is turned away here with PL_MESH_NOT_JOINED. Nothing is sent and
		// nothing is fed to the local handler.
		if(!isAbleToSendData() || cmds == null){
			return Util.PL_MESH_NOT_JOINED;
		}
		byte[] tmp = new byte[MAX_CMD_LEN*3];
		// Bytes 0 to 4 are a fixed header, written the same way on every call. The sender address
		// follows at offsets 5 to 8, and the commands start at offset 9.
		tmp[0] = 3;
		tmp[1] = 7;
		tmp[2] = 0;
		tmp[3] = 0;
		tmp[4] = 1;
		// own_vAddr must be set and hold at least 4 bytes, and only its first 4 bytes are copied.
		// A null value throws here, after the join check has passed.
		System.arraycopy(own_vAddr, 0, tmp, 5, 4);
		
		// The commands are copied as given, with no parsing or splitting. cmds.length alone
		// decides how much of the buffer is used.
		System.arraycopy(cmds, 0, tmp, 9, cmds.length);
		
		// This is the length actually used in the 207-byte buffer. For example, 12 bytes of
		// commands give 9 + 12 = 21, and the bytes after that stay zero. The largest possible
		// value, 207, fits in the short cast below.
		int dataLen = 9 + cmds.length;
		API_send_profile_data(broadcast_addr, tmp, (short)dataLen, (byte)32);
		
		// Feed the same packet to the local handler, prefixed with a 6-byte header area
		byte[] assist = new byte[MAX_CMD_LEN*3 + 6];
		// assist is 6 bytes larger than tmp, so copying dataLen bytes at offset 6 always fits
		// whenever the first copy fit. Bytes 0 to 5 stay zero.
		System.arraycopy(tmp, 0, assist, 6, dataLen);
		
		// The length given includes the 6-byte prefix. With 12 bytes of commands this is 21 + 6 =
		// 27.
		MeshFunc.getInstance().funcDataHandler((byte) 0x00, assist, (short)(dataLen + 6), false);
		return Util.PL_OK;
	}
}
