/*
 * Runs the registration screen, where the user enters a name, an email, a password twice, an
 * emailed verification code and an optional invite code. Clicks go through onClick, which either
 * asks LoginPresenter to send a code and starts a 60-second resend countdown, or validates the
 * form in createAccount and calls the presenter's regist. The presenter reports back through the
 * LoginContract.View callbacks: registSuccess closes the screen and checkVipStatus stores an
 * access flag in MMKV. The countdown subscription is held in mDisposable and is disposed either
 * when it reaches 60 or in onDestroy.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.calvemex.common.base.activity.BaseActivity;
import com.calvemex.library.utils.ToastUtils;
import com.calvemex.library.utils.statusbar.SystemBarUtils;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.databinding.ActivityCreateAccountBinding;
import com.teltario.ultradrivecloud.cn.mvp.contract.LoginContract;
import com.teltario.ultradrivecloud.cn.mvp.presenter.LoginPresenter;
import com.teltario.ultradrivecloud.cn.net.response.LoginResponse;
import com.teltario.ultradrivecloud.cn.net.response.VehicleConfiguration;
import com.teltario.ultradrivecloud.cn.util.LocaleManager;
import com.teltario.ultradrivecloud.cn.util.SystemUtil;
import com.teltario.ultradrivecloud.cn.vm.LoginStateVariable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 注册页
 */

