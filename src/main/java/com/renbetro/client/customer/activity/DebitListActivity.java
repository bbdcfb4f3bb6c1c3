/*
 * Shows a paged list of debit records in a pull-to-refresh list, under a heading with the total
 * amount. onCreate calls getData once, and its callback uses the views and adapter that initView
 * creates. Pulling down resets page to 1 and reloads. Pulling up requests the current page value,
 * which each successful reply has already moved forward. Each reply either replaces or extends
 * listArray, which is handed to the DebitAdapter. The page number and the list mode are the state
 * that the refresh handlers and the reply callback share.
 */
package com.renbetro.client.customer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.adapter.DebitAdapter;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.ToastUtil;
import com.renbetro.client.customer.util.VolleyUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebitListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * Heading that shows the currency symbol joined to the amount waiting for clearing; it is
     * rewritten on every status-200 reply.
     */
    private TextView          tv_for_amount;

    private PullToRefreshListView ptr_debit;

    private DebitAdapter mAdapter;

    /**
     * 当前页，默认 1
     */
    private int page = 1;

    /**
     * 网络请求数据
     */
    private JSONArray listArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the first request goes out with page at its default of 1.
        getData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_debit_list);
        setCommonTitle(new BaseActivity.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        },getResources().getString(R.string.debit_list), null, null, null);

        tv_for_amount = (TextView) findViewById(R.id.tv_for_amount);

        ptr_debit = (PullToRefreshListView) findViewById(R.id.ptr_debit);

        ptr_debit.setMode(PullToRefreshBase.Mode.BOTH); // 设置支持上拉刷新

        ptr_debit.getLoadingLayoutProxy().setLastUpdatedLabel("");
        ptr_debit.getLoadingLayoutProxy().setPullLabel("");
        ptr_debit.getLoadingLayoutProxy().setRefreshingLabel("");
        ptr_debit.getLoadingLayoutProxy().setReleaseLabel("");

        View emptyView = View.inflate(this, R.layout.empty, null); // 空布局页面
        // The library shows this layout in place of the list while the adapter has no rows.
        ptr_debit.setEmptyView(emptyView);

        ptr_debit.setMode(PullToRefreshBase.Mode.BOTH);

        ptr_debit.setOnRefreshListener(this);

        // Starts empty so the adapter has data before any reply; later replies swap in a new array
        // through setJsonData.
        listArray = new JSONArray();

        mAdapter = new DebitAdapter(this, listArray);

        ptr_debit.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting to 1 makes the server return the first page. A reply with now_page 1 then
        // replaces the list instead of appending. Pull-up is turned back on.
        page = 1;
        ptr_debit.setMode(PullToRefreshBase.Mode.BOTH);
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // page is not changed here; it already points at the next page because the last successful
        // reply advanced it.
        getData();
    }

    /**
     * 获取申请列表
     */
    private void getData() {
        // The anonymous map reads page when the request is built, so a later change to page does
        // not alter a request already sent.
        VolleyUtil.getInstance(this).sendStringRequest(
                "http://api.example/mobile_count/applyTicketList",
                Request.Method.POST,
                new HashMap<String, String>() {{
                    put("now_page", page + "");
                }}, new VolleyUtil.StringRequestCallback() {
            @Override
            public void onStringGetted(String response) {
                // Stopping the spinner first means it ends on every reply, whatever the branches
                // below do.
                ptr_debit.onRefreshComplete();
                if (response != null && JsonUtil.isLegalJson(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);

                        if (responseJson.getInt("status") == 200) {
                            JSONObject dataJson = responseJson.getJSONObject("data");

                            JSONObject pageJson = dataJson.getJSONObject("page");

                            JSONArray listJson = dataJson.getJSONArray("list");

                            // Example: currency_symbol "¥" and wait_total_clearing_money "120.00"
                            // give "¥120.00".
                            tv_for_amount.setText(dataJson.getString("currency_symbol")+dataJson.getString("wait_total_clearing_money"));

                            // 分页
                            if (page < pageJson.getInt("max_page")) {
                                // page only advances on success and stops at max_page. With
                                // max_page 3, loading page 1 sets page to 2 and page 2 sets 3.
                                // Page 3 shows the no-more-data toast, page stays 3 and only
                                // pull-down is left.
                                page++;
                            } else {
                                // Dropping to pull-down only stops further page requests until a
                                // pull-down sets BOTH again.
                                ptr_debit.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                ToastUtil.showShortToast(DebitListActivity.this, getResources().getString(R.string.no_more_data));
                            }

                            // 拼接分页数据
                            if (listArray == null) {
                                listArray = new JSONArray();
                            }
                            // The server's now_page decides this, not the local page; any other
                            // page goes through JsonUtil.joinJSONArray with the current list and
                            // the new rows.
                            if (pageJson.getInt("now_page") == 1) {
                                listArray = listJson;
                            } else {
                                listArray = JsonUtil.joinJSONArray(listArray,listJson);
                            }

                            // 赋值适配器
                            mAdapter.setJsonData(listArray);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showShortToast(DebitListActivity.this, responseJson.getString("info"));
                        }
                    } catch (JSONException e) {
                        // A missing key or wrong type stops the update here, so the list keeps its
                        // previous rows; page has already advanced if only now_page was missing.
                        e.printStackTrace();
                    }
                } else {
                    // Reached for a null body or one that JsonUtil does not accept as JSON.
                    ToastUtil.showShortToast(DebitListActivity.this, getResources().getString(R.string.no_data));
                }
            }

            @Override
            public void onStringGetError(VolleyError error) {
                // A network failure only ends the spinner; page and the list stay as they were, so
                // the next pull asks for the same page.
                ptr_debit.onRefreshComplete();
            }
        });
    }
}
