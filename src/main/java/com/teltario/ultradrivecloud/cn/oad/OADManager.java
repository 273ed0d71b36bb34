/*
 * Drives an over-the-air firmware update to one BLE device through a single process-wide
 * BleManager subclass. Once connected, the GATT callback looks up the OAD service and its three
 * characteristics, subscribes to notifications on two of them and reports READY. sendImageIdentify
 * then writes a 12-byte header holding the image length and CRC16. 100 ms after that write
 * completes, it starts a chain in which each completed block write schedules the next block 20 ms
 * later. Block-request notifications can also start the chain or jump to the enable step, and
 * currentOadState keeps a second chain from starting while one is TRANSFERRING. Past the end of
 * the data, an enable command is written and the outcome goes to the OADCallback.
 */
package com.teltario.ultradrivecloud.cn.oad;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;

/**
 * OAD管理器
 * 
 * 固件按每块242字节分包传输
 * 使用Nordic BLE库进行蓝牙通讯
 */
public class OADManager extends BleManager {
    private static final String TAG = "OADManager";
    
    /**
     * Created lazily by getInstance and kept for the life of the process, so every caller shares
     * one connection, one state and one callback.
     */
    private static OADManager instance;
    
    // OAD状态
    private int currentOadState = OADConstants.OAD_STATE_IDLE;
    
    // OAD Service UUID
    private static final UUID MY_OAD_SERVICE_UUID =
            UUID.fromString(OADConstants.OAD_SERVICE_UUID);
    
    // Image Identify Characteristic
    private static final UUID IMAGE_IDENTIFY_CHARACTERISTIC_UUID =
            UUID.fromString(OADConstants.IMAGE_IDENTIFY_WRITE_UUID);
    
    // Image Block Request Characteristic
    private static final UUID IMAGE_BLOCK_REQUEST_CHARACTERISTIC_UUID =
            UUID.fromString(OADConstants.IMAGE_BLOCK_REQUEST_UUID);
    
    // Image Control Point Characteristic
    private static final UUID IMAGE_CONTROL_POINT_CHARACTERISTIC_UUID =
            UUID.fromString(OADConstants.IMAGE_CONTROL_POINT_UUID);
    
    // 固件数据
    private byte[] firmwareData;
    /**
     * Ceiling of the firmware length over the block size, recomputed by each sendImageIdentify;
     * the block chain itself stops on the byte offset, not on this count.
     */
    private int totalBlocks = 0;
    /**
     * Index of the next block to send; advanced only after a block write completes, and reset to 0
     * by sendImageIdentify and startFirmwareTransfer.
     */
    private int currentBlock = 0;
    /**
     * End offset of the last block handed to the write queue, used only for progress.
     */
    private long bytesTransferred = 0;
    
    // OAD回调
    private OADCallback callback;
    
    // BLE Characteristics - 使用Nordic BLE库
    private BluetoothGattCharacteristic imageIdentifyCharacteristic;
    /**
     * Set by isRequiredServiceSupported and cleared by onServicesInvalidated; the notification
     * setup and every write read these fields.
     */
    private BluetoothGattCharacteristic imageBlockRequestCharacteristic;
    private BluetoothGattCharacteristic imageControlPointCharacteristic;
    
    // Handler用于处理延迟操作
    private final Handler handler = new Handler(Looper.getMainLooper());
    
    // Context for BLE operations
    private Context context;
    
    private OADManager(Context context) {
        super(context);
        // Keeps the application context, since the singleton outlives any Activity that calls
        // getInstance.
        this.context = context.getApplicationContext();
    }
    
    /**
     * 获取OADManager单例
     */
    public static synchronized OADManager getInstance(Context context) {
        // Only the context from the first call is used; later callers get the same instance
        // whatever context they pass.
        if (instance == null) {
            instance = new OADManager(context);
        }
        return instance;
    }
    
    /**
     * 设置OAD回调
     */
    public void setCallback(OADCallback callback) {
        // Replaces any earlier callback; only the last one set receives events.
        this.callback = callback;
    }
    
    /**
     * 获取OAD回调
     */
    public OADCallback getCallback() {
        return callback;
    }
    
