/*
 * Declares the typed view fields and the factory methods for the device-list layout; a concrete
 * subclass implements setViewClick. Every inflate overload ends in inflateInternal with
 * R.layout.activity_device_list, and the bind overloads cast what bind returns for an already
 * inflated view. Overloads without a component pass DataBindingUtil.getDefaultComponent(). Callers
 * read views through the public final fields after construction, and only the bindable mViewClick
 * changes later.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ultradrivecloud.cn.R;

/**
 * Abstract binding for R.layout.activity_device_list, the device list: the scan header, the
 * refresh row and the list. It holds every id'd view and one bindable variable, viewClick. Binding
 * logic is in the Impl subclass.
 */
public abstract class ActivityDeviceListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivRefresh;

  @NonNull
  public final LinearLayout llytDevRefresh;

  @NonNull
  public final RecyclerView rvDevList;

  @NonNull
  public final TextView tvDevRemind;

  @NonNull
  public final TextView tvRefresh;

  /**
   * Written by the subclass's setViewClick and read back by getViewClick. It stays null until a
   * listener is set.
   */
  @Bindable
  protected View.OnClickListener mViewClick;

  /**
   * _localFieldCount is the number of observable fields the binding watches; the shown subclass
   * passes 0.
   */
  protected ActivityDeviceListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBack, ImageView ivRefresh, LinearLayout llytDevRefresh, RecyclerView rvDevList, TextView tvDevRemind, TextView tvRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.ivRefresh = ivRefresh;
    this.llytDevRefresh = llytDevRefresh;
    this.rvDevList = rvDevList;
    this.tvDevRemind = tvDevRemind;
    this.tvRefresh = tvRefresh;
  }

  /**
   * The new listener reaches the views on the next bind pass, not during this call.
   */
  public abstract void setViewClick(@Nullable View.OnClickListener viewClick);

  @Nullable
  public View.OnClickListener getViewClick() {
    return mViewClick;
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root supplies layout params for the inflated tree; when attachToRoot is true, the tree is
    // also added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding for it, cast to this type.
    return ViewDataBinding.<ActivityDeviceListBinding>inflateInternal(inflater, R.layout.activity_device_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the root's layout_ attributes are not resolved until the caller adds the
    // view to a container.
    return ViewDataBinding.<ActivityDeviceListBinding>inflateInternal(inflater, R.layout.activity_device_list, null, false, component);
  }

  @NonNull
  public static ActivityDeviceListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDeviceListBinding bind(@NonNull View view, @Nullable Object component) {
    // bind maps the view against R.layout.activity_device_list. The cast assumes the view was
    // inflated from that layout.
    return (ActivityDeviceListBinding)bind(component, view, R.layout.activity_device_list);
  }
}
