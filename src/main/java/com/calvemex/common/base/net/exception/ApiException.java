/*
 * Checked wrapper of a failure with a numeric code; getMessage returns only what setMessage
 * stored, null until then, never the cause's message.
 */
package com.calvemex.common.base.net.exception;

public class ApiException extends Exception {
    private int code;
    private String message;

    public ApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
