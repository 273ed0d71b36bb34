/*
 * Lists the user's vehicles in two RecyclerViews, split by the role each server record carries,
 * and lets the user connect to, share or unbind a vehicle from its row. The vehicle list is
 * fetched on resume and after child screens return. Three parallel lists per role (names, device
 * IDs, vehicle IDs) are filled index by index, so a row position picks the same entry in each.
 * Connecting runs a Bluetooth LE scan with a ten-second timeout, accepts only the advertiser whose
 * scan record decodes to the row's device ID, and then hands that device to BleDeviceConnectUtil.
 * Progress is kept in MMKV keys such as isConnecting, deviceSn and device, and the adapters are
 * redrawn after each change; sharing and unbinding look up the numeric vehicleId and post it as a
 * JSON body.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonObject;
import com.calvemex.common.base.activity.ActivityStack;
import com.calvemex.common.base.activity.BaseActivity;
import com.calvemex.common.base.mvp.BasePresenter;
import com.calvemex.common.base.net.response.observer.BaseFlowableResponseObserver;
import com.calvemex.common.base.net.rx.NetWorkUtils;
import com.calvemex.library.utils.ToastUtils;
import com.calvemex.widget.view.LoadingDialog;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.adapter.VehicleAdapter;
import com.teltario.ultradrivecloud.cn.databinding.ActivityMyVehicleBinding;
import com.teltario.ultradrivecloud.cn.event.DviceConnectEvent;
import com.teltario.ultradrivecloud.cn.net.MainApiService;
import com.teltario.ultradrivecloud.cn.net.MainRequestBuilder;
import com.teltario.ultradrivecloud.cn.util.CountryUtil;
import com.teltario.ultradrivecloud.cn.util.LocaleManager;
import com.teltario.ultradrivecloud.cn.util.RxPermissionUtils;
import com.teltario.ultradrivecloud.cn.widget.CustomDialog;
import com.teltario.ultradrivecloud.cn.widget.ShareCodeDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * My Vehicle Activity
 * Display user's bound vehicle list
 */
public class MyVehicleActivity extends BaseActivity<BasePresenter, ActivityMyVehicleBinding>implements View.OnClickListener {

    /**
     * Names of vehicles whose record has role "owner". This list stays index-aligned with
     * ownerDeviceIdList and ownerVehicleIdList: getBoundVehicleList fills all three together and
     * initVehicleLists replaces all three together.
     */
    private List<String> ownerVehicleList;
    private List<String> guestVehicleList;
    /**
     * Device IDs per owner row. They are compared with the SN decoded from scan records when
     * connecting, and generateShareCode uses them to find the matching server record.
     */
    private List<String> ownerDeviceIdList;
    private List<String> guestDeviceIdList;
    /**
     * Entries are null when a record has no vehicleId field. A null entry is what sends
     * unbindVehicle to its lookup-by-position fallback.
     */
    private List<String> ownerVehicleIdList; // Owner vehicle ID list
    private List<String> guestVehicleIdList; // Guest vehicle ID list
    /**
     * Each initVehicleLists call recreates this adapter, so listeners and notify calls go to
     * whichever adapter is current.
     */
    private VehicleAdapter ownerAdapter;
    private VehicleAdapter guestAdapter;
    private MainApiService apiService;
    /**
     * Loading dialog of the connect flow only; its dismiss listener cancels a scan still in
     * progress. Share and unbind use their own local dialogs, so dismissing those never touches a
     * scan.
     */
    private LoadingDialog loadingDialog;
    private String targetDeviceName;
    /**
     * Device ID of the row being connected. A scanned device is accepted only when its decoded SN
     * equals this value, and the value is stored as deviceSn once the link is up.
     */
    private String targetDeviceId;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    /**
     * True from the start of a connect attempt until it is matched, fails or is cancelled. The
     * dismiss listener set in connectVehicle reads it to tell a user cancellation apart from the
     * other ways the attempt ends.
     */
    private boolean isConnectingInScan;
    /**
     * Scan timeout in milliseconds. scanRunnable is posted this long after a scan starts, so an
     * unmatched scan ends after 10 seconds.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Bound to the main looper, so the timeout runs on the UI thread, which is also where scan
     * results are handled through runOnUiThread.
     */
    private Handler scanHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards startBleScan and stopBleScan. A scan and its timeout are started together once and
     * removed together once, and repeated stop calls do nothing.
     */
    private boolean isScanning = false;
    
