/*
 * Keeps at most one horizontal progress dialog, in a static field, running from 0 to 100. Showing
 * a new one first dismisses the old one. setProgress and cancel act on whichever dialog is current
 * and do nothing when there is none.
 */
package com.teltario.ultradrivecloud.cn.update;

import android.app.ProgressDialog;
import android.content.Context;

import com.teltario.ultradrivecloud.cn.R;

/**
 * One horizontal progress dialog at a time (0 to 100) for downloads and firmware transfers, with a
 * Cancel button that hands over to the caller.
 */
public class HProgressDialogUtils {

    /** Called when the user presses the dialog's Cancel button. */
    public interface OnCancelListener {
        void onCancel();
    }

    /**
     * Static, so the dialog and the Context it was built with are held until cancel() runs.
     */
    private static ProgressDialog sHorizontalProgressDialog;

    public static void showHorizontalProgressDialog(Context context, String msg, boolean cancelable,
                                                    OnCancelListener listener) {
        // Dismisses any previous dialog first, so only one is ever shown.
        cancel();
        sHorizontalProgressDialog = new ProgressDialog(context);
        sHorizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        sHorizontalProgressDialog.setMax(100);
        sHorizontalProgressDialog.setMessage(msg);
        sHorizontalProgressDialog.setCancelable(cancelable);
        // Touching outside never closes it; only back, if cancelable, or the button does.
        sHorizontalProgressDialog.setCanceledOnTouchOutside(false);
        sHorizontalProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                context.getString(R.string.text_cancel), (dialog, which) -> {
                    // The listener may be null, in which case the button only closes the dialog.
                    if (listener != null) {
                        listener.onCancel();
                    }
                });
        sHorizontalProgressDialog.show();
    }

    public static void setProgress(int progress) {
        if (sHorizontalProgressDialog != null) {
            // Callers send 0 to 100 to match setMax(100).
            sHorizontalProgressDialog.setProgress(progress);
        }
    }

    public static void cancel() {
        if (sHorizontalProgressDialog != null) {
            if (sHorizontalProgressDialog.isShowing()) {
                sHorizontalProgressDialog.dismiss();
            }
            // Cleared even if the dialog was already closed, so the next setProgress call does
            // nothing.
            sHorizontalProgressDialog = null;
        }
    }
}
