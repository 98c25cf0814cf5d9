/*
 * Runs the sign-up page: it gates the register and verification buttons on input lengths, sends
 * the register, code and login requests, and sorts the replies by the request code each was sent
 * with. Code 1 is registration and 10 is the login started from the success dialog; a reply under
 * code 0 is treated as the code having been sent. The verification button runs a 60-second
 * countdown: this object is itself the Runnable, reposting itself every second. The countdown
 * start time is stored in the "ui_display" preferences, so a page opened again within the minute
 * resumes the remaining seconds. A one-time highlight guide walks the user through the fields.
 */
package com.velmevia.yxtms.loginAndRegister;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CodeHandlingFragment;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.main.MainActivity;
import com.velmevia.yxtms.util.UserStore;
import com.quavitec.bzframeworkcomponent.dialog.ConfirmDialog;
import com.quavitec.utils.DrawableUtils;
import com.quavitec.utils.JsonUtils;
import com.quavitec.utils.ObjectConverter;
import com.quavitec.utils.PreferenceUtils;
import com.quavitec.utils.TextWatchers;

import java.util.Locale;
import java.util.Map;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.position.OnTopPosCallback;
import zhy.com.highlight.shape.RectLightShape;

/**
 * 注册
 * */
public class RegisterFragment extends CodeHandlingFragment implements View.OnClickListener, Runnable {

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle("注册");
        //设置注册按钮与验证码按钮背景颜色
        DrawableUtils.setBackgroundStates(findViewByIdCached(R.id.btn_register),
                DrawableUtils.createRoundedDrawable(getThemeColor(R.color.color_31A0EE), 3.0F),
                null,
                null,
                DrawableUtils.createRoundedDrawable(getThemeColor(R.color.color_bbbbbb), 3.0F));
        // The verify button gets state colours for both its text and a stroked background, unlike
        // the register button, which only gets a filled background; the first slot is blue and the
        // fourth grey, and the middle two are left empty.
        DrawableUtils.setTextColorStates((TextView) findViewByIdCached(R.id.btn_verify),
                getThemeColor(R.color.color_31A0EE),
                1,
                1,
                getThemeColor(R.color.color_bbbbbb));
        DrawableUtils.setBackgroundStates(findViewByIdCached(R.id.btn_verify),
                DrawableUtils.createRoundedDrawable(0, 6.0F, getThemeColor(R.color.color_31A0EE), 3),
                null,
                null,
                DrawableUtils.createRoundedDrawable(0, 6.0F, getThemeColor(R.color.color_bbbbbb), 3));
        // Both buttons go to onClick below, which tells them apart by view id.
        setClickListenerByIds(this, new int[]{R.id.btn_register, R.id.btn_verify});
        //检查输入状态，更新注册按钮状态
        TextWatchers.watch(new TextView[]{(TextView) findViewByIdCached(R.id.et_account),
                        (TextView) findViewByIdCached(R.id.et_verify),
                        (TextView) findViewByIdCached(R.id.et_pwd),
                        (TextView) findViewByIdCached(R.id.et_pwd_new)},
                new int[]{11, 6, 6, 6},
                findViewByIdCached(R.id.btn_register));
        // Seconds since the last code was sent, read from the time saved in onResponse; e.g. a
        // code sent 25 s ago gives timeDiff 25, so the countdown resumes at 35.
        long timeDiff = (System.currentTimeMillis() -
                (long) getStoredValues("ui_display", "l_verify_code_time_60").get("l_verify_code_time_60")) / 1000;
        if (timeDiff < 60) {
            countdownSeconds = 60 - timeDiff;
            startCountdown();
        } else {
            // Only when no countdown is running is the verify button tied to the account field
            // reaching 11 characters; run() sets up the same watch once a countdown ends.
            TextWatchers.watch(new TextView[]{(TextView) findViewByIdCached(R.id.et_account)}, new int[]{11}, findViewByIdCached(R.id.btn_verify));
        }
    }

    @Override
    protected void setupViews() {

    }

    /**
     * 响应请求
     */
    @Override
    public void onResponse(String rawResponse, int vCode, Object... args) {
        // vCode is the request code the request was sent with: 1 from the register button, 10 from
        // the dialog's login button.
        switch (vCode) {
            case 0:
                logMessage("验证码已发送至您的手机");
                // Persisting the send time lets initData resume the countdown if the page is
                // rebuilt within 60 seconds.
                storeValues("ui_display", new String[]{"l_verify_code_time_60"}, new Object[]{System.currentTimeMillis()});
                countdownSeconds = 60;
                // run() reposts itself, so any pending tick is removed first; otherwise two chains
                // would each decrement and the countdown would run twice as fast.
                removeDelayed(this);
                startCountdown();
                break;
            case 1:
                logMessage("注册成功");
                // Credentials are kept so that onActivityResult can prefill the login page and the
                // dialog can log in with them.
                storeValues("user_info", new String[]{"s_account", "s_pwd"}, new Object[]{getTextById(R.id.et_account), getTextById(R.id.et_pwd)});
                showDialogById(1);
                break;
            case 10:
                storeValues("user_info", new String[]{"s_account", "s_pwd"}, new Object[]{getTextById(R.id.et_account), getTextById(R.id.et_pwd)});
                // The "data" object of the login reply is handed to UserStore as the logged-in
                // user.
                UserStore.onLoginSuccess(this, (Map) JsonUtils.toMap(rawResponse).get("data"));
                break;
        }
    }
