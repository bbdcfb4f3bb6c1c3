/*
 * Fills a list with placeholder detail rows before the data arrives, giving each title two rows:
 * the title and a blank value. The parity of the position picks the row type, and half the
 * position picks the title. The two view types let the list recycle title rows and value rows
 * separately.
 */
package com.renbetro.client.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbetro.client.customer.R;

/**
 * 详情占位列表：数据到达前，每个标题一行，下面跟一行空白的值
 */
public class DetailEmptyAdapter extends BaseAdapter {

	private static final int TYPE_TITLE = 0;
	private static final int TYPE_VALUE = 1;

	private Activity mActivity;
	private String[] mTitles;

	public DetailEmptyAdapter(Activity activity, String[] titles) {
		super();
		this.mActivity = activity;
		this.mTitles = titles;
	}

	/**
	 * Two rows per title: the title, then its blank value.
	 */
	@Override
	public int getCount() {
		return mTitles != null ? mTitles.length * 2 : 0;
	}

	@Override
	public Object getItem(int position) {
		// Odd positions return an empty string and even ones return a title; for example, position
		// 4 gives mTitles[2].
		return getItemViewType(position) == TYPE_TITLE ? mTitles[position / 2] : "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position % 2 == 0 ? TYPE_TITLE : TYPE_VALUE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_TITLE) {
			// A recycled view arrives only for a row of the same type, because getViewTypeCount
			// and getItemViewType tell the list which layout each row uses.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_detail_title, parent, false);
			}
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTitle.setText(mTitles[position / 2]);
		} else {
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_detail_value, parent, false);
			}
			TextView tvValue = (TextView) convertView.findViewById(R.id.tv_value);
			// The text is set to empty so any recycled value row shows blank.
			tvValue.setText("");
		}
		return convertView;
	}
}
