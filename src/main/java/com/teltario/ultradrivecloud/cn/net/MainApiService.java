/*
 * Declares the Retrofit endpoints of the main server. Each one is a POST whose reply arrives as an
 * RxJava Flowable of a BaseResponse wrapper around the typed payload. Most methods take a
 * RequestBody built by the caller; the vehicle list and configuration calls send none, and the
 * avatar upload is multipart. MainRequestBuilder supplies App.serverUrl as the base URL and adds
 * the request and response interceptors.
 */
package com.teltario.ultradrivecloud.cn.net;

import com.google.gson.JsonObject;
import com.calvemex.common.base.net.response.BaseResponse;
import com.teltario.ultradrivecloud.cn.net.response.LoginResponse;
import com.teltario.ultradrivecloud.cn.net.response.OtaResponse;
import com.teltario.ultradrivecloud.cn.net.response.VehicleConfiguration;

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * 主网络请示Service
 */

public interface MainApiService  {

    /**
     * Paths start with a slash, so Retrofit resolves them against the host of the base URL and
     * discards any path the base URL has.
     */
    @POST("/api/updateUserPassWord")
    Flowable<BaseResponse<String>> forgetPassword(@Body RequestBody body);

    @POST("/api/sendPasswordVerificationCode")
    Flowable<BaseResponse<String>> sendPasswordVerificationCode(@Body RequestBody body);

    @POST("/api/register")
    Flowable<BaseResponse<String>> regist(@Body RequestBody body);

    @POST("/api/unRegist")
    Flowable<BaseResponse<String>> unregist(@Body RequestBody body);

    @POST("/api/login")
    Flowable<BaseResponse<LoginResponse>> login(@Body RequestBody body);

    @POST("/api/sendVerificationCode")
    Flowable<BaseResponse<String>> getVerificationCode(@Body RequestBody body);


    /**
     * The user id goes in the query string and the image goes as a multipart part; the request
     * interceptor reads that multipart content as the body text it signs.
     */
    @Multipart
    @POST("/api/uploadProfile")
    Flowable<BaseResponse<String>> uploadHeadPic(@Query("id") int userId, @Part MultipartBody.Part avatar);

    @POST("/api/updateUserInfo")
    Flowable<BaseResponse<String>> updateUserInfo(@Body RequestBody body);

    @POST("/api/selectUserInfo")
    Flowable<BaseResponse<LoginResponse>> checkVipStatus(@Body RequestBody body);


    /**
     * Vehicles and guests come back as raw Gson JsonObject items, so the caller reads their fields
     * itself.
     */
    @POST("/api/vehicle/list")
    Flowable<BaseResponse<List<JsonObject>>> getVehicleList();

    @POST("/api/vehicle/bind")
    Flowable<BaseResponse<Boolean>> bindVehicle(@Body RequestBody body);

    @POST("/api/vehicle/bindByShareCode")
    Flowable<BaseResponse<Boolean>> bindVehicleByShareCode(@Body RequestBody body);

    @POST("/api/vehicle/rename")
    Flowable<BaseResponse<Boolean>> renameVehicle(@Body RequestBody body);

    @POST("/api/vehicle/unbind")
    Flowable<BaseResponse<Boolean>> unbindVehicle(@Body RequestBody body);

    @POST("/api/vehicle/generateShareCode")
    Flowable<BaseResponse<String>> generateShareCode(@Body RequestBody body);

    @POST("/api/vehicle/removeGuest")
    Flowable<BaseResponse<Boolean>> removeGuest(@Body RequestBody body);

    @POST("/api/vehicle/guests")
    Flowable<BaseResponse<List<JsonObject>>> getGuestList(@Body RequestBody body);

    @POST("/api/vehicleModel/getConfigurations")
    Flowable<BaseResponse<List<VehicleConfiguration>>> getVehicleConfigurations();

    /**
     * Both update checks share OtaResponse and differ only in endpoint path.
     */
    @POST("/api/ota/checkUpdate")
    Flowable<BaseResponse<OtaResponse>> checkOTA(@Body RequestBody body);

    @POST("/api/ble/checkUpdate")
    Flowable<BaseResponse<OtaResponse>> checkBleUpdate(@Body RequestBody body);
}
