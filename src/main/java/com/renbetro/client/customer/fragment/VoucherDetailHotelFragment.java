/*
 * Shows the details of a hotel voucher in a list. onCreateView first fills the list with
 * placeholder rows built from the voucher_hotel_detail_names titles. When the arguments hold an
 * id, it then posts that id to the ticket detail endpoint behind a dialog. A status-200 reply
 * replaces the placeholder adapter with a VoucherDetailHotelAdapter over the data object and
 * records order_id in mStrOrderId. Any other status gives an adapter with null data and a toast.
 * mBtnOrderDetail, mStrOrderId, mDialog and mActivity come from BaseDetailFragment, and clicks on
 * the order button go to this fragment.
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
import com.renbetro.client.customer.adapter.DetailEmptyAdapter;
import com.renbetro.client.customer.adapter.VoucherDetailHotelAdapter;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.VolleyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费券详情（酒店）
 */
public class VoucherDetailHotelFragment extends BaseDetailFragment {

	private ListView mLv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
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
		// The layout may lack the button, so the listener is set only when the button is found.
		if (mBtnOrderDetail != null) {			
			mBtnOrderDetail.setOnClickListener(this);
        }

        mLv = (ListView)view.findViewById(R.id.lv_detail);
        String[] titles = mActivity.getResources().getStringArray(R.array.voucher_hotel_detail_names);
        // The placeholder rows give the screen content before a reply arrives. They stay if no
        // request is made or parsing fails.
        BaseAdapter adapter = new DetailEmptyAdapter(mActivity, titles);
        mLv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
		
		Bundle bundle = getArguments();
		// Without an id no request is sent, and only the placeholder rows are shown.
		if (bundle == null || bundle.getString("id") == null) {
			return view;
		} else {			
			Map<String, String> params = new HashMap<>();
			params.put("id", getArguments().getString("id"));
            mDialog.show();
            // Not cancelable, so the back key cannot hide the dialog; only the success or error
            // callback dismisses it.
            mDialog.setCancelable(false);
		    VolleyUtil.getInstance(mActivity).sendStringRequest(
                    "http://api.example/mobile_vaild_ticket/ticketDetail",
                    Request.Method.POST,
                    params,
                    new VolleyUtil.StringRequestCallback() {
                        @Override
                        public void onStringGetted(String response) {
                            // Dismissed before any parsing, so the dialog also closes when a JSON
                            // error is caught below.
                            mDialog.dismiss();
                            LogUtil.i(this, "消费券详情 酒店 response " + response);
                            if (response != null && JsonUtil.isLegalJson(response)) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    VoucherDetailHotelAdapter adapter = null;
                                    if (json.getInt("status") == 200) {
                                        // getJSONObject throws when data is absent, which sends
                                        // control to the catch and leaves the placeholder rows in
                                        // place.
                                        adapter = new VoucherDetailHotelAdapter(mActivity, json.getJSONObject("data"));
                                        if (json.getJSONObject("data") != null) {
                                            JSONObject data = json.getJSONObject("data");
                                            // mStrOrderId stays empty on a reply without order_id,
                                            // and the order button then does nothing.
                                            mStrOrderId = data.optString("order_id");
                                        }
                                    } else {
                                        // Built with null data, so the placeholder rows are still
                                        // replaced when the server refuses the id.
                                        adapter = new VoucherDetailHotelAdapter(mActivity, null);
                                        // The info text is URL-decoded as UTF-8 before display, so
                                        // "a%20b" shows as "a b".
                                        Toast.makeText(mActivity, URLDecoder.decode(json.getString("info"), "UTF8"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    mLv.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Covers a null body or one that JsonUtil does not accept as JSON;
                                // the placeholder rows remain.
                                Toast.makeText(mActivity, R.string.get_data_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onStringGetError(VolleyError error) {
                            mDialog.dismiss();
                            // On a network error the dialog closes and a toast is shown; the
                            // placeholder rows remain.
                            Toast.makeText(mActivity, R.string.get_data_error, Toast.LENGTH_SHORT).show();
                        }
                    }
			);
		}
		return view;
	}
}
