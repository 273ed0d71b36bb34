package com.teltario.ultradrivecloud.cn.oad;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * <p>
 * TI CC26x2 OAD (Over-the-Air Download) protocol manager.
 * <p>
 * State machine:
 * <pre>
 * Step 1: SUBSCRIBING            — Enable notifications on Identify (FFC1) + Control Point (FFC5)
 * Step 2: NEGOTIATING_BLOCK_SIZE — Write 0x01 to FFC5, parse block size from the response
 * Step 3: SENDING_HEADER         — Write 18-byte image header to FFC1, expect status 0x00
 * Step 4: TRANSFERRING           — Write 0x03 to FFC5 (start), then respond to block requests on FFC5
 * Step 5: WAITING_REBOOT         — Write 0x04 to FFC5 (enable), wait for device disconnect
 * Step 6: COMPLETED              — Cleanup cached data
 * Step 7: FAILED                 — Error with description, cleanup
 * </pre>
 * <p>
 * Block #N packet = 4-byte LE block number + block data.
 */
public class TiOadManager {

    private static final String TAG = "TiOAD";

    // ===== Singleton =====
    private static final TiOadManager sInstance = new TiOadManager();
    public static TiOadManager getInstance() { return sInstance; }
    private TiOadManager() {}

    // ===== OAD characteristic UUIDs (OAD_v1) =====
    public static final UUID OAD_SERVICE_UUID = UUID.fromString("F000FFC0-0451-4000-B000-000000000000");
    public static final UUID IMAGE_IDENTIFY_UUID = UUID.fromString("F000FFC1-0451-4000-B000-000000000000");     // Write image header
    public static final UUID IMAGE_BLOCK_REQUEST_UUID = UUID.fromString("F000FFC2-0451-4000-B000-000000000000"); // Write-no-response: firmware block
    public static final UUID IMAGE_CONTROL_POINT_UUID = UUID.fromString("F000FFC5-0451-4000-B000-000000000000"); // Notify: all control commands

    /** BIM on-chip reset service — write 0x01 to trigger firmware reset into OAD mode. */
    public static final UUID OAD_RESET_SERVICE_UUID = UUID.fromString("F000FFD0-0451-4000-B000-000000000000");
    public static final UUID OAD_RESET_CHAR_UUID = UUID.fromString("F000FFD1-0451-4000-B000-000000000000");

    private static final UUID CLIENT_CHAR_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // ===== States =====
    /** 7-step firmware-update state machine. */
    public enum State {
        /** Not started or reset. */
        IDLE,
        /** Step 1: Enabling notifications on FFC1 + FFC5. */
        SUBSCRIBING,
        /** Step 2: Writing 0x01 to FFC5 and parsing block size from response. */
        NEGOTIATING_BLOCK_SIZE,
        /** Step 3: Writing 18-byte image header to FFC1. */
        SENDING_HEADER,
        /** Step 4: Transferring firmware blocks via FFC5 ↔ FFC2. */
        TRANSFERRING,
        /** Step 5: Writing 0x04 to FFC5, waiting for device disconnect. */
        WAITING_REBOOT,
        /** Step 6: OAD complete. */
        COMPLETED,
        /** Step 7: OAD failed with error. */
        FAILED
    }

    // ===== OAD status codes =====
    // Used in the image identify response and the block request status byte.
    private static final int STATUS_SUCCESS = 0x00;
    private static final int STATUS_DOWNLOAD_COMPLETE = 0x0E; // download complete

    // ===== OAD control opcodes (written to FFC5) =====
    //   0x01 → get block size (response: [0x01, sizeLow, sizeHigh])
    //   0x03 → start OAD
    //   0x04 → enable image (final step, device reboots)
    //   0x05 → cancel OAD
    //
    // Block request notification (0x12): [opcode(1), status(1), block number(4, LE)]
    //   status=0x00 → Next block requested
    //   status=0x0E → Download complete
    //   other       → Error
    private static final byte OP_GET_BLOCK_SIZE = 0x01;
    private static final byte EVT_START_OAD = 0x03;
    private static final byte EVT_ENABLE_IMG = 0x04;
    private static final byte EVT_CANCEL_OAD = 0x05;

    // ===== Callback interface =====
    public interface OadCallback {
        void onProgress(int percent);
        void onCompleted(boolean success, String errorMsg);
    }

    // ===== Private state =====
    private volatile State mState = State.IDLE;
    private byte[] mFirmwareData;
    private OadCallback mCallback;
    private BluetoothGatt mGatt;

