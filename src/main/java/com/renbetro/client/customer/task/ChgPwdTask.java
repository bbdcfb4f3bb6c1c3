/*
 * Submits a password change off the main thread while a loading dialog is shown, then dismisses
 * the dialog on the main thread and reads the JSON reply. Status 200 clears userinfo and the
 * shared cookie store, opens LoginActivity and finishes the caller. Any other status toasts the
 * server's URL-decoded info, and a null or non-JSON body toasts a generic failure. Each path
 * reports the elapsed time to MobclickAgentUtil, and exceptions are caught and printed. The
 * Context must be an Activity because it is cast to one.
 */
package com.renbetro.client.customer.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.LoginActivity;
import com.renbetro.client.customer.application.RenbetroApplication;
import com.renbetro.client.customer.util.HttpUtil;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.widget.CustomeLoadingDialog;

import java.net.URLDecoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 修改密码，成功后清除用户信息并跳转到LoginActivity
 */
public class ChgPwdTask extends AsyncTask<List<NameValuePair>, Void, String> {

	private Context mContext;
	private CustomeLoadingDialog mDialog;

	private DefaultHttpClient mClient;

	private long startTime;

	public ChgPwdTask(Context context) {
		mContext = context;
		mClient = RenbetroApplication.mClient;
		mDialog = new CustomeLoadingDialog(mContext, R.string.is_logining);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog.show();
		// The user cannot cancel the dialog until onPostExecute dismisses it.
		mDialog.setCancelable(false);
	}

	@Override
	protected String doInBackground(List<NameValuePair>... params) {
		mClient = RenbetroApplication.mClient;

		startTime = System.currentTimeMillis();
		return HttpUtil.getInstance(mContext).sendRequestByPost(mClient,
				"http://api.shop.example/mobile_admin/doModifyPassword" , params[0]);
	}

	@Override
	protected void onPostExecute(String result) {

		final long timeDuration = System.currentTimeMillis() - startTime;

		// Dismissed before parsing, so the dialog goes away even if JSON handling throws.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}

		try {
			SharedPreferences userinfo = mContext.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);

			if (result != null && JsonUtil.isLegalJson(result)) {
				JSONObject jObj = new JSONObject(result);
				LogUtil.i(this,result);
				// info is read before status is checked, so a reply without info throws into the
				// catch and skips both the toast and the logout.
				String info  = URLDecoder.decode(jObj.getString("info"), "UTF8");

				if (jObj.getInt("status") == 200) {
					Toast.makeText(mContext,R.string.chg_pwd_success,Toast.LENGTH_SHORT).show();
					// Removes every userinfo entry, including the stored uid and cookie values.
					userinfo.edit().clear().apply();
					RenbetroApplication.mClient.getCookieStore().clear();
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).finish();

				} else {
					Toast.makeText(mContext,info,Toast.LENGTH_LONG).show();

				}

				MobclickAgentUtil.analysisInterface(mContext, "url_modifyPasswordEvent", timeDuration, null,null,null);

			} else {
				Toast.makeText(mContext,R.string.chg_pwd_failed,Toast.LENGTH_SHORT).show();

				MobclickAgentUtil.analysisInterface(mContext, "url_modifyPasswordEvent", timeDuration, null, result,null);

			}


		} catch (Exception e) {
			// Reports the exception text with the raw result. No toast is shown on this path.
			MobclickAgentUtil.analysisInterface(mContext, "url_modifyPasswordEvent", timeDuration, null, result, e.toString());
			e.printStackTrace();
		}
	}
}
