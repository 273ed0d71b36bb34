/*
 * Builds JSON request bodies for OkHttp and maps server error codes to app actions.
 * handleErrorCode returns true when the code has been dealt with here, so the caller can skip its
 * own handling. For an expired session it clears the login flag in MMKV and shows one re-login
 * dialog at a time, guarded by the static dialogLock.
 */
package com.teltario.ultradrivecloud.cn.util;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.calvemex.common.base.activity.ActivityStack;
import com.calvemex.library.utils.AppUtils;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.App;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.widget.CustomDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class NetUtils {

    /**
     * Set while the re-login dialog is showing and cleared when it is dismissed, so repeated
     * UN_AUTHORIZED responses do not stack dialogs.
     */
    public static boolean dialogLock = false;


    public static RequestBody genRequestBody(JsonObject jsonObject) {
        // A null object is sent as "{}", an empty JSON object.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject == null ? "{}" : jsonObject.toString());
    }

    public static RequestBody genRequestBody(String string) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), string);
    }


    public static boolean handleErrorCode(Context context,String error) {
        switch (error) {
            // "12001" goes straight to login with no dialog, "600" is absorbed silently, and any
            // other code returns false.
            case "12001":
                OpenActivityUtil.popToLogin(context);
                return true;
            case "600":
                return true;
            case "UN_AUTHORIZED":
                if (NetUtils.dialogLock) return true;
                NetUtils.dialogLock = true;
                MMKV.defaultMMKV().encode("isLogin", false);
                // The dialog attaches to the top activity of the stack, not the passed context;
                // the passed context is used only for the confirm navigation.
                Activity topActivity = ActivityStack.getInstance().getTopActivity();
                CustomDialog.create(topActivity)
                        .setCancelable(false)
                        .setTitle(AppUtils.getString(R.string.re_login))
                        .setMessage(AppUtils.getString(R.string.notice_token_erpired))
                        .setCancelText(AppUtils.getString(R.string.text_cancel))
                        .setConfirmText(AppUtils.getString(R.string.text_confirm))
                        .setCancelClickListener(customDialog -> {
                            App.exitApp();
                        })
                        .setConfirmClickListener(customDialog -> {
                            OpenActivityUtil.popToLogin(context);
                        })
                        .setOnDismissListener(dialog -> {
                            // Releasing the lock on dismiss lets a later expiry show the dialog
                            // again.
                            dialogLock = false;
                        })
                        .show();
                return true;
            default:
                return false;
        }
    }

}
