/*
 * Shows the details of a single voucher as title and value rows. onCreateView first sets
 * placeholder rows built from the voucher_detail_single_names titles. When the arguments hold an
 * id, it then requests the ticket detail behind a dialog. A status-200 reply becomes alternating
 * title and value rows, one pair per title, followed by rows built from the extraInfo JSON, and
 * the result replaces the placeholder adapter through mAdapter. order_id goes to the inherited
 * mStrOrderId used by the order button. Any other status only shows the server's decoded info
 * text.
 */
package com.renbetro.client.customer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.adapter.DetailAdapter;
import com.renbetro.client.customer.adapter.DetailEmptyAdapter;
import com.renbetro.client.customer.domain.DetailItemBase;
import com.renbetro.client.customer.domain.DetailItemTitle;
import com.renbetro.client.customer.domain.DetailItemValue;
import com.renbetro.client.customer.util.Constants;
import com.renbetro.client.customer.util.DetailDataUtil;
import com.renbetro.client.customer.util.ExtraDataUtil;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.VolleyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费券详情（单项）
 */
public class VoucherDetailSingleFragment extends BaseDetailFragment {

	private ListView mLvDetail;
	/**
	 * Holds the DetailAdapter made from the latest status-200 reply; the placeholder adapter lives
	 * only in a local variable.
	 */
	private BaseAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		
        View view = inflater.inflate(R.layout.fragment_detail_voucher, container, false);
        setCommonTitle(view, new OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                getActivity().finish();
            }
        },getResources().getString(R.string.voucher_detail), null, null, null);

		mBtnOrderDetail = (Button) view.findViewById(R.id.btn_orderdetail);
		// Set only when the layout has the button; its clicks go to this fragment's inherited
		// click handler.
		if (mBtnOrderDetail != null) {			
			mBtnOrderDetail.setOnClickListener(this);
        }

        mLvDetail = (ListView)view.findViewById(R.id.lv_detail);
        String[] titles = mActivity.getResources().getStringArray(R.array.voucher_detail_single_names);
        // These placeholder rows stay on screen when there is no id, when the server refuses the
        // request, or when parsing throws.
        BaseAdapter adapter = new DetailEmptyAdapter(mActivity, titles);
        mLvDetail.setAdapter(adapter);
        adapter.notifyDataSetChanged();
		
		Bundle bundle = getArguments();
		// Without an id nothing is requested.
		if (bundle == null || bundle.getString("id") == null) {
			return view;
		} else {			
			Map<String, String> params = new HashMap<>();
			params.put("id", getArguments().getString("id"));
            mDialog.show();
            // The user cannot cancel the dialog; each callback dismisses it.
            mDialog.setCancelable(false);
		    VolleyUtil.getInstance(mActivity).sendStringRequest(
                    "http://api.example/mobile_vaild_ticket/ticketDetail",
                    Request.Method.DEPRECATED_GET_OR_POST,
                    params,
                    new VolleyUtil.StringRequestCallback() {
                        @Override
                        public void onStringGetted(String response) {
                            mDialog.dismiss();
                            LogUtil.i(this, "消费券详情（单项）response:" + response);
                            if (response != null && JsonUtil.isLegalJson(response)) {
                                try {
                                    JSONObject responseJson = new JSONObject(response);
                                    if (responseJson.getInt("status") == 200) {
                                        //common data
                                        String[] titles = mActivity.getResources().getStringArray(R.array.voucher_detail_single_names);
                                        // keys is read by the same index as titles, so it must
                                        // have at least as many entries; titles[i] labels the
                                        // value stored under keys[i] in data.
                                        String[] keys = mActivity.getResources().getStringArray(R.array.voucher_detail_single_keys);
                                        List<DetailItemBase> results = new ArrayList<>();
                                        // Each pass adds two rows, so two titles give title 1,
                                        // value 1, title 2, value 2. A key absent from data
                                        // throws, and the catch leaves the placeholder rows.
                                        for (int i=0; i<titles.length; i++) {
                                            DetailItemTitle itemTitle = new DetailItemTitle(DetailItemBase.Type.TITLE, titles[i]);
                                            DetailItemValue itemValue = new DetailItemValue(DetailItemBase.Type.VALUE, responseJson.getJSONObject("data").getString(keys[i]));
                                            results.add(itemTitle);
                                            results.add(itemValue);
                                        }
                                        DetailDataUtil.getInstance(mActivity).generateDetailData(Constants.FragmentType.VOUCHER_DETAIL_HOTEL, responseJson);
                                        //extra data
                                        String extraStr = responseJson.getJSONObject("data").getString("extraInfo");
                                        mStrOrderId = responseJson.getJSONObject("data").optString("order_id");
                                        // Extra rows are appended only when the string parses as
                                        // JSON; otherwise the list holds just the title and value
                                        // pairs.
                                        if (JsonUtil.isLegalJson(extraStr)) {
                                            JSONObject extraJson = new JSONObject(extraStr);
                                            results.addAll(ExtraDataUtil.getInstance(mActivity).generateDetailItem(extraJson));
                                        }
                                        //adapter
                                        mAdapter = new DetailAdapter(mActivity, results);
                                        // Replaces the placeholder adapter, so the list shows
                                        // twice as many rows as there are titles, plus any extra
                                        // rows.
                                        mLvDetail.setAdapter(mAdapter);
                                        mAdapter.notifyDataSetChanged();
                                        LogUtil.i(this, "消费券详情行数：" + mAdapter.getCount());
                                        LogUtil.i(this, "消费券详情行数：" + responseJson.getJSONObject("data"));
                                    } else {
                                        // Decoded from URL form as UTF-8 before display, so "%20"
                                        // appears as a space.
                                        Toast.makeText(mActivity, URLDecoder.decode(responseJson.getString("info"), "UTF8"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Null or non-JSON body; the placeholder rows stay.
                                Toast.makeText(mActivity, R.string.get_data_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onStringGetError(VolleyError error) {
                            // A network error only closes the dialog, with no message, and leaves
                            // the placeholder rows.
                            mDialog.dismiss();
                        }
                    }
			);
		}
		return view;
	}
}
