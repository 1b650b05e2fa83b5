package com.raldetia.egret.sdk.bjd;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

/**
 * Loads every page, the first and the links followed inside it, with the refer URL as its
 * Referer header (pages such as H5 payment check it).
 */
public class X5WebView extends WebView {
    private String referUrl = "";

    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    public void initReferUrl(String url) {
        referUrl = url;
    }

    @Override
    public void loadUrl(String url) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Referer", referUrl);
        loadUrl(url, headers);
    }
}
