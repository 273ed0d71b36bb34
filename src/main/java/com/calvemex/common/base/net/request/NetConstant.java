/*
 * Holds the base URL that request builders use, plus the string codes and default message that
 * response observers pass to onFailure.
 */
package com.calvemex.common.base.net.request;

public final class NetConstant {

    private static String BASE_URL = "";

    /**
     * 获取基础URL
     */
    public static String getBaseUrl() {
        return BASE_URL;
    }

    /**
     * 统一返回的错误码
     */
    public interface Codes {
        /**
         * The observers pass this code together with DEFAULT_ERROR_MSG when the response object is
         * null.
         */
        String DEFAULT_ERROR = "-1";
        String SUCCESS = "SUCCESS";
        String UNAUTHORIZED = "UN_AUTHORIZED";
        String USER_NEED_LOGIN = "12001";
        String SALER_INFO_INCOMPLETE = "SALER_INFO_INCOMPLETE";
        String APP_FORCE_UPDATE = "600";
    }

    /**
     * 统一返回的错误描述
     */
    public interface Message {
        String DEFAULT_ERROR_MSG = "Network anomaly";
    }
}
