package com.renbetro.client.customer.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.fragment.SearchByDateFragment;
import com.renbetro.client.customer.fragment.SearchByOrderIdFragment;

/**
 * 订单搜索：按日期搜索和按订单号搜索两个标签页
 */
public class OrderListSearchActivity extends BaseActivity {

	private static final String TAG_BY_DATE = "search_by_date";
	private static final String TAG_BY_ORDER_ID = "search_by_order_id";

	private TextView mTvByDate;
	private TextView mTvByOrderId;
	private Fragment mByDateFragment;
	private Fragment mByOrderIdFragment;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_list_search);
		setCommonTitle(getResources().getString(R.string.order_search));

		mTvByDate = (TextView) findViewById(R.id.tv_search_by_date);
		mTvByOrderId = (TextView) findViewById(R.id.tv_search_by_order_id);
		mTvByDate.setOnClickListener(this);
		mTvByOrderId.setOnClickListener(this);

		// Both pages are kept, so switching back shows the last search of that page.
		FragmentManager fm = getFragmentManager();
		mByDateFragment = fm.findFragmentByTag(TAG_BY_DATE);
		mByOrderIdFragment = fm.findFragmentByTag(TAG_BY_ORDER_ID);
		if (mByDateFragment == null) {
			mByDateFragment = new SearchByDateFragment();
			mByOrderIdFragment = new SearchByOrderIdFragment();
			fm.beginTransaction()
					.add(R.id.fl_search_content, mByDateFragment, TAG_BY_DATE)
					.add(R.id.fl_search_content, mByOrderIdFragment, TAG_BY_ORDER_ID)
					.commit();
		}
		showPage(!mByDateFragment.isHidden() || mByOrderIdFragment.isHidden());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search_by_date:
			showPage(true);
			break;
		case R.id.tv_search_by_order_id:
			showPage(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the date page when byDate is true, otherwise the order-id page.
	 */
	private void showPage(boolean byDate) {
		mTvByDate.setSelected(byDate);
		mTvByOrderId.setSelected(!byDate);
		getFragmentManager().beginTransaction()
				.show(byDate ? mByDateFragment : mByOrderIdFragment)
				.hide(byDate ? mByOrderIdFragment : mByDateFragment)
				.commit();
	}
}
