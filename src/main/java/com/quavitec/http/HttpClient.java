/*
 * Builds HTTP calls for one caller. Requests go to a shared Volley queue through RequestManager,
 * and file downloads run on an AsyncTask that streams a GET response to filePath. A client carries
 * a cancellation tag, a response callback and optional tags that come back with each response.
 * Download clients also carry a DownloadListener, a target path and arguments for the task.
 * Running downloads sit in a static map keyed by tag, so cancel can find them from anywhere, and
 * each task removes its own entry when it reports.
 */
package com.quavitec.http;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.quavitec.bzframeworkpublic.BaseApplication;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.IntentUtils;
import com.quavitec.bzframeworkpublic.ToastUtils;
import com.quavitec.bzframeworkpublic.log.Logger;
import com.quavitec.utils.MainThreadHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpClient {
    /**
     * Shared by every client: written by download and notifyResult, and read by cancel. A second
     * download under an equal tag replaces the entry, and the older task then leaves the map alone
     * because notifyResult checks identity.
     */
    private static final HashMap<Object, AsyncTask> runningTasks = new LinkedHashMap<Object, AsyncTask>();
    /**
     * Given to RequestManager so that cancelAll can drop this client's Volley requests; downloads
     * key the task map by the tag passed to download instead.
     */
    private final Object tag;
    private final ResponseCallback listener;
    /**
     * Passed unchanged to each HttpRequest and back to the callback; it is null until setTags is
     * called.
     */
    private Object[] tags;
    private DownloadListener downloadListener;
    private Object[] args;
    private String filePath;

    private HttpClient(Object tag, ResponseCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }
    private HttpClient(Object tag, ResponseCallback listener, DownloadListener downloadListener, String filePath, Object[] args) {
        this.tag = tag;
        this.listener = listener;
        this.downloadListener = downloadListener;
        this.args = args;
        this.filePath = filePath;
    }
    @NonNull
    public static HttpClient create(Object tag, ResponseCallback listener) {
        return new HttpClient(tag, listener);
    }
    public static HttpClient createDownload(Object tag, ResponseCallback listener, DownloadListener downloadListener, String filePath, Object... args) {
        return new HttpClient(tag, listener, downloadListener, filePath, args);
    }

    /**
     * Returns this so it can be chained before post or send; a later call replaces the array, and
     * requests already sent keep the array they were built with.
     */
    public HttpClient setTags(Object... tags) {
        this.tags = tags;
        return this;
    }
    public void post(String url, RequestParams params, int flag) {
        request(url, Request.Method.POST, params, flag);
    }
    public void request(String url, int method, RequestParams params, int flag) {
        send(url, method, params, null, flag);
    }
    /**
     * Builds the final URL, then queues an HttpRequest under this client's tag. POST and any
     * method not listed below keep url as given and carry params on the request object.
     */
    public void send(String url, int method, RequestParams params, Map<String, ImageCache.CacheEntry> files, int flag) {
        // these methods carry their parameters in the query string
        if (method == Request.Method.GET || method == Request.Method.DELETE || method == Request.Method.PUT) {
            StringBuilder requestUrl = new StringBuilder();
            requestUrl.append(url);
            if (params != null) {
                if (requestUrl.lastIndexOf("?") == -1) {
                    requestUrl.append('?');
                }
                else {
                    requestUrl.append('&');
                }
                for (Map.Entry<String, String> entry : params.toEncodedMap().entrySet()) {
                    requestUrl.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue())).append('&');
                }
                requestUrl.deleteCharAt(requestUrl.length() - 1);
            }
            url = requestUrl.toString();
        }
        HttpRequest httpRequest = new HttpRequest(method, url, listener, flag, params, files, tags);
        // Volley's DefaultRetryPolicy with a 50000 ms timeout, zero retries and backoff multiplier
        // 1, so a slow request fails once after 50 s.
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1));
        RequestManager.addRequest(httpRequest, tag);
        // Logged after queuing, with the final URL including the query string.
        logRequest(url, method, params, files, flag, tags);
    }
    private static void logRequest(String url, int method, RequestParams params, Map<String, ImageCache.CacheEntry> files, int flag, Object[] tags) {
        Logger.debug("Url:" + url + "  TYPE:" + method + "  Params:" + params + "  Files:" + files + "  Flag:" + flag + "  Tag:" + Arrays.toString(tags));
    }
    public static boolean isUrl(Object url) {
        if (!EmptyUtils.hasEmptyValue(url)) {
            final String urlStr = String.valueOf(url);
            return urlStr.startsWith("http://") || urlStr.startsWith("https://");
        }
        return false;
    }

    /*------------------------------------- 下载文件-------------------------------------*/

    public static interface DownloadListener {
        void onSuccess(String savePath, Object result);
        void onProgress(Object[] values);
        void onDownloadStart();
        void onFailure();
    }

    /**
     * The map entry is made before execute, so cancel can reach the task at once; the client's
     * args become the task's parameters.
     */
    public void download(String url, Object tag) {
        DownloadTask downloadTask = new DownloadTask(url, tag);
        runningTasks.put(tag, downloadTask);
        downloadTask.execute(args);
    }

    /**
     * Only cancels a task that has not already been cancelled. The map entry stays until the task
     * reports its failure.
     */
    public static void cancel(Object dtag) {
        AsyncTask downloadTask = runningTasks.get(dtag);
        if (downloadTask != null) {
            if (!downloadTask.isCancelled()) {
                downloadTask.cancel(true);
            }
        }
    }

    /**
     * An inner class, so it reads the client's downloadListener and filePath. doInBackground
     * yields true only when a 200 body was read without an IOException; a cancelled task reports
     * through onCancelled instead.
     */
    private class DownloadTask extends AsyncTask<Object, Object, Boolean> {
        private final String url;
        private final Object tag;

        DownloadTask(String url, Object tag) {
            this.url = url;
            this.tag = tag;
        }

        @Override
        protected Boolean doInBackground(Object[] params) { // 必须在worker线程中执行
            return runInBackground(params);
        }

        protected Boolean runInBackground(Object[] params) {
            // A non-http(s) URL with a listener ends in onFailure; with no listener, notifyResult
            // only clears the map entry.
            if (isUrl(url) && downloadListener != null) {
                // Storage permission is checked before any network access; without it the user
                // sees a toast and the listener gets onFailure.
                if (IntentUtils.hasPermission(BaseApplication.getInstance(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    // Reported on the main thread, before any progress.
                    MainThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onDownloadStart();
                        }
                    }, 0);
                    return downloadFile(url);
                }
                else {
                    ToastUtils.showShortToast("请开启内存卡权限!");
                    return false;
                }
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {  // 必须在主线程执行
            if (downloadListener != null) {
                downloadListener.onProgress(values);
            }
        }

        @Override
        protected final void onPostExecute(Boolean result) {    // 必须在主线程执行
            notifyResult(result);
        }

        @Override
        protected void onCancelled() {    // 取消后在主线程执行，按失败通知
            notifyResult(false);
        }

        /**
         * Called with a non-null result, so unboxing is safe. After notifying, calls cancel on the
         * finished task, which does not change the outcome. The finished task leaves the task map.
         */
        protected void notifyResult(Boolean result) {
            // The identity check keeps an older task, when it finishes, from removing a newer task
            // stored under an equal tag.
            if (runningTasks.get(tag) == this) {
                runningTasks.remove(tag);
            }
            if (downloadListener != null) {
                if (result) {
                    // onSuccess gets filePath, which may be null; the file is written only when it
                    // is not null.
                    downloadListener.onSuccess(filePath, true);
                }
                else {
                    downloadListener.onFailure();
                }
                HttpClient.cancel(tag);
            }
        }

        private boolean downloadFile(String url) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            boolean result = false;
            try {
                URL requestUrl = new URL(url);
                HttpURLConnection httpConnection = (HttpURLConnection) requestUrl.openConnection();
                // Only the connect timeout is 5 s; no read timeout is set here.
                httpConnection.setConnectTimeout(5000);
                httpConnection.setRequestMethod("GET");
                // Asks for an uncompressed body so that getContentLength matches the bytes read
                // and downLen against len gives real progress.
                httpConnection.setRequestProperty("Accept-Encoding", "identity");
                int responseCode = httpConnection.getResponseCode();
                Logger.debug("状态Code：" + responseCode);
                // Any other status leaves inputStream null, so nothing is read and the result
                // stays false.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = httpConnection.getInputStream();
                    // Without a filePath the body is still read and progress is published, but
                    // nothing is saved.
                    if (filePath != null) {
                        outputStream = new FileOutputStream(new File(filePath));
                    }
                }
                if (inputStream != null) {
                    byte[] buffer = new byte[65536];
                    long downLen = 0;
                    // This is -1 when the server sends no Content-Length, so a progress ratio only
                    // has meaning when len > 0.
                    long len = httpConnection.getContentLength();
                    int read;
                    // A cancelled download stops reading; the task then reports failure.
                    while (!isCancelled() && (read = inputStream.read(buffer)) != -1) {
                        downLen += read;
                        if (outputStream != null) {
                            outputStream.write(buffer, 0, read);
                        }
                        // The values reach onProgress as [buffer, bytes in this chunk, total so
                        // far, content length]. A 150000-byte body read in full 64 KiB chunks
                        // gives totals of 65536, 131072 and 150000.
                        publishProgress(buffer, read, downLen, len);
                    }
                    if (outputStream != null) {
                        outputStream.flush();
                    }
                    result = true;
                }
            } catch (IOException e) {e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failing close on one does not skip
                // the other; close errors do not change the result.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {e.printStackTrace();}
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {e.printStackTrace();}
                }
            }
            return result;
        }
    }
}
