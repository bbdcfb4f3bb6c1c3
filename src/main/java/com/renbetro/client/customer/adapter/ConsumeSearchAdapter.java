/*
 * Binds a JSON array of consumption search results to rows of the item_debit_list layout, in a
 * reduced form of the consume row binding. The background comes only from each row's print_times,
 * the serial column shows the row's position, and only the discount line is toggled. Data arrives
 * through the constructor or setJsonData, and neither one refreshes the list by itself. getView
 * caches the looked-up child views in a ViewHolder stored as the row view's tag.
 */
package com.renbetro.client.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetro.client.customer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeSearchAdapter extends BaseAdapter {
    private Activity mActivity;
    private JSONArray mJsonData;

    public ConsumeSearchAdapter(Activity activity, JSONArray jsonData) {
        this.mActivity = activity;
        this.mJsonData = jsonData;
    }

    /**
     * Leaves the data null, so the list shows no rows until setJsonData is called.
     */
    public ConsumeSearchAdapter(Activity activity) {
        this.mActivity = activity;
    }

    public void setJsonData(JSONArray jsonData) {
        this.mJsonData = jsonData;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows.
        return mJsonData == null ? 0 : mJsonData.length();
    }

    @Override
    public Object getItem(int position) {
        if (mJsonData != null) {
            try {
                // Yields null when the array is null or the entry cannot be read as an object.
                return mJsonData.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so it does not follow a record across data changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (mJsonData == null) {
            return null;
        }
        ViewHolder holder = null;
        // Looks up only eight child views; the total amount line and the badge are never touched
        // by this adapter.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mActivity).inflate(R.layout.item_debit_list, null);
            holder.tv_serial = (TextView) view
                    .findViewById(R.id.tv_serial);
            holder.tv_coupons_number = (TextView) view
                    .findViewById(R.id.tv_coupons_number);
            holder.tv_discount_name = (TextView) view
                    .findViewById(R.id.tv_discount_name);
            holder.ll_discount = (LinearLayout) view
                    .findViewById(R.id.ll_discount);
            holder.ll_contain_debit = (LinearLayout) view
                    .findViewById(R.id.ll_contain_debit);
            holder.tv_date_debit = (TextView) view
                    .findViewById(R.id.tv_date_debit);
            holder.tv_settlement_amount = (TextView) view
                    .findViewById(R.id.tv_settlement_amount);
            holder.tv_time_debit = (TextView) view
                    .findViewById(R.id.tv_time_debit);
            view.setTag(holder);
        } else {
            // The tag must be this class's ViewHolder, so recycled views have to come from this
            // adapter.
            holder = (ViewHolder) view.getTag();
        }
        try {
            JSONObject object = mJsonData.getJSONObject(position);
            // A print_times of 1 or more gives background_color; 0 or less gives white. A missing
            // field throws and skips the rest of the row.
            boolean isPrint = object.getInt("print_times") > 0;
            if (isPrint) {
                holder.ll_contain_debit.setBackgroundResource(R.color.background_color);
            } else {
                holder.ll_contain_debit.setBackgroundResource(R.color.white);
            }
            // The serial column numbers the rows from 1.
            holder.tv_serial.setText("" + (position + 1));
            holder.tv_coupons_number.setText(object.getString("serialno"));
            // String comparison, so a numeric 16 matches as well. The else branch hides the line
            // again on recycled rows.
            if ("16".equals(object.getString("order_type"))) {
                holder.ll_discount.setVisibility(View.VISIBLE);
                holder.tv_discount_name.setText(object
                        .getString("customer_discount"));
            } else {
                holder.ll_discount.setVisibility(View.GONE);
            }
            // Symbol and amount are joined directly, for example "$" and "9.90" give "$9.90".
            holder.tv_settlement_amount.setText(object.getString("currency_symbol") + object.getString("const_clearing_money"));
            holder.tv_date_debit.setText(object.getString("usedtime_day"));
            holder.tv_time_debit.setText(object.getString("usedtime_hours_minute"));
        } catch (JSONException e) {
            // A missing key or wrong type ends binding at that field, leaving later views with
            // whatever they last showed.
            e.printStackTrace();
        }
        return view;
    }

    class ViewHolder {
        TextView tv_serial;
        TextView tv_coupons_number;
        TextView tv_discount_name;
        TextView tv_date_debit;
        TextView tv_settlement_amount;
        TextView tv_time_debit;
        LinearLayout ll_discount;
        LinearLayout ll_contain_debit;
    }
}
