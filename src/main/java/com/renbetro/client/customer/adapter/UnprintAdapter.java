/*
 * Binds a JSONArray of records to rows inflated from item_debit_list, showing each record's page
 * order, serial number, settlement amount and use date and time. A row's background marks whether
 * it counts as printed. An optional map of print counts keyed by serial number is checked first,
 * then the record's own print_times. Rows are recycled through a ViewHolder kept in the view's
 * tag. Neither setter calls notifyDataSetChanged, so a caller that swaps the data or the map
 * refreshes the list itself.
 */
package com.renbetro.client.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetro.client.customer.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnprintAdapter extends BaseAdapter {
	private Activity mActivity;
	private JSONArray mJsonData;
	/**
	 * Holds the row's child views after the first findViewById pass, so recycled rows skip the
	 * lookups.
	 */
	class ViewHolder {
		LinearLayout ll_contain_debit, ll_discount;
		TextView tv_serial, tv_coupons_number, tv_discount_name,
				tv_date_debit, tv_time_debit, tv_settlement_amount;
	};
	/**
	 * Optional print counts keyed by serial number. A record's entry takes priority over its own
	 * "print_times" field.
	 */
	private Map<String, Integer> printTimes;

	
	public UnprintAdapter(Activity activity, JSONArray jsonData,
			Map<String, Integer> printTimes) {
		super();
		this.mActivity = activity;
		this.mJsonData = jsonData;
		this.printTimes = printTimes;
	}

	/**
	 * Leaves the array and the print map null, so getCount reports 0 until setJsonData supplies an
	 * array.
	 */
	public UnprintAdapter(Activity activity) {
		super();
		this.mActivity = activity;
	}

	public void setJsonData(JSONArray mJsonData) {
		this.mJsonData = mJsonData;
	}

	public void setPrintTimes(Map<String, Integer> printTimes) {
		this.printTimes = printTimes;
	}

	@Override
	public int getCount() {
		return mJsonData != null ? mJsonData.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no array is set or the position holds no JSON object; the
		// JSONException is only logged.
		if (mJsonData != null) {
			try {
				return mJsonData.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null when no array is set, so getView then returns null.
		View v = null;
		if (mJsonData != null) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_debit_list, null);
				holder.tv_serial = (TextView) convertView
						.findViewById(R.id.tv_serial);
				holder.tv_coupons_number = (TextView) convertView
						.findViewById(R.id.tv_coupons_number);
				holder.tv_discount_name = (TextView) convertView
						.findViewById(R.id.tv_discount_name);
				holder.ll_discount = (LinearLayout) convertView
						.findViewById(R.id.ll_discount);
				holder.ll_contain_debit = (LinearLayout) convertView
						.findViewById(R.id.ll_contain_debit);

				holder.tv_date_debit = (TextView) convertView
						.findViewById(R.id.tv_date_debit);
				holder.tv_settlement_amount = (TextView) convertView
						.findViewById(R.id.tv_settlement_amount);
				holder.tv_time_debit = (TextView) convertView
						.findViewById(R.id.tv_time_debit);

				// Storing the holder as the tag lets the else branch recover it when this view
				// comes back as convertView.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				boolean is_print = true;
				JSONObject jo = mJsonData.getJSONObject(position);
				// A null map, or one without this record, falls back to the count stored in the record.
				if (printTimes != null && printTimes.containsKey(jo.getString("serialno"))) {
					int print_times = printTimes.get(jo.getString("serialno"));
					// A count above zero counts as printed, and zero or below does not. For
					// example, a map entry of 0 marks the row unprinted even if the record's own
					// print_times is 3.
					if (print_times > 0) {
						is_print = true;
					} else {
						is_print = false;
					}
				} else {
					int print_times = jo.getInt("print_times");
					if (print_times > 0) {
						is_print = true;
					} else {
						is_print = false;
					}
				}
				// Both branches set a background because a recycled view would otherwise keep the
				// previous row's colour.
				if (is_print) {
					holder.ll_contain_debit
							.setBackgroundResource(R.color.background_color);

				} else {
					holder.ll_contain_debit.setBackgroundResource(R.color.white);
				}
				holder.tv_serial.setText(jo.getString("page_order"));
				holder.tv_coupons_number.setText(jo.getString("serialno"));
				// Order type is compared as the string "16". The GONE branch is needed to hide the
				// discount row again on recycled views.
				if ("16".equals(jo.getString("order_type"))) {
					holder.ll_discount.setVisibility(View.VISIBLE);
					holder.tv_discount_name.setText(jo
							.getString("customer_discount"));
				} else {
					holder.ll_discount.setVisibility(View.GONE);
				}
				// Symbol and amount are joined with no separator, so "$" and "12.50" give
				// "$12.50".
				holder.tv_settlement_amount.setText(jo
						.getString("currency_symbol")
						+ jo.getString("const_clearing_money"));

				holder.tv_date_debit.setText(jo.getString("usedtime_day"));
				holder.tv_time_debit.setText(jo
						.getString("usedtime_hours_minute"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			v = convertView;
		}
		return v;
	}
}
