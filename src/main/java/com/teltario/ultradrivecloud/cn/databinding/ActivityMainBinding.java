/*
 * Exposes R.layout.activity_main as typed fields: the NoScrollViewPager that holds the pages, the
 * root LinearLayout and four RadioButton tabs. It also carries two bindable variables, a click
 * listener and a RadioGroup check-change listener. inflate and bind resolve through
 * ViewDataBinding to the concrete subclass. That subclass passes the located views to the
 * protected constructor and implements both setters, and the getters read the fields those setters
 * write.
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
 * Typed handles for R.layout.activity_main: the pager, the root and the four tabs, plus the bindable viewClick and tabChangeListener.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final com.teltario.ultradrivecloud.cn.widget.NoScrollViewPager contentVP;

  /**
   * The layout's root view; the subclass takes it from slot 0.
   */
  @NonNull
  public final android.widget.LinearLayout llytMain;

  @NonNull
  public final android.widget.RadioButton tabHome;

  @NonNull
  public final android.widget.RadioButton tabInformation;

  @NonNull
  public final android.widget.RadioButton tabSetting;

  @NonNull
  public final android.widget.RadioButton tabUser;

  @Bindable
  protected android.view.View.OnClickListener mViewClick;

  /**
   * Stored for callers that read it back through getTabChangeListener; any view use is up to the
   * subclass.
   */
  @Bindable
  protected android.widget.RadioGroup.OnCheckedChangeListener mTabChangeListener;

  /**
   * View arguments are already cast by the subclass; _localFieldCount is the number of observable
   * objects it watches.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.teltario.ultradrivecloud.cn.widget.NoScrollViewPager contentVP,
      android.widget.LinearLayout llytMain,
      android.widget.RadioButton tabHome,
      android.widget.RadioButton tabInformation,
      android.widget.RadioButton tabSetting,
      android.widget.RadioButton tabUser) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentVP = contentVP;
    this.llytMain = llytMain;
    this.tabHome = tabHome;
    this.tabInformation = tabInformation;
    this.tabSetting = tabSetting;
    this.tabUser = tabUser;
  }

  public abstract void setViewClick(@Nullable android.view.View.OnClickListener viewClick);

  @Nullable
  public android.view.View.OnClickListener getViewClick() {
    return mViewClick;
  }

  /**
   * Abstract, and the subclass's version only stores the listener without scheduling a rebind.
   */
  public abstract void setTabChangeListener(@Nullable android.widget.RadioGroup.OnCheckedChangeListener tabChangeListener);

  @Nullable
  public android.widget.RadioGroup.OnCheckedChangeListener getTabChangeListener() {
    return mTabChangeListener;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component registered with DataBindingUtil, null when none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only lends layout params; the returned tree stays detached
    // from it.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent at all, so layout_ attributes on the layout's root have nothing to be resolved
    // against.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from activity_main, so the binding found for it is of
    // this type.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
