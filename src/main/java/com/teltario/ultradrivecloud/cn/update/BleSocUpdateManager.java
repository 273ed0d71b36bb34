package com.teltario.ultradrivecloud.cn.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.calvemex.common.base.activity.ActivityStack;
import com.calvemex.common.base.net.response.observer.BaseFlowableResponseObserver;
import com.calvemex.common.base.net.rx.NetWorkUtils;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.event.BleSocUpdateStateEvent;
import com.teltario.ultradrivecloud.cn.event.DviceConnectEvent;
import com.teltario.ultradrivecloud.cn.event.DviceDataEvent;
import com.teltario.ultradrivecloud.cn.net.MainApiService;
import com.teltario.ultradrivecloud.cn.net.MainRequestBuilder;
import com.teltario.ultradrivecloud.cn.net.response.OtaResponse;
import com.teltario.ultradrivecloud.cn.ui.BleDeviceConnectUtil;
import com.teltario.ultradrivecloud.cn.ui.BleSocUpdateActivity;
import com.teltario.ultradrivecloud.cn.util.NetUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BleSocUpdateManager {
    private static final String TAG = "BleSocUpdateManager";
    private static final long READ_DELAY_MS = 2_000L;
    private static final long VERSION_READ_TIMEOUT_MS = 4_000L;

    public static final String KEY_UPDATE_FLOW_ACTIVE = "ble_soc_update_flow_active";
    public static final String KEY_STATE_DEVICE_ADDRESS = "ble_soc_update_device_address";
    public static final String KEY_STATE_FIRMWARE_VERSION = "ble_soc_update_firmware_version";
    public static final String KEY_STATE_UPDATE_URL = "ble_soc_update_file_url";
    public static final String KEY_STATE_CHECKING = "ble_soc_update_checking";
    public static final String KEY_STATE_NEED_UPDATE = "ble_soc_update_need_update";
    public static final String KEY_STATE_FORCE_UPDATE = "ble_soc_update_force_update";
    public static final String KEY_STATE_CHECK_FAILED = "ble_soc_update_check_failed";

    private static volatile BleSocUpdateManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable delayedVersionReadRunnable = new Runnable() {
        @Override
        public void run() {
            if (BleDeviceConnectUtil.getInstance().getDevConnectState()) {
                BleDeviceConnectUtil.getInstance().readDeviceInfo();
            } else {
                updateStoredState(getCurrentDeviceAddress(), getCurrentFirmwareVersion(), "", false, false, false, false);
            }
        }
    };
    private final Runnable versionReadTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
                updateStoredState(getCurrentDeviceAddress(), getCurrentFirmwareVersion(), "", false, false, false, false);
                return;
            }
            String address = BleDeviceConnectUtil.getInstance().getAddress();
            if (TextUtils.isEmpty(address) || !isChecking()) {
                return;
            }
            updateStoredState(address, getCurrentFirmwareVersion(), "", false, false, false, true);
        }
    };

    private MainApiService apiService;
    private Context appContext;
    private boolean registered;
    private String lastHandledVersionKey;
    private String inFlightVersionKey;
    private long checkCycleId;
    private boolean forceLaunchPending;

    public static BleSocUpdateManager getInstance() {
        if (instance == null) {
            synchronized (BleSocUpdateManager.class) {
                if (instance == null) {
                    instance = new BleSocUpdateManager();
                }
            }
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance().start(context);
    }

    private void start(Context context) {
        if (registered) {
            return;
        }
        appContext = context.getApplicationContext();
        apiService = MainRequestBuilder.getInstance(appContext).apiService();
        EventBus.getDefault().register(this);
        registered = true;
        setUpdateFlowActive(false);
    }

    public void requestConnectedDeviceCheckNow() {
        checkCycleId++;
        lastHandledVersionKey = null;
        scheduleConnectedDeviceVersionRead();
    }

    public static void setUpdateFlowActive(boolean active) {
        MMKV.defaultMMKV().encode(KEY_UPDATE_FLOW_ACTIVE, active);
    }

    public static boolean isUpdateFlowActive() {
        return MMKV.defaultMMKV().decodeBool(KEY_UPDATE_FLOW_ACTIVE, false);
    }

    public static boolean isChecking() {
        return MMKV.defaultMMKV().decodeBool(KEY_STATE_CHECKING, false);
    }

    public static boolean needUpdate() {
        return MMKV.defaultMMKV().decodeBool(KEY_STATE_NEED_UPDATE, false);
    }

    public static boolean forceUpdate() {
        return MMKV.defaultMMKV().decodeBool(KEY_STATE_FORCE_UPDATE, false);
    }

    public static boolean checkFailed() {
        return MMKV.defaultMMKV().decodeBool(KEY_STATE_CHECK_FAILED, false);
    }

    public static String getCurrentDeviceAddress() {
        return MMKV.defaultMMKV().decodeString(KEY_STATE_DEVICE_ADDRESS, "");
    }

    public static String getCurrentFirmwareVersion() {
        return MMKV.defaultMMKV().decodeString(KEY_STATE_FIRMWARE_VERSION, "");
    }

    public static String getUpdateFileUrl() {
        return MMKV.defaultMMKV().decodeString(KEY_STATE_UPDATE_URL, "");
    }

    public static void markUpdateCompleted() {
        updateState(getCurrentDeviceAddress(), getCurrentFirmwareVersion(), "", false, false, false, false);
    }

    public static BleSocUpdateStateEvent buildCurrentStateEvent() {
        return new BleSocUpdateStateEvent(
                getCurrentDeviceAddress(),
                getCurrentFirmwareVersion(),
                getUpdateFileUrl(),
                isChecking(),
                needUpdate(),
                forceUpdate(),
                checkFailed()
        );
    }

    private static void updateState(
            String deviceAddress,
            String firmwareVersion,
            String updateFileUrl,
            boolean checking,
            boolean needUpdate,
            boolean forceUpdate,
            boolean checkFailed
    ) {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.encode(KEY_STATE_DEVICE_ADDRESS, deviceAddress);
        mmkv.encode(KEY_STATE_FIRMWARE_VERSION, firmwareVersion);
        mmkv.encode(KEY_STATE_UPDATE_URL, updateFileUrl);
        mmkv.encode(KEY_STATE_CHECKING, checking);
        mmkv.encode(KEY_STATE_NEED_UPDATE, needUpdate);
        mmkv.encode(KEY_STATE_FORCE_UPDATE, forceUpdate);
        mmkv.encode(KEY_STATE_CHECK_FAILED, checkFailed);
        EventBus.getDefault().post(buildCurrentStateEvent());
    }

    private void updateStoredState(
            String deviceAddress,
            String firmwareVersion,
            String updateFileUrl,
            boolean checking,
            boolean needUpdate,
            boolean forceUpdate,
            boolean checkFailed
    ) {
        updateState(deviceAddress, firmwareVersion, updateFileUrl, checking, needUpdate, forceUpdate, checkFailed);
    }

    private void scheduleConnectedDeviceVersionRead() {
        updateStoredState(BleDeviceConnectUtil.getInstance().getAddress(), "", "", true, false, false, false);
        mainHandler.removeCallbacks(delayedVersionReadRunnable);
        mainHandler.removeCallbacks(versionReadTimeoutRunnable);
        mainHandler.postDelayed(delayedVersionReadRunnable, READ_DELAY_MS);
        mainHandler.postDelayed(versionReadTimeoutRunnable, READ_DELAY_MS + VERSION_READ_TIMEOUT_MS);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnectEvent(DviceConnectEvent event) {
        if (!event.connected) {
            mainHandler.removeCallbacks(delayedVersionReadRunnable);
            mainHandler.removeCallbacks(versionReadTimeoutRunnable);
            if (TextUtils.equals(event.address, getCurrentDeviceAddress())) {
                updateStoredState(event.address, getCurrentFirmwareVersion(), getUpdateFileUrl(), false, needUpdate(), forceUpdate(), false);
            }
            return;
        }
        checkCycleId++;
        lastHandledVersionKey = null;
        scheduleConnectedDeviceVersionRead();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDataEvent(DviceDataEvent event) {
        // 12 is the firmware version data type
        if (event.type != 12) {
            return;
        }
        mainHandler.removeCallbacks(versionReadTimeoutRunnable);
        if (event.data == null || event.data.length == 0) {
            String address = BleDeviceConnectUtil.getInstance().getAddress();
            if (!TextUtils.isEmpty(address)) {
                requestBleSocUpdate(address, "0.0.0", VersionParts.zero());
            }
            return;
        }

        String address = BleDeviceConnectUtil.getInstance().getAddress();
        if (TextUtils.isEmpty(address)) {
            return;
        }

        String rawVersion = sanitizeFirmwareVersion(new String(event.data));
        VersionParts versionParts = parseVersion(rawVersion);
        if (versionParts == null) {
            requestBleSocUpdate(address, "0.0.0", VersionParts.zero());
            return;
        }

        String versionKey = checkCycleId + "|" + address + "|" + versionParts.normalizedVersion;
        if (TextUtils.equals(versionKey, lastHandledVersionKey) || TextUtils.equals(versionKey, inFlightVersionKey)) {
            return;
        }
        lastHandledVersionKey = versionKey;
        inFlightVersionKey = versionKey;
        updateStoredState(address, rawVersion, "", true, false, false, false);
        requestBleSocUpdate(address, rawVersion, versionParts);
    }

    private void requestBleSocUpdate(String deviceAddress, String rawVersion, VersionParts versionParts) {
        mainHandler.removeCallbacks(versionReadTimeoutRunnable);
        JsonObject body = new JsonObject();
        body.addProperty("platformCode", versionParts.platformCode);
        body.addProperty("majorVersion", versionParts.majorVersion);
        body.addProperty("minorVersion", versionParts.minorVersion);
        apiService.checkBleUpdate(NetUtils.genRequestBody(body))
                .compose(NetWorkUtils.ioUiObservable())
                .subscribe(new BaseFlowableResponseObserver<OtaResponse>() {
                    @Override
                    public void onSuccess(OtaResponse response) {
                        inFlightVersionKey = null;
                        boolean needUpdate = response != null && response.needUpdate;
                        boolean forceUpdate = response != null && response.forceUpdate;
                        String updateFileUrl = response == null || TextUtils.isEmpty(response.updateFileUrl)
                                ? ""
                                : response.updateFileUrl;
                        updateStoredState(deviceAddress, rawVersion, updateFileUrl, false, needUpdate, forceUpdate, false);
                        maybeLaunchForcedUpdateFlow(deviceAddress, rawVersion, updateFileUrl, needUpdate, forceUpdate);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        inFlightVersionKey = null;
                        updateStoredState(deviceAddress, rawVersion, "", false, false, false, true);
                    }
                });
    }

    private void maybeLaunchForcedUpdateFlow(
            String deviceAddress,
            String rawVersion,
            String updateFileUrl,
            boolean needUpdate,
            boolean forceUpdate
    ) {
        if (!needUpdate || !forceUpdate || TextUtils.isEmpty(updateFileUrl)) {
            return;
        }
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity == null || activity.isFinishing() || activity instanceof BleSocUpdateActivity) {
            return;
        }
        if (isUpdateFlowActive()) {
            return;
        }
        if (forceLaunchPending) {
            return;
        }
        forceLaunchPending = true;
        activity.startActivity(BleSocUpdateActivity.createForceUpdateIntent(activity, deviceAddress, rawVersion, updateFileUrl));
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                forceLaunchPending = false;
            }
        }, 1_200L);
    }

    private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)");
    private static final Pattern VERSION_NUMBER_PATTERN = Pattern.compile("(\\d+)");

    private VersionParts parseVersion(String rawVersion) {
        if (TextUtils.isEmpty(rawVersion)) {
            return null;
        }
        Matcher matcher = VERSION_PATTERN.matcher(rawVersion);
        try {
            if (matcher.find()) {
                int platformCode = Integer.parseInt(matcher.group(1));
                int majorVersion = Integer.parseInt(matcher.group(2));
                int minorVersion = Integer.parseInt(matcher.group(3));
                return new VersionParts(
                        platformCode,
                        majorVersion,
                        minorVersion,
                        platformCode + "." + majorVersion + "." + minorVersion
                );
            }

            Matcher numberMatcher = VERSION_NUMBER_PATTERN.matcher(rawVersion);
            int[] numbers = new int[3];
            int index = 0;
            while (numberMatcher.find() && index < numbers.length) {
                numbers[index] = Integer.parseInt(numberMatcher.group(1));
                index++;
            }
            if (index < numbers.length) {
                return null;
            }
            return new VersionParts(
                    numbers[0],
                    numbers[1],
                    numbers[2],
                    numbers[0] + "." + numbers[1] + "." + numbers[2]
            );
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private String sanitizeFirmwareVersion(String rawVersion) {
        if (TextUtils.isEmpty(rawVersion)) {
            return "";
        }
        return rawVersion
                .replace("\u0000", "")
                .replaceAll("(?i)^\\s*VER\\s*:\\s*", "")
                .replaceAll("[\\r\\n\\t]", "")
                .trim();
    }

    private static String shorten(String value, int maxLength) {
        if (TextUtils.isEmpty(value) || value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, maxLength) + "...";
    }

    private static String toHexPreview(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        int printLength = Math.min(data.length, 24);
        StringBuilder builder = new StringBuilder(printLength * 2);
        for (int index = 0; index < printLength; index++) {
            builder.append(String.format("%02X", data[index]));
        }
        if (data.length > printLength) {
            builder.append("...");
        }
        return builder.toString();
    }

    private static final class VersionParts {
        final int platformCode;
        final int majorVersion;
        final int minorVersion;
        final String normalizedVersion;

        VersionParts(int platformCode, int majorVersion, int minorVersion, String normalizedVersion) {
            this.platformCode = platformCode;
            this.majorVersion = majorVersion;
            this.minorVersion = minorVersion;
            this.normalizedVersion = normalizedVersion;
        }

        static VersionParts zero() {
            return new VersionParts(0, 0, 0, "0.0.0");
        }
    }
}
