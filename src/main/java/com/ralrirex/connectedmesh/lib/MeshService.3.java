package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.util.Log;

import com.ralrirex.connectedmesh.lib.central.PlMeshCentral;
import com.ralrirex.connectedmesh.lib.peripheral.PlMeshPeripheral;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.FingerPrint;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeshService extends Service {
	private static final String TAG;

	private BluetoothManager mBluetoothManager;
	public String btMac;

	public static boolean connection_st;
	public static byte[] own_vAddr;
	public static long startTime;
	public static String test_func;
	public static boolean g_is_add_device;

	public static int join_state;
	public static int join_mode;

	public static final byte[] broadcast_addr;
	public static byte[] homeid;
	public boolean g_central_joined = false;

	private List<DeviceBean> list = Collections.synchronizedList(new ArrayList<DeviceBean>());
	public static int device_num;

	public static final byte[] exit_cmd;

	public MeshCallback mCallback;

	//fingerprint
	public int getFingerPrintState = 0;

	//transition
	private boolean dataTransmitByBLE = true;

	public List<Byte> type_list = new ArrayList<Byte>();

	public Handler mHandler = new Handler();

	//Rejoin
	Runnable runable_rejoin = new Runnable() {
		public void run() {
			API_central_join_mesh();
		}
	};

	Runnable runable_peripheral_rejoin = new Runnable() {
		@Override
		public void run() {
			API_peripheral_join_mesh();
		}
	};

	Runnable runableGetSyncTime = new Runnable() {
		public void run() {
			// Checked when the runnable fires, since the connection may have dropped after it was
			// posted.
			if (connection_st)
				apiGetSyncTime();
		}
	};

	public int API_peripheral_join_mesh() {
		PlLog.w(TAG, "API_peripheral_join_mesh " + MeshService.connection_st);
		g_is_add_device = false;
		if (!connection_st)
		{
			PlMeshPeripheral.getInstance().printConnected(mBluetoothManager);

			if (mCallback != null)
				mCallback.onMeshStatusChanged(13, "");

			PlMeshPeripheral.getInstance().init();

			join_mode = 1;
			// Advertised payload is homeid in bytes 0..3, then the 6 bytes parsed from btMac in
			// bytes 4..9. homeid needs at least 4 bytes and btMac must parse to at least 6.
			byte[] data = new byte[10];
			System.arraycopy(homeid, 0, data, 0, 4);		// homeid
			byte[] bt_addr = Util.hexStringToBytes(btMac);
			System.arraycopy(bt_addr, 0, data, 4, 6);		// bt_addr

			// The running advertisement is stopped and given 100 ms before the new one starts.
			MeshCommon.getInstance().stopAdvertise();
			Util.sleep(100);
			MeshCommon.getInstance().startIBeaconAdvertise(data, (byte) 0x05);

			if (mCallback != null)
				mCallback.onMeshStatusChanged(11, "");

			getInstance();
			PlLog.d(TAG, "API_peripheral_join_mesh: " + MeshService.join_state);
			getFingerPrintState = 0;

			return Util.PL_OK;
		}
		else
		{
			PlLog.d(TAG, "API_peripheral_join_mesh fail, connected");
			return Util.PL_BT_ALREADY_CONNECTED;
		}
	}

	public void API_peripheral_rejoin_mesh(){
		PlLog.w(TAG,"API_peripheral_rejoin_mesh");

		// Dropping any queued rejoin first leaves at most one pending. When connected, the exit
		// runs now and the join 300 ms later; otherwise the join runs at once.
		mHandler.removeCallbacks(runable_peripheral_rejoin);
		if (connection_st) {
			libExitMesh();
			mHandler.postDelayed(runable_peripheral_rejoin, 300);
		}
		else
			API_peripheral_join_mesh();
	}

	public void API_rejoin_mesh() {
		PlLog.w(TAG,"API_rejoin_mesh");
		// The exit always runs first. The central join is queued 300 ms later, and any earlier
		// queued rejoin is replaced.
		libExitMesh();
		mHandler.removeCallbacks(runable_rejoin);
		mHandler.postDelayed(runable_rejoin, 300);
	}

	public int API_join_mesh() {
		int rsp = Util.PL_OK;
		PlLog.w(TAG,"API_join_mesh " + MeshService.connection_st);
		g_is_add_device = false;
		if (!connection_st) {
			int central_join_timeout = 3000;
			// A central that has joined before waits 8000 ms instead of 3000 ms before the join
			// timeout runs.
			if (g_central_joined)
			{
				central_join_timeout = 8000;
			}
			PlLog.d(TAG,"API_join_mesh " + central_join_timeout);
			join_state = 1;

			if (mCallback != null)
				mCallback.onMeshStatusChanged(0, "");

			API_scan_connectable_dev(true);

			// Removing first keeps a single pending timeout when join is called again.
			mHandler.removeCallbacks(runable_central_join_timeout);
			mHandler.postDelayed(runable_central_join_timeout, central_join_timeout);
		} else {
			rsp = Util.PL_BT_ALREADY_CONNECTED;
			PlLog.e(TAG,"API_join_mesh fail, connected");
		}
		return rsp;
	}

	public void libExitMesh() {
		mHandler.removeCallbacks(runable_rejoin);
		mHandler.removeCallbacks(runableGetSyncTime);
		// join_mode 1 exits as peripheral and 0 as central. Any other value skips both, but
		// scanning still stops and device_num is still reset.
		if(1 == join_mode) {

			PlMeshPeripheral.getInstance().peripheralAppConnectionStatus = 1;
			API_exit_cmd();
			PlLog.d(TAG, "API_exit_mesh peripheral");

		} else if (join_mode == 0) {

			PlLog.d(TAG, "API_exit_mesh central");
			join_state = 0;
			PlMeshCentral.getInstance().disconnect();
		}
		PlMeshCentral.getInstance().plMeshScan(false, 0);
		device_num = 0;
	}

	public void API_exit_mesh() {
		PlLog.w(TAG,"API_exit_mesh ");

		//save fingerprint status
		FingerPrint.getInstance().saveStatus();
		libExitMesh();
	}

	public void stopRunableShareHomeid() {
		MeshCommon.getInstance().stopAdvertise();
		mHandler.removeCallbacks(runableShareHomeid);
	}

	public void API_adv_homeid(byte[] homeid, byte[] vaddr) {
		// Payload: 0xF0 0xFA, homeid in 2..5, vaddr in 6..9, and 1 in the last byte (index 10).
		// Both arrays need at least 4 bytes. The homeid parameter hides the static field of the
		// same name.
		byte[] payload = new byte[11];
		payload[0] = (byte) 0xF0;
		payload[1] = (byte) 0xFA;
		System.arraycopy(homeid, 0, payload, 2, 4);
		System.arraycopy(vaddr, 0, payload, 6, 4);
		payload[payload.length-1] = 1;
		MeshCommon.getInstance().startIBeaconAdvertise(payload, (byte) 12);
		scanShareHomeIdResult(true, false);

		// Re-posting replaces any pending share runnable, so it runs once, 5000 ms after the
		// latest call.
		mHandler.removeCallbacks(runableShareHomeid);
		mHandler.postDelayed(runableShareHomeid, 5000);

		PlLog.d(TAG,"adv homeid: " + Util.byte2HexStr(payload));
	}

	public void API_exit_cmd(){
		MeshCommon.getInstance().stopAdvertise();
		//peripheral send exit to the controlled central
		for(int i = 0;i < PlMeshPeripheral.MeshBackupDevList.size();i++)
		{
			PlMeshPeripheral.getInstance().sendBtData(exit_cmd, PlMeshPeripheral.MeshBackupDevList.get(i).device);
			Log.d(TAG, "exit back" + PlMeshPeripheral.MeshBackupDevList.get(i).device.getAddress());
		}

		PlMeshPeripheral.getInstance().sendBtData(exit_cmd);
		device_num = 0;
	}

	public void resetDevice(byte[] remote_bt_addr) {
		MeshCommon.getInstance().stopAdvertise();
		MeshCommon.getInstance().startIBeaconAdvertise(remote_bt_addr, (byte) 7);
		PlLog.d(TAG,"adv reset");

	}

	public boolean API_get_connection_status() {
		return connection_st;
	}

	public int API_get_mtu () {
		return MeshCommon.getInstance().real_mtu;
	}

	public int API_get_dev_num() {
		return device_num;
	}

	public List<DeviceBean> API_get_list() {
		return list;
	}

	public int getOnlineNum()
	{
		int onlineNum = 0;
		// size() is read again on each pass and get() can still throw if the list shrinks between
		// the two calls; the exception is logged and counting goes on with the next index.
		for (int i=0;i<getInstance().API_get_list().size();i++) {
			try {
				if (getInstance().API_get_list().get(i).online)
					onlineNum++;
			}
			catch (IndexOutOfBoundsException ex)
			{
				PlLog.d(TAG,"online IndexOutOfBoundsException " + i + ", " + getInstance().API_get_list().size());
			}
		}
		return onlineNum;
	}

	public DeviceBean getDeviceBeanFromList(int i)
	{
		if (null == list)
				return null;
		if (list.size() <= i)
			return null;

		// The size check above and get() are separate calls, so the list can shrink in between;
		// that case also returns null.
		try
		{
			return list.get(i);
		}
		catch (IndexOutOfBoundsException exception){
			PlLog.w(TAG,"getDeviceBeanFromList err " + i);
		}
		return null;
	}

	public DeviceBean API_get_device_by_vaddr(byte[] vaddr) {
		// Only the first 4 bytes are compared, so longer arrays are accepted. The first match in
		// list order is returned.
		if ((vaddr == null) || (vaddr.length < 4))
			return null;

		DeviceBean device = null;
		for (int i = 0; i < getInstance().API_get_list().size(); i++){
			device = getInstance().getDeviceBeanFromList(i);
			if (null == device)
				continue;
			if (Util.byte_equal(device.getvAddr(), vaddr, 0, 4))
				return device;
		}

		return null;
	}

	public DeviceBean API_get_device_by_mac(byte[] btma) {
		if ((btma == null) || (btma.length < 6))
			return null;

		DeviceBean device = null;
		for (int i = 0; i < getInstance().API_get_list().size(); i++){
			device = getInstance().getDeviceBeanFromList(i);
			if (null == device)
				continue;
			if (Util.byte_equal(Util.hexStringToBytesInv(device.btAddrStr), btma, 0, 6))
				return device;
		}

		return null;
	}

	public DeviceBean getDeviceBean(byte[] vaddr) {
		//check parameter
		if (null == vaddr)
			return null;

		DeviceBean device = null;
		// A 4-byte key is looked up as a vaddr and a 6-byte key as a MAC. Any other length returns
		// null.
		if (vaddr.length == 4)
		{
			device = API_get_device_by_vaddr(vaddr);
		}
		else if (vaddr.length == 6)
		{
			device = API_get_device_by_mac(vaddr);
		}

		return device;
	}

	public DeviceBean getDeviceBeanByType(byte type, byte[] rsp_addr)
	{
		DeviceBean device = null;

		// Type 1 looks up by vaddr and type 2 by MAC. Any other type returns null.
		if (1 == type) {

			device = this.API_get_device_by_vaddr(rsp_addr);

		} else if (2 == type) {

			device = this.API_get_device_by_mac(rsp_addr);
		}
		return device;
	}

	public DeviceBean getDeviceByMac(String nmac)
	{
		// Only 17-character strings are accepted, as in six two-digit pairs with five separators.
		// The match ignores case.
		if ((nmac == null) || (17 != nmac.length()))
			return null;

		DeviceBean device = null;
		for (int i = 0; i < getInstance().API_get_list().size(); i++) {
			device = getInstance().getDeviceBeanFromList(i);
			if (null == device)
				continue;

			if (device.btAddrStr.equalsIgnoreCase(nmac))
				return device;
		}

		return null;
	}

	public void API_register_mesh_callback(MeshCallback Callback) {
		mCallback = Callback;
		PlLog.d(TAG,"API_register_mesh_data_callback");
	}

	/*********************************************transition********************************************/
	public boolean API_register_mesh_data_channel(byte type) {
		// Duplicate types are not added, so each channel appears at most once.
		if (!type_list.contains(type))
			type_list.add(type);

		return true;
	}

	public boolean API_unregister_mesh_data_channel(byte type) {
		// remove is called with an index from indexOf because remove(type) on a byte would widen
		// to the int overload and treat the type as a position. Removing is a no-op when the type
		// is absent.
		if (type_list.contains(type))
			type_list.remove(type_list.indexOf(type));

		return true;
	}

	/********************************* data pass through ****************************************/
	private boolean isAbleToSendData()
	{
		// With BLE transport off, sending is always allowed. With it on, a connection is required.
		if(!dataTransmitByBLE) {
			return true;
		}
		if (connection_st)
			return true;
		return false;
	}

	public boolean API_ping_all() {
		if (!isAbleToSendData())
			return false;

		PlLog.d(TAG,"API_ping_all");
		byte[] pkt = new byte[10];
		// The device list is emptied before the ping. startTime is set after sending.
		list.clear();
		pkt[0] = 3;
		System.arraycopy(broadcast_addr, 0, pkt, 1, 4);
		pkt[5] = (byte) 0xFE;
		System.arraycopy(own_vAddr, 0, pkt, 6, 4);
		MeshService.getInstance();
		TestLog.writeData(test_func,"#  #   API_ping_all ");

		mesh_send_data(pkt);
		startTime = System.currentTimeMillis();

		return true;
	}

	public boolean API_get_rssi(byte[] vaddr) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;

		if (!Util.byte_equal(vaddr, broadcast_addr, 0, 4)) {
			for (int i = 0; i < list.size(); i++) {
				if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
					list.get(i).child_rssi_list.clear();
					list.get(i).setting_rssi = 0;
					break;
				}
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).child_rssi_list.clear();
				list.get(i).setting_rssi = 0;
			}
		}


		PlLog.d(TAG,"API_get_rssi");
		// Layout: [0]=3, [1..4] target vaddr, [5]=17, [6]=37, [7..10] own vaddr. RSSI fields are
		// reset for the matching device, or for every device when the target is broadcast_addr.
		byte[] pkt = new byte[11];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 37;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		mesh_send_data(pkt);

		return true;
	}

	public boolean API_set_rssi(byte[] vaddr, byte rssi) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;

		PlLog.d(TAG,"API_set_rssi");
		byte[] pkt = new byte[12];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 38;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		pkt[11] = rssi;
		mesh_send_data(pkt);

		return true;
	}

	public boolean apiGetPhy(byte[] vaddr) {
		if (!isAbleToSendData())
			return false;

		//check parameter
		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;

		if (!Util.byte_equal(vaddr, broadcast_addr, 0, 4)) {
			for (int i = 0; i < list.size(); i++) {
				if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
					// phy and net_type are set to -1 before the request, for one matching device
					// or for all on broadcast.
					list.get(i).child_phy_list.clear();
					list.get(i).phy = -1;
					list.get(i).net_type = -1;
					break;
				}
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).child_phy_list.clear();
				list.get(i).phy = -1;
				list.get(i).net_type = -1;
			}
		}


		PlLog.d(TAG,"apiGetPhy");
		byte[] pkt = new byte[11];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 46;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		mesh_send_data(pkt);

		return true;
	}

	public boolean API_beacon_config(byte[] vaddr,short interval, byte flag, byte[] data) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;

		PlLog.d(TAG,"API_beacon_config " + interval + ", " + flag + ", " + Util.byte2HexStr(data));
		// Layout: [0]=3, [1..4] target vaddr, [5]=17, [6]=67, [7..10] own vaddr, [11..12]
		// interval, [13] flag, [14] data length, then data. For 20 data bytes the packet is 35
		// bytes with 20 at index 14. Only the low 8 bits of the length are stored.
		byte[] pkt = new byte[15 + data.length];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 67;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		Util.short2byte(interval, pkt, 11);
		pkt[13] = flag;
		pkt[14] = (byte) (data.length & 0xFF);
		System.arraycopy(data, 0, pkt, 15, data.length);
		mesh_send_data(pkt);

		return true;
	}
    public boolean API_beacon_start(byte[] vaddr, byte state) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;
        PlLog.d(TAG,"API_beacon_start " + state);
		byte[] pkt = new byte[12];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 68;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		pkt[11] = state;
		mesh_send_data(pkt);

		return true;
    }

    public boolean API_beacon_check(byte[] vaddr) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;
        PlLog.d(TAG,"API_beacon_check " );
		byte[] pkt = new byte[11];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 69;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		mesh_send_data(pkt);

		return true;
    }

	public boolean API_set_loglevel(byte[] vaddr, byte level) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;
		PlLog.d(TAG,"API_set_loglevel " + level);
		byte[] pkt = new byte[12];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 39;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		pkt[11] = level;
		mesh_send_data(pkt);

		return true;
	}
	public boolean API_get_loglevel(byte[] vaddr) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;
		PlLog.d(TAG,"API_get_loglevel ");
		byte[] pkt = new byte[11];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 40;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		mesh_send_data(pkt);

		return true;
	}
	public boolean API_get_logdata(byte[] vaddr,byte type) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;
		PlLog.d(TAG,"API_get_logdata " + type);
		byte[] pkt = new byte[12];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 41;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		pkt[11] = type;
		mesh_send_data(pkt);

		return true;
	}
	public boolean apiGetSignStatus(byte[] vaddr) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;

		// Unlike the RSSI and PHY requests, every device whose vaddr matches is reset, not just
		// the first.
		if (Util.byte_equal(vaddr, broadcast_addr, 0, 4)){
			for (int i = 0; i < list.size(); i++) {
				list.get(i).signStatus = "";
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
					list.get(i).signStatus = "";
				}
			}
		}


		PlLog.d(TAG,"apiGetSignStatus");
		byte[] pkt = new byte[11];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 48;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		mesh_send_data(pkt);

		return true;
	}

	public boolean apiGetMlibVer(byte[] vaddr) {
		if (!isAbleToSendData())
			return false;

		if ((vaddr == null) || is_array_length_invalid(vaddr, 4))
			return false;

		if (Util.byte_equal(vaddr, broadcast_addr, 0, 4)){
			for (int i = 0; i < list.size(); i++) {
				list.get(i).mlibVer = "";
				// rtt takes the previous rtt2, and rtt2 starts again from 0. startTime is set
				// before sending here, unlike in API_ping_all.
				list.get(i).rtt = list.get(i).rtt2;
				list.get(i).rtt2 = 0;
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
					list.get(i).mlibVer = "";
					list.get(i).rtt = list.get(i).rtt2;
					list.get(i).rtt2 = 0;
				}
			}
		}

		PlLog.d(TAG,"apiGetMlibVer");
		byte[] pkt = new byte[11];
		pkt[0] = 3;
		System.arraycopy(vaddr, 0, pkt, 1, 4);
		pkt[5] = 17;
		pkt[6] = 36;
		System.arraycopy(own_vAddr, 0, pkt, 7, 4);
		startTime = System.currentTimeMillis();
		mesh_send_data(pkt);

		return true;
	}

	public boolean apiGetSyncTime() {
		if (!isAbleToSendData())
			return false;

		byte[] pkt = new byte[2];
		pkt[0] = 1;
		pkt[1] = 26;

		// The 2-byte packet goes over the link matching join_mode. Other modes send nothing but
		// still return true.
		if (0 == join_mode) {
			PlMeshCentral.getInstance().sendBtData(pkt);
		} else if (1 == join_mode) {
			PlMeshPeripheral.getInstance().sendBtData(pkt);
		}

		return true;
	}

}
