/*
 * Declares the typed view handles and the viewClick variable for the share-code screen. The static
 * inflate and bind methods hand the layout id to ViewDataBinding, which builds the concrete
 * subclass. Callers inflate or bind first and then call setViewClick; the subclass applies the
 * listener on its next binding pass.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.ultradrivecloud.cn.R;

/**
 * Abstract binding for R.layout.activity_share_code, binding a vehicle by share code: the code
 * field and the bind button. It holds every id'd view and one bindable variable, viewClick.
 * Binding logic is in the Impl subclass.
 */
public abstract class ActivityShareCodeBinding extends ViewDataBinding {
  @NonNull
  public final Button btnBind;

  @NonNull
  public final EditText etShareCode;

  @NonNull
  public final ImageView ivBack;

  @Bindable
  protected View.OnClickListener mViewClick;

  /**
   * Receives views the subclass has already located; _localFieldCount is the number of observed
   * fields.
   */
  protected ActivityShareCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnBind, EditText etShareCode, ImageView ivBack) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBind = btnBind;
    this.etShareCode = etShareCode;
    this.ivBack = ivBack;
  }

  public abstract void setViewClick(@Nullable View.OnClickListener viewClick);

  @Nullable
  public View.OnClickListener getViewClick() {
    return mViewClick;
  }

  @NonNull
  public static ActivityShareCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Fills in the default component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityShareCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and adds it to root only when attachToRoot is true.
    return ViewDataBinding.<ActivityShareCodeBinding>inflateInternal(inflater, R.layout.activity_share_code, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityShareCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityShareCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the view comes back unattached for the caller to place.
    return ViewDataBinding.<ActivityShareCodeBinding>inflateInternal(inflater, R.layout.activity_share_code, null, false, component);
  }

  @NonNull
  public static ActivityShareCodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityShareCodeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of an inflated activity_share_code.
    return (ActivityShareCodeBinding)bind(component, view, R.layout.activity_share_code);
  }
}
