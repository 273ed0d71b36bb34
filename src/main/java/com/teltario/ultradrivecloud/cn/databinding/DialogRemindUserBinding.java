/*
 * Base binding type for the dialog_remind_user layout. It exposes the icon, the root
 * RelativeLayout and the message TextView tvMsg as public final fields, plus the bindable dialog
 * model that subclasses write through setDialog. Static inflate and bind methods route every
 * request through ViewDataBinding with this layout's resource id, using the default component
 * unless one is given.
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable;

public abstract class DialogRemindUserBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivRemind;

  @NonNull
  public final RelativeLayout root;

  /**
   * The view the subclass fills with the dialog's message; it is public here, so callers can reach
   * it directly.
   */
  @NonNull
  public final TextView tvMsg;

  /**
   * Written only by the subclass's setDialog; getDialog returns it as-is, null until a model is
   * set.
   */
  @Bindable
  protected CustomDialogVariable mDialog;

  protected DialogRemindUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivRemind, RelativeLayout root, TextView tvMsg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivRemind = ivRemind;
    this.root = root;
    this.tvMsg = tvMsg;
  }

  /**
   * An implementation must update mDialog and request a rebind so tvMsg follows the new model.
   */
  public abstract void setDialog(@Nullable CustomDialogVariable dialog);

  @Nullable
  public CustomDialogVariable getDialog() {
    return mDialog;
  }

  @NonNull
  public static DialogRemindUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogRemindUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates dialog_remind_user; attachToRoot decides whether the result is already added to
    // root.
    return ViewDataBinding.<DialogRemindUserBinding>inflateInternal(inflater, R.layout.dialog_remind_user, root, attachToRoot, component);
  }

  @NonNull
  public static DialogRemindUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the caller places the returned root view
    // itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogRemindUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogRemindUserBinding>inflateInternal(inflater, R.layout.dialog_remind_user, null, false, component);
  }

  /**
   * For a view already inflated from this layout; nothing new is inflated.
   */
  public static DialogRemindUserBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogRemindUserBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes this layout's id so the base class can check the view's binding tag.
    return (DialogRemindUserBinding)bind(component, view, R.layout.dialog_remind_user);
  }
}