/**
     * 响应请求
     */
    @Override
    public void handleResponse(String rawResponse, int vCode, Object... args) {
        // Runs after the base handling; only the register request (code 1) gets extra handling
        // here.
        super.handleResponse(rawResponse, vCode, args);
        switch (vCode) {
            case 1:
                Map<String, Object> json = JsonUtils.toMap(rawResponse);
                if (!json.containsKey("code")) break;
                // A register reply whose numeric "code" is 129 sends the user straight to
                // MainActivity; replies without a "code" key are skipped by the line above.
                if (ObjectConverter.toInt(json.get("code")) == 129) {
                    openActivity(MainActivity.class, true);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                // Both password fields must match before anything is sent; the server still
                // receives both as password and password_again.
                if (!getTextById(R.id.et_pwd).equals(getTextById(R.id.et_pwd_new))) {
                    logMessage("两次密码不一致!");
                    return;
                }
                CommonParams d = new CommonParams();
                d.put("client_id", "1");
                d.put("mobile", getTextById(R.id.et_account));
                d.put("password", getTextById(R.id.et_pwd));
                d.put("password_again", getTextById(R.id.et_pwd_new));
                d.put("code", getTextById(R.id.et_verify));
                String url = ApiConfig.buildApiUrl("site/User/dataRegistered");
                // Sent with code 1 so the reply lands in the case 1 branches of onResponse and
                // handleResponse.
                sendRequestWithCode(url, d, 1);
                break;
            case R.id.btn_verify:
                // Sent without an explicit code; its reply is the one onResponse handles as case 0
                // and that starts the countdown.
                sendRequest(ApiConfig.buildApiUrl("admin/User/getRegisterCode"),
                        new CommonParams(new String[]{"mobile"}, new String[]{getTextById(R.id.et_account)}));
                break;
        }
    }
@Override
    protected Dialog buildDialog(int vDialogResId, Bundle savedInstanceState, Object rawBundle) {
        // Only dialog id 1, the post-registration prompt shown from onResponse, is built here;
        // other ids go to the base class.
        if (vDialogResId != 1) return super.buildDialog(vDialogResId, savedInstanceState, rawBundle);
        return new ConfirmDialog(getContext())
                .setMessageText("是否立即登录?")
                .setTitleText("注册成功")
                .setButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, Object rawBundle, int vDialogResId) {
                        if (v.getId() == R.id.btn_positive) {
                            // Logs in with the just-registered account and password; code 10
                            // routes the reply to the login branch of onResponse.
                            sendRequestWithCode(ApiConfig.buildApiUrl("site/User/loginActionByRider"),
                                    new CommonParams(new String[]{"type", "user_name", "user_password", "sys_mark"},
                                            new String[]{"1", getTextById(R.id.et_account), getTextById(R.id.et_pwd), "wuliusite"})
                                    , 10);
                        } else {
                            // Any other button leaves the page instead of logging in.
                            goBack(true);
                        }
                    }
                });
    }

    /**
     * Seconds still to show on the verify button; set to 60 after a send, or to the remainder in
     * initData, and lowered by run().
     */
    private long countdownSeconds;

    /**
     * The first tick comes one second later, and the button stays disabled until run() reaches
     * zero.
     */
    protected void startCountdown() {
        runDelayed(this, 1000);
        setEnabledById(R.id.btn_verify, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting countdown so it does not touch views after the fragment is
        // gone.
        removeDelayed(this);
    }

    @Override
    public void run() {
        // With 60 to start, the button reads 60 down to 1 over sixty ticks; the tick that finds 0
        // restores the button and stops reposting.
        if (countdownSeconds <= 0) {
            removeDelayed(this);
            setTextById(R.id.btn_verify, "立即获取");
            TextView view = (TextView) findViewByIdCached(R.id.btn_verify);
            view.setTextSize(13);
            setEnabledById(R.id.btn_verify, true);
            // Re-enabling alone is not enough: the account-length watch is attached again so the
            // button follows the account field as in initData.
            TextWatchers.watch(new TextView[]{(TextView) findViewByIdCached(R.id.et_account)}, new int[]{11}, findViewByIdCached(R.id.btn_verify));
            return;
        }
        // The smaller text size lets the longer countdown label fit; the reset branch goes back to
        // 13.
        setTextById(R.id.btn_verify, String.format(Locale.SIMPLIFIED_CHINESE, "%d秒后重新获取验证码", countdownSeconds));
        TextView view = (TextView) findViewByIdCached(R.id.btn_verify);
        view.setTextSize(11);
        // The next tick is posted before the decrement, so the value just shown is the one
        // lowered.
        runDelayed(this, 1000);
        --countdownSeconds;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_register;
    }
    @Override
    public boolean shouldShowLoading(int code) {
        // Every request on this page shows the loading indicator, whatever its code.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            setTextsByIds(new int[]{R.id.et_account,
                            R.id.et_verify,
                            R.id.et_pwd},
                    new Object[]{"",
                            "",
                            ""});
            // The cast requires the fragment's root view to sit directly inside a ViewPager; page
            // 0 is the login page that gets filled in below.
            ViewPager pager = (ViewPager) getRootView().getParent();
            pager.setCurrentItem(0);
            // Uses the credentials stored in onResponse after a successful registration or login.
            Map<String, Object> data1 = getStoredValues("user_info", "s_account", "s_pwd");
            setTextOfView(pager.getChildAt(0).findViewById(R.id.et_account), data1.get("s_account"));
            setTextOfView(pager.getChildAt(0).findViewById(R.id.et_pwd), data1.get("s_pwd"));
        }
    }
