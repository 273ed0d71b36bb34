/*
 * Base activity that sets up a data-bound layout and then a presenter, in a fixed order during
 * onCreate, and detaches the presenter's view in onDestroy. Subclasses supply the layout id and
 * the presenter. They may also override the binding, extra-data and view setup hooks.
 */
package com.calvemex.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;

public abstract class MVPActivity<P extends IPresenter, B extends ViewDataBinding>
        extends RxFragmentActivity
        implements IView, Init<P> {

    protected P mPresenter;
    protected B mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout id of 0 skips binding entirely, so mBinding stays null and fillBindingVariables
        // is not called.
        if (getLayoutRes() != 0) {
            mBinding = DataBindingUtil.setContentView(this, getLayoutRes());
            fillBindingVariables(mBinding);
        }
        initExtraData(savedInstanceState);
        // The null check keeps any presenter already assigned before this point, such as one set
        // in initExtraData, instead of replacing it.
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
        // The view argument is always null here, so subclasses reach their views through mBinding
        // or the content view.
        initViews(null, savedInstanceState);
    }

    protected void fillBindingVariables(B mBinding) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 绑定生命周期
     *
     * @param <T> the type parameter
     * @return the lifecycle transformer
     */
    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        return this.bindToLifecycle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    @Override
    public void initExtraData(Bundle bundle) {

    }

    @Override
    public void initViews(View view, Bundle bundle) {

    }
}
