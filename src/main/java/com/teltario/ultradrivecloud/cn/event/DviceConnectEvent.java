/*
 * Mutable carrier for a device's connected state, address and name.
 */
package com.teltario.ultradrivecloud.cn.event;

public class DviceConnectEvent {

    public boolean connected;
    public String address;
    public String devName;
}
