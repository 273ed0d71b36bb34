/*
 * View contract: supplies a transformer tying Rx streams to the view's lifecycle.
 */
package com.calvemex.mvp;

import com.trello.rxlifecycle2.LifecycleTransformer;

public interface IView {
    <T> LifecycleTransformer<T> bindLifecycle();
}
