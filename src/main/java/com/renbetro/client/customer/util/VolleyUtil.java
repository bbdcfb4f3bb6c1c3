/*
 * Sends form requests through one process-wide Volley queue whose HTTP stack wraps
 * RenbetroApplication.mClient. getInstance builds the queue on first use. sendStringRequest
 * resolves the url with HttpUtil.toServerUrl, decodes the body as UTF-8, and hands either the text
 * or the error to an optional callback.
 */
package com.renbetro.client.customer.util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.renbetro.client.customer.application.RenbetroApplication;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley 请求。请求走 RenbetroApplication.mClient，登录得到的 cookie 随每个请求发送；结果在主线程回调。
 */
public class VolleyUtil {
	private static VolleyUtil mVolleyUtil;
	private Context mContext;
	private RequestQueue mQueue;

	private VolleyUtil(Context context) {
		// Keeps the application context rather than the caller's, since the static singleton lives
		// longer than any one activity.
		mContext = context.getApplicationContext();
		mQueue = Volley.newRequestQueue(mContext, new HttpClientStack(RenbetroApplication.mClient));
	}

	/**
	 * synchronized so two first calls cannot build two queues; every later call ignores the
	 * context it passes.
	 */
	public static synchronized VolleyUtil getInstance(Context context) {
		if (mVolleyUtil == null) {
			mVolleyUtil = new VolleyUtil(context);
		}
		return mVolleyUtil;
	}

	/**
	 * @param method   Request.Method value
	 * @param params   sent as the form body
	 * @param callback may be null when the result is not needed
	 */
	public void sendStringRequest(String url, int method, final Map<String, String> params,
			final StringRequestCallback callback) {
		StringRequest request = new StringRequest(method, HttpUtil.toServerUrl(mContext, url),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (callback != null) {
							callback.onStringGetted(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.i(VolleyUtil.this, "请求失败：" + error);
						if (callback != null) {
							callback.onStringGetError(error);
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String parsed;
				try {
					// Always decodes as UTF-8, whatever charset the response headers name; the
					// fallback to the platform charset runs only if UTF-8 were unsupported.
					parsed = new String(response.data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					parsed = new String(response.data);
				}
				return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		// The requests change or read live state: never answer from the cache, never send twice.
		request.setShouldCache(false);
		// A 10 second timeout with zero retries: a request that times out goes straight to
		// onErrorResponse and is never sent again.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(request);
	}

	public interface StringRequestCallback {
		void onStringGetted(String response);

		void onStringGetError(VolleyError error);
	}
}
