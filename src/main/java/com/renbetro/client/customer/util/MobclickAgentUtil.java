/*
 * Sends custom events to Umeng's MobclickAgent: one records an interface call's duration, request,
 * response and exception text, the other a push error code under the fixed event "baidu_push".
 */
package com.renbetro.client.customer.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgentUtil {

	public static void analysisInterface(Context context,String event,long duratrion,String  request,String  response,String  exception){
		// Nulls become empty strings so every attribute carries a value.
		request = request==null?"":request;
		response = response==null?"":response;
		exception = exception==null?"":exception;
		Map<String, String> map = new HashMap<String, String>();
		map.put("time", duratrion+"");
		map.put("request", request);
		map.put("response", response);
		map.put("exception", exception);
		MobclickAgent.onEvent(context, event, map);
	}
	public static void analysisBaidu(Context context,String errorCode){
		Map<String, String> map = new HashMap<String, String>();
		map.put("errorCode", errorCode);
		MobclickAgent.onEvent(context, "baidu_push", map);
	
	}
}
