/*
 * Shows the detail of a single-item order awaiting confirmation. onCreate loads key and title
 * arrays into fields, shows a placeholder list, and posts the id and type extras to the order
 * detail endpoint when both are present. On a status of 200 the callback turns the data object
 * into title/value rows in mResults and appends rows generated from the nested extraInfo JSON
 * string. It then adds optional SMS and confirm rows and swaps in a DetailAdapter. Other statuses
 * show the server's decoded info text. Missing extras, unparseable responses and network errors
 * show a get_data_error toast.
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待确认订单 单项
 */
public class WaitConfirmSingleActivity extends BaseActivity {

    /**
     * ui
     */
    private ListView mLv;

    /**
     * adapter
     */
    private BaseAdapter mAdapter;

    /**
     * key
     */
    private String[] mKeys;

    /**
     * name
     */
    private String[] mTitles;

    /**
     * 封装结果
     */
    private List<DetailItemBase> mResults = new ArrayList<DetailItemBase>();

    /**
     * Left empty; this screen does its setup in onCreate.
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
        // The shared detail layout provides the lv_detail ListView that is looked up below.
        setContentView(R.layout.fragment_detail_common);
        // The left title action only finishes the activity; null is passed for the other title
        // arguments.
        setCommonTitle(new OnLeftClickListener() {

            @Override
            public void onLeftClick() {
                WaitConfirmSingleActivity.this.finish();
            }
        }, getResources().getString(R.string.order_detail), null, null, null);

        mLv = (ListView) findViewById(R.id.lv_detail);
        // resources
        mKeys = getResources().getStringArray(R.array.wait_confirm_order_detail_single_keys);
        mTitles = getResources().getStringArray(R.array.wait_confirm_order_detail_single_names);

        // Placeholder adapter over the labels only. It stays visible whenever the success branch
        // below does not run.
        mAdapter = new DetailEmptyAdapter(this, mTitles);
        mLv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        final Bundle bundle = getIntent().getExtras();
        // Both extras are required. If either is missing, no request is sent and a get_data_error
        // toast is shown instead.
        if (bundle != null && bundle.getString("id") != null && bundle.getString("type") != null) {
            // Type "15" relabels the fourth title (index 3) with the deadline text, so the title
            // array needs at least four entries. The relabel happens after the placeholder adapter
            // was created and before the rows are built.
            if ("15".equals(bundle.getString("type"))) {
                // 类型15显示截止日期
                mTitles[3] = getResources().getString(R.string.deadline_date);
            }
            // 参数map
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", bundle.getString("id"));
            params.put("type", bundle.getString("type"));
            // 显示对话框
            mDialog.show();
            // Non-cancelable while loading; both callbacks dismiss the dialog.
            mDialog.setCancelable(false);

            // startTime and the map's toString form are kept so that both callbacks can report
            // duration and request to analytics.
            final long startTime = System.currentTimeMillis();
            final String request = params.toString();

            VolleyUtil.getInstance(this).sendStringRequest("http://e.travelapp.example/mobile_order/detail", Request.Method.POST, params,
                    new VolleyUtil.StringRequestCallback() {

                        @Override
                        public void onStringGetted(String response) {
                            long duration = System.currentTimeMillis() - startTime;
                            // Dismissed before any parsing, so every later branch leaves the
                            // dialog closed.
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            LogUtil.i(this, "待确认订单 单项 详情response：" + response);

                            try {
                                // A null or illegal response goes to the else branch. That branch
                                // logs request and response and shows get_data_error.
                                if (response != null && JsonUtil.isLegalJson(response)) {
                                    JSONObject responseJson = new JSONObject(response);
                                    int status = responseJson.getInt("status");
                                    // Any status other than 200 toasts the server's info text,
                                    // URL-decoded as UTF8, and builds no rows. For example, a
                                    // status of 404 leaves the placeholder list in place. No
                                    // analytics call is made on this branch.
                                    if (status != 200) {
                                        Toast.makeText(WaitConfirmSingleActivity.this, URLDecoder.decode(responseJson.getString("info"), "UTF8"),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        JSONObject responseData = responseJson.getJSONObject("data");
                                        // Two rows per title, appended to the mResults field. Four
                                        // titles give eight rows before any extra rows are added.
                                        for (int i = 0; i < mTitles.length; i++) {
                                            DetailItemBase titleItem = new DetailItemTitle(DetailItemBase.Type.TITLE, mTitles[i]);
                                            mResults.add(titleItem);
                                            DetailItemBase valueItem = new DetailItemValue(DetailItemBase.Type.VALUE, responseData.getString(mKeys[i]));
                                            mResults.add(valueItem);
                                        }
                                        // extraInfo is a JSON string nested inside data. Its rows
                                        // are added only when JsonUtil accepts it, but getString
                                        // still throws JSONException if the key is absent.
                                        if (JsonUtil.isLegalJson(responseData.getString("extraInfo"))) {
                                            JSONObject extraInfo = new JSONObject(responseData.getString("extraInfo"));
                                            // ExtraDataUtil converts the extra object into detail
                                            // rows, which follow the fixed fields in the list.
                                            List<DetailItemBase> list = ExtraDataUtil.getInstance(WaitConfirmSingleActivity.this)
                                                    .generateDetailItem(extraInfo);
                                            mResults.addAll(list);
                                        }

                                        // The SMS row appears unless show_send_to_user is exactly
                                        // "0". The item is built with DetailType.HOTEL on this
                                        // screen as well.
                                        boolean canSendSms = !"0".equals(responseData.getString("show_send_to_user"));
                                        if (canSendSms) {
                                            // 底部发送短信的控件
                                            DetailItemBase smsItem = new DetailItemSms(DetailItemSms.DetailType.HOTEL,
                                                    responseData.getString("order_type"));
                                            mResults.add(smsItem);
                                        }
                                        // The confirm row appears unless show_confirm is "0". It
                                        // carries the local-order confirm endpoint and
                                        // DetailType.SINGLE.
                                        boolean canConfirm = !"0".equals(responseData.getString("show_confirm"));
                                        if (canConfirm) {
                                            // 底部确认订单
                                            DetailItemBase confirmItem = new DetailItemConfirm("http://e.travelapp.example/mobile_order/confirmLocalOrder",
                                                    DetailItemConfirm.DetailType.SINGLE);
                                            mResults.add(confirmItem);
                                        }

                                        // The DetailAdapter over mResults replaces the placeholder
                                        // adapter.
                                        mAdapter = new DetailAdapter(WaitConfirmSingleActivity.this, mResults);
                                        mLv.setAdapter(mAdapter);
                                        mAdapter.notifyDataSetChanged();

                                        // Success is logged with null request, response and error,
                                        // unlike the failure paths.
                                        MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent", duration,
                                                null, null, null);
                                    }
                                } else {
                                    MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent", duration,
                                            request, response, null);
                                    Toast.makeText(WaitConfirmSingleActivity.this, R.string.get_data_error, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // Reached on any missing key or malformed object. The failure is
                                // logged with the request and response, no toast is shown, and the
                                // placeholder list remains.
                                MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent", duration,
                                        request, response, e.toString());
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                // An encoding failure from URLDecoder is only printed; neither a
                                // toast nor an analytics event follows.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onStringGetError(VolleyError error) {
                            long duration = System.currentTimeMillis() - startTime;
                            // Network errors are logged with the error text and a null response.
                            MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent", duration, request,
                                    null, error.toString());
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            // Unlike a parse failure, a network error also tells the user through
                            // get_data_error.
                            Toast.makeText(WaitConfirmSingleActivity.this, R.string.get_data_error, Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // Reached when id or type is missing: no request is sent and no dialog is shown.
            Toast.makeText(this, R.string.get_data_error, Toast.LENGTH_SHORT).show();
        }
    }
}
