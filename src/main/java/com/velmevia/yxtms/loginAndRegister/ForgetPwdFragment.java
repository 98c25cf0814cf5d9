/*
 * Runs the password-reset screen: it sends the phone number to get an SMS code, then submits code,
 * phone and new password, and on success pops itself off the back stack. The verify button is
 * locked by a one-second countdown that run() drives through runDelayed. The time of the last code
 * request is saved under "ui_display", so reopening the screen resumes the remaining wait instead
 * of starting fresh. The "i_forget_type" argument chooses the title, and only type 0 issues any
 * request.
 */
package com.velmevia.yxtms.loginAndRegister;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CodeHandlingFragment;
import com.velmevia.yxtms.base.CommonParams;
import com.quavitec.utils.DrawableUtils;
import com.quavitec.utils.JsonMapUtils;
import com.quavitec.utils.ObjectConverter;
import com.quavitec.utils.TextWatchers;

import java.util.Locale;

public class ForgetPwdFragment extends CodeHandlingFragment implements View.OnClickListener, Runnable {

	/**
	 * Seconds left before the verify button is re-enabled; set to 60 after a code is sent, or to
	 * the remainder when the screen resumes a wait.
	 */
	private long countdownSeconds;
	/**
	 * Filled only from result.sms_code of a request-code-2 response.
	 */
	private String verifyCode;

	@Override
	protected int getLayoutRes() {
		return R.layout.lay_forget_pwd;
	}

	@Override
	protected void setupViews() {
		if ((int) getArgumentsMap("i_forget_type").get("i_forget_type") == 0) {
			setTitle("找回密码");
		} else {
			setTitle("找回支付密码");
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		setClickListenerByIds(this, new int[]{R.id.btn, R.id.btn_verify});
		DrawableUtils.setBackgroundStates(findViewByIdCached(R.id.btn),
				DrawableUtils.createRoundedDrawable(getThemeColor(R.color.color_0099CC), 45.0F),
				null, null,
				DrawableUtils.createRoundedDrawable(getThemeColor(R.color.color_bbbbbb), 45.0F));
		DrawableUtils.setTextColorStates((TextView) findViewByIdCached(R.id.btn_verify),
				getThemeColor(R.color.color_0099CC), 1, 1, getThemeColor(R.color.color_bbbbbb));
		DrawableUtils.setBackgroundStates(findViewByIdCached(R.id.btn_verify),
				DrawableUtils.createRoundedDrawable(0, 6.0F, getThemeColor(R.color.color_0099CC), 1),
				null, null,
				DrawableUtils.createRoundedDrawable(0, 6.0F, getThemeColor(R.color.color_bbbbbb), 1));
		TextWatchers.watch(new TextView[]{
						(TextView) findViewByIdCached(R.id.et_account),
						(TextView) findViewByIdCached(R.id.et_verify),
						(TextView) findViewByIdCached(R.id.et_pwd)},
				new int[]{11, 6, 6}, findViewByIdCached(R.id.btn));
		// Seconds since the last saved request time; e.g. a code sent 20,000 ms ago gives 20, so
		// the countdown resumes at 40.
		long lastCodeGetSeconds = (System.currentTimeMillis() - (long)
				getStoredValues("ui_display", "l_verify_code_time_60")
						.get("l_verify_code_time_60")) / 1000;
		if (lastCodeGetSeconds < 60) {
			countdownSeconds = 60 - lastCodeGetSeconds;
			startCountdown();
		} else {
			// With no wait pending, the verify button is bound to the account field alone, using
			// 11 as its number.
			TextWatchers.watch(new TextView[]{(TextView) findViewByIdCached(R.id.et_account)},
					new int[]{11}, findViewByIdCached(R.id.btn_verify));
		}
	}

	@Override
	public void onResponse(String response, int requestCode, Object... yourArgs) {
		switch (requestCode) {
			case 1:
				logMessage("验证码已发送至您的手机");
				// Saving the send time lets initData resume the countdown if the screen is rebuilt
				// within 60 seconds.
				storeValues("ui_display", new String[]{"l_verify_code_time_60"}, new Object[]{System.currentTimeMillis()});
				countdownSeconds = 60;
				startCountdown();
				break;
			case 2:
				verifyCode = ObjectConverter.toStr(JsonMapUtils.toMap(JsonMapUtils.toMap(response).get("result")).get("sms_code"));
				logMessage("验证码已发送至您的手机");
				storeValues("ui_display", new String[]{"l_verify_code_time_60"}, new Object[]{System.currentTimeMillis()});
				countdownSeconds = 60;
				startCountdown();
				break;
			case 3:
				logMessage("密码修改成功");
				popBackStackInclusive();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_verify:
				if ((int) getArgumentsMap("i_forget_type").get("i_forget_type") == 0) {   //说明是用户找回密码
					sendRequestWithCode(ApiConfig.buildApiUrl("admin/User/getPwdFindCode"),
							new CommonParams(new String[]{"mobile"},
									new String[]{getTextById(R.id.et_account)}),
							1);
				}
				break;
			case R.id.btn:
				if ((int) getArgumentsMap("i_forget_type").get("i_forget_type") == 0) {
					sendRequestWithCode(ApiConfig.buildApiUrl("admin/User/pwdFind"),
							new CommonParams(new String[]{"code", "mobile", "password"},
									new String[]{getTextById(R.id.et_verify), getTextById(R.id.et_account), getTextById(R.id.et_pwd)}),
							3);
				}
				break;
		}
	}

	@Override
	protected boolean onBackKeyIntercept() {
		popBackStackInclusive();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pending callback so run() cannot touch this fragment's views after it is
		// destroyed.
		removeDelayed(this);
	}

	protected void startCountdown() {
		// The first label update comes one second after the button is disabled, not immediately.
		runDelayed(this, 1000);
		setEnabledById(R.id.btn_verify, false);
	}

	@Override
	public void run() {
		// Starting at 60, the ticks show 60 down to 1, and the tick after that finds 0 and
		// restores the button, about 61 seconds in all.
		if (countdownSeconds <= 0) {
			removeDelayed(this);
			setTextById(R.id.btn_verify, "立即获取");
			((TextView) findViewByIdCached(R.id.btn_verify)).setTextSize(13);
			setEnabledById(R.id.btn_verify, true);
            TextWatchers.watch(new TextView[]{(TextView) findViewByIdCached(R.id.et_account)},
                    new int[]{11}, findViewByIdCached(R.id.btn_verify));
		} else {
			setTextById(R.id.btn_verify, String.format(Locale.SIMPLIFIED_CHINESE, "%d秒后重新获取验证码", countdownSeconds));
			((TextView) findViewByIdCached(R.id.btn_verify)).setTextSize(11);
			runDelayed(this, 1000);
			countdownSeconds--;
		}
	}

}
