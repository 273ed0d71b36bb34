/*
 * Holds final, non-null references to the 59 id'd views of R.layout.fragment_setting, plus the
 * bindable viewClick listener. The views are eight EditTexts, five LinearLayouts, a ScrollView and
 * 45 TextViews. The subclass passes each view to the constructor from slots 1 to 59 of its
 * mapBindings array, and the constructor assigns each one once. The inflate overloads build the
 * binding from the layout, and bind wraps a view that is already inflated. The subclass implements
 * setViewClick and applies the listener in executeBindings.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.ultradrivecloud.cn.R;

/**
 * Typed, non-null handles for every id'd view in R.layout.fragment_setting, plus the bindable
 * viewClick listener that reaches every view SettingFragment.onClick handles.
 */
public abstract class FragmentSettingBinding extends ViewDataBinding {
  /**
   * Declared as a TextView; slot 1, and one of the 33 views that receive viewClick.
   */
  @NonNull
  public final TextView btnRequest;

  /**
   * Slots 2 to 9 hold the eight EditTexts, etCharge through etTorque; none of them receives
   * viewClick.
   */
  @NonNull
  public final EditText etCharge;

  @NonNull
  public final EditText etDischarge;

  @NonNull
  public final EditText etForward;

  @NonNull
  public final EditText etMaxSpeed;

  @NonNull
  public final EditText etRearAxle;

  @NonNull
  public final EditText etReward;

  @NonNull
  public final EditText etTireDiameter;

  @NonNull
  public final EditText etTorque;

  /**
   * Slots 10 to 14 hold the LinearLayouts, which are looked up by id only and get no listener.
   */
  @NonNull
  public final LinearLayout layoutAdvancedSettings;

  @NonNull
  public final LinearLayout layoutGeneralSettings;

  @NonNull
  public final LinearLayout llytCalibrateOptions;

  @NonNull
  public final LinearLayout llytForward;

  @NonNull
  public final LinearLayout llytReward;

  /**
   * Slot 15; no listener.
   */
  @NonNull
  public final ScrollView svSetting;

  @NonNull
  public final TextView tvCalibrateOff;

  @NonNull
  public final TextView tvCalibrateOn;

  /**
   * Slot 18; like every other view named with an Error suffix, it receives no listener.
   */
  @NonNull
  public final TextView tvChargeError;

  @NonNull
  public final TextView tvDischargeError;

  @NonNull
  public final TextView tvDriverEco;

  @NonNull
  public final TextView tvDriverNormal;

  @NonNull
  public final TextView tvDriverRemind;

  @NonNull
  public final TextView tvDriverSport;

  @NonNull
  public final TextView tvEmBreakNo;

  @NonNull
  public final TextView tvEmBreakRemind;

  @NonNull
  public final TextView tvEmBreakYes;

  @NonNull
  public final TextView tvForwardError;

  @NonNull
  public final TextView tvForwardRemind;

  @NonNull
  public final TextView tvForwardSet;

  @NonNull
  public final TextView tvForwardUnit;

  @NonNull
  public final TextView tvHillDescentRemind;

  @NonNull
  public final TextView tvHillOff;

  @NonNull
  public final TextView tvHillOn;

  @NonNull
  public final TextView tvMaxSpeedError;

  /**
   * Slot 35; unlike tvForwardUnit and tvRewardUnit, it gets no listener.
   */
  @NonNull
  public final TextView tvMaxSpeedUnit;

  @NonNull
  public final TextView tvMotorAnticlockwise;

  @NonNull
  public final TextView tvMotorClockwise;

  @NonNull
  public final TextView tvMotorRotationRemind;

  @NonNull
  public final TextView tvOnePedalOff;

  @NonNull
  public final TextView tvOnePedalOn;

  @NonNull
  public final TextView tvOnePedalRemind;

  @NonNull
  public final TextView tvReapply;

  @NonNull
  public final TextView tvRearError;

  @NonNull
  public final TextView tvRegenHigh;

