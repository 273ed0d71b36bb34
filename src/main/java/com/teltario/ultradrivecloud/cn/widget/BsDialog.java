/*
 * Gives every layout dialog the CustomDialog style and one creation sequence. Subclasses rely on
 * setView running before initData, because the views found in setView are only non-null
 * afterwards.
 */
package com.teltario.ultradrivecloud.cn.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.teltario.ultradrivecloud.cn.R;

/**
 * Base of the layout dialogs in widget/dialog: when the dialog is created it sets the layout of
 * getLayoutId(), places the window by getLocation() (a Gravity), then calls setView() to find the
 * views and initData() to fill them.
 */
public abstract class BsDialog extends Dialog {
    /**
     * Kept for subclasses, which may need it for resources or inflation.
     */
    protected Context context;

    public BsDialog(Context context) {
        // Every subclass gets R.style.CustomDialog; the style can't be chosen per dialog.
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Gravity is set after the content view, once per onCreate.
        getWindow().setGravity(getLocation());
        setView();
        initData();
    }

    public abstract void setView();

    public abstract void initData();

    public abstract int getLayoutId();

    public abstract int getLocation();
}
