/*
 * Wraps a platform Dialog around a data-bound layout whose texts, button mode and click handlers
 * are held in a CustomDialogVariable. Callers get an instance only from create, chain the setters,
 * and finish with show; each setter writes a bound field or a dialog setting and returns this.
 * Both button handlers are wrapped so the dialog is dismissed before the caller's listener runs,
 * and the constructor installs a cancel handler that only dismisses.
 */
package com.teltario.ultradrivecloud.cn.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.calvemex.library.utils.ScreenUtils;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.databinding.DialogUpdateBinding;
import com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable;
import com.teltario.ultradrivecloud.cn.widget.DialogUtil;

/**
 *  提示升级的弹窗
 *  
 */
public class UpdateDialog {

    private Context mContext;
    private DialogUpdateBinding binding;
    private Dialog dialog;
    private CustomDialogVariable dialogVariable;

    /**
     * 创建dialog
     * @param context
     */
    private UpdateDialog(Context context) {
        mContext = context;
        dialog = new Dialog(context,R.style.CustomDialog);
        // Inflated with no parent; the binding is then given the variable object so layout
        // expressions read its fields.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_update, null, false);
        dialogVariable = new CustomDialogVariable();
        binding.setDialog(dialogVariable);
        dialog.setContentView(binding.getRoot());
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        if (screenWidth != 0){
            //设置dialog的宽度为屏幕的四分之三
            ViewGroup.LayoutParams layoutParams = binding.root.getLayoutParams();
            // Sets the width to three quarters of the screen, multiplying before dividing so
            // integer division loses less: 1080 px gives 810.
            layoutParams.width = 3*screenWidth/4;
        }
        // Until setCancelClickListener is called again, the cancel button only dismisses.
        setCancelClickListener(null);
    }


    /**
     * 设置消息内容
     * @param message
     * @return
     */
    public UpdateDialog setMessage(String message){
        // Like the other text setters, this only writes into the bound variable and returns this
        // for chaining.
        dialogVariable.message.set(message);
        return this;
    }

    /**
     * 设置标题
     * @param title
     * @return
     */
    public UpdateDialog setTitle(String title){
        dialogVariable.title.set(title);
        return this;
    }

    /**
     * 设置取消文字
     * @param cancelText
     * @return
     */
    public UpdateDialog setCancelText(String cancelText){
        dialogVariable.cancelText.set(cancelText);
        return this;
    }

    /**
     * 设置确定文字
     * @param confirmText
     * @return
     */
    public UpdateDialog setConfirmText(String confirmText){
        dialogVariable.confirmText.set(confirmText);
        return this;
    }

    /**
     * 设置是否是单个按钮，true为单个按钮，false是两个按钮
     * @param isOneButton
     * @return
     */
    public UpdateDialog setIsOneBtn(boolean isOneButton){
        dialogVariable.isOneButton.set(isOneButton);
        return this;
    }
    /**
     * Controls whether the back key and outside touches can cancel the dialog; the button handlers
     * dismiss regardless.
     */
    public UpdateDialog  setCancelable(boolean canceled){
        dialog.setCancelable(canceled);
        return this;
    }

    /**
     * 设置取消按钮的点击事件，为了统一处理系统关闭dialog后的操作，设置取消按钮后内部会处理关闭dialog，再调用传入参数的点击事件
     * @param cancelListener
     * @return
     */
    public UpdateDialog  setCancelClickListener(View.OnClickListener cancelListener){
        // Each call replaces the earlier handler. Dismiss runs first, then the optional listener,
        // with the clicked view.
        dialogVariable.cancelClick.set(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null){
                    cancelListener.onClick(v);
                }
            }
        });

        return this;
    }
    /**
     * 设置确定按钮的点击事件，为了统一处理系统关闭dialog后的操作，设置确定按钮后内部会处理关闭dialog，再调用传入参数的点击事件
     * @param confirmListener
     * @return
     */
    public UpdateDialog  setConfirmClickListener(View.OnClickListener confirmListener){
        dialogVariable.confirmClick.set(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null){
                    confirmListener.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * 设置dismiss的监听
     * @param onDismiss
     * @return
     */
    public UpdateDialog  setOnDismissListener(DialogInterface.OnDismissListener onDismiss){
        // Runs on every dismissal, including those triggered by the button wrappers before their
        // listeners are called.
        dialog.setOnDismissListener(onDismiss);
        return this;
    }

    /**
     * 显示dialog
     */
    public void show(){
        DialogUtil.showDialog(dialog);

    }

    /**
     * 获取内部的dialog
     * @return
     */
    public Dialog getDialog(){
        return this.dialog;
    }

    /**
     * 关闭dialog
     */
    public void dismiss(){
        dialog.dismiss();
    }
    /**
     * 判断是否正在显示
     */
    public boolean isShowing(){
        return dialog.isShowing();
    }

    /**
     * 生成一个默认的dialog
     * @param context
     * @return
     */
    public static UpdateDialog create(Context context){
        // This is the only way to obtain an instance, since the constructor is private; each call
        // builds a new Dialog and binding.
        return new UpdateDialog(context);
    }
}
