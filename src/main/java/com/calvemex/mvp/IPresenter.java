/*
 * Presenter contract: detachView releases the presenter's hold on its view.
 */
package com.calvemex.mvp;

public interface IPresenter {
    void detachView();
}
