/*
 * Int event codes passed as the what argument of BroadcastManager.sendBroadcast.
 */
package com.renbetro.client.customer.receiver;

public class DataUpdateEvent {

	// baidu
	public static final int UPDATE_BAIDU_LOGIN = 0;
}
