/*
 * Runs the app's main screen: a pager of four fragments (home, information, setting, user) driven
 * by a tab bar, where taps on the home, information or user tab are refused while the setting page
 * has unsaved changes. A Bluetooth adapter receiver turns an adapter-off broadcast into a closed
 * BLE connection plus a disconnected DviceConnectEvent. EventBus subscribers then update the home
 * and setting fragments and open DeviceListActivity unless an MMKV flag or an active SOC update
 * accounts for the disconnect. Data events are labelled and handed to BluetoothDataRecorder while
 * the recordBluetoothData switch is on, and back presses feed an Rx counter that exits after two
 * quick presses.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.calvemex.common.base.activity.ActivityStack;
import com.calvemex.common.base.activity.BaseActivity;
import com.calvemex.common.base.fragment.BaseFragment;
import com.calvemex.common.base.mvp.BasePresenter;
import com.calvemex.library.utils.ToastUtils;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.App;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.adapter.CommonPagerAdapter;
import com.teltario.ultradrivecloud.cn.databinding.ActivityMainBinding;
import com.teltario.ultradrivecloud.cn.event.DviceConnectEvent;
import com.teltario.ultradrivecloud.cn.event.DviceDataEvent;
import com.teltario.ultradrivecloud.cn.update.BleSocUpdateManager;
import com.teltario.ultradrivecloud.cn.util.BluetoothDataRecorder;
import com.teltario.ultradrivecloud.cn.util.LocaleManager;
import com.teltario.ultradrivecloud.cn.util.RxPermissionUtils;
import com.teltario.ultradrivecloud.cn.util.SystemUtil;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity<BasePresenter, ActivityMainBinding> implements
        View.OnClickListener, BleDeviceConnectUtil.OnConnectListener {

    /**
     * Positions in this list are the pager indices that the tab handlers hard-code: 0 home, 1
     * information, 2 setting, 3 user.
     */
    private List<BaseFragment> mFragments;
    private BluetoothReceiver mBluetoothReceiver;
    private UserFragment mUserFragment;
    private HomeFragment mHomeFragment;
    private SettingFragment mSettingFragment;

    /**
     * Receives a 1 for each back press; the pipeline built in onCreate turns those into a press
     * count.
     */
    private Subject<Integer> mBackClick = PublishSubject.create();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the one LocaleManager.setLocale returns before the
        // activity uses it, so this screen's resources come from that context.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy; the subscribers below read the
        // fragment fields, so events are handled only while this activity is registered.
        EventBus.getDefault().register(this);
        // 连续两次返回键退出应用，间隔超过1秒则重新计数
        mBackClick.mergeWith(
                mBackClick.debounce(1000, TimeUnit.MILLISECONDS)
                        .map(e -> 0))
                .scan((t1, t2) -> t2 == 0 ? 0 : t1 + 1)
                .filter(t -> t > 0)
                .subscribe(t -> {
                    // Trace: each press emits 1, and debounce emits a 0 one second after the last
                    // press. scan has no seed, so the first press passes through as 1 and shows
                    // the toast. A second press within the second gives 1+1=2 and exits the app.
                    // Once the quiet 0 arrives the count resets to 0, which the filter drops, so
                    // the next press starts again at 1.
                    if (t == 1) {
                        ToastUtils.show("Press to exit the application again");
                    } else if (t == 2) {
                        App.exitApp();
                    }
                });
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        if (mBinding != null) {
            mBinding.setViewClick(this);
        }
        mBluetoothReceiver = new BluetoothReceiver();
        IntentFilter filter = new IntentFilter();
        // Only adapter on/off state changes are received; the matching unregister is in onDestroy.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // 监听蓝牙开关状态
        registerReceiver(mBluetoothReceiver, filter);

        mUserFragment = new UserFragment();
        mHomeFragment = new HomeFragment();
        mSettingFragment = new SettingFragment();
        // The fragments are created once, and the direct references to the home, setting and user
        // fragments are used later by the event handlers and onActivityResult.
        mFragments = Arrays.asList(mHomeFragment, new InfomationFragment(), mSettingFragment, mUserFragment);
        CommonPagerAdapter mAdapter = new CommonPagerAdapter(getSupportFragmentManager(), mFragments);
        mBinding.contentVP.setAdapter(mAdapter);
        // A limit of 5 covers all four pages, so no fragment is torn down when another page is
        // shown, and state such as the setting page's unsaved changes survives tab switches.
        mBinding.contentVP.setOffscreenPageLimit(5);
        mBinding.contentVP.setScrollable(false);
        // In this class the page changes only through setCurrentItem calls from the tab handlers
        // and the SwitchToSettingEvent subscriber.
        initListener();
    }

    public static void markAcceleratorCalibrationCompleted() {
        // Writes true under accelerator_calibration_completed in the default MMKV store; it is
        // static, so callers need no instance of this activity.
        MMKV.defaultMMKV().encode("accelerator_calibration_completed", true);
    }

    private void initListener() {
        // All three callbacks are empty, so this listener has no effect on paging.
        mBinding.contentVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Every case sets the same background colour, so the cases differ only in the pager index
        // they select; ids outside the four tabs are ignored.
        mBinding.setTabChangeListener((group, checkedId) -> {
            // Leaving the setting page is left to onClick, after its unsaved-change check.
            if (mBinding.contentVP.getCurrentItem() == 2 && checkedId != R.id.tab_setting) {
                return;
            }
            switch (checkedId) {
                case R.id.tab_home:
                    mBinding.contentVP.setCurrentItem(0);
                    mBinding.llytMain.setBackgroundResource(R.color.background);
                    break;
                case R.id.tab_information:
                    mBinding.contentVP.setCurrentItem(1);
                    mBinding.llytMain.setBackgroundResource(R.color.background);
                    break;
                case R.id.tab_setting:
                    mBinding.contentVP.setCurrentItem(2);
                    mBinding.llytMain.setBackgroundResource(R.color.background);
                    break;
                case R.id.tab_user:
                    mBinding.contentVP.setCurrentItem(3);
                    mBinding.llytMain.setBackgroundResource(R.color.background);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default finish never runs; leaving the app by back key
        // happens only through the counter in onCreate.
        mBackClick.onNext(1);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Acts only on ACTION_STATE_CHANGED with STATE_OFF; turning-on and intermediate states are
     * ignored.
     */
    public class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {// 如果是蓝牙状态改变
                // ERROR is the fallback when the extra is missing, and it matches no branch, so
                // such an intent does nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    BleDeviceConnectUtil.getInstance().disconnectAndClose();
                    // The connection is closed and its recorded state reset before the event goes
                    // out, so subscribers see the util already disconnected.
                    BleDeviceConnectUtil.getInstance().setDevConnectState(0);
                    DviceConnectEvent event = new DviceConnectEvent();
                    event.connected = false;
                    // devName is left unset; the subscriber below passes it on to
                    // HomeFragment.devConnect with connected false.
                    EventBus.getDefault().post(event);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered in initViews is released here together with EventBus, so neither
        // keeps calling into a destroyed activity.
        unregisterReceiver(mBluetoothReceiver);
        // Unregistered first: the disconnected event that closing posts must not reach this
        // screen, whose fragments are already gone.
        EventBus.getDefault().unregister(this);
        BleDeviceConnectUtil.getInstance().disconnectAndClose();
    }

    @Override
    public void onData(byte[] datas, int resultCode) {
        // Both listener callbacks only delegate to the interface's default methods and add no
        // behaviour of their own.
        BleDeviceConnectUtil.OnConnectListener.super.onData(datas, resultCode);
    }

    @Override
    public void onconnet(boolean change, int devid) {
        BleDeviceConnectUtil.OnConnectListener.super.onconnet(change, devid);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DviceConnectEvent event) {
        // The subscriber already runs on the main thread, so runOnUiThread executes the block at
        // once instead of queuing it.
        runOnUiThread(() -> {
            mHomeFragment.devConnect(event.connected, event.devName);
            if (!event.connected) {
                // 设备断开连接时，重置SettingFragment状态
                mSettingFragment.deviceDisconnect();
                // The stored device serial number is dropped on every disconnect, before the
                // checks below decide whether to open the device list.
                MMKV.defaultMMKV().remove("deviceSn");

                // 检查是否是解绑操作或从DeviceListActivity返回或正在更新SOC
                boolean isUnbinding = MMKV.defaultMMKV().getBoolean("isUnbinding", false);
                boolean isConnecting = MMKV.defaultMMKV().getBoolean("isConnecting", false);
                boolean isUserBack = MMKV.defaultMMKV().getBoolean("isUserBack", false);
                boolean isUpdatingSoc = BleSocUpdateManager.isUpdateFlowActive();

                // The flags are cleared one per event in this priority order: unbinding, then
                // connecting, then user-back. For example, with isUnbinding and isUserBack both
                // true, this disconnect clears only isUnbinding and the next one clears
                // isUserBack, and neither opens the device list. The SOC update state is read but
                // never cleared here.
                if (isUnbinding || isConnecting || isUserBack || isUpdatingSoc) {
                    if (isUnbinding) {
                        MMKV.defaultMMKV().encode("isUnbinding", false);
                    } else if (isConnecting) {
                        MMKV.defaultMMKV().encode("isConnecting", false);
                    } else if (isUserBack) {
                        MMKV.defaultMMKV().encode("isUserBack", false);
                    }
                } else {
                    // Otherwise DeviceListActivity is opened with an empty devName, unless it is
                    // already the top activity; a null top activity also opens it.
                    Activity activity = ActivityStack.getInstance().getTopActivity();
                    if (activity == null) {
                        // 启动 DeviceListActivity
                        Intent intent = new Intent(this, DeviceListActivity.class);
                        intent.putExtra("devName", "");
                        startActivity(intent);
                        // This return only leaves the lambda; nothing follows in it anyway.
                        return;
                    }
                    // The check compares the class's simple name as a string, so it matches any
                    // activity class named DeviceListActivity.
                    if (!activity.getClass().getSimpleName().equals("DeviceListActivity")) {
                        Intent intent = new Intent(this, DeviceListActivity.class);
                        intent.putExtra("devName", "");
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DviceDataEvent event) {
        // 只在开关开启时记录数据
        if (MMKV.defaultMMKV().getBoolean("recordBluetoothData", false)) {
            // Below Android 10 the permission is checked on every data event while recording is
            // on; from Android 10 on, the recorder's own external files folder needs none.
            boolean isGranted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || RxPermissionUtils.getInstance().checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (isGranted) {
                // The recorder gets both the raw bytes and the readable summary built from the
                // same event.
                String physicalData = parsePhysicalValues(event.data, event.type);
                BluetoothDataRecorder.getInstance().recordData(event.data, event.type, physicalData);
            } else {
                // 权限被拒绝，关闭开关并给出提示
                MMKV.defaultMMKV().putBoolean("recordBluetoothData", false);
                ToastUtils.show("Storage permission is required for Bluetooth data recording");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SettingFragment.SwitchToSettingEvent event) {
        // 切换到Setting界面
        if (mBinding != null) {
            // This path does the same as the tab_setting branch of onClick; no unsaved-change
            // check is needed because the target is the setting page itself.
            mBinding.contentVP.setCurrentItem(2);
            
            // 更新tab选择状态
            mBinding.tabHome.setChecked(false);
            mBinding.tabInformation.setChecked(false);
            mBinding.tabSetting.setChecked(true);
            mBinding.tabUser.setChecked(false);
            
            // 更新图标
            mBinding.tabHome.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_home, 0, 0);
            mBinding.tabInformation.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_information, 0, 0);
            mBinding.tabSetting.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_setting_press, 0, 0);
            mBinding.tabUser.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_user, 0, 0);
            
            // 更新文字颜色
            mBinding.tabHome.setTextColor(getColor(R.color.text_666));
            mBinding.tabInformation.setTextColor(getColor(R.color.text_666));
            mBinding.tabSetting.setTextColor(getColor(R.color.blue));
            mBinding.tabUser.setTextColor(getColor(R.color.text_666));
        }
    }

    /**
     * Builds a readable label for a data packet by its type code; only types 1 and 3 decode
     * fields, while the others give a fixed label, and unlisted codes give "Unknown Data Type".
     */
    private String parsePhysicalValues(byte[] dat, int type) {
        StringBuilder physicalData = new StringBuilder();
        
        switch (type) {
            case 1: // 高频数据
                physicalData.append("High Frequency Data");
                StringBuilder throttleInfo = new StringBuilder();
                
                // 油门开关: 最后一个字节 (1表示开启)
                int throttleSwitch = (dat[dat.length-1] & 0xff);
                throttleInfo.append("Throttle Switch: ").append(throttleSwitch == 1 ? "ON" : "OFF");
                
                // 油门电压: 第5个字节
                if (dat.length >= 5) {
                    // Index 4 needs at least five bytes. With exactly five, this is also the last
                    // byte, so one byte serves as both switch and voltage. Example: 250 (0xFA)
                    // gives 250 × 0.02 = 5.0 V, formatted by SystemUtil.getValue.
                    int throttleVoltage = (dat[4] & 0xff);
                    double voltage = throttleVoltage * 0.02; // 分辨率0.02V
                    throttleInfo.append(", Throttle Voltage: ").append(SystemUtil.getValue(voltage)).append("V");
                }
                
                physicalData.append(" - ").append(throttleInfo.toString());
                break;
                
            case 2: // 低频状态数据
                physicalData.append("Low Frequency Data");
                break;
                
            case 3: // 车辆状态数据
                physicalData.append("Vehicle Status Data");
                if (dat.length >= 1) {
                    String binaryStr = Integer.toBinaryString(dat[0] & 0xFF);
                    // Padding makes the string exactly 8 characters, so the length check below
                    // always passes. charAt(1) is the second-highest bit (mask 0x40). Example:
                    // 0x40 gives "01000000", so Completed, and 0x80 gives "10000000", so
                    // Unfinished.
                    final String paddedBin = String.format("%8s", binaryStr).replace(' ', '0');
                    if (paddedBin.length() >= 2) {
                        char accelerator = paddedBin.charAt(1);
                        physicalData.append(" - Accelerator Calibration: ")
                                .append(String.valueOf(accelerator).equals("0") ? "Unfinished" : "Completed");
                    }
                }
                break;
                
            case 4: // 故障数据
                physicalData.append("Motor Diagnosis Data");
                break;
                
            case 5: // 用户基本数据
                physicalData.append("User Information");
                break;
                
            case 6: // 产品信息数据
                physicalData.append("Motor Product Information");
                break;
                
            case 11: // ota数据
                physicalData.append("OTA Response");
                break;
                
            default:
                physicalData.append("Unknown Data Type");
                break;
        }
        
        return physicalData.toString();
    }
    
    @Override
    public void onClick(View view) {
        // Each tab branch selects its pager index, checks only its own tab and gives it the
        // pressed icon and blue text, while the other three get the plain icon and text_666.
        switch (view.getId()) {
            case R.id.tab_home:
                // 如果当前在Setting界面且有未保存的修改，不切换
                if (mBinding.contentVP.getCurrentItem() == 2 && mSettingFragment.isChanged()) {
                    // The tapped tab checked itself before this click arrived, so the setting tab
                    // is checked again.
                    mBinding.tabSetting.setChecked(true);
                    return;
                }
                // Reached only when the setting page is not showing or has no unsaved changes, so
                // unsaved setting edits are never left behind by a tap.
                mBinding.contentVP.setCurrentItem(0);
                mBinding.tabHome.setChecked(true);
                mBinding.tabInformation.setChecked(false);
                mBinding.tabSetting.setChecked(false);
                mBinding.tabUser.setChecked(false);

                mBinding.tabHome.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_home_press, 0, 0);
                mBinding.tabInformation.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_information, 0, 0);
                mBinding.tabSetting.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_setting, 0, 0);
                mBinding.tabUser.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_user, 0, 0);

                mBinding.tabHome.setTextColor(getColor(R.color.blue));
                mBinding.tabInformation.setTextColor(getColor(R.color.text_666));
                mBinding.tabSetting.setTextColor(getColor(R.color.text_666));
                mBinding.tabUser.setTextColor(getColor(R.color.text_666));
                break;
            case R.id.tab_information:
                // 如果当前在Setting界面且有未保存的修改，不切换
                if (mBinding.contentVP.getCurrentItem() == 2 && mSettingFragment.isChanged()) {
                    // Same unsaved-change guard as the home branch, keeping the setting tab
                    // checked when leaving is refused.
                    mBinding.tabSetting.setChecked(true);
                    return;
                }
                mBinding.contentVP.setCurrentItem(1);
                mBinding.tabHome.setChecked(false);
                mBinding.tabInformation.setChecked(true);
                mBinding.tabSetting.setChecked(false);
                mBinding.tabUser.setChecked(false);

                mBinding.tabHome.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_home, 0, 0);
                mBinding.tabInformation.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_information_press, 0, 0);
                mBinding.tabSetting.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_setting, 0, 0);
                mBinding.tabUser.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_user, 0, 0);

                mBinding.tabHome.setTextColor(getColor(R.color.text_666));
                mBinding.tabInformation.setTextColor(getColor(R.color.blue));
                mBinding.tabSetting.setTextColor(getColor(R.color.text_666));
                mBinding.tabUser.setTextColor(getColor(R.color.text_666));
                break;
            case R.id.tab_setting:
                // The setting branch has no unsaved-change guard, because selecting the setting
                // page never leaves it.
                mBinding.contentVP.setCurrentItem(2);
                mBinding.tabHome.setChecked(false);
                mBinding.tabInformation.setChecked(false);
                mBinding.tabSetting.setChecked(true);
                mBinding.tabUser.setChecked(false);

                mBinding.tabHome.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_home, 0, 0);
                mBinding.tabInformation.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_information, 0, 0);
                mBinding.tabSetting.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_setting_press, 0, 0);
                mBinding.tabUser.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_user, 0, 0);

                mBinding.tabHome.setTextColor(getColor(R.color.text_666));
                mBinding.tabInformation.setTextColor(getColor(R.color.text_666));
                mBinding.tabSetting.setTextColor(getColor(R.color.blue));
                mBinding.tabUser.setTextColor(getColor(R.color.text_666));
                break;
            case R.id.tab_user:
                // 如果当前在Setting界面且有未保存的修改，不切换
                if (mBinding.contentVP.getCurrentItem() == 2 && mSettingFragment.isChanged()) {
                    // Same unsaved-change guard as the home branch, keeping the setting tab
                    // checked when leaving is refused.
                    mBinding.tabSetting.setChecked(true);
                    return;
                }
                mBinding.contentVP.setCurrentItem(3);
                mBinding.tabHome.setChecked(false);
                mBinding.tabInformation.setChecked(false);
                mBinding.tabSetting.setChecked(false);
                mBinding.tabUser.setChecked(true);

                mBinding.tabHome.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_home, 0, 0);
                mBinding.tabInformation.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_information, 0, 0);
                mBinding.tabSetting.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_setting, 0, 0);
                mBinding.tabUser.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_tab_user_press, 0, 0);

                mBinding.tabHome.setTextColor(getColor(R.color.text_666));
                mBinding.tabInformation.setTextColor(getColor(R.color.text_666));
                mBinding.tabSetting.setTextColor(getColor(R.color.text_666));
                mBinding.tabUser.setTextColor(getColor(R.color.blue));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the user fragment alone; the other fragments do
        // not receive it here.
        mUserFragment.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public BasePresenter createPresenter() {
        // Returns null because this screen uses no presenter.
        return null;
    }

    @Override
    public int getLayoutRes() {
        // activity_main is the layout whose generated binding class is ActivityMainBinding, the
        // type this activity declares.
        return R.layout.activity_main;
    }
}
