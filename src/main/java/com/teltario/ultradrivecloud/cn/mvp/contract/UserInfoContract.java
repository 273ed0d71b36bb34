/*
 * Contract for the user profile screen. The Presenter issues profile lookup, account removal,
 * nickname and avatar changes, and two firmware update checks, and the View receives each result.
 * Both update checks deliver an OtaResponse, but through different callbacks: checkOTA and
 * onBleUpdateCheckResult.
 */
package com.teltario.ultradrivecloud.cn.mvp.contract;

import com.calvemex.common.base.mvp.BasePresenter;
import com.calvemex.common.base.mvp.BaseView;
import com.teltario.ultradrivecloud.cn.net.response.LoginResponse;
import com.teltario.ultradrivecloud.cn.net.response.OtaResponse;

import java.io.File;

public interface UserInfoContract {

    abstract class Presenter extends BasePresenter<UserInfoContract.View> {

        public Presenter(UserInfoContract.View view) {
            super(view);
        }

        public abstract void getUserInfo(int id);

        public abstract void unregist(int id);

        public abstract void modifyNickName(int id, String nickName);

        public abstract void uploadHeadPic(File value);

        /**
         * The implementation receives this first argument as the OTA number and normalizes it
         * before sending.
         */
        public abstract void checkOTA(String partNumber, String hardwareVersion, String softwareVersion, String calibrationVersion);

        public abstract void checkBleUpdate(int platformCode, int majorVersion, int minorVersion);
    }

    interface View extends BaseView {

        void getUserInfo(LoginResponse response);

        void unregist(String msg);

        void modifyNickName(String msg);

        void uploadHeadPic(String msg);

        void checkOTA(OtaResponse msg);

        void onBleUpdateCheckResult(OtaResponse response);
    }
}
