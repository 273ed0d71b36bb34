/*
 * Binds a vehicle from a share code the user types. The back icon closes the screen. The bind
 * button trims the code, rejects an empty code or a missing network, shows a loading dialog, and
 * posts {"shareCode": code} as JSON through MainApiService.bindVehicleByShareCode wrapped by
 * NetWorkUtils.ioUiObservable. Error code 0 sets RESULT_OK and finishes; any other code or a
 * thrown error shows a toast and leaves the screen open for another try. No presenter is used: the
 * activity calls the API service directly.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calvemex.common.base.activity.BaseActivity;
import com.calvemex.common.base.mvp.BasePresenter;
import com.calvemex.common.base.net.rx.NetWorkUtils;
import com.calvemex.library.utils.AppUtils;
import com.calvemex.library.utils.LogUtils;
import com.calvemex.library.utils.ToastUtils;
import com.calvemex.widget.view.LoadingDialog;
import com.teltario.ultradrivecloud.cn.App;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.databinding.ActivityShareCodeBinding;
import com.teltario.ultradrivecloud.cn.net.MainApiService;
import com.teltario.ultradrivecloud.cn.net.MainRequestBuilder;
import com.teltario.ultradrivecloud.cn.util.LocaleManager;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ShareCodeActivity extends BaseActivity<BasePresenter, ActivityShareCodeBinding> implements View.OnClickListener {

    private EditText etShareCode;
    /**
     * Both fields are set in initViews, and handleBind reads them, so a bind can only run after
     * initViews.
     */
    private MainApiService apiService;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public BasePresenter createPresenter() {
        // Returning null means this screen has no presenter; requests go straight through
        // apiService.
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_share_code;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        mBinding.setViewClick(this);
        etShareCode = mBinding.etShareCode;
        // The service is obtained once here and reused for every bind attempt.
        apiService = MainRequestBuilder.getInstance(this).apiService();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_bind) {
            handleBind();
        }
    }

    private void handleBind() {
        String shareCode = etShareCode.getText().toString().trim();
        
        // A code that is blank after trimming is rejected with a toast before any network check or
        // request.
        if (shareCode.isEmpty()) {
            ToastUtils.show("Please enter share code");
            return;
        }

        try {
            String network = AppUtils.getNetworkType(this);
            // An empty network type is treated as no connection, and no request is sent.
            if (network.isEmpty()) { 
                ToastUtils.show("Network not connected, please check network settings");
                return;
            }

            // The dialog is shown before the request, and both the success and error handlers
            // below dismiss it.
            LoadingDialog loadingDialog = new LoadingDialog(this, "Binding vehicle...", false);
            loadingDialog.show();

            // 构建JSON请求体
            JSONObject jsonBody = new JSONObject();
            // JSONObject.put declares JSONException; that and anything else thrown synchronously
            // in this try block ends in the "Invalid share code" toast below.
            jsonBody.put("shareCode", shareCode);
            
            // Sends the JSON string with a UTF-8 JSON content type.
            RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), 
                jsonBody.toString()
            );

            LogUtils.i("ShareCodeActivity", "Server URL: " + App.serverUrl);
            LogUtils.i("ShareCodeActivity", "Request URL: " + App.serverUrl + "/api/vehicle/bindByShareCode");
            // Only a masked placeholder is logged, so the typed share code is not written to the
            // log.
            LogUtils.i("ShareCodeActivity", "Request params: {\"shareCode\": \"***\"}");
            NetWorkUtils.ioUiObservable(apiService.bindVehicleByShareCode(body))
                .subscribe(response -> {
                    loadingDialog.dismiss();
                    LogUtils.i("ShareCodeActivity", "Response: " + response.toString());
                    // An error code of 0 counts as success; the activity that started this screen
                    // for a result receives RESULT_OK.
                    if (response.getErrorCode() == 0) {
                        ToastUtils.show("Bind vehicle successfully");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Any other code keeps the screen open and shows the server's error
                        // message.
                        ToastUtils.show("Bind failed: " + response.getErrorMsg());
                    }
                }, throwable -> {
                    loadingDialog.dismiss();
                    LogUtils.e("ShareCodeActivity", "Network error: " + throwable.getMessage());
                    ToastUtils.show("Network error, bind failed: " + throwable.getMessage());
                });
        } catch (Exception e) {
            // Only failures thrown while building and starting the request reach here; failures
            // from the request itself go to the throwable handler above.
            ToastUtils.show("Invalid share code");
        }
    }
}
