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
     * Seconds left before another code can be requested.
     */
    private long countdownSeconds;

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_modify_phone;
    }

    @Override
    protected void setupViews() {
        setTitle("手机号换绑");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setOnClickListeners(this, R.id.btn_register_new_phone, R.id.btn_verify);
        DrawableUtils.setBackgroundStates(findView(R.id.btn_register_new_phone),
                DrawableUtils.createRoundedDrawable(getResColor(R.color.color_31A0EE), 3), null, null,
                DrawableUtils.createRoundedDrawable(getResColor(R.color.color_bbbbbb), 3));
        DrawableUtils.setTextColorStates(findView(R.id.btn_verify),
                getResColor(R.color.color_31A0EE), 1, 1, getResColor(R.color.color_bbbbbb));
        DrawableUtils.setBackgroundStates(findView(R.id.btn_verify),
                DrawableUtils.createStateListDrawable(0, 6, getResColor(R.color.color_31A0EE), 1), null, null,
                DrawableUtils.createStateListDrawable(0, 6, getResColor(R.color.color_bbbbbb), 1));
        TextWatchers.watch(new TextView[]{findView(R.id.et_new_phone), findView(R.id.et_verify)},
                new int[]{11, 6}, findView(R.id.btn_register_new_phone));

        // The send time is stored so the 60-second lockout survives leaving and reopening the
        // screen. Example: sent 25 s ago gives elapsed 25 and a 35 s countdown. The unboxing cast
        // throws if no time was ever stored.
        long elapsed = (System.currentTimeMillis() -
                (Long) readPreferences("ui_display", new String[]{"l_verify_code_time_60"}).get("l_verify_code_time_60")) / 1000;
        if (elapsed < 60) {
            countdownSeconds = 60 - elapsed;
            startCountdown();
        } else {
            // Outside the lockout, the verify button is enabled by an 11-character phone number.
            TextWatchers.watch(new TextView[]{findView(R.id.et_new_phone)}, new int[]{11}, findView(R.id.btn_verify));
        }
    }

    @Override
    public void onResponse(String response, int code, Object... o) {
        switch (code) {
            case 1:
                setText(R.id.tv_original_phone ,JsonUtils.toMap(response).get("data"));
                break;
            case 2: //手机验证码发送成功
                showToast("验证码已发送至您的手机");
                // Stored before the countdown starts so a reopened screen resumes the same
                // lockout.
                writePreferences("ui_display",
                        new String[]{"l_verify_code_time_60"},
                        new Object[]{System.currentTimeMillis()});
                countdownSeconds = 60;
                startCountdown();
                break;
            case 3: //手机号换绑成功
                showToast("手机换绑成功");
                // Clears the saved account and password so the next login cannot reuse the old
                // number.
                writePreferences("user_info",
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
                CommonParams params1 = new CommonParams(new String[]{"mobile"},getInputText(R.id.et_new_phone));
                request(ApiConfig.buildApiUrl("admin/User/getMobileChangeCode"), params1, 2);
                break;
            case R.id.btn_register_new_phone: //换绑手机号
                CommonParams params2 = new CommonParams(new String[]{"code", "mobile"},
                        getInputText(R.id.et_verify), getInputText(R.id.et_new_phone));
                request(ApiConfig.buildApiUrl("site/User/mobileChange"), params2, 3);
                break;
        }
    }

    @Override
    public void loadData() {
        CommonParams params1 = new CommonParams();
        request(ApiConfig.buildApiUrl("site/AppApi/mobileOriginalBySite"), params1, 1);
    }

    /**
     * The first tick runs after one second, so the button is disabled immediately and then shows
     * the remaining time.
     */
    protected void startCountdown() {
        postDelayed(this, 1000);
        setEnabled(R.id.btn_verify, false);
    }

    @Override
    public void run() {
        // At zero the button is restored and its enablement is tied to the phone field again.
        if (countdownSeconds <= 0) {
            removeCallbacks(this);
            setText(R.id.btn_verify, "立即获取");
            ((TextView)findView(R.id.btn_verify)).setTextSize(13);
            setEnabled(R.id.btn_verify, true);
            TextWatchers.watch(new TextView[]{findView(R.id.et_new_phone)}, new int[]{11}, findView(R.id.btn_verify));
        } else {
            setText(R.id.btn_verify, String.format(Locale.SIMPLIFIED_CHINESE, "%d秒后重新获取验证码", countdownSeconds));
            ((TextView)findView(R.id.btn_verify)).setTextSize(11);
            // Shows the current value and then decrements, so a countdown from 60 shows 60 down to
            // 1 before re-enabling.
            postDelayed(this, 1000);
            countdownSeconds--;
        }
    }
    @Override
    public boolean noDialogException(int code) {
        return true;
    }
}
