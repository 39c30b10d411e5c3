/*
 * Links a BLE service singleton to the mesh layer on the central side. It takes scan results and
 * connection events from PlBleService, reads the manufacturer-specific advertising data according
 * to the current scan mode, and reports results or status through MeshService's callback. init
 * must run before scanning or connecting. plMeshScan sets g_scan_type, which onDeviceFound uses to
 * pick how each advertisement is read, and a delayed check restarts a scan that found nothing.
 * After connect, status 2 starts either a device-add exchange or the normal join, and outgoing
 * data goes out on the write characteristic chosen by deviceType.
 */
package com.ralrirex.connectedmesh.lib.central;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralrirex.ble.lib.PlBleScanCallback;

import com.ralrirex.connectedmesh.lib.MeshCommon;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.storage.StoragePingCheck;
import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.FingerPrint;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import com.ralrirex.connectedmesh.lib.util.UtilLog;

import java.util.ArrayList;
import java.util.UUID;

/**
 * One shared instance receives every BLE callback, so the scan counters and g_device are shared
 * across all scans and connections.
 */
public class PlMeshCentral implements PlBleCallback, PlBleScanCallback {

  /**
   * onCharFound picks one of these two values by which write characteristic the peer exposes, and
   * the value then selects the service and write UUID pair used for every send.
   */
  public final static int DEVICE_TYPE_NORMAL = 0;
  public final static int DEVICE_TYPE_LP = 1;
  /**
   * When true, the join after a connection sends the two-byte request {1, 32}. When false, it
   * sends type 22 with eight bytes of unsecured mesh set data.
   */
  public static boolean deviceSecurity = true;
  public static int deviceType = DEVICE_TYPE_NORMAL;
  private static final String TAG = "PlMeshCentral";
  private static PlMeshCentral ourInstance = new PlMeshCentral();
  /**
   * init replaces this handler with one bound to the main looper, and runable_scan_check is posted
   * to it.
   */
  private static Handler mHandler = new Handler();
  /**
   * Prefix matched against manufacturer-specific data. get_mesh_homeid and isMeshDevices compare
   * only the first four bytes and then read the fifth byte themselves, while getMeshCentralAddr
   * requires all five bytes to match.
   */
  static byte[] mesh_unconnectable = {
          (byte) 0xFF, (byte) 0xFF,
          (byte) 0xC0, (byte) 0xFF,
          (byte) 0x02
  };
  /**
   * getSyncTime requires all five of these bytes before it reads a home id and a time.
   */
  static byte[] meshSyncPre = {
          (byte) 0xB9, (byte) 0x05,
          (byte) 0xC0, (byte) 0xFF,
          (byte) 0x26
  };
  public PlBleService mPlBleService = null;
  /**
   * 0 means not scanning, and onDeviceFound then drops every result. Values 1 to 8 each select one
   * branch in onDeviceFound.
   */
  public int g_scan_type = 0;
  /**
   * In scan type 5, true means waiting to receive a shared home id. False means waiting to see
   * this device's own home id and password echoed back.
   */
  public boolean gIsRemoteControlSend = true;
  /**
   * Set by connect. Status callbacks, PDU processing and encryption all read it, so those paths
   * assume connect ran first.
   */
  BluetoothDevice g_device;
  /**
   * Counts results seen while a scan is active, and the re-scan check reads it. The two counters
   * below only feed the throttled debug logs.
   */
  private int g_scan_num = 0;
  private int g_scan_test_num = 0;
  private int g_scan_valid_num = 0;
  /**
   * Posted 2 s after a scan starts. If a scan is still active with no results, it restarts the BLE
   * scan and re-arms itself, so it keeps retrying every 2 s until a result arrives or the scan
   * stops.
   */
  Runnable runable_scan_check = new Runnable() {
    @Override
    public void run() {
      /* restart the scan if nothing was found since it was started */
      if (g_scan_type != 0 && g_scan_num == 0) {
        PlLog.e(TAG, "runable_scan_check re scan " + g_scan_type);
        mPlBleService.scanDevices(true);
        start_scan_check(true);
      }
    }
  };

