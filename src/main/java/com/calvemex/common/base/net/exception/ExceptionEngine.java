/*
 * Turns any Throwable from a network call into an ApiException that carries a numeric code and a
 * message for the user. The checks run in a fixed order. HTTP status errors get code 1003, except
 * 401, which gets 1004, and 400, which gets 1005. A ServerException keeps its own code and
 * message. JSON and parse failures get 1001, connection, host and timeout failures get 1002, and
 * anything else gets 1000. Every branch returns a new non-null exception, so callers never receive
 * null.
 */
package com.calvemex.common.base.net.exception;

import android.content.Context;
import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.calvemex.common.R;
import com.calvemex.library.utils.ToastUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 描述：处理异常的驱动器
 */
public class ExceptionEngine {
    /**
     * 对应HTTP的状态码
     */
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;
    private static final int ARGUMENT_ERROR = 400;

    /**
     * Returns the mapped ApiException; the caller can read getCode() and getMessage() and does not
     * need to inspect the original Throwable.
     */
    public static ApiException handleException(Throwable e) {
        ApiException ex;
        //HTTP错误
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // Every HTTP error starts with code 1003, and only the 401 and 400 cases replace it.
            // For example, a 503, or an unlisted status such as 418, ends up as code 1003 with
            // "Network error".
            ex = new ApiException(e, 1003);
            switch (httpException.code()) {
                case UNAUTHORIZED:
                    //未登录
                    ex.setCode(1004);
                    ex.setMessage("Not logged in");
                    break;
                case FORBIDDEN:
                    ex.setMessage("Network error");
                    break;
                case NOT_FOUND:
                    ex.setMessage("Network error");
                    break;
                case REQUEST_TIMEOUT:
                    ex.setMessage("Network error");
                    break;
                case GATEWAY_TIMEOUT:
                    ex.setMessage("Network error");
                    break;
                case INTERNAL_SERVER_ERROR:
                    ex.setMessage("Network error");
                    break;
                case BAD_GATEWAY:
                    ex.setMessage("Network error");
                    break;
                case SERVICE_UNAVAILABLE:
                    ex.setMessage("Network error");
                    break;
                case ARGUMENT_ERROR:
                    //参数错误
                    ex.setCode(1005);
                    ex.setMessage("Parameter error");
                    break;
                default:
                    ex.setMessage("Network error");
                    break;
            }
            return ex;
        } else if (e instanceof ServerException) {    //服务器返回的错误
            ServerException resultException = (ServerException) e;
            // The code and message come from the fields of the ServerException, so whatever the
            // server sent passes through unchanged.
            ex = new ApiException(resultException, resultException.code);
            ex.setMessage(resultException.message);
            return ex;
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            // ParseException here is the android.net one, not java.text.ParseException.
            ex = new ApiException(e, 1001);
            ex.setMessage("Parsing error");

            return ex;
        } else if (e instanceof ConnectException
                || e instanceof UnknownHostException
                || e instanceof SocketTimeoutException) {
            // The three types are java.net failures that happen before any HTTP status exists.
            ex = new ApiException(e, 1002);
            //均视为网络错误
            ex.setMessage(getNetworkErrorDescription());
            return ex;
        } else {
            // This is the catch-all branch, so every Throwable still yields an ApiException with
            // code 1000.
            ex = new ApiException(e, 1000);
            ex.setMessage("Unknown error");
            return ex;
        }
    }

    /**
     * 获取网络错误文案
     */
    private static String getNetworkErrorDescription() {
        // If no context is available, the English text below is returned, so the message is never
        // null.
        Context applicationContext = ToastUtils.getContext();
        if (applicationContext != null) {
            return applicationContext.getString(R.string.network_unavailable);
        }
        return "No network connection. Please check your network.";
    }
}
