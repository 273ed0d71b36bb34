/*
 * Immutable snapshot of one BLE SoC firmware update check: the device address, the firmware
 * version, the update file location, and four flags for checking, update needed, forced update and
 * check failed. Every field is final and set once by the constructor.
 */
package com.teltario.ultradrivecloud.cn.event;

public class BleSocUpdateStateEvent {
    public final String deviceAddress;
    public final String firmwareVersion;
    public final String updateFileUrl;
    public final boolean checking;
    public final boolean needUpdate;
    public final boolean forceUpdate;
    public final boolean checkFailed;

    /**
     * Takes the values in field order and checks none of them, so null strings are stored as
     * given.
     */
    public BleSocUpdateStateEvent(String deviceAddress,
                                  String firmwareVersion,
                                  String updateFileUrl,
                                  boolean checking,
                                  boolean needUpdate,
                                  boolean forceUpdate,
                                  boolean checkFailed) {
        this.deviceAddress = deviceAddress;
        this.firmwareVersion = firmwareVersion;
        this.updateFileUrl = updateFileUrl;
        this.checking = checking;
        this.needUpdate = needUpdate;
        this.forceUpdate = forceUpdate;
        this.checkFailed = checkFailed;
    }
}
