/*
 * Builds a styled dialog from common_loading_dialog and keeps its message view, found once in the
 * constructor, so setText can change the text while it shows.
 */
package com.calvemex.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.calvemex.widget.R;

/**
 * A spinner with a message, shown while a request or a step runs.
 */
public class LoadingDialog extends Dialog {
    private final TextView mText;

    public LoadingDialog(Context context, String msg, boolean cancelable) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.common_loading_dialog);
        mText = findViewById(R.id.loading_text);
        mText.setText(msg);
        // One flag controls both back-key cancelling and dismissal by touching outside.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    public void setText(String msg) {
        mText.setText(msg);
    }
}
