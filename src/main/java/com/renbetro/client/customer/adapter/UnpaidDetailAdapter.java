/*
 * Lists the orders behind one product type of the unsettled period: a header row, then one
 * numbered row per JSON entry with an identifier, use time and settlement amount. The type passed
 * to the constructor is fixed for the adapter's life and drives three choices: the header label of
 * the identifier column, which JSON key fills that column, and which detail activity a tap opens.
 * setmArray swaps only the data.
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
 * 待结算周期订单详情
 */
public class UnpaidDetailAdapter extends BaseAdapter {
	private Activity mActivity;
	private JSONArray mArray;
	private String order_voucher;// 表头：优惠券编号或订单编号
	private String type;

	public UnpaidDetailAdapter(Activity activity, String type, JSONArray array) {
		mActivity = activity;
		mArray = array;
		this.type = type;
		// Type "15" labels the column as a voucher number; every other type, including null, uses
		// the order id label.
		order_voucher = "15".equals(type) ? activity.getString(R.string.voucher_num) : activity
				.getString(R.string.order_id);
	}

	public void setmArray(JSONArray array) {
		mArray = array;
	}

	@Override
	public int getCount() {
		// The header row is always counted, so an empty array still shows one row.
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
			convertView = View.inflate(mActivity, R.layout.list_item_unpaid_detail, null);
			holder.tv_serial_num = (TextView) convertView.findViewById(R.id.tv_serial_num);
			holder.tv_order_vouvher = (TextView) convertView.findViewById(R.id.tv_order_vouvher);
			holder.tv_apply_time = (TextView) convertView.findViewById(R.id.tv_apply_time);
			holder.tv_apply_amount = (TextView) convertView.findViewById(R.id.tv_apply_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == 0) {
			holder.tv_serial_num.setText(R.string.serial_number);
			holder.tv_order_vouvher.setText(order_voucher);
			holder.tv_apply_time.setText(R.string.using_time);
			holder.tv_apply_amount.setText(R.string.settlement_amount);
			// Clearing the listener keeps a recycled data row's handler off the header.
			convertView.setOnClickListener(null);
		} else {
			holder.tv_serial_num.setText(position + "");
			try {
				JSONObject object = mArray.getJSONObject(position - 1);
				holder.tv_apply_time.setText(object.getString("usedtime"));
				holder.tv_apply_amount.setText(object.getString("currenct_fuhao")
						+ NnmbericUtil.keepTwoDecimal(object.getString("const_clearing_money")));

				// The id sent to the detail screen always comes from orderid, even though the
				// visible column shows serialno or order_group_id.
				final String orderId = object.getString("orderid");
				if ("15".equals(type)) {// 优惠券
					holder.tv_order_vouvher.setText(object.getString("serialno"));
				}else{
					holder.tv_order_vouvher.setText(object.getString("order_group_id"));
				}

				// The listener captures this bind's final orderId and replaces any listener a
				// recycled view carried.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 打开代订单详情
						Intent intent;
						// Here the adapter-wide type chooses the screen, so every row in one list
						// opens the same activity; the bundle's "type" is that same value.
						if ("1".equals(type)) {// 酒店
							intent = new Intent(mActivity, WaitReceiveHotelOrderActivity.class);
						}else if("16".equals(type)){//优惠结算
							intent = new Intent(mActivity, WaitReceiveDiscountOrderActivity.class);
						}else{
							intent = new Intent(mActivity, WaitReceiveSingleOrderActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putString("id", orderId);
						bundle.putString("type", UnpaidDetailAdapter.this.type);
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
		TextView tv_order_vouvher;
		TextView tv_apply_time;
		TextView tv_apply_amount;
	}

}
