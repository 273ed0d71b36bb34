/*
 * Keeps final references to ten id'd views of R.layout.fragment_user, four ImageViews and six
 * TextViews, plus the bindable viewClick listener. The static inflate overloads build a binding by
 * inflating the layout, and bind wraps a view that is already inflated. The subclass supplies the
 * views to the constructor and implements setViewClick.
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

import com.teltario.ultradrivecloud.cn.R;

/**
 * Handles for the id'd views of R.layout.fragment_user, plus one bindable listener, viewClick,
 * which the Impl sets on iv_setting, iv_user, tv_logout and tv_name.
 */
public abstract class FragmentUserBinding extends ViewDataBinding {
  /**
   * Filled from slot 5 of the subclass's array, not slot 1, because slots 1 to 4 go to the views
   * that take the listener.
   */
  @NonNull
  public final ImageView ivBleUpdateRed;

  /**
   * Slot 1; together with ivUser, tvLogout and tvName it receives viewClick.
   */
  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final ImageView ivUser;

  @NonNull
  public final ImageView ivVip;

  /**
   * Slot 7; it is looked up by id only and never gets a listener.
   */
  @NonNull
  public final TextView tvCarValue;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvModelType;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSnValue;

  @NonNull
  public final TextView tvUserInfo;

  /**
   * Null until setViewClick runs; the subclass reads it in executeBindings.
   */
  @Bindable
  protected View.OnClickListener mViewClick;

  /**
   * Parameters follow alphabetical field order, so the subclass passes array slots out of order
   * (5, 1, 2, 6, 7, 3, 8, 4, 9, 10) to match them.
   */
  protected FragmentUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBleUpdateRed, ImageView ivSetting, ImageView ivUser, ImageView ivVip,
      TextView tvCarValue, TextView tvLogout, TextView tvModelType, TextView tvName,
      TextView tvSnValue, TextView tvUserInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBleUpdateRed = ivBleUpdateRed;
    this.ivSetting = ivSetting;
    this.ivUser = ivUser;
    this.ivVip = ivVip;
    this.tvCarValue = tvCarValue;
    this.tvLogout = tvLogout;
    this.tvModelType = tvModelType;
    this.tvName = tvName;
    this.tvSnValue = tvSnValue;
    this.tvUserInfo = tvUserInfo;
  }

  /**
   * The subclass sets dirty bit 0, notifies BR.viewClick observers and requests a rebind, so the
   * listener reaches the views on the next pass.
   */
  public abstract void setViewClick(@Nullable View.OnClickListener viewClick);

  @Nullable
  public View.OnClickListener getViewClick() {
    return mViewClick;
  }

  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component and delegates to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view joins root; with false, root only supplies layout
    // params.
    return ViewDataBinding.<FragmentUserBinding>inflateInternal(inflater, R.layout.fragment_user, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and no attach, so the root gets no layout params from a
    // container.
    return ViewDataBinding.<FragmentUserBinding>inflateInternal(inflater, R.layout.fragment_user, null, false, component);
  }

  public static FragmentUserBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentUserBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on view being the root of an R.layout.fragment_user inflation.
    return (FragmentUserBinding)bind(component, view, R.layout.fragment_user);
  }
}
