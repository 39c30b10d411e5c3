/*
 * Describes a device found while scanning, identified either by advertised company, product, level
 * and appearance values or by a name.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class DiscoverableDeviceFound {
    String btAddr;
    int rssi;
    int companyId;
    int productId;
    int level;
    int apperance;
    public String name;
    public int type;

    /**
     * Identifier form: name is set to the empty string rather than null, and type is 0.
     */
    public DiscoverableDeviceFound(String btAddr, int rssi, int urseCompanyId, int urseProductId, int level, int apperance) {
        super();

        this.btAddr = btAddr;
        this.rssi = rssi;
        this.companyId = urseCompanyId;
        this.productId = urseProductId;
        this.level = level;
        this.apperance = apperance;
        this.name = "";
        this.type = 0;
    }

    /**
     * Name form: companyId, productId, level and apperance are 0, and name is stored as passed,
     * even if null.
     */
    public DiscoverableDeviceFound(String btAddr, int rssi, String name) {
        super();

        this.btAddr = btAddr;
        this.rssi = rssi;
        this.name = name;
        this.companyId = 0;
        this.productId = 0;
        this.level = 0;
        this.apperance = 0;
        this.type = 0;
    }
}
