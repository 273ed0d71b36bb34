/*
 * Implements the user profile contract with the same pipeline as LoginPresenter: build a body,
 * send it through the API service, compose scheduling and lifecycle binding, and forward onSuccess
 * results to the view. Profile lookup reuses the checkVipStatus endpoint and nickname changes
 * reuse updateUserInfo. The avatar is sent as a multipart file under a user id read from MMKV. The
 * OTA check normalizes its number and hardware version through OtaPidMapper first. Every onFailure
 * override only calls the base observer, so the view is told of successes alone.
 */
package com.teltario.ultradrivecloud.cn.mvp.presenter;

import android.content.Context;

import com.google.gson.JsonObject;
import com.calvemex.common.base.net.response.observer.BaseFlowableResponseObserver;
import com.calvemex.common.base.net.rx.NetWorkUtils;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.mvp.contract.UserInfoContract;
import com.teltario.ultradrivecloud.cn.net.MainApiService;
import com.teltario.ultradrivecloud.cn.net.MainRequestBuilder;
import com.teltario.ultradrivecloud.cn.net.response.LoginResponse;
import com.teltario.ultradrivecloud.cn.net.response.OtaResponse;
import com.teltario.ultradrivecloud.cn.util.NetUtils;
import com.teltario.ultradrivecloud.cn.util.OtaPidMapper;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UserInfoPresenter extends UserInfoContract.Presenter {

    private Context mContext;
    private MainApiService apiService;

    public UserInfoPresenter(Context context, UserInfoContract.View view) {
        super(view);
        this.mContext = context;
        apiService = MainRequestBuilder.getInstance(mContext).apiService();
    }

    /**
     * Fetches the profile through the checkVipStatus endpoint with the same id-only body that
     * LoginPresenter.checkVipStatus sends. The LoginResponse goes to view.getUserInfo.
     */
    @Override
    public void getUserInfo(int id) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        apiService.checkVipStatus(NetUtils.genRequestBody(object))
                .compose(NetWorkUtils.<LoginResponse>ioUiObservable())
                .compose(mView.<LoginResponse>bindLifecycle())
                .subscribe(new BaseFlowableResponseObserver<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        mView.getUserInfo(response);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                    }
                });
    }

    /**
     * Sends the id to the unregist endpoint. The reply string reaches view.unregist.
     */
    @Override
    public void unregist(int id) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        apiService.unregist(NetUtils.genRequestBody(object))
                .compose(NetWorkUtils.<String>ioUiObservable())
                .compose(mView.<String>bindLifecycle())
                .subscribe(new BaseFlowableResponseObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        mView.unregist(response);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                    }
                });
    }

    /**
     * Sends only id and nickName to updateUserInfo, the endpoint LoginPresenter.requestVip fills
     * with other fields.
     */
    @Override
    public void modifyNickName(int id, String nickName) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        object.addProperty("nickName", nickName);
        apiService.updateUserInfo(NetUtils.genRequestBody(object))
                .compose(NetWorkUtils.<String>ioUiObservable())
                .compose(mView.<String>bindLifecycle())
                .subscribe(new BaseFlowableResponseObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        mView.modifyNickName(response);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                    }
                });
    }

    @Override
    public void uploadHeadPic(File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        String name = file.getName();
        if (!(name.contains(".jpg") || name.contains(".png"))) {
            name = name + ".jpg";
        }
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", name, requestBody);
        // The user id comes from default MMKV storage, not from a parameter. MMKV's decodeInt
        // returns 0 when the key is absent, so the upload then goes out with id 0.
        int userId = MMKV.defaultMMKV().decodeInt("userId");
        // Unlike the other requests, this one composes netWorkLoadingScheduler with the view in
        // place of ioUiObservable.
        apiService.uploadHeadPic(userId, part)
                .compose(NetWorkUtils.netWorkLoadingScheduler(mView))
                .compose(mView.<String>bindLifecycle())
                .subscribe(new BaseFlowableResponseObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        mView.uploadHeadPic(response);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                    }
                });
    }

    /**
     * The raw otaNo goes to both normalizers, so the hardware version is derived from the original
     * number, not the normalized one. The software and calibration versions are sent unchanged,
     * and the OtaResponse goes to view.checkOTA.
     */
    @Override
    public void checkOTA(String otaNo, String hardwareVersion, String softwareVersion, String calibrationVersion) {
        JsonObject object = new JsonObject();
        object.addProperty("otaNo", OtaPidMapper.normalizeOtaNo(otaNo));
        object.addProperty("hardwareVersion", OtaPidMapper.normalizeHardwareVersion(otaNo, hardwareVersion));
        object.addProperty("softwareVersion", softwareVersion);
        object.addProperty("calibrationVersion", calibrationVersion);
        apiService.checkOTA(NetUtils.genRequestBody(object))
                .compose(NetWorkUtils.<OtaResponse>ioUiObservable())
                .compose(mView.<OtaResponse>bindLifecycle())
                .subscribe(new BaseFlowableResponseObserver<OtaResponse>() {
                    @Override
                    public void onSuccess(OtaResponse response) {
                        mView.checkOTA(response);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                    }
                });
    }

    /**
     * Sends the platform code, major version and minor version as three JSON numbers. The
     * OtaResponse goes to onBleUpdateCheckResult, a different callback from checkOTA even though
     * both carry the same response type.
     */
    @Override
    public void checkBleUpdate(int platformCode, int majorVersion, int minorVersion) {
        JsonObject object = new JsonObject();
        object.addProperty("platformCode", platformCode);
        object.addProperty("majorVersion", majorVersion);
        object.addProperty("minorVersion", minorVersion);
        apiService.checkBleUpdate(NetUtils.genRequestBody(object))
                .compose(NetWorkUtils.<OtaResponse>ioUiObservable())
                .compose(mView.<OtaResponse>bindLifecycle())
                .subscribe(new BaseFlowableResponseObserver<OtaResponse>() {
                    @Override
                    public void onSuccess(OtaResponse response) {
                        mView.onBleUpdateCheckResult(response);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                    }
                });
    }
}
