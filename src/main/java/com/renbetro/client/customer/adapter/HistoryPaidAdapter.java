/*
 * Shows a list of payment applications as a table whose first row is a column header and each
 * later row one JSON entry, numbered from 1. The caller supplies the JSONArray at construction or
 * later through setmArray, and getCount and getView both read it, so row i maps to array index
 * i-1. Tapping a data row opens PaidDetailActivity with that entry's id under the extra
 * "apply_id".
 */
package com.renbetro.client.customer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.PaidDetailActivity;
import com.renbetro.client.customer.util.NnmbericUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易流水
 */
public class HistoryPaidAdapter extends BaseAdapter {
	private Activity mActivity;
	private JSONArray mArray;

	public HistoryPaidAdapter(Activity activity, JSONArray array) {
		mActivity = activity;
		mArray = array;
	}

	public void setmArray(JSONArray array) {
		mArray = array;
	}

	@Override
	public int getCount() {
		// An empty array yields no rows at all, not even the header; otherwise one extra row is
		// added for the header, so 3 entries give 4 rows.
		return mArray.length() == 0 ? 0 : mArray.length() + 1;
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
		// Views are recycled through the ViewHolder tag, so each branch below has to reset every
		// text and listener it uses, or a recycled row shows the previous row's values.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_item_history_paid, null);
			holder.tv_serial_num = (TextView) convertView.findViewById(R.id.tv_serial_num);
			holder.tv_apply_time = (TextView) convertView.findViewById(R.id.tv_apply_time);
			holder.tv_apply_amount = (TextView) convertView.findViewById(R.id.tv_apply_amount);
			holder.tv_apply_status = (TextView) convertView.findViewById(R.id.tv_apply_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == 0) {
			holder.tv_serial_num.setText(R.string.serial_number);
			holder.tv_apply_time.setText(R.string.application_date);
			holder.tv_apply_amount.setText(R.string.application_amount);
			holder.tv_apply_status.setText(R.string.state);
			// Clearing the listener matters because a recycled data row would otherwise keep its
			// click handler on the header.
			convertView.setOnClickListener(null);
		} else {
			holder.tv_serial_num.setText(position + "");
			try {
				JSONObject object = mArray.getJSONObject(position - 1);
				holder.tv_apply_time.setText(object.getString("apply_time"));
				holder.tv_apply_amount.setText(object.getString("currenct_fuhao")
						+ NnmbericUtil.keepTwoDecimal(object.getString("total_pay_money")));

				// Only status "4" counts as paid; any other value shows the applying label.
				if ("4".equals(object.getString("status"))) {
					holder.tv_apply_status.setText(R.string.paid);
				} else {
					holder.tv_apply_status.setText(R.string.applying);
				}

				final String apply_id = object.getString("id");
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 打开已结算周期订单详情
						Intent intent = new Intent(mActivity, PaidDetailActivity.class);
						intent.putExtra("apply_id", apply_id);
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
		TextView tv_apply_time;
		TextView tv_apply_amount;
		TextView tv_apply_status;
	}

}
