/*
 * Adds client metadata and credentials as headers to outgoing OkHttp requests. intercept reads the
 * request body as text and passes it to genBasicParams, which returns a JSON string of app and
 * network details plus an appSign hash over several of those values and the body. The bearer token
 * and user id come from the default MMKV store, so they must be saved there before requests carry
 * them. The rebuilt request then proceeds down the chain and its response is returned as is.
 */
package com.teltario.ultradrivecloud.cn.net;

import android.content.Context;

import com.calvemex.library.utils.AppUtils;
import com.calvemex.library.utils.EncryptUtils;
import com.calvemex.library.utils.LogUtils;
import com.calvemex.library.utils.StringUtils;
import com.calvemex.library.utils.SystemUtils;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.App;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonRequestInterceptor implements Interceptor {
    private static final String TAG = "NetRequest";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private Context mContext;
    private static String[] mNotNeedTokenUrls = {"app_version/check"};

    public CommonRequestInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        String bodyText = null;
        RequestBody requestBody = originalRequest.body();
        // The body is copied into a buffer so its text can be included in the signature. Requests
        // without a body leave bodyText null.
        if (requestBody != null) {
            Buffer requestBuffer = new Buffer();
            requestBody.writeTo(requestBuffer);

            // The body's declared charset is used when its content type names one; otherwise the
            // text is decoded as UTF-8.
            Charset charset = UTF8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }
            bodyText = requestBuffer.readString(charset);
        }
        Request.Builder builder = originalRequest.newBuilder();

        String url = originalRequest.url().url().toString();

        try {
            // All three headers are added inside one try block, so a JSONException from
            // genBasicParams skips the token and user id too, and the request is still sent
            // without any of them.
            builder.addHeader("basicParams", genBasicParams(bodyText));
            String token = MMKV.defaultMMKV().decodeString("token");
            // With no stored token the Authorization header is left out rather than sent empty.
            if (token != null) {
                builder.addHeader("Authorization", "Bearer " + token);
            }
            // decodeInt falls back to 0 when no userId is stored, and only positive ids produce
            // the current_user_id header.
            int userId = MMKV.defaultMMKV().decodeInt("userId",0);
            if (userId > 0) {
                builder.addHeader("current_user_id", String.valueOf(userId));
            }
        } catch (JSONException e) {
        }

        Request rebuiltRequest = builder.build();
        return chain.proceed(rebuiltRequest);
    }

    private String shorten(String str) {
        if (str == null) {
            return "null";
        }
        // Longer strings keep their first 2000 characters plus a length note, so a 2500-character
        // string ends with "...(2500 chars)".
        final int maxShownLength = 2000;
        if (str.length() <= maxShownLength) {
            return str;
        }
        return str.substring(0, maxShownLength) + "...(" + str.length() + " chars)";
    }

    private String genBasicParams(String reqBodyStr) throws JSONException {
        long timestamp = System.currentTimeMillis();
        String version = SystemUtils.getAppVersionName(mContext);
        int versionCode = SystemUtils.getAppVersionCode(mContext);
        String type = AppUtils.getNetworkType(mContext);
        String appName = SystemUtils.getAppName(mContext).toLowerCase(Locale.CANADA);

        String appClient = "android";
        String appCode = "0000001";
        String packageName = UUID.randomUUID().toString();

        JSONObject params = new JSONObject();
        // 接口服务版本
        params.put("appVersion", version);
        // 手机客户端类型
        params.put("appClient", appClient);
        // 手机客户端版本号
        params.put("versionCode", versionCode);

        // 当前时间（毫秒数）
        params.put("timestamp", timestamp);
        // App标记
        params.put("appCode", appCode);

        // 当前联网状态(wifi/移动2g/3g/4g)
        params.put("net", type);
        params.put("appId", 1);
        //渠道
        params.put("channelCode", App.channel);

        // The signature input joins version, client, version code and timestamp with no
        // separators: version 1.2.0, code 12 and timestamp 5000 give "1.2.0android125000", then
        // the body text.
        StringBuilder builder = new StringBuilder();
        builder.append(version);
        builder.append(appClient);
        builder.append(versionCode);
        builder.append(timestamp);
        // A null or empty body adds nothing, so body-less requests are signed over those four
        // values alone.
        if (StringUtils.isNotEmpty(reqBodyStr)) {
            builder.append(reqBodyStr);
        }
        // The md5 result of the joined string is passed through md5 a second time before being
        // stored as appSign.
        params.put("appSign", EncryptUtils.md5(EncryptUtils.md5(builder.toString())));

        return params.toString();
    }

    private String getAcceptLanguage() {
        try {
            Locale locale = mContext.getResources().getConfiguration().getLocales().get(0);
            StringBuilder builder = new StringBuilder();
            // A locale with a country, such as en_US, yields "en-US,en;q=0.8"; a language-only
            // locale such as fr yields "fr;q=0.8".
            if (StringUtils.isNotEmpty(locale.getCountry())) {
                builder.append(locale.getLanguage()).append("-").append(locale.getCountry()).append(",");
            }
            builder.append(locale.getLanguage()).append(";q=").append(0.8);
            return builder.toString();
        } catch (Exception e) {
            final String fallback = "en-US,en;q=0.8";
            LogUtils.e("", e.getMessage());
            return fallback;
        }
    }
}
