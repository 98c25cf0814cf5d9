/*
 * Sets up app-wide state once at startup. It loads the API base URL from manifest metadata and
 * caches LoginActivity in ClassHolder. In non-debuggable builds only, it starts TCAgent analytics
 * with uncaught-exception reporting. It sets the launcher icon as ImageLoader's default
 * placeholder and error image, and finally runs Initializer.
 */
package com.velmevia.yxtms;

import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.loginAndRegister.LoginActivity;
import com.tendcloud.tenddata.TCAgent;
import com.quavitec.bzframeworkimageloader.ImageLoader;
import com.quavitec.bzframeworkpublic.BaseApplication;
import com.quavitec.bzframeworkpublic.IntentUtils;
import com.quavitec.bzframeworkui.ClassHolder;
import com.quavitec.core.init.Initializer;

public final class Application extends BaseApplication {

    @Override
    protected void init() {
        // Must be set before any ApiConfig.buildApiUrl call, since that call formats this value
        // into every URL.
        ApiConfig.baseUrl = IntentUtils.getMetaData(this, "base_url");
        ClassHolder.setCachedClass(LoginActivity.class);

        // Debuggable builds skip the analytics setup entirely.
        if (!isDebuggable()) {
            TCAgent.init(this, IntentUtils.getMetaData(getInstance(), "TD_APP_ID"),
                    IntentUtils.getMetaData(getInstance(), "TD_CHANNEL_ID"));
            TCAgent.setReportUncaughtExceptions(true);
        }

        final ImageLoader.ImageOptions option = new ImageLoader.ImageOptions();
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_launcher, getTheme());
        option.setPlaceholder(drawable);
        option.setError(drawable);
        ImageLoader.getInstance().setOptions(option);

        Initializer.init();
    }

}
