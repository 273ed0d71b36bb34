/*
 * Exposes R.layout.activity_my_vehicle as typed fields for the screen's code. Callers get an
 * instance from inflate or bind. Both are resolved by ViewDataBinding to the concrete subclass,
 * which passes the located views to the protected constructor and implements setViewClick.
 * getViewClick only reads the field that setter writes.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ultradrivecloud.cn.R;

/**
 * Abstract binding for R.layout.activity_my_vehicle, my vehicles: the owned and the guest lists
 * with their empty texts, and the two bind actions. It holds every id'd view and one bindable
 * variable, viewClick. Binding logic is in the Impl subclass.
 */
public abstract class ActivityMyVehicleBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView rvVehicleList;

  @NonNull
  public final RecyclerView rvVisitorVehicleList;

  @NonNull
  public final TextView tvBind;

  @NonNull
  public final TextView tvEmptyGuest;

  @NonNull
  public final TextView tvEmptyOwner;

  @NonNull
  public final TextView tvShareCode;

  /**
   * Holds whatever setViewClick last stored, null included; the subclass puts it on the clickable
   * views.
   */
  @Bindable
  protected View.OnClickListener mViewClick;

  /**
   * Parameters come in field-name order, so the subclass passes its slots out of numeric order to
   * match; the 0 local field count means nothing observable is watched.
   */
  protected ActivityMyVehicleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBack, RecyclerView rvVehicleList, RecyclerView rvVisitorVehicleList, TextView tvBind, TextView tvEmptyGuest, TextView tvEmptyOwner, TextView tvShareCode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.rvVehicleList = rvVehicleList;
    this.rvVisitorVehicleList = rvVisitorVehicleList;
    this.tvBind = tvBind;
    this.tvEmptyGuest = tvEmptyGuest;
    this.tvEmptyOwner = tvEmptyOwner;
    this.tvShareCode = tvShareCode;
  }

  /**
   * Abstract so the subclass can mark its dirty bit and schedule a rebind on each call.
   */
  public abstract void setViewClick(@Nullable View.OnClickListener viewClick);

  @Nullable
  public View.OnClickListener getViewClick() {
    return mViewClick;
  }

  @NonNull
  public static ActivityMyVehicleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Fills in the default component from DataBindingUtil, null unless one was registered.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMyVehicleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot act as in LayoutInflater: with attachToRoot false, root supplies only
    // layout params.
    return ViewDataBinding.<ActivityMyVehicleBinding>inflateInternal(inflater, R.layout.activity_my_vehicle, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMyVehicleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMyVehicleBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates detached and parentless, so layout_ attributes on the root view are not resolved
    // against a parent.
    return ViewDataBinding.<ActivityMyVehicleBinding>inflateInternal(inflater, R.layout.activity_my_vehicle, null, false, component);
  }

  @NonNull
  public static ActivityMyVehicleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMyVehicleBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view tree came from activity_my_vehicle.
    return (ActivityMyVehicleBinding)bind(component, view, R.layout.activity_my_vehicle);
  }
}
