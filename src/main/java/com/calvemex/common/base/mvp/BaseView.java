/*
 * App-level view contract; adds nothing to IView's lifecycle binding.
 */
package com.calvemex.common.base.mvp;

import com.calvemex.mvp.IView;

public interface BaseView extends IView {
}
