/*
 * Lets the user pick an hour and minute on two wheel views inside an AlertDialog stretched to the
 * screen width. showTimeDialog creates and shows the window, inflates the layout and fills both
 * wheels, preselecting a given "HH:mm" time. Wheel change callbacks keep hour and minute current.
 * The OK button runs only the caller's listener, so reading getTime and calling dismiss are left
 * to it; only cancel closes the dialog here.
 */
package com.renbetro.client.customer.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renbetro.client.customer.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class Time2SelectDialog implements View.OnClickListener, OnWheelChangedListener {

    private WheelView hourList;
    private WheelView minuteList;

    private Context context;
    private String time;
    private String hour;
    private String minute;
    private String[] mHours = null;
    private String[] mMinutes = null;

    private int hourIndex;
    private int minuteIndex;

    /**
     * Null until showTimeDialog runs, and null again after dismiss.
     */
    private AlertDialog mDialog;
    private TimeAdapter hourAdapter;
    private TimeAdapter minuteAdapter;

    private String formatTime;
    private View.OnClickListener mClickListener;
    private String mTittle;

    public Time2SelectDialog(Context context) {
        this.context = context;
    }

    public Time2SelectDialog(Context context, String tittle,
                             String time, String formatTime, View.OnClickListener clikListener) {
        this.context = context;
        this.time = time;
        this.formatTime = formatTime;
        mClickListener = clikListener;
        mTittle = tittle;
    }

    /**
     * Shows the dialog first and only then sets its window to the full width of the default
     * display with content height.
     */
    private Window getWindown() {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        try {
            mDialog = new AlertDialog.Builder(context).create();
            mDialog.show();
            mDialog.setCancelable(false);
        } catch (Exception e) {

        }
        Window window = mDialog.getWindow();
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        return window;
    }

    /**
     * The constructor with only a context leaves the title, start time and OK listener null. In
     * that case the wheels start at 00:00, the title stays as laid out and OK does nothing.
     */
    public void showTimeDialog() {
        Window window = getWindown();
        window.setContentView(R.layout.layout_choose_time);
        hourList = (WheelView) window.findViewById(R.id.hour_list);
        minuteList = (WheelView) window.findViewById(R.id.minute_list);
        TextView cancelTextView = (TextView) window.findViewById(R.id.tv_time_cancel);
        TextView okTextView = (TextView) window.findViewById(R.id.tv_time_ok);
        TextView tittleView = (TextView) window.findViewById(R.id.button2);
        initTimeView();
        if (mTittle != null) {
            tittleView.setText(mTittle);
        }
        cancelTextView.setOnClickListener(this);
        okTextView.setOnClickListener(mClickListener);
    }

    /**
     * Clearing mDialog makes a repeated call a no-op.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void initTimeView() {
        setWheelValue(hourList, 5);
        hourAdapter = new TimeAdapter(context);
        setWheelValue(minuteList, 5);
        minuteAdapter = new TimeAdapter(context);
        // Preselect the wheels from the given "HH:mm" time
        if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(formatTime)) {
            // formatTime is only checked for emptiness. Because the arrays hold zero-padded values
            // starting at 00, a field's number is also its index: "08:30" gives hourIndex 8 and
            // minuteIndex 30. So values must fall in 0–23 and 0–59, and the string must contain a
            // colon.
            String[] strs = time.split(":");
            hourIndex = getHourIndex(strs[0]);
            minuteIndex = getMinuteIndex(strs[1]);
        }
        mHours = getHours();
        mMinutes = getMinutes();
        // Data must be added before setViewAdapter, since getItemsCount reads the array.
        hourAdapter.addData(mHours);
        hourList.setViewAdapter(hourAdapter);
        hourList.setCurrentItem(hourIndex);
        minuteAdapter.addData(mMinutes);
        minuteList.setViewAdapter(minuteAdapter);
        minuteList.setCurrentItem(minuteIndex);
        // Seeds the selection so getTime works even if no wheel is moved; without a preset time
        // both indices are 0, giving "00:00".
        hour = mHours[hourIndex];
        minute = mMinutes[minuteIndex];
        hourList.addChangingListener(this);
        minuteList.addChangingListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time_cancel:
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Returns the selection as "HH:mm" and as "HH:mm" with zero seconds, e.g. {"08:30",
     * "08:30:00"}; before showTimeDialog runs the first part is "null:null".
     */
    public String[] getTime() {
        String timeStr = hour + ":" + minute;
        String timeString = hour + ":" + minute + ":00";
        return new String[]{timeStr, timeString};

    }

    private void setWheelValue(WheelView wv, int items) {
        wv.setVisibleItems(items);
    }

    /**
     * Supplies wheel rows from a string array through city_holo_layout, writing each text into its
     * city_name view.
     */
    private class TimeAdapter extends AbstractWheelTextAdapter {
        private String[] datas;

        public void addData(String[] datas) {
            this.datas = datas;
        }

        protected TimeAdapter(Context context) {
            super(context, R.layout.city_holo_layout, 0);
            setItemTextResource(R.id.city_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return datas.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return datas[index];
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Tells the two wheels apart by view id, since this object listens to both; newValue is
        // the new index into the matching array.
        if (wheel.getId() == R.id.hour_list) {
            hour = mHours[newValue];
        } else if (wheel.getId() == R.id.minute_list) {
            minute = mMinutes[newValue];
        }
    }

    /**
     * An empty string maps to 0, and non-numeric text throws NumberFormatException; getMinuteIndex
     * below works the same way.
     */
    private int getHourIndex(String hour) {
        int h = 0;
        if (!TextUtils.isEmpty(hour)) {
            h = Integer.parseInt(hour);
        }
        return h;
    }

    private int getMinuteIndex(String minute) {
        int m = 0;
        if (!TextUtils.isEmpty(minute)) {
            m = Integer.parseInt(minute);
        }
        return m;
    }

    /**
     * Builds "00" to "23", adding a leading zero below 10; getMinutes does the same for "00" to
     * "59".
     */
    private String[] getHours() {
        String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++) {
            if (i < 10) {
                hours[i] = "0" + i;
            } else {
                hours[i] = "" + i;
            }
        }
        return hours;
    }

    private String[] getMinutes() {
        String[] minutes = new String[60];
        for (int i = 0; i < minutes.length; i++) {
            if (i < 10) {
                minutes[i] = "0" + i;
            } else {
                minutes[i] = "" + i;
            }
        }
        return minutes;
    }
}
