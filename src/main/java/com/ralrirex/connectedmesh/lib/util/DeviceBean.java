/*
 * Holds the state the library keeps for one mesh device: addresses, identity and version fields,
 * link and signal figures, vendor key/value entries, and a list of per-unit states. Each unit has
 * on/off, level, CTL, HSL, sensor settings and restore values. Nested plain classes give those
 * parts their shape, and the constructor creates the lists and a four-byte vAddr. Helper methods
 * upsert and look up vendor entries by type, read and set sensor settings by property, and print
 * writes a summary line to PlLog. Beans sort by btAddrStr.
 */
package com.ralrirex.connectedmesh.lib.util;

import java.util.ArrayList;
import java.util.List;

public class DeviceBean implements Comparable<DeviceBean>
{
    public int appearance  ;
    public String btAddrStr;
    /**
     * Defaults to empty rather than null because print calls length() on it to decide whether to
     * show oriAddr.
     */
    public String oriBtAddrStr = "";
    public byte[] vAddr;
    public byte[] vendorBusiness;
    public String deviceName;
    public int rssi;
    public List<VendorInfo> vendorList;
    public List<UnitInfo> unitInfoList;
    /**
     * Stored as a signed short; print masks it with 0xffff, so a stored -1 shows as 65535.
     */
    public short appId = 0;
    public short companyId = 0;
    public short productId = 0;
    public String vendorData;
    public byte versionMajor;
    public byte versionMinor;
    public String ver;
    public int mesh_changed_times;
    public int reboot_times;
    public String mlibVer;
    public String signStatus;
    public String meshName;
    public String logLevel;
    public byte unitNum = 0;
    public boolean state;
    public boolean online;
    public long rtt = 0;
    public long rtt2 = 0;
    public int setting_rssi = 0;
    public List<String> child_rssi_list = new ArrayList<String>();

    public int phy = -1;
    public int net_type = -1;
    public List<String> child_phy_list = new ArrayList<String>();

    public List<QuickLink> linkList = new ArrayList<QuickLink>();
    public int showType = 0xff;
    public int showIndex;
    public boolean supportStorage = false;
    public int profileVer = 0;

    public boolean deleted = false;
    public List<Integer> daliGroupMaps;
    /**
     * Creates empty lists, a zeroed four-byte vAddr and state false, so setVendorData and
     * getVendordata work on a fresh bean.
     */
    public DeviceBean() {
        this.vendorList = new ArrayList<VendorInfo>();
        this.unitInfoList = new ArrayList<UnitInfo>();
        this.vAddr = new byte[4];
        this.state = false;
        daliGroupMaps = new ArrayList<Integer>();
    }

    public static class CTL
    {
        public int lightness;
        public int temperature;
        public int deltaUv;
    }

    public static class HSL
    {
        public int hue;
        public int saturation;
        public int lightness;
    }

    public static class LightModePoint
    {
        public byte[] value = new byte[3];
        public byte func;
        public short transitionTime;
        public short waitTime;
    }

    /**
     * State of one unit; functionId selects which of level, ctl or hsl print reports, and the
     * restore fields mirror those for the restore part of the log.
     */
    public static class UnitInfo
    {
        public boolean valid = true;
        public List<Integer> groupList;
        public String name;
        public int functionId;
        public boolean onoff;
        public int level;
        public CTL ctl;
        public HSL hsl;
        public List<SensorSetting> sensorList;
        public List<Integer> functionList;
        public boolean levelToggleUP;
        public boolean temperatureToggleUP;
        public int sceneToggle;
        public boolean hueToggleUP;
        public int restoreFunctionId;
        public int restoreLevel;
        public CTL restoreCtl;
        public HSL restoreHsl;

        /**
         * Starts every unit off, at level 0, with CTL and HSL objects in place of nulls, so print
         * can read their fields without null checks. The toggle directions start upward and
         * sceneToggle starts at -1.
         */
        public UnitInfo() {
            this.groupList = new ArrayList<Integer>();
            this.functionList = new ArrayList<Integer>();
            this.sensorList = new ArrayList<SensorSetting>();
            this.name = "";
            this.functionId = 0;
            this.onoff = false;
            this.level = 0;
            this.ctl = new CTL();
            this.hsl = new HSL();
            this.levelToggleUP = true;
            this.temperatureToggleUP = true;
            this.sceneToggle = -1;
            this.hueToggleUP = true;
            this.restoreFunctionId = 0;
            this.restoreLevel = 0;
            this.restoreCtl = new CTL();
            this.restoreHsl = new HSL();
        }
    }

    public static class SensorSetting
    {
        public byte property;
        public boolean onoff;
        public int sensitivity;
        public SensorCadence candence;
    }