public class CreateAccountActivity extends BaseActivity<LoginPresenter, ActivityCreateAccountBinding>
        implements View.OnClickListener, LoginContract.View {
    /**
     * Subscription of the running resend countdown; it stays null until a code is first requested.
     */
    private Disposable mDisposable;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter(this, this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_create_account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparencyBar(this);
        SystemBarUtils.StatusBarDarkMode(this);
    }

    /**
     * Separate visibility flags for the password and confirmation fields, so toggling one eye icon
     * leaves the other field unchanged.
     */
    private LoginStateVariable stateVariable;

    private LoginStateVariable confirmStateVariable;

    @Override
    public void initViews(View rootView, Bundle mBundle) {
        super.initViews(rootView, mBundle);
        stateVariable = new LoginStateVariable();
        confirmStateVariable = new LoginStateVariable();
        mBinding.setViewClick(this);

        // 添加输入框监听，将输入内容转换为大写
        mBinding.etInviteCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            // Rewrites the invite code in upper case, so typing "ab1" becomes "AB1" with the
            // cursor at the end. The watcher is detached around setText because setText fires
            // afterTextChanged again. The equals check also ends the loop, since text that is
            // already upper case is left alone.
            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString().toUpperCase();
                if (!s.toString().equals(input)) {
                    mBinding.etInviteCode.removeTextChangedListener(this);
                    mBinding.etInviteCode.setText(input);
                    mBinding.etInviteCode.setSelection(input.length());
                    mBinding.etInviteCode.addTextChangedListener(this);
                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order, shows only the first failure in tvError, and returns.
     * For example, an empty email together with mismatched passwords reports just the empty email.
     * Passwords are compared after trim, so "abc " and "abc" count as equal. The verification code
     * is checked last, after the format and match checks. An empty invite code is passed to regist
     * as null.
     */
    private void createAccount() {
        String mUserName = mBinding.etName.getText().toString().trim();
        String mEmail = mBinding.etEmail.getText().toString().trim();
        String mPw = mBinding.etPw.getText().toString().trim();
        String mPwConfirm = mBinding.etPwConfirm.getText().toString().trim();
        String mVerifyCode = mBinding.etCode.getText().toString().trim();

        if (TextUtils.isEmpty(mUserName)) {
            mBinding.tvError.setText(getString(R.string.text_error_username_empty));
            mBinding.tvError.setVisibility(View.VISIBLE);
            return;
        }

        if (TextUtils.isEmpty(mEmail)) {
            mBinding.tvError.setText(getString(R.string.text_error_email_empty));
            mBinding.tvError.setVisibility(View.VISIBLE);
            return;
        }

        if (TextUtils.isEmpty(mPw)) {
            mBinding.tvError.setText(getString(R.string.text_error_password_empty));
            mBinding.tvError.setVisibility(View.VISIBLE);
            return;
        }

        if (TextUtils.isEmpty(mPwConfirm)) {
            mBinding.tvError.setText(getString(R.string.text_error_confirm_empty));
            mBinding.tvError.setVisibility(View.VISIBLE);
            return;
        }

        if (!SystemUtil.isEmailValid(mEmail)) {
            mBinding.tvError.setText(getString(R.string.text_error_email_format));
            mBinding.tvError.setVisibility(View.VISIBLE);
            return;
        }

        if (!mPw.equals(mPwConfirm)) {
            mBinding.tvError.setText(getString(R.string.text_error_confirm_incorrect));
            mBinding.tvError.setVisibility(View.VISIBLE);
            return;
        }

        if (TextUtils.isEmpty(mVerifyCode)) {
            mBinding.tvError.setText(getString(R.string.text_error_code_empty));
            mBinding.tvError.setVisibility(View.VISIBLE);
            return;
        }

        // 获取邀请码（选填）
        String mInviteCode = mBinding.etInviteCode.getText().toString().trim();

        // 将邀请码传递给注册接口
        mPresenter.regist(mUserName, mPw, mEmail, mVerifyCode, 
            mInviteCode.isEmpty() ? null : mInviteCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer update the views of a destroyed activity.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        // When SystemUtil.isFastDoubleClick reports a repeated tap, the whole click is dropped,
        // including the password toggles.
        if (SystemUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_get_otp:
                // 获取验证码
                String email = mBinding.etEmail.getText().toString().trim();
                // The email is validated with the same messages as in createAccount before any
                // code request is made.
                if (TextUtils.isEmpty(email)) {
                    mBinding.tvError.setText(getString(R.string.text_error_email_empty));
                    mBinding.tvError.setVisibility(View.VISIBLE);
                    return;
                }
                if (!SystemUtil.isEmailValid(email)) {
                    mBinding.tvError.setText(getString(R.string.text_error_email_format));
                    mBinding.tvError.setVisibility(View.VISIBLE);
                    return;
                }
                getCode(email);
                break;
            case R.id.btn_create:
                createAccount();
                break;
            case R.id.iv_pw:
                // Flips the flag, then shows the password as plain text with the close icon when
                // the flag is true, or masks it with the open icon when it is false.
                stateVariable.isHideReturn.set(!stateVariable.isHideReturn.get());
                if (stateVariable.isHideReturn.get()) {
                    mBinding.etPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());    //设置可见
                    mBinding.ivPw.setImageResource(R.mipmap.ic_pw_close);
                } else {
                    mBinding.etPw.setTransformationMethod(PasswordTransformationMethod.getInstance());    //设置不可见
                    mBinding.ivPw.setImageResource(R.mipmap.ic_pw_open);
                }
                break;
            case R.id.iv_pw_confirm:
                // Same toggle for the confirmation field, driven by its own flag.
                confirmStateVariable.isHideReturn.set(!confirmStateVariable.isHideReturn.get());
                if (confirmStateVariable.isHideReturn.get()) {
                    mBinding.etPwConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());    //设置可见
                    mBinding.ivPwConfirm.setImageResource(R.mipmap.ic_pw_close);
                } else {
                    mBinding.etPwConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());    //设置不可见
                    mBinding.ivPwConfirm.setImageResource(R.mipmap.ic_pw_open);
                }
                break;
            // The login link simply finishes this screen.
            case R.id.llyt_login:
                finish();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode(String email) {
        // The request is issued and the "sent" toast is shown at once, without waiting for the
        // presenter's result.
        mPresenter.getVerificationCode(email);

        ToastUtils.show(getString(R.string.text_verification_code_sent));

        // interval emits 0 immediately and then one number per second on a background scheduler,
        // so observeOn moves each tick to the main thread before it touches views. Ticks 0 to 59
        // show 60 down to 1 and keep the button disabled; tick 15, for example, shows 45. Tick 60
        // disposes the subscription and restores the white Send Code button.
        mDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Long aLong) -> {

                    if (aLong == 60) {
                        // mDisposable has already been assigned by the time tick 60 arrives, so
                        // the subscription can dispose itself here.
                        if (mDisposable != null && !mDisposable.isDisposed()) {
                            mDisposable.dispose();
                        }
                        mBinding.tvGetOtp.setTextColor(getResources().getColor(R.color.white));
                        mBinding.tvGetOtp.setText(getString(R.string.text_SendCode));
                        mBinding.tvGetOtp.setEnabled(true);
                    } else {
                        mBinding.tvGetOtp.setText("" + (60 - aLong));
                        mBinding.tvGetOtp.setTextColor(getResources().getColor(R.color.gray));
                        mBinding.tvGetOtp.setEnabled(false);
                    }
                });
    }

    /**
     * No action here; getCode already shows the toast and starts the countdown.
     */
    @Override
    public void getVerificationCode(String email) {
    }

    @Override
    public void registSuccess(String msg) {
        ToastUtils.show("registered successfully");
        finish();
    }
    @Override
    public void loginSuccess(LoginResponse response) {}

    @Override
    public void getVehicleConfigurationsSuccess(List<VehicleConfiguration> vehicleConfigurationList){}
    @Override
    public void getVehicleConfigurationsFailure(String errorMsg){}
    /**
     * Stores hasAdvancedAccess as an int under the key of the same name; a null response or a null
     * flag leaves MMKV untouched.
     */
    @Override
    public void checkVipStatus(LoginResponse response) {
        // 保存 VIP 状态到 MMKV
        if (response != null && response.hasAdvancedAccess != null) {
            MMKV.defaultMMKV().encode("hasAdvancedAccess", response.hasAdvancedAccess.intValue());
            }
    }

    @Override
    public void requestVip(String msg) {
    }

    @Override
    public void forgetPassword(String msg) {

    }

    @Override
    public void sendPasswordVerificationCode(String email) {
    }
}
