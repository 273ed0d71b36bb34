/*
 * Shows and edits a connected vehicle controller's settings, decoding device packets into widgets
 * and packing user edits back into a 16-byte settings packet. Device data arrives as
 * DviceDataEvent on the main thread: type 1 updates live speed and throttle readings, type 3 the
 * calibration status, type 6 the serial that filters the vehicle list, and type 5 the full
 * settings, rendered under mSuppressValidation and mIsRendering so no edit is recorded. Edits go
 * through MyTextWatcher range checks, unlock dialogs and checkMaxSpeedBeforeAction before any
 * save. Saves run dataChangeRemind, doDataChangeRemind, showSaveConfirmation, save and
 * showAdvancedSettingsWarning before performSave, and each cancel calls discardUnsavedSettings,
 * which rereads the device. isChange, isAdvancedChanged and the previous* strings are shared by
 * all these paths.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvemex.common.base.fragment.BaseFragment;
import com.calvemex.library.utils.ToastUtils;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.adapter.PopupAdapter;
import com.teltario.ultradrivecloud.cn.databinding.FragmentSettingBinding;
import com.teltario.ultradrivecloud.cn.event.DviceConnectEvent;
import com.teltario.ultradrivecloud.cn.event.DviceDataEvent;
import com.teltario.ultradrivecloud.cn.event.RequestVipEvent;
import com.teltario.ultradrivecloud.cn.model.PopupModel;
import com.teltario.ultradrivecloud.cn.model.VehicleModel;
import com.teltario.ultradrivecloud.cn.mvp.contract.LoginContract;
import com.teltario.ultradrivecloud.cn.mvp.presenter.LoginPresenter;
import com.teltario.ultradrivecloud.cn.net.response.LoginResponse;
import com.teltario.ultradrivecloud.cn.net.response.VehicleConfiguration;
import com.teltario.ultradrivecloud.cn.update.BleSocUpdateManager;
import com.teltario.ultradrivecloud.cn.util.SystemUtil;
import com.teltario.ultradrivecloud.cn.widget.CustomDialog;
import com.teltario.ultradrivecloud.cn.widget.RemindDialog;
import com.teltario.ultradrivecloud.cn.widget.SuccessRemindDialog;
import com.teltario.ultradrivecloud.cn.widget.UserRemindDialog;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles every data-bound click in onClick and serves as the presenter's view, though among the
 * contract callbacks only checkVipStatus and the two vehicle configuration callbacks have bodies.
 */
public class SettingFragment extends BaseFragment<LoginPresenter, FragmentSettingBinding> implements View.OnClickListener, LoginContract.View {
    /**
     * isChange marks any unsaved edit and isAdvancedChanged an edit that needs the disclaimer
     * before sending; both are cleared by a successful send, a successful discard reread or
     * deviceDisconnect.
     */
    private boolean isChange, isAdvancedChanged;
    /**
     * 1 means km/h and 0 mph; read from MMKV "unit" (default 1) in initViews, overwritten by the
     * lowest flag bit of each type-5 packet, and written back into that bit by performSave. It
     * picks the minimum speed and the reverse hard limit.
     */
    private int mUnit;
    /**
     * Calibration code 0 or 1, packed as the second-highest bit of byte 15 in performSave.
     */
    private int mCalibrateMode;
    /**
     * EM brake code 0 or 1, packed as the highest bit of byte 15.
     */
    private int mEMBreakMode;
    private boolean isVIP;//是否已认证

    private int userId;
    /**
     * Drive mode code 0, 1 or 2 (Normal, Sport, Eco), sent as byte 8.
     */
    private int mDriverNode;//驱动模式
    /**
     * Regeneration level code 0, 1 or 2 (Low, Medium, High), sent as byte 10.
     */
    private int mRegenerativeLevel;//回馈等级
    /**
     * One-pedal code 0 or 1 (Torque, Speed), packed into bit 4 of byte 15 with bit 5 sent as 0.
     */
    private int mOnePedalMode;//单踏板模式
    /**
     * Hill descent code 0 or 1, packed into bit 2 of byte 15 with bit 3 sent as 0.
     */
    private int mHillDescentMode;//坡道控制
    /**
     * Motor direction code, 0 counterclockwise and 1 clockwise, packed into bit 1 of byte 15.
     */
    private int mMotorAxleMode;//电机转向
    /**
     * Live speed from type-1 packets, raw value times 0.1 minus 100, so a raw 1000 reads 0.0 and
     * 1100 reads 10.0.
     */
    private double mVehicleSpeed;
    /**
     * True while the vehicle moves (|speed| over 1.0 or |rpm| over 100); it blocks vehicle type,
     * motor direction, rear axle and tire diameter changes.
     */
    private boolean mHasActiveSpeed;
    /**
     * Set while a type-5 packet is rendered so MyTextWatcher returns before it touches isChange or
     * any error label.
     */
    private boolean mSuppressValidation;
    /**
     * Set during rendering so the update*UI methods change the selection without setting isChange.
     */
    private boolean mIsRendering;

