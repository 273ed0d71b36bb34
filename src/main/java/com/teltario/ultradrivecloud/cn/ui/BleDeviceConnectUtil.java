/*
 * Keeps one BLE GATT link to a device in a lazily created shared instance. It also moves settings
 * reads, device-information reads and firmware-update traffic over that link. Connecting requests
 * an MTU and runs service discovery only after the MTU result. If TiOadManager reports its service
 * ready, success is reported at once. Otherwise the regular and OTA characteristics are resolved
 * and their CCCDs are written one at a time before success is reported. GATT callbacks turn
 * results into messages for one Handler, which hands them to EventBus and to whichever
 * OnConnectListener was set last. connect, sendData and the OTA methods replace that listener, so
 * callbacks always go to the latest caller.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.teltario.ultradrivecloud.cn.event.DviceConnectEvent;
import com.teltario.ultradrivecloud.cn.event.DviceDataEvent;
import com.teltario.ultradrivecloud.cn.event.OtaProgressEvent;
import com.teltario.ultradrivecloud.cn.event.OtaStartRejectedEvent;
import com.teltario.ultradrivecloud.cn.oad.TiOadManager;
import com.teltario.ultradrivecloud.cn.util.OTALogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the single live connection. Nearly every field belongs to the current link and is reset by
 * connect, disconnectAndClose or clearDeviceInfo, so two devices cannot be handled at the same
 * time.
 */
public class BleDeviceConnectUtil {

    // 蓝牙连接超时
    public static final int BLUETOOTH_CONNECT_TIME_OUT = -2;
    /**
     * These codes serve as Handler message "what" values and also as the code passed to onconnet.
     * DEVICE_RESPONSE (11) is reused as the notify type for data from the two OTA characteristics
     * that notify.
     */
    public static final int BLUETOOTH_CONNECT_FAIL = -1;
    public static final int BLUETOOTH_DISCONNECT = 222;
    public static final int BLUETOOTH_CONNECT_SUCCEED = 111;
    public static final int MESSAGE_DEV_WRITE_RESULT = 333;
    public static final int DEVICE_RESPONSE = 11;
    /**
     * Connect timeout in milliseconds. connect posts it, and the first onConnectionStateChange of
     * any kind cancels it.
     */
    public static final int DEVICE_CONNECT_TIME_OUT = 10000;

    /**
     * Regular service that holds the fff1 to fff6 characteristics. For a non-OAD device,
     * onServicesDiscovered requires both this service and the OTA service, or it drops the link
     * and reports a connect failure.
     */
    public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    // OTA 服务 UUID
    public static final String SERVICE_UUID_OTA = "0000FAF0-0000-1000-8000-00805f9b34fb";
    // 特征 UUID常量
    public static final String CAR_STATUS_CHARACTERISTIC_UUID = "0000fff5-0000-1000-8000-00805f9b34fb";
    public static final String HIGH_UPDATE_CHARACTERISTIC_UUID = "0000fff3-0000-1000-8000-00805f9b34fb";
    public static final String LOW_UPDATE_CHARACTERISTIC_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";
    public static final String MOTOR_DIAGNOSIS_CHARACTERISTIC_UUID = "0000fff6-0000-1000-8000-00805f9b34fb";
    public static final String USER_CHARACTERISTIC_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String MOTOR_INFO_CHARACTERISTIC_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";

    // OTA 特征 UUID常量
    public static final String CHARACTERISTIC_UUID_OTA_DEVICE = "0000faf2-0000-1000-8000-00805f9b34fb";  // 设备响应特征 - 用于接收设备返回的数据
    public static final String CHARACTERISTIC_UUID_OTA_START_STOP = "0000faf1-0000-1000-8000-00805f9b34fb";       // OTA起始/停止特征 - 用于发送OTA开始/停止命令
    public static final String CHARACTERISTIC_UUID_OTA = "0000faf3-0000-1000-8000-00805f9b34fb";       // OTA升级文件特征 - 用于传输OTA升级数据文件


    /**
     * Only STATE_CONNECTED makes getDevConnectState true. The disconnect callback handles
     * STATE_CONNECTED and STATE_DISCONNECTING the same way, and treats STATE_CONNECTING as a
     * failed attempt.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_DISCONNECTING = 4;

    /**
     * Created on the first getInstance call and then reused for every connection.
     */
    private static BleDeviceConnectUtil mInstance;
    private static final String TAG = "BleDeviceConnectUtil";
    private Context mContext;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Holds one of the STATE_ values above, or any value a caller passes to setDevConnectState.
     */
    private int mConnectionState;
    private String mDevName;
    private String mAddress;

    /**
     * Characteristics still waiting for a notification subscription through
     * subscribeToCharacteristics. Discovery adds only the low-update characteristic here, and each
     * onDescriptorWrite drains this list before it touches mDescriptorQueue.
     */
    private List<BluetoothGattCharacteristic> mNotifyList = new ArrayList<BluetoothGattCharacteristic>();
    /**
     * CCCD descriptors whose enable value is already set. Each completed descriptor write starts
     * the next one, because the Android GATT client runs only one outstanding operation at a time.
     */
    private Queue<BluetoothGattDescriptor> mDescriptorQueue = new LinkedList<>();

    /**
     * Shared listener that receives connection, data, write-result and OTA-progress callbacks.
     * connect, sendData and the block-transfer sendOTAData replace it. startOTA, startOTAWithCRC
     * and the single-block sendOTAData set it to null, and after that, write results reach no
     * listener.
     */
    private OnConnectListener mOnConnectListener;
    private int mConnectFailCount = 0;
    /**
     * Attempt count for the sendData, startOTA, startOTAWithCRC and stopOTA write loops. Each
     * attempt first sleeps 200 ms, so a write refused three times blocks the caller for about 600
     * ms.
     */
    private int mWriteAttemptCount = 3;
    /**
     * Set by readUserSetting. When false, a successful user-setting read chains further reads:
     * motor info, then car status, then motor diagnosis if it is readable. When true, only the
     * setting itself is read.
     */
    private boolean isModify;
    /**
     * The heartbeat Handler is created on the main Looper in startOTAHeartbeat, so heartbeat reads
     * run on the main thread whatever thread starts them.
     */
    private Handler mHeartbeatHandler;
    private Runnable mHeartbeatRunnable;
    /**
     * A value of 1 adds the user characteristic's CCCD to the indication queue during discovery.
     * Any other value leaves that characteristic without indications.
     */
    private byte connecttype = 0;

    // OAD MTU (set after negotiation in onMtuChanged)
    private int mOadMtu = 244;

    /**
     * Caps the stored MTU at 244. For example, a negotiated 247 stores 244, while 185 stays 185.
     */
    public void setOadMtu(int mtu) {
        // Math.min keeps smaller values unchanged, so a low negotiated MTU is never raised.
        mOadMtu = Math.min(mtu, 244);
    }
    // OAD block ACK: set by onOadBlockReceived
    private boolean mOadBlockReceived = false;
    /**
     * Ensures BLUETOOTH_CONNECT_SUCCEED is sent at most once per connection, both in the OAD path
     * and in the descriptor chain. connect, disconnectAndClose and clearDeviceInfo set it back to
     * false.
     */
    private boolean mConnectionReadyNotified = false;
    /**
     * True while a Device Information read chain is running. It blocks readDeviceInfo from
     * starting a second chain. The hardware, model and manufacturer result branches also require
     * it, so stray reads of those characteristics are ignored.
     */
    private boolean mReadingDeviceInfo = false;
    /**
     * These four characteristics are the fallback candidates after the firmware revision read.
     * readDisFallback sets each one to null once it has been tried, so no candidate is read twice
     * in one chain.
     */
    private BluetoothGattCharacteristic mDeviceInfoSoftwareCharacteristic;
    private BluetoothGattCharacteristic mDeviceInfoHardwareCharacteristic;
    private BluetoothGattCharacteristic mDeviceInfoModelCharacteristic;
    private BluetoothGattCharacteristic mDeviceInfoMfgNameCharacteristic;
    // OTA 进度（在 onCharacteristicWrite 回调中更新）
    private int mOtaAcknowledgedForProgress = 0;
    /**
     * Progress counters fed by successful FAF3 write callbacks. Progress events are posted only
     * while the total set by initOTAProgress is above zero.
     */
    private int mOtaTotalPacketsForProgress = 0;

    // 心跳 read 节流
    private long mLastHeartbeatTime = 0;

    // OTA diagnostic counters
    private int mOtaBlocksSent = 0;
    /**
     * Diagnostic counters. The block-transfer sendOTAData zeroes them, and the disconnect log
     * reports mOtaBlocksSent.
     */
    private int mOtaTimeoutCount = 0;
    private int mOtaGattFailCount = 0;
    private int mOtaErrorRespCount = 0;
    private int mOtaGoodRespCount = 0;
    /**
     * Block number of the last FAF3 packet handed to the stack, or -1 before any packet. It only
     * labels log entries in the write callback.
     */
    private int mOtaLastBlockNo = -1;

    /**
     * Notify types passed as arg1 and on to onData. Elsewhere, 0x06 marks motor info, 0x0C marks
     * the extracted device version, 11 marks OTA responses, and 0 marks any other notifying
     * characteristic.
     */
    public static int HIGH_NOTIFY = 0x01;
    public static int LOW_NOTIFY = 0x02;
    public static int CAR_STATUS_NOTIFY = 0x03;
    public static int MOTOR_DIAGNOSIS_NOTIFY = 0x04;
    public static int USER_SETTING_NOTIFY = 0x05;

    // 设备信息相关特征 UUID（标准 DIS）
    private static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Device Information characteristics. Reads try firmware revision first, then
     * software revision, then hardware revision, model number and manufacturer name. The chain
     * stops at the first text that contains a digit.
     */
    private static final UUID DEVICE_INFO_MODEL_UUID = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_INFO_FIRMWARE_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_INFO_HARDWARE_UUID = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_INFO_SOFTWARE_UUID = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_INFO_MFGNAME_UUID = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

