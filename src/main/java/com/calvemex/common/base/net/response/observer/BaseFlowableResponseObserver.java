/*
 * Subscriber for Flowable streams of BaseResponse. onNext treats errorCode 0 as success and hands
 * the unwrapped data to onSuccess; any other code goes to onFailure together with the server
 * message. Stream errors are mapped by ExceptionEngine, and code 1004 becomes UNAUTHORIZED.
 * onFailure first lets NetWorkUtils.catchError handle the code, then shows a toast for any
 * non-empty message. Subclasses may override onFailure.
 */
package com.calvemex.common.base.net.response.observer;

import com.calvemex.common.base.net.exception.ApiException;
import com.calvemex.common.base.net.exception.ExceptionEngine;
import com.calvemex.common.base.net.request.NetConstant;
import com.calvemex.common.base.net.response.BaseResponse;
import com.calvemex.common.base.net.rx.NetWorkUtils;
import com.calvemex.library.utils.StringUtils;
import com.calvemex.library.utils.ToastUtils;

import io.reactivex.subscribers.DefaultSubscriber;

/**
 * 描述：返回对象订阅
 */
public abstract class BaseFlowableResponseObserver<T> extends DefaultSubscriber<BaseResponse<T>> {

    public abstract void onSuccess(T t);

    @Override
    public void onNext(BaseResponse<T> res) {
        int resultCode;
        if (res != null) {
            resultCode = res.getErrorCode();
            if (resultCode == 0) {
                // getData() may be null even on success, and it is passed on as is.
                onSuccess(res.getData());
            } else {
                // The numeric code is turned into a string, so errorCode 12001 arrives as "12001",
                // which equals NetConstant.Codes.USER_NEED_LOGIN.
                onFailure(String.valueOf(resultCode), res.getErrorMsg());
            }
        } else {
            onFailure(NetConstant.Codes.DEFAULT_ERROR, NetConstant.Message.DEFAULT_ERROR_MSG);
        }
    }

    @Override
    public void onError(Throwable e) {
        ApiException exception = ExceptionEngine.handleException(e);
        // handleException never returns null, so this block always runs.
        if (exception != null) {
            String errMsg = exception.getMessage();
            String code = String.valueOf(exception.getCode());
            if (exception.getCode() == 1004) {
                code = NetConstant.Codes.UNAUTHORIZED;
            }
            onFailure(code, errMsg);
        }
    }

    public void onFailure(String code, String msg) {
        // When catchError returns true, no toast is shown.
        if (NetWorkUtils.catchError(code)) {
            return;
        }
        if (!StringUtils.isEmpty(msg)) {
            ToastUtils.show(msg);
        }
    }

    @Override
    public void onComplete() {

    }
}
