package com.renbetro.client.customer.activity;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.adapter.PaidDetailAdapter;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.util.ToastUtil;
import com.renbetro.client.customer.util.VolleyUtil;
import com.renbetro.client.customer.widget.ScrollListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已结算周期订单详情: the orders of one settled application, passed in the intent extra
 * "apply_id". It loads 20 rows per page when pulled from the bottom.
 */
public class PaidDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    private String applyId;
    private PullToRefreshScrollView ptrs_paid_detail;
    private JSONArray mArray;
    private PaidDetailAdapter mAdapter;
    private int page = 1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_paid_detail);
        applyId = getIntent().getStringExtra("apply_id");

        setCommonTitle(new OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        }, getString(R.string.paid_detail), null, null, null);

        ScrollListView lv_paid_detail = (ScrollListView) findViewById(R.id.lv_paid_detail);
        ptrs_paid_detail = (PullToRefreshScrollView) findViewById(R.id.ptrs_paid_detail);

        // The header goes in before setAdapter, as in the other settlement lists.
        View header = getLayoutInflater().inflate(R.layout.common_gray_horizontal_line, lv_paid_detail, false);
        lv_paid_detail.addHeaderView(header);

        // The adapter starts on an empty array, and each page response appends to it.
        mArray = new JSONArray();
        mAdapter = new PaidDetailAdapter(this, mArray);
        lv_paid_detail.setAdapter(mAdapter);

        // Only pull-up paging is enabled; onPullDownToRefresh is empty.
        ptrs_paid_detail.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrs_paid_detail.setOnRefreshListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first page is loaded through the pull-up path.
        onPullUpToRefresh(ptrs_paid_detail);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        getPaidDetailList();
    }

    private void getPaidDetailList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("apply_id", applyId == null ? "" : applyId);
        params.put("nowpage", page + "");
        params.put("pageRows", "20");

        mDialog.show();

        final String request = params.toString();
        final String eventId = "url_historyPaymentDetailEvent";
        final long startTime = System.currentTimeMillis();

        VolleyUtil.getInstance(mContext).sendStringRequest("https://api.shop.example/customer_mobile/historysettledetail/", Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
            @Override
            public void onStringGetted(String response) {
                final long duration = (System.currentTimeMillis() - startTime);
                ptrs_paid_detail.onRefreshComplete();
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (response != null && JsonUtil.isLegalJson(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        if (responseJson.getInt("status") == 200) {
                            JSONObject pageInfo = responseJson.getJSONObject("pageinfo");
                            // Page advances only while nowpage is below pagenum. On the last page,
                            // pulling is turned off.
                            if (Integer.parseInt(pageInfo.getString("nowpage")) < Integer.parseInt(pageInfo.getString("pagenum"))) {
                                page++;
                            } else {
                                ptrs_paid_detail.setMode(PullToRefreshBase.Mode.DISABLED);
                            }

                            JSONArray array = responseJson.getJSONArray("orderlist");
                            mArray = JsonUtil.joinJSONArray(mArray, array);
                            mAdapter.setmArray(mArray);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Error info arrives URL-encoded and is decoded before display.
                            String info = URLDecoder.decode(responseJson.getString("info"), "UTF8");
                            ToastUtil.showShortToast(mContext, info);
                        }
                        MobclickAgentUtil.analysisInterface(mContext, eventId, duration, null, null, null);
                    } catch (JSONException e) {
                        MobclickAgentUtil.analysisInterface(mContext, eventId, duration, request, response, e.toString());
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    MobclickAgentUtil.analysisInterface(mContext, eventId, duration, request, response, null);
                    ToastUtil.showShortToast(PaidDetailActivity.this, R.string.get_data_error);
                }
            }

            @Override
            public void onStringGetError(VolleyError error) {
                final long duration = (System.currentTimeMillis() - startTime);
                MobclickAgentUtil.analysisInterface(mContext, eventId, duration, request, null, error.toString());
                ptrs_paid_detail.onRefreshComplete();
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                ToastUtil.showShortToast(PaidDetailActivity.this, getString(R.string.network_error));
            }
        });
    }
}