  @NonNull
  public final TextView tvRegenLow;

  @NonNull
  public final TextView tvRegenMedium;

  @NonNull
  public final TextView tvRegenerationRemind;

  @NonNull
  public final TextView tvRewardError;

  @NonNull
  public final TextView tvRewardRemind;

  @NonNull
  public final TextView tvRewardSet;

  @NonNull
  public final TextView tvRewardUnit;

  @NonNull
  public final TextView tvSave;

  /**
   * Slots 53 to 55 hold tvThrottle, tvThrottleSwitch and tvThrottleVoltage, and none of them gets
   * a listener.
   */
  @NonNull
  public final TextView tvThrottle;

  @NonNull
  public final TextView tvThrottleSwitch;

  @NonNull
  public final TextView tvThrottleVoltage;

  @NonNull
  public final TextView tvTireError;

  @NonNull
  public final TextView tvTorqueError;

  @NonNull
  public final TextView tvTorqueRemind;

  /**
   * Slot 59, the highest, which is why mapBindings is sized 60 with the root in slot 0.
   */
  @NonNull
  public final TextView tvVehicleType;

  /**
   * Read by the subclass's executeBindings and handed to every clickable view; while it is null,
   * that pass sets null listeners, which clears any earlier ones.
   */
  @Bindable
  protected View.OnClickListener mViewClick;

