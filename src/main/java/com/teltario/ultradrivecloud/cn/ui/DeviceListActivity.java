/*
 * Lists nearby BLE devices that carry a fixed service UUID and whose names contain "Ultra" or
 * "Drive", lets the user bind one to their account on the server, and then connect to it. Scan
 * results pass from mScanCallback into onScanDevice. That method reads a serial number from the
 * advertisement, merges the device into mList by address, and marks it bound using the server data
 * that getBoundVehicleList keeps in boundDeviceIds and boundVehicleNames. Connecting goes through
 * BleDeviceConnectUtil, and the result arrives as a DviceConnectEvent on EventBus; it stores the
 * device's name, address and serial in MMKV and closes the screen. initViews reads those MMKV keys
 * back to show the connected device when the screen is opened again.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonObject;
import com.calvemex.common.base.activity.ActivityStack;
import com.calvemex.common.base.activity.BaseActivity;
import com.calvemex.common.base.mvp.BasePresenter;
import com.calvemex.common.base.net.response.observer.BaseFlowableResponseObserver;
import com.calvemex.common.base.net.rx.NetWorkUtils;
import com.calvemex.library.utils.ToastUtils;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.App;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.adapter.DeviceAdapter;
import com.teltario.ultradrivecloud.cn.databinding.ActivityDeviceListBinding;
import com.teltario.ultradrivecloud.cn.event.DviceConnectEvent;
import com.teltario.ultradrivecloud.cn.event.ScanDviceEvent;
import com.teltario.ultradrivecloud.cn.model.DeviceModel;
import com.teltario.ultradrivecloud.cn.net.MainApiService;
import com.teltario.ultradrivecloud.cn.net.MainRequestBuilder;
import com.teltario.ultradrivecloud.cn.util.CountryUtil;
import com.teltario.ultradrivecloud.cn.util.LocaleManager;
import com.teltario.ultradrivecloud.cn.util.NetUtils;
import com.teltario.ultradrivecloud.cn.util.RxPermissionUtils;
import com.teltario.ultradrivecloud.cn.util.SystemUtil;
import com.teltario.ultradrivecloud.cn.widget.CustomDialog;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click, adapter-row and BLE connection listener, so every callback lands on this
 * one instance and works on the same mList.
 */
