/*
 * Owns one process-wide Volley RequestQueue, created on first use with the application context and
 * a MultipartHurlStack. addRequest tags and enqueues requests. cancelAll drops queued or in-flight
 * requests whose tag equals the given one. decodeBody turns raw response bytes into text for error
 * reporting. The instance only triggers queue creation, and callers use the static methods.
 */
package com.quavitec.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.quavitec.bzframeworkpublic.BaseApplication;
import com.quavitec.utils.BitmapCompressor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class RequestManager
{
	private static RequestManager instance;
	private static RequestQueue queue;

	private RequestManager()
	{
		// Sets the static queue, so after the first getInstance call the queue is ready for every
		// static method.
		queue = Volley.newRequestQueue(BaseApplication.getInstance(), new MultipartHurlStack());
	}

	private static RequestManager getInstance()
	{
		return instance == null ? (instance = new RequestManager()) : instance;
	}

	public static void addRequest(Request<?> request, Object tag)
	{
		ensureInstance();
		// A null tag leaves the request untagged, so no cancelAll call can match it.
		if (tag != null)
		{
			request.setTag(tag);
		}
		queue.add(request);
	}

	private static void ensureInstance()
	{
		if (instance == null)
		{
			getInstance();
		}
	}

	/**
	 * Also creates the queue if none exists yet. Tags are compared with equals, so a boxed request
	 * code matches any box of the same value.
	 */
	public static void cancelAll(final Object tag)
	{
		ensureInstance();
		if (queue != null)
		{
			queue.cancelAll(new RequestQueue.RequestFilter()
			{
				@Override
				public boolean apply(Request<?> request)
				{
					// tag must be non-null once any request is queued, since equals is called on
					// it.
					return tag.equals(request.getTag());
				}
			});
		}
	}

	public static String decodeBody(NetworkResponse networkResponse)
	{
		if (networkResponse != null)
		{
			String parsed = HttpHeaderParser.parseCharset(networkResponse.headers);
			ByteArrayInputStream bais = new ByteArrayInputStream(networkResponse.data);
			StringBuilder content = new StringBuilder();
			// 1 MiB read chunk; the reader keeps a multi-byte character split across chunks whole.
			char[] buffer = new char[1048576];
			int count;
			try
			{
				InputStreamReader reader = new InputStreamReader(bais, parsed);
				while ((count = reader.read(buffer)) != -1)
				{
					content.append(buffer, 0, count);
				}
				return content.toString();
			}catch(IOException e)
			{
				e.printStackTrace();
			}finally
			{
				BitmapCompressor.close(bais);
			}
		}
		// Also reached when decoding throws, so a null response and an unreadable body both give
		// an empty string.
		return "";
	}
}
