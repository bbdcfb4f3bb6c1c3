package com.renbetro.client.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbetro.client.customer.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Message list rows from a JSONArray: the message text and whether it has been read
 * (is_read "1" means read).
 */
public class MessageCenterAdapter extends BaseAdapter {
	private Activity mActivity;
	private JSONArray mData;

	public MessageCenterAdapter(Activity mActivity, JSONArray mData) {
		super();
		this.mActivity = mActivity;
		this.mData = mData;
	}

	/**
	 * Replacing the array does not refresh the list by itself.
	 */
	public void setmData(JSONArray mData) {
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.length() : 0;
	}

	/**
	 * The row's JSONObject, or null when there is none at that position.
	 */
	@Override
	public Object getItem(int position) {
		if (mData != null) {
			return mData.optJSONObject(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_message_center, parent, false);
			holder.tvRead = (TextView) convertView.findViewById(R.id.tv_read_message_center);
			holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message_message_center);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject item = (JSONObject) getItem(position);
		if (item != null) {
			holder.tvMessage.setText(item.optString("message"));
			boolean read = "1".equals(item.optString("is_read"));
			holder.tvRead.setText(read ? R.string.mine_message_read : R.string.mine_message_unread);
			// Unread rows stand out: red marker and dark text; read ones are grey.
			holder.tvRead.setTextColor(read ? 0xFF999999 : 0xFFE53935);
			holder.tvMessage.setTextColor(read ? 0xFF999999 : 0xFF333333);
		}
		return convertView;
	}

	private final class ViewHolder {
		public TextView tvRead;
		public TextView tvMessage;
	}
}
