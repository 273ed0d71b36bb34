/*
 * Shows a brief message dialog with a success or reminder icon that closes itself one second after
 * show. The constructor inflates and binds the layout, fits the width and installs a cancel
 * handler that dismisses. setMessage sets the text and picks the icon. show displays the dialog
 * through DialogUtil and posts a delayed dismiss on a main-thread Handler. dismiss clears every
 * pending post on that Handler before closing, so a manual close also cancels the timer.
 */
package com.teltario.ultradrivecloud.cn.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.calvemex.library.utils.ScreenUtils;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.databinding.DialogRemindSuccessBinding;
import com.teltario.ultradrivecloud.cn.vm.CustomDialogVariable;

/**
 * @Description: 成功或失败提醒，显示后自动消失
 */
public class SuccessRemindDialog {
    private Dialog dialog;
    private DialogRemindSuccessBinding binding;
    private CustomDialogVariable dialogVariable;
    private Context mContext;
    /**
     * Bound to the main looper, so the delayed dismissal runs on the UI thread whichever thread
     * calls show.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // 自动消失时间（毫秒）
    private static final long AUTO_DISMISS_DELAY = 1000;

    private SuccessRemindDialog(Context context) {
        this.mContext = context;
        this.dialog = new Dialog(context, R.style.CustomDialog);
        this.binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_remind_success, null, false);
        this.dialogVariable = new CustomDialogVariable();
        binding.setDialog(dialogVariable);
        this.dialog.setContentView(binding.getRoot());
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // Three quarters of the screen width by integer math, so 1080 becomes 810. A width of 0 is
        // left untouched.
        if (screenWidth != 0) {
            binding.root.getLayoutParams().width = screenWidth * 3 / 4;
        }
        setCancelClickListener(null);
    }

    public static SuccessRemindDialog create(Context context) {
        return new SuccessRemindDialog(context);
    }

    public SuccessRemindDialog setMessage(String message, boolean isSuccess) {
        dialogVariable.message.set(message);
        // true picks ic_success and false picks ic_remind. The icon is set on the view directly,
        // not through the bound variable.
        binding.ivRemind.setImageResource(isSuccess ? R.mipmap.ic_success : R.mipmap.ic_remind);
        return this;
    }

    public SuccessRemindDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * 设置取消点击事件
     */
    public SuccessRemindDialog setCancelClickListener(View.OnClickListener onClickListener) {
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

    public SuccessRemindDialog setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dialog.setOnDismissListener(dismissListener);
        return this;
    }

    public void show() {
        DialogUtil.showDialog(dialog);
        // Each show queues its own timer, so two shows without a dismiss leave two pending
        // dismissals. The timed path calls DialogUtil.dismissDialog rather than this class's
        // dismiss.
        handler.postDelayed(() -> DialogUtil.dismissDialog(dialog), AUTO_DISMISS_DELAY);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void dismiss() {
        // A null token removes every runnable and message on this Handler. The Handler belongs to
        // this instance only, so only its own pending timers are dropped.
        handler.removeCallbacksAndMessages(null);
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
