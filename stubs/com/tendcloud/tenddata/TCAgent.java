// Stand-in for the analytics service's agent: there is no analytics service here, so it records
// nothing beyond a debug log line.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public final class TCAgent {

    private static final String TAG = "TCAgent";

    private TCAgent() {
    }

    public static void init(Context context, String appId, String channelId) {
        Log.d(TAG, "init " + appId + " / " + channelId);
    }

    /**
     * Empty here, unlike the real agent, which reports uncaught exceptions when this is true.
     */
    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onPageStart(Context context, String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(Context context, String page) {
        Log.d(TAG, "page end " + page);
    }
}
