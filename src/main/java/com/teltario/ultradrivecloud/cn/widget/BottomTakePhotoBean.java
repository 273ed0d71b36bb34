/*
 * Carries the one listener the take-photo sheet calls. The listener receives the dialog itself, so
 * it decides when to dismiss, as TakePhotoUtils does in both callbacks.
 */
package com.teltario.ultradrivecloud.cn.widget;

import android.app.Dialog;

/**
 * @Description: 拍照或选择照片弹框对象
 */
public class BottomTakePhotoBean extends BaseDialogBean {
    private OnClickListener onClickListener;

    public BottomTakePhotoBean(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public interface OnClickListener {
        /**
         * index 0: take a photo, 1: choose one from the gallery.
         */
        void onSelect(Dialog dialog, int index);

        /**
         * The sheet's cancel action; the receiver must dismiss the dialog itself.
         */
        void onCancel(Dialog dialog);
    }
}