    /**
     * Used whenever the max speed field is empty, in whichever unit is shown.
     */
    private static final double DEFAULT_MAX_SPEED = 64.0;
    /**
     * Caps for the max speed field in checkMaxSpeedBeforeAction and performSave; the km/h cap
     * applies to the unit label "km/h", the mph cap to "mph".
     */
    private static final int MAX_SPEED_LIMIT_KMH = 64;  // km/h
    private static final int MAX_SPEED_LIMIT_MPH = 40;  // mph
    /**
     * These three caps are applied only through getLimitMaxInfo when a limit field loses focus,
     * and are quoted in its unlock dialog.
     */
    private static final int MAX_TORQUE = 50;           // Nm  扭矩
    private static final int MAX_CHARGE_CURRENT = 200;  // A  充电电流上限
    private static final int MAX_DISCHARGE_CURRENT = 300; // A  放电电流上限
    /**
     * Lowest forward and reverse speed, chosen by mUnit in getMinSpeedLimit.
     */
    private static final double MIN_SPEED_LIMIT_KMH = 5.0;  // km/h 最小限速
    private static final double MIN_SPEED_LIMIT_MPH = 3.1;  // mph 最小限速
    /**
     * Lowest value accepted in the max speed field itself, chosen by the unit label in
     * checkMaxSpeedBeforeAction.
     */
    private static final double MIN_MAX_SPEED_LIMIT_KMH = 5.0;
    private static final double MIN_MAX_SPEED_LIMIT_MPH = 3.1;
    // 过滤输入中的负号
    private static final InputFilter NO_NEGATIVE_FILTER = (source, start, end, dest, dstart, dend) -> {
        // Returning null tells the framework to keep the inserted text as typed; kept is created
        // only when a '-' is met, so input with no '-' ends with kept still null. A lone typed '-'
        // yields an empty string, so nothing is inserted.
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c == '-') {
                if (kept == null) kept = new StringBuilder();
            } else if (kept != null) {
                kept.append(c);
            }
        }
        return kept != null ? kept.toString() : null;
    };

    /**
     * Popup entries built by rebuildVehicleTypeList: each entry's value is its index in
     * mVehicleConfigurations, and the final "Custom" entry's value is the count of entries before
     * it.
     */
    private List<PopupModel> mVehicleTypeList = new ArrayList<>();
    /**
     * Filled by getVehicleConfigurationsSuccess and cleared on every connect or disconnect event.
     */
    private List<VehicleConfiguration> mVehicleConfigurations = new ArrayList<>();
    /**
     * Stops initViews from requesting configurations again once a request is made; a failed
     * request resets it so the next initViews retries.
     */
    private boolean hasLoadedVehicleConfigs = false;
    /**
     * Serial built from a type-6 packet; until mHasConfirmedDeviceSn is set,
     * rebuildVehicleTypeList derives an empty device type and offers only "Custom".
     */
    private String mCurrentDeviceSn = "";
    private boolean mHasConfirmedDeviceSn = false;

    /**
     * The first flag stops a second reminder while one is up; the second allows one reminder per
     * connection, since each connect event resets it.
     */
    private boolean isShowingAcceleratorReminder = false;
    private boolean hasShownAcceleratorReminderInSession = false;
    private CustomDialog acceleratorReminderDialog = null;

    // 存储上一次的输入值，用于恢复
    private String previousForwardSpeed = "";
    /**
     * Each previous* string is the value a field returns to after a cancel or failed check; they
     * are captured on focus gain, after each type-5 render and after a confirmed correction.
     */
    private String previousReverseSpeed = "";
    private String previousMaxSpeed = "";
    private String previousRearAxle = "";
    private String previousTireDiameter = "";
    private String previousCharge = "";
    private String previousDischarge = "";
    private String previousTorque = "";

    /**
     * While isPending() is true, onClick ignores clicks, isChanged reports true and the focus-loss
     * checks on limit, max speed, rear axle and tire fields are skipped.
     */
    private final SettingsDiscardState settingsDiscardState = new SettingsDiscardState();

    @Override
    public LoginPresenter createPresenter() {
        // The presenter gets the host activity and this fragment as its view.
        return new LoginPresenter(mActivity, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        settingsDiscardState.clear();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_setting;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // Routes all layout click bindings to onClick.
        mBinding.setViewClick(this);
        //注册EventBus
        EventBus.getDefault().register(this);

        //前进速度输入信息监听
        mBinding.etForward.addTextChangedListener(new MyTextWatcher(mBinding.etForward));
        // The value at focus gain is what validateForwardSpeed restores when an entry is rejected
        // and the previous value is within range.
        mBinding.etForward.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // 获取焦点：保存当前值作为上一次值
                previousForwardSpeed = mBinding.etForward.getText().toString().trim();
            }
        });
        //后退速度输入信息监听
        mBinding.etReward.addTextChangedListener(new MyTextWatcher(mBinding.etReward));
        mBinding.etReward.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // 获取焦点：保存当前值作为上一次值
                previousReverseSpeed = mBinding.etReward.getText().toString().trim();
            }
        });
        // 初始化时保存上一次值
        previousForwardSpeed = mBinding.etForward.getText().toString().trim();
        previousReverseSpeed = mBinding.etReward.getText().toString().trim();
        //扭矩输入信息监听
        mBinding.etTorque.addTextChangedListener(new MyTextWatcher(mBinding.etTorque));
        //最大速度输入信息监听
        mBinding.etMaxSpeed.addTextChangedListener(new MyTextWatcher(mBinding.etMaxSpeed));
        // Installs the max speed click and focus listeners; the editor action below only clears
        // focus, which triggers that focus listener's range check.
        setupMaxSpeedEditConfirmation();
        // Done or Enter clears focus, so the focus listener runs checkMaxSpeedBeforeAction(null)
        // and locks the field again.
        mBinding.etMaxSpeed.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                mBinding.etMaxSpeed.clearFocus();//失去焦点
                hideKeyboard(mBinding.etMaxSpeed);
                return true;
            }
            return false;
        });
        //后轮齿比默认不可编辑
        mBinding.etRearAxle.setEnabled(false);
        //轮胎直径默认不可编辑
        mBinding.etTireDiameter.setEnabled(false);
        // Rear axle and tire fields are disabled here but still watched, so text set from a
        // vehicle configuration is range-checked.
        mBinding.etRearAxle.addTextChangedListener(new MyTextWatcher(mBinding.etRearAxle));
        mBinding.etTireDiameter.addTextChangedListener(new MyTextWatcher(mBinding.etTireDiameter));
        //充电电量输入信息监听
        mBinding.etCharge.addTextChangedListener(new MyTextWatcher(mBinding.etCharge));
        //放电电量输入信息监听
        mBinding.etDischarge.addTextChangedListener(new MyTextWatcher(mBinding.etDischarge));
        // setFilters replaces the whole filter array, so any filter declared on these fields in
        // the layout no longer applies.
        mBinding.etCharge.setFilters(new InputFilter[]{NO_NEGATIVE_FILTER});
        mBinding.etDischarge.setFilters(new InputFilter[]{NO_NEGATIVE_FILTER});
        mBinding.etTorque.setFilters(new InputFilter[]{NO_NEGATIVE_FILTER});
        mBinding.etTireDiameter.setFilters(new InputFilter[]{NO_NEGATIVE_FILTER});
        mBinding.etRearAxle.setFilters(new InputFilter[]{NO_NEGATIVE_FILTER});
        //为充电电量、放电电量、扭矩EditText设置点击和焦点监听器
        setupLimitChangeConfirmation(mBinding.etCharge);
        // Charge, discharge and torque stay locked until the warning dialog is accepted, and they
        // relock on focus loss.
        setupLimitChangeConfirmation(mBinding.etDischarge);
        setupLimitChangeConfirmation(mBinding.etTorque);
        //后轮齿比焦点监听
        previousRearAxle = mBinding.etRearAxle.getText().toString().trim();
        // Starting values for the focus-loss comparisons below, refreshed later by each type-5
        // render.
        previousTireDiameter = mBinding.etTireDiameter.getText().toString().trim();
        // On focus loss while the vehicle moves, an edited rear axle value is put back and the
        // locked dialog shown; the check is skipped during a discard, which clears focus itself.
        mBinding.etRearAxle.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                previousRearAxle = mBinding.etRearAxle.getText().toString().trim();
            } else if (!settingsDiscardState.isPending() && mHasActiveSpeed) {
                String currentValue = mBinding.etRearAxle.getText().toString().trim();
                if (!currentValue.equals(previousRearAxle)) {
                    mBinding.etRearAxle.setText(previousRearAxle);
                    showVehicleConfigLockedDialog();
                }
            }
        });
        //轮胎直径焦点监听
        mBinding.etTireDiameter.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                previousTireDiameter = mBinding.etTireDiameter.getText().toString().trim();
            } else if (!settingsDiscardState.isPending() && mHasActiveSpeed) {
                String currentValue = mBinding.etTireDiameter.getText().toString().trim();
                if (!currentValue.equals(previousTireDiameter)) {
                    mBinding.etTireDiameter.setText(previousTireDiameter);
                    showVehicleConfigLockedDialog();
                }
            }
        });


        // Read from MMKV under "userId"; the value 0 is returned when the key is absent, as MMKV
        // does for decodeInt without a default.
        userId = MMKV.defaultMMKV().decodeInt("userId");
        // Visibility of the advanced section is set first, then checkDeviceRole sets enabled state
        // and alpha for the whole page.
        checkAdvancedAccess();
        checkDeviceRole();
        // 已连接时加载车型配置并读取设备信息
        if (BleDeviceConnectUtil.getInstance().getDevConnectState()) {
            if (!hasLoadedVehicleConfigs) {
                mCurrentDeviceSn = "";
                mHasConfirmedDeviceSn = false;
                mVehicleConfigurations.clear();
                mVehicleTypeList.clear();
                mPresenter.getVehicleConfigurations();
                hasLoadedVehicleConfigs = true;
                BleDeviceConnectUtil.getInstance().readAllDeviceInfo();
            }
        }
        // Read after everything else; a later type-5 packet replaces it with the device's unit
        // bit.
        mUnit = MMKV.defaultMMKV().decodeInt("unit", 1);
    }

    /**
     * 检查当前设备角色并统一控制整个页面的启用状态
     * 未连接，或访客角色且无高级权限时，整个页面灰化并禁用
     */
    private void checkDeviceRole() {
        // Locks when disconnected, or for a "guest" role without advanced access; a missing role
        // key counts as "owner". Example: connected, "guest", hasAdvancedAccess 0 gives a locked
        // page; connected "owner" is never locked.
        boolean isConnected = BleDeviceConnectUtil.getInstance().getDevConnectState();
        String currentDeviceRole = MMKV.defaultMMKV().decodeString("currentDeviceRole", "owner");
        boolean hasAdvancedAccess = MMKV.defaultMMKV().decodeInt("hasAdvancedAccess", 0) == 1;
        boolean shouldLockPage = !isConnected || ("guest".equals(currentDeviceRole) && !hasAdvancedAccess);

        mBinding.layoutGeneralSettings.setAlpha(shouldLockPage ? 0.45f : 1f);
        mBinding.layoutAdvancedSettings.setAlpha(shouldLockPage ? 0.45f : 1f);

        mBinding.tvSave.setEnabled(!shouldLockPage);
        mBinding.tvVehicleType.setEnabled(!shouldLockPage);
        mBinding.etForward.setEnabled(!shouldLockPage);
        mBinding.etReward.setEnabled(!shouldLockPage);
        mBinding.etTorque.setEnabled(!shouldLockPage);
        mBinding.etCharge.setEnabled(!shouldLockPage);
        mBinding.etDischarge.setEnabled(!shouldLockPage);
        mBinding.etMaxSpeed.setEnabled(!shouldLockPage);

        mBinding.tvForwardUnit.setEnabled(!shouldLockPage);
        mBinding.tvRewardUnit.setEnabled(!shouldLockPage);
        mBinding.tvForwardSet.setEnabled(!shouldLockPage);
        mBinding.tvRewardSet.setEnabled(!shouldLockPage);

        mBinding.tvDriverNormal.setEnabled(!shouldLockPage);
        mBinding.tvDriverSport.setEnabled(!shouldLockPage);
        mBinding.tvDriverEco.setEnabled(!shouldLockPage);
        mBinding.tvRegenLow.setEnabled(!shouldLockPage);
        mBinding.tvRegenMedium.setEnabled(!shouldLockPage);
        mBinding.tvRegenHigh.setEnabled(!shouldLockPage);
        mBinding.tvOnePedalOff.setEnabled(!shouldLockPage);
        mBinding.tvOnePedalOn.setEnabled(!shouldLockPage);
        mBinding.tvHillOff.setEnabled(!shouldLockPage);
        mBinding.tvHillOn.setEnabled(!shouldLockPage);
        mBinding.tvCalibrateOff.setEnabled(!shouldLockPage);
        mBinding.tvCalibrateOn.setEnabled(!shouldLockPage);

        mBinding.btnRequest.setEnabled(!shouldLockPage);
        mBinding.tvReapply.setEnabled(!shouldLockPage);

        // A locked page also shows every toggle unselected; only the visuals change, the mode
        // fields keep their codes.
        if (shouldLockPage) {
            resetToggleUI();
            mBinding.etRearAxle.setEnabled(false);
            mBinding.etTireDiameter.setEnabled(false);
            mBinding.tvMotorAnticlockwise.setEnabled(false);
            mBinding.tvMotorClockwise.setEnabled(false);
            mBinding.tvEmBreakNo.setEnabled(false);
            mBinding.tvEmBreakYes.setEnabled(false);
            mBinding.tvCalibrateOff.setEnabled(false);
            mBinding.tvCalibrateOn.setEnabled(false);
        } else {
            // Rear axle, tire, motor direction and EM brake controls are editable only when the
            // label reads exactly "Custom".
            boolean isCustomVehicle = "Custom".equals(mBinding.tvVehicleType.getText().toString());
            mBinding.etRearAxle.setEnabled(isCustomVehicle);
            mBinding.etTireDiameter.setEnabled(isCustomVehicle);
            mBinding.tvMotorAnticlockwise.setEnabled(isCustomVehicle);
            mBinding.tvMotorClockwise.setEnabled(isCustomVehicle);
            mBinding.tvEmBreakNo.setEnabled(isCustomVehicle);
            mBinding.tvEmBreakYes.setEnabled(isCustomVehicle);
            mBinding.tvCalibrateOff.setEnabled(true);
            mBinding.tvCalibrateOn.setEnabled(true);
        }
    }

    /**
     * Used by discardUnsavedSettings while the device is reread; unlike checkDeviceRole it leaves
     * the alpha alone, and the reread callback restores state through checkDeviceRole.
     */
    private void disableSettingsInteraction() {
        mBinding.tvSave.setEnabled(false);
        mBinding.tvVehicleType.setEnabled(false);
        mBinding.etForward.setEnabled(false);
        mBinding.etReward.setEnabled(false);
        mBinding.etTorque.setEnabled(false);
        mBinding.etCharge.setEnabled(false);
        mBinding.etDischarge.setEnabled(false);
        mBinding.etMaxSpeed.setEnabled(false);
        mBinding.etRearAxle.setEnabled(false);
        mBinding.etTireDiameter.setEnabled(false);
        mBinding.tvForwardUnit.setEnabled(false);
        mBinding.tvRewardUnit.setEnabled(false);
        mBinding.tvForwardSet.setEnabled(false);
        mBinding.tvRewardSet.setEnabled(false);
        mBinding.tvDriverNormal.setEnabled(false);
        mBinding.tvDriverSport.setEnabled(false);
        mBinding.tvDriverEco.setEnabled(false);
        mBinding.tvRegenLow.setEnabled(false);
        mBinding.tvRegenMedium.setEnabled(false);
        mBinding.tvRegenHigh.setEnabled(false);
        mBinding.tvOnePedalOff.setEnabled(false);
        mBinding.tvOnePedalOn.setEnabled(false);
        mBinding.tvHillOff.setEnabled(false);
        mBinding.tvHillOn.setEnabled(false);
        mBinding.tvCalibrateOff.setEnabled(false);
        mBinding.tvCalibrateOn.setEnabled(false);
        mBinding.tvMotorAnticlockwise.setEnabled(false);
        mBinding.tvMotorClockwise.setEnabled(false);
        mBinding.tvEmBreakNo.setEnabled(false);
        mBinding.tvEmBreakYes.setEnabled(false);
        mBinding.btnRequest.setEnabled(false);
        mBinding.tvReapply.setEnabled(false);
    }

    /**
     * Only backgrounds and text colours change here, so performSave would still send the stored
     * mode codes.
     */
    private void resetToggleUI() {
        mBinding.tvDriverNormal.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvDriverNormal.setTextColor(getResources().getColor(R.color.gray));
        mBinding.tvDriverSport.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvDriverSport.setTextColor(getResources().getColor(R.color.gray));
        mBinding.tvDriverEco.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvDriverEco.setTextColor(getResources().getColor(R.color.gray));

        mBinding.tvRegenLow.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvRegenLow.setTextColor(getResources().getColor(R.color.gray));
        mBinding.tvRegenMedium.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvRegenMedium.setTextColor(getResources().getColor(R.color.gray));
        mBinding.tvRegenHigh.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvRegenHigh.setTextColor(getResources().getColor(R.color.gray));

        mBinding.tvOnePedalOff.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvOnePedalOff.setTextColor(getResources().getColor(R.color.gray));
        mBinding.tvOnePedalOn.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvOnePedalOn.setTextColor(getResources().getColor(R.color.gray));

        mBinding.tvHillOff.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvHillOff.setTextColor(getResources().getColor(R.color.gray));
        mBinding.tvHillOn.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvHillOn.setTextColor(getResources().getColor(R.color.gray));

        mBinding.tvCalibrateOff.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvCalibrateOff.setTextColor(getResources().getColor(R.color.gray));
        mBinding.tvCalibrateOn.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvCalibrateOn.setTextColor(getResources().getColor(R.color.gray));

        mBinding.tvEmBreakNo.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvEmBreakNo.setTextColor(getResources().getColor(R.color.gray));
        mBinding.tvEmBreakYes.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvEmBreakYes.setTextColor(getResources().getColor(R.color.gray));

        mBinding.tvMotorAnticlockwise.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvMotorAnticlockwise.setTextColor(getResources().getColor(R.color.gray));
        mBinding.tvMotorClockwise.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvMotorClockwise.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * 检查是否有高级设置权限（VIP）
     * 如果没有VIP权限，隐藏高级设置区域
     */
    private void checkAdvancedAccess() {
        // 从MMKV中获取VIP权限状态
        boolean hasAdvancedAccess = MMKV.defaultMMKV().decodeInt("hasAdvancedAccess", 0) == 1;
        
        // 根据VIP权限控制高级设置区域的显示/隐藏，按资源名查找布局
        View advancedSettingsLayout = mBinding.getRoot().findViewById(
            mBinding.getRoot().getResources().getIdentifier("layout_advanced_settings", "id", 
                mActivity.getPackageName()));
        
        // The advanced section is found by resource name at runtime; if the lookup finds nothing,
        // visibility is left unchanged.
        if (advancedSettingsLayout != null) {
            advancedSettingsLayout.setVisibility(hasAdvancedAccess ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called on each type-3 packet whose calibration bit reads 0, so these guards are what keep
     * the dialog from stacking.
     */
    private void showAcceleratorCalibrationReminder() {
        boolean acceleratorCalibrationCompleted = MMKV.defaultMMKV().decodeBool("accelerator_calibration_completed", false);
        // Skipped when a reminder is up, one was already shown this connection, MMKV says
        // calibration completed, or BleSocUpdateManager.isUpdateFlowActive() is true.
        if (isShowingAcceleratorReminder || hasShownAcceleratorReminderInSession || acceleratorCalibrationCompleted
                || BleSocUpdateManager.isUpdateFlowActive()) {
            return;
        }
        boolean hasAdvancedAccess = MMKV.defaultMMKV().decodeInt("hasAdvancedAccess", 0) == 1;
        if (!hasAdvancedAccess) {
            return;
        }

        // Marked shown before the dialog opens, so later packets in this connection do not show it
        // again even after it closes.
        hasShownAcceleratorReminderInSession = true;
        acceleratorReminderDialog = CustomDialog.create(mActivity)
                .setMessage(getString(R.string.text_throttle_calibrate_prompt))
                .setCancelText(getString(R.string.text_not_now))
                .setConfirmText(getString(R.string.text_confirm))
                .setCancelClickListener(v -> {
                    isShowingAcceleratorReminder = false;
                    acceleratorReminderDialog = null;
                })
                .setConfirmClickListener(v -> {
                    // Confirm posts SwitchToSettingEvent, then scrolls this page to the
                    // calibration options.
                    EventBus.getDefault().post(new SwitchToSettingEvent());
                    scrollToThrottleCalibration();
                    isShowingAcceleratorReminder = false;
                    acceleratorReminderDialog = null;
                })
                .setOnDismissListener(dialog -> {
                    isShowingAcceleratorReminder = false;
                    acceleratorReminderDialog = null;
                });
        acceleratorReminderDialog.show();
        // Set after show(); the cancel, confirm and dismiss listeners each clear it and the dialog
        // reference.
        isShowingAcceleratorReminder = true;
    }

    /**
     * Returns early if the binding or scroll view is gone.
     */
    private void scrollToThrottleCalibration() {
        if (mBinding == null || mBinding.svSetting == null) {
            return;
        }
        // Runs 120 ms later on the scroll view's queue, so positions are read then rather than
        // now.
        mBinding.svSetting.postDelayed(() -> {
            View content = mBinding.svSetting.getChildAt(0);
            if (content == null || mBinding.llytCalibrateOptions == null) {
                return;
            }

            // Adds each ancestor's top offset up to the scroll content child; reaching null means
            // the options are not inside that content, so nothing scrolls.
            int targetY = 0;
            View current = mBinding.llytCalibrateOptions;
            while (current != null && current != content) {
                targetY += current.getTop();
                current = (View) current.getParent();
            }
            if (current == null) {
                return;
            }

            // Places the target one third down the viewport, clamped to the scroll range. Example:
            // targetY 1500 and viewport 900 give 1200; content height 2000 caps it at 1100.
            int offset = targetY - mBinding.svSetting.getHeight() / 3;
            int maxOffset = content.getHeight() - mBinding.svSetting.getHeight();
            if (offset < 0) {
                offset = 0;
            }
            if (offset > maxOffset) {
                offset = maxOffset;
            }
            mBinding.svSetting.smoothScrollTo(0, offset);
        }, 120);
    }


    /**
     * Role and lock state are refreshed before anything else on both connect and disconnect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDviceConnectEvent(DviceConnectEvent dviceConnectEvent) {
        checkDeviceRole();
        // A connect starts a fresh session: the reminder may show again, the stored calibration
        // flag is reset, and configurations are reloaded; a disconnect only clears the serial and
        // lists and leaves hasLoadedVehicleConfigs set.
        if (dviceConnectEvent.connected) {
            hasShownAcceleratorReminderInSession = false;
            MMKV.defaultMMKV().encode("accelerator_calibration_completed", false);
            mCurrentDeviceSn = "";
            mHasConfirmedDeviceSn = false;
            mVehicleConfigurations.clear();
            mVehicleTypeList.clear();
            mPresenter.getVehicleConfigurations();
            hasLoadedVehicleConfigs = true;
        } else {
            mCurrentDeviceSn = "";
            mHasConfirmedDeviceSn = false;
            mVehicleConfigurations.clear();
            mVehicleTypeList.clear();
        }
    }

    /**
     * 是否更改数据
     *
     * @return true：数据改变 false:没有改变
     */
    public boolean isChanged() {
        // A pending discard counts as changed; while disconnected nothing counts as changed. When
        // isChange is set, this call also starts the save flow through dataChangeRemind before
        // returning true.
        if (settingsDiscardState.isPending()) {
            return true;
        }
        if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
            return false;
        }
        if (isChange) {
            dataChangeRemind(); // 调用封装好的提醒方法
        }
        return isChange;
    }

    /**
     * Clears both change flags and the discard state, then locks the page through checkDeviceRole.
     */
    public void deviceDisconnect() {
        isChange = false;
        isAdvancedChanged = false;
        settingsDiscardState.clear();
        checkDeviceRole();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Packets are dropped while disconnected. Multi-byte values are little-endian and unsigned.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DviceDataEvent deviceDataEvent) {
        if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
            return;
        }
        byte[] data = deviceDataEvent.data;
        switch (deviceDataEvent.type) {
            case 1:
                // 行驶数据
                int rpm = (data[0] & 0xFF | (data[1] & 0xFF) << 8) - 20000;
                mVehicleSpeed = (data[2] & 0xFF | (data[3] & 0xFF) << 8) * 0.1 - 100.0d;
                // Example: speed 0.5 and rpm 50 leave the vehicle counted as stopped; rpm 150
                // alone counts as moving.
                mHasActiveSpeed = Math.abs(mVehicleSpeed) > 1.0
                        || Math.abs(rpm) > 100;
                // The last byte is the throttle switch; values other than 0 and 1 show empty text.
                int state = (data[data.length - 1] & 0xFF);
                // 0x01：开启
                // 0x00：关闭
                String status = "";
                if (state == 1) {
                    status = getString(R.string.text_on);
                } else if (state == 0) {
                    status = getString(R.string.text_off);
                }
                mBinding.tvThrottleSwitch.setText(status);
                // 精度：0.02V
                double throttleVoltage = (data[4] & 0xFF) * 0.02d;
                // Byte 4 counts 0.02 V steps, so 250 shows as 5.0 before SystemUtil.getValue
                // formats it.
                mBinding.tvThrottleVoltage.setText(SystemUtil.getValue(throttleVoltage) + " V");
                break;
            case 3:
                // 故障信息：第0字节第2位为油门校准状态
                String state1 = String.format("%8s", Integer.toBinaryString(data[0] & 0xFF)).replace(' ', '0');
                // After padding to 8 binary digits, character 1 is bit 6 (0x40). Example: 0x40
                // gives "01000000", so calibration is complete; 0x80 gives "10000000", so it is
                // incomplete and the reminder may show.
                String calibrated = String.valueOf(state1.charAt(1));
                mBinding.tvThrottle.setText(calibrated.equals("0") ? getString(R.string.text_incomplete) : getString(R.string.text_complete_label));
                if (calibrated.equals("0")) {
                    showAcceleratorCalibrationReminder();
                } else {
                    MainActivity.markAcceleratorCalibrationCompleted();
                }
                break;
            case 6:
                updateVehicleTypeListForDeviceInfo(data);
                break;
            case 5:
                if (null == data || data.length < 16)
                    return;
                // Both flags are set before the try so the finally block clears them even if
                // parsing throws partway.
                mSuppressValidation = true;
                mIsRendering = true;
                try {
                    // 1. 解析车型（根据协议值匹配对应的车型）
                    int vehicleTypeValue = data[0] & 0xFF;
                    // An unknown protocol value leaves the label empty, and performSave later
                    // refuses to send while VehicleModel.fromDisplayName finds no match.
                    VehicleModel vehicleModel = VehicleModel.fromProtocolValue(vehicleTypeValue);
                    String vehicle = vehicleModel == null ? "" : vehicleModel.getDisplayName();
                    
                    // 回显设备返回的车型数据
                    mBinding.tvVehicleType.setText(vehicle);

                    // 2. 解析后轮齿比
                    double rearAxle = (((data[1] & 0xFF) | ((data[2] & 0xFF) << 8))) / 100.0;
                    // 回显设备返回的后轮传动比数据
                    mBinding.etRearAxle.setText(String.valueOf(rearAxle));
                    // Bytes 1-2 give hundredths: 0x5E, 0x01 is 350, shown as 3.5. The previous
                    // value follows the echo so focus-loss checks compare against the device's
                    // value.
                    previousRearAxle = mBinding.etRearAxle.getText().toString().trim();

                    // 3. 解析轮胎直径
                    double tireDiameter = ((data[3] & 0xFF) | ((data[4] & 0xFF) << 8)) / 100.0;
                    // 回显设备返回的轮胎直径数据
                    mBinding.etTireDiameter.setText(String.valueOf(tireDiameter));
                    // Tire diameter uses the same scale; 0x72, 0x06 is 1650, shown as 16.5.
                    previousTireDiameter = mBinding.etTireDiameter.getText().toString().trim();
                    // 更新Custom选项相关参数的启用状态（根据车型类型动态启用/禁用控件）
                    if ("Custom".equals(vehicle)) {
                        // 自定义车型 - 启用所有参数设置控件
                        mBinding.etRearAxle.setEnabled(true);
                        // Custom vehicles unlock their parameter controls; presets lock them,
                        // matching checkDeviceRole.
                        mBinding.etTireDiameter.setEnabled(true);
                        mBinding.tvMotorAnticlockwise.setEnabled(true);
                        mBinding.tvMotorClockwise.setEnabled(true);
                        mBinding.tvEmBreakNo.setEnabled(true);
                        mBinding.tvEmBreakYes.setEnabled(true);
                    } else {
                        // 预定义车型 - 禁用参数设置控件
                        mBinding.etRearAxle.setEnabled(false);
                        mBinding.etTireDiameter.setEnabled(false);
                        mBinding.tvMotorAnticlockwise.setEnabled(false);
                        mBinding.tvMotorClockwise.setEnabled(false);
                        mBinding.tvEmBreakNo.setEnabled(false);
                        mBinding.tvEmBreakYes.setEnabled(false);
                    }

                    // 4. 解析驱动模式（Normal/Sport/Eco）
                    int driver = data[8] & 0xFF;
                    String driverMode = "";
                    if (driver == 0) {
                        driverMode = "Normal";
                    } else if (driver == 1) {
                        driverMode = "Sport";
                    } else if (driver == 2) {
                        driverMode = "Eco";
                    }
                    // 更新驱动模式UI和当前值
                    if ("Normal".equals(driverMode)) {
                        updateDriverModeUI("Normal", 0);
                    } else if ("Sport".equals(driverMode)) {
                        updateDriverModeUI("Sport", 1);
                    } else if ("Eco".equals(driverMode)) {
                        updateDriverModeUI("Eco", 2);
                    }

                    // 5. 解析扭矩限制（Nm）
                    int torque = data[9] & 0xFF;
                    // 回显设备返回的扭矩值
                    mBinding.etTorque.setText(String.valueOf(torque));

                    // 6. 解析回馈等级（Low/Medium/High）
                    int rebackLevel = data[10] & 0xFF;
                    // Byte 10 holds the regeneration level; a value outside 0-2 leaves the current
                    // selection.
                    String levelStr = "";
                    if (rebackLevel == 0) {
                        levelStr = "Low";
                    } else if (rebackLevel == 1) {
                        levelStr = "Medium";
                    } else if (rebackLevel == 2) {
                        levelStr = "High";
                    }
                    // 更新回馈等级UI
                    if ("Low".equals(levelStr)) {
                        updateRegenLevelUI("Low", 0);
                    } else if ("Medium".equals(levelStr)) {
                        updateRegenLevelUI("Medium", 1);
                    } else if ("High".equals(levelStr)) {
                        updateRegenLevelUI("High", 2);
                    }

                    // 7. 解析充电电流（A）
                    int charge = ((data[11] & 0xFF) | ((data[12] & 0xFF) << 8));
                    // 回显设备返回的充电电流值
                    mBinding.etCharge.setText(String.valueOf(charge));

                    // 8. 解析放电电流（A）
                    int discharge = ((data[13] & 0xFF) | ((data[14] & 0xFF) << 8));
                    // 回显设备返回的放电电流值
                    mBinding.etDischarge.setText(String.valueOf(discharge));

                    // 9. 解析复杂标志
                    String flags = String.format("%8s", Integer.toBinaryString(data[15] & 0xFF)).replace(' ', '0');

                    // 9.1 解析EM刹车状态（No/Yes）
                    int emBreak = Integer.parseInt(flags.substring(0, 1));
                    // Byte 15 as 8 binary digits: index 0 is bit 7, EM brake. Example: 0x83 gives
                    // "10000011", so EM brake Yes.
                    if (emBreak == 0) {
                        updateEMBrakeUI("No", 0);
                    } else if (emBreak == 1) {
                        updateEMBrakeUI("Yes", 1);
                    }

                    // 9.2 解析电机转向状态（Counterclockwise/Clockwise）
                    int motorRotation = Integer.parseInt(flags.substring(6, 7));
                    // Index 6 is bit 1, motor direction; in 0x83 it is 1, so Clockwise.
                    if (motorRotation == 0) {
                        updateMotorAxleUI("Counterclockwise", 0);
                    } else if (motorRotation == 1) {
                        updateMotorAxleUI("Clockwise", 1);
                    }

                    // 9.3 解析校准状态（Disable/Enable）
                    int calibrate = Integer.parseInt(flags.substring(1, 2));
                    // Index 1 is bit 6, calibration; showHint false keeps the hint dialog from
                    // opening during an echo.
                    if (calibrate == 0) {
                        updateCalibrateUI("Disable", 0, false);
                    } else if (calibrate == 1) {
                        updateCalibrateUI("Enable", 1, false);
                    }

                    // 9.4 解析单踏板功能状态（Torque/Speed）
                    int onePedal = Integer.parseInt(flags.substring(2, 4));
                    // Indices 2-3 are bits 5 and 4 parsed as decimal text, so "00" gives 0 and
                    // "01" gives 1; "10" or "11" parse as 10 or 11 and leave the selection
                    // unchanged. performSave always sends bit 5 as 0.
                    if (onePedal == 0) {
                        updateOnePedalUI("Torque", 0);
                    } else if (onePedal == 1) {
                        updateOnePedalUI("Speed", 1);
                    }

                    // 9.5 解析下坡控制状态（Off/On）
                    int downhill = Integer.parseInt(flags.substring(4, 6));
                    // Indices 4-5 are bits 3 and 2, read the same way; performSave sends bit 3 as
                    // 0.
                    if (downhill == 0) {
                        updateHillDescentUI("Off", 0);
                    } else if (downhill == 1) {
                        updateHillDescentUI("On", 1);
                    }

                    // 9.6 解析单位（0：mph，1：km/h）
                    int lastIndex = flags.length() - 1;
                    int unit = Integer.parseInt(flags.substring(lastIndex));
                    mUnit = unit;

                    // 10. 解析前进速度（协议值为km/h）
                    double forwardSpeed = data[6] & 0xFF;
                    // Byte 6 is forward speed in whole km/h.
                    String forward;
                    if (unit == 0) {
                        // 已保存的mph值换算为km/h后与协议值比较，不一致则按协议值换算为mph
                        double acceptForwardSpeed = MMKV.defaultMMKV().decodeDouble("forwardSpeed");
                        // In mph the speed stored at the last save is shown if it converts back to
                        // the same km/h, keeping its decimal; otherwise the byte is converted.
                        // Example: stored 12.4 gives round(19.964) = 20; a byte of 20 shows 12.4,
                        // a byte of 25 shows 15.5.
                        if ((int) Math.round(acceptForwardSpeed * 1.61) != forwardSpeed) {
                            forwardSpeed = forwardSpeed * 0.62;
                        } else {
                            forwardSpeed = acceptForwardSpeed;
                        }
                        forward = "mph";
                    } else {
                        // km/h
                        double acceptForwardSpeed = MMKV.defaultMMKV().decodeDouble("forwardSpeed");
                        // In km/h the stored value is kept when its whole part matches, so stored
                        // 20.5 with byte 20 shows 20.5; byte 22 shows 22.0.
                        if ((int) acceptForwardSpeed != (int) forwardSpeed) {
                            forwardSpeed = (int) forwardSpeed;
                        } else {
                            forwardSpeed = acceptForwardSpeed;
                        }
                        forward = "km/h";
                    }

                    // 11. 解析最大速度限制（km/h或mph）
                    MMKV.defaultMMKV().decodeInt("unit");
                    double maxSpeedDisplay = DEFAULT_MAX_SPEED; // 默认64 km/h
                    // MMKV keeps max speed in km/h; it is shown first, then replaced below by byte
                    // 5 when that byte is nonzero.
                    double acceptMaxSpeed = MMKV.defaultMMKV().decodeDouble("maxSpeed", DEFAULT_MAX_SPEED);
                    // 根据当前单位显示 maxSpeed
                    if (mUnit == 0) {
                        // mph
                        maxSpeedDisplay = acceptMaxSpeed * 0.62;
                        // Example: 64 km/h stored shows as 64 × 0.62 = 39.68, formatted 39.7 mph.
                        mBinding.etMaxSpeed.setText(formatSpeed(maxSpeedDisplay));
                        mBinding.tvMaxSpeedUnit.setText("mph");
                    } else {
                        // km/h（默认）
                        maxSpeedDisplay = acceptMaxSpeed;
                        mBinding.etMaxSpeed.setText(formatSpeed(maxSpeedDisplay));
                        mBinding.tvMaxSpeedUnit.setText("km/h");
                    }
                    // 保存初始值供验证恢复
                    previousMaxSpeed = mBinding.etMaxSpeed.getText().toString().trim();
                    // 检查设备返回的maxSpeed是否有效，如果有效则使用设备值
                    int maxSpeedStored = data[5] & 0xFF;
                    // Byte 5 is the device's max speed in km/h; 0 keeps the stored value, anything
                    // else is shown and becomes the stored value.
                    if (maxSpeedStored > 0) {
                        // 根据当前单位显示 maxSpeed
                        if (mUnit == 0) {
                            // mph
                            maxSpeedDisplay = maxSpeedStored * 0.62;
                            mBinding.etMaxSpeed.setText(formatSpeed(maxSpeedDisplay));
                            mBinding.tvMaxSpeedUnit.setText("mph");
                        } else {
                            // km/h（默认）
                            maxSpeedDisplay = maxSpeedStored;
                            mBinding.etMaxSpeed.setText(formatSpeed(maxSpeedDisplay));
                            mBinding.tvMaxSpeedUnit.setText("km/h");
                        }
                        MMKV.defaultMMKV().encode("maxSpeed", (double) maxSpeedStored);
                        // 更新previousMaxSpeed
                        previousMaxSpeed = mBinding.etMaxSpeed.getText().toString().trim();
                    }
                    // 显示解析后的前进速度和单位
                    mBinding.etForward.setText(formatSpeed(forwardSpeed));
                    // The unit label follows the device's unit bit, whatever unit was picked in
                    // the popup before.
                    mBinding.tvForwardUnit.setText(forward);
                    // 保存初始值供验证恢复
                    previousForwardSpeed = mBinding.etForward.getText().toString().trim();
                    String forwardSpeedText = mBinding.etForward.getText().toString().trim();
                    // A rendered value that is empty or starts or ends with '.' shows the range
                    // error and ends this packet's handling before reverse speed is rendered.
                    boolean isForwardSpeedIncomplete = TextUtils.isEmpty(forwardSpeedText)
                            || forwardSpeedText.startsWith(".")
                            || forwardSpeedText.endsWith(".");
                    if (isForwardSpeedIncomplete) {
                        String maxSpeedText = mBinding.etMaxSpeed.getText().toString().trim();
                        double maxSpeedLimit = TextUtils.isEmpty(maxSpeedText)
                                ? DEFAULT_MAX_SPEED
                                : Double.parseDouble(maxSpeedText);
                        mBinding.tvForwardError.setText(getString(R.string.text_range_error, String.valueOf((int) maxSpeedLimit)));
                        mBinding.tvForwardError.setVisibility(View.VISIBLE);
                        return;
                    }

                    // 12. 解析后退速度（协议值为km/h）
                    double reSpeed = data[7] & 0xFF;
                    // Byte 7 is reverse speed in whole km/h.
                    String reward;
                    if (mUnit == 0) {
                        // mph
                        // 已保存的mph后退速度换算为km/h后，再与协议中的值比较
                        double acceptReSpeed = MMKV.defaultMMKV().decodeDouble("rewardSpeed");
                        // Same scheme as forward speed, using the stored "rewardSpeed": stored 6.2
                        // mph gives round(9.982) = 10, so a byte of 10 shows 6.2.
                        if ((int) reSpeed != (int) Math.round(acceptReSpeed * 1.61)) {
                            reSpeed = reSpeed * 0.62;
                        } else {
                            reSpeed = acceptReSpeed;
                        }
                        reward = "mph";
                    } else {
                        // km/h
                        double acceptReSpeed = MMKV.defaultMMKV().decodeDouble("rewardSpeed");
                        // In km/h the stored reverse speed is kept when its whole part equals the
                        // byte.
                        if ((int) acceptReSpeed != (int) reSpeed) {
                            reSpeed = (int) reSpeed;
                        } else {
                            reSpeed = acceptReSpeed;
                        }
                        reward = "km/h";
                    }
                    // 显示解析后的后退速度和单位
                    mBinding.etReward.setText(formatSpeed(reSpeed));
                    // The same mUnit bit sets this label.
                    mBinding.tvRewardUnit.setText(reward);
                    // 保存初始值供验证恢复
                    previousReverseSpeed = mBinding.etReward.getText().toString().trim();
                } finally {
                    mSuppressValidation = false;
                    mIsRendering = false;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored during a discard reread and when SystemUtil.isFastDoubleClick()
        // reports a repeat.
        if (settingsDiscardState.isPending() || SystemUtil.isFastDoubleClick()) {
            return;
        }
        String mInputContent;
        List<PopupModel> mDataList;
        switch (v.getId()) {
            // Saving needs a connection; dataChangeRemind then validates fields and starts the
            // confirmation chain.
            case R.id.tv_save://连接车载才允许保存


                if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
                    ToastUtils.show(getString(R.string.text_device_disconnected));
                    return;
                }

                dataChangeRemind(); // 调用封装好的提醒方法
                break;
            // Each toggle acts only on a real change, then autoSaveGeneral validates the speeds
            // and sends the whole packet at once.
            case R.id.tv_driver_normal:
                if (mDriverNode != 0) {
                    updateDriverModeUI("Normal", 0);
                    autoSaveGeneral();
                }
                break;

            case R.id.tv_driver_sport:
                if (mDriverNode != 1) {
                    updateDriverModeUI("Sport", 1);
                    autoSaveGeneral();
                }
                break;

            case R.id.tv_driver_eco:
                if (mDriverNode != 2) {
                    updateDriverModeUI("Eco", 2);
                    autoSaveGeneral();
                }
                break;

            case R.id.tv_regen_low:
                if (mRegenerativeLevel != 0) {
                    updateRegenLevelUI("Low", 0);
                    autoSaveGeneral();
                }
                break;

            case R.id.tv_regen_medium:
                if (mRegenerativeLevel != 1) {
                    updateRegenLevelUI("Medium", 1);
                    autoSaveGeneral();
                }
                break;

            case R.id.tv_regen_high:
                if (mRegenerativeLevel != 2) {
                    updateRegenLevelUI("High", 2);
                    autoSaveGeneral();
                }
                break;

            case R.id.tv_one_pedal_off:
                if (mOnePedalMode != 0) {
                    updateOnePedalUI("Torque", 0);
                    autoSaveGeneral();
                }
                break;

            case R.id.tv_one_pedal_on:
                if (mOnePedalMode != 1) {
                    updateOnePedalUI("Speed", 1);
                    autoSaveGeneral();
                }
                break;

            case R.id.tv_hill_off:
                if (mHillDescentMode != 0) {
                    updateHillDescentUI("Off", 0);
                    autoSaveGeneral();
                }
                break;

            case R.id.tv_hill_on:
                if (mHillDescentMode != 1) {
                    updateHillDescentUI("On", 1);
                    autoSaveGeneral();
                }
                break;

            // With unsaved edits the request button starts the save flow instead of opening
            // RequestVipActivity.
            case R.id.btn_request:
            case R.id.tv_reapply:
                if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
                    ToastUtils.show(getString(R.string.text_device_disconnected));
                    return;
                }
                if (isChange) {
                    dataChangeRemind(); // 调用封装好的提醒方法
                    return;
                }
                // Reached only while connected and with isChange clear.
                startActivity(new Intent(mActivity, RequestVipActivity.class));
                break;

            case R.id.tv_driver_remind:
                RemindDialog.create(mActivity)
                        .setMessage(getString(R.string.text_drive_mode_desc))
                        .show();
                break;

            case R.id.tv_regeneration_remind:
                RemindDialog.create(mActivity)
                        .setMessage(getString(R.string.text_regen_desc))
                        .show();
                break;

            case R.id.tv_one_pedal_remind:
                RemindDialog.create(mActivity)
                        .setMessage(getString(R.string.text_control_mode_desc))
                        .show();
                break;

            case R.id.tv_hill_descent_remind:
                RemindDialog.create(mActivity)
                        .setMessage(getString(R.string.text_hdc_desc))
                        .show();
                break;

            case R.id.tv_forward_remind:
                RemindDialog.create(mActivity)
                        .setMessage(getString(R.string.text_forward_speed_desc))
                        .show();
                break;

            case R.id.tv_reward_remind:
                RemindDialog.create(mActivity)
                        .setMessage(getString(R.string.text_reverse_speed_desc))
                        .show();
                break;

            case R.id.tv_torque_remind:
                RemindDialog.create(mActivity)
                        .setMessage(getString(R.string.text_torque_limit_desc))
                        .show();
                break;

            case R.id.tv_em_break_remind:
                RemindDialog.create(mActivity)
                        .setMessage(getString(R.string.text_em_brake_desc))
                        .show();
                break;

            case R.id.tv_motor_rotation_remind:
                RemindDialog.create(mActivity)
                        .setMessage(getString(R.string.text_motor_rotation_desc))
                        .show();
                break;

            case R.id.tv_calibrate_on:
                //开启校准
                updateCalibrateUI("Enable", 1);
                // Calibration is not sent here; it waits for the next save, behind the disclaimer.
                isAdvancedChanged = true;
                break;

            case R.id.tv_calibrate_off:
                updateCalibrateUI("Disable", 0);
                isAdvancedChanged = true;
                break;

            case R.id.tv_vehicle_type:
                //车型-下拉
                if (!mBinding.tvVehicleType.isEnabled()) {
                    return;
                }
                // The popup is skipped while the label is disabled, as it is on a locked page.
                mInputContent = mBinding.tvVehicleType.getText().toString();

                // The popup gets a new list, but its PopupModel objects are the ones in
                // mVehicleTypeList, so every entry's isChecked flag is set again on each open.
                mDataList = new ArrayList<>(mVehicleTypeList);
                // 设置当前选中项
                for (PopupModel model : mDataList) {
                    model.isChecked = model.key.equals(mInputContent);
                }
                // 车型改变需要二次确认
                showPopupWindow(mBinding.tvVehicleType, mDataList, new PopupAdapter.onItemClickListener() {
                    // Runs after showPopupWindow has already set isChange for the pick.
                    @Override
                    public void onItemClick(PopupModel popupModel) {
                        // 显示简单的警告对话框
                        CustomDialog customDialog = CustomDialog.create(mActivity)
                                .setTitle(getString(R.string.text_warning))
                                .setMessage(getString(R.string.text_vehicle_type_warning_msg, popupModel.key))
                                .setCancelText(getString(R.string.text_cancel))
                                .setConfirmText(getString(R.string.text_continue))
                                .setCancelClickListener(view -> {
                                    // 用户取消，不做任何处理
                                })
                                .setConfirmClickListener(view -> {
                                    // Motion and list availability are checked again at confirm
                                    // time, since either can change while the warning is open.
                                    if (mHasActiveSpeed) {
                                        showVehicleConfigLockedDialog();
                                        return;
                                    }
                                    if (!isVehicleTypeStillAvailable(popupModel)) {
                                        return;
                                    }
                                    // 用户确认，更新车型
                                    mBinding.tvVehicleType.setText(popupModel.key);
                                    // The label is set first because setVehicleParameters compares
                                    // it with the chosen configuration and "Custom".
                                    setVehicleParameters(popupModel);
                                    // 车型改变是高级设置的改变
                                    isAdvancedChanged = true;
                                });
                        customDialog.show();
                    }
                });


                break;

            // Forward Set needs a connection, then a passing max speed check, which can defer
            // applyForwardSet to its own dialog.
            case R.id.tv_forward_set:
                if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
                    ToastUtils.show(getString(R.string.text_device_disconnected));
                    return;
                }
                runAfterMaxSpeedCheck(this::applyForwardSet);
                break;

            // The forward unit popup changes only the shown value and label; mUnit is not touched.
            case R.id.tv_forward_unit:
                mInputContent = mBinding.tvForwardUnit.getText().toString();
                mDataList = new ArrayList<>();
                mDataList.add(new PopupModel("km/h", 0, false));
                mDataList.add(new PopupModel("mph", 1, false));

                for (PopupModel model : mDataList) {
                    if (model.key.equals(mInputContent)) {
                        model.isChecked = true;
                    }
                }

                showPopupWindow(mBinding.llytForward, mDataList, new PopupAdapter.onItemClickListener() {
                    @Override
                    public void onItemClick(PopupModel popupModel) {
                        // 单位未变化时不做换算
                        if (mBinding.tvForwardUnit.getText().toString().trim().equals(popupModel.key)) {
                            // Picking the unit already shown does nothing.
                            return;
                        }
                        // The label changes even when the value below is empty or unfinished.
                        mBinding.tvForwardUnit.setText(popupModel.key);
                        // An empty or unfinished value has nothing to convert: only the unit changes.
                        if (!isSpeedValueComplete(mBinding.etForward.getText().toString().trim())) {
                            return;
                        }
                        // km/h to mph multiplies by 0.62 and back by 1.61: 20.0 becomes 12.4 and
                        // returns as 19.964, shown 20.0.
                        double inputContent = Double.parseDouble(mBinding.etForward.getText().toString().trim())
                                * (popupModel.key.equals("mph") ? 0.62d : 1.61d);
                        mBinding.etForward.setText(formatSpeed(inputContent));
                        autoSaveGeneral();
                    }
                });
                break;

            // Reverse Set follows the same checks as forward Set.
            case R.id.tv_reward_set:
                if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
                    ToastUtils.show(getString(R.string.text_device_disconnected));
                    return;
                }
                runAfterMaxSpeedCheck(this::applyReverseSet);
                break;

            case R.id.tv_reward_unit:
                mInputContent = mBinding.tvRewardUnit.getText().toString();
                mDataList = new ArrayList<>();
                mDataList.add(new PopupModel("km/h", 0, false));
                mDataList.add(new PopupModel("mph", 1, false));

                for (PopupModel model : mDataList) {
                    if (model.key.equals(mInputContent)) {
                        model.isChecked = true;
                    }
                }

                showPopupWindow(mBinding.llytReward, mDataList, new PopupAdapter.onItemClickListener() {
                    @Override
                    public void onItemClick(PopupModel popupModel) {
                        // 单位未变化时不做换算
                        if (mBinding.tvRewardUnit.getText().toString().trim().equals(popupModel.key)) {
                            return;
                        }
                        // An empty or unfinished value only changes the label.
                        if (!isSpeedValueComplete(mBinding.etReward.getText().toString().trim())) {
                            mBinding.tvRewardUnit.setText(popupModel.key);
                            return;
                        }
                        // Same factors as forward: 10.0 km/h becomes 6.2 mph.
                        double inputContent = popupModel.key.equals("mph")
                                ? 0.00d + Double.parseDouble(mBinding.etReward.getText().toString().trim()) * 0.62d
                                : 0.00d + Double.parseDouble(mBinding.etReward.getText().toString().trim()) * 1.61d;
                        mBinding.tvRewardUnit.setText(popupModel.key);
                        mBinding.etReward.setText(formatSpeed(inputContent));
                        autoSaveGeneral();
                    }
                });
                break;

            case R.id.tv_motor_clockwise:

                // Picking the current direction does nothing; while moving, the locked dialog
                // shows instead.
                if (mMotorAxleMode == 1) return;

                if (mHasActiveSpeed) {
                    showVehicleConfigLockedDialog();
                    return;
                }

                // 显示警告对话框
                CustomDialog clockwiseDialog = CustomDialog.create(mActivity)
                        .setTitle(getString(R.string.text_warning))
                        .setMessage(getString(R.string.text_rotation_warning_cw))
                        .setCancelText(getString(R.string.text_cancel))
                        .setConfirmText(getString(R.string.text_continue))
                        .setCancelClickListener(v1 -> {
                            // 用户取消，不执行任何操作
                        })
                        .setConfirmClickListener(v12 -> {
                            // 用户确认，更新UI和模式
                            updateMotorAxleUI(getString(R.string.text_Clockwise), 1);
                            // Both flags are set only after the warning is confirmed, so
                            // cancelling changes nothing.
                            isChange = true;
                            // 电机转向改变属于高级设置
                            isAdvancedChanged = true;
                        });
                clockwiseDialog.show();
                break;

            // Mirrors the clockwise branch with the counterclockwise warning.
            case R.id.tv_motor_anticlockwise:

                if (mMotorAxleMode == 0) return;

                if (mHasActiveSpeed) {
                    showVehicleConfigLockedDialog();
                    return;
                }

                // 显示警告对话框
                CustomDialog anticlockwiseDialog = CustomDialog.create(mActivity)
                        .setTitle(getString(R.string.text_warning))
                        .setMessage(getString(R.string.text_rotation_warning_ccw))
                        .setCancelText(getString(R.string.text_cancel))
                        .setConfirmText(getString(R.string.text_continue))
                        .setCancelClickListener(v1 -> {
                            // 用户取消，不执行任何操作
                        })
                        .setConfirmClickListener(v12 -> {
                            // 用户确认，更新UI和模式
                            updateMotorAxleUI(getString(R.string.text_Counterclockwise), 0);
                            isChange = true;
                            // 电机转向改变属于高级设置
                            isAdvancedChanged = true;
                        });
                anticlockwiseDialog.show();
                break;

            // updateEMBrakeUI does nothing while disconnected, but the advanced flag below is
            // still set.
            case R.id.tv_em_break_no:
                updateEMBrakeUI("No", 0);
                // EM刹车改变属于高级设置
                isAdvancedChanged = true;
                break;

            case R.id.tv_em_break_yes:
                updateEMBrakeUI("Yes", 1);
                // EM刹车改变属于高级设置
                isAdvancedChanged = true;
                break;

        }
    }

    /**
     * 封装数据变更提醒方法（内部调用）
     */
    private void dataChangeRemind() {
        // 1. 先检查输入框是否有错误（扭矩、后轮齿比、轮胎直径、充放电电流）以及前进、后退速度是否完整
        boolean hasError = mBinding.tvTorqueError.getVisibility() == View.VISIBLE ||
                mBinding.tvRearError.getVisibility() == View.VISIBLE ||
                mBinding.tvTireError.getVisibility() == View.VISIBLE ||
                mBinding.tvChargeError.getVisibility() == View.VISIBLE ||
                mBinding.tvDischargeError.getVisibility() == View.VISIBLE ||
                !isSpeedValueComplete(mBinding.etForward.getText().toString().trim()) ||
                !isSpeedValueComplete(mBinding.etReward.getText().toString().trim());

        // 存在错误时不继续
        if (hasError) {
            // Any visible error label or an unfinished speed silently stops the save.
            return;
        }

        // 最大速度需要确认时，由对话框确认后继续执行
        if (!checkMaxSpeedBeforeAction(this::doDataChangeRemind)) {
            // A changed max speed outside its range opens a dialog whose confirm runs
            // doDataChangeRemind after correcting it; cancel restores the old max and stops.
            return;
        }

        // 检查完成，继续执行
        doDataChangeRemind();
    }

    /**
     * 执行实际的数据变更提醒逻辑
     */
    private void doDataChangeRemind() {
        // 1. 获取当前前进速度显示值
        String displayForwardSpeedText = mBinding.etForward.getText().toString().trim();
        // The parses are safe because dataChangeRemind required both speeds to be complete
        // numbers.
        String currentForwardUnit = mBinding.tvForwardUnit.getText().toString();
        double displayForwardSpeed = Double.parseDouble(displayForwardSpeedText);

        // 获取当前后退速度显示值
        String displayReverseSpeedText = mBinding.etReward.getText().toString().trim();
        String currentReverseUnit = mBinding.tvRewardUnit.getText().toString();
        double displayReverseSpeed = Double.parseDouble(displayReverseSpeedText);

        // 获取当前最大速度显示值
        String maxSpeedText = mBinding.etMaxSpeed.getText().toString().trim();
        // An empty max field uses 64 in the shown unit.
        double maxSpeedDisplay = TextUtils.isEmpty(maxSpeedText) ? DEFAULT_MAX_SPEED : Double.parseDouble(maxSpeedText);
        String maxSpeedUnit = mBinding.tvMaxSpeedUnit.getText().toString();

        // SpeedLimitAdjustment.calculate supplies the adjusted flags, targets and reverse ceiling
        // used below.
        SpeedLimitAdjustment.Result adjustment = SpeedLimitAdjustment.calculate(
                displayForwardSpeed,
                displayReverseSpeed,
                maxSpeedDisplay,
                mUnit
        );

        // With nothing to adjust, the flow goes straight to the save confirmation.
        if (!adjustment.forwardAdjusted && !adjustment.reverseAdjusted) {
            showSaveConfirmation();
            return;
        }

        StringBuilder message = new StringBuilder();
        double minSpeed = getMinSpeedLimit();
        // Each adjusted speed gets a below-minimum message when it is under the unit's minimum,
        // otherwise an over-the-limit one.
        if (adjustment.forwardAdjusted) {
            if (displayForwardSpeed < minSpeed) {
                message.append(getString(
                        R.string.text_forward_speed_below_minimum,
                        displayForwardSpeed,
                        currentForwardUnit,
                        minSpeed
                ));
            } else {
                message.append(getString(
                        R.string.text_forward_speed_exceeds_max_speed,
                        displayForwardSpeed,
                        currentForwardUnit,
                        maxSpeedDisplay,
                        maxSpeedUnit
                ));
            }
        }
        // Reverse messages are joined to forward ones with a blank line.
        if (adjustment.reverseAdjusted) {
            if (message.length() > 0) {
                message.append("\n\n");
            }
            if (displayReverseSpeed < minSpeed) {
                message.append(getString(
                        R.string.text_reverse_speed_below_minimum,
                        displayReverseSpeed,
                        currentReverseUnit,
                        minSpeed
                ));
            } else {
                message.append(getString(
                        R.string.text_reverse_speed_exceeds_max_speed,
                        displayReverseSpeed,
                        currentReverseUnit,
                        adjustment.reverseCeiling,
                        currentReverseUnit
                ));
            }
        }

        // 显示二次确认对话框
        CustomDialog.create(mActivity)
                .setTitle(getString(R.string.text_speed_limit_exceeded))
                .setMessage(message.toString())
                .setCancelText(getString(R.string.text_cancel))
                .setConfirmText(getString(R.string.text_continue))
                .setCancelable(false)
                .setCancelClickListener(view -> {
                    // 用户不确认，丢弃修改并回读当前生效设置。
                    discardUnsavedSettings();
                })
                .setConfirmClickListener(view -> {
                    // Confirm writes the adjusted targets and clears the speed errors before
                    // asking to save; cancel discards the edits and rereads the device.
                    if (adjustment.forwardAdjusted) {
                        mBinding.etForward.setText(formatSpeed(adjustment.forwardTarget));
                    }
                    if (adjustment.reverseAdjusted) {
                        mBinding.etReward.setText(formatSpeed(adjustment.reverseTarget));
                    }
                    // 清除错误提示
                    mBinding.tvForwardError.setVisibility(View.INVISIBLE);
                    mBinding.tvRewardError.setVisibility(View.INVISIBLE);

                    // 再次显示保存确认对话框
                    showSaveConfirmation();
                })
                .show();
    }

    /**
     * 显示保存确认对话框
     */
    private void showSaveConfirmation() {
        // Not cancelable, so the user must pick: cancel rereads the device, Save enters save(),
        // which adds the disclaimer when advanced settings changed.
        CustomDialog.create(mActivity)
                .setMessage(getString(R.string.text_confirm_saving))
                .setCancelText(getString(R.string.text_cancel))
                .setConfirmText(getString(R.string.text_save))
                .setCancelable(false)
                .setCancelClickListener(view -> {
                    // 用户点击取消，回读当前车辆设置。
                    discardUnsavedSettings();
                })
                .setConfirmClickListener(view -> {
                    // save()会在performSave()之前检查高级设置并显示警告
                    save();
                })
                .show();
    }

    /**
     * 自动保存前实时校验并执行保存
     */
    private void autoSaveGeneral() {
        // Toggle and unit changes save at once, so they need a connection and a passing max speed
        // check first.
        if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
            ToastUtils.show(getString(R.string.text_device_disconnected));
            return;
        }
        // A failing check defers doAutoSaveGeneral to the correction dialog, or drops it on cancel
        // or an unparsable max.
        if (!checkMaxSpeedBeforeAction(this::doAutoSaveGeneral)) {
            return;
        }
        doAutoSaveGeneral();
    }

    /**
     * Stops at the first failing speed so at most one correction dialog opens.
     */
    private void doAutoSaveGeneral() {

        // 校验前进速度
        if (!validateForwardSpeed()) {
            return; // 校验失败，直接返回，不继续校验后退速度
        }

        // 校验后退速度
        if (!validateReverseSpeed()) {
            // With advanced changes pending, the disclaimer comes before sending.
            return;
        }

        // 校验通过，执行保存
        if (isAdvancedChanged) {
            // 显示高级设置修改警告
            showAdvancedSettingsWarning();
        } else {
            // 直接保存
            performSave();
        }
    }

    /**
     * 验证前进速度是否在有效范围内
     * @return true表示校验通过，false表示校验失败
     */
    private boolean validateForwardSpeed() {
        // A value that does not parse fails without a dialog.
        String forwardSpeedText = mBinding.etForward.getText().toString().trim();
        String forwardUnit = mBinding.tvForwardUnit.getText().toString();
        double inputSpeed;

        try {
            inputSpeed = Double.parseDouble(forwardSpeedText);
        } catch (NumberFormatException e) {
            return false; // 数字格式错误，校验失败
        }

        // 获取当前最大速度限制（UI上的值，km/h或mph），如果为空则使用默认值
        String maxSpeedText = mBinding.etMaxSpeed.getText().toString().trim();
        // Max speed is taken from the field in its shown unit; empty means 64.
        double maxSpeed = TextUtils.isEmpty(maxSpeedText) ? DEFAULT_MAX_SPEED : Double.parseDouble(maxSpeedText);

        // 获取当前单位下的最小速度限制
        double minSpeedLimit = getMinSpeedLimit();

        // 校验最小速度限制
        if (inputSpeed < minSpeedLimit) {
            // 显示最小速度错误提示
            CustomDialog.create(mActivity)
                    .setIsOneBtn(true)
                    .setTitle(getString(R.string.text_speed_limit_exceeded))
                    .setMessage(getString(R.string.text_speed_below_minimum_message, 
                            forwardSpeedText, forwardUnit, formatSpeed(minSpeedLimit)))
                    .setConfirmText(getString(R.string.text_ok))
                    .setConfirmClickListener(view -> {
                        // 用户点击确定，恢复到最小速度限制值
                        mBinding.etForward.setText(formatSpeed(minSpeedLimit));
                        mBinding.tvForwardError.setVisibility(View.INVISIBLE);
                    })
                    .show();
            // Below the minimum, the OK button sets the field to that minimum: in km/h, 3 becomes
            // 5.0.
            return false; // 校验失败
        }

        // 校验最大速度限制
        if (inputSpeed > maxSpeed || inputSpeed < 0) {
            // 显示错误提示
            CustomDialog.create(mActivity)
                    .setIsOneBtn(true)
                    .setTitle(getString(R.string.text_speed_limit_exceeded))
                    .setMessage(getString(R.string.text_speed_exceeds_message, 
                            forwardSpeedText, forwardUnit, formatSpeed(maxSpeed) + " " + forwardUnit))
                    .setConfirmText(getString(R.string.text_ok))
                    .setConfirmClickListener(view -> {
                        // 用户点击确定，恢复上一次的值
                        // 检查上一次的值是否也超过范围，如果超过则恢复为最大值
                        try {
                            // Over the max, OK restores the previous value if it is within range,
                            // or the max otherwise. Example: max 64, entry 70, previous 30 gives
                            // 30; previous 80 gives 64.0. An unparsable previous also gives the
                            // max.
                            double previousSpeed = Double.parseDouble(previousForwardSpeed);
                            if (previousSpeed > maxSpeed) {
                                // 上一次的值也超过范围，恢复为最大值
                                mBinding.etForward.setText(formatSpeed(maxSpeed));
                            } else {
                                // 恢复上一次的值
                                mBinding.etForward.setText(previousForwardSpeed);
                            }
                        } catch (NumberFormatException e) {
                            // 上一次的值格式错误，恢复为最大值
                            mBinding.etForward.setText(formatSpeed(maxSpeed));
                        }
                        mBinding.tvForwardError.setVisibility(View.INVISIBLE);
                    })
                    .show();
            // The check after the minimum test rejects anything above the max field's value.
            return false; // 校验失败
        }

        return true; // 校验通过
    }

    /**
     * 验证后退速度是否在有效范围内
     * @return true表示校验通过，false表示校验失败
     */
    private boolean validateReverseSpeed() {
        // Reverse speed has the same checks as forward with a lower ceiling.
        String reverseSpeedText = mBinding.etReward.getText().toString().trim();
        String reverseUnit = mBinding.tvRewardUnit.getText().toString();
        double inputSpeed;

        try {
            inputSpeed = Double.parseDouble(reverseSpeedText);
        } catch (NumberFormatException e) {
            return false; // 数字格式错误，校验失败
        }

        // 获取当前最大速度限制（UI上的值，km/h或mph），如果为空则使用默认值
        String maxSpeedText = mBinding.etMaxSpeed.getText().toString().trim();
        double maxSpeed = TextUtils.isEmpty(maxSpeedText) ? DEFAULT_MAX_SPEED : Double.parseDouble(maxSpeedText);

        // 后退速度的最大值不能超过固定限制（15 km/h 或 9.3 mph）和最大速度限制中的较小值
        double reverseSpeedLimitKmh = 15.0; // 硬上限 15 km/h
        double reverseSpeedLimitMph = 9.3; // 硬上限 9.3 mph
        // The hard limit follows mUnit, not the reverse unit label.
        double hardLimit = (mUnit == 1) ? reverseSpeedLimitKmh : reverseSpeedLimitMph;
        // Example: km/h with max 10 gives a ceiling of 10; with max 64 it gives 15.
        double upperLimit = Math.min(maxSpeed, hardLimit);

        // 获取当前单位下的最小速度限制
        double minSpeedLimit = getMinSpeedLimit();

        // 校验最小速度限制
        if (inputSpeed < minSpeedLimit) {
            // 显示最小速度错误提示
            CustomDialog.create(mActivity)
                    .setIsOneBtn(true)
                    .setTitle(getString(R.string.text_speed_limit_exceeded))
                    .setMessage(getString(R.string.text_speed_below_minimum_message, 
                            reverseSpeedText, reverseUnit, formatSpeed(minSpeedLimit)))
                    .setConfirmText(getString(R.string.text_ok))
                    .setConfirmClickListener(view -> {
                        // 用户点击确定，恢复到最小速度限制值
                        mBinding.etReward.setText(formatSpeed(minSpeedLimit));
                        mBinding.tvRewardError.setVisibility(View.INVISIBLE);
                    })
                    .show();
            return false; // 校验失败
        }

        // 校验最大速度限制
        if (inputSpeed > upperLimit || inputSpeed < 0) {
            // 显示错误提示
            CustomDialog.create(mActivity)
                    .setIsOneBtn(true)
                    .setTitle(getString(R.string.text_speed_limit_exceeded))
                    .setMessage(getString(R.string.text_speed_exceeds_message,
                            reverseSpeedText, reverseUnit, formatSpeed(upperLimit) + " " + reverseUnit))
                    .setConfirmText(getString(R.string.text_ok))
                    .setConfirmClickListener(view -> {
                        // 用户点击确定，恢复上一次的值
                        // 检查上一次的值是否也超过范围，如果超过则恢复为上限值
                        try {
                            // OK restores the previous reverse value when it is within the
                            // ceiling, otherwise the ceiling itself.
                            double previousSpeed = Double.parseDouble(previousReverseSpeed);
                            if (previousSpeed > upperLimit) {
                                // 上一次的值也超过范围，恢复为上限值
                                mBinding.etReward.setText(formatSpeed(upperLimit));
                            } else {
                                // 恢复上一次的值
                                mBinding.etReward.setText(previousReverseSpeed);
                            }
                        } catch (NumberFormatException e) {
                            // 上一次的值格式错误，恢复为上限值
                            mBinding.etReward.setText(formatSpeed(upperLimit));
                        }
                        mBinding.tvRewardError.setVisibility(View.INVISIBLE);
                    })
                    .show();
            return false; // 校验失败
        }

        return true; // 校验通过
    }

    /**
     * 格式化速度值显示
     */
    private static String formatSpeed(double value) {
        // One decimal place with half-up rounding: 39.68 becomes 39.7 and 12.4 stays 12.4.
        return String.format("%.1f", value);
    }

    /**
     * 获取当前单位下的最小速度限制
     * @return 最小速度限制值（km/h时为MIN_SPEED_LIMIT_KMH，mph时为MIN_SPEED_LIMIT_MPH）
     */
    private double getMinSpeedLimit() {
        // Follows mUnit, so the minimum can differ from the unit labels shown.
        return mUnit == 1 ? MIN_SPEED_LIMIT_KMH : MIN_SPEED_LIMIT_MPH;
    }

    /**
     * Clearing focus runs each field's focus-loss listener at once: rear axle and tire revert if
     * moving, limits check their max, and max speed checks its range.
     */
    private void editClear() {//清除焦点
        mBinding.etForward.clearFocus();
        mBinding.etReward.clearFocus();
        mBinding.etCharge.clearFocus();
        mBinding.etDischarge.clearFocus();
        mBinding.etTorque.clearFocus();
        mBinding.etTireDiameter.clearFocus();
        mBinding.etRearAxle.clearFocus();
        mBinding.etMaxSpeed.clearFocus();
    }

    /**
     * 保存设置数据
     * 如果高级设置有修改，弹出警告对话框并要求用户确认
     * 如果高级设置没有修改，直接执行保存
     */
    private void save() {
        // Without advanced changes, isChange is cleared before sending; with them it stays set
        // until the send succeeds.
        if (isAdvancedChanged) {
            // 有修改，显示警告对话框
            showAdvancedSettingsWarning();
        } else {
            // 没有修改，直接保存
            isChange = false;
            performSave();
        }

    }

    /**
     * 显示高级设置修改警告对话框
     * 要求用户确认修改高级设置的风险
     */
    private void showAdvancedSettingsWarning() {
        String message = getString(R.string.text_disclaimer);

        CustomDialog.create(mActivity)
                .setMessage(message)
                .setCancelText(getString(R.string.text_cancel))
                .setConfirmText(getString(R.string.text_i_understand))
                .setCancelable(false)
                .setCancelClickListener(view -> {
                    // 用户取消，丢弃修改并回读当前生效设置。
                    discardUnsavedSettings();
                })
                .setConfirmClickListener(view -> {
                    // 用户确认风险，执行保存
                    performSave();
                })
                .show();
    }

    /**
     * A single-button notice with nothing to do on OK; used wherever a change is refused while
     * moving.
     */
    private void showVehicleConfigLockedDialog() {
        CustomDialog.create(mActivity)
                .setIsOneBtn(true)
                .setTitle(getString(R.string.text_cannot_modify))
                .setMessage(getString(R.string.text_vehicle_in_motion))
                .setConfirmText(getString(R.string.text_ok))
                .setConfirmClickListener(view -> {})
                .show();
    }

    /**
     * 为充电电量、放电电量、扭矩EditText设置点击和焦点监听器，显示修改提示对话框
     */
    private void setupLimitChangeConfirmation(EditText editText) {
        // A field enabled but not focusable in touch mode is locked; tapping it asks first, and
        // confirming unlocks it for typing.
        editText.setOnClickListener(v -> {
            // 已启用但尚未解锁编辑时，先显示修改提示
            if (editText.isEnabled() && !editText.isFocusableInTouchMode()) {
                showLimitChangeWarningDialog(editText);
            }
        });
        // Focus gain records the value to restore; focus loss checks the max unless a discard is
        // pending, then relocks the field.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                capturePreviousLimitValue(editText);
            } else {
                if (!settingsDiscardState.isPending()) {
                    checkLimitExceedsMax(editText);
                }
                // 失去焦点时恢复为不可编辑状态
                editText.setFocusableInTouchMode(false);
            }
        });
    }

    /**
     * Maps a limit field to its previous* string by view id; other ids are ignored.
     */
    private void capturePreviousLimitValue(EditText editText) {
        int id = editText.getId();
        if (id == R.id.et_charge) {
            previousCharge = editText.getText().toString().trim();
        } else if (id == R.id.et_discharge) {
            previousDischarge = editText.getText().toString().trim();
        } else if (id == R.id.et_torque) {
            previousTorque = editText.getText().toString().trim();
        }
    }

    /**
     * Returns "" for ids that are not limit fields.
     */
    private String getPreviousLimitValue(EditText editText) {
        int id = editText.getId();
        if (id == R.id.et_charge) {
            return previousCharge;
        } else if (id == R.id.et_discharge) {
            return previousDischarge;
        } else if (id == R.id.et_torque) {
            return previousTorque;
        }
        return "";
    }

    /**
     * Cap and string resources for one limit field's dialogs.
     */
    private static class LimitMaxInfo {
        final int max;
        @StringRes final int unitRes;
        @StringRes final int exceedMsgRes;

        LimitMaxInfo(int max, int unitRes, int exceedMsgRes) {
            this.max = max;
            this.unitRes = unitRes;
            this.exceedMsgRes = exceedMsgRes;
        }
    }

    /**
     * Returns null for any other field, which callers treat as having no cap.
     */
    private static LimitMaxInfo getLimitMaxInfo(EditText editText) {
        int id = editText.getId();
        if (id == R.id.et_charge) {
            return new LimitMaxInfo(MAX_CHARGE_CURRENT, R.string.text_amp, R.string.text_charge_current_exceeds_message);
        } else if (id == R.id.et_discharge) {
            return new LimitMaxInfo(MAX_DISCHARGE_CURRENT, R.string.text_amp, R.string.text_discharge_current_exceeds_message);
        } else if (id == R.id.et_torque) {
            return new LimitMaxInfo(MAX_TORQUE, R.string.text_nm, R.string.text_torque_exceeds_message);
        }
        return null;
    }

    /**
     * 显示限值切换警告对话框
     * @param editText 要解锁的EditText
     */
    private void showLimitChangeWarningDialog(EditText editText) {
        // The message is the warning, then the cap line when a cap exists, then the continue
        // question. For torque the cap line shows 50 with the Nm unit text.
        LimitMaxInfo info = getLimitMaxInfo(editText);
        StringBuilder msgBuilder = new StringBuilder(getString(R.string.text_limit_change_warning_message));
        if (info != null) {
            msgBuilder.append("\n\n")
                    .append(getString(R.string.text_limit_max_hint, info.max, getString(info.unitRes)));
        }
        msgBuilder.append("\n\n")
                .append(getString(R.string.text_do_you_wish_to_continue));
        CustomDialog.create(mActivity)
                .setTitle(getString(R.string.text_limit_change_warning_title))
                .setMessage(msgBuilder.toString())
                .setConfirmText(getString(R.string.text_continue))
                .setCancelText(getString(R.string.text_cancel))
                .setCancelClickListener(v -> {
                    // 取消操作，不做任何处理
                })
                .setConfirmClickListener(v -> {
                    // 确定操作，解锁EditText使其可以编辑
                    unlockLimitEditText(editText);
                })
                .show();
    }

    /**
     * 检查输入值是否超过最大值
     */
    private void checkLimitExceedsMax(EditText editText) {
        // Unfinished or unparsable text is left to the error labels from MyTextWatcher.
        LimitMaxInfo info = getLimitMaxInfo(editText);
        if (info == null) return;

        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text) || text.startsWith(".") || text.endsWith(".")) {
            return;
        }

        double value;
        try {
            value = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return;
        }

        // Values up to the cap pass; only values above it open the dialog.
        if (value <= info.max) return;

        String maxVal = String.valueOf(info.max);
        String previousValue = getPreviousLimitValue(editText);
        // Not cancelable, so one of the two buttons runs. Example: charge 250 exceeds 200;
        // Continue sets "200" and Cancel restores the value captured at focus gain.
        CustomDialog.create(mActivity)
                .setTitle(getString(R.string.text_warning))
                .setMessage(getString(info.exceedMsgRes, text, info.max))
                .setConfirmText(getString(R.string.text_continue))
                .setCancelText(getString(R.string.text_cancel))
                .setCancelable(false)
                .setCancelClickListener(v -> {
                    editText.setText(previousValue);
                })
                .setConfirmClickListener(v -> {
                    editText.setText(maxVal);
                })
                .show();
    }

    /**
     * 解锁EditText使其可以编辑，并弹出键盘
     * @param editText 要解锁的EditText
     */
    private void unlockLimitEditText(EditText editText) {
        // 设置EditText为focusable状态，允许编辑
        editText.setFocusableInTouchMode(true);
        // requestFocus runs the focus listener, which records the previous value; posting the
        // keyboard request lets it run after the focus change.
        editText.requestFocus();
        // 弹出键盘
        android.view.inputmethod.InputMethodManager imm = 
                (android.view.inputmethod.InputMethodManager) mActivity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            editText.post(() -> imm.showSoftInput(editText, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT));
        }
    }

    /**
     * Runs the action now if the max speed passes; otherwise only the correction dialog's confirm
     * can run it.
     */
    private void runAfterMaxSpeedCheck(Runnable action) {
        if (checkMaxSpeedBeforeAction(action)) {
            action.run();
        }
    }

    /**
     * Empty counts as complete because callers then use the default max; anything
     * Double.parseDouble accepts, such as "5.", also counts.
     */
    private static boolean isMaxSpeedValueComplete(String text) {
        if (text == null || text.isEmpty()) {
            return true;
        }
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Stricter for speeds: "5." and ".5" fail, "5.5" passes, and empty fails.
     */
    private static boolean isSpeedValueComplete(String text) {
        return text != null
                && !text.isEmpty()
                && !text.startsWith(".")
                && !text.endsWith(".")
                && isMaxSpeedValueComplete(text);
    }

    /**
     * Package-private gate before every save path; true means the caller may continue now.
     */
    boolean checkMaxSpeedBeforeAction(Runnable action) {
        String maxSpeedText = mBinding.etMaxSpeed.getText().toString().trim();
        // An empty max passes, and an unparsable one fails with no dialog, so the caller's action
        // is dropped.
        if (TextUtils.isEmpty(maxSpeedText)) {
            return true;
        }
        if (!isMaxSpeedValueComplete(maxSpeedText)) {
            return false;
        }
        double currentMax = Double.parseDouble(maxSpeedText);
        // An unchanged max passes without a range check.
        if (maxSpeedText.equals(previousMaxSpeed)) {
            return true;
        }

        // Limits follow the max field's unit label, not mUnit.
        String unit = mBinding.tvMaxSpeedUnit.getText().toString();
        boolean isMph = "mph".equals(unit);
        double maxLimit = isMph ? MAX_SPEED_LIMIT_MPH : MAX_SPEED_LIMIT_KMH;
        double minLimit = isMph ? MIN_MAX_SPEED_LIMIT_MPH : MIN_MAX_SPEED_LIMIT_KMH;

        // Example in mph: "2" is below 3.1, so the message shows 3 and confirm sets "3.1", records
        // it and runs the action; cancel restores the previous value and runs nothing.
        if (currentMax < minLimit) {
            String correctedMax = formatSpeed(minLimit);
            CustomDialog.create(mActivity)
                    .setTitle(getString(R.string.text_speed_limit_exceeded))
                    .setMessage(getString(
                            R.string.text_min_speed_message,
                            (int) minLimit,
                            isMph ? "mph" : "km/h"
                    ))
                    .setConfirmText(getString(R.string.text_continue))
                    .setCancelText(getString(R.string.text_cancel))
                    .setCancelable(false)
                    .setConfirmClickListener(v -> {
                        mBinding.etMaxSpeed.setText(correctedMax);
                        mBinding.etMaxSpeed.setSelection(correctedMax.length());
                        previousMaxSpeed = mBinding.etMaxSpeed.getText().toString().trim();
                        if (action != null) {
                            action.run();
                        }
                    })
                    .setCancelClickListener(v -> {
                        mBinding.etMaxSpeed.setText(previousMaxSpeed);
                        mBinding.etMaxSpeed.setSelection(previousMaxSpeed.length());
                    })
                    .show();
            return false;
        }

        // An in-range value becomes the new previous value so later checks pass without a dialog.
        if (currentMax <= maxLimit) {
            previousMaxSpeed = maxSpeedText;
            return true;
        }

        // Over the cap: in km/h "70" offers "64.0" under a legal notice; confirm corrects it and
        // runs the action, cancel restores the previous value.
        String correctedMax = formatSpeed(maxLimit);
        CustomDialog.create(mActivity)
                .setTitle(getString(R.string.text_legal_compliance_notice))
                .setMessage(getString(
                        R.string.text_max_speed_message,
                        (int) maxLimit,
                        isMph ? "mph" : "km/h"
                ))
                .setConfirmText(getString(R.string.text_continue))
                .setCancelText(getString(R.string.text_cancel))
                .setCancelable(false)
                .setConfirmClickListener(v -> {
                    mBinding.etMaxSpeed.setText(correctedMax);
                    mBinding.etMaxSpeed.setSelection(correctedMax.length());
                    previousMaxSpeed = mBinding.etMaxSpeed.getText().toString().trim();
                    if (action != null) {
                        action.run();
                    }
                })
                .setCancelClickListener(v -> {
                    mBinding.etMaxSpeed.setText(previousMaxSpeed);
                    mBinding.etMaxSpeed.setSelection(previousMaxSpeed.length());
                })
                .show();
        return false;
    }

    /**
     * An unchanged value returns without sending; after validation the previous value is updated
     * before sending so a repeat tap does nothing.
     */
    private void applyForwardSet() {
        String currentForward = mBinding.etForward.getText().toString().trim();
        if (currentForward.equals(previousForwardSpeed)) {
            return;
        }
        if (!validateForwardSpeed()) {
            return;
        }
        previousForwardSpeed = mBinding.etForward.getText().toString().trim();
        if (isAdvancedChanged) {
            showAdvancedSettingsWarning();
        } else {
            performSave();
        }
    }

    /**
     * Same steps as applyForwardSet for the reverse field.
     */
    private void applyReverseSet() {
        String currentReverse = mBinding.etReward.getText().toString().trim();
        if (currentReverse.equals(previousReverseSpeed)) {
            return;
        }
        if (!validateReverseSpeed()) {
            return;
        }
        previousReverseSpeed = mBinding.etReward.getText().toString().trim();
        if (isAdvancedChanged) {
            showAdvancedSettingsWarning();
        } else {
            performSave();
        }
    }

    /**
     * Hides the soft keyboard from the field's window; the field need not have focus.
     */
    private void hideKeyboard(EditText editText) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) mActivity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 为最大速度输入框设置修改确认与离开焦点时的校验
     */
    private void setupMaxSpeedEditConfirmation() {
        // 为 etMaxSpeed 设置点击和焦点监听器，显示修改提示对话框
        mBinding.etMaxSpeed.setOnClickListener(v -> {
            // 已启用但尚未解锁编辑时，先显示修改提示
            if (mBinding.etMaxSpeed.isEnabled() && 
                !mBinding.etMaxSpeed.isFocusableInTouchMode()) {
                // 获取当前单位
                String currentUnit = mBinding.tvMaxSpeedUnit.getText().toString();
                // The warning quotes the cap for the unit shown: 64 for km/h or 40 for mph.
                final boolean isMphUnit = "mph".equals(currentUnit);
                final double maxSpeedLimit = isMphUnit ? MAX_SPEED_LIMIT_MPH : MAX_SPEED_LIMIT_KMH;
                
                // 构建警告消息
                String message = getString(R.string.text_max_speed_edit_warning, 
                        (int)maxSpeedLimit, isMphUnit ? "mph" : "km/h");
                
                // Confirm unlocks the field the same way as the limit fields, recording the
                // previous value on focus.
                CustomDialog.create(mActivity)
                        .setTitle(getString(R.string.text_legal_compliance_notice))
                        .setMessage(message)
                        .setConfirmText(getString(R.string.text_continue))
                        .setCancelText(getString(R.string.text_cancel))
                        .setCancelClickListener(v1 -> {
                            // 取消操作，不做任何处理
                        })
                        .setConfirmClickListener(v1 -> {
                            // 确定操作，解锁EditText使其可以编辑
                            unlockLimitEditText(mBinding.etMaxSpeed);
                        })
                        .show();
            }
        });
        
        // Focus loss corrects an out-of-range max with a null action, so nothing runs after the
        // correction.
        mBinding.etMaxSpeed.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // 获取焦点时保存当前值，用于失败时恢复
                previousMaxSpeed = mBinding.etMaxSpeed.getText().toString().trim();
            } else {
                // Skipped during a discard, whose focus clearing would otherwise open this dialog.
                if (!settingsDiscardState.isPending()) {
                    checkMaxSpeedBeforeAction(null);
                }
                // 失去焦点时恢复为不可编辑状态
                mBinding.etMaxSpeed.setFocusableInTouchMode(false);
            }
        });
    }

    /**
     * Offline there is nothing to reread, so the discard state is cleared and a toast shown.
     */
    private void discardUnsavedSettings() {
        if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
            settingsDiscardState.clear();
            ToastUtils.show(getString(R.string.text_device_disconnected));
            return;
        }

        // Marks the discard pending, then locks input and clears focus; the pending mark keeps the
        // focus listeners from opening their dialogs.
        settingsDiscardState.requestDiscard();
        disableSettingsInteraction();
        mBinding.etForward.clearFocus();
        mBinding.etReward.clearFocus();
        mBinding.etCharge.clearFocus();
        mBinding.etDischarge.clearFocus();
        mBinding.etTorque.clearFocus();
        mBinding.etTireDiameter.clearFocus();
        mBinding.etRearAxle.clearFocus();
        mBinding.etMaxSpeed.clearFocus();
        hideKeyboard(mBinding.etMaxSpeed);

        // The callback acts only when settingsDiscardState.consumeAfterSettingsRendered() returns
        // true.
        BleDeviceConnectUtil.getInstance().readSettingInfo((data, success) -> {
            if (!settingsDiscardState.consumeAfterSettingsRendered()) {
                return;
            }
            // On failure the page is unlocked again and the toast depends on whether the device is
            // still connected.
            if (!success) {
                checkDeviceRole();
                ToastUtils.show(getString(BleDeviceConnectUtil.getInstance().getDevConnectState()
                        ? R.string.text_settings_restore_failed
                        : R.string.text_device_disconnected));
                return;
            }
            // On success errors and both change flags are cleared before checkDeviceRole restores
            // the enabled state.
            clearValidationErrors();
            isChange = false;
            isAdvancedChanged = false;
            checkDeviceRole();
        });
    }

    /**
     * INVISIBLE keeps each label's space in the layout, so hiding an error does not shift the
     * page.
     */
    private void clearValidationErrors() {
        mBinding.tvForwardError.setVisibility(View.INVISIBLE);
        mBinding.tvRewardError.setVisibility(View.INVISIBLE);
        mBinding.tvTorqueError.setVisibility(View.INVISIBLE);
        mBinding.tvRearError.setVisibility(View.INVISIBLE);
        mBinding.tvTireError.setVisibility(View.INVISIBLE);
        mBinding.tvChargeError.setVisibility(View.INVISIBLE);
        mBinding.tvDischargeError.setVisibility(View.INVISIBLE);
        mBinding.tvMaxSpeedError.setVisibility(View.INVISIBLE);
    }

    /**
     * 执行实际的保存操作
     * 构建byte数组并通过蓝牙发送到车辆终端
     * 协议格式：16字节数组，包含所有车辆参数
     */
    private void performSave() {
        // A field showing its error (an empty torque, say) stops the save, as in dataChangeRemind:
        // auto-save and the Set buttons check only the speeds before calling here.
        if (mBinding.tvTorqueError.getVisibility() == View.VISIBLE ||
                mBinding.tvRearError.getVisibility() == View.VISIBLE ||
                mBinding.tvTireError.getVisibility() == View.VISIBLE ||
                mBinding.tvChargeError.getVisibility() == View.VISIBLE ||
                mBinding.tvDischargeError.getVisibility() == View.VISIBLE) {
            // Any visible error label stops the save before anything is written.
            return;
        }
        // 清除焦点，触发各个EditText的焦点监听器，更新UI显示
        editClear();

        // 保存maxSpeed（根据当前单位）
        String maxSpeedText = mBinding.etMaxSpeed.getText().toString().trim();
        // The stored max is capped by mUnit and converted to km/h: 40 mph is stored as 40 / 0.62 ≈
        // 64.5.
        if (!TextUtils.isEmpty(maxSpeedText)) {
            double maxSpeedDbl = Double.parseDouble(maxSpeedText);
            // 根据当前单位应用上限：英制40mph，公制64km/h
            double cap = (mUnit == 0) ? MAX_SPEED_LIMIT_MPH : MAX_SPEED_LIMIT_KMH;
            if (maxSpeedDbl > cap) {
                maxSpeedDbl = cap;
            }
            // 如果当前是英制单位(mph)，需要转换为公制单位(km/h)存储
            double storeMaxSpeed = (mUnit == 0) ? maxSpeedDbl / 0.62 : maxSpeedDbl;
            // This stored value is what the next type-5 render shows when byte 5 is 0.
            MMKV.defaultMMKV().encode("maxSpeed", storeMaxSpeed);
        }

        // 构建16字节数据发送到车辆终端
        byte[] bytes = new byte[16];
        // Reused for each integer value packed below.
        int i;

        // byte[0]: 车型（根据车型名称匹配对应的协议值）
        String vehicle = mBinding.tvVehicleType.getText().toString();
        // Without a matching model no bytes are sent.
        VehicleModel vehicleModel = VehicleModel.fromDisplayName(vehicle);
        if (vehicleModel == null) {
            ToastUtils.show(getString(R.string.text_save_failed));
            return;
        }
        int vehicleProtocolValue = vehicleModel.getProtocolValue();
        bytes[0] = (byte) vehicleProtocolValue;

        // byte[1-2]: 后轮齿比（精度0.01，转换为整数）
        double r_a = Double.parseDouble(mBinding.etRearAxle.getText().toString().trim());
        // The existing rounding rule sends 3.5 as 350 in bytes 1-2.
        r_a = (r_a < 0) ? 0 : r_a;
        // Rounded to the nearest hundredth and sent low byte first: 3.5 becomes 350, bytes 0x5E,
        // 0x01. Negative input is sent as 0.
        i = (int) Math.round(r_a / 0.01);
        bytes[1] = (byte) (i & 0xFF);
        bytes[2] = (byte) (i >> 8 & 0xFF);

        // byte[3-4]: 轮胎直径（精度0.01，转换为整数）
        double t_d = Double.parseDouble(mBinding.etTireDiameter.getText().toString().trim());
        t_d = (t_d < 0) ? 0 : t_d;
        // Tire diameter uses the same hundredths: 16.5 becomes 1650, sent as 0x72, 0x06.
        i = (int) Math.round(t_d / 0.01);
        bytes[3] = (byte) (i & 0xFF);
        bytes[4] = (byte) (i >> 8 & 0xFF);

        // byte[5]: 最大速度（英制mph需要除以0.62换算为km/h）
        String maxSpeed = mBinding.etMaxSpeed.getText().toString().trim();
        // Byte 5 is max speed in whole km/h: 39.7 mph gives 39.7 / 0.62 ≈ 64.03, sent as 64.
        double maxSpeedValue = TextUtils.isEmpty(maxSpeed) ? DEFAULT_MAX_SPEED : Double.parseDouble(maxSpeed);
        bytes[5] = (byte) Math.round((mUnit == 0) ? (maxSpeedValue / 0.62) : maxSpeedValue);

        // byte[6]: 前进速度（发送整型，mph换算为km/h）
        String forwardSpeedText = mBinding.etForward.getText().toString().trim();
        String forwardUnit = mBinding.tvForwardUnit.getText().toString();
        double forwardSpeedValue = Double.parseDouble(forwardSpeedText);
        double minForward = getMinSpeedLimit();
        // Forward speed is clamped to the max field's value and the unit minimum, then stored in
        // its shown unit for the next render's comparison.
        forwardSpeedValue = Math.min(forwardSpeedValue, maxSpeedValue);
        forwardSpeedValue = Math.max(forwardSpeedValue, minForward);
        MMKV.defaultMMKV().encode("forwardSpeed", forwardSpeedValue);
        // Converted by the forward unit label: 12.4 mph becomes round(19.964) = 20 km/h; km/h
        // values are truncated, so 20.5 is sent as 20.
        int forwardSpeedInt = "mph".equals(forwardUnit)
                ? (int) Math.round(forwardSpeedValue * 1.61)
                : (int) forwardSpeedValue;
        bytes[6] = (byte) forwardSpeedInt;

        // byte[7]: 后退速度（精度1，整数）
        String reverseSpeedText = mBinding.etReward.getText().toString().trim();
        String reverseUnit = mBinding.tvRewardUnit.getText().toString();
        double reverseSpeedValue = Double.parseDouble(reverseSpeedText);
        // 后退速度不超过最大速度及固定上限（15 km/h 或 9.3 mph）
        double reverseSpeedLimitKmh2 = 15.0;
        double reverseSpeedLimitMph2 = 9.3;
        // Reverse speed is clamped to min(max, 15 or 9.3) by mUnit, then to the minimum. Example:
        // km/h 18 with max 64 becomes 15.
        double hardLimit = (mUnit == 1) ? reverseSpeedLimitKmh2 : reverseSpeedLimitMph2;
        double minReverse = getMinSpeedLimit();
        // Stored in its shown unit and converted like forward speed: 6.2 mph becomes round(9.982)
        // = 10.
        reverseSpeedValue = Math.min(reverseSpeedValue, Math.min(maxSpeedValue, hardLimit));
        reverseSpeedValue = Math.max(reverseSpeedValue, minReverse);
        MMKV.defaultMMKV().encode("rewardSpeed", reverseSpeedValue);
        int reverseSpeedInt = "mph".equals(reverseUnit)
                ? (int) Math.round(reverseSpeedValue * 1.61)
                : (int) reverseSpeedValue;
        bytes[7] = (byte) reverseSpeedInt;

        // byte[8]: 驱动模式
        bytes[8] = (byte) mDriverNode;

        // byte[9]: 扭矩限制
        double t = Double.parseDouble(mBinding.etTorque.getText().toString().trim());
        // Torque below 0 becomes 0 and the fraction is truncated: 45.9 is sent as 45.
        t = (t < 0) ? 0 : t;
        bytes[9] = (byte) t;

        // byte[10]: 回馈等级
        bytes[10] = (byte) mRegenerativeLevel;

        // byte[11-12]: 充电电流（安），无负数
        i = Integer.parseInt(mBinding.etCharge.getText().toString().trim());
        // Charge is parsed as a whole number and sent low byte first: 200 becomes 0xC8, 0x00.
        i = (i < 0) ? 0 : i;
        bytes[11] = (byte) (i & 0xFF);
        bytes[12] = (byte) (i >> 8 & 0xFF);

        // byte[13-14]: 放电电流（安），无负数
        double dt = Double.parseDouble(mBinding.etDischarge.getText().toString().trim());
        // Discharge is truncated to whole amps: 300 becomes 0x2C, 0x01.
        dt = (dt < 0) ? 0 : dt;
        i = (int) dt;
        bytes[13] = (byte) (i & 0xFF);
        bytes[14] = (byte) (i >> 8 & 0xFF);

        // byte[15]: 复杂标志位（二进制拼接为一个字节；最右为单位位）
        String flags = "" + mEMBreakMode + mCalibrateMode + "0" + mOnePedalMode +
                            "0" + mHillDescentMode + mMotorAxleMode + mUnit;
        // The digit order matches the type-5 decoding. Example: EM brake 1, calibration 0,
        // one-pedal 1, hill 0, motor 1, unit 1 gives "10010011", which is 147.
        int ir = Integer.parseInt(flags, 2);
        bytes[15] = (byte) ir;

        // 发送数据包到车辆终端
        BleDeviceConnectUtil.getInstance().sendData(bytes, new BleDeviceConnectUtil.OnConnectListener() {
            // The result dialog shows for both outcomes; only success rereads the settings and
            // clears both change flags.
            @Override
            public void onSendData(boolean isSuccess) {
                // Runs the interface's default onSendData first.
                BleDeviceConnectUtil.OnConnectListener.super.onSendData(isSuccess);

                // 保存成功后，重置高级设置修改标志和常规设置修改标志
                if (isSuccess) {
                    // 保存成功后，主动读取并回显最新的设置信息
                    BleDeviceConnectUtil.getInstance().readSettingInfo();
                    isAdvancedChanged = false;
                    isChange = false;
                }

                // 显示保存结果提示给用户
                String message = getString(isSuccess ? R.string.text_save_success : R.string.text_save_failed);
                SuccessRemindDialog.create(mActivity)
                        .setMessage(message, isSuccess)
                        .show();
            }
        });
    }

    /**
     * The popup is as wide as its anchor, opens below it, and closes on an outside touch or after
     * any pick.
     */
    private void showPopupWindow(View v, List<PopupModel> mDataList, PopupAdapter.onItemClickListener clickListener) {
        mActivity.getLayoutInflater();

        View view = LayoutInflater.from(mActivity).inflate(R.layout.popup_layout, null);
        RecyclerView rvSetting = view.findViewById(R.id.rv_setting);
        rvSetting.setLayoutManager(new LinearLayoutManager(mActivity));

        PopupAdapter popupAdapter = new PopupAdapter(mActivity, mDataList);
        rvSetting.setAdapter(popupAdapter);

        // Created not focusable, so the keyboard and focused field stay as they are while it is
        // open.
        PopupWindow popupWindow = new PopupWindow(view, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(8);
        popupWindow.showAsDropDown(v);
        popupAdapter.setOnItemClickListener(new PopupAdapter.onItemClickListener() {
            @Override
            public void onItemClick(PopupModel popupModel) {
                // Every pick sets isChange before the caller's handler, even a pick of the value
                // already shown.
                isChange = true;
                if (clickListener != null) {
                    clickListener.onItemClick(popupModel);
                }
                popupWindow.dismiss();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RequestVipEvent requestVipEvent) {
    }

    /**
     * Empty: this screen has no use for these contract callbacks.
     */
    @Override
    public void sendPasswordVerificationCode(String message) {

    }

    @Override
    public void forgetPassword(String message) {

    }

    @Override
    public void loginSuccess(LoginResponse response) {

    }

    @Override
    public void checkVipStatus(LoginResponse response) {
        // A null response or field leaves the stored access unchanged; otherwise it is stored and
        // the advanced section's visibility refreshed.
        if (null != response && null != response.hasAdvancedAccess) {
            MMKV.defaultMMKV().encode("hasAdvancedAccess", response.hasAdvancedAccess.intValue());
            checkAdvancedAccess();
        }
    }

    @Override
    public void requestVip(String message) {

    }


    @Override
    public void getVerificationCode(String message) {

    }

    @Override
    public void registSuccess(String message) {

    }

    /**
     * 更新驱动模式UI状态
     * @param mode 驱动模式名称（Normal/Sport/Eco）
     * @param mode_node 驱动模式节点值（0/1/2）
     */
    private void updateDriverModeUI(String mode, int mode_node) {
        // 重置所有驱动模式按钮的UI状态
        mBinding.tvDriverNormal.setBackgroundResource(R.drawable.bg_strok_setting);
        // All three buttons are reset before the chosen one is highlighted; an unknown mode leaves
        // all three unselected but still stores its code.
        mBinding.tvDriverNormal.setTextColor(getResources().getColor(R.color.gray));
        mBinding.tvDriverSport.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvDriverSport.setTextColor(getResources().getColor(R.color.gray));
        mBinding.tvDriverEco.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvDriverEco.setTextColor(getResources().getColor(R.color.gray));
        // 根据模式高亮对应的驱动模式
        switch (mode) {
            case "Normal":
                mBinding.tvDriverNormal.setBackgroundResource(R.drawable.bg_btn_blue);
                mBinding.tvDriverNormal.setTextColor(getResources().getColor(R.color.white));
                break;
            case "Eco":
                mBinding.tvDriverEco.setBackgroundResource(R.drawable.bg_btn_blue);
                mBinding.tvDriverEco.setTextColor(getResources().getColor(R.color.white));
                break;
            case "Sport":
                mBinding.tvDriverSport.setBackgroundResource(R.drawable.bg_btn_blue);
                mBinding.tvDriverSport.setTextColor(getResources().getColor(R.color.white));
                break;

        }
        // The code stored here is what performSave sends as byte 8.
        mDriverNode = mode_node;
        // 仅用户触发变更时才标记保存，避免初始回显误触发
        if (!mIsRendering) {
            // Only user changes mark the page edited; the type-5 render sets mIsRendering to stop
            // this.
            isChange = true;
        }
    }

    /**
     * 更新回馈等级UI状态
     * @param mode 回馈等级名称（Low/Medium/High）
     * @param levelCode 回馈等级节点值（0/1/2）
     */
    private void updateRegenLevelUI(String mode, int levelCode) {
        // 重置所有回馈等级按钮的UI状态
        mBinding.tvRegenLow.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvRegenLow.setTextColor(getResources().getColor(R.color.gray));
        mBinding.tvRegenMedium.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvRegenMedium.setTextColor(getResources().getColor(R.color.gray));
        mBinding.tvRegenHigh.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvRegenHigh.setTextColor(getResources().getColor(R.color.gray));
        //根据等级高亮对应的回馈等级
        switch (mode) {
            case "Low":
                mBinding.tvRegenLow.setBackgroundResource(R.drawable.bg_btn_blue);
                mBinding.tvRegenLow.setTextColor(getResources().getColor(R.color.white));
                break;
            case "Medium":
                mBinding.tvRegenMedium.setBackgroundResource(R.drawable.bg_btn_blue);
                mBinding.tvRegenMedium.setTextColor(getResources().getColor(R.color.white));
                break;
            case "High":
                mBinding.tvRegenHigh.setBackgroundResource(R.drawable.bg_btn_blue);
                mBinding.tvRegenHigh.setTextColor(getResources().getColor(R.color.white));
                break;

        }
        // Stores the code sent as byte 10 and marks the page edited outside rendering.
        mRegenerativeLevel = levelCode;
        if (!mIsRendering) {
            isChange = true;
        }
    }

    /**
     * 更新单踏板模式UI状态
     * @param mode 单踏板模式名称（Torque/Speed）
     * @param mode_node 单踏板模式节点值（0/1）
     */
    private void updateOnePedalUI(String mode, int mode_node) {
        // 重置所有单踏板控制按钮的UI状态
        mBinding.tvOnePedalOff.setBackgroundResource(R.drawable.bg_strok_setting);
        // Any mode other than "Speed" highlights Torque.
        mBinding.tvOnePedalOff.setTextColor(getResources().getColor(R.color.gray));
        mBinding.tvOnePedalOn.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvOnePedalOn.setTextColor(getResources().getColor(R.color.gray));
        //根据模式高亮对应的单踏板模式
        if ("Speed".equals(mode)) {
            mBinding.tvOnePedalOn.setBackgroundResource(R.drawable.bg_btn_blue);
            mBinding.tvOnePedalOn.setTextColor(getResources().getColor(R.color.white));
        } else {// 默认选中Torque
            mBinding.tvOnePedalOff.setBackgroundResource(R.drawable.bg_btn_blue);
            mBinding.tvOnePedalOff.setTextColor(getResources().getColor(R.color.white));
        }
        // Stores the one-pedal bit for byte 15 and marks the page edited outside rendering.
        mOnePedalMode = mode_node;
        if (!mIsRendering) {
            isChange = true;
        }
    }

    /**
     * 更新坡道控制(HDC: Hill Descent Control)状态UI
     * @param mode 坡道控制模式名称（Off/On）
     * @param mode_node 坡道控制节点值（0/1）
     */
    private void updateHillDescentUI(String mode, int mode_node) {
        // 重置所有坡道控制(HDC)按钮的UI状态
        mBinding.tvHillOff.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvHillOff.setTextColor(getResources().getColor(R.color.gray));
        mBinding.tvHillOn.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvHillOn.setTextColor(getResources().getColor(R.color.gray));

        //仅两个可选项，使用布尔判断
        if ("On".equals(mode)) {
            mBinding.tvHillOn.setBackgroundResource(R.drawable.bg_btn_blue);
            mBinding.tvHillOn.setTextColor(getResources().getColor(R.color.white));
        } else {// 默认为Off
            mBinding.tvHillOff.setBackgroundResource(R.drawable.bg_btn_blue);
            mBinding.tvHillOff.setTextColor(getResources().getColor(R.color.white));
        }

        // Any mode other than "On" highlights Off; the code goes into byte 15.
        mHillDescentMode = mode_node;
        if (!mIsRendering) {
            isChange = true;
        }
    }

    /**
     * 更新EM Brake 应急刹车状态UI
     * @param mode 应急刹车模式（No/Yes）
     * @param mode_node 应急刹车节点值（0/1）
     */
    private void updateEMBrakeUI(String mode, int mode_node) {
        //连接车载才可以修改车载状态
        if (BleDeviceConnectUtil.getInstance().getDevConnectState()) {
            //重置所有应急刹车按钮的UI状态
            mBinding.tvEmBreakNo.setBackgroundResource(R.drawable.bg_strok_setting);
            // All of this runs only while connected; offline the code and highlight stay as they
            // were.
            mBinding.tvEmBreakNo.setTextColor(getResources().getColor(R.color.gray));
            mBinding.tvEmBreakYes.setBackgroundResource(R.drawable.bg_strok_setting);
            mBinding.tvEmBreakYes.setTextColor(getResources().getColor(R.color.gray));

            //仅两个可选项，使用布尔判断
            if ("Yes".equals(mode)) {
                mBinding.tvEmBreakYes.setBackgroundResource(R.drawable.bg_btn_blue);
                mBinding.tvEmBreakYes.setTextColor(getResources().getColor(R.color.white));
            } else {
                mBinding.tvEmBreakNo.setBackgroundResource(R.drawable.bg_btn_blue);
                mBinding.tvEmBreakNo.setTextColor(getResources().getColor(R.color.white));
            }

            // Stores the EM brake bit for byte 15; outside rendering the page is marked edited.
            mEMBreakMode = mode_node;
            if (!mIsRendering) {
                isChange = true;
            }
        }
    }

    /**
     * 更新电机转向UI状态（Clockwise/Counterclockwise）
     * @param mode 电机转向模式（Clockwise/Counterclockwise）
     * @param mode_node 电机转向节点值（0/1）
     */
    private void updateMotorAxleUI(String mode, int mode_node) {
        //重置所有电机转向按钮的UI状态
        mBinding.tvMotorAnticlockwise.setBackgroundResource(R.drawable.bg_strok_setting);
        // Any mode other than "Clockwise" highlights counterclockwise.
        mBinding.tvMotorAnticlockwise.setTextColor(getResources().getColor(R.color.gray));
        mBinding.tvMotorClockwise.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvMotorClockwise.setTextColor(getResources().getColor(R.color.gray));
        //根据转向高亮对应的按钮
        if ("Clockwise".equals(mode)) {
            mBinding.tvMotorClockwise.setBackgroundResource(R.drawable.bg_btn_blue);
            mBinding.tvMotorClockwise.setTextColor(getResources().getColor(R.color.white));
        } else {//默认选中Counterclockwise
            mBinding.tvMotorAnticlockwise.setBackgroundResource(R.drawable.bg_btn_blue);
            mBinding.tvMotorAnticlockwise.setTextColor(getResources().getColor(R.color.white));
        }
        // Unlike the other toggles this never sets isChange; the motor click handlers set both
        // flags themselves.
        mMotorAxleMode = mode_node;
    }

    /**
     * 更新Calibrate校准状态UI
     * @param mode 校准模式（Enable/Disable）
     * @param mode_node 校准节点值（0/1）
     */
    private void updateCalibrateUI(String mode, int mode_node) {
        // User clicks use this overload so enabling calibration shows the hint; rendering calls
        // the three-argument form with false.
        updateCalibrateUI(mode, mode_node, true);
    }

    private void updateCalibrateUI(String mode, int mode_node, boolean showHint) {
        //重置所有校准按钮的UI状态
        mBinding.tvCalibrateOff.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvCalibrateOff.setTextColor(getResources().getColor(R.color.gray));
        mBinding.tvCalibrateOn.setBackgroundResource(R.drawable.bg_strok_setting);
        mBinding.tvCalibrateOn.setTextColor(getResources().getColor(R.color.gray));

        //仅两个可选项，使用布尔判断
        if ("Enable".equals(mode)) {
            mBinding.tvCalibrateOn.setBackgroundResource(R.drawable.bg_btn_blue);
            mBinding.tvCalibrateOn.setTextColor(getResources().getColor(R.color.white));
            // The hint dialog opens only on Enable with showHint true.
            if (showHint) {
                UserRemindDialog.create(mActivity)
                        .setMessage(getString(R.string.text_throttle_calibration_hint))
                        .show();
            }
        } else {//默认选中Disable
            mBinding.tvCalibrateOff.setBackgroundResource(R.drawable.bg_btn_blue);
            mBinding.tvCalibrateOff.setTextColor(getResources().getColor(R.color.white));
        }
        mCalibrateMode = mode_node;
        if (!mIsRendering) {
            isChange = true;
        }
    }

    //获取车辆型号api回调
    @Override
    public void getVehicleConfigurationsSuccess(List<VehicleConfiguration> vehicleConfigurations) {
        // Replaces the whole list, then rebuilds the popup entries against the current serial.
        mVehicleConfigurations.clear();
        mVehicleConfigurations.addAll(vehicleConfigurations);
        rebuildVehicleTypeList();
    }

    private void updateVehicleTypeListForDeviceInfo(byte[] data) {
        // Packets shorter than 20 bytes are ignored.
        if (data == null || data.length < 20) {
            return;
        }
        // Bytes 12-19 are read as one unsigned big-endian number through hex text and BigInteger.
        byte[] serialBytes = Arrays.copyOfRange(data, 12, 20);
        try {
            String serialHex = SystemUtil.bytesToHex(serialBytes);
            BigInteger num = new BigInteger(serialHex, 16);
            // Zero-padded to at least 17 digits after the fixed prefix; a NumberFormatException
            // below leaves the previous serial untouched.
            mCurrentDeviceSn = "PH1" + String.format("%017d", num);
            mHasConfirmedDeviceSn = true;
            rebuildVehicleTypeList();
        } catch (NumberFormatException ignored) {
        }
    }

    private void rebuildVehicleTypeList() {
        mVehicleTypeList.clear();
        String deviceType = "";
        // The device type is the two serial characters at index 8 and 9; without a confirmed
        // serial it stays empty.
        if (mHasConfirmedDeviceSn && mCurrentDeviceSn.length() >= 10) {
            deviceType = mCurrentDeviceSn.substring(8, 10);
        }
        for (int i = 0; i < mVehicleConfigurations.size(); i++) {
            VehicleConfiguration config = mVehicleConfigurations.get(i);
            // Each entry keeps its index in mVehicleConfigurations as its value, so skipped
            // configurations leave gaps: allowed indices 0, 4 and 7 give values 0, 4, 7 and Custom
            // 3.
            if (isVehicleConfigurationAllowed(deviceType, config.getModelCode())) {
                mVehicleTypeList.add(new PopupModel(config.getVehicleModel(), i, false));
            }
        }
        // "Custom" is always offered, even when no configuration passes.
        mVehicleTypeList.add(new PopupModel("Custom", mVehicleTypeList.size(), false));
    }

    private boolean isVehicleConfigurationAllowed(String deviceType, String modelCode) {
        // Device types "56" and "57" each allow a fixed set of model codes; any other non-empty
        // type allows every configuration and an empty type allows none.
        if ("56".equals(deviceType)) {
            return "56".equals(modelCode) || "60".equals(modelCode)
                    || "61".equals(modelCode) || "62".equals(modelCode)
                    || "63".equals(modelCode);
        }
        if ("57".equals(deviceType)) {
            return "57".equals(modelCode) || "58".equals(modelCode);
        }
        return !TextUtils.isEmpty(deviceType);
    }

    private boolean isVehicleTypeStillAvailable(PopupModel popupModel) {
        for (PopupModel model : mVehicleTypeList) {
            // Both index and name must match, so an entry from a popup opened before a rebuild is
            // refused.
            if (model.value == popupModel.value && TextUtils.equals(model.key, popupModel.key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据车型自动设置相应的参数值
     * @param data UI上选中的车型PopupModel对象，包含车型名称和索引值
     *             Custom车型：所有参数可编辑，使用用户自定义值
     *             非Custom车型：使用预设的车型参数值，参数框禁用
     */
    private void setVehicleParameters(PopupModel data) {
        String value = data.key;
        // Custom while connected only unlocks its controls and keeps the current values; offline
        // it falls through to the checks below.
        boolean isConnected = BleDeviceConnectUtil.getInstance().getDevConnectState();

        // 处理Custom自定义车型选项
        if ("Custom".equals(value) && isConnected) {
            // 启用后轴传动比控件，允许用户手动输入
            mBinding.etRearAxle.setEnabled(true);
            // 启用轮胎直径控件，允许用户手动输入
            mBinding.etTireDiameter.setEnabled(true);
            // 启用电机转向控件，允许用户手动选择
            mBinding.tvMotorAnticlockwise.setEnabled(true);
            mBinding.tvMotorClockwise.setEnabled(true);
            // 启用EM刹车控件，允许用户手动选择
            mBinding.tvEmBreakNo.setEnabled(true);
            mBinding.tvEmBreakYes.setEnabled(true);
            return;
        }

        // The pick must still be offered, its index must be in range, and the configuration there
        // must carry the same name.
        if (!isVehicleTypeStillAvailable(data)) {
            return;
        }
        if (data.value < 0 || data.value >= mVehicleConfigurations.size()) {
            return;
        }
        VehicleConfiguration configuration = mVehicleConfigurations.get(data.value);
        if (!TextUtils.equals(configuration.getVehicleModel(), value)) {
            return;
        }
        // 使用车型预设参数，保持控件禁用状态
        mBinding.etRearAxle.setEnabled(false);
        mBinding.etTireDiameter.setEnabled(false);
        mBinding.tvMotorAnticlockwise.setEnabled(false);
        mBinding.tvMotorClockwise.setEnabled(false);
        mBinding.tvEmBreakNo.setEnabled(false);
        mBinding.tvEmBreakYes.setEnabled(false);
        // 使用API返回的基础参数
        // Text set in unfocused fields clears isChange in MyTextWatcher, so the flag is kept here.
        boolean changed = isChange;
        // Text set here runs MyTextWatcher's range checks; rear axle must be 0-50 and tire 10-30.
        mBinding.etRearAxle.setText(String.valueOf(configuration.getGearRatio()));
        mBinding.etTireDiameter.setText(String.valueOf(configuration.getTireSize()));
        isChange = changed;

        // 根据API返回的方向名称设置电机转向
        String directionName = configuration.getRotationDirectionText();
        // Rotation text other than these two leaves the direction unchanged.
        if ("Counterclockwise".equals(directionName)){
            updateMotorAxleUI("Counterclockwise",0);
        }else if("Clockwise".equals(directionName)) {
            updateMotorAxleUI("Clockwise",1);
        }
        // 根据API返回的描述设置EM刹车
        String Description = configuration.getDescription();
        // Description "EM BRK" selects Yes and "NO EM BRK" selects No; any other text is shown as
        // a toast and the brake setting is left alone.
        if ("EM BRK".equals(Description)) {
            updateEMBrakeUI("Yes",1);
        } else if("NO EM BRK".equals(Description)) {
            updateEMBrakeUI("No",0);
        }else{
            ToastUtils.show(Description);
        }
    }

    //获取车辆型号api回调 - 失败
    @Override
    public void getVehicleConfigurationsFailure(String message) {
        // A failure with no cached list still rebuilds it, so the popup offers "Custom"; clearing
        // the flag lets the next initViews retry.
        ToastUtils.show("获取车辆配置数据失败: " + message);
        if (mVehicleConfigurations.isEmpty()) {
            rebuildVehicleTypeList();
        }
        hasLoadedVehicleConfigs = false;
    }

    /**
     * 校验前进速度输入框
     * 校验范围：当前单位下的最小限速 到 最大速度输入值
     * 最大速度输入框为空时，使用默认值 64.0
     */
    private void validateForwardSpeedField() {
        // Range checks for the forward error label while typing; saving relies on that label only
        // through dataChangeRemind's completeness test.
        String maxSpeedText = mBinding.etMaxSpeed.getText().toString().trim();
        double maxSpeed = TextUtils.isEmpty(maxSpeedText) ? DEFAULT_MAX_SPEED : Double.parseDouble(maxSpeedText);
        double minSpeed = getMinSpeedLimit();

        String forwardSpeedText = mBinding.etForward.getText().toString().trim();
        boolean isInputComplete = !TextUtils.isEmpty(forwardSpeedText)
                && !forwardSpeedText.startsWith(".")
                && !forwardSpeedText.endsWith(".");
        // An empty or dotted value shows the range error with the max alone.
        if (!isInputComplete) {
            mBinding.tvForwardError.setText(getString(R.string.text_range_error, formatSpeed(maxSpeed)));
            mBinding.tvForwardError.setVisibility(View.VISIBLE);
            return;
        }

        double forwardSpeed = Double.parseDouble(forwardSpeedText);
        // Example in km/h with max 64: 70 shows "5.0 to 64.0"; 30 hides the label.
        if (forwardSpeed > maxSpeed || forwardSpeed < minSpeed) {
            String rangeText = formatSpeed(minSpeed) + " to " + formatSpeed(maxSpeed);
            mBinding.tvForwardError.setText(getString(R.string.text_range_error, rangeText));
            mBinding.tvForwardError.setVisibility(View.VISIBLE);
        } else {
            mBinding.tvForwardError.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 校验后退速度输入框
     * 校验范围：当前单位下的最小限速 到 min(最大速度, 15 km/h 或 9.3 mph)
     * 最大速度输入框为空时，使用默认值 64.0
     */
    private void validateReverseSpeedField() {
        // The reverse label uses the reverse ceiling, so in km/h with max 64 the range is 5.0 to
        // 15.0.
        String maxSpeedText = mBinding.etMaxSpeed.getText().toString().trim();
        double maxSpeed = TextUtils.isEmpty(maxSpeedText) ? DEFAULT_MAX_SPEED : Double.parseDouble(maxSpeedText);

        double reverseSpeedLimitKmh = 15.0;
        double reverseSpeedLimitMph = 9.3;
        double hardLimit = (mUnit == 1) ? reverseSpeedLimitKmh : reverseSpeedLimitMph;
        // The lower of the max field and the unit's hard limit, chosen by mUnit.
        double upperLimit = Math.min(maxSpeed, hardLimit);
        double minSpeed = getMinSpeedLimit();

        String rewardSpeedText = mBinding.etReward.getText().toString().trim();
        boolean isInputComplete = !TextUtils.isEmpty(rewardSpeedText)
                && !rewardSpeedText.startsWith(".")
                && !rewardSpeedText.endsWith(".");
        if (!isInputComplete) {
            mBinding.tvRewardError.setText(getString(R.string.text_range_error, formatSpeed(upperLimit)));
            mBinding.tvRewardError.setVisibility(View.VISIBLE);
            return;
        }

        double rewardSpeed = Double.parseDouble(rewardSpeedText);

        // Out-of-range input shows both ends; in-range input hides the label.
        if (rewardSpeed > upperLimit || rewardSpeed < minSpeed) {
            String rangeText = formatSpeed(minSpeed) + " to " + formatSpeed(upperLimit);
            mBinding.tvRewardError.setText(getString(R.string.text_range_error, rangeText));
            mBinding.tvRewardError.setVisibility(View.VISIBLE);
        } else {
            mBinding.tvRewardError.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Field-free event posted when the calibration reminder is confirmed.
     */
    public static class SwitchToSettingEvent {
    }

    //文本输入监听
    public class MyTextWatcher implements TextWatcher {

        /**
         * The field this watcher checks; one watcher is created per field in initViews.
         */
        private EditText editText;

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // During a type-5 render nothing here runs, so echoed values neither change flags nor
            // show errors.
            if (mSuppressValidation) {
                return;
            }
            // 有焦点时视为用户修改，否则视为程序化设置
            if (editText.hasFocus()) {
                // Focus is the test for a user edit: a focused field sets isChange, and max speed,
                // rear axle, tire, charge, discharge and torque also set isAdvancedChanged.
                isChange = true;
                // 如果是高级设置相关的EditText，也标记为高级设置已修改
                if (editText.getId() == R.id.et_max_speed ||
                    editText.getId() == R.id.et_rear_axle ||
                    editText.getId() == R.id.et_tire_diameter ||
                    editText.getId() == R.id.et_charge ||
                    editText.getId() == R.id.et_discharge ||
                    editText.getId() == R.id.et_torque) {
                    isAdvancedChanged = true;
                }
            } else {
                // Text set in an unfocused field clears isChange, which is why
                // setVehicleParameters saves and restores it around its setText calls.
                isChange = false;
            }

            String name = s.toString().trim();

            //根据输入框的不同显示不同的内容
            switch (editText.getId()) {
                // Each field runs its own range check and shows or hides its error label.
                case R.id.et_forward:
                    validateForwardSpeedField();
                    break;
                case R.id.et_reward:
                    validateReverseSpeedField();
                    break;
                case R.id.et_torque:
                    if (TextUtils.isEmpty(name) || name.startsWith(".") || name.endsWith(".")) {
                        mBinding.tvTorqueError.setText(getString(R.string.text_torque_limit_desc));
                        mBinding.tvTorqueError.setVisibility(View.VISIBLE);
                    } else {
                        mBinding.tvTorqueError.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.et_rear_axle:
                    if (TextUtils.isEmpty(name) || name.startsWith(".") || name.endsWith(".")) {
                        mBinding.tvRearError.setText(getString(R.string.text_gear_ratio_desc));
                        mBinding.tvRearError.setVisibility(View.VISIBLE);
                    } else {
                        // Rear axle must be 0 to 50: 51 shows the range error, 3.5 hides it.
                        double rearAxle = Double.parseDouble(name);
                        if ((rearAxle > 50) || (rearAxle < 0)) {
                            mBinding.tvRearError.setText(getString(R.string.text_range_error, "50"));
                            mBinding.tvRearError.setVisibility(View.VISIBLE);
                        } else {
                            mBinding.tvRearError.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case R.id.et_tire_diameter:
                    if (TextUtils.isEmpty(name) || name.startsWith(".") || name.endsWith(".")) {
                        mBinding.tvTireError.setText(getString(R.string.text_tire_size_desc));
                        mBinding.tvTireError.setVisibility(View.VISIBLE);
                    } else {
                        double tire = Double.parseDouble(name);
                        // Tire diameter must be 10 to 30: 8 or 31 shows the fixed range text.
                        if ((tire > 30) || (tire < 10)) {
                            mBinding.tvTireError.setText("Set the range from 10 to 30");
                            mBinding.tvTireError.setVisibility(View.VISIBLE);
                        } else {
                            mBinding.tvTireError.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case R.id.et_charge:
                    if (TextUtils.isEmpty(name) || name.startsWith(".") || name.endsWith(".")) {
                        mBinding.tvChargeError.setText(getString(R.string.text_battery_capacity_desc));
                        mBinding.tvChargeError.setVisibility(View.VISIBLE);
                    } else {
                        mBinding.tvChargeError.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.et_discharge:
                    if (TextUtils.isEmpty(name) || name.startsWith(".") || name.endsWith(".")) {
                        mBinding.tvDischargeError.setText(getString(R.string.text_battery_capacity_desc));
                        mBinding.tvDischargeError.setVisibility(View.VISIBLE);
                    } else {
                        mBinding.tvDischargeError.setVisibility(View.INVISIBLE);
                    }
                    break;
                // A new max changes the allowed speed ranges, so both speed fields are checked
                // again. Example in km/h: max 10 with forward 20 shows "5.0 to 10.0".
                case R.id.et_max_speed:
                    if (TextUtils.isEmpty(name) || name.startsWith(".") || name.endsWith(".")) {
                        mBinding.tvMaxSpeedError.setVisibility(View.INVISIBLE);
                    } else {
                        double maxSpeed = Double.parseDouble(name);
                        // A negative max returns before either speed is checked.
                        if (maxSpeed < 0) {
                            return;
                        }
                        validateForwardSpeedField();
                        validateReverseSpeedField();
                    }
                    break;
            }
        }
    }

}
