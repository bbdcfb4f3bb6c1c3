/*
 * Shows the detail of a discount order awaiting payment. onCreate shows a placeholder list of the
 * title array and, when id and type extras are present, posts them to the order detail endpoint. A
 * 200 response becomes title/value rows, two of which join two data fields into one string. Those
 * rows go to a WaitReceiveOrderDetailAdapter that replaces the placeholder. Null, unparseable and
 * non-200 responses are reported by toast. Network errors and parse failures are logged to
 * analytics without a toast.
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
import com.renbetro.client.customer.domain.DetailItemTitle;
import com.renbetro.client.customer.domain.DetailItemValue;
import com.renbetro.client.customer.util.JsonUtil;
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
 * 待收款订单 详情（折扣）
 */
public class WaitReceiveDiscountOrderActivity extends BaseActivity {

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
     * Left empty; setup for this screen is done in onCreate.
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
        // The shared detail layout supplies the lv_detail ListView found below.
        setContentView(R.layout.fragment_detail_common);
        // The left title action finishes the activity; the remaining title arguments are null.
        setCommonTitle(new OnLeftClickListener() {

            @Override
            public void onLeftClick() {
                WaitReceiveDiscountOrderActivity.this.finish();
            }
        }, getResources().getString(R.string.order_detail), null, null, null);

        mLv = (ListView) findViewById(R.id.lv_detail);
        // resources
        mKeys = getResources().getStringArray(R.array.wait_receive_order_detail_discount_keys);
        mTitles = getResources().getStringArray(R.array.wait_receive_order_discount_detail_names);

        // Placeholder adapter over the labels alone. It remains whenever no rows are built.
        mAdapter = new DetailEmptyAdapter(this, mTitles);
        mLv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        Bundle bundle = getIntent().getExtras();
        // Both extras must be present. Otherwise a get_data_error toast is shown and no request is
        // made.
        if (bundle != null && bundle.getString("id") != null && bundle.getString("type") != null) {
            // 显示对话框
            mDialog.show();
            // Non-cancelable during the request; both callbacks dismiss it.
            mDialog.setCancelable(false);
            // 参数map
            Map<String, String> params = new HashMap<String, String>();
            // The extras are read again from the intent rather than from the local bundle; the
            // values are the same ones checked above.
            params.put("id", getIntent().getExtras().getString("id"));
            params.put("type", getIntent().getExtras().getString("type"));

            // Captured for the analytics calls made in both callbacks.
            final long startTime = System.currentTimeMillis();
            final String request = params.toString();

            VolleyUtil.getInstance(this).sendStringRequest("http://e.travelapp.example/mobile_order/detail", Request.Method.POST, params,
                    new VolleyUtil.StringRequestCallback() {

                        @Override
                        public void onStringGetted(String response) {
                            long duration = System.currentTimeMillis() - startTime;
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            // A null response shows get_data_error and is logged with a null
                            // response string.
                            if (response == null) {
                                Toast.makeText(WaitReceiveDiscountOrderActivity.this, R.string.get_data_error, Toast.LENGTH_SHORT).show();
                                MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent", duration,
                                        request, response, null);
                            } else if (!JsonUtil.isLegalJson(response)) {
                                // A response JsonUtil rejects shows parse_data_error, which is a
                                // different message from the null case.
                                Toast.makeText(WaitReceiveDiscountOrderActivity.this, R.string.parse_data_error, Toast.LENGTH_SHORT).show();
                                MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent",
                                        duration, request, response, null);
                            } else {
                                try {
                                    JSONObject responseJson = new JSONObject(response);
                                    int status = responseJson.getInt("status");
                                    // A non-200 status toasts the server's info text, URL-decoded
                                    // as UTF8, and leaves the placeholder list unchanged without
                                    // an analytics call.
                                    if (status != 200) {
                                        Toast.makeText(WaitReceiveDiscountOrderActivity.this, URLDecoder.decode(responseJson.getString("info"), "UTF8"),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        JSONObject jsonData = responseJson.getJSONObject("data");
                                        // Two rows per title. The value row usually reads
                                        // mKeys[i], with two combined exceptions below.
                                        for (int i = 0; i < mTitles.length; i++) {
                                            DetailItemBase titleItem = new DetailItemTitle(DetailItemBase.Type.TITLE, mTitles[i]);
                                            mResults.add(titleItem);
                                            String value = "";
                                            // Row 4 shows the field at mKeys[6] followed by the
                                            // field at mKeys[4]. If data maps mKeys[6] to "A" and
                                            // mKeys[4] to "B", the value shown is "AB".
                                            if (i == 4) {
                                                value = jsonData.getString(mKeys[i + 2]) + jsonData.getString(mKeys[i]);
                                            } else if (i == 6) {
                                                value = jsonData.getString(mKeys[i]) + jsonData.getString(mKeys[i + 1]);
                                            } else {
                                                value = jsonData.getString(mKeys[i]);
                                            }
                                            DetailItemBase valueItem = new DetailItemValue(DetailItemBase.Type.VALUE, value);
                                            mResults.add(valueItem);
                                        }

                                        // This screen uses WaitReceiveOrderDetailAdapter over
                                        // mResults in place of the placeholder adapter.
                                        mAdapter = new WaitReceiveOrderDetailAdapter(WaitReceiveDiscountOrderActivity.this, mResults);
                                        mLv.setAdapter(mAdapter);
                                        mAdapter.notifyDataSetChanged();

                                        // Success is logged with null request, response and error.
                                        MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent",
                                                duration, null, null, null);
                                    }
                                } catch (JSONException e) {
                                    // A missing key or malformed data object is logged with the
                                    // request and response, and the placeholder remains without a
                                    // toast.
                                    MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent",
                                            duration, request, response, e.toString());
                                    e.printStackTrace();
                                } catch (UnsupportedEncodingException e) {
                                    // An encoding failure is only printed; no analytics event or
                                    // toast follows.
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onStringGetError(VolleyError error) {
                            long duration = System.currentTimeMillis() - startTime;
                            // Network failures are logged with the error text. No toast is shown
                            // and the placeholder list stays.
                            MobclickAgentUtil.analysisInterface(mContext, "url_unsureOrderDetailEvent", duration,
                                    request, null, error.toString());
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }
                    });
        } else {
            // Reached when id or type is missing from the extras.
            Toast.makeText(this, R.string.get_data_error, Toast.LENGTH_SHORT).show();
        }
    }
}
