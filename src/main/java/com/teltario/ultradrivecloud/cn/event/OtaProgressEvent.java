/*
 * Mutable carrier for OTA progress plus acknowledged and total packet counts.
 */
package com.teltario.ultradrivecloud.cn.event;

public class OtaProgressEvent {

    public int progress;
    public int acknowledgedPackets;
    public int totalPackets;
}
