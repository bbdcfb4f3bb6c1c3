/*
 * Sends the caller's name-value pairs to the payment endpoint through HttpUtil off the main
 * thread, using the application-wide DefaultHttpClient. The reply is handed to the callback on the
 * main thread. A null reply becomes onStringGetError(null), and any other string, including an
 * error body, goes to onStringGetted.
 */
package com.renbetro.client.customer.task;

import android.content.Context;
import android.os.AsyncTask;

import com.renbetro.client.customer.application.RenbetroApplication;
import com.renbetro.client.customer.util.Constants;
import com.renbetro.client.customer.util.HttpUtil;
import com.renbetro.client.customer.util.VolleyUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 *  请求支付宝支付接口
 *  返回结果返回给callback接口
 */
public class AliPayTask extends AsyncTask<List<NameValuePair>, Void, String> {

	private VolleyUtil.StringRequestCallback callback;
	private Context mContext;
	private DefaultHttpClient mClient;

	public AliPayTask(Context context , VolleyUtil.StringRequestCallback callback) {
		mContext = context;
		this.mClient = RenbetroApplication.mClient;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(List<NameValuePair>... params) {
		// The static client is read again at run time, so a client replaced after construction is
		// still used.
		mClient = RenbetroApplication.mClient;
		System.out.println(Constants.ALI_PAY);
		// Only the first list passed to execute is sent. Calling execute with no list throws
		// ArrayIndexOutOfBoundsException.
		return HttpUtil.getInstance(mContext).sendRequestByPost(mClient, Constants.ALI_PAY,params[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// An empty string is not null, so it goes to onStringGetted.
		if(result == null){
			callback.onStringGetError(null);
		}else{
			callback.onStringGetted(result);
		}
	}
}
