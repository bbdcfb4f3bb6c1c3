/*
 * Home screen of the customer app, where a merchant checks a voucher by code and password, typed
 * in or scanned, and then redeems it. A verify tap or a scan result calls getVoucherInfo, which on
 * success calls showVoucherInfo to open a detail dialog; that dialog's use button calls
 * useVoucher, which may lead to a print prompt and to the consumption statistics screen. The
 * fields mVoucherCode and mVoucherPwd carry the current voucher across these steps, so they must
 * be set before getVoucherInfo runs. getTodayUse refreshes today's redemption count badge on
 * resume and from the title's left button. Menu rows are shown or hidden from the stored
 * is_can_payment flag, and a successful pay password check reveals all of them.
 */
package com.renbetro.client.customer.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.AliPayActivity;
import com.renbetro.client.customer.activity.ConsumeStatisticsActivity;
import com.renbetro.client.customer.activity.ContainActivity;
import com.renbetro.client.customer.activity.PaymentInfoActivity;
import com.renbetro.client.customer.bean.CheckPassword;
import com.renbetro.client.customer.task.CheckPassworldTask;
import com.renbetro.client.customer.util.DensityUtil;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.util.NetStateUtil;
import com.renbetro.client.customer.util.ToastUtil;
import com.renbetro.client.customer.util.VolleyUtil;
import com.renbetro.client.customer.widget.CustomeLoadingDialog;
import com.renbetro.client.customer.widget.PromptDialog;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页的fragment（验证券码界面）
 */
