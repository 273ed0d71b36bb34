/*
 * Supplies the base URL and interceptor list used to configure a client.
 */
package com.calvemex.common.base.net.request;

import java.util.List;

import okhttp3.Interceptor;

public interface RequestBuilder {
    String getBaseUrl();

    List<Interceptor> getInterceptors();
}