    /**
     * 获取当前OAD状态
     */
    public int getCurrentOadState() {
        return currentOadState;
    }
    
    /**
     * 提供Gatt回调给BleManager
     */
    @Override
    protected BleManagerGattCallback getGattCallback() {
        // These methods run as BleManager sets up and tears down the link, and they share the
        // characteristic fields and currentOadState with the rest of the class.
        return new BleManagerGattCallback() {
            // Returns true only when the OAD service and all three characteristics are present; on
            // false BleManager treats the device as unsupported and initialize is not reached. A
            // missing service is also reported as ERROR_SERVICE_NOT_FOUND, while missing
            // characteristics are not reported here.
            @Override
            protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
                // 检查OAD服务是否存在
                BluetoothGattService oadService = gatt.getService(MY_OAD_SERVICE_UUID);
                if (oadService != null) {
                } else {
                    // 如果找不到OAD服务，遍历所有可用的服务
                    List<BluetoothGattService> services = gatt.getServices();
                    for (BluetoothGattService svc : services) {
                    }
                    if (callback != null) {
                        callback.onOadError(OADConstants.ERROR_SERVICE_NOT_FOUND, "OAD Service not found");
                    }
                    return false;
                }
                
                // 获取OAD Characteristics
                imageIdentifyCharacteristic = oadService.getCharacteristic(IMAGE_IDENTIFY_CHARACTERISTIC_UUID);
                imageBlockRequestCharacteristic = oadService.getCharacteristic(IMAGE_BLOCK_REQUEST_CHARACTERISTIC_UUID);
                imageControlPointCharacteristic = oadService.getCharacteristic(IMAGE_CONTROL_POINT_CHARACTERISTIC_UUID);
                
                boolean allFound = imageIdentifyCharacteristic != null && 
                                 imageBlockRequestCharacteristic != null && 
                                 imageControlPointCharacteristic != null;
                if (allFound) {
                    return true;
                } else {
                    return false;
                }
            }
            
            // Reports the connection with the device address, or an empty string if there is no
            // device. It then queues notification subscriptions for block requests and the control
            // point and marks the state READY. The enableNotifications requests are only queued
            // here, so READY is reported before those subscriptions finish.
            @Override
            protected void initialize() {
                
                // 通知连接状态
                if (callback != null) {
                    BluetoothDevice device = getBluetoothDevice();
                    String deviceAddress = device != null ? device.getAddress() : "";
                    callback.onConnectionStateChanged(true, deviceAddress);
                }
                
                // 设置特征值监听
                if (imageBlockRequestCharacteristic != null) {
                    // The raw bytes of each notification go to handleBlockRequest, which ignores
                    // null or payloads shorter than 2 bytes.
                    setNotificationCallback(imageBlockRequestCharacteristic).with((device, data) -> {
                        byte[] value = data != null ? data.getValue() : null;
                        handleBlockRequest(value);
                    });
                    enableNotifications(imageBlockRequestCharacteristic).enqueue();
                }
                
                if (imageControlPointCharacteristic != null) {
                    setNotificationCallback(imageControlPointCharacteristic).with((device, data) -> {
                        byte[] value = data != null ? data.getValue() : null;
                        handleControlPoint(value);
                    });
                    enableNotifications(imageControlPointCharacteristic).enqueue();
                }
                
                // OAD服务已准备就绪
                currentOadState = OADConstants.OAD_STATE_READY;
                if (callback != null) {
                    callback.onOadStateChanged(OADConstants.OAD_STATE_READY, "OAD Service ready");
                }
            }
            
            // Drops the cached characteristics so sendImageIdentify and enableNewImage report them
            // as not found until services are discovered again.
            @Override
            protected void onServicesInvalidated() {
                imageIdentifyCharacteristic = null;
                imageBlockRequestCharacteristic = null;
                imageControlPointCharacteristic = null;
                currentOadState = OADConstants.OAD_STATE_IDLE;
            }
            
            // Only reports the disconnection; currentOadState and firmwareData keep their values.
            @Override
            protected void onDeviceDisconnected() {
                super.onDeviceDisconnected();
                
                if (callback != null) {
                    callback.onConnectionStateChanged(false, "");
                }
            }
        };
    }
    
    /**
     * 根据特征值UUID分发通知数据
     */
    private void handleNotification(BluetoothGattCharacteristic characteristic) {
        // Routes a characteristic by UUID to the same handlers the notification callbacks use; any
        // other UUID is ignored.
        if (characteristic == null) return;
        
        UUID uuid = characteristic.getUuid();
        
        if (IMAGE_BLOCK_REQUEST_CHARACTERISTIC_UUID.equals(uuid)) {
            byte[] value = characteristic.getValue();
            handleBlockRequest(value);
        } else if (IMAGE_CONTROL_POINT_CHARACTERISTIC_UUID.equals(uuid)) {
            byte[] value = characteristic.getValue();
            handleControlPoint(value);
        }
    }
    
    /**
     * 连接到设备
     */
    public void connectDevice(BluetoothDevice device) {
        // Only queues the request; the result shows up through isRequiredServiceSupported and
        // initialize.
        super.connect(device).enqueue();
    }
    
    /**
     * 在已有的BluetoothGatt上发现服务
     * @param gatt 已连接的Gatt
     */
    public void connectWithGatt(BluetoothGatt gatt) {
        // Only asks the given connection to rediscover its services; the gatt is not handed to
        // BleManager.
        if (gatt != null) {
            gatt.discoverServices();
        }
    }
    
    /**
     * 断开连接
     */
    public void disconnectDevice() {
        // The state drops to IDLE when this is called, not when the link actually closes.
        currentOadState = OADConstants.OAD_STATE_IDLE;
        super.disconnect().enqueue();
    }
    
    /**
     * 发送镜像标识 - 开始OAD更新流程
     */
    public void sendImageIdentify(byte[] firmwareData) {
        // firmwareData must not be null; it is stored even when the characteristic is missing.
        this.firmwareData = firmwareData;
        
        if (imageIdentifyCharacteristic == null) {
            if (callback != null) {
                callback.onOadError(OADConstants.ERROR_CHARACTERISTIC_NOT_FOUND, "Identify characteristic not found");
            }
            return;
        }
        
        currentOadState = OADConstants.OAD_STATE_INITIATED;
        
        // 计算总块数 (每块242字节)
        final int BLOCK_SIZE = OADConstants.DEFAULT_BLOCK_SIZE;
        // Rounds up: a length of 10 with a block size of 4 gives (10 + 3) / 4 = 3 blocks.
        totalBlocks = (firmwareData.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
        currentBlock = 0;
        bytesTransferred = 0;
        
        // 计算CRC和大小
        byte[] identifyData = prepareImageIdentifyData(firmwareData);
        
        // The main-looper handler starts the transfer 100 ms after this header write completes. A
        // 0x74 block-request notification that arrives first can start it sooner, and
        // startFirmwareTransfer then returns without restarting.
        writeCharacteristic(imageIdentifyCharacteristic, identifyData).with((device, data) -> {
            // 等待设备准备
            // 然后开始传输固件数据
            handler.postDelayed(() -> startFirmwareTransfer(), 100);
        }).enqueue();
        
        // Fires as soon as the write is queued, before the device has acknowledged anything.
        if (callback != null) {
            callback.onOadStateChanged(OADConstants.OAD_STATE_INITIATED, "Image identify sent, waiting for device...");
        }
    }
    
    /**
     * 准备镜像标识数据
     */
    private byte[] prepareImageIdentifyData(byte[] firmwareData) {
        // 图片头格式:
        // - [0] (0x34): 标识符
        // - [1..4]: 固件长度 (大端序)
        // - [5] (0x00)
        // - [6..7]: CRC16 (大端序)
        // - [8..11] (0x00)
        // 总共12字节
        
        // 计算固件CRC16
        int crc16 = calculateCRC16(firmwareData);
        
        // The length goes into bytes 1–4, most significant first: a 1000-byte image (0x000003E8)
        // gives 00 00 03 E8.
        int len = firmwareData.length;
        
        // 构建图片头
        byte[] imageHeader = new byte[12];
        imageHeader[0] = 0x34;
        imageHeader[1] = (byte)((len >> 24) & 0xFF); // 最高位
        imageHeader[2] = (byte)((len >> 16) & 0xFF);
        imageHeader[3] = (byte)((len >> 8) & 0xFF);
        imageHeader[4] = (byte)(len & 0xFF);         // 最低位
        imageHeader[5] = 0x00;
        imageHeader[6] = (byte)((crc16 >> 8) & 0xFF);  // CRC高位
        imageHeader[7] = (byte)(crc16 & 0xFF);         // CRC低位
        imageHeader[8] = 0x00;
        imageHeader[9] = 0x00;
        imageHeader[10] = 0x00;
        imageHeader[11] = 0x00;
        
        return imageHeader;
    }
    
    /**
     * 计算CRC16
     */
    private int calculateCRC16(byte[] data) {
        // Starts at 0xFFFF. Each byte is XORed into the low bits, then the value is shifted right
        // eight times, XORing 0xA001 whenever the bit shifted out was 1. Only the low 16 bits are
        // ever set, so the header's two-byte split loses nothing, and empty data returns 0xFFFF.
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF);
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x0001) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc = (crc >> 1);
                }
            }
        }
        return crc;
    }
    
    /**
     * 字节数组转十六进制字符串
     */
    private String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X ", b & 0xFF));
        }
        return hex.toString();
    }
    
    /**
     * 处理块请求
     */
    private void handleBlockRequest(byte[] value) {
        // Only the first byte is read, but at least two are required.
        if (value == null || value.length < 2) return;
        
        byte opcode = value[0];
        
        if (opcode == 0x74) { // OAD_BLOCK_CONTINUE
            // 发送下一块242字节的数据 (only when no write-completion chain is already sending blocks)
            if (currentOadState != OADConstants.OAD_STATE_TRANSFERRING) sendNextBlock();
        } else if (opcode == 0x10) { // OAD_NEW_IMAGE_ENABLE
            // 启用新镜像
            enableNewImage();
        } else if (opcode == (byte) 0xFF || opcode < 0) { // 错误或无效的命令
            // Java bytes are signed, so the opcode < 0 test matches every value from 0x80 to 0xFF;
            // opcodes not handled above are ignored.
            if (callback != null) {
                callback.onOadError(OADConstants.ERROR_UNKNOWN, "Device error: 0x" + String.format("%02X", opcode));
            }
        }
    }
    
    /**
     * 发送下一数据块 - 每个块242字节
     */
    private void sendNextBlock() {
        // Sends block currentBlock and, once that write completes, schedules itself again 20 ms
        // later. The chain ends when the offset reaches the data length, which hands over to
        // enableNewImage, or when cancelOad has cleared firmwareData.
        if (firmwareData == null) return;
        
        // 数据块格式：[0x36(opcode)] [块索引] + 242字节固件数据
        final int BLOCK_SIZE = OADConstants.DEFAULT_BLOCK_SIZE;
        int offset = currentBlock * BLOCK_SIZE;
        
        // Empty firmware also lands here at once, so the progress division below never sees a zero
        // total.
        if (offset >= firmwareData.length) {
            // 所有块已发送，启用新镜像
            enableNewImage();
            return;
        }
        
        int remaining = Math.min(BLOCK_SIZE, firmwareData.length - offset);
        // Every packet is BLOCK_SIZE + 2 bytes, even the last: with 10 bytes of firmware and a
        // block size of 4, block 2 starts at offset 8, copies 2 bytes and pads the other 2 with
        // 0xFF.
        byte[] blockData = new byte[BLOCK_SIZE + 2];
        
        blockData[0] = 0x36;  // OAD_BLOCK opcode
        // Only the low 8 bits of the index are sent, so block 256 goes out with index 0.
        blockData[1] = (byte)(currentBlock & 0xFF);  // 块索引低字节
        
        // 复制固件数据
        System.arraycopy(firmwareData, offset, blockData, 2, remaining);
        
        // 如果数据不足242字节，用0xFF填充
        if (remaining < BLOCK_SIZE) {
            for (int i = remaining; i < BLOCK_SIZE; i++) {
                blockData[i + 2] = (byte)0xFF;
            }
        }
        
        // 发送块数据
        bytesTransferred = offset + remaining;
        // Setting TRANSFERRING here keeps handleBlockRequest and startFirmwareTransfer from
        // starting a second chain.
        currentOadState = OADConstants.OAD_STATE_TRANSFERRING;
        
        final long totalBytes = firmwareData.length;
        // Computed in long so that length × 100 cannot overflow; a last block at offset 800 with
        // 200 bytes of a 1000-byte image gives 100, reported before that write is sent.
        int progress = (int)((bytesTransferred * 100) / totalBytes);
        if (callback != null) {
            callback.onOadProgress(progress, bytesTransferred, totalBytes);
        }
        
        // Blocks are written to the control-point characteristic, and currentBlock advances only
        // in this completion handler.
        writeCharacteristic(imageControlPointCharacteristic, blockData).with((device, data) -> {
            currentBlock++;
            // 延迟后发送下一块，避免发送过快
            handler.postDelayed(() -> sendNextBlock(), 20);
        }).enqueue();
    }
    
    /**
     * 开始固件传输
     */
    private void startFirmwareTransfer() {
        // A continue notification may already have started the chain; a second one would
        // duplicate blocks.
        if (currentOadState == OADConstants.OAD_STATE_TRANSFERRING) return;
        // Restarts from block 0 regardless of earlier progress.
        currentBlock = 0;
        bytesTransferred = 0;
        // 开始分包传输
        sendNextBlock();
    }
    
    /**
     * 启用新镜像
     */
    private void enableNewImage() {
        // Reached after the last block, or on a 0x10 block-request notification at any point in
        // the transfer.
        if (imageControlPointCharacteristic == null) {
            if (callback != null) {
                callback.onOadError(OADConstants.ERROR_CHARACTERISTIC_NOT_FOUND, "Control point not found");
            }
            return;
        }
        
        // 发送 OAD_NEW_IMAGE_ENABLE 命令
        byte[] enableCommand = new byte[4];
        enableCommand[0] = 0x00;
        enableCommand[1] = (byte)0xFC;
        enableCommand[2] = 0x00;
        enableCommand[3] = 0x00;
        
        // The completed state and callbacks fire once the write is done, not when it is queued.
        writeCharacteristic(imageControlPointCharacteristic, enableCommand).done(device -> {
            currentOadState = OADConstants.OAD_STATE_COMPLETED;
            if (callback != null) {
                callback.onOadCompleted(true, "Firmware update completed successfully");
                callback.onOadStateChanged(OADConstants.OAD_STATE_COMPLETED, "Update completed");
            }
        }).fail((device, status) -> {
            // On failure only onOadCompleted(false) fires; currentOadState keeps its previous
            // value.
            if (callback != null) {
                callback.onOadCompleted(false, "Enable command failed: " + status);
            }
        }).enqueue();
    }
    
    /**
     * 处理控制点响应
     */
    private void handleControlPoint(byte[] value) {
        // Only the second byte is checked. Any non-zero status is reported as a signed number, so
        // 0xFF shows as -1.
        if (value == null || value.length < 2) return;
        
        int opcode = value[0];
        int status = value[1];
        
        if (status != 0) {
            if (callback != null) {
                callback.onOadError(OADConstants.ERROR_UNKNOWN, "OAD error: " + status);
            }
        }
    }
    
    /**
     * 取消OAD操作
     */
    public void cancelOad() {
        // Nothing is disconnected and no queued write is cancelled; clearing firmwareData makes
        // the next scheduled sendNextBlock return, which ends the chain.
        currentOadState = OADConstants.OAD_STATE_IDLE;
        firmwareData = null;
        if (callback != null) {
            callback.onOadCompleted(false, "OAD cancelled");
        }
    }

    
    /**
     * With false, BleManager connects directly instead of waiting in the background for the device
     * to appear.
     */
    @Override
    protected boolean shouldAutoConnect() {
        return false;
    }
}
