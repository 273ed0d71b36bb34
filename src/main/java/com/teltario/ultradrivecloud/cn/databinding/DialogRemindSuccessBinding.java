/*
 * Base binding type for the dialog_remind_success layout. It exposes the icon and the root
 * RelativeLayout as public final fields, and holds the bindable dialog model that subclasses write
 * through setDialog. Static inflate and bind methods send every request through ViewDataBinding
 * with this layout's resource id, using the default binding component unless one is passed in.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable;

public abstract class DialogRemindSuccessBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivRemind;

  @NonNull
  public final RelativeLayout root;

  /**
   * Written only by the subclass's setDialog; getDialog just returns it, so it stays null until a
   * model is assigned.
   */
  @Bindable
  protected CustomDialogVariable mDialog;

  protected DialogRemindSuccessBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivRemind, RelativeLayout root) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivRemind = ivRemind;
    this.root = root;
  }

  /**
   * An implementation must store the model in mDialog and schedule a rebind, or the view keeps
   * showing the old model's values.
   */
  public abstract void setDialog(@Nullable CustomDialogVariable dialog);

  @Nullable
  public CustomDialogVariable getDialog() {
    return mDialog;
  }

  @NonNull
  public static DialogRemindSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, but with the app-wide default component filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogRemindSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout with this id and returns its binding; a null root means
    // no parent layout params are applied.
    return ViewDataBinding.<DialogRemindSuccessBinding>inflateInternal(inflater, R.layout.dialog_remind_success, root, attachToRoot, component);
  }

  @NonNull
  public static DialogRemindSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller adds the returned root view to
    // a container itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogRemindSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogRemindSuccessBinding>inflateInternal(inflater, R.layout.dialog_remind_success, null, false, component);
  }

  /**
   * For a view already inflated from this layout; it does not inflate anything.
   */
  public static DialogRemindSuccessBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogRemindSuccessBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes this layout's id so the base class can match the view's binding tag.
    return (DialogRemindSuccessBinding)bind(component, view, R.layout.dialog_remind_success);
  }
}
