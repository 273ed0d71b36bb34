/*
 * Runs the settings screen for a Bluetooth-connected device and drives its firmware (OTA) update.
 * Device replies arrive as EventBus events, and the screen caches them in MMKV: the unit setting,
 * the identity and version fields, and the OTA handshake bytes. A firmware image comes either from
 * a server download (loadFile) or from a local .bin file (handleSelectedLocalFirmware). Either way
 * it is handed to startOTA with a 5 s start timeout. The device's 0x74 reply starts
 * OtaSendRunnable on its own thread, which streams numbered packets and then arms a 5 s end
 * timeout. A 0x77 reply finishes the update and a 0x7F reply fails it. The send thread, the
 * download thread, the two timeout runnables on the main-thread handler and the flags
 * mOtaCancelled and mOtaActive are shared state; cancelOTA, errorRemind and onDestroy each tear
 * them down.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.calvemex.common.base.activity.ActivityStack;
import com.calvemex.common.base.activity.BaseActivity;
import com.calvemex.library.utils.AppUtils;
import com.calvemex.library.utils.ToastUtils;
import com.calvemex.widget.view.LoadingDialog;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.App;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.databinding.ActivitySettingBinding;
import com.teltario.ultradrivecloud.cn.event.BleSocUpdateStateEvent;
import com.teltario.ultradrivecloud.cn.event.DviceConnectEvent;
import com.teltario.ultradrivecloud.cn.event.DviceDataEvent;
import com.teltario.ultradrivecloud.cn.event.OtaProgressEvent;
import com.teltario.ultradrivecloud.cn.event.OtaStartRejectedEvent;
import com.teltario.ultradrivecloud.cn.mvp.contract.UserInfoContract;
import com.teltario.ultradrivecloud.cn.mvp.presenter.UserInfoPresenter;
import com.teltario.ultradrivecloud.cn.net.response.LoginResponse;
import com.teltario.ultradrivecloud.cn.net.response.OtaResponse;
import com.teltario.ultradrivecloud.cn.oad.OADUtils;
import com.teltario.ultradrivecloud.cn.update.BleSocUpdateManager;
import com.teltario.ultradrivecloud.cn.update.HProgressDialogUtils;
import com.teltario.ultradrivecloud.cn.util.AppearanceManager;
import com.teltario.ultradrivecloud.cn.util.BluetoothDataRecorder;
import com.teltario.ultradrivecloud.cn.util.CountryUtil;
import com.teltario.ultradrivecloud.cn.util.FileUtil;
import com.teltario.ultradrivecloud.cn.util.LocaleManager;
import com.teltario.ultradrivecloud.cn.util.OTALogger;
import com.teltario.ultradrivecloud.cn.util.SystemUtil;
import com.teltario.ultradrivecloud.cn.util.TimeUtils;
import com.teltario.ultradrivecloud.cn.widget.CustomDialog;
import com.teltario.ultradrivecloud.cn.widget.SuccessRemindDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view for UserInfoPresenter, whose answers come back through getUserInfo, unregist,
 * checkOTA and onBleUpdateCheckResult, and as the click handler for every row bound through
 * setViewClick.
 */
public class SettingActivity extends BaseActivity<UserInfoPresenter, ActivitySettingBinding> implements View.OnClickListener, UserInfoContract.View {

    /**
     * Only results carrying this code are treated as a picked firmware file in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_FIRMWARE = 2001;

    /**
     * Filled by the checkOTA callback. Its needUpdate flag shows the version red dot and decides
     * whether tapping the version row offers a server update; it stays null until the presenter
     * answers.
     */
    private OtaResponse mOtaResponse;

    /**
     * Holds the last answer passed to onBleUpdateCheckResult.
     */
    private OtaResponse mBleOtaResponse;
    /**
     * Set when a firmware check is requested before the device's software version is known, so
     * that a device-info read is triggered first.
     */
    private boolean mPendingBleUpdateCheck = false;
    /**
     * 1 means metric and 0 means imperial, as updateUnitUI reads it. It mirrors the lowest bit of
     * byte 15 of the last settings packet.
     */
    private int mUnit;
    /**
     * Last settings packet from the device (event type 5). The unit buttons edit byte 15 of this
     * same array in place and send the whole packet back, so a unit change needs a settings reply
     * to have arrived first.
     */
    private byte[] mData;
    /**
     * Kept with otaThread so that stop() can end the send loop; interrupting the thread alone
     * would not, because the loop never checks for interruption.
     */
    private OtaSendRunnable otaSendRunnable;
    /**
     * Set to 20 each time a server download is started.
     */
    private int ms;
    /**
     * Firmware file being flashed. OtaSendRunnable reads it when constructed and the retry in
     * errorRemind reads it again, so it must be assigned before the 0x74 reply arrives; it is
     * deleted after a 0x77 success.
     */
    private File mOTAFile;
    /**
     * Volatile because the download thread polls it between reads, while cancelOTA and onDestroy
     * set it on the main thread.
     */
    private volatile boolean mOtaCancelled = false;

    /**
     * True from the 0x74 reply until completion, error or cancel. A disconnect only cancels the
     * OTA while this is set.
     */
    private volatile boolean mOtaActive = false;

    /**
     * The four identity fields come from the type 6 reply as 6, 2, 2 and 2 bytes, turned into
     * strings with the platform default charset, and are mirrored into MMKV under pid,
     * hardwareVersion, softwareVersion and calibrationVersion.
     */
    private String mDevicePid;
    private String mDeviceHardwareVersion;
    private String mDeviceSoftwareVersion;
    private String mDeviceCalibrationVersion;

