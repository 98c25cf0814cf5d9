/*
 * Base fragment that sends HTTP requests through HttpClient and routes each reply. onResponse
 * parses the JSON and judges it by its code or status field. A success goes to the abstract
 * three-argument onResponse; any other reply goes to handleResponse, followed by logout when the
 * value is a listed error code. A shared loading dialog can be shown per request code, and
 * cancelling it cancels the requests keyed by that code. loadData runs either at initData or, with
 * lazy loading, when the fragment becomes visible, within a pending-load budget.
 */
package com.quavitec.bzframeworkui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;

import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;
import com.quavitec.bzframeworkcomponent.dialog.LoadingDialog;
import com.quavitec.bzframeworkpublic.BaseApplication;
import com.quavitec.bzframeworkpublic.ToastUtils;
import com.quavitec.bzframeworkpublic.observer.NetworkUtils;
import com.quavitec.http.HttpClient;
import com.quavitec.http.ImageCache;
import com.quavitec.http.RequestManager;
import com.quavitec.http.RequestParams;
import com.quavitec.http.ResponseCallback;
import com.quavitec.utils.JsonUtils;
import com.quavitec.utils.ObjectConverter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class  BaseRequestFragment extends BaseFragment implements ResponseCallback {
    private BaseDialog loadingDialog;
    private CancelListener cancelListener;
    /**
     * When true, initData skips loadData and setUserVisibleHint drives loading instead; it must be
     * set before initData runs to take effect.
     */
    private boolean lazyLoad = false;
    /**
     * Load budget for lazy loading: -1 loads on every visible hint without counting, 0 stops
     * loading, and a positive value counts down once per visible hint that loads.
     */
    private int pendingLoads = -1;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (!lazyLoad) {
            loadData();
        }
    }

    /**
     * 发送http请求
     *
     * @param action 路径
     * @param params 参数
     * @param tags   tag
     */
    public void sendRequest(String action, RequestParams params, Object... tags) {
        sendRequestWithCode(action, params, 0, tags);
    }

    /**
     * 发送http请求
     *
     * @param action 路径
     * @param params 参数
     * @param code   请求码
     * @param tags   tag
     */
    public void sendRequestWithCode(String action, RequestParams params, Integer code, Object... tags) {
        // POST is the default request method for these overloads.
        sendRequestWithType(action, Request.Method.POST, params, code, tags);
    }

    /**
     * 发送http请求
     *
     * @param action      路径
     * @param params      参数
     * @param files       上传的文件
     * @param code        请求码
     * @param tags        tag
     */
    public void sendRequestWithFiles(String action, RequestParams params,
                                     Map<String, ImageCache.CacheEntry> files, Integer code, Object... tags) {
        sendRequestWithParams(action, Request.Method.POST, params, files, code, tags);
    }

    /**
     * 发送http请求
     *
     * @param action 路径
     * @param method 请求方式
     * @param params 参数
     * @param code   请求码
     * @param tags   tag
     */
    public void sendRequestWithType(String action, int method, RequestParams params, Integer code, Object... tags) {
        sendRequestWithParams(action, method, params, null, code, tags);
    }

    /**
     * 发送http请求
     *
     * @param action      路径
     * @param method      请求方式
     * @param params      参数
     * @param files       上传的文件
     * @param code        请求码
     * @param tags        tag
     */
    public void sendRequestWithParams(String action, int method, RequestParams params,
                                      Map<String, ImageCache.CacheEntry> files, Integer code, Object... tags) {
        // The network check applies only to full-screen fragments. With no network it shows the
        // abnormal state, wires its reload button to loadData and sends nothing; with a network it
        // first clears any abnormal state.
        if (isFullScreen()) {
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                ToastUtils.showLongToast("请检查您的网络设置");
                showAbnormal();
                setReloadListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
                return;
            }
            hideAbnormal();
        }
        if (shouldHideKeyboard(code)) hideKeyboard();
        boolean withLoading = shouldShowLoading(code);
        if (withLoading) showLoading(code);

        // The first argument is the key later given to RequestManager.cancelAll: the request code
        // when a loading dialog was shown, matching CancelListener, otherwise this fragment,
        // matching onDestroy.
        HttpClient client = HttpClient.create(withLoading ? code : this, this);
        client.setTags(tags).send(action, method, params, files, code);
    }

    @Override
    public void onResponse(String json, int code, RequestParams params, Object... tags) {
        // The loading dialog is hidden before the isActive check, so it is dismissed even when the
        // reply is then dropped.
        if (shouldHideLoading(code)) hideLoading();
        if (isActive()) {
            Map<String, Object> map = JsonUtils.toMap(json);
            if (isSuccess(map)) {
                // A null tags array is replaced by an empty one, so subclasses can read
                // tags.length without a null check.
                dispatchRequest(json, code, params, tags == null ? new Object[]{} : tags);
            } else {
                handleResponse(json, code, tags == null ? new Object[]{} : tags);
                // Logout comes after handleResponse, so the subclass still sees the failing reply
                // first.
                if (isFailure(map)) {
                    logout();
                }
            }
        }
    }

    protected boolean isSuccess(Map<String, Object> responseMap) {
        boolean hasCode = responseMap.containsKey("code");
        List<Integer> status = getSuccessCodes();
        // The code field wins whenever that key exists, even if status is also present; e.g.
        // {"code":0,"status":200} is not a success, while {"status":200} is.
        return hasCode ? status.contains(ObjectConverter.toInt(responseMap.get("code")))
                : status.contains(ObjectConverter.toInt(responseMap.get("status")));
    }

    protected boolean isFailure(Map<String, Object> responseMap) {
        boolean hasCode = responseMap.containsKey("code");
        List<Integer> base = getErrorCodes();
        return hasCode ? base.contains(ObjectConverter.toInt(responseMap.get("code")))
                : base.contains(ObjectConverter.toInt(responseMap.get("status")));
    }

    // 返回这些状态码时调用logout()
    protected List<Integer> getErrorCodes() {
        // A new list is built on each call, so overrides may return their own list and callers may
        // change the result.
        List<Integer> list = new ArrayList<>();
        list.add(201);
        list.add(403);
        list.add(406);
        list.add(510);
        list.add(1100);
        return list;
    }

    // 视为成功的状态码
    protected List<Integer> getSuccessCodes() {
        List<Integer> list = new ArrayList<>();
        list.add(200);
        return list;
    }

    public abstract void onResponse(String json, int code, Object... tags);

    /**
     * 显示dialog
     */
    public final void showLoading(final int code) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The dialog and its cancel listener are built once, on the first show, and then
                // reused. The component class from BaseApplication needs a constructor taking a
                // Context; any failure of the reflective build falls back to LoadingDialog.
                if (loadingDialog == null) {
                    try {
                        Constructor c = BaseApplication.getInstance().getComponentClass().getDeclaredConstructor(Context.class);
                        c.setAccessible(true);
                        loadingDialog = (BaseDialog) c.newInstance(getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingDialog = new LoadingDialog(getContext());
                    }
                    cancelListener = new CancelListener();
                    loadingDialog.addOnCancelListener(cancelListener);
                }
                // One listener serves every request, so a cancel targets only the code of the most
                // recent showLoading call.
                cancelListener.setCode(code);
                onLoadingShown(loadingDialog, code);
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    protected void onLoadingShown(BaseDialog loadingDialog, int code) {
    }

    /**
     * 隐藏dialog
     */
    public final void hideLoading() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns false by default, so no dialog appears and requests are keyed by the fragment unless
     * a subclass opts in for a code.
     */
    protected boolean shouldShowLoading(int code) {
        return false;
    }

    public BaseRequestFragment setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
        return this;
    }

    public BaseRequestFragment setPendingLoads(int pendingLoads) {
        this.pendingLoads = pendingLoads;
        return this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Worked example with setPendingLoads(2): the first visible hint loads and leaves 1, the
        // second loads and leaves 0, and later hints load nothing. With the default -1, every
        // visible hint loads.
        if (isVisibleToUser && lazyLoad) {
            if (pendingLoads != 0) {
                loadData();
            }
            if (pendingLoads != -1 && pendingLoads != 0) {
                --pendingLoads;
            }
        }
    }

    public void loadData() {
    }

    @Override
    public void onDestroy() {
        // Hides the dialog and cancels the requests keyed by this fragment before the base
        // teardown.
        hideLoading();
        RequestManager.cancelAll(this);
        super.onDestroy();
    }

    public void dispatchRequest(String json, int code, RequestParams params, Object... tags) {
        onResponse(json, code, tags);
    }

    protected boolean shouldHideLoading(int code) {
        return true;
    }

    public void handleResponse(String json, int code, Object... tags) {
        Map<String, Object> map = JsonUtils.toMap(json);
        // A toast with the msg field appears only for replies that are neither a success nor a
        // listed error code, and only if shouldShowMessage allows it for this code.
        if (shouldShowMessage(code) & !isSuccess(map) & !isFailure(map)) {
            ToastUtils.showShortToast(ObjectConverter.toStr(map.get("msg")));
        }
    }

    protected boolean shouldShowMessage(int code) {
        return true;
    }

    protected boolean shouldHideKeyboard(int code) {
        return true;
    }

    private class CancelListener implements DialogInterface.OnCancelListener {
        private int code;

        private void setCode(int code) {
            this.code = code;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancels every request keyed by the last shown code, then runs the onCancelled hook
            // with that code.
            RequestManager.cancelAll(code);
            onCancelled(code);
        }
    }

    protected void onCancelled(int code) {
    }
}
