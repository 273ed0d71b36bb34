/*
 * Contract between the login and account screens and their presenter. The Presenter starts each
 * account request: login, registration, VIP application and status, verification codes, password
 * reset and vehicle configurations. The View receives the results through callbacks named after
 * those requests. Vehicle configurations alone have separate success and failure callbacks.
 */
package com.teltario.ultradrivecloud.cn.mvp.contract;

import com.calvemex.common.base.mvp.BasePresenter;
import com.calvemex.common.base.mvp.BaseView;
import com.teltario.ultradrivecloud.cn.net.response.LoginResponse;
import com.teltario.ultradrivecloud.cn.net.response.VehicleConfiguration;

import java.util.List;

public interface LoginContract {

    /**
     * The constructor hands the view to BasePresenter, and implementations reach it through mView.
     */
    abstract class Presenter extends BasePresenter<LoginContract.View> {

        public Presenter(LoginContract.View view) {
            super(view);
        }

        public abstract void login(String username, String password);

        public abstract void regist(String userName, String loginPassword, String userEmail, String verificationCode, String inviteCode);

        public abstract void requestVip(int id, String userFirstName, String userLastName, String userAddress, String userCountry, String companyName, String userPhoneNumber);

        public abstract void checkVipStatus(int id);

        public abstract void getVerificationCode(String userEmail);

        public abstract void sendPasswordVerificationCode(String userEmail);

        public abstract void forgetPassword(String userEmail, String loginPassword, String verificationCode);

        public abstract void getVehicleConfigurations();
    }

    /**
     * Of these callbacks, only getVehicleConfigurationsFailure reports a failure. The others
     * receive successful results.
     */
    interface View extends BaseView {

        void loginSuccess(LoginResponse response);

        void registSuccess(String msg);

        void requestVip(String msg);

        void checkVipStatus(LoginResponse response);

        void getVerificationCode(String msg);

        void sendPasswordVerificationCode(String msg);

        void forgetPassword(String msg);

        void getVehicleConfigurationsSuccess(List<VehicleConfiguration> configs);

        void getVehicleConfigurationsFailure(String msg);
    }
}
