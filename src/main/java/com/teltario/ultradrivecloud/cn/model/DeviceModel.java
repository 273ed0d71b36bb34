/*
 * Mutable list-item state for one Bluetooth device: the device handle, connection and binding
 * flags, signal strength, selection state and display strings.
 */
package com.teltario.ultradrivecloud.cn.model;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class DeviceModel implements Serializable {

    public BluetoothDevice device;
    public boolean isConnected;
    public boolean isConnecting;
    public int rssi;
    public boolean isSynthetic;
    public boolean isBound;
    public boolean isChecked;
    public String displayName;
    /** 设备 SN */
    public String sn;
    public String displayAddress;
    /** 固件版本 */
    public String firmwareVersion;
}
