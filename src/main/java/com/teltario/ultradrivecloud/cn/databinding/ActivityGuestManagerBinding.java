/*
 * Declares typed fields and factory methods for the guest-manager layout, with setViewClick left
 * to a subclass. The inflate overloads all reach inflateInternal with
 * R.layout.activity_guest_manager, and the bind overloads cast the binding found for an already
 * inflated view. Overloads without a component use DataBindingUtil.getDefaultComponent(). Fields
 * are set once in the constructor; only mViewClick changes later.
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
 * Abstract binding for R.layout.activity_guest_manager, the guest manager: the vehicle's name and
 * serial, the rename action and the guest list. It holds every id'd view and one bindable
 * variable, viewClick. Binding logic is in the Impl subclass.
 */
public abstract class ActivityGuestManagerBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivBack;

  /**
   * The shown binding never writes rvGuestList, tvDeviceName, tvDeviceSn or tvEmpty. Callers fill
   * them directly.
   */
  @NonNull
  public final RecyclerView rvGuestList;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDeviceSn;

  @NonNull
  public final TextView tvEditName;

  @NonNull
  public final TextView tvEmpty;

  /**
   * Stored by setViewClick and returned by getViewClick. It is null until set.
   */
  @Bindable
  protected View.OnClickListener mViewClick;

  /**
   * The parameter order is fixed, and the subclass's casts must match it one for one.
   */
  protected ActivityGuestManagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBack, RecyclerView rvGuestList, TextView tvDeviceName, TextView tvDeviceSn, TextView tvEditName, TextView tvEmpty) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.rvGuestList = rvGuestList;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceSn = tvDeviceSn;
    this.tvEditName = tvEditName;
    this.tvEmpty = tvEmpty;
  }

  /**
   * The listener is applied on the next bind pass, not during this call.
   */
  public abstract void setViewClick(@Nullable View.OnClickListener viewClick);

  @Nullable
  public View.OnClickListener getViewClick() {
    return mViewClick;
  }

  @NonNull
  public static ActivityGuestManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root supplies layout params; with attachToRoot true, the inflated tree is also added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGuestManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding for it, cast to this type.
    return ViewDataBinding.<ActivityGuestManagerBinding>inflateInternal(inflater, R.layout.activity_guest_manager, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityGuestManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGuestManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the root's layout_ attributes are not resolved until the caller adds the
    // view.
    return ViewDataBinding.<ActivityGuestManagerBinding>inflateInternal(inflater, R.layout.activity_guest_manager, null, false, component);
  }

  @NonNull
  public static ActivityGuestManagerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGuestManagerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from R.layout.activity_guest_manager.
    return (ActivityGuestManagerBinding)bind(component, view, R.layout.activity_guest_manager);
  }
}
