/*
 * Page that loads the URL passed under WEB_URL_KEY into a WebView and handles no clicks of its
 * own.
 */
package com.dorvolin.sdk.module.common.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.utils.ResourceUtils;

/**
 * 标题：网页界面（用户协议、在线客服）
 */
public class WebViewFragment extends BaseFragment {

    /**
     * Argument key under which callers put the page address before showing this fragment.
     */
    public static final String WEB_URL_KEY = "web_url";

    private WebView webView;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "com_dorvolin_fragment_webview");
    }

    @Override
    protected void initViews() {
        webView = (WebView) findView("wv_content");
        // 在当前页面内打开链接
        webView.setWebViewClient(new WebViewClient());
        // Without arguments the WebView stays empty; the URL is loaded only once, when the view is
        // created.
        Bundle bundle = getArguments();
        if (bundle != null) {
            webView.loadUrl(bundle.getString(WEB_URL_KEY));
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public String getTitle() {
        return "网页";
    }

    @Override
    public void onClick(View v) {
    }
}
