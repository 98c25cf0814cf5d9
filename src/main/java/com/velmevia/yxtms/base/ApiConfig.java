/*
 * Builds endpoint URLs as baseUrl + "/index.php/" + api; a null baseUrl is formatted as "null".
 */
package com.velmevia.yxtms.base;

public final class ApiConfig {

    public static String baseUrl;

    public static String buildApiUrl(String api) {
        return String.format("%s/index.php/%s", baseUrl, api);
    }

}
