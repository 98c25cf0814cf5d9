/*
 * Volley HTTP stack that sends requests implementing RequestDataProvider through Apache HttpClient
 * as multipart bodies, and passes every other request to HurlStack unchanged. executeMultipart
 * builds an Apache request for the Volley method, copies headers, sets timeouts and runs it on a
 * new client. For POST, PUT and PATCH, the body is built from the provider's text parameters and
 * file entries. Image entries may be reloaded, scaled and recompressed to fit a kilobyte limit
 * before being attached as byte parts, while other files are attached from disk.
 */
package com.quavitec.http;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.quavitec.bzframeworkimageloader.ImageUtil;
import com.quavitec.bzframeworkimageloader.ImageLoader.ImageSource;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.http.ImageCache.CacheEntry;
import com.quavitec.utils.BitmapCompressor;
import com.quavitec.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * http multi-part的http stack
 */
class MultipartHurlStack extends HurlStack {

    /**
     * The choice depends only on type: a RequestDataProvider takes the Apache path even for GET or
     * DELETE, which carry no body.
     */
    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        boolean isMultipart = request instanceof RequestDataProvider;
        if (!isMultipart) return super.performRequest(request, additionalHeaders);

        return executeMultipart(request, additionalHeaders);
    }


    /**
     * setHeader replaces any earlier value with the same name, so later calls win.
     */
    private static void applyHeaders(HttpUriRequest request, Map<String, String> extraHeaders) {
        for (String name : extraHeaders.keySet()) {
            request.setHeader(name, extraHeaders.get(name));
        }
    }

    /**
     * 用 Apache HttpClient 执行 multipart 请求
     */
    public HttpResponse executeMultipart(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        HttpUriRequest httpRequest = createHttpRequest(request, additionalHeaders);
        //header：附加头与请求自身的头
        applyHeaders(httpRequest, additionalHeaders);
        // Applied second, so a request's own header overrides an additional header with the same
        // name.
        applyHeaders(httpRequest, request.getHeaders());
        //手动设置超时时间
        final HttpParams httpParams = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
        // The connect timeout is fixed at 5000 ms, while the read timeout follows the request. A
        // request timeout of 2500 ms gives a 5-second connect limit and a 2.5-second socket limit.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        // A new DefaultHttpClient is built on every call, so requests share no connection pool.
        final HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient.execute(httpRequest);
    }

    private HttpUriRequest createHttpRequest(Request<?> request, Map<String, String> additionalHeaders) throws AuthFailureError {
        String url = request.getUrl();
        // Any URL that contains "https" anywhere causes SslTrustHelper.install to run before the
        // request object is built.
        if (url.contains("https")) {
            SslTrustHelper.install();
        }
        int method = request.getMethod();
        switch (method) {
            case Request.Method.GET:
                return new HttpGet(url);
            case Request.Method.DELETE:
                return new HttpDelete(url);
            case Request.Method.POST: {
                HttpPost postRequest = new HttpPost(url);
                String contentType = request.getBodyContentType();
                if (contentType != null) {
                    // The header is set before the body; attachMultipartBody adds nothing for a
                    // request that is not a RequestDataProvider.
                    postRequest.addHeader("Content-Type", request.getBodyContentType());
                }
                //multipart
                attachMultipartBody(postRequest, request);
                return postRequest;
            }
            case Request.Method.PUT: {
                HttpPut putRequest = new HttpPut(url);

                String bodyType = request.getBodyContentType();
                if (bodyType != null) {
                    putRequest.addHeader("Content-Type", request.getBodyContentType());
                }
                //multipart
                attachMultipartBody(putRequest, request);
                return putRequest;
            }
            // HEAD, OPTIONS and TRACE leave the switch and end in the IllegalStateException below.
            case Request.Method.HEAD:
                break;
            case Request.Method.OPTIONS:
                break;
            case Request.Method.TRACE:
                break;
            case Request.Method.PATCH: {
                HttpPatch patchRequest = new HttpPatch(url);
                String contentType = request.getBodyContentType();
                if (contentType != null) {
                    patchRequest.addHeader("Content-Type", contentType);
                }
                //multipart
                attachMultipartBody(patchRequest, request);
                return patchRequest;
            }
            case Request.Method.DEPRECATED_GET_OR_POST:
                // For the legacy combined method, a non-null body means a POST with the raw bytes
                // and no multipart parts, and a null body means a plain GET.
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    HttpPost postRequest = new HttpPost(url);
                    if (request.getBodyContentType() != null) {
                        postRequest.addHeader("Content-Type", request.getBodyContentType());
                    }
                    ByteArrayEntity entity = new ByteArrayEntity(postBody);
                    postRequest.setEntity(entity);
                    return postRequest;
                } else {
                    return new HttpGet(url);
                }
        }

        throw new IllegalStateException("Unknown request method.");
    }

    /**
     * 将文本内容和文件写入请求体
     */
    private void attachMultipartBody(HttpEntityEnclosingRequestBase entity, Request<?> request) {
        // The type is checked again because the public executeMultipart can pass any request into
        // createHttpRequest.
        boolean isMultipart = request instanceof RequestDataProvider;
        if (!isMultipart) return;
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        RequestDataProvider dataProvider = (RequestDataProvider) request;
        // Every text part is sent as text/plain in UTF-8.
        ContentType ct = ContentType.create("text/plain", "UTF-8");
        addTextParts(builder, ct, dataProvider.getParams());
        // Text parts are added before file parts, so they come first in the body.
        addFileParts(builder, dataProvider.getFileEntries());
        entity.setEntity(builder.build());
    }

    /*==================================================*/

    /**
     * 将文本参数加入到 builder
     */
    static void addTextParts(MultipartEntityBuilder builder, ContentType contentType, RequestParams textParams) {
        // If EmptyUtils reports either the parameters or their encoded map as empty, no part is
        // added.
        if (EmptyUtils.isEmptyMap(textParams)) return;
        Map<String, String> textMap = textParams.toEncodedMap();
        if (EmptyUtils.isEmptyMap(textMap)) return;
        //Entity
        for (Entry<String, String> entry : textMap.entrySet()) {
            // Each entry becomes its own part under its key, with the value exactly as
            // toEncodedMap returned it.
            StringBody contentBody = new StringBody(entry.getValue(), contentType);
            builder.addPart(entry.getKey(), contentBody);
        }
    }

    static void addFileParts(MultipartEntityBuilder builder, Map<String, CacheEntry> fileEntryMap) {
        if (fileEntryMap == null) return;
        for (Entry<String, CacheEntry> entry : fileEntryMap.entrySet()) {
            String key = entry.getKey();
            CacheEntry fileEntry = entry.getValue();
            Bitmap fileBitmap = fileEntry.getBitmap();
            String filePath = fileEntry.getPath();
            // Limit in kilobytes, passed on to compressBitmap.
            long lenLimit = fileEntry.getSizeKb();
            // The flags choose how a stored image is reloaded: 1 loads a thumbnail, 3 loads at the
            // entry's width and height, and any other value loads the full bitmap.
            int action = fileEntry.getFlags();
            // Non-image entries skip all reloading and compression and go to the plain file branch
            // at the end.
            boolean isImage = FileUtils.isImage(filePath);
            if (isImage) {
                // An image entry with neither a path nor a bitmap is dropped without a part.
                if (filePath == null && fileBitmap == null) continue;
                File file = null;
                String fileName;
                if (filePath == null) {
                    // Without a path, the part is named with the current time in milliseconds,
                    // written as digits.
                    fileName = String.valueOf(System.currentTimeMillis());
                } else {
                    file = new File(filePath);
                    fileName = file.getName();
                }
                //有 bitmap 时优先使用 bitmap
                if (fileBitmap != null) {
                    // An in-memory bitmap wins even when a path is present; the path then only
                    // supplies the file name.
                    byte[] zipData = compressBitmap(fileBitmap, lenLimit);
                    //part
                    ContentBody fileBody = new ByteArrayBody(zipData, fileName);
                    builder.addPart(key, fileBody);
                } else {
                    //-1 表示不限大小，直接上传原文件
                    if (lenLimit == -1L) {
                        // If the file is missing, no part is added and no error is raised.
                        if (file.exists()) {
                            FileBody fileBody = new FileBody(file);
                            builder.addPart(key, fileBody);
                        }
                    } else {
                        if (action == 1) {
                            byte[] thumbBytes = readFileBytes(file, lenLimit, 1);
                            // A null or empty result, from a missing file or a bitmap that failed
                            // to load, adds no part; the same holds in the two branches below.
                            if (thumbBytes != null && thumbBytes.length > 0) {
                                ByteArrayBody fileBody = new ByteArrayBody(thumbBytes, fileName);
                                builder.addPart(key, fileBody);
                            }
                        } else if (action == 3) {
                            byte[] scaleBytes = readScaledFileBytes(file, lenLimit, fileEntry.getWidth(), fileEntry.getHeight());
                            if (scaleBytes != null && scaleBytes.length > 0) {
                                ByteArrayBody fileBody = new ByteArrayBody(scaleBytes, fileName);
                                builder.addPart(key, fileBody);
                            }
                        } else {
                            byte[] normalBytes = readFileBytes(file, lenLimit, 2);
                            if (normalBytes != null && normalBytes.length > 0) {
                                ByteArrayBody fileBody = new ByteArrayBody(normalBytes, fileName);
                                builder.addPart(key, fileBody);
                            }
                        }
                    }
                }
            } else {
                //普通文件
                FileBody fileBody = new FileBody(new File(filePath));
                builder.addPart(key, fileBody);
            }
        }
    }

    /**
     * loadAct 1 loads a thumbnail and any other value loads the full image, both from storage,
     * before compressing under lenLimit. Returns null for a null or missing file.
     */
    static byte[] readFileBytes(File bitFile, long lenLimit, int loadAct) {
        if (bitFile == null || !bitFile.exists()) return null;
        Bitmap useBit;
        if (loadAct == 1) {
            useBit = ImageUtil.loadThumbnail(bitFile.getAbsolutePath(), ImageSource.STORAGE);
        } else {
            useBit = ImageUtil.loadBitmap(bitFile.getAbsolutePath(), ImageSource.STORAGE);
        }
        //压缩
        return compressBitmap(useBit, lenLimit);
    }

    /**
     * Loads the image at the requested width and height and compresses it under lenLimit; returns
     * null for a null or missing file.
     */
    static byte[] readScaledFileBytes(File bitFile, long lenLimit, int reqW, int reqH) {
        if (bitFile == null || !bitFile.exists()) return null;
        Bitmap bitmap = ImageUtil.loadBitmapSized(bitFile.getAbsolutePath(), ImageSource.STORAGE, reqW, reqH);
        //压缩
        return compressBitmap(bitmap, lenLimit);
    }

    /**
     * Starts at quality 100 and, when a limit is set, lowers the quality by 5 until the size in
     * whole KB is at or below the limit. Example with limit 200: 100 gives 900 KB, 95 gives 600
     * and 90 gives 190, so the 190 KB output at quality 90 is returned. Integer division means
     * 200.9 KB counts as 200 and passes.
     */
    static byte[] compressBitmap(Bitmap sourceBit, long lenLimit) {
        if (sourceBit == null) return null;
        //压缩
        int quality = 100;
        ByteArrayOutputStream bos = BitmapCompressor.compressToStream(sourceBit, quality);
        if (lenLimit != -1L) {
            //每次降低 5 的质量，直到小于限制的 KB 数或质量降到 0
            while (bos.toByteArray().length / 1024 > lenLimit && quality > 0) {
                bos.reset();
                quality -= 5;
                BitmapCompressor.compressInto(sourceBit, quality, bos);
            }
        }
        BitmapCompressor.closeQuietly(bos);
        // Closing a ByteArrayOutputStream does not discard its buffer, so toByteArray still
        // returns the compressed data.
        return bos.toByteArray();
    }

}
