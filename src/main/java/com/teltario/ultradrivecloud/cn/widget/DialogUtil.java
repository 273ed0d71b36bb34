/*
 * Static factories for BaseDialog-based popups, plus guarded show and dismiss helpers. Each wheel
 * or photo factory builds a BaseDialog with the base popup style and sets content from the
 * matching ViewControl factory. It then sets the window width from ScreenUtil.getPxWidth, pins the
 * window to the bottom and applies the bottom animation style. The time-select variants first
 * unwrap TimeSelectBean to its wheel bean. The show and dismiss helpers act only while the
 * dialog's base context is an Activity that is not finishing.
 */
package com.teltario.ultradrivecloud.cn.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.util.ScreenUtil;

public class DialogUtil {
    private static final int WIDTH = 285;

    /**
     * Shared first step for the factories. The model reaches BaseDialog, whose constructor passes
     * it to initData before any content view is set.
     */
    static Dialog makeBaseDialog(Context activity, BaseDialogBean model, boolean fromPopupActivity) {
        return new BaseDialog(activity, model, R.style.base_popup_style, fromPopupActivity);
    }

    public static Dialog makeTimeSelectDialog(Context activity, TimeSelectBean model, boolean fromPopupActivity) {
        return DialogUtil.makeDoubleBtnDoubleWheelDialog(activity, model.getWheelBean(), fromPopupActivity);
    }

    public static Dialog makeDoubleBtnDoubleWheelDialog(Context activity, DoubleBtnDoubleWheelBean model, boolean fromPopupActivity) {
        Dialog dialog = DialogUtil.makeBaseDialog(activity, model, fromPopupActivity);
        dialog.setContentView(ViewControl.makeDoubleBtnDoubleWheelView(activity, model, dialog));
        // Window setup runs after setContentView. Any exception inside it is caught and ignored,
        // which leaves the dialog's default size, gravity and animation.
        try {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.width = ScreenUtil.getPxWidth(activity);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.dialog_bottom_animation_style);
                window.setAttributes(attributes);
            }
        } catch (Exception e) {

        }
        // Tapping outside closes this dialog. makeTakePhotoDialog and
        // makeBottomDoubleBtnDoubleWheelDialog do not make this call, so they keep the Dialog
        // default.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    public static Dialog makeDoubleBtnSingleWheelDialog(Context activity, DoubleBtnSingleWheelBean model, boolean fromPopupActivity) {
        Dialog dialog = DialogUtil.makeBaseDialog(activity, model, fromPopupActivity);
        dialog.setContentView(ViewControl.makeDoubleBtnSingleWheelView(activity, model, dialog));
        try {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.width = ScreenUtil.getPxWidth(activity);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.dialog_bottom_animation_style);
                window.setAttributes(attributes);
            }
        } catch (Exception e) {

        }
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * 获取选择照片 或者 拍照Dialog
     */
    public static Dialog makeTakePhotoDialog(Context activity, BottomTakePhotoBean model, boolean fromPopupActivity) {
        Dialog dialog = DialogUtil.makeBaseDialog(activity, model, fromPopupActivity);
        dialog.setContentView(ViewControl.makeTakePhotoView(activity, model, dialog));
        try {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.width = ScreenUtil.getPxWidth(activity);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.dialog_bottom_animation_style);
                window.setAttributes(attributes);
            }
        } catch (Exception e) {

        }

        return dialog;
    }

    /**
     * Same unwrapping as makeTimeSelectDialog, but routed to the bottom double-wheel layout from
     * ViewControl.
     */
    public static Dialog makeBottomTimeSelectDialog(Context activity, TimeSelectBean model, boolean fromPopupActivity) {
        return DialogUtil.makeBottomDoubleBtnDoubleWheelDialog(activity, model.getWheelBean(), fromPopupActivity);
    }

    public static Dialog makeBottomDoubleBtnDoubleWheelDialog(Context activity, DoubleBtnDoubleWheelBean model, boolean fromPopupActivity) {
        Dialog dialog = DialogUtil.makeBaseDialog(activity, model, fromPopupActivity);
        dialog.setContentView(ViewControl.makeBottomDoubleBtnDoubleWheelView(activity, model, dialog));
        try {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.width = ScreenUtil.getPxWidth(activity);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.dialog_bottom_animation_style);
                window.setAttributes(attributes);
            }
        } catch (Exception e) {

        }

        return dialog;
    }

    /**
     * Three-wheel variant. Apart from its ViewControl view, it uses the same width, gravity,
     * animation and outside-touch setup as makeDoubleBtnDoubleWheelDialog.
     */
    public static Dialog makeDoubleBtnThirdWheelDialog(Context activity, DoubleBtnThreeWheelBean model, boolean fromPopupActivity) {
        Dialog dialog = DialogUtil.makeBaseDialog(activity, model, fromPopupActivity);
        dialog.setContentView(ViewControl.makeDoubleBtnThreeWheelView(activity, model, dialog));
        try {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.width = ScreenUtil.getPxWidth(activity);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.dialog_bottom_animation_style);
                window.setAttributes(attributes);
            }
        } catch (Exception e) {

        }

        dialog.setCanceledOnTouchOutside(true);


        return dialog;
    }

    //隐藏Dialog
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            // Dialog.getContext() is cast to ContextWrapper and unwrapped one level. If the base
            // context is not an Activity, for example the application, this helper never dismisses
            // the dialog.
            ContextWrapper wrapper = (ContextWrapper) dialog.getContext();
            Context baseContext = wrapper.getBaseContext();
            if (baseContext instanceof Activity) {
                if (!((Activity) baseContext).isFinishing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    //显示Dialog
    public static void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            // Uses the same checks as dismissDialog. The call does nothing when the dialog is null
            // or already showing, or when its base context is not an Activity or is finishing.
            // This avoids adding a window for a finishing activity.
            ContextWrapper wrapper = (ContextWrapper) dialog.getContext();
            Context baseContext = wrapper.getBaseContext();
            if (baseContext instanceof Activity) {
                if (!((Activity) baseContext).isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * Sets the content and a fixed width given in dp, converted by ScreenUtil.dp2Px. Gravity and
     * animation stay as the dialog's style sets them, and window errors are ignored as in the
     * factories.
     */
    static void setViewAndWidth(Context activity, Dialog dialog, View view, float width) {
        dialog.setContentView(view);
        try {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.width = ScreenUtil.dp2Px(activity, width);
                window.setAttributes(attributes);
            }
        } catch (Exception e) {

        }
    }
}
