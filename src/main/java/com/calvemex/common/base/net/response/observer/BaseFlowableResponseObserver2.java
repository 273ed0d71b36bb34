/*
 * Subscriber for Flowable streams whose items are not wrapped in BaseResponse. Any non-null item
 * goes straight to onSuccess, and there is no error-code check. A null item, or a stream error
 * mapped by ExceptionEngine, goes to onFailure; code 1004 becomes UNAUTHORIZED. onFailure lets
 * NetWorkUtils.catchError handle the code first, then shows a toast for any non-empty message.
 */
package com.calvemex.common.base.net.response.observer;

import com.calvemex.common.base.net.exception.ApiException;
import com.calvemex.common.base.net.exception.ExceptionEngine;
import com.calvemex.common.base.net.request.NetConstant;
import com.calvemex.common.base.net.rx.NetWorkUtils;
import com.calvemex.library.utils.StringUtils;
import com.calvemex.library.utils.ToastUtils;

import io.reactivex.subscribers.DefaultSubscriber;

/**
 * 描述：返回对象订阅
 */
public abstract class BaseFlowableResponseObserver2<T> extends DefaultSubscriber<T> {

    public abstract void onSuccess(T t);

    @Override
    public void onNext(T res) {
        if (res != null) {
            // Success depends only on the item being non-null; its contents are not inspected.
            onSuccess(res);
        } else {
            onFailure(NetConstant.Codes.DEFAULT_ERROR, NetConstant.Message.DEFAULT_ERROR_MSG);
        }
    }

    @Override
    public void onError(Throwable e) {
        ApiException exception = ExceptionEngine.handleException(e);
        if (exception != null) {
            String errMsg = exception.getMessage();
            String code = String.valueOf(exception.getCode());
            // Code 1004 (HTTP 401) is replaced so that catchError sees the same string code as for
            // other unauthorized results.
            if (exception.getCode() == 1004) {
                code = NetConstant.Codes.UNAUTHORIZED;
            }
            onFailure(code, errMsg);
        }
    }

    public void onFailure(String code, String msg) {
        // When catchError returns true, the message is not shown.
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
