/*
 * Shows the details of a single order awaiting reception, fetched by the id and type passed in the
 * intent extras. onCreate shows placeholder titles, then posts both values to the order detail
 * endpoint while a blocking dialog is shown. The response must be non-null, legal JSON and carry
 * status 200; otherwise a toast explains the failure. On success the "data" object is turned into
 * title and value rows in mResults, followed by any extra rows from "extraInfo", an operation row
 * and an optional SMS row, and a new adapter over that list replaces the placeholder.
 */
package com.renbetro.client.customer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitReceiveSingleOrderActivity extends BaseActivity {
	private ListView mLv;
	private BaseAdapter mAdapter;
	// 要输出的字符数组
	private String[] mTitles;
	// 要读取的json中数据的数组
	private String[] mKeys;

	/**
	 * Filled only by the success callback and then handed to the detail adapter, so row order is
	 * the order of the add calls below.
	 */
	private List<DetailItemBase> mResults = new ArrayList<>();

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_detail_common);
		setCommonTitle(new OnLeftClickListener() {
			@Override
			public void onLeftClick() {
				finish();
			}
		}, getResources().getString(R.string.order_detail), null, null, null);
		mLv = (ListView) findViewById(R.id.lv_detail);
		mKeys = getResources().getStringArray(R.array.wait_receive_order_detail_single_keys);
		mTitles = getResources().getStringArray(R.array.wait_receive_order_single_detail_names);
		// The placeholder adapter shows the section titles until the response is parsed, and it
		// remains if any later check fails.
		mAdapter = new DetailEmptyAdapter(this, mTitles);
		mLv.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		// 对代表id和type的bundle进行空值判断
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("id") != null
				&& getIntent().getExtras().getString("type") != null) {
			// type为15时，第5项标题改为截止日期
			if ("15".equals(getIntent().getExtras().getString("type"))) {
				// Assumes the names array has at least five entries.
				mTitles[4] = getResources().getString(R.string.deadline_date);
			}

			mDialog.show();
			// Not cancelable, so the user cannot dismiss the dialog while the request is in
			// flight.
			mDialog.setCancelable(false);
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", getIntent().getExtras().getString("id"));
			params.put("type", getIntent().getExtras().getString("type"));
			final long startTime = System.currentTimeMillis();
			// Kept as text so failures can be reported to analytics together with the parameters
			// sent.
			final String request = params.toString();
			VolleyUtil.getInstance(this).sendStringRequest("http://orders.example/mobile_order/detail",
					Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
						@Override
						public void onStringGetted(String response) {
							long duration = System.currentTimeMillis() - startTime;
							LogUtil.i(this, "待接待订单详情 单项 " + response);
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
							// A null response shows the generic fetch error and is reported with
							// the request.
							if (response == null) {
								Toast.makeText(WaitReceiveSingleOrderActivity.this, R.string.get_data_error,
										Toast.LENGTH_SHORT).show();
								MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent",
										duration, request, response, null);
							} else {
								// Text that is not legal JSON shows a parse error instead of
								// attempting to build rows.
								if (!JsonUtil.isLegalJson(response)) {
									Toast.makeText(WaitReceiveSingleOrderActivity.this, R.string.parse_data_error,
											Toast.LENGTH_SHORT).show();
									MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent",
											duration, request, response, null);
								} else {
									try {
										JSONObject responseJson = new JSONObject(response);
										// A status other than 200 shows the server's "info"
										// message, URL-decoded as UTF-8; this path sends no
										// analytics report.
										if (responseJson.getInt("status") != 200) {
											Toast.makeText(WaitReceiveSingleOrderActivity.this,
													URLDecoder.decode(responseJson.getString("info"), "UTF8"),
													Toast.LENGTH_SHORT).show();
										} else {
											JSONObject jsonData = responseJson.getJSONObject("data");
											for (int i = 0; i < mTitles.length; i++) {
												DetailItemBase itemTitle = new DetailItemTitle(DetailItemBase.Type.TITLE,
														mTitles[i]);
												mResults.add(itemTitle);
												// The second field is a JSON array joined one entry
												// per line, e.g. ["A","B"] gives "A\nB" after the
												// leading newline is removed.
												if (i == 1) {
													JSONArray arrayJson = jsonData.getJSONArray(mKeys[i]);
													String str = "";
													for (int j = 0; j < arrayJson.length(); j++) {
														str += "\n" + arrayJson.getString(j);
													}
													// 去掉开头的换行符
													mResults.add(new DetailItemValue(DetailItemBase.Type.VALUE,
															str.isEmpty() ? str : str.substring(1)));
												} else {
													DetailItemBase itemValue = new DetailItemValue(DetailItemBase.Type.VALUE,
															jsonData.getString(mKeys[i]));
													mResults.add(itemValue);
												}
											}
											// 扩展内容
											if (JsonUtil.isLegalJson(jsonData.getString("extraInfo"))) {
												JSONObject extraData = new JSONObject(jsonData.getString("extraInfo"));
												LogUtil.i(this, "" + extraData);
												List<DetailItemBase> list = ExtraDataUtil
														.getInstance(WaitReceiveSingleOrderActivity.this)
														.generateDetailItem(extraData);
												mResults.addAll(list);
											}
											// 添加交易操作细节
											boolean is_dealed = false;
											// Any value other than the string "0" marks the order
											// as dealt with.
											if (!"0".equals(jsonData.getString("show_no_receive"))) {
												is_dealed = true;
											}
											// The operation row holds the endpoint for receiving a
											// local order and the single-order detail type.
											mResults.add(new DetailItemExcept("http://orders.example/mobile_order/receiveLocalOrder",
													DetailItemExcept.DetailType.SINGLE, is_dealed));
											// 添加发送短信
											boolean needSms = false;
											// The SMS row is added only when this flag is not "0",
											// and it is built from the order_type field.
											if (!"0".equals(jsonData.getString("show_send_to_user"))) {
												needSms = true;
											}
											if (needSms) {
												mResults.add(
														new DetailItemSms(DetailItemSms.DetailType.HOTEL,
																jsonData.getString("order_type")));
											}
											// The adapter is built once over the complete list
											// rather than being updated row by row.
											mAdapter = new WaitReceiveOrderDetailAdapter(WaitReceiveSingleOrderActivity.this,
													mResults);
											mLv.setAdapter(mAdapter);
											mAdapter.notifyDataSetChanged();
											MobclickAgentUtil.analysisInterface(mContext,
													"url_unsureOrderDetailEvent", duration, null, null, null);
										}

									} catch (JSONException e) {
										// Rows already added to mResults stay in the field, but
										// the placeholder adapter is still the one displayed.
										MobclickAgentUtil.analysisInterface(mContext,
												"url_unsureOrderDetailEvent", duration, request, response,
												e.toString());
										e.printStackTrace();
									} catch (UnsupportedEncodingException e) {
										// A decoding failure is only printed, so the user sees no
										// message for that status.
										e.printStackTrace();
									}
								}
							}

						}

						@Override
						public void onStringGetError(VolleyError error) {
							long duration = System.currentTimeMillis() - startTime;
							// A network error is reported with the request and error text, and the
							// dialog is closed.
							MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent",
									duration, request, null, error.toString());
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
						}
					});
		} else {
			// A missing id or type means no request is made; only this toast and the placeholder
			// titles appear.
			Toast.makeText(this, R.string.get_data_error, Toast.LENGTH_SHORT).show();
		}
	}
}
