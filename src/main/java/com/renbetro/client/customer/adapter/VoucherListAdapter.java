/*
 * Lists voucher records from a JSONArray, one list_item_voucher_list row per element, showing id,
 * type, serial number, order id and order date. The adapter holds one selected position, and
 * getView highlights that row in gray6 while the others get the list_item_bg drawable. The setters
 * replace the array or the selection without notifying observers, so callers refresh the list
 * afterwards.
 */
package com.renbetro.client.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbetro.client.customer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherListAdapter extends BaseAdapter {
	private Activity mActivity;
	private JSONArray mJsonData;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectPosition is called.
	 */
	private int selectPosition=-1;

	public VoucherListAdapter(Activity activity, JSONArray jsonData) {
		super();
		this.mActivity = activity;
		this.mJsonData = jsonData;
	
	}

	
	public JSONArray getmJsonData() {
		return mJsonData;
	}


	public void setmJsonData(JSONArray mJsonData) {
		this.mJsonData = mJsonData;
	}

	
	public int getSelectPosition() {
		return selectPosition;
	}


	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}


	@Override
	public int getCount() {
		return mJsonData != null ? mJsonData.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		Object obj=null;
		try {
			// An out-of-range index logs the JSONException and returns null.
			obj=mJsonData.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.mActivity).inflate(
					R.layout.list_item_voucher_list, container, false);
			holder.tvVoucherId = (TextView) convertView
					.findViewById(R.id.tv_voucher_id);
			holder.tvVoucherType = (TextView) convertView
					.findViewById(R.id.tv_voucher_type);
			holder.tvVoucherCode = (TextView) convertView
					.findViewById(R.id.tv_voucher_code);
			holder.tvOrderId = (TextView) convertView
					.findViewById(R.id.tv_order_id);
			holder.tvConsumeDate = (TextView) convertView
					.findViewById(R.id.tv_consume_date);

			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject json=mJsonData.getJSONObject(position);
			// id, type and serialno use getString, which throws on a missing key, and the catch
			// then skips the remaining fields. orderid and order_date use optString, which falls
			// back to an empty string.
			holder.tvVoucherId.setText(json.getString("id"));
			holder.tvVoucherType.setText(json.getString("type"));
			holder.tvVoucherCode.setText(json.getString("serialno"));

			holder.tvOrderId.setText(json.optString("orderid"));
			holder.tvConsumeDate.setText(json.optString("order_date"));
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both branches set a background because a recycled view would otherwise keep the
		// highlight from its previous position.
		if(position==selectPosition){
			convertView.setBackgroundColor(mActivity.getResources().getColor(R.color.gray6));
		}else{
			convertView.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.list_item_bg));
		}
		return convertView;

	}

	private class ViewHolder {
		public TextView tvVoucherId;
		public TextView tvVoucherType;
		public TextView tvVoucherCode;
		public TextView tvOrderId;
		public TextView tvConsumeDate;
	}
}
