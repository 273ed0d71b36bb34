/*
 * Base for activities that host one fragment: it supplies a fixed container layout, turns on
 * swipe-back after the normal creation, and leaves the fragment itself to subclasses.
 */
package com.calvemex.common.base.activity;

import android.os.Bundle;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.calvemex.common.R;
import com.calvemex.common.base.mvp.BasePresenter;

/**
 * 继承BaseActivity为framgnet容器用
 */
public abstract class BaseFragmentActivity<P extends BasePresenter, B extends ViewDataBinding>
    extends BaseActivity<P, B> {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SwipeBackHelper.onCreate(this);
  }

  protected abstract Fragment createFragment();

  @Override public int getLayoutRes() {
    return R.layout.common_activity_fragment;
  }

  /**
   * Returns no presenter, so a subclass that wants one must override this.
   */
  @Override public P createPresenter() {
    return null;
  }

}
