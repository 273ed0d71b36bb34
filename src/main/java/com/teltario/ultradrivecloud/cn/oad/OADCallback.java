package com.teltario.ultradrivecloud.cn.oad;

/**
 * Receives the events of one OAD session. Progress comes as a value together with transferred and
 * total byte counts.
 */
public interface OADCallback {
    /**
    连接状态回调
    @param isConnected 是否连接成功
    @param message 连接状态消息
    */
    void onConnectionStateChanged(boolean isConnected,String message);

    //OAD 进度回调
    void onOadProgress(int progress, long transferredBytes,long totalBytes);

    //OAD 状态回调
    void onOadStateChanged(int state, String message);

    //OAD 错误回调
    void onOadError(int errorCode, String errorMessage);

    //OAD 完成
    void onOadCompleted(boolean success, String message);

    void onFirmwareInfoParsed(String version, long fileSize, String description);
}