    // Scan timeout Runnable
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs only when SCAN_PERIOD passes without a match, because stopBleScan removes this
            // callback when the scan ends earlier. It ends the scan, closes the connect dialog and
            // clears both the in-memory and the stored connecting flags before redrawing the rows.
            stopBleScan();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            isConnectingInScan = false;
            MMKV.defaultMMKV().encode("isConnecting", false);
            refreshVehicleAdapters();
            ToastUtils.show("Connect failed: Device not found");
        }
    };
    
    // Bluetooth scan callback
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // The result is handled on the main thread, so isScanning and targetDeviceId are read,
            // and the connection is started, on the same thread as the timeout.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String deviceName = device.getName();
                    // The name check ignores case because both the name and the patterns are
                    // lowercased. A device that advertises no name is skipped.
                    if (deviceName != null && 
                        (deviceName.toLowerCase().contains("ultradrive") ||
                         deviceName.toLowerCase().contains("ultra drive"))) {
                        // Parse scan data and extract SN
                        String scannedSn = parseScanRecordSN(scanRecord);
                        // The advertised name only narrows the candidates; a device is accepted
                        // only when the SN decoded from its scan record equals targetDeviceId.
                        // Several nearby units with the same name are therefore told apart by SN.
                        // Results still queued after the scan stopped are dropped.
                        if (isScanning && scannedSn != null && scannedSn.equals(targetDeviceId)) {
                            // The flag is cleared first. When connectToDevice later dismisses the
                            // loading dialog, the dismiss listener then does not treat that as a
                            // cancellation and undo the attempt.
                            isConnectingInScan = false;
                            stopBleScan();
                            // SN matches, initiate connection
                            connectToDevice(device);
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with the locale from LocaleManager before the activity uses it,
        // so resources and getString calls here resolve in that language.
        super.attachBaseContext(LocaleManager.setLocale(context));
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is used; all network calls go straight through apiService.
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_my_vehicle;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // Routes the back, bind and share-code buttons in the layout to onClick.
        mBinding.setViewClick(this);

        // Set here, before onResume first runs getBoundVehicleList, which depends on it.
        apiService = MainRequestBuilder.getInstance(this).apiService();

        // Register EventBus
        EventBus.getDefault().register(this);

        // Initialize owner and sharer vehicle lists
        initVehicleLists();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister EventBus
        EventBus.getDefault().unregister(this);
        // The stored device address and rssi are removed when this page is destroyed, unless a
        // link is up (the device list shows the connected device from them).
        if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
            MMKV.defaultMMKV().remove("device");
            MMKV.defaultMMKV().remove("rssi");
        }
        // A scan still looking for the vehicle stops with the page, as its timeout would.
        if (isScanning) {
            // bluetoothAdapter is set at this point, because isScanning can only become true after
            // connectVehicle has assigned it.
            stopBleScan();
            MMKV.defaultMMKV().encode("isConnecting", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh vehicle list when returning to page
        getBoundVehicleList();
        // The response handler reads the list and adapter fields when it runs, so it fills
        // whichever lists and adapters this call leaves in place.
        initVehicleLists();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1001 and 1002 match the startActivityForResult calls in onClick. All three codes
        // trigger the same refetch, and other results are ignored.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Refresh vehicle list when device list Activity returns successfully
            getBoundVehicleList();
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            // Refresh vehicle list when share code Activity returns successfully
            getBoundVehicleList();
        } else if (requestCode == 1003 && resultCode == RESULT_OK) {
            // Refresh vehicle list on successful result for request 1003
            getBoundVehicleList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnectEvent(DviceConnectEvent event) {
        // Delivered on the main thread by the subscription mode. Both adapters are redrawn so any
        // connection-dependent row state is refreshed.
        ownerAdapter.notifyDataSetChanged();
        guestAdapter.notifyDataSetChanged();
    }

    /**
     * Initialize owner and sharer vehicle lists
     */
    private void initVehicleLists() {
        // Initialize owner vehicle list
        ownerVehicleList = new ArrayList<>();
        // Each call builds new lists and adapters and rebinds both RecyclerViews, which drops the
        // shown rows until the next getBoundVehicleList response refills them.
        ownerDeviceIdList = new ArrayList<>();
        ownerVehicleIdList = new ArrayList<>();
        mBinding.rvVehicleList.setLayoutManager(new LinearLayoutManager(this));
        ownerAdapter = new VehicleAdapter(this, ownerVehicleList, ownerDeviceIdList, ownerVehicleIdList);
        ownerAdapter.setOnItemClickListener(new VehicleAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position, String vehicleName, String deviceId) {
                // The role string passed here is saved as currentDeviceRole by connectVehicle.
                connectVehicle(position, vehicleName, deviceId, "owner");
            }

            @Override
            public void onShareClick(int position, String vehicleName, String deviceId) {
                generateShareCode(deviceId);
            }

            @Override
            public void onUnbindClick(int position, String vehicleId) {
                unbindVehicle(position, vehicleId);
            }
        });
        mBinding.rvVehicleList.setAdapter(ownerAdapter);

        // Initialize sharer vehicle list
        guestVehicleList = new ArrayList<>();
        guestDeviceIdList = new ArrayList<>();
        guestVehicleIdList = new ArrayList<>();
        mBinding.rvVisitorVehicleList.setLayoutManager(new LinearLayoutManager(this));
        guestAdapter = new VehicleAdapter(this, guestVehicleList, guestDeviceIdList, guestVehicleIdList, false);
        guestAdapter.setOnItemClickListener(new VehicleAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position, String vehicleName, String deviceId) {
                connectVehicle(position, vehicleName, deviceId, "guest");
            }

            @Override
            public void onShareClick(int position, String vehicleName, String deviceId) {
                generateShareCode(deviceId);
            }

            @Override
            public void onUnbindClick(int position, String vehicleId) {
                // A guest row becomes a combined index by adding the owner count, and
                // unbindVehicle reverses this. Example: with 2 owners, guest row 1 is passed as 3,
                // and unbindVehicle reads guestVehicleIdList.get(3 - 2).
                unbindVehicle(ownerVehicleList.size() + position, vehicleId);
            }
        });
        mBinding.rvVisitorVehicleList.setAdapter(guestAdapter);

        // Set initial state (list empty by default)
        showEmptyState();
    }
    
    /**
     * Show empty state
     */
    private void showEmptyState() {
        // Manage owner list empty state
        if (ownerVehicleList.isEmpty()) {
            // Each list and its empty-text view are toggled on their own, so one role can show
            // rows while the other shows its empty message.
            mBinding.rvVehicleList.setVisibility(android.view.View.GONE);
            mBinding.tvEmptyOwner.setVisibility(android.view.View.VISIBLE);
        } else {
            mBinding.rvVehicleList.setVisibility(android.view.View.VISIBLE);
            mBinding.tvEmptyOwner.setVisibility(android.view.View.GONE);
        }
        
        // Manage visitor list empty state
        if (guestVehicleList.isEmpty()) {
            mBinding.rvVisitorVehicleList.setVisibility(android.view.View.GONE);
            mBinding.tvEmptyGuest.setVisibility(android.view.View.VISIBLE);
        } else {
            mBinding.rvVisitorVehicleList.setVisibility(android.view.View.VISIBLE);
            mBinding.tvEmptyGuest.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Get bound vehicle list
     */
    private void getBoundVehicleList() {
        // Fetches every bound vehicle. generateShareCode and the unbind fallback call the same
        // endpoint to look up vehicleId.
        apiService.getVehicleList()
                .compose(NetWorkUtils.ioUiObservable())
                .subscribe(new BaseFlowableResponseObserver<List<JsonObject>>() {
                    @Override
                    public void onSuccess(List<JsonObject> data) {
                        // A null body leaves the current rows as they are. An empty list clears
                        // all six lists and shows both empty messages.
                        if (data != null) {
                            // Clear existing lists
                            ownerVehicleList.clear();
                            guestVehicleList.clear();
                            ownerDeviceIdList.clear();
                            guestDeviceIdList.clear();
                            ownerVehicleIdList.clear();
                            guestVehicleIdList.clear();
                            
                            // Categorize vehicles by owner and visitor
                            for (JsonObject vehicleObj : data) {
                                // vehicleName, role and deviceId are read without a has check, so
                                // each record is expected to carry all three.
                                String vehicleName = vehicleObj.get("vehicleName").getAsString();
                                String role = vehicleObj.get("role").getAsString();
                                String deviceId = vehicleObj.get("deviceId").getAsString();
                                String vehicleId = null;
                                
                                // Try to get vehicleId（if API provides）
                                if (vehicleObj.has("vehicleId")) {
                                    // vehicleId is read as an int and kept as its decimal string;
                                    // for example, 42 becomes "42". When the field is absent, null
                                    // is added so the index still lines up with the name and the
                                    // device ID.
                                    vehicleId = String.valueOf(vehicleObj.get("vehicleId").getAsInt());
                                }
                                
                                // Records with any other role are added to neither list.
                                if ("owner".equals(role)) {
                                    ownerVehicleList.add(vehicleName);
                                    ownerDeviceIdList.add(deviceId);
                                    ownerVehicleIdList.add(vehicleId);
                                } else if ("guest".equals(role)) {
                                    guestVehicleList.add(vehicleName);
                                    guestDeviceIdList.add(deviceId);
                                    guestVehicleIdList.add(vehicleId);
                                }
                            }
                            
                            // Refresh adapters
                            ownerAdapter.notifyDataSetChanged();
                            guestAdapter.notifyDataSetChanged();
                            
                            // Update empty state
                            showEmptyState();
                        }
                    }

                    @Override
                    public void onFailure(String errCode, String errMessage) {
                        // Errors that NetWorkUtils.catchError handles itself get no toast here;
                        // other errors show the server message.
                        if (!NetWorkUtils.catchError(errCode)) {
                            ToastUtils.show("Failed to get bound vehicle list: " + errMessage);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.tv_bind) {
            Intent intent = new Intent(this, DeviceListActivity.class);
            // DeviceListActivity gets an empty devName extra, and its result comes back under
            // request code 1001.
            intent.putExtra("devName", "");
            startActivityForResult(intent, 1001);
        } else if (view.getId() == R.id.tv_share_code) {
            Intent intent = new Intent(this, ShareCodeActivity.class);
            startActivityForResult(intent, 1002);
        }
    }

    /**
     * Generate share code
     * @param deviceId Device ID
     */
    private void generateShareCode(String deviceId) {
        // Show loading indicator
        LoadingDialog loadingDialog = new LoadingDialog(this, "Generating share code...", false);
        // This dialog is a local variable that shadows the field, so it does not carry the connect
        // flow's dismiss listener. Each handled outcome of both requests below dismisses it.
        loadingDialog.show();

        // Get vehicle ID from vehicle list (based on deviceId)
        apiService.getVehicleList()
                .compose(NetWorkUtils.ioUiObservable())
                .subscribe(new BaseFlowableResponseObserver<List<JsonObject>>() {
                    @Override
                    public void onSuccess(List<JsonObject> data) {
                        // vehicleId is taken from this fresh response, matched on deviceId, and
                        // not from the local lists.
                        if (data == null || data.isEmpty()) {
                            loadingDialog.dismiss();
                            ToastUtils.show("暂无绑定车辆");
                            return;
                        }
                        
                        // Find matching vehicle by deviceId
                        JsonObject targetVehicle = null;
                        // The first record whose deviceId equals the row's wins. Null records and
                        // records without deviceId are skipped.
                        for (JsonObject vehicle : data) {
                            if (vehicle != null && vehicle.has("deviceId")) {
                                String vehicleDeviceId = vehicle.get("deviceId").getAsString();
                                if (deviceId.equals(vehicleDeviceId)) {
                                    targetVehicle = vehicle;
                                    break;
                                }
                            }
                        }
                        
                        // A device ID that is not in the response, or a matching record without
                        // vehicleId, ends the flow with an error toast.
                        if (targetVehicle == null || !targetVehicle.has("vehicleId")) {
                            loadingDialog.dismiss();
                            ToastUtils.showToast("车辆ID获取失败", 1000);
                            return;
                        }
                        
                        // Get vehicle ID
                        String vehicleId = String.valueOf(targetVehicle.get("vehicleId").getAsInt());
                        
                        if (vehicleId == null || vehicleId.isEmpty()) {
                            loadingDialog.dismiss();
                            ToastUtils.showToast("车辆ID获取失败", 1000);
                            return;
                        }
                        
                        // Call generate share code API, pass vehicleId
                        JsonObject requestBody = new JsonObject();
                        // vehicleId goes into the body as a JSON string, for example
                        // {"vehicleId":"42"}, not as a number.
                        requestBody.addProperty("vehicleId", vehicleId);

                        RequestBody body = okhttp3.RequestBody.create(
                                okhttp3.MediaType.parse("application/json; charset=utf-8"),
                                requestBody.toString());

                        // This request is nested in the list callback, so it is sent only after
                        // vehicleId is known.
                        apiService.generateShareCode(body)
                                .compose(NetWorkUtils.ioUiObservable())
                                .subscribe(new BaseFlowableResponseObserver<String>() {
                                    @Override
                                    public void onSuccess(String shareCode) {
                                        loadingDialog.dismiss();
                                        // Show share code dialog
                                        ShareCodeDialog dialog = ShareCodeDialog.create(MyVehicleActivity.this)
                                                .setShareCode(shareCode)
                                                .setOnCopyClickListener(v -> {
                                                    // Copy share code
                                                    android.content.ClipboardManager clipboard =
                                                            (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                    android.content.ClipData clip =
                                                            android.content.ClipData.newPlainText("Share Code", shareCode);
                                                    // The code is put on the system clipboard as plain
                                                    // text labelled "Share Code".
                                                    clipboard.setPrimaryClip(clip);
                                                    ToastUtils.show("Share code copied");
                                                })
                                                .setOnCancelClickListener(v -> {
                                                    // Cancel operation
                                                });
                                        dialog.show();
                                    }

                                    @Override
                                    public void onFailure(String errCode, String errMessage) {
                                        loadingDialog.dismiss();
                                        if (!NetWorkUtils.catchError(errCode)) {
                                            ToastUtils.show("生成分享码失败：" + errMessage);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String errCode, String errMessage) {
                        loadingDialog.dismiss();
                        if (!NetWorkUtils.catchError(errCode)) {
                            ToastUtils.show("获取车辆列表失败：" + errMessage);
                        }
                    }
                });
    }

    /**
     * Unbind vehicle confirmation
     * @param position Position in the list
     * @param vehicleId Vehicle ID
     */
    private void unbindVehicle(int position, String vehicleId) {
        // Show confirmation dialog
        CustomDialog dialog = CustomDialog.create(this)
                .setTitle(getString(R.string.text_unbind_confirmation))
                .setMessage(getString(R.string.text_unbind_message))
                .setConfirmText(getString(R.string.text_confirm))
                .setCancelText(getString(R.string.text_cancel))
                .setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // User confirmed unbind, execute logic

                        // Show loading dialog
                        LoadingDialog loadingDialog = new LoadingDialog(MyVehicleActivity.this,
                                getString(R.string.text_unbinding_vehicle), false);
                        // A local dialog; it is handed to performUnbind, which dismisses it when
                        // the unbind request returns.
                        loadingDialog.show();

                        // Get vehicleId（if already provided）
                        String targetVehicleId = null;
                        // position is the combined index from the row listeners: owner rows keep
                        // their index, and guest rows arrive offset by the owner count. Example:
                        // with 2 owners, position 3 maps to guest index 1.
                        boolean isOwnerList = position < ownerVehicleList.size();
                        if (isOwnerList) {
                            targetVehicleId = ownerVehicleIdList.get(position);
                        } else {
                            int guestIndex = position - ownerVehicleList.size();
                            // An index past the end of the guest list leaves targetVehicleId null,
                            // which falls through to the lookup below.
                            if (guestIndex < guestVehicleList.size()) {
                                targetVehicleId = guestVehicleIdList.get(guestIndex);
                            }
                        }

                        // A null ID, from a record without vehicleId or an index out of range,
                        // triggers a fresh list request and a search by position.
                        if (targetVehicleId == null) {
                            // 没有vehicleId时，从车辆列表中查找
                            apiService.getVehicleList()
                                    .compose(NetWorkUtils.ioUiObservable())
                                    .subscribe(new BaseFlowableResponseObserver<List<JsonObject>>() {
                                        @Override
                                        public void onSuccess(List<JsonObject> data) {
                                            if (data == null || data.isEmpty()) {
                                                loadingDialog.dismiss();
                                                ToastUtils.show("No bound vehicles");
                                                return;
                                            }
                                            
                                            // Find target vehicle
                                            JsonObject targetVehicle = null;
                                            // Rebuilds the combined index over the response.
                                            // Owners are counted in order until their count
                                            // reaches the position; guests are counted only once
                                            // the position is at or past the owners seen so far.
                                            // Example with records owner, owner, guest, guest and
                                            // position 3: the owners raise ownerCount to 2, the
                                            // first guest compares 0 with 1 and raises guestCount
                                            // to 1, and the second guest compares 1 with 1 and is
                                            // chosen.
                                            int targetPosition = position;
                                            int ownerCount = 0;
                                            int guestCount = 0;
                                            
                                            for (JsonObject vehicle : data) {
                                                // Records without vehicleName are skipped and not
                                                // counted, which shifts the positions of later
                                                // records.
                                                if (vehicle == null || !vehicle.has("vehicleName")) continue;
                                                
                                                String vehicleName = vehicle.get("vehicleName").getAsString();
                                                String role = vehicle.get("role").getAsString();
                                                
                                                if ("owner".equals(role)) {
                                                    if (ownerCount == targetPosition) {
                                                        targetVehicle = vehicle;
                                                        break;
                                                    }
                                                    ownerCount++;
                                                } else if ("guest".equals(role)) {
                                                    if (targetPosition >= ownerCount) {
                                                        if (guestCount == targetPosition - ownerCount) {
                                                            targetVehicle = vehicle;
                                                            break;
                                                        }
                                                        guestCount++;
                                                    }
                                                }
                                            }
                                            
                                            // Only a found record that has vehicleId goes on to
                                            // performUnbind. The return keeps the failure toast
                                            // below from also running.
                                            if (targetVehicle != null && targetVehicle.has("vehicleId")) {
                                                // Get vehicle ID
                                                String vehicleId = String.valueOf(targetVehicle.get("vehicleId").getAsInt());
                                                
                                                if (vehicleId != null && !vehicleId.isEmpty()) {
                                                    performUnbind(loadingDialog, vehicleId);
                                                    return;
                                                }
                                            }
                                            
                                            loadingDialog.dismiss();
                                            ToastUtils.showToast("Failed to get vehicle ID", 1000);
                                        }

                                        @Override
                                        public void onFailure(String errCode, String errMessage) {
                                            loadingDialog.dismiss();
                                            if (!NetWorkUtils.catchError(errCode)) {
                                                ToastUtils.show("Failed to get vehicle list: " + errMessage);
                                            }
                                        }
                                    });
                            // The return stops the direct unbind below from running with a null
                            // ID; the lookup callback finishes the flow instead.
                            return;
                        }

                        // 已有vehicleId，直接解绑
                        performUnbind(loadingDialog, targetVehicleId);
                    }
                });
        // Nothing is sent until the confirm button's listener runs.
        dialog.show();
    }
    
    /**
     * 执行解绑操作
     */
    private void performUnbind(LoadingDialog loadingDialog, String vehicleId) {
        // Call unbind interface, pass vehicleId in body
        JsonObject requestBody = new JsonObject();
        // Same JSON shape as the share-code request, with vehicleId as a string.
        requestBody.addProperty("vehicleId", vehicleId);

        RequestBody body = okhttp3.RequestBody.create(
                okhttp3.MediaType.parse("application/json; charset=utf-8"),
                requestBody.toString());

        apiService.unbindVehicle(body)
                .compose(NetWorkUtils.ioUiObservable())
                .subscribe(new BaseFlowableResponseObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        loadingDialog.dismiss();
                        // A false result shows a failure toast and does not refetch the list.
                        if (success) {
                            // Unbind succeeded, refresh vehicle list
                            ToastUtils.show("Vehicle unbound successfully");
                            // Stored before disconnectAndClose is called, so the flag is already
                            // set during the disconnect.
                            MMKV.defaultMMKV().encode("isUnbinding",true);
                            // The current link is closed after any successful unbind, whichever
                            // vehicle was removed.
                            BleDeviceConnectUtil.getInstance().disconnectAndClose();
                            // Refetching makes the removed vehicle drop out of the rows.
                            getBoundVehicleList();
                        } else {
                            ToastUtils.show("Vehicle unbind failed");
                        }
                    }

                    @Override
                    public void onFailure(String errCode, String errMessage) {
                        loadingDialog.dismiss();
                        if (!NetWorkUtils.catchError(errCode)) {
                            ToastUtils.show("Unbind failed: " + errMessage);
                        }
                    }
                });
    }

    /**
     * 刷新车辆列表适配器（包括owner和visitor）
     */
    private void refreshVehicleAdapters() {
        // Used by the failure and cancellation paths of the connect flow to redraw the rows after
        // isConnecting changes.
        if (ownerAdapter != null) {
            ownerAdapter.notifyDataSetChanged();
        }
        if (guestAdapter != null) {
            guestAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Connect to vehicle
     * @param position Position
     * @param vehicleName Vehicle name (used as target device name)
     * @param deviceId Device ID (SN)
     * @param role Vehicle role (owner/guest)
     */
    private void connectVehicle(int position, String vehicleName, String deviceId, String role) {

        // A tap is ignored only when the stored deviceSn equals this row's device ID and
        // BleDeviceConnectUtil reports a live link. Tapping a different row starts a new scan even
        // while a device is connected.
        String connectedSn = MMKV.defaultMMKV().decodeString("deviceSn", "");
        boolean devConnectState = BleDeviceConnectUtil.getInstance().getDevConnectState();

        if (!TextUtils.isEmpty(connectedSn) && connectedSn.equals(deviceId) && devConnectState) {
             ToastUtils.show("Already connected to this device");
             return;
        }

        // Show loading dialog
        loadingDialog = new LoadingDialog(MyVehicleActivity.this, "Connecting device...", false);
        loadingDialog.show();
        // Closing the dialog while the flag is still set counts as a user cancellation: the scan
        // stops, the stored flag is cleared, the rows are redrawn and a cancel toast appears.
        loadingDialog.setOnDismissListener(dialog -> {
            if (isConnectingInScan) {
                isConnectingInScan = false;
                stopBleScan();
                MMKV.defaultMMKV().encode("isConnecting", false);
                refreshVehicleAdapters();
                ToastUtils.show(getString(R.string.text_connect_canceled));
            }
        });

        // Set after the dismiss listener is attached and before any check that can fail. Each
        // failure path below resets both this flag and the stored isConnecting flag.
        isConnectingInScan = true;
        MMKV.defaultMMKV().encode("isConnecting", true);
        ownerAdapter.notifyDataSetChanged();
        guestAdapter.notifyDataSetChanged();
        // role is "owner" or "guest", as passed by the row listeners.
        MMKV.defaultMMKV().encode("currentDeviceRole", role); // Save current device role

        // Save vehicle info
        this.targetDeviceName = vehicleName;
        // Kept in memory for the scan filter, and also stored in MMKV as targetVehicleName and
        // targetDeviceId.
        this.targetDeviceId = deviceId;
        MMKV.defaultMMKV().encode("targetVehicleName", vehicleName);
        MMKV.defaultMMKV().encode("targetDeviceId", deviceId);
        
        // Initialize Bluetooth
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Assigned again on each attempt; startBleScan and stopBleScan rely on it being set.
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Check if Bluetooth is enabled
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            ToastUtils.show("Please turn on Bluetooth");
            loadingDialog.dismiss();
            isConnectingInScan = false;
            MMKV.defaultMMKV().encode("isConnecting", false);
            refreshVehicleAdapters();
            return;
        }
        
        // Check permissions
        List<String> permissionsNeeded = new ArrayList<>();
        // Fine location is checked on every Android version. On Android 12 (API 31) and later, the
        // two Bluetooth runtime permissions are checked too.
        if (!RxPermissionUtils.getInstance().checkSelfPermission(MyVehicleActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!RxPermissionUtils.getInstance().checkSelfPermission(MyVehicleActivity.this, Manifest.permission.BLUETOOTH_CONNECT)) {
                permissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (!RxPermissionUtils.getInstance().checkSelfPermission(MyVehicleActivity.this, Manifest.permission.BLUETOOTH_SCAN)) {
                permissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN);
            }
        }
        
        // When any permission is missing, the scan starts only from the permission callback's
        // accept, and this method returns without scanning.
        if (!permissionsNeeded.isEmpty()) {
            String manufacturer = Build.MANUFACTURER; // Huawei, Xiaomi, Samsung, etc.
            String countryCode = CountryUtil.getCountryCode();
            // The permission request and the explanation dialog are attached to the top activity
            // of ActivityStack, not necessarily this one.
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            // Only when the country code is CN and the manufacturer is Huawei, both compared
            // ignoring case, an explanation dialog comes before the system request. Confirming it
            // makes the same request as the else branch.
            if (countryCode.equalsIgnoreCase("CN") && manufacturer.equalsIgnoreCase("huawei")) {
                CustomDialog dialog = CustomDialog.create(topActivity)
                        .setMessage(getString(R.string.text_permission_location_ble))
                        .setConfirmText(getString(R.string.text_confirm))
                        .setCancelText(getString(R.string.text_cancel))
                        .setCancelClickListener(v -> {// cancel button click
                            // Cancelling resets the same state as a refused permission, but shows
                            // no toast.
                            loadingDialog.dismiss();
                            isConnectingInScan = false;
                            MMKV.defaultMMKV().encode("isConnecting", false);
                            refreshVehicleAdapters();
                        })
                        .setConfirmClickListener(v -> { // confirm button click
                            // Request permissions
                            RxPermissionUtils.getInstance().applyBoll(topActivity, new RxPermissionUtils.PermissionCallBack() {
                                @Override
                                public void accept() throws SecurityException {
                                    // startBleScan needs bluetoothAdapter, which was assigned
                                    // above before this callback can run.
                                    startBleScan();
                                }

                                @Override
                                public void refused() {
                                    loadingDialog.dismiss();
                                    isConnectingInScan = false;
                                    MMKV.defaultMMKV().encode("isConnecting", false);
                                    refreshVehicleAdapters();
                                    ToastUtils.show("Permission denied, cannot connect to device");
                                }
                            }, permissionsNeeded.toArray(new String[permissionsNeeded.size()]));
                        });
                dialog.show();
            }else{
                RxPermissionUtils.getInstance().applyBoll(topActivity, new RxPermissionUtils.PermissionCallBack() {
                    @Override
                    public void accept() throws SecurityException {
                        startBleScan();
                    }

                    @Override
                    public void refused() {
                        loadingDialog.dismiss();
                        isConnectingInScan = false;
                        MMKV.defaultMMKV().encode("isConnecting", false);
                        refreshVehicleAdapters();
                        ToastUtils.show("Permission denied, cannot connect to device");
                    }
                }, permissionsNeeded.toArray(new String[permissionsNeeded.size()]));
            }
            return;
        }
        
        // Start scanning
        startBleScan();
    }

    /**
     * Start Bluetooth scan
     */
    private void startBleScan() {
        // A second call while a scan is running does nothing, so the timeout is never posted
        // twice.
        if (!isScanning) {
            // Set together with posting the timeout and starting the scan. stopBleScan clears it
            // and undoes both, which keeps the three in step.
            isScanning = true;
            // Set scan timeout
            scanHandler.postDelayed(scanRunnable, SCAN_PERIOD);
            // Start scan
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }
    
    /**
     * Stop Bluetooth scan
     */
    private void stopBleScan() {
        // Calls made when no scan is running return at once. This covers the second stop after a
        // match and a cancel after the timeout.
        if (isScanning) {
            isScanning = false;
            // Remove scan timeout callback
            scanHandler.removeCallbacks(scanRunnable);
            // Stop scan
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }
    
    /**
     * Parse SN from scan record data
     * @param scanRecord Scan record data
     * @return Parsed SN string, returns null if parsing fails
     */
    private String parseScanRecordSN(byte[] scanRecord) {
        // Eight bytes are copied from offset 30, so the record must be at least 38 bytes long. A
        // shorter or missing record yields null and the device is skipped.
        if (scanRecord == null || scanRecord.length < 38) {
            return null;
        }
        
        // SN starts at byte 30, occupies 8 bytes, and concatenates into hex strings
        byte[] snBytes = new byte[8];
        System.arraycopy(scanRecord, 30, snBytes, 0, 8);
        
        // Convert 8-byte array to hex string
        String hexSN = bytesToHex(snBytes);
        
        // Convert hex string to decimal string
        try {
            // BigInteger is given no sign, so the hex is read as an unsigned 64-bit value.
            // Example: bytes 00 00 00 00 00 00 01 00 give hex 0000000000000100, which is 256; it
            // is formatted as 00000000000000256 and returned as PH100000000000000256. %017d only
            // pads, so values longer than 17 digits keep all their digits, up to 20.
            java.math.BigInteger decimalSN = new java.math.BigInteger(hexSN, 16);
            // Pad to 17 digits (add leading zeros if less than 17 digits)
            String snStr = String.format("%017d", decimalSN);
            // Concatenate with "PH1"
            return "PH1" + snStr;
        } catch (NumberFormatException e) {
            return null;
        }
    }
    
    /**
     * Convert byte array to hex string
     * @param bytes byte array
     * @return hex string
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            // %02X prints a negative byte as its unsigned value, so (byte) -1 becomes FF. Each
            // byte therefore adds exactly two uppercase digits, giving 16 characters for the SN.
            String hex = String.format("%02X", b);
            hexString.append(hex);
        }
        return hexString.toString();
    }
    
    /**
     * Connect device
     * @param device Bluetooth device object
     */
    private void connectToDevice(BluetoothDevice device) {
        // Every result, success or failure, dismisses the connect dialog. isConnectingInScan was
        // already cleared at the match, so this dismissal skips the cancel branch.
        BleDeviceConnectUtil.getInstance().connect(this, device, new BleDeviceConnectUtil.OnConnectListener() {
            @Override
            public void onconnet(boolean isConnected, int states) {
                // Dismiss loading dialog
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                
                // The stored connecting flag is cleared on either outcome.
                MMKV.defaultMMKV().encode("isConnecting", false);
                // Success needs both isConnected and the BLUETOOTH_CONNECT_SUCCEED state; anything
                // else is handled as a failure.
                if (isConnected && states == BleDeviceConnectUtil.BLUETOOTH_CONNECT_SUCCEED) {
                    // Stop scan
                    stopBleScan();

                    // Connection succeeded, save device name and address
                    MMKV.defaultMMKV().encode("connected_dev", device.getName());
                    // onDestroy keeps this device key only while a link is up.
                    MMKV.defaultMMKV().encode("device", device.getAddress());
                    // connectVehicle compares deviceSn with a row's device ID to recognise a
                    // device that is already connected.
                    MMKV.defaultMMKV().encode("deviceSn", targetDeviceId);

                    // After successful connection, exit current page
                    finish();
                } else {
                    // Removing deviceSn after a failure keeps the stored SN from naming the device
                    // that just failed to connect.
                    MMKV.defaultMMKV().remove("deviceSn");
                    refreshVehicleAdapters();
                }
            }
        }, (byte) 1);
    }
}
