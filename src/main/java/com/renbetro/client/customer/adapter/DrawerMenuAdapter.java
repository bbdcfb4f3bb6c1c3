/*
 * Provides the drawer menu rows: a "current user" row followed by the entries of the title_drawer
 * string array. Icons and backgrounds are chosen purely by row position, and rows are recycled
 * through a view holder.
 */
package com.renbetro.client.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.domain.DrawerMenuItem;

public class DrawerMenuAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mNames;
	private int[] mIcons;
	public DrawerMenuAdapter(Context context) {
		this.mContext = context;
		// With an array of 12 names, mNames gets 13 slots: slot 0 is the user row and slots 1 to
		// 12 hold the array.
		String[] tempNames = mContext.getResources().getStringArray(R.array.title_drawer);
		mNames = new String[tempNames.length+1];
		// The username comes from the "userinfo" preferences and is empty when none is stored.
		mNames[0] = mContext.getResources().getString(R.string.current_user) + ":" + 
		mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("username", "");
		for (int i= 0; i<tempNames.length;i++) {
			mNames[i+1] = tempNames[i];
		}
		// The icon table is indexed by the same position as mNames, and 0 means no icon. Its 13
		// entries match a 12-name array plus the user row.
		mIcons = new int[]{0, R.drawable.drawer_menu_item_voucher, 0, 0, R.drawable.drawer_menu_item_order,
						   0, 0, R.drawable.drawer_menu_item_common_func, 0, 0, 0, 0, 0}; 
	}

	@Override
	public int getCount() {
		return mNames != null ? mNames.length : 0;
	}

	@Override
	public Object getItem(int pos) {
		// Builds a new item on each call from the name and icon at that position.
		return new DrawerMenuItem(mNames[pos], mIcons[pos]);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.drawer_menu_list_item, parent, false);
			holder = new ItemViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		holder.tvName.setText(mNames[position]);
		// Clearing the image for 0 keeps a recycled row from showing the icon of its previous
		// position.
		if (mIcons[position] != 0) {
			holder.ivIcon.setImageResource(mIcons[position]);
		} else {
			holder.ivIcon.setImageDrawable(null);
		}
		// Plain by default, so a recycled row drops the background of its last position.
		convertView.setBackgroundDrawable(null);
		// Rows 1, 4 and 7 get a gray background, and row 12, the 13th, gets the green cornered
		// one.
		if (position == 1 || position == 4 || position == 7) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gray7));
		}
		if (position == 12) {
			convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_cornered_green));
		}
		return convertView;
	}

	private final class ItemViewHolder {
		public ImageView ivIcon;
		public TextView tvName;
	}
}
