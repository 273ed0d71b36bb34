/*
 * Declares typed fields and factory methods for the forgotten-password layout, plus the abstract
 * setter for viewClick. Every inflate overload ends in inflateInternal with
 * R.layout.activity_forget_password, and bind casts the binding found for an inflated view.
 * Overloads without a component pass DataBindingUtil.getDefaultComponent(). The fields are fixed
 * at construction; only mViewClick changes afterwards.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.ultradrivecloud.cn.R;

/**
 * Typed handles for the id'd views of R.layout.activity_forget_password, plus the bindable
 * viewClick, set as the click listener of every view the screen's onClick handles.
 */
public abstract class ActivityForgetPasswordBinding extends ViewDataBinding {
  @NonNull
  public final Button btnNext;

  /**
   * The four EditTexts and tvError are never written by the shown binding. Only btnNext, ivPw,
   * ivPwConfirm and tvGetOtp get the listener.
   */
  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etPw;

  @NonNull
  public final EditText etPwConfirm;

  @NonNull
  public final ImageView ivPw;

  @NonNull
  public final ImageView ivPwConfirm;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvGetOtp;

  /**
   * Holds the listener set through setViewClick and returned by getViewClick. It is null until
   * set.
   */
  @Bindable
  protected View.OnClickListener mViewClick;

  /**
   * Parameters arrive in this fixed order, and the subclass's casts must match it one for one.
   */
  protected ActivityForgetPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnNext, EditText etCode, EditText etEmail, EditText etPw, EditText etPwConfirm,
      ImageView ivPw, ImageView ivPwConfirm, TextView tvError, TextView tvGetOtp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNext = btnNext;
    this.etCode = etCode;
    this.etEmail = etEmail;
    this.etPw = etPw;
    this.etPwConfirm = etPwConfirm;
    this.ivPw = ivPw;
    this.ivPwConfirm = ivPwConfirm;
    this.tvError = tvError;
    this.tvGetOtp = tvGetOtp;
  }

  /**
   * The listener reaches the views on the next bind pass, not during this call.
   */
  public abstract void setViewClick(@Nullable View.OnClickListener viewClick);

  @Nullable
  public View.OnClickListener getViewClick() {
    return mViewClick;
  }

  @NonNull
  public static ActivityForgetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root provides layout params; with attachToRoot true, the inflated tree is also added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityForgetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding for it, cast to this type.
    return ViewDataBinding.<ActivityForgetPasswordBinding>inflateInternal(inflater, R.layout.activity_forget_password, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityForgetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityForgetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root's layout_ attributes wait until the caller adds the view to
    // a container.
    return ViewDataBinding.<ActivityForgetPasswordBinding>inflateInternal(inflater, R.layout.activity_forget_password, null, false, component);
  }

  public static ActivityForgetPasswordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityForgetPasswordBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from R.layout.activity_forget_password.
    return (ActivityForgetPasswordBinding)bind(component, view, R.layout.activity_forget_password);
  }
}
