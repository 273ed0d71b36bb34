/*
 * Declares the create-account layout's typed view handles, its viewClick variable, and the static
 * inflate and bind entry points. Views come in through the protected constructor; every entry
 * point ends in ViewDataBinding's inflateInternal or bind with R.layout.activity_create_account,
 * so the object returned is the concrete subclass the mapper builds for that layout's root tag.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.ultradrivecloud.cn.R;

/**
 * Typed handles for the id'd views of R.layout.activity_create_account, plus the bindable
 * viewClick, set as the click listener of every view the screen's onClick handles.
 */
public abstract class ActivityCreateAccountBinding extends ViewDataBinding {
  @NonNull
  public final Button btnCreate;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etInviteCode;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etPw;

  @NonNull
  public final EditText etPwConfirm;

  @NonNull
  public final ImageView ivPw;

  @NonNull
  public final ImageView ivPwConfirm;

  @NonNull
  public final LinearLayout llytLogin;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvGetOtp;

  /**
   * Written only by a subclass's setViewClick; getViewClick returns the last value, null until one
   * is set.
   */
  @Bindable
  protected View.OnClickListener mViewClick;

  /**
   * A subclass passes views in exactly this parameter order, with _localFieldCount the number of
   * observable fields it watches; each handle is stored unchanged.
   */
  protected ActivityCreateAccountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnCreate, EditText etCode, EditText etEmail, EditText etInviteCode, EditText etName,
      EditText etPw, EditText etPwConfirm, ImageView ivPw, ImageView ivPwConfirm,
      LinearLayout llytLogin, TextView tvError, TextView tvGetOtp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCreate = btnCreate;
    this.etCode = etCode;
    this.etEmail = etEmail;
    this.etInviteCode = etInviteCode;
    this.etName = etName;
    this.etPw = etPw;
    this.etPwConfirm = etPwConfirm;
    this.ivPw = ivPw;
    this.ivPwConfirm = ivPwConfirm;
    this.llytLogin = llytLogin;
    this.tvError = tvError;
    this.tvGetOtp = tvGetOtp;
  }

  public abstract void setViewClick(@Nullable View.OnClickListener viewClick);

  @Nullable
  public View.OnClickListener getViewClick() {
    return mViewClick;
  }

  @NonNull
  public static ActivityCreateAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The plain overloads pass DataBindingUtil's default component on to the deprecated overloads
    // that take one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCreateAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The root supplies layout parameters; the inflated view joins it only when attachToRoot is
    // true.
    return ViewDataBinding.<ActivityCreateAccountBinding>inflateInternal(inflater, R.layout.activity_create_account, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCreateAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCreateAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root's layout_ attributes are not applied and the view is
    // returned unattached.
    return ViewDataBinding.<ActivityCreateAccountBinding>inflateInternal(inflater, R.layout.activity_create_account, null, false, component);
  }

  public static ActivityCreateAccountBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCreateAccountBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of this layout carrying its layout/ tag; another layout's root makes
    // the mapper build a different class and the cast throws ClassCastException.
    return (ActivityCreateAccountBinding)bind(component, view, R.layout.activity_create_account);
  }
}
