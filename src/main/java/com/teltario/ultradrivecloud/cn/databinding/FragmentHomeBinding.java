/*
 * Holds typed references to the views of the home fragment layout: a GaugeView, status icons, row
 * layouts and many text readouts. It also holds two bindable listeners, a click listener and a
 * RadioGroup checked-change listener, each read back through a getter. The constructor only stores
 * the views it is handed, and the concrete subclass decides how setViewClick and
 * setTabChangeListener apply the listeners. Static inflate and bind factories create the binding
 * for R.layout.fragment_home or attach one to it. The overloads without a component pass
 * DataBindingUtil's default component on.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.ui.GaugeView;

public abstract class FragmentHomeBinding extends ViewDataBinding {
  @NonNull
  public final GaugeView gaugeView;

  @NonNull
  public final ImageView ivBatteryStatus;

  @NonNull
  public final ImageView ivDown;

  @NonNull
  public final ImageView ivFooter;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivIcon2;

  @NonNull
  public final ImageView ivInterlock;

  @NonNull
  public final ImageView ivPower;

  /**
   * Typed as TextView, not ImageView, like ivUnbind below, so only TextView methods apply to it.
   */
  @NonNull
  public final TextView ivShare;

  @NonNull
  public final TextView ivUnbind;

  @NonNull
  public final ImageView ivVehicleStatus;

  @NonNull
  public final ImageView ivVol;

  @NonNull
  public final LinearLayout llytBattery;

  @NonNull
  public final LinearLayout llytCurrent;

  @NonNull
  public final LinearLayout llytDevChange;

  @NonNull
  public final LinearLayout llytEmptyState;

  @NonNull
  public final LinearLayout llytSpeed;

  @NonNull
  public final LinearLayout llytVehicle;

  @NonNull
  public final LinearLayout llytVotage;

  @NonNull
  public final RelativeLayout rlytSpeed;

  @NonNull
  public final TextView tvBind;

  @NonNull
  public final TextView tvCurrent;

  @NonNull
  public final TextView tvDangwei;

  @NonNull
  public final TextView tvDevName;

  @NonNull
  public final TextView tvInterlock;

  @NonNull
  public final TextView tvMechnicalPower;

  @NonNull
  public final TextView tvMechnicalPowerUnit;

  @NonNull
  public final TextView tvModel;

  @NonNull
  public final TextView tvPower;

  @NonNull
  public final TextView tvPowerAfter;

  @NonNull
  public final TextView tvPowerAfterUnit;

  @NonNull
  public final TextView tvShareCode;

  @NonNull
  public final TextView tvSpeed;

  @NonNull
  public final TextView tvSpeedUnit;

  @NonNull
  public final TextView tvThrottlePosition;

  @NonNull
  public final TextView tvTotal;

  @NonNull
  public final TextView tvTotalUnit;

  @NonNull
  public final TextView tvTrip;

  @NonNull
  public final TextView tvTripUnit;

  @NonNull
  public final TextView tvVehicleMore;

  @NonNull
  public final TextView tvVehicleStatus;

  @NonNull
  public final TextView tvVoltage;

  /**
   * Null until setViewClick is called, and getViewClick returns it unchanged.
   */
  @Bindable
  protected View.OnClickListener mViewClick;

  /**
   * Null until setTabChangeListener is called, and getTabChangeListener returns it unchanged.
   */
  @Bindable
  protected RadioGroup.OnCheckedChangeListener mTabChangeListener;

  /**
   * Views are assigned by position, so the subclass must pass them in exactly this order; swapping
   * two arguments of the same type still compiles but points a field at the wrong view.
   */
  protected FragmentHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      GaugeView gaugeView, ImageView ivBatteryStatus, ImageView ivDown, ImageView ivFooter,
      ImageView ivIcon, ImageView ivIcon2, ImageView ivInterlock, ImageView ivPower,
      TextView ivShare, TextView ivUnbind, ImageView ivVehicleStatus, ImageView ivVol,
      LinearLayout llytBattery, LinearLayout llytCurrent, LinearLayout llytDevChange,
      LinearLayout llytEmptyState, LinearLayout llytSpeed, LinearLayout llytVehicle,
      LinearLayout llytVotage, RelativeLayout rlytSpeed, TextView tvBind, TextView tvCurrent,
      TextView tvDangwei, TextView tvDevName, TextView tvInterlock, TextView tvMechnicalPower,
      TextView tvMechnicalPowerUnit, TextView tvModel, TextView tvPower, TextView tvPowerAfter,
      TextView tvPowerAfterUnit, TextView tvShareCode, TextView tvSpeed, TextView tvSpeedUnit,
      TextView tvThrottlePosition, TextView tvTotal, TextView tvTotalUnit, TextView tvTrip,
      TextView tvTripUnit, TextView tvVehicleMore, TextView tvVehicleStatus, TextView tvVoltage) {
    // _localFieldCount tells the base class how many observable fields the subclass will register.
    super(_bindingComponent, _root, _localFieldCount);
    this.gaugeView = gaugeView;
    this.ivBatteryStatus = ivBatteryStatus;
    this.ivDown = ivDown;
    this.ivFooter = ivFooter;
    this.ivIcon = ivIcon;
    this.ivIcon2 = ivIcon2;
    this.ivInterlock = ivInterlock;
    this.ivPower = ivPower;
    this.ivShare = ivShare;
    this.ivUnbind = ivUnbind;
    this.ivVehicleStatus = ivVehicleStatus;
    this.ivVol = ivVol;
    this.llytBattery = llytBattery;
    this.llytCurrent = llytCurrent;
    this.llytDevChange = llytDevChange;
    this.llytEmptyState = llytEmptyState;
    this.llytSpeed = llytSpeed;
    this.llytVehicle = llytVehicle;
    this.llytVotage = llytVotage;
    this.rlytSpeed = rlytSpeed;
    this.tvBind = tvBind;
    this.tvCurrent = tvCurrent;
    this.tvDangwei = tvDangwei;
    this.tvDevName = tvDevName;
    this.tvInterlock = tvInterlock;
    this.tvMechnicalPower = tvMechnicalPower;
    this.tvMechnicalPowerUnit = tvMechnicalPowerUnit;
    this.tvModel = tvModel;
    this.tvPower = tvPower;
    this.tvPowerAfter = tvPowerAfter;
    this.tvPowerAfterUnit = tvPowerAfterUnit;
    this.tvShareCode = tvShareCode;
    this.tvSpeed = tvSpeed;
    this.tvSpeedUnit = tvSpeedUnit;
    this.tvThrottlePosition = tvThrottlePosition;
    this.tvTotal = tvTotal;
    this.tvTotalUnit = tvTotalUnit;
    this.tvTrip = tvTrip;
    this.tvTripUnit = tvTripUnit;
    this.tvVehicleMore = tvVehicleMore;
    this.tvVehicleStatus = tvVehicleStatus;
    this.tvVoltage = tvVoltage;
  }

  /**
   * Abstract because the subclass owns the dirty tracking that decides when the listener reaches
   * the views.
   */
  public abstract void setViewClick(@Nullable View.OnClickListener viewClick);

  @Nullable
  public View.OnClickListener getViewClick() {
    return mViewClick;
  }

  public abstract void setTabChangeListener(
      @Nullable RadioGroup.OnCheckedChangeListener tabChangeListener);

  @Nullable
  public RadioGroup.OnCheckedChangeListener getTabChangeListener() {
    return mTabChangeListener;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component may be null, which the deprecated overload accepts.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params and the caller adds the view; with
    // true, the inflated view is added to root.
    return ViewDataBinding.<FragmentHomeBinding>inflateInternal(inflater, R.layout.fragment_home, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root element's layout params are not applied, and the caller must attach
    // the view.
    return ViewDataBinding.<FragmentHomeBinding>inflateInternal(inflater, R.layout.fragment_home, null, false, component);
  }

  public static FragmentHomeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHomeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of a fragment_home layout.
    return (FragmentHomeBinding)bind(component, view, R.layout.fragment_home);
  }
}
