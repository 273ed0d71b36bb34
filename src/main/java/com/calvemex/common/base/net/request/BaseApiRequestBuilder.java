/*
 * Base class for builders that each create one Retrofit service of type T. The constructor reads T
 * from the generic superclass of the concrete subclass. It then asks RetrofitHelper for a service
 * at getBaseUrl(), using the interceptors from getInterceptors(), and stores it in mServer.
 * setBaseUrl repeats these steps for another URL and replaces mServer, and apiService returns the
 * current instance.
 */
package com.calvemex.common.base.net.request;

import android.content.Context;

import com.lee.retrofit.RetrofitHelper;
import com.calvemex.common.base.net.request.interceptor.CommonHeaderInterceptor;
import com.calvemex.common.base.net.request.interceptor.CommonResponseInterceptor;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * 描述：基Api请求对象
 */

public abstract class BaseApiRequestBuilder<T> implements RequestBuilder {
    protected Context mContext;
    protected T mServer = null;

    /**
     * The constructor calls the overridable getInterceptors() and getBaseUrl() before any subclass
     * fields are initialized, so overrides must not depend on those fields.
     */
    public BaseApiRequestBuilder(Context context) {
        mContext = context;
        List<Interceptor> interceptors = getInterceptors();
        // The runtime class must directly extend this class with a concrete type argument.
        // Otherwise the cast to ParameterizedType or to Class throws ClassCastException.
        ParameterizedType genType = (ParameterizedType) this.getClass().getGenericSuperclass();
        Class<T> serviceClass = (Class<T>) genType.getActualTypeArguments()[0];
        // A null or empty list creates the service without interceptors. The default list always
        // holds two entries, so this branch applies only to overrides.
        if (interceptors != null && !interceptors.isEmpty()) {
            mServer = RetrofitHelper.create(serviceClass, getBaseUrl(), interceptors.toArray(new Interceptor[0]));
        } else {
            mServer = RetrofitHelper.create(serviceClass, getBaseUrl());
        }
    }

    /**
     * 重设Server对象
     */
    public void setBaseUrl(String url) {
        // This repeats the constructor's steps; a new service object replaces mServer, and
        // references to the old one stay bound to the old URL.
        List<Interceptor> interceptors = getInterceptors();
        ParameterizedType genType = (ParameterizedType) this.getClass().getGenericSuperclass();
        Class<T> serviceClass = (Class<T>) genType.getActualTypeArguments()[0];
        if (interceptors != null && !interceptors.isEmpty()) {
            mServer = RetrofitHelper.create(serviceClass, url, interceptors.toArray(new Interceptor[0]));
        } else {
            mServer = RetrofitHelper.create(serviceClass, url);
        }
    }

    @Override
    public String getBaseUrl() {
        return NetConstant.getBaseUrl();
    }

    /**
     * @return 构造Header拦截器与Response拦截器
     */
    @Override
    public List<Interceptor> getInterceptors() {
        // The header interceptor is added before the response interceptor, and that order is the
        // order passed to RetrofitHelper.
        List<Interceptor> interceptorList = new ArrayList<>();
        Interceptor headerInterceptor = new CommonHeaderInterceptor(mContext);
        interceptorList.add(headerInterceptor);
        Interceptor responseInterceptor = new CommonResponseInterceptor(mContext);
        interceptorList.add(responseInterceptor);
        return interceptorList;
    }

    /**
     * Server数据接口
     */
    public T apiService() {
        return mServer;
    }
}
