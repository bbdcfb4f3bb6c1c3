/*
 * Binds a JSONArray of orders to list rows showing id, package name, status, product name, a date
 * line, a quantity and two indicators: an expired label and a read-status marker. The date line
 * depends on the order's "type": type "1" shows a check-in to check-out range, type "15" shows an
 * expiry date and may flag expiry, types listed in singleArray show a labelled order time, and the
 * rest show pre_date bare. The read-status marker can be turned off for the whole adapter through
 * the three-argument constructor.
 */
package com.renbetro.client.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.util.DateUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter2 extends BaseAdapter {
    private Activity mActivity;
    private JSONArray mJsonData;

    /**
     * Order types whose date line gets the order_time label; lookup is an exact string match
     * through Arrays.asList on each getView call.
     */
    private String[] singleArray = {"4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "17", "18", "19"};

    // 是否显示“订单查阅提醒”红点
    private boolean isShowReadStatus = true;

    public OrderAdapter2(Activity activity, JSONArray jsonData) {
        this.mActivity = activity;
        this.mJsonData = jsonData;
    }

    /**
     * Passing false hides the read-status marker on every row regardless of customer_read_status;
     * the two-argument constructor keeps it enabled.
     */
    public OrderAdapter2(Activity activity, JSONArray jsonData, boolean isShowReadStatus) {
        this.mActivity = activity;
        this.mJsonData = jsonData;
        this.isShowReadStatus = isShowReadStatus;
    }

    public void setmJsonData(JSONArray mJsonData) {
        this.mJsonData = mJsonData;
    }

    private class ViewHolder {
        public TextView tvOrderId, tvTitle, tvOrderStatus, tvComboType, tvDate, tvSet, tv_expried;
        ImageView ivStatus;
    }

    @Override
    public int getCount() {
        return mJsonData != null ? mJsonData.length() : 0;
    }

    @Override
    public Object getItem(int position) {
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
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_order, parent, false);
            holder.tvOrderId = (TextView) convertView.findViewById(R.id.order_id_child);
            holder.tvComboType = (TextView) convertView.findViewById(R.id.tv_combo_type);
            holder.tvOrderStatus = (TextView) convertView.findViewById(R.id.tv_order_status);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvSet = (TextView) convertView.findViewById(R.id.tv_set);
            holder.tv_expried = (TextView) convertView.findViewById(R.id.tv_expried);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject jsonObject = mJsonData.getJSONObject(position);
            holder.tvOrderId.setText(jsonObject.getString("orderid"));
            holder.tvComboType.setText(jsonObject.getString("meal_name_show"));
            holder.tvOrderStatus.setText(jsonObject.getString("result_status_str"));
            holder.tvTitle.setText(jsonObject.getString("product_name_show"));
            // The expired label is hidden first on every bind, so a recycled row only shows it
            // when the type "15" check below sets it again.
            holder.tv_expried.setVisibility(View.GONE);

            if ("1".equals(jsonObject.getString("type"))) {
                // Dashes in both dates become dots and the two are joined with "--", so dates
                // a-b-c and d-e-f render as a.b.c--d.e.f.
                holder.tvDate.setText(jsonObject.getString("checkin_date").replace("-", ".") + "--"
                        + jsonObject.getString("checkout_date").replace("-", "."));
                holder.tvSet.setText(jsonObject.getString("meal_num_show"));
            } else {
                if ("15".equals(jsonObject.getString("type"))) {
                    holder.tvDate.setText(mActivity.getResources().getString(R.string.date_expiry) + jsonObject.getString("pre_date"));
                    // The expired label appears only when receive_status is not 1 and pre_date
                    // sorts before the current date; the comparison is on strings, so it orders
                    // correctly only when both dates share one zero-padded layout.
                    if (jsonObject.getInt("receive_status") != 1) {
                        if (jsonObject.getString("pre_date").compareTo(DateUtil.getCurrentDate()) < 0) {
                            holder.tv_expried.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (Arrays.asList(singleArray).contains(jsonObject.getString("type"))) {
                    // 单项的订单使用时间显示
                    holder.tvDate.setText(mActivity.getResources().getString(R.string.order_time) + ":" + jsonObject.getString("pre_date"));
                } else {
                    holder.tvDate.setText(jsonObject.getString("pre_date"));

                }

                holder.tvSet.setText(jsonObject.getString("meal_num_show"));
            }
            // 订单查阅状态
            if (isShowReadStatus) {
                // Only customer_read_status "1" shows the marker; both other paths hide it so
                // recycled rows do not carry it over.
                if ("1".equals(jsonObject.getString("customer_read_status"))) {
                    holder.ivStatus.setVisibility(View.VISIBLE);
                } else {
                    holder.ivStatus.setVisibility(View.GONE);
                }
            } else {
                holder.ivStatus.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;

    }

}
