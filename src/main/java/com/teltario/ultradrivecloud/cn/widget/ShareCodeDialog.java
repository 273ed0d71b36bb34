/*
 * Shows a share code in a data-bound dialog with a copy button and a cancel button. The
 * constructor inflates the layout, binds a new CustomDialogVariable, fits the width, installs
 * default handlers on both buttons and sets fixed title and button labels. setShareCode puts the
 * code in the message field. Each button dismisses the dialog and then calls up to two callbacks:
 * first the typed OnCopyClickListener or OnCancelClickListener held in a field, then a plain View
 * listener captured when the handler was built.
 */
package com.teltario.ultradrivecloud.cn.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.calvemex.library.utils.ScreenUtils;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.databinding.DialogShareCodeNewBinding;
import com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable;

/**
 * @Description: 分享码弹框
 */

public class ShareCodeDialog {
    private Dialog dialog;
    private DialogShareCodeNewBinding binding;
    private CustomDialogVariable dialogVariable;
    private Context mContext;
    private OnCopyClickListener onCopyClickListener;//复制监听事件
    private OnCancelClickListener onCancelClickListener;//取消监听事件

    private ShareCodeDialog(Context context) {
        this.mContext = context;
        this.dialog = new Dialog(context, R.style.CustomDialog);
        this.binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_share_code_new, null, false);
        this.dialogVariable = new CustomDialogVariable();
        binding.setDialog(dialogVariable);
        this.dialog.setContentView(binding.getRoot());
        int screenWidth = ScreenUtils.getScreenWidth(context);
        if (screenWidth != 0) {
            // Integer math: 1080 * 3 / 4 = 810. A reported width of 0 leaves the layout's own
            // width.
            binding.root.getLayoutParams().width = screenWidth * 3 / 4;
        }
        // Both handlers are installed with null, so the buttons dismiss even with no callbacks.
        // The typed listeners are read from their fields at click time, so setOnCopyClickListener
        // and setOnCancelClickListener work whether they are called before or after these handlers
        // are built.
        setCancelClickListener(null);
        setConfirmClickListener(null);
        // No setter changes these three texts, so every instance starts with these fixed labels.
        dialogVariable.title.set("Share Code");
        dialogVariable.confirmText.set("Copy");
        dialogVariable.cancelText.set("Cancel");
    }

    public static ShareCodeDialog create(Context context) {
        return new ShareCodeDialog(context);
    }

    public ShareCodeDialog setShareCode(String shareCode) {
        dialogVariable.message.set(shareCode);
        return this;
    }

    /**
     * 设置取消点击事件
     */
    public ShareCodeDialog setCancelClickListener(View.OnClickListener onClickListener) {
        // Calling this again replaces the earlier wrapper and the View listener it captured. The
        // typed cancel listener is kept, because it lives in a field.
        dialogVariable.cancelClick.set(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onCancelClickListener != null) {
                    onCancelClickListener.onCancelClick(v);
                }
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * 设置复制点击事件
     */
    public ShareCodeDialog setConfirmClickListener(View.OnClickListener onClickListener) {
        dialogVariable.confirmClick.set(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On copy, the order is: dismiss, then the typed copy callback, then the View
                // listener passed here.
                dismiss();
                if (onCopyClickListener != null) {
                    onCopyClickListener.onCopyClick(v);
                }
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * 设置复制点击事件监听
     */
    public ShareCodeDialog setOnCopyClickListener(OnCopyClickListener onCopyClickListener) {
        this.onCopyClickListener = onCopyClickListener;
        return this;
    }

    /**
     * 设置取消点击事件监听
     */
    public ShareCodeDialog setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
        return this;
    }

    public void show() {
        DialogUtil.showDialog(dialog);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public interface OnCopyClickListener {
        void onCopyClick(View v);
    }

    public interface OnCancelClickListener {
        void onCancelClick(View v);
    }
}
