/*
 * Mutable carrier for a user's nickname and icon URL.
 */
package com.teltario.ultradrivecloud.cn.event;

public class UserInfoEvent {

    public String nickName;
    public String iconUrl;
}