    private DownloadManager mDownloadManager;
    /**
     * Volatile because the thread clears this field in its own finally block while the main thread
     * may interrupt it.
     */
    private volatile Thread mDownloadThread;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resources load, so the whole screen resolves strings
        // in the language LocaleManager has saved.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public UserInfoPresenter createPresenter() {
        // The activity is passed both as context and as the contract view that receives results.
        return new UserInfoPresenter(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From API 33 a receiver registered at runtime must declare whether it is exported; the
        // download-complete broadcast is sent by the system's download service from outside the
        // app, so it is registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        // Asks a connected device for its identity again on every resume; the reply arrives as a
        // type 6 DviceDataEvent and refreshes the version label and the cached fields.
        if (BleDeviceConnectUtil.getInstance().getDevConnectState()) {
            BleDeviceConnectUtil.getInstance().readDeviceInfo();
        }
        // Rebuilds the BLE SoC update red dot from the manager's current state, so the row matches
        // it whenever the screen comes back to the front.
        renderBleSocUpdateEntry(BleSocUpdateManager.buildCurrentStateEvent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume, so the receiver is only active while the screen is
        // in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initViews.
        EventBus.getDefault().unregister(this);
        // A download, transfer or timeout still pending ends with the screen.
        mOtaCancelled = true;
        if (mDownloadThread != null) mDownloadThread.interrupt();
        // stop() clears the send loop's flag, which the loop checks before every packet; the
        // interrupt is sent as well.
        if (otaThread != null) {
            otaSendRunnable.stop();
            otaThread.interrupt();
        }
        // Both timeouts are cleared so that neither can open a failure dialog on the destroyed
        // activity.
        handler.removeCallbacks(mTimeOutRunnable);
        handler.removeCallbacks(mStartTimeOutRunnable);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Called for every broadcast this receiver gets, before the action is checked.
            FileUtil.queryDownloadStatus();
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                File dir = getExternalFilesDir(null);
                if (dir != null) {
                    // The expected file lies in the app's external files directory under the name
                    // held in FileUtil.mFileName.
                    String filePath = dir.getAbsolutePath() + "/" + FileUtil.mFileName;
                    File file = new File(filePath);
                    if (file.exists()) {
                    }
                }
            } else {
                ToastUtils.show(getString(R.string.text_file_download_failed));
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaProgress(OtaProgressEvent event) {
        // The progress value from the BLE layer goes straight into the shared horizontal progress
        // dialog.
        HProgressDialogUtils.setProgress(event.progress);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DviceConnectEvent dviceConnectEvent) {
        runOnUiThread(() -> {
            // Any disconnect closes this screen. A running OTA is cancelled first, so the send
            // thread, the heartbeat, the progress tracking and both timeouts are stopped before
            // the activity finishes.
            if (!dviceConnectEvent.connected) {
                if (mOtaActive) {
                    cancelOTA();
                }
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaStartRejected(OtaStartRejectedEvent event) {
        // The device refused to start an OTA, so the progress dialog opened by the start step is
        // closed and the user is told to connect.
        HProgressDialogUtils.cancel();
        ToastUtils.show(getString(R.string.text_please_connect_first));
    }

    /**
     * Null when no transfer is running. sendOTAData sets it, and errorRemind and cancelOTA clear
     * it.
     */
    private Thread otaThread;

    /**
     * Posted 5 s after the last packet is sent and removed when 0x77 or 0x7F arrives. If it fires,
     * the session ends with error 8, the communication timeout.
     */
    private Runnable mTimeOutRunnable;

    /**
     * Posted 5 s after every startOTA call and removed when the device answers 0x74 or an error
     * path runs. If it fires, it shows a failure dialog with no retry.
     */
    private Runnable mStartTimeOutRunnable;

    /**
     * Bound to the main looper, so timeouts posted from the send thread run on the UI thread and
     * may show dialogs.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void initViews(View mainView, Bundle savedInstanceState) {
        super.initViews(mainView, savedInstanceState);
        mBinding.setViewClick(this);
        // Registering here rather than in onCreate means device events are only delivered once the
        // binding and views exist.
        EventBus.getDefault().register(this);
        // These values come from earlier type 6 replies and may be null before the device has ever
        // answered.
        String pid = MMKV.defaultMMKV().decodeString("pid");
        String hardwareVersion = MMKV.defaultMMKV().decodeString("hardwareVersion");
        String softwareVersion = MMKV.defaultMMKV().decodeString("softwareVersion");
        String calibrationVersion = MMKV.defaultMMKV().decodeString("calibrationVersion");

        // The label needs both parts, so for example software "12" and calibration "03" show as
        // "12_03". Otherwise it shows unknown and asks a connected device for its motor info.
        if (!TextUtils.isEmpty(softwareVersion) && !TextUtils.isEmpty(calibrationVersion)) {
            mBinding.tvVersion.setText(softwareVersion + "_" + calibrationVersion);
        } else {
            mBinding.tvVersion.setText(getString(R.string.text_unknown));
            if (BleDeviceConnectUtil.getInstance().getDevConnectState()) {
                BleDeviceConnectUtil.getInstance().readMotorInfo();
            }
        }
        // Restores the recording switch from MMKV before the listener is attached, so restoring it
        // does not start or stop recording.
        boolean recordBluetoothData = MMKV.defaultMMKV().decodeBool("recordBluetoothData", false);
        mBinding.switchBluetoothData.setChecked(recordBluetoothData);
        updateSwitchColor(mBinding.switchBluetoothData, recordBluetoothData);
        mBinding.switchBluetoothData.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                // Turning the switch on while disconnected flips it back with setChecked(false).
                // That call runs this listener again with false, which writes false to MMKV and
                // calls stopRecording.
                if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
                    mBinding.switchBluetoothData.setChecked(false);
                    ToastUtils.show(getString(R.string.text_please_connect_first));
                    return;
                }
                MMKV.defaultMMKV().encode("recordBluetoothData", true);
                updateSwitchColor(mBinding.switchBluetoothData, true);
                BluetoothDataRecorder.getInstance().startRecording();
            } else {
                MMKV.defaultMMKV().encode("recordBluetoothData", false);
                updateSwitchColor(mBinding.switchBluetoothData, false);
                BluetoothDataRecorder.getInstance().stopRecording();
            }
        });

        // Defaults to 1, metric, when the device has never reported a unit.
        mUnit = MMKV.defaultMMKV().decodeInt("unit", 1);
        updateUnitUI();

        mTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                OTALogger.getInstance().logTimeout("OTA end command (0x77 not received within 5s)");
                OTALogger.getInstance().sessionEnd(false, "End command timeout (Communication Timeout)");
                // Error code 8 maps to the communication-timeout text in errorRemind, whose dialog
                // offers a retry.
                errorRemind(8);
            }
        };

        mStartTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                OTALogger.getInstance().logTimeout("OTA start command (0x74 not received within 5s)");
                OTALogger.getInstance().sessionEnd(false, "Start command timeout");
                // Unlike errorRemind, this timeout only resets the heartbeat, the progress
                // tracking and the dialog, and shows a single OK button with no retry.
                BleDeviceConnectUtil.getInstance().stopOTAHeartbeat();
                BleDeviceConnectUtil.getInstance().resetOTAProgress();
                HProgressDialogUtils.cancel();
                CustomDialog.create(SettingActivity.this)
                        .setTitle(getString(R.string.text_ota_failed))
                        .setMessage(getString(R.string.text_ota_start_timeout))
                        .setConfirmText(getString(R.string.text_ok))
                        .setConfirmClickListener(v -> {
                        })
                        .show();
            }
        };

        // readSettingInfo answers with a type 5 event that sets the unit. readDeviceInfo follows
        // 500 ms later, so the two requests are not sent back to back.
        BleDeviceConnectUtil.getInstance().readSettingInfo();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            BleDeviceConnectUtil.getInstance().readDeviceInfo();
        }, 500);
        // Runs the server OTA check with the cached identity, which may be null on first use; the
        // answer comes back through checkOTA(OtaResponse).
        mPresenter.checkOTA(pid, hardwareVersion, softwareVersion, calibrationVersion);
        renderBleSocUpdateEntry(BleSocUpdateManager.buildCurrentStateEvent());
    }

    private void updateUnitUI() {
        // The selected unit gets the blue filled background and white text; the other gets the
        // outlined background and primary text colour.
        boolean isMetric = (mUnit == 1);
        mBinding.tvUnitMetric.setBackgroundResource(isMetric ? R.drawable.bg_btn_blue : R.drawable.bg_strok_setting);
        mBinding.tvUnitMetric.setTextColor(getColor(isMetric ? R.color.white : R.color.text_primary));
        mBinding.tvUnitImperial.setBackgroundResource(isMetric ? R.drawable.bg_strok_setting : R.drawable.bg_btn_blue);
        mBinding.tvUnitImperial.setTextColor(getColor(isMetric ? R.color.text_primary : R.color.white));
    }

    /**
     * Track and thumb are tinted by hand for both states, and every place that changes the
     * recording switch calls this as well.
     */
    private void updateSwitchColor(SwitchCompat switchCompat, boolean isChecked) {
        if (isChecked) {
            switchCompat.setTrackTintList(android.content.res.ColorStateList.valueOf(getResources().getColor(R.color.blue)));
            switchCompat.setThumbTintList(android.content.res.ColorStateList.valueOf(getResources().getColor(R.color.white)));
        } else {
            switchCompat.setTrackTintList(android.content.res.ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            switchCompat.setThumbTintList(android.content.res.ColorStateList.valueOf(getResources().getColor(R.color.light_gray)));
        }
    }

    /**
     * Streams the firmware file to the device in fixed-size packets on a background thread. The
     * file is read into memory in the constructor, which runs on the thread calling sendOTAData,
     * so mOTAFile must be set before then.
     */
    public class OtaSendRunnable implements Runnable {
        /**
         * Volatile because stop() is called from the main thread while run() loops on the send
         * thread.
         */
        private volatile boolean isRunning = true;
        byte[] data;

        public OtaSendRunnable() {
            try {
                data = FileUtil.fileToByteArray(mOTAFile);
            } catch (IOException e) {
            }
        }

        public void stop() {
            isRunning = false;
        }

        @Override
        public void run() {
            // A packet is 244 bytes: the header byte, the block number and 242 payload bytes. For
            // a 500-byte file, block 1 carries bytes 0 to 241, block 2 carries 242 to 483, and
            // block 3 carries the last 16 bytes followed by 226 padding bytes.
            int packSize = 242;
            int index = 0;
            int blockNumber = 1;

            // Each packet: 0x36 header, block number, then 242 payload bytes padded with 0xFF
            while (isRunning && index < data.length) {
                byte[] packet = new byte[packSize + 2];
                packet[0] = 0x36;

                // Block numbers go 1 to 255 and then wrap to 0, so the 256th packet is numbered 0
                // and the 257th is numbered 1.
                if (blockNumber > 255) {
                    blockNumber = 0;
                }
                packet[1] = (byte) blockNumber;

                int remainingBytes = data.length - index;
                int copySize;
                if (remainingBytes > packSize) {
                    copySize = packSize;
                } else {
                    copySize = remainingBytes;
                }

                System.arraycopy(data, index, packet, 2, copySize);

                if (copySize < packSize) {
                    for (int i = copySize; i < packSize; i++) {
                        packet[i + 2] = (byte) 0xFF;
                    }
                }

                OTALogger.getInstance().logBlockSent(blockNumber, index, copySize, data.length, true);

                // The loop adds no delay of its own between packets.
                BleDeviceConnectUtil.getInstance().sendOTAData(packet, 0);

                blockNumber++;
                index += packSize;

                // A remainder of at most 242 means this packet held the end of the file. A
                // 484-byte file therefore ends after block 2, with no empty padding packet.
                if (remainingBytes <= packSize) {
                    OTALogger.getInstance().logStateChange("All blocks sent", "Waiting for device 0x77 response");
                    BleDeviceConnectUtil.getInstance().stopOTA();
                    // The end timeout is posted from the send thread onto the main handler; it is
                    // removed only by a 0x77 or 0x7F reply, or by cancel and destroy.
                    handler.postDelayed(mTimeOutRunnable, 5000);
                    break;
                }
            }
        }
    }

    /**
     * Ends a failed OTA: it stops the sender, clears the active flag, closes the progress dialog,
     * stops the heartbeat and the progress tracking, and drops the start timeout. It then shows
     * the reason. Codes 1 to 7 are the device's own 0x7F codes, 8 is the local end timeout, and
     * any other code gives an empty reason.
     */
    private void errorRemind(int errorCode) {
        if (otaThread != null) {
            otaSendRunnable.stop();
            otaThread.interrupt();
            otaThread = null;
        }

        mOtaActive = false;
        HProgressDialogUtils.cancel();
        BleDeviceConnectUtil.getInstance().stopOTAHeartbeat();
        BleDeviceConnectUtil.getInstance().resetOTAProgress();

        handler.removeCallbacks(mStartTimeOutRunnable);

        String errorMsg;
        switch (errorCode) {
            case 1:
                errorMsg = getString(R.string.text_software_not_match);
                break;
            case 2:
                errorMsg = getString(R.string.text_vehicle_moving);
                break;
            case 3:
                errorMsg = getString(R.string.text_shift_to_neutral);
                break;
            case 4:
                errorMsg = getString(R.string.text_unstable_power);
                break;
            case 5:
                errorMsg = getString(R.string.text_invalid_packet);
                break;
            case 6:
                errorMsg = getString(R.string.text_packet_seq_error);
                break;
            case 7:
                errorMsg = getString(R.string.text_checksum_error);
                break;
            case 8:
                errorMsg = getString(R.string.text_comm_timeout);
                break;
            default:
                errorMsg = "";
        }
        CustomDialog.create(this)
                .setTitle(getString(R.string.text_ota_failed))
                .setMessage(String.format(getString(R.string.text_ota_failed_try_again), errorMsg))
                .setCancelText(getString(R.string.text_cancel))
                .setConfirmText(getString(R.string.text_confirm))
                .setCancelClickListener(v -> {
                })
                .setConfirmClickListener(v -> {
                    // Confirm retries with the same mOTAFile from the start of the handshake.
                    // Nothing is offered if the file is gone.
                    if (mOTAFile != null && mOTAFile.exists()) {
                        byte[] data;
                        try {
                            data = FileUtil.fileToByteArray(mOTAFile);
                            int fileSize = data.length;
                            String currentVersion = mBinding.tvVersion.getText() != null
                                    ? mBinding.tvVersion.getText().toString() : "unknown";
                            OTALogger.getInstance().sessionStart("RETRY", currentVersion, null);
                            OTALogger.getInstance().logStateChange("OTA retry", "User initiated retry after error");
                            int packSize = 242;
                            // Ceiling division, so for 1000 bytes (1000 + 241) / 242 gives 5
                            // packets, because 4 packets hold only 968 bytes.
                            int totalPackets = (fileSize + packSize - 1) / packSize;
                            BleDeviceConnectUtil.getInstance().initOTAProgress(totalPackets);

                            HProgressDialogUtils.showHorizontalProgressDialog(this,
                                    getString(R.string.text_ota_progress), false,
                                    () -> cancelOTA());
                            BleDeviceConnectUtil.getInstance().startOTA(data);
                            // A retry restarts the whole handshake, so packets flow again only
                            // after a new 0x74 reply clears this timeout.
                            handler.postDelayed(mStartTimeOutRunnable, 5000);

                        } catch (IOException e) {
                            e.getLocalizedMessage();
                        }
                    }
                })
                .show();
    }

    /**
     * Shares the Bluetooth recording log through the system chooser. It checks in turn that the
     * directory is known, that the directory exists, and that bluetooth_data.txt exists and is
     * readable, and shows a distinct toast for each failure.
     */
    private void exportLogFiles() {
        try {
            java.io.File logDir = BluetoothDataRecorder.getInstance().getLogDirectory();
            if (logDir == null) {
                ToastUtils.show(getString(R.string.text_log_dir_not_init));
                return;
            }

            if (!logDir.exists() || !logDir.isDirectory()) {
                ToastUtils.show(getString(R.string.text_no_log_files));
                return;
            }

            java.io.File textFile = new java.io.File(logDir, "bluetooth_data.txt");

            if (!textFile.exists() || !textFile.isFile()) {
                ToastUtils.show(getString(R.string.text_no_log_files));
                return;
            }

            if (!textFile.canRead()) {
                ToastUtils.show(getString(R.string.text_log_not_readable));
                return;
            }

            android.content.Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);

            shareIntent.setType("text/plain");

            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.text_bluetooth_log_files));

            // The authority must match a FileProvider declared for this package. If none matches,
            // getUriForFile throws, and the catch below reports it as an export failure.
            android.net.Uri fileUri = androidx.core.content.FileProvider.getUriForFile(this,
                    getPackageName() + ".update.provider",
                    textFile);
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);

            // Without this grant the receiving app could not read the content URI.
            shareIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(android.content.Intent.createChooser(shareIntent, getString(R.string.text_export_log_files)));

        } catch (Exception e) {
            ToastUtils.show(getString(R.string.text_export_failed, e.getMessage()));
        }
    }

    /**
     * Runs on the device's 0x74 reply. It clears the cancel flag, marks the OTA active, and builds
     * the runnable (which reads the firmware file) before starting the send thread.
     */
    private void sendOTAData() {
        try {
            mOtaCancelled = false;
            mOtaActive = true;
            otaSendRunnable = new OtaSendRunnable();
            otaThread = new Thread(otaSendRunnable);
            otaThread.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Called from the progress dialog's cancel button, from the download dialog and on disconnect.
     * The cancel flag is set first, so the download loop and its pending UI runnable stop before
     * the threads are interrupted.
     */
    private void cancelOTA() {
        mOtaCancelled = true;
        mOtaActive = false;

        if (mDownloadThread != null) {
            mDownloadThread.interrupt();
            mDownloadThread = null;
        }

        if (otaThread != null) {
            otaSendRunnable.stop();
            otaThread.interrupt();
            otaThread = null;
        }

        BleDeviceConnectUtil.getInstance().stopOTAHeartbeat();
        BleDeviceConnectUtil.getInstance().resetOTAProgress();

        // Both timeouts are removed so that no failure dialog appears after the user cancels.
        handler.removeCallbacks(mTimeOutRunnable);
        handler.removeCallbacks(mStartTimeOutRunnable);

        HProgressDialogUtils.cancel();
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        OTALogger.getInstance().logCancelled();
        OTALogger.getInstance().sessionEnd(false, "User cancelled");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DviceDataEvent dviceDataEvent) {
        byte[] data = dviceDataEvent.data;
        switch (dviceDataEvent.type) {
            case 5:
                mData = dviceDataEvent.data;
                // The unit is the lowest bit of byte 15. For example 0x05 gives "00000101", whose
                // last character "1" means metric. The packet must be at least 16 bytes long.
                String binaryString = String.format("%8s", Integer.toBinaryString(mData[15] & 0xFF)).replace(' ', '0');
                mUnit = Integer.parseInt(binaryString.substring(binaryString.length() - 1));
                MMKV.defaultMMKV().encode("unit", mUnit);
                updateUnitUI();
                break;
            case 6:
                // The payload holds the pid in bytes 0 to 5, then two bytes each for the hardware,
                // software and calibration versions. A shorter payload leaves the cache as it was,
                // but the label is still refreshed from MMKV.
                if (data.length >= 12) {
                    byte[] pidBytes = Arrays.copyOfRange(data, 0, 6);
                    mDevicePid = new String(pidBytes);
                    byte[] hwBytes = new byte[]{data[6], data[7]};
                    mDeviceHardwareVersion = new String(hwBytes);
                    byte[] swBytes = new byte[]{data[8], data[9]};
                    mDeviceSoftwareVersion = new String(swBytes);
                    byte[] calibBytes = new byte[]{data[10], data[11]};
                    mDeviceCalibrationVersion = new String(calibBytes);
                    MMKV.defaultMMKV().encode("pid", mDevicePid);
                    MMKV.defaultMMKV().encode("hardwareVersion", mDeviceHardwareVersion);
                    MMKV.defaultMMKV().encode("softwareVersion", mDeviceSoftwareVersion);
                    MMKV.defaultMMKV().encode("calibrationVersion", mDeviceCalibrationVersion);
                }
                String sw = MMKV.defaultMMKV().decodeString("softwareVersion");
                String calib = MMKV.defaultMMKV().decodeString("calibrationVersion");
                if (!TextUtils.isEmpty(sw) && !TextUtils.isEmpty(calib)) {
                    mBinding.tvVersion.setText(sw + "_" + calib);
                } else {
                    mBinding.tvVersion.setText(getString(R.string.text_unknown));
                }
                // Every identity reply hides the version red dot, whatever mOtaResponse says.
                mBinding.ivRed.setVisibility(View.GONE);
                break;
            case BleDeviceConnectUtil.DEVICE_RESPONSE:
                // The first byte is the reply code; a 0x7F error carries its code in the third
                // byte.
                int cmd = data[0] & 0xFF;
                if (cmd == 0x74) {
                    OTALogger.getInstance().logStateChange("Device READY (0x74)", "Start data transfer");
                    // The device is ready, so the start timeout is dropped before the send thread
                    // is launched.
                    handler.removeCallbacks(mStartTimeOutRunnable);
                    sendOTAData();
                } else if (cmd == 0x7F) {
                    int errorCode = data[2] & 0xFF;
                    OTALogger.getInstance().logError("Device ERROR (0x7F)", "errorCode=" + errorCode);
                    OTALogger.getInstance().sessionEnd(false, "Device error code " + errorCode);
                    // errorRemind shows the reason and the retry dialog; the end timeout is then
                    // dropped too, in case the error came after the last packet.
                    errorRemind(errorCode);
                    handler.removeCallbacks(mTimeOutRunnable);
                    handler.removeCallbacks(mStartTimeOutRunnable);
                } else if (cmd == 0x77) {

                    handler.removeCallbacks(mTimeOutRunnable);
                    mOtaActive = false;

                    BleDeviceConnectUtil.getInstance().stopOTAHeartbeat();
                    BleDeviceConnectUtil.getInstance().resetOTAProgress();
                    HProgressDialogUtils.setProgress(100);
                    HProgressDialogUtils.cancel();
                    OTALogger.getInstance().logStateChange("Device COMPLETE (0x77)", "Transfer success");
                    OTALogger.getInstance().sessionEnd(true, "Device confirmed transfer complete");
                    ToastUtils.show(getString(R.string.text_ota_completed));

                    // 500 ms after success, the device is asked for its motor info again and the
                    // flashed file is deleted.
                    handler.postDelayed(() -> {
                        BleDeviceConnectUtil.getInstance().readMotorInfo();
                        if (mOTAFile != null && mOTAFile.exists()) {
                            mOTAFile.delete();
                        }
                    }, 500);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are ignored for every row.
        if (SystemUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_setting:
                finish();
                break;
            case R.id.tv_unregist:
                CustomDialog.create(this)
                        .setTitle(getString(R.string.text_delete_account_title))
                        .setMessage(getString(R.string.text_delete_account_msg))
                        .setCancelText(getString(R.string.text_cancel))
                        .setConfirmText(getString(R.string.text_delete))
                        .setCancelClickListener(view -> {
                        })
                        .setConfirmClickListener(view -> {
                            int userId = MMKV.defaultMMKV().decodeInt("userId");
                            mPresenter.unregist(userId);
                        })
                        .show();
                break;
            case R.id.tv_unit_metric:
                if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
                    ToastUtils.show(getString(R.string.text_device_disconnected));
                    return;
                }
                // Only acts when the device reports imperial and a settings packet has been
                // received. It sets bit 0 of byte 15, so 0x04 ("00000100") becomes 0x05. The label
                // does not change here; it updates when the settings read that follows a
                // successful send returns a type 5 event.
                if (mUnit == 0 && mData != null) {
                    String binaryString = String.format("%8s", Integer.toBinaryString(mData[15] & 0xFF)).replace(' ', '0');
                    StringBuilder stringBuilder = new StringBuilder(binaryString);
                    stringBuilder.setCharAt(stringBuilder.length() - 1, '1');
                    int newData = Integer.parseInt(stringBuilder.toString(), 2);
                    mData[15] = (byte) newData;
                    send(mData);
                }
                break;
            case R.id.tv_unit_imperial:
                if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
                    ToastUtils.show(getString(R.string.text_device_disconnected));
                    return;
                }
                // The mirror of the metric case: it clears bit 0, so 0x05 becomes 0x04.
                if (mUnit == 1 && mData != null) {
                    String binaryString = String.format("%8s", Integer.toBinaryString(mData[15] & 0xFF)).replace(' ', '0');
                    StringBuilder stringBuilder = new StringBuilder(binaryString);
                    stringBuilder.setCharAt(stringBuilder.length() - 1, '0');
                    int newData = Integer.parseInt(stringBuilder.toString(), 2);
                    mData[15] = (byte) newData;
                    send(mData);
                }
                break;
            case R.id.rlyt_privacy:
                // China gets the localized privacy page and title; every other country code gets
                // the English page.
                if (CountryUtil.getCountryCode().equalsIgnoreCase("CN")) {
                    WebviewActivity.start(this, Contans.privacy_url, getString(R.string.text_privacy_policy), false);
                } else {
                    WebviewActivity.start(this, Contans.privacy_url_en, "Privacy Policy", false);
                }
                break;
            case R.id.rlyt_feedback:
                CustomDialog.create(this)
                        .setTitle(getString(R.string.text_feedback_title))
                        .setMessage(getString(R.string.text_feedback_body))
                        .setConfirmText(getString(R.string.text_send_email))
                        .setConfirmClickListener(view -> {
                            // The catch covers devices with no app that can handle a mailto
                            // intent, which is then reported with a toast.
                            try {
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                emailIntent.setData(android.net.Uri.parse("mailto:feedback@app.example"));
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_app_feedback));
                                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_feedback_template));
                                startActivity(emailIntent);
                            } catch (Exception e) {
                                Toast.makeText(SettingActivity.this, getString(R.string.text_no_email_app), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .show();
                break;

            case R.id.rlyt_version:
                if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
                    ToastUtils.show(getString(R.string.text_device_disconnected));
                    return;
                }
                // When local flashing is unlocked, the source picker opens even if the server has
                // no update. Otherwise a confirmation shows only when the server reports an
                // update, and the tap does nothing if not.
                if (App.localFlashUnlocked) {
                    showUpdateSourceDialog();
                } else if (mOtaResponse != null && mOtaResponse.needUpdate) {
                    CustomDialog.create(this)
                            .setMessage(getString(R.string.text_ota_confirm_title))
                            .setCancelText(getString(R.string.text_cancel))
                            .setConfirmText(getString(R.string.text_confirm))
                            .setCancelClickListener(view -> {
                            })
                            .setConfirmClickListener(view -> {
                                ms = 20;
                                loadFile(mOtaResponse.updateFileUrl);
                            })
                            .show();
                }
                break;

            case R.id.rlyt_language:
                final String[] languageOptions = {
                    getString(R.string.text_language_system),
                        getString(R.string.text_language_english),
                        getString(R.string.text_language_chinese)
                };
                // These codes run parallel to the option labels, and "" stands for following the
                // system language. If the saved language matches none of them, the first option is
                // checked.
                final String[] languageCodes = {"", "en", "zh"};
                String currentLang = LocaleManager.getLanguage(this);
                int checkedItem = 0;
                for (int i = 0; i < languageCodes.length; i++) {
                    if (languageCodes[i].equals(currentLang)) {
                        checkedItem = i;
                        break;
                    }
                }
                AlertDialog.Builder languageBuilder = new AlertDialog.Builder(this, R.style.VisibleAlertDialog);
                languageBuilder.setTitle(R.string.text_language)
                        .setSingleChoiceItems(languageOptions, checkedItem, (dialog, which) -> {
                            dialog.dismiss();
                            // Picking the language already in use closes the dialog without asking
                            // to restart.
                            if (languageCodes[which].equals(currentLang)) return;

                            // The context returned in the new locale supplies the prompt's
                            // strings, so the restart prompt is already shown in the chosen
                            // language.
                            Context newContext = LocaleManager.setNewLocale(SettingActivity.this, languageCodes[which]);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.VisibleAlertDialog)
                                    .setMessage(newContext.getString(R.string.text_change_language_msg))
                                    .setPositiveButton(newContext.getString(R.string.text_restart_now),
                                            (d, w) -> {
                                                // Restarting clears the task, opens MainActivity
                                                // fresh and then exits the app process state through
                                                // App.exitApp.
                                                Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                finish();
                                                App.exitApp();
                                            })
                                    .setNegativeButton(newContext.getString(R.string.text_later), null);
                            builder.show();
                        })
                        .setNegativeButton(R.string.text_cancel, null)
                        .show();
                break;

            case R.id.rlyt_appearance:
                final String[] appearanceOptions = {
                    getString(R.string.text_appearance_follow_system),
                        getString(R.string.text_appearance_light),
                        getString(R.string.text_appearance_dark)
                };
                // The saved mode doubles as the index of the checked option, so modes 0, 1 and 2
                // line up with follow-system, light and dark.
                int currentMode = AppearanceManager.getAppearanceMode(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.VisibleAlertDialog);
                builder.setTitle(R.string.text_Appearance)
                        .setSingleChoiceItems(appearanceOptions, currentMode, (dialog, which) -> {
                            dialog.dismiss();
                            if (which == currentMode) return;

                            // The new mode is saved before the restart prompt, so choosing later
                            // still applies it on the next launch.
                            AppearanceManager.setAppearanceMode(this, which);

                            AlertDialog.Builder restartBuilder = new AlertDialog.Builder(this, R.style.VisibleAlertDialog)
                                    .setMessage(getString(R.string.text_change_appearance_msg))
                                    .setPositiveButton(getString(R.string.text_restart_now), (d, w) -> {
                                        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                        App.exitApp();
                                    })
                                    .setNegativeButton(getString(R.string.text_later), null);
                            restartBuilder.show();
                        })
                        .setNegativeButton(R.string.text_cancel, null)
                        .show();
                break;

            case R.id.rlyt_oad:
                android.content.Intent oadIntent = BleSocUpdateActivity.createIntent(this);
                startActivity(oadIntent);
                break;

            case R.id.rlyt_export_log:
                exportLogFiles();
                break;
        }
    }

    /**
     * Writes a full settings packet. On success the settings are read back, so mUnit and the unit
     * buttons follow what the device now reports. A success or failure dialog shows in both cases.
     */
    private void send(byte[] data) {
        BleDeviceConnectUtil.getInstance().sendData(data, new BleDeviceConnectUtil.OnConnectListener() {
            @Override
            public void onSendData(boolean isSuccess) {
                BleDeviceConnectUtil.OnConnectListener.super.onSendData(isSuccess);
                if (isSuccess) {
                    BleDeviceConnectUtil.getInstance().readSettingInfo();
                }
                String msg = isSuccess ? getString(R.string.text_save_success) : getString(R.string.text_save_failed);
                SuccessRemindDialog.create(SettingActivity.this).setMessage(msg, isSuccess).show();
            }
        });
    }

    /**
     * Builds the labels and their actions as parallel lists, so the tapped index selects the
     * matching action. With no server update the list holds only the local option, at index 0.
     */
    private void showUpdateSourceDialog() {
        java.util.List<String> options = new java.util.ArrayList<>();
        java.util.List<Runnable> actions = new java.util.ArrayList<>();

        if (mOtaResponse != null && mOtaResponse.needUpdate) {
            options.add(getString(R.string.update_source_server));
            actions.add(() -> {
                // Same server path as the plain confirmation on the version row.
                ms = 20;
                loadFile(mOtaResponse.updateFileUrl);
            });
        }

        options.add(getString(R.string.update_source_local));
        actions.add(this::selectLocalFirmware);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.VisibleAlertDialog);
        builder.setTitle(R.string.update_source_title);
        builder.setItems(options.toArray(new String[0]), (dialog, which) -> actions.get(which).run());
        builder.setNegativeButton(R.string.text_cancel_en, null);
        builder.show();
    }

    private void selectLocalFirmware() {
        // Any file type is accepted here; the .bin check and the size check come after the pick.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_firmware_title)), REQUEST_CODE_SELECT_FIRMWARE);
        } catch (android.content.ActivityNotFoundException e) {
            ToastUtils.show(getString(R.string.text_file_manager_required));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are ignored.
        if (requestCode == REQUEST_CODE_SELECT_FIRMWARE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            handleSelectedLocalFirmware(data.getData());
        }
    }

    /**
     * Checks a user-picked firmware file, reads it fully into memory and asks for confirmation. On
     * confirm it copies the file into app storage and starts the same handshake as the server
     * path. Any exception before the dialog is logged and shown as a read failure.
     */
    private void handleSelectedLocalFirmware(Uri uri) {
        try {
            // If the provider gives no display name, the default ends in .bin and passes the
            // extension check.
            String fileName = "unknown.bin";
            try (android.database.Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                    if (nameIndex != -1) {
                        fileName = cursor.getString(nameIndex);
                    }
                }
            }

            // The extension check ignores case, so FW.BIN is accepted.
            if (!fileName.toLowerCase().endsWith(".bin")) {
                ToastUtils.show(getString(R.string.text_select_bin_file));
                return;
            }

            OTALogger.getInstance().sessionStart("local:" + fileName, null, null);
            OTALogger.getInstance().logStateChange("Local firmware selected", "file=" + fileName);

            InputStream inputStream = getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                ToastUtils.show(getString(R.string.text_cannot_open_file));
                return;
            }

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[4096];
            int nRead;
            try {
                while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, nRead);
                }
            } finally {
                inputStream.close();
            }
            byte[] firmwareData = buffer.toByteArray();

