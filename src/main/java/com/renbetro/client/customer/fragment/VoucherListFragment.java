/*
 * Shows a paged list of vouchers from a remote service, filtered by order id, voucher code, a
 * start and end date and a used/unused choice. onCreateView wires the filter widgets, fills
 * default dates and starts the first load when no rows are held yet. getVoucherListData reads
 * those widgets into POST parameters, sends them through VolleyUtil and appends the returned rows
 * to mJsonData, the array the adapter displays. Pulling up at the list end fetches the next page,
 * while the search button resets the page counter and the rows before loading page one again.
 */
package com.renbetro.client.customer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.adapter.VoucherListAdapter;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.VolleyUtil;
import com.renbetro.client.customer.widget.CustomeDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费券列表
 */
public class VoucherListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView mLvVoucher;
    private VoucherListAdapter mAdapter;
    private EditText mEtOrderId;
    private EditText mEtVoucherCode;
    private CheckBox mCbxUsed;
    private CheckBox mCbxUnused;
    private String mStrStartDate;
    private String mStrEndDate;
    private TextView mTvStartDate;
    private TextView mTvEndDate;
    private Button mBtnSearch;

    /**
     * Page number sent as "nowPage"; it starts at 1, is bumped on each request and is reset to 1
     * by a search.
     */
    private int mPageCount = 1;

    /**
     * Rows from all pages loaded so far, shared with mAdapter so that appending here and notifying
     * the adapter shows the new rows.
     */
    private JSONArray mJsonData = new JSONArray();
    /**
     * Points at the resumed instance so that other code can reach it; onDestroy clears it.
     */
    public static VoucherListFragment voucherListFragment;

    @Override
    public void onResume() {
        super.onResume();
        voucherListFragment = this;

        if (mAdapter != null){
            // With selectPosition at its initial 0 this passes -1 before the list is redrawn.
            mAdapter.setSelectPosition(selectPosition -1);
            mAdapter.notifyDataSetChanged();
        }
        LogUtil.i(this,"onResume");
    }

    private int selectPosition=0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points at this instance, so a newer instance that has already
        // resumed keeps its reference.
        if (voucherListFragment == this) {
            voucherListFragment = null;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(this,"onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i(this,"onCreateView");
        View view = inflater.inflate(R.layout.fragment_voucher_list, container, false);
        setCommonTitle(view, new OnLeftClickListener() {

            @Override
            public void onLeftClick() {
                getActivity().finish();
            }
        }, getResources().getString(R.string.voucher_list), null, null, null);

        mEtOrderId = (EditText) view.findViewById(R.id.et_order_code);
        mEtVoucherCode = (EditText) view.findViewById(R.id.et_voucher_code);

        mTvStartDate = (TextView) view.findViewById(R.id.tv_start_date);
        mTvEndDate = (TextView) view.findViewById(R.id.tv_end_date);

        // mStrStartDate and mStrEndDate live on the fragment rather than the view, so a view built
        // again for the same fragment shows the dates chosen earlier; otherwise defaults apply.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (mTvStartDate.getText() == null || "".equals(mTvStartDate.getText())) {
            if (mStrStartDate != null) {
                mTvStartDate.setText(mStrStartDate);
            } else {
                mTvStartDate.setText(sdf.format(new Date()));
            }
            LogUtil.i(this, "设置日期");
        }
        if (mTvEndDate.getText() == null || "".equals(mTvEndDate.getText())) {
            if (mStrEndDate != null) {
                mTvEndDate.setText(mStrEndDate);
            } else {
                // The default end date is today plus one calendar month in yyyy-MM-dd, and unlike
                // the start default it is also stored in mStrEndDate.
                Date date = new Date();
                Calendar calender = Calendar.getInstance();
                calender.setTime(date);
                calender.add(Calendar.MONTH, 1);
                mTvEndDate.setText(sdf.format(calender.getTime()));
                mStrEndDate = sdf.format(calender.getTime());
            }
            LogUtil.i(this, "设置日期");
        }

        mTvStartDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens at the date currently shown, passed as text.
                CustomeDatePickerDialog datePickerDialog = new CustomeDatePickerDialog("" + mTvStartDate.getText(), getActivity(), new CustomeDatePickerDialog.DateSetCallback() {
                    @Override
                    public void onDateSet(int year, int month, int day) {
                        String formatedMonth;
                        // Month and day below 10 get a leading zero, so month 3 and day 7 become
                        // "03" and "07" and the text keeps the yyyy-MM-dd shape of the defaults.
                        if (month < 10) {
                            formatedMonth = "0" + month;
                        } else {
                            formatedMonth = "" + month;
                        }

                        String formatedDay;
                        if (day < 10) {
                            formatedDay = "0" + day;
                        } else {
                            formatedDay = "" + day;
                        }

                        mTvStartDate.setText(year + "-" + formatedMonth + "-" + formatedDay);
                        mStrStartDate = year + "-" + formatedMonth + "-" + formatedDay;
                    }
                });
                datePickerDialog.show();
            }
        });
        mTvEndDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomeDatePickerDialog datePickerDialog = new CustomeDatePickerDialog("" + mTvEndDate.getText(), getActivity(), new CustomeDatePickerDialog.DateSetCallback() {
                    @Override
                    public void onDateSet(int year, int month, int day) {
                        String formatedMonth;
                        if (month < 10) {
                            formatedMonth = "0" + month;
                        } else {
                            formatedMonth = "" + month;
                        }

                        String formatedDay;
                        if (day < 10) {
                            formatedDay = "0" + day;
                        } else {
                            formatedDay = "" + day;
                        }
                        mTvEndDate.setText(year + "-" + formatedMonth + "-" + formatedDay);
                        mStrEndDate = year + "-" + formatedMonth + "-" + formatedDay;
                    }
                });
                datePickerDialog.show();
            }
        });



        mCbxUsed = (CheckBox) view.findViewById(R.id.cbx_used);
        mCbxUnused = (CheckBox) view.findViewById(R.id.cbx_unused);
        // Clicks on the checkboxes reach onClick but fall to its default branch; their state is
        // only read when the next request is built.
        mCbxUsed.setOnClickListener(this);

        mCbxUnused.setOnClickListener(this);

        mLvVoucher = (PullToRefreshListView) view.findViewById(R.id.lv_voucher_list_fragment_voucher_list);
        mLvVoucher.setOnItemClickListener(this);
        // Only the pull-up gesture at the end of the list is enabled, which onPullUpToRefresh
        // turns into loading the next page.
        mLvVoucher.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mLvVoucher.setOnRefreshListener(this);
        mAdapter = new VoucherListAdapter(mActivity, mJsonData);

        mLvVoucher.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mBtnSearch = (Button) view.findViewById(R.id.btn_search_fragment_voucher_list);
        mBtnSearch.setOnClickListener(this);
        // Skips the first load when rows survive from an earlier view of this fragment, so
        // returning to it neither duplicates nor refetches them.
        if (mJsonData.length() <= 0) {
            getVoucherListData(mLvVoucher, true);
        }

        return view;
    }



    private void getVoucherListData(final PullToRefreshBase refreshView, boolean showDialog) {
        Map<String, String> params = new HashMap<String, String>();

        String status = "";
        // Both boxes checked or both unchecked send an empty status; only unused checked sends "1"
        // and only used checked sends "2".
        if (mCbxUnused.isChecked() && mCbxUsed.isChecked()) {
            status = "";
        }
        if (mCbxUnused.isChecked() && !mCbxUsed.isChecked()) {
            status = "1";
        }
        if (!mCbxUnused.isChecked() && mCbxUsed.isChecked()) {
            status = "2";
        }
        LogUtil.i(this, "status值： " + status);
        String[] paramKey = new String[]{
                "nowPage",
                "filterlike[orderid]",
                "filterlike[serialno]",
                "filter[startdatetime]",
                "filter[enddatetime]",
                "filter[status]",

        };
        String[] paramValue = new String[]{
                mPageCount + "",
                mEtOrderId.getText().toString().trim(),
                mEtVoucherCode.getText().toString().trim(),
                mTvStartDate.getText().toString().contains("-") ? mTvStartDate.getText().toString() : "",
                mTvEndDate.getText().toString().contains("-") ? mTvEndDate.getText().toString() : "",
                status
        };
        for (int i = 0; i < paramKey.length; i++) {
            params.put(paramKey[i], paramValue[i]);
        }

        // The blocking dialog is shown for the first load and for searches; pull-up loads pass
        // false and rely on the list's own footer indicator.
        if(showDialog) {
            mDialog.show();
            mDialog.setCancelable(false);
        }

        // The page counter moves on when the request is sent. A request that fails on the network
        // takes it back, so the next pull-up asks for the same page again.
        mPageCount++;

        // Both callbacks dismiss the dialog and end the pull-to-refresh state, so the list stops
        // showing progress whatever the outcome.
        VolleyUtil.getInstance(mActivity).sendStringRequest("https://e.voucher-service.example/mobile_vaild_ticket/ticketList", Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {

            @Override
            public void onStringGetted(String response) {
                mDialog.dismiss();
                LogUtil.i(this, "消费券列表response " + response);
				if (refreshView != null) {
					refreshView.onRefreshComplete();
				}
                if (response != null && JsonUtil.isLegalJson(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // Rows are appended only when the body parses and its status is 200; any
                        // other status leaves the list and the advanced page counter as they are,
                        // without a message.
                        if (responseJson.getInt("status") == 200) {
                            JSONObject jsonData = responseJson.getJSONObject("data");
                            // Each object in data.ticketlist is appended to mJsonData in order,
                            // and the adapter is handed the same array before it is redrawn.
                            for (int i = 0; i < jsonData.getJSONArray("ticketlist").length(); i++) {
                                mJsonData.put(jsonData.getJSONArray("ticketlist").getJSONObject(i));
                            }

                            mAdapter.setmJsonData(mJsonData);
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // A JSONException, such as a missing "data" or "ticketlist" key, is only
                        // printed; rows appended before the failing item stay in the list.
                        e.printStackTrace();
                    }
                } else {
                    // A null or non-JSON body shows a short error toast instead.
                    Toast.makeText(mActivity, R.string.get_data_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStringGetError(VolleyError error) {
                // Undoes the increment made before sending; no message is shown for a network
                // error.
                mPageCount--;
                mDialog.dismiss();
				if (refreshView != null) {
					refreshView.onRefreshComplete();
				}
            }

        });
    }

    @Override
    public void onClick(View v) {
        // BaseFragment's handling runs first, then only the search button is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_search_fragment_voucher_list:
                // A search starts over: page 1, a fresh row array and no selection. The adapter is
                // emptied at once, so old rows vanish before the new request returns, and it gets
                // the new array on success.
                mPageCount = 1;
                mJsonData = null;
                mJsonData = new JSONArray();
                mAdapter.setSelectPosition(-1);
                mAdapter.setmJsonData(null);
                mAdapter.notifyDataSetChanged();
                getVoucherListData(mLvVoucher, true);
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down is not enabled by the list's mode; if it is ever triggered, the refresh state
        // is ended at once so no indicator stays visible.
        refreshView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Loads the next page without the blocking dialog; refreshView is passed so the callback
        // can end the pull state.
        getVoucherListData(refreshView, false);
    }

}
