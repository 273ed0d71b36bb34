/*
 * Reply of both update checks: the need and force flags and the file URL.
 */
package com.teltario.ultradrivecloud.cn.net.response;

public class OtaResponse {
    public boolean needUpdate;
    public boolean forceUpdate;
    public String updateFileUrl;
}