            // Accepts sizes from 102400 to 1048576 bytes inclusive.
            if (firmwareData.length < 100 * 1024 || firmwareData.length > 1024 * 1024) {
                ToastUtils.show(getString(R.string.text_file_size_invalid));
                return;
            }

            // The header gives the target version shown in the dialog; a parse failure reaches the
            // outer catch.
            String targetVersion = OADUtils.parseFirmwareHeader(firmwareData).toVersionString();

            mDevicePid = MMKV.defaultMMKV().decodeString("pid");
            mDeviceHardwareVersion = MMKV.defaultMMKV().decodeString("hardwareVersion");
            mDeviceSoftwareVersion = MMKV.defaultMMKV().decodeString("softwareVersion");
            mDeviceCalibrationVersion = MMKV.defaultMMKV().decodeString("calibrationVersion");

            // The current version joins pid, hardware, software and calibration with underscores,
            // for example "ABC123_01_12_03". It reads as unknown only when both the pid and the
            // software version are empty.
            String mCurrentPid = mDevicePid != null ? mDevicePid : "";
            String mCurrentHwVersion = mDeviceHardwareVersion != null ? mDeviceHardwareVersion : "";
            String mCurrentSwVersion = mDeviceSoftwareVersion != null ? mDeviceSoftwareVersion : "";
            String mCurrentCalibVersion = mDeviceCalibrationVersion != null ? mDeviceCalibrationVersion : "";

