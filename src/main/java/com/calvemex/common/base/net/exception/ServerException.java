/*
 * Unchecked; the message is passed to super as well as kept in the public field, so getMessage
 * returns it too.
 */
package com.calvemex.common.base.net.exception;

/**
 * A business error reported by the server: its code and message.
 */
public class ServerException extends RuntimeException {
    public int code;
    public String message;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
