/*
 * Shows a centered modal privacy consent dialog with two parts: a body listing the personal data
 * collected, and a line whose two bracketed titles open the user agreement and the privacy policy
 * in WebviewActivity. setView binds the views and builds both texts. initData then wires the agree
 * and decline buttons and makes the links tappable, so it relies on the fields setView fills.
 * Either button notifies the optional OnOkClickListener and then dismisses the dialog; with
 * back-key and outside-touch cancelling turned off, the buttons are what closes it.
 */
package com.teltario.ultradrivecloud.cn.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.ui.Contans;
import com.teltario.ultradrivecloud.cn.ui.WebviewActivity;
import com.teltario.ultradrivecloud.cn.widget.BsDialog;

/**
 *  隐私政策合规
 *
 */
public class PrivacyDialog extends BsDialog implements View.OnClickListener {

    private Button mAgreet, mAgreeNot;
    private TextView mTvAgree, mTvBody;
    private OnOkClickListener mOnOkClickListener;
    private Context mContext;

    public PrivacyDialog(Context context) {
        super(context);
        mContext = context;
        // Outside taps and the back key both leave the dialog open, so the user has to pick agree
        // or decline.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void setView() {

        mAgreet = findViewById(R.id.btn_agree);
        mAgreeNot = findViewById(R.id.btn_agree_not);
        mTvAgree = findViewById(R.id.tv_remind);
        mTvBody = findViewById(R.id.tv_privacy_body);

        mTvBody.setText(getPrivacyDisclosureText());

        SpannableString sp1 = new SpannableString("您可阅读《用户协议》");
        SpannableString sp2 = new SpannableString("和《隐私政策》了解详细信息。如果您同意，请点击\"同意\"开始接受我们的服务。");

        MyClickableSpan clickableSpan1 = new MyClickableSpan(true);
        MyClickableSpan clickableSpan2 = new MyClickableSpan(false);
        // Offsets 4 to 10 cover exactly 《用户协议》 in the 10-character sp1; in sp2, offsets 1 to 7
        // cover 《隐私政策》, the bracket pair plus four characters.
        sp1.setSpan(clickableSpan1, 4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp2.setSpan(clickableSpan2,1, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A tapped link gets a white press highlight instead of the default one.
        mTvAgree.setHighlightColor(Color.parseColor("#ffffff"));
        // TextUtils.concat keeps each part's spans, so both links stay active in the joined text.
        mTvAgree.setText(TextUtils.concat(sp1, sp2));

    }



    /**
     * Each span carries a flag saying whether it is the user agreement link; the flag picks the
     * URL and page title that onClick passes to WebviewActivity.
     */
    class MyClickableSpan extends ClickableSpan {
        private boolean isUser;

        public MyClickableSpan(boolean isUser) {
            this.isUser = isUser;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Links are drawn green and without an underline.
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#43BC82"));
        }

        @Override
        public void onClick(View widget) {
            if (isUser) {
                WebviewActivity.start(context, Contans.user_url, "用户协议", false);
            } else {
                WebviewActivity.start(context, Contans.privacy_url, "隐私政策", false);
            }
        }
    }



    @Override
    public void initData() {
        // Both buttons go to onAgreeOrDeclineClick, which tells agree from decline by view id.
        mAgreet.setOnClickListener(this::onAgreeOrDeclineClick);
        mAgreeNot.setOnClickListener(this::onAgreeOrDeclineClick);
        // 添加文本点击事件
        mTvAgree.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Both listener callbacks get the agree button from here, whichever button was pressed.
     */
    private View getView() {
        return mAgreet;
    }

    /**
     * With no listener set, either button only dismisses. With one set, the agree id goes to
     * onOkClick and any other id to onCancelClick, and the dialog is dismissed after the callback
     * returns.
     */
    private void onAgreeOrDeclineClick(View v) {
        if (mOnOkClickListener != null) {
            if (v.getId() == R.id.btn_agree)
                mOnOkClickListener.onOkClick(getView());
            else
                mOnOkClickListener.onCancelClick(getView());
        }
        dismiss();
    }

    public void setOnOkClickListener(OnOkClickListener onOkClickListener) {
        mOnOkClickListener = onOkClickListener;
    }

    /**
     * Implemented by the caller; exactly one of the two methods runs per button press, before the
     * dialog closes.
     */
    public interface OnOkClickListener {
        void onOkClick(View v);

        void onCancelClick(View v);
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_privacy;
    }

    @Override
    public int getLocation() {
        return Gravity.CENTER;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree:
                //同意
                dismiss();
                break;
            case R.id.btn_agree_not:
                //不同意
                dismiss();
                break;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true marks every touch on the dialog window as handled, so Dialog's own
        // outside-touch handling is skipped.
        return true;
    }


    /**
     * 获取隐私披露声明文本
     */
    private String getPrivacyDisclosureText() {
        // Builds one fixed Chinese string: eight numbered data categories, a block on background
        // activity, and a list of what is not collected, with paragraphs split by blank lines.
        StringBuilder content = new StringBuilder();
        content.append("欢迎使用Ultradrive Cloud。我们非常重视您的隐私保护。在使用我们的服务前，请您仔细阅读以下内容：\n\n");
        content.append("为了向您提供车载设备管理服务，我们会收集和使用以下个人信息：\n\n");

        content.append("1. 账号信息：您注册时提供的电子邮箱、密码、昵称；VIP用户可选填的手机号码、地址、公司名称。\n\n");

        content.append("2. 设备信息：您的手机设备型号、制造商、操作系统版本、设备标识符（Android ID）、应用版本号，用于保障服务正常运行和问题排查。\n\n");

        content.append("3. 车辆信息：您添加的车辆VIN码、车辆名称、车辆型号、电机配置信息，用于车载设备绑定和管理。\n\n");

        content.append("4. 蓝牙信息：通过蓝牙扫描获取的附近蓝牙设备名称、MAC地址、信号强度（RSSI），以及与已绑定车载设备之间的蓝牙通信数据，用于设备连接和数据传输。\n\n");

        content.append("5. 精确位置权限：Android系统要求蓝牙扫描功能必须获取精确位置权限，该权限仅用于蓝牙设备搜索，本应用不会追踪您的地理位置。\n\n");

        content.append("6. 相机权限：当您选择拍照设置个人头像时，需要使用相机权限。\n\n");

        content.append("7. 存储权限：用于选择本地图片设置头像，以及存储蓝牙通信日志和固件升级日志。\n\n");

        content.append("8. 网络信息：您的网络连接类型（WiFi/移动数据），随API请求发送用于优化服务质量。\n\n");

        content.append("【后台运行数据说明】\n");
        content.append("在您使用本应用的过程中，以下功能可能在后台或静默状态下运行：\n");
        content.append("• 蓝牙数据记录：当您的设备与车载设备保持蓝牙连接时，应用会在后台持续记录蓝牙通信数据，用于诊断分析。\n");
        content.append("• 固件升级日志：在执行固件升级（OTA）期间，应用会自动记录升级过程的诊断日志。\n");
        content.append("• 固件版本检查：当检测到车载设备连接时，应用会自动向服务器查询是否有新的固件版本。\n");
        content.append("• 网络请求附带信息：每次网络请求会自动附带设备型号、应用版本、网络类型和时间戳等基本信息。\n");
        content.append("• 蓝牙状态监听：应用会监听手机蓝牙开关状态变化，以便及时响应设备连接和断开。\n\n");

        content.append("我们不会收集您的IMEI、IMSI、通讯录、通话记录、短信、日历、麦克风录音或已安装应用列表等信息。\n\n");

        content.append("如您不同意以上条款，请点击\"不同意\"退出应用。\n");
        return content.toString();
    }

}
