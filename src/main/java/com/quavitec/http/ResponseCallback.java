package com.quavitec.http;

/**
 * Callback for both outcomes. It gets the decoded body on success and the error body (possibly
 * empty) on failure, with the caller's flag, params and tags passed back unchanged.
 */
public interface ResponseCallback
{
	/** Called when the request is done */
	void onResponse(String data, int flag, RequestParams params, Object... tags);
}
