/*
 * Implements the login contract by turning each request into a JSON body, sending it through the
 * API service and handing the result to the view. Every request follows the same pipeline: fill a
 * JsonObject, wrap it with NetUtils.genRequestBody, compose ioUiObservable and then the view's
 * lifecycle binding, and subscribe an observer whose onSuccess forwards the payload to one view
 * callback. Most onFailure overrides only call the base observer; only getVehicleConfigurations
 * also notifies the view. The API service is fetched once in the constructor and shared by all
 * requests.
 */
package com.teltario.ultradrivecloud.cn.mvp.presenter;

import android.content.Context;

import com.google.gson.JsonObject;
import com.calvemex.common.base.net.response.observer.BaseFlowableResponseObserver;
import com.calvemex.common.base.net.rx.NetWorkUtils;
import com.teltario.ultradrivecloud.cn.mvp.contract.LoginContract;
import com.teltario.ultradrivecloud.cn.net.MainApiService;
import com.teltario.ultradrivecloud.cn.net.MainRequestBuilder;
import com.teltario.ultradrivecloud.cn.net.response.LoginResponse;
import com.teltario.ultradrivecloud.cn.net.response.VehicleConfiguration;
import com.teltario.ultradrivecloud.cn.util.NetUtils;

import java.util.List;

public class LoginPresenter extends LoginContract.Presenter {

    private Context mContext;
    private MainApiService apiService;

    public LoginPresenter(Context context, LoginContract.View view) {
        super(view);
        this.mContext = context;
        // Fetched once here, so every request method reuses the same service object.
        apiService = MainRequestBuilder.getInstance(mContext).apiService();
    }


    /**
     * Sends username and password as one JSON object. On success the full LoginResponse goes to
     * loginSuccess.
     */
    @Override
    public void login(String username, String password) {
        JsonObject object = new JsonObject();
        object.addProperty("username", username);
        object.addProperty("password", password);
        apiService.login(NetUtils.genRequestBody(object))
                .compose(NetWorkUtils.<LoginResponse>ioUiObservable())
                .compose(mView.<LoginResponse>bindLifecycle())
                .subscribe(new BaseFlowableResponseObserver<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        mView.loginSuccess(response);
                    }

                    // Only the base observer's handling runs here, so the view gets no failure
                    // callback. The same holds for every request below except
                    // getVehicleConfigurations.
                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                    }
                });
    }

    @Override
    public void regist(String userName, String loginPassword, String userEmail, String verificationCode, String inviteCode) {
        JsonObject object = new JsonObject();
        object.addProperty("userName", userName);
        object.addProperty("loginPassword", loginPassword);
        object.addProperty("userEmail", userEmail);
        object.addProperty("verificationCode", verificationCode);
        // inviteCode is optional. A null or empty code leaves the key out of the body entirely, so
        // "" is never sent as an invite code.
        if (inviteCode != null && !inviteCode.isEmpty()) {
            object.addProperty("inviteCode", inviteCode);
        }
        apiService.regist(NetUtils.genRequestBody(object))
                .compose(NetWorkUtils.<String>ioUiObservable())
                .compose(mView.<String>bindLifecycle())
                .subscribe(new BaseFlowableResponseObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        mView.registSuccess(response);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                    }
                });
    }

    /**
     * Posts the VIP application through updateUserInfo, the endpoint
     * UserInfoPresenter.modifyNickName also uses. The reply string goes to view.requestVip.
     */
    @Override
    public void requestVip(int id, String userFirstName, String userLastName, String userAddress, String userCountry, String companyName, String userPhoneNumber) {
        JsonObject object = new JsonObject();
        // Gson's addProperty stores a null String argument as JSON null rather than dropping the
        // key. So missing personal fields are still sent, unlike inviteCode in regist.
        object.addProperty("id", id);
        object.addProperty("userFirstName", userFirstName);
        object.addProperty("userLastName", userLastName);
        object.addProperty("userAddress", userAddress);
        object.addProperty("userCountry", userCountry);
        object.addProperty("companyName", companyName);
        object.addProperty("userPhoneNumber", userPhoneNumber);
        apiService.updateUserInfo(NetUtils.genRequestBody(object))
                .compose(NetWorkUtils.<String>ioUiObservable())
                .compose(mView.<String>bindLifecycle())
                .subscribe(new BaseFlowableResponseObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        mView.requestVip(response);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                    }
                });
    }

    /**
     * Posts only the user id and passes the returned LoginResponse to the view.
     * UserInfoPresenter.getUserInfo sends the same body to the same endpoint.
     */
    @Override
    public void checkVipStatus(int id) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        apiService.checkVipStatus(NetUtils.genRequestBody(object))
                .compose(NetWorkUtils.<LoginResponse>ioUiObservable())
                .compose(mView.<LoginResponse>bindLifecycle())
                .subscribe(new BaseFlowableResponseObserver<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        mView.checkVipStatus(response);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                    }
                });
    }

    /**
     * Sends only the email to getVerificationCode. The reply string goes to the matching view
     * callback.
     */
    @Override
    public void getVerificationCode(String userEmail) {
        JsonObject object = new JsonObject();
        object.addProperty("userEmail", userEmail);
        apiService.getVerificationCode(NetUtils.genRequestBody(object))
                .compose(NetWorkUtils.<String>ioUiObservable())
                .compose(mView.<String>bindLifecycle())
                .subscribe(new BaseFlowableResponseObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        mView.getVerificationCode(response);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                    }
                });

    }

    /**
     * Same one-field body as getVerificationCode, but posted to a separate endpoint.
     * forgetPassword later sends the email together with a verification code.
     */
    @Override
    public void sendPasswordVerificationCode(String userEmail) {
        JsonObject object = new JsonObject();
        object.addProperty("userEmail", userEmail);
        apiService.sendPasswordVerificationCode(NetUtils.genRequestBody(object))
                .compose(NetWorkUtils.<String>ioUiObservable())
                .compose(mView.<String>bindLifecycle())
                .subscribe(new BaseFlowableResponseObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        mView.sendPasswordVerificationCode(response);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                    }
                });
    }

    /**
     * Sends the email, the new login password and the verification code together in one body. The
     * reply string goes to view.forgetPassword.
     */
    @Override
    public void forgetPassword(String userEmail, String loginPassword, String verificationCode) {
        JsonObject object = new JsonObject();
        object.addProperty("userEmail", userEmail);
        object.addProperty("loginPassword", loginPassword);
        object.addProperty("verificationCode", verificationCode);
        apiService.forgetPassword(NetUtils.genRequestBody(object))
                .compose(NetWorkUtils.<String>ioUiObservable())
                .compose(mView.<String>bindLifecycle())
                .subscribe(new BaseFlowableResponseObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        mView.forgetPassword(response);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                    }
                });
    }

    /**
     * Takes no parameters and sends no body. On success the configuration list goes to
     * getVehicleConfigurationsSuccess.
     */
    @Override
    public void getVehicleConfigurations() {
        apiService.getVehicleConfigurations()
                .compose(NetWorkUtils.<List<VehicleConfiguration>>ioUiObservable())
                .compose(mView.<List<VehicleConfiguration>>bindLifecycle())
                .subscribe(new BaseFlowableResponseObserver<List<VehicleConfiguration>>() {
                    @Override
                    public void onSuccess(List<VehicleConfiguration> response) {
                        mView.getVehicleConfigurationsSuccess(response);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        // The base failure handling runs first, and then the view receives the
                        // message through getVehicleConfigurationsFailure.
                        super.onFailure(code, msg);
                        mView.getVehicleConfigurationsFailure(msg);
                    }
                });
    }
}
