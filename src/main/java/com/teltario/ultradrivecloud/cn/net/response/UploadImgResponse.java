/*
 * Wraps an upload reply's single string field, data.
 */
package com.teltario.ultradrivecloud.cn.net.response;

/**
 * 上传图片回调类
 */
public class UploadImgResponse {

    public String data;

}