    public static class SensorCadence
    {
        public int periodDivisor;
        public int deltaUp;
        public int deltaDown;
        public int minInterval;
        public int fastLow;
        public int fastHigh;
        public long publishPeriod;
    }

    /**
     * Builds one log line for the device and returns nothing; only the first unit's function and
     * restore state are shown.
     */
    public void print() {
        String logStr = "";
        String generalFunctionStr = "";
        String generalRestoreStr = "";
        String allFunctionStr = "";
        // With a null or empty unitInfoList the unit parts stay empty strings and only the device
        // fields are logged.
        if (unitInfoList != null) {
            if (unitInfoList.size() > 0) {
                // Each pass overwrites allFunctionStr, so only the last unit's group list reaches
                // the log; with three units it reads unit:2 group:[...].
                for (int j = 0; j < unitInfoList.size(); j++) {
                    if (unitInfoList.size() > 0) {
                        allFunctionStr = "unit:" + j + " group:" + unitInfoList.get(j).groupList.toString();
                    }
                }

                // The onoff text is always present. functionId 2 rebuilds the same text, 3 adds
                // level, 4 adds CTL lightness, temperature and both toggle directions, 5 adds HSL,
                // and any other id appends the vendor marker.
                generalFunctionStr += "onoff:" + ((unitInfoList.get(0).onoff) ? "on" : "off");
                if (unitInfoList.get(0).functionId == 2) {
                    generalFunctionStr = "onoff:" + ((unitInfoList.get(0).onoff) ? "on" : "off");
                }
                else if (unitInfoList.get(0).functionId == 3) {
                    generalFunctionStr += ", level:" + unitInfoList.get(0).level;
                }
                else if (unitInfoList.get(0).functionId == 4) {
                    generalFunctionStr += ", ctl. " + unitInfoList.get(0).ctl.lightness + ", " +
                            unitInfoList.get(0).ctl.temperature + ", " + unitInfoList.get(0).levelToggleUP + ", " + unitInfoList.get(0).temperatureToggleUP;
                }else if (unitInfoList.get(0).functionId == 5)
                {
                    generalFunctionStr += ", hsl. " + unitInfoList.get(0).hsl.lightness + ", " +
                            unitInfoList.get(0).hsl.hue + ", " + unitInfoList.get(0).hsl.saturation;;
                }
                else {
                    generalFunctionStr += ", vendor.";
                	
                }

                // Restore text follows the same ids, but the CTL case here includes deltaUv, and
                // ids other than 3, 4 and 5 leave it empty.
                if (unitInfoList.get(0).functionId == 3) {
                    generalRestoreStr += "level:" + unitInfoList.get(0).restoreLevel;
                }
                else if (unitInfoList.get(0).functionId == 4) {
                    generalRestoreStr += "ctl. " + unitInfoList.get(0).restoreCtl.lightness + ", " +
                            unitInfoList.get(0).restoreCtl.temperature + ", " + unitInfoList.get(0).restoreCtl.deltaUv;
                }else if (unitInfoList.get(0).functionId == 5)
                {
                    generalRestoreStr += "hsl. " + unitInfoList.get(0).restoreHsl.lightness + ", " +
                            unitInfoList.get(0).restoreHsl.hue + ", " + unitInfoList.get(0).restoreHsl.saturation;;
                }else {
                    generalRestoreStr = "";
                }

                // built but not included in the log output
                if(unitInfoList.get(0).sensorList.size()>0)
                {
                    String sensorStr = "Sensor ";
                    for(int i=0;i<unitInfoList.get(0).sensorList.size();i++)
                    {
                        sensorStr = sensorStr + "(Property "+ unitInfoList.get(0).sensorList.get(i).property
                             + ", onoff "+ unitInfoList.get(0).sensorList.get(i).onoff
                             + ", Sensitivity "+ unitInfoList.get(0).sensorList.get(i).sensitivity
                             + ")";
                    }
                }
            }
        }
        // productId is widened to int and masked so it prints unsigned; vAddr and vendorBusiness
        // go through Util.byte2HexStr.
        logStr = "ver:" + this.ver + "[" + this.profileVer + "," + this.supportStorage + "]"
                        + ", pid: " + ((int)this.productId & 0xffff)
                        + ", btAddrStr: " + this.btAddrStr
                        + ((this.oriBtAddrStr.length() > 0) ? (", oriAddr: " + this.oriBtAddrStr) : "")
                        + ", vAddr:" + Util.byte2HexStr(vAddr)
                        + allFunctionStr
                        + " " + generalFunctionStr + ", restore: " + generalRestoreStr
                        + ", name:" + this.deviceName
                        + ", vendorBusiness:" + Util.byte2HexStr(this.vendorBusiness);

        // Deleted beans get the DELETED!! prefix on the log tag, which makes them stand out in the
        // log.
        PlLog.d((this.deleted ? "DELETED!! " : "") + "DeviceBean", logStr);

    }

