/*
 * Extends WebView to share touch scrolling with a parent container and to let callers chain key
 * handlers. dispatchTouchEvent decides once per gesture whether the parent may intercept. It
 * records the state at ACTION_DOWN, and once a drag continues past the top or bottom edge it gives
 * the rest of the gesture to the parent. Content height is getContentHeight times a scale cached
 * from onScaleChanged. At construction the view installs UrlRedirectClient as its client and
 * itself as its key listener, so URL loads and keys pass through those hooks first.
 */
package com.quavitec.bzframeworkcomponent;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理与父容器之间触摸拦截的 WebView
 */
public class ScrollWebView extends WebView implements OnKeyListener {

    private final String mimeType = "text/html";
    private List<WebViewClient> webClients;
    /**
     * Created lazily by addKeyListener and read by onKey in insertion order.
     */
    private List<OnKeyListener> keyListeners;
    /**
     * Set on ACTION_DOWN when the page is at scroll 0 or its bottom edge is within 2 pixels, so it
     * means "at either edge", not only the top.
     */
    private boolean atTop = true;
    /**
     * True while this view blocks the parent from intercepting; cleared once a gesture is handed
     * over and reset at the next ACTION_DOWN.
     */
    private boolean interceptParent = true;
    private float lastTouchY;
    /**
     * Holds the last scale reported by onScaleChanged, or the first getScale result if no change
     * has arrived yet.
     */
    private float cachedScale = -1f;//-1 表示尚未缓存

    public ScrollWebView(Context context) {
        super(context);
        configureSettings();
    }

    private void configureSettings() {
        // Installed before the settings, so every load from the first one passes through
        // UrlRedirectClient.
        setWebViewClient(new UrlRedirectClient());
        setOnKeyListener(this);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        //默认文本编码
        settings.setDefaultTextEncodingName("UTF-8");
        //自适应
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);//设置webview推荐使用的窗口，使html界面自适应屏幕
        settings.setLoadWithOverviewMode(true);//设置webview加载的页面的模式，也设置为true
        //缩放
        settings.setDisplayZoomControls(false);
        //开启HTML5 localStorage
        settings.setDomStorageEnabled(true);
        //允许js打开其它页面 window.open()方法
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //不需要初始焦点
        settings.setNeedInitialFocus(false);
        settings.setLoadsImagesAutomatically(true);
    }

    /**
     * 在顶部或底部继续拖动时，交还给父容器处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float touchY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                interceptParent = true;
                lastTouchY = touchY;
                // Bottom-edge example: web height 3000, view height 800 and scrollY 2199 give 3000
                // - 2999 = 1, which is within the 2-pixel tolerance, so the gesture starts at an
                // edge.
                atTop = getScrollY() == 0 || Math.abs(getWebHeight() - getCurrentWebHeight()) <= 2;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!interceptParent) {
                    requestParentDisallow(false);
                    // Once handed over, every later move of the same gesture is refused and the
                    // parent stays free to intercept.
                    return false;//We dont want to receive any further events
                }
                if (atTop) {
                    // lastTouchY is set only on ACTION_DOWN, so the distance is measured from
                    // where the finger landed. Down at 100 and now at 105 gives 5 > 2 at scrollY
                    // 0, so the pull goes to the parent.
                    if (touchY - lastTouchY > 2 && getScrollY() == 0) {
                        //move more and insistent at top
                        interceptParent = false;
                        requestParentDisallow(false);
                        return false;
                    } else if (lastTouchY - touchY > 2 && Math.abs(getWebHeight() - getCurrentWebHeight()) <= 2) {
                        //move more and insistent at bottom
                        interceptParent = false;
                        requestParentDisallow(false);
                        return false;
                    }
                }
            // A move that stays inside the page falls through to here and keeps the parent
            // blocked.
            default:
                break;
        }
        // All remaining cases tell the parent whether it may intercept, based on interceptParent,
        // and then handle the event normally.
        requestParentDisallow(interceptParent);
        return super.dispatchTouchEvent(ev);
    }


    // ================================================================================


    /**
     * 抬起或取消时允许父容器拦截，其余情况不允许
     **/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final boolean eventHandled = super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
            default:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return eventHandled;
    }


    /**
     * The null check covers a detached view, which has no parent to notify.
     */
    private void requestParentDisallow(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            //父容器，不接受拦截该事件
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * getContentHeight is in CSS pixels; multiplying by the scale gives screen pixels that can be
     * compared with getHeight and getScrollY. For example, 1500 at scale 2.0 gives 3000.
     */
    public int getWebHeight() {
        float scale = getScaleIfNeed();
        return (int) (getContentHeight() * scale);
    }

    /**
     * Calls getScale only until a value is cached and then returns the cache, which onScaleChanged
     * keeps current.
     */
    private float getScaleIfNeed() {
        float scale = cachedScale;
        if (scale == -1f) {
            scale = getScale();
            cachedScale = scale;
        }
        return scale;
    }

    /**
     * Bottom of the visible area in content pixels: the view height plus the current scroll
     * offset.
     */
    public int getCurrentWebHeight() {
        return getHeight() + getScrollY();
    }

    //================================================================================


    private class UrlRedirectClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            //拦截URL
            if (webClients != null) {
                for (WebViewClient wc : webClients) {
                    // The first interceptor that returns true claims the URL, and the rest are
                    // skipped.
                    if (wc.shouldOverrideUrlLoading(webView, url)) {
                        return true;
                    }
                }
            }
            //直接显示链接
            webView.loadUrl(url);
            // Loading the URL in this same view and returning true keeps link navigation inside
            // this web view.
            return true;
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            // Keeps cachedScale in step with zooming, so the edge tests in dispatchTouchEvent use
            // the current zoom.
            cachedScale = newScale;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        //拦截
        if (keyListeners != null) {
            for (OnKeyListener lsn : keyListeners) {
                // Added listeners see each key before back handling, so one that returns true also
                // blocks back navigation.
                if (lsn.onKey(v, keyCode, event)) {
                    return true;
                }
            }
        }
        //返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (canGoBack()) {
                goBack();
                return true;
            }
        }
        return false;
    }

    /**
     * Calling this replaces the view itself as key listener, so onKey and every listener added
     * through addKeyListener stop running.
     */
    @Override
    @Deprecated
    public void setOnKeyListener(OnKeyListener lsn) {
        super.setOnKeyListener(lsn);
    }

    /**
     * A null listener is ignored, but the list is still created.
     */
    public void addKeyListener(OnKeyListener lsn) {
        if (keyListeners == null) {
            keyListeners = new ArrayList<>();
        }
        if (lsn != null) keyListeners.add(lsn);
    }

    /**
     * Calling this replaces UrlRedirectClient, so cachedScale is no longer updated on zoom.
     */
    @Override
    @Deprecated
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
    }
}
