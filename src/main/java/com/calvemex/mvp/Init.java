/*
 * Contract for a screen that supplies presenter, layout and setup hooks.
 */
package com.calvemex.mvp;

import android.os.Bundle;
import android.view.View;

public interface Init<P> {
    P createPresenter();

    int getLayoutRes();

    void initExtraData(Bundle bundle);

    void initViews(View view, Bundle bundle);
}
