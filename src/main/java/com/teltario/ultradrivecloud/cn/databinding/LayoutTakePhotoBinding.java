/*
 * Declares the view binding for the take-photo bottom sheet layout. Every inflate overload and
 * bind passes R.layout.layout_take_photo to ViewDataBinding, and that code builds the concrete
 * binding. The constructor then hands the four views to the fields.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.ultradrivecloud.cn.R;

/**
 * Abstract binding for R.layout.layout_take_photo. It exposes llChoose, llTake, txtCancel and
 * vBg; the layout has no variables.
 */
public abstract class LayoutTakePhotoBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llChoose;

  @NonNull
  public final LinearLayout llTake;

  @NonNull
  public final TextView txtCancel;

  @NonNull
  public final View vBg;

  /**
   * _localFieldCount goes straight to ViewDataBinding. The four views are stored once, and the
   * final fields keep them from being reassigned.
   */
  protected LayoutTakePhotoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llChoose, LinearLayout llTake, TextView txtCancel, View vBg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llChoose = llChoose;
    this.llTake = llTake;
    this.txtCancel = txtCancel;
    this.vBg = vBg;
  }

  @NonNull
  public static LayoutTakePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, so callers need no component of their own.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutTakePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated view is added to root. With root null, no parent
    // supplies layout params.
    return ViewDataBinding.<LayoutTakePhotoBinding>inflateInternal(inflater, R.layout.layout_take_photo, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutTakePhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutTakePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Nothing is attached, so the caller must add getRoot() to a view tree itself.
    return ViewDataBinding.<LayoutTakePhotoBinding>inflateInternal(inflater, R.layout.layout_take_photo, null, false, component);
  }

  public static LayoutTakePhotoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutTakePhotoBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks the binding up by this layout id and casts it to this type. The view should come from
    // layout_take_photo.
    return (LayoutTakePhotoBinding)bind(component, view, R.layout.layout_take_photo);
  }
}
