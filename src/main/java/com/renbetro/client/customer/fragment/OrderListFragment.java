/*
 * Shows the user's orders in a pull-to-refresh list filtered by one of four status tabs, fetching
 * them page by page from the server and opening a detail screen when an order is tapped. Every
 * load goes through getData. onResume, tab clicks, pull-down and pull-up each set mNowPage and
 * mShowLast first, then getData posts them with the status filter. Its callback replaces or
 * extends mJsonData, which the adapter displays. The page counter is the state all paths share,
 * and failed pull-ups move it back so the same page can be retried. The first load happens in
 * onResume, after onCreateView has built the list and the adapter.
 */
package com.renbetro.client.customer.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.OrderListSearchActivity;
import com.renbetro.client.customer.activity.WaitReceiveDiscountOrderActivity;
import com.renbetro.client.customer.activity.WaitReceiveHotelOrderActivity;
import com.renbetro.client.customer.activity.WaitReceiveSingleOrderActivity;
import com.renbetro.client.customer.adapter.OrderAdapter2;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.util.ToastUtil;
import com.renbetro.client.customer.util.VolleyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both refresh directions arrive through OnRefreshListener2 and row taps through
 * OnItemClickListener; tab clicks arrive in onClick, which it overrides from BaseFragment.
 */
public class OrderListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    /**
     * Sent unchanged as read_status on every request built in getData.
     */
    private final static String READ_STATUS_ALL = "all";

    /**
     * 所有订单
     **/
    private static final String ORDER_STATUS_ALL = "all";
    /**
     * 待接单
     **/
    private static final String ORDER_STATUS_NOT_RECEIVE = "a";
    /**
     * 异常订单
     **/
    private static final String ORDER_STATUS_EXCEPT = "b";
    /**
     * 已接单
     **/
    private static final String ORDER_STATUS_RECEIVED = "c";
    /**
     * Pages start at 1. A response for page 1 or for the all_last reload replaces the list; any other page is
     * appended.
     */
    private static final int INIT_PAGE_NUM = 1;
    /**
     * 不显示最后一条
     **/
    private static final int SHOW_LAST_FALSE = 0;
    /**
     * 显示最后一条
     **/
    private static final int SHOW_LAST_TRUE = 1;
    /**
     * listview
     **/
    private PullToRefreshListView mPtrOrder;
    /**
     * 数据
     **/
    private JSONArray mJsonData;
    /**
     * 适配器
     **/
    private OrderAdapter2 mAdapter;
    /**
     * 所有订单
     **/
    private TextView mTvAll;

    /**
     * 待接单
     **/
    private TextView tv_not_receive;

    /**
     * 已接单
     **/
    private TextView tv_received;

    /**
     * 异常订单
     **/
    private TextView tv_exception;

    /**
     * 订单状态
     */
    private String mStrOrderStatus = ORDER_STATUS_ALL;

    /**
     * 当前页
     */
    private int mNowPage = INIT_PAGE_NUM;

    /**
     * 是否显示最后一条
     */
    private int mShowLast = SHOW_LAST_FALSE;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the list, adapter and tab views only; no request is sent here, because the first load
     * comes from onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_wait_receive_order_search, container, false);
        initTittle(view);
        mPtrOrder = (PullToRefreshListView) view.findViewById(R.id.ptr_order);
        View empty = inflater.inflate(R.layout.empty, container, false);
        mPtrOrder.setEmptyView(empty);
        // BOTH enables pull-down (reload page 1) and pull-up (next page), delivered to
        // onPullDownToRefresh and onPullUpToRefresh through the listener set next.
        mPtrOrder.setMode(PullToRefreshBase.Mode.BOTH);
        mPtrOrder.setOnRefreshListener(this);
        // The adapter starts with this empty array; getData later swaps in new arrays through
        // setmJsonData, so the field and the adapter's copy must be updated together.
        mJsonData = new JSONArray();
        mAdapter = new OrderAdapter2(mActivity, mJsonData);
        mPtrOrder.setAdapter(mAdapter);
        mPtrOrder.setOnItemClickListener(this);
        mTvAll = (TextView) view.findViewById(R.id.tv_all);
        tv_not_receive = (TextView) view.findViewById(R.id.tv_not_receive);
        tv_received = (TextView) view.findViewById(R.id.tv_received);
        tv_exception = (TextView) view.findViewById(R.id.tv_exception);
        // All four tabs route to this fragment's onClick, which tells them apart by view id.
        mTvAll.setOnClickListener(this);
        tv_not_receive.setOnClickListener(this);
        tv_received.setOnClickListener(this);
        tv_exception.setOnClickListener(this);
        // Matches the initial mStrOrderStatus, so the highlighted tab agrees with the filter of
        // the first request.
        mTvAll.setSelected(true);
        return view;
    }

    /**
     * The left title button finishes the host activity and the right search icon opens
     * OrderListSearchActivity.
     */
    private void initTittle(View view) {
        // 设置列表标题
        setCommonTitle(view, new BaseFragment.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                getActivity().finish();
            }
        }, getResources().getString(R.string.order_list), getResources().getDrawable(R.drawable.ab_search), null, new OnRightClickListener() {
            @Override
            public void onRightClick() {
                Intent toOrderSearch = new Intent(mActivity, OrderListSearchActivity.class);
                mActivity.startActivity(toOrderSearch);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // all_last is 1 only for this reload; every other path sends 0. mNowPage is not reset
        // here, so pages 1 to the current one are requested again and replace the rows.
        mShowLast = SHOW_LAST_TRUE;
        // true shows the non-cancelable loading dialog, while the pull gestures pass false and
        // rely on their own refresh indicator.
        getData(true);
    }


    /**
     * 获取数据
     */
    private void getData(boolean isShowDialog) {
        // mNowPage and mShowLast are read again when the response arrives to decide between
        // replacing and appending; isShowDialog only controls the modal loading dialog.
        if(isShowDialog){
            mDialog.show();
            mDialog.setCancelable(false);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("result_status", mStrOrderStatus);
        params.put("read_status", READ_STATUS_ALL);
        params.put("now_page", "" + mNowPage);
        params.put("all_last", "" + mShowLast);
        // Snapshot of the parameters, sent to analytics only when a request fails or its response
        // cannot be parsed.
        final String request = params.toString();
        // Start time for the round-trip duration that analytics receives on every outcome.
        final long startTime = System.currentTimeMillis();
        VolleyUtil.getInstance(mActivity).sendStringRequest("http://orders.example/mobile_order/jpzorderList", Method.POST, params, new VolleyUtil.StringRequestCallback() {
            @Override
            public void onStringGetted(String response) {
                long duration = System.currentTimeMillis() - startTime;
                // The dialog and the refresh indicator are stopped before any parsing, so every
                // branch below ends both.
                if (mDialog != null) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
                mPtrOrder.onRefreshComplete();
                LogUtil.i(this, "订单列表response " + response);
                // 为第一页或全部重载，清空数组
                if (mNowPage == INIT_PAGE_NUM || mShowLast == SHOW_LAST_TRUE) {
                    // The list is emptied before the response is checked, so a page-1 or reload
                    // response that is not legal JSON or has a non-200 status leaves the list
                    // empty.
                    mJsonData = new JSONArray();
                    mAdapter.setmJsonData(mJsonData);
                    mAdapter.notifyDataSetChanged();
                }
                JSONObject jobj = null;
                // A null response, or one that fails JsonUtil.isLegalJson, skips parsing and goes
                // to the alert in the else branch.
                if (response != null && JsonUtil.isLegalJson(response)) {
                    try {
                        jobj = new JSONObject(response);
                        // Status 200 means success; a missing status, data or orderlist key throws
                        // JSONException and lands in the catch below.
                        if (jobj.getInt("status") == 200) {
                            JSONArray temp = jobj.getJSONObject("data").getJSONArray("orderlist");
                            for (int i = 0; i < temp.length(); i++) {
                                // Rows are appended to mJsonData; after a replacement this is the
                                // new empty array, otherwise they follow the pages already shown.
                                mJsonData.put(temp.getJSONObject(i));
                            }
                            mAdapter.setmJsonData(mJsonData);
                            mAdapter.notifyDataSetChanged();
                            // An empty page only shows the no-more-data toast, and mNowPage keeps
                            // the value the pull-up gave it: at page 3 a pull-up asks for 4, gets
                            // nothing, and the next pull-up asks for 5.
                            if (temp.length() == 0) {
                                ToastUtil.showShortToast(mActivity, R.string.no_more_data);
                            }
                        } else {
                            // A failed pull-up leaves the counter on the page before, so the
                            // next pull asks for the same page again.
                            if (mNowPage > INIT_PAGE_NUM && mShowLast == SHOW_LAST_FALSE) {
                                // Example: at page 2 a pull-up asks for 3; a non-200 reply brings
                                // mNowPage back to 2, and the next pull-up asks for 3 again.
                                mNowPage--;
                            }
                            // The server's info text is URL-decoded as UTF-8 before it is toasted;
                            // an encoding failure is caught below and shows nothing.
                            Toast.makeText(mActivity, URLDecoder.decode(jobj.getString("info"), "UTF8"), Toast.LENGTH_SHORT).show();
                        }
                        // Reached for both 200 and other statuses, so both are logged with only
                        // the duration.
                        MobclickAgentUtil.analysisInterface(mActivity, "url_orderListEvent", duration, null, null, null);
                    } catch (JSONException e) {
                        // A parse failure sends the request, the raw response and the exception
                        // text to analytics; the user sees no message.
                        MobclickAgentUtil.analysisInterface(mActivity, "url_orderListEvent", duration, request, response, e.toString());
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    MobclickAgentUtil.analysisInterface(mActivity, "url_orderListEvent", duration, request, response, null);
                    // A null or malformed response logs the request and the raw response, then
                    // shows a non-cancelable alert that only its OK button closes.
                    AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(R.string.default_alert_dialog_title).setMessage(R.string.get_data_error)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onStringGetError(VolleyError error) {
                long duration = System.currentTimeMillis() - startTime;
                // Network errors show the user nothing. They only stop the indicators, and a failed
                // pull-up leaves the counter on the page before.
                MobclickAgentUtil.analysisInterface(mActivity, "url_orderListEvent", duration, request, null, error.toString());
                if (mNowPage > INIT_PAGE_NUM && mShowLast == SHOW_LAST_FALSE) {
                    mNowPage--;
                }
                if (mDialog != null) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
                mPtrOrder.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down restarts at page 1 without the modal dialog and keeps the current status tab.
        mNowPage = INIT_PAGE_NUM;
        mShowLast = SHOW_LAST_FALSE;
        getData(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page advances before the request is sent; the failure paths in getData undo this
        // step.
        mNowPage++;
        mShowLast = SHOW_LAST_FALSE;
        getData(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The reset comes before the switch, so any click, even on the tab already selected or on
        // an unmatched id, reloads from page 1 and replaces the list.
        mNowPage = INIT_PAGE_NUM;
        mShowLast = SHOW_LAST_FALSE;
        switch (v.getId()) {
            case R.id.tv_all:
                MobclickAgent.onEvent(getActivity(), "orderList_allEvent");
                setUnSelected();
                mTvAll.setSelected(true);
                mStrOrderStatus = ORDER_STATUS_ALL;
                break;
            case R.id.tv_not_receive:
                MobclickAgent.onEvent(getActivity(), "orderList_unreceiveEvent");
                setUnSelected();
                tv_not_receive.setSelected(true);
                mStrOrderStatus = ORDER_STATUS_NOT_RECEIVE;
                break;
            case R.id.tv_received:
                MobclickAgent.onEvent(getActivity(), "orderList_receiveEvent");
                setUnSelected();
                tv_received.setSelected(true);
                mStrOrderStatus = ORDER_STATUS_RECEIVED;
                break;
            case R.id.tv_exception:
                MobclickAgent.onEvent(getActivity(), "orderList_unusefulEvent");
                setUnSelected();
                tv_exception.setSelected(true);
                mStrOrderStatus = ORDER_STATUS_EXCEPT;
                break;
            default:
                break;
        }
        // With mNowPage at 1, the response replaces the list with the orders for the newly chosen
        // filter.
        getData(true);

    }

    /**
     * Clears the highlight on all four tabs; each tab case in onClick then selects its own,
     * leaving one highlighted.
     */
    private void setUnSelected() {
        mTvAll.setSelected(false);
        tv_not_receive.setSelected(false);
        tv_received.setSelected(false);
        tv_exception.setSelected(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.i(this, "被点击的订单" + parent.getItemAtPosition(position));
        // Rows whose item is not a JSONObject are only logged. For an order row the type field
        // picks the detail screen: "1" and "16" each have their own activity, and any other value
        // uses WaitReceiveSingleOrderActivity.
        if (parent.getItemAtPosition(position) instanceof JSONObject) {
            JSONObject order = (JSONObject) parent.getItemAtPosition(position);
            Intent toOrderDetail = null;
            try {
                if ("1".equals(order.getString("type"))) {
                    toOrderDetail = new Intent(mActivity, WaitReceiveHotelOrderActivity.class);
                } else if ("16".equals(order.getString("type"))) {
                    toOrderDetail = new Intent(mActivity, WaitReceiveDiscountOrderActivity.class);
                } else {
                    toOrderDetail = new Intent(mActivity, WaitReceiveSingleOrderActivity.class);
                }
                Bundle bundle = new Bundle();
                // The detail screen gets orderid under the key id plus the type; a missing key
                // throws, toOrderDetail is set to null and nothing is started.
                bundle.putString("id", order.getString("orderid"));
                bundle.putString("type", order.getString("type"));
                toOrderDetail.putExtras(bundle);
            } catch (JSONException e) {
                e.printStackTrace();
                toOrderDetail = null;
            }
            if (toOrderDetail != null) {
                startActivity(toOrderDetail);
            }
        } else {
            LogUtil.i(this, "被点击的条目不是json");
        }
    }
}
