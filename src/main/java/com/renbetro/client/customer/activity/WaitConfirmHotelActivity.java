/*
 * Shows the detail of a hotel order awaiting confirmation. onCreate first fills the list with a
 * placeholder adapter built from the title resource array. If the launching intent carries an "id"
 * extra, it then posts id and type to the order detail endpoint. When JsonUtil accepts the
 * response, the "data" object becomes rows: alternating title and value rows, a traveler section,
 * and optional SMS and confirm rows. A DetailAdapter over those rows replaces the placeholder.
 * Each request outcome reports its elapsed time under one analytics event, and both callbacks
 * dismiss the progress dialog shown before the request.
 */
package com.renbetro.client.customer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.adapter.DetailAdapter;
import com.renbetro.client.customer.adapter.DetailEmptyAdapter;
import com.renbetro.client.customer.domain.DetailItemBase;
import com.renbetro.client.customer.domain.DetailItemConfirm;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待确认的订单 详情（酒店）
 */
public class WaitConfirmHotelActivity extends BaseActivity {

    /**
     * ui
     */
    private ListView mLvDetail;

    /**
     * adapter
     */
    private BaseAdapter mAdapter;

    /**
     * Left empty; all view setup for this screen happens in onCreate.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared detail layout supplies the ListView looked up as lv_detail below, so
        // setContentView has to run before findViewById.
        setContentView(R.layout.fragment_detail_common);
        // The left title action only finishes the activity; null is passed for the remaining title
        // arguments.
        setCommonTitle(new OnLeftClickListener() {

            @Override
            public void onLeftClick() {
                WaitConfirmHotelActivity.this.finish();
            }
        }, getResources().getString(R.string.order_detail), null, null, null);

        mLvDetail = (ListView) findViewById(R.id.lv_detail);
        // 得到数组资源
        final String[] titles = getResources().getStringArray(R.array.wait_confirm_order_detail_hotel_names);
        // keys is paired with titles by index, so it needs at least titles.length entries. The
        // parse loop reads keys[i] for every title index, and a shorter array throws
        // ArrayIndexOutOfBoundsException inside the callback.
        final String[] keys = getResources().getStringArray(R.array.wait_confirm_order_detail_hotel_keys);
        final String[] travelerInfo = getResources().getStringArray(R.array.traveler_info);
        // Paired by index with travelerInfo in the same way: each traveler label i reads the data
        // field named travelerInfoKey[i].
        final String[] travelerInfoKey = getResources().getStringArray(R.array.traveler_info_keys);

        // Placeholder adapter built from the labels alone, so the list shows something while the
        // request runs. It stays in place if no request is sent or parsing fails.
        mAdapter = new DetailEmptyAdapter(this, titles);
        mLvDetail.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        final Bundle bundle = getIntent().getExtras();

        // Only the id extra is checked. The type extra is put into the map as it is, even when
        // null. Without an id, no request is made and no message is shown.
        if (bundle != null && bundle.getString("id") != null) {
            mDialog.show();
            // Non-cancelable so the user cannot dismiss the dialog while the request is pending;
            // both callbacks dismiss it.
            mDialog.setCancelable(false);
            // 参数map
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", bundle.getString("id"));
            params.put("type", bundle.getString("type"));

            // startTime and the map's toString form are captured once so that both callbacks can
            // report duration and request to analytics.
            final long startTime = System.currentTimeMillis();
            final String request = params.toString();

            VolleyUtil.getInstance(this).sendStringRequest("http://e.travelapp.example/mobile_order/detail", Request.Method.POST, params,
                    new VolleyUtil.StringRequestCallback() {

                        @Override
                        public void onStringGetted(String response) {
                            long duration = System.currentTimeMillis() - startTime;
                            if (mDialog != null && mDialog.isShowing()) {
                                // Dismissed before parsing, so a parse failure below still leaves
                                // the dialog closed.
                                mDialog.dismiss();
                            }
                            LogUtil.i(this, "待确认订单详情(酒店)：" + response);
                            try {
                                // The status field is not read on this screen. Any legal JSON goes
                                // straight to its data object, and getJSONObject throws
                                // JSONException when data is absent.
                                if (JsonUtil.isLegalJson(response)) {
                                    JSONObject responseJson = new JSONObject(response);
                                    JSONObject data = responseJson.getJSONObject("data");

                                    List<DetailItemBase> results = new ArrayList<DetailItemBase>();
                                    // Each title yields two rows, so three titles give six rows:
                                    // title, value, title, value, title, value. A missing key
                                    // makes getString throw, which abandons the whole list and
                                    // jumps to the catch.
                                    for (int i = 0; i < titles.length; i++) {
                                        DetailItemBase titleItem = new DetailItemTitle(DetailItemBase.Type.TITLE, titles[i]);
                                        results.add(titleItem);
                                        DetailItemBase valueItem = new DetailItemValue(DetailItemBase.Type.VALUE, data.getString(keys[i]));
                                        results.add(valueItem);
                                    }

                                    // Header for the traveler section. Appending the empty string
                                    // turns the CharSequence from getText into a String.
                                    DetailItemTitle travelerTitle = new DetailItemTitle(DetailItemBase.Type.TITLE, getResources().getText(R.string.traveler_info) + "");
                                    results.add(travelerTitle);
                                    for (int i = 0; i < travelerInfo.length; i++) {
                                        // Traveler fields become single name-value items from
                                        // ExtraDataUtil rather than separate title and value rows.
                                        DetailItemBase travelItem = ExtraDataUtil.generateNameValue(travelerInfo[i],
                                                data.getString(travelerInfoKey[i]));
                                        results.add(travelItem);
                                    }

                                    // Only the exact string "0" hides the SMS row; any other
                                    // value, including an empty string, shows it.
                                    boolean canSendSms = !"0".equals(data.getString("show_send_to_user"));
                                    if (canSendSms) {
                                        // 底部发送短信的控件
                                        DetailItemBase smsItem = new DetailItemSms(DetailItemSms.DetailType.HOTEL, data.getString("order_type"));
                                        results.add(smsItem);
                                    }

                                    // Same rule as show_send_to_user: the confirm row appears
                                    // unless show_confirm is "0", and it carries the hotel confirm
                                    // endpoint.
                                    boolean canConfirm = !"0".equals(data.getString("show_confirm"));
                                    if (canConfirm) {
                                        // 底部确认订单
                                        DetailItemBase confirmItem = new DetailItemConfirm("http://e.travelapp.example/mobile_order/confirmHotelOrder",
                                                DetailItemConfirm.DetailType.HOTEL);
                                        results.add(confirmItem);
                                    }

                                    // A new DetailAdapter replaces the placeholder adapter instead
                                    // of updating it in place.
                                    mAdapter = new DetailAdapter(WaitConfirmHotelActivity.this, results);
                                    mLvDetail.setAdapter(mAdapter);
                                    mAdapter.notifyDataSetChanged();

                                    // Success is reported with null request, response and error.
                                    // The failure paths pass the request and response instead.
                                    MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent", duration, null,
                                            null, null);
                                } else {
                                    MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent", duration,
                                            request, response, null);
                                }
                            } catch (JSONException e) {
                                // Reached on a missing key or a malformed data object. The
                                // placeholder list stays and no message is shown to the user.
                                MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent", duration,
                                        request, response, e.toString());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onStringGetError(VolleyError error) {
                            long duration = System.currentTimeMillis() - startTime;
                            // Network failures report the error text with no response; the list
                            // keeps its placeholder labels.
                            MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent", duration, request,
                                    null, error.toString());
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }
                    });
        }
    }
}
