/*
 * Holds fixed settings for an OAD transfer over a Bluetooth GATT service: the service UUID and
 * three characteristic UUIDs, a default block size, two timeouts, and integer codes for transfer
 * states and errors.
 */
package com.teltario.ultradrivecloud.cn.oad;

/**
 * OAD 常量定义
 */
public class OADConstants {
    // OAD UUIDs
    public static final String OAD_SERVICE_UUID = "0000FAF0-0000-1000-8000-00805F9B34FB"; // 主OAD service UUID
    /**
     * All four UUIDs follow the Bluetooth base UUID form and differ only in the 16-bit part, FAF0
     * to FAF3.
     */
    public static final String IMAGE_IDENTIFY_WRITE_UUID = "0000FAF1-0000-1000-8000-00805F9B34FB"; // 固件信息 character UUID
    public static final String IMAGE_BLOCK_REQUEST_UUID = "0000FAF2-0000-1000-8000-00805F9B34FB"; // 固件块数据 character UUID
    public static final String IMAGE_CONTROL_POINT_UUID = "0000FAF3-0000-1000-8000-00805F9B34FB"; // 控制点 character UUID

    // OAD 配置
    public static final int DEFAULT_BLOCK_SIZE = 242; // 默认块大小
    public static final int CONNECTION_TIMEOUT = 30000; // 连接超时时间 (ms)
    public static final int OAD_TIMEOUT = 120000; // OAD 总超时时间 (ms)

    // OAD 状态
    public static final int OAD_STATE_IDLE = 0;
    /**
     * States run from 0 to 5 in order. Error code 5 below reuses the number with a different
     * meaning, so state codes and error codes must not be mixed.
     */
    public static final int OAD_STATE_INITIATED = 1;
    public static final int OAD_STATE_READY = 2;
    public static final int OAD_STATE_TRANSFERRING = 3;
    public static final int OAD_STATE_COMPLETED = 4;
    public static final int OAD_STATE_ERROR = 5;

    // 错误码
    public static final int ERROR_NONE = 0;
    /**
     * Error codes run consecutively from 1 to 7, with 99 set apart for unknown causes. They are
     * ints, like the errorCode parameter of OADCallback.onOadError.
     */
    public static final int ERROR_CONNECTION_FAILED = 1;
    public static final int ERROR_SERVICE_NOT_FOUND = 2;
    public static final int ERROR_CHARACTERISTIC_NOT_FOUND = 3;
    public static final int ERROR_FIRMWARE_FILE_INVALID = 4;
    public static final int ERROR_OAD_INTERRUPTED = 5;
    public static final int ERROR_OAD_TIMEOUT = 6;
    public static final int ERROR_ENABLE_FAILED = 7;
    public static final int ERROR_UNKNOWN = 99;
}
