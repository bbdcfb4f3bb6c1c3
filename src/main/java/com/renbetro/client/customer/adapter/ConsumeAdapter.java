/*
 * Binds a JSON array of consumption records to rows of the item_debit_list layout for an Android
 * list. The caller supplies the array through the constructor or setJsonData, and an optional map
 * of print counts keyed by serial number through the constructor or setPrintTimes. Neither setter
 * redraws the list, so the caller has to trigger the refresh. getView reuses row views through a
 * ViewHolder kept as the view's tag and fills each row from the object at the same index. That
 * row's fields choose the background, the badge and whether the discount and total amount lines
 * show.
 */
package com.renbetro.client.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetro.client.customer.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeAdapter extends BaseAdapter {

    /**
     * Used to inflate row layouts and to resolve color resources, so it must stay valid while the
     * list is shown.
     */
    private Activity mActivity;
    private JSONArray mJsonData;
    /**
     * May be null; its keys are matched against each row's "serialno" string.
     */
    private Map<String, Integer> printTimes;

    public ConsumeAdapter(Activity activity, JSONArray jsonData, Map<String, Integer> printTimes) {
        this.mActivity = activity;
        this.mJsonData = jsonData;
        this.printTimes = printTimes;
    }

    /**
     * Leaves both the data and the print map null, so getCount reports 0 until setJsonData is
     * called.
     */
    public ConsumeAdapter(Activity activity) {
        this.mActivity = activity;
    }

    public void setJsonData(JSONArray jsonData) {
        this.mJsonData = jsonData;
    }

    /**
     * A null map, or one without the row's "serialno", makes getView fall back to the row's own
     * "print_times" field. Otherwise the map is looked up by the row's "serialno".
     */
    public void setPrintTimes(Map<String, Integer> printTimes) {
        this.printTimes = printTimes;
    }

    @Override
    public int getCount() {
        // A null array counts as an empty list rather than an error.
        return mJsonData == null ? 0 : mJsonData.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's JSONObject, or null when there is no array or the entry cannot be read
        // as an object.
        if (mJsonData != null) {
            try {
                return mJsonData.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so ids do not follow a record when the array is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (mJsonData == null) {
            return null;
        }
        ViewHolder holder = null;
        // The child views are looked up once per inflated row and cached in the holder, so
        // recycled rows skip findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mActivity).inflate(R.layout.item_debit_list, null);
            holder.tv_serial = (TextView) view
                    .findViewById(R.id.tv_serial);
            holder.tv_coupons_number = (TextView) view
                    .findViewById(R.id.tv_coupons_number);
            holder.tv_discount_name = (TextView) view
                    .findViewById(R.id.tv_discount_name);
            holder.tv_total_amount = (TextView) view
                    .findViewById(R.id.tv_total_amount);
            holder.ll_discount = (LinearLayout) view
                    .findViewById(R.id.ll_discount);
            holder.ll_total_amount = (LinearLayout) view
                    .findViewById(R.id.ll_total_amount);
            holder.ll_contain_debit = (LinearLayout) view
                    .findViewById(R.id.ll_contain_debit);
            holder.tv_date_debit = (TextView) view
                    .findViewById(R.id.tv_date_debit);
            holder.tv_settlement_amount = (TextView) view
                    .findViewById(R.id.tv_settlement_amount);
            holder.tv_pay_amount = (TextView) view
                    .findViewById(R.id.tv_pay_amount);
            holder.tv_time_debit = (TextView) view
                    .findViewById(R.id.tv_time_debit);
            holder.iv_is_last = (ImageView) view
                    .findViewById(R.id.iv_is_last);
            view.setTag(holder);
        } else {
            // A recycled view must come from this adapter, since its tag is cast to this class's
            // ViewHolder.
            holder = (ViewHolder) view.getTag();
        }
        JSONObject object;
        boolean isPrint = false;
        try {
            object = mJsonData.getJSONObject(position);
            // Locally tracked print counts take precedence over the server value
            if (printTimes != null && printTimes.containsKey(object.getString("serialno"))) {
                // The map value wins outright. With a map entry "A1"→2, row A1 counts as printed
                // even if its print_times is 0. An entry of 0 counts as unprinted even if
                // print_times is 3.
                isPrint = printTimes.get(object.getString("serialno")) > 0;
            } else {
                isPrint = object.getInt("print_times") > 0;
            }
            if (isPrint) {
                holder.ll_contain_debit.setBackgroundResource(R.color.background_color);
            } else {
                holder.ll_contain_debit.setBackgroundResource(R.color.white);
            }
            holder.tv_serial.setText(object.getString("page_order"));
            // Only exactly 1 shows the badge; any other integer hides it.
            holder.iv_is_last.setVisibility(object.getInt("red_point") == 1 ? View.VISIBLE : View.GONE);
            holder.tv_coupons_number.setText(object.getString("serialno"));
            // Compared as a string; getString turns a numeric 16 into "16", so both forms match.
            if ("16".equals(object.getString("order_type"))) {
                holder.ll_discount.setVisibility(View.VISIBLE);
                holder.ll_total_amount.setVisibility(View.VISIBLE);
                holder.tv_discount_name.setText(object
                        .getString("customer_discount"));
                // Builds the text as colon, symbol, then amount; for example "$" and "25.00" give
                // ":$25.00".
                holder.tv_total_amount.setText(":" + object.getString("currency_symbol")
                        + object.getString("consume_money"));
                holder.tv_settlement_amount.setTextColor(mActivity.getResources().getColor(R.color.red));
                holder.tv_pay_amount.setTextColor(mActivity.getResources().getColor(R.color.red));
            } else {
                // Both branches set visibility and text color because row views are recycled;
                // otherwise a previous "16" row's red text and visible lines would carry over.
                holder.ll_discount.setVisibility(View.GONE);
                holder.ll_total_amount.setVisibility(View.GONE);
                holder.tv_settlement_amount.setTextColor(mActivity.getResources().getColor(R.color.gray2));
                holder.tv_pay_amount.setTextColor(mActivity.getResources().getColor(R.color.gray2));
            }
            // Set for every row, for example "$" plus "18.50" gives "$18.50".
            holder.tv_settlement_amount.setText(object.getString("currency_symbol") + object.getString("const_clearing_money"));
            holder.tv_date_debit.setText(object.getString("usedtime_day"));
            holder.tv_time_debit.setText(object.getString("usedtime_hours_minute"));
        } catch (JSONException e) {
            // A missing key or a wrong type stops binding at that field. Views not yet reached
            // keep their previous contents, and the view is still returned.
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Holds the row's child views, filled once when the layout is inflated.
     */
    class ViewHolder {
        TextView tv_serial;
        TextView tv_coupons_number;
        TextView tv_discount_name;
        TextView tv_total_amount;
        TextView tv_date_debit;
        TextView tv_settlement_amount;
        TextView tv_pay_amount;
        TextView tv_time_debit;
        LinearLayout ll_discount;
        LinearLayout ll_total_amount;
        LinearLayout ll_contain_debit;
        ImageView iv_is_last;
    }
}
