/*
 * Lists one customer's unsettled vouchers or discounts, with a summary of name, count and amount
 * above the list. The intent extra "type" fixes the title, the endpoint and the analytics event id
 * for the life of the screen, and is also passed to the adapter; "15" means vouchers. Rows load
 * twenty per page on pull-up, starting with page 1 from onCreate. Each page is appended to mArray,
 * and page counts forward until the server reports the last page.
 */
package com.renbetro.client.customer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.adapter.UnpaidDetailAdapter;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.util.NnmbericUtil;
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

public class UnpaidDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    /**
     * Raw intent extra. It may be null, which compares unequal to "15" and so selects the discount
     * variant.
     */
    private String type;
    private TextView tv_buiness_name;
    private TextView tv_payment_num;
    private TextView tv_payment_money;
    private PullToRefreshScrollView ptrs_unpaid_detail;
    /**
     * All rows received so far. Each page is appended and the array is never reset, since page
     * only moves forward here.
     */
    private JSONArray mArray;
    private UnpaidDetailAdapter mAdapter;
    /**
     * Next page to request; it advances only while nowpage is below pagenum.
     */
    private int page = 1;
    private String uid;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_unpaid_detail);
        type = getIntent().getStringExtra("type");

        // type "15" lists vouchers, any other type lists discounts
        String title = "15".equals(type) ? getString(R.string.unpaid_voucher) : getString(R.string.unpaid_discount);

        setCommonTitle(new OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        }, title, null, null, null);

        tv_buiness_name = (TextView) findViewById(R.id.tv_buiness_name);
        tv_payment_num = (TextView) findViewById(R.id.tv_payment_num);
        tv_payment_money = (TextView) findViewById(R.id.tv_payment_money);

        ScrollListView lv_unpaid_detail = (ScrollListView) findViewById(R.id.lv_unpaid_detail);
        ptrs_unpaid_detail = (PullToRefreshScrollView) findViewById(R.id.ptrs_unpaid_detail);

        View header = getLayoutInflater().inflate(R.layout.common_gray_horizontal_line, lv_unpaid_detail, false);
        // Divider row shown above the detail rows.
        lv_unpaid_detail.addHeaderView(header);

        mArray = new JSONArray();
        mAdapter = new UnpaidDetailAdapter(this, type, mArray);
        lv_unpaid_detail.setAdapter(mAdapter);

        // Only pull-up loads; pulling down does nothing, since onPullDownToRefresh is empty.
        ptrs_unpaid_detail.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        ptrs_unpaid_detail.setOnRefreshListener(this);


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getuid();
        // Loads page 1 at start; onPullUpToRefresh does not use its argument.
        onPullUpToRefresh(ptrs_unpaid_detail);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        getUnpaidDetailList();
    }


    private void getUnpaidDetailList() {
        String url;
        // Voucher and discount details come from two endpoints that take the same parameters and
        // reply with the same shape.
        if ("15".equals(type)) {
            url = "https://api.shop.example/customer_mobile/noticketsettledetail/";
        } else {
            url = "https://api.shop.example/customer_mobile/nodiscountsettledetail/";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("customer_id", uid);
        params.put("nowpage", page + "");
        params.put("pageRows", "20");

        // Progress dialog shown for each page and closed in both callbacks.
        mDialog.show();

        final String request = params.toString();
        // Analytics id chosen by the same type test as the URL.
        final String eventId = "15".equals(type) ? "url_unpaymentVoucherDetailEvent" : "url_unpaymentDiscountDetailEvent";
        final long startTime = System.currentTimeMillis();

        VolleyUtil.getInstance(mContext).sendStringRequest(url, Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
            @Override
            public void onStringGetted(String response) {
                final long duration = (System.currentTimeMillis() - startTime);
                ptrs_unpaid_detail.onRefreshComplete();
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (response != null && JsonUtil.isLegalJson(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        if (responseJson.getInt("status") == 200) {
                            JSONObject pageInfo = responseJson.getJSONObject("pageinfo");
                            // Example with pagenum "2": the first reply moves page to 2. The
                            // second reply, with nowpage 2, turns pull-up off and page stays at 2.
                            if (Integer.parseInt(pageInfo.getString("nowpage")) < Integer.parseInt(pageInfo.getString("pagenum"))) {
                                page++;
                            } else {
                                ptrs_unpaid_detail.setMode(PullToRefreshBase.Mode.DISABLED);

                            }
                            // The summary is rewritten from each page's detail object; the amount
                            // is shown as currency symbol plus the amount kept to two decimals.
                            JSONObject detalTotal = responseJson.getJSONObject("detail");
                            tv_buiness_name.setText(detalTotal.getString("customer_name"));
                            tv_payment_num.setText(detalTotal.getString("number"));
                            tv_payment_money.setText(detalTotal.getString("currenct_fuhao") + NnmbericUtil.keepTwoDecimal(detalTotal.getString("const_clearing_money")));

                            JSONArray array = responseJson.getJSONArray("orderlist");
                            // New rows go after the ones already shown.
                            mArray = JsonUtil.joinJSONArray(mArray, array);
                            mAdapter.setmArray(mArray);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Non-200 status: the info text is URL-decoded as UTF-8 and shown as a
                            // toast.
                            String info = URLDecoder.decode(responseJson.getString("info"), "UTF8");
                            ToastUtil.showShortToast(mContext, info);
                        }
                        MobclickAgentUtil.analysisInterface(mContext, eventId, duration, null, null, null);

                    } catch (JSONException e) {
                        // Parsing failures are reported with the request, the response and the
                        // exception text, but show no toast.
                        MobclickAgentUtil.analysisInterface(mContext, eventId, duration, request, response, e.toString());
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    MobclickAgentUtil.analysisInterface(mContext, eventId, duration, request, response, null);

                    ToastUtil.showShortToast(UnpaidDetailActivity.this, R.string.get_data_error);
                }
            }

            @Override
            public void onStringGetError(VolleyError error) {
                final long duration = (System.currentTimeMillis() - startTime);
                // Network failure: reported with the Volley error, then the spinner and the dialog
                // are stopped before the toast.
                MobclickAgentUtil.analysisInterface(mContext, eventId, duration, request, null, error.toString());
                ptrs_unpaid_detail.onRefreshComplete();
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                ToastUtil.showShortToast(UnpaidDetailActivity.this, getString(R.string.network_error));

            }
        });

    }
}
