/*
 * Shows a web page whose address arrives in the "url" intent extra, with JavaScript, zoom and
 * cache-first loading turned on. initWebView applies the settings, starts the load and attaches a
 * progress listener that drives the progress bar. MyWebViewClient keeps followed links inside the
 * same WebView.
 */
package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.R;

public class WebViewActivity extends BaseOtherActivity {

    private WebView mWebView;
    private String url;
    private ProgressBar progressBar;
    private MyWebViewClient mWebViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("url");
        mWebView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);//加载进度提示
        mWebViewClient = new MyWebViewClient();//webview客户端回调接口
        // Must run after the fields above are set, because it uses url, mWebViewClient and
        // progressBar.
        initWebView();  //初始化webview

        mToolbar.setTitle("");
    }


    private void initWebView() {

        mWebView.setWebViewClient(mWebViewClient);//WebViewClient覆盖shouldOverrideUrlLoading方法来响应超链接
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);//允许运行js脚本
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//允许通过js代码开启新的窗口
        settings.setUseWideViewPort(true);//只适用于WebView,表示webview可广泛浏览网页
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);//述webview是否支持支持缩放，默认为true

        /**
         * 支持多手指缩放,下面两个方法一起才能起作用
         */
        settings.setBuiltInZoomControls(true);//可多指放大缩小默认为false
        settings.setDisplayZoomControls(false);//缩放控件是否显示默认为true

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//缩放至屏幕的大小,支持自适应
        settings.supportMultipleWindows();
        // Cached copies are used whenever present, even if stale; the network is used only when
        // nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//缓存优先
        settings.setAllowFileAccess(true);//可以读取SDCard文件
        settings.setNeedInitialFocus(true);//使页面获取焦点默认为true
        settings.setLoadsImagesAutomatically(true);//支持自动加载图片
        mWebView.loadUrl(url);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Any value below 100 shows the bar again, so a later page load brings it back
                // after it was hidden.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载时进度条可见
                    progressBar.setProgress(progress);//设置进度值
                }
            }
        });

    }

    @Override
    public int getContentView() {
        return R.layout.activity_web_view;
    }

    /**
     * Returning true tells WebView that the app has handled each navigation itself, through the
     * loadUrl call in this method.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            mWebView.loadUrl(url);//在当前WebView中打开链接

            return true;
        }
    }
}
