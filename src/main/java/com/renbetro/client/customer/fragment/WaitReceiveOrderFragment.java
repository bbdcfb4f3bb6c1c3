/*
 * Shows a paged list of orders fetched from a server, filtered by a start date, an end date and a
 * status code. onCreateView builds the views and fills the date range with today and one month
 * ahead. onResume, the search button and a status selection each replace the shared mJsonData
 * array, set mPageCount back to 1 and call getData; pulling up at the list's end advances the page
 * instead, so the next page is appended. getData posts the page and filters, appends the returned
 * rows to mJsonData and hands that array to the adapter. Tapping a row opens a hotel or single
 * order screen, chosen by the row's type text.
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
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.WaitReceiveHotelOrderActivity;
import com.renbetro.client.customer.activity.WaitReceiveSingleOrderActivity;
import com.renbetro.client.customer.adapter.OrderAdapter;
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
 * 待接接单
 */
public class WaitReceiveOrderFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2, View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    /**
     * List in PULL_FROM_END mode, so only a pull-up at the bottom asks for more rows.
     */
    private PullToRefreshListView mLv;
    private TextView mTvStartDate, mTvEndDate;
    private Button mBtnSearch;
    private Spinner mSpFilter;

    private OrderAdapter mAdapter;
    /**
     * Holds every row fetched since the last reset; a reset puts in a new array and hands it to
     * the adapter instead of emptying the old one.
     */
    private JSONArray mJsonData = new JSONArray();
    /**
     * Page number sent as nowPage, starting at 1; a pull-up raises it before its request and a
     * failed pull-up lowers it again.
     */
    private int mPageCount = 1;
    /**
     * Dates as yyyy-MM-dd strings; null until onCreateView fills them, and getData sends an empty
     * string for a null date.
     */
    private String mStrStartDate, mStrEndDate;
    /**
     * Status code sent as read_and_result_statsus; the empty string is the first spinner entry's
     * value and the default.
     */
    private String mStrStatus = "";

    /**
     * Set in onResume to the instance that resumed most recently.
     */
    public static WaitReceiveOrderFragment waitReceiveOrderFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wait_receive_order,
                container, false);
        // The title bar's left action finishes the host activity.
        setCommonTitle(view, new OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                getActivity().finish();
            }
        }, getResources().getString(R.string.order_list), null, null, null);

        mBtnSearch = (Button) view.findViewById(R.id.btn_search);
        mBtnSearch.setOnClickListener(this);
        mTvStartDate = (TextView) view.findViewById(R.id.tv_start_date);
        mTvEndDate = (TextView) view.findViewById(R.id.tv_end_date);
        // Four-digit year and zero-padded month and day, the same shape the date picker callbacks
        // build by hand.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The fields outlive a recreated view, so a date chosen earlier is shown again instead of
        // being replaced with today.
        if (mTvStartDate.getText() == null
                || "".equals(mTvStartDate.getText())) {
            if (mStrStartDate != null) {
                mTvStartDate.setText(mStrStartDate);
            } else {
                mStrStartDate = sdf.format(new Date());
                mTvStartDate.setText(sdf.format(new Date()));
            }

            LogUtil.i(this, "设置日期");
        }
        if (mTvEndDate.getText() == null || "".equals(mTvEndDate.getText())) {
            if (mStrEndDate != null) {
                mTvEndDate.setText(mStrEndDate);
            } else {
                Date date = new Date();
                Calendar calender = Calendar.getInstance();
                calender.setTime(date);
                // End date defaults to one month after today; Calendar clamps the day to the
                // target month's length, so a 31st followed by a 30-day month becomes the 30th.
                calender.add(Calendar.MONTH, 1);
                mStrEndDate = sdf.format(calender.getTime());
                mTvEndDate.setText(sdf.format(calender.getTime()));
            }
            LogUtil.i(this, "设置日期");
        }
        mTvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog gets the field's current text as its starting date.
                CustomeDatePickerDialog datePickerDialog = new CustomeDatePickerDialog(""
                        + mTvStartDate.getText(), getActivity(),
                        new CustomeDatePickerDialog.DateSetCallback() {
                            @Override
                            public void onDateSet(int year, int month, int day) {
                                String formatedMonth;
                                String formatedDay;
                                // Pads month and day to two digits so the string matches
                                // yyyy-MM-dd; month 3 and day 7 give 03 and 07. The month is used
                                // exactly as the callback passes it.
                                if (month < 10) {
                                    formatedMonth = "0" + month;
                                } else {
                                    formatedMonth = "" + month;
                                }
                                if (day < 10) {
                                    formatedDay = "0" + day;
                                } else {
                                    formatedDay = "" + day;
                                }
                                // Picking a date only stores it; nothing reloads until the search
                                // button or a status change calls getData.
                                mTvStartDate
                                        .setText(year + "-" + formatedMonth
                                                + "-" + formatedDay);
                                mStrStartDate = year + "-" + formatedMonth + "-"
                                        + formatedDay;
                            }
                        });
                datePickerDialog.show();
            }
        });
        mTvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CustomeDatePickerDialog datePickerDialog = new CustomeDatePickerDialog(""
                        + mTvEndDate.getText(), getActivity(),
                        new CustomeDatePickerDialog.DateSetCallback() {
                            @Override
                            public void onDateSet(int year, int month, int day) {
                                String formatedMonth;
                                String formatedDay;
                                if (month < 10) {
                                    formatedMonth = "0" + month;
                                } else {
                                    formatedMonth = "" + month;
                                }
                                if (day < 10) {
                                    formatedDay = "0" + day;
                                } else {
                                    formatedDay = "" + day;
                                }
                                // Same padding as the start date; the end date also waits for the
                                // next search before it takes effect.
                                mTvEndDate.setText(year + "-" + formatedMonth
                                        + "-" + formatedDay);
                                mStrEndDate = year + "-" + formatedMonth + "-"
                                        + formatedDay;
                            }
                        });
                datePickerDialog.show();
            }
        });
        mLv = (PullToRefreshListView) view.findViewById(R.id.lv_wait_receive_order);
        mLv.setOnRefreshListener(this);
        mLv.setOnItemClickListener(this);
        mLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The adapter starts with null data; onResume gives it the real array before the first
        // load.
        mAdapter = new OrderAdapter(mActivity, null);
        mLv.setAdapter(mAdapter);
        mJsonData = new JSONArray();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getLeftImage().setImageResource(R.drawable.ic_drawer_home_pressed);
        waitReceiveOrderFragment = this;
        // Each return to this fragment drops the loaded pages and reloads page 1 with the current
        // dates and status.
        mJsonData = new JSONArray();
        mAdapter.setmData(mJsonData);
        mAdapter.notifyDataSetChanged();
        mPageCount = 1;
        getData(true, null);
    }

    private void getData(final boolean needToShowDialog, final PullToRefreshBase refreshView) {
        // 请求数据
        Map<String, String> params = new HashMap<String, String>();
        // Page and filters go as form parameters; null dates become empty strings so the map never
        // holds null values.
        params.put("nowPage", "" + mPageCount);
        params.put("date_start", ((mStrStartDate == null) ? "" : mStrStartDate));
        params.put("date_end", ((mStrEndDate == null) ? "" : mStrEndDate));
        params.put("read_and_result_statsus", mStrStatus);
        LogUtil.i(this, "待接待订单参数");
        for (Map.Entry<String, String> e : params.entrySet()) {
            LogUtil.i(this, e.getKey() + " "
                    + e.getValue());
        }
        // Only fresh loads show the progress dialog, and it can't be cancelled, so the screen
        // stays blocked until a callback dismisses it.
        if (needToShowDialog) {
            mDialog.show();
            mDialog.setCancelable(false);
        }

        // Both callbacks below first end the pull animation and close the dialog, whatever the
        // outcome.
        VolleyUtil.getInstance(mActivity).sendStringRequest("http://orders.example/mobile_order/orderlist",
                Request.Method.POST, params,
                new VolleyUtil.StringRequestCallback() {
                    @Override
                    public void onStringGetted(String response) {
                        if (refreshView != null) {
                            refreshView.onRefreshComplete();
                        }
                        if (needToShowDialog) {
                            mDialog.dismiss();
                        }
                        LogUtil.i(this, "待接待订单 response" + response);
                        // 处理请求后的数据
                        if (response != null
                                && JsonUtil.isLegalJson(response)) {
                            try {
                                JSONObject responseJson = new JSONObject(response);
                                // Success is read from the body's status field, not the HTTP code;
                                // any other value shows the error alert.
                                if (responseJson.getInt("status") == 200) {
                                    JSONArray data = responseJson.getJSONArray("data");
                                    // An empty page gives a blocking alert on a fresh load, but
                                    // only a short toast after a pull-up, since rows from earlier
                                    // pages are still on screen.
                                    if (data.length() == 0) {
                                        if (needToShowDialog) {
                                            AlertDialog dialog = new AlertDialog.Builder(mActivity)
                                                    .setTitle(R.string.default_alert_dialog_title)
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
                                    } else {
                                        // New rows are appended, so page 2 follows page 1 in the
                                        // same array; the adapter is given the array again and
                                        // redrawn.
                                        for (int i = 0; i < data.length(); i++) {
                                            mJsonData.put(data.getJSONObject(i));
                                        }
                                        mAdapter.setmData(mJsonData);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    AlertDialog dialog = new AlertDialog.Builder(mActivity)
                                            .setTitle(R.string.default_alert_dialog_title)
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
                            } catch (JSONException e) {
                                // A parse failure is only printed; the dialog is already gone, so
                                // the list simply keeps its old rows.
                                e.printStackTrace();
                            }
                        } else {
                            // A null body or one that JsonUtil rejects gets the same error alert
                            // as a non-200 status.
                            AlertDialog dialog = new AlertDialog.Builder(mActivity)
                                    .setTitle(R.string.default_alert_dialog_title)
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
                        if (refreshView != null) {
                            refreshView.onRefreshComplete();
                        }
                        if (needToShowDialog) {
                            mDialog.dismiss();
                        }
                        // A failed pull-up goes back to the page before, so the next pull asks
                        // for it again.
                        if (!needToShowDialog && mPageCount > 1) {
                            mPageCount--;
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Type and id come from the row's text views, not from the JSON data.
        String orderTypeStr = "" + ((TextView) view.findViewById(R.id.tv_type)).getText();
        String orderId = "" + ((TextView) view.findViewById(R.id.tv_id)).getText();
        Bundle bundle = new Bundle();
        bundle.putString("id", orderId);
        bundle.putString("type", orderTypeStr);
        try {
            // Reads adapter row pos - 1, treating the click position as one ahead of the adapter
            // index. If show_no_receive is missing, is_dealed is left out of the bundle and the
            // screen still opens.
            bundle.putString("is_dealed", ((JSONObject) mAdapter.getItem(pos - 1)).getString("show_no_receive"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The type text is parsed as an integer; 1 opens the hotel screen and every other value
        // the single order screen.
        switch (Integer.parseInt(orderTypeStr)) {
            // hotel orders
            case 1:
                Intent toHotel = new Intent(mActivity, WaitReceiveHotelOrderActivity.class);
                toHotel.putExtras(bundle);
                mActivity.startActivity(toHotel);
                break;
            default:
                Intent toSingle = new Intent(mActivity, WaitReceiveSingleOrderActivity.class);
                toSingle.putExtras(bundle);
                startActivity(toSingle);
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Advanced before the request so getData sends the next page; getData's error callback
        // lowers it again.
        mPageCount++;
        getData(false, refreshView);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; this switch then handles only the search
        // button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_search:
                // Search starts over: new array, page 1, blocking dialog, and mLv is passed so any
                // running pull animation is ended too.
                mJsonData = null;
                mJsonData = new JSONArray();
                mAdapter.setmData(mJsonData);
                mAdapter.notifyDataSetChanged();
                mPageCount = 1;
                getData(true, mLv);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position indexes this array, so the spinner may offer at most five entries,
        // positions 0 to 4; position 0 sends the empty status.
        String[] status = new String[]{"", "a", "b", "c", "d"};
        mStrStatus = status[position];
        // A new status starts over from page 1 with an empty list, as the search button does.
        mPageCount = 1;
        mJsonData = null;
        mJsonData = new JSONArray();
        mAdapter.setmData(mJsonData);
        mAdapter.notifyDataSetChanged();
        getData(true, mLv);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
