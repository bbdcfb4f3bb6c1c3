/*
 * Lets the user view and change a merchant's daily opening and closing times. On creation it posts
 * a request for the saved hours and stores the start and end as "HH:mm" strings. It falls back to
 * 00:00–23:59 whenever the request fails or the reply is not a usable status 200 body. Tapping
 * either time opens a Time2SelectDialog seeded from the current value, and each confirmed pick
 * rewrites that field and redraws both labels. The title bar's right button posts both strings
 * back and closes the screen only when the server answers with status 200.
 */
package com.renbetro.client.customer.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.util.ToastUtil;
import com.renbetro.client.customer.util.VolleyUtil;
import com.renbetro.client.customer.widget.Time2SelectDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营业时间
 */
public class BusinessTimeActivity extends BaseActivity {

    /**
     * Both labels are filled only by showData; the end label may carry a "tomorrow" prefix, so its
     * text is not always the raw stored value.
     */
    private TextView tv_start_time, tv_end_time;

    private Time2SelectDialog mTimeDialog;
    /**
     * Holds the last pair from getDefaultTime or from the dialog's getTime; only index 0 is ever
     * copied back into the start or end field.
     */
    private String[] timeStrings;
    /**
     * "HH:mm" strings shared by the fetch callbacks, the dialog listeners, showData and upHours;
     * null until the first request completes.
     */
    private String mStartTime;
    private String mEndTime;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_business_time);
        initTittle();
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetch runs once per creation; until its callback arrives both times are null,
        // showData draws nothing and a picker opens at 00:00.
        initData();
    }

    /**
     * 获取营业时间
     */
    private void initData() {
        final long startTime = System.currentTimeMillis();
        VolleyUtil.getInstance(this).sendStringRequest("http://e.merchant.example/mobile_admin/showHours", Request.Method.POST, new HashMap<String, String>(), new VolleyUtil.StringRequestCallback() {
            @Override
            public void onStringGetted(String response) {
                // Elapsed milliseconds since the request was sent, reported to analytics on every
                // outcome.
                long time = System.currentTimeMillis() - startTime;
                if (response != null && JsonUtil.isLegalJson(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // A missing "status", "data", "start_hours" or "end_hours" key throws
                        // JSONException, which lands in the catch below and applies the same
                        // defaults as a non-200 status.
                        if (responseJson.getInt("status") == 200) {
                            JSONObject data = responseJson.getJSONObject("data");
                            mStartTime = data.getString("start_hours");
                            mEndTime = data.getString("end_hours");
                        } else {
                            mStartTime = "00:00";
                            mEndTime = "23:59";
                        }
                        // On success the analytics record carries only the timing; the failure
                        // branches also pass the raw response and the error text.
                        MobclickAgentUtil.analysisInterface(mContext, "url_getBusinessTimeEvent", time, null, null, null);
                    } catch (JSONException e) {
                        MobclickAgentUtil.analysisInterface(mContext, "url_getBusinessTimeEvent", time, "", response, e.toString());
                        mStartTime = "00:00";
                        mEndTime = "23:59";
                        e.printStackTrace();
                    }
                } else {
                    MobclickAgentUtil.analysisInterface(mContext, "url_getBusinessTimeEvent", time, "", response, null);
                    mStartTime = "00:00";
                    mEndTime = "23:59";
                }
                // Every branch of this callback assigns both fields before this call, so showData
                // sees non-null values here.
                showData();
            }

            @Override
            public void onStringGetError(VolleyError error) {
                long time = System.currentTimeMillis() - startTime;
                MobclickAgentUtil.analysisInterface(mContext, "url_getBusinessTimeEvent", time, "", null, error.toString());
                mStartTime = "00:00";
                mEndTime = "23:59";
                showData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        SharedPreferences sp = getSharedPreferences("bluetooth", MODE_PRIVATE);
        // Pickers open only while the "is_can_print" flag in the "bluetooth" preferences is false
        // or absent; otherwise taps on either time do nothing.
        if (!sp.getBoolean("is_can_print", false)) {
            switch (v.getId()) {
                case R.id.tv_start_time:
                    timeStrings = getDefaultTime(mStartTime);
                    // The seconds form (index 1) and the "HH:mm" form (index 0) from
                    // getDefaultTime are handed to the dialog; a fresh dialog is built on every
                    // tap and replaces the previous reference.
                    mTimeDialog = new Time2SelectDialog(this, getResources().getString(R.string.start_hours), timeStrings[1], timeStrings[0], new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the first element of the dialog's result becomes the new start
                            // time, and the labels are redrawn straight away.
                            timeStrings = mTimeDialog.getTime();
                            mStartTime = timeStrings[0];
                            mTimeDialog.dismiss();
                            showData();
                        }
                    });
                    mTimeDialog.showTimeDialog();
                    break;
                case R.id.tv_end_time:
                    timeStrings = getDefaultTime(mEndTime);
                    mTimeDialog = new Time2SelectDialog(this, getResources().getString(R.string.end_hours), timeStrings[1], timeStrings[0], new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            timeStrings = mTimeDialog.getTime();
                            // As for the start time; the end may end up earlier than the start,
                            // which showData renders as the next day.
                            mEndTime = timeStrings[0];
                            mTimeDialog.dismiss();
                            showData();
                        }
                    });
                    mTimeDialog.showTimeDialog();
                    break;
            }
        }
    }

    private void initTittle() {
        setCommonTitle(new OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                BusinessTimeActivity.this.finish();
            }
        }, getResources().getString(R.string.business_hours), null, getResources().getString(R.string.ok), new OnRightClickListener() {
            @Override
            public void onRightClick() {
                MobclickAgent.onEvent(BusinessTimeActivity.this, "my_setTimeSaveEvent");
                // Sends whatever is currently held, including the 00:00/23:59 defaults if the
                // fetch failed or nothing was changed.
                upHours();
            }
        });
    }

    /**
     * 上传营业时间
     */
    private void upHours() {
        Map<String, String> params = new HashMap<>();
        params.put("start_hours", mStartTime);
        params.put("end_hours", mEndTime);
        // Snapshot of the sent parameters, attached to analytics only on the failure paths.
        final String request = params.toString();
        final long startTime = System.currentTimeMillis();
        VolleyUtil.getInstance(this).sendStringRequest("http://e.merchant.example/mobile_admin/upHours", Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
            @Override
            public void onStringGetted(String response) {
                long time = System.currentTimeMillis() - startTime;
                if (response != null && JsonUtil.isLegalJson(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        if (responseJson.getInt("status") == 200) {
                            ToastUtil.showShortToast(BusinessTimeActivity.this, responseJson.getString("info"));
                            // The screen closes only after a 200 status; any other status, bad
                            // JSON or network error leaves it open with a toast.
                            finish();
                        } else {
                            ToastUtil.showShortToast(BusinessTimeActivity.this, R.string.send_sms_failed);
                        }
                        MobclickAgentUtil.analysisInterface(mContext, "url_setBusinessTimeEvent", time, null, null, null);
                    } catch (JSONException e) {
                        MobclickAgentUtil.analysisInterface(mContext, "url_setBusinessTimeEvent", time, request, response, e.toString());
                        e.printStackTrace();
                        ToastUtil.showShortToast(BusinessTimeActivity.this, R.string.send_sms_failed);
                    }
                } else {
                    MobclickAgentUtil.analysisInterface(mContext, "url_setBusinessTimeEvent", time, request, response, null);
                    ToastUtil.showShortToast(BusinessTimeActivity.this, R.string.send_sms_failed);

                }
            }

            @Override
            public void onStringGetError(VolleyError error) {
                long time = System.currentTimeMillis() - startTime;
                MobclickAgentUtil.analysisInterface(mContext, "url_setBusinessTimeEvent", time, request, null, error.toString());
                ToastUtil.showShortToast(BusinessTimeActivity.this, R.string.network_error);
            }
        });
    }

    /**
     * 显示默认的时间
     */
    private String[] getDefaultTime(String string) {
        String time;

        // Empty input occurs before the fetch returns, and "24:00" is mapped to midnight as well.
        // Example: null gives {"00:00", "00:00:00"}, while "09:30" gives {"09:30", "09:30:00"}.
        if (TextUtils.isEmpty(string) || "24:00".equals(string)) {
            //默认时间为开始和结束时间
            string = "00:00:00";
            time = "00:00";
        } else {
            time = string;
            string = string + ":00";
        }
        return new String[]{time, string};
    }

    private void showData() {
        if (mStartTime != null && mEndTime != null) {
            String[] startTimes = mStartTime.split(":");
            String[] endTimes = mEndTime.split(":");

            // Shows the end as the next day when it falls earlier than the start, comparing hours
            // first and minutes only when the hours are equal. Example: 22:00–06:00 has 22 > 6, so
            // the end reads "tomorrow 06:00"; 08:30–08:15 ties on the hour and 30 > 15, so it also
            // rolls over; 08:00–08:00 stays on the same day.
            if ((Integer.parseInt(startTimes[0]) == Integer.parseInt(endTimes[0]) && Integer.parseInt(startTimes[1]) > Integer.parseInt(endTimes[1])) || Integer.parseInt(startTimes[0]) > Integer.parseInt(endTimes[0])) {
                tv_start_time.setText(mStartTime);
                tv_end_time.setText(getResources().getString(R.string.tomorrow) + " " + mEndTime);
            } else {
                tv_start_time.setText(mStartTime);
                tv_end_time.setText(mEndTime);
            }
        }
    }
}
