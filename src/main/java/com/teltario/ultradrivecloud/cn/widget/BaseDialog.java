/*
 * Dialog base class that stores a BaseDialogBean and a popup-origin flag. During construction it
 * hands the bean to the overridable initData hook, and it calls startAnim after each successful
 * show. All three constructors funnel into the same init step. onStart and onStop route to private
 * show and dismiss hooks.
 */
package com.teltario.ultradrivecloud.cn.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class BaseDialog extends Dialog {
    protected String TAG = "BaseDialog";
    protected BaseDialogBean baseBean;
    protected boolean startFromPopupActivity = false;
    public BaseDialog(Context context, BaseDialogBean baseBean, int theme, boolean fromPopupActivity) {
        super(context, theme);
        inits(context, baseBean, fromPopupActivity);
    }

    public BaseDialog(Context context, BaseDialogBean baseBean, boolean fromPopupActivity) {
        super(context);
        inits(context, baseBean, fromPopupActivity);
    }

    protected BaseDialog(Context context, BaseDialogBean baseBean, boolean cancelable, DialogInterface.OnCancelListener cancelListener, boolean fromPopupActivity) {
        super(context, cancelable, cancelListener);
        inits(context, baseBean, fromPopupActivity);
    }

    /**
     * Runs from the superclass constructor chain, so a subclass initData override executes before
     * that subclass's own field initializers and constructor body.
     */
    private void inits(Context context, BaseDialogBean baseBean, boolean fromPopupActivity){
        this.startFromPopupActivity = fromPopupActivity;
        this.baseBean = baseBean;
        initData(baseBean);
    }

    @Override
    public void show() {
        // If super.show() or startAnim throws, the exception is caught and the dismiss hook runs
        // instead of the error propagating.
        try {
            super.show();
            startAnim();
        } catch (Exception e) {
            whenDialogDismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        whenDialogShow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        whenDialogDismiss();
    }

    protected void initData(BaseDialogBean model) {}

    protected void startAnim() {}
    private void whenDialogDismiss() {}

    private void whenDialogShow() {}

}
