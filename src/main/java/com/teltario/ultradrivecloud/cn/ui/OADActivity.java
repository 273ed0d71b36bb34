/*
 * Runs a firmware-update screen for a BLE device: it reuses or looks for a connection, loads a
 * firmware image from a picked .bin file or from a URL passed in the launching Intent, and pushes
 * the bytes to the device. Nearly every step asks the BleDeviceConnectUtil singleton for the
 * connection state, and that state decides which start buttons are enabled. Progress and device
 * replies come back through an OADManager callback, the sendOTAData listener and EventBus data
 * events, and all of these post their view updates through runOnUiThread. A second path hands the
 * same bytes to a McumgrOadManager by device address. State is shared between button handlers,
 * delayed Handler tasks and a download thread through the fields selectedDevice, firmwareInfo,
 * firmwareData and the OAD flags.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.event.DviceConnectEvent;
import com.teltario.ultradrivecloud.cn.event.DviceDataEvent;
import com.teltario.ultradrivecloud.cn.oad.McumgrOadManager;
import com.teltario.ultradrivecloud.cn.oad.OADCallback;
import com.teltario.ultradrivecloud.cn.oad.OADConstants;
import com.teltario.ultradrivecloud.cn.oad.OADManager;
import com.teltario.ultradrivecloud.cn.oad.OADUtils;
import com.teltario.ultradrivecloud.cn.util.OTALogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * OAD固件升级界面
 */
public class OADActivity extends AppCompatActivity {

    private static final String TAG = "OADActivity";
    /**
     * Singleton obtained in initOadManager; it is the object whose callback drives most of the
     * status and button updates below, and onDestroy disconnects it.
     */
    private OADManager oadManager;

    // BLE 相关
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Stays null when initBluetooth fails at any step; startScan tries once more to obtain it
     * before giving up.
     */
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * Created anew on every startMcumgrOad run, inside the delayed task, so a second press builds
     * a fresh manager instead of reusing the previous one.
     */
    private McumgrOadManager mcumgrOadManager;
    private static final int REQUEST_CODE_SCAN_DEVICE = 1001;
    /**
     * Tag for the document picker result; onActivityResult only reacts to this code combined with
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_SELECT_FIRMWARE = 1002;
    /**
     * Tag for the runtime permission request; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static final int REQUEST_CODE_BLUETOOTH_PERMISSIONS = 1003;
    /**
     * Milliseconds the auto-stop task waits after a scan starts, so 10000 gives a ten second scan
     * window.
     */
    private static final int SCAN_DURATION = 10000; // 10秒扫描超时

    // UI 控件
    private Button btnScan;
    private Button btnSelectFirmware;
    private Button btnStartOad;
    private Button btnCancel;
    private Button btnRebootDevice;
    private Button btnStartMcumgrOad;
    private TextView tvDeviceInfo;
    private TextView tvFirmwareInfo;
    private TextView tvProgress;
    private ProgressBar progressBar;
    private ProgressBar progressBarDownload;
    private TextView tvDownloadProgress;
    private ScrollView scrollViewLog;
    private TextView tvLog;

    // 数据
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Device chosen from the scan dialog, or filled in by startOad from the connected address; a
     * non-null value counts as "has a device" for several button-enable decisions even when no
     * link is up.
     */
    private BluetoothDevice selectedDevice = null;
    /**
     * Parsed description of the loaded image (version, size, type); null until a file or download
     * succeeds, and startOad refuses to run while it is null.
     */
    private OADUtils.FirmwareInfo firmwareInfo = null;
    /**
     * Raw image bytes sent to the device; the download thread writes this field from a background
     * thread, while file loading writes it on the main thread.
     */
    private byte[] firmwareData = null;
    /**
     * Set once the device reports completion (status 0x77) or the 90 second wait sees a
     * disconnect; the timeout task checks it so no timeout message follows a finished update.
     */
    private boolean isOadCompleted = false; // OAD是否已完成（用于避免重复提示）
    /**
     * True from the start of startOadDataTransfer until any recognised device response arrives;
     * the 90 second timeout acts only while it is still true.
     */
    private boolean isWaitingForOadResponse = false; // 是否正在等待OAD响应
    /**
     * Consumed by onConnectionStateChanged: when a connection arrives while this is true and
     * firmware is loaded, the image identify step is sent once and the flag is cleared.
     */
    private boolean isOadStartedByUser = false; // OAD是否由用户主动启动
    /**
     * Lets the single scan button act as a toggle: startScan stops the scan when this is already
     * true.
     */
    private boolean isScanning = false;

    /**
     * Wraps deviceNames; showDeviceSelectionDialog replaces it with a new adapter over the same
     * list, so the scan callback afterwards notifies the adapter the dialog shows.
     */
    private android.widget.ArrayAdapter<String> deviceListAdapter;
    /**
     * Optional download location read from the "updateFileUrl" extra; when non-empty onCreate
     * starts a download immediately.
     */
    private String mUpdateFileUrl = null;

    /**
     * Keyed by MAC address, so the many repeated advertisements of one device add it only once per
     * scan.
     */
    private Map<String, BluetoothDevice> scannedDevices = new HashMap<>();
    /**
     * Parallel display list whose entries are "name\naddress"; the dialog click handler depends on
     * this exact format to recover the address.
     */
    private List<String> deviceNames = new ArrayList<>();

    /**
     * Collects named devices into scannedDevices and deviceNames; a failure stops the scan and
     * resets the button text.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Devices that report no name are skipped entirely, so they never appear in the
            // selection dialog.
            if (device != null && device.getName() != null) {
                String address = device.getAddress();
                String displayText = device.getName() + "\n" + address;

                // Only the first result per address is recorded; later results for the same
                // device, even with a changed name, are dropped until the next scan clears the
                // map.
                if (!scannedDevices.containsKey(address)) {
                    scannedDevices.put(address, device);
                    deviceNames.add(displayText);
                    deviceListAdapter.notifyDataSetChanged();
                    log("发现设备: " + device.getName() + " (" + address + ")");
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The failure code is only logged; stopScan then clears isScanning so the next button
            // press starts a new scan rather than trying to stop one.
            runOnUiThread(() -> {
                log("扫描失败: 错误码 " + errorCode);
                stopScan();
            });
        }
    };

    /**
     * Wraps the base context with the one returned by LocaleManager.setLocale before the activity
     * is attached, so resources looked up through this activity come from that context.
     */
    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        android.content.Context context = com.teltario.ultradrivecloud.cn.util.LocaleManager.setLocale(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Sets up the screen and decides the starting state from the existing connection; when a URL
     * extra is present the firmware download starts at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oad);

        // 注册EventBus
        EventBus.getDefault().register(this);

        // 获取Intent传递的更新文件URL
        mUpdateFileUrl = getIntent().getStringExtra("updateFileUrl");

        // Order matters: initViews must run first because the later steps call log and enable or
        // disable buttons, and the download at the end also touches the progress views.
        initViews();
        initBluetooth();
        initOadManager();
        checkAndRequestPermissions();
        checkExistingConnection();

