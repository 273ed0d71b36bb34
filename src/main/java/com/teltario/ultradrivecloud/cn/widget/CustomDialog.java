/*
 * Builder-style wrapper around a plain Dialog whose data-bound layout reads a
 * CustomDialogVariable. Each setter writes one observable and returns this for chaining. Button
 * handlers are wrapped so that each one dismisses the dialog before the caller's listener runs.
 * show goes through DialogUtil.showDialog.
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
import com.teltario.ultradrivecloud.cn.databinding.DialogCustomBinding;
import com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable;

/**
 * @ClassName CustomDialog
 * @Description 自定义的Dialog
 */
public class CustomDialog {

    private DialogCustomBinding binding;
    private CustomDialogVariable dialogVariable;
    private Dialog dialog;
    private Context mContext;

    /**
     * Private; instances come from create().
     */
    private CustomDialog(Context context) {
        mContext = context;
        dialog = new Dialog(context, R.style.CustomDialog);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_custom, null, false);
        dialogVariable = new CustomDialogVariable();
        binding.setDialog(dialogVariable);

        dialog.setContentView(binding.getRoot());
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // A zero width from ScreenUtils leaves the layout's own width. Otherwise the root takes
        // three quarters of the screen, for example 1080 * 3 / 4 = 810 px.
        if (screenWidth != 0) {
            binding.root.getLayoutParams().width = screenWidth * 3 / 4;
        }
        // 默认取消按钮的点击事件，个性化的需要重新设置。
        setCancelClickListener(null);
    }

    public CustomDialog setMessage(String message) {
        dialogVariable.message.set(message);
        return this;
    }

    public CustomDialog setTitle(String title) {
        dialogVariable.title.set(title);
        return this;
    }

    public CustomDialog setCancelText(String text) {
        dialogVariable.cancelText.set(text);
        return this;
    }

    public CustomDialog setConfirmText(String text) {
        dialogVariable.confirmText.set(text);
        return this;
    }

    public CustomDialog setIsOneBtn(boolean flag) {
        dialogVariable.isOneButton.set(flag);
        return this;
    }

    public CustomDialog setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }

    /**
     * Wraps the listener so that a cancel tap dismisses the dialog first and then calls l if it is
     * non-null. Passing null gives a dismiss-only button, which is what the constructor installs.
     */
    public CustomDialog setCancelClickListener(View.OnClickListener l) {
        dialogVariable.cancelClick.set(v -> {
            dismiss();
            if(l !=null){
                l.onClick(v);
            }
        });
        return this;
    }

    /**
     * Until this is called, confirmClick holds null, so the layout gets no confirm handler from
     * it.
     */
    public CustomDialog setConfirmClickListener(View.OnClickListener l) {
        dialogVariable.confirmClick.set(v -> {
            dismiss();
            if(l !=null){
                l.onClick(v);
            }
        });
        return this;
    }

    public CustomDialog setOnDismissListener(DialogInterface.OnDismissListener l) {
        dialog.setOnDismissListener(l);
        return this;
    }

    /**
     * Shows the dialog only when its base context is an Activity that is not finishing; otherwise
     * the call does nothing.
     */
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

    public static CustomDialog create(Context context) {
        return new CustomDialog(context);
    }
}
