/*
 * Adapts one HttpClient call to Volley. Response bytes are decoded to a String in the response
 * charset, and both success and error go to the same ResponseCallback with the request's flag,
 * params and tags. A session cookie from any response's Set-Cookie header is held in a static
 * field and added as a Cookie header to each later request, along with any headers stored in the
 * params. Params and file entries are exposed through RequestDataProvider.
 */
package com.quavitec.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.log.Logger;
import com.quavitec.utils.BitmapCompressor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class HttpRequest extends Request implements RequestDataProvider {
    /**
     * One value for the whole process, shared by all requests and hosts; each new Set-Cookie
     * replaces it.
     */
    private static String cookie;

    private final ResponseCallback callback;
    private final int flags; // 请求时的标识
    private final Map<String, ImageCache.CacheEntry> fileEntries;
    private final RequestParams params;
    private final Object[] tags;

    @Override
    protected void deliverResponse(Object response) {
        notifySuccess((String) response);
    }

    public HttpRequest(int method, String url, ResponseCallback callback, int flags, RequestParams params
            , Map<String, ImageCache.CacheEntry> fileEntries, Object... tags) {
        // No Volley error listener is given; deliverError is overridden so that errors reach the
        // callback.
        super(method, url, null);
        this.fileEntries = fileEntries;
        this.params = params;
        this.callback = callback;
        this.flags = flags;
        // get() runs while the varargs array is still held by the parameter, so the field keeps
        // that same array.
        this.tags = new WeakReference<Object[]>(tags).get();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        final Map<String, String> headers = response.headers;
        final String cks = headers.get("Set-Cookie");
        if (!EmptyUtils.hasEmptyValue(cks)) {
            //JSESSIONID=e9aae9d0-3ec9-4227-bd5b-1daa087f6039; Path=/xxx; HttpOnly
            int end = cks.indexOf(";");
            // Keeps the name=value pair before the first ';', so the example above is stored as
            // just its JSESSIONID pair; a header with no ';' is stored whole.
            cookie = end == -1 ? cks : cks.substring(0, end);
        }
        // Charset comes from Content-Type. An unknown charset name makes the reader constructor
        // throw UnsupportedEncodingException, an IOException, which ends as a ParseError.
        String parsed = HttpHeaderParser.parseCharset(headers);
        ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
        StringBuilder content = new StringBuilder();
        // Same 1 MiB chunked decode as RequestManager.decodeBody; the reader keeps a character
        // split across chunks whole.
        char[] buffer = new char[1048576];
        int count;
        try {
            InputStreamReader reader = new InputStreamReader(bais, parsed);
            while ((count = reader.read(buffer)) != -1) {
                content.append(buffer, 0, count);
            }
            return Response.success(content.toString(), HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } finally {
            BitmapCompressor.close(bais);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Volley's default is an immutable empty map, so it is swapped for a HashMap before
        // anything is put.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        if (!EmptyUtils.hasEmptyValue(cookie)) {
            headers.put("Cookie", cookie);
        }
        if (!EmptyUtils.isEmptyMap(getParams()) && !EmptyUtils.isEmptyMap(getParams().getHeaderParams())) {
            // Added after the Cookie entry, so a Cookie key in the header params overrides the
            // stored session cookie.
            headers.putAll(getParams().getHeaderParams());
        }
        return headers;
    }

    protected void notifySuccess(String response) {
        Logger.debug(callback.getClass().getSimpleName() + "\tSuccess-Url:" + getOriginUrl() + "\tFlag:" + flags + "\tTag:" + Arrays.toString(tags) + "\r\n" + "Data:" + response);
        callback.onResponse(response, flags, params, tags);
    }

    @Override
    public void deliverError(VolleyError error) {
        Logger.debug(callback.getClass().getSimpleName() + "\tError-Url:" + getOriginUrl() + "\tFlag:" + flags + "\tTag:" + Arrays.toString(tags) + "\r\n" + "ErrorInfo:" + error
                + "\tData:" + RequestManager.decodeBody(error.networkResponse) + "\tTimeMs:" + error.getNetworkTimeMs() + "\tCause:" + error.getCause());
        // On error the callback gets the decoded error body, or an empty string when there was no
        // network response, with the same flag as on success.
        callback.onResponse(RequestManager.decodeBody(error.networkResponse), flags, params, tags);
    }

    @Override
    public String getBodyContentType() {
        return null;
    }

    @Override
    public RequestParams getParams() {
        // Request is extended as a raw type, so this can return RequestParams in place of Volley's
        // string map; it also fulfils RequestDataProvider.
        return params;
    }

    @Override
    public Map<String, ImageCache.CacheEntry> getFileEntries() {
        return fileEntries;
    }
}
