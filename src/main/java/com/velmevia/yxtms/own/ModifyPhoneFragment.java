/*
 * Moves the account to a new phone number in two steps: request a verification code for the new
 * number, then submit that code with the number. loadData shows the current number (code 1).
 * Sending a code (code 2) stores the send time and starts a 60-second countdown, driven by run()
 * rescheduling itself every second, while the verify button stays disabled. The stored time lets a
 * reopened screen resume the remaining countdown. A successful rebind (code 3) clears the saved
 * account and password, logs out and closes every activity except LoginActivity.
 */
package com.velmevia.yxtms.own;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CodeHandlingFragment;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.loginAndRegister.LoginActivity;
import com.velmevia.yxtms.loginAndRegister.LoginFragment;
import com.quavitec.bzframeworkpublic.event.EventMessage;
import com.quavitec.utils.ActivityStack;
import com.quavitec.utils.DrawableUtils;
import com.quavitec.utils.JsonUtils;
import com.quavitec.utils.TextWatchers;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ModifyPhoneFragment extends CodeHandlingFragment implements View.OnClickListener, Runnable {
    /**
     * Seconds left in the countdown; run() shows it and decrements it once per tick.
     */
    private long countdownSeconds;

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_modify_phone;
    }

    /** Enables the verify button for an 11-digit phone outside the countdown. */
    private TextWatchers.ButtonEnabler verifyWatcher;

    @Override
    protected void setupViews() {
        setTitle("手机号换绑");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setClickListenerByIds(this, R.id.btn_register_new_phone, R.id.btn_verify);
        DrawableUtils.setBackgroundStates(findViewByIdCached(R.id.btn_register_new_phone),
                DrawableUtils.createRoundedDrawable(getThemeColor(R.color.color_31A0EE), 3), null, null,
                DrawableUtils.createRoundedDrawable(getThemeColor(R.color.color_bbbbbb), 3));
        DrawableUtils.setTextColorStates(findViewByIdCached(R.id.btn_verify),
                getThemeColor(R.color.color_31A0EE), 1, 1, getThemeColor(R.color.color_bbbbbb));
        DrawableUtils.setBackgroundStates(findViewByIdCached(R.id.btn_verify),
                DrawableUtils.createRoundedDrawable(0, 6, getThemeColor(R.color.color_31A0EE), 1), null, null,
                DrawableUtils.createRoundedDrawable(0, 6, getThemeColor(R.color.color_bbbbbb), 1));
        TextWatchers.watch(new TextView[]{findViewByIdCached(R.id.et_new_phone), findViewByIdCached(R.id.et_verify)},
                new int[]{11, 6}, findViewByIdCached(R.id.btn_register_new_phone));

        // Seconds since the last code was sent, taken from the time saved in response code 2. For
        // example, a code sent 45 s ago gives elapsed 45 and a 15-second countdown.
        long elapsed = (System.currentTimeMillis() -
                (Long) getStoredValues("ui_display", "l_verify_code_time_60").get("l_verify_code_time_60")) / 1000;
        if (elapsed < 60) {
            countdownSeconds = 60 - elapsed;
            startCountdown();
        } else {
            // Outside the countdown window, the verify button is driven by the phone field alone.
            verifyWatcher = TextWatchers.watch(new TextView[]{findViewByIdCached(R.id.et_new_phone)}, new int[]{11}, findViewByIdCached(R.id.btn_verify));
        }
    }

    @Override
    public void onResponse(String response, int code, Object... o) {
        switch (code) {
            case 1:
                setTextById(R.id.tv_original_phone ,JsonUtils.toMap(response).get("data"));
                break;
            case 2: //手机验证码发送成功
                logMessage("验证码已发送至您的手机");
                // The send time is persisted so the countdown carries over when the screen is left
                // and reopened.
                storeValues("ui_display",
                        new String[]{"l_verify_code_time_60"},
                        new Object[]{System.currentTimeMillis()});
                countdownSeconds = 60;
                startCountdown();
                break;
            case 3: //手机号换绑成功
                logMessage("手机换绑成功");
                // Clears both saved credentials, then logs out and returns to the login screen.
                storeValues("user_info",
                        new String[]{"s_account","s_pwd"},
                        new Object[]{"",""});
                logout();
                EventBus.getDefault().post(EventMessage.create(LoginFragment.class.getSimpleName(), 74041));
                ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verify: //获取手机验证码
                CommonParams params1 = new CommonParams(new String[]{"mobile"},getTextById(R.id.et_new_phone));
                sendRequestWithCode(ApiConfig.buildApiUrl("admin/User/getMobileChangeCode"), params1, 2);
                break;
            case R.id.btn_register_new_phone: //换绑手机号
                CommonParams params2 = new CommonParams(new String[]{"code", "mobile"},
                        getTextById(R.id.et_verify), getTextById(R.id.et_new_phone));
                sendRequestWithCode(ApiConfig.buildApiUrl("site/User/mobileChange"), params2, 3);
                break;
        }
    }

    @Override
    public void loadData() {
        CommonParams params1 = new CommonParams();
        // Fetches the current number, which response code 1 writes into tv_original_phone.
        sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/mobileOriginalBySite"), params1, 1);
    }

    protected void startCountdown() {
        // The phone field must not enable the button again before the countdown ends.
        ((TextView) findViewByIdCached(R.id.et_new_phone)).removeTextChangedListener(verifyWatcher);
        // The first tick fires after one second; the button is disabled at once.
        runDelayed(this, 1000);
        setEnabledById(R.id.btn_verify, false);
    }

    @Override
    public void run() {
        // Starting from 60, ticks show 60 down to 1, decrementing after each reschedule. The tick
        // that sees 0 stops the loop, restores the label and re-enables the button, about 61
        // seconds after the start.
        if (countdownSeconds <= 0) {
            removeDelayed(this);
            setTextById(R.id.btn_verify, "立即获取");
            ((TextView)findViewByIdCached(R.id.btn_verify)).setTextSize(13);
            setEnabledById(R.id.btn_verify, true);
            // A new watcher replaces the one removed in startCountdown, so an 11-character phone
            // again controls the button.
            verifyWatcher = TextWatchers.watch(new TextView[]{findViewByIdCached(R.id.et_new_phone)}, new int[]{11}, findViewByIdCached(R.id.btn_verify));
        } else {
            // The countdown label is drawn at size 11 and the idle label at 13.
            setTextById(R.id.btn_verify, String.format(Locale.SIMPLIFIED_CHINESE, "%d秒后重新获取验证码", countdownSeconds));
            ((TextView)findViewByIdCached(R.id.btn_verify)).setTextSize(11);
            runDelayed(this, 1000);
            countdownSeconds--;
        }
    }
    @Override
    public boolean shouldShowLoading(int code) {
        return true;
    }
}
