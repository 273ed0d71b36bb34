/*
 * Runs firmware updates over Bluetooth Low Energy through the mcumgr library and passes their
 * progress to one OadProgressListener. init builds a BLE transport for a device address and
 * attaches a DefaultManager, an ImageManager and a FirmwareUpgradeManager to it. The callback
 * field turns library upgrade events into listener calls. startDfu (from a file) and
 * startDfuWithData (from bytes, also reached through startOad) configure the upgrade manager and
 * start it, so init must run first. The other methods send single image or info requests on the
 * same transport, and close releases it.
 */
package com.teltario.ultradrivecloud.cn.oad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.annotation.NonNull;

import io.runtime.mcumgr.McuMgrCallback;
import io.runtime.mcumgr.ble.McuMgrBleTransport;
import io.runtime.mcumgr.dfu.FirmwareUpgradeCallback;
import io.runtime.mcumgr.dfu.FirmwareUpgradeController;
import io.runtime.mcumgr.dfu.FirmwareUpgradeManager;
import io.runtime.mcumgr.dfu.model.McuMgrImageSet;
import io.runtime.mcumgr.exception.McuMgrException;
import io.runtime.mcumgr.managers.DefaultManager;
import io.runtime.mcumgr.managers.ImageManager;
import io.runtime.mcumgr.response.dflt.McuMgrAppInfoResponse;
import io.runtime.mcumgr.response.dflt.McuMgrBootloaderInfoResponse;
import io.runtime.mcumgr.response.dflt.McuMgrParamsResponse;
import io.runtime.mcumgr.response.img.McuMgrImageStateResponse;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class McumgrOadManager {
    private static final String TAG = "McumgrOadManager";
    /**
     * Passed unchanged to McuMgrBleTransport in init.
     */
    private Context context;
    /**
     * May stay null. Every listener call in this class is guarded by a null check, so events are
     * then dropped.
     */
    private OadProgressListener progressListener;
    
    // McuMgr 相关组件
    private McuMgrBleTransport transport;
    /**
     * All three managers wrap the transport made by the latest init, and they are null until an
     * init call gets past its address checks.
     */
    private DefaultManager defaultManager;
    private ImageManager imageManager;
    private FirmwareUpgradeManager firmwareUpgradeManager;


    /**
     * Receives only strings and numbers: onStateChanged gets "started", "completed" or "aborted",
     * and onError gets a prefixed message.
     */
    public interface OadProgressListener {
        void onProgress(int percent, int current, int total);
        void onError(String message);
        void onStateChanged(String state);
    }

    public McumgrOadManager(Context context) {
        this.context = context;
    }

    public void setProgressListener(OadProgressListener listener){
        this.progressListener = listener;
    }

    /**
     * Any early return leaves the previous transport and managers as they were; only an address
     * that parses reaches close and the rebuild.
     */
    public void init(String deviceAddress){
        if (deviceAddress == null || deviceAddress.trim().isEmpty()) {
            if (progressListener != null) {
                progressListener.onError("DFU init failed: device address is empty");
            }
            return;
        }

        // getDefaultAdapter returns null on a device with no Bluetooth hardware.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            if (progressListener != null) {
                progressListener.onError("Bluetooth not supported");
            }
            return;
        }

        BluetoothDevice bluetoothDevice;
        try {
            // getRemoteDevice throws IllegalArgumentException for text that is not a
            // colon-separated MAC address, such as "00-11-22-33-44-55".
            bluetoothDevice = adapter.getRemoteDevice(deviceAddress);
        } catch (IllegalArgumentException ignore) {
            if (progressListener != null) {
                progressListener.onError("DFU init failed: invalid device address");
            }
            return;
        }

        // 创建传输层 (a transport from an earlier init is closed first)
        close();
        transport = new McuMgrBleTransport(context, bluetoothDevice);
        // 创建管理器

        defaultManager = new DefaultManager(transport);
        imageManager = new ImageManager(transport);
        firmwareUpgradeManager = new FirmwareUpgradeManager(transport);
        // Registering the callback here routes every later upgrade through it.
        firmwareUpgradeManager.setFirmwareUpgradeCallback(firmwareUpgradeCallback);

    }

    /**
     * Translates library events for the listener; the state-change and upgrade-started events
     * arrive here but are not forwarded.
     */
    private final FirmwareUpgradeCallback firmwareUpgradeCallback = new FirmwareUpgradeCallback() {
        @Override
        public void onStateChanged(FirmwareUpgradeManager.State prevState, FirmwareUpgradeManager.State newState) {

        }

        @Override
        public void onUpgradeStarted(FirmwareUpgradeController controller) {

        }

        @Override
        public void onUploadProgressChanged(int bytesSent, int imageSize, long timestamp) {
            // The percentage is computed in double and then truncated: 1023 of 2048 bytes gives
            // 49.95, which is reported as 49.
            double percentage = ((double) bytesSent / imageSize) * 100;
            if (progressListener != null) {
                progressListener.onProgress((int) percentage, bytesSent, imageSize);
            }
        }
        @Override
        public void onUpgradeCompleted() {
            if (progressListener != null) {
                progressListener.onStateChanged("completed");
            }
        }
        @Override
        public void onUpgradeFailed(FirmwareUpgradeManager.State state, McuMgrException error) {
            // A null error is reported with a fixed text, so no message is read from a null
            // object.
            String msg = error != null ? error.getMessage() : "unknown mcumgr error";

            if (progressListener != null) {
                progressListener.onError("DFU Error: " + msg + ", state: " + state.name());
            }
        }

        @Override
        public void onUpgradeCanceled(FirmwareUpgradeManager.State state) {
            if (progressListener != null){
                progressListener.onStateChanged("aborted");
            }
        }
    };

    /**
     * Exceptions from the library cancel are caught and dropped. The listener learns of the
     * cancellation only through onUpgradeCanceled.
     */
    public void cancel(){
        if (firmwareUpgradeManager != null) {
            try{
                firmwareUpgradeManager.cancel();
            } catch (Exception e) {

            }
        }
    }

    public void startDfu(String filePath, boolean exchangeFlag, int estimatedSwapTime, int alignment ,int pipeline, String mode){


        if (filePath.startsWith("file://")){
            filePath = filePath.substring(7);
        }

        File file = new File(filePath);
        if (!file.exists()){
            if (progressListener != null) {
                progressListener.onError("Firmware file not found: " + filePath);
            }
            return;
        }


        try {

            // Read failures, settings errors and a missing upgrade manager all end in the catch
            // below as one DFU_INIT_ERROR message.
            byte[] image = readFileToByteArray(file);

            // The alignment argument is passed as the memory alignment.
            firmwareUpgradeManager.setMemoryAlignment(alignment);

            // The swap time argument is multiplied by 1000 before it is set, so 30 becomes 30000.
            firmwareUpgradeManager.setEstimatedSwapTime(estimatedSwapTime * 1000);

            firmwareUpgradeManager.setWindowUploadCapacity(pipeline);

            // Labels must match exactly, case included. Any other text, such as "confirm only",
            // selects Mode.NONE, and a null mode throws inside the try and is reported through
            // onError.
            switch (mode) {
                case "Confirm Only":
                    firmwareUpgradeManager.setMode(FirmwareUpgradeManager.Mode.CONFIRM_ONLY);
                    break;
                case "Test Only":
                    firmwareUpgradeManager.setMode(FirmwareUpgradeManager.Mode.TEST_ONLY);
                    break;
                case "Test and Confirm":
                    firmwareUpgradeManager.setMode(FirmwareUpgradeManager.Mode.TEST_AND_CONFIRM);
                    break;
                default:
                    firmwareUpgradeManager.setMode(FirmwareUpgradeManager.Mode.NONE);
            }

            McuMgrImageSet imageSet = new McuMgrImageSet();
            imageSet.add(image);
            // The image set holds a single image, and the boolean goes to start as its second
            // argument.
            firmwareUpgradeManager.start(imageSet, exchangeFlag);

            // Sent as soon as start returns, before any upload progress arrives. Completion,
            // failure and cancellation come later through the callback.
            if (progressListener != null) {
                progressListener.onStateChanged("started");
            }


        } catch (final Exception e) {
            if (progressListener != null) {
                progressListener.onError("DFU_INIT_ERROR: "+ e.getMessage());
            }
        }

    }

    /**
     * Uses fixed settings: swap time 30, alignment 4, window capacity 12, mode "Test and Confirm",
     * and true for the start flag.
     */
    public void startOad(byte[] image){

        boolean exchangeFlag = true;
        int estimatedSwapTime = 30;
        int alignment = 4;
        int windowUploadCapacity = 12;
        String mode = "Test and Confirm";

        // The argument order of startDfuWithData differs from startDfu: mode comes second and the
        // start flag comes last.
        startDfuWithData(image, mode, estimatedSwapTime, alignment, windowUploadCapacity, exchangeFlag);
    }


    public void startDfuWithData(byte[] image, String mode, int estimatedSwapTime, int alignment, int windowCapacity, boolean erase){

        // Unlike startDfu, this path checks for data and for init before it touches the upgrade
        // manager, so each case gets its own message.
        if (image == null || image.length == 0) {
            if (progressListener != null) {
                progressListener.onError("DFU error: firmware data is empty");
            }
            return;
        }

        if (firmwareUpgradeManager == null) {
            if (progressListener != null) {
                progressListener.onError("DFU error: update service is not initialized");
            }
            return;
        }

        try {
            firmwareUpgradeManager.setMemoryAlignment(alignment);
            firmwareUpgradeManager.setEstimatedSwapTime(estimatedSwapTime * 1000);
            firmwareUpgradeManager.setWindowUploadCapacity(windowCapacity);
            switch (mode) {
                case "Confirm Only":
                    firmwareUpgradeManager.setMode(FirmwareUpgradeManager.Mode.CONFIRM_ONLY);
                    break;
                case "Test Only":
                    firmwareUpgradeManager.setMode(FirmwareUpgradeManager.Mode.TEST_ONLY);
                    break;
                case "Test and Confirm":
                    firmwareUpgradeManager.setMode(FirmwareUpgradeManager.Mode.TEST_AND_CONFIRM);
                    break;
                default:
                    firmwareUpgradeManager.setMode(FirmwareUpgradeManager.Mode.NONE);
            }

            McuMgrImageSet imageSet = new McuMgrImageSet();
            imageSet.add(image);
            firmwareUpgradeManager.start(imageSet, erase);
            if (progressListener != null) {
                progressListener.onStateChanged("started");
            }
        } catch (Exception e) {
            if (progressListener != null) {
                progressListener.onError("DFU error: " + e.getMessage());
            }
        }
    }

    /**
     * The list request goes out on the transport, but neither callback passes the result to the
     * listener.
     */
    public void getDeviceImagesList(){

        imageManager.list(new McuMgrCallback<McuMgrImageStateResponse>() {
            @Override
            public void onResponse(@NonNull McuMgrImageStateResponse response) {

            }

            @Override
            public void onError(@NonNull McuMgrException error) {

            }
        });
    }

    public void readMcuMgrInfo(){

        // The queries run in strict sequence: appInfo is sent only after params succeeds, and
        // bootloaderInfo only after appInfo succeeds. An error at any step stops the chain.
        defaultManager.params(new McuMgrCallback<McuMgrParamsResponse>() {
            @Override
            public void onResponse(@NonNull McuMgrParamsResponse response) {
                // Passes null as the appInfo format.
                defaultManager.appInfo(null, new McuMgrCallback<McuMgrAppInfoResponse>() {
                    @Override
                    public void onResponse(@NonNull McuMgrAppInfoResponse response) {
                        defaultManager.bootloaderInfo(DefaultManager.BOOTLOADER_INFO_QUERY_BOOTLOADER, new McuMgrCallback<McuMgrBootloaderInfoResponse>() {
                            @Override
                            public void onResponse(@NonNull McuMgrBootloaderInfoResponse response) {

                            }

                            @Override
                            public void onError(@NonNull McuMgrException error) {

                            }
                        });
                    }

                    @Override
                    public void onError(@NonNull McuMgrException error) {

                    }
                });
            }

            @Override
            public void onError(@NonNull McuMgrException error) {

            }
        });
    }

    public void confirmImage(String hash, int imageIndex) {

        try {

            // The hash must be hex text of even length; for example, "1aF0" gives two bytes. A bad
            // hash throws here, and the catch ends the call with no listener notification.
            byte[] image = hexToBytes(hash);

            imageManager.confirm(image, new McuMgrCallback<McuMgrImageStateResponse>() {
                @Override
                public void onResponse(@NonNull McuMgrImageStateResponse response) {

                }

                @Override
                public void onError(@NonNull McuMgrException error) {

                }
            });

        } catch (Exception e) {

        }
    }

    public void testImage(String hash, int imageIndex){
        try {
            byte[] image = hexToBytes(hash);

            // Sends the test request for the image with this hash; hash parsing and failures
            // behave as in confirmImage.
            imageManager.test(image, new McuMgrCallback<McuMgrImageStateResponse>() {
                @Override
                public void onResponse(@NonNull McuMgrImageStateResponse response) {

                }

                @Override
                public void onError(@NonNull McuMgrException error) {

                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * 释放资源
     */
    public void close() {
        
        // Only the transport is closed. The manager fields keep pointing at it until the next init
        // replaces them.
        if (transport != null) {
            try{
                transport.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * The buffer is sized from file.length() before reading. readFully then fills it completely,
     * or throws EOFException if the file yields fewer bytes.
     */
    private byte[] readFileToByteArray(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        new DataInputStream(fis).readFully(buffer);
        fis.close();
        return buffer;
    }

    /**
     * Reads two characters per byte, high digit first, and accepts both upper and lower case.
     */
    private static byte[] hexToBytes(String s) {
        if (s == null) {
            throw new IllegalArgumentException("Hex string cannot be null");
        }
        int len = s.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException("Hex string must have even length");
        }
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Character.digit returns -1 for anything that is not a hex digit, and the check below
            // turns that into an exception.
            int highDigit = Character.digit(s.charAt(i), 16);
            int lowDigit = Character.digit(s.charAt(i + 1), 16);
            if (highDigit < 0 || lowDigit < 0) {
                throw new IllegalArgumentException("Invalid hex character in string");
            }
            // For "1aF0": 1 and 10 give 26 (0x1A), and F and 0 give 240, which is stored as the
            // signed byte -16.
            data[i / 2] = (byte) ((highDigit << 4) + lowDigit);
        }
        return data;
    }
    
}
