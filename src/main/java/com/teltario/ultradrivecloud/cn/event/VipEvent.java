/*
 * Wraps a LoginResponse so it travels as one event object.
 */
package com.teltario.ultradrivecloud.cn.event;

import com.teltario.ultradrivecloud.cn.net.response.LoginResponse;

public class VipEvent {
    public LoginResponse data;
}
