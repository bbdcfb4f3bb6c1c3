/*
 * Binds a JSONArray of orders to list rows showing id, type, name, date and status text, with one
 * row optionally highlighted. The highlighted position lives in selectPosition, set by the caller
 * and read during getView, so it can change without touching the data. getCount and getItem
 * tolerate a null array, returning zero and null.
 */
package com.renbetro.client.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbetro.client.customer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {

    private Activity mActivity;

    private JSONArray mData;

    /**
     * -1 matches no position, so nothing is highlighted until setSelectPosition is called; a new
     * value shows only once getView runs again, for example after notifyDataSetChanged.
     */
    private int selectPosition = -1;

    public OrderAdapter(Activity activity, JSONArray jsonArray) {
        this.mActivity = activity;
        this.mData = jsonArray;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public JSONArray getmData() {
        return mData;
    }

    public void setmData(JSONArray mData) {
        this.mData = mData;
    }

    private class ViewHolder {
        public TextView tvId, tvType, tvProjectName, tvOrderDate, tvState;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.length() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (mData != null) {
            try {
                // Returns the raw element, whatever JSON type it is; an out-of-range position
                // throws JSONException, which is logged and turns into null.
                return mData.get(position);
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
            // Inflating against the parent with attachToRoot false gives the row the list's layout
            // parameters while leaving attachment to the list itself.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_wait_confirm_order, parent, false);
            holder.tvId = (TextView) convertView.findViewById(R.id.tv_id);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tvProjectName = (TextView) convertView.findViewById(R.id.tv_project_name);
            holder.tvOrderDate = (TextView) convertView.findViewById(R.id.tv_order_date);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            JSONObject jsonObject = mData.getJSONObject(position);
            holder.tvId.setText(jsonObject.getString("orderid"));
            holder.tvType.setText(jsonObject.getString("type"));
            holder.tvProjectName.setText(jsonObject.getString("name"));
            String time = jsonObject.getString("predate");
            holder.tvOrderDate.setText(time);
            holder.tvState.setText(jsonObject.getString("result_status_str"));
            // Status codes "b1" and "b2" turn the status text red; every other code resets it to
            // gray, which is needed because recycled views keep the previous color.
            if ("b1".equals(jsonObject.getString("result_status")) || "b2".equals(jsonObject.getString("result_status"))) {
                holder.tvState.setTextColor(mActivity.getResources().getColor(R.color.red));
            } else {
                holder.tvState.setTextColor(mActivity.getResources().getColor(R.color.gray2));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both branches set the background so a recycled view that was highlighted loses that
        // color when shown at another position.
        if (position == selectPosition) {
            convertView.setBackgroundColor(mActivity.getResources().getColor(R.color.gray6));
        } else {
            convertView.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.list_item_bg));
        }
        return convertView;

    }
}
