package com.calvemex.common.base.activity;

import androidx.databinding.ViewDataBinding;

import com.calvemex.common.base.mvp.BasePresenter;
import com.calvemex.common.base.mvp.BaseView;
import com.calvemex.mvp.MVPActivity;

/**
 * Base of the app's screens; ActivityStack is kept by the Application's lifecycle callbacks.
 */
public abstract class BaseActivity<P extends BasePresenter, B extends ViewDataBinding>
        extends MVPActivity<P, B> implements BaseView {
}
