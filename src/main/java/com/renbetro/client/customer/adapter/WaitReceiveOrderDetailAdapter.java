/*
 * Feeds a list of order-detail rows to a list view, picking a layout for each row's type:
 * name/value, title, value, exception request or SMS. The exception row opens a remark dialog
 * whose confirm button posts to the item's own URL through applayExcept. The SMS row posts its
 * text through sendSms. Both requests show a loading dialog, report the elapsed time to analytics,
 * and read the order id from results.get(1), so index 1 must hold a DetailItemValue. The confirm
 * flag, the last exception button and the SMS text and focus are kept in fields so they survive
 * each rebinding of the rows.
 */
package com.renbetro.client.customer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.domain.DetailItemBase;
import com.renbetro.client.customer.domain.DetailItemExcept;
import com.renbetro.client.customer.domain.DetailItemNameValue;
import com.renbetro.client.customer.domain.DetailItemSms;
import com.renbetro.client.customer.domain.DetailItemTitle;
import com.renbetro.client.customer.domain.DetailItemValue;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.util.ToastUtil;
import com.renbetro.client.customer.util.VolleyUtil;
import com.renbetro.client.customer.widget.CustomeLoadingDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitReceiveOrderDetailAdapter extends BaseAdapter{
	private Activity mActivity;
	/**
	 * The constructor swaps this default list for the caller's list reference, so the adapter
	 * shows and indexes that same list.
	 */
	private List<DetailItemBase> results = new ArrayList<DetailItemBase>();
	/**
	 * Starts true and is cleared only after a successful exception request; every bind of the
	 * exception row reads it to decide whether its button is disabled.
	 */
	boolean isConfirmEnable = true;
	/**
	 * Holds the button from the most recently built exception row, so the SMS row can grey it out
	 * for order type "15".
	 */
	private Button btnApplayExcept;
	/**
	 * Both SMS fields carry the field's focus and text across rebinds, because getView inflates a
	 * fresh EditText on every call.
	 */
	private boolean isSmsEditTextHasFocus = false;
	private String mStrSms;
	
	public WaitReceiveOrderDetailAdapter(Activity mActivity, List<DetailItemBase> results){
		this.mActivity = mActivity;
		this.results = results;
	}
	
	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each call inflates a new row; an unknown type falls to
		// default and returns null.
		View view = null;
		switch (results.get(position).getType()) {
		case NAME_VALUE:
			view = LayoutInflater.from(mActivity).inflate(R.layout.list_item_detail_kv, parent, false);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name_111);
			TextView tvValue = (TextView) view.findViewById(R.id.tv_value_111);
			Map<String,String> nameValue = ((DetailItemNameValue)results.get(position)).getNameValue();
			// Each entry overwrites the same two TextViews, so with several entries only the last
			// one iterated stays visible; an empty map leaves the layout's own text.
			for (Map.Entry<String,String> entry : nameValue.entrySet()) {
				tvName.setText(entry.getKey()+":");
				tvValue.setText(entry.getValue());
			}
			break;
		case TITLE:
			view = LayoutInflater.from(mActivity).inflate(R.layout.list_item_detail_title, parent, false);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(((DetailItemTitle)results.get(position)).getTitle());
			break;
		case VALUE:
			view = LayoutInflater.from(mActivity).inflate(R.layout.list_item_detail_value, parent, false);
			TextView tvValue1 = (TextView) view.findViewById(R.id.tv_value);
			tvValue1.setText(((DetailItemValue)results.get(position)).getValue());
			break;
		case EXCEPT:
			final DetailItemExcept item = (DetailItemExcept)results.get(position);
			// A disabled exception item still takes a position but shows a blank layout.
			if(!item.isEnabled()){
				view = LayoutInflater.from(mActivity).inflate(R.layout.blank, parent, false);
				break;
			} 
	        view = LayoutInflater.from(mActivity).inflate(R.layout.list_item_exception_wait_receive_hotel_detail, parent, false);
	        
	        btnApplayExcept = (Button) view.findViewById(R.id.btn_applay_except);
	        
	        // The button is only disabled here, never re-enabled, so once the flag is cleared
	        // every later bind shows it disabled.
	        if (!isConfirmEnable) {
	        	btnApplayExcept.setEnabled(false);
			}
	        
			// A new remark dialog is built on each bind and is held only by this row's click
			// listener.
			View applyExceptionDialogView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_apply_exception, null, false);
			final EditText etLogRemark = (EditText) applyExceptionDialogView.findViewById(R.id.et_log_remark);
			final AlertDialog dialog = new AlertDialog.Builder(mActivity)
				.setView(applyExceptionDialogView)
				.setTitle(R.string.apply_except)
				.setPositiveButton(R.string.confirm_and_submit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Per the Javadoc, passing false keeps the dialog open, so it stays
						// visible while the empty-remark toast shows or the request runs;
						// applayExcept sets it back to true before dismissing.
						updateDialogStatus(dialog, false);
						// The emptiness check runs on the trimmed text, as sent, so a remark of
						// only spaces is refused too.
						if (TextUtils.isEmpty(etLogRemark.getText().toString().trim())) {
							ToastUtil.showShortToast(mActivity, R.string.log_remark_not_null);
						} else {
							final DetailItemExcept itemExcept = (DetailItemExcept)results.get(position);
							Map<String, String> params = new HashMap<String, String>();
							params.put("customer_remark", etLogRemark.getText().toString().trim());
							params.put("status", "2");
							// Hotel detail items send the id as "hotelorderid", any other type as
							// "orderid"; status "2" goes with every request.
							String idName = itemExcept.getDetailType()==DetailItemExcept.DetailType.HOTEL?"hotelorderid":"orderid";
							params.put(idName, ((DetailItemValue)results.get(1)).getValue());
							applayExcept(params, itemExcept.getConfirmURL(),dialog);
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Restoring true lets the dialog close as normal on cancel, undoing any
						// earlier false from the confirm button.
						updateDialogStatus(dialog, true);
					}
				}).create();
			
			btnApplayExcept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.show();
				}
			});
			break;
		case SMS:
			final DetailItemSms itemSms = (DetailItemSms)results.get(position);
			view = LayoutInflater.from(mActivity).inflate(R.layout.list_item_send_sms, parent, false);
			final EditText etSms = (EditText) view.findViewById(R.id.et_sms);
			etSms.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View focusedView, boolean hasFocus) {
					if (!hasFocus) {
						// Losing focus saves the typed text into mStrSms, and gaining focus sets
						// the focus flag, so the next rebuilt row can restore both.
						mStrSms = etSms.getText() + "";
					} else {
						isSmsEditTextHasFocus = true;
					}
				}
			});
			
			// When the list is rebound, for example by notifyDataSetChanged, the new field takes
			// back the focus and the saved text.
			if (isSmsEditTextHasFocus) {
				etSms.requestFocus();
			}

			if (mStrSms != null && !"".equals(mStrSms)) {
				etSms.setText(mStrSms);
			}
			
			Button btnSendSms = (Button) view.findViewById(R.id.btn_send_sms);
			btnSendSms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sms = etSms.getText() + "";
					// The check is on the untrimmed text, so only a fully empty field is refused.
					if ("".equals(sms)) {
						Toast.makeText(mActivity, R.string.sms_not_null, Toast.LENGTH_SHORT).show();
					} else {
						String orderId = ((DetailItemValue)results.get(1)).getValue();
						sendSms(orderId, itemSms.getOrderType(), sms);
					}
				}
			});
			// This works only if an exception row was bound before this SMS row, since
			// btnApplayExcept is whatever that earlier bind stored.
			if ("15".equals(itemSms.getOrderType()) && btnApplayExcept != null) {
				btnApplayExcept.setBackgroundColor(mActivity.getResources().getColor(R.color.gray8));
				btnApplayExcept.setEnabled(false);
			}
			break;

		default:
			break;
		}
		return view;
	}
	
	/**
	 * 更改dialog显示状态
	 * @param dialog
	 * @param status [type: boolean] 取值为true时,dialog可以被关闭;取值为false时,dialog不能关闭
	 */
	private void updateDialogStatus(DialogInterface dialog,boolean status) {
		// The runtime class's superclass is searched for a declared field named "mShowing" and the
		// status is written straight into it. Any reflection failure is printed and swallowed, and
		// the dialog then closes as usual.
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, status);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the SMS text, order id and order type to a fixed URL under a loading dialog. Elapsed
	 * time is the callback time minus startTime; for example, a start at 1000 ms and a response at
	 * 1350 ms report 350.
	 */
	private void sendSms(String orderId, String orderType, String sms) {
		final String url = "http://orders.example/mobile_order/customertouserlog";
		final Map<String, String> params = new HashMap<String, String>();
		params.put("to_user_log", sms);
		params.put("order_id", orderId);
		params.put("order_type", orderType);
		
		final CustomeLoadingDialog dialog = new CustomeLoadingDialog(mActivity, mActivity.getResources().getString(R.string.is_sending_sms));
		dialog.show();
		 
		final String eventName ="url_sendMessageEvent";
		// The parameter map is captured as a string for analytics and is sent only on the failure
		// paths.
		final String request = params.toString();
		final long startTime = System.currentTimeMillis();
		VolleyUtil.getInstance(mActivity).sendStringRequest(url, Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
			
			@Override
			public void onStringGetted(String response) {
				long onResponseTime = System.currentTimeMillis();
				long responseTime = onResponseTime - startTime;
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				LogUtil.i(this, "发送短信response " + response);
				// A JSON body with status 200 shows the success toast. Any other status shows its
				// URL-decoded "info" text. A null or non-JSON body shows the generic failure
				// toast.
				if (response != null && JsonUtil.isLegalJson(response)) {
					try {
						JSONObject json = new JSONObject(response);
						if (json.getInt("status") == 200) {
							Toast.makeText(mActivity, R.string.send_sms_success, Toast.LENGTH_SHORT).show();
						} else {
							String info = URLDecoder.decode(json.getString("info"), "UTF8");
							Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();
						}
						MobclickAgentUtil.analysisInterface(mActivity, eventName, responseTime,null,null,null);
					} catch (JSONException e) {
						MobclickAgentUtil.analysisInterface(mActivity,eventName,responseTime,request,response,e.toString());
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					MobclickAgentUtil.analysisInterface(mActivity,eventName,responseTime,request,response,null);
					Toast.makeText(mActivity, R.string.send_sms_failed, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onStringGetError(VolleyError error) {
				long onErrorTime = System.currentTimeMillis();
				long responseTime = onErrorTime - startTime;
				MobclickAgentUtil.analysisInterface(mActivity,eventName,responseTime,request,null,error.toString());
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Posts the exception request, then shows the server's answer in a blocking alert and clears
	 * the confirm flag on success. The hotel order URL maps to the hotel event name and any other
	 * URL to the single-order one. eventName1 is a final copy so the callbacks can capture it.
	 */
	private void applayExcept(Map<String,String> params,String url,final DialogInterface dialog) {
		final CustomeLoadingDialog loadingDialog = new CustomeLoadingDialog(mActivity);
		loadingDialog.show();
		String  eventName="";
		 if ("http://orders.example/mobile_order/frontHotelOrder".equals(url)) {
			 eventName="url_unreceiveOrderHotelApplyEvent";
		 }else {
			 eventName="url_unreceiveOrderSingleApplyEvent";
		 }
		final String eventName1= eventName;
		final long startTime = System.currentTimeMillis();
		final String request = params.toString();
		VolleyUtil.getInstance(mActivity).sendStringRequest(url, Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
			
			@Override
			public void onStringGetted(String response) {
				long onResponseTime = System.currentTimeMillis();
				long responseTime = onResponseTime - startTime;
				// Any response first closes the loading dialog and then lets the remark dialog
				// close, before the body is parsed.
				loadingDialog.dismiss();
				updateDialogStatus(dialog, true);
				dialog.dismiss();
				LogUtil.i(this, "确认操作response  " + response);
				if (response != null && JsonUtil.isLegalJson(response)) {
					try {
						JSONObject json= new JSONObject(response);
						// A missing "info" key throws JSONException, so the catch branch logs to
						// analytics and no alert is shown.
						String message = URLDecoder.decode(json.getString("info"), "UTF8");
						// The "info" text is URL-decoded as UTF-8 before it is shown, and logged
						// below as well on failure.
						AlertDialog dialogShow = new AlertDialog.Builder(mActivity).setTitle(R.string.operation_alert_title)
								.setMessage(message)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.create();
						// Back and outside touches cannot dismiss the alert, only its OK button.
						dialogShow.setCanceledOnTouchOutside(false);
						dialogShow.setCancelable(false);
						dialogShow.show();
						// A non-200 status leaves the button enabled and logs the decoded reason;
						// the alert has already shown the same text.
						if (json.getInt("status") != 200) {
							String info = URLDecoder.decode(json.getString("info"), "UTF8");
							LogUtil.i(this, "确认操作失败原因：" + info);
						} else {
							// Only a 200 status disables the button. getView reads the flag when it
							// builds the row, so the list is bound again.
							isConfirmEnable = false;
							notifyDataSetChanged();
						}
						MobclickAgentUtil.analysisInterface(mActivity, eventName1, responseTime, null, null, null);
					} catch (JSONException e) {
						MobclickAgentUtil.analysisInterface(mActivity,eventName1,responseTime,request,response,e.toString());
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				} else {
					// A null or non-JSON body gets a generic failure alert, and the full request
					// and response go to analytics.
					MobclickAgentUtil.analysisInterface(mActivity,eventName1,responseTime,request,response,null);
					AlertDialog dialogShow = new AlertDialog.Builder(mActivity).setTitle(R.string.operation_alert_title)
							.setMessage(R.string.opertion_failed)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					dialogShow.setCancelable(false);
					dialogShow.setCanceledOnTouchOutside(false);
					dialogShow.show();
				}
			}
			
			@Override
			public void onStringGetError(VolleyError error) {
				// A network error shows no alert; it closes both dialogs, so the button can be
				// tapped again to retry.
				long onErrorTime = System.currentTimeMillis();
				long responseTime = onErrorTime - startTime;
				MobclickAgentUtil.analysisInterface(mActivity,eventName1,responseTime,request,null,error.toString());
				loadingDialog.dismiss();
				updateDialogStatus(dialog, true);
				dialog.dismiss();
			}
		});
		
	}
}