  /**
   * Parameter order must match the positional super call in the subclass, which passes bindings[1]
   * to bindings[59]. A swap between parameters of the same type still compiles and silently
   * assigns the wrong view. EditText extends TextView, so even an EditText placed where a TextView
   * parameter is expected is accepted.
   */
  protected FragmentSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnRequest,
      EditText etCharge,
      EditText etDischarge,
      EditText etForward,
      EditText etMaxSpeed,
      EditText etRearAxle,
      EditText etReward,
      EditText etTireDiameter,
      EditText etTorque,
      LinearLayout layoutAdvancedSettings,
      LinearLayout layoutGeneralSettings,
      LinearLayout llytCalibrateOptions,
      LinearLayout llytForward,
      LinearLayout llytReward,
      ScrollView svSetting,
      TextView tvCalibrateOff,
      TextView tvCalibrateOn,
      TextView tvChargeError,
      TextView tvDischargeError,
      TextView tvDriverEco,
      TextView tvDriverNormal,
      TextView tvDriverRemind,
      TextView tvDriverSport,
      TextView tvEmBreakNo,
      TextView tvEmBreakRemind,
      TextView tvEmBreakYes,
      TextView tvForwardError,
      TextView tvForwardRemind,
      TextView tvForwardSet,
      TextView tvForwardUnit,
      TextView tvHillDescentRemind,
      TextView tvHillOff,
      TextView tvHillOn,
      TextView tvMaxSpeedError,
      TextView tvMaxSpeedUnit,
      TextView tvMotorAnticlockwise,
      TextView tvMotorClockwise,
      TextView tvMotorRotationRemind,
      TextView tvOnePedalOff,
      TextView tvOnePedalOn,
      TextView tvOnePedalRemind,
      TextView tvReapply,
      TextView tvRearError,
      TextView tvRegenHigh,
      TextView tvRegenLow,
      TextView tvRegenMedium,
      TextView tvRegenerationRemind,
      TextView tvRewardError,
      TextView tvRewardRemind,
      TextView tvRewardSet,
      TextView tvRewardUnit,
      TextView tvSave,
      TextView tvThrottle,
      TextView tvThrottleSwitch,
      TextView tvThrottleVoltage,
      TextView tvTireError,
      TextView tvTorqueError,
      TextView tvTorqueRemind,
      TextView tvVehicleType) {
    // The subclass passes 0 for _localFieldCount because it tracks no observable fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRequest = btnRequest;
    this.etCharge = etCharge;
    this.etDischarge = etDischarge;
    this.etForward = etForward;
    this.etMaxSpeed = etMaxSpeed;
    this.etRearAxle = etRearAxle;
    this.etReward = etReward;
    this.etTireDiameter = etTireDiameter;
    this.etTorque = etTorque;
    this.layoutAdvancedSettings = layoutAdvancedSettings;
    this.layoutGeneralSettings = layoutGeneralSettings;
    this.llytCalibrateOptions = llytCalibrateOptions;
    this.llytForward = llytForward;
    this.llytReward = llytReward;
    this.svSetting = svSetting;
    this.tvCalibrateOff = tvCalibrateOff;
    this.tvCalibrateOn = tvCalibrateOn;
    this.tvChargeError = tvChargeError;
    this.tvDischargeError = tvDischargeError;
    this.tvDriverEco = tvDriverEco;
    this.tvDriverNormal = tvDriverNormal;
    this.tvDriverRemind = tvDriverRemind;
    this.tvDriverSport = tvDriverSport;
    this.tvEmBreakNo = tvEmBreakNo;
    this.tvEmBreakRemind = tvEmBreakRemind;
    this.tvEmBreakYes = tvEmBreakYes;
    this.tvForwardError = tvForwardError;
    this.tvForwardRemind = tvForwardRemind;
    this.tvForwardSet = tvForwardSet;
    this.tvForwardUnit = tvForwardUnit;
    this.tvHillDescentRemind = tvHillDescentRemind;
    this.tvHillOff = tvHillOff;
    this.tvHillOn = tvHillOn;
    this.tvMaxSpeedError = tvMaxSpeedError;
    this.tvMaxSpeedUnit = tvMaxSpeedUnit;
    this.tvMotorAnticlockwise = tvMotorAnticlockwise;
    this.tvMotorClockwise = tvMotorClockwise;
    this.tvMotorRotationRemind = tvMotorRotationRemind;
    this.tvOnePedalOff = tvOnePedalOff;
    this.tvOnePedalOn = tvOnePedalOn;
    this.tvOnePedalRemind = tvOnePedalRemind;
    this.tvReapply = tvReapply;
    this.tvRearError = tvRearError;
    this.tvRegenHigh = tvRegenHigh;
    this.tvRegenLow = tvRegenLow;
    this.tvRegenMedium = tvRegenMedium;
    this.tvRegenerationRemind = tvRegenerationRemind;
    this.tvRewardError = tvRewardError;
    this.tvRewardRemind = tvRewardRemind;
    this.tvRewardSet = tvRewardSet;
    this.tvRewardUnit = tvRewardUnit;
    this.tvSave = tvSave;
    this.tvThrottle = tvThrottle;
    this.tvThrottleSwitch = tvThrottleSwitch;
    this.tvThrottleVoltage = tvThrottleVoltage;
    this.tvTireError = tvTireError;
    this.tvTorqueError = tvTorqueError;
    this.tvTorqueRemind = tvTorqueRemind;
    this.tvVehicleType = tvVehicleType;
  }

  /**
   * The subclass sets dirty bit 0, notifies BR.viewClick observers and requests a rebind, so views
   * get the new listener on the next executeBindings, not at once.
   */
  public abstract void setViewClick(@Nullable View.OnClickListener viewClick);

  @Nullable
  public View.OnClickListener getViewClick() {
    // Returns null until setViewClick has stored a listener.
    return mViewClick;
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component and delegates to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view joins root; with false, root only supplies layout
    // params.
    return ViewDataBinding.<FragmentSettingBinding>inflateInternal(inflater, R.layout.fragment_setting, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component to the parentless overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and no attach, so the root gets no layout params from a
    // container.
    return ViewDataBinding.<FragmentSettingBinding>inflateInternal(inflater, R.layout.fragment_setting, null, false, component);
  }

  public static FragmentSettingBinding bind(@NonNull View view) {
    // Uses the default component; the view must be the root of an R.layout.fragment_setting
    // inflation.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast to FragmentSettingBinding relies on the layout id passed along with the view.
    return (FragmentSettingBinding)bind(component, view, R.layout.fragment_setting);
  }
}
