package com.teltario.ultradrivecloud.cn.mvp;

/**
 * Simple value callback.
 *
 * @param <T> callback value type
 */
public interface ValueCallback<T> {
    /**
     * Single abstract method, so callers can pass a lambda.
     */
    void callback(T value);
}
