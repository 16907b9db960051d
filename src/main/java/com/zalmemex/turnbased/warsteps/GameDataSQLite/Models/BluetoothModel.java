/*
 * Plain mutable record that pairs an integer id with a device MAC address and a display name,
 * filled all at once by the three-argument constructor or field by field through the setters.
 */
package com.zalmemex.turnbased.warsteps.GameDataSQLite.Models;

public class BluetoothModel {

    int id;
    String deviceMacAddress;
    String name;

    /**
     * Leaves id at 0 and both strings null until the setters run.
     */
    public BluetoothModel() {}

    public BluetoothModel(int id, String deviceMacAddress, String name) {
        this.id = id;
        this.deviceMacAddress = deviceMacAddress;
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDeviceMacAddress(String deviceMacAddress) {
        this.deviceMacAddress = deviceMacAddress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getDeviceMacAddress() {
        return deviceMacAddress;
    }

    public String getName() {
        return name;
    }

}
