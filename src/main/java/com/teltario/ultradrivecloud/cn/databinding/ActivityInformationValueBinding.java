/*
 * Declares typed handles and factory methods for the information-value layout, which has no
 * bindable variable, so callers only read the three view fields. The inflate overloads all reach
 * inflateInternal with R.layout.activity_information_value. The bind overloads cast the binding
 * found for an already inflated view. Overloads without a component pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.ultradrivecloud.cn.R;

/**
 * Typed handles for R.layout.activity_information_value: back icon, title and value list.
 */
public abstract class ActivityInformationValueBinding extends ViewDataBinding {
  /**
   * Set once in the constructor from the subclass's slot array. The binding never writes to these
   * views.
   */
  @NonNull
  public final android.widget.ImageView ivBack;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvInformationValue;

  @NonNull
  public final android.widget.TextView tvTitle;

  /**
   * _localFieldCount counts observed fields; the shown subclass passes 0.
   */
  protected ActivityInformationValueBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView ivBack,
      androidx.recyclerview.widget.RecyclerView rvInformationValue,
      android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.rvInformationValue = rvInformationValue;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ActivityInformationValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root provides layout params; with attachToRoot true, the inflated tree is also added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityInformationValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding for it, cast to this type.
    return ViewDataBinding.<ActivityInformationValueBinding>inflateInternal(inflater, R.layout.activity_information_value, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityInformationValueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityInformationValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a parent, the root's layout_ attributes wait until the caller adds the view to a
    // container.
    return ViewDataBinding.<ActivityInformationValueBinding>inflateInternal(inflater, R.layout.activity_information_value, null, false, component);
  }

  public static ActivityInformationValueBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityInformationValueBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from R.layout.activity_information_value.
    return (ActivityInformationValueBinding)bind(component, view, R.layout.activity_information_value);
  }
}
