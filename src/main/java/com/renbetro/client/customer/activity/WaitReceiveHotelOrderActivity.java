/*
 * Shows the details of a hotel order awaiting confirmation. onCreate first fills the list with a
 * placeholder adapter built from the section titles. If the intent carries an "id", it posts id
 * and type to the order detail endpoint while a blocking dialog is shown. The success callback
 * turns the response's "data" object into ordered rows: a title and value pair per field, traveler
 * rows, an operation row and an optional SMS row. It then swaps in a new adapter, and each
 * callback path reports the request duration to the analytics helper.
 */
package com.renbetro.client.customer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.adapter.DetailEmptyAdapter;
import com.renbetro.client.customer.adapter.WaitReceiveOrderDetailAdapter;
import com.renbetro.client.customer.domain.DetailItemBase;
import com.renbetro.client.customer.domain.DetailItemExcept;
import com.renbetro.client.customer.domain.DetailItemSms;
import com.renbetro.client.customer.domain.DetailItemTitle;
import com.renbetro.client.customer.domain.DetailItemValue;
import com.renbetro.client.customer.util.ExtraDataUtil;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.util.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitReceiveHotelOrderActivity extends BaseActivity {
	private ListView mLv;
	private BaseAdapter mAdapter;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initView(Bundle savedInstanceState) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wait_receive_hotel_order);
		setCommonTitle(new OnLeftClickListener() {
			@Override
			public void onLeftClick() {
				finish();
			}
		}, getResources().getString(R.string.order_detail), null, null, null);
		mLv = (ListView) findViewById(R.id.lv_detail);
		// titles and keys are parallel arrays: titles[i] labels the value read from data under
		// keys[i], so keys must have at least as many entries as titles; travelerInfo and
		// travelerInfoKey pair up the same way.
		final String[] titles = getResources().getStringArray(R.array.wait_receive_order_detail_hotel_names);
		final String[] keys = getResources().getStringArray(
				R.array.wait_receive_order_detail_hotel_keys);
		final String[] travelerInfo = getResources().getStringArray(R.array.traveler_info);
		final String[] travelerInfoKey = getResources().getStringArray(R.array.traveler_info_keys);
		// The placeholder adapter shows the section titles while the request is in flight, and it
		// stays in place if the response cannot be parsed.
		mAdapter = new DetailEmptyAdapter(this, titles);
		mLv.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// 对代表id的bundle进行空值判断
		Bundle bundle = getIntent().getExtras();
		// Without an "id" extra no request is sent and only the placeholder titles are shown.
		if (bundle != null && bundle.getString("id") != null) {
			mDialog.show();
			// Not cancelable, so the user cannot dismiss the dialog and interact with the
			// placeholder list while loading.
			mDialog.setCancelable(false);
			Map<String, String> params = new HashMap<>();
			params.put("id", bundle.getString("id"));
			params.put("type", bundle.getString("type"));
			final long startTime = System.currentTimeMillis();
			// Kept as text so the analytics report can include the parameters when parsing fails
			// or the request errors.
			final String request = params.toString();
			VolleyUtil.getInstance(this).sendStringRequest("http://orders.example/mobile_order/detail",
					Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
						@Override
						public void onStringGetted(String response) {
							long duration = System.currentTimeMillis() - startTime;
							try {
								LogUtil.i(this, "待确认订单详情(酒店)：" + response);
								// The dialog is dismissed before parsing, so it also closes when
								// the JSON turns out to be illegal or malformed.
								if (mDialog != null && mDialog.isShowing()) {
									mDialog.dismiss();
								}
								if (JsonUtil.isLegalJson(response)) {
									JSONObject json = new JSONObject(response);
									JSONObject data = json.getJSONObject("data");
									List<DetailItemBase> results = new ArrayList<>();
									for (int i = 0; i < titles.length; i++) {
										DetailItemBase title = new DetailItemTitle(DetailItemBase.Type.TITLE, titles[i]);
										results.add(title);
										// The second field is a JSON array whose entries are
										// joined one per line, e.g. ["A","B"] builds "\nA\nB",
										// which is shown as "A\nB"; an empty array gives "".
										if (i == 1) {
											JSONArray arrayJson = data.getJSONArray(keys[i]);
											String str = "";
											for (int j = 0; j < arrayJson.length(); j++) {
												str += "\n" + arrayJson.getString(j);
											}
											// 去掉开头的换行符
											results.add(new DetailItemValue(DetailItemBase.Type.VALUE,
													str.isEmpty() ? str : str.substring(1)));
										} else {
											// getString throws JSONException when a key is
											// missing, which abandons the whole list and leaves
											// the placeholder in place.
											DetailItemBase value = new DetailItemValue(DetailItemBase.Type.VALUE,
													data.getString(keys[i]));
											results.add(value);
										}
									}
									DetailItemBase title = new DetailItemTitle(DetailItemBase.Type.TITLE, ""
											+ getResources().getText(R.string.traveler_info));
									results.add(title);
									for (int i = 0; i < travelerInfo.length; i++) {
										results.add(ExtraDataUtil.generateNameValue(travelerInfo[i],
												data.getString(travelerInfoKey[i])));
									}
									// 添加交易操作细节
									boolean is_dealed = false;
									// Any value other than the string "0", such as "1" or "",
									// marks the order as dealt with.
									if (!"0".equals(data.getString("show_no_receive"))) {
										is_dealed = true;
									}
									// The operation row carries the endpoint it will call together
									// with the hotel detail type.
									results.add(new DetailItemExcept("http://orders.example/mobile_order/frontHotelOrder",
											DetailItemExcept.DetailType.HOTEL, is_dealed));
									// 添加发送短信
									boolean needSms = false;
									if (!"0".equals(data.getString("show_send_to_user"))) {
										needSms = true;
									}
									if (needSms) {
										results.add(new DetailItemSms(DetailItemSms.DetailType.HOTEL,
												data.getString("order_type")));
									}
									// This replaces the placeholder adapter with one over the
									// fully built rows; nothing is shown incrementally.
									mAdapter = new WaitReceiveOrderDetailAdapter(WaitReceiveHotelOrderActivity.this,
											results);
									mLv.setAdapter(mAdapter);
									mAdapter.notifyDataSetChanged();
									// On success only the duration is reported, without request or
									// response.
									MobclickAgentUtil.analysisInterface(mContext,
											"url_unsureOrderDetailEvent", duration, null, null, null);
								} else {
									MobclickAgentUtil.analysisInterface(mContext,
											"url_unsureOrderDetailEvent", duration, request, response, null);
								}
							} catch (JSONException e) {
								// Rows built before the exception are discarded, and the full
								// request, response and error text are reported.
								MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent",
										duration, request, response, e.toString());
								e.printStackTrace();
							}
						}

						@Override
						public void onStringGetError(VolleyError error) {
							long duration = System.currentTimeMillis() - startTime;
							// A network failure leaves the placeholder list unchanged, but the
							// dialog still has to be dismissed here.
							MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent",
									duration, request, null, error.toString());
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
						}
					});
		}
	}
}
