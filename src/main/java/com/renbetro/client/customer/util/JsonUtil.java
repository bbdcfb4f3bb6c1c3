package com.renbetro.client.customer.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * @return true when s parses as a JSON object; false for null and anything else
	 */
	public static boolean isLegalJson(String s) {
		if (s == null) {
			return false;
		}
		try {
			new JSONObject(s);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * 合并两个 JSONArray：先 a 的元素，再 b 的元素。null 当作空数组。
	 */
	public static JSONArray joinJSONArray(JSONArray a, JSONArray b) throws JSONException {
		JSONArray result = new JSONArray();
		if (a != null) {
			for (int i = 0; i < a.length(); i++) {
				result.put(a.get(i));
			}
		}
		if (b != null) {
			for (int i = 0; i < b.length(); i++) {
				result.put(b.get(i));
			}
		}
		return result;
	}
}
