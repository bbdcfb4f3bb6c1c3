/*
 * Relays app-wide data updates to listeners through one broadcast action. sendBroadcast packs an
 * int event code and optional extras into an intent. A registered instance hands each received
 * intent to every listener in its list. register must run before any delivery, and unregister must
 * use a Context that registered this instance.
 */
package com.renbetro.client.customer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 广播管理recevier
 * 
 */
public class BroadcastManager extends BroadcastReceiver {

	public static final String DATA_UPDATE_ACTION = "dataUpdateAction";

	public static final String EVENT = "event";

	/**
	 * Listeners run in the order they were added. Duplicates are kept and notified twice.
	 */
	protected List<IDataUpdateListener> list = null;

	public BroadcastManager() {
		if (list == null) {

			list = new ArrayList<IDataUpdateListener>();
		}
	}

	public void addListener(IDataUpdateListener listener) {
		list.add(listener);
	}

	public void clearListeners() {
		list.clear();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 marks a missing event extra, and such intents are ignored. Senders therefore must not
		// use -1 as an event code.
		int event = intent.getIntExtra(EVENT, -1);
		if (event != -1) {
			// Listeners get the whole extras bundle, including the EVENT key itself.
			Bundle data = intent.getExtras();
			for (IDataUpdateListener listener : list) {
				// An exception from one listener is printed, and the remaining listeners still
				// run.
				try {

					listener.onUpdateView(event, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 注册receiver
	 * 
	 */
	public void register(Context context) {

		IntentFilter filter = new IntentFilter();
		filter.addAction(DATA_UPDATE_ACTION);
		context.registerReceiver(this, filter);

	}

	/**
	 * 解除注册receiver
	 * 
	 */
	public void unregister(Context context) {

		context.unregisterReceiver(this);

	}

	/**
	 * 发送自定义广播通知
	 * 
	 * 
	 */
	public static void sendBroadcast(Context context, int what, Bundle data) {
		Intent intent = new Intent();
		// 设置通知状态
		intent.putExtra(EVENT, what);
		if (data != null) {
			// The caller's bundle is merged after EVENT is set, so a bundle key named "event"
			// would overwrite the code.
			intent.putExtras(data);
		}
		intent.setAction(DATA_UPDATE_ACTION);
		context.sendBroadcast(intent);

	}

}
