/*
 * Works like the BaseResponse Flowable observer, with two differences. onFailure only passes the
 * code to NetWorkUtils.catchError and never shows the message. onError passes the mapped numeric
 * code as is, so an HTTP 401 arrives as "1004" instead of UNAUTHORIZED. Subclasses that need to
 * react to failures must override onFailure.
 */
package com.calvemex.common.base.net.response.observer;

import com.calvemex.common.base.net.exception.ApiException;
import com.calvemex.common.base.net.exception.ExceptionEngine;
import com.calvemex.common.base.net.request.NetConstant;
import com.calvemex.common.base.net.response.BaseResponse;
import com.calvemex.common.base.net.rx.NetWorkUtils;

import io.reactivex.subscribers.DefaultSubscriber;

/**
 * 描述：返回对象订阅
 */
public abstract class BaseFlowableResponseWithoutToastObserver<T> extends DefaultSubscriber<BaseResponse<T>> {

    public abstract void onSuccess(T t);

    @Override
    public void onNext(BaseResponse<T> res) {
        int resultCode;
        if (res != null) {
            resultCode = res.getErrorCode();
            // Only errorCode 0 counts as success; every other value, including negative ones, goes
            // to onFailure.
            if (resultCode == 0) {
                onSuccess(res.getData());
            } else {
                onFailure(String.valueOf(resultCode), res.getErrorMsg());
            }
        } else {
            onFailure(NetConstant.Codes.DEFAULT_ERROR, NetConstant.Message.DEFAULT_ERROR_MSG);
        }
    }

    @Override
    public void onError(Throwable e) {
        ApiException exception = ExceptionEngine.handleException(e);
        if (exception != null) {
            String errMsg = exception.getMessage();
            // This path skips the 1004 remapping that the toast-showing observers apply.
            onFailure(String.valueOf(exception.getCode()), errMsg);
        }
    }

    public void onFailure(String code, String msg) {
        // The result of catchError changes nothing here, because the method ends either way; msg
        // is never used.
        if (NetWorkUtils.catchError(code)) {
            return;
        }
    }

    @Override
    public void onComplete() {

    }
}
