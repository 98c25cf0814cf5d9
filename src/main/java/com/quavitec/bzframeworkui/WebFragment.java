/*
 * Fragment that shows a web page in a RefreshWebView built in code and set up from fragment
 * arguments. initData either loads a URL, by POST or by GET with the parameters appended, or
 * renders an HTML body. The back key and goBack first step back through the web history, unless
 * b_web_close asks to close directly. Pause, resume and destroy are passed on to the web view, and
 * getRefreshWebView returns null once the view is destroyed.
 */
package com.quavitec.bzframeworkui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.quavitec.bzframeworkcomponent.RefreshWebView;
import com.quavitec.utils.ObjectConverter;

import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class WebFragment extends BaseRequestFragment implements View.OnKeyListener {
	private RefreshWebView webContainer;
	private boolean isViewAlive;

	/**
	 * s_web_load_url   网页url
	 * s_web_body   网页本身
	 * s_http_params    post信息（a=1&b=2）
	 * b_refresh_enable     是否允许刷新
	 * b_web_close      【可选】返回时是否直接关闭
	 */
	@Override
	protected View getCustomContentView() {
		webContainer = new RefreshWebView(getContext());

		isViewAlive = true;

		return webContainer;
	}

	@Override
	protected void setupViews() {

	}

	@Override
	protected int getLayoutRes() {
		return 0;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// This does not call super.initData, so the base lazy-load and loadData step never runs
		// here.
		Map<String, Object> argsMap = getArgumentsMap(
				"s_web_load_url", "s_web_body", "s_http_params", "b_refresh_enable", "b_web_close");
		// An absent b_web_close is handled the same as true, as in goBack, and shows the close icon.
		if (getArguments() == null || getArguments().getBoolean("b_web_close", true)) {
            setNavigationIconRes(R.drawable.ic_action_close);
		}
		webContainer.setRefreshEnable((Boolean) argsMap.get("b_refresh_enable"));
		webContainer.addKeyListener(this);
		// A URL is loaded when given; otherwise s_web_body is rendered as HTML.
		if (!hasEmptyValue(argsMap.get("s_web_load_url"))) {
			// An i_http_method of 1 posts s_http_params as UTF-8 bytes, or a null body when they
			// are empty. Any other value uses GET; e.g. URL x with params a=1&b=2 loads x?a=1&b=2.
			int method = (int) getArgumentsMap("i_http_method").get("i_http_method");
            switch (method) {
                case 1:
                    byte[] postData = null;
                    if (!hasEmptyValue(argsMap.get("s_http_params"))) {
                        postData = EncodingUtils.getBytes(ObjectConverter.toStr(argsMap.get("s_http_params")), "UTF-8");
                    }
                    webContainer.getWebView().postUrl(ObjectConverter.toStr(argsMap.get("s_web_load_url")), postData);
                    break;

                default:
                    StringBuilder url = new StringBuilder();
                    url.append(argsMap.get("s_web_load_url"));
                    if (!hasEmptyValue(argsMap.get("s_http_params"))) {
                        url.append("?");
                        url.append(argsMap.get("s_http_params"));
                    }
                    webContainer.loadUrl(url);
            }
		} else {
			webContainer.loadHtml(argsMap.get("s_web_body"));
		}
	}

	@Override
	public void onResponse(String json, int code, Object... tags) {

	}

	@Override
	public void goBack(final boolean back) {
		// A missing b_web_close counts as true and closes at once. Otherwise the web history is
		// stepped back on the main thread before falling back to closing.
		if (getArguments().getBoolean("b_web_close", true)) super.goBack(back);
		else {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					if (webContainer.getWebView().canGoBack()) webContainer.getWebView().goBack();
					else WebFragment.super.goBack(back);
				}
			});
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Handles only the key-down of back and consumes it, so each press moves back once; all
		// other keys pass through.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (webContainer.getWebView().canGoBack()) webContainer.getWebView().goBack();
			else goBack(true);
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The web view is paused after the base pause and resumed before the base resume.
		webContainer.pauseWebView();
	}

	@Override
	public void onResume() {
		webContainer.resumeWebView();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Cleared before the base teardown, so getRefreshWebView stops returning the container.
		isViewAlive = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (webContainer != null) {
			webContainer.destroyWebView();
			webContainer = null;
		}
		super.onDestroy();
	}

	public RefreshWebView getRefreshWebView() {
		return isViewAlive ? webContainer : null;
	}
}
