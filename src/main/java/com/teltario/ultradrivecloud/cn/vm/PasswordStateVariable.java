/*
 * Observable state for the password change and reset screens. It holds one visibility flag per
 * password field, an error message and the one-time-code button label. The label starts as the
 * text_get_otp string, which AppUtils resolves when the object is created.
 */
package com.teltario.ultradrivecloud.cn.vm;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.calvemex.library.utils.AppUtils;
import com.teltario.ultradrivecloud.cn.R;

/**
 * 修改密码与忘记密码相关的状态管理
 */
public class PasswordStateVariable {

    /**
     * 控制明文密文的变量
     * 1.密码
     * 2.新密码
     * 3.确认密码
     */
    public final ObservableBoolean isHideReturn = new ObservableBoolean(false);
    public final ObservableBoolean isNewHideReturn = new ObservableBoolean(false);
    public final ObservableBoolean isReHideReturn = new ObservableBoolean(false);

    /**
     *  错误的字符串提示
     */
    public final ObservableField<String> errorMsg = new ObservableField<>();
    /**
     * 获取验证码按钮
     */

    public final ObservableField<String> otpMsg = new ObservableField<>(AppUtils.getString(R.string.text_get_otp));

}
