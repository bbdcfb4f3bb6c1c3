/*
 * Lists orders on two tabs, with status "1" on the unconfirmed tab and "2" on the confirmed tab.
 * Pages are fetched from the server, and each pull-up appends the next page. mNowPage, mStatus and
 * mJsonData are shared between the click handlers and the request callbacks. Each request records
 * the status it was sent with, so that replies for a tab the user has left are ignored.
 * onCreateView loads the first page, every resume after the first reloads it, and a tapped row
 * opens a hotel or single-order detail screen chosen from the type text in that row.
 */
package com.renbetro.client.customer.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.WaitConfirmHotelActivity;
import com.renbetro.client.customer.activity.WaitConfirmSingleActivity;
import com.renbetro.client.customer.adapter.WaitConfirmOrderAdapter;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.util.VolleyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives pull-to-refresh callbacks and row taps from its list. Tab clicks arrive through
 * onClick, which also passes each click to the base class.
 */
public class WaitConfirmOrderFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private PullToRefreshListView mLvOrder;
    private WaitConfirmOrderAdapter mAdapter;
    /**
     * One-based page number sent as nowPage. It is reset to 1 on resume and on tab switch,
     * increased by one on each pull-up, and set back by one when that pull-up fails.
     */
    private int mNowPage = 1;
    /**
     * Set to the resumed instance in every onResume, so it refers to the most recently resumed
     * fragment of this class.
     */
    public static WaitConfirmOrderFragment waitConfirmOrderFragment;
    private ListView mLv;
    /**
     * Accumulates the rows of every loaded page for the current tab. A first-page load replaces
     * it, each later page is appended to it, and a tab switch resets it to empty.
     */
    private JSONArray mJsonData = new JSONArray();
    /**
     * -1 means no position has been saved yet. Otherwise it holds the first visible row, recorded
     * whenever scrolling stops, and it is restored after each load when the "position" argument is
     * nonzero.
     */
    private int scrollPosition = -1;

    private TextView mTvNotConfirm, mTvConfirmed;
    /**
     * Tab whose orders are requested. It is changed only by the tab clicks and starts on the
     * unconfirmed tab.
     */
    private String mStatus = "1";
    /**
     * The first resume is skipped because onCreateView has already started a load. Without this
     * flag, opening the screen would send the first-page request twice.
     */
    private boolean mIsFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        waitConfirmOrderFragment = this;
        if (mIsFirst) {
            mIsFirst = false;
        } else {
            // 直接刷新
            mNowPage = 1;
            getData(true, mLvOrder);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wait_confirm_order, container, false);
        setCommonTitle(view, new OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                getActivity().finish();
            }
        }, getResources().getString(R.string.wait_confirm_order), null, null, null);

        mTvNotConfirm = (TextView) view.findViewById(R.id.tv_not_confirm);
        mTvConfirmed = (TextView) view.findViewById(R.id.tv_confirmed);
        mTvNotConfirm.setSelected(true);
        mTvNotConfirm.setOnClickListener(this);
        mTvConfirmed.setOnClickListener(this);

        mLvOrder = (PullToRefreshListView) view.findViewById(R.id.lv_wait_confirm_order);
        mLv = mLvOrder.getRefreshableView();
        // Only pulling up from the bottom triggers loading, and that loading is paging.
        mLvOrder.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mLvOrder.setOnRefreshListener(this);
        mLvOrder.setOnItemClickListener(this);
        // The adapter starts with null data, and the first successful reply supplies its data
        // through setmData.
        mAdapter = new WaitConfirmOrderAdapter(mActivity, null);
        mLv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // null is passed because no pull view is waiting for onRefreshComplete during the first
        // load.
        getData(true, null);

        return view;
    }


    /**
     * showDialog also marks a first-page load. When true, the method shows the blocking dialog,
     * replaces the rows, and reports an empty reply with an alert. When false, it is a pull-up:
     * rows are appended and an empty reply only shows a toast. listView, when not null, is told
     * the refresh is complete in both callbacks.
     */
    private void getData(final boolean showDialog, final PullToRefreshBase listView) {

        Map<String, String> params = new HashMap<>();
        params.put("nowPage", "" + mNowPage);
        params.put("pageCount", "1");
        // 状态， 1为未确认， 2为确认
        params.put("status", mStatus);
        if (showDialog) {
            mDialog.show();
            mDialog.setCancelable(false);
        }

        // These values are captured at send time. request is the parameter map as text, sent to
        // analytics with failed replies, and status is what the reply is checked against.
        final long startTime = System.currentTimeMillis();
        final String request = params.toString();
        final String status = mStatus;

        VolleyUtil.getInstance(mActivity).sendStringRequest("http://api.example/mobile_order/confirmorders", Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
            @Override
            public void onStringGetted(String response) {

                long requestTime = System.currentTimeMillis() - startTime;

                if (showDialog && mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                if (listView != null) {
                    listView.onRefreshComplete();
                }

                LogUtil.i(this, "待确认订单response " + response);

                // A reply for the tab the user has since left is dropped.
                if (!status.equals(mStatus)) {
                    return;
                }

                if (response != null && JsonUtil.isLegalJson(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getInt("status") == 200) {
                            JSONArray jsonData = json.getJSONArray("data");
                            // An empty page returns before the adapter is touched, so the rows
                            // already shown remain. This return also skips the success analytics
                            // call below.
                            if (jsonData.length() == 0) {
                                if (showDialog) {
                                    AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(R.string.default_alert_dialog_title)
                                            .setMessage(R.string.no_data)
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            }).create();
                                    dialog.setCancelable(false);
                                    dialog.show();
                                } else {
                                    Toast.makeText(mActivity, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                }
                                return;
                            } else {

                                // For example, a first page of 5 rows replaces the list, and a
                                // following pull-up page of 3 rows makes 8.
                                if (showDialog) {
                                    // The reply's array is kept as the list's own storage, so
                                    // later pages are appended to it.
                                    mJsonData = jsonData;
                                } else {
                                    for (int i = 0; i < jsonData.length(); i++) {
                                        mJsonData.put(jsonData.getJSONObject(i));
                                    }
                                }

                                mAdapter.setmData(mJsonData);

                                // getArguments() must not be null here. A nonzero "position" turns
                                // on scroll restoring and row highlighting after the data is
                                // updated.
                                if (getArguments().getInt("position") != 0) {
                                    LogUtil.i(this, "scrollPosition" + scrollPosition);

                                    if (scrollPosition != -1) {
                                        mLv.setSelection(scrollPosition);
                                    }
                                    // A new listener is set on every successful non-empty load and
                                    // replaces the previous one. It saves the first visible row
                                    // only once scrolling stops.
                                    mLv.setOnScrollListener(new AbsListView.OnScrollListener() {
                                        @Override
                                        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                                scrollPosition = absListView.getFirstVisiblePosition();
                                            }
                                        }

                                        @Override
                                        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                                        }
                                    });
                                    // The argument is one more than the adapter index that is
                                    // highlighted. For example, a position of 3 selects row index
                                    // 2.
                                    mAdapter.setSelectPosition(getArguments().getInt("position") - 1);
                                }
                                mAdapter.notifyDataSetChanged();
                            }

                        } else {
                            // A status other than 200 shows the server's "info" text, URL-decoded
                            // as UTF-8, in an alert that must be dismissed with OK.
                            AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(R.string.default_alert_dialog_title)
                                    .setMessage(URLDecoder.decode(json.getString("info"), "UTF8"))
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }).create();
                            dialog.setCancelable(false);
                            dialog.show();
                        }

                        // Success timing is logged without request or response. It is also reached
                        // after a non-200 alert, but not after the early return for an empty page.
                        MobclickAgentUtil.analysisInterface(WaitConfirmOrderFragment.this.getActivity(), "url_secondSureOrderEvent", requestTime, null, null, null);

                    } catch (JSONException e) {

                        // A reply that fails to parse is logged with the request, the raw response
                        // and the exception text.
                        MobclickAgentUtil.analysisInterface(WaitConfirmOrderFragment.this.getActivity(), "url_secondSureOrderEvent", requestTime, request, response, e.toString());
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null body, or one that JsonUtil rejects, is logged with its request and
                    // raw response before the generic error alert is shown.
                    MobclickAgentUtil.analysisInterface(WaitConfirmOrderFragment.this.getActivity(), "url_secondSureOrderEvent", requestTime, request, response, null);
                    LogUtil.i(this, "没有得到待确认订单");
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

                long requestTime = System.currentTimeMillis() - startTime;

                // A network error is logged with the request and the error text. There is no
                // response to include.
                MobclickAgentUtil.analysisInterface(WaitConfirmOrderFragment.this.getActivity(), "url_secondSureOrderEvent", requestTime, request, null, error.toString());

                if (showDialog && mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                // A failed pull-up on the tab still shown goes back to the page before, so the next
                // pull asks for it again.
                if (!showDialog && mNowPage > 1 && status.equals(mStatus)) {
                    mNowPage--;
                }
                LogUtil.i(this, "待确认订单列表页 volley error");
            }
        });
    }


    /**
     * Pulling down does nothing, and completing at once stops the refreshing indicator right away.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // 仅上拉翻页
        refreshView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page is advanced before the request. A failed request moves it back in
        // onStringGetError, and an empty reply keeps the advanced value.
        mNowPage++;
        getData(false, refreshView);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.tv_not_confirm:
                // 统计点击“未确认”事件
                MobclickAgent.onEvent(getActivity(), "secondSure_unsureEvent");
                mTvNotConfirm.setSelected(true);
                mTvConfirmed.setSelected(false);
                // Paging and rows are reset before the new request so the other tab's rows
                // disappear at once. Changing mStatus also makes any reply still in flight for the
                // old tab be dropped.
                mNowPage = 1;
                mStatus = "1";
                mJsonData = null;
                mJsonData = new JSONArray();
                mAdapter.setmData(mJsonData);
                mAdapter.notifyDataSetChanged();
                getData(true, mLvOrder);
                break;

            case R.id.tv_confirmed:
                // 统计点击“已确认”事件
                MobclickAgent.onEvent(getActivity(), "secondSure_sureEvent");
                // Same reset as the unconfirmed tab, here selecting status "2" and highlighting
                // this tab.
                mNowPage = 1;
                mStatus = "2";
                mTvNotConfirm.setSelected(false);
                mTvConfirmed.setSelected(true);
                mJsonData = null;
                mJsonData = new JSONArray();
                mAdapter.setmData(mJsonData);
                mAdapter.notifyDataSetChanged();
                getData(true, mLvOrder);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Type and id are read from the tapped row's text views rather than from the adapter's
        // data. The empty-string concatenation turns each CharSequence into a String.
        String type = "" + ((TextView) view.findViewById(R.id.tv_type)).getText();
        String orderId = "" + ((TextView) view.findViewById(R.id.tv_id)).getText();

        Bundle bundle = new Bundle();
        bundle.putString("id", orderId);
        bundle.putString("type", type);
        // The raw list position is passed on along with id and type.
        bundle.putInt("position", position);

        LogUtil.i(this, "待确认订单列表position " + position);

        // The type text must be a decimal integer for parseInt. Type 1 opens the hotel
        // confirmation screen, and any other number opens the single-order one.
        switch (Integer.parseInt(type)) {
            // 酒店
            case 1:
                Intent toHotel = new Intent(mActivity, WaitConfirmHotelActivity.class);
                toHotel.putExtras(bundle);
                startActivity(toHotel);
                break;
            default:
                Intent toSingle = new Intent(mActivity, WaitConfirmSingleActivity.class);
                toSingle.putExtras(bundle);
                startActivity(toSingle);
                break;
        }
    }
}
