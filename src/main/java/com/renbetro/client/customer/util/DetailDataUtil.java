package com.renbetro.client.customer.util;

import android.app.Activity;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.domain.DetailItemBase;
import com.renbetro.client.customer.domain.DetailItemTitle;
import com.renbetro.client.customer.domain.DetailItemValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 把详情接口返回的 data 转成标题/值的行。标题和 key 来自 fragment 类型对应的资源数组，按下标配对。
 */
public class DetailDataUtil {
	private Activity mActivity;

	private DetailDataUtil(Activity activity) {
		mActivity = activity;
	}

	public static DetailDataUtil getInstance(Activity activity) {
		return new DetailDataUtil(activity);
	}

	/**
	 * @param response the whole reply; its "data" object holds the values
	 * @return a title row and a value row per label; a missing key gives an empty value
	 */
	public List<DetailItemBase> generateDetailData(Constants.FragmentType type, JSONObject response) {
		List<DetailItemBase> results = new ArrayList<DetailItemBase>();
		int namesId;
		int keysId;
		switch (type) {
			case VOUCHER_DETAIL_HOTEL:
				namesId = R.array.voucher_hotel_detail_names;
				keysId = R.array.voucher_hotel_detail_keys;
				break;
			default:
				return results;
		}
		JSONObject data = response.optJSONObject("data");
		if (data == null) {
			return results;
		}
		String[] titles = mActivity.getResources().getStringArray(namesId);
		String[] keys = mActivity.getResources().getStringArray(keysId);
		for (int i = 0; i < titles.length && i < keys.length; i++) {
			results.add(new DetailItemTitle(DetailItemBase.Type.TITLE, titles[i]));
			results.add(new DetailItemValue(DetailItemBase.Type.VALUE, data.optString(keys[i])));
		}
		return results;
	}
}
