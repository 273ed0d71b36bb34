/*
 * Read-only reply holder: having no setters, its fields are filled from outside, and toString
 * prints code, message and data, the last through its own toString.
 */
package com.calvemex.common.base.net.response;

/**
 * The server's reply wrapper: errorCode 0 is success, data holds the result.
 */
public class BaseResponse<T> {
    private int errorCode;
    private String errorMsg;
    private T data;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BaseResponse{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "', data=" + data + "}";
    }
}
