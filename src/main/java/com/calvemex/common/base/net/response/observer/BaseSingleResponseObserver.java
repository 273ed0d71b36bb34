/*
 * SingleObserver for one BaseResponse. A response with errorCode 0 goes to onBusinessSuccess, and
 * a non-zero code or a null response goes to onFailure. onFailure lets NetWorkUtils.catchError
 * handle the code first, then always shows a toast, using a fixed fallback text when the message
 * is empty. onError does not use onFailure or catchError; it shows the message from
 * ExceptionEngine directly.
 */
package com.calvemex.common.base.net.response.observer;

import com.calvemex.common.base.net.exception.ApiException;
import com.calvemex.common.base.net.exception.ExceptionEngine;
import com.calvemex.common.base.net.request.NetConstant;
import com.calvemex.common.base.net.response.BaseResponse;
import com.calvemex.common.base.net.rx.NetWorkUtils;
import com.calvemex.library.utils.StringUtils;
import com.calvemex.library.utils.ToastUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public abstract class BaseSingleResponseObserver<T> implements SingleObserver<BaseResponse<T>> {

    /**
     * This gets the unwrapped data, because onSuccess is already taken by SingleObserver for the
     * whole response.
     */
    public abstract void onBusinessSuccess(T t);

    public BaseSingleResponseObserver() {

    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onSuccess(BaseResponse<T> res) {
        int resultCode;
        if (res != null) {
            resultCode = res.getErrorCode();
            if (resultCode == 0) {
                onBusinessSuccess(res.getData());
            } else {
                onFailure(String.valueOf(resultCode), res.getErrorMsg());
            }
        } else {
            onFailure(NetConstant.Codes.DEFAULT_ERROR, NetConstant.Message.DEFAULT_ERROR_MSG);
        }
    }

    public void onFailure(String code, String msg) {
        if (NetWorkUtils.catchError(code)) {
            return;
        }
        // Unlike the Flowable observers, this method still shows a toast when msg is null or
        // empty, using the fallback text.
        if (StringUtils.isEmpty(msg)) {
            msg = "服务端异常，请稍后再试~";
        }
        ToastUtils.show(msg);
    }

    @Override
    public void onError(Throwable e) {
        // Stream errors never reach onFailure, so catchError never sees HTTP errors such as 401 on
        // this path.
        ApiException exception = ExceptionEngine.handleException(e);
        if (exception != null) {
            ToastUtils.show(exception.getMessage());
        }
    }
}
