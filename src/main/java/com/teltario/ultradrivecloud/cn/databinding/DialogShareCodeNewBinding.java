/*
 * Base binding type for the dialog_share_code_new layout. It exposes the bottom LinearLayout, a
 * plain View divider, the root ConstraintLayout and the ImageView titleTv as public final fields,
 * and keeps the bindable dialog model that subclasses write through setDialog. The static inflate
 * and bind methods all go through ViewDataBinding with this layout's resource id, using the
 * default component unless one is supplied.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable;

public abstract class DialogShareCodeNewBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomLl;

  /**
   * Typed as a bare View, so only View methods are available without a cast.
   */
  @NonNull
  public final View line;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView titleTv;

  /**
   * Set only by the subclass's setDialog; null until a model is assigned.
   */
  @Bindable
  protected CustomDialogVariable mDialog;

  protected DialogShareCodeNewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomLl, View line, ConstraintLayout root, ImageView titleTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomLl = bottomLl;
    this.line = line;
    this.root = root;
    this.titleTv = titleTv;
  }

  /**
   * Implementations must store the model and schedule a rebind; the subclass also flags every
   * dialog-derived view as dirty.
   */
  public abstract void setDialog(@Nullable CustomDialogVariable dialog);

  @Nullable
  public CustomDialogVariable getDialog() {
    return mDialog;
  }

  @NonNull
  public static DialogShareCodeNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default binding component and delegates to the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogShareCodeNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates dialog_share_code_new; with a null root no parent layout params are applied.
    return ViewDataBinding.<DialogShareCodeNewBinding>inflateInternal(inflater, R.layout.dialog_share_code_new, root, attachToRoot, component);
  }

  @NonNull
  public static DialogShareCodeNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attaching; the caller must add the returned root view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogShareCodeNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogShareCodeNewBinding>inflateInternal(inflater, R.layout.dialog_share_code_new, null, false, component);
  }

  /**
   * Binds a view already inflated from this layout, using the default component.
   */
  public static DialogShareCodeNewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogShareCodeNewBinding bind(@NonNull View view, @Nullable Object component) {
    // Hands over this layout's id so the base class can match the view's binding tag.
    return (DialogShareCodeNewBinding)bind(component, view, R.layout.dialog_share_code_new);
  }
}