  public static PlMeshCentral getInstance() {
    return ourInstance;
  }

  /*
   *** 接口：mesh初始化
   */
  public void init(Context arg) {
    // Registers this object for both connection and scan callbacks. plMeshScan, connect and
    // disconnect return PL_INTERNAL_ERR until this has set mPlBleService.
    mPlBleService = PlBleService.getInstance();
    mPlBleService.init(arg);
    mPlBleService.registerBleCallback(this);
    mPlBleService.registerBleScanCallback(this);
    mHandler = new Handler(Looper.getMainLooper());
    /* 扫描状态初始化 */
    g_scan_type = 0;
  }

  /**
   * Every advertisement passes the counters, the optional address filter and the callback check
   * before the branch for the current scan type. b is the signal strength: type 4 stores it as
   * rssi, and type 7 compares it with nearbyRssiLimit.
   */
  @Override
  public void onDeviceFound(BluetoothDevice device, byte[] scanRecord, int b) {
    byte[] ret = null;
    int ret1 = 0;
    String uuid_s = "";

    /* just for debug */
    g_scan_test_num++;
    // Throttled logging: the first result, every third of the first 19, then every 100th.
    if (g_scan_test_num == 1) {
      Log.d(TAG, "" + g_scan_type + " " + "**scan sth " + ((MeshService.getInstance().mCallback != null) ? "cb" : "cb null"));
    } else if (g_scan_test_num < 20 && (g_scan_test_num % 3 == 0)) {
      Log.d(TAG, "" + g_scan_type + "**scan sth " + g_scan_valid_num + "/" + g_scan_test_num + ((MeshService.getInstance().mCallback != null) ? "cb" : "cb null"));
    } else if (g_scan_test_num % 100 == 0) {
      Log.d(TAG, "" + g_scan_type + "**scan sth " + g_scan_valid_num + "/" + g_scan_test_num + ((MeshService.getInstance().mCallback != null) ? "cb" : "cb null"));
    }

    /* scan stopped */
    if (g_scan_type == 0) {
      return;
    }
    /* counted by the re-scan check */
    g_scan_num++;

    /* optional MAC prefix filter */
    if (MeshService.scan_mac_check
            && !device.getAddress().toUpperCase().startsWith("F0:AC:D7")
            && !device.getAddress().toUpperCase().startsWith("EC:C5:7F")
            && !device.getAddress().toUpperCase().startsWith("00:95:69")) {
      return;
    }
    // Counted after the address filter but before the callback check, so valid results are logged
    // even when no callback is registered.
    g_scan_valid_num++;
    if (MeshService.getInstance().mCallback == null) {
      return;
    }

    // When enabled, raw data is reported for every scan type, before any type-specific parsing.
    if (MeshService.scanRawAdv) {
      MeshService.getInstance().mCallback.onScanRawAdvData(device, scanRecord, b);
    }
    // Type 1 finds home ids. An advertised name such as "m_Kitchen" yields the mesh name
    // "Kitchen". The central address is null unless the data matches all five prefix bytes and is
    // at least 15 bytes long.
    if (1 == g_scan_type) {
      String s = get_mesh_homeid(scanRecord);
      String devName = Util.getAdvName(scanRecord);
      String meshName = "";
      if (devName.startsWith("m_")) {
        meshName = devName.substring(2);
      }
      if (null != s) {
        MeshService.getInstance().mCallback.onHomeidFound(s, meshName, getMeshCentralAddr(scanRecord));
      }
    } else if (2 == g_scan_type) {
      // Type 2 accepts only connectable advertisements that match the current mesh info. With
      // join_state 1 (a central join is pending), the first match stops the scan, clears the join
      // timeout, sets join_state to 2 and connects. Otherwise each match is only reported.
      if (!Util.isMeshConnectable(scanRecord, MeshService.getInstance().API_get_mesh_info()))
        return;
      PlLog.d(TAG, "##device found " + device.getAddress());
      if (MeshService.join_state == 1) {
        PlLog.d(TAG, "device found, central join " + device.getAddress());
        plMeshScan(false, 0);
        MeshService.getInstance().clear_central_join_timeout();
        MeshService.join_state = 2;
        MeshService.join_mode = 0;
        MeshCommon.MeshRemoteAddr = device.getAddress();
        if (MeshService.getInstance().mCallback != null) {
          MeshService.getInstance().mCallback.onMeshStatusChanged(1, device.getAddress());
        }
        PlLog.e(TAG, "onDeviceFound connect " + device.getAddress());
        connect(device);
      } else {
        if (MeshService.getInstance().mCallback != null) {
          MeshService.getInstance().mCallback.onConnectableDeviceFound(device, b);
        }
      }

    } else if (3 == g_scan_type) {
      // -1 means the advertisement is not discoverable, and the deleted-in-mesh record is checked
      // instead.
      ret1 = Util.is_device_discoverable(scanRecord);
      if (-1 != ret1) {
        int model = Util.getProducID(scanRecord);
        int devType = Util.getApperance(scanRecord);
        byte[] mac = Util.getDiscoverableExtendedData(scanRecord);

        // With no appearance but a product id, the id is split for a lookup. For example,
        // 0x00020001 gives company 0x0001 (low 16 bits) and model 0x0002 (high 16 bits).
        if ((devType == 0) && (model != 0)) {
          short company_id = (short) (model & 0xffff);
          short model_id = (short) (model >> 16);
          devType = AttributesManagement.getInstance().getApperance(company_id, model_id);
        }
        if (MeshService.getInstance().mCallback != null) {
          MeshService.getInstance().mCallback.onDiscoverableDeviceFound(
                  device, b, Util.getProducID(scanRecord),
                  ret1, devType, mac, scanRecord);
        }
      } else {
        ret = Util.isDeviceDeletedInMesh(scanRecord);
        // A 6-byte deleted record holds the appearance as a short at 0 and the product id as an
        // int at 2. It is reported with discoverable state -1 and no extended data.
        if (ret != null && 6 == ret.length) {
          if (MeshService.getInstance().mCallback != null) {
            MeshService.getInstance().mCallback.onDiscoverableDeviceFound(
                    device, b, Util.byte2int(ret, 2), -1, Util.byte2short(ret, 0),
                    null, scanRecord);
          }
        }
      }
    } else if (4 == g_scan_type) {
      // Type 4 accepts only this home. The advertised id is compared as a decimal string with
      // byte2int of MeshService.homeid, and the first list entry with the same address gets the
      // new rssi.
      String strHex = get_mesh_homeid(scanRecord);
      if (strHex == null || !strHex.equals("" + Util.byte2int(MeshService.homeid))) {
        return;
      } else {
        for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
          DeviceBean devInfo = MeshService.getInstance().getDeviceBeanFromList(i);
          if (devInfo == null)
            continue;
          if (device.getAddress().equals(devInfo.btAddrStr)) {
            devInfo.rssi = b;
            break;
          }
        }

        if (strHex != null) {
          MeshService.getInstance().mCallback.onHomeidDeviceFound(device.getAddress(), b);
        }
      }
    } else if (5 == g_scan_type) {
      // The expected share string is the hex of homeid followed by pwd, upper-cased, and the
      // received string is upper-cased before comparing. An empty string means the advertisement
      // is not a share. Either accepted outcome ends the share scan and stops the share runnable.
      String homeid = Util.byte2HexStr(MeshService.homeid) + Util.byte2HexStr(MeshService.pwd);
      homeid = homeid.toUpperCase();

      String su = Util.isShareAdvFromRemoteControl(scanRecord, gIsRemoteControlSend);

      uuid_s = su;

      if (su.length() > 0) {
        if (!gIsRemoteControlSend && uuid_s.toUpperCase().equals(homeid)) {
          MeshService.getInstance().mCallback.onHomeidShareSendResult(device.getAddress(), 0);
          MeshService.getInstance().scanShareHomeIdResult(false, gIsRemoteControlSend);
          MeshService.getInstance().stopRunableShareHomeid();
        } else if (gIsRemoteControlSend) {
          MeshService.getInstance().mCallback.onHomeidShareRecv(uuid_s);
          MeshService.getInstance().scanShareHomeIdResult(false, gIsRemoteControlSend);
          MeshService.getInstance().stopRunableShareHomeid();
        }
      }
    } else if (6 == g_scan_type) {
      // Type 6 reports only advertisements that isMeshDevices can parse.
      AdvMeshDevice advDevice = isMeshDevices(scanRecord, device);
      if (advDevice != null) {
        MeshService.getInstance().mCallback.onMeshDeviceFound(
                device,
                b,
                advDevice.homeId,
                advDevice.centralAddr,
                advDevice.meshNum,
                advDevice.extendData,
                advDevice.rebootFlag,
                advDevice.linkDownFlag
        );
      }
    } else if (7 == g_scan_type) {
      // Type 7 sorts nearby devices into categories, checked in order: 1 discoverable, 3 deleted
      // from a mesh, 0 connectable mesh, 2 matching app id. The signal limit applies only to the
      // last two. Since >> binds tighter than &, the high half is (model >> 16) & 0xffff.
      boolean is_connectable = Util.isMeshConnectable(scanRecord, null);
      int model = Util.is_device_discoverable(scanRecord);
      ret = Util.isDeviceDeletedInMesh(scanRecord);

      if (-1 != model) {
        model = Util.getProducID(scanRecord);
        MeshService.getInstance().mCallback.onNearByDeviceFound(
                device,
                b,
                1,
                model & 0xffff,
                model >> 16 & 0xffff
        );
      } else if (ret != null && 6 == ret.length && MeshService.getInstance().mCallback != null) {
        model = Util.byte2int(ret, 2);
        MeshService.getInstance().mCallback.onNearByDeviceFound(
                device,
                b,
                3,
                model & 0xffff,
                model >> 16 & 0xffff
        );
      } else {
        // Weaker signals are dropped. With a limit of -70, a result at -80 returns here.
        if (MeshService.nearbyRssiLimit > b)
          return;
        if (!is_connectable && !Util.isAppIDDevice(scanRecord, (short) -3699)) {
          return;
        }
        if (is_connectable) {
          MeshService.getInstance().mCallback.onNearByDeviceFound(
                  device,
                  b,
                  0,
                  0,
                  0
          );
        } else if (Util.isAppIDDevice(scanRecord, (short) -3699)) {
          MeshService.getInstance().mCallback.onNearByDeviceFound(
                  device,
                  b,
                  2,
                  0,
                  0
          );
        }
      }
    } else if (8 == g_scan_type) {
      // Type 8 only logs how far the advertised time is from the local clock.
      long sync_time = getSyncTime(scanRecord);
      if (0 != sync_time) {
        PlLog.d(TAG, "adv sync time " + sync_time + ", diff " + (System.currentTimeMillis() - sync_time) + ", system " + System.currentTimeMillis());
      }
    }
  }

  /**
   * Status 2 means ready and starts either device adding or the normal join. Statuses 0 and 5 are
   * reported as codes 3 and 2. Any other status is handled as an exit, and 6, 3 and 4 first report
   * code 12.
   */
  @Override
  public void onDeviceStatusChanged(String address, int status) {
    PlLog.d(TAG, "onDeviceStatusChanged status:" + status + ", addr:" + address);
    if (status == 2) {
      if (MeshService.g_is_add_device) {
        PlLog.d(TAG, "start add device " + MeshService.deviceAddLevel);
        // Add level 4 sends type 3 with 12 bytes of unsecured set data. Levels 1 and below send
        // type 34 with 11 bytes, and the mesh is exited if no data is produced. Any other level
        // initialises provisioning for the home id and sends {1, 49, 0}.
        if (4 == MeshService.deviceAddLevel) {
          byte[] pre = MeshService.getInstance().genMeshSetDataNoSecurity();
          byte[] buf = new byte[14];
          buf[0] = 1;
          buf[1] = 3;
          System.arraycopy(pre, 0, buf, 2, 12);
          sendBtData(buf);
        } else if (1 >= MeshService.deviceAddLevel) {
          byte[] pre;
          if (null == (pre = MeshService.getInstance().genMeshSetData())) {
            MeshService.getInstance().libExitMesh();
            return;
          }
          byte[] buf = new byte[13];
          buf[0] = 1;
          buf[1] = 34;
          System.arraycopy(pre, 0, buf, 2, 11);
          PlLog.e(TAG, "add " + address + ", addlevel:" + MeshService.deviceAddLevel + ", add_flag:" + MeshService.g_is_add_device);
          sendBtData(buf);
        } else {

          MeshCommon.getInstance().provisionInit(MeshService.homeid, 4);
          byte[] buf = {1, 49, 0};
          sendBtData(buf);
        }
      } else {
        // The normal join marks the link as up, sends the join request, marks the central as
        // joined and reports code 4.
        MeshService.connection_st = true;

        if (PlMeshCentral.deviceSecurity) {
          byte[] buf = {1, 32};
          sendBtData(buf);
        } else {
          byte[] pre = MeshService.getInstance().genMeshSetDataNoSecurity();
          byte[] buf = new byte[11];
          buf[0] = 1;
          buf[1] = 22;
          buf[2] = 0x01;
          System.arraycopy(pre, 0, buf, 3, 8);
          sendBtData(buf);
        }
        MeshService.getInstance().g_central_joined = true;
        UtilLog.writeData(UtilLog.refFormatNowDate() + "#Central READY");
        if (MeshService.getInstance().mCallback != null) {
          MeshService.getInstance().mCallback.onMeshStatusChanged(4, g_device.getAddress());
        }
      }
    } else if (status == 0) {
      if (MeshService.getInstance().mCallback != null) {
        MeshService.getInstance().mCallback.onMeshStatusChanged(3, g_device.getAddress());
      }
    } else if (status == 5) {
      if (MeshService.getInstance().mCallback != null) {
        MeshService.getInstance().mCallback.onMeshStatusChanged(2, g_device.getAddress());
      }
    } else {
      if (6 == status
              || 3 == status
              || 4 == status) {
        if (MeshService.getInstance().mCallback != null) {
          MeshService.getInstance().mCallback.onMeshStatusChanged(12, g_device.getAddress());
        }
      }
      // Exit cleanup runs for every status not handled above. It resets real_mtu to 20 so sends
      // fragment at that size until the next onMtuChanged, stops the periodic jobs, saves the
      // fingerprint state and reports code 5 with an empty address.
      MeshService.connection_st = false;
      MeshCommon.getInstance().meshExited();
      MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.LOCAL_GATT_SERVER_DISCONNECTED", "");
      PlLog.w(TAG, "Central Exited " + status);
      UtilLog.writeData(UtilLog.refFormatNowDate() + "#Central Exited");
      MeshCommon.getInstance().real_mtu = 20;
      GroupNameManagement.getInstance().stopGroupNameUpdate();
      StoragePingCheck.getInstance().stop();
      FingerPrint.getInstance().saveStatus();
      if (MeshService.libClearList) {
        MeshService.getInstance().API_get_list().clear();
      }
      if (MeshService.getInstance().mCallback != null) {
        MeshService.getInstance().mCallback.onMeshStatusChanged(5, "");
      }
    }
  }

  /**
   * If both write characteristics are present, the normal type wins. An unknown set falls back to
   * normal.
   */
  @Override
  public void onCharFound(ArrayList<UUID> write, ArrayList<UUID> read, ArrayList<UUID> notify) {
    Log.w(TAG, "onCharFound write:" + write.toString() + ", read:" + read.toString() + ", notify:" + notify.toString());
    if (write.contains(Util.UUID_WRITE)) {
      deviceType = DEVICE_TYPE_NORMAL;
    } else if (write.contains(Util.UUID_WRITE_LP)) {
      deviceType = DEVICE_TYPE_LP;
    } else {
      PlLog.e(TAG, "char err");
      deviceType = DEVICE_TYPE_NORMAL;
    }
  }

  @Override
  public void onCharRead(int status, byte[] data, UUID uuid) {
  }

  @Override
  public void onMtuChanged(int mtu) {
    // sendBtDataEncry reads this to decide whether and how to fragment.
    MeshCommon.getInstance().real_mtu = mtu;
  }

  @Override
  public void onDataReceived(final byte[] data, UUID character) {

    // Every notification goes to mesh PDU parsing, together with the connected device.
    MeshCommon.getInstance().processMeshPDU(data, g_device);
  }

  @Override
  public void onDataSent(byte[] data, UUID character) {
  }

  /**
   * Resets all scan counters and re-posts the check. removeCallbacks keeps repeated starts from
   * stacking several pending checks.
   */
  private void start_scan_check(boolean start) {
    g_scan_num = 0;
    g_scan_test_num = 0;
    g_scan_valid_num = 0;
    mHandler.removeCallbacks(runable_scan_check);
    mHandler.postDelayed(runable_scan_check, 2 * 1000);
  }

  /**
   * Stopping when already stopped does nothing. Starting while already scanning only switches
   * g_scan_type and reports 2 without restarting the BLE scan. A fresh start reports 1, arms the
   * check and returns the service's scan result. Reported statuses: 0 stopped, 1 started, 2
   * switched.
   */
  public int plMeshScan(boolean enable, int state) {
    if (mPlBleService == null) {
      return Util.PL_INTERNAL_ERR;
    }
    if (!enable) {
      if (g_scan_type == 0)
        return Util.PL_OK;
      // Cleared before the BLE scan stops, so results that arrive late are dropped by
      // onDeviceFound.
      g_scan_type = 0;
      mPlBleService.scanDevices(false);
      if (MeshService.getInstance().mCallback != null) {
        MeshService.getInstance().mCallback.onScanStatusChanged(0, g_scan_type);
      }
    } else {
      if (g_scan_type != 0) {
        /* already scanning: only switch the scan type */
        g_scan_type = state;
        if (MeshService.getInstance().mCallback != null) {
          MeshService.getInstance().mCallback.onScanStatusChanged(2, g_scan_type);
        }
        return Util.PL_OK;
      } else {
        g_scan_type = state;
        if (MeshService.getInstance().mCallback != null) {
          MeshService.getInstance().mCallback.onScanStatusChanged(1, g_scan_type);
        }
        start_scan_check(enable);
      }
      return mPlBleService.scanDevices(true);
    }
    return Util.PL_OK;
  }

  /**
   * Offers both the normal and the LP write and notify characteristics so either kind of device
   * can match. No indicate characteristics are requested.
   */
  public int connect(BluetoothDevice device) {
    if (mPlBleService == null) {
      return Util.PL_INTERNAL_ERR;
    }
    ArrayList<UUID> write_char = new ArrayList<UUID>();
    ArrayList<UUID> notify_char = new ArrayList<UUID>();
    ArrayList<UUID> indicate_char = null;
    write_char.clear();
    write_char.add(Util.UUID_WRITE);
    write_char.add(Util.UUID_WRITE_LP);
    notify_char.clear();
    notify_char.add(Util.UUID_NOTIFY);
    notify_char.add(Util.UUID_NOTIFY_LP);
    // Stored before connecting because the status callbacks read it.
    g_device = device;
    return mPlBleService.connect(device, 0xd6, write_char, notify_char, indicate_char);
  }

  public int disconnect() {
    if (mPlBleService == null) {
      return Util.PL_INTERNAL_ERR;
    }
    return mPlBleService.disconnect();
  }

  /**
   * Encrypts with the connected device's address, converted by Util.hexStringToBytes. A null or
   * empty result sends nothing.
   */
  public void sendBtDataEncry(byte[] value) {
    if (null == g_device)
      return;
    String addr = g_device.getAddress();
    byte[] buf;
    buf = MeshCommon.getInstance().sendEncry(Util.hexStringToBytes(addr), value, value.length);
    if (null == buf || 0 == buf.length)
      return;
    PlLog.d(TAG, "" + buf.length + "/" + MeshCommon.getInstance().real_mtu + ", sendBtDataEncry:" + Util.byte2HexStr_haspace(buf));

    // A packet that fits the MTU is sent as-is, with no fragment header.
    if (MeshCommon.getInstance().real_mtu >= buf.length) {
      if (deviceType == DEVICE_TYPE_NORMAL) {
        PlBleService.getInstance().sendPacket(buf, 0, true, Util.UUID_SERVICE, Util.UUID_WRITE);
      } else {
        PlBleService.getInstance().sendPacket(buf, 0, true, Util.UUID_SERVICE_LP, Util.UUID_WRITE_LP);
      }
      return;
    }

    int send_num;
    int send_index = 0;
    int send_size = 0;
    int send_count = 1;
    // Fragments = ceiling(length / (mtu - 3)). For mtu 20 and 40 bytes: 17 per fragment, so three
    // packets of 20, 20 and 9 bytes with header bytes 0x31, 0x32, 0x33 (total in the high nibble,
    // index from 1 in the low nibble).
    if (0 == (buf.length % (MeshCommon.getInstance().real_mtu - 3))) {
      send_num = buf.length / (MeshCommon.getInstance().real_mtu - 3);
    } else {
      send_num = buf.length / (MeshCommon.getInstance().real_mtu - 3) + 1;
    }
    /* split into MTU-sized fragments; the third byte holds the fragment total and the fragment number */
    while (send_index < buf.length) {
      if (buf.length - send_index >= MeshCommon.getInstance().real_mtu - 3)
        send_size = MeshCommon.getInstance().real_mtu;
      else
        send_size = buf.length - send_index + 3;

      byte[] send_buffer = new byte[send_size];
      send_buffer[0] = 1;
      send_buffer[1] = 33;
      send_buffer[2] = (byte) (((send_num & 0x0f) << 4) | (send_count & 0x0f));
      send_count++;
      System.arraycopy(buf, send_index, send_buffer, 3, send_buffer.length - 3);
      send_index += (send_buffer.length - 3);

      if (deviceType == DEVICE_TYPE_NORMAL) {
        PlBleService.getInstance().sendPacket(send_buffer, 0, true, Util.UUID_SERVICE, Util.UUID_WRITE);
      } else {
        PlBleService.getInstance().sendPacket(send_buffer, 0, true, Util.UUID_SERVICE_LP, Util.UUID_WRITE_LP);
      }
      // Blocks the calling thread for 15 ms between fragments.
      Util.sleep(15L);
    }
  }

  /**
   * Sends the bytes unchanged, with no encryption or fragmentation, so the caller supplies the
   * header bytes.
   */
  public void sendBtData(byte[] value) {
    if (mPlBleService != null) {
      if (deviceType == DEVICE_TYPE_NORMAL) {
        PlBleService.getInstance().sendPacket(value, 0, true, Util.UUID_SERVICE, Util.UUID_WRITE);
      } else {
        PlBleService.getInstance().sendPacket(value, 0, true, Util.UUID_SERVICE_LP, Util.UUID_WRITE_LP);
      }
    }
  }


  /**
   * Needs at least 9 bytes of manufacturer data, the first four prefix bytes and a fifth byte of 1
   * or 2. The int at bytes 5 to 8 is returned as a decimal string.
   */
  private String get_mesh_homeid(byte[] scanRecord) {
    byte[] res = Util.tlvGetData(scanRecord, (byte) 0xFF);
    if (null != res && res.length >= 9 && Util.byte_equal(res, mesh_unconnectable, 0, 4)) {
      if (res[4] == 2 || res[4] == 1) {
        int homeid = Util.byte2int(res, 5);
        String s = String.valueOf(homeid);
        return s;
      }
    }
    return null;
  }

  /**
   * Matches all five prefix bytes and needs 15 bytes, then returns bytes 9 to 14 as hex through
   * byte2HexStrInv.
   */
  private String getMeshCentralAddr(byte[] scanRecord) {
    byte[] res = Util.tlvGetData(scanRecord, (byte) 0xFF);
    if (null != res && res.length >= 15 && Util.byte_equal(res, mesh_unconnectable, 0, 5)) {
      return Util.byte2HexStrInv(res, 9, 15);
    }
    return null;
  }

  /**
   * Reads two layouts. With a fifth byte of 1 (at least 9 bytes), the advertiser's own address,
   * with colons removed, is the central, the mesh count is 1, extension data starts at byte 9 when
   * there are more than 10 bytes, and the flags are bits 1 and 2 of byte 9. With a fifth byte of 2
   * (at least 17 bytes), the address is bytes 9 to 14, the count is a short at 15, extension data
   * starts at 17, and the flags are read from byte 20 only when there are at least 25 bytes.
   */
  private AdvMeshDevice isMeshDevices(byte[] scanRecord, BluetoothDevice device) {
    AdvMeshDevice advDevice = new AdvMeshDevice();

    byte[] res = Util.tlvGetData(scanRecord, (byte) 0xFF);
    if (null == res || res.length < 5 || !Util.byte_equal(res, mesh_unconnectable, 0, 4)) {
      return null;
    }
    if ((1 == res[4]) && (9 <= res.length)) {
      advDevice.homeId = "" + Util.byte2int(res, 5);
      advDevice.centralAddr = device.getAddress().replace(":", "").toUpperCase();
      advDevice.meshNum = 1;
      if (10 < res.length) {
        advDevice.extendData = new byte[res.length - 9];
        System.arraycopy(res, 9, advDevice.extendData, 0, res.length - 9);
      }

      if (9 < res.length) {
        if (Util.isBitSet(res[9], 1)) {
          advDevice.rebootFlag = true;
        }
        if (Util.isBitSet(res[9], 2)) {
          advDevice.linkDownFlag = true;
        }
      }
    } else if ((2 == res[4]) && (17 <= res.length)) {
      advDevice.homeId = "" + Util.byte2int(res, 5);
      advDevice.centralAddr = Util.byte2HexStrInv(res, 9, 15).toUpperCase();
      advDevice.meshNum = Util.byte2short(res, 15);
      if (17 < res.length) {
        advDevice.extendData = new byte[res.length - 17];
        System.arraycopy(res, 17, advDevice.extendData, 0, res.length - 17);
      }
      if (25 <= res.length) {
        if (Util.isBitSet(res[20], 1)) {
          advDevice.rebootFlag = true;
        }
        if (Util.isBitSet(res[20], 2)) {
          advDevice.linkDownFlag = true;
        }
      }
    } else {
      return null;
    }

    return advDevice;
  }

  /**
   * Needs the sync prefix, at least 15 bytes and this home's id at bytes 5 to 8, then returns the
   * int at byte 9. A return of 0 means no usable sync data, and the caller cannot tell it apart
   * from an advertised zero.
   */
  private long getSyncTime(byte[] scanRecord) {
    byte[] res = Util.tlvGetData(scanRecord, (byte) 0xFF);
    if (null == res || res.length < 15 || !Util.byte_equal(res, meshSyncPre, 0, 5)) {
      return 0;
    }
    if (!Util.byte_equal(MeshService.homeid, res, 5, 4)) {
      return 0;
    }
    long diff = 0;
    diff = Util.byte2int(res, 9) & ~0;
    return diff;
  }

  /**
   * Result of isMeshDevices. Fields missing from the advertisement keep these defaults.
   */
  private static class AdvMeshDevice {
    String homeId = "";
    String centralAddr = "";
    int meshNum = 0;
    byte[] extendData = null;
    boolean rebootFlag = false;
    boolean linkDownFlag = false;
  }
}
