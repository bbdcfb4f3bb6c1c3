/*
 * Lists the tickets for one day that the server reports as not yet printed, and lets the user
 * print them one at a time or all at once. getData posts the selected date and replaces listJson
 * with the returned array. It also rebuilds printTimes, a map from each ticket's serialno to its
 * print count, and hands both to the adapter. Tapping a row marks that ticket printed on the
 * server, prints it and raises its count, while the title's right button hands the whole list to
 * PrintPreviewActivity. The date button opens a picker and reloads through getData.
 */
package com.renbetro.client.customer.Print;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.BaseActivity;
import com.renbetro.client.customer.adapter.UnprintAdapter;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.util.PrintUtils;
import com.renbetro.client.customer.util.TimeUtil;
import com.renbetro.client.customer.util.ToastUtil;
import com.renbetro.client.customer.util.VolleyUtil;
import com.renbetro.client.customer.widget.CustomeDatePickerDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnPrintActivity extends BaseActivity {

	private UnprintAdapter mAdapter;
	private Button btn_select_date;
	/**
	 * Date sent as print_date; initView fills it from TimeUtil.getToday, and the picker writes it
	 * as year-month-day with a two-digit month and day.
	 */
	private String dateTimes;
	/**
	 * Rows from the last successful load; a row's position in the list view is used directly as an
	 * index here.
	 */
	private JSONArray listJson;
	/**
	 * Print count for each serialno, kept in step with listJson and pushed to the adapter after
	 * every change.
	 */
	private Map<String, Integer> printTimes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BaseActivity.onCreate runs initView here, so the views, adapter and dateTimes exist
		// before getData below. listJson and printTimes are still null during initView and are
		// only touched later, from click handlers and callbacks.
		super.onCreate(savedInstanceState);

		listJson = new JSONArray();
		printTimes = new HashMap<String, Integer>();
		
		getData();
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_un_print);

		initTittle();
		btn_select_date = (Button) findViewById(R.id.btn_select_date_print);

		ListView lv_non_print = (ListView) findViewById(R.id.lv_non_print);
		mAdapter = new UnprintAdapter(this);
		lv_non_print.setAdapter(mAdapter);

		dateTimes = TimeUtil.getToday();
		btn_select_date.setText(dateTimes);
		btn_select_date.setOnClickListener(this);

		lv_non_print.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Printing on tap is on unless the isOpen flag in the bluetooth preferences is
				// false; when it is false the tap does nothing.
				boolean isOpen = getSharedPreferences("bluetooth", MODE_PRIVATE).getBoolean("isOpen", true);
				if (isOpen) {
					new AlertDialog.Builder(UnPrintActivity.this).setTitle(R.string.default_alert_dialog_title)
							.setMessage(R.string.print_prompt)
							.setCancelable(false)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {

									dialogInterface.dismiss();
									try {
										// Relies on the adapter showing rows in listJson's order,
										// so that position picks the tapped ticket.
										JSONObject object = listJson.getJSONObject(position);
										//标记打印成功
										Map<String, String> params = new HashMap<String, String>();
										params.put("serialno", object.getString("serialno"));
										// The server is told the ticket was printed before the
										// local print runs, and no callback is given, so the
										// outcome of this request is not checked.
										VolleyUtil.getInstance(UnPrintActivity.this).sendStringRequest("http://api.example/mobile_vaild_ticket/print_mark", Request.Method.POST, params, null);

										PrintUtils.print(UnPrintActivity.this, object);
										// The count is raised only in memory, e.g. 0 becomes 1, so
										// the row can show the print; the next getData replaces it
										// with the server's value.
										int printTime = printTimes.get(object.getString("serialno")).intValue();
										printTimes.put(object.getString("serialno"), printTime + 1);
										mAdapter.setPrintTimes(printTimes);
										mAdapter.notifyDataSetChanged();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					}).create().show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_date_print:
			// The picker opens on the date currently shown on the button.
			CustomeDatePickerDialog datePickerDialog = new CustomeDatePickerDialog(btn_select_date.getText().toString().trim(), this,
					new CustomeDatePickerDialog.DateSetCallback() {

						@Override
						public void onDateSet(int y, int m, int d) {
							// Values below 10 get a leading zero, e.g. m=3 and d=12 give "03" and
							// "12", so the button text and dateTimes always have two-digit parts.
							String sm;
							if (m < 10) {
								sm = "0" + m;
							} else {
								sm = "" + m;
							}

							String sd;
							if (d < 10) {
								sd = "0" + d;
							} else {
								sd = "" + d;
							}

							btn_select_date.setText(y + "-" + sm + "-" + sd);
							dateTimes = y + "-" + sm + "-" + sd;
							// Reloads the list for the newly chosen date.
							getData();
						}
					});
			datePickerDialog.show();
			break;

		default:
			break;
		}
	}

	private void initTittle() {
		setCommonTitle(new OnLeftClickListener() {
			@Override
			public void onLeftClick() {
				finish();
			}
		}, getResources().getString(R.string.un_print_list), null, getResources().getString(R.string.print),
				new OnRightClickListener() {

					@Override
					public void onRightClick() {
						printAll();
					}
				});
	}

	private void getData() {
		mDialog.show();
		// The loading dialog can't be dismissed by the user; both callbacks close it.
		mDialog.setCancelable(false);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("print_date", dateTimes);

		// Snapshot of the parameters, used only in analytics reports on the failure paths.
		final String request = params.toString();
		final long startTime = System.currentTimeMillis();
		VolleyUtil.getInstance(this).sendStringRequest("http://api.example/mobile_count/shownoprint",
				Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {

			@Override
			public void onStringGetted(String response) {
				
				long duration = (System.currentTimeMillis() - startTime);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}

				// A null or malformed body skips parsing and shows the no-more-data toast.
				if (response != null && JsonUtil.isLegalJson(response)) {
					try {
						JSONObject responseJson = new JSONObject(response);
						// Status 200 replaces the list, 201 means there are no unprinted tickets
						// and empties it, and any other status leaves the screen unchanged apart
						// from the analytics event.
						if (responseJson.getInt("status") == 200) {
							listJson = responseJson.getJSONArray("data");

							if (listJson == null) {
								listJson = new JSONArray();
							}
							
							// Counts are rebuilt from scratch so entries from a previous date
							// don't linger; if a serialno appears twice, the count from its last
							// row wins.
							printTimes.clear();
							for (int i = 0; i < listJson.length(); i++) {
								printTimes.put(listJson.getJSONObject(i).getString("serialno"), 
										listJson.getJSONObject(i).getInt("print_times"));
							}
							
							mAdapter.setJsonData(listJson);
							mAdapter.setPrintTimes(printTimes);
							mAdapter.notifyDataSetChanged();
							
						} else if (responseJson.getInt("status") == 201) {
							listJson = new JSONArray();
							printTimes.clear();
							mAdapter.setJsonData(listJson);
							mAdapter.notifyDataSetChanged();
							ToastUtil.showShortToast(UnPrintActivity.this, getString(R.string.non_unprint));
						}

						// The success event carries timing only; request and response text are
						// sent only on the error paths.
						MobclickAgentUtil.analysisInterface(mContext, "url_chooseUnprintEvent", duration, null, null, null);
						
					} catch (JSONException e) {
						MobclickAgentUtil.analysisInterface(mContext, "url_chooseUnprintEvent", duration, request, response, e.toString());
						e.printStackTrace();
					}

				} else {
					
					MobclickAgentUtil.analysisInterface(mContext, "url_chooseUnprintEvent", duration, request, response, null);
					ToastUtil.showShortToast(UnPrintActivity.this, R.string.no_more_data);
				}
			}

			@Override
			public void onStringGetError(VolleyError error) {
				long duration = (System.currentTimeMillis() - startTime);
				MobclickAgentUtil.analysisInterface(mContext, "url_chooseUnprintEvent", duration, request, null, error.toString());
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				ToastUtil.showShortToast(UnPrintActivity.this, getString(R.string.network_error));
			}
		});
	}
	
	/**
	 * 打印所有的未打印小票
	 */
	private void printAll() {
		Intent intent = new Intent(this, PrintPreviewActivity.class);
		intent.putExtra("array", String.valueOf(listJson));
		// A copy: the counts are raised below, and the preview must get them as they were.
		intent.putExtra("map", new HashMap<String, Integer>(printTimes));

		// Collects the serialnos whose count is 0, each prefixed by a comma, e.g. counts A=0, B=2,
		// C=0 give ",A,C". The string is only used to test whether any ticket is still unprinted.
		String serialno = "";
		for (int i = 0; i < listJson.length(); i++) {
			try {
				JSONObject object = listJson.getJSONObject(i);
				int printTime = printTimes.get(object.getString("serialno")).intValue();
				if(printTime == 0){
					serialno = serialno + "," + object.getString("serialno");
				
					// Raised here so that a second press straight after finds nothing left to
					// print.
					printTimes.put(object.getString("serialno"), printTime + 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// With no unprinted ticket, nothing is opened and no count has changed.
		if (TextUtils.isEmpty(serialno)) {
			ToastUtil.showShortToast(UnPrintActivity.this, R.string.non_unprint);
			return;
		}
		startActivity(intent);

		// This method sends no print mark itself; the counts raised above stay local until the
		// next reload.
		mAdapter.setPrintTimes(printTimes);
		mAdapter.notifyDataSetChanged();
	}
}
