package com.renbetro.client.customer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.WaitReceiveHotelOrderActivity;
import com.renbetro.client.customer.activity.WaitReceiveSingleOrderActivity;

/**
 * 消费券详情的基类：带一个“订单详情”按钮，打开消费券所属的订单
 */
public abstract class BaseDetailFragment extends BaseFragment {

	/**
	 * 订单详情按钮；布局中可以没有它
	 */
	protected Button mBtnOrderDetail;

	/**
	 * 消费券所属订单的id，详情返回后由子类赋值
	 */
	protected String mStrOrderId;

	/**
	 * Opens the order of this voucher once its id is known: the hotel order screen for hotel
	 * vouchers, otherwise the single order screen with the order type from the "type" argument.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() != R.id.btn_orderdetail || TextUtils.isEmpty(mStrOrderId)) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("id", mStrOrderId);
		Intent toOrderDetail;
		if (this instanceof VoucherDetailHotelFragment) {
			toOrderDetail = new Intent(mActivity, WaitReceiveHotelOrderActivity.class);
			bundle.putString("type", "1");
		} else {
			toOrderDetail = new Intent(mActivity, WaitReceiveSingleOrderActivity.class);
			bundle.putString("type", getArguments() != null ? getArguments().getString("type", "") : "");
		}
		toOrderDetail.putExtras(bundle);
		startActivity(toOrderDetail);
	}
}
