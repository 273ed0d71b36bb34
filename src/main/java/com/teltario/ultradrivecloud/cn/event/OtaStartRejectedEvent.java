package com.teltario.ultradrivecloud.cn.event;

/**
 * 设备侧拒绝 OTA 启动。
 */
public class OtaStartRejectedEvent {
}