        // 如果有更新文件URL，自动下载
        if (!TextUtils.isEmpty(mUpdateFileUrl)) {
            // An empty or null extra skips the download, leaving the user to pick a file by hand.
            log("检测到固件更新，下载地址: " + mUpdateFileUrl);
            downloadFirmwareFromUrl(mUpdateFileUrl);
        }
    }

    /**
     * Looks up the views, builds the device list adapter and wires each button to its handler.
     */
    private void initViews() {
        btnScan = findViewById(R.id.btn_scan);
        btnSelectFirmware = findViewById(R.id.btn_select_firmware);
        btnStartOad = findViewById(R.id.btn_start_oad);
        btnCancel = findViewById(R.id.btn_cancel);
        btnRebootDevice = findViewById(R.id.btn_reboot_device);
        btnStartMcumgrOad = findViewById(R.id.btn_start_mcumgr_oad);
        tvDeviceInfo = findViewById(R.id.tv_device_info);
        tvFirmwareInfo = findViewById(R.id.tv_firmware_info);
        tvProgress = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progress_bar);
        progressBarDownload = findViewById(R.id.progress_bar_download);
        tvDownloadProgress = findViewById(R.id.tv_download_progress);
        scrollViewLog = findViewById(R.id.scroll_view_log);
        tvLog = findViewById(R.id.tv_log);

        // The adapter is backed by the deviceNames list itself, so clearing or adding to that list
        // shows up after notifyDataSetChanged.
        deviceListAdapter = new android.widget.ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, deviceNames);

        btnScan.setOnClickListener(v -> startScan());
        btnSelectFirmware.setOnClickListener(v -> selectFirmware());
        btnStartOad.setOnClickListener(v -> startOad());
        btnCancel.setOnClickListener(v -> cancelOad());
        btnRebootDevice.setOnClickListener(v -> rebootDevice());
        btnStartMcumgrOad.setOnClickListener(v -> startMcumgrOad());

        // Cancel stays off until a transfer reports progress or startOad begins.
        btnCancel.setEnabled(false);
    }

    /**
     * Each failed check (no manager, no adapter, radio off, no BLE feature, no scanner) logs why,
     * disables the scan button and stops, so later steps can assume the earlier ones passed.
     */
    private void initBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            log("错误: 无法获取BluetoothManager");
            btnScan.setEnabled(false);
            return;
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            log("错误: 设备不支持蓝牙");
            btnScan.setEnabled(false);
            return;
        }

        // The radio state is read only once here; turning Bluetooth on later does not re-enable
        // the scan button by itself.
        if (!bluetoothAdapter.isEnabled()) {
            log("错误: 蓝牙未开启");
            btnScan.setEnabled(false);
            return;
        }

        // 检查设备是否支持BLE
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            log("错误: 设备不支持BLE");
            btnScan.setEnabled(false);
            return;
        }

        // A thrown exception while getting the scanner is handled the same way as a null scanner:
        // scanning is disabled.
        try {
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

            if (bluetoothLeScanner == null) {
                log("错误: 无法获取BLE扫描器");
                btnScan.setEnabled(false);
            } else {
                log("蓝牙初始化成功");
                log("蓝牙地址: " + bluetoothAdapter.getAddress());
                log("蓝牙名称: " + bluetoothAdapter.getName());
            }
        } catch (Exception e) {
            log("错误: 获取BLE扫描器失败 - " + e.getMessage());
            btnScan.setEnabled(false);
        }
    }

    /**
     * 检查是否有已存在的设备连接
     */
    private void checkExistingConnection() {
        // The connection is owned by BleDeviceConnectUtil; when it reports a link, scanning is
        // turned off and only firmware selection is offered, otherwise the reverse.
        if (BleDeviceConnectUtil.getInstance().getDevConnectState()) {
            // 已经有连接，不需要扫描和选择设备
            log("检测到已有设备连接");
            tvDeviceInfo.setText("已连接设备\n使用现有连接进行OAD");

            // 启用固件选择按钮（必须先选择固件）
            btnSelectFirmware.setEnabled(true);
            // 禁用扫描按钮（因为已经有连接）
            btnScan.setEnabled(false);
            log("请选择固件文件进行OAD升级");

            log("已使用现有连接进行OAD");
        } else {
            log("当前未连接设备，请先扫描并选择设备");
            btnScan.setEnabled(true);
            btnSelectFirmware.setEnabled(false);
        }
    }

    /**
     * 设置OAD管理器使用现有连接
     */
    private void setupOadManagerWithExistingConnection() {
        // Writes a log line only; no manager settings are changed here, so the manager keeps
        // whatever initOadManager gave it.
        if (oadManager != null) {
            log("设置OAD使用现有连接");
        }
    }

    /**
     * Gets the manager singleton and installs the callback that turns its events into log lines,
     * toasts and button states.
     */
    private void initOadManager() {
        oadManager = OADManager.getInstance(this);
        oadManager.setCallback(new OADCallback() {
            @Override
            public void onConnectionStateChanged(boolean connected, String deviceName) {
                // Each callback posts to the UI thread with runOnUiThread, because the views may
                // only be changed on the main thread.
                runOnUiThread(() -> {
                    if (connected) {
                        log("OAD设备已连接: " + deviceName);
                        tvDeviceInfo.setText("已连接: " + deviceName);

                        // 如果用户已启动OAD且固件已加载，立即发送镜像确认
                        if (isOadStartedByUser && firmwareData != null && firmwareData.length > 0) {
                            log("OAD服务已就绪，开始传输固件...");
                            oadManager.sendImageIdentify(firmwareData);
                            // 重置标志，避免重复发送
                            isOadStartedByUser = false;
                        }
                    } else {
                        log("OAD设备已断开");
                        tvDeviceInfo.setText("未连接");
                        // On disconnect the start button is turned off and the pending user start
                        // is dropped, so a reconnect never resumes an update on its own.
                        btnStartOad.setEnabled(false);
                        isOadStartedByUser = false; // 重置标志
                    }
                });
            }

            @Override
            public void onOadStateChanged(int state, String message) {
                runOnUiThread(() -> {
                    log("OAD状态: " + message);
                    if (state == OADConstants.OAD_STATE_READY) {
                        // Ready enables Start only when both a device and parsed firmware exist; a
                        // transferring state locks Start and unlocks Cancel.
                        btnStartOad.setEnabled(selectedDevice != null && firmwareInfo != null);
                    } else if (state == OADConstants.OAD_STATE_TRANSFERRING) {
                        btnStartOad.setEnabled(false);
                        btnCancel.setEnabled(true);
                    }
                });
            }

            @Override
            public void onOadProgress(int progress, long currentOffset, long totalSize) {
                runOnUiThread(() -> {
                    // The percentage drives the bar, while offset and total are shown in bytes,
                    // for example 50% (102400/204800 bytes).
                    progressBar.setProgress(progress);
                    tvProgress.setText(String.format("进度: %d%% (%d/%d bytes)",
                            progress, currentOffset, totalSize));
                    btnCancel.setEnabled(true);
                    btnStartOad.setEnabled(false);
                });
            }

            @Override
            public void onOadError(int errorCode, String errorMessage) {
                runOnUiThread(() -> {
                    log("错误: " + errorMessage + " (code: " + errorCode + ")");
                    Toast.makeText(OADActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    // After an error both paths are reset so the user can try again at once.
                    btnStartOad.setEnabled(true);
                    btnCancel.setEnabled(false);
                });
            }

            @Override
            public void onFirmwareInfoParsed(String version, long size, String type) {
                runOnUiThread(() -> {
                    log("固件信息解析完成:");
                    log("  版本: " + version);
                    log("  大小: " + size + " bytes");
                    log("  类型: " + type);

                    // This also runs when this activity invokes the callback itself after loading
                    // a file; both start buttons are enabled only once a device was chosen through
                    // the scan dialog.
                    if (selectedDevice != null) {
                        btnStartOad.setEnabled(true);
                        btnStartMcumgrOad.setEnabled(true);
                    }
                });
            }

            @Override
            public void onOadCompleted(boolean success, String message) {
                runOnUiThread(() -> {
                    log("OAD状态: " + message);

                    // Success here only means the data was sent, so success is not announced; the
                    // version check five seconds later lets the user confirm the upgrade.
                    if (success) {
                        // 固件数据已发送完成，但不能确定是否真正完成
                        log("固件数据已发送完成，等待设备重启...");
                        Toast.makeText(OADActivity.this, "固件已发送，等待设备重启验证...", Toast.LENGTH_LONG).show();

                        // 启动重连检查，验证版本是否更新
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            checkDeviceReconnectedAndReadVersion();
                        }, 5000); // 等待5秒后检查设备
                    } else {
                        log("固件更新失败: " + message);
                        Toast.makeText(OADActivity.this, "固件更新失败: " + message, Toast.LENGTH_SHORT).show();
                        btnStartOad.setEnabled(true);
                        btnCancel.setEnabled(false);
                    }
                });
            }
        });
    }

    /**
     * 检查设备是否重新连接并读取版本
     */
    private void checkDeviceReconnectedAndReadVersion() {
        // Reads the link state once: if it is gone, the user is asked to reconnect; if it is still
        // up, device info is requested and after three more seconds the user is told to verify the
        // version on the settings page.
        log("检查设备连接状态...");

        BleDeviceConnectUtil bleDeviceConnectUtil = BleDeviceConnectUtil.getInstance();
        if (!bleDeviceConnectUtil.getDevConnectState()) {
            log("设备已断开，尝试重新连接...");
            Toast.makeText(OADActivity.this, "设备已断开，请重新连接以验证固件版本", Toast.LENGTH_LONG).show();

            // 启用按钮让用户可以自己重连
            btnStartOad.setEnabled(true);
            btnCancel.setEnabled(false);
            return;
        }

        // The version comes back asynchronously as a type 12 DviceDataEvent, handled in
        // onDeviceDataEvent, so this method does not wait for it.
        log("设备仍保持连接，读取设备信息验证版本...");

        // 读取设备信息
        bleDeviceConnectUtil.readDeviceInfo();

        // 等待3秒后提示用户
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // 版本号通过DviceDataEvent返回，这里只是提示用户手动检查
            log("请返回设置页面查看最新版本号，确认升级是否成功");
            Toast.makeText(OADActivity.this, "请返回设置页面查看最新版本号", Toast.LENGTH_LONG).show();

            // Both outcomes leave Start enabled and Cancel disabled, so the screen is ready for
            // another attempt.
            btnStartOad.setEnabled(true);
            btnCancel.setEnabled(false);
        }, 3000);
    }

    /**
     * 检查并请求必要的权限
     */
    private void checkAndRequestPermissions() {
        // Android 12+需要BLUETOOTH_SCAN和BLUETOOTH_CONNECT权限
        java.util.List<String> permissionsNeeded = new java.util.ArrayList<>();

        // 先检查基本权限（Android 11 及以下没有这两项，会被当作拒绝）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API levels below S nothing is added, the list stays empty and no request is made;
            // on S and above both runtime Bluetooth permissions are checked.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }

        // 再检查Android 12+的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }

        // Only missing permissions are requested, and the answer arrives in
        // onRequestPermissionsResult with REQUEST_CODE_BLUETOOTH_PERMISSIONS.
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionsNeeded.toArray(new String[0]),
                    REQUEST_CODE_BLUETOOTH_PERMISSIONS);
        }
    }

    /**
     * Any single denial closes the activity after a toast; an empty result array, which an
     * interrupted request returns, leaves allGranted true and keeps the screen open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_BLUETOOTH_PERMISSIONS) {
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }

            if (!allGranted) {
                Toast.makeText(this, "需要蓝牙权限才能使用此功能", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Checks the adapter, radio and scanner (trying once to obtain a missing scanner), then either
     * stops a running scan or clears old results and starts a fresh unfiltered one with a timed
     * auto-stop.
     */
    private void startScan() {
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            log("错误: 蓝牙适配器为空");
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "请先开启蓝牙", Toast.LENGTH_SHORT).show();
            log("错误: 蓝牙未开启");
            return;
        }

        if (bluetoothLeScanner == null) {
            Toast.makeText(this, "BLE扫描器不可用", Toast.LENGTH_SHORT).show();
            log("错误: BLE扫描器为空");
            // 尝试重新获取
            try {
                bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                if (bluetoothLeScanner == null) {
                    log("错误: 仍然无法获取BLE扫描器");
                    return;
                } else {
                    log("成功重新获取BLE扫描器");
                }
            } catch (Exception e) {
                log("错误: 重新获取BLE扫描器失败 - " + e.getMessage());
                return;
            }
        }

        // The same button both starts and stops, so a press during a scan only stops it and
        // returns.
        if (isScanning) {
            stopScan();
            return;
        }

        // Old results are cleared before each scan, so the dialog only ever lists devices seen in
        // the current pass.
        scannedDevices.clear();
        deviceNames.clear();
        deviceListAdapter.notifyDataSetChanged();

        log("开始扫描蓝牙设备...");

        isScanning = true;
        btnScan.setText("停止扫描");

        try {
            // 扫描所有设备
            bluetoothLeScanner.startScan(scanCallback);

            log("扫描已启动，持续10秒...");

            // 10秒后自动停止扫描
            handler.postDelayed(() -> {
                if (isScanning) {
                    stopScan();

                    if (scannedDevices.isEmpty()) {
                        log("未发现任何设备");
                        Toast.makeText(this, "未发现任何设备", Toast.LENGTH_SHORT).show();
                    } else {
                        log("扫描完成，共发现 " + scannedDevices.size() + " 个设备");
                        // 显示设备选择对话框
                        showDeviceSelectionDialog();
                    }
                }
            }, SCAN_DURATION);
        } catch (SecurityException e) {
            log("错误: 缺少必要的蓝牙权限");
            Toast.makeText(this, "缺少蓝牙权限，请检查权限设置", Toast.LENGTH_LONG).show();
            isScanning = false;
            btnScan.setText("扫描设备");
        } catch (Exception e) {
            log("启动扫描失败: " + e.getMessage());
            Toast.makeText(this, "启动扫描失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            isScanning = false;
            btnScan.setText("扫描设备");
        }
    }

    /**
     * Returns at once if no scan is running or there is no scanner; errors from the platform stop
     * call are swallowed so the local state is reset either way.
     */
    private void stopScan() {
        if (!isScanning || bluetoothLeScanner == null) {
            return;
        }

        try {
            bluetoothLeScanner.stopScan(scanCallback);
        } catch (Exception e) {
            // Ignore
        }

        isScanning = false;
        btnScan.setText("扫描设备");
        log("扫描已停止");
    }

    /**
     * 显示设备选择对话框
     */
    private void showDeviceSelectionDialog() {
        if (scannedDevices.isEmpty()) {
            Toast.makeText(this, "没有可选择的设备", Toast.LENGTH_SHORT).show();
            return;
        }

        // 创建设备列表对话框
        android.widget.ListView listView = new android.widget.ListView(this);
        // The field is replaced with a new adapter over the same deviceNames list, so any later
        // notifyDataSetChanged reaches the list shown in this dialog.
        deviceListAdapter = new android.widget.ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, deviceNames);
        listView.setAdapter(deviceListAdapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            String displayText = deviceNames.get(position);
            // Entries are "name\naddress", so index 1 of the split is the part after the newline,
            // which is the key used in scannedDevices.
            String address = displayText.split("\n")[1];
            BluetoothDevice device = scannedDevices.get(address);
            if (device != null) {
                connectToDevice(device);
            }
        });

        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("选择设备");
        builder.setView(listView);
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(true);
        builder.show();

        log("请从列表中选择一个设备");
    }

    /**
     * Records the choice but opens no connection; it relies on BleDeviceConnectUtil already having
     * a link, and without one it only tells the user to connect from the main screen.
     */
    private void connectToDevice(BluetoothDevice device) {
        selectedDevice = device;
        String name = device.getName() != null ? device.getName() : "未知设备";
        // All pending tasks on the shared handler are removed next, including a scan auto-stop
        // that has not run yet.
        String address = device.getAddress();

        log("========== 选择设备 ==========");
        log("设备: " + name + " (" + address + ")");

        // 取消之前的所有延迟回调
        handler.removeCallbacksAndMessages(null);

        // 检查设备是否已连接（通过BleDeviceConnectUtil的状态）
        BleDeviceConnectUtil bleDeviceConnectUtil = BleDeviceConnectUtil.getInstance();
        // The check reads the util's global link state, not whether that link belongs to the
        // device just chosen.
        boolean isDeviceConnected = bleDeviceConnectUtil.getDevConnectState();

        if (isDeviceConnected) {
            // 设备已连接，使用现有连接，不需要重新连接
            log("设备已连接，无需重新连接");
            tvDeviceInfo.setText("已连接: " + name + "\n" + address);

            // 启用固件选择按钮
            btnSelectFirmware.setEnabled(true);
            // 如果已加载固件，启用开始OAD按钮
            if (firmwareInfo != null) {
                // Start is enabled only when firmware is already parsed; otherwise the user must
                // pick a file first.
                btnStartOad.setEnabled(true);
            }

            Toast.makeText(this, "设备已连接，请选择固件文件", Toast.LENGTH_SHORT).show();

            // 使用现有连接设置OAD管理器
            setupOadManagerWithExistingConnection();
        } else {
            // 设备未连接，提示用户先连接设备
            log("设备未连接");
            runOnUiThread(() -> {
                androidx.appcompat.app.AlertDialog.Builder builder =
                        new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle("设备未连接");
                builder.setMessage("请先在主界面连接设备后再进行OAD升级");
                builder.setPositiveButton("确定", (dialog, which) -> dialog.dismiss());
                builder.setCancelable(true);
                builder.show();
            });
        }
    }

    /**
     * Opens a picker for any type, with EXTRA_MIME_TYPES narrowing the choice to binary types; the
     * result comes back in onActivityResult under REQUEST_CODE_SELECT_FIRMWARE.
     */
    private void selectFirmware() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                "application/octet-stream",
                "application/x-binary"
        });

        try {
            startActivityForResult(Intent.createChooser(intent, "选择固件文件"),
                    REQUEST_CODE_SELECT_FIRMWARE);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a successful pick with a non-null content Uri is passed on; cancelled picks are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SELECT_FIRMWARE && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                handleSelectedFirmware(uri);
            }
        }
    }

    /**
     * Reads the display name, requires a .bin suffix, reads the whole stream into memory in 4 KB
     * chunks, enforces the size range, then parses the bytes and updates the text, buttons and
     * callback.
     */
    private void handleSelectedFirmware(Uri uri) {
        try {
            // 获取文件名
            String fileName = "unknown.bin";
            try (android.database.Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                    if (nameIndex != -1) {
                        fileName = cursor.getString(nameIndex);
                    }
                }
            }

            // 验证文件扩展名
            if (!fileName.toLowerCase().endsWith(".bin")) {
                Toast.makeText(this, getString(R.string.text_select_bin_file), Toast.LENGTH_SHORT).show();
                return;
            }

            log("========== 加载固件文件 ==========");
            log("文件名: " + fileName);

            // 读取固件文件
            InputStream inputStream = getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                Toast.makeText(this, "无法打开文件", Toast.LENGTH_SHORT).show();
                return;
            }

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;
            long totalBytes = 0;

            try {
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    totalBytes += bytesRead;
                }
            } finally {
                // The stream is closed in finally, so a read error still releases the provider
                // stream before the outer catch reports it.
                inputStream.close();
            }

            log("已读取: " + totalBytes + " bytes");

            // 验证固件大小
            if (totalBytes < 100 * 1024 || totalBytes > 1024 * 1024) {
                log("错误: 文件大小不符合要求 (100KB-1MB)");
                Toast.makeText(this, "文件大小不符合要求 (100KB-1MB)", Toast.LENGTH_SHORT).show();
                return;
            }
            // The previous image stays in place if any check above returned early.
            firmwareData = outputStream.toByteArray();

            // 解析固件信息
            firmwareInfo = OADUtils.parseFirmwareData(firmwareData);

            // 更新UI
            tvFirmwareInfo.setText(String.format("固件: %s\n版本: %s\n大小: %d bytes",
                    fileName, firmwareInfo.version, firmwareInfo.size));

            log("固件文件已加载: " + fileName);
            log("  版本: " + firmwareInfo.version);
            log("  大小: " + firmwareInfo.size + " bytes");
            log("  类型: " + firmwareInfo.type);

            // 通过回调通知
            if (oadManager != null) {
                // Triggers onFirmwareInfoParsed on the object getCallback returns; with the
                // callback from initOadManager that logs the info again and may enable both start
                // buttons.
                oadManager.getCallback().onFirmwareInfoParsed(
                        firmwareInfo.version, firmwareInfo.size, firmwareInfo.type);
            }

            // 检查设备连接状态并更新按钮
            BleDeviceConnectUtil bleDeviceConnectUtil = BleDeviceConnectUtil.getInstance();
            // Start is enabled if a link exists or if a device was picked in the scan dialog;
            // startOad itself still refuses to run without a live link.
            if (bleDeviceConnectUtil.getDevConnectState()) {
                // 设备已连接，启用OAD按钮
                btnStartOad.setEnabled(true);
                log("设备已连接，可以开始OAD更新");
            } else if (selectedDevice != null) {
                // 有选择的设备但未连接（通过扫描选择的情况）
                btnStartOad.setEnabled(true);
                log("已选择设备，可以开始OAD更新");
            } else {
                // 设备未连接，禁用OAD按钮
                btnStartOad.setEnabled(false);
                log("设备未连接，无法开始OAD更新");
            }

        } catch (Exception e) {
            log("加载固件失败: " + e.getMessage());
            Toast.makeText(this, "加载固件失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从URL下载固件
     */
    private void downloadFirmwareFromUrl(String urlString) {
        log("正在下载固件...");
        btnSelectFirmware.setVisibility(View.GONE);
        progressBarDownload.setVisibility(View.VISIBLE);
        tvDownloadProgress.setVisibility(View.VISIBLE);
        progressBarDownload.setProgress(0);
        tvDownloadProgress.setText("下载进度: 0%");

        new Thread(() -> {
            try {
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod("GET");
                // Automatic redirects are enabled, and the branch below still handles one redirect
                // by hand when the connection hands a redirect status back.
                connection.setInstanceFollowRedirects(true); // 自动跟随重定向

                int responseCode = connection.getResponseCode();

                // 手动处理重定向
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                        responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                        responseCode == HttpURLConnection.HTTP_SEE_OTHER ||
                        responseCode == 307 || responseCode == 308) {
                    // Only a redirect with a Location header is followed; without one, the
                    // redirect status falls through to the failure branch below.
                    String newUrl = connection.getHeaderField("Location");
                    if (newUrl != null) {
                        connection.disconnect();
                        url = new URL(newUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(30000);
                        connection.setReadTimeout(30000);
                        connection.setRequestMethod("GET");
                        connection.setInstanceFollowRedirects(true);
                        responseCode = connection.getResponseCode();
                    }
                }

                // Any final status other than 200 counts as a failure: a toast is shown and the
                // download views are reset.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    long contentLength = connection.getContentLength();
                    InputStream input = connection.getInputStream();
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    long totalBytes = 0;

                    try {
                        while ((bytesRead = input.read(buffer)) != -1) {
                            output.write(buffer, 0, bytesRead);
                            totalBytes += bytesRead;

                            // When the server sends no length (contentLength -1) no progress is
                            // posted and the bar stays at 0 until the download finishes.
                            if (contentLength > 0) {
                                // Computed fresh each loop iteration, so the lambda captures a
                                // value that does not change; for example 204800 of 409600 bytes
                                // gives 50.
                                int progress = (int) (totalBytes * 100 / contentLength);
                                runOnUiThread(() -> {
                                    progressBarDownload.setProgress(progress);
                                    tvDownloadProgress.setText("下载进度: " + progress + "%");
                                });
                            }
                        }
                    } finally {
                        input.close();
                    }
                    // Written from the worker thread; the main-thread code that reads it runs
                    // after the runOnUiThread post below.
                    firmwareData = output.toByteArray();
                    output.close();

                    // 解析固件信息（从文件名或URL提取版本号）
                    firmwareInfo = OADUtils.parseFirmwareData(firmwareData);

                    // 尝试从URL中提取版本号
                    // 例如：firmware/V_2.5.3.bin 或 firmware/2.5.3.bin
                    if (firmwareInfo.version.matches("v\\d+\\.\\d+\\.\\d+")) {
                        // 如果文件头版本号为vX.X.X格式，尝试从URL提取
                        String version = null;
                        // Applies only when the parsed version is lowercase "v" plus three
                        // numbers; for a URL ending in "V_2.5.3.bin", the file name becomes
                        // "V_2.5.3", the prefix is removed to give "2.5.3", and that replaces the
                        // parsed version.
                        int lastSlash = urlString.lastIndexOf('/');
                        if (lastSlash >= 0) {
                            String fileName = urlString.substring(lastSlash + 1);
                            // 移除扩展名
                            if (fileName.lastIndexOf('.') > 0) {
                                fileName = fileName.substring(0, fileName.lastIndexOf('.'));
                            }
                            // 提取版本号：V_2.5.3 或 v_2.5.3 或 2.5.3 或 V2.5.3
                            if (fileName.startsWith("V_") || fileName.startsWith("v_")) {
                                // The two-character prefixes are tested before the one-character
                                // ones, so "V_2.5.3" loses both characters and does not keep a
                                // leading underscore.
                                version = fileName.substring(2);
                            } else if (fileName.startsWith("V") || fileName.startsWith("v")) {
                                version = fileName.substring(1);
                            } else {
                                version = fileName;
                            }
                            // 验证版本号格式 x.x.x
                            if (version.matches("\\d+\\.\\d+\\.\\d+")) {
                                // A file-name value that is not exactly three dot-separated
                                // numbers, such as "2.5", leaves the header version in place.
                                firmwareInfo.version = version;
                            }
                        }
                    }

                    // All view changes after the download are posted to the main thread, because
                    // this code runs on the worker thread.
                    runOnUiThread(() -> {
                        progressBarDownload.setVisibility(View.GONE);
                        tvDownloadProgress.setVisibility(View.GONE);
                        btnSelectFirmware.setVisibility(View.VISIBLE);

                        tvFirmwareInfo.setText(String.format("固件: 从服务器下载\n版本: %s\n大小: %d bytes",
                                firmwareInfo.version, firmwareInfo.size));

                        log("固件下载完成");
                        log("  版本: " + firmwareInfo.version);
                        log("  大小: " + firmwareInfo.size + " bytes");
                        log("  类型: " + firmwareInfo.type);

                        // 检查设备连接状态并更新按钮
                        BleDeviceConnectUtil bleDeviceConnectUtil = BleDeviceConnectUtil.getInstance();
                        // Unlike file loading, a picked but unconnected device does not enable
                        // Start here; only a live link does.
                        if (bleDeviceConnectUtil.getDevConnectState()) {
                            btnStartOad.setEnabled(true);
                            log("设备已连接，可以开始OAD更新");
                        } else {
                            log("设备未连接，请先连接设备");
                        }

                        if (oadManager != null) {
                            oadManager.getCallback().onFirmwareInfoParsed(
                                    firmwareInfo.version, firmwareInfo.size, firmwareInfo.type);
                        }
                    });
                } else {
                    runOnUiThread(() -> {
                        Toast.makeText(OADActivity.this, "固件下载失败", Toast.LENGTH_SHORT).show();
                        resetDownloadUI();
                    });
                }

                // Reached only when no exception was thrown; an exception skips straight to the
                // catch.
                connection.disconnect();

            } catch (Exception e) {
                // Network or parse failures show the message and restore the picker button so the
                // user can fall back to a local file.
                runOnUiThread(() -> {
                    log("下载失败: " + e.getMessage());
                    Toast.makeText(OADActivity.this, "固件下载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    resetDownloadUI();
                });
            }
        }).start();
    }

    /**
     * 重置下载UI
     */
    private void resetDownloadUI() {
        progressBarDownload.setVisibility(View.GONE);
        tvDownloadProgress.setVisibility(View.GONE);
        btnSelectFirmware.setVisibility(View.VISIBLE);
        btnStartOad.setEnabled(false);
    }

    /**
     * Checks for a device, firmware, a live link, the manager, an address and ready OTA
     * characteristics, then sends the start command with CRC and, 500 ms later, streams the data
     * through sendOTAData, whose listener updates progress and offers the reboot button at 100%.
     */
    private void startOad() {
        // 重新检查设备连接状态，因为连接可能在选择固件后才建立
        BleDeviceConnectUtil bleDeviceConnectUtil = BleDeviceConnectUtil.getInstance();
        boolean isDeviceConnected = bleDeviceConnectUtil.getDevConnectState();
        String connectedAddress = bleDeviceConnectUtil.getAddress();
        String connectedDevName = bleDeviceConnectUtil.getDevName();

        // Either a selected device or a live link lets the flow continue this far; the live link
        // itself is required a few checks later.
        if (selectedDevice == null && !isDeviceConnected) {
            Toast.makeText(this, "请先选择设备", Toast.LENGTH_SHORT).show();
            return;
        }

        // 如果有选择的设备，日志显示选择的设备信息；否则显示当前连接的设备信息
        if (selectedDevice != null) {
            log("========== 开始OAD固件更新 ==========");
            log("设备: " + selectedDevice.getName() + " (" + selectedDevice.getAddress() + ")");
        } else if (isDeviceConnected && connectedAddress != null) {
            log("========== 开始OAD固件更新 ==========");
            log("设备: " + connectedDevName + " (" + connectedAddress + ")");
        }

        if (firmwareInfo == null) {
            Toast.makeText(this, "请先选择固件文件", Toast.LENGTH_SHORT).show();
            return;
        }

        log("固件版本: " + firmwareInfo.version);
        log("固件大小: " + firmwareInfo.size + " bytes");
        log("固件类型: " + firmwareInfo.type);
        log("设备连接状态: " + (isDeviceConnected ? "已连接" : "未连接"));

        // 检查设备连接状态
        if (!isDeviceConnected) {
            Toast.makeText(this, "设备未连接，请先在主界面连接设备", Toast.LENGTH_LONG).show();
            return;
        }

        // The UI switches to the running state before the data checks, so every early return after
        // this point restores Start and Cancel itself.
        progressBar.setProgress(0);
        btnStartOad.setEnabled(false);
        btnCancel.setEnabled(true);
        tvProgress.setText("进度: 0%");

        // 验证固件数据
        if (firmwareData == null || firmwareData.length == 0) {
            Toast.makeText(this, "固件数据加载失败，请重新选择固件", Toast.LENGTH_SHORT).show();
            btnStartOad.setEnabled(true);
            btnCancel.setEnabled(false);
            return;
        }

        // 检查固件大小是否为4的倍数
        if (firmwareData.length % 4 != 0) {
            // A length that is not a multiple of four, such as 204802 bytes, only produces a
            // warning; the update still goes ahead.
            log("警告: 固件大小不是4的倍数，可能会导致升级失败");
            // 不阻止，只给出警告
        }

        try {
            // 确保oadManager已初始化
            if (oadManager == null) {
                Toast.makeText(this, "OAD模块未初始化", Toast.LENGTH_SHORT).show();
                btnStartOad.setEnabled(true);
                btnCancel.setEnabled(false);
                return;
            }

            // 检查设备连接状态
            if (!isDeviceConnected) {
                Toast.makeText(this, "设备未连接，请先在主界面连接设备", Toast.LENGTH_LONG).show();
                btnStartOad.setEnabled(true);
                btnCancel.setEnabled(false);
                return;
            }

            log("开始OAD固件更新...");
            log("固件大小: " + firmwareData.length + " bytes");

            // 记录OAD开始
            OTALogger.getInstance().sessionStart("OAD_NORDIC_PROTOCOL", null, null);
            OTALogger.getInstance().logStateChange("OAD(Nordic) transfer start",
                "fileSize=" + firmwareData.length);

            // 标记用户主动启动OAD，等待OAD服务就绪后再发送镜像确认
            isOadStartedByUser = true;

            // The address is read again here; without one the update is abandoned before any
            // command reaches the device.
            String deviceAddress = bleDeviceConnectUtil.getAddress();
            if (deviceAddress == null) {
                Toast.makeText(this, "无法获取设备地址", Toast.LENGTH_SHORT).show();
                btnStartOad.setEnabled(true);
                btnCancel.setEnabled(false);
                return;
            }

            // 获取BluetoothDevice对象
            if (selectedDevice == null) {
                // Fills selectedDevice from the connected address, so later code and a reboot
                // reconnect have a device object even when no scan was done.
                selectedDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
            }

            // 检查OTA特征值是否已准备就绪
            if (!bleDeviceConnectUtil.isOtaCharacteristicsReady()) {
                OTALogger.getInstance().logError("OAD startOad",
                    "OTA characteristics not ready");
                Toast.makeText(this, "OTA服务未就绪，请重新连接设备", Toast.LENGTH_SHORT).show();
                btnStartOad.setEnabled(true);
                btnCancel.setEnabled(false);
                return;
            }

            log("使用TI OAD协议进行固件更新...");

            // 再次检查OTA特征值是否已准备就绪
            if (!bleDeviceConnectUtil.isOtaCharacteristicsReady()) {
                log("错误: OTA特征值未就绪，请重新连接设备");
                Toast.makeText(this, "OTA服务未就绪，请重新连接设备", Toast.LENGTH_SHORT).show();
                btnStartOad.setEnabled(true);
                btnCancel.setEnabled(false);
                return;
            }

            log("开始OAD固件更新...");
            log("固件大小: " + firmwareData.length + " bytes");

            // 记录OAD开始
            OTALogger.getInstance().sessionStart("OAD_TI_PROTOCOL", null, null);
            OTALogger.getInstance().logStateChange("OAD(TI) transfer start",
                "fileSize=" + firmwareData.length);

            // 标记用户主动启动OAD
            isOadStartedByUser = true;

            // 禁用开始按钮
            btnStartOad.setEnabled(false);

            // 先发送OTA开始命令
            log("发送OTA开始命令...");
            // The start command goes out first; the data follows only after the 500 ms delay
            // below, which gives the device time to get ready.
            bleDeviceConnectUtil.startOTAWithCRC(firmwareData);

            // 空线程，用于 sendOTAData 的流程控制
            Thread thread = new Thread(() -> {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            });

            // 延迟500ms后发送数据，给设备端时间准备
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                thread.start();

            // Progress and send results come back through this listener; the connection callback
            // is left empty.
            bleDeviceConnectUtil.sendOTAData(firmwareData, thread, new BleDeviceConnectUtil.OnConnectListener() {
                @Override
                public void onSendOTA(int progress) {
                    runOnUiThread(() -> {
                        progressBar.setProgress(progress);
                        tvProgress.setText(String.format("进度: %d%%", progress));
                        log("固件更新进度: " + progress + "%");

                        // 当进度达到100%时，表示数据发送完成，等待设备重启
                        if (progress >= 100) {
                            // Reaching 100% closes the logger session as successful and shows the
                            // reboot button, since the device is not restarted by this path.
                            log("固件更新完成！");
                            log("请等待设备重启...");

                            // 记录完成
                            OTALogger.getInstance().logStateChange("OAD data transfer complete",
                                "progress=100%");

                            OTALogger.getInstance().sessionEnd(true, "OAD firmware transfer complete");

                            Toast.makeText(OADActivity.this, "固件更新成功！请点击下方按钮重启设备。", Toast.LENGTH_LONG).show();
                            btnStartOad.setEnabled(true);  // 允许重新升级
                            btnCancel.setEnabled(false);

                            // 显示重启按钮
                            btnRebootDevice.setVisibility(android.view.View.VISIBLE);
                            btnRebootDevice.setEnabled(true);
                        }
                    });
                }

                @Override
                public void onSendData(boolean success) {
                    // Only a failed send is acted on: the session is closed as failed and the
                    // buttons are restored on the UI thread.
                    if (!success) {
                        OTALogger.getInstance().logError("OAD data transfer",
                            "sendData returned false");
                        OTALogger.getInstance().sessionEnd(false, "OAD data send failed");

                        runOnUiThread(() -> {
                            log("固件数据发送失败！");
                            Toast.makeText(OADActivity.this, "固件数据发送失败！", Toast.LENGTH_LONG).show();
                            btnStartOad.setEnabled(true);
                            btnCancel.setEnabled(false);
                        });
                    }
                }

                @Override
                public void onconnet(boolean success, int status) {
                }

            });

            // 中断空线程
            thread.interrupt();
            }, 500);

            // These messages appear right away, before the delayed data send has started.
            Toast.makeText(this, "OAD固件更新已启动，请勿关闭应用或断开连接",
                    Toast.LENGTH_LONG).show();
            log("OAD固件更新已启动");
            log("更新过程中请勿关闭应用或断开蓝牙连接");

        } catch (Exception e) {
            // Failures while setting up are caught and reset the buttons; failures inside the
            // delayed task are outside this try.
            log("启动OAD失败: " + e.getMessage());
            Toast.makeText(this, "启动OAD失败: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
            btnStartOad.setEnabled(true);
            btnCancel.setEnabled(false);
        }
    }

    /**
     * 发送OAD固件数据，并等待设备最终确认
     */
    private void startOadDataTransfer() {
        log("开始传输固件数据...");

        // 记录开始块传输
        OTALogger.getInstance().logStateChange("OAD startOadDataTransfer", "Begin block transfer");

        BleDeviceConnectUtil bleDeviceConnectUtil = BleDeviceConnectUtil.getInstance();

        // 创建一个空线程，用于 sendOTAData 的流程控制
        Thread thread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
        });
        // Started before sendOTAData and interrupted right after it returns, with the same
        // sleeping loop as in startOad.
        thread.start();

        // 调用 sendOTAData 发送OAD数据
        // 参数说明：otaData-原始固件数据，t5app-控制线程，onConnectListener-回调
        bleDeviceConnectUtil.sendOTAData(firmwareData, thread, new BleDeviceConnectUtil.OnConnectListener() {
            @Override
            public void onSendOTA(int progress) {
                runOnUiThread(() -> {
                    progressBar.setProgress(progress);
                    tvProgress.setText(String.format("进度: %d%%", progress));
                    // 当进度为100%时，表示数据发送完成
                    if (progress >= 100) {
                        log("固件数据已发送，等待设备最终确认...");
                        // 不直接认为成功，等待设备的最终确认
                    }
                });
            }

            @Override
            public void onconnet(boolean success, int status) {
            }

            @Override
            public void onData(byte[] data, int type) {
                // 处理OAD响应
                if (type == 11) {
                    handleOtaResponse(data);
                }
            }
        });

        // 中断空线程
        thread.interrupt();

        // 标记正在等待OAD响应，但不立即显示成功
        isWaitingForOadResponse = true;
        // Both buttons stay off while waiting, so the user cannot start a second transfer before
        // the response or timeout arrives.
        runOnUiThread(() -> {
            btnStartOad.setEnabled(false);
            btnCancel.setEnabled(false);
        });

        // 设置超时检查（如果90秒内没有收到响应）
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Acts only if no response cleared the wait and completion was not recorded; a lost
            // link at this point is read as the device restarting after success, while a live link
            // is read as a timeout.
            if (isWaitingForOadResponse && !isOadCompleted) {
                // 超时后检查设备连接状态
                boolean isStillConnected = BleDeviceConnectUtil.getInstance().getDevConnectState();

                runOnUiThread(() -> {
                    if (!isStillConnected) {
                        // 设备已断开，说明OAD可能已经完成并且设备正在重启
                        log("设备已断开，固件升级可能已完成，设备正在重启...");
                        Toast.makeText(OADActivity.this, "设备已断开，固件升级可能已完成，请重新连接设备查看版本", Toast.LENGTH_LONG).show();

                        // 标记为已完成，避免重复显示错误
                        isOadCompleted = true;
                    } else {
                        // 设备仍然连接，可能是OAD失败
                        log("等待设备最终确认超时");
                        Toast.makeText(OADActivity.this, "等待设备确认超时，请检查设备状态", Toast.LENGTH_SHORT).show();
                    }

                    // 允许重新升级
                    btnStartOad.setEnabled(true);
                    btnCancel.setEnabled(false);
                });
            }
        }, 90000);
    }

    /**
     * Asks the manager to cancel, closes the logger session as cancelled, resets the progress
     * views and leaves Start enabled only with a device (selected or connected) and parsed
     * firmware.
     */
    private void cancelOad() {
        log("取消OAD...");

        // 检查设备连接状态
        boolean isDeviceConnected = BleDeviceConnectUtil.getInstance().getDevConnectState();
        boolean hasSelectedDevice = selectedDevice != null || isDeviceConnected;

        // 只在OAD管理器已初始化时才尝试取消
        if (oadManager != null) {
            try {
                oadManager.cancelOad();

                // 记录取消
                OTALogger.getInstance().logCancelled();
                OTALogger.getInstance().sessionEnd(false, "OAD cancelled by user");
            } catch (Exception e) {
                log("取消OAD失败: " + e.getMessage());
                OTALogger.getInstance().logError("OAD cancel", e.getMessage());
            }
        }

        progressBar.setProgress(0);
        tvProgress.setText("进度: 0%");
        // Cancel is turned off no matter whether the manager call succeeded.
        btnCancel.setEnabled(false);
        // 没有选择设备且未连接，或没有固件时，不启用按钮
        btnStartOad.setEnabled(hasSelectedDevice && firmwareInfo != null);
    }

    /**
     * 发送重启命令给BLE设备
     * 依次尝试两种命令格式（0x38 和 0xFC）
     */
    private void rebootDevice() {
        log("发送设备重启命令...");

        BleDeviceConnectUtil bleDeviceConnectUtil = BleDeviceConnectUtil.getInstance();

        // 检查设备是否已连接
        if (!bleDeviceConnectUtil.getDevConnectState()) {
            log("设备未连接，请先连接设备");
            Toast.makeText(this, "设备未连接", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查OTA特征值是否已准备就绪
        if (!bleDeviceConnectUtil.isOtaCharacteristicsReady()) {
            log("OTA特征值未就绪");
            Toast.makeText(this, "OTA服务未就绪", Toast.LENGTH_SHORT).show();
            return;
        }

        OTALogger.getInstance().logStateChange("OAD reboot device", "Sending enableNewFirmware (0x38)");

        // 方式1：使用enableNewFirmware()发送(0x38)
        bleDeviceConnectUtil.enableNewFirmware();
        log("方式1命令(0x38)已发送，5秒后尝试方式2...");

        // 方式2：延迟5秒后尝试enableNewFirmwareAlt（0x00FC0000）
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            OTALogger.getInstance().logStateChange("OAD reboot device", "Sending enableNewFirmwareAlt (0xFC)");
            bleDeviceConnectUtil.enableNewFirmwareAlt();
            log("方式2命令(0x00FC0000)已发送");
        }, 5000);

        // 显示等待提示
        Toast.makeText(this, "正在重启设备，请稍候...\n如果设备未自动重启，请手动重启设备", Toast.LENGTH_LONG).show();

        // 禁用按钮，防止重复点击
        btnRebootDevice.setEnabled(false);
        btnRebootDevice.setText("等待重启中...");

        // 检查设备是否真的断开，如果断开则重新连接
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            runOnUiThread(() -> {
                boolean stillConnected = bleDeviceConnectUtil.getDevConnectState();
                if (!stillConnected) {
                    log("设备已断开，尝试重新连接...");
                    // connectToDevice only records the device and reads the util's state, so after
                    // a real disconnect it shows the "connect on the main screen" dialog.
                    if (selectedDevice != null) {
                        connectToDevice(selectedDevice);
                    }
                } else {
                    log("设备仍然连接，可能需要手动重启");
                    btnRebootDevice.setEnabled(true);
                    btnRebootDevice.setText("再次尝试重启");
                }
            });
        }, 10000); // 发送重启命令后10秒检查
    }

    /**
     * 使用Mcumgr进行OAD
     */
    private void startMcumgrOad() {
        if (firmwareData == null || firmwareData.length == 0) {
            Toast.makeText(this, "请先选择固件文件", Toast.LENGTH_SHORT).show();
            return;
        }

        // 优先使用从Intent传入的设备地址
        String deviceAddress = null;
        Intent intent = getIntent();
        if (intent != null) {
            deviceAddress = intent.getStringExtra("device_mac");
        }

        // 如果没有传入地址，从BleDeviceConnectUtil获取
        if (deviceAddress == null) {
            deviceAddress = BleDeviceConnectUtil.getInstance().getAddress();
        }

        // 如果还是没有，从selectedDevice获取
        if (deviceAddress == null && selectedDevice != null) {
            deviceAddress = selectedDevice.getAddress();
        }

        if (deviceAddress == null) {
            Toast.makeText(this, "无法获取设备地址，请先连接设备", Toast.LENGTH_SHORT).show();
            return;
        }

        // 地址统一转为大写
        String finalAddress = deviceAddress.toUpperCase();

        log("========== 使用Mcumgr进行OAD ==========");
        log("设备: " + finalAddress);
        log("固件大小: " + firmwareData.length + " bytes");

        // 禁用按钮
        btnStartMcumgrOad.setEnabled(false);
        btnStartOad.setEnabled(false);

        // 延迟后初始化Mcumgr
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                log("初始化Mcumgr...");
                // 初始化Mcumgr管理器
                mcumgrOadManager = new McumgrOadManager(this);

                // 设置进度监听器
                mcumgrOadManager.setProgressListener(new McumgrOadManager.OadProgressListener() {
                    @Override
                    public void onProgress(int progress, int uploaded, int total) {
                        runOnUiThread(() -> {
                            progressBar.setProgress(progress);
                            tvProgress.setText(String.format("进度: %d%% (%d/%d)", progress, uploaded, total));
                            log("Mcumgr进度: " + progress + "%");
                        });
                    }

                    @Override
                    public void onStateChanged(String state) {
                        runOnUiThread(() -> {
                            log("Mcumgr状态: " + state);
                            if ("completed".equals(state)) {
                                Toast.makeText(OADActivity.this, "固件更新成功！", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        runOnUiThread(() -> {
                            log("Mcumgr错误: " + error);
                            Toast.makeText(OADActivity.this, "固件更新失败: " + error, Toast.LENGTH_LONG).show();
                            btnStartMcumgrOad.setEnabled(true);
                            btnStartOad.setEnabled(true);
                        });
                    }
                });

                log("正在连接设备...");
                // 初始化并连接设备（使用最终确认的地址）
                mcumgrOadManager.init(finalAddress);
                log("Mcumgr初始化完成，等待设备响应...");

                // 开始OAD
                log("开始Mcumgr固件更新...");
                log("调用startOad，固件大小: " + firmwareData.length);
                // A failing startOad is caught separately so that initialisation that already
                // succeeded is reported apart from the upload failure.
                try {
                    mcumgrOadManager.startOad(firmwareData);
                    log("startOad已调用，等待传输...");
                } catch (Exception e) {
                    log("startOad失败: " + e.getMessage());
                    btnStartMcumgrOad.setEnabled(true);
                    btnStartOad.setEnabled(true);
                }

            } catch (Exception e) {
                log("Mcumgr错误: " + e.getMessage());
                Toast.makeText(this, "Mcumgr初始化失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                btnStartMcumgrOad.setEnabled(true);
                btnStartOad.setEnabled(true);
            }
        }, 2000); // 延迟2秒
    }

    /**
     * Timestamps the message at call time, as "[HH:mm:ss] message", and appends it through
     * tvLog.post, so callers on any thread may use it; before initViews sets tvLog, messages are
     * dropped.
     */
    private void log(String message) {
        if (tvLog != null) {
            String timestamp = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
            String logMessage = "[" + timestamp + "] " + message + "\n";

            tvLog.post(() -> {
                // Checked again inside the posted task, because it runs later than the call that
                // queued it.
                if (tvLog != null) {
                    tvLog.append(logMessage);
                    // 自动滚动到底部
                    if (scrollViewLog != null) {
                        scrollViewLog.fullScroll(View.FOCUS_DOWN);
                    }
                }
            });
        }
    }

    /**
     * Unregisters from EventBus, stops a running scan, disconnects through the OAD manager and
     * clears pending tasks on the handler field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销EventBus
        EventBus.getDefault().unregister(this);
        if (isScanning) {
            stopScan();
        }
        if (oadManager != null) {
            oadManager.disconnectDevice();
        }
        // Only tasks posted on this handler field are removed here; delayed tasks elsewhere in
        // this class are posted on separately created Handler objects.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Connection events are delivered on the main thread and need no action here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnectEvent(DviceConnectEvent event) {
    }

    /**
     * Type 12 carries the device version as bytes, decoded to text with the platform default
     * charset and added to the firmware text; type 11 carries OTA status frames.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDataEvent(DviceDataEvent dviceDataEvent) {
        if (dviceDataEvent.type == 12) {
            // 设备返回版本号信息
            String version = new String(dviceDataEvent.data);
            log("设备当前版本: " + version);

            // 如果有固件信息，一并显示设备版本号
            if (firmwareInfo != null) {
                // The text always says "from server", even when the image was loaded from a local
                // file.
                tvFirmwareInfo.setText(String.format("固件: 从服务器下载\n版本: %s\n大小: %d bytes\n设备版本: %s",
                        firmwareInfo.version, firmwareInfo.size, version));
            }
        } else if (dviceDataEvent.type == 11) {
            // OAD响应到达
            handleOtaResponse(dviceDataEvent.data);
        }
    }

    /**
     * 处理OAD响应
     * @param data 响应数据
     */
    private void handleOtaResponse(byte[] data) {
        if (data == null || data.length == 0) return;

        // 构建原始数据的十六进制字符串
        StringBuilder hexBuilder = new StringBuilder("OTA响应原始数据: ");
        for (int i = 0; i < data.length; i++) {
            hexBuilder.append(String.format("%02X ", data[i]));
        }

        // Masking with 0xFF turns the signed byte into 0 to 255, so a status byte of -1 becomes
        // 255 and compares correctly with the hex constants.
        int statusCode = data[0] & 0xFF;

        // 检查是否是 OTA 开始确认 (0x74) 响应
        if (statusCode == 0x74) {
            log("设备确认开始 OTA 传输 (0x74)");
            OTALogger.getInstance().logStateChange("OAD Device READY (0x74)",
                "Start data transfer");
            isWaitingForOadResponse = false;  // 停止等待状态
            return;  // 不是最终确认，继续等待
        }

        // 检查是否是 OTA 错误 (0x7F) 响应
        if (statusCode == 0x7F) {
            // The device error code is the third byte; a frame shorter than three bytes gives -1,
            // which maps to the default message, while for example 6 maps to "数据过大".
            int errorCode = data.length >= 3 ? data[2] & 0xFF : -1;
            log("OTA错误: 错误码 " + errorCode);
            OTALogger.getInstance().logError("OAD Device ERROR (0x7F)",
                "errorCode=" + errorCode);
            OTALogger.getInstance().sessionEnd(false, "OAD device error code " + errorCode);

            String errorMessage = "";
            switch (errorCode) {
                case 0x01: errorMessage = "无效命令"; break;
                case 0x02: errorMessage = "格式错误"; break;
                case 0x03: errorMessage = "未知参数"; break;
                case 0x04: errorMessage = "验证失败"; break;
                case 0x05: errorMessage = "不支持的操作"; break;
                case 0x06: errorMessage = "数据过大"; break;
                case 0x07: errorMessage = "数据缺失"; break;
                case 0x08: errorMessage = "数据校验失败或格式错误"; break;
                default: errorMessage = "未知错误"; break;
            }

            log("错误详情: " + errorMessage);
            Toast.makeText(this, "OTA失败: " + errorMessage + " (code " + errorCode + ")", Toast.LENGTH_LONG).show();

            // Clearing the wait flag keeps the 90 second timeout from showing a second message
            // after this error.
            isWaitingForOadResponse = false;
            btnStartOad.setEnabled(true);
            btnCancel.setEnabled(false);
            return;  // 错误，停止等待
        }

        // 检查是否是 OTA 完成响应 (0x77)
        if (statusCode == 0x77) {
            log("设备确认 OTA 完成");
            OTALogger.getInstance().logStateChange("OAD Device COMPLETE (0x77)", "Transfer confirmed");
            isWaitingForOadResponse = false;
            // Setting both flags keeps the timeout task from reporting a timeout after the device
            // has confirmed completion.
            isOadCompleted = true;

            // 成功完成
            runOnUiThread(() -> {
                log("固件更新成功！设备正在重启...");
                Toast.makeText(this, "固件更新成功！设备正在重启...", Toast.LENGTH_LONG).show();
            });

            // 启动重连检查
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                checkDeviceReconnectedAndReadVersion();
            }, 5000); // 等待5秒后检查设备
            return;
        }

    }

}
