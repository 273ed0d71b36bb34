/*
 * Holds typed references to the four views of the update dialog layout and to the
 * CustomDialogVariable bound to it. It also offers static factories that either inflate that
 * layout or attach to a view that is already inflated. The factories without a component argument
 * hand DataBindingUtil's default component to the deprecated overloads. The concrete subclass
 * decides how setDialog pushes the variable's values into the views.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable;

public abstract class DialogUpdateBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomLl;

  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView tvMsg;

  /**
   * Written only through the subclass's setDialog, and getDialog returns it as is, so it stays
   * null until a dialog is bound.
   */
  @Bindable
  protected CustomDialogVariable mDialog;

  /**
   * The subclass supplies the view arguments, read from the views it mapped out of the layout, and
   * the view fields are never reassigned after this.
   */
  protected DialogUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomLl, RelativeLayout root, TextView titleTv, TextView tvMsg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomLl = bottomLl;
    this.root = root;
    this.titleTv = titleTv;
    this.tvMsg = tvMsg;
  }

  public abstract void setDialog(@Nullable CustomDialogVariable dialog);

  @Nullable
  public CustomDialogVariable getDialog() {
    return mDialog;
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogUpdateBinding>inflateInternal(inflater, R.layout.dialog_update, root, attachToRoot, component);
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the caller must add the returned root view to a container
    // itself.
    return ViewDataBinding.<DialogUpdateBinding>inflateInternal(inflater, R.layout.dialog_update, null, false, component);
  }

  public static DialogUpdateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogUpdateBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of a dialog_update layout.
    return (DialogUpdateBinding)bind(component, view, R.layout.dialog_update);
  }
}
