/*
 * Builds and shows a reminder dialog through data binding, with up to three message lines and a
 * cancel button. create inflates the layout, binds a fresh CustomDialogVariable, sizes the content
 * and installs a default cancel handler. The setters write into that variable's observable fields
 * for the bound views to read, and return this for chaining. show passes the Dialog to DialogUtil,
 * while dismiss, isShowing and getDialog act on that same Dialog.
 */
package com.teltario.ultradrivecloud.cn.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.calvemex.library.utils.ScreenUtils;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.databinding.DialogMotorBatteryRemindBinding;
import com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable;

/**
 * @Description: 电池电机提醒
 */
public class MotorBatteryDialog {
    private Dialog dialog;
    private DialogMotorBatteryRemindBinding binding;
    private CustomDialogVariable dialogVariable;
    private Context mContext;

    /**
     * Private, so instances come only from create.
     */
    private MotorBatteryDialog(Context context) {
        this.mContext = context;
        this.dialog = new Dialog(context, R.style.CustomDialog);
        this.binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_motor_battery_remind, null, false);
        this.dialogVariable = new CustomDialogVariable();
        binding.setDialog(dialogVariable);
        this.dialog.setContentView(binding.getRoot());
        // Sets the width to three quarters of the screen using integer math, so 1080 gives 810. A
        // reported width of 0 skips the change and leaves the layout's own width.
        int screenWidth = ScreenUtils.getScreenWidth(context);
        if (screenWidth != 0) {
            binding.root.getLayoutParams().width = screenWidth * 3 / 4;
        }
        // Even with null this installs a handler that dismisses, so the cancel button closes the
        // dialog when no listener is ever set.
        setCancelClickListener(null);
    }

    public static MotorBatteryDialog create(Context context) {
        return new MotorBatteryDialog(context);
    }

    public MotorBatteryDialog setMessage(String message) {
        dialogVariable.message.set(message);
        return this;
    }

    public MotorBatteryDialog setMessage2(String message2) {
        dialogVariable.message2.set(message2);
        return this;
    }

    public MotorBatteryDialog setMessage3(String message3) {
        dialogVariable.message3.set(message3);
        return this;
    }

    public MotorBatteryDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * 设置取消点击事件
     */
    public MotorBatteryDialog setCancelClickListener(View.OnClickListener onClickListener) {
        // Each call replaces the previous wrapper. The dialog is dismissed first, and then the
        // caller's listener, if any, runs with the clicked view.
        dialogVariable.cancelClick.set(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        return this;
    }

    public MotorBatteryDialog setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dialog.setOnDismissListener(dismissListener);
        return this;
    }

    public void show() {
        DialogUtil.showDialog(dialog);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