    /**
     * Sets onoff on every sensor of unit unitId whose property matches; unitId must be a valid
     * index into unitInfoList or get throws.
     */
    public void setSensorOnoff(byte property,int unitId,boolean onoff)
    {
        for(int i=0;i<this.unitInfoList.get(unitId).sensorList.size();i++)
        {
            if(property == (this.unitInfoList.get(unitId).sensorList.get(i).property))
            {
                this.unitInfoList.get(unitId).sensorList.get(i).onoff = onoff;
            }
        }

    }

    /**
     * Changes sensitivity on every sensor entry whose property matches, and changes nothing when
     * none matches; an empty unitInfoList makes get throw.
     */
    public void setSensorSensitivity(byte property,int unitId,int sensitivity)
    {
        for(int i=0;i<this.unitInfoList.get(0).sensorList.size();i++)
        {
            if(property == this.unitInfoList.get(0).sensorList.get(i).property)
            {
                this.unitInfoList.get(0).sensorList.get(i).sensitivity = sensitivity;
            }
        }
    }

    /**
     * Returns the onoff of the first sensor entry whose property matches, or false when none does,
     * so an absent sensor reads as off.
     */
    public boolean getSensorOnoff(byte property,int unitId)
    {
        for(int i=0;i<this.unitInfoList.get(0).sensorList.size();i++)
        {
            if(property == this.unitInfoList.get(0).sensorList.get(i).property)
            {
                return this.unitInfoList.get(0).sensorList.get(i).onoff;
            }
        }
        return false;
    }

    /**
     * Returns the first matching entry's sensitivity, or 0 when the property is not found.
     */
    public int getSensorSensitivity(byte property,int unitId)
    {
        for(int i=0;i<this.unitInfoList.get(0).sensorList.size();i++)
        {
            if(property == this.unitInfoList.get(0).sensorList.get(i).property)
            {
                return this.unitInfoList.get(0).sensorList.get(i).sensitivity;
            }
        }
        return 0;
    }

    public static class VendorInfo
    {
        public String type;
        public String data;
    }

    public static class QuickLink
    {
        public String vaddr;
        public String scVaddr;
    }

    /**
     * After construction funcPara holds six bytes and offsetMinute is zero.
     */
    public static class AstroClock{
        public int index;
        public int funcId;
        public int offsetMinute;
        public byte[] funcPara;
        public AstroClock(){
            this.offsetMinute = 0;
            this.funcPara = new byte[6];
        }
    }
    
    /**
     * Upserts by type: the first entry with an equal type gets the new data and the method
     * returns; otherwise one entry is appended. A type therefore appears once when only this
     * method adds entries. A null type throws from equals.
     */
    public void setVendorData(String type, String data)
    {
    	for(int i = 0; i < vendorList.size(); i++)
    	{
    		if(type.equals(vendorList.get(i).type))
    		{
    			vendorList.get(i).data = data;
    			return;
    		}
    	}
    	VendorInfo vendorInfo = new VendorInfo();
    	vendorInfo.type = type;
    	vendorInfo.data = data;
    	vendorList.add(vendorInfo);
    }
    
    /**
     * Returns the data of the first entry with an equal type, or an empty string when none
     * matches, so callers cannot tell a missing type from one stored as empty.
     */
    public String getVendordata(String type)
    {
    	for(int i = 0; i < vendorList.size(); i++)
    	{
    		if(type.equals(vendorList.get(i).type))
    		{
    			return vendorList.get(i).data;
    		}
    	}
    	return "";
    }

    public byte[] getvAddr() {
        return vAddr;
    }

    /**
     * Stores the given array reference, so later changes to the caller's array show up in this
     * bean.
     */
    public void setvAddr(byte[] vAddr) {
        this.vAddr = vAddr;
    }

    public long getRtt() {
        return rtt;
    }

    public void setRtt(long rtt) {
        this.rtt = rtt;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getBtAddrStr() {
        return btAddrStr;
    }

    public void setBtAddrStr(String btAddrStr) {
        this.btAddrStr = btAddrStr;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    /**
     * Orders by btAddrStr using String.compareTo, so sorting is lexicographic and case-sensitive;
     * a null address on either side throws.
     */
    @Override
    public int compareTo(DeviceBean another) {
        return this.getBtAddrStr().compareTo(another.getBtAddrStr());
    }

}
