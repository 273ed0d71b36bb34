/*
 * Mutable carrier pairing an int type code with a raw byte payload.
 */
package com.teltario.ultradrivecloud.cn.event;

public class DviceDataEvent {

    public int type;
    public byte[] data;
}
