/*
 * Declares the custom dialog's typed view handles and its dialog variable of type
 * CustomDialogVariable, whose expressions the subclass applies. The static inflate and bind
 * methods give R.layout.dialog_custom to ViewDataBinding, which builds that subclass. The caller
 * then passes the dialog's data through setDialog, and getDialog returns the last value set.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable;

/**
 * Abstract binding for R.layout.dialog_custom. It exposes bottomLl, line, root, titleBarrier,
 * titleIv and titleTv, plus one bindable variable, dialog. Binding logic is in the Impl subclass.
 */
public abstract class DialogCustomBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomLl;

  @NonNull
  public final View line;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final Barrier titleBarrier;

  @NonNull
  public final ImageView titleIv;

  @NonNull
  public final TextView titleTv;

  @Bindable
  protected CustomDialogVariable mDialog;

  /**
   * Handles arrive by position from the subclass; the handle named root is a field of this class
   * and is not the _root argument given to the superclass.
   */
  protected DialogCustomBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomLl, View line, ConstraintLayout root, Barrier titleBarrier,
      ImageView titleIv, TextView titleTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomLl = bottomLl;
    this.line = line;
    this.root = root;
    this.titleBarrier = titleBarrier;
    this.titleIv = titleIv;
    this.titleTv = titleTv;
  }

  /**
   * Implementations must store the value and schedule a rebind, since setting mDialog alone
   * changes no view.
   */
  public abstract void setDialog(@Nullable CustomDialogVariable dialog);

  @Nullable
  public CustomDialogVariable getDialog() {
    return mDialog;
  }

  @NonNull
  public static DialogCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument overload, using the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Builds the view and its binding in one step from R.layout.dialog_custom.
    return ViewDataBinding.<DialogCustomBinding>inflateInternal(inflater, R.layout.dialog_custom, root, attachToRoot, component);
  }

  @NonNull
  public static DialogCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the caller attaches the view later.
    return ViewDataBinding.<DialogCustomBinding>inflateInternal(inflater, R.layout.dialog_custom, null, false, component);
  }

  public static DialogCustomBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogCustomBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of an inflated dialog_custom.
    return (DialogCustomBinding)bind(component, view, R.layout.dialog_custom);
  }
}
