/*
 * Declares the typed view handles and the viewClick variable for the bind-vehicle layout, plus the
 * static inflate and bind entry points. Every entry point funnels into ViewDataBinding's
 * inflateInternal or bind with R.layout.activity_bind_vehicle, so the object returned is the
 * concrete subclass the mapper builds.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ultradrivecloud.cn.R;

/**
 * Abstract binding for R.layout.activity_bind_vehicle, the owner and visitor vehicle lists. It
 * holds every id'd view and one bindable variable, viewClick. Binding logic is in the Impl
 * subclass.
 */
public abstract class ActivityBindVehicleBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView rvOwnerVehicles;

  @NonNull
  public final RecyclerView rvVisitorVehicles;

  /**
   * Only the subclass's setViewClick writes this; the getter returns whatever was last set, null
   * at first.
   */
  @Bindable
  protected View.OnClickListener mViewClick;

  /**
   * _localFieldCount is the number of observable fields the binding watches; the three views are
   * stored as given.
   */
  protected ActivityBindVehicleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBack, RecyclerView rvOwnerVehicles, RecyclerView rvVisitorVehicles) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.rvOwnerVehicles = rvOwnerVehicles;
    this.rvVisitorVehicles = rvVisitorVehicles;
  }

  public abstract void setViewClick(@Nullable View.OnClickListener viewClick);

  @Nullable
  public View.OnClickListener getViewClick() {
    return mViewClick;
  }

  @NonNull
  public static ActivityBindVehicleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBindVehicleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the root only resolves the layout parameters; the view is not added
    // to it.
    return ViewDataBinding.<ActivityBindVehicleBinding>inflateInternal(inflater, R.layout.activity_bind_vehicle, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityBindVehicleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBindVehicleBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the root's layout_ attributes have nothing to resolve against, so the caller
    // must set layout parameters when adding the view.
    return ViewDataBinding.<ActivityBindVehicleBinding>inflateInternal(inflater, R.layout.activity_bind_vehicle, null, false, component);
  }

  @NonNull
  public static ActivityBindVehicleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBindVehicleBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of an inflated activity_bind_vehicle whose tag is
    // layout/activity_bind_vehicle_N; the cast holds because the mapper builds
    // ActivityBindVehicleBindingImpl for that tag.
    return (ActivityBindVehicleBinding)bind(component, view, R.layout.activity_bind_vehicle);
  }
}
