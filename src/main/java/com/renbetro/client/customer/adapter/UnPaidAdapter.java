/*
 * Shows the unsettled period as a summary table: a header row, one row per product-type entry, and
 * a closing total row. The per-type rows come from the JSONArray, while the total row prints the
 * number and totalMoney strings that setData stores together with a new array. Tapping a per-type
 * row with a positive count opens UnpaidDetailActivity for that order_type.
 */
package com.renbetro.client.customer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.UnpaidDetailActivity;
import com.renbetro.client.customer.util.NnmbericUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待结算周期
 * 
 */
public class UnPaidAdapter extends BaseAdapter {
	private Activity mActivity;
	private JSONArray mArray;
	private String number;
	private String totalMoney;

	public UnPaidAdapter(Activity activity, JSONArray array) {
		mActivity = activity;
		mArray = array;
	}

	public void setData(JSONArray array, String totalMoney, String number) {
		mArray = array;
		this.totalMoney = totalMoney;
		this.number = number;
	}

	@Override
	public int getCount() {
		// Two extra rows: header at position 0 and total at the last position, so 3 entries give 5
		// rows with data at 1 to 3 and the total at 4.
		return mArray.length() + 2;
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
		// A fresh view is inflated on every call and convertView is ignored, so no text or
		// listener from another row can carry over into this one.
		View view = View.inflate(mActivity, R.layout.list_item_unpaid_info, null);
		TextView tv_product_type = (TextView) view.findViewById(R.id.tv_product_type);
		TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
		TextView tv_paid_amount = (TextView) view.findViewById(R.id.tv_paid_amount);
		TextView tv_detail = (TextView) view.findViewById(R.id.tv_detail);

		if (position == 0) {
			view.setBackgroundResource(R.color.gray7);
			tv_product_type.setText(R.string.product_type);
			tv_number.setText(R.string.number);
			tv_paid_amount.setText(R.string.settlement_amount);
			tv_detail.setText(R.string.detail);
		} else if (position == mArray.length() + 1) {// 合计行
			tv_product_type.setText(R.string.total);
			tv_number.setText(number);
			tv_paid_amount.setText(totalMoney);
		} else {
			try {
				JSONObject object = mArray.getJSONObject(position - 1);
				final String type = object.getString("order_type");// 15优惠卷，16优惠结算
				// Only order types "15" and "16" get a label; any other value leaves the freshly
				// inflated label as the layout defines it.
				if ("15".equals(type)) {
					tv_product_type.setText(R.string.voucher);
				} else if ("16".equals(type)) {
					tv_product_type.setText(R.string.discount_payment);
				}
				tv_number.setText(object.getString("number"));
				tv_paid_amount.setText(object.getString("currenct_fuhao")
						+ NnmbericUtil.keepTwoDecimal(object.getString("const_clearing_money")));
				
				final int totalNum = Integer.parseInt(object.getString("number"));
				if(totalNum > 0){
					tv_detail.setText(">>");
				}else{
					tv_detail.setText("--");
				}

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (totalNum > 0) {
							Intent intent = new Intent(mActivity, UnpaidDetailActivity.class);
							intent.putExtra("type", type);
							mActivity.startActivity(intent);
						}
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return view;
	}

}
