/*
 * Gives the login screen's code typed access to the views of R.layout.activity_login and to two
 * bindable variables. Callers get an instance from inflate or bind. Both go through
 * ViewDataBinding, which builds the concrete subclass. That subclass's constructor passes each
 * located view up to the protected constructor here. The setters are abstract so the subclass
 * alone decides whether a new value marks dirty bits and schedules a rebind. The getters only read
 * the protected fields those setters write.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.vm.LoginStateVariable;

/**
 * Typed handles for the id'd views of R.layout.activity_login, plus the bindable loginState and
 * viewClick. viewClick is set as the click listener of every view the screen's onClick handles.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
  @NonNull
  public final Button btnLogin;

  @NonNull
  public final CheckBox cbPrivacy;

  @NonNull
  public final EditText cetAccount;

  @NonNull
  public final EditText cetPw;

  @NonNull
  public final ImageView ivPw;

  @NonNull
  public final TextView tvAgree1;

  @NonNull
  public final TextView tvAgree2;

  @NonNull
  public final TextView tvCreate;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvForgetPassword;

  /**
   * Written only by the subclass setter; getLoginState returns whatever was last stored, null
   * included, and nothing here copies or checks it.
   */
  @Bindable
  protected LoginStateVariable mLoginState;

  @Bindable
  protected View.OnClickListener mViewClick;

  /**
   * The views arrive already cast by the subclass from its slot array; _localFieldCount is how
   * many observable objects the subclass watches, zero for this layout.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnLogin, CheckBox cbPrivacy, EditText cetAccount, EditText cetPw, ImageView ivPw,
      TextView tvAgree1, TextView tvAgree2, TextView tvCreate, TextView tvError,
      TextView tvForgetPassword) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogin = btnLogin;
    this.cbPrivacy = cbPrivacy;
    this.cetAccount = cetAccount;
    this.cetPw = cetPw;
    this.ivPw = ivPw;
    this.tvAgree1 = tvAgree1;
    this.tvAgree2 = tvAgree2;
    this.tvCreate = tvCreate;
    this.tvError = tvError;
    this.tvForgetPassword = tvForgetPassword;
  }

  /**
   * Abstract so the concrete binding chooses whether storing a new state also requests a rebind.
   */
  public abstract void setLoginState(@Nullable LoginStateVariable loginState);

  @Nullable
  public LoginStateVariable getLoginState() {
    return mLoginState;
  }

  public abstract void setViewClick(@Nullable View.OnClickListener viewClick);

  @Nullable
  public View.OnClickListener getViewClick() {
    return mViewClick;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component, which stays null unless one was registered
    // through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot keep their LayoutInflater meaning: with attachToRoot false, root only
    // supplies layout params and the returned tree is not added to it.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and unattached, so the layout_ attributes on the layout's root get
    // no parent to be resolved against.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, null, false, component);
  }

  public static ActivityLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // For a view tree already inflated from activity_login; the cast assumes the binding found for
    // that view is a login binding.
    return (ActivityLoginBinding)bind(component, view, R.layout.activity_login);
  }
}
