/*
 * Shows the splash layout for two seconds and then routes by login state: logged-in users go to
 * MainActivity, after the push alias is set to the stored user id when one exists, and others go
 * to LoginActivity. A reply with code "200" and a non-empty ad_image cancels that timer and shows
 * the ad view instead. From then on the ad view's event decides when to move on.
 */
package com.velmevia.yxtms.main;

import android.os.Bundle;
import android.view.View;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.RequestCodes;
import com.velmevia.yxtms.loginAndRegister.LoginActivity;
import com.velmevia.yxtms.weight.AdvertisementView;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.log.Logger;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.push.alias.AliasManager;
import com.quavitec.utils.JsonUtils;
import com.quavitec.utils.ObjectConverter;
import com.quavitec.utils.PreferenceUtils;

import java.util.Map;

public class SplashActivity extends BaseRequestFragment implements AdvertisementView.OnAdvertisementChangeListener, Runnable {
    private AdvertisementView adView;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Fallback timer; run() moves on after two seconds unless an ad reply cancels it first.
        runDelayed(this, 2000);
    }

    @Override
    public void onResponse(String rawResponse, int vCode, Object... args) {
        Map<String,Object> res = JsonUtils.toMap(rawResponse);
        // The code is compared in its string form against "200"; replies without a "code" key are
        // ignored.
        if (res.containsKey("code") && res.get("code").toString().equals("200")){
            Map<String,Object> data = (Map<String, Object>) res.get("data");
            Object o = data.get("ad_image");
            if (!EmptyUtils.hasEmptyValue(o)){
                // Cancelling the timer keeps the ad on screen until the ad view reports an event.
                removeDelayed(this);
                adView.setVisibility(View.VISIBLE);
                adView.setImageResource(ObjectConverter.toStr(o));
            }
            // The whole data map is kept on the ad view as its tag, even when no image is shown.
            adView.setTag(data);
        }
    }

    private void proceed(boolean fromSplash) {
        openNextScreen();
    }
    private void openNextScreen() {
        if (RequestCodes.isLoggedIn()) {
            // The push alias is set only when a user id was stored under "app_info".
            String userId = (String) PreferenceUtils.getPreferences("app_info", "s_user_id").get("s_user_id");
            if (!EmptyUtils.hasEmptyValue(userId)) {
                Logger.error("别名已设置" + userId);
                AliasManager.setAlias(0, userId);
            }
            openActivity(MainActivity.class, true);
        } else {
            openActivity(LoginActivity.class, true);
        }
    }

    @Override
    public void onAdvertisementEvent(boolean clickedAd, AdvertisementView v) {
        // Both a click on the ad and its other events lead to the same next screen.
        proceed(clickedAd);
    }

    @Override
    public void run() {
        proceed(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps the timer from opening a screen after this one is
        // destroyed.
        removeDelayed(this);
    }



    @Override
    public void setupViews() {

    }

    @Override
    protected boolean isFlexibleEnabled() {
        return false;
    }

    @Override
    protected boolean canShowFlexibleBar() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_welcome;
    }
}
