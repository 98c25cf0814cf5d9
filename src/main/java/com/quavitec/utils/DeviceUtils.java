package com.quavitec.utils;

import java.util.UUID;

/**
 * A stable id of this installation, made once and kept in the "device" preferences.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getOpenId() {
        String openId = (String) PreferenceUtils.getPreferences("device", "s_open_id").get("s_open_id");
        // Relies on a missing key reading back as "" and not null. The first call then stores a
        // new 32-hex-digit id.
        if (openId.isEmpty()) {
            openId = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is stored before it is returned.
            PreferenceUtils.getEditor("device").putString("s_open_id", openId).commit();
        }
        return openId;
    }
}
