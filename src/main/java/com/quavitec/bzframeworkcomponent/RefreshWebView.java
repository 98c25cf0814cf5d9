/*
 * Wraps a ScrollWebView in a SwipeRefreshLayout, so pulling down reloads the current page and the
 * spinner follows page load progress. initView builds the web view and a chrome client that shows
 * the spinner while progress is below 100 and hides it at 100. onRefresh reads the web view's
 * current URL and reloads it, either as a URL or, for a data:text/html address, as the HTML after
 * the first comma. The other public methods forward to the one web view, which is created in the
 * constructor and kept for the layout's lifetime.
 */
package com.quavitec.bzframeworkcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavitec.bzframeworkpublic.EmptyUtils;

/**
 * 可下拉刷新的 WebView 容器
 */
public class RefreshWebView extends SwipeRefreshLayout implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created once in initView and never replaced, so every forwarding method below depends on the
     * constructor having run.
     */
    private ScrollWebView webView;

    public RefreshWebView(Context context) {
        this(context, null);
    }

    public RefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 初始化参数
     */
    private void initView() {
        setColorSchemeColors(getResources().getIntArray(R.array.c_array_light));
        webView = new ScrollWebView(getContext());
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A caller of setWebChromeClient replaces this client, and after that the spinner no
        // longer follows page progress.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    //页面加载完成
                    RefreshWebView.this.setRefreshing(false);
                } else {
                    //加载中
                    if (!RefreshWebView.this.isRefreshing()) {
                        // The isRefreshing check means setRefreshing(true) is called once per
                        // load: with progress callbacks at 10 and then 40, only the 10 call
                        // switches it on.
                        RefreshWebView.this.setRefreshing(true);
                    }
                }
            }

        });
        addView(webView);
        // Enabling registers this object as its own refresh listener, so a pull gesture reaches
        // onRefresh.
        setRefreshEnable(true);
    }

    /**
     * 加载
     */
    public void loadUrl(Object url) {
        // String.valueOf turns a null argument into the text "null" instead of throwing.
        webView.loadUrl(String.valueOf(url));
    }

    /**
     * 加载HTML 用于编辑显示
     */
    public void loadHtml(Object html) {
        // Any value that EmptyUtils reports as empty becomes null before it reaches loadData; any
        // other object is converted with toString.
        html = EmptyUtils.hasEmptyValue(html) ? null : html.toString();
        webView.loadData((String) html, "text/html;charset=UTF-8", null);
    }

    @Override
    public void onRefresh() {
        // If nothing has loaded yet, the URL is empty, and the spinner that the pull started is
        // simply stopped.
        String webUrl = webView.getUrl();
        //初始，无记录
        if (!EmptyUtils.hasEmptyValue(webUrl)) {
            // A page shown through loadHtml reports a data: URL. For
            // data:text/html;charset=UTF-8,<p>x</p>, the text after the first comma, <p>x</p>, is
            // passed back through loadHtml.
            if (webUrl.startsWith("data:text/html", 0)) {
                //data:text/html;charset=UTF-8,
                webUrl = webUrl.substring(webUrl.indexOf(",") + 1);
                loadHtml(webUrl);
            } else {
                loadUrl(webUrl);
            }
        } else {
            setRefreshing(false);
        }
    }

    /**
     * Disabling also removes the listener and stops any running spinner, so an active pull does
     * not stay on screen.
     */
    public void setRefreshEnable(boolean enable) {
        this.setEnabled(enable);
        if (enable) {
            setOnRefreshListener(this);
        } else {
            setOnRefreshListener(null);
            setRefreshing(false);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * 添加webJsBridge
     */
    @SuppressLint("JavascriptInterface")
    public void addJsBridge(Object jsBridge, String interfaceName) {
        //第二个参数，代表了接口的名字，它代替了注入到javascript中的window上的接口变量名
        webView.addJavascriptInterface(jsBridge, interfaceName);
    }

    /**
     * 设置webViewClient
     */
    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    /**
     * 添加按键监听
     */
    public void addKeyListener(View.OnKeyListener lsn) {
        webView.addKeyListener(lsn);
    }

    /**
     * 设置WebChromeClient
     */
    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    /*================================================AppUse================================================*/
    public void pauseWebView() {
        // Forwards activity lifecycle calls to the web view; after destroyWebView, the held web
        // view must not be used again.
        webView.onPause();
    }

    public void resumeWebView() {
        webView.onResume();
    }

    public void destroyWebView() {
        webView.destroy();
    }

}
