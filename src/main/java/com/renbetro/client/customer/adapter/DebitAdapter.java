/*
 * Binds a JSON array of debit records to rows of the item_debit_list layout. Rows without
 * page_order are numbered by position, and rows without red_point get a hidden badge. Data comes
 * through the constructor or setJsonData, and neither one refreshes the list itself. Unlike the
 * two consume adapters, it reads the discount switch from a "type" field and never sets the row
 * background. getView reuses row views through a ViewHolder kept as the tag.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebitAdapter extends BaseAdapter {
    private Activity mActivity;
    private JSONArray mJsonData;

    public DebitAdapter(Activity activity, JSONArray jsonData) {
        this.mActivity = activity;
        this.mJsonData = jsonData;
    }

    /**
     * Leaves the data null, so getCount returns 0 until setJsonData supplies an array.
     */
    public DebitAdapter(Activity activity) {
        this.mActivity = activity;
    }

    public void setJsonData(JSONArray jsonData) {
        this.mJsonData = jsonData;
    }

    @Override
    public int getCount() {
        // A null array counts as an empty list.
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
        // The id is just the index, so ids change meaning when the data is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (mJsonData == null) {
            return null;
        }
        ViewHolder holder = null;
        // The child views are looked up once per inflated row and reused through the tag on later
        // calls.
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
            holder.tv_date_debit = (TextView) view
                    .findViewById(R.id.tv_date_debit);
            holder.tv_settlement_amount = (TextView) view
                    .findViewById(R.id.tv_settlement_amount);
            holder.tv_time_debit = (TextView) view
                    .findViewById(R.id.tv_time_debit);
            holder.iv_is_last = (ImageView) view
                    .findViewById(R.id.iv_is_last);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        try {
            JSONObject object = mJsonData.getJSONObject(position);
            // Optional fields are looked up in this row's own object
            if (object.has("page_order")) {
                holder.tv_serial.setText(object.getString("page_order"));
            } else {
                // Falls back to 1-based numbering; for example, position 4 shows "5".
                holder.tv_serial.setText("" + (position + 1));
            }
            if (object.has("red_point")) {
                // Only exactly 1 shows the badge; any other integer hides it.
                holder.iv_is_last.setVisibility(object.getInt("red_point") == 1 ? View.VISIBLE : View.GONE);
            } else {
                // Hiding the badge explicitly matters because a recycled view may still show it
                // from an earlier row.
                holder.iv_is_last.setVisibility(View.GONE);
            }
            holder.tv_coupons_number.setText(object.getString("serialno"));
            // Reads "type" rather than "order_type"; getString also turns a numeric 16 into "16",
            // so it matches too.
            if ("16".equals(object.getString("type"))) {
                holder.ll_discount.setVisibility(View.VISIBLE);
                holder.tv_discount_name.setText(object.getString("customer_discount"));
            } else {
                // Hiding the line again keeps a recycled view from still showing an earlier row's
                // discount.
                holder.ll_discount.setVisibility(View.GONE);
            }
            // Symbol and amount are joined directly, for example "$" and "12.00" give "$12.00".
            holder.tv_settlement_amount.setText(object.getString("currency_symbol") + object.getString("const_clearing_money"));
            holder.tv_date_debit.setText(object.getString("usedtime_day"));
            holder.tv_time_debit.setText(object.getString("usedtime_hours_minute"));
        } catch (JSONException e) {
            // A missing required key such as serialno or type stops binding at that field. Views
            // not yet reached keep their old contents.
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
        TextView tv_date_debit;
        TextView tv_settlement_amount;
        TextView tv_time_debit;
        LinearLayout ll_discount;
        ImageView iv_is_last;
    }
}
