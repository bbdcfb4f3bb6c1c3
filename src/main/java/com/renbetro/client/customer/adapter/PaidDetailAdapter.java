/*
 * Shows the orders inside one settled period as a table: a header row first, then one numbered row
 * per JSON entry with its order id, use time and settlement amount. Row i reads array index i-1,
 * and tapping a data row opens one of three order-detail activities chosen by the entry's type_id,
 * passing the order id and type in a Bundle.
 */
package com.renbetro.client.customer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.WaitReceiveDiscountOrderActivity;
import com.renbetro.client.customer.activity.WaitReceiveHotelOrderActivity;
import com.renbetro.client.customer.activity.WaitReceiveSingleOrderActivity;
import com.renbetro.client.customer.util.NnmbericUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已结算周期详情
 */
public class PaidDetailAdapter extends BaseAdapter {
	private Activity mActivity;
	private JSONArray mArray;

	public PaidDetailAdapter(Activity activity, JSONArray array) {
		mActivity = activity;
		mArray = array;
	}

	public void setmArray(JSONArray array) {
		mArray = array;
	}

	@Override
	public int getCount() {
		// The header row is counted even when the array is empty, so 0 entries give 1 row and 5
		// give 6.
		return mArray.length() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_item_paid_detail, null);
			holder.tv_serial_num = (TextView) convertView.findViewById(R.id.tv_serial_num);
			holder.tv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
			holder.tv_apply_time = (TextView) convertView.findViewById(R.id.tv_apply_time);
			holder.tv_apply_amount = (TextView) convertView.findViewById(R.id.tv_apply_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == 0) {
			holder.tv_serial_num.setText(R.string.serial_number);
			holder.tv_order_id.setText(R.string.order_id);
			holder.tv_apply_time.setText(R.string.using_time);
			holder.tv_apply_amount.setText(R.string.settlement_amount);
			// Removing the listener keeps a recycled data row's click handler from reaching the
			// header.
			convertView.setOnClickListener(null);
		} else {
			holder.tv_serial_num.setText(position + "");
			try {
				JSONObject object = mArray.getJSONObject(position - 1);
				holder.tv_apply_time.setText(object.getString("usedtime"));
				// The amount line joins the currenct_fuhao string with the two-decimal form of
				// true_clearing_money, the same layout the other settlement lists use.
				holder.tv_apply_amount.setText(object.getString("currenct_fuhao")
						+ NnmbericUtil.keepTwoDecimal(object.getString("true_clearing_money")));
				
				// Values are copied into final locals so the click listener created below captures
				// this row's order, not whatever the recycled view shows later.
				final String orderGroupId = object.getString("order_id");
				final String type = object.getString("type_id");
				holder.tv_order_id.setText(orderGroupId);
				
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 打开代订单详情
						Intent intent; 
						// Types "1" and "16" have their own detail screens; every other type_id
						// falls through to WaitReceiveSingleOrderActivity, which receives the same
						// "id" and "type" extras.
						if("1".equals(type)){//酒店
							intent = new Intent(mActivity, WaitReceiveHotelOrderActivity.class);
						}else if("16".equals(type)){//优惠结算
							intent = new Intent(mActivity, WaitReceiveDiscountOrderActivity.class);
						}else{
							intent = new Intent(mActivity, WaitReceiveSingleOrderActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putString("id", orderGroupId);
						bundle.putString("type", type);
						intent.putExtras(bundle);
						mActivity.startActivity(intent);
					}
				});
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_serial_num;
		TextView tv_order_id;
		TextView tv_apply_time;
		TextView tv_apply_amount;
	}

}
