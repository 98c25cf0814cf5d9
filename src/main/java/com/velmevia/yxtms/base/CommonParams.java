/*
 * Request parameters that always carry client_id, a device id and an access token, put after any
 * pairs the caller supplies.
 */
package com.velmevia.yxtms.base;

import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.http.RequestParams;
import com.quavitec.utils.DeviceUtils;
import com.quavitec.utils.ObjectConverter;
import com.quavitec.utils.PreferenceUtils;

public class CommonParams extends RequestParams {
    public CommonParams(String[] keys, String... values) {
        super(keys, values);
        addCommonParams();
    }

    public CommonParams() {
        super();
        addCommonParams();
    }

    private void addCommonParams() {
        put("client_id", "1");
        put("device_open_id", DeviceUtils.getOpenId());
        // Sends the token "0" when the app_info preference s_user_token is empty, so requests made
        // before login still include the key.
        put("access_token", EmptyUtils.hasEmptyValue(PreferenceUtils.getPreferences("app_info", "s_user_token").get("s_user_token")) ? "0" : ObjectConverter.toStr(PreferenceUtils.getPreferences("app_info", "s_user_token").get("s_user_token")));
    }
}
