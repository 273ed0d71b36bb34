/*
 * Lists nearby BLE devices that advertise one service UUID, lets the user connect to one, asks
 * BleSocUpdateManager for its firmware state and then writes a new image to it through
 * TiOadManager. Control runs from scan results into deviceList rows, through the adapter's
 * onConnectClick and onUpdateClick, to a BleDeviceConnectUtil connection whose onconnet callback
 * calls requestFirmwareCheck. The check result comes back as a BleSocUpdateStateEvent, which leads
 * to startUpdateFlow (download) or, after a local .bin pick, to startLocalFileUpdate, and both end
 * in startTiOadUpdate. The selected* fields name the target, and the flags isPreparingUpdate,
 * isUpdateInProgress, activeForceUpdate and mOadRebootExpected gate every user action and carry
 * the flow across a device reboot. All state and view changes run on the main thread through
 * runOnUiThread, mainHandler or MAIN-mode EventBus subscriptions.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvemex.library.utils.ToastUtils;
import com.calvemex.library.utils.statusbar.SystemBarUtils;
import com.calvemex.widget.view.LoadingDialog;
import com.teltario.ultradrivecloud.cn.App;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.adapter.BleSocUpdateDeviceAdapter;
import com.teltario.ultradrivecloud.cn.event.BleSocUpdateStateEvent;
import com.teltario.ultradrivecloud.cn.event.DviceConnectEvent;
import com.teltario.ultradrivecloud.cn.model.DeviceModel;
import com.teltario.ultradrivecloud.cn.oad.OADUtils;
import com.teltario.ultradrivecloud.cn.oad.TiOadManager;
import com.teltario.ultradrivecloud.cn.update.BleSocUpdateManager;
import com.teltario.ultradrivecloud.cn.util.LocaleManager;
import com.teltario.ultradrivecloud.cn.util.RxPermissionUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 蓝牙 SOC 固件升级流程页面。
 *
 * 网络升级和本地文件升级共用同一套展示和提示；真正的 OAD 写入流程见后续 startTiOadUpdate()。
 */
