/*
 * Callback that receives the event code and full extras from BroadcastManager.
 */
package com.renbetro.client.customer.receiver;

import android.os.Bundle;

public interface IDataUpdateListener {

	/**
	 * 根据broadcast更新界面
	 */
	public void onUpdateView(int event,Bundle data);
}
