/*
 * Builds a data-bound user reminder dialog that shows one message and has a cancel button. create
 * inflates the layout, binds a fresh CustomDialogVariable, fits the width and installs a default
 * cancel handler. setMessage and setCancelClickListener write to that variable's observable
 * fields, which the bound layout reads, and the builder setters return this for chaining. show,
 * dismiss, isShowing and getDialog all act on the single Dialog built in the constructor.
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
import com.teltario.ultradrivecloud.cn.databinding.DialogRemindUserBinding;
import com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable;

/**
 * @Description: 用户提醒弹框
 */
public class UserRemindDialog {
    private Dialog dialog;
    private DialogRemindUserBinding binding;
    private CustomDialogVariable dialogVariable;
    private Context mContext;

    private UserRemindDialog(Context context) {
        this.mContext = context;
        this.dialog = new Dialog(context, R.style.CustomDialog);
        this.binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_remind_user, null, false);
        this.dialogVariable = new CustomDialogVariable();
        binding.setDialog(dialogVariable);
        this.dialog.setContentView(binding.getRoot());
        // The width becomes three quarters of the screen, rounded down, so 1080 gives 810. A
        // reported width of 0 leaves the layout's width unchanged.
        int screenWidth = ScreenUtils.getScreenWidth(context);
        if (screenWidth != 0) {
            binding.root.getLayoutParams().width = screenWidth * 3 / 4;
        }
        // Installed with null so that cancel always dismisses, even when no caller listener is
        // ever set.
        setCancelClickListener(null);
    }

    public static UserRemindDialog create(Context context) {
        return new UserRemindDialog(context);
    }

    public UserRemindDialog setMessage(String message) {
        dialogVariable.message.set(message);
        return this;
    }

    public UserRemindDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * 设置取消点击事件
     */
    public UserRemindDialog setCancelClickListener(View.OnClickListener onClickListener) {
        dialogVariable.cancelClick.set(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and then the optional caller listener runs with
                // the clicked view. A later call replaces this whole wrapper.
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        return this;
    }

    public UserRemindDialog setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dialog.setOnDismissListener(dismissListener);
        return this;
    }

    public void show() {
        DialogUtil.showDialog(dialog);
    }

    /**
     * Exposes the underlying Dialog so callers can adjust it directly, beyond what the builder
     * methods cover.
     */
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