public class BleSocUpdateActivity extends AppCompatActivity implements
        BleSocUpdateDeviceAdapter.ActionListener,
        BleDeviceConnectUtil.OnConnectListener {

    private static final String TAG = "BleSocUpdateActivity";
    /**
     * Intent extra keys written only by createForceUpdateIntent and read once in onCreate; a plain
     * createIntent leaves them absent, so forceUpdateFlow starts false and the selected address,
     * version and URL start null.
     */
    private static final String EXTRA_FORCE_UPDATE = "extra_force_update";
    private static final String EXTRA_DEVICE_ADDRESS = "extra_device_address";
    private static final String EXTRA_FIRMWARE_VERSION = "extra_firmware_version";
    private static final String EXTRA_UPDATE_URL = "extra_update_url";
    /**
     * Compared by exact, case-sensitive equals in showPasswordUnlockDialog; a match toggles the
     * local-flash flag instead of setting it.
     */
    private static final String UNLOCK_PASSWORD = "ultradrive tech";
    /**
     * Each startScan posts stopScanRunnable with this delay after removing the old one, so a new
     * scan always gets the full window.
     */
    private static final long SCAN_DURATION_MS = 10_000L;
    private static final long START_OAD_DELAY_MS = 500L;
    /**
     * Used only in onConnectClick, when a link already exists and must be closed before the new
     * connect.
     */
    private static final long RECONNECT_DELAY_MS = 900L; // 断开旧连接后再发起连接的延迟
    /**
     * After a failure in force mode, handleUpdateFailure reposts forceRetryRunnable with this
     * delay; it keeps retrying on each failure because only handleUpdateCompleted clears
     * activeForceUpdate.
     */
    private static final long FORCE_RETRY_DELAY_MS = 10_000L;
    /**
     * Measured between ACTION_DOWN and the release of the title, not by a timer, so the dialog
     * opens only when the finger is lifted.
     */
    private static final long LONG_PRESS_THRESHOLD_MS = 5000L; // 长按触发阈值 5 秒
    private static final int REQUEST_CODE_SELECT_FIRMWARE = 1001; // 文件选择请求码

    /**
     * Records which path asked for the firmware check that is still outstanding, so
     * onBleSocUpdateStateEvent can decide, when the result arrives, whether to update in force
     * mode and whether to toast an up-to-date result; NONE means nothing is pending.
     */
    private enum PendingCheckSource {
        NONE,
        AFTER_CONNECT,
        UPDATE_BUTTON,
        FORCE_AUTO
    }

    private TextView tvTitle;
    private ImageView ivBack;
    private ImageView ivRefresh;
    private TextView tvForceHint;
    private RecyclerView rvDeviceList;
    private View layoutEmptyState;
    private ProgressBar progressScan;
    private TextView tvScanStatus;
    /**
     * Progress overlay shared by all phases: the bar runs 1-30 during download, 35-99 during the
     * OAD transfer and reaches 100 only on completion; 20-27 mark the on-chip reset and reboot.
     */
    private View layoutProgressOverlay;
    private ProgressBar progressUpdate;
    private TextView tvProgressMessage;

    /**
     * All delayed work (scan stop, reconnects, force retries, overlay hiding) is posted here so it
     * runs on the UI thread; onDestroy removes stopScanRunnable and forceRetryRunnable by
     * reference.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Row list handed to deviceAdapter; every change below is made on the main thread and followed
     * by notifyDataSetChanged. A row is either a scan result or a synthetic row for the connected
     * device when no scan result for it exists.
     */
    private final List<DeviceModel> deviceList = new ArrayList<>();

    private BleSocUpdateDeviceAdapter deviceAdapter;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    private LoadingDialog loadingDialog;

    /**
     * Device to connect once any old link has closed; cleared on every connect result except a
     * failure while the OAD reboot is expected.
     */
    private BluetoothDevice pendingConnectDevice;
    /**
     * Target of the current update; with the version and URL below it is filled from intent
     * extras, button taps, onData and state events, and read by startUpdateFlow,
     * startLocalFileUpdate and startTiOadUpdate.
     */
    private String selectedDeviceAddress;
    private String selectedDeviceName;
    private String selectedFirmwareVersion;
    private String selectedUpdateUrl;
    /**
     * Address whose check result is awaited; state events for other addresses only refresh rows
     * unless they are force events for the connected device.
     */
    private String activeCheckAddress;

    /**
     * Taken from the launch intent; makes every successful connection start a FORCE_AUTO check and
     * shows the force hint.
     */
    private boolean forceUpdateFlow;
    /**
     * True from the start of a forced update until it completes; it blocks leaving the page and
     * turns failures into timed retries.
     */
    private boolean activeForceUpdate;
    /**
     * Lets stopScan call the scanner only after a startScan, and chooses between the scanning and
     * no-devices text.
     */
    private boolean isScanning;
    /**
     * Set when this page starts a connection, cleared on connect failure, on exit and after a
     * completed update.
     */
    private boolean connectedByUpdateFlow;
    private boolean hasStartedUpdate;
    /**
     * isPreparingUpdate covers download and OAD setup; isUpdateInProgress is true while transfer
     * progress is below 100. Either one blocks back, refresh, connect and update taps through
     * shouldBlockExit and makes startUpdateFlow a no-op.
     */
    private boolean isPreparingUpdate;
    private boolean isUpdateInProgress;
    /**
     * Set just before the on-chip reset is sent; while it is true a disconnect schedules a
     * reconnect, a failed connect result is ignored and the next successful connect goes straight
     * to startTiOadUpdate.
     */
    private boolean mOadRebootExpected; // 标识是否正在等待因OAD重启导致的断开和重连
    private PendingCheckSource pendingCheckSource = PendingCheckSource.NONE;

    /**
     * Ends a scan after SCAN_DURATION_MS and switches the empty-state text from scanning to no
     * devices.
     */
    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
            updateEmptyState();
        }
    };

    /**
     * Skips the retry once the page is leaving; startUpdateFlow also ignores the call while
     * another update is preparing or running.
     */
    private final Runnable forceRetryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing() && !isDestroyed()) {
                startUpdateFlow(true);
            }
        }
    };

    private Thread oadTransferThread;

    /**
     * Whole firmware image held in memory, from the HTTP download or the chosen local file;
     * startTiOadUpdate passes it to TiOadManager and reuses it after an OAD reboot.
     */
    private byte[] downloadedFirmware; // 存储下载的固件


    /**
     * Only named devices whose name contains either substring reach addOrUpdateDevice, which is
     * posted to the UI thread because it changes deviceList and the adapter.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Nameless devices are dropped because the substring test below needs a name.
            if (device == null || TextUtils.isEmpty(device.getName())) {
                return;
            }

            String name = device.getName();
            if (name.contains("Ultra") || name.contains("Drive")) {
                runOnUiThread(() -> addOrUpdateDevice(result));
            }
        }

        // Resets the scan state; unlike updateEmptyState it writes the failure text even when rows
        // are present, and it shows the empty layout only for an empty list.
        @Override
        public void onScanFailed(int errorCode) {
            isScanning = false;
            progressScan.setVisibility(View.GONE);
            tvScanStatus.setText(getString(R.string.text_ble_scan_failed));
            layoutEmptyState.setVisibility(deviceList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Plain entry with no extras: the page scans and waits for the user to connect and tap update.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, BleSocUpdateActivity.class);
    }

    /**
     * Wraps the base context with LocaleManager so every getString on this page uses the app's
     * chosen locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    /**
     * 强制升级入口：传入设备地址、固件版本和升级地址进入升级页。
     */
    public static Intent createForceUpdateIntent(Context context,
                                                 String deviceAddress,
                                                 String firmwareVersion,
                                                 String updateUrl) {
        Intent intent = createIntent(context);
        // onCreate starts a FORCE_AUTO check at once only if deviceAddress is already the
        // connected device; otherwise the check waits until the user connects.
        intent.putExtra(EXTRA_FORCE_UPDATE, true);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
        intent.putExtra(EXTRA_FIRMWARE_VERSION, firmwareVersion);
        intent.putExtra(EXTRA_UPDATE_URL, updateUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        SystemBarUtils.transparencyBar(this);
        // Picks dark or light status-bar icons from the night-mode bits so they stay readable over
        // the transparent bar.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            SystemBarUtils.StatusBarDarkMode(this);
        } else {
            SystemBarUtils.StatusBarLightMode(this);
        }
        setContentView(R.layout.activity_ble_soc_update);
        // Registered before the state sync below so state and disconnect events are not missed;
        // onDestroy unregisters and sets the manager flag back to false, pairing with
        // setUpdateFlowActive(true).
        EventBus.getDefault().register(this);
        BleSocUpdateManager.setUpdateFlowActive(true);

        forceUpdateFlow = getIntent().getBooleanExtra(EXTRA_FORCE_UPDATE, false);
        selectedDeviceAddress = getIntent().getStringExtra(EXTRA_DEVICE_ADDRESS);
        selectedFirmwareVersion = getIntent().getStringExtra(EXTRA_FIRMWARE_VERSION);
        selectedUpdateUrl = getIntent().getStringExtra(EXTRA_UPDATE_URL);

        // Order matters: views must exist before initBluetooth writes status text, and
        // deviceAdapter must exist before syncCurrentConnectedDeviceRow calls
        // notifyDataSetChanged.
        initViews();
        initBluetooth();
        initDeviceList();

        // 页面创建时先恢复当前已连接设备和 Manager 缓存。
        syncCurrentConnectedDeviceRow();
        // Replays the manager's cached version and URL into the matching row and, for the selected
        // address, into the selected fields; an event with an empty address is ignored.
        applyStateToDevice(BleSocUpdateManager.buildCurrentStateEvent());
        updateEmptyState();

        // 扫描展示附近的设备。
        checkPermissionsAndStartScan();

        // Needs the link to exist already; otherwise onconnet starts the FORCE_AUTO check after
        // the user connects.
        if (forceUpdateFlow && isSelectedDeviceCurrentlyConnected()) {
            requestFirmwareCheck(PendingCheckSource.FORCE_AUTO, selectedDeviceAddress);
        }
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        ivRefresh = findViewById(R.id.iv_refresh);
        tvForceHint = findViewById(R.id.tv_force_hint);
        rvDeviceList = findViewById(R.id.rv_device_list);
        layoutEmptyState = findViewById(R.id.layout_empty_state);
        progressScan = findViewById(R.id.progress_scan);
        tvScanStatus = findViewById(R.id.tv_scan_status);
        layoutProgressOverlay = findViewById(R.id.layout_progress_overlay);
        progressUpdate = findViewById(R.id.progress_update);
        tvProgressMessage = findViewById(R.id.tv_progress_message);

        // Long-press detector on the title: ACTION_DOWN stores the press time in the view tag and
        // returns true so the view keeps receiving the release; on UP or CANCEL a hold of at least
        // LONG_PRESS_THRESHOLD_MS opens the unlock dialog. Example: down at 1000 ms and up at 6200
        // ms gives 5200 ms, which is 5000 or more, so the dialog opens.
        tvTitle.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 按下时记录当前时间
                    v.setTag(System.currentTimeMillis());
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    long startTime = (Long) v.getTag();
                    if (System.currentTimeMillis() - startTime >= LONG_PRESS_THRESHOLD_MS) {
                        showPasswordUnlockDialog();
                        return true;
                    }
                    // Shorter presses fall through and return false.
                    break;
            }
            return false;
        });

        tvForceHint.setVisibility(forceUpdateFlow ? View.VISIBLE : View.GONE);
        ivBack.setOnClickListener(v -> handleBackAction());
        // Refresh is refused under the same conditions that block leaving the page.
        ivRefresh.setOnClickListener(v -> {
            if (shouldBlockExit()) {
                ToastUtils.show(getString(R.string.text_ble_wait_for_update));
                return;
            }
            prepareForManualRefresh();
            checkPermissionsAndStartScan();
        });
    }

    /**
     * Clears every row, then rebuilds the connected device's row so it stays visible while
     * permissions are checked; startScan repeats the same reset before scanning.
     */
    private void prepareForManualRefresh() {
        stopScan();
        deviceList.clear();
        syncCurrentConnectedDeviceRow();
        deviceAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * The adapter is given the deviceList field itself; all later changes are made to that list
     * and followed by notifyDataSetChanged.
     */
    private void initDeviceList() {
        rvDeviceList.setLayoutManager(new LinearLayoutManager(this));
        deviceAdapter = new BleSocUpdateDeviceAdapter(this, deviceList);
        deviceAdapter.setActionListener(this);
        rvDeviceList.setAdapter(deviceAdapter);
    }

    /**
     * Without an adapter the scanner stays null, the refresh icon is hidden and the status says
     * BLE is unsupported; startScan then reports the scan as unavailable. If Bluetooth is off the
     * system enable prompt is shown while the scanner is still fetched, and startScan checks
     * isEnabled again.
     */
    private void initBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            progressScan.setVisibility(View.GONE);
            tvScanStatus.setText(getString(R.string.text_ble_not_supported));
            ivRefresh.setVisibility(View.GONE);
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
    }

    private void handleBackAction() {
        if (shouldBlockExit()) {
            ToastUtils.show(getString(R.string.text_ble_finish_update_first));
            return;
        }
        finishSafely();
    }

    /**
     * Single guard for back, refresh, connect and update taps. It stays true in force mode even
     * after a failure, because only handleUpdateCompleted and startLocalFileUpdate clear
     * activeForceUpdate.
     */
    private boolean shouldBlockExit() {
        return isPreparingUpdate || isUpdateInProgress || activeForceUpdate;
    }

    /**
     * Disconnects before finishing so the device link is closed on exit; onDestroy disconnects
     * again when isFinishing.
     */
    private void finishSafely() {
        disconnectConnectionOnExit();
        finish();
    }

    /**
     * One LoadingDialog is reused for every phase and only its text changes, so repeated calls
     * never stack dialogs.
     */
    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, message, false);
            loadingDialog.setOwnerActivity(this);
        }
        loadingDialog.setText(message);
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Collects only the missing permissions: fine location always, plus BLUETOOTH_CONNECT and
     * BLUETOOTH_SCAN on Android 12 (API 31) and later, where those permissions exist. With nothing
     * missing the scan starts at once; otherwise startScan runs from the accept callback of
     * applyBoll.
     */
    private void checkPermissionsAndStartScan() {
        List<String> permissions = new ArrayList<>();
        if (!RxPermissionUtils.getInstance().checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!RxPermissionUtils.getInstance().checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)) {
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (!RxPermissionUtils.getInstance().checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)) {
                permissions.add(Manifest.permission.BLUETOOTH_SCAN);
            }
        }
        if (permissions.isEmpty()) {
            startScan();
            return;
        }
        RxPermissionUtils.getInstance().applyBoll(this, new RxPermissionUtils.PermissionCallBack() {
            @Override
            public void accept() {
                startScan();
            }
        }, permissions.toArray(new String[0]));
    }

    /**
     * 扫描升级候选设备，扫描 SCAN_DURATION_MS 后自动停止。
     */
    private void startScan() {
        // Missing adapter or scanner: show the unavailable text and the empty layout, leaving the
        // rows as they are.
        if (bluetoothAdapter == null || bluetoothLeScanner == null) {
            progressScan.setVisibility(View.GONE);
            tvScanStatus.setText(getString(R.string.text_ble_scan_unavailable));
            layoutEmptyState.setVisibility(View.VISIBLE);
            return;
        }
        // Bluetooth off: show the enable prompt and return without scanning; a manual refresh is
        // needed after enabling.
        if (!bluetoothAdapter.isEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return;
        }

        // Stops any running scan and its timer and drops old rows while keeping the connected
        // device's row, so each scan shows fresh names and RSSI.
        mainHandler.removeCallbacks(stopScanRunnable);
        stopScan();
        deviceList.clear();
        syncCurrentConnectedDeviceRow();
        deviceAdapter.notifyDataSetChanged();

        // Set before updateEmptyState so an empty list shows the spinner and scanning text.
        isScanning = true;
        updateEmptyState();

        // Low-latency mode with report delay 0 delivers each advertisement to onScanResult at once
        // instead of in batches.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0)
                .build();

        // Only advertisers carrying this service UUID are reported; the name test in scanCallback
        // narrows the list further.
        List<ScanFilter> filters = new ArrayList<>();
        filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000fff0-0000-1000-8000-00805f9b34fb")).build());

        bluetoothLeScanner.startScan(filters, settings, scanCallback);
        // Scheduled stop; stopScan removes it if the scan ends earlier.
        mainHandler.postDelayed(stopScanRunnable, SCAN_DURATION_MS);
    }

    /**
     * Can be called any number of times: it cancels the timer, calls the scanner only if a scan
     * was started and the adapter is still on, and clears isScanning in every case.
     */
    private void stopScan() {
        mainHandler.removeCallbacks(stopScanRunnable);
        if (isScanning && bluetoothLeScanner != null && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothLeScanner.stopScan(scanCallback);
        }
        isScanning = false;
    }

    /**
     * With rows present only the empty layout is hidden; the spinner and status text change only
     * while the list is empty.
     */
    private void updateEmptyState() {
        boolean empty = deviceList.isEmpty();
        layoutEmptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (!empty) return;
        progressScan.setVisibility(isScanning ? View.VISIBLE : View.GONE);
        tvScanStatus.setText(isScanning ? getString(R.string.text_ble_scanning) : getString(R.string.text_ble_no_devices));
    }

    /**
     * 用扫描结果新增或更新设备行：设备名、RSSI、广播中的 SN；已连接设备排在最前，其余按 SN、地址排序。
     */
    private void addOrUpdateDevice(ScanResult result) {
        BluetoothDevice device = result.getDevice();
        if (device == null || TextUtils.isEmpty(device.getAddress())) return;

        String address = device.getAddress();
        // Rows are keyed by address, so repeated advertisements update one row; a synthetic
        // connected-device row with the same address becomes a scan row here.
        DeviceModel source = findDeviceModel(address);
        if (source == null) {
            source = new DeviceModel();
            source.displayAddress = address;
            source.isSynthetic = false;
            // A new row goes first if it is the connected device, else last; the sort below
            // reorders the list anyway.
            deviceList.add(isCurrentConnectedAddress(address) ? 0 : deviceList.size(), source);
        }

        source.device = device;
        source.displayName = device.getName();
        source.rssi = result.getRssi();
        source.isSynthetic = false;
        source.isConnected = isCurrentConnectedAddress(address);

        // The SN is parsed once per row; later advertisements keep the first non-empty value.
        if (result.getScanRecord() != null && TextUtils.isEmpty(source.sn)) {
            source.sn = parseScanRecordSn(result.getScanRecord().getBytes());
        }

        if (source.isConnected) {
            moveDeviceToTop(source);
        }
        // Connected rows come first, then rows ordered by SN string, then by address; a missing SN
        // or address counts as an empty string and so sorts before any value. Example: a row
        // without SN comes before a row whose SN starts with PH1.
        Collections.sort(deviceList, (a, b) -> {
            if (a.isConnected) return -1;
            if (b.isConnected) return 1;
            String snA = a.sn != null ? a.sn : "";
            String snB = b.sn != null ? b.sn : "";
            int snCompare = snA.compareTo(snB);
            if (snCompare != 0) {
                return snCompare;
            }
            String addressA = a.displayAddress != null ? a.displayAddress : "";
            String addressB = b.displayAddress != null ? b.displayAddress : "";
            return addressA.compareTo(addressB);
        });
        deviceAdapter.notifyDataSetChanged();
        updateEmptyState();
    }


    /**
     * Linear search through getDeviceAddress; an empty address returns null so a blank row never
     * matches.
     */
    private DeviceModel findDeviceModel(String address) {
        if (TextUtils.isEmpty(address)) return null;
        for (DeviceModel model : deviceList) {
            if (TextUtils.equals(getDeviceAddress(model), address)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Does nothing when the row is absent (index -1) or already first (index 0).
     */
    private void moveDeviceToTop(DeviceModel device) {
        int index = deviceList.indexOf(device);
        if (index > 0) {
            deviceList.remove(index);
            deviceList.add(0, device);
        }
    }

    /**
     * Reconciles the rows with BleDeviceConnectUtil: isConnected is recomputed for every row,
     * synthetic rows for devices no longer connected are removed, and the connected device either
     * gets a new synthetic row at the top or has its row refreshed and moved to the top. Called on
     * create, refresh, scan start, connect results, disconnects and version data for an unknown
     * row.
     */
    private void syncCurrentConnectedDeviceRow() {
        String currentAddress = getCurrentConnectedAddress();
        String currentName = BleDeviceConnectUtil.getInstance().getDevName();

        // Walks backwards so removing a row does not skip the one after it.
        for (int i = deviceList.size() - 1; i >= 0; i--) {
            DeviceModel item = deviceList.get(i);
            boolean connected = !TextUtils.isEmpty(currentAddress) && TextUtils.equals(getDeviceAddress(item), currentAddress);
            item.isConnected = connected;
            if (!connected && item.isSynthetic) {
                deviceList.remove(i);
            }
        }

        if (TextUtils.isEmpty(currentAddress)) {
            deviceAdapter.notifyDataSetChanged();
            updateEmptyState();
            return;
        }

        DeviceModel current = findDeviceModel(currentAddress);
        if (current == null) {
            current = new DeviceModel();
            current.isSynthetic = true;
            current.displayAddress = currentAddress;
            current.displayName = currentName;
            current.isConnected = true;
            // A synthetic row has no scan data, so its version comes from the selected version or,
            // for the same address, the manager's cached version.
            String fallbackVersion = selectedFirmwareVersion;
            if (TextUtils.isEmpty(fallbackVersion) && TextUtils.equals(currentAddress, BleSocUpdateManager.getCurrentDeviceAddress())) {
                fallbackVersion = BleSocUpdateManager.getCurrentFirmwareVersion();
            }
            if (!TextUtils.isEmpty(fallbackVersion)) {
                current.firmwareVersion = fallbackVersion;
            }
            deviceList.add(0, current);
        } else {
            current.isConnected = true;
            if (!TextUtils.isEmpty(currentName)) {
                current.displayName = currentName;
            }
            current.displayAddress = currentAddress;
            moveDeviceToTop(current);
        }

        deviceAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Returns null whenever the link is down, so an address still held by BleDeviceConnectUtil
     * never counts as connected.
     */
    private String getCurrentConnectedAddress() {
        if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
            return null;
        }
        return BleDeviceConnectUtil.getInstance().getAddress();
    }

    /**
     * Empty addresses never match, so a null selectedDeviceAddress always reads as not connected.
     */
    private boolean isCurrentConnectedAddress(String address) {
        return !TextUtils.isEmpty(address) && TextUtils.equals(address, getCurrentConnectedAddress());
    }

    private boolean isSelectedDeviceCurrentlyConnected() {
        return isCurrentConnectedAddress(selectedDeviceAddress);
    }

    /**
     * Prefers displayAddress, which synthetic rows have without a BluetoothDevice.
     */
    private String getDeviceAddress(DeviceModel model) {
        if (model == null) return null;
        if (!TextUtils.isEmpty(model.displayAddress)) return model.displayAddress;
        if (model.device != null) return model.device.getAddress();
        return null;
    }

    private String getDeviceName(DeviceModel model) {
        if (model == null) return null;
        if (!TextUtils.isEmpty(model.displayName)) return model.displayName;
        if (model.device != null) return model.device.getName();
        return null;
    }

    /**
     * 设备卡片“连接”按钮点击入口。已有连接时先断开，延迟后再连接所选设备。
     */
    @Override
    public void onConnectClick(DeviceModel model) {
        // Synthetic rows carry no BluetoothDevice, so they cannot be connected from here.
        if (model == null || model.device == null) {
            ToastUtils.show(getString(R.string.text_ble_cannot_connect));
            return;
        }
        if (shouldBlockExit()) {
            ToastUtils.show(getString(R.string.text_ble_wait_for_update));
            return;
        }

        // Choosing a device drops the previous version and URL, so an update cannot reuse another
        // device's package; connectedByUpdateFlow marks this page as the one that connected.
        pendingConnectDevice = model.device;
        selectedDeviceAddress = getDeviceAddress(model);
        selectedDeviceName = getDeviceName(model);
        selectedFirmwareVersion = null;
        selectedUpdateUrl = null;
        connectedByUpdateFlow = true;
        markConnecting(selectedDeviceAddress);
        showLoading(getString(R.string.text_ble_preparing_connection));

        // An existing link is closed first and the connect waits RECONNECT_DELAY_MS, giving the
        // old link time to close before the new one opens.
        if (BleDeviceConnectUtil.getInstance().getDevConnectState()) {
            BleDeviceConnectUtil.getInstance().disconnectAndClose();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectPendingDevice();
                }
            }, RECONNECT_DELAY_MS);
        } else {
            connectPendingDevice();
        }
    }

    /**
     * 设备卡片“更新”按钮点击入口。进入升级前要求设备已经连接。
     */
    @Override
    public void onUpdateClick(DeviceModel model) {
        if (model == null) return;
        String address = getDeviceAddress(model);
        if (TextUtils.isEmpty(address) || !isCurrentConnectedAddress(address)) {
            ToastUtils.show(getString(R.string.text_ble_connect_device_first));
            return;
        }
        if (shouldBlockExit()) {
            ToastUtils.show(getString(R.string.text_ble_wait_for_update));
            return;
        }
        selectedDeviceAddress = address;
        selectedDeviceName = getDeviceName(model);
        // The row's version becomes the current version shown in the local-file confirmation
        // dialog.
        selectedFirmwareVersion = model.firmwareVersion;

        // 如果已解锁本地刷写，弹出选择框；否则直接走网络检查版本
        if (App.localFlashUnlocked) {
            // When unlocked the user picks network or local file; the network option appears only
            // if a URL is already known.
            showUpdateSourceDialog(address);
        } else {
            requestFirmwareCheck(PendingCheckSource.UPDATE_BUTTON, address);
        }
    }

    /**
     * Exactly one row, the one with this address, shows as connecting; all others are cleared.
     */
    private void markConnecting(String address) {
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceModel item = deviceList.get(i);
            item.isConnecting = TextUtils.equals(getDeviceAddress(item), address);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Returns if the pending device has been cleared meanwhile, and stops scanning before
     * connecting. The last argument is 0 here and 1 for the reconnect after the OAD reboot.
     */
    private void connectPendingDevice() {
        if (pendingConnectDevice == null) return;
        stopScan();
        showLoading(getString(R.string.text_ble_connecting));
        markConnecting(pendingConnectDevice.getAddress());
        BleDeviceConnectUtil.getInstance().connect(this, pendingConnectDevice, this, (byte) 0);
    }

    /**
     * Only the connected device can be checked. The answer arrives later as a
     * BleSocUpdateStateEvent matched by activeCheckAddress, and the stored source decides force
     * mode and the up-to-date toast.
     */
    private void requestFirmwareCheck(PendingCheckSource source, String deviceAddress) {
        if (TextUtils.isEmpty(deviceAddress) || !isCurrentConnectedAddress(deviceAddress)) {
            ToastUtils.show(getString(R.string.text_ble_connect_device_first));
            return;
        }
        activeCheckAddress = deviceAddress;
        pendingCheckSource = source;
        showLoading(getString(R.string.text_ble_checking_firmware));
        BleSocUpdateManager.getInstance().requestConnectedDeviceCheckNow();
    }

    /**
     * 连接结果回调。OAD 重启后的重连成功时继续升级，否则检查固件版本。
     */
    @Override
    public void onconnet(boolean isConnect, int code) {
        // All handling is posted to the UI thread because it changes views and deviceList.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                // Connecting marks are cleared on every row whatever the result.
                for (int i = 0; i < deviceList.size(); i++) {
                    deviceList.get(i).isConnecting = false;
                }
                deviceAdapter.notifyDataSetChanged();

                if (!isConnect) {
                    // During the expected OAD reboot a failed attempt leaves everything as is,
                    // with the flag still set and the overlay still shown.
                    if (mOadRebootExpected) {
                        return;
                    }
                    pendingConnectDevice = null;
                    connectedByUpdateFlow = false;
                    // Other failure codes end silently, only refreshing the rows.
                    if (code == BleDeviceConnectUtil.BLUETOOTH_CONNECT_FAIL || code == BleDeviceConnectUtil.BLUETOOTH_CONNECT_TIME_OUT) {
                        ToastUtils.show(getString(R.string.text_ble_connect_failed));
                    }
                    syncCurrentConnectedDeviceRow();
                    return;
                }

                pendingConnectDevice = null;
                selectedDeviceAddress = BleDeviceConnectUtil.getInstance().getAddress();
                selectedDeviceName = BleDeviceConnectUtil.getInstance().getDevName();
                syncCurrentConnectedDeviceRow();

                // Reconnected after the on-chip reset: the transfer resumes with the same
                // downloadedFirmware without checking the version again.
                if (mOadRebootExpected) {
                    mOadRebootExpected = false;
                    updateProgressOverlay(getString(R.string.text_ble_in_oad_mode), 30);
                    startTiOadUpdate();
                    return;
                }

                // 如果是正常的设备连接流程，则继续检查固件版本
                selectedFirmwareVersion = null;
                selectedUpdateUrl = null;
                // A force-launched page treats every new connection as a forced check.
                PendingCheckSource source = forceUpdateFlow ? PendingCheckSource.FORCE_AUTO : PendingCheckSource.AFTER_CONNECT;
                requestFirmwareCheck(source, selectedDeviceAddress);
            }
        });
    }

    /**
     * 接收蓝牙模块上报的数据，这里只处理类型 12 的版本串，并把版本同步到列表。
     */
    @Override
    public void onData(byte[] bytes, int type) {
        // Only type 12 payloads are read; they are taken as text and trimmed before the row update
        // is posted to the UI thread.
        if (type != 12 || bytes == null || bytes.length == 0) {
            return;
        }
        // Decoded with the platform default charset.
        String firmwareVersion = new String(bytes).trim();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String address = getCurrentConnectedAddress();
                if (TextUtils.isEmpty(address)) {
                    return;
                }
                DeviceModel model = findDeviceModel(address);
                if (model == null) {
                    syncCurrentConnectedDeviceRow();
                    model = findDeviceModel(address);
                }
                if (model != null) {
                    model.firmwareVersion = firmwareVersion;
                    deviceAdapter.notifyDataSetChanged();
                }
                // The version becomes the selected one when it belongs to the selected device or
                // no device is selected yet.
                if (TextUtils.equals(address, selectedDeviceAddress) || TextUtils.isEmpty(selectedDeviceAddress)) {
                    selectedDeviceAddress = address;
                    selectedFirmwareVersion = firmwareVersion;
                }
            }
        });
    }

    /**
     * 接收升级状态事件：更新列表中的版本，并对当前检查中的设备或强制升级的已连接设备决定是否开始升级。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleSocUpdateStateEvent(BleSocUpdateStateEvent event) {
        // Every event refreshes rows first; the decision part runs only for the awaited check or a
        // force event.
        if (event == null || TextUtils.isEmpty(event.deviceAddress)) {
            return;
        }

        applyStateToDevice(event);

        boolean matchedPending = !TextUtils.isEmpty(activeCheckAddress)
                && TextUtils.equals(activeCheckAddress, event.deviceAddress);
        // A force event for the connected device is taken even when no check was requested and is
        // handled as a FORCE_AUTO check.
        boolean matchedForce = !matchedPending
                && event.forceUpdate
                && isCurrentConnectedAddress(event.deviceAddress);
        if (!matchedPending && !matchedForce) {
            return;
        }

        if (matchedForce) {
            activeCheckAddress = event.deviceAddress;
            pendingCheckSource = PendingCheckSource.FORCE_AUTO;
        }

        // An interim checking event only shows the loading text and keeps the pending check for
        // the final event.
        if (event.checking) {
            showLoading(getString(R.string.text_ble_checking_firmware));
            return;
        }

        dismissLoading();
        selectedDeviceAddress = event.deviceAddress;
        if (TextUtils.isEmpty(selectedDeviceName) && isCurrentConnectedAddress(event.deviceAddress)) {
            selectedDeviceName = BleDeviceConnectUtil.getInstance().getDevName();
        }
        selectedFirmwareVersion = event.firmwareVersion;
        selectedUpdateUrl = event.updateFileUrl;
        PendingCheckSource source = pendingCheckSource;
        // The source is saved and then cleared, so later events for this address only refresh rows
        // unless they are force events.
        clearPendingCheck();

        // If the check fails but the connected device already exposes the OAD service, a forced
        // update is started anyway; it still needs the URL from this event, or startUpdateFlow
        // shows the no-package toast.
        if (event.checkFailed) {
            if (TiOadManager.getInstance().isOadServiceReady() && isCurrentConnectedAddress(event.deviceAddress)) {
                startUpdateFlow(true);
            } else {
                ToastUtils.show(getString(R.string.text_ble_unable_to_check_version));
            }
            return;
        }

        if (event.needUpdate) {
            if (TextUtils.isEmpty(event.updateFileUrl)) {
                ToastUtils.show(getString(R.string.text_ble_no_firmware_package));
                return;
            }
            // Forced when the event says so or the check came from a forced path. Example:
            // UPDATE_BUTTON with forceUpdate false gives a normal update whose failure is shown
            // once, without retries.
            boolean forceFlow = event.forceUpdate || source == PendingCheckSource.FORCE_AUTO;
            startUpdateFlow(forceFlow);
            return;
        }

        // The up-to-date toast is shown only when a check source was recorded.
        if (source != PendingCheckSource.NONE) {
            ToastUtils.show(getString(R.string.text_ble_firmware_up_to_date));
        }
    }

    /**
     * For the selected device the version is always overwritten, even with null, while the URL is
     * overwritten only by a non-empty value. An unknown address gets a row only if it is the
     * connected device.
     */
    private void applyStateToDevice(BleSocUpdateStateEvent event) {
        if (event == null || TextUtils.isEmpty(event.deviceAddress)) {
            return;
        }
        if (TextUtils.equals(event.deviceAddress, selectedDeviceAddress)) {
            selectedFirmwareVersion = event.firmwareVersion;
            if (!TextUtils.isEmpty(event.updateFileUrl)) {
                selectedUpdateUrl = event.updateFileUrl;
            }
        }
        DeviceModel model = findDeviceModel(event.deviceAddress);
        if (model == null) {
            if (isCurrentConnectedAddress(event.deviceAddress)) {
                syncCurrentConnectedDeviceRow();
            }
            return;
        }
        model.firmwareVersion = event.firmwareVersion;
        model.isConnected = isCurrentConnectedAddress(event.deviceAddress);
        deviceAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnectEvent(DviceConnectEvent event) {
        // Connect events are ignored; only disconnects are handled.
        if (event == null || event.connected) {
            return;
        }

        // Expected disconnect after the on-chip reset: wait 2 seconds for the device to reboot,
        // then connect to the same address with argument 1, and onconnet resumes the transfer.
        if (mOadRebootExpected && !TextUtils.isEmpty(selectedDeviceAddress)) {
            // 预期的OAD重启断连，开始处理重连
            final String addressToReconnect = selectedDeviceAddress;
            updateProgressOverlay(getString(R.string.text_ble_rebooting_oad), 27);

            mainHandler.postDelayed(() -> {
                // 等待期间流程可能已取消或页面已关闭
                if (mOadRebootExpected && !isFinishing() && !isDestroyed()) {
                    try {
                        stopScan();
                        // getRemoteDevice throws IllegalArgumentException for a malformed address,
                        // which ends the flow through handleUpdateFailure.
                        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
                                .getRemoteDevice(addressToReconnect);
                        pendingConnectDevice = device;
                        BleDeviceConnectUtil.getInstance().connect(this, device, this, (byte) 1);
                    } catch (Exception e) {
                        mOadRebootExpected = false;
                        handleUpdateFailure("Failed to reconnect to device in OAD mode.");
                    }
                }
            }, 2000); // 2秒后重连

            return;
        }


        // Rows are not resynced while an update holds the page, so the target row stays as it was
        // during the transfer.
        if (!shouldBlockExit()) {
            syncCurrentConnectedDeviceRow();
        }
    }


    private void clearPendingCheck() {
        activeCheckAddress = null;
        pendingCheckSource = PendingCheckSource.NONE;
    }

    /**
     * Toggle for local flashing, reached by the long press on the title. A correct entry flips the
     * static App.localFlashUnlocked, so a second correct entry turns it off again, and the flag
     * stays set while the process lives.
     */
    private void showPasswordUnlockDialog() {
        EditText editText = new EditText(this);
        editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // 设置输入框文字颜色为 #333333
        editText.setTextColor(getColor(R.color.appsettings_input_text));
        // 设置提示文字颜色
        editText.setHintTextColor(getColor(R.color.appsettings_input_hint));

        // 设置下划线背景样式
        editText.setBackgroundResource(R.drawable.bg_edit_password_underline);

        new AlertDialog.Builder(this, R.style.VisibleAlertDialog)
                .setTitle(getString(R.string.text_ble_enter_password))
                .setView(editText)
                .setPositiveButton(getString(R.string.text_confirm), (dialog, which) -> {
                    String input = editText.getText().toString();
                    if (UNLOCK_PASSWORD.equals(input)) {
                        App.localFlashUnlocked = !App.localFlashUnlocked;
                        ToastUtils.show(getString(App.localFlashUnlocked ?
                                R.string.text_ble_local_flash_enabled : R.string.text_ble_local_flash_disabled));
                    } else {
                        ToastUtils.show(getString(R.string.text_ble_wrong_password));
                    }
                })
                .setNegativeButton(R.string.text_cancel_en, null)
                .show();
    }

    /**
     * 显示选择固件更新源对话框
     */
    private void showUpdateSourceDialog(String address) {
        // options and actions are filled in step, so the tapped index maps to its action. Example:
        // with a URL, index 0 is network and 1 is local; without one, local is index 0.
        List<String> options = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();

        // 仅在有网络更新地址时添加"网络更新"选项
        if (!TextUtils.isEmpty(selectedUpdateUrl)) {
            options.add(getString(R.string.update_source_server));
            actions.add(() -> requestFirmwareCheck(PendingCheckSource.UPDATE_BUTTON, address));
        }

        // 始终添加"从本地选择"选项
        options.add(getString(R.string.update_source_local));
        actions.add(this::selectLocalFirmware);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.VisibleAlertDialog);
        builder.setTitle(R.string.update_source_title);
        builder.setItems(options.toArray(new String[0]), (dialog, which) -> actions.get(which).run());
        builder.setNegativeButton(R.string.text_cancel_en, null);
        builder.show();
    }

    /**
     * 选择本地固件文件（通过系统文件管理器）
     */
    private void selectLocalFirmware() {
        // Any MIME type is allowed; the .bin check happens afterwards in
        // handleSelectedLocalFirmware. The pick returns to onActivityResult under
        // REQUEST_CODE_SELECT_FIRMWARE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_firmware_title)), REQUEST_CODE_SELECT_FIRMWARE);
        } catch (ActivityNotFoundException ex) {
            ToastUtils.show(getString(R.string.text_file_manager_required));
        }
    }

    /**
     * 处理文件选择结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks or results without data are ignored with no message.
        if (requestCode == REQUEST_CODE_SELECT_FIRMWARE) {
            if (resultCode == RESULT_OK && data != null) {
                Uri fileUri = data.getData();
                if (fileUri != null) {
                    handleSelectedLocalFirmware(fileUri);
                }
            }
        }
    }

    /**
     * 处理从本地选择的固件文件
     */
    private void handleSelectedLocalFirmware(Uri fileUri) {
        // Reads the name, checks the extension, loads the whole file, checks its size, then asks
        // for confirmation with the current and parsed versions; only the confirm button moves on
        // to startLocalFileUpdate.
        try {
            // 读取文件名
            String fileName = "unknown.bin";

            // Display name from the content provider; if no name is available the default ends in
            // .bin, so the file is judged on size alone.
            try (Cursor cursor = getContentResolver().query(fileUri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);

                    if (nameIndex != -1) {
                        fileName = cursor.getString(nameIndex);
                    }
                }
            }

            // 检查文件类型
            if (!fileName.toLowerCase().endsWith(".bin")) {
                ToastUtils.show(getString(R.string.text_select_bin_file));
                return;
            }

            // 读取文件内容
            InputStream inputStream = getContentResolver().openInputStream(fileUri);
            if (inputStream == null) {
                ToastUtils.show(getString(R.string.text_cannot_open_file));
                return;
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            try {
                while ((length = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, length);
                }
            } finally {
                inputStream.close();
            }

            // 保存固件数据
            downloadedFirmware = byteArrayOutputStream.toByteArray();

            // 检查大小（100KB - 1MB）
            if (downloadedFirmware.length < 100 * 1024 || downloadedFirmware.length > 1024 * 1024) {
                ToastUtils.show(getString(R.string.text_file_size_invalid));
                downloadedFirmware = null;
                return;
            }

            // 从固件二进制中解析版本
            String parsedVersion = OADUtils.parseMcubootVersion(downloadedFirmware);
            String currentVer = selectedFirmwareVersion == null ? getString(R.string.text_unknown) : selectedFirmwareVersion;

            // 显示版本对比和确认对话框
            new AlertDialog.Builder(this, R.style.VisibleAlertDialog)
                    .setTitle(getString(R.string.text_firmware_confirmation))
                    .setMessage(String.format(getString(R.string.text_firmware_confirm_msg), currentVer, parsedVersion))
                    .setPositiveButton(getString(R.string.text_confirm), (dialog, which) -> startLocalFileUpdate())
                    .setNegativeButton(getString(R.string.text_cancel), (dialog, which) -> downloadedFirmware = null)
                    .show();

        } catch (Exception e) {
            // Any failure while querying, reading or parsing ends here with a toast.
            ToastUtils.show(getString(R.string.text_failed_to_read_firmware));
        }
    }

    /**
     * 启动本地文件升级流程
     */
    private void startLocalFileUpdate() {
        // Same gate and flags as startUpdateFlow but without a download; activeForceUpdate is
        // cleared so a failure is reported once instead of triggering the timed force retry.
        if (isPreparingUpdate || isUpdateInProgress) {
            return;
        }
        if (TextUtils.isEmpty(selectedDeviceAddress)) {
            ToastUtils.show(getString(R.string.text_ble_connect_device_first));
            return;
        }
        if (downloadedFirmware == null || downloadedFirmware.length == 0) {
            ToastUtils.show(getString(R.string.text_ble_no_firmware_data));
            return;
        }

        // 本地文件升级不需要 force 模式
        activeForceUpdate = false;
        hasStartedUpdate = true;
        isPreparingUpdate = true;
        isUpdateInProgress = false;
        // A pending force retry is cancelled so it cannot start a second update over this one.
        mainHandler.removeCallbacks(forceRetryRunnable);
        showProgressOverlay(getString(R.string.text_ble_preparing_device), 0);

        // The overlay is shown first, so a dropped link is reported on it through
        // handleUpdateFailure.
        if (!isCurrentConnectedAddress(selectedDeviceAddress)) {
            handleUpdateFailure(getString(R.string.text_ble_device_disconnected));
            return;
        }

        // 固件已从本地文件读取，转至 OAD 升级
        startTiOadUpdate();
    }

    /**
     * 启动升级流程。按钮升级和强制升级都走这里：先下载固件包，再进入 OAD 升级。
     */
    private void startUpdateFlow(boolean forceMode) {
        // Silent no-op while another update runs, which also absorbs duplicate force retries.
        if (isPreparingUpdate || isUpdateInProgress) return;
        if (TextUtils.isEmpty(selectedDeviceAddress)) {
            ToastUtils.show(getString(R.string.text_ble_connect_device_first));
            return;
        }
        if (TextUtils.isEmpty(selectedUpdateUrl)) {
            ToastUtils.show(getString(R.string.text_ble_no_update_package));
            return;
        }

        // Flags are set before the connection check so handleUpdateFailure sees activeForceUpdate:
        // a forced run on a disconnected device retries every FORCE_RETRY_DELAY_MS until it
        // completes.
        activeForceUpdate = forceMode;
        hasStartedUpdate = true;
        isPreparingUpdate = true;
        isUpdateInProgress = false;
        mainHandler.removeCallbacks(forceRetryRunnable);
        showProgressOverlay(getString(R.string.text_ble_downloading_firmware), 0);

        if (!isCurrentConnectedAddress(selectedDeviceAddress)) {
            handleUpdateFailure(getString(R.string.text_ble_device_disconnected));
            return;
        }

        downloadAndInstallUpdate();
    }

    /**
     * 在后台线程下载固件包，完成后进入 OAD 升级流程。
     */
    private void downloadAndInstallUpdate() {
        // Network I/O runs on a new thread and results go back to the UI thread, where
        // startTiOadUpdate checks the link again because it may have dropped during the download.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadedFirmware = downloadFirmwareBytes(selectedUpdateUrl); // 存储下载的固件
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProgressOverlay(getString(R.string.text_ble_download_complete), 30);
                            startTiOadUpdate();  // 下载完后转至 OAD 升级
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleUpdateFailure(getString(R.string.text_ble_download_failed));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Download progress uses two scales: percent of the file for the text, 1-30 for the bar,
     * leaving the rest for the OAD phase. Example: 51200 of 204800 bytes gives 25% and bar 7;
     * without a Content-Length the text shows 50% and the bar 15 throughout.
     */
    private byte[] downloadFirmwareBytes(String firmwareUrl) throws Exception {
        HttpURLConnection connection = openFirmwareConnection(firmwareUrl);
        int responseCode = connection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException("Download failed with HTTP " + responseCode);
        }

        // totalLength only keeps the divisor above zero; the progress formulas use it only when
        // contentLength is positive.
        int contentLength = connection.getContentLength();
        final int totalLength = contentLength > 0 ? contentLength : 1;
        try (InputStream inputStream = connection.getInputStream();
             ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int length;
            long readBytes = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
                readBytes += length;
                final int percent = contentLength > 0 ? Math.min(100, Math.max(1, (int) (readBytes * 100L / totalLength))) : 50;
                final int progress = contentLength > 0 ? Math.min(30, Math.max(1, (int) (readBytes * 30L / totalLength))) : 15;
                // One UI post per 4 KB chunk read.
                runOnUiThread(() -> updateProgressOverlay(String.format(getString(R.string.text_ble_downloading_progress), percent), progress));
            }
            return outputStream.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Follows redirects by hand, for at most five requests, resolving relative Location values
     * against the current URL; with automatic following off, each hop is handled here, including
     * ones that change protocol. Example: a 302 followed by a 200 returns the second connection.
     * Any other code, errors included, is returned for downloadFirmwareBytes to reject.
     */
    private HttpURLConnection openFirmwareConnection(String firmwareUrl) throws Exception {
        URL url = new URL(firmwareUrl);
        HttpURLConnection connection = null;
        for (int i = 0; i < 5; i++) {
            // The previous hop's connection is released before the next one opens.
            if (connection != null) {
                connection.disconnect();
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(30_000);
            connection.setReadTimeout(30_000);
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Accept", "*/*");

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                    || responseCode == 307
                    || responseCode == 308) {
                String location = connection.getHeaderField("Location");
                if (TextUtils.isEmpty(location)) {
                    throw new IllegalStateException("Redirect response does not contain a Location header.");
                }
                url = new URL(url, location);
                continue;
            }
            return connection;
        }
        // Reached when all five responses were redirects.
        throw new IllegalStateException("Too many redirects while downloading firmware.");
    }

    /**
     * 准备好固件数据后启动 OAD 升级，传输过程由 TiOadManager 负责。
     */
    private void startTiOadUpdate() {
        // Runs after a download, after a local pick and again after the OAD reboot, so it checks
        // the image and the link each time.
        if (downloadedFirmware == null || downloadedFirmware.length == 0) {
            handleUpdateFailure(getString(R.string.text_ble_download_empty));
            return;
        }
        if (!BleDeviceConnectUtil.getInstance().getDevConnectState() || !isCurrentConnectedAddress(selectedDeviceAddress)) {
            handleUpdateFailure(getString(R.string.text_ble_device_disconnected));
            return;
        }
        TiOadManager oadManager = TiOadManager.getInstance();
        // No OAD service: a device in on-chip OAD mode is reset into OAD and resumed after
        // reconnecting; any other device fails the update.
        if (!oadManager.isOadServiceReady()) {
            if (oadManager.isOnChipOadMode()) {
                handleOnChipOadReset();
                return;
            }
            handleUpdateFailure(getString(R.string.text_ble_no_oad_service));
            return;
        }
        interruptOadTransferThread();
        // Still counted as preparing until the first progress callback.
        isPreparingUpdate = true;
        isUpdateInProgress = false;
        updateProgressOverlay(getString(R.string.text_ble_preparing_update), 35);
        oadManager.startUpdate(downloadedFirmware, new TiOadManager.OadCallback() {
            @Override
            public void onProgress(int progress) {
                // Transfer progress maps onto 35-99 of the bar. Example: 50% gives 35 + 32 = 67,
                // and 100% gives 100 capped at 99 until completion sets 100.
                isPreparingUpdate = false;
                isUpdateInProgress = progress < 100;
                updateProgressOverlay(String.format(getString(R.string.text_ble_updating_progress), progress),
                        Math.min(35 + (int) (progress * 0.65f), 99));
            }

            @Override
            public void onCompleted(boolean success, String errorMessage) {
                // A null error message falls back to the generic failure text.
                if (success) {
                    handleUpdateCompleted();
                } else {
                    handleUpdateFailure(errorMessage == null ? getString(R.string.text_ble_update_failed) : errorMessage);
                }
            }
        });
    }

    /**
     * The reference is cleared after the interrupt, so a second call does nothing.
     */
    private void interruptOadTransferThread() {
        if (oadTransferThread != null) {
            oadTransferThread.interrupt();
            oadTransferThread = null;
        }
    }

    /**
     * 片上 OAD 模式：发送复位命令让设备重启进入 OAD，断开后在 onDeviceDisconnectEvent 中重连并继续升级。
     */
    private void handleOnChipOadReset() {
        // The reboot flag is set before the reset is sent so the disconnect that follows is
        // recognised; if the command is not sent the flag is cleared and the update fails.
        // isPreparingUpdate stays true, keeping exit blocked through the reboot.
        updateProgressOverlay(getString(R.string.text_ble_entering_oad), 20);

        mOadRebootExpected = true;
        if (!TiOadManager.getInstance().sendOnChipReset()) {
            mOadRebootExpected = false;
            handleUpdateFailure(getString(R.string.text_ble_oad_reset_failed));
            return;
        }
        updateProgressOverlay(getString(R.string.text_ble_rebooting_oad_wait), 25);
    }

    /**
     * Clears every update flag, force included, so leaving the page is allowed again. With
     * selectedUpdateUrl cleared, another network update needs a fresh check. After 2 seconds the
     * overlay closes, the device is disconnected and a new scan starts.
     */
    private void handleUpdateCompleted() {
        interruptOadTransferThread();
        isPreparingUpdate = false;
        isUpdateInProgress = false;
        activeForceUpdate = false;
        hasStartedUpdate = false;
        mainHandler.removeCallbacks(forceRetryRunnable);
        updateProgressOverlay(getString(R.string.text_ble_update_completed), 100);

        // 标记升级已完成
        BleSocUpdateManager.markUpdateCompleted();

        // 清除升级地址
        selectedUpdateUrl = null;

        // 2秒后关闭浮层
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressOverlay();
                ToastUtils.show(getString(R.string.text_ble_firmware_updated));
                dismissLoading();

                // 升级成功后断开连接
                if (BleDeviceConnectUtil.getInstance().getDevConnectState()) {
                    BleDeviceConnectUtil.getInstance().disconnectAndClose();
                }
                connectedByUpdateFlow = false;

                startScan();
            }
        }, 2000);
    }

    /**
     * In force mode the overlay stays with a retrying message and forceRetryRunnable is reposted,
     * removing any earlier one so only one retry is pending. Otherwise the error stays on the
     * overlay for 3 seconds, then a toast repeats it. An empty message falls back to the generic
     * text.
     */
    private void handleUpdateFailure(String message) {
        interruptOadTransferThread();
        isPreparingUpdate = false;
        isUpdateInProgress = false;
        hasStartedUpdate = false;
        if (TextUtils.isEmpty(message)) message = getString(R.string.text_ble_update_failed);
        final String safeMessage = message;
        if (activeForceUpdate) {
            updateProgressOverlay(String.format(getString(R.string.text_ble_error_retrying), safeMessage), 0);
            mainHandler.removeCallbacks(forceRetryRunnable);
            mainHandler.postDelayed(forceRetryRunnable, FORCE_RETRY_DELAY_MS);
            return;
        }

        updateProgressOverlay(String.format(getString(R.string.text_ble_error), safeMessage), 0);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressOverlay();
                ToastUtils.show(safeMessage);
            }
        }, 3000);
    }

    private void showProgressOverlay(String message, int progress) {
        layoutProgressOverlay.setVisibility(View.VISIBLE);
        updateProgressOverlay(message, progress);
    }

    /**
     * Also makes the overlay visible and clamps progress to 0-100, so callers can pass raw values.
     */
    private void updateProgressOverlay(String message, int progress) {
        layoutProgressOverlay.setVisibility(View.VISIBLE);
        progressUpdate.setProgress(Math.max(0, Math.min(progress, 100)));
        tvProgressMessage.setText(message);
    }

    private void hideProgressOverlay() {
        layoutProgressOverlay.setVisibility(View.GONE);
    }

    /**
     * Closes the link only if one is up, and always clears connectedByUpdateFlow.
     */
    private void disconnectConnectionOnExit() {
        if (BleDeviceConnectUtil.getInstance().getDevConnectState()) {
            BleDeviceConnectUtil.getInstance().disconnectAndClose();
        }
        connectedByUpdateFlow = false;
    }

    /**
     * Takes the 8 bytes at offsets 30-37 of the raw advertisement, reads them through a hex string
     * as an unsigned big-endian number and formats it as PH1 plus a zero-padded 17-digit decimal;
     * records shorter than 38 bytes give null. Example: bytes 00 00 00 00 00 00 01 00 give 256, so
     * PH100000000000000256. Padding only widens, so numbers longer than 17 digits print in full.
     */
    private String parseScanRecordSn(byte[] scanRecord) {
        if (scanRecord == null || scanRecord.length < 38) return null;
        byte[] snBytes = new byte[8];
        System.arraycopy(scanRecord, 30, snBytes, 0, 8);
        try {
            BigInteger number = new BigInteger(bytesToHex(snBytes), 16);
            return "PH1" + String.format("%017d", number);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Two uppercase hex digits per byte, so 8 bytes always give 16 characters.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same guard as the on-screen back icon.
        handleBackAction();
    }

    @Override
    protected void onDestroy() {
        // Cancels the timers and the scan and hides the dialogs; the device is disconnected only
        // when really finishing, so a recreation such as a rotation keeps the link. Marks the
        // manager flow inactive and unregisters from EventBus, pairing with onCreate.
        super.onDestroy();
        mainHandler.removeCallbacks(stopScanRunnable);
        mainHandler.removeCallbacks(forceRetryRunnable);
        stopScan();
        dismissLoading();
        hideProgressOverlay();
        interruptOadTransferThread();
        if (isFinishing()) {
            disconnectConnectionOnExit();
        }
        BleSocUpdateManager.setUpdateFlowActive(false);
        EventBus.getDefault().unregister(this);
    }
}
