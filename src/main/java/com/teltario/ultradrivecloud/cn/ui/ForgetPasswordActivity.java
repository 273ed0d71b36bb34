/*
 * Runs the password-reset screen: it checks the email, the new password, its confirmation and the
 * verification code on the device, then passes them to the presenter. The presenter's success
 * callback forgetPassword then closes the screen. Requesting a code asks the presenter to send it
 * and starts a one-second RxJava countdown on the send-code label, which is disabled until the
 * countdown reaches 60. Two eye icons switch each password field between hidden and plain text,
 * each with its own LoginStateVariable. Most LoginContract.View callbacks are empty here because
 * this screen does not use them.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.calvemex.common.base.activity.BaseActivity;
import com.calvemex.library.utils.ToastUtils;
import com.calvemex.library.utils.statusbar.SystemBarUtils;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.databinding.ActivityForgetPasswordBinding;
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

public class ForgetPasswordActivity extends BaseActivity<LoginPresenter, ActivityForgetPasswordBinding> implements View.OnClickListener, LoginContract.View {

    /**
     * The countdown subscription. Each getCode call replaces it. It is disposed when the count
     * reaches 60 and again in onDestroy.
     */
    private Disposable mDisposable;


    /**
     * One state object per password field, so the two eye toggles work independently.
     */
    private LoginStateVariable stateVariable;
    private LoginStateVariable confirmStateVariable;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context in the locale from LocaleManager before the activity loads any
        // resources, so strings come out in that language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparencyBar(this);
        SystemBarUtils.StatusBarDarkMode(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_forget_password;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        stateVariable = new LoginStateVariable();
        confirmStateVariable = new LoginStateVariable();
        // Sends clicks from the layout binding to onClick below, which picks the action by view
        // id.
        mBinding.setViewClick(this);
    }

    /**
     * Checks the fields in a fixed order, shows only the first failure in tvError and stops there.
     * Each value is trimmed, so a password of only spaces counts as empty. Example: with a valid
     * email, password "abc" and confirmation "abd", the mismatch message appears and the code
     * field is never checked.
     */
    private void resetPassword() {
        String email = mBinding.etEmail.getText().toString().trim();
        String password = mBinding.etPw.getText().toString().trim();
        String confirmPassword = mBinding.etPwConfirm.getText().toString().trim();
        String code = mBinding.etCode.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            mBinding.tvError.setText(getString(R.string.text_error_email_empty));
            mBinding.tvError.setVisibility(View.VISIBLE);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mBinding.tvError.setText(getString(R.string.text_error_password_empty));
            mBinding.tvError.setVisibility(View.VISIBLE);
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            mBinding.tvError.setText(getString(R.string.text_error_confirm_empty));
            mBinding.tvError.setVisibility(View.VISIBLE);
            return;
        }
        if (!SystemUtil.isEmailValid(email)) {
            mBinding.tvError.setText(getString(R.string.text_error_email_format));
            mBinding.tvError.setVisibility(View.VISIBLE);
            return;
        }

        if (!password.equals(confirmPassword)) {
            mBinding.tvError.setText(getString(R.string.text_error_confirm_incorrect));
            mBinding.tvError.setVisibility(View.VISIBLE);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            mBinding.tvError.setText(getString(R.string.text_error_code_empty));
            mBinding.tvError.setVisibility(View.VISIBLE);
            return;
        }
        // Reached only when every check passes; the result comes back through
        // forgetPassword(String).
        mPresenter.forgetPassword(email, password, code);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown so no tick writes to the views after the activity is destroyed.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    @Override
    public void onClick(View view) {
        // Ignores a click that comes too soon after the previous one, before any case runs.
        if (SystemUtil.isFastDoubleClick()) return;
        switch (view.getId()) {
            case R.id.btn_next:
                resetPassword();
                break;
            case R.id.tv_get_otp:
                // Runs only the two email checks from resetPassword, because the password fields
                // are not needed to request a code.
                final String email = mBinding.etEmail.getText().toString().trim();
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
            case R.id.iv_pw:
                // Flips the flag first, then applies the new state. True shows the password as
                // plain text with the close icon; false masks it and shows the open icon.
                stateVariable.isHideReturn.set(!stateVariable.isHideReturn.get());
                if (stateVariable.isHideReturn.get()) {
                    mBinding.etPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mBinding.ivPw.setImageResource(R.mipmap.ic_pw_close);
                } else {
                    mBinding.etPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mBinding.ivPw.setImageResource(R.mipmap.ic_pw_open);
                }
                break;
            case R.id.iv_pw_confirm:
                // Same toggle as above, applied to the confirmation field and its own state.
                confirmStateVariable.isHideReturn.set(!confirmStateVariable.isHideReturn.get());
                if (confirmStateVariable.isHideReturn.get()) {
                    mBinding.etPwConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mBinding.ivPwConfirm.setImageResource(R.mipmap.ic_pw_close);
                } else {
                    mBinding.etPwConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mBinding.ivPwConfirm.setImageResource(R.mipmap.ic_pw_open);
                }
                break;
        }
    }

    /**
     * Shows the "code sent" toast as soon as the request is made, without waiting for a reply; the
     * sendPasswordVerificationCode callback does nothing. Observable.interval emits on a
     * background scheduler, which is why observeOn moves each tick to the main thread before it
     * touches the views.
     */
    private void getCode(String email) {
        mPresenter.sendPasswordVerificationCode(email);
        ToastUtils.show(getString(R.string.text_verification_code_sent));
        // 60-second countdown before another code can be requested
        mDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Long aLong) -> {
                    // interval(0, 1, SECONDS) emits 0 at once, then 1, 2 and so on. Ticks 0 to 59
                    // show the seconds left, and tick 60 ends the countdown.
                    if (aLong == 60) {
                        // Disposing from inside the subscriber stops any further ticks after the
                        // label is restored and enabled again.
                        if (mDisposable != null && !mDisposable.isDisposed()) {
                            mDisposable.dispose();
                        }
                        mBinding.tvGetOtp.setTextColor(getResources().getColor(R.color.white));
                        mBinding.tvGetOtp.setText(getString(R.string.text_SendCode));
                        mBinding.tvGetOtp.setEnabled(true);

                    } else {
                        // Example: tick 0 shows "60", tick 59 shows "1". The label stays disabled,
                        // so the user cannot request a second code during the countdown.
                        mBinding.tvGetOtp.setText(60 - aLong + "");
                        mBinding.tvGetOtp.setTextColor(getResources().getColor(R.color.gray));
                        mBinding.tvGetOtp.setEnabled(false);
                    }
                });
    }

    @Override
    public void forgetPassword(String data) {
        ToastUtils.show("Password reset successfully");
        finish();
    }

    @Override
    public void sendPasswordVerificationCode(String data) {

    }


    /**
     * Not used on this screen; required by LoginContract.View.
     */
    @Override
    public void getVehicleConfigurationsSuccess(List<VehicleConfiguration> data) {
    }

    @Override
    public void getVehicleConfigurationsFailure(String error) {
    }


    @Override
    public void registSuccess(String registSuccess) {
        ToastUtils.show("Registration successful");
        finish();
    }

    @Override
    public void requestVip(String msg) {
    }

    @Override
    public void loginSuccess(LoginResponse response) {
    }

    @Override
    public void checkVipStatus(LoginResponse response) {
        // Saves the flag as an int under "hasAdvancedAccess" in the default MMKV store. If the
        // response or its flag is null, nothing is written and any earlier value stays.
        if (response != null && response.hasAdvancedAccess != null) {
            MMKV.defaultMMKV().encode("hasAdvancedAccess", response.hasAdvancedAccess.intValue());
        }
    }

    @Override
    public void getVerificationCode(String data) {
    }


}