    /**
     * OTA 特征变量
     */
    private BluetoothGattCharacteristic mOTADeviceResponseCharacteristic;
    /**
     * All three OTA characteristics are filled in during discovery. isOtaCharacteristicsReady, and
     * connect success in the non-OAD path, both need all three to be non-null.
     */
    private BluetoothGattCharacteristic mOTAStartStopCharacteristic;
    private BluetoothGattCharacteristic mOTACharacteristic;


    // 特征
    private BluetoothGattCharacteristic mCarStatusWriteCharacteristic;
    /**
     * Despite their names, these regular characteristics are also read and subscribed to for
     * notifications or indications. Discovery requires all six to be present.
     */
    private BluetoothGattCharacteristic mUserWriteCharacteristic;
    private BluetoothGattCharacteristic mHighUpdaterWriteCharacteristic;
    private BluetoothGattCharacteristic mLowUpdaterWriteCharacteristic;
    private BluetoothGattCharacteristic mMotorInfoWriteCharacteristic;
    private BluetoothGattCharacteristic mMotorDiagnosisWriteCharacteristic;
    /**
     * True from the moment readUserSetting starts a read until completeSettingRead or
     * clearSettingReadRequest ends it. A second read is refused while it is true.
     */
    private boolean mCallbackSettingReadInFlight;
    /**
     * A counter that only increases and gives each settings read its own id.
     */
    private int mSettingReadRequestId;
    /**
     * Id of the read now in flight, or -1 when none is. completeSettingRead ignores any completion
     * whose id differs, such as a late timeout or a disconnect with nothing pending.
     */
    private int mActiveSettingReadRequestId = -1;
    /**
     * The 3 s timeout of the current settings read. clearSettingReadRequest removes it so it
     * cannot fire for a later request.
     */
    private Runnable mSettingReadTimeoutRunnable;
    private OnSettingReadListener mSettingReadListener;




