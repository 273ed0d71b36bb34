package com.teltario.ultradrivecloud.cn.vm;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

/**
 * @ClassName LoginStateVariable
 * @Description 登录界面相关的状态类
 */
public class LoginStateVariable {
    /**
     * 密码登陆
     */
    public final ObservableBoolean isPw = new ObservableBoolean(true);
    /**
     * 显示手机号错误
     */
    public final ObservableBoolean showHintPhone = new ObservableBoolean(false);
    /**
     * 显示密码错误
     */
    public final ObservableBoolean showHintPw = new ObservableBoolean(false);
    /**
     * 隐藏密码
     */
    public final ObservableBoolean isHideReturn = new ObservableBoolean(false);
    /**
     * 获取验证码按钮
     */
    public final ObservableField<String> otpMsg = new ObservableField<>("\u83b7\u53d6\u9a8c\u8bc1\u7801");
}
