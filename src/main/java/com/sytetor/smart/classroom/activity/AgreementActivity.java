/*
 * Fetches the agreement once, when the screen is created, and writes the returned HTML straight
 * into the WebView. load() requests the address that getUrl() returns. The base class then passes
 * the parsed Html entity to onResponse.
 */
package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.Html;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.like.rapidui.base.Request;

/**
 * Shows the user agreement, which API_USER_REGISTER_PROTOCOL answers as an Html entity.
 */
public class AgreementActivity extends BaseOtherActivity<Html> {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("用户协议");
        mWebView = (WebView) findViewById(R.id.webView);
        load("加载中...");
    }

    @Override
    public int getContentView() {
        return R.layout.activity_agreement;
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_USER_REGISTER_PROTOCOL;
    }

    @Override
    public void onResponse(Request request, CharSequence result, Html html) {
        super.onResponse(request, result, html);
        // With a null base URL the page is loaded as about:blank, so relative links in the markup
        // do not point at the server.
        mWebView.loadDataWithBaseURL(null, html.html, "text/html", "utf-8", null);
    }
}
