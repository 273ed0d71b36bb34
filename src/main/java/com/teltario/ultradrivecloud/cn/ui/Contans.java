/*
 * Holds four public static string fields with privacy-policy and user-agreement page addresses,
 * each in a default and an English variant.
 */
package com.teltario.ultradrivecloud.cn.ui;

public class Contans {
    public static String privacy_url = "https://app.vendor.example/yinsi.html";
    public static String user_url = "https://app.vendor.example/userxieyi.html";
    public static String privacy_url_en = "https://app.vendor.example/yinsi-en.html";
    public static String user_url_en = "https://app.vendor.example/userxieyi-en.html";
}