public class HomePageFragment extends BaseFragment {
	/**
	 * Input boxes for the voucher code and password; the success paths of getVoucherInfo and
	 * useVoucher write back into them.
	 */
	private EditText mEtVoucherCode, mEtVoucherPwd;
	private TextView tv_consume_number;
	/**
	 * Voucher being handled, set by onClick or qrResult before getVoucherInfo; useVoucher sends
	 * these fields, not the EditText contents.
	 */
	private String mVoucherCode, mVoucherPwd;
	 /**
	  * Kept as a field so the cancel and use buttons inside the dialog can dismiss the dialog that
	  * holds them.
	  */
	 private AlertDialog  voucherInfoDialog;
	/**
	 * Count chosen in the voucher dialog; showVoucherInfo seeds it and maxVoucherNum with max_cnt,
	 * and the minus and plus buttons keep it within 1..maxVoucherNum.
	 */
	private int voucherNum = 0;// 票的数量
	private int maxVoucherNum = 0;// 票的最大数量
	/**
	 * Time in milliseconds of the last redeem response that was handled; it starts at 0, so the
	 * first response always passes the 3000 ms filter in useVoucher.
	 */
	private long callback_time = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_home_page, null);
		initTittle(view);

		Button mBtnConsume = (Button) view.findViewById(R.id.btn_consume_fragment_home);
		mEtVoucherCode = (EditText) view.findViewById(R.id.et_voucher_code_fragment_home);
		mEtVoucherPwd = (EditText) view.findViewById(R.id.et_voucher_pwd_fragment_home);

		LinearLayout ll_consume_stat = (LinearLayout) view.findViewById(R.id.ll_consume_stat);
		LinearLayout ll_alipay_list = (LinearLayout) view.findViewById(R.id.ll_alipay_list);
		LinearLayout ll_password_check = (LinearLayout) view.findViewById(R.id.ll_password_check);
		LinearLayout ll_order_list = (LinearLayout) view.findViewById(R.id.ll_order_list);
		LinearLayout ll_debit_list = (LinearLayout) view.findViewById(R.id.ll_debit_list);
		LinearLayout ll_reconfirm = (LinearLayout) view.findViewById(R.id.ll_reconfirm);
		tv_consume_number = (TextView) view.findViewById(R.id.consume_number);

		{//权限控制部分
			// A missing is_can_payment counts as "0", so without the stored flag the pay password
			// row is hidden and the debit row keeps its space but is not drawn.
			String is_can_payment = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("is_can_payment","0");
			if("0".equals(is_can_payment)){//隐藏输入核销密码的输入框
				ll_password_check.setVisibility(View.GONE);
				ll_debit_list.setVisibility(View.INVISIBLE);
			}else{//隐藏订单列表和当期欠款状态框
				// With payment allowed, the order, debit and reconfirm rows are removed until a
				// pay password check succeeds and showAll brings them back.
				ll_order_list.setVisibility(View.GONE);
				ll_debit_list.setVisibility(View.GONE);
				ll_reconfirm.setVisibility(View.GONE);
			}
		}

		// One listener, this fragment, serves every row; onClick tells them apart by view id.
		mBtnConsume.setOnClickListener(this);
		ll_consume_stat.setOnClickListener(this);
		ll_order_list.setOnClickListener(this);
		ll_debit_list.setOnClickListener(this);
		ll_alipay_list.setOnClickListener(this);
		ll_reconfirm.setOnClickListener(this);
		ll_password_check.setOnClickListener(this);
		return view;
	}

	/**
	 * 初始化标题--头部
	 *
	 * @param view 根布局
	 */
	private void initTittle(View view) {
		// The left icon is swapped to a refresh image below, and tapping it reloads today's count
		// with the loading dialog; the right scan icon opens the QR scanner.
		setCommonTitle(view, new OnLeftClickListener() {
			@Override
			public void onLeftClick() {
				MobclickAgent.onEvent(getActivity(),"main_refreshEvent");
				getTodayUse(true);
			}
		}, getResources().getString(R.string.renbetro), getResources()
				.getDrawable(R.drawable.ab_scan), null, new OnRightClickListener() {
			@Override
			public void onRightClick() {
				// 323 is the request code passed on to the scanner activity.
				scanCode(323);
			}
		});
		getLeftImage().setImageResource(R.drawable.refresh);

	}

	/*跳转到二维码界面*/
	private void scanCode(int requestCode) {
		MobclickAgent.onEvent(getActivity(),"main_scanCodeEvent");
		Intent toSacn = new Intent(getActivity(), CaptureActivity.class);
		// The request is started on the hosting activity, so Android delivers the scan result to
		// the activity's onActivityResult, not to this fragment's.
		getActivity().startActivityForResult(toSacn, requestCode);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the count on every resume without the blocking dialog, so returning from another
		// screen refreshes the badge quietly.
		getTodayUse(false);

	}

	/**
	 * 二维码扫码填充voucherCode和voucherPwd
	 * 然后扫码成功
	 */
	public void qrResult(String voucherCode, String voucherPwd) {
		// A scan that yields an empty or null code or password is ignored, with no request and no
		// message.
		if (voucherCode != null && !"".equals(voucherCode)
				&& voucherPwd != null && !"".equals(voucherPwd)) {
			// Stored before the request so the success callback can copy them into the inputs and
			// useVoucher can send them later.
			mVoucherCode = voucherCode;
			mVoucherPwd = voucherPwd;
			getVoucherInfo(voucherCode, voucherPwd);//去获取信息接口
		}

	}

	// 处理button的点击事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_consume_fragment_home:
				// Trimmed so that input made only of spaces counts as empty and gets the not-null
				// toast.
				mVoucherCode = mEtVoucherCode.getText().toString().trim();
				mVoucherPwd = mEtVoucherPwd.getText().toString().trim();
				if (!"".equals(mVoucherCode) && !"".equals(mVoucherPwd)) {
					MobclickAgent.onEvent(getActivity(),"main_verifyEvent");
					getVoucherInfo(mVoucherCode, mVoucherPwd);
				} else {
					Toast.makeText(mActivity, R.string.code_pwd_not_null,
							Toast.LENGTH_SHORT).show();
				}
				break;


			case R.id.ll_consume_stat://消费记录查询 ll_order_query
				Intent intent = new Intent(getActivity(), ConsumeStatisticsActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_alipay_list:
				startActivity(AliPayActivity.createIntent(getActivity()));
				break;
			case R.id.ll_password_check:
				PromptDialog promptDialog=new PromptDialog(getActivity(),new PromptDialog.OnClickListener() {
					@Override
					public void onClick(View view, String value) {
						// An empty password only shows a toast; the prompt dialog's own handling
						// decides whether it stays open.
						if(TextUtils.isEmpty(value)){
							ToastUtil.showLongToast(getActivity(),getString(R.string.pwd_not_null));
						}else {
							// Form fields for the pay password check: customer id from
							// preferences, the typed password, and the value of the string
							// resource l.
							ArrayList<NameValuePair> param = new ArrayList<>();
							param.add(new BasicNameValuePair("customerId", getCustomerId()));
							param.add(new BasicNameValuePair("pay_password", value));
							param.add(new BasicNameValuePair("l", getString(R.string.l)));

							// Shown before the task starts; both callbacks in checkPassword close
							// it through closeDialog.
							mDialog.show();
							checkPassword(param);
						}
					}
				});
				promptDialog.show();
				break;
			case R.id.ll_reconfirm:
				Intent toWaitConfirm = new Intent(getActivity(), ContainActivity.class);
				toWaitConfirm.putExtra("whichView", 3);
				startActivity(toWaitConfirm);
				break;
			case R.id.ll_order_list:
				Intent toOrderList = new Intent(getActivity(), ContainActivity.class);
				toOrderList.putExtra("whichView", 1);
				startActivity(toOrderList);
				break;
			case R.id.ll_debit_list:
				Intent toPaymentInfo = new Intent(getActivity(), PaymentInfoActivity.class);
				startActivity(toPaymentInfo);
				break;
		}
	}

	private void checkPassword(ArrayList<NameValuePair> payPairs) {
		CheckPassworldTask checkPassworldTask=new CheckPassworldTask(getActivity(), new VolleyUtil.StringRequestCallback() {
			@Override
			public void onStringGetted(String string) {
				closeDialog();
				// A reply that is not legal JSON gets a generic error toast and leaves the row
				// visibility unchanged.
				if (!JsonUtil.isLegalJson(string)) {
					ToastUtil.showLongToast(getActivity(),getString(R.string.get_data_error));
					return;
				}
				CheckPassword checkPassword=new Gson().fromJson(string, CheckPassword.class);
				// The server's info text is shown whatever the status; only status 200 unlocks the
				// hidden rows.
				ToastUtil.showLongToast(getActivity(),checkPassword.getInfo());
				if(checkPassword.getStatus()==200){
					showAll();
				}
			}

			@Override
			public void onStringGetError(VolleyError volleyError) {
				closeDialog();
				ToastUtil.showLongToast(getActivity(),"Connection Exception");
			}
		});
		checkPassworldTask.execute(payPairs);
	}

	/**
	 * Hides the password row and makes every menu row visible, reversing the hiding done in
	 * onCreateView; it needs the fragment's view to still exist when the reply arrives.
	 */
	private void showAll(){
		getView().findViewById(R.id.ll_password_check).setVisibility(View.GONE);
		getView().findViewById(R.id.ll_order_list).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.ll_consume_stat).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.ll_alipay_list).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.ll_debit_list).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.ll_reconfirm).setVisibility(View.VISIBLE);
	}

	/*获取本地存储的CustomerId*/
	public String getCustomerId() {
		SharedPreferences sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		// Returns an empty string when no customer_id has been stored.
		String customerId = sp.getString("customer_id", "");
		return customerId;
	}

	private void closeDialog(){
		if(mDialog!=null&&mDialog.isShowing()){
			mDialog.dismiss();
		}
	}

	/**
	 * 获取券信息
	 *
	 * @param voucherCode 券码
	 * @param voucherPwd  券密码
	 */
	private void getVoucherInfo(String voucherCode, String voucherPwd) {

		// Offline, no request is sent and only a network error alert appears.
		if (NetStateUtil.isNetworkConnected(mActivity)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("serialno", voucherCode);
			params.put("secret", voucherPwd);
			mDialog.show();
			// Made non-cancelable so the user cannot act on the screen while the voucher lookup is
			// running.
			mDialog.setCancelable(false);
			LogUtil.e(HomePageFragment.class,"========获取券信息"+mVoucherCode);
			final long starTime = System.currentTimeMillis();
			// The parameter map as text, kept only for the analytics reports on failed or
			// unreadable replies.
			final String request = params.toString();
			VolleyUtil.getInstance(mActivity).sendStringRequest("https://service.example/mobile_vaild_ticket/valid_serialno", Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
				@Override
				public void onStringGetted(String response) {
					// Round-trip time in milliseconds, sent with every analytics report for this
					// call.
					long  duration = System.currentTimeMillis() - starTime;
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					LogUtil.e(HomePageFragment.class,"========得到券信息"+mVoucherCode);
					if (response != null&&JsonUtil.isLegalJson(response)) {
						try {
							JSONObject jsonResponse = new JSONObject(response);
							// Status 200 means a valid voucher: the inputs are refilled with the
							// stored code and password, which matters after a scan, and the detail
							// dialog opens.
							if (jsonResponse.getInt("status") == 200) {  // 正确获取到信息 填充布局
								mEtVoucherCode.setText(mVoucherCode);
								mEtVoucherPwd.setText(mVoucherPwd);
								showVoucherInfo(jsonResponse);
							} else {//提示错误信息
								// On a non-200 status the info message arrives URL-encoded, so it
								// is decoded as UTF-8 before being shown in a plain alert.
								String info = URLDecoder.decode(jsonResponse.getString("info"), "UTF8");
								AlertDialog dialog= new AlertDialog.Builder(mActivity)
										.setTitle(R.string.prompt)
										.setMessage(info)
										.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												dialog.dismiss();
											}
										}).create();
								dialog.show();
							}
							// A successful parse, valid voucher or not, reports only the duration;
							// request and response go to analytics only when something fails.
							MobclickAgentUtil.analysisInterface(getActivity(), "url_getVoucherInfo", duration,null,null,null);
						} catch (JSONException e) {
							// Also catches JSONException from showVoucherInfo, so a reply missing
							// data or one of its keys ends in an operation failed toast and no
							// dialog.
							MobclickAgentUtil.analysisInterface(getActivity(), "url_getVoucherInfo", duration,request,response,e.toString());
							e.printStackTrace();
							ToastUtil.showShortToast(getActivity(), R.string.opertion_failed);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						// A null or non-JSON reply is reported with the raw response and shown as
						// an unknown error.
						MobclickAgentUtil.analysisInterface(getActivity(), "url_getVoucherInfo", duration,request,response,null);
						AlertDialog dialog = new AlertDialog.Builder(mActivity)
								.setTitle(R.string.prompt)
								.setMessage(R.string.unknown_error)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								}).create();
						dialog.show();
					}
				}

				@Override
				public void onStringGetError(VolleyError volleyError) {
					long  duration = System.currentTimeMillis() - starTime;
					// On a transport error the analytics report includes the error text and the
					// loading dialog is closed; no message is shown here.
					MobclickAgentUtil.analysisInterface(getActivity(), "url_getVoucherInfo", duration,request,null,volleyError.toString());
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}

				}
			});
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(R.string.network_error);
			builder.setTitle(R.string.default_alert_dialog_title);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * 展示券码信息
	 */
	private void showVoucherInfo(JSONObject jsonResponse) throws JSONException {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		View view = View.inflate(getActivity(), R.layout.dialog_voucher_info, null);

		TextView tv_info = (TextView) view.findViewById(R.id.tv_info);//券的全部信息
		LinearLayout ll_select_num = (LinearLayout) view.findViewById(R.id.ll_select_num);//决定是否显示选择数量的值

		final EditText et_voucher_num = (EditText) view.findViewById(R.id.et_voucher_num);
		Button btn_left = (Button) view.findViewById(R.id.btn_left);
		Button btn_right = (Button) view.findViewById(R.id.btn_right);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btn_use = (Button) view.findViewById(R.id.btn_use);

		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Minus button: the count never drops below 1. With max_cnt 3 it goes 3, 2, 1 and
				// then stays at 1.
				if (voucherNum > 1) {
					voucherNum--;
					et_voucher_num.setText("" + voucherNum);
				}
			}
		});

		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plus button: the count never goes above the max_cnt value from the lookup.
				if (voucherNum < maxVoucherNum) {
					voucherNum++;
					et_voucher_num.setText("" + voucherNum);
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel clears both inputs, so the next verify starts empty; mVoucherCode and
				// mVoucherPwd are left unchanged.
				mEtVoucherCode.setText("");
				mEtVoucherPwd.setText("");
				if (voucherInfoDialog != null) {
					voucherInfoDialog.dismiss();
				}
			}
		});
		btn_use.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetStateUtil.isNetworkConnected(mActivity)) {
					// Sends whatever text the count box holds, so a typed value is sent as it is,
					// not the clamped voucherNum; the dialog closes right after the request is
					// queued.
					useVoucher(et_voucher_num.getText().toString().trim());
					if (voucherInfoDialog != null) {
						voucherInfoDialog.dismiss();
					}
				} else {
					// Offline, the voucher dialog stays open behind the network alert so the user
					// can try again.
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setMessage(R.string.network_error);
					builder.setTitle(R.string.default_alert_dialog_title);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		});


		// The listeners are wired before parsing, but a JSONException here or below means the
		// dialog is never created and the error goes back to getVoucherInfo's catch.
		JSONObject jsonData = jsonResponse.getJSONObject("data");
		// Type "16" gets the order, discount and money text; any other type gets the product,
		// package, count and date text.
		tv_info.setText("16".equals(jsonData.getString("type")) ? getSbInfoDiscount(jsonData) : getSbInfoOther(jsonData));
		// Only type "15" shows the count selector; for other types the count still starts at
		// max_cnt and is sent unseen.
		if ("15".equals(jsonData.getString("type"))) {
			ll_select_num.setVisibility(View.VISIBLE);
		} else {
			ll_select_num.setVisibility(View.GONE);
		}
		voucherNum = jsonData.getInt("max_cnt");
		maxVoucherNum = voucherNum;
		et_voucher_num.setText("" + voucherNum);
		builder.setView(view);

		voucherInfoDialog = builder.create();
		// Sets the view again with zero spacing so the custom layout fills the dialog without the
		// default padding.
		voucherInfoDialog.setView(view, 0, 0, 0, 0);
		voucherInfoDialog.show();
		// Not cancelable, so only the cancel and use buttons can close it.
		voucherInfoDialog.setCancelable(false);

		/**下面这两行可以控制AlertDialog的size */
		Window dialogWindow = voucherInfoDialog.getWindow();
		// The window size is set after show(); DensityUtil turns 340 by 420 dp into pixels for
		// this screen.
		dialogWindow.setLayout(DensityUtil.dip2px(getActivity(),340), DensityUtil.dip2px(getActivity(),420));//dip2px设置大小

	}

	/**
	 * 消费券码
	 */
	private void useVoucher(final String voucherNum) {
		// Redeem form: code and password from the fields set at lookup, plus the count as text,
		// such as "2".
		Map<String, String> params = new HashMap<String, String>();
		params.put("serialno", mVoucherCode);
		params.put("secret", mVoucherPwd);
		params.put("num", voucherNum);
		// A separate dialog is used here because the voucher dialog and mDialog are both closed at
		// this point.
		final CustomeLoadingDialog loadingDialog = new CustomeLoadingDialog(mActivity, R.string.is_verifying);
		loadingDialog.show();
		LogUtil.e(HomePageFragment.class,"========请求销券"+mVoucherCode);
		final long startTime = System.currentTimeMillis();
		final String request = params.toString();
		VolleyUtil.getInstance(mActivity).sendStringRequest("https://service.example/mobile_vaild_ticket/use_serialno", Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
			@Override
			public void onStringGetted(String response) {
				long duration = System.currentTimeMillis() - startTime;
				// Closed before the 3000 ms filter, so even a dropped response still takes the
				// loading dialog away.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				LogUtil.i(this,response);
				LogUtil.e(HomePageFragment.class,"========销券结果"+mVoucherCode);
				// Only a response arriving more than 3000 ms after the last handled one is
				// processed. Handled at t, one at t+2000 is dropped without a dialog, one at
				// t+3500 is handled; the timer moves only when a response passes.
				if (System.currentTimeMillis() - callback_time > 3000) {//过滤短时间内重复发送请求而导致返回失败的情况
					callback_time = System.currentTimeMillis();
					if(response!=null&& JsonUtil.isLegalJson(response)) {
						try {
							JSONObject responseJson = new JSONObject(response);
							if (responseJson.getInt("status") == 200) {
								// After a successful redeem the inputs are cleared so the same
								// voucher is not submitted again by mistake.
								mEtVoucherCode.setText("");
								mEtVoucherPwd.setText("");
								SharedPreferences sp = getActivity().getSharedPreferences("bluetooth", Context.MODE_PRIVATE);
								// The print prompt needs is_can_print set true in the bluetooth
								// preferences and isOpen not set false; isOpen counts as true when
								// missing.
								if (sp.getBoolean("is_can_print", false)&&sp.getBoolean("isOpen",true)) {
									// Order details for printing; a success reply without
									// data.list_page_order goes to the JSONException catch and no
									// dialog is shown.
									final JSONObject dataJson = responseJson.getJSONObject("data").getJSONObject("list_page_order");
									   AlertDialog dialog = new AlertDialog.Builder(getActivity())
											.setTitle(R.string.voucher_use_result_dialog_title)
											.setMessage(R.string.print_prompt_turn)
											.setCancelable(false).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Intent intent = new Intent(getActivity(), ConsumeStatisticsActivity.class);
													startActivity(intent);
												}
											}).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													getTodayUse(false);//今日消费统计，重新获取
													// 给服务器发送“已打印”的小票号
													Map<String,String> params = new HashMap<String, String>();
													String serialno = "";
													try {
														// For type "15" the serial numbers come as an array
														// and are joined from last to first; ["A","B","C"]
														// becomes ",C,B,A" and then "C,B,A" once substring
														// drops the leading comma.
														if("15".equals(dataJson.getString("order_type"))){
															JSONArray serialnoArray = dataJson.getJSONArray("serialno");
															for (int i = serialnoArray.length()-1; i >=0; i--) {
																serialno += "," + serialnoArray.getString(i);
															}
															serialno = serialno.substring(1);
														}else {
															serialno = dataJson.getString("serialno");
														}
														// If a key is missing the catch leaves params empty,
														// and the print mark request is still sent with no
														// serialno.
														params.put("serialno", serialno);
													} catch (JSONException e) {
														e.printStackTrace();
													}
													// The mark request has a null callback, so its reply
													// is not handled.
													VolleyUtil.getInstance(getActivity()).sendStringRequest("https://service.example/mobile_vaild_ticket/print_mark",Request.Method.POST,params,null);
													Intent intent = new Intent(getActivity(), ConsumeStatisticsActivity.class);
													// The order JSON is handed on as a string so the
													// statistics screen can use the order data; the
													// non-print path passes an empty string.
													intent.putExtra("jsonObject", String.valueOf(dataJson));
													startActivity(intent);
												}
											}).create();
									dialog.show();

								} else{
											AlertDialog dialog= new AlertDialog.Builder(getActivity())
											.setTitle(R.string.voucher_use_result_dialog_title)
											.setMessage(R.string.consume_succeed)
											.setCancelable(false)
											.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													dialog.dismiss();
													getTodayUse(false);//今日消费统计，重新获取
													Intent intent = new Intent(getActivity(), ConsumeStatisticsActivity.class);
													intent.putExtra("jsonObject", "");
													startActivity(intent);
												}
											}).create();
											dialog.show();

								}
							} else {
								AlertDialog dialog= new AlertDialog.Builder(mActivity).setTitle(R.string.voucher_use_result_dialog_title).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
									}
								}).setMessage(URLDecoder.decode(responseJson.getString("info"), "UTF8")).create();
								dialog.show();
							}
							// As in getVoucherInfo, a successful parse reports only the duration,
							// while failures also carry the request and response.
							MobclickAgentUtil.analysisInterface(getActivity(), "url_voucherUseEvent", duration,null, null, null);
						} catch (JSONException e) {
							e.printStackTrace();
							MobclickAgentUtil.analysisInterface(getActivity(), "url_voucherUseEvent", duration, request, response, e.toString());
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}else{
						// A null or non-JSON response is reported in full and shown as a data
						// error.
						MobclickAgentUtil.analysisInterface(getActivity(), "url_voucherUseEvent", duration,request,response,null );
						AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(R.string.voucher_use_result_dialog_title).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						}).setMessage(R.string.get_data_error).create();
						dialog.show();
					}
				}
			}

			@Override
			public void onStringGetError(VolleyError volleyError) {
				long duration = System.currentTimeMillis() - startTime;
				MobclickAgentUtil.analysisInterface(getActivity(), "url_voucherUseEvent", duration, request, null, volleyError.toString());
				// The verify dialog has already closed; a toast tells the user of the network error.
				loadingDialog.dismiss();
				Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 访问网络获取今日总消费统计
	 *
	 * @param isVisibleDialog 控制是否出现等待对话框
	 */
	private void getTodayUse(boolean isVisibleDialog) {
		// The blocking dialog appears only for the refresh button; onResume and the post-redeem
		// refresh run in the background.
		if (isVisibleDialog && mDialog != null) {
			mDialog.show();
			mDialog.setCancelable(false);
		}
		final long startTime = System.currentTimeMillis();
		// Sent with an empty parameter map.
		VolleyUtil.getInstance(getActivity()).sendStringRequest("https://service.example/mobile_count/todayUsedNum", Request.Method.POST, new HashMap<String, String>(), new VolleyUtil.StringRequestCallback() {
			@Override
			public void onStringGetted(String response) {
				long duration = System.currentTimeMillis()-startTime;
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// A null or non-JSON reply is ignored here: the badge keeps its old value and
				// nothing is reported.
				if(response!=null&& JsonUtil.isLegalJson(response)) {
					try {
						JSONObject responseJson = new JSONObject(response);
						if (responseJson.getInt("status") == 200) {
							int data = responseJson.getInt("data");
							// The badge shows only a positive count, such as "5", and is hidden at
							// 0 or below.
							if (data > 0) {
								tv_consume_number.setVisibility(View.VISIBLE);
								tv_consume_number.setText("" + data);
							} else {
								tv_consume_number.setVisibility(View.GONE);
							}
							MobclickAgentUtil.analysisInterface(getActivity(), "url_todayConsumeStatisticsCountEvent",duration,null, null,null);
						} else {
							// Here and in the other failure reports the request is sent as an
							// empty string, since this call has no parameters.
							MobclickAgentUtil.analysisInterface(getActivity(), "url_todayConsumeStatisticsCountEvent",duration, "", response, null);
						}
					} catch (JSONException e1) {
						MobclickAgentUtil.analysisInterface(getActivity(), "url_todayConsumeStatisticsCountEvent",duration, "", response, e1.toString());
						e1.printStackTrace();
					}
				}
			}
			@Override
			public void onStringGetError(VolleyError volleyError) {
				long duration = System.currentTimeMillis()-startTime;

				MobclickAgentUtil.analysisInterface(getActivity(), "url_todayConsumeStatisticsCountEvent",duration, "", null, volleyError.toString());
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}

			}

		} );

	}

	/**
	 * Builds the type "16" text: order id, product name, then the discount label run straight into
	 * its value, the amount with its currency symbol before it, and the time used, one per line.
	 */
	private String getSbInfoDiscount(JSONObject jsonData) throws JSONException {
		String productName = jsonData.getString("product_name_show");
		String   order_id = jsonData.getString("order_id");
		String labelProductName = mActivity.getResources().getString(R.string.product_name);
		String  labelrder_id = mActivity.getResources().getString(R.string.order_id);
String lable_discount_name = mActivity.getResources().getString(R.string.discount_name);
                String labelMoney = mActivity.getResources().getString(R.string.user_const_money);
		StringBuilder sbInfo=new StringBuilder();
		// The discount label is followed directly by customer_discount with no colon between them,
		// unlike the other lines.
		sbInfo.append( labelrder_id + ":" +order_id +"\n"+labelProductName + ":" + productName+"\n"+lable_discount_name).append(jsonData.getString("customer_discount")).append("\n"+labelMoney+":")
				.append(jsonData.getString("currency_symbol"))
				.append(jsonData.getString("money"))
                .append("\n"+mActivity.getText(R.string.consume_date)+":")
                .append(jsonData.getString("usedtime"));
		return sbInfo.toString();
	}
	/**
	 * Builds the text for every type other than "16": product and package names, a count line
	 * chosen by type, a date line, and the time used.
	 */
	private String getSbInfoOther(JSONObject jsonData) throws JSONException {
		String productName = jsonData.getString("product_name_show");
		String mealName = jsonData.getString("meal_name_show");
		String labelProductName = mActivity.getResources().getString(R.string.product_name);
		String labelMealName = mActivity.getResources().getString(R.string.meal_name);
		StringBuilder sbInfo = new StringBuilder();
		sbInfo.append(labelProductName).append(":").append(productName);
		sbInfo.append("\n");
		sbInfo.append(labelMealName).append(":").append(mealName);
		sbInfo.append("\n");
		// Types "1" and "3" show only cnt under the room number label.
		if("1".equals(jsonData.getString("type"))||"3".equals(jsonData.getString("type"))){//如果是门票或者房券，只显示票数或房间数
			sbInfo.append(mActivity.getText(R.string.room_number)).append(":");
			sbInfo.append(jsonData.getString("cnt"));
		}else{//普通券显示数量
			// Otherwise, when is_discriminate_child is "0", a single count of adult_cnt is shown;
			// any other value shows the adult and child counts side by side.
			if("0".equals(jsonData.getString("is_discriminate_child"))){
				sbInfo.append(mActivity.getText(R.string.number)).append(":");
				sbInfo.append(jsonData.getString("adult_cnt"));
			}else{
				sbInfo.append(mActivity.getText(R.string.adult_num)).append(":");
				sbInfo.append(jsonData.getString("adult_cnt"));
				sbInfo.append("  ");
				sbInfo.append(mActivity.getText(R.string.child_num)).append(":");
				sbInfo.append(jsonData.getString("child_cnt"));
			}
		}

		sbInfo.append("\n");
		// pre_date is labelled as a deadline for type "15" and as an appointment date for all
		// other types.
		if("15".equals(jsonData.getString("type"))){
			sbInfo.append(mActivity.getText(R.string.deadline_date)).append(":").append(jsonData.getString("pre_date"));
		}else{
			sbInfo.append(mActivity.getText(R.string.appointment_date)).append(":").append(jsonData.getString("pre_date"));
		}
		sbInfo.append("\n");
		sbInfo.append(mActivity.getText(R.string.consume_date)).append(":");
		sbInfo.append(jsonData.getString("usedtime"));
		return sbInfo.toString();
	}

}
