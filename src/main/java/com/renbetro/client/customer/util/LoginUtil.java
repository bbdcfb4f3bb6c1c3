/*
 * Keeps a process-wide instance bound to the "cookie" SharedPreferences file. It decides whether a
 * stored login is still fresh and pushes every stored value into the WebView CookieManager.
 * getInstance must be called before the instance methods, and the first Context passed stays in
 * static fields.
 */
package com.renbetro.client.customer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Map;

public class LoginUtil {
	private static LoginUtil mLoginUtil;
	private static Context mContext;
	private static SharedPreferences mSp;

	private LoginUtil(Context context) {
		mContext = context;
		mSp = mContext.getSharedPreferences("cookie", Context.MODE_PRIVATE);
	}

	public static LoginUtil getInstance(Context context) {
		// Only the first call constructs; later calls return the same object whatever context they
		// pass.
		if (mLoginUtil == null) {
			mLoginUtil = new LoginUtil(context);
		}
		return mLoginUtil;
	}

	@SuppressWarnings("deprecation")
	public boolean isLogin() {
		// date1 holds a millisecond timestamp stored as a string; if it is absent it reads as "0",
		// which counts as not logged in.
		long date1 = Long.parseLong(mSp.getString("date1", "0"));
		if (date1 == 0) {
			return false;
		} else {
			// Whole days are truncated, so a stamp 30 days and 23 hours old yields 30 and still
			// returns true; 31 days returns false.
			if (daysBetween(System.currentTimeMillis(), date1) > 30) {
				return false;
			} else {
				return true;
			}
		}
	}
    @SuppressWarnings({ "unchecked", "deprecation" })
    public void syncCookies() {
		
		SharedPreferences preferences = mContext
				.getSharedPreferences("cookie", Context.MODE_PRIVATE);
		// Keys are ignored; every value in the file is passed to setCookie for the same domain.
		Map<String, String> map = (Map<String, String>)preferences.getAll();
		if(map!=null && !map.isEmpty()){
			CookieSyncManager manager = CookieSyncManager.createInstance(mContext);
			CookieManager cookieManager = CookieManager.getInstance();
			// The setCookie calls and per-entry sync run between startSync and stopSync.
			CookieSyncManager.getInstance().startSync();
			for(Map.Entry<String, String> c:map.entrySet()){
				cookieManager.setCookie("renbetro.com", c.getValue());
				manager.sync();
				}
			CookieSyncManager.getInstance().stopSync();
		}
	}

	/***
	 * 毫秒的计算
	 * 
	 * @param millisecond1
	 * @param millisecond2
	 * @return 相差的天数
	 */
	private int daysBetween(long millisecond1, long millisecond2) {
		// Integer division truncates toward zero, dropping any partial day.
		long mi = (millisecond1 - millisecond2) / (1000 * 3600 * 24);
		return Integer.parseInt(String.valueOf(mi));
	}
}
