/*
 * Searches for orders by the order number typed into a text field and lists the matches, then
 * opens a detail screen for the tapped match. A search click logs an analytics event and calls
 * getData, which shows a blocking loading dialog and posts the trimmed number. When the reply
 * succeeds, its order list replaces the list's data. mJsonData and mAdapter are created in
 * onCreateView, and mDialog in onCreate, so both must run before any search. onItemClick chooses
 * the detail activity from the tapped row's "type" field.
 */
package com.renbetro.client.customer.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.WaitReceiveDiscountOrderActivity;
import com.renbetro.client.customer.activity.WaitReceiveHotelOrderActivity;
import com.renbetro.client.customer.activity.WaitReceiveSingleOrderActivity;
import com.renbetro.client.customer.adapter.OrderAdapter2;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.VolleyUtil;
import com.renbetro.client.customer.widget.CustomeLoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click listener set on the search button is this fragment, so button clicks arrive in onClick
 * below.
 */
public class SearchByOrderIdFragment extends SearchBaseFragment implements AdapterView.OnItemClickListener {

    private EditText mEtOrderId;
    private PullToRefreshListView mLvOrder;
    private OrderAdapter2 mAdapter;
    /**
     * Holds the results of the latest successful search, and starts empty. getData replaces it
     * with a new array instead of adding to it.
     */
    private JSONArray mJsonData;
    /**
     * A single loading dialog, built once in onCreate and shown again for each search.
     */
    private Dialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialog = new CustomeLoadingDialog(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_search_by_order_id, container, false);

        mEtOrderId = (EditText) view.findViewById(R.id.et_order_id);
        Button mBtnSearch = (Button) view.findViewById(R.id.btn_search);
        mLvOrder = (PullToRefreshListView) view.findViewById(R.id.lv_order);
        // The empty layout is shown in place of the list whenever the adapter has no rows, which
        // includes before the first search and after a search with no matches.
        View emptyView = inflater.inflate(R.layout.empty, mLvOrder, false);
        mLvOrder.setEmptyView(emptyView);
        mLvOrder.setOnItemClickListener(this);
        mJsonData = new JSONArray();
        mAdapter = new OrderAdapter2(mActivity, mJsonData, false);
        mLvOrder.setAdapter(mAdapter);
        // Pull gestures are turned off because results come only from the search button, so the
        // view never starts a refresh by itself.
        mLvOrder.setMode(PullToRefreshBase.Mode.DISABLED);

        mBtnSearch.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //搜索
            case R.id.btn_search:
                // 统计根据订单id搜索事件
                MobclickAgent.onEvent(getActivity(), "orderList_numberSearchEvent");
                getData();
                break;
            default:
                break;
        }

    }

    private void getData() {

        // The dialog cannot be cancelled, so both request callbacks must dismiss it or it would
        // stay on screen.
        mDialog.show();
        mDialog.setCancelable(false);

        Map<String, String> params = new HashMap<>();
        params.put("result_status", "all");
        params.put("search_type", "order");
        LogUtil.i(this, "搜索的订单号 " + mEtOrderId.getText());
        // Surrounding spaces are removed before sending. An empty field is still sent, as an empty
        // order_id.
        params.put("order_id", mEtOrderId.getText().toString().trim());

        VolleyUtil.getInstance(mActivity).sendStringRequest("http://api.example/mobile_order/jpzsearchorderlist", Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
            @Override
            public void onStringGetted(String response) {

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // The list never enters refreshing state because pull is disabled, so this call
                // only keeps both callbacks consistent with a pulled list.
                mLvOrder.onRefreshComplete();

                LogUtil.i(this, "订单列表response " + response);

                if (response != null && JsonUtil.isLegalJson(response)) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // A reply whose status is not 200 changes nothing and shows no message, so
                        // the previous results stay visible.
                        if (jsonResponse.getInt("status") == 200) {
                            JSONArray data = jsonResponse.getJSONObject("data").getJSONArray("orderlist");
                            // A new array is built so a search replaces the earlier results. For
                            // example, an orderlist of 2 objects leaves exactly those 2 rows,
                            // whatever was listed before.
                            mJsonData = new JSONArray();
                            for (int i = 0; i < data.length(); i++) {
                                mJsonData.put(data.getJSONObject(i));
                            }
                            mAdapter.setmJsonData(mJsonData);
                            mAdapter.notifyDataSetChanged();
                            // An empty orderlist is still handed to the adapter above, which
                            // clears the list so the empty view appears. This branch only logs.
                            if (data.length() == 0) {
                                LogUtil.i(this, "本次订单列表长度为0");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null body, or one that JsonUtil rejects, gets a modal alert that must be
                    // closed with the OK button.
                    AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(R.string.default_alert_dialog_title)
                            .setMessage(R.string.get_data_error)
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

                // On a network error the dialog is closed but no message is shown, and the list
                // keeps its earlier results.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mLvOrder.onRefreshComplete();
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        LogUtil.i(this, "被点击的订单" + parent.getItemAtPosition(position));

        // Only JSONObject items can be opened. Any other item at the clicked position is just
        // logged.
        if (parent.getItemAtPosition(position) instanceof JSONObject) {

            JSONObject order = (JSONObject) parent.getItemAtPosition(position);
            Intent toOrderDetail = null;

            try {
                // The type is compared as text. "1" opens the hotel screen, "16" the discount
                // screen, and any other value the single-order screen. For example,
                // {"type":"16","orderid":"A"} starts the discount activity with id "A" and type
                // "16".
                if ("1".equals(order.getString("type"))) {
                    toOrderDetail = new Intent(mActivity, WaitReceiveHotelOrderActivity.class);
                } else if ("16".equals(order.getString("type"))) {
                    toOrderDetail = new Intent(mActivity, WaitReceiveDiscountOrderActivity.class);
                } else {
                    toOrderDetail = new Intent(mActivity, WaitReceiveSingleOrderActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putString("id", order.getString("orderid"));
                bundle.putString("type", order.getString("type"));
                toOrderDetail.putExtras(bundle);
            } catch (JSONException e) {
                e.printStackTrace();
                // The intent may already exist when a later getString fails, for example a missing
                // "orderid". Clearing it here prevents opening a detail screen without its extras.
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
