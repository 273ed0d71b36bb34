/*
 * Mutable carrier holding one boolean request flag.
 */
package com.teltario.ultradrivecloud.cn.event;

public class RequestVipEvent {
    public boolean request;
}
