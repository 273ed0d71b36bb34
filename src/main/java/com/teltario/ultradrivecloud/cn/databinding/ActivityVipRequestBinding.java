/*
 * Declares the request-form screen's eight view handles and its viewClick variable, which the
 * subclass applies to the clickable views. Instances come from the static inflate and bind
 * methods, which pass R.layout.activity_vip_request to ViewDataBinding so that the matching
 * subclass is built. Callers then set viewClick and read the form fields through the handles.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.ultradrivecloud.cn.R;

/**
 * Typed handles for the id'd views of R.layout.activity_vip_request, plus the bindable viewClick,
 * set as the click listener of every view the screen's onClick handles.
 */
public abstract class ActivityVipRequestBinding extends ViewDataBinding {
  @NonNull
  public final Button btnSendRequst;

  @NonNull
  public final EditText cetAddress;

  @NonNull
  public final EditText cetCompany;

  @NonNull
  public final EditText cetFirstName;

  @NonNull
  public final EditText cetLastName;

  @NonNull
  public final EditText cetPhoneNumber;

  @NonNull
  public final TextView tvCountry;

  @NonNull
  public final TextView tvError;

  @Bindable
  protected View.OnClickListener mViewClick;

  /**
   * Argument order matters, because the subclass passes its mapped views by position: adding or
   * reordering a handle means changing both constructors together.
   */
  protected ActivityVipRequestBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnSendRequst, EditText cetAddress, EditText cetCompany, EditText cetFirstName,
      EditText cetLastName, EditText cetPhoneNumber, TextView tvCountry, TextView tvError) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSendRequst = btnSendRequst;
    this.cetAddress = cetAddress;
    this.cetCompany = cetCompany;
    this.cetFirstName = cetFirstName;
    this.cetLastName = cetLastName;
    this.cetPhoneNumber = cetPhoneNumber;
    this.tvCountry = tvCountry;
    this.tvError = tvError;
  }

  /**
   * Must store the listener and schedule a rebind; the listener reaches the views only on the next
   * binding pass.
   */
  public abstract void setViewClick(@Nullable View.OnClickListener viewClick);

  @Nullable
  public View.OnClickListener getViewClick() {
    return mViewClick;
  }

  @NonNull
  public static ActivityVipRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVipRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root still supplies layout params, but the view is returned
    // unattached.
    return ViewDataBinding.<ActivityVipRequestBinding>inflateInternal(inflater, R.layout.activity_vip_request, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityVipRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVipRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the inflater drops the root view's layout params from the layout file.
    return ViewDataBinding.<ActivityVipRequestBinding>inflateInternal(inflater, R.layout.activity_vip_request, null, false, component);
  }

  public static ActivityVipRequestBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVipRequestBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of an inflated activity_vip_request.
    return (ActivityVipRequestBinding)bind(component, view, R.layout.activity_vip_request);
  }
}