    /**
     * Runs 10 s after connect unless a state change arrives first. The Handler then disconnects
     * and reports BLUETOOTH_CONNECT_TIME_OUT, but only when a listener is set.
     */
    private Runnable mConnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(BLUETOOTH_CONNECT_TIME_OUT);
        }
    };

    /**
     * True only when all three OTA characteristics were found during the last non-OAD discovery.
     * clearDeviceInfo does not reset these fields, so the start methods also check the connection
     * state.
     */
    public boolean isOtaCharacteristicsReady() {
        return mOTAStartStopCharacteristic != null &&
               mOTADeviceResponseCharacteristic != null &&
               mOTACharacteristic != null;
    }

    /**
     * Creates the instance on the first call. The mHandler field initializer then binds to the
     * Looper of the calling thread, so that thread must have a Looper and later runs every Handler
     * message.
     */
    public static BleDeviceConnectUtil getInstance() {
        if (mInstance == null) {
            mInstance = new BleDeviceConnectUtil();
        }
        return mInstance;
    }

    /**
     * Resets the state of the previous connection and opens a new LE link with autoConnect false.
     * The result arrives later through mGattCallback and mHandler, and no callback runs inside
     * this call.
     */
    public void connect(Context context, BluetoothDevice bluetoothDevice, OnConnectListener onConnectListener, byte connecttype) {

        this.connecttype = connecttype;

        mContext = context;
        mDevName = bluetoothDevice.getName();
        mAddress = bluetoothDevice.getAddress();

        mConnectFailCount = 0;
        mOnConnectListener = onConnectListener;
        mConnectionReadyNotified = false;
        resetDeviceInfoReadState();
        // Tears down any earlier link first, because every BluetoothGatt here shares mGattCallback
        // and the fields it writes.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        if (bluetoothDevice != null) {
            mConnectionState = STATE_CONNECTING;
            // TRANSPORT_LE forces a Low Energy connection even when the device also supports
            // classic Bluetooth.
            mBluetoothGatt = bluetoothDevice.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            // A null GATT is reported as a connect failure through the Handler, and no timeout is
            // armed in that case.
            if (mBluetoothGatt == null) {
                mHandler.sendEmptyMessage(BLUETOOTH_CONNECT_FAIL);
                return;
            }
            // Asks for the high-priority, shorter connection interval right away, before the link
            // is even up.
            mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            mHandler.postDelayed(mConnectTimeoutRunnable, DEVICE_CONNECT_TIME_OUT);
        }
    }

    public boolean getDevConnectState() {
        if (mConnectionState == STATE_CONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lets callers override the tracked state. getDevConnectState, the start checks and the
     * heartbeat all rely on this value.
     */
    public void  setDevConnectState(int state) {
        mConnectionState = state;
    }

    public String getDevName() {
        return mDevName;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * Starts the write of the head of the queue, at most one per call, and does nothing when the
     * queue is empty. onDescriptorWrite calls it so each write begins only after the previous one
     * has finished.
     */
    private void processNextDescriptor(BluetoothGatt gatt) {
        if (!mDescriptorQueue.isEmpty()) {
            BluetoothGattDescriptor nextDescriptor = mDescriptorQueue.poll();
            gatt.writeDescriptor(nextDescriptor);
        }
    }

    /**
     * Removes and subscribes the first pending characteristic. The list must not be empty, because
     * remove(0) would throw. If enabling fails or the characteristic has no CCCD, no descriptor
     * write starts, so no further onDescriptorWrite follows from this step.
     */
    public void subscribeToCharacteristics(BluetoothGatt gatt) {
        // 获取下一个通知特征
        BluetoothGattCharacteristic nextCharacteristic = mNotifyList.remove(0);
        // 启用通知
        if (gatt.setCharacteristicNotification(nextCharacteristic, true)) {
            // 更新描述符值以启用通知
            BluetoothGattDescriptor descriptor = nextCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            // 0x2902 is the standard Client Characteristic Configuration descriptor, and this call
            // writes its notification-enable value.
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * Reads the user setting without a listener. With isModify set to true, no further
     * characteristic reads are chained.
     */
    public void readSettingInfo() {
        readUserSetting(true, null);
    }

    /**
     * Returns false when the read could not start. In that case the listener still gets (null,
     * false), posted through mHandler.
     */
    public boolean readSettingInfo(OnSettingReadListener listener) {
        return readUserSetting(true, listener);
    }

    private boolean readUserSetting(boolean isModify, OnSettingReadListener listener) {
        // A read already in flight is never queued. The new caller is refused, and the pending
        // request keeps its listener.
        if (mCallbackSettingReadInFlight) {
            if (listener != null) {
                mHandler.post(() -> listener.onSettingRead(null, false));
            }
            return false;
        }

        // Needs a live GATT and a discovered user characteristic. Both are missing before
        // discovery and in the OAD path.
        if (mBluetoothGatt == null || mUserWriteCharacteristic == null) {
            if (listener != null) {
                mHandler.post(() -> listener.onSettingRead(null, false));
            }
            return false;
        }

        // The id is taken before clearSettingReadRequest resets the active id to -1. For example,
        // ids run 1, 2, 3 across calls, and the one just taken becomes active.
        final int requestId = ++mSettingReadRequestId;
        clearSettingReadRequest();
        mActiveSettingReadRequestId = requestId;
        mSettingReadListener = listener;
        mCallbackSettingReadInFlight = true;
        this.isModify = isModify;
        // If the stack refuses the read, the request completes at once and the failure reaches the
        // listener through a Handler post.
        if (!mBluetoothGatt.readCharacteristic(mUserWriteCharacteristic)) {
            completeSettingRead(requestId, null, false);
            return false;
        }
        // The timeout captures its own id. If it fires after onCharacteristicRead has completed
        // this request, or after a newer request has started, completeSettingRead ignores it.
        mSettingReadTimeoutRunnable = () -> completeSettingRead(requestId, null, false);
        mHandler.postDelayed(mSettingReadTimeoutRunnable, 3000);
        return true;
    }

    /**
     * Starts the chained read: user setting, then motor info, then car status, then motor
     * diagnosis. It skips the chain while a settings read is pending or while the device exposes
     * the OAD service.
     */
    public void readAllDeviceInfo() {
        if (mCallbackSettingReadInFlight) {
            return;
        }
        if (TiOadManager.getInstance().isOadServiceReady()) {
            return;
        }
        // isModify is false here, so a successful user-setting read continues the chain in
        // onCharacteristicRead.
        if (readUserSetting(false, null)) {
            return;
        }
        // A read that fails to start is retried once after 500 ms, provided nothing else has
        // started a read and the link is still there.
        mHandler.postDelayed(() -> {
            if (!mCallbackSettingReadInFlight && mBluetoothGatt != null && mUserWriteCharacteristic != null) {
                readUserSetting(false, null);
            }
        }, 500);
    }

    /**
     * The result goes to the motor-info branch of onCharacteristicRead. That branch posts type
     * 0x06 and goes on to read car status if it is readable.
     */
    public void readMotorInfo() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.readCharacteristic(mMotorInfoWriteCharacteristic);
        }
    }

    /**
     * Starts the Device Information chain. The chain needs a firmware or software revision
     * characteristic to begin. Hardware, model and manufacturer are used only as fallbacks once it
     * is running.
     */
    public void readDeviceInfo() {
        if (mBluetoothGatt == null || mReadingDeviceInfo) {
            return;
        }
        BluetoothGattService deviceInfoService = mBluetoothGatt.getService(DEVICE_INFO_SERVICE_UUID);
        if (deviceInfoService != null) {
            // The firmware characteristic is kept only in this local. The result branch recognises
            // it by UUID, and any later fallback works only from the fields below.
            BluetoothGattCharacteristic mDeviceInfoFirmwareCharacteristic = deviceInfoService.getCharacteristic(DEVICE_INFO_FIRMWARE_UUID);
            mDeviceInfoSoftwareCharacteristic = deviceInfoService.getCharacteristic(DEVICE_INFO_SOFTWARE_UUID);
            mDeviceInfoHardwareCharacteristic = deviceInfoService.getCharacteristic(DEVICE_INFO_HARDWARE_UUID);
            mDeviceInfoModelCharacteristic = deviceInfoService.getCharacteristic(DEVICE_INFO_MODEL_UUID);
            mDeviceInfoMfgNameCharacteristic = deviceInfoService.getCharacteristic(DEVICE_INFO_MFGNAME_UUID);
            // mReadingDeviceInfo is set before the read, so the fallback branches in
            // onCharacteristicRead accept their results.
            if (mDeviceInfoFirmwareCharacteristic != null || mDeviceInfoSoftwareCharacteristic != null) {
                mReadingDeviceInfo = true;
                boolean readStarted = mDeviceInfoFirmwareCharacteristic != null
                        ? mBluetoothGatt.readCharacteristic(mDeviceInfoFirmwareCharacteristic)
                        : mBluetoothGatt.readCharacteristic(mDeviceInfoSoftwareCharacteristic);
                // A read that fails to start ends the chain silently, and no version message is
                // sent.
                if (!readStarted) {
                    resetDeviceInfoReadState();
                }
            }
        } else {
            // A device in OAD mode without Device Information still gets an empty version message,
            // so listeners of type 0x0C receive an answer.
            if (TiOadManager.getInstance().isOadServiceReady()) {
                notifyBleSocVersion("", "oad-bootloader-no-dis");
            }
        }
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    /**
     * Closes the link and posts a disconnected event, but only when a GATT exists. The listener is
     * kept, which is why the timeout handler can still call it afterwards.
     */
    public void disconnectAndClose() {
        mConnectFailCount = 0;
        mConnectionReadyNotified = false;
        resetDeviceInfoReadState();
        // The GATT is set to null before the event is posted. Loops such as the block-retry loop
        // in sendOTAData check this field and stop.
        if (mBluetoothGatt != null) {
            try {
                mConnectionState = STATE_DISCONNECTING;
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                clearDeviceInfo();
                mConnectionState = STATE_DISCONNECTED;

                DviceConnectEvent event = new DviceConnectEvent();
                event.connected = false;
                EventBus.getDefault().post(event);
            } catch (Exception e) {
                // If disconnect or close throws, the state is still cleared, but no disconnected
                // event is posted.
                mConnectionState = STATE_DISCONNECTED;
                mBluetoothGatt = null;
                clearDeviceInfo();
            }
        }
    }

    /**
     * Wipes the name, address, readiness flag, the Device Information chain and any pending
     * subscriptions. The characteristic fields are left as they are until the next discovery
     * replaces them.
     */
    private void clearDeviceInfo() {
        mDevName = null;
        mAddress = null;
        mConnectionReadyNotified = false;
        resetDeviceInfoReadState();
        mNotifyList.clear();
        mDescriptorQueue.clear();
    }

    /**
     * Falls back from firmware revision to software revision. When there is no software
     * characteristic, or its read will not start, it moves on to the remaining candidates.
     */
    private void readSoftwareRevisionFallback(BluetoothGatt gatt, String reason) {
        if (mDeviceInfoSoftwareCharacteristic == null) {
            readDisFallback(gatt, reason);
            return;
        }
        if (!gatt.readCharacteristic(mDeviceInfoSoftwareCharacteristic)) {
            readDisFallback(gatt, "2A28 read failed to start");
        }
    }

    /**
     * Tries hardware, model and manufacturer in that order, and returns as soon as one read
     * starts. Each tried field is set to null first. For example, if hardware is null and the
     * model read starts, a model result without digits will skip straight to manufacturer on the
     * next call.
     */
    private void readDisFallback(BluetoothGatt gatt, String reason) {
        if (mDeviceInfoHardwareCharacteristic != null) {
            boolean started = gatt.readCharacteristic(mDeviceInfoHardwareCharacteristic);
            mDeviceInfoHardwareCharacteristic = null;
            if (started) return;
        }
        if (mDeviceInfoModelCharacteristic != null) {
            boolean started = gatt.readCharacteristic(mDeviceInfoModelCharacteristic);
            mDeviceInfoModelCharacteristic = null;
            if (started) return;
        }
        if (mDeviceInfoMfgNameCharacteristic != null) {
            boolean started = gatt.readCharacteristic(mDeviceInfoMfgNameCharacteristic);
            mDeviceInfoMfgNameCharacteristic = null;
            if (started) return;
        }
        // Reached when no candidate is left or none would start. Listeners still get an empty
        // type-0x0C message before the chain state resets.
        notifyBleSocVersion("", "none-found");
        resetDeviceInfoReadState();
    }

    /**
     * Sends the cleaned text as bytes in a DEVICE_RESPONSE message of type 0x0C. An empty version
     * becomes a zero-length array. The source argument is not part of the message.
     */
    private void notifyBleSocVersion(String version, String source) {
        String cleanedVersion = sanitizeDeviceInfoText(version);
        Message message = new Message();
        message.what = DEVICE_RESPONSE;
        message.obj = cleanedVersion.getBytes();
        message.arg1 = 0x0C;
        mHandler.sendMessage(message);
    }

    /**
     * Decodes with the platform default charset. A null value becomes an empty string after
     * cleaning.
     */
    private String sanitizeDeviceInfoText(byte[] value) {
        return sanitizeDeviceInfoText(value == null ? null : new String(value));
    }

    private String sanitizeDeviceInfoText(String raw) {
        if (raw == null) {
            return "";
        }
        // Removes NULs, a leading case-insensitive "VER" with an optional ':' or '=', and all CR,
        // LF and tab characters, then trims. For example, "ver: 1.2.3\0\r\n" becomes "1.2.3".
        return raw.replace("\0", "")
                .replaceAll("(?i)^\\s*VER\\s*[:=]?\\s*", "")
                .replaceAll("[\\r\\n\\t]", "")
                .trim();
    }

    /**
     * True when the text has at least one digit. For example, "V2" gives true, and both "ABC" and
     * null give false. The cleaning step has already removed line breaks, which '.' would not
     * match.
     */
    private boolean containsVersionDigits(String value) {
        return value != null && value.matches(".*\\d+.*");
    }

    /**
     * Ends any Device Information chain, so readDeviceInfo can start a new one.
     */
    private void resetDeviceInfoReadState() {
        mReadingDeviceInfo = false;
        mDeviceInfoSoftwareCharacteristic = null;
        mDeviceInfoHardwareCharacteristic = null;
        mDeviceInfoModelCharacteristic = null;
        mDeviceInfoMfgNameCharacteristic = null;
    }

    private void printData(byte[] data, String label) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            hex.append(String.format("%02X", data[i]));
        }
    }

    /**
     * Computes a 16-bit CRC, most significant bit first, with polynomial 0x1021 and start value
     * 0xFFFF, no reflection and no final XOR. An empty array returns 0xFFFF.
     */
    private int calculateCRC16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            // A negative byte sign-extends and sets bits above 15. Those bits are never tested,
            // because only 0x8000 is checked and shifts move bits upward. They are masked off at
            // the end, so the result equals the unsigned computation.
            crc ^= (b << 8);
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc = crc << 1;
                }
            }
        }
        return crc & 0xFFFF;
    }

    /**
     * This replaces the listener and blocks the caller for 200 ms before each attempt, making up
     * to mWriteAttemptCount (3) attempts. It stops at the first accepted write.
     */
    public void sendData(byte[] data, OnConnectListener onDataListener) {
        // The listener is replaced so that this write's MESSAGE_DEV_WRITE_RESULT reaches this
        // caller's onSendData. A true return from writeCharacteristic only means the request was
        // queued, and nothing is sent when the user characteristic is missing.
        mOnConnectListener = onDataListener;
        if (mUserWriteCharacteristic != null) {
            mUserWriteCharacteristic.setValue(data);
            for (int i = 0; i < mWriteAttemptCount; i++) {
                try {
                    // An interrupt is caught and ignored, which clears the thread's interrupt
                    // flag, and the next attempt goes ahead anyway.
                    Thread.sleep(200);
                } catch (InterruptedException e) {

                }
                boolean b = mBluetoothGatt != null && mBluetoothGatt.writeCharacteristic(mUserWriteCharacteristic);
                if (b) {
                    break;
                }
            }
        }
    }

    /**
     * 发送 OTA 开始命令到设备
     *
     * 命令格式：
     * - Byte 0: 0x34 (命令标识符)
     * - Bytes 1-4: 固件大小（字节）- 大端序
     * - Bytes 5-7: 保留 (0x00, 0x00, 0x00)
     *
     * @param codebin OTA 升级文件字节数组
     */
    public void startOTA(byte[] codebin) {

        // With the listener set to null, the start command's write result reaches no listener.
        // Only OTALogger and FAF1 notifications show how it went.
        mOnConnectListener = null;

        // An empty or null image is ignored without any rejection event.
        if (codebin == null || codebin.length == 0) {
            return;
        }

        // 检查 1: 设备是否连接
        boolean isConnected = getDevConnectState();

        // 检查 2: BluetoothGatt 实例是否可用
        boolean gattAvailable = (mBluetoothGatt != null);

        // 检查 3: OTA 特征是否就绪
        boolean charReady = isOtaCharacteristicsReady();

        // Any failed check posts OtaStartRejectedEvent, so the OTA screen learns the command was
        // never sent.
        if (!isConnected || !gattAvailable || !charReady) {
            OTALogger.getInstance().logError("startOTA", "Rejected: device not connected or OTA characteristics not ready");
            EventBus.getDefault().post(new OtaStartRejectedEvent());
            return;
        }

        // 获取固件大小（字节数）
        int size = codebin.length;
        // 构建 OTA 开始命令（8 字节）
        byte[] data = new byte[8];
        // Example: a 70000-byte image (0x00011170) gives the bytes 34 00 01 11 70 00 00 00.
        data[0] = 0x34;                  // 命令标识符
        data[1] = (byte)(size >> 24);    // 大小：最高字节（Bits 31-24）
        data[2] = (byte)(size >> 16);    // 大小：次高字节（Bits 23-16）
        data[3] = (byte)(size >> 8);     // 大小：次低字节（Bits 15-8）
        data[4] = (byte)size;            // 大小：最低字节（Bits 7-0）
        data[5] = 0x00;                  // 保留字节
        data[6] = 0x00;                  // 保留字节
        data[7] = 0x00;                  // 保留字节

        // 验证特征是否存在
        if (mOTAStartStopCharacteristic == null) {
            OTALogger.getInstance().logError("startOTA", "mOTAStartStopCharacteristic is null");
            return;
        }

        // 记录特征属性
        int props = mOTAStartStopCharacteristic.getProperties();
        // Logs the FAF1 property bits before the write, so the log shows whether the
        // characteristic allows a write with response.
        OTALogger.getInstance().logCharacteristicProperties("FAF1(start/stop)", mOTAStartStopCharacteristic.getUuid().toString(), props);
        OTALogger.getInstance().logStartCommandSent(data, codebin.length, "WRITE_TYPE_DEFAULT");
        mOTAStartStopCharacteristic.setValue(data);
        // The default write type asks for a write with response, so onCharacteristicWrite reports
        // whether the device accepted the command.
        mOTAStartStopCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        // 尝试多次写入，直到成功
        for (int i = 0; i < mWriteAttemptCount; i++) {
            try {
                Thread.sleep(200);  // 等待 200ms
            } catch (InterruptedException e) {

            }
            // A null GATT counts as a refused attempt, so a lost link uses up all three attempts
            // and then the method returns.
            boolean result = mBluetoothGatt != null && mBluetoothGatt.writeCharacteristic(mOTAStartStopCharacteristic);
            OTALogger.getInstance().logStateChange("StartCmd write attempt", "result=" + result + " retry=" + i);
            if (result) {
                break;  // 写入成功，退出循环
            }
        }
    }

    /**
     * 带 CRC16-CCITT 校验的 OTA 开始命令
     *
     * CRC 计算范围：firmwareSize 必须为 4 对齐（不足补 0xFF）
     * 命令格式：
     * - Byte 0: 0x34 (命令标识符)
     * - Bytes 1-4: 固件大小（字节）- 大端序
     * - Byte 5: 0x00
     * - Bytes 6-7: CRC16 (大端序)
     * - Bytes 8-11: 0x00 0x00 0x00 0x00
     */
    public void startOTAWithCRC(byte[] firmware) {
        // Follows the same rules as startOTA: the listener is cleared, and missing links or
        // characteristics are rejected with an event. The command reports the padded size and adds
        // a CRC.
        mOnConnectListener = null;

        if (firmware == null || firmware.length == 0) return;

        if (!getDevConnectState() || mBluetoothGatt == null || !isOtaCharacteristicsReady()) {
            OTALogger.getInstance().logError("startOTAWithCRC", "Rejected: device not connected or OTA characteristics not ready");
            EventBus.getDefault().post(new OtaStartRejectedEvent());
            return;
        }

        // The unpadded length is used only to copy the image and to find where the 0xFF padding
        // begins.
        int originalSize = firmware.length;

        // CRC 范围：填充到 4 对齐整块
        int crcSize = (originalSize % 4 != 0) ? ((originalSize / 4) + 1) * 4 : originalSize;
        // Pads to a multiple of 4 with 0xFF. For example, 1001 bytes become 1004 with three 0xFF
        // bytes, while 1000 stays as it is. The block-transfer sendOTAData pads the same way, so
        // the blocks sent match the bytes covered by this CRC.
        byte[] crcBuf = new byte[crcSize];
        System.arraycopy(firmware, 0, crcBuf, 0, originalSize);
        for (int i = originalSize; i < crcSize; i++) {
            crcBuf[i] = (byte) 0xFF;
        }

        // The CRC covers the padded buffer, not just the original bytes.
        int crc = calculateCRC16(crcBuf);

        // A 12-byte command. For example, a size of 1004 (0x3EC) and a CRC of 0xABCD give 34 00 00
        // 03 EC 00 AB CD 00 00 00 00.
        byte[] data = {
                (byte) 0x34,
                (byte)(crcSize >> 24), (byte)(crcSize >> 16), (byte)(crcSize >> 8), (byte) crcSize,
                (byte) 0x00,
                (byte)(crc >> 8), (byte) crc,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
        };

        if (mOTAStartStopCharacteristic == null) {
            OTALogger.getInstance().logError("startOTAWithCRC", "mOTAStartStopCharacteristic is null");
            return;
        }

        int props = mOTAStartStopCharacteristic.getProperties();
        OTALogger.getInstance().logCharacteristicProperties("FAF1(start/stop)", mOTAStartStopCharacteristic.getUuid().toString(), props);
        OTALogger.getInstance().logStartCommandSent(data, crcSize, "WRITE_TYPE_DEFAULT(CRC12)");
        mOTAStartStopCharacteristic.setValue(data);
        mOTAStartStopCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        for (int i = 0; i < mWriteAttemptCount; i++) {
            try { Thread.sleep(200); } catch (InterruptedException e) {}
            boolean result = mBluetoothGatt != null && mBluetoothGatt.writeCharacteristic(mOTAStartStopCharacteristic);
            OTALogger.getInstance().logStateChange("StartCmd(CRC) write attempt", "result=" + result + " retry=" + i);
            if (result) break;
        }
    }

    /**
     * 发送 OTA 停止命令到设备
     *
     * 命令格式：
     * - Byte 0: 0x37 (命令标识符)
     * - Bytes 1-7: 0x00 (填充)
     */
    public void stopOTA() {
        // The heartbeat is cancelled first, so no further FAF1 reads are scheduled once the stop
        // command goes out.
        stopOTAHeartbeat();
        OTALogger.getInstance().logStopCommandSent();

        // 构建 OTA 停止命令（8 字节）
        byte[] data = new byte[]{0x37, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        // This method checks neither the connection nor the GATT. With no GATT, all three attempts
        // fail and the method returns.
        if (mOTAStartStopCharacteristic == null) {
            OTALogger.getInstance().logError("stopOTA", "mOTAStartStopCharacteristic is null");
            return;
        }
        mOTAStartStopCharacteristic.setValue(data);
        mOTAStartStopCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        for (int i = 0; i < mWriteAttemptCount; i++) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            boolean result = mBluetoothGatt != null && mBluetoothGatt.writeCharacteristic(mOTAStartStopCharacteristic);
            OTALogger.getInstance().logStateChange("StopCmd write attempt", "result=" + result + " retry=" + i);
            if (result) break;
        }
    }

    /**
     * 初始化 OTA 进度
     */
    public void initOTAProgress(int totalPackets) {
        // initOTAProgress must receive a total above zero, or successful FAF3 write callbacks will
        // post no progress events.
        mOtaAcknowledgedForProgress = 0;
        mOtaTotalPacketsForProgress = totalPackets;
    }

    /** 重置 OTA 进度 */
    public void resetOTAProgress() {
        // A total of zero turns progress events off. It also makes the disconnect log report
        // during_ota=false.
        mOtaAcknowledgedForProgress = 0;
        mOtaTotalPacketsForProgress = 0;
    }

    /** 启动 OTA 心跳：每 1000ms 发一次 FAF1 read */
    public void startOTAHeartbeat() {
        // Cancels any earlier heartbeat, so only one chain of read runnables is ever scheduled.
        stopOTAHeartbeat();
        // Bound to the main Looper, so reads run on the main thread whichever thread called this
        // method.
        mHeartbeatHandler = new Handler(Looper.getMainLooper());
        mHeartbeatRunnable = new Runnable() {
            @Override public void run() {
                long now = System.currentTimeMillis();
                // 节流：距上次心跳不足 500ms 则跳过本次
                if (now - mLastHeartbeatTime < 500) {
                    // A skipped beat still reschedules itself, so the chain keeps going until
                    // stopOTAHeartbeat removes it. mLastHeartbeatTime is never reset, so the
                    // throttle also spans restarts.
                    mHeartbeatHandler.postDelayed(this, 1000);
                    return;
                }
                mLastHeartbeatTime = now;
                // Reads only while the link is marked connected and FAF1 is known. Otherwise the
                // beat does nothing but reschedule.
                if (mOTAStartStopCharacteristic != null && mBluetoothGatt != null && getDevConnectState()) {
                    try {
                        // The result arrives in onCharacteristicRead, where no branch matches
                        // FAF1, so the value goes nowhere. A failed start is not logged, and only
                        // exceptions are.
                        mBluetoothGatt.readCharacteristic(mOTAStartStopCharacteristic);
                    } catch (Exception e) {
                        OTALogger.getInstance().logError("Heartbeat read", e.getMessage());
                    }
                }
                mHeartbeatHandler.postDelayed(this, 1000);
            }
        };
        mHeartbeatHandler.postDelayed(mHeartbeatRunnable, 1000);
        OTALogger.getInstance().logHeartbeatStarted();
    }

    /** 停止 OTA 心跳 */
    public void stopOTAHeartbeat() {
        // Safe to call again. After the first call the runnable is null, so later calls skip the
        // removal and the log entry.
        if (mHeartbeatHandler != null && mHeartbeatRunnable != null) {
            mHeartbeatHandler.removeCallbacks(mHeartbeatRunnable);
            OTALogger.getInstance().logHeartbeatStopped();
        }
        mHeartbeatRunnable = null;
    }

    public void enableNewFirmware() {
        // Sends the 0x38 command on FAF1 with whatever write type was last set on it. The start
        // and stop methods set the default type. There is no connection check, and a null GATT
        // only skips the writes.
        OTALogger.getInstance().logEnableFirmwareSent((byte) 0x38);
        byte[] data = new byte[]{0x38, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        if (mOTAStartStopCharacteristic != null) {
            // All five attempts are always made, with no early exit on success. Each takes 200 ms,
            // plus 500 ms when the write is accepted, so 1.0–3.5 s in total.
            for(int i = 0; i < 5; i++) {
                mOTAStartStopCharacteristic.setValue(data);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                if(mBluetoothGatt != null && mBluetoothGatt.writeCharacteristic(mOTAStartStopCharacteristic)) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Sends 00 FC 00 00 on FAF3 rather than FAF1, with the same timing as enableNewFirmware: five
     * attempts that always run, 1.0 to 3.5 s in total.
     */
    public void enableNewFirmwareAlt() {
        OTALogger.getInstance().logEnableFirmwareSent((byte) 0xFC);
        byte[] data = new byte[]{0x00, (byte) 0xFC, 0x00, 0x00};

        if (mOTACharacteristic != null) {
            for(int i = 0; i < 5; i++) {
                mOTACharacteristic.setValue(data);
                mOTACharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                if(mBluetoothGatt != null && mBluetoothGatt.writeCharacteristic(mOTACharacteristic)) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
            }
        } else {
            OTALogger.getInstance().logError("enableNewFirmwareAlt", "mOTACharacteristic is null");
        }
    }

    // OTA 升级文件传输：发送单个数据块到设备
    public void sendOTAData(byte[] codebin, int block) {
        // Sends one prepared packet and waits up to 2 s for an acknowledgement, and no result is
        // returned. mOTACharacteristic must already be discovered. The block argument plays no
        // part, and the block number is read from byte 1 of the packet.
        mOnConnectListener = null;
        // The flag is cleared before writing, so an acknowledgement left from an earlier packet
        // cannot end this wait.
        mOadBlockReceived = false;
        mOTACharacteristic.setValue(codebin);
        mOTACharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        int blockNo = -1;
        // The block number is taken from byte 1 as an unsigned value, so 0xFF becomes 255. A
        // packet shorter than 2 bytes is logged as -1.
        if (codebin.length >= 2) {
            blockNo = codebin[1] & 0xFF;
        }
        mOtaLastBlockNo = blockNo;

        // 写入失败时每 50ms 重试，直到写入成功或连接断开
        boolean b = mBluetoothGatt != null && mBluetoothGatt.writeCharacteristic(mOTACharacteristic);
        // The retries have no limit. They stop only when a write is accepted, when the disconnect
        // path sets mBluetoothGatt to null, or when the thread is interrupted.
        while (!b && mBluetoothGatt != null) {
            OTALogger.getInstance().logBlockRetry(blockNo, false);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // If interrupted during the retry delay, the method returns without another
                // write and without waiting.
                return;
            }
            mOTACharacteristic.setValue(codebin);
            b = mBluetoothGatt != null && mBluetoothGatt.writeCharacteristic(mOTACharacteristic);
            OTALogger.getInstance().logBlockRetry(blockNo, b);
        }
        if(b) {
            // 等待块确认，超时 2s
            try {
                // wait(100) releases this object's lock, so onOadBlockReceived can set the flag
                // and call notifyAll. The 100 ms slices recheck the 2 s deadline and the loop
                // condition, even after a spurious wake-up.
                synchronized (this) {
                    long start = System.currentTimeMillis();
                    // Either a nonzero FAF1 or FAF2 notification or a successful FAF3 write
                    // callback sets the flag. With a write that asks for a response, the write
                    // callback alone can end this wait.
                    while (!mOadBlockReceived && (System.currentTimeMillis() - start) < 2000) {
                        this.wait(100);
                    }
                    if (!mOadBlockReceived) {
                        OTALogger.getInstance().logTimeout("sendOTAData write callback block#" + blockNo);
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * 分块传输 OTA 固件数据到设备
     *
     * 包格式：
     * - Byte 0: 0x36 (操作码)
     * - Byte 1: 块号
     * - Bytes 2-243: 242 字节固件数据
     * -（不足 242 字节的最后一块补 0xFF）
     * - 包间有 20ms 延迟
     *
     * @param codebin OTA 升级文件字节数组
     * @param otaThread 传输线程，中断后停止传输
     * @param onDataListener 进度更新回调
     */
    public void sendOTAData(byte[] codebin, Thread otaThread, OnConnectListener onDataListener) {
        // The listener passed in receives onSendOTA progress and, through the Handler, every write
        // result and notification while the transfer runs.
        mOnConnectListener = onDataListener;
        mOadBlockReceived = false;

        // Example: a 1001-byte image becomes a 1004-byte payload ending in three 0xFF bytes. A
        // length that is already a multiple of 4 uses the caller's array as it is.
        int srcLen = codebin.length;
        byte[] payload;
        if (srcLen % 4 != 0) {
            int paddedLen = ((srcLen / 4) + 1) * 4;
            payload = new byte[paddedLen];
            System.arraycopy(codebin, 0, payload, 0, srcLen);
            for (int i = srcLen; i < paddedLen; i++) {
                payload[i] = (byte) 0xFF;
            }
        } else {
            payload = codebin;
        }

        // Counters start from zero for each transfer, so the disconnect log covers only this run.
        mOtaBlocksSent = 0;
        mOtaTimeoutCount = 0;
        mOtaGattFailCount = 0;
        mOtaErrorRespCount = 0;
        mOtaGoodRespCount = 0;
        mOtaLastBlockNo = -1;

        // 每块 242 字节数据
        int blockSize = 242;

        // 开始传输前延迟 100ms
        try { Thread.sleep(100); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }

        // i is the byte offset into the payload. Block numbers start at 1.
        int i = 0, block = 1;

        // The loop checks otaThread's interrupt flag, not the current thread's. It stops the
        // transfer only when otaThread is the thread actually running this loop.
        while (!otaThread.isInterrupted() && i < payload.length) {
            // 构建数据包: byte[0]=0x36, byte[1]=块号, byte[2..]=数据
            byte[] blockBuf = new byte[blockSize + 2];
            // Each packet is 244 bytes: an opcode, a block number and 242 data bytes. A packet
            // that size fits in one ATT write only when the negotiated MTU is at least 247,
            // because the payload is MTU minus 3.
            blockBuf[0] = 0x36;  // 操作码
            // The block number wraps after 255. The 256th block is sent as 0, and the next one as
            // 1.
            if (block == 256) block = 0;
            blockBuf[1] = (byte) block;
            // Example: a 1004-byte payload gives four full blocks covering 968 bytes. The fifth
            // block holds the last 36 bytes, followed by 206 bytes of 0xFF.
            int chunk = Math.min(payload.length - i, blockSize);
            System.arraycopy(payload, i, blockBuf, 2, chunk);
            if (chunk < blockSize) {
                for (int fill = chunk; fill < blockSize; fill++) {
                    blockBuf[fill + 2] = (byte)0xFF;
                }
            }

            // 写入 FAF3
            mOTACharacteristic.setValue(blockBuf);
            mOTACharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            mOtaLastBlockNo = block;
            // Counted before the write, so refused attempts that are retried are counted too. The
            // figure is attempts, not distinct blocks.
            mOtaBlocksSent++;
            // The ack flag is cleared before each write so an ack left over from the previous
            // block does not end this block's wait.
            mOadBlockReceived = false;

            boolean b = mBluetoothGatt != null && mBluetoothGatt.writeCharacteristic(mOTACharacteristic);
            OTALogger.getInstance().logBlockSent(block, i, chunk, payload.length, b);
            // A refused write keeps i and block unchanged, so the same packet is rebuilt and sent
            // again after 20 ms, for as long as the link and the thread last.
            if (!b) {
                mOtaGattFailCount++;
                // A refused block is sent again after the gap; a lost link ends the transfer.
                if (mBluetoothGatt == null) break;
                try { Thread.sleep(20); } catch (InterruptedException e) { break; }
                continue;
            }

            // 等待块确认，超时 2s
            try {
                // Waits on the same monitor as the single-packet sendOTAData, up to 2 s in 100 ms
                // slices.
                synchronized (this) {
                    long waitStart = System.currentTimeMillis();
                    while (!mOadBlockReceived && (System.currentTimeMillis() - waitStart) < 2000) {
                        this.wait(100);
                    }
                    // A timeout is only counted and logged. The block is not sent again, and the
                    // transfer moves on to the next block.
                    if (!mOadBlockReceived) {
                        mOtaTimeoutCount++;
                        OTALogger.getInstance().logTimeout("sendOTAData(OAD) write callback block#" + block);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt during the wait ends the transfer at once, so the stop and enable
                // commands are not sent.
                break;
            }

            // True when this chunk reaches the end of the payload. For the 1004-byte example, that
            // is the block at offset 968.
            boolean lastBlock = i + chunk >= payload.length;
            if (mOnConnectListener != null || lastBlock) {
                int progress;
                // The stop and enable sequence runs after the last block, whatever its length and
                // with or without a listener. The sequence blocks for 10 s of sleeps, plus the
                // time taken by stopOTA and the two enableNewFirmware calls.
                if (lastBlock) {
                    stopOTA();
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    enableNewFirmware();
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                    }
                    enableNewFirmware();
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                    progress = 100;
                } else {
                    // Progress uses the offset at the start of the block, so the first block
                    // reports 0. For example, offset 484 of 1004 gives 48.2, which rounds to 48.
                    // Non-final blocks are capped at 99, and 100 comes only after the finishing
                    // sequence.
                    float percent = (float) (i * 100) / payload.length;
                    progress = percent > 99 ? 99 : Math.round(percent);
                }
                if (mOnConnectListener != null) {
                    mOnConnectListener.onSendOTA(progress);
                }
            }
            block++;
            // i advances by a full block even after a short final chunk, which takes it past the
            // payload length and ends the loop.
            i += blockSize;
            // 包间延迟 20ms
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
    }

    /**
     * 标记当前 OAD 块已确认，唤醒等待线程
     */
    public void onOadBlockReceived() {
        // Synchronizing on this matches the waits in both sendOTAData methods. notifyAll wakes any
        // waiting thread straight away, without waiting for its next 100 ms slice.
        synchronized (this) {
            mOadBlockReceived = true;
            this.notifyAll();
        }
    }

    /**
     * Runs on mHandler's thread for every DEVICE_RESPONSE message. It always posts to EventBus
     * first and then calls the current listener, if any. A null value is passed through unchanged.
     */
    public void notifyData(byte[] data, int type) {

        DviceDataEvent dviceDataEvent = new DviceDataEvent();
        dviceDataEvent.data = data;
        dviceDataEvent.type = type;
        EventBus.getDefault().post(dviceDataEvent);
        if (mOnConnectListener != null)
            mOnConnectListener.onData(data, type);

    }

    /**
     * Its methods run on Binder threads, not on mHandler's thread. Most results are passed on as
     * messages, but the disconnect path calls the listener directly.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // A failed exchange keeps the previous mOadMtu, which starts at 244.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                OTALogger.getInstance().logStateChange("MTU negotiated", "mtu=" + mtu);
                // Example: a negotiated MTU of 247 stores 244, so the 244-byte OTA packets need no
                // further trimming.
                setOadMtu(mtu);
            }
            // 服务发现在 MTU 协商之后进行，协商失败时沿用默认 MTU
            mBluetoothGatt.discoverServices();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any state change, including a failed attempt, cancels the connect timeout, so only
            // one of timeout and result reaches the listener.
            mHandler.removeCallbacks(mConnectTimeoutRunnable);
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                // The link counts as connected here, before the MTU exchange and discovery.
                // getDevConnectState can therefore be true while the characteristics are still
                // null.
                mConnectionState = STATE_CONNECTED;
                // 请求更大的 MTU
                if (mBluetoothGatt != null) {
                    // Service discovery runs only from onMtuChanged, whatever its status.
                    // Characteristics and CCCDs are therefore set up after the MTU exchange.
                    mBluetoothGatt.requestMtu(248);
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                // Fails any pending settings read. With nothing pending, the active id is -1, the
                // in-flight flag is false, and the call does nothing.
                completeSettingRead(mActiveSettingReadRequestId, null, false);
                if (mConnectionState == STATE_CONNECTED || mConnectionState == STATE_DISCONNECTING) {
                    // "during_ota" is true when a progress total above zero is set.
                    OTALogger.getInstance().logStateChange("BLE disconnected", "during_ota=" + (mOtaTotalPacketsForProgress > 0) + " blocks_sent=" + mOtaBlocksSent + " status=" + status);

                    // Closing and setting the field to null releases this client, and the
                    // block-retry loops in sendOTAData stop on their next check.
                    if (mBluetoothGatt != null) {
                        try { mBluetoothGatt.close(); } catch (Exception e) { }
                        mBluetoothGatt = null;
                    }

                    clearDeviceInfo();
                    mConnectionState = STATE_DISCONNECTED;
                    if (mOnConnectListener != null) {
                        // Called directly on the Binder thread, unlike the failure and success
                        // reports, which go through mHandler.
                        mOnConnectListener.onconnet(false, BLUETOOTH_DISCONNECT);
                    }
                } else if (mConnectionState == STATE_CONNECTING) {
                    // A link lost before it came up is reported as a connect failure, not as a
                    // disconnect.
                    mConnectionState = STATE_DISCONNECTED;
                    clearDeviceInfo();
                    mHandler.sendEmptyMessage(BLUETOOTH_CONNECT_FAIL);
                }

                // TiOadManager and EventBus subscribers are told of every disconnect callback,
                // whatever state came before it.
                TiOadManager.getInstance().onDeviceDisconnected();

                DviceConnectEvent event = new DviceConnectEvent();
                event.connected = false;
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The discovery status is not checked. Missing services are caught instead by the null
            // checks below.
            super.onServicesDiscovered(gatt, status);

            // 优先使用 TiOadManager
            TiOadManager oadManager = TiOadManager.getInstance();
            // The OAD manager is checked first. A device with its service ready skips the regular
            // characteristic checks and CCCD writes entirely.
            oadManager.attachGatt(gatt);

            if (oadManager.isOadServiceReady()) {
                // In OAD mode, success is reported at once. The OAD descriptor results are routed
                // to TiOadManager in onDescriptorWrite.
                if (!mConnectionReadyNotified) {
                    mConnectionReadyNotified = true;
                    Message message = new Message();
                    message.what = BLUETOOTH_CONNECT_SUCCEED;
                    mHandler.sendMessage(message);
                }
                return;
            }

            // 未发现 OAD 服务：获取常规服务特征
            BluetoothGattService service = gatt.getService(UUID.fromString(SERVICE_UUID));
            // Both services are looked up here.
            BluetoothGattService serviceOta = gatt.getService(UUID.fromString(SERVICE_UUID_OTA));

            // If either service is missing, the link is dropped and the connect fails.
            if (service == null || serviceOta == null) {
                // 服务缺失，断开连接
                gatt.disconnect();
                gatt.close();
                mBluetoothGatt = null;
                mConnectionState = STATE_DISCONNECTED;
                clearDeviceInfo();
                mHandler.sendEmptyMessage(BLUETOOTH_CONNECT_FAIL);
                return;
            }

            // 填充 3 个 OTA 相关特征变量
            mOTAStartStopCharacteristic = serviceOta.getCharacteristic(UUID.fromString(CHARACTERISTIC_UUID_OTA_START_STOP));
            mOTADeviceResponseCharacteristic = serviceOta.getCharacteristic(UUID.fromString(CHARACTERISTIC_UUID_OTA_DEVICE));
            mOTACharacteristic = serviceOta.getCharacteristic(UUID.fromString(CHARACTERISTIC_UUID_OTA));

            mUserWriteCharacteristic = service.getCharacteristic(UUID.fromString(USER_CHARACTERISTIC_UUID));
            mMotorInfoWriteCharacteristic = service.getCharacteristic(UUID.fromString(MOTOR_INFO_CHARACTERISTIC_UUID));
            mHighUpdaterWriteCharacteristic = service.getCharacteristic(UUID.fromString(HIGH_UPDATE_CHARACTERISTIC_UUID));
            mLowUpdaterWriteCharacteristic = service.getCharacteristic(UUID.fromString(LOW_UPDATE_CHARACTERISTIC_UUID));
            mCarStatusWriteCharacteristic = service.getCharacteristic(UUID.fromString(CAR_STATUS_CHARACTERISTIC_UUID));
            mMotorDiagnosisWriteCharacteristic = service.getCharacteristic(UUID.fromString(MOTOR_DIAGNOSIS_CHARACTERISTIC_UUID));

            // 检查常规特征
            boolean oldUuidsOk = mUserWriteCharacteristic != null
                    && mMotorInfoWriteCharacteristic != null && mHighUpdaterWriteCharacteristic != null
                    && mLowUpdaterWriteCharacteristic != null && mCarStatusWriteCharacteristic != null
                    && mMotorDiagnosisWriteCharacteristic != null;
            // 所有特征（含 OTA 特征）都必须存在
            boolean criticalOk = oldUuidsOk && mOTAStartStopCharacteristic != null
                    && mOTADeviceResponseCharacteristic != null && mOTACharacteristic != null;

            // One missing regular or OTA characteristic fails the whole connection, so any
            // connected non-OAD device has all nine.
            if (!criticalOk) {
                // 特征缺失，断开连接
                mConnectionState = STATE_DISCONNECTING;
                gatt.disconnect();
                gatt.close();
                mBluetoothGatt = null;
                mConnectionState = STATE_DISCONNECTED;
                clearDeviceInfo();
                mHandler.sendEmptyMessage(BLUETOOTH_CONNECT_FAIL);
                return;
            }

            // ── CCCD 写入 ──
            mOTACharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            // The OTA send methods set WRITE_TYPE_DEFAULT again before each write, so the
            // no-response type set just above lasts only until the first OTA send.
            mNotifyList.add(mLowUpdaterWriteCharacteristic);

            // FAF2：indication 描述符加入队列
            gatt.setCharacteristicNotification(mOTADeviceResponseCharacteristic, true);
            // FAF2 is subscribed for indications, and its CCCD waits in the queue.
            BluetoothGattDescriptor faf2Desc = mOTADeviceResponseCharacteristic
                    .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (faf2Desc != null) {
                faf2Desc.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                mDescriptorQueue.add(faf2Desc);
            }

            // The user characteristic gets indications only for connect type 1. Without them, its
            // values arrive only through reads.
            if (connecttype == 1) {
                gatt.setCharacteristicNotification(mUserWriteCharacteristic, true);
                BluetoothGattDescriptor userDesc = mUserWriteCharacteristic
                        .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                if (userDesc != null) {
                    userDesc.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    mDescriptorQueue.add(userDesc);
                }
            }

            // Car status and motor diagnosis are also queued with the indication value.
            gatt.setCharacteristicNotification(mCarStatusWriteCharacteristic, true);
            BluetoothGattDescriptor carStatusDesc = mCarStatusWriteCharacteristic
                    .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (carStatusDesc != null) {
                carStatusDesc.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                mDescriptorQueue.add(carStatusDesc);
            }

            gatt.setCharacteristicNotification(mMotorDiagnosisWriteCharacteristic, true);
            BluetoothGattDescriptor motorDiagnosisDesc = mMotorDiagnosisWriteCharacteristic
                    .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (motorDiagnosisDesc != null) {
                motorDiagnosisDesc.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                mDescriptorQueue.add(motorDiagnosisDesc);
            }

            // FFF3：直接写入描述符，后续描述符在 onDescriptorWrite 中依次写入
            gatt.setCharacteristicNotification(mHighUpdaterWriteCharacteristic, true);
            BluetoothGattDescriptor highDesc = mHighUpdaterWriteCharacteristic
                    .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (highDesc != null) {
                highDesc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // The only direct descriptor write, and it starts the chain. The order is FFF3
                // (notification), then FFF4 through mNotifyList, then the queue: FAF2, FFF1 when
                // present, FFF5 and FFF6.
                gatt.writeDescriptor(highDesc);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Results of regular descriptor writes move the chain on whatever their status, so a
            // failed CCCD write does not stop the connection.
            super.onDescriptorWrite(gatt, descriptor, status);

            // OAD 通知描述符写入结果
            if (descriptor != null && descriptor.getCharacteristic() != null) {
                UUID charUuid = descriptor.getCharacteristic().getUuid();
                // OAD descriptor results go to TiOadManager and do not advance the regular chain.
                if (charUuid.equals(TiOadManager.IMAGE_IDENTIFY_UUID) || charUuid.equals(TiOadManager.IMAGE_CONTROL_POINT_UUID)) {
                    TiOadManager.getInstance().onNotificationSubscribed(charUuid, status == BluetoothGatt.GATT_SUCCESS);
                    return;
                }
            }

            // 普通特征：队列处理
            if (!mNotifyList.isEmpty()) {
                // mNotifyList is drained before the queue, so FFF4 is always enabled second.
                subscribeToCharacteristics(gatt);
            } else {
                processNextDescriptor(gatt);
            }

            // 所有 CCCD 写入完成后发送连接成功
            if (!mConnectionReadyNotified && mNotifyList.isEmpty() && mDescriptorQueue.isEmpty()) {
                // This check runs after the next write has been issued. When the last queued
                // descriptor is handed to the stack, the queue is already empty, so success is
                // posted one callback before that descriptor's own result.
                mConnectionReadyNotified = true;
                Message message = new Message();
                message.what = BLUETOOTH_CONNECT_SUCCEED;
                mHandler.sendMessage(message);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // bytes can be null, and it is forwarded that way for types that are not OTA.
            byte[] bytes = characteristic.getValue();
            String uuidStr = characteristic.getUuid().toString();

            // OAD 通知分发到 TiOadManager
            if (uuidStr.equalsIgnoreCase(TiOadManager.IMAGE_IDENTIFY_UUID.toString())
                    || uuidStr.equalsIgnoreCase(TiOadManager.IMAGE_CONTROL_POINT_UUID.toString())) {
                // OAD notifications go only to TiOadManager and never reach EventBus or the
                // listener.
                TiOadManager.getInstance().onCharacteristicChanged(
                        UUID.fromString(uuidStr), bytes);
                return;
            }

            // 普通特征分发
            int notifyType = 0x00;
            // Case-insensitive matching against the lowercase constants. An unknown characteristic
            // keeps type 0 and is still forwarded.
            if (uuidStr.equalsIgnoreCase(HIGH_UPDATE_CHARACTERISTIC_UUID)) {
                notifyType = HIGH_NOTIFY;
            } else if (uuidStr.equalsIgnoreCase(LOW_UPDATE_CHARACTERISTIC_UUID)) {
                notifyType = LOW_NOTIFY;
            } else if (uuidStr.equalsIgnoreCase(CAR_STATUS_CHARACTERISTIC_UUID)) {
                notifyType = CAR_STATUS_NOTIFY;
            } else if (uuidStr.equalsIgnoreCase(MOTOR_DIAGNOSIS_CHARACTERISTIC_UUID)) {
                notifyType = MOTOR_DIAGNOSIS_NOTIFY;
            } else if (uuidStr.equalsIgnoreCase(USER_CHARACTERISTIC_UUID)) {
                notifyType = USER_SETTING_NOTIFY;
            } else if (uuidStr.equalsIgnoreCase(CHARACTERISTIC_UUID_OTA_DEVICE)) {
                // FAF2 response data
                // 记录设备返回日志
                OTALogger.getInstance().logDeviceNotification("FAF2(response)", bytes);

                // 含非零字节时按命令字节统计，并标记当前块已确认
                if (bytes != null && bytes.length > 0) {
                    // Only the first byte picks the counter, and which counter it picks has no
                    // effect on releasing the block wait.
                    int cmdByte = bytes[0] & 0xFF;
                    boolean hasNonZeroByte = false;
                    // hasNonZeroByte is true as soon as any byte is nonzero. An all-zero response never
                    // releases the block wait. Any nonzero response releases it, and a leading
                    // 0x7F is also counted in mOtaErrorRespCount.
                    for (int i = 0; i < bytes.length; i++) {
                        if (bytes[i] != 0) { hasNonZeroByte = true; break; }
                    }
                    if (hasNonZeroByte) {
                        if (cmdByte == 0x74) {
                            mOtaGoodRespCount++;
                            onOadBlockReceived();
                        } else if (cmdByte == 0x10) {
                            mOtaGoodRespCount++;
                            onOadBlockReceived();
                        } else if (cmdByte == 0x77) {
                            mOtaGoodRespCount++;
                            onOadBlockReceived();
                        } else if (cmdByte == 0x7F) {
                            mOtaErrorRespCount++;
                            onOadBlockReceived();
                        } else {
                            onOadBlockReceived();
                        }
                    }
                }

                // FAF1 and FAF2 data both end up as type 11, so listeners cannot tell the two
                // apart by type.
                notifyType = DEVICE_RESPONSE;
            } else if (uuidStr.equalsIgnoreCase(CHARACTERISTIC_UUID_OTA_START_STOP)) {
                // FAF1 (start/stop) status data
                // 记录设备返回日志
                OTALogger.getInstance().logDeviceNotification("FAF1(start/stop)", bytes);

                // 含非零字节时按命令字节统计，并标记当前块已确认
                if (bytes != null && bytes.length > 0) {
                    int cmdByte = bytes[0] & 0xFF;
                    boolean hasNonZeroByte = false;
                    for (int i = 0; i < bytes.length; i++) {
                        if (bytes[i] != 0) { hasNonZeroByte = true; break; }
                    }
                    // FAF1 notifications follow the same rules as FAF2. Any nonzero status
                    // notification on FAF1 also ends a pending block wait in sendOTAData.
                    if (hasNonZeroByte) {
                        if (cmdByte == 0x74) {
                            mOtaGoodRespCount++;
                            onOadBlockReceived();
                        } else if (cmdByte == 0x10) {
                            mOtaGoodRespCount++;
                            onOadBlockReceived();
                        } else if (cmdByte == 0x77) {
                            mOtaGoodRespCount++;
                            onOadBlockReceived();
                        } else if (cmdByte == 0x7F) {
                            mOtaErrorRespCount++;
                            onOadBlockReceived();
                        } else {
                            onOadBlockReceived();
                        }
                    }
                }

                notifyType = DEVICE_RESPONSE;
            }

            // Every notification outside OAD is sent to mHandler, which hands it to notifyData on
            // its own thread.
            Message message = new Message();
            message.what = DEVICE_RESPONSE;
            message.obj = bytes;
            message.arg1 = notifyType;
            mHandler.sendMessage(message);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            String uuid = characteristic.getUuid().toString();
            // Only FAF3 results affect progress and block acknowledgement. FAF1 results are only
            // logged.
            if (CHARACTERISTIC_UUID_OTA.equalsIgnoreCase(uuid)) {
                // FAF3 (ota) write callback - OTA firmware data packet acknowledgment
                OTALogger.getInstance().logGattWriteCallback("FAF3(data)", status, mOtaLastBlockNo);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // 更新 OTA 进度
                    if (mOtaTotalPacketsForProgress > 0) {
                        mOtaAcknowledgedForProgress++;
                        // Integer division. For example, 50 of 200 gives 25, and 199 of 200 gives
                        // 99. The last packet gives 100, which is then capped at 99.
                        int progress = mOtaAcknowledgedForProgress * 100 / mOtaTotalPacketsForProgress;
                        if (progress >= 100) progress = 99;  // 最多报告 99%
                        OtaProgressEvent progressEvent = new OtaProgressEvent();
                        progressEvent.progress = progress;
                        progressEvent.acknowledgedPackets = mOtaAcknowledgedForProgress;
                        progressEvent.totalPackets = mOtaTotalPacketsForProgress;
                        EventBus.getDefault().post(progressEvent);
                        OTALogger.getInstance().logProgress(progress, mOtaAcknowledgedForProgress, mOtaTotalPacketsForProgress);
                    }

                    // A successful data write counts as the block acknowledgement, so the sender
                    // need not wait for a FAF2 notification.
                    onOadBlockReceived();
                } else {
                    // A failed write does not release the wait, so the sender waits out its 2 s
                    // timeout.
                    mOtaGattFailCount++;
                }
            } else if (CHARACTERISTIC_UUID_OTA_START_STOP.equalsIgnoreCase(uuid)) {
                // FAF1 (start/stop) write callback - OTA start/stop command acknowledgment
                OTALogger.getInstance().logGattWriteCallback("FAF1(start/stop)", status);
            }
            // Every write result, from any characteristic, is passed on as
            // MESSAGE_DEV_WRITE_RESULT to the current listener's onSendData.
            Message message = new Message();
            message.what = MESSAGE_DEV_WRITE_RESULT;
            message.obj = status == BluetoothGatt.GATT_SUCCESS;
            mHandler.sendMessage(message);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String uuid = characteristic.getUuid().toString();

            // The id is taken before any branch runs, because completeSettingRead clears the
            // active id.
            int requestId = mActiveSettingReadRequestId;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // A failed user-setting read ends the pending request with (null, false).
                if (USER_CHARACTERISTIC_UUID.equalsIgnoreCase(uuid)) {
                    completeSettingRead(requestId, null, false);
                }
                // A failed firmware revision read falls back to software revision. A failed
                // software read ends the chain without sending any version message.
                if (DEVICE_INFO_FIRMWARE_UUID.equals(characteristic.getUuid()) && mReadingDeviceInfo) {
                    readSoftwareRevisionFallback(gatt, "firmware revision read failed with status=" + status);
                } else if (DEVICE_INFO_SOFTWARE_UUID.equals(characteristic.getUuid()) && mReadingDeviceInfo) {
                    resetDeviceInfoReadState();
                }
                return;
            }

            byte[] value = characteristic.getValue();

            // Car status is the third link of the chain. It reads motor diagnosis next, but only
            // if that characteristic is readable.
            if (CAR_STATUS_CHARACTERISTIC_UUID.equalsIgnoreCase(uuid)) {
                if ((mMotorDiagnosisWriteCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {

                    mBluetoothGatt.readCharacteristic(mMotorDiagnosisWriteCharacteristic);
                }

                Message message = new Message();
                message.what = DEVICE_RESPONSE;
                message.obj = value;
                message.arg1 = CAR_STATUS_NOTIFY;
                mHandler.sendMessage(message);
                return;
            }

            if (MOTOR_DIAGNOSIS_CHARACTERISTIC_UUID.equalsIgnoreCase(uuid)) {

                Message message = new Message();
                message.what = DEVICE_RESPONSE;
                message.obj = value;
                message.arg1 = MOTOR_DIAGNOSIS_NOTIFY;
                mHandler.sendMessage(message);
                return;
            }

            // Motor info is the second link. It is sent as type 0x06 and continues to car status
            // when that is readable.
            if (MOTOR_INFO_CHARACTERISTIC_UUID.equalsIgnoreCase(uuid)) {

                if ((mCarStatusWriteCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {

                    mBluetoothGatt.readCharacteristic(mCarStatusWriteCharacteristic);
                }


                Message message = new Message();
                message.what = DEVICE_RESPONSE;
                message.obj = value;
                message.arg1 = 0x06;
                mHandler.sendMessage(message);


                return;
            }

            if (USER_CHARACTERISTIC_UUID.equalsIgnoreCase(uuid)) {
                // The chain continues only for reads started with isModify false, as in
                // readAllDeviceInfo.
                if (!isModify) {
                    mBluetoothGatt.readCharacteristic(mMotorInfoWriteCharacteristic);
                }

                Message message = new Message();
                message.what = DEVICE_RESPONSE;
                message.obj = value;
                message.arg1 = USER_SETTING_NOTIFY;
                mHandler.sendMessage(message);

                // Listeners and EventBus get the value either way. The requester sees success only
                // for values of 16 bytes or more, and shorter values are still passed with success
                // set to false.
                completeSettingRead(requestId, value, value != null && value.length >= 16);
                return;
            }

            // 处理设备信息特征读取结果
            if (DEVICE_INFO_FIRMWARE_UUID.equals(characteristic.getUuid())) {
                // 固件版本
                String version = sanitizeDeviceInfoText(value);
                // A firmware text without digits falls back to software revision, if that
                // characteristic exists. Otherwise the text is sent as it is, even when empty.
                if (!containsVersionDigits(version) && mDeviceInfoSoftwareCharacteristic != null) {
                    readSoftwareRevisionFallback(gatt, "firmware revision did not contain a usable version");
                    return;
                }
                // Example: "VER:2.1" is reported as "2.1". This branch does not check
                // mReadingDeviceInfo.
                notifyBleSocVersion(version, "firmware");
                resetDeviceInfoReadState();
            } else if (DEVICE_INFO_SOFTWARE_UUID.equals(characteristic.getUuid())) {
                // 软件版本
                String version = sanitizeDeviceInfoText(value);
                // A software revision with digits ends the chain. Otherwise the hardware, model
                // and manufacturer fallbacks are tried.
                if (containsVersionDigits(version)) {
                    notifyBleSocVersion(version, "software");
                    resetDeviceInfoReadState();
                } else {
                    readDisFallback(gatt, "software revision did not contain a usable version");
                }
            } else if (DEVICE_INFO_HARDWARE_UUID.equals(characteristic.getUuid()) && mReadingDeviceInfo) {
                // 硬件版本（后备）
                String version = sanitizeDeviceInfoText(value);
                if (containsVersionDigits(version)) {
                    notifyBleSocVersion(version, "hardware");
                    resetDeviceInfoReadState();
                } else {
                    readDisFallback(gatt, "hardware revision did not contain a usable version");
                }
            } else if (DEVICE_INFO_MODEL_UUID.equals(characteristic.getUuid()) && mReadingDeviceInfo) {
                // 模型号（后备）
                String version = sanitizeDeviceInfoText(value);
                if (containsVersionDigits(version)) {
                    notifyBleSocVersion(version, "model");
                    resetDeviceInfoReadState();
                } else {
                    readDisFallback(gatt, "model number did not contain a usable version");
                }
            } else if (DEVICE_INFO_MFGNAME_UUID.equals(characteristic.getUuid()) && mReadingDeviceInfo) {
                // 制造商名（后备）
                String version = sanitizeDeviceInfoText(value);
                // Manufacturer name is the last candidate, so this branch always ends the chain
                // and sends an empty version when there are no digits.
                if (containsVersionDigits(version)) {
                    notifyBleSocVersion(version, "mfgname");
                } else {
                    notifyBleSocVersion("", "none-found");
                }
                resetDeviceInfoReadState();
            }
        }
    };

    /**
     * The no-argument constructor binds to the Looper of the thread that creates the instance. All
     * results from the GATT callbacks are therefore handled in order on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The timeout only acts when a listener is set. disconnectAndClose posts the
                // disconnected event before the listener hears BLUETOOTH_CONNECT_TIME_OUT.
                case BLUETOOTH_CONNECT_TIME_OUT:
                    if (mOnConnectListener != null) {
                        disconnectAndClose();
                        mOnConnectListener.onconnet(false, BLUETOOTH_CONNECT_TIME_OUT);
                    }
                    break;
                // A connect failure is sent to both the listener and EventBus. The GATT has
                // already been closed where the failure was detected.
                case BLUETOOTH_CONNECT_FAIL:
                    if (mOnConnectListener != null) {

                        mOnConnectListener.onconnet(false, BLUETOOTH_CONNECT_FAIL);
                    }
                    DviceConnectEvent event = new DviceConnectEvent();
                    event.connected = false;
                    EventBus.getDefault().post(event);
                    break;
                case BLUETOOTH_CONNECT_SUCCEED:
                    // Resets isModify, so the delayed readAllDeviceInfo chain reads motor info,
                    // car status and motor diagnosis after the user setting.
                    isModify = false;
                    // 延迟 300ms 后读取设备信息
                    mHandler.postDelayed(() -> readAllDeviceInfo(), 300);
                    if (mOnConnectListener != null) {
                        mOnConnectListener.onconnet(true, BLUETOOTH_CONNECT_SUCCEED);
                    }
                    DviceConnectEvent event1 = new DviceConnectEvent();
                    event1.connected = true;
                    event1.devName = mDevName;
                    event1.address = mAddress;
                    EventBus.getDefault().post(event1);
                    break;
                case BLUETOOTH_DISCONNECT:
                    if (mOnConnectListener != null) {

                        mOnConnectListener.onconnet(false, BLUETOOTH_DISCONNECT);
                    }

                    break;
                // arg1 carries the notify type, and obj carries the raw bytes.
                case DEVICE_RESPONSE:
                    byte[] data = (byte[]) msg.obj;
                    notifyData(data, msg.arg1);
                    break;
                // obj is the Boolean set in onCharacteristicWrite, which is true only for
                // GATT_SUCCESS.
                case MESSAGE_DEV_WRITE_RESULT:
                    boolean result = false;
                    if ((Boolean) msg.obj) {
                        result = true;
                    }
                    if (mOnConnectListener != null) {

                        mOnConnectListener.onSendData(result);
                    }

                    break;

            }


        }
    };

    /**
     * Each method defaults to doing nothing, so callers override only what they need. onconnet
     * receives one of the BLUETOOTH_ codes, onSendData receives results for any characteristic,
     * and onSendOTA receives values from 0 to 100.
     */
    public interface OnConnectListener {
        default void onconnet(boolean success, int code) {

        }

        default void onData(byte[] data, int type) {

        }

        default void onSendData(boolean success) {

        }

        default void onSendOTA(int progress) {
        }
    }

    /**
     * Always called through mHandler. On failure, timeout or disconnect it gets null data, and on
     * a short value it gets the data with success false.
     */
    public interface OnSettingReadListener {
        void onSettingRead(byte[] data, boolean success);
    }

    /**
     * Cancels the timeout and forgets the listener without calling it. Callers that must report a
     * result save the listener first.
     */
    private void clearSettingReadRequest() {
        if (mSettingReadTimeoutRunnable != null) {
            mHandler.removeCallbacks(mSettingReadTimeoutRunnable);
            mSettingReadTimeoutRunnable = null;
        }
        mSettingReadListener = null;
        mCallbackSettingReadInFlight = false;
        mActiveSettingReadRequestId = -1;
    }

    /**
     * Completes a settings read at most once. Example: request 2 finishes in onCharacteristicRead.
     * A queued timeout for request 1 then carries id 1, which does not match, so the call returns
     * without effect.
     */
    private void completeSettingRead(int requestId, byte[] data, boolean success) {
        if (!mCallbackSettingReadInFlight || requestId != mActiveSettingReadRequestId) {
            return;
        }
        // The listener is saved before clearSettingReadRequest sets it to null, and then posted,
        // so it runs after this callback returns.
        final OnSettingReadListener listener = mSettingReadListener;
        clearSettingReadRequest();
        if (listener != null) {
            mHandler.post(() -> listener.onSettingRead(data, success));
        }
    }

}
