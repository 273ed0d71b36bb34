/*
 * Login screen that signs a user in by email and password and remembers the result in the default
 * MMKV store. initViews sends an already logged-in user straight to MainActivity. Otherwise it
 * fills the form from saved values and asks for privacy consent until "agree" is stored. onClick
 * routes every tappable view: the login button checks the consent checkbox before login()
 * validates the fields and hands them to the presenter. loginSuccess then stores the session keys,
 * including "isLogin", which makes later launches skip this screen.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.calvemex.common.base.activity.BaseActivity;
import com.calvemex.library.utils.ToastUtils;
import com.calvemex.library.utils.statusbar.SystemBarUtils;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.App;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.databinding.ActivityLoginBinding;
import com.teltario.ultradrivecloud.cn.mvp.contract.LoginContract;
import com.teltario.ultradrivecloud.cn.mvp.presenter.LoginPresenter;
import com.teltario.ultradrivecloud.cn.net.response.LoginResponse;
import com.teltario.ultradrivecloud.cn.net.response.VehicleConfiguration;
import com.teltario.ultradrivecloud.cn.util.CountryUtil;
import com.teltario.ultradrivecloud.cn.util.LocaleManager;
import com.teltario.ultradrivecloud.cn.util.SystemUtil;
import com.teltario.ultradrivecloud.cn.vm.LoginStateVariable;
import com.teltario.ultradrivecloud.cn.widget.dialog.PrivacyDialog;
import com.teltario.ultradrivecloud.cn.widget.dialog.PrivacyDialog2;

import java.util.List;

public class LoginActivity extends BaseActivity<LoginPresenter, ActivityLoginBinding>
        implements View.OnClickListener, LoginContract.View {

    /**
     * Backs the data-binding layout; its isHideReturn flag records whether the password is
     * currently shown as plain text.
     */
    private LoginStateVariable stateVariable;
    /**
     * Region code read in initViews after the saved-login check; onClick compares it with "CN" to
     * choose Chinese or English toasts, titles and agreement links.
     */
    private String countryCode;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity is created so resources load in the locale
        // LocaleManager picks rather than the system default.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public LoginPresenter createPresenter() {
        // The activity serves as both the Context and the LoginContract.View the presenter reports
        // to.
        return new LoginPresenter(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the status bar transparent and switches it to dark-mode icons so they stay
        // readable over the layout.
        SystemBarUtils.transparencyBar(this);
        SystemBarUtils.StatusBarDarkMode(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews(View root, Bundle savedInstanceState) {
        super.initViews(root, savedInstanceState);
        stateVariable = new LoginStateVariable();
        // Binding the state object and this listener lets the layout's views dispatch taps to
        // onClick and read isHideReturn.
        mBinding.setLoginState(stateVariable);
        mBinding.setViewClick(this);

        // A stored "isLogin" of true means a session already exists; the early return skips
        // prefilling, the region lookup and the consent dialog.
        boolean isLogin = MMKV.defaultMMKV().decodeBool("isLogin", false);
        if (isLogin) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            return;
        }

        String account = MMKV.defaultMMKV().decodeString("account");
        String pw = MMKV.defaultMMKV().decodeString("password");
        mBinding.cetAccount.setText(account);
        mBinding.cetPw.setText(pw);
        // Consent is asked once: the dialog appears on every start until OK stores "agree" as
        // true.
        boolean isAgree = MMKV.defaultMMKV().decodeBool("agree");
        countryCode = CountryUtil.getCountryCode();
        if (!isAgree) {
            // Users in CN get PrivacyDialog and everyone else gets PrivacyDialog2; both store
            // "agree" on OK and exit the app on cancel.
            if (countryCode.equalsIgnoreCase("CN")) {
                PrivacyDialog privacyDialog = new PrivacyDialog(this);
                privacyDialog.show();
                privacyDialog.setOnOkClickListener(new PrivacyDialog.OnOkClickListener() {
                    @Override
                    public void onOkClick(View view) {
                        MMKV.defaultMMKV().encode("agree", true);
                    }

                    @Override
                    public void onCancelClick(View view) {
                        App.exitApp();
                    }
                });
            } else {
                PrivacyDialog2 privacyDialog = new PrivacyDialog2(this);
                privacyDialog.show();
                privacyDialog.setOnOkClickListener(new PrivacyDialog2.OnOkClickListener() {
                    @Override
                    public void onOkClick(View view) {
                        MMKV.defaultMMKV().encode("agree", true);
                    }

                    @Override
                    public void onCancelClick(View view) {
                        App.exitApp();
                    }
                });
            }

        }

        countryCode.equalsIgnoreCase("CN");
    }

    @Override
    public void onClick(View view) {
        // Drops a tap that follows the previous one too quickly, so a double tap cannot start two
        // logins or open two screens.
        if (SystemUtil.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_login:
                // The consent checkbox must be ticked on every attempt, even when "agree" was
                // already stored from the dialog.
                if (!mBinding.cbPrivacy.isChecked()) {
                    if (countryCode.equalsIgnoreCase("CN")) {
                        ToastUtils.show("请阅读并同意用户协议与隐私政策");
                    } else {
                        ToastUtils.show("Please read and agree to the User Agreement and Privacy Policy");
                    }
                    return;
                }
                login();
                break;
            case R.id.tv_create:
                startActivity(new Intent(LoginActivity.this, CreateAccountActivity.class));
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
                break;
            case R.id.iv_pw:
                // Flips the flag first and then applies it: true shows the password characters
                // with the closed-eye icon, false masks them again with the open-eye icon.
                stateVariable.isHideReturn.set(!stateVariable.isHideReturn.get());
                if (stateVariable.isHideReturn.get()) {
                    mBinding.cetPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mBinding.ivPw.setImageResource(R.mipmap.ic_pw_close);
                } else {
                    mBinding.cetPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mBinding.ivPw.setImageResource(R.mipmap.ic_pw_open);
                }
                break;
            case R.id.tv_agree1:
                if (countryCode.equalsIgnoreCase("CN")) {
                    // Opens the agreement page in the region's language; the final false is passed
                    // through to WebviewActivity.start unchanged.
                    WebviewActivity.start(this, Contans.user_url, "用户协议", false);
                    //国外
                } else {
                    WebviewActivity.start(this, Contans.user_url_en, "user agreement", false);
                }
                break;
            case R.id.tv_agree2:
                if (countryCode.equalsIgnoreCase("CN")) {
                    WebviewActivity.start(this, Contans.privacy_url, "隐私政策", false);
                    //国外
                } else {
                    WebviewActivity.start(this, Contans.privacy_url_en, "privacy policy", false);
                }
                break;
        }
    }

    /**
     * 登录，校验用户名和密码
     */
    private void login() {
        String account = mBinding.cetAccount.getText().toString().trim();
        String pw = mBinding.cetPw.getText().toString().trim();
        // Checks run in order (empty email, empty password, email format); only the first failure
        // is shown in tvError, and nothing is saved or sent.
        if (TextUtils.isEmpty(account)) {
            mBinding.tvError.setText("The email is empty.");
            mBinding.tvError.setVisibility(View.VISIBLE);
            return;
        }
        if (TextUtils.isEmpty(pw)) {
            mBinding.tvError.setText("The password is empty.");
            mBinding.tvError.setVisibility(View.VISIBLE);
            return;
        }
        if (!SystemUtil.isEmailValid(account)) {
            mBinding.tvError.setText("The email format is incorrect.");
            mBinding.tvError.setVisibility(View.VISIBLE);
            return;
        }
        // The trimmed email is saved for prefilling next time, while any saved password is deleted
        // before the request goes out.
        MMKV.defaultMMKV().encode("account", account);
        MMKV.defaultMMKV().remove("password");
        mPresenter.login(account, pw);
    }

    @Override
    public void loginSuccess(LoginResponse response) {
        // Stores the user id, name and token from the response so other screens can read the
        // session from MMKV.
        MMKV.defaultMMKV().encode("userId", response.id);
        MMKV.defaultMMKV().encode("userName", response.userName);
        MMKV.defaultMMKV().encode("token", response.userToken);
        //标记已登录
        MMKV.defaultMMKV().encode("isLogin", true);
        // hasAdvancedAccess is written only when the response carries it; a null leaves any
        // earlier stored value as it was.
        if (response.hasAdvancedAccess != null) {
            MMKV.defaultMMKV().encode("hasAdvancedAccess", response.hasAdvancedAccess.intValue());
        }
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
    }

    /**
     * These callbacks are required by LoginContract.View; this screen acts only on loginSuccess
     * and leaves them empty.
     */
    @Override
    public void getVerificationCode(String data) {

    }

    @Override
    public void registSuccess(String data) {

    }

    @Override
    public void getVehicleConfigurationsSuccess(List<VehicleConfiguration> data) {

    }

    @Override
    public void getVehicleConfigurationsFailure(String msg) {

    }

    @Override
    public void sendPasswordVerificationCode(String data) {

    }

    @Override
    public void forgetPassword(String data) {

    }

    @Override
    public void requestVip(String data) {

    }

    @Override
    public void checkVipStatus(LoginResponse response) {

    }
}
