/*
 * Shows a variant privacy consent dialog in which agreeing requires a checked checkbox, and
 * tapping the remind text opens the English privacy policy page in WebviewActivity. setView binds
 * the views and initData wires the clicks. Both buttons route through one handler that notifies
 * the optional listener and dismisses, and the dialog cannot be cancelled by the back key or an
 * outside touch.
 */
package com.teltario.ultradrivecloud.cn.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvemex.library.utils.ToastUtils;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.ui.Contans;
import com.teltario.ultradrivecloud.cn.ui.WebviewActivity;
import com.teltario.ultradrivecloud.cn.widget.BsDialog;

/**
 *  隐私政策合规
 *  
 */
public class PrivacyDialog2 extends BsDialog {

    private Button mAgreet, mAgreeNot;
    private TextView mTvAgree;
    private CheckBox mCheckBox;
    private OnOkClickListener mOnOkClickListener;
    private Context mContext;

    public PrivacyDialog2(Context context) {
        super(context);
        mContext = context;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void setView() {
        mAgreet = findViewById(R.id.btn_agree);
        mAgreeNot = findViewById(R.id.btn_agree_not);
        mTvAgree = findViewById(R.id.tv_remind);
        mCheckBox = findViewById(R.id.cb_privacy);
    }

    @Override
    public void initData() {
        mAgreet.setOnClickListener(this::onAgreeOrDeclineClick);
        mAgreeNot.setOnClickListener(this::onAgreeOrDeclineClick);
        // 添加文本点击事件
        mTvAgree.setOnClickListener(v -> {
            // The page title comes from a string resource, looked up through the stored context.
            WebviewActivity.start(mContext, Contans.privacy_url_en, mContext.getString(R.string.text_agreement_content2), false);
        });
    }

    private View getView() {
        return mAgreet;
    }

    /**
     * On agree with the box unchecked, a toast is shown and the method returns before dismiss, so
     * the dialog stays open. This check runs only when a listener is set, so without one agree
     * dismisses at once.
     */
    private void onAgreeOrDeclineClick(View v) {
        if (mOnOkClickListener != null) {
            if (v.getId() == R.id.btn_agree){
                if(!mCheckBox.isChecked()){
                    ToastUtils.show("Please read and agree to the User Agreement and Privacy Policy.");
                    return;
                }
                mOnOkClickListener.onOkClick(getView());
            }
            else
                mOnOkClickListener.onCancelClick(getView());
        }
        dismiss();
    }

    public void setOnOkClickListener(OnOkClickListener onOkClickListener) {
        mOnOkClickListener = onOkClickListener;
    }

    public interface OnOkClickListener {
        void onOkClick(View v);

        void onCancelClick(View v);
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_privacy2;
    }

    @Override
    public int getLocation() {
        return Gravity.CENTER;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the dialog window is reported as handled, bypassing Dialog's default
        // touch handling.
        return true;
    }

}
