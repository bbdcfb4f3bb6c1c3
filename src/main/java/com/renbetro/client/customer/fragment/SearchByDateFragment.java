/*
 * Searches all of the user's orders between a start date and an end date picked in date dialogs,
 * and shows the matches in a pull-to-refresh list whose rows open a detail screen. The search
 * button and pull-down reset mPage to 1 and call getData with isCleanData true, which replaces
 * mJsonData on success; pull-up raises mPage and appends. The page counter is the shared state: a
 * failed pull-up, an error status or an empty page moves it back, so the same page is asked for
 * next time. mJsonData and the date strings are fields, so they outlive a re-created view.
 */
package com.renbetro.client.customer.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.WaitReceiveDiscountOrderActivity;
import com.renbetro.client.customer.activity.WaitReceiveHotelOrderActivity;
import com.renbetro.client.customer.activity.WaitReceiveSingleOrderActivity;
import com.renbetro.client.customer.adapter.OrderAdapter2;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.util.ToastUtil;
import com.renbetro.client.customer.util.VolleyUtil;
import com.renbetro.client.customer.widget.CustomeDatePickerDialog;
import com.renbetro.client.customer.widget.CustomeLoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchByDateFragment extends SearchBaseFragment implements PullToRefreshBase.OnRefreshListener2,AdapterView.OnItemClickListener{
	private PullToRefreshListView mLvOrder;
	private TextView mTvStartDate;
	private TextView mTvEndDate;
	/**
	 * Holds the last start date set by the picker, used to refill the text view when the view is
	 * created again; it stays null until the user picks a date.
	 */
	private String mStrStartDate;
	/**
	 * Holds the last end date picked, or the one-month default once onCreateView has computed it.
	 */
	private String mStrEndDate;
	
	private Dialog mDialog;
	/**
	 * Starts empty; the adapter shares this array until a clean load swaps in a new one through
	 * setmJsonData.
	 */
	private JSONArray mJsonData = new JSONArray();
	private OrderAdapter2 mAdapter;
	/**
	 * Sent as now_page, where 1 is the first page; using INIT_PAGE_NUM before its declaration
	 * compiles because it is a static constant.
	 */
	private int mPage = INIT_PAGE_NUM;
	private static final int INIT_PAGE_NUM = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate, which sets mActivity for the dialog; created earlier, the
		// dialog would get a null activity.
		mDialog = new CustomeLoadingDialog(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_search_by_date, container,false);
		mTvStartDate = (TextView)view.findViewById(R.id.tv_start_date);
		mTvEndDate = (TextView)view.findViewById(R.id.tv_end_date);
		Button mBtnSearch = (Button)view.findViewById(R.id.btn_search);
		mLvOrder = (PullToRefreshListView)view.findViewById(R.id.lv_order);
		mAdapter = new OrderAdapter2(mActivity, mJsonData, false);
		mLvOrder.setAdapter(mAdapter);
		mLvOrder.setMode(PullToRefreshBase.Mode.BOTH);
		mLvOrder.setOnItemClickListener(this);
		mLvOrder.setOnRefreshListener(this);
		mBtnSearch.setOnClickListener(this);
		// The list is passed as parent only for layout parameters; with attachToRoot false,
		// setEmptyView does the attaching.
		View emptyView = inflater.inflate(R.layout.empty, mLvOrder,false); 
		mLvOrder.setEmptyView(emptyView);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// If the layout leaves the text empty, the start date becomes mStrStartDate when one was
		// picked, otherwise today in the same yyyy-MM-dd form the pickers produce.
		if(mTvStartDate.getText() == null || "".equals(mTvStartDate.getText())){
			// 默认为今天
			if(mStrStartDate != null){
				mTvStartDate.setText(mStrStartDate);
			}else{
				mTvStartDate.setText(sdf.format(new Date()));
			}
			LogUtil.i(this, "设置日期");
		}
		if(mTvEndDate.getText() == null || "".equals(mTvEndDate.getText())){
			// 默认为一个月后
			if(mStrEndDate != null){
				mTvEndDate.setText(mStrEndDate);
			}else{
				Date date = new Date();   
				Calendar calender = Calendar.getInstance();
				calender.setTime(date);
				// Calendar.add clamps the day when the next month is shorter, so the 31st of a
				// month followed by a 30-day month gives the 30th.
				calender.add(Calendar.MONTH, 1);
				mTvEndDate.setText(sdf.format(calender.getTime()));
				// The end default is stored but the start default is not, so a re-created view
				// recomputes the start as today and keeps this end date.
				mStrEndDate = sdf.format(calender.getTime());
			}
			LogUtil.i(this, "设置日期");
		}
		mTvStartDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker opens on the date now shown, and its callback writes the padded
				// result to both the view and mStrStartDate.
				CustomeDatePickerDialog datePickerDialog = new CustomeDatePickerDialog(mTvStartDate.getText()+"", getActivity(), new CustomeDatePickerDialog.DateSetCallback() {
					
					@Override
					public void onDateSet(int year, int month, int day) {
						String formatedMonth="",formatedDay="";
						// Pads month and day to two digits so the text matches yyyy-MM-dd; for
						// example, month 3 and day 7 become 03 and 07.
						if(month<10){
							formatedMonth = "0"+month;
						}else{
							formatedMonth =month+"";
						}
						if(day<10){
							formatedDay = "0"+day;
						}else{
							formatedDay =day+"";
						}
						mTvStartDate.setText(year+"-"+formatedMonth+"-"+formatedDay);
						mStrStartDate = year+"-"+formatedMonth+"-"+formatedDay;
					}
				});
				datePickerDialog.show();
			}
		});
		mTvEndDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Works like the start picker, but writes to the end view and mStrEndDate.
				CustomeDatePickerDialog datePickerDialog = new CustomeDatePickerDialog(mTvEndDate.getText()+"",getActivity(), new CustomeDatePickerDialog.DateSetCallback() {
					@Override
					public void onDateSet(int year, int month, int day) {
						String formatedMonth="",formatedDay="";
						if(month<10){
							formatedMonth = "0"+month;
						}else{
							formatedMonth =month+"";
						}
						if(day<10){
							formatedDay = "0"+day;
						}else{
							formatedDay =day+"";
						}
						mTvEndDate.setText(year+"-"+formatedMonth+"-"+formatedDay);
						mStrEndDate = year+"-"+formatedMonth+"-"+formatedDay;
					}
				});
				datePickerDialog.show();
			}
		});
		return view;
	}

	
	@Override
	public void onClick(View v) {
		// Only the search button is handled; it restarts at page 1 with the modal dialog and
		// replaces the list on success.
		switch (v.getId()) {
		case R.id.btn_search:
			MobclickAgent.onEvent(getActivity(), "orderList_dateSearchEvent");
			mPage = INIT_PAGE_NUM;
			getData(true, true);
			break;
		}
	}
	
	private void getData(boolean isShowDialog, final boolean isCleanData){
		// isCleanData is true for page-1 loads and makes a successful response replace mJsonData,
		// while false appends; both flags are fixed per call, but mPage is read when the callback
		// runs.
		if(isShowDialog){
			mDialog.show();
			mDialog.setCancelable(false);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("result_status","all");
		params.put("search_type", "time");
		// A date is sent only if its text contains a dash, otherwise as an empty string; the
		// values come from the text views, not from the mStr fields.
		params.put("time_start", mTvStartDate.getText().toString().contains("-") ? mTvStartDate.getText().toString():"");
		params.put("time_end", mTvEndDate.getText().toString().contains("-") ? mTvEndDate.getText().toString():"");
		params.put("now_page", "" + mPage);
		// Snapshot of the parameters, kept only for analytics on failure or on an unparsable
		// response.
		final String request = params.toString();
		final long startTime = System.currentTimeMillis();
		VolleyUtil.getInstance(mActivity).sendStringRequest("http://orders.example/mobile_order/jpzsearchorderlist", Method.POST, params, new VolleyUtil.StringRequestCallback() {
			@Override
			public void onStringGetError(VolleyError error) {
				long duration = System.currentTimeMillis() - startTime;
				MobclickAgentUtil.analysisInterface(mActivity, "url_OrderListSearchListEvent", duration, request, null, error.toString());
				// A failed pull-up goes back to the page before, so the next pull asks for it again.
				if (!isCleanData && mPage > INIT_PAGE_NUM) {
					mPage--;
				}
				if (mDialog != null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
				mLvOrder.onRefreshComplete();
			}

			@Override
			public void onStringGetted(String response) {
				long duration = System.currentTimeMillis() - startTime;
				if (mDialog != null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
				mLvOrder.onRefreshComplete();
				LogUtil.i(this, "订单列表response " + response);
				JSONObject jobj = null;
				if(response!=null && JsonUtil.isLegalJson(response)){
					try {
						jobj = new JSONObject(response);
						if (jobj.getInt("status") == 200) {
							JSONArray temp = jobj.getJSONObject("data").getJSONArray("orderlist");
							// Old rows are dropped only after a 200 status, so a new search that
							// fails keeps the previous results visible.
							if(isCleanData){
								mJsonData = new JSONArray();
							}
							for (int i = 0; i < temp.length(); i++) {
								mJsonData.put(temp.getJSONObject(i));
							}
							mAdapter.setmJsonData(mJsonData);
							mAdapter.notifyDataSetChanged();
							if(temp.length()==0){
								ToastUtil.showShortToast(mActivity, R.string.no_more_data);
								// A pull-up past the end stays on the last page.
								if (!isCleanData && mPage > INIT_PAGE_NUM) {
									// Example: on page 2 a pull-up asks for 3; an empty reply
									// shows the toast and returns mPage to 2, so the next pull-up
									// tries 3 again.
									mPage--;
								}
							}
						} else if (!isCleanData && mPage > INIT_PAGE_NUM) {
							// A pull-up that got an error status goes back to the page before.
							mPage--;
						}
						// Both 200 and other statuses are logged with only the duration; a non-200
						// status shows the user no message.
						MobclickAgentUtil.analysisInterface(mActivity, "url_OrderListSearchListEvent", duration, null, null, null);
					} catch (JSONException e) {
						// A parse failure logs the request, the response and the exception, shows
						// no message and leaves mPage unchanged.
						MobclickAgentUtil.analysisInterface(mActivity, "url_OrderListSearchListEvent", duration, request, response, e.toString());
						e.printStackTrace();
					}
				}else{
					// A null or malformed response shows a non-cancelable alert, and this path
					// does not move mPage back.
					MobclickAgentUtil.analysisInterface(mActivity, "url_OrderListSearchListEvent", duration, request, response, null);
					AlertDialog dialog = new AlertDialog.Builder(mActivity)
							.setTitle(R.string.default_alert_dialog_title)
							.setMessage(R.string.get_data_error)
							.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							})
							.create();
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		});
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pull-down keeps the entered dates and reloads page 1 without the modal dialog, replacing
		// the list on success.
		mPage = INIT_PAGE_NUM;
		getData(false, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The page advances first; getData's callbacks undo this when the page fails or comes back
		// empty.
		mPage++;
		getData(false, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogUtil.i(this, "被点击的订单"+parent.getItemAtPosition(position));
		// Rows whose item is not a JSONObject are only logged. Type "1" and type "16" each open
		// their own detail activity, and any other type opens the single-order one, with orderid
		// passed as id and the type as type.
		if(parent.getItemAtPosition(position) instanceof JSONObject){
			JSONObject order = (JSONObject) parent.getItemAtPosition(position);
			Intent toOrderDetail = null;
			try {
				if("1".equals(order.getString("type"))){
					toOrderDetail = new Intent(mActivity, WaitReceiveHotelOrderActivity.class);
				}else if("16".equals(order.getString("type"))){
					toOrderDetail = new Intent(mActivity, WaitReceiveDiscountOrderActivity.class);
				}else{
					toOrderDetail = new Intent(mActivity, WaitReceiveSingleOrderActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putString("id", order.getString("orderid"));
				bundle.putString("type", order.getString("type"));
				toOrderDetail.putExtras(bundle);
			} catch (JSONException e) {
				// A missing type or orderid key lands here, and no activity is started.
				e.printStackTrace();
				toOrderDetail = null;
			}
			if(toOrderDetail != null){
				startActivity(toOrderDetail);
			}
		}else{
			LogUtil.i(this, "被点击的条目不是json");
		}
	}
}