    // Negotiated OAD parameters
    private int mBlockSize = 20;
    private int mNumBlocks = 0;

    // Cached characteristics
    private BluetoothGattCharacteristic mImageIdentifyChar;
    private BluetoothGattCharacteristic mImageBlockRequestChar;
    private BluetoothGattCharacteristic mImageControlPointChar;

    // Main thread handler
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // Timeout management
    private Runnable mTimeoutRunnable;
    private static final long STEP2_TIMEOUT_MS = 5000;
    private static final long STEP3_TIMEOUT_MS = 10000;
    private static final long STEP4_STALL_TIMEOUT_MS = 30000;

    // Notification subscription
    private final Set<UUID> mRequiredNotifications = new HashSet<>();
    private final Set<UUID> mConfirmedNotifications = new HashSet<>();
    private Runnable mNotificationReadyCallback;

    // Pending response handlers (for request-response patterns)
    private volatile Callback1<byte[]> mPendingControlPointHandler;

    private volatile Callback1<byte[]> mPendingImageIdentifyHandler;

    // ===== Public API =====

    /**
     * Bind the GATT instance and look up the OAD characteristics.
     */
    public void attachGatt(BluetoothGatt gatt) {
        mGatt = gatt;
        // Characteristics are cleared first, so none from a previously attached GATT remain if
        // this one lacks them.
        mImageIdentifyChar = null;
        mImageBlockRequestChar = null;
        mImageControlPointChar = null;
        mOadResetChar = null;
        for (BluetoothGattService svc : gatt.getServices()) {
        }

        BluetoothGattService oadSvc = gatt.getService(OAD_SERVICE_UUID);
        if (oadSvc != null) {
            for (BluetoothGattCharacteristic ch : oadSvc.getCharacteristics()) {
                ch.getProperties();
                if (ch.getUuid().equals(IMAGE_IDENTIFY_UUID)) {
                    mImageIdentifyChar = ch;
                } else if (ch.getUuid().equals(IMAGE_BLOCK_REQUEST_UUID)) {
                    mImageBlockRequestChar = ch;
                } else if (ch.getUuid().equals(IMAGE_CONTROL_POINT_UUID)) {
                    mImageControlPointChar = ch;
                }
            }
        }

        // Discover on-chip reset service (FFD0)
        BluetoothGattService resetSvc = gatt.getService(OAD_RESET_SERVICE_UUID);
        if (resetSvc != null) {
            mOadResetChar = resetSvc.getCharacteristic(OAD_RESET_CHAR_UUID);
        }
    }

    public boolean isOadServiceReady() {
        return mImageIdentifyChar != null
                && mImageBlockRequestChar != null
                && mImageControlPointChar != null;
    }

    // ===== On-Chip OAD Reset (FFD0/FFD1) =====

    private BluetoothGattCharacteristic mOadResetChar;

    /**
     * Returns true if the BIM on-chip reset characteristic (FFD1) was discovered
     * while the OAD service (FFC0) is NOT ready, i.e. the device needs an on-chip
     * reset to enter OAD mode.
     */
    public boolean isOnChipOadMode() {
        // True only when the reset characteristic exists and at least one of the three OAD
        // characteristics is missing.
        return mOadResetChar != null && !isOadServiceReady();
    }

    /**
     * Write 0x01 to the OAD_RESET characteristic (FFD1) to trigger a firmware
     * reset into OAD mode.
     *
     * @return true if the write was issued, false if char not found
     */
    public boolean sendOnChipReset() {
        if (mOadResetChar == null || mGatt == null) return false;
        mOadResetChar.setValue(new byte[]{0x01});
        mOadResetChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // The result only says whether Android accepted the write. No response is expected, since
        // the device resets.
        return mGatt.writeCharacteristic(mOadResetChar);
    }