@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Called on each visible switch, but showGuideOnce stores its flag before showing, so
            // the guide appears at most once.
            showGuideOnce();
        }
    }

    // Outside a ViewPager nothing calls setUserVisibleHint, so the guide also starts when the
    // page first shows.
    @Override
    public void onResume() {
        super.onResume();
        showGuideOnce();
    }

    // 首次进入时显示操作引导
    private void showGuideOnce() {
        // The key comes from the class name, e.g. "i_RegisterFragment", so each page keeps its own
        // shown flag.
        String key = String.format("i_%s", getClass().getSimpleName());
        Map<String, Object> map = getStoredValues("ui_display", key);
        if ((int) map.get(key) == 0) {
            // The flag is saved before the guide is built, so the call from onResume and the call
            // from setUserVisibleHint cannot both show it.
            PreferenceUtils.savePreferences("ui_display", new String[]{key}, new Object[]{1});
            final HighLight guide = new HighLight(getContext());
            // Four steps in order: phone row (hint below), code field, password field and register
            // button (hints above); with auto-remove off, each click advances one step through
            // next().
            guide.anchor(getContentView()).autoRemove(false).enableNext()
                    .addHighLight(R.id.relative_phone, R.layout.lay_highlight_register_mobile, new OnBottomPosCallback(0), new RectLightShape())
                    .addHighLight(R.id.et_verify, R.layout.lay_highlight_register_verify, new OnTopPosCallback(0), new RectLightShape())
                    .addHighLight(R.id.et_pwd, R.layout.lay_highlight_register_pwd, new OnTopPosCallback(0), new RectLightShape())
                    .addHighLight(R.id.btn_register, R.layout.lay_highlight_register_auth, new OnTopPosCallback(0), new RectLightShape())
                    .setClickCallback(new HighLightInterface.OnClickCallback() {
                        @Override
                        public void onClick() {
                            guide.next();
                        }
                    })
                    .show();
        }
    }
}
