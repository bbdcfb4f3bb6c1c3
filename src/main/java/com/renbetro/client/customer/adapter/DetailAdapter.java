/*
 * Shows a list of typed detail items, inflating a fresh layout for each row on every getView call
 * (convertView is never reused) and filling it according to the item's type. The confirm, except
 * and SMS rows hold editable fields. Their text, focus and spinner choice are copied into adapter
 * fields so that a rebuilt row gets them back. The confirm and except buttons POST form parameters
 * through VolleyUtil, show a loading dialog, report the outcome in a dialog and log the timing
 * with MobclickAgentUtil. On status 200 they disable their button and clear isConfirmEnable, so
 * rows built later start disabled. The order id for every request comes from the DetailItemValue
 * at list index 1.
 */
package com.renbetro.client.customer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.domain.DetailItemBase;
import com.renbetro.client.customer.domain.DetailItemConfirm;
import com.renbetro.client.customer.domain.DetailItemExcept;
import com.renbetro.client.customer.domain.DetailItemNameValue;
import com.renbetro.client.customer.domain.DetailItemSms;
import com.renbetro.client.customer.domain.DetailItemTitle;
import com.renbetro.client.customer.domain.DetailItemValue;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.util.VolleyUtil;
import com.renbetro.client.customer.widget.CustomeLoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this default with the caller's list reference, so the adapter reads
	 * the caller's list directly.
	 */
	private List<DetailItemBase> results = new ArrayList<DetailItemBase>();
	private Activity mActivity;
	/**
	 * Log remark text saved when a remark field loses focus. The confirm and except rows share it,
	 * so both show the same text after a rebuild. An empty value means there is nothing to
	 * restore.
	 */
	private String mStrLogRemark = "";
	/**
	 * SMS text saved when the SMS field loses focus. It stays null until the first save, and
	 * getView skips null or empty values.
	 */
	private String mStrSms;
	/**
	 * Set when a remark field gains focus and cleared when the SMS field gains focus. A rebuilt
	 * remark field requests focus again only while this is true.
	 */
	private boolean mIsEtLogRemarkHasFocus = false;
	/**
	 * Spinner index last chosen in the confirm row. The value -1 means nothing chosen yet, so the
	 * spinner keeps its default selection.
	 */
	private int mSelectedPosition = -1;
	/**
	 * Cleared after a status-200 confirm or except response and never set back in this class.
	 * While false, every newly built confirm or except button is created disabled.
	 */
	boolean isConfirmEnable = true;
	/**
	 * Counterpart of mIsEtLogRemarkHasFocus for the SMS field. At most one of the two flags is
	 * true after any focus gain.
	 */
	private boolean isSmsEditTextHasFocus = false;

	public DetailAdapter(Activity activity, List<DetailItemBase> results) {
		super();
		this.mActivity = activity;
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
	public long getItemId(int pos) {

		return pos;
	}

	/**
	 * Every call inflates a new view, so nothing typed survives a rebuild unless it was copied
	 * into the fields above by the focus and selection listeners.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		switch (results.get(position).getType()) {
		case NAME_VALUE:
			view = LayoutInflater.from(mActivity).inflate(
					R.layout.list_item_detail_kv, parent, false);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name_111);
			TextView tv_value = (TextView) view
					.findViewById(R.id.tv_value_111);
			// Each entry overwrites both labels, so with more than one entry only the last one
			// iterated stays on screen.
			for (Map.Entry<String, String> e : ((DetailItemNameValue) results.get(
					position)).getNameValue().entrySet()) {
				tv_name.setText(e.getKey() + ":");
				tv_value.setText(e.getValue());
			}

			break;
		case TITLE:
			view = LayoutInflater.from(mActivity).inflate(
					R.layout.list_item_detail_title, parent, false);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_title.setText(((DetailItemTitle) results.get(position))
					.getTitle());
			break;
		case VALUE:
			view = LayoutInflater.from(mActivity).inflate(
					R.layout.list_item_detail_value, parent, false);
			TextView tv_value2 = (TextView) view.findViewById(R.id.tv_value);
			tv_value2.setText(((DetailItemValue) results.get(position))
					.getValue());
			break;

		case CONFIRM:
			view = LayoutInflater.from(mActivity).inflate(
					R.layout.list_item_detail_confirm, parent, false);

			TextView tv_log_remark_title = (TextView) view
					.findViewById(R.id.tv_log_remark_title);
			tv_log_remark_title.setText(R.string.log_remark);
			TextView tv_opertion_title = (TextView) view
					.findViewById(R.id.tv_opertion_title);
			tv_opertion_title.setText(R.string.opertion);
			final EditText et_log_remark = (EditText) view
					.findViewById(R.id.et_log_remark);
			// Text is saved only on focus loss. Gaining focus records which field to refocus when
			// the row is rebuilt.
			et_log_remark.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean isFocused) {
					if (!isFocused) {
						mStrLogRemark = "" + et_log_remark.getText();
					} else {
						isSmsEditTextHasFocus = false;
						mIsEtLogRemarkHasFocus = true;
					}
				}
			});
			if (mIsEtLogRemarkHasFocus) {
				et_log_remark.requestFocus();
			}

			// Restores the shared remark only when it is non-empty, leaving the layout's own text
			// otherwise.
			if (mStrLogRemark != null && !("".equals(mStrLogRemark))) {
				et_log_remark.setText(mStrLogRemark);
			}

			final Spinner sp = (Spinner) view.findViewById(R.id.spinner_confirm);
			// Index 0 is success and index 1 is failure. The click handler turns them into status
			// "1" and "2".
			String[] str = new String[] {
					mActivity.getResources().getString(R.string.confirm_success),
					mActivity.getResources().getString(R.string.confirm_failed) };
			final ArrayAdapter adapter = new ArrayAdapter(mActivity,
					android.R.layout.simple_spinner_item, str);
			sp.setAdapter(adapter);
			// Records the choice so that the rebuild check at the end of this block can restore it
			// with setSelection.
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					mSelectedPosition = position;

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			adapter.notifyDataSetChanged();
			if (mSelectedPosition != -1) {
				sp.setSelection(mSelectedPosition);
			}

			final Button btn_confirm = (Button) view
					.findViewById(R.id.btn_confirm);
			btn_confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the confirm item again at click time to get its detail type and URL.
					final DetailItemConfirm itemConfirm = (DetailItemConfirm) results
							.get(position);
					Map<String, String> params = new HashMap<String, String>();
					params.put("customer_remark", et_log_remark.getText().toString().trim());
					String status;
					// Spinner index 0 sends status "1", and any other index sends "2".
					if (sp.getSelectedItemPosition() == 0) {
						status = "1";
					} else {
						status = "2";
					}
					params.put("status", status);

					String idName;
					// A HOTEL item sends its id as "hotelorderid". Every other type uses
					// "orderid".
					if (itemConfirm.getDetailType() == DetailItemConfirm.DetailType.HOTEL) {
						idName = "hotelorderid";
					} else {
						idName = "orderid";
					}
					// the second list item holds the order id
					params.put(idName, ((DetailItemValue) results.get(1)).getValue());
					final CustomeLoadingDialog loadingDialog = new CustomeLoadingDialog(
							mActivity);
					loadingDialog.show();
					String url = itemConfirm.getConfirmURL();
					
					// The analytics event is chosen by comparing the confirm URL with the
					// hotel-confirm endpoint. Any other URL is logged as the single-order event.
					String event;
					if ("http://e.travelapp.example/mobile_order/confirmHotelOrder".equals(itemConfirm.getConfirmURL())) {
						event = "url_unsureOrderHotelApplyEvent";
					} else {
						event = "url_unsureOrderSingleApplyEvent";
					}
					final String eventId = event;
					// The start time and the request text are captured here for the analytics
					// calls, whose duration is measured when a callback fires.
					final long startTime = System.currentTimeMillis();
					final String request = params.toString();
					
					VolleyUtil.getInstance(mActivity).sendStringRequest(url,
							Request.Method.POST, params,
							new VolleyUtil.StringRequestCallback() {

								@Override
								public void onStringGetted(String response) {
									// Dismisses the loading dialog first, so it closes whether the
									// response parses or not.
									long duration = System.currentTimeMillis() - startTime;
									loadingDialog.dismiss();
									LogUtil.i(this, "确认操作response  " + response);
									if (response != null && JsonUtil.isLegalJson(response)) {
										try {
											JSONObject jsonRes = new JSONObject(response);
											// The "info" text is URL-decoded before it is shown,
											// and logged below as well on failure.
											String msg = URLDecoder.decode(jsonRes.getString("info"), "UTF8");
											// The info dialog appears for any legal JSON that has
											// "info", before status is checked, so failures show
											// the server's message as well.
											AlertDialog dialog = new AlertDialog.Builder(mActivity)
													.setTitle(
															R.string.operation_alert_title)
													.setMessage(
															msg)
													.setPositiveButton(
															R.string.ok,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();

																}
															}).create();
											dialog.setCanceledOnTouchOutside(false);
											dialog.setCancelable(false);
											dialog.show();
											// A missing or non-integer "status" throws
											// JSONException after the dialog is already shown. The
											// catch reports request, response and error instead of
											// the success entry.
											int status = jsonRes.getInt("status");
											if (status != 200) {
												String reason = URLDecoder.decode(jsonRes.getString("info"), "UTF8");
												LogUtil.i(this, "确认操作失败原因："+ reason);
											} else {
												// Disabling both the button and the shared flag
												// keeps the button disabled when the row is rebuilt
												// by a later getView.
												btn_confirm.setEnabled(false);
												isConfirmEnable = false;
											}
											MobclickAgentUtil.analysisInterface(
													mActivity, eventId, duration, null, null, null);
										} catch (JSONException e) {
											MobclickAgentUtil.analysisInterface(
													mActivity, eventId, duration, request, response,e.toString());
											e.printStackTrace();
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									} else {
										// A null or non-JSON response is logged with the request
										// and raw response, and the user sees the generic failure
										// text.
										MobclickAgentUtil.analysisInterface(
												mActivity, eventId, duration, request, response,null);
										AlertDialog dialog = new AlertDialog.Builder(
												mActivity)
												.setTitle(R.string.operation_alert_title)
												.setMessage(R.string.opertion_failed)
												.setPositiveButton(
														R.string.ok,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();

															}
														}).create();
										dialog.setCancelable(false);
										dialog.setCanceledOnTouchOutside(false);
										dialog.show();
									}

								}

								@Override
								public void onStringGetError(VolleyError error) {
									// A network error dismisses the loading dialog and records the
									// error. No dialog is shown to the user.
									long duration = System.currentTimeMillis() - startTime;
									MobclickAgentUtil.analysisInterface(
											mActivity, eventId, duration,
											request, null, error.toString());
									loadingDialog.dismiss();
								}
							});

				}
			});
			DetailItemConfirm confirmItem = (DetailItemConfirm) results
					.get(position);
			// The button is disabled when the item itself is disabled or when an earlier request
			// succeeded. Either condition is enough.
			if (!confirmItem.isEnabled()) {
				btn_confirm.setEnabled(false);
			}
			if (!isConfirmEnable) {
				btn_confirm.setEnabled(false);
			}
			break;
		case EXCEPT:
			final DetailItemExcept itemExcept = (DetailItemExcept) results
					.get(position);
			// A disabled except item is drawn with the empty layout, so it has no remark field and
			// no button.
			if (!itemExcept.isEnabled()) {
				view = LayoutInflater.from(mActivity).inflate(
						R.layout.empty, parent, false);
			} else {
				view = LayoutInflater.from(mActivity).inflate(
						R.layout.list_item_detail_except, parent, false);
				final EditText et_log_remark2 = (EditText) view
						.findViewById(R.id.et_log_remark);
				// Same save and refocus logic as the confirm row, writing to the same
				// mStrLogRemark and flags.
				et_log_remark2
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean isFocus) {
								if (!isFocus) {
									mStrLogRemark = "" + et_log_remark2.getText();
								} else {
									mIsEtLogRemarkHasFocus = true;
									isSmsEditTextHasFocus = false;
								}
							}
						});
				if (mIsEtLogRemarkHasFocus) {
					et_log_remark2.requestFocus();
				}
				if (mStrLogRemark != null && !("".equals(mStrLogRemark))) {
					et_log_remark2.setText(mStrLogRemark);
				}
				final Button btnApplayExcept = (Button) view
						.findViewById(R.id.btn_applay_except);
				// Once any confirm or except request has returned status 200, new except buttons
				// start disabled.
				if (!isConfirmEnable) {
					btnApplayExcept.setEnabled(false);
				}
				btnApplayExcept.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The request is sent only from the dialog's positive button. Cancel just
						// dismisses it.
						AlertDialog dialog = new AlertDialog.Builder(
								mActivity)
								.setTitle(R.string.prompt)
								.setMessage(R.string.confirm_applay_except)
								.setPositiveButton(
										R.string.ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												final DetailItemExcept clickedExcept = (DetailItemExcept) results
														.get(position);
												Map<String, String> params = new HashMap<String, String>();
												params.put("customer_remark",
														et_log_remark2.getText()
																.toString().trim());
												// An except request always sends status "2". There
												// is no spinner in this row.
												params.put("status", "2");
												String idName;
												if (clickedExcept.getDetailType() == DetailItemExcept.DetailType.HOTEL) {
													idName = "hotelorderid";
												} else {
													idName = "orderid";
												}
												params.put(idName, ((DetailItemValue) results.get(1)).getValue());
												// The button is passed along so that applayExcept
												// can disable it on status 200.
												applayExcept(params,
														clickedExcept.getConfirmURL(),
														btnApplayExcept);

											}
										})
								.setNegativeButton(
										R.string.cancel,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();

											}
										}).create();
						dialog.show();
					}
				});
			}

			break;
		case SMS:
			final DetailItemSms itemSms = (DetailItemSms) results.get(position);
			view = LayoutInflater.from(mActivity).inflate(
					R.layout.list_item_send_sms, parent, false);
			final EditText etSms = (EditText) view.findViewById(R.id.et_sms);
			// Gaining focus here clears the remark focus flag, so only the SMS field asks for
			// focus again on rebuild.
			etSms.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean isFocused) {
					if (!isFocused) {
						mStrSms = "" + etSms.getText();
					} else {
						isSmsEditTextHasFocus = true;
						mIsEtLogRemarkHasFocus = false;
					}
				}
			});
			if (isSmsEditTextHasFocus) {
				etSms.requestFocus();
			}

			if (mStrSms != null && !("".equals(mStrSms))) {
				etSms.setText(mStrSms);
			}
			Button btnSendSms = (Button) view.findViewById(R.id.btn_send_sms);
			btnSendSms.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click reads the live field text, not mStrSms, so unsaved typing is still
					// sent. Only an exactly empty string is refused with a toast.
					String sms = "" + etSms.getText();
					if ("".equals(sms)) {
						Toast.makeText(mActivity, R.string.sms_not_null, Toast.LENGTH_SHORT).show();
					} else {
						// The order id comes from list index 1 and the order type from the SMS
						// item itself.
						String orderId = ((DetailItemValue)results.get(1)).getValue();
						String orderType = itemSms.getOrderType();
						sendSms(orderId, orderType, sms);
					}
				}
			});
			break;
		default:
			break;
		}
		return view;

	}

	/**
	 * Posts the SMS text with the order id and type to a fixed endpoint. A loading dialog with the
	 * sending message is shown while the request is open, and the result is shown as a toast.
	 */
	private void sendSms(String orderId, String orderType, String sms) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("to_user_log", sms);
		params.put("order_id", orderId);
		params.put("order_type", orderType);
		final CustomeLoadingDialog dialog = new CustomeLoadingDialog(mActivity, mActivity.getResources().getString(R.string.is_sending_sms));
		dialog.show();
		final String request = params.toString();
		final long startTime = System.currentTimeMillis();
		VolleyUtil.getInstance(mActivity).sendStringRequest("http://shop.example/mobile_order/customertouserlog", Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
			
			@Override
			public void onStringGetted(String response) {
				long duration = System.currentTimeMillis() - startTime;
				// The dialog is dismissed only if it is still showing.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				LogUtil.i(this, "发送短信response " + response);
				if (response != null && JsonUtil.isLegalJson(response)) {
					try {
						JSONObject res = new JSONObject(response);
						int status = res.getInt("status");
						// Status 200 shows the success toast. Any other status shows the
						// URL-decoded "info" text instead.
						if (status == 200) {
							Toast.makeText(mActivity, R.string.send_sms_success, Toast.LENGTH_SHORT).show();
						} else {
							String info = res.getString("info");
							String msg = URLDecoder.decode(info, "UTF8");
							Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
						}
						// The success analytics entry is written for any status that parsed,
						// including non-200 ones.
						MobclickAgentUtil.analysisInterface(mActivity, "url_sendMessageEvent", duration, null, null, null);
					} catch (JSONException e) {
						
						MobclickAgentUtil.analysisInterface(mActivity, "url_sendMessageEvent", duration, request, response, e.toString());
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					// A null or non-JSON reply is logged with request and response, and the user
					// gets the generic send-failed toast.
					MobclickAgentUtil.analysisInterface(mActivity, "url_sendMessageEvent", duration, request, response, null);
					Toast.makeText(mActivity, R.string.send_sms_failed, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onStringGetError(VolleyError error) {
				long duration = System.currentTimeMillis() - startTime;
				// A network error is recorded and the dialog closed, with no toast for the user.
				MobclickAgentUtil.analysisInterface(mActivity, "url_sendMessageEvent", duration, request, null, error.toString());
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Sends an except request and runs the same response handling as the confirm button.
	 * btnExcept is disabled on status 200.
	 */
	private void applayExcept(Map<String, String> params, String url, final Button btnExcept) {
		// The loading dialog stays up until either callback dismisses it.
		final CustomeLoadingDialog loadingDialog = new CustomeLoadingDialog(
				mActivity);
		loadingDialog.show();
		String event;
		// An except URL that differs from the hotel-confirm endpoint is logged under the
		// single-order event.
		if ("http://e.travelapp.example/mobile_order/confirmHotelOrder".equals(url)) {
			event = "url_unsureOrderHotelApplyEvent";
		} else {
			event = "url_unsureOrderSingleApplyEvent";
		}
		
		final String eventId = event;
		final long startTime = System.currentTimeMillis();
		final String request = params.toString();
		VolleyUtil.getInstance(mActivity).sendStringRequest(url,
				Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {

					@Override
					public void onStringGetted(String response) {
						long duration = System.currentTimeMillis() - startTime;
						loadingDialog.dismiss();
						LogUtil.i(this, "确认操作response  " + response);
						if (response != null
								&& JsonUtil.isLegalJson(response)) {
							try {
								JSONObject jsonRes = new JSONObject(response);
								// As in the confirm row, the decoded info is shown before status
								// is checked, so failures also show it.
								String msg = URLDecoder.decode(jsonRes.getString("info"), "UTF8");
								AlertDialog dialog = new AlertDialog.Builder(
										mActivity)
										.setTitle(R.string.operation_alert_title)
										.setMessage(msg)
										.setPositiveButton(
												R.string.ok,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();

													}
												}).create();
								dialog.setCanceledOnTouchOutside(false);
								dialog.setCancelable(false);
								dialog.show();
								int status = jsonRes.getInt("status");
								if (status != 200) {
									String reason = URLDecoder.decode(jsonRes
											.getString("info"), "UTF8");
									LogUtil.i(this, "确认操作失败原因："
											+ reason);
								} else {
									// Clears the shared flag too, so confirm and except buttons
									// built afterwards start disabled.
									btnExcept.setEnabled(false);
									isConfirmEnable = false;
								}
								MobclickAgentUtil.analysisInterface(mActivity,
										eventId, duration, null, null, null);
							} catch (JSONException e) {
								MobclickAgentUtil.analysisInterface(mActivity,
										eventId, duration, request, response,e.toString());
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							// A null or non-JSON reply gets the generic failure dialog after being
							// logged with the request and response.
							MobclickAgentUtil.analysisInterface(mActivity,
									eventId, duration, request, response,null);
							AlertDialog dialog = new AlertDialog.Builder(
									mActivity)
									.setTitle(R.string.operation_alert_title)
									.setMessage(R.string.opertion_failed)
									.setPositiveButton(
											R.string.ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();

												}
											}).create();
							dialog.setCancelable(false);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
					}

					@Override
					public void onStringGetError(VolleyError error) {
						long duration = System.currentTimeMillis() - startTime;
						// A network error is recorded and the loading dialog closed. Nothing is
						// shown to the user.
						MobclickAgentUtil.analysisInterface(mActivity,
								eventId, duration, request, null,error.toString());
						loadingDialog.dismiss();
					}
				});
	}

}
