/*
 * Mutable carrier for one Bluetooth scan hit: device, signal strength, advertisement bytes.
 */
package com.teltario.ultradrivecloud.cn.event;

import android.bluetooth.BluetoothDevice;

public class ScanDviceEvent {

    public BluetoothDevice device;
    public int rssi;
    /** 广播包原始数据 */
    public byte[] scanRecord;
}
