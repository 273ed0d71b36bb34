/*
 * Forwards each request down the chain untouched and returns the downstream response as received,
 * so adding it to a client changes no headers.
 */
package com.calvemex.common.base.net.request.interceptor;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class CommonHeaderInterceptor implements Interceptor {
    private Context mContext;

    public CommonHeaderInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
