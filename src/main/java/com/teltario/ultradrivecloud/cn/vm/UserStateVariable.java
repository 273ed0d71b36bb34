/*
 * Observable state for the personal-centre screen: a password hint flag, a password visibility
 * flag, the phone number, and name and id pairs for province, city and region.
 */
package com.teltario.ultradrivecloud.cn.vm;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

/**
 * 个人中心相关的状态管理
 */
public class UserStateVariable {
    /**
     * 显示密码错误
     */
    public final ObservableBoolean showHintPw = new ObservableBoolean(false);
    /**
     * 隐藏密码
     */
    public final ObservableBoolean isHideReturn = new ObservableBoolean(false);
    /**
     * 省份
     */
    public final ObservableField<String> provinceName = new ObservableField<>("");
    /**
     * Each place level keeps its display name and its id as separate fields, and all of them start
     * empty. Setting one field leaves the other unchanged, so callers set both together.
     */
    public final ObservableField<String> provinceId = new ObservableField<>("");

    /**
     * 城市
     */
    public final ObservableField<String> cityName = new ObservableField<>("");
    public final ObservableField<String> cityId = new ObservableField<>("");
    /**
     * 手机号
     */
    public final ObservableField<String> phone = new ObservableField<>("");
    /**
     * 区
     */
    public final ObservableField<String> regionName= new ObservableField<>("");
    public final ObservableField<String> regionId= new ObservableField<>("");

}