public class DeviceListActivity extends BaseActivity<BasePresenter, ActivityDeviceListBinding>
        implements View.OnClickListener, DeviceAdapter.onItemClickListener, DeviceAdapter.onButtonClickListener, BleDeviceConnectUtil.OnConnectListener {


    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothDevice;
    /**
     * Set by startScan; stopScan needs this same scanner, together with mScanCallback, to end the
     * scan.
     */
    private BluetoothLeScanner mBluetoothLeScanner;
    private DeviceAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; it is changed in place and the adapter is then refreshed,
     * so it must stay the same instance. Kept sorted by serial, then by address.
     */
    private List<DeviceModel> mList;
    private boolean deviceDisconnect;
    
    // 绑定设备相关数据
    private List<String> boundDeviceIds = new ArrayList<>(); // 存储设备绑定的ID
    private Map<String, String> boundVehicleNames = new HashMap<>(); // 存储设备ID和车辆名称的映射
    private MainApiService apiService; // API服务实例

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the language chosen through LocaleManager
        // before any string is loaded.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_device_list;
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is used; network calls go straight through apiService.
        return null;
    }


    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // May be null on hardware without Bluetooth; startScan checks for that before scanning.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBinding.setViewClick(this);
        // Paired with the unregister in onDestroy; onEvent depends on this registration to hear
        // connection results.
        EventBus.getDefault().register(this);

        // Created before the adapter so that both share one list.
        mList = new ArrayList<>();
        
        // 初始化API服务
        apiService = MainRequestBuilder.getInstance(this).apiService();

        // Requires an extras bundle on the launching intent. A non-empty devName together with a
        // live link rebuilds the connected device from the stored address, rssi and deviceSn.
        String devName = getIntent().getExtras().getString("devName");
        if (!TextUtils.isEmpty(devName) && BleDeviceConnectUtil.getInstance().getDevConnectState()) {
            String address = MMKV.defaultMMKV().decodeString("device");
            if (!TextUtils.isEmpty(address)) {
                int rssi = MMKV.defaultMMKV().decodeInt("rssi");
                // Builds the device from the stored address, not from a scan result, so it is
                // listed and checked before any scan reports it. Later results with the same
                // address update this entry instead of adding a second one.
                BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                DeviceModel deviceModel = new DeviceModel();
                deviceModel.isChecked = true;
                deviceModel.device = bluetoothDevice;
                deviceModel.rssi = rssi;
                deviceModel.sn = MMKV.defaultMMKV().decodeString("deviceSn");
                mList.add(deviceModel);
                mBinding.tvDevRemind.setText(getString(R.string.text_detectdevice));
                mBinding.rvDevList.setVisibility(View.VISIBLE);
                mBinding.llytDevRefresh.setVisibility(View.GONE);
            } else {
                // No stored address, so the empty state and refresh area show until a scan result
                // arrives.
                deviceDisconnect = true;
                mBinding.tvDevRemind.setText(getString(R.string.text_detectnodevice));
                mBinding.rvDevList.setVisibility(View.GONE);
                mBinding.llytDevRefresh.setVisibility(View.VISIBLE);
            }
        } else {
            deviceDisconnect = true;
            mBinding.tvDevRemind.setText(getString(R.string.text_detectnodevice));
            mBinding.rvDevList.setVisibility(View.GONE);
            mBinding.llytDevRefresh.setVisibility(View.VISIBLE);
        }


        mBinding.rvDevList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DeviceAdapter(this, mList);
        mBinding.rvDevList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnButtonClickListener(this);
        
        // 获取绑定设备列表
        getBoundVehicleList();

    }
    
    /**
     * 获取绑定设备列表
     */
    private void getBoundVehicleList() {
        // Fetches the user's vehicles from the server. Each entry with a deviceId joins
        // boundDeviceIds, and its vehicleName, when present, becomes the display name for that
        // serial.
        apiService.getVehicleList()
                .compose(NetWorkUtils.ioUiObservable())
                .subscribe(new BaseFlowableResponseObserver<List<JsonObject>>() {
                    @Override
                    public void onSuccess(List<JsonObject> jsonObjects) {
                        if (jsonObjects != null) {
                            // 提取已绑定的设备ID和车辆名称
                            boundDeviceIds.clear();
                            // Both collections are cleared first, so a vehicle unbound on the
                            // server stops counting as bound after this refresh.
                            boundVehicleNames.clear();
                            for (JsonObject obj : jsonObjects) {
                                if (obj.has("deviceId")) {
                                    String deviceId = obj.get("deviceId").getAsString();
                                    boundDeviceIds.add(deviceId);
                                    
                                    // 提取车辆名称
                                    if (obj.has("vehicleName")) {
                                        String vehicleName = obj.get("vehicleName").getAsString();
                                        boundVehicleNames.put(deviceId, vehicleName);
                                    }
                                }
                            }
                            
                            // 更新设备列表中的绑定状态
                            if (mList != null) {
                                for (DeviceModel deviceModel : mList) {
                                    // Entries without a serial cannot be matched, so they are left
                                    // unchanged.
                                    if (deviceModel.sn != null) {
                                        // 如果已绑定或已解锁，则显示为已绑定
                                        deviceModel.isBound = boundDeviceIds.contains(deviceModel.sn) || App.localFlashUnlocked;
                                        // 设置车辆名称（如果有）
                                        if (boundVehicleNames.containsKey(deviceModel.sn)) {
                                            deviceModel.displayName = boundVehicleNames.get(deviceModel.sn);
                                        }
                                    }
                                }
                                
                                // 刷新UI
                                runOnUiThread(() -> {
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                    
                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning is requested on every resume after a 500 ms delay, for example after returning
        // from the system Bluetooth-enable screen or a permission dialog; startScan is reached
        // through checkLocation.
        new Handler().postDelayed(() -> {
            // Left within the delay: onDestroy has already stopped the scan, so none starts.
            if (!isDestroyed()) {
                checkLocation();
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scan callback so no more results reach onScanDevice once the screen is gone.
        stopScan();
        EventBus.getDefault().unregister(this);
        // Kept while a link is up: the list shows the connected device from them when reopened.
        if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
            MMKV.defaultMMKV().remove("device");
            MMKV.defaultMMKV().remove("rssi");
        }
        // Set on every exit from this screen, whichever way it closes.
        MMKV.defaultMMKV().encode("isUserBack", true);



    }

    /**
     * 检测是否拥有位置和蓝牙权限（国内华为设备先弹窗告知）
     */
    private void checkLocation() {
        // Collects only the permissions not yet granted; an empty list means the scan can start at
        // once.
        List<String> permissions = new ArrayList<>();

        if (!RxPermissionUtils.getInstance().checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist only from Android 12 (API 31); older versions
        // ask for location permission alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!RxPermissionUtils.getInstance().checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)) {
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (!RxPermissionUtils.getInstance().checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)) {
                permissions.add(Manifest.permission.BLUETOOTH_SCAN);
            }
        }


        if (!permissions.isEmpty()) {

            String manufacturer = Build.MANUFACTURER;
            String countryCode = CountryUtil.getCountryCode();
            // The dialog and the permission request are tied to the top activity of ActivityStack,
            // not to this instance.
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            // On Huawei devices with country code CN, an explanatory dialog comes first.
            // Cancelling it requests nothing and starts no scan until the next resume.
            if (countryCode.equalsIgnoreCase("CN") && manufacturer.equalsIgnoreCase("huawei")) {
                CustomDialog.create(topActivity)
                        .setMessage(getString(R.string.text_permission_location_ble))
                        .setConfirmText(getString(R.string.text_confirm))
                        .setCancelText(getString(R.string.text_cancel))
                        .setCancelClickListener(v -> {

                        })
                        .setConfirmClickListener(v -> {
                            // startScan runs only from the accept callback of RxPermissionUtils.
                            RxPermissionUtils.getInstance().applyBoll(topActivity, new RxPermissionUtils.PermissionCallBack() {
                                @Override
                                public void accept() throws SecurityException {

                                    startScan();

                                }
                            }, permissions.toArray(new String[permissions.size()]));
                        }).show();
            } else {

                RxPermissionUtils.getInstance().applyBoll(topActivity, new RxPermissionUtils.PermissionCallBack() {
                    @Override
                    public void accept() throws SecurityException {
                        startScan();
                    }
                }, permissions.toArray(new String[permissions.size()]));
            }

        } else {
            startScan();
        }
    }

    @SuppressLint("MissingPermission")
    private void startScan() {
        // With Bluetooth absent or off, the system enable request is shown instead and no scan
        // starts; the next onResume tries again.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            // Low-latency mode with a zero report delay sends each advertisement to onScanResult
            // at once rather than in batches.
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .build();
            List<ScanFilter> filters = new ArrayList<>();
            // This filter keeps only advertisements carrying this service UUID; the name check in
            // mScanCallback narrows the results further.
            ScanFilter filter = new ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))
                    .build();
            filters.add(filter);
            mBluetoothLeScanner.startScan(filters, settings, mScanCallback);
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableBtIntent);
        }
    }

    @SuppressLint("MissingPermission")
    private void stopScan() {
        // There is nothing to stop if startScan never got a scanner, and the stop call is skipped
        // while the adapter is off.
        if (mBluetoothLeScanner != null) {
            if (mBluetoothAdapter.isEnabled())
                mBluetoothLeScanner.stopScan(mScanCallback);
        }


    }

    @SuppressLint("MissingPermission")
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Handling is posted to the UI thread, where mList and the adapter are changed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BluetoothDevice device = result.getDevice();
                    int rssi = result.getRssi();
                    // Only devices whose advertised name contains "Ultra" or "Drive" are passed
                    // on; devices without a name are dropped.
                    if (!TextUtils.isEmpty(device.getName()) && (device.getName().contains("Ultra") || device.getName().contains("Drive"))) {
                        ScanDviceEvent event = new ScanDviceEvent();
                        event.device = device;
                        event.rssi = rssi;
                        // The raw advertisement bytes are passed along so that onScanDevice can
                        // read the serial from them.
                        event.scanRecord = result.getScanRecord().getBytes();
                        onScanDevice(event);
                        String devAddress = MMKV.defaultMMKV().decodeString("device", "");
                        if (!TextUtils.isEmpty(devAddress)) {
                            device.getAddress().equals(devAddress);
                        }
                    }
                }
            });


        }
    };

    public void onScanDevice(ScanDviceEvent event) {
        runOnUiThread(() -> {

            // The serial is null when the advertisement is too short or cannot be parsed; such
            // devices sort first.
            String sn = parseScanRecordSN(event.scanRecord);

            if (!mList.isEmpty()) {
                for (DeviceModel deviceModel : mList) {
                    // Devices are matched by MAC address, so repeated advertisements from one
                    // device update a single row.
                    if (deviceModel.device.getAddress().equals(event.device.getAddress())) {
                        // A known device is updated only when its signal has moved by more than 5
                        // dBm. Either way the method returns here and skips the shared sort and
                        // the visibility switch below.
                        if (isDifference(deviceModel.rssi, event.rssi)) {
                            deviceModel.rssi = event.rssi;
                            // A serial is filled in only when it is missing, so the entry restored
                            // in initViews keeps its stored deviceSn.
                            if (deviceModel.sn == null && sn != null) {
                                deviceModel.sn = sn;
                                // 更新绑定状态
                                deviceModel.isBound = boundDeviceIds.contains(sn) || App.localFlashUnlocked;
                                // 更新车辆名称
                                if (boundVehicleNames.containsKey(sn)) {
                                    deviceModel.displayName = boundVehicleNames.get(sn);
                                }
                            }
                            // Sorts by serial text, treating a null serial as empty so it comes
                            // first, then by MAC address. Two rows with the same serial keep a
                            // fixed order by address however their RSSI changes.
                            Collections.sort(mList, (device1, device2) -> {
                                String address1 = device1.sn != null ? device1.sn : "";
                                String address2 = device2.sn != null ? device2.sn : "";
                                int result = address1.compareTo(address2);
                                if (result != 0) {
                                    return result;
                                }
                                return device1.device.getAddress().compareTo(device2.device.getAddress());
                            });
                            mAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                }

                // An address not yet listed while the list has entries: append it with bound state
                // and name taken from the server data, then sort.
                DeviceModel deviceModel = new DeviceModel();
                deviceModel.isChecked = false;
                deviceModel.device = event.device;
                deviceModel.rssi = event.rssi;
                deviceModel.sn = sn;
                // 设置绑定状态
                deviceModel.isBound = boundDeviceIds.contains(sn) || App.localFlashUnlocked;
                // 设置车辆名称
                if (sn != null && boundVehicleNames.containsKey(sn)) {
                    deviceModel.displayName = boundVehicleNames.get(sn);
                }
                mList.add(deviceModel);

                Collections.sort(mList, (device1, device2) -> {
                    String address1 = device1.sn != null ? device1.sn : "";
                    String address2 = device2.sn != null ? device2.sn : "";
                    int result = address1.compareTo(address2);
                    if (result != 0) {
                        return result;
                    }
                    return device1.device.getAddress().compareTo(device2.device.getAddress());

                });
                mAdapter.notifyDataSetChanged();
            } else {
                // First device in an empty list; it falls through to the sort below and the switch
                // from the empty state to the list.
                DeviceModel deviceModel = new DeviceModel();
                deviceModel.isChecked = false;
                deviceModel.device = event.device;
                deviceModel.rssi = event.rssi;
                deviceModel.sn = sn;
                // 设置绑定状态
                deviceModel.isBound = boundDeviceIds.contains(sn) || App.localFlashUnlocked;
                // 设置车辆名称
                if (sn != null && boundVehicleNames.containsKey(sn)) {
                    deviceModel.displayName = boundVehicleNames.get(sn);
                }
                mList.add(deviceModel);
            }

            Collections.sort(mList, (device1, device2) -> {
                String address1 = device1.sn != null ? device1.sn : "";
                String address2 = device2.sn != null ? device2.sn : "";
                int result = address1.compareTo(address2);
                if (result != 0) {
                    return result;
                }
                return device1.device.getAddress().compareTo(device2.device.getAddress());

            });
            mAdapter.notifyDataSetChanged();
            // Reached only after a device was added, so the empty-state text and refresh area give
            // way to the list.
            mBinding.tvDevRemind.setText(getString(R.string.text_detectdevice));
            mBinding.rvDevList.setVisibility(View.VISIBLE);
            mBinding.llytDevRefresh.setVisibility(View.GONE);
        });

    }

    /**
     * Copies bytes 30 to 37 of the advertisement, parses their hex text from SystemUtil.bytesToHex
     * in base 16, and prints the value in decimal, zero-padded to 17 digits, after "PH1". For
     * example, hex 0000000000000001 gives 1 and "PH100000000000000001"; values longer than 17
     * digits print in full without padding.
     */
    private String parseScanRecordSN(byte[] data) {
        // Fewer than 38 bytes cannot hold offsets 30 to 37, so null is returned and the device is
        // listed without a serial.
        if (data == null || data.length < 38) return null;
        byte[] snBytes = new byte[8]; // 16进制数占用8个字节
        System.arraycopy(data, 30, snBytes, 0, snBytes.length);
        // 将16进制数转换为大数（BigInteger）
        String hex = SystemUtil.bytesToHex(snBytes);
        try {
            BigInteger bigInt = new BigInteger(hex, 16);
            // 将大整数转换为17位数字的字符串
            String uidString = String.format("%017d", bigInt);
            return "PH1" + uidString;
        } catch (NumberFormatException e) {

            // Unparseable hex gives null, the same result as a record that is too short.
            return null;
        }
    }

    /**
     * Same serial format as parseScanRecordSN, but read from bytes 12 to 19 of a data message.
     * Short or unparseable input gives the text "Unknown" instead of null, and onData stores that
     * text as well.
     */
    private String parseSN(byte[] data) {
        if (data.length >= 21) {
            byte[] snBytes = new byte[8]; // 16进制数占用8个字节
            System.arraycopy(data, 12, snBytes, 0, snBytes.length);

            // 将16进制数转换为大数（BigInteger）
            String hex = SystemUtil.bytesToHex(snBytes);

            try {
                BigInteger bigInt = new BigInteger(hex, 16);
                // 将大整数转换为17位数字的字符串
                String uidString = String.format("%017d", bigInt);
                return "PH1" + uidString;
            } catch (NumberFormatException e) {

                return "Unknown";
            }

        } else {
            return "Unknown";
        }
    }

    /**
     * Threshold for RSSI updates: -60 against -63 differ by 3 and are ignored, while -60 against
     * -70 differ by 10 and replace the stored value.
     */
    public boolean isDifference(int a, int b) {
        return Math.abs(a - b) > 5;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DviceConnectEvent event) {
        runOnUiThread(() -> {

            for (DeviceModel deviceModel : mList){
                deviceModel.isConnecting = false;
            }
            
            mAdapter.notifyDataSetChanged();
            
            if (event.connected) {
                // 只有用户主动连接时才更新状态和保存设备信息
                if (isUserInitiatedConnect) {
                    // A connect started from onConnectClick saves the name and address, plus the
                    // serial below, which initViews and onConnectClick read back, and then closes
                    // the screen.
                    MMKV.defaultMMKV().encode("connected_dev", event.devName);
                    MMKV.defaultMMKV().encode("device", event.address);
                    
                    // 查找对应的设备SN并保存
                    for (DeviceModel deviceModel : mList) {
                        // The serial comes from the scanned row with the same address; if no row
                        // matches, the stored deviceSn is left as it was.
                        if (deviceModel.device.getAddress().equals(event.address)) {
                            // 保存设备SN到本地
                            MMKV.defaultMMKV().encode("deviceSn", deviceModel.sn);
                            break;
                        }
                    }
                    
                    finish();
                }
            } else {
                // 只有用户主动连接过时才清除缓存
                if (isUserInitiatedConnect) {
                    // A disconnect after a user-started connect removes the stored device, so the
                    // list no longer restores it.
                    MMKV.defaultMMKV().remove("connected_dev");
                    MMKV.defaultMMKV().remove("device");
                    MMKV.defaultMMKV().remove("deviceSn");
                }
            }
        });
    }
    
    // 标记是否是用户主动连接
    private boolean isUserInitiatedConnect = false;

    @Override
    public void onClick(View view) {
        // Ignores rapid repeated taps, as judged by SystemUtil.isFastDoubleClick.
        if (SystemUtil.isFastDoubleClick()) {
            return;
        }
        
        // Back closes the screen. Refresh only spins the icon 720 degrees over 2.5 s and does not
        // restart scanning; the scan started on resume keeps delivering results.
        int id = view.getId();
        if (id == R.id.iv_back) {
            DeviceListActivity.this.finish();

        } else if (id == R.id.iv_refresh || id == R.id.tv_refresh) {
            // 只播放刷新动画
            mBinding.ivRefresh.animate()
                    .rotationBy(720)
                    .setDuration(2500)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
        }
    }

    @Override
    public void onItemClick(DeviceModel deviceModel) {

    }

    @Override
    public void onBindClick(DeviceModel deviceModel) {
        // Binds with the serial as deviceId and the advertised Bluetooth name as the vehicle name;
        // nothing is sent unless the dialog is confirmed.
        String deviceId = deviceModel.sn;
        String vehicleName = deviceModel.device.getName();
        CustomDialog.create(this)
                .setMessage(getString(R.string.text_bind_device_message))
                .setConfirmText(getString(R.string.text_confirm))
                .setCancelText(getString(R.string.text_cancel))
                .setCancelClickListener(v -> {

                })
                .setConfirmClickListener(v -> {
                    bindVehicle(deviceId, vehicleName, deviceModel); // 上传选中的设备信息
                }).show();
    }

    @Override
    public void onConnectClick(DeviceModel deviceModel) {
        // 1. 检查设备是否已绑定
        if (!deviceModel.isBound) {
            // Only bound rows may connect; the flag comes from the server list or from
            // App.localFlashUnlocked.
            ToastUtils.showToast("Please bind the device first", 1000);
            return;
        }

        // 2. 检查设备连接状态
        boolean devConnectState = BleDeviceConnectUtil.getInstance().getDevConnectState();
        // While a link is up, a device whose serial equals the stored deviceSn is refused; a
        // device with a different serial goes on to connect.
        if (devConnectState) {
            // 获取本地缓存的设备SN
            String connectedDeviceSn = MMKV.defaultMMKV().decodeString("deviceSn", "");
            
            // 如果已连接的设备SN与目标连接设备SN相同，则提示已连接
            if (!TextUtils.isEmpty(connectedDeviceSn) && connectedDeviceSn.equals(deviceModel.sn)) {
                ToastUtils.showToast("Already connected to this device", 1000);
                return;
            }
        }

        // 3. 设置连接状态
        deviceModel.isConnecting = true;
        runOnUiThread(() -> {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        });

        // 4. 标记用户主动连接
        isUserInitiatedConnect = true;
        
        // 5. 执行连接操作
        MMKV.defaultMMKV().encode("rssi", deviceModel.rssi);
        // 查询设备角色
        checkDeviceRole(deviceModel.sn);
        // rssi is stored before connecting so initViews can show the connected device with it
        // later. The role lookup runs alongside the connect and saves its result whenever the
        // server answers.
        BleDeviceConnectUtil.getInstance().connect(this, deviceModel.device, this, (byte) 1);
    }
    
    /**
     * 检查设备角色
     * @param deviceId 设备ID
     */
    private void checkDeviceRole(String deviceId) {
        // Fetches the vehicle list again and stores, as currentDeviceRole, the role of the entry
        // whose deviceId equals the given serial. If no entry matches, the earlier stored role
        // stays.
        apiService.getVehicleList()
                .compose(NetWorkUtils.ioUiObservable())
                .subscribe(new BaseFlowableResponseObserver<List<JsonObject>>() {
                    @Override
                    public void onSuccess(List<JsonObject> jsonObjects) {
                        if (jsonObjects != null) {
                            // 遍历设备列表，查找匹配的设备
                            for (JsonObject obj : jsonObjects) {
                                if (obj.has("deviceId")) {
                                    String currentDeviceId = obj.get("deviceId").getAsString();
                                    if (deviceId.equals(currentDeviceId)) {
                                        // 获取设备角色
                                        if (obj.has("role")) {
                                            String role = obj.get("role").getAsString();
                                            // 保存到本地
                                            MMKV.defaultMMKV().encode("currentDeviceRole", role);
                                            
                                            // The loop ends only once a role is found; a matching
                                            // entry without a role lets the search continue.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);

                        // 如果无法获取角色，默认设置为owner
                        MMKV.defaultMMKV().encode("currentDeviceRole", "owner");
                    }
                });
    }

    /**
     * 向服务器发送绑定车辆请求
     * @param sn 车辆SN
     * @param vehicle 车辆名称
     * @param deviceModel 设备模型
     */
    private void bindVehicle(String sn, String vehicle, DeviceModel deviceModel) {
        try {
            // 构建JsonObject请求参数
            JsonObject jsonObject = new JsonObject();
            // The body fields deviceId and vehicleName are the same keys that getBoundVehicleList
            // reads back.
            jsonObject.addProperty("deviceId", sn);
            jsonObject.addProperty("vehicleName", vehicle);
            

            apiService.bindVehicle(NetUtils.genRequestBody(jsonObject))
                    .compose(NetWorkUtils.ioUiObservable())
                    .subscribe(new BaseFlowableResponseObserver<Boolean>() {
                        @Override
                        public void onFailure(String code, String msg) {
                            super.onFailure(code, msg);
                        }

                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            // A false reply leaves the row unbound and only shows a toast.
                            if (aBoolean) {
                                // 更新设备绑定状态
                                deviceModel.isBound = true;
                                
                                // 将设备ID添加到已绑定列表
                                if (sn != null && !boundDeviceIds.contains(sn)) {
                                    // Adding the serial here keeps later scan results for this
                                    // device marked bound before the refetch below answers; the
                                    // refetch also brings in the vehicle name.
                                    boundDeviceIds.add(sn);
                                }
                                
                                // 刷新列表
                                mAdapter.notifyDataSetChanged();
                                
                                // 刷新绑定设备列表，确保数据同步
                                getBoundVehicleList();
                                
                                ToastUtils.show("Bind vehicle success");
                            } else {
                                ToastUtils.show("Bind vehicle failed");
                            }
                        }
                    });
            
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onconnet(boolean connected, int status) {
        // Delegates to the interface default; connection results are handled in onEvent from
        // DviceConnectEvent.
        BleDeviceConnectUtil.OnConnectListener.super.onconnet(connected, status);

    }

    @Override
    public void onData(byte[] data, int msgType) {
        BleDeviceConnectUtil.OnConnectListener.super.onData(data, msgType);
        // Message type 6 carries the serial in its payload. parseSN may store "Unknown" here when
        // the payload is too short.
        if (msgType == 6) {
            String sn = parseSN(data);
            MMKV.defaultMMKV().encode("deviceSn", sn);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
