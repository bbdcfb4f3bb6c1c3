package com.renbetro.client.customer.util;

import android.content.Context;
import android.net.Uri;

import com.renbetro.client.customer.R;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 同步的 HTTP 请求，在 AsyncTask 的 doInBackground 中调用
 */
public class HttpUtil {
	private static HttpUtil mHttpUtil;
	private Context mContext;

	private HttpUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized HttpUtil getInstance(Context context) {
		if (mHttpUtil == null) {
			mHttpUtil = new HttpUtil(context);
		}
		return mHttpUtil;
	}

	/**
	 * Points a URL of the code at the configured server: the scheme, host and port come from the
	 * string resource server_url; the path, query and fragment stay as given.
	 */
	public static String toServerUrl(Context context, String url) {
		Uri server = Uri.parse(context.getString(R.string.server_url));
		return Uri.parse(url).buildUpon()
				.scheme(server.getScheme())
				.encodedAuthority(server.getEncodedAuthority())
				.build().toString();
	}

	/**
	 * POSTs params as a UTF-8 form with the given client, so its cookie store sends and keeps the
	 * session cookies.
	 *
	 * @return the body read as UTF-8, or null when the request fails or the status is not 200
	 */
	public String sendRequestByPost(DefaultHttpClient client, String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(toServerUrl(mContext, url));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && entity != null) {
				return EntityUtils.toString(entity, "UTF-8");
			}
			// 释放连接
			EntityUtils.consume(entity);
			LogUtil.i(this, "请求失败：" + url + " " + response.getStatusLine());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