            String currentVersion = mCurrentPid + "_" + mCurrentHwVersion + "_" + mCurrentSwVersion + "_" + mCurrentCalibVersion;
            if (android.text.TextUtils.isEmpty(mCurrentPid) && android.text.TextUtils.isEmpty(mCurrentSwVersion)) {
                currentVersion = getString(R.string.text_unknown);
            }

            new AlertDialog.Builder(this, R.style.VisibleAlertDialog)
                    .setTitle(getString(R.string.text_firmware_confirmation))
                    .setMessage(String.format(getString(R.string.text_firmware_confirm_msg), currentVersion, targetVersion))
                    .setPositiveButton(getString(R.string.text_confirm), (dialog, which) -> {
                        try {
                            // The bytes are copied to a timestamped file because the send runnable
                            // and the retry both read mOTAFile, not this in-memory array.
                            java.io.File targetFile = new java.io.File(getExternalFilesDir(null), "local_firmware_" + System.currentTimeMillis() + ".bin");
                            try (java.io.FileOutputStream fos = new java.io.FileOutputStream(targetFile)) {
                                fos.write(firmwareData);
                            }
                            mOTAFile = targetFile;
                        } catch (Exception e) {
                            OTALogger.getInstance().logError("saveLocalFirmware", e.getMessage());
                            ToastUtils.show(getString(R.string.text_failed_to_save_firmware));
                            return;
                        }

                        int fileSize = firmwareData.length;
                        int packSize = 242;
                        int totalPackets = (fileSize + packSize - 1) / packSize;
                        BleDeviceConnectUtil.getInstance().initOTAProgress(totalPackets);
                        OTALogger.getInstance().logStateChange("OTA transfer init", "fileSize=" + fileSize + " totalPackets=" + totalPackets);

                        // Any open progress dialog is closed first, so only one is ever on screen.
                        HProgressDialogUtils.cancel();
                        HProgressDialogUtils.showHorizontalProgressDialog(this, getString(R.string.text_ota_progress), false, () -> cancelOTA());

                        BleDeviceConnectUtil.getInstance().startOTA(firmwareData);
                        handler.postDelayed(mStartTimeOutRunnable, 5000);
                    })
                    .setNegativeButton(getString(R.string.text_cancel), null)
                    .show();

        } catch (Exception e) {
            OTALogger.getInstance().logError("loadLocalFile", e.getMessage());
            HProgressDialogUtils.cancel();
            ToastUtils.show(getString(R.string.text_failed_to_read_firmware));
        }
    }

    /**
     * Downloads the server firmware on a worker thread and then starts the OTA handshake on the UI
     * thread. The same progress dialog is reused for download and transfer, and cancelling it
     * calls cancelOTA.
     */
    private void loadFile(String url) {
        mOtaCancelled = false;
        String currentVersion = mBinding.tvVersion.getText() != null
                ? mBinding.tvVersion.getText().toString() : "unknown";
        OTALogger.getInstance().sessionStart(url, currentVersion, null);
        OTALogger.getInstance().logDownloadStart(url);
        HProgressDialogUtils.showHorizontalProgressDialog(this, getString(R.string.text_downloading), false, this::cancelOTA);
        mDownloadThread = new Thread(() -> {
            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;
            try {
                URL urlObj = new URL(url);
                connection = (HttpURLConnection) urlObj.openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.connect();
                // Any status other than 200 is thrown, so it takes the download-failed path with
                // its toast.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Server returned HTTP " + connection.getResponseCode());
                }
                int fileLength = connection.getContentLength();
                String fileName = TimeUtils.getStringToday() + ".ota";
                File dir = getExternalFilesDir(null);
                File file = new File(dir, fileName);
                input = connection.getInputStream();
                output = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(buffer)) != -1) {
                    // Cancellation is checked after every read. The return still runs the finally
                    // block, which closes the streams and clears mDownloadThread.
                    if (mOtaCancelled || Thread.currentThread().isInterrupted()) {
                        OTALogger.getInstance().logDownloadFailed("Cancelled by user");
                        return;
                    }
                    total += count;
                    output.write(buffer, 0, count);
                    // A missing content length is reported as -1, and then no progress updates are
                    // sent.
                    if (fileLength > 0) {
                        // For example 51200 of 204800 bytes gives 25. Download progress is capped
                        // at 99, so only a finished transfer reaches 100.
                        int progress = (int) (total * 100 / fileLength);
                        OTALogger.getInstance().logDownloadProgress(progress, total, fileLength);
                        runOnUiThread(() -> HProgressDialogUtils.setProgress(Math.min(progress, 99)));
                    }
                }
                output.flush();
                OTALogger.getInstance().logDownloadComplete(file.length(), file.getAbsolutePath());
                runOnUiThread(() -> {
                    // The cancel flag is checked again because cancel may have run between the end
                    // of the loop and this runnable.
                    if (mOtaCancelled) return;
                    mOTAFile = file;
                    byte[] data;
                    try {
                        data = FileUtil.fileToByteArray(mOTAFile);
                        int fileSize = data.length;
                        int packSize = 242;
                        int totalPackets = (fileSize + packSize - 1) / packSize;
                        BleDeviceConnectUtil.getInstance().initOTAProgress(totalPackets);
                        OTALogger.getInstance().logStateChange("OTA transfer init", "fileSize=" + fileSize + " totalPackets=" + totalPackets);
                        HProgressDialogUtils.cancel();
                        HProgressDialogUtils.showHorizontalProgressDialog(this, getString(R.string.text_ota_progress), false,
                                () -> cancelOTA());

                        BleDeviceConnectUtil.getInstance().startOTA(data);
                        handler.postDelayed(mStartTimeOutRunnable, 5000);

                    } catch (IOException e) {
                        OTALogger.getInstance().logError("loadFile", "Read firmware file failed: " + e.getMessage());
                        OTALogger.getInstance().sessionEnd(false, "Read firmware file failed");
                        HProgressDialogUtils.cancel();
                        ToastUtils.show(getString(R.string.text_failed_to_read_firmware));
                    }
                });
            } catch (Exception ex) {
                OTALogger.getInstance().logDownloadFailed(ex.getMessage());
                OTALogger.getInstance().sessionEnd(false, "Download failed: " + ex.getMessage());
                // An interrupt caused by cancelOTA can surface here as an exception; the session
                // is still logged as failed, but the toast is skipped.
                if (!mOtaCancelled) {
                    runOnUiThread(() -> {
                        HProgressDialogUtils.cancel();
                        ToastUtils.show("Download failed: " + ex.getMessage());
                    });
                }
            } finally {
                try { if (output != null) output.close(); } catch (IOException ignored) {}
                try { if (input != null) input.close(); } catch (IOException ignored) {}
                if (connection != null) connection.disconnect();
                // Cleared only after the streams close, so a later cancel finds no thread to
                // interrupt.
                mDownloadThread = null;
            }
        });
        mDownloadThread.start();
    }

    @Override
    public void getUserInfo(LoginResponse response) {

        // The advanced-access flag is saved only when the response carries it, so an older saved
        // value otherwise stays.
        if (response != null && response.hasAdvancedAccess != null) {
            MMKV.defaultMMKV().encode("hasAdvancedAccess", response.hasAdvancedAccess);
        }
    }

    @Override
    public void modifyNickName(String nickName) {
    }

    /**
     * After deletion the login flag is cleared, every tracked activity is finished and the login
     * screen is opened.
     */
    @Override
    public void unregist(String result) {
        MMKV.defaultMMKV().encode("isLogin", false);
        ActivityStack.getInstance().finshAll();
        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppUtils.startActivity(this, intent);
    }

    @Override
    public void uploadHeadPic(String result) {
    }

    @Override
    public void checkOTA(OtaResponse response) {
        mOtaResponse = response;
        // The red dot on the version row follows the server's needUpdate flag.
        mBinding.ivRed.setVisibility(mOtaResponse.needUpdate ? View.VISIBLE : View.GONE);
    }

    /**
     * Strips an optional "VER:" prefix and splits on dots, so "VER:1.2.3" asks the presenter to
     * check 1, 2, 3. Parts after the third are ignored. Fewer than three parts, or parts that are
     * not numbers, send no request.
     */
    private void parseVersionAndCheckUpdate(String versionStr) {
        try {
            String workStr = versionStr.startsWith("VER:") ? versionStr.substring(4) : versionStr;
            String[] parts = workStr.split("\\.");
            if (parts.length >= 3) {
                int major = Integer.parseInt(parts[0].trim());
                int minor = Integer.parseInt(parts[1].trim());
                int patch = Integer.parseInt(parts[2].trim());
                mPresenter.checkBleUpdate(major, minor, patch);
                return;
            }
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * The row's red dot shows only for an update that is available but not forced. A forced update
     * opens BleSocUpdateActivity right away with the device address, the current software version
     * and the download URL.
     */
    @Override
    public void onBleUpdateCheckResult(OtaResponse response) {
        mBleOtaResponse = response;
        boolean canUpdate = response != null && response.needUpdate;
        boolean forceUpdate = response != null && response.forceUpdate;
        mBinding.ivOadRed.setVisibility((!canUpdate || forceUpdate) ? View.GONE : View.VISIBLE);
        if (canUpdate && forceUpdate) {
            startActivity(BleSocUpdateActivity.createForceUpdateIntent(this,
                    BleDeviceConnectUtil.getInstance().getAddress(),
                    mDeviceSoftwareVersion,
                    response.updateFileUrl));
        }
    }

    /**
     * A connection is required. If the software version is not known yet, the device info is
     * requested and the pending flag is set instead of checking now.
     */
    private void checkBleFirmwareUpdate() {
        if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
            ToastUtils.show(getString(R.string.text_please_connect_first));
            return;
        }
        if (TextUtils.isEmpty(mDeviceSoftwareVersion)) {
            mPendingBleUpdateCheck = true;
            BleDeviceConnectUtil.getInstance().readDeviceInfo();
            return;
        }
        parseVersionAndCheckUpdate(mDeviceSoftwareVersion);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleSocUpdateStateEvent(BleSocUpdateStateEvent event) {
        renderBleSocUpdateEntry(event);
    }

    /**
     * The red dot shows only when a finished, successful check found an optional update. A null
     * state, a check still running, a failed check, a forced update or no update all hide it.
     */
    private void renderBleSocUpdateEntry(BleSocUpdateStateEvent event) {
        if (event == null) {
            mBinding.ivOadRed.setVisibility(View.GONE);
            return;
        }
        if (event.checking) {
            mBinding.ivOadRed.setVisibility(View.GONE);
            return;
        }
        if (event.checkFailed) {
            mBinding.ivOadRed.setVisibility(View.GONE);
            return;
        }
        if (event.needUpdate) {
            mBinding.ivOadRed.setVisibility(event.forceUpdate ? View.GONE : View.VISIBLE);
            return;
        }
        mBinding.ivOadRed.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_setting;
    }
}