    /**
     * Start the firmware update process.
     *
     * @param firmwareData    The .bin firmware file contents
     * @param callback        Progress (0-100) and completion callback
     */
    public void startUpdate(byte[] firmwareData, OadCallback callback) {
        if (!isOadServiceReady()) {
            // Validation failures call the callback directly on the caller's thread and leave
            // mState and any earlier update untouched.
            callback.onCompleted(false, "OAD service not ready. Is the device in OAD mode?");
            return;
        }
        if (firmwareData == null || firmwareData.length == 0) {
            callback.onCompleted(false, "Firmware data is empty");
            return;
        }

        // cleanup must run before mCallback and mFirmwareData are assigned, because it nulls both
        // and cancels any previous timeout.
        cleanup();
        mCallback = callback;
        mState = State.SUBSCRIBING;
        mFirmwareData = firmwareData;

        // Pre-process MCUBoot images
        ImageType imgType = detectImageType(firmwareData);
        // From here on, mFirmwareData is the trimmed MCUBoot image. Block sizes, the header length
        // and every block offset are computed from it.
        if (imgType == ImageType.MCUBOOT) {
            mFirmwareData = processMCUBootImage(firmwareData);
        }

        // Step 1: Subscribe to required notifications, then proceed
        subscribeToRequiredNotifications(() -> {
            mState = State.NEGOTIATING_BLOCK_SIZE;
            requestBlockSize();
        });
    }

    /**
     * Cancel an in-progress update. Writes 0x05 to control point.
     */
    public void cancelUpdate() {
        if (mImageControlPointChar != null && mGatt != null) {
            mImageControlPointChar.setValue(new byte[]{EVT_CANCEL_OAD});
            mImageControlPointChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mGatt.writeCharacteristic(mImageControlPointChar);
        }
        // This always ends in FAILED and reports through onCompleted if a callback is set, even
        // when no update is running. The 0x05 write is made only if a GATT and control point are
        // available.
        failWithError("Update cancelled by user");
    }

    public void reset() {
        cleanup();
        mState = State.IDLE;
    }

    // ===== Notification Callbacks =====

    /**
     * Called when a characteristic value changes (notification received).
     * The caller must route notifications for FFC5 and FFC1 here.
     */
    public void onCharacteristicChanged(UUID charUuid, byte[] value) {
        bytesToHex(value);

        // Null and empty notifications are ignored, so handlers always receive at least one byte.
        if (value == null || value.length == 0) return;

        if (charUuid.equals(IMAGE_CONTROL_POINT_UUID)) {
            handleControlPointNotification(value);
        } else if (charUuid.equals(IMAGE_IDENTIFY_UUID)) {
            handleImageIdentifyNotification(value);
        }
    }

    /**
     * Called when descriptor write completes (CCCD subscription result).
     */
    public void onNotificationSubscribed(UUID charUuid, boolean success) {
        if (!success) {
            // Failures for characteristics that are not required are ignored.
            if (mRequiredNotifications.contains(charUuid)) {
                failWithError("Failed to enable notification for " + charUuid
                        + " — check CCCD descriptor and characteristic properties");
            }
            return;
        }

        // Confirmations for characteristics that are not required are ignored. A repeated
        // confirmation adds nothing to the set.
        if (!mRequiredNotifications.contains(charUuid)) return;

        mConfirmedNotifications.add(charUuid);

        // Check if all required notifications are subscribed
        if (mConfirmedNotifications.containsAll(mRequiredNotifications)) {
            cancelTimeout();
            Runnable cb = mNotificationReadyCallback;
            mNotificationReadyCallback = null;
            if (cb != null) {
                // Use post to avoid re-entrancy
                mMainHandler.post(cb);
            }
        } else {
            // Subscribe to remaining notifications — but need to guard against double-subscribe
            if (charUuid.equals(IMAGE_IDENTIFY_UUID)
                    && mRequiredNotifications.contains(IMAGE_CONTROL_POINT_UUID)
                    && !mConfirmedNotifications.contains(IMAGE_CONTROL_POINT_UUID)
                    && mImageControlPointChar != null
                    && mGatt != null) {
                enableNotification(mGatt, mImageControlPointChar);
            }
        }
    }

    /**
     * Called when GATT disconnects.
     */
    public void onDeviceDisconnected() {
        // A disconnect in any other state is not handled here. During subscription, negotiation or
        // the header step, the running timeout ends the update instead.
        if (mState == State.WAITING_REBOOT) {
            // Expected disconnect after OAD enable — device is rebooting
            cancelTimeout();
            completeUpdate(true, null);
        } else if (mState == State.TRANSFERRING) {
            // Device lost connection during transfer — OAD interrupted
            cancelTimeout();
            failWithError("Device disconnected during firmware transfer");
        }
        // In other states, nothing to do
    }

    // ===== Step 1: Notification Subscription =====

