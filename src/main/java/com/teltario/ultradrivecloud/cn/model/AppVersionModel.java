/*
 * Plain entity for one app release record: ids, version string, package URL with its MD5 and size,
 * force-upgrade flag, description and channel code.
 */
package com.teltario.ultradrivecloud.cn.model;

import com.calvemex.common.base.entity.Entity;

public class AppVersionModel implements Entity {
    public long id;

    public String name;

    public long createTime;

    public long appId;

    public String version;

    public String packageUrl;

    public int forceUpgradeFlag;

    public String description;

    public String channelCode;

    public String packageMd5;

    public  long packageSize;
}
