/*
 * A centred text-input dialog. The constructor only stores the title and the starting text.
 * setView finds the views, and initData then fills them and wires the buttons. OK reads the field
 * at click time and passes the text, which may be empty, to the listener if one is set. Both
 * buttons dismiss the dialog.
 */
package com.teltario.ultradrivecloud.cn.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.widget.BsDialog;

/**
 * Text input dialog: the field starts with the given text; OK hands the entered text, as typed, to
 * the listener and closes; Cancel only closes.
 */
public class InputCartNumDialog extends BsDialog {

    private String mTitle;
    private String mText;
    private TextView mTvTitle, mTvCancel, mTvOk;
    private EditText mEtContent;
    private OnOkClickListener mOnOkClickListener;

    public InputCartNumDialog(Context context, String text) {
        // With a null title, the title line is hidden.
        this(context, null, text, 0);
    }

    /**
     * type is not read: both callers get the same plain text field.
     */
    public InputCartNumDialog(Context context, String title, String text, int type) {
        // Nothing is read from the layout here; the views exist only after onCreate runs setView.
        super(context);
        mTitle = title;
        mText = text;
    }

    @Override
    public void setView() {
        mTvTitle = findViewById(R.id.tv_title);
        mEtContent = findViewById(R.id.et_content);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvOk = findViewById(R.id.tv_ok);
    }

    @Override
    public void initData() {
        // Without a title the title line is hidden.
        if (TextUtils.isEmpty(mTitle)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setText(mTitle);
        }
        if (mText != null) {
            mEtContent.setText(mText);
            // Puts the cursor after the starting text.
            mEtContent.setSelection(mText.length());
        }
        mTvCancel.setOnClickListener(v -> dismiss());
        // The listener is looked up at click time, so setOnOkClickListener also works after
        // show().
        mTvOk.setOnClickListener(v -> {
            if (mOnOkClickListener != null) {
                mOnOkClickListener.onOkClick(v, mEtContent.getText().toString());
            }
            // The dialog closes even when no listener is set.
            dismiss();
        });
    }

    public void setOnOkClickListener(OnOkClickListener onOkClickListener) {
        mOnOkClickListener = onOkClickListener;
    }

    public interface OnOkClickListener {
        void onOkClick(View v, String text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_input_cart_num;
    }

    @Override
    public int getLocation() {
        return Gravity.CENTER;
    }
}
