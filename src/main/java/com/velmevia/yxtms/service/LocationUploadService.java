/*
 * Background service that, while a user is logged in, periodically uploads the device's last map
 * location to the server, together with the waybill ids shown on the map. Scheduling runs on one
 * Handler. When logged out, it checks again every minute through retryRunnable. When logged in, it
 * reads the interval from the delivering status and runs a self-reposting runnable, which waits
 * until that interval has passed since the last stored upload time. onDestroy clears the Handler's
 * queue to stop the loop.
 */
package com.velmevia.yxtms.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.home.MapFragment;
import com.velmevia.yxtms.util.DateUtils;
import com.velmevia.yxtms.util.UserStore;
import com.quavitec.bzframeworkpublic.log.Logger;
import com.android.volley.Request;
import com.quavitec.http.HttpClient;
import com.quavitec.http.RequestParams;
import com.quavitec.http.ResponseCallback;

import java.util.Date;

public class LocationUploadService extends Service implements ResponseCallback {

    private static final String TAG = "LocationUploadService";
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        this.context = this;
        scheduleLocationUpload();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.warn("xiaoming>>>onDestroy: service已关闭");
        // No upload or retry runs after the service is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.warn("xiaoming>>>onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created during service construction on the main thread, so it runs every scheduled step on
     * the main looper.
     */
    private Handler handler = new Handler();

    private void scheduleLocationUpload() {
        if (UserStore.isLoggedIn()) {
            try {
                // The interval is read once here; the repeating runnable below reuses it until
                // this method is called again.
                refreshInterval();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (UserStore.isLoggedIn()) {
                            long lastTime = UserStore.getLastUpdateTime();
                            Logger.debug("lastTime  " + lastTime + " 上次签到时间" + DateUtils.formatDate(new Date(lastTime),
                                    "HH:mm:ss"));
                            // Zero means no upload time has been stored yet, so the upload runs at
                            // once.
                            if (lastTime != 0) {
                                long time = System.currentTimeMillis();
                                long intervalTime = time - lastTime;
                                Logger.debug("上次签到时间>>" + DateUtils.formatDate(new Date(lastTime), "HH:mm:ss") + "\n目前时间>>"
                                        + DateUtils.formatDate(new Date(time), "HH:mm:ss") + " 时间差>>" + intervalTime + " " +
                                        "intervalTime>> " + intervalMillis / 1000);
                                // Example with 300000 ms: if the last upload was 120000 ms ago, it
                                // waits the remaining 180000 ms without uploading. If it was
                                // 310000 ms ago, it uploads now and waits a full interval.
                                if (intervalTime >= intervalMillis) {
                                    //time >= lastTime + intervalMillis
                                    Logger.debug(String.format("%s秒之后，再次签到", intervalMillis / 1000 + ""));
                                    // The next run is queued first, so the cycle continues whether
                                    // or not uploadLocation sends anything.
                                    handler.postDelayed(this, intervalMillis);
                                    uploadLocation();
                                } else {
                                    intervalTime = intervalMillis - intervalTime;
                                    Logger.debug(String.format("%s秒之后，再次签到", intervalTime / 1000 + ""));
                                    handler.postDelayed(this, intervalTime);//time + (lastTime + intervalMillis - time)
                                }
                            } else {
                                handler.postDelayed(this, intervalMillis);
                                uploadLocation();
                            }
                        } else {
                            // Logged out meanwhile: check again every minute, as at the start.
                            handler.postDelayed(retryRunnable, 60000);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handler.postDelayed(retryRunnable, 60000);
        }
    }

    /**
     * Re-enters scheduleLocationUpload, which reads both the login state and the interval again.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleLocationUpload();
        }
    };

    /**
     * Static, so the value is shared across service instances. It is in milliseconds: 300000 for
     * delivering status 1, 600000 otherwise.
     */
    private static int intervalMillis;
    private String latitude;
    private String longitude;

    private void refreshInterval() {
        intervalMillis = intervalFor(UserStore.getDeliveringStatus());
        Logger.debug("间隔时间 " + intervalMillis);
    }

    private void uploadLocation() {
        // Skips the upload when no location or waybill list is known yet; the timestamp moves on
        // only with an upload.
        if (MapFragment.lastLocation == null || MapFragment.markerIdsJson == null) {
            return;
        }
        // Stamped before sending, so even a failed request delays the next upload by a full
        // interval.
        UserStore.setLastUpdateTime(System.currentTimeMillis());
        latitude = String.valueOf(MapFragment.lastLocation.getLatitude());
        longitude = String.valueOf(MapFragment.lastLocation.getLongitude());
        int upLoadType = 1;
        Logger.debug("xiaoming>>>requestSignOn: 开始上传位置");
        CommonParams params = new CommonParams();
        // Kept even as "[]" (no waybills on the map), which the params would otherwise drop.
        params.setEnabled(true).put("waybill_ids", MapFragment.markerIdsJson);
        params.put("waybill_lat", latitude);
        params.put("waybill_lng", longitude);
        // Request id 1 is what onResponse matches to log success.
        HttpClient.create(this, this).request(ApiConfig.buildApiUrl("site/AppApi/waybillTrackGet"), Request.Method.GET, params,
                upLoadType);
    }

    @Override
    public void onResponse(String json, int requestId, RequestParams params, Object... tags) {
        if (requestId == 1) {
            Logger.debug("xiaoming>>>onResponse: 上传位置成功");
        }
    }

    private int intervalFor(int status) {
        int interval;
        // Any status other than 1, including 0 or unknown values, falls to the ten-minute default.
        switch (status) {
            case 1:
                interval = 300000;
                break;
            default:
                // 10分钟的毫秒数
                interval = 600000;
                break;
        }
        return interval;
    }
}
