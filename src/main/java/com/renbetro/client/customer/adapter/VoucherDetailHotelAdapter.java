/*
 * Shows one JSONObject as a fixed list of label and value rows. Two resource string arrays,
 * voucher_hotel_detail_keys and voucher_hotel_detail_names, are read once in the constructor and
 * paired by index. Row i is labelled with names[i] and shows the object's value for keys[i]. The
 * row count comes from the names array, so the keys array needs at least as many entries.
 */
package com.renbetro.client.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbetro.client.customer.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherDetailHotelAdapter extends BaseAdapter {
	private String[] mNames;
	private Activity mActivity;
	private JSONObject mJsonData;
	private String[] mKeys;

	@Override
	public int getCount() {
		return mNames.length;
	}

	public VoucherDetailHotelAdapter(Activity activity, JSONObject json) {
		super();
		this.mActivity = activity;
		this.mJsonData = json;
		mKeys = mActivity.getResources().getStringArray(
				R.array.voucher_hotel_detail_keys);
		mNames = mActivity.getResources().getStringArray(
				R.array.voucher_hotel_detail_names);
	}
	
	@Override
	public Object getItem(final int position) {

		Map<String, String> notation = new HashMap<String, String>() {
			{
				put(mKeys[position], mNames[position]);
			}
		};

		return notation;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mActivity).inflate(
					R.layout.list_item_detail_common, container, false);

			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(mNames[position]);
		try {
			// With a null object the value field is not touched, so a recycled row keeps its old
			// text.
			if (null != mJsonData) {
				holder.tvValue.setText(mJsonData.getString(mKeys[position]));
			}
		} catch (JSONException e) {
			// Clearing the value on a missing key stops a recycled row from showing another row's
			// value.
			holder.tvValue.setText("");
			e.printStackTrace();
		}
		return convertView;

	}

	private class ViewHolder {
		public TextView tvName;
		public TextView tvValue;
	}
}
