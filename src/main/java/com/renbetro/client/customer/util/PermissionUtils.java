/*
 * Checks and requests runtime permissions for fine and coarse location, phone calls and the
 * camera. Each check asks ContextCompat on Android 6.0 and later, and the PackageManager for the
 * app's own package on older releases. It returns true only on PERMISSION_GRANTED. Each request
 * passes one of the three request codes to ActivityCompat, so the activity's permission-result
 * callback can tell which request is answering.
 */
package com.renbetro.client.customer.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 权限检测工具
 *  在6.0上,权限申请 6.0之上方法不同
 */
public class PermissionUtils {

	/** 相机权限请求码 */
	public static final int MY_PERMISSION_REQUEST_CAMERA = 6;
	/** 打电话权限请求码 */
	public static final int MY_PERMISSION_REQUEST_CALL = 7;
	/** 定位权限请求码 */
	public static final int MY_PERMISSION_REQUEST_LOCATION = 8;

	/**
	 * 判断定位权限(fine: 精确)
	 * 	权限
	 * @param context 上下文
	 * @return 权限状态
	 */
	public static boolean checkFineLocationPermission(Context context) {

		// 判断版本是否大于等于6.0
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { // 还有一种做法,判断app所运行的target版本
			// From API 23 grants can change while the app runs, so the live state is asked through
			// ContextCompat.
			return ContextCompat.checkSelfPermission(context,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

		} else {
			// 若小于6.0
			PackageManager pm = context.getPackageManager();

			// Below API 23 permissions are granted at install time, so asking PackageManager by
			// this package's name reports the manifest grant.
			return pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName())== PackageManager.PERMISSION_GRANTED;
		}

	}
	/**
	 * 判断定位权限(coarse: 模糊)
	 * @param context
	 *            上下文
	 * @return  权限状态
	 */
	public static boolean checkCoaresLocationPermission(Context context) {

		// 判断版本是否大于等于6.0
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { // 还有一种做法,判断app所运行的target版本
			// Same version split as the fine check, applied to the coarse permission.
			return ContextCompat.checkSelfPermission(context,
					Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

		} else {
			// 若小于6.0
			PackageManager pm = context.getPackageManager();

			// Pre-6.0 path: install-time grant looked up by package name.
			return pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName())== PackageManager.PERMISSION_GRANTED;
		}

	}

	/**
	 * 判断定位权限(fine)或者(coares)
	 * 	有一个定位权限就可
	 * @param context 上下文
	 * @return  权限状态
	 */
	public static boolean checkLocationPermission(Context context) {
		// Either location grade is enough; because || short-circuits, the coarse check runs only
		// when fine is not granted.
		return (checkFineLocationPermission(context)|| checkCoaresLocationPermission(context));
	}
	/**
	 * 请求定位权限
	 * @param activity
	 */
	public static void requestLocationPermission(Activity activity) {

		// Asks for both grades in one request under MY_PERMISSION_REQUEST_LOCATION; granting only
		// one still satisfies checkLocationPermission.
		ActivityCompat.requestPermissions(activity,
				new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION },
				MY_PERMISSION_REQUEST_LOCATION);
	}
	/**
	 * 判断是否有拨打电话权限
	 * 	权限
	 * @param context
	 *            上下文
	 * @return  权限状态
	 */
	public static boolean checkCallPermission(Context context) {

		// 判断版本是否大于等于6.0
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { // 还有一种做法,判断app所运行的target版本
			// Live runtime check for CALL_PHONE on 6.0 and later.
			return ContextCompat.checkSelfPermission(context,
					Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;

		} else {
			// 若小于6.0
			PackageManager pm = context.getPackageManager();

			// Pre-6.0 path: install-time grant for CALL_PHONE.
			return pm.checkPermission(Manifest.permission.CALL_PHONE, context.getPackageName())== PackageManager.PERMISSION_GRANTED;
		}

	}
	
	/**
	 * 请求拨打电话权限
	 * @param activity
	 */
	public static void requestCallPermission(Activity activity) {
		
		 // The result comes back tagged with MY_PERMISSION_REQUEST_CALL.
		 ActivityCompat.requestPermissions(activity,
		 new String[] { Manifest.permission.CALL_PHONE },
		 MY_PERMISSION_REQUEST_CALL);
	}
	
	/**
	 * 判断是否有相机权限
	 * @param context
	 *            上下文
	 * @return 权限状态
	 */
	public static boolean checkCameraPermission(Context context) {

		// 判断版本是否大于等于6.0
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { // 还有一种做法,判断app所运行的target版本
			// Live runtime check for CAMERA on 6.0 and later.
			return ContextCompat.checkSelfPermission(context,
					Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

		} else {
			// 若小于6.0
			PackageManager pm = context.getPackageManager();

			// Pre-6.0 path: install-time grant for CAMERA.
			return pm.checkPermission(Manifest.permission.CAMERA, context.getPackageName())== PackageManager.PERMISSION_GRANTED;
		}

	}

	
	/**
	 * 请求相机权限
	 * @param activity
	 */
	public static void requestCameraPermission(Activity activity) {
		 // The result comes back tagged with MY_PERMISSION_REQUEST_CAMERA.
		 ActivityCompat.requestPermissions(activity,
		 new String[] { Manifest.permission.CAMERA },
		 MY_PERMISSION_REQUEST_CAMERA);
	}
}
