/*
 * Exposes R.layout.activity_setting as typed fields: the settings rows, the unit and account
 * texts, two red-dot images, a version text and a Bluetooth data switch. inflate and bind go
 * through ViewDataBinding, which builds the concrete subclass. That subclass passes each located
 * view to the protected constructor and implements setViewClick. getViewClick only returns the
 * field that setter writes.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.ultradrivecloud.cn.R;

/**
 * Handles for the id'd views of R.layout.activity_setting, plus one bindable listener, viewClick,
 * which the Impl sets on tv_setting, tv_unregist, the two unit buttons and the seven rlyt_ rows.
 */
public abstract class ActivitySettingBinding extends ViewDataBinding {
  /**
   * ivOadRed and ivRed are found by id only; nothing in the binding changes them, so the screen's
   * own code drives them.
   */
  @NonNull
  public final ImageView ivOadRed;

  @NonNull
  public final ImageView ivRed;

  @NonNull
  public final RelativeLayout rlytAppearance;

  @NonNull
  public final RelativeLayout rlytExportLog;

  @NonNull
  public final RelativeLayout rlytFeedback;

  @NonNull
  public final RelativeLayout rlytLanguage;

  @NonNull
  public final RelativeLayout rlytOad;

  @NonNull
  public final RelativeLayout rlytPrivacy;

  @NonNull
  public final RelativeLayout rlytVersion;

  /**
   * The binding attaches no listener to this switch, so any reaction to its toggling is set up
   * outside this class.
   */
  @NonNull
  public final SwitchCompat switchBluetoothData;

  @NonNull
  public final TextView tvSetting;

  @NonNull
  public final TextView tvUnitImperial;

  @NonNull
  public final TextView tvUnitMetric;

  @NonNull
  public final TextView tvUnregist;

  /**
   * Found by id only; its text is not bound, so the screen fills it in directly.
   */
  @NonNull
  public final TextView tvVersion;

  /**
   * Holds the last value given to setViewClick, null included; the subclass puts it on every
   * clickable view here.
   */
  @Bindable
  protected View.OnClickListener mViewClick;

  /**
   * Parameters follow field-name order, so the subclass passes slots out of numeric order to
   * match, e.g. ivOadRed is slot 14 and rlytAppearance slot 9.
   */
  protected ActivitySettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivOadRed, ImageView ivRed, RelativeLayout rlytAppearance,
      RelativeLayout rlytExportLog, RelativeLayout rlytFeedback, RelativeLayout rlytLanguage,
      RelativeLayout rlytOad, RelativeLayout rlytPrivacy, RelativeLayout rlytVersion,
      SwitchCompat switchBluetoothData, TextView tvSetting, TextView tvUnitImperial,
      TextView tvUnitMetric, TextView tvUnregist, TextView tvVersion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivOadRed = ivOadRed;
    this.ivRed = ivRed;
    this.rlytAppearance = rlytAppearance;
    this.rlytExportLog = rlytExportLog;
    this.rlytFeedback = rlytFeedback;
    this.rlytLanguage = rlytLanguage;
    this.rlytOad = rlytOad;
    this.rlytPrivacy = rlytPrivacy;
    this.rlytVersion = rlytVersion;
    this.switchBluetoothData = switchBluetoothData;
    this.tvSetting = tvSetting;
    this.tvUnitImperial = tvUnitImperial;
    this.tvUnitMetric = tvUnitMetric;
    this.tvUnregist = tvUnregist;
    this.tvVersion = tvVersion;
  }

  /**
   * Abstract so the concrete binding can mark its dirty bit and request a rebind.
   */
  public abstract void setViewClick(@Nullable View.OnClickListener viewClick);

  @Nullable
  public View.OnClickListener getViewClick() {
    return mViewClick;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component from DataBindingUtil, null when none was registered.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot follow LayoutInflater: with attachToRoot false, root only provides
    // layout params.
    return ViewDataBinding.<ActivitySettingBinding>inflateInternal(inflater, R.layout.activity_setting, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Parentless and detached, so the root view's layout_ attributes are not resolved against a
    // parent.
    return ViewDataBinding.<ActivitySettingBinding>inflateInternal(inflater, R.layout.activity_setting, null, false, component);
  }

  public static ActivitySettingBinding bind(@NonNull View view) {
    // Wraps a tree already inflated from activity_setting using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the binding found for this view is a settings binding.
    return (ActivitySettingBinding)bind(component, view, R.layout.activity_setting);
  }
}
