/*
 * Shows one web page inside the app, with the title passed in, a progress bar, zoom, dark-mode
 * styling, and a menu on long-press of an image. start packs the URL and title into the intent;
 * initExtraData reads them, then initViews sets the header and calls initWebView. initWebView
 * first applies the base settings in initWebviewAttr, then installs the clients, loads the URL and
 * adds the long-press listener. SSL errors stop the load instead of going ahead.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.calvemex.common.base.activity.BaseActivity;
import com.calvemex.common.base.mvp.BasePresenter;
import com.calvemex.library.utils.AppUtils;
import com.calvemex.library.utils.LogUtils;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.databinding.ActivityWebviewBinding;
import com.teltario.ultradrivecloud.cn.util.LocaleManager;

public class WebviewActivity extends BaseActivity<BasePresenter, ActivityWebviewBinding> {

    private static final String TAG = "WebviewActivity";

    private String mUrl;
    private String mTitle;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale, so the string resources here follow
        // that language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public BasePresenter createPresenter() {
        // The screen uses no presenter.
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_webview;
    }

    /**
     * Only the url and title are put in the intent; isTran is not passed on.
     */
    public static void start(Context context, String url, String title, boolean isTran) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        AppUtils.startActivity(context, intent);
    }

    @Override
    public void initExtraData(Bundle savedInstanceState) {
        super.initExtraData(savedInstanceState);
        mUrl = getIntent().getStringExtra("url");
        mTitle = getIntent().getStringExtra("title");
        // A missing URL becomes "", so loadUrl and the log line below never get null; the title
        // may stay null.
        if (mUrl == null) {
            mUrl = "";
        }
    }


    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        mBinding.ivBack.setOnClickListener(view -> {
            finish();
        });
        mBinding.tvTitle.setText(mTitle);
        initWebView();
    }

    private void initWebView() {
        initWebviewAttr();

        mBinding.webview.getSettings().setSupportZoom(true);
        mBinding.webview.getSettings().setBuiltInZoomControls(true);
        mBinding.webview.getSettings().setDisplayZoomControls(false);
        // Page debugging is on only in debuggable builds; the setting is static and applies to
        // every WebView in the process.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // A WebView keeps one chrome client. This one, set after initWebviewAttr, is the one in
        // effect, so it reports the progress too. The page title is ignored and the header keeps
        // mTitle.
        mBinding.webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mBinding.loadProgress.setProgress(newProgress);
            }
        });

        // 设置webview
        mBinding.webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtils.i(TAG, "shouldOverrideUrlLoading url=" + url);
                // Only URLs with this scheme prefix go out as an ACTION_VIEW intent; all other
                // links stay in this WebView.
                if (url.startsWith("wtloginmqq://ptlogin/qlogin")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app handles the scheme: the link does nothing.
                    }
                } else {
                    webView.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                LogUtils.e(TAG, "SSL证书异常，已取消加载：" + sslError.getPrimaryError()) ;
                Toast.makeText(webView.getContext(), "Page security verification failed. Unable to load.", Toast.LENGTH_SHORT).show();
                // cancel stops the load, so a page with a bad certificate is never shown, and the
                // toast tells the user why.
                sslErrorHandler.cancel();
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // The bar is shown at each page start, including links followed inside the page.
                mBinding.loadProgress.setVisibility(View.VISIBLE);
            }

            /** 页面加载完成时回调 */
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Sets the bar to 100 before hiding it, in case the last progress report was below
                // 100.
                mBinding.loadProgress.setProgress(100);
                mBinding.loadProgress.setVisibility(View.GONE);
                // In night mode, sets the page's color scheme and background through script after
                // each load, on top of any algorithmic darkening.
                if (isNightMode()) {
                    webView.evaluateJavascript(
                            "document.documentElement.style.colorScheme='dark';" +
                                    "document.body.style.backgroundColor='#111315';",
                            null);
                }
            }
        });
        // HTTPS pages may not load HTTP subresources.
        mBinding.webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        mBinding.webview.loadUrl(mUrl);
        LogUtils.i(TAG, "loadUrl " + mUrl);
        initWebviewListener();
    }

    private void initWebviewAttr() {
        // Returns before touching any settings if the binding has no WebView.
        if (mBinding.webview == null) return;
        WebSettings webSettings = mBinding.webview.getSettings();
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // JavaScript is needed for the night-mode script run in onPageFinished.
        webSettings.setJavaScriptEnabled(true);
        // Pages loaded from file URLs may not read other files or other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Algorithmic darkening is only available from API 33, and it follows the current night
        // mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            webSettings.setAlgorithmicDarkeningAllowed(isNightMode());
        }
        mBinding.webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mBinding.loadProgress.setProgress(newProgress);
            }
        });
    }


    private void initWebviewListener() {
        mBinding.webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hit test describes the element under the last touch, so the menu appears
                // only for images and image links.
                WebView.HitTestResult hitTestResult = mBinding.webview.getHitTestResult();
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String picUrl = hitTestResult.getExtra();
                    LogUtils.i(TAG, "图片类型长按 picUrl=" + picUrl);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(WebviewActivity.this);
                    String[] items = new String[]{getString(R.string.save_pic), getString(R.string.text_cancel)};
                    alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    dialog.dismiss();
                                    break;
                                case 1:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
                    alertDialog.show();
                    // Returning true consumes the long-press; for other targets, false lets the
                    // WebView's default handling (such as text selection) run.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Defers to the superclass; the WebView's page history is not stepped back here.
        super.onBackPressed();
    }

    private boolean isNightMode() {
        // Masks out the night bits of uiMode, so other uiMode flags do not affect the comparison.
        int nightModeFlags = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }
}
