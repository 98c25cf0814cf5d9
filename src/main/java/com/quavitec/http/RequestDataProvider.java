package com.quavitec.http;

import java.util.Map;

/**
 * Supplies the parts of a request that MultipartHurlStack writes into the body.
 */
interface RequestDataProvider {
    /** Gets the parameters sent with the request. */
    RequestParams getParams();
    /** Gets the collection of file entries to be sent with the request. */
    Map<String, ImageCache.CacheEntry> getFileEntries();
}
