/*
 * Keeps recent storage writes so they can be sent again. Device writes live in devCmds, matched by
 * mac and sid, with vid also checked when adding, while meshCmd holds one pending mesh write.
 * reSendDevice replays a stored device command and counts its attempts. reSendMesh and
 * reSendMeshVersionExceed rebuild a mesh write from StorageManager's stored sectors: a version set
 * goes first, then each sector, with the tail flag on the last.
 */
package com.ralrirex.connectedmesh.lib.storage;

import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The class holds the information of the last sent mesh id and device mac (s) and the cmd/addr/data
 * of the retry to be executed.
 */
public class StorageResend {
    private static final String TAG = "StorageResend";

    private static StorageResend ourInstance = new StorageResend();

    /**
     * Guarded by this object's monitor in addRemoveDevCmd and getDeviceCmd.
     */
    List<StorageCmd> devCmds = new ArrayList<>();
    /**
     * Only one mesh write is tracked; reSendMesh blanks its mac after replaying it.
     */
    StorageCmd meshCmd = new StorageCmd();

    /**
     * get singleton StorageResend
     * @return StorageResend
     */
    public static StorageResend getInstance() {
        return ourInstance;
    }


    public synchronized void addRemoveDevCmd(boolean add, StorageCmd cmd) {
        // With add false, the first entry matching mac and sid is removed whatever its vid. With
        // add true, earlier entries matching mac, sid and vid are dropped and cmd is appended at
        // the end.
        if(!add) {
            for(int i=0; i<devCmds.size(); i++) {
                if(devCmds.get(i).mac.equals(cmd.mac) && devCmds.get(i).sid == cmd.sid) {
                    devCmds.remove(i);
                    break;
                }
            }
        } else {
            for(int i=0; i<devCmds.size(); i++) {
                if(devCmds.get(i).mac.equals(cmd.mac) && devCmds.get(i).sid == cmd.sid && devCmds.get(i).vid == cmd.vid) {
                    devCmds.remove(i);
                }
            }

            devCmds.add(cmd);
        }

        PlLog.d(TAG,"addRemoveDevCmd "+add+", "+cmd.mac+", "+cmd.sid+", "+devCmds.size());
    }

    public synchronized StorageCmd getDeviceCmd(String add, int sid) {
        // Synchronized like addRemoveDevCmd, so the list does not change during the scan.
        // The first mac and sid match wins, whatever its vid.
        try {
            for (int i = 0; i < devCmds.size(); i++) {
                if (devCmds.get(i).mac.equals(add) && devCmds.get(i).sid == sid) {
                    return devCmds.get(i);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            PlLog.d(TAG, "getDeviceCmd exception");
        }

        return null;
    }

    public void reSendDevice(String add, int sid) {
        // The command stays in devCmds, so its counter grows with each resend of the same mac and
        // sid.
        StorageCmd cmd = getDeviceCmd(add, sid);
        if(cmd != null) {
            PlLog.w(TAG, "reSendDevice "+add+", "+sid);
            Storage.getInstance().storeDevice(Util.hexStringToBytes(cmd.addr), cmd.mac, cmd.sid, cmd.vid, cmd.type, Util.hexStringToBytes(cmd.data), false);
            cmd.counter++;
        }
    }

    public void reSendMesh(String add, byte[] vaddr, int sid) {
        // Only a call naming the tracked mesh mac and sid replays anything; other calls are
        // ignored.
        if(add.equals(meshCmd.mac) && sid == meshCmd.sid) {
            PlLog.w(TAG, "reSendMesh "+add+", "+sid);
            StorageManager.StorageSector ss = StorageManager.getInstance().getMeshStorage(sid);
            if(ss == null) {
                PlLog.e(TAG, "reSendMesh storage null");
                return;
            }

            //setVersion
            MeshService.getInstance().storageSet(vaddr, (byte)sid, (byte)0, (byte) -126,(short)0, 0, null, (byte)0);
            // Sectors go out in stored order and only the last carries the -128 tail flag; the
            // others use that flag with bit 7 cleared through Util.clearBit.
            for(int i=0; i<ss.datas.size(); i++) {
                if(i == ss.datas.size() - 1) { // tail bit
                    Storage.getInstance().storeMesh(vaddr, sid, ss.datas.get(i).vid, (byte) -128, Util.hexStringToBytes(ss.datas.get(i).data), (byte)0);
                } else {
                    Storage.getInstance().storeMesh(vaddr, sid, ss.datas.get(i).vid, ((byte)  Util.clearBit(-128, 7)), Util.hexStringToBytes(ss.datas.get(i).data), (byte)0);
                }
            }

            Storage.getInstance().getVersion(vaddr, add, sid);

            // Blanking mac stops a second replay until meshCmd is filled again.
            meshCmd.mac = "";
        }
    }

    public void reSendMeshVersionExceed(int sid, int addr, byte cnt, byte[] hash) {
        PlLog.w(TAG, "reSendMeshVersionExceed "+sid);
        StorageManager.StorageSector ss = StorageManager.getInstance().getMeshStorage(sid);

        //setVersion, queued before getMeshCrc
        MeshService.getInstance().storageSet(MeshService.broadcast_addr, (byte)sid, (byte)0, (byte) -126,(short)0, 0, null, (byte)0);
        // The broadcast version set above is sent even when no local sector exists.
        if(ss == null) {
            PlLog.e(TAG, "reSendMeshVersionExceed storage null");
            return;
        }
        // The local version is zeroed and the CRC recomputed before the sectors are broadcast
        // again.
        ss.version = 0;
        StorageManager.getInstance().getMeshCrc(sid, cnt, addr, hash);

        for(int i=0; i<ss.datas.size(); i++) {
            if(i == ss.datas.size() - 1) { // tail bit
                Storage.getInstance().storeMesh(MeshService.broadcast_addr, sid, ss.datas.get(i).vid, (byte) -128, Util.hexStringToBytes(ss.datas.get(i).data), (byte)0);
            } else {
                Storage.getInstance().storeMesh(MeshService.broadcast_addr, sid, ss.datas.get(i).vid, ((byte)  Util.clearBit(-128, 7)), Util.hexStringToBytes(ss.datas.get(i).data), (byte)0);
            }
        }
        ///set version high
        Storage.getInstance().setVersionHigh16(sid, (short) (Storage.getInstance().getVersionH16(sid)+1));

    }

    /**
     * stored cmd (mac, addr, data)
     */
    public static class StorageCmd {
        /**
         * mac starts empty, so equals lookups on a new command have a non-null receiver; addr and
         * data are hex strings turned back into bytes on resend.
         */
        String mac = "";
        String addr;
        String data;
        int sid;
        int vid;
        int counter;
        byte type;
    }
}
