/*
 * Gives typed access to the RecyclerView with id rv_information in R.layout.fragment_information
 * and holds one bindable listener, viewClick. The static inflate overloads create the binding by
 * inflating the layout through ViewDataBinding.inflateInternal. The bind overloads wrap a view
 * that was already inflated from that layout. The concrete subclass fills rvInformation through
 * the protected constructor and implements setViewClick.
 */
package com.teltario.ultradrivecloud.cn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teltario.ultradrivecloud.cn.R;

/**
 * Typed handle for the information list of R.layout.fragment_information, plus the bindable viewClick.
 */
public abstract class FragmentInformationBinding extends ViewDataBinding {
  /**
   * Final and assigned once by the constructor; the subclass passes mapBindings slot 1 here, the
   * slot its sViewsWithIds gives rv_information.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvInformation;

  @Bindable
  protected android.view.View.OnClickListener mViewClick;

  protected FragmentInformationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView rvInformation) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvInformation = rvInformation;
  }

  /**
   * Abstract so the subclass decides what a new listener triggers; FragmentInformationBindingImpl
   * only stores it.
   */
  public abstract void setViewClick(@Nullable android.view.View.OnClickListener viewClick);

  @Nullable
  public android.view.View.OnClickListener getViewClick() {
    // Null until setViewClick has been called with a listener.
    return mViewClick;
  }

  @NonNull
  public static FragmentInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component and delegates, so the four-argument overload does the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout params.
    return ViewDataBinding.<FragmentInformationBinding>inflateInternal(inflater, R.layout.fragment_information, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component to the overload that inflates without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and no attach, so the returned root gets no layout params from a
    // container.
    return ViewDataBinding.<FragmentInformationBinding>inflateInternal(inflater, R.layout.fragment_information, null, false, component);
  }

  public static FragmentInformationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentInformationBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of an R.layout.fragment_information inflation.
    return (FragmentInformationBinding)bind(component, view, R.layout.fragment_information);
  }
}
