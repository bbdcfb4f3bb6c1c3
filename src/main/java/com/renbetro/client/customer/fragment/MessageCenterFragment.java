/*
 * Shows a paged list of messages fetched by POST from Constants.MESSAGE_LIST and opens a tapped
 * one in ContainActivity. onResume and a pull-down reset the page counter to 1 and a pull-up
 * advances it, each then calling getData, which sends the page number and merges the reply into
 * mJsondata: page 1 replaces the array, later pages append to it. The adapter is handed that array
 * after each non-empty page. A failed request for a later page moves the counter back, and replies
 * and failures are timed and reported through MobclickAgentUtil, apart from an empty page.
 */
package com.renbetro.client.customer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.ContainActivity;
import com.renbetro.client.customer.adapter.MessageCenterAdapter;
import com.renbetro.client.customer.util.Constants;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.util.VolleyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private PullToRefreshListView mLv;
    /**
     * Next page number sent as nowPage; values above 1 only come from pull-up.
     */
    private int mPageCount = 1;
    private MessageCenterAdapter mAdapter;
    /**
     * Rows gathered so far across pages; null until the first non-empty reply, rebuilt on page 1
     * and extended on later pages.
     */
    private JSONArray mJsondata;
    /**
     * Holds the most recently resumed instance; set in onResume and not cleared anywhere in this
     * class.
     */
    public static MessageCenterFragment messageCenterFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_center, container, false);

        setCommonTitle(view, null, getResources().getString(R.string.message_center), null, null, null);

        mLv = (PullToRefreshListView) view.findViewById(R.id.lv_message);
        mLv.setOnRefreshListener(this);
        // BOTH enables the pull-down and pull-up gestures, which land in onPullDownToRefresh and
        // onPullUpToRefresh.
        mLv.setMode(PullToRefreshBase.Mode.BOTH);
        mLv.setOnItemClickListener(this);
        // On first creation mJsondata is still null here; if the view is rebuilt, the rows already
        // loaded are handed straight back.
        mAdapter = new MessageCenterAdapter(mActivity, mJsondata);
        mLv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        messageCenterFragment = this;
        // Reloads from page 1 every time the fragment resumes, as a pull-down does.
        mPageCount = 1;
        getData();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        mPageCount = 1;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Advanced before the request, so nowPage asks for the following page. A failed request
        // moves it back.
        mPageCount++;
        getData();
    }

    private void getData() {
        // The page this request asks for. Its reply and its failure are judged by it, not by the
        // counter, which later pulls may have moved.
        final int nowPage = mPageCount;

        // Shows the refresh indicator; both callbacks call onRefreshComplete to hide it.
        mLv.setRefreshing(true);
        HashMap<String, String> param = new HashMap<String, String>() {{
            // Same value as nowPage at this moment; source is always sent as 1.
            put("nowPage", "" + mPageCount);

            put("source", "1");
        }};

        final long startTime = System.currentTimeMillis();
        // Captured once so that failure reports carry the exact parameters that were sent.
        final String request = param.toString();

        VolleyUtil.getInstance(mActivity).sendStringRequest(Constants.MESSAGE_LIST, Request.Method.POST,
                param, new VolleyUtil.StringRequestCallback() {
                    @Override
                    public void onStringGetted(String response) {
                        long duration = System.currentTimeMillis() - startTime;
                        mLv.onRefreshComplete();
                        LogUtil.i(this, "消息中心列表页response " + response);

                        // Null or malformed text skips parsing, shows get_data_error and reports
                        // the raw response.
                        if (response != null && JsonUtil.isLegalJson(response)) {
                            try {
                                JSONObject responseJson = new JSONObject(response);
                                if (responseJson.getInt("status") == 200) {
                                    JSONArray data = responseJson.getJSONArray("data");

                                    // An empty page returns before the array, the adapter and the
                                    // timing report are touched, so the list keeps its rows.
                                    if (data.length() == 0) {
                                        Toast.makeText(mActivity, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    //第一页初始化数组
                                    if (nowPage == 1) {
                                        mJsondata = new JSONArray();
                                    }

                                    // For example, a 3-item page 2 after a 10-row page 1 leaves 13
                                    // rows in mJsondata.
                                    for (int i = 0; i < data.length(); i++) {
                                        mJsondata.put(data.getJSONObject(i));
                                    }
                                    mAdapter.setmData(mJsondata);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // For any status other than 200 the info text is URL-decoded
                                    // as UTF-8 and shown; a failed decode is only printed.
                                    Toast.makeText(mActivity, URLDecoder.decode(responseJson.getString("info"), "UTF8"), Toast.LENGTH_SHORT).show();
                                }

                                // A parsed reply is reported with its duration only, whatever its
                                // status.
                                MobclickAgentUtil.analysisInterface(mActivity, "url_messageCenterListEvent", duration, null, null, null);


                            } catch (JSONException e) {
                                // A JSON failure is reported with the request, the raw response
                                // and the exception text.
                                MobclickAgentUtil.analysisInterface(mActivity, "url_messageCenterListEvent", duration, request, response, e.toString());
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mActivity, R.string.get_data_error, Toast.LENGTH_SHORT).show();
                            MobclickAgentUtil.analysisInterface(mActivity, "url_messageCenterListEvent", duration, request, response, null);
                        }
                    }

                    @Override
                    public void onStringGetError(VolleyError error) {
                        long duration = System.currentTimeMillis() - startTime;
                        MobclickAgentUtil.analysisInterface(mActivity, "url_messageCenterListEvent", duration, request, null, error.toString());
                        mLv.onRefreshComplete();
                        // A failed pull-up gives its page back, so the next pull-up asks for it again.
                        if (nowPage > 1 && mPageCount == nowPage) {
                            mPageCount--;
                        }
                    }
                });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted down by one, so list row 1 reads adapter item 0.
        JSONObject item = (JSONObject) mAdapter.getItem(position - 1);
        if (item != null) {
            try {
                // The read flag is set on the row object itself before it is copied into the
                // intent as text.
                item.put("is_read", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(getActivity(), ContainActivity.class);
        intent.putExtra("whichView", 8);
        // String.valueOf turns a null item into the text "null" rather than throwing.
        intent.putExtra("json", String.valueOf(item));
        startActivity(intent);
    }
}
