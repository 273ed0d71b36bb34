/*
 * Upgrade check reply: hasNew starts false unless it is set, and versionInfo holds an
 * AppVersionModel.
 */
package com.teltario.ultradrivecloud.cn.net.response;

import com.calvemex.common.base.entity.Entity;
import com.teltario.ultradrivecloud.cn.model.AppVersionModel;

/**
 * 检查升级回调类
 */
public class CheckUpgradeResponse implements Entity {
    //是否需要升级
    public boolean hasNew=false;
    public AppVersionModel versionInfo;

}