    private void subscribeToRequiredNotifications(Runnable onAllSubscribed) {
        mRequiredNotifications.clear();
        mConfirmedNotifications.clear();

        // Require notifications only on characteristics that support notify or indicate
        if (mImageIdentifyChar != null) {
            int props = mImageIdentifyChar.getProperties();
            boolean canNotify = (props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
            boolean canIndicate = (props & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
            if (canNotify || canIndicate) {
                mRequiredNotifications.add(IMAGE_IDENTIFY_UUID);
            }
        }

        if (mImageControlPointChar != null) {
            int props = mImageControlPointChar.getProperties();
            boolean canNotify = (props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
            boolean canIndicate = (props & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
            if (canNotify || canIndicate) {
                mRequiredNotifications.add(IMAGE_CONTROL_POINT_UUID);
            }
        }

        if (mRequiredNotifications.isEmpty()) {
            failWithError("OAD characteristics do not support notifications — cannot proceed");
            return;
        }

        mNotificationReadyCallback = onAllSubscribed;

        // This single 5s limit covers both subscriptions together.
        startTimeout(5000, "Step1 notification subscription", () -> {
            failWithError("Timed out waiting for OAD notification subscriptions after 5s");
        });

        // Start subscribing — one at a time, then wait for onNotificationSubscribed to subscribe second
        if (mRequiredNotifications.contains(IMAGE_IDENTIFY_UUID)) {
            enableNotification(mGatt, mImageIdentifyChar);
        } else if (mRequiredNotifications.contains(IMAGE_CONTROL_POINT_UUID)) {
            enableNotification(mGatt, mImageControlPointChar);
        }
    }

    private void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
        // This only enables delivery on the Android side. The CCCD write below enables it on the
        // device.
        gatt.setCharacteristicNotification(ch, true);

        BluetoothGattDescriptor cccd = ch.getDescriptor(CLIENT_CHAR_CONFIG_UUID);
        if (cccd != null) {
            // Indication is chosen whenever the characteristic supports it, even if notify is also
            // supported.
            boolean isIndicate = (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
            cccd.setValue(isIndicate
                    ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(cccd);
            // onNotificationSubscribed is expected once the descriptor write completes
        } else {
            // No CCCD descriptor — assume it works
            mMainHandler.postDelayed(() -> onNotificationSubscribed(ch.getUuid(), true), 300);
        }
    }

    // ===== Step 2: Block Size Negotiation =====

    private void requestBlockSize() {
        if (mImageControlPointChar == null || mGatt == null) {
            failWithError("Control Point characteristic (FFC5) not found");
            return;
        }

        startTimeout(STEP2_TIMEOUT_MS, "Step2 block size negotiation", () -> {
            failWithError("Block size negotiation timed out after 5s — device did not respond to 0x01");
        });

        // Register handler for block size response
        mPendingControlPointHandler = value -> {
            cancelTimeout();
            // The first byte must echo the 0x01 opcode. Anything else ends the update.
            if (value.length >= 3 && (value[0] & 0xFF) == OP_GET_BLOCK_SIZE) {
                // Convention: block size = (BNumHigh << 8) + BNumLow - 4
                int rawSize = (value[1] & 0xFF) + ((value[2] & 0xFF) << 8);
                // The device reports a raw size that includes the 4-byte block number, so the
                // payload per block is raw minus 4. For example, a response of [0x01, 0xF4, 0x00]
                // gives raw 244 and a block size of 240. A raw value of 4 or less falls back to
                // 16.
                mBlockSize = rawSize - 4;
                if (mBlockSize < 1) mBlockSize = 16;
                // A smaller last block (if any) is handled in writeBlock()
                mNumBlocks = mFirmwareData.length / mBlockSize;
                // Step 3: Send image header
                sendImageHeader();
            } else {
                failWithError("Unexpected block size response: " + bytesToHex(value));
            }
        };

        // Write 0x01 to Control Point (Value=Data, not CCCD)
        byte[] cmd = { OP_GET_BLOCK_SIZE };
        mImageControlPointChar.setValue(cmd);
        mImageControlPointChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mGatt.writeCharacteristic(mImageControlPointChar);

    }

    // ===== Step 3: Image Header Transfer =====

    private void sendImageHeader() {
        if (mImageIdentifyChar == null || mGatt == null || mFirmwareData == null) {
            failWithError("Image Identify characteristic (FFC1) not found");
            return;
        }

        mState = State.SENDING_HEADER;
        detectImageType(mFirmwareData);

        byte[] header = buildImageHeader(mFirmwareData);
        if (header == null) {
            failWithError("Firmware image is too small to extract a valid 18-byte header");
            return;
        }

        startTimeout(STEP3_TIMEOUT_MS, "Step3 image header response", () -> {
            failWithError("Device did not respond to image header within 10s");
        });

        // Register handler for image identify response
        mPendingImageIdentifyHandler = value -> {
            cancelTimeout();
            if (value.length >= 1 && (value[0] & 0xFF) == STATUS_SUCCESS) {
                // Step 4: Start block transfer
                startBlockTransfer();
            } else {
                int status = value.length > 0 ? (value[0] & 0xFF) : 0xFF;
                failWithError("Image header rejected by device: " + statusDescription(status)
                        + " (0x" + String.format("%02X", status) + ")");
            }
        };

        // Write 18-byte header as a single write with Value=Data
        mImageIdentifyChar.setValue(header);
        mImageIdentifyChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mGatt.writeCharacteristic(mImageIdentifyChar);

    }

    /** Build the 18-byte image header for FFC1.
     * <p>MCUBoot: first 18 bytes, with bytes 12..15 replaced by the image length (Little Endian)
     * <p>BIM: bytes 0..7, 12..13, 16..19 and 24..27 of the image
     * <p>Other: verbatim copy of the first 18 bytes
     */
    private byte[] buildImageHeader(byte[] raw) {
        ImageType type = detectImageType(raw);
        byte[] hdr = new byte[18];

        switch (type) {
            case MCUBOOT: {
                if (raw.length < 18) return null;
                System.arraycopy(raw, 0, hdr, 0, 18);
                int len = raw.length;
                // The length written here is that of mFirmwareData, which startUpdate has already
                // trimmed. For example, a length of 0x00012345 is stored as 45 23 01 00.
                hdr[12] = (byte)(len & 0xFF);
                hdr[13] = (byte)((len >> 8) & 0xFF);
                hdr[14] = (byte)((len >> 16) & 0xFF);
                hdr[15] = (byte)((len >> 24) & 0xFF);
                break;
            }
            case BIM:
                if (raw.length < 28) return null;
                // The four slices of 8, 2, 4 and 4 bytes fill exactly 18 header bytes. The last
                // slice ends at raw[27], which is why 28 bytes are required.
                System.arraycopy(raw, 0, hdr, 0, 8);
                System.arraycopy(raw, 12, hdr, 8, 2);
                System.arraycopy(raw, 16, hdr, 10, 4);
                System.arraycopy(raw, 24, hdr, 14, 4);
                break;
            default:
                // 18-byte header is raw[0..17]
                if (raw.length < 18) return null;
                System.arraycopy(raw, 0, hdr, 0, 18);
                break;
        }

        return hdr;
    }

    private enum ImageType { MCUBOOT, BIM, UNKNOWN }

    // ===== Step 4: Block Transfer =====

    private void startBlockTransfer() {
        if (mImageControlPointChar == null || mGatt == null) {
            failWithError("Control Point (FFC5) not found");
            return;
        }

        mState = State.TRANSFERRING;

        mStatBlockRequests = 0;
        mStatBlocksWritten = 0;
        mStatWriteFailed = 0;

        // Start timeout for both the initial response AND stalls between blocks
        startTimeout(STEP4_STALL_TIMEOUT_MS, "Step4 first block request", () -> {
            failWithError("Block transfer stalled — device sent no block requests within 30s after startOAD");
        });

        // Write 0x03 (start OAD) to Control Point
        mImageControlPointChar.setValue(new byte[]{EVT_START_OAD});
        mImageControlPointChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mGatt.writeCharacteristic(mImageControlPointChar);

    }

    // ===== Statistics for block transfer diagnostics =====
    private int mStatBlockRequests = 0;
    private int mStatBlocksWritten = 0;
    private int mStatWriteFailed = 0;

    /**
     * Handle block request from control point (opcode 0x12).
     * BlockReq response format:
     *   [0] 0x12                    opcode byte
     *   [1] BlockReq.rspHdr.status  0x00=success, 0x0E=download complete
     *   [2] BlockReq.block.byte0    block ID low byte
     *   [3] BlockReq.block.byte1    block ID
     *   [4] BlockReq.block.byte2    block ID
     *   [5] BlockReq.block.byte3    block ID high byte
     */
    private void handleBlockRequest(byte[] value) {
        // Short notifications are dropped without restarting the stall timer.
        if (value.length < 6) return;
        mStatBlockRequests++;

        // Reset stall timeout — device is still actively requesting blocks
        startTimeout(STEP4_STALL_TIMEOUT_MS, "block transfer stall (no request for 30s)", () -> {
            failWithError("Block transfer stalled — device stopped requesting blocks after block #"
                    + (mStatBlockRequests - 1));
        });

        int status = value[1] & 0xFF;
        // The block number is 4 bytes little-endian. For example, bytes 05 01 00 00 give 0x105 =
        // 261.
        int blockNum = (value[2] & 0xFF) | ((value[3] & 0xFF) << 8)
                | ((value[4] & 0xFF) << 16) | ((value[5] & 0xFF) << 24);

        if (mStatBlockRequests > 5 && mStatBlockRequests % 50 == 0) {
        }

        // Status 0x0E ends the transfer and moves straight to enabling the image.
        if (status == STATUS_DOWNLOAD_COMPLETE) {
            cancelTimeout();
            enableImage();
        } else if (status == STATUS_SUCCESS) {
            if (mNumBlocks > 0) {
                // Progress is capped below 98 because 98 is reported when the image is enabled and
                // 100 on completion. For example, block #2 with 4 full blocks gives 2 * 98 / 5 =
                // 39.
                int percent = (int)(blockNum * 98.0f / (mNumBlocks + 1));
                reportProgress(percent);
            }

            writeBlock(blockNum);
        } else {
            cancelTimeout();
            failWithError("OAD transfer failed at block " + blockNum + ": "
                    + statusDescription(status)
                    + " (0x" + String.format("%02X", status) + ")");
        }
    }

    private void writeBlock(int blockNum) {
        if (mFirmwareData == null || mImageBlockRequestChar == null || mGatt == null) return;

        // Calculate block size (last block may be smaller)
        int blockSize = mBlockSize;
        if (blockNum == mNumBlocks) {
            // Only the block numbered mNumBlocks is shortened. With 1000 bytes and 240-byte
            // blocks, block #4 is 1000 - 960 = 40 bytes.
            blockSize = mFirmwareData.length - (mBlockSize * mNumBlocks);
        }

        // Extract block data
        int offset = blockNum * mBlockSize;
        // The block number comes from the device, so any request whose range falls outside the
        // image, or whose size is zero or negative, ends the update instead of being written.
        if (offset < 0 || offset + blockSize > mFirmwareData.length || blockSize <= 0) {
            failWithError("Invalid block parameters: block=" + blockNum
                + " offset=" + offset + " blockSize=" + blockSize);
            return;
        }

        // Build block packet: [blockNumber(4 byte LE), data...]
        byte[] packet = new byte[4 + blockSize];

        // Block number as 4-byte Little Endian
        packet[0] = (byte)(blockNum & 0xFF);
        packet[1] = (byte)((blockNum >> 8) & 0xFF);
        packet[2] = (byte)((blockNum >> 16) & 0xFF);
        packet[3] = (byte)((blockNum >> 24) & 0xFF);

        // Block data
        System.arraycopy(mFirmwareData, offset, packet, 4, blockSize);

        // Write to IMAGE_BLOCK_REQUEST as NO_RESPONSE with Value=Data
        mImageBlockRequestChar.setValue(packet);
        mImageBlockRequestChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        boolean writeOk = mGatt.writeCharacteristic(mImageBlockRequestChar);
        mStatBlocksWritten++;
        if (!writeOk) {
            mStatWriteFailed++;
            // The stack turned the write down (busy): the device waits for this block, so it goes
            // again shortly. The stall timeout still ends the update, and cleanup stops the retries.
            mMainHandler.postDelayed(() -> writeBlock(blockNum), 20);
        }

        if (blockNum > 2 && blockNum != mNumBlocks && mStatBlocksWritten % 50 == 0) {
        }
    }

    // ===== Step 5: Enable Image =====

    private void enableImage() {
        if (mImageControlPointChar == null || mGatt == null) return;

        // The state is set before the 0x04 write, so a disconnect that arrives right after the
        // write counts as success.
        mState = State.WAITING_REBOOT;
        reportProgress(98);

        // Write 0x04 to Control Point (Value=Data) — trigger device reboot
        mImageControlPointChar.setValue(new byte[]{EVT_ENABLE_IMG});
        mImageControlPointChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mGatt.writeCharacteristic(mImageControlPointChar);

        // The device will now reboot and disconnect. If it doesn't disconnect
        // within 30s, the update is reported as failed.
        startTimeout(30000, "Step7 final reboot", () -> {
            failWithError("Device did not reboot after firmware enable (30s timeout). Update may have failed.");
        });
    }

    // ===== ControlPoint notification routing =====

    private void handleControlPointNotification(byte[] value) {
        if (value.length == 0) return;

        // If a pending request-handler is registered, it takes priority
        Callback1<byte[]> handler = mPendingControlPointHandler;
        // A pending handler is one-shot. It is cleared before it runs and consumes the next
        // control point notification whatever its opcode, so it must be registered only around a
        // single request.
        if (handler != null) {
            mPendingControlPointHandler = null;
            handler.call(value);
            return;
        }

        // Unsolicited notification — route by opcode
        int opcode = value[0] & 0xFF;
        switch (opcode) {
            case OP_GET_BLOCK_SIZE:
                // Late block size response (should have been handled by handler above)
                break;
            case EVT_START_OAD:
                break;
            case EVT_ENABLE_IMG:
                if (value.length >= 2) {
                    byte status = value[1];
                }
                break;
            case 0x12:
                handleBlockRequest(value);
                break;
        }
    }

    // ===== IMAGE_IDENTIFY notification routing =====

    private void handleImageIdentifyNotification(byte[] value) {
        Callback1<byte[]> handler = mPendingImageIdentifyHandler;
        if (handler != null) {
            mPendingImageIdentifyHandler = null;
            handler.call(value);
        }
    }

    // ===== Image type detection =====

    private ImageType detectImageType(byte[] firmware) {
        // Images shorter than 4 bytes can't hold either magic and are treated as UNKNOWN, which
        // then needs 18 bytes for the header.
        if (firmware.length < 4) return ImageType.UNKNOWN;
        // MCUBoot magic: 0x3D B8 F3 96 or 0x3D B8 F3 97
        if (firmware[0] == 0x3D && firmware[1] == (byte)0xB8
                && firmware[2] == (byte)0xF3
                && (firmware[3] == (byte)0x96 || firmware[3] == (byte)0x97)) {
            return ImageType.MCUBOOT;
        }
        // BIM magic: 0x43 0x43 0x32 0x36 = "CC26"
        if (firmware[0] == 'C' && firmware[1] == 'C'
                && firmware[2] == '2' && firmware[3] == '6') {
            return ImageType.BIM;
        }
        return ImageType.UNKNOWN;
    }

    // ===== MCUBoot image processing =====

    /**
     * Process MCUBoot image: unless the last 16 bytes match a known trailer,
     * trim the image to the end of its TLV section when one is found.
     */
    private byte[] processMCUBootImage(byte[] firmware) {
        // At least 28 bytes are needed so the 16-byte tail and the header fields at offsets 8..15
        // can all be read.
        if (firmware.length < 28) return firmware;
        if (firmware[0] != 0x3D || firmware[1] != (byte)0xB8
                || firmware[2] != (byte)0xF3
                || (firmware[3] != (byte)0x96 && firmware[3] != (byte)0x97)) {
            return firmware;
        }

        // Hex string of the last 16 bytes (no zero padding per byte)
        byte[] endImgRef = Arrays.copyOfRange(firmware, firmware.length - 16, firmware.length);
        StringBuilder endImg = new StringBuilder();
        for (byte b : endImgRef) {
            // "%x" adds no zero padding, so a byte below 0x10 contributes a single digit. The
            // reference string below must be built the same way.
            endImg.append(String.format("%x", b & 0xFF));
        }

        if (endImg.toString().equals("77c295f360d2ef7f355250f2cb67980")) {
            // Known trailer — return as-is
        } else {
            // Header size at offset 8, protected TLV size at 10, image size at 12
            int headerSize = (firmware[8] & 0xFF) | ((firmware[9] & 0xFF) << 8);
            int imgSize = (firmware[12] & 0xFF) | ((firmware[13] & 0xFF) << 8)
                    | ((firmware[14] & 0xFF) << 16) | ((firmware[15] & 0xFF) << 24);
            int protectTlvSize = (firmware[10] & 0xFF) | ((firmware[11] & 0xFF) << 8);

            // Check for trailing TLV section
            int tlvOffset = imgSize + (headerSize + protectTlvSize);
            // Four bytes are needed here: a tag byte, 0x69, and a 2-byte little-endian length.
            if (tlvOffset + 4 <= firmware.length) {
                byte tlvTag = firmware[tlvOffset];
                if (firmware[tlvOffset + 1] == 0x69) { // 'i'
                    if (tlvTag == 0x07 || tlvTag == 0x08) {
                        // TLV detected — trim everything after it
                        int tlvLen = (firmware[tlvOffset + 2] & 0xFF) | ((firmware[tlvOffset + 3] & 0xFF) << 8);
                        int expectedTotal = tlvOffset + tlvLen;
                        // The image is trimmed to offset plus TLV length only when that fits
                        // inside the file. Otherwise it is left unchanged.
                        if (expectedTotal <= firmware.length) {
                            firmware = Arrays.copyOf(firmware, expectedTotal);
                        }
                    }
                }
            }
        }

        return firmware;
    }

    // ===== Completion / Cleanup =====

    private void completeUpdate(boolean success, String errorMsg) {
        if (!success) {
            Log.e(TAG, "completeUpdate: ❌ error=" + errorMsg);
        } else {
            Log.i(TAG, "completeUpdate: ✅ firmware update SUCCESS");
        }
        cancelTimeout();
        // COMPLETED and FAILED persist after cleanup, because cleanup does not touch mState. Only
        // reset or the next startUpdate changes it.
        mState = success ? State.COMPLETED : State.FAILED;

        if (success) {
            reportProgress(100);
        }

        // The callback is captured before cleanup nulls mCallback. reportProgress(100) is posted
        // first, so on the main looper onProgress(100) runs before onCompleted.
        OadCallback cb = mCallback;
        cleanup();

        if (cb != null) {
            mMainHandler.post(() -> cb.onCompleted(success, errorMsg));
        }
    }

    private void failWithError(String errorMsg) {
        completeUpdate(false, errorMsg);
    }

    /**
     * cleanup keeps mGatt, the cached characteristics and mState, so these carry over to the next
     * update.
     */
    private void cleanup() {
        cancelTimeout();
        mFirmwareData = null;
        mCallback = null;
        mPendingControlPointHandler = null;
        mPendingImageIdentifyHandler = null;
        mNotificationReadyCallback = null;
        mRequiredNotifications.clear();
        mConfirmedNotifications.clear();
        mNumBlocks = 0;
        mBlockSize = 20;
        mStatBlockRequests = 0;
        mStatBlocksWritten = 0;
        mStatWriteFailed = 0;
    }

    private void reportProgress(int percent) {
        OadCallback cb = mCallback;
        if (cb != null) {
            mMainHandler.post(() -> cb.onProgress(percent));
        }
    }

    // ===== Timeout management =====

    private void startTimeout(long ms, String stepName, Runnable onTimeout) {
        // Only one timeout exists at a time, and starting a step's timeout replaces the previous
        // step's.
        cancelTimeout();
        mTimeoutRunnable = () -> {
            onTimeout.run();
        };
        mMainHandler.postDelayed(mTimeoutRunnable, ms);
    }

    private void cancelTimeout() {
        if (mTimeoutRunnable != null) {
            // removeCallbacks matches this exact Runnable instance, so the field must still
            // reference the posted one.
            mMainHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutRunnable = null;
        }
    }

    // ===== Helpers =====

    private static String bytesToHex(byte[] bytes) {
        // Unlike the trailer check, this pads every byte to two uppercase digits.
        if (bytes == null) return "(null)";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    // OAD status codes → readable description
    private static String statusDescription(int status) {
        switch (status) {
            case 0x00: return "Success";
            case 0x01: return "Image header mismatch";
            case 0x02: return "Flash error";
            case 0x03: return "Block number mismatch";
            case 0x04: return "OAD already in progress";
            case 0x05: return "OAD not started";
            case 0x06: return "Download ongoing";
            case 0x07: return "Memory allocation failed";
            case 0x08: return "Image too big";
            case 0x09: return "Image signing failure";
            case 0x0A: return "Invalid image ID";
            case 0x0B: return "BIM/MCUBoot mismatch";
            case 0x0C: return "Authorization failed";
            case 0x0D: return "Command not supported";
            case 0x0E: return "Download complete";
            case 0x0F: return "CCCD not enabled";
            case 0x10: return "Image ID timeout";
            case 0x11: return "Target cancelled";
            case 0x12: return "General error";
            default:   return "Unknown (0x" + String.format("%02X", status) + ")";
        }
    }

    // ===== Callback type alias =====
    private interface Callback1<T> {
        void call(T arg);
    }
}
