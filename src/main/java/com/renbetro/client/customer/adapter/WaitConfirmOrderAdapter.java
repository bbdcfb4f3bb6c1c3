/*
 * Lists order records from a JSONArray in list_item_wait_confirm_order rows, showing id, order
 * type, name, the first ten characters of addtime and the confirm_status_show label. One selected
 * position is held in the adapter, and getView highlights that row in gray6 while the others are
 * drawn with list_item_bg. The array and the selection are replaced through setters that do not
 * notify observers, so the caller triggers the refresh.
 */
package com.renbetro.client.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbetro.client.customer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitConfirmOrderAdapter extends BaseAdapter {
	private Activity mActivity;
	private JSONArray mData;
	/**
	 * -1 means no row is selected.
	 */
	private int selectPosition=-1;

	public WaitConfirmOrderAdapter(Activity mActivity, JSONArray data) {
		super();
		this.mActivity = mActivity;
		this.mData = data;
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

	@Override
	public int getCount() {
		return mData != null ? mData.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no array is set or the position is out of range. Otherwise the element
		// is returned as stored, which is not necessarily a JSONObject.
		if (mData != null) {
			try {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder = new ViewHolder();
			// Passing the parent with false gives the row its layout params without attaching it.
			convertView=LayoutInflater.from(this.mActivity).inflate(R.layout.list_item_wait_confirm_order, parent, false);
			holder.tvId=(TextView) convertView.findViewById(R.id.tv_id);
			holder.tvType=(TextView) convertView.findViewById(R.id.tv_type);
			holder.tvProjectName=(TextView) convertView.findViewById(R.id.tv_project_name);
			holder.tvOrderDate=(TextView) convertView.findViewById(R.id.tv_order_date);
			holder.tvState=(TextView) convertView.findViewById(R.id.tv_state);
			
			convertView.setTag(holder);			
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		try {
			JSONObject item=mData.getJSONObject(position);
			// Each field uses getString, so a record missing one of these keys stops binding at
			// that key and the later fields keep recycled text.
			holder.tvId.setText(item.getString("id"));
			holder.tvType.setText(item.getString("ordertype"));
			holder.tvProjectName.setText(item.getString("name"));
			// Only the first 10 characters of "addtime" are shown. For example, a 19-character
			// timestamp is cut after its 10th character; a shorter one is shown whole.
			String time=item.getString("addtime");
			if(null!=time){
				holder.tvOrderDate.setText(time.substring(0, Math.min(10, time.length())));
			}
			List<String> keyList=new ArrayList<String>();
			Iterator<String> it=item.keys();
			while(it.hasNext()){
				keyList.add(it.next());
			}

			holder.tvState.setText(item.getString("confirm_status_show"));
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The background is set on every call so a recycled view drops a stale highlight.
		if(position==selectPosition){
			convertView.setBackgroundColor(mActivity.getResources().getColor(R.color.gray6));
		}else{
			convertView.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.list_item_bg));
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView tvId;
		public TextView tvType;
		public TextView tvProjectName;
		public TextView tvOrderDate;
		public TextView tvState;
	}
}
