package com.renbetro.client.customer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 * ToastUtil
 */
public class ToastUtil {
	private ToastUtil() {
		// Throwing here also stops instantiation through reflection.
		throw new RuntimeException("Toast should not be instanced");
	}

	/**
	 * 弹出一个时间为  {@code Toast.LENGTH_SHORT} 的toast
	 * 
	 * @param context Context
	 * @param info CharSequence
	 */
	@SuppressLint("ShowToast")
	public static void showShortToast(Context context, CharSequence info) {
		// Like any Toast, this must be called on a thread with a Looper, normally the main thread.
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}
/**
 * 弹出一个时间为  {@code Toast.LENGTH_SHORT} 的toast
 * @param context Context
 * @param info resId
 */
	@SuppressLint("ShowToast")
	public static void showShortToast(Context context, int info) {
		// info is a string resource id; an unknown id throws Resources.NotFoundException.
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 弹出一个时间为  {@code Toast.LENGTH_LONG} 的toast
	 * 
	 * @param context Context
	 * @param info CharSequence
	 */
	@SuppressLint("ShowToast")
	public static void showLongToast(Context context, CharSequence info) {
		// Same as the short variant but shown for LENGTH_LONG.
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}
/**
 * 弹出一个时间为  {@code Toast.LENGTH_LONG} 的toast
 * @param context Context
 * @param info resId
 */
	@SuppressLint("ShowToast")
	public static void showLongToast(Context context, int info) {
		// Resource-id variant of the long toast, with the same lookup rule.
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

}
