/*
 * Configures the main API client: the base URL comes from App.serverUrl, and the base class's
 * interceptors are extended with this package's request and response interceptors.
 */
package com.teltario.ultradrivecloud.cn.net;

import android.content.Context;

import com.calvemex.common.base.net.request.BaseApiRequestBuilder;
import com.teltario.ultradrivecloud.cn.App;

import java.util.List;

import okhttp3.Interceptor;

public class MainRequestBuilder extends BaseApiRequestBuilder<MainApiService> {
    private static volatile MainRequestBuilder singleton;

    public MainRequestBuilder(Context context) {
        super(context);
    }

    /**
     * Each call constructs a new builder with the given context and stores it in singleton before
     * returning it.
     */
    public static MainRequestBuilder getInstance(Context context) {
        singleton = new MainRequestBuilder(context);
        return singleton;
    }

    @Override
    public String getBaseUrl() {
        return App.serverUrl;
    }

    @Override
    public List<Interceptor> getInterceptors() {
        List<Interceptor> list = super.getInterceptors();
        list.add(new CommonRequestInterceptor(mContext));
        list.add(new CommonResponseInterceptor(mContext));
        return list;
    }
}
