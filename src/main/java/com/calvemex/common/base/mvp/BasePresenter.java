/*
 * Holds its view from construction until detachView clears it to null.
 */
package com.calvemex.common.base.mvp;

import com.calvemex.mvp.IPresenter;

public abstract class BasePresenter<V extends BaseView> implements IPresenter {

    protected V mView;

    public BasePresenter(V view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }
}
