/*
 * User account data returned by the login and selectUserInfo calls, including the token and
 * profile fields; being Serializable lets it be written with Java serialization.
 */
package com.teltario.ultradrivecloud.cn.net.response;

import java.io.Serializable;

public class LoginResponse implements Serializable {
    public int id;
    public String userName;
    public String userFirstName;
    public String userLastName;
    public String nickName;
    public String createTime;
    public String reviewStr;

    public String userPhoneNumber;
    public String userEmail;
    public String profileNameUrl;
    public String userToken;

    public String userAddress;
    public String userCity;
    public String userState;
    public String userZipcode;
    public String userCountry;
    /**
     * These boxed Integer fields stay null when they are never set, unlike the int id.
     */
    public Integer hasAdvancedAccess;
    public Integer isReview;
}
