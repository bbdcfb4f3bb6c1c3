/*
 * Keeps one process-wide stack of open activities, so any code can get the newest live one or
 * close them all. Finished or destroyed entries are pruned whenever an activity is added or the
 * current one is asked for.
 */
package com.renbetro.client.customer.util;

import android.app.Activity;
import android.os.Build;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity 栈：记录打开的页面，用于取当前页面和退出时关闭所有页面
 */
public class ActivityManageUtil {
	private static ActivityManageUtil instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManageUtil() {
	}

	public static synchronized ActivityManageUtil getInstance() {
		if (instance == null) {
			instance = new ActivityManageUtil();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		removeDead();
		activityStack.add(activity);
	}

	/**
	 * The latest added activity that is still alive, or null.
	 */
	public Activity currentActivity() {
		removeDead();
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * 移出栈并关闭
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Removing an activity that is not in the stack does nothing, but the activity is
			// still finished.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Finish calls do not remove entries, so the stack is emptied here.
		activityStack.clear();
	}

	/**
	 * Screens do not all remove themselves when they close, so finished ones are dropped here.
	 */
	private void removeDead() {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			// isDestroyed exists only from API 17, so older devices prune on isFinishing alone.
			if (activity.isFinishing()
					|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
				it.remove();
			}
		}
	}
}
