/*
 * Logs out in the background. A blocking dialog shows while an empty POST goes to the logout
 * endpoint through the shared HTTP client. Then, on the UI thread, the task clears the session
 * cookies and the saved cookie preferences, starts LoginActivity and closes every tracked screen.
 * The client must be the one that logged in, since its cookie store identifies the session.
 */
package com.renbetro.client.customer.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.LoginActivity;
import com.renbetro.client.customer.application.RenbetroApplication;
import com.renbetro.client.customer.util.ActivityManageUtil;
import com.renbetro.client.customer.util.HttpUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.widget.CustomeLoadingDialog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 退出登录：通知服务器结束会话，清除 cookie，跳转到 LoginActivity 并关闭其他页面
 */
public class LogoutTask extends AsyncTask<Void, Void, String> {

	private Context mContext;
	private CustomeLoadingDialog mDialog;
	private DefaultHttpClient mClient;

	public LogoutTask(Context context) {
		mContext = context;
		mClient = RenbetroApplication.mClient;
		mDialog = new CustomeLoadingDialog(mContext, R.string.is_sending_request);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog.show();
		// The dialog is not cancelable, so the back key cannot dismiss it while the request runs.
		mDialog.setCancelable(false);
	}

	@Override
	protected String doInBackground(Void... params) {
		mClient = RenbetroApplication.mClient;
		// The session cookie is still in the client's store, so the server knows which session ends.
		return HttpUtil.getInstance(mContext).sendRequestByPost(mClient,
				"http://api.shop.example/mobile_welcome/dologout", new ArrayList<NameValuePair>());
	}

	/**
	 * The local login is cleared whatever the server answered.
	 */
	@Override
	protected void onPostExecute(String result) {
		LogUtil.i(this, "退出登录结果： " + result);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}

		// Clearing the shared client's store ends the session for every later request, not just
		// this task.
		mClient.getCookieStore().clear();
		// 清除登录缓存，下次启动需要重新登录
		mContext.getSharedPreferences("cookie", Activity.MODE_PRIVATE).edit().clear().apply();

		Intent intent = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(intent);
		ActivityManageUtil.getInstance().finishAllActivity();
		// The context may not be in the tracked stack, so an Activity context is also finished
		// directly.
		if (mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
	}
}
