/*
 * Shows consumption statistics for a date range and an optional product filter, and lets the user
 * scan, redeem and print vouchers. getData posts the current filters and page number, appends the
 * returned rows to listJson and records each row's print count in printTimes. showData then pushes
 * both into ConsumeAdapter. The date tiles, the custom date picker, the product spinner and the
 * pull gestures each reset or advance now_page before calling getData. A scan result flows from
 * onActivityResult through getVoucherInfo and showVoucherInfo into useVoucher, and the scanned
 * code and secret are shared between them through fields. Printing goes through printConsume and a
 * print-mark request, and is gated by the is_can_print and isOpen flags in the bluetooth
 * preferences.
 */
package com.renbetro.client.customer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.renbetro.client.customer.Model.Page;
import com.renbetro.client.customer.Model.Product;
import com.renbetro.client.customer.Model.TotalConsume;
import com.renbetro.client.customer.Print.PrintPreviewActivity;
import com.renbetro.client.customer.Print.UnPrintActivity;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.adapter.ConsumeAdapter;
import com.renbetro.client.customer.util.ActivityManageUtil;
import com.renbetro.client.customer.util.DensityUtil;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.util.PrintUtils;
import com.renbetro.client.customer.util.TimeUtil;
import com.renbetro.client.customer.util.ToastUtil;
import com.renbetro.client.customer.util.VolleyUtil;
import com.renbetro.client.customer.widget.CustomeLoadingDialog;
import com.renbetro.client.customer.widget.DoubleDatePickerDialog;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费统计
 * 
 */
public class ConsumeStatisticsActivity extends BaseActivity {

	private String start_date;// 开始日期
	private String end_date;// 结束日期

	private Spinner spinner_product;
	/**
	 * The today tile doubles as the refresh trigger: useVoucher passes it to onClick to reset the
	 * list to today's range after a redemption.
	 */
	public RelativeLayout rl_today;
	private RelativeLayout rl_week;
	private RelativeLayout rl_month;
	private RelativeLayout rl_yesterday;
	private ImageView iv_today;
	private ImageView iv_week;
	private ImageView iv_month;
	private ImageView iv_yesterday;
	private TextView tv_today;
	private TextView tv_week;
	private TextView tv_month;
	private TextView tv_yesterday;
	private Button btn_select_date;
	/**
	 * Shows the active range, either a single date or both ends joined with a dash.
	 */
	private TextView tv_filter_date;
	private TextView tv_coupon_num;
	private TextView tv_money;
	private Button btn_screen_unprint;

	/**
	 * An empty string means no product filter; the spinner sets these two values, and every
	 * getData request sends them.
	 */
	private String product_id;
	private String product_type;
	private PullToRefreshListView ptf_consume_list;
	/**
	 * Spinner adapter. It stays null until showData first runs with a product list, and it is
	 * built only once.
	 */
	private ArrayAdapter<String> adapter;

	/**
	 * List adapter. It is replaced by a fresh instance whenever the list restarts at page one,
	 * which drops the rows shown before.
	 */
	private ConsumeAdapter mAdapter;
	/**
	 * Product options from the first successful response. The spinner entries are built from it in
	 * the same order, so a spinner position indexes it directly.
	 */
	private List<Product> productList;
	/**
	 * All rows loaded so far across pages. It is replaced when page one comes back, and the row
	 * click handler indexes into it.
	 */
	private JSONArray listJson;
	/**
	 * Totals from the latest response, shown in the coupon-count and money text views.
	 */
	private TotalConsume list_total;

	/**
	 * Page to request next, starting at 1. getData increments it after a response only while more
	 * pages remain, so the next pull-up fetches the following page.
	 */
	private int now_page = 1;
	/**
	 * Preferences named bluetooth: is_can_print marks a print user, and isOpen, which defaults to
	 * true, switches printing on.
	 */
	private SharedPreferences sp;
	private boolean is_print_user = false;
	/**
	 * Required, together with the print flags, before a list row can be printed; every date choice
	 * sets it to true.
	 */
	private boolean isSameDate = true;
	
	/**
	 * Set from the last scan and read later by useVoucher, because the redeem request needs the
	 * code and secret again.
	 */
	private String mVoucherCode;
	private String mVoucherPwd;
	/**
	 * Stepper value in the voucher dialog, kept between 1 and maxVoucherNum by its arrow buttons;
	 * both values start at the server's max_cnt.
	 */
	private int voucherNum = 0;
	private int maxVoucherNum = 0;
	/**
	 * Kept in a field so that the dialog's own Cancel and Use buttons can dismiss it.
	 */
	private AlertDialog voucherInfoDialog;
	
	/**
	 * Maps each row's serialno to its print count. Responses fill it, a local print bumps it, and
	 * it is handed to the adapter so the rows can show the counts.
	 */
	private Map<String,Integer> printTimes;
	/**
	 * Sets the default filters and starts the first load, then reads the print flags and prints
	 * any order passed in by the caller.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts with no product filter and with today as both ends of the range, which matches
		// the today label set in initView.
		product_id = "";
		product_type = "";
		start_date = TimeUtil.getToday();
		end_date = TimeUtil.getToday();

		// Loads page one at once; that response also supplies the product list for the spinner.
		getData();
		sp = getSharedPreferences("bluetooth", MODE_PRIVATE);
		is_print_user = sp.getBoolean("is_can_print", false);

		// btn_screen_unprint is used here, so the view fields must already be bound by the time
		// this runs. The button appears only for print users with printing switched on, and isOpen
		// counts as on when it was never saved.
		if(is_print_user && sp.getBoolean("isOpen", true)) {
			btn_screen_unprint.setVisibility(View.VISIBLE);
		} else {
			btn_screen_unprint.setVisibility(View.GONE);
		}
		
		printTimes = new HashMap<String, Integer>();
		// A caller can pass an order as a JSON string under jsonObject to have it printed as soon
		// as the screen opens; malformed JSON is only logged.
		String printObject = getIntent().getStringExtra("jsonObject");
		if(!TextUtils.isEmpty(printObject)) {//外部带东西过来
			try {
				JSONObject object = new JSONObject(printObject);
				printConsume(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Binds the views and wires up the list, the spinner, the date tiles and the buttons; the list
	 * starts with an empty adapter that showData fills.
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_consume_statistics);

		initTittle();

		spinner_product = (Spinner) findViewById(R.id.spinner_product);
		rl_yesterday = (RelativeLayout) findViewById(R.id.rl_yesterday);
		rl_today = (RelativeLayout) findViewById(R.id.rl_today);
		rl_week = (RelativeLayout) findViewById(R.id.rl_week);
		rl_month = (RelativeLayout) findViewById(R.id.rl_month);
		iv_yesterday = (ImageView) findViewById(R.id.iv_yesterday);
		iv_today = (ImageView) findViewById(R.id.iv_today);
		iv_week = (ImageView) findViewById(R.id.iv_week);
		iv_month = (ImageView) findViewById(R.id.iv_month);
		tv_yesterday = (TextView) findViewById(R.id.tv_yesterday);
		tv_today = (TextView) findViewById(R.id.tv_today);
		tv_week = (TextView) findViewById(R.id.tv_week);
		tv_month = (TextView) findViewById(R.id.tv_month);
		btn_select_date = (Button) findViewById(R.id.btn_select_date);
		btn_screen_unprint = (Button) findViewById(R.id.btn_screen_unprint);
		tv_filter_date = (TextView) findViewById(R.id.tv_filter_date);
		tv_coupon_num = (TextView) findViewById(R.id.tv_coupon_num);
		tv_money = (TextView) findViewById(R.id.tv_money);

		ptf_consume_list = (PullToRefreshListView) findViewById(R.id.ptf_consume_list);
		spinner_product.setPadding(0, 0, 0, 0);

		mAdapter = new ConsumeAdapter(ConsumeStatisticsActivity.this);
		ptf_consume_list.setAdapter(mAdapter);
		// BOTH allows a pull-down to reload and a pull-up to load the next page; getData narrows
		// this to PULL_FROM_START once the last page arrives.
		ptf_consume_list.setMode(PullToRefreshBase.Mode.BOTH);
		ptf_consume_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts at page one with an empty adapter. Because now_page is 1,
				// getData then replaces listJson instead of appending to it.
				now_page = 1;
				ptf_consume_list.setMode(PullToRefreshBase.Mode.BOTH);
				mAdapter = new ConsumeAdapter(ConsumeStatisticsActivity.this);
				ptf_consume_list.setAdapter(mAdapter);
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up reuses now_page, which the previous response has already advanced to
				// the next page.
				getData();
			}
		});
		ptf_consume_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// A row can be printed only by a print user with printing on and isSameDate set;
				// otherwise the tap does nothing.
				if (is_print_user && isSameDate && sp.getBoolean("isOpen", true)) {
					AlertDialog dialog = new AlertDialog.Builder(ConsumeStatisticsActivity.this)
							.setTitle(R.string.default_alert_dialog_title)
							.setMessage(R.string.print_prompt)
							.setCancelable(false)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									try {
										// The click position runs one ahead of listJson's index,
										// so position - 1 picks the tapped row.
										JSONObject object = listJson.getJSONObject(position - 1);
										Map<String, String> params = new HashMap<String, String>();
										params.put("serialno", object.getString("serialno"));

										// Reports the print to the server with no callback, so its
										// result is ignored.
										VolleyUtil.getInstance(ConsumeStatisticsActivity.this).sendStringRequest(
												"https://e.merchant.example/mobile_vaild_ticket/print_mark",
												Request.Method.POST,
												params,
												null);

										// Bumps the local print count for this serialno and
										// redraws the rows, so the new count shows without a
										// reload.
										int printTime = printTimes.get(object.getString("serialno"));
										printTimes.put(object.getString("serialno"), printTime + 1);
										mAdapter.setPrintTimes(printTimes);
										mAdapter.notifyDataSetChanged();

										Intent intent = new Intent(ConsumeStatisticsActivity.this, PrintPreviewActivity.class);
										// The preview screen receives the whole row as a JSON
										// string.
										intent.putExtra("object", String.valueOf(object));
										startActivity(intent);

									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				}
			}
		});
		spinner_product.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(ConsumeStatisticsActivity.this, "consume_chooseProductEvent");
				// Position 0 clears the product filter. If no filter was set there is nothing to
				// reload, so it returns early; this also avoids a request when the spinner reports
				// its initial selection.
				if (position == 0) {
					if ((product_id != null && !"".equals(product_id))
							|| (product_type != null && !"".equals(product_type))) {
						product_id = "";
						product_type = "";
					} else {
						return;
					}
				} else {
					// The spinner entries and productList share indexes, because showData builds
					// the entries from productList in order.
					product_id = productList.get(position).getProduct_id();
					product_type = productList.get(position).getProduct_type();

				}
				// Restarts paging at page one and empties listJson so that rows from the old
				// filter do not mix with the new ones.
				now_page = 1;
				ptf_consume_list.setMode(PullToRefreshBase.Mode.BOTH);
				listJson = new JSONArray();
				getData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Selects the first entry without animation.
		spinner_product.setSelection(0, false);
		tv_filter_date.setText(TimeUtil.getToday());

		// All these views are routed to this activity's onClick.
		rl_month.setOnClickListener(this);
		rl_week.setOnClickListener(this);
		rl_today.setOnClickListener(this);
		rl_yesterday.setOnClickListener(this);
		btn_select_date.setOnClickListener(this);
		btn_screen_unprint.setOnClickListener(this);

	}

	private void showData() {
		// The spinner entries are built only once, from the product list of the first response, so
		// later responses leave the options unchanged.
		if (adapter == null) {

			String[] spinners = new String[productList.size()];
			for (int i = 0; i < spinners.length; i++) {
				spinners[i] = productList.get(i).getName();
			}
			adapter = new ArrayAdapter<String>(ConsumeStatisticsActivity.this, R.layout.spinner_list_layout, spinners);
			spinner_product.setAdapter(adapter);

		}
		// The totals are taken from the server's list_total, not summed from the loaded rows.
		tv_coupon_num.setText(list_total.getTicket_num());
		tv_money.setText(list_total.getCurrency_symbol() + list_total.getTotal_const_clearing_money());
		// The adapter gets the full array of rows accumulated over the loaded pages, along with
		// the current print counts.
		mAdapter.setJsonData(listJson);
		mAdapter.setPrintTimes(printTimes);
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * 初始化顶部标题
	 */
	private void initTittle() {
		// Back, search and scan in the title bar are all handled in onClick.
		findViewById(R.id.rl_title_left_consume).setOnClickListener(this);
		findViewById(R.id.ll_search).setOnClickListener(this);
		findViewById(R.id.ll_scan).setOnClickListener(this);
		TextView tv_tittle = (TextView) findViewById(R.id.title_tv_center_consume);
		tv_tittle.setText(getResources().getString(R.string.consume_stat));
	}

	/**
	 * 请求数据
	 */
	private void getData() {
		// Sends every filter as a string; empty product fields mean all products, and now_page is
		// the page wanted.
		Map<String, String> params = new HashMap<String, String>();
		params.put("product_id", product_id);
		params.put("product_type", product_type);
		params.put("start_date", start_date);
		params.put("end_date", end_date);
		params.put("now_page", "" + now_page);
		// The blocking loading dialog is shown only when ActivityManageUtil reports this activity
		// as the current one.
		if (ActivityManageUtil.getInstance().currentActivity() == this) {
			mDialog.show();
			mDialog.setCancelable(false);
		}

		// Captured before sending so that the analytics calls can report the request and the
		// elapsed time.
		final String request = params.toString();
		final long startTime = System.currentTimeMillis();

		VolleyUtil.getInstance(ConsumeStatisticsActivity.this).sendStringRequest(
				"https://e.merchant.example/mobile_count/consumetotaldetail", Request.Method.POST, params,
				new VolleyUtil.StringRequestCallback() {
					@Override
					public void onStringGetted(String response) {
						System.out.println(response);
						final long duration = System.currentTimeMillis() - startTime;
						// The pull animation is ended and the dialog is hidden before parsing, so
						// both are cleared even when parsing fails.
						ptf_consume_list.onRefreshComplete();
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						if (response != null && JsonUtil.isLegalJson(response)) {
							try {
								JSONObject responseJson = new JSONObject(response);
								// A status other than 200 leaves the list and totals unchanged,
								// with no message to the user.
								if (responseJson.getInt("status") == 200) {
									JSONObject data = responseJson.getJSONObject("data");
									JSONObject totalListJson = data.getJSONObject("list_total");
									JSONObject pageJson = data.getJSONObject("page");
									JSONArray productJsonArray = data.getJSONArray("product_list");
									JSONArray array = data.getJSONArray("list");
									// Page one replaces the accumulated rows and print counts;
									// later pages append to them.
									if (listJson == null || now_page == 1) {
										listJson = new JSONArray();
										printTimes.clear();
									}
									for (int i = 0; i < array.length(); i++) {
										// Records the server's print count for each serialno; a
										// repeated serialno overwrites the earlier entry.
										printTimes.put(array.getJSONObject(i).getString("serialno"), array.getJSONObject(i).getInt("print_times"));
									}
									listJson = JsonUtil.joinJSONArray(listJson, array);
									Gson gson = new Gson();
									list_total = gson.fromJson(String.valueOf(totalListJson), TotalConsume.class);
									// The product list is parsed only from the first successful
									// response.
									if (productList == null) {
										productList = gson.fromJson(String.valueOf(productJsonArray),
												new TypeToken<List<Product>>() {
												}.getType());
									}

									Page page = gson.fromJson(String.valueOf(pageJson), Page.class);
									// Example: with max_page 3, the responses for pages 1 and 2
									// advance now_page to 2 and then 3. The page 3 response leaves
									// it at 3 and disables pull-up by switching to
									// PULL_FROM_START.
									if (page.getNow_page() >= page.getMax_page()) {
										ptf_consume_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
									if (page.getNow_page() < page.getMax_page()) {
										now_page++;
									}
									showData();
								}
								// Successful parses are reported with only the duration; the
								// failure paths below also pass the request, the response and the
								// error.
								MobclickAgentUtil.analysisInterface(mContext, "url_consumeStatisticsEvent", duration, null, null, null);
							} catch (JSONException e) {
								MobclickAgentUtil.analysisInterface(mContext, "url_consumeStatisticsEvent", duration, request, response, e.toString());
								e.printStackTrace();
							}
						} else {
							MobclickAgentUtil.analysisInterface(mContext, "url_consumeStatisticsEvent", duration, request, response, null);
							// A null or non-JSON body is reported to the user as no more data.
							ToastUtil.showShortToast(ConsumeStatisticsActivity.this, R.string.no_more_data);
						}
					}

					@Override
					public void onStringGetError(VolleyError error) {
						final long duration = System.currentTimeMillis() - startTime;
						MobclickAgentUtil.analysisInterface(mContext, "url_consumeStatisticsEvent", duration, request, null, error.toString());
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						ptf_consume_list.onRefreshComplete();
						// On a network error the list keeps its current rows and a network-error
						// toast is shown.
						ToastUtil.showShortToast(ConsumeStatisticsActivity.this, getString(R.string.network_error));
					}
				});
	}

	/**
	 * Handles the title bar, the scan and search entries, the four date tiles, the custom date
	 * button and the unprinted-items button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_left_consume:
			finish();
			break;
		case R.id.ll_scan:
			MobclickAgent.onEvent(ConsumeStatisticsActivity.this, "consume_scanCodeEvent");
			Intent toSacn = new Intent(this, CaptureActivity.class);
			// The scanner's result comes back through onActivityResult.
			startActivityForResult(toSacn, 323);
			break;
		case R.id.ll_search:
			startActivity(new Intent(this, ConsumeSearchActivity.class));
			break;
		case R.id.rl_yesterday:
			MobclickAgent.onEvent(ConsumeStatisticsActivity.this, "consume_yesterdayEvent");
			// Each date tile first calls setNormal, which restarts paging with an empty adapter
			// and greys out every tile. It then highlights itself, sets the range and reloads.
			setNormal();
			rl_yesterday.setBackgroundResource(R.color.theme_green);
			tv_yesterday.setTextColor(getResources().getColor(R.color.white));
			iv_yesterday.setImageResource(R.drawable.yesterday_select);
			// Yesterday is a single-day range, so both ends get the same date.
			start_date = TimeUtil.getDateOfYesterday();
			end_date = TimeUtil.getDateOfYesterday();
			tv_filter_date.setText(start_date);
			isSameDate = true;
			getData();
			break;

		case R.id.rl_today:
			MobclickAgent.onEvent(ConsumeStatisticsActivity.this, "consume_todayEvent");
			setNormal();
			isSameDate = true;
			rl_today.setBackgroundResource(R.color.theme_green);
			tv_today.setTextColor(getResources().getColor(R.color.white));
			iv_today.setImageResource(R.drawable.today_select);
			start_date = TimeUtil.getToday();
			end_date = TimeUtil.getToday();
			tv_filter_date.setText(start_date);
			getData();
			break;
		case R.id.rl_week:
			MobclickAgent.onEvent(ConsumeStatisticsActivity.this, "consume_weekEvent");
			setNormal();
			isSameDate = true;
			rl_week.setBackgroundResource(R.color.theme_green);
			tv_week.setTextColor(getResources().getColor(R.color.white));
			iv_week.setImageResource(R.drawable.week_select);
			// Week and month run from the date TimeUtil returns through today, and the label shows
			// both ends.
			start_date = TimeUtil.getDateOfWeek();
			end_date = TimeUtil.getToday();
			tv_filter_date.setText(start_date + "   -   " + end_date);
			getData();
			break;
		case R.id.rl_month:
			MobclickAgent.onEvent(ConsumeStatisticsActivity.this, "consume_monthEvent");
			setNormal();
			isSameDate = true;
			rl_month.setBackgroundResource(R.color.theme_green);
			tv_month.setTextColor(getResources().getColor(R.color.white));
			iv_month.setImageResource(R.drawable.month_select);
			start_date = TimeUtil.getDateOfMonth();
			end_date = TimeUtil.getToday();
			tv_filter_date.setText(start_date + "   -   " + end_date);
			getData();
			break;
		case R.id.btn_select_date:
			MobclickAgent.onEvent(ConsumeStatisticsActivity.this, "consume_customDateEvent");
			// The date picker opens on today's date.
			Calendar c = Calendar.getInstance();
			DoubleDatePickerDialog dialog = new DoubleDatePickerDialog(ConsumeStatisticsActivity.this, 0,
					new DoubleDatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear,
								int startDayOfMonth, DatePicker endDatePicker, int endYear, int endMonthOfYear,
								int endDayOfMonth) {
							try {
								// DatePicker months are zero-based, so 1 is added: month index 0
								// with day 5 of year Y becomes Y-1-5 before TimeUtil reformats it.
								// If parsing throws, each date keeps its old value unless it was
								// already assigned.
								start_date = TimeUtil.changetimetype4(startYear + "-" + (startMonthOfYear + 1) + "-"
										+ startDayOfMonth);
								end_date = TimeUtil.changetimetype4(endYear + "-" + (endMonthOfYear + 1) + "-"
										+ endDayOfMonth);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// A single-day choice shows one date in the label and the button,
							// while a span shows both ends. setNormal runs first in both branches,
							// and the text set here overwrites the button text it restores.
							if (start_date.equals(end_date)) {
								setNormal();
								isSameDate = true;
								tv_filter_date.setText(start_date);
								btn_select_date.setText(start_date);
							} else {
								setNormal();
								isSameDate = true;
								tv_filter_date.setText(start_date + "   -   " + end_date);
								btn_select_date.setText(start_date + "   -   " + end_date);
							}
							getData();
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), true);
			dialog.show();
			break;
		case R.id.btn_screen_unprint:
			Intent intent = new Intent(ConsumeStatisticsActivity.this,UnPrintActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Restarts paging at page one with a fresh, empty adapter and both pull directions enabled. It
	 * also returns every date tile and the custom date button to their unselected look, so callers
	 * then highlight their own choice.
	 */
	private void setNormal() {
		now_page = 1;
		ptf_consume_list.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new ConsumeAdapter(ConsumeStatisticsActivity.this);
		ptf_consume_list.setAdapter(mAdapter);
		rl_yesterday.setBackgroundResource(R.color.gray7);
		rl_today.setBackgroundResource(R.color.gray7);
		rl_week.setBackgroundResource(R.color.gray7);
		rl_month.setBackgroundResource(R.color.gray7);
		tv_yesterday.setTextColor(getResources().getColor(R.color.black));
		tv_today.setTextColor(getResources().getColor(R.color.black));
		tv_week.setTextColor(getResources().getColor(R.color.black));
		tv_month.setTextColor(getResources().getColor(R.color.black));
		iv_yesterday.setImageResource(R.drawable.yesterday_normal);
		iv_today.setImageResource(R.drawable.today_normal);
		iv_week.setImageResource(R.drawable.week_normal);
		iv_month.setImageResource(R.drawable.month_normal);
		btn_select_date.setText(getResources().getString(R.string.date_start_end));

	}

	/**
	 * Takes the text from a scan, splits it into a voucher code and a secret, and starts the
	 * voucher lookup.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result that carries data is handled, whatever its request code; the scanner is
		// the only activity started for a result here.
		if (data != null && resultCode == RESULT_OK) {
			// 处理扫描结果
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			// 扫描结果含券密码，不写入日志
			LogUtil.i(this, "二维码扫描结果 ");
			if (scanResult != null) {
				// The scan text is split on underscores: ABC_123 gives code ABC and secret 123.
				// Text with no underscore shows the not-legal toast, and any parts after the
				// second are ignored.
				String[] results = scanResult.split("_");
				if (results.length >= 2) {
					// An empty code or secret, such as in _123, is dropped without a message.
					if (null == results[0] || "".equals(results[0]) || null == results[1]
							|| "".equals(results[1])) {
						return;
					}
					// Stored for useVoucher, which sends the code and secret again when redeeming.
					mVoucherCode = results[0];
					mVoucherPwd = results[1];
					getVoucherInfo(results[0], results[1]);
				} else {
					Toast.makeText(mContext, R.string.voucher_code_not_legal, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * 获取券信息
	 * @param voucherCode
	 * @param voucherPwd
	 */
	private void getVoucherInfo(String voucherCode, String voucherPwd) {
		// Sends the code and secret to fetch the voucher's details. Status 200 opens the voucher
		// dialog, any other status shows the server's info text, and an unreadable body shows an
		// unknown-error prompt.
		Map<String, String> params = new HashMap<String, String>();
		params.put("serialno", voucherCode);
		params.put("secret", voucherPwd);
		mDialog.show();
		mDialog.setCancelable(false);
		// Only the voucher code is logged, not the secret.
		LogUtil.e(ConsumeStatisticsActivity.class, "========获取券信息" + mVoucherCode);

		final long starTime = System.currentTimeMillis();
		final String request = params.toString();
		VolleyUtil.getInstance(this).sendStringRequest("https://e.merchant.example/mobile_vaild_ticket/valid_serialno",
				Request.Method.POST,
				params,
				new VolleyUtil.StringRequestCallback() {
					@Override
					public void onStringGetted(String response) {
						long duration = System.currentTimeMillis() - starTime;
						if (mDialog != null && mDialog.isShowing()) { mDialog.dismiss(); }
						LogUtil.e(ConsumeStatisticsActivity.class, "========得到券信息" + mVoucherCode);
						if (response != null && JsonUtil.isLegalJson(response)) {
							JSONObject jsonResponse;
							try {
								jsonResponse = new JSONObject(response);
								if (jsonResponse.getInt("status") == 200) {
									showVoucherInfo(jsonResponse);
								} else {
									// The info field arrives URL-encoded, so it is decoded as
									// UTF-8 before display.
									String info = URLDecoder.decode(jsonResponse.getString("info"), "UTF8");
									AlertDialog dialog = new AlertDialog.Builder(ConsumeStatisticsActivity.this)
											.setTitle(R.string.prompt)
											.setMessage(info)
											.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).create();
									dialog.show();
								}
								MobclickAgentUtil.analysisInterface(mContext, "url_getVoucherInfo", duration, null, null, null);
							} catch (JSONException e) {
								MobclickAgentUtil.analysisInterface(mContext, "url_getVoucherInfo", duration, request, response, e.toString());
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							MobclickAgentUtil.analysisInterface(mContext, "url_getVoucherInfo", duration, request, response, null);
							AlertDialog dialog = new AlertDialog.Builder(ConsumeStatisticsActivity.this)
									.setTitle(R.string.prompt)
									.setMessage(R.string.unknown_error)
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create();
							dialog.show();
						}
					}

					@Override
					public void onStringGetError(VolleyError error) {
						// A network error only logs and hides the loading dialog; the user sees no
						// message.
						long duration = System.currentTimeMillis() - starTime;
						MobclickAgentUtil.analysisInterface(mContext, "url_getVoucherInfo", duration, request, null, error.toString());
						if (mDialog != null && mDialog.isShowing()) { mDialog.dismiss(); }
					}
				});
	}
	
	/**
	 * 显示券信息
	 * @param jsonResponse
	 * @throws JSONException 
	 */
	private void showVoucherInfo(JSONObject jsonResponse) throws JSONException {
		// Builds the voucher dialog from the data object: the info text, a count stepper and
		// Cancel/Use buttons. A JSONException from a missing key propagates to getVoucherInfo's
		// catch.
		AlertDialog.Builder builder = new AlertDialog.Builder(ConsumeStatisticsActivity.this);
		View view = View.inflate(ConsumeStatisticsActivity.this, R.layout.dialog_voucher_info, null);
		TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
		final LinearLayout ll_select_num = (LinearLayout) view.findViewById(R.id.ll_select_num);
		final EditText et_voucher_num = (EditText) view.findViewById(R.id.et_voucher_num);
		Button btn_left = (Button) view.findViewById(R.id.btn_left);
		Button btn_right = (Button) view.findViewById(R.id.btn_right);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btn_use = (Button) view.findViewById(R.id.btn_use);
		
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrows step voucherNum down to 1 and up to maxVoucherNum. With max_cnt 3,
				// for example, the field starts at 3 and can go to 2 and 1, but not to 0 or 4.
				if (voucherNum > 1) {
					voucherNum--;
					et_voucher_num.setText(voucherNum + "");
				}
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (voucherNum < maxVoucherNum) {
					voucherNum++;
					et_voucher_num.setText(voucherNum + "");
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (voucherInfoDialog != null) {
					voucherInfoDialog.dismiss();
				}
			}
		});
		btn_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends whatever the count field holds, trimmed, and closes the dialog without
				// waiting for the result.
				useVoucher(et_voucher_num.getText().toString().trim());
				if (voucherInfoDialog != null) {
					voucherInfoDialog.dismiss();
				}
			}
		});
		JSONObject jsonData = jsonResponse.getJSONObject("data");
		// Type 16 uses the discount layout and all other types use the general one; only type 15
		// shows the count selector.
		tv_info.setText("16".equals(jsonData.getString("type")) ? getSbInfoDiscount(jsonData) : getSbInfoOther(jsonData));
		if ("15".equals(jsonData.getString("type"))) {// 可选择使用张数
			ll_select_num.setVisibility(View.VISIBLE);
		} else {
			ll_select_num.setVisibility(View.GONE);
		}
		// Both the stepper value and its upper limit start at max_cnt, so the field defaults to
		// the largest count allowed.
		voucherNum = jsonData.getInt("max_cnt");
		maxVoucherNum = voucherNum;
		et_voucher_num.setText(voucherNum + "");
		
		builder.setView(view);
		voucherInfoDialog = builder.create();
		// Sets the view again with zero spacing so the custom layout fills the dialog.
		voucherInfoDialog.setView(view, 0, 0, 0, 0);
		voucherInfoDialog.show();
		// Made non-cancelable so that only the Cancel and Use buttons close it.
		voucherInfoDialog.setCancelable(false);
		// The window is sized to 340 by 420 dp, converted to pixels for this screen.
		voucherInfoDialog.getWindow().setLayout(DensityUtil.dip2px(this, 340), DensityUtil.dip2px(this, 420));
	}

	
	/**
	 * 销券
	 * @param voucherNum
	 */
	private void useVoucher(String voucherNum) {
		// Redeems the scanned voucher using the code and secret saved by onActivityResult and the
		// count chosen in the dialog.
		Map<String, String> params = new HashMap<String, String>();
		params.put("serialno", mVoucherCode);
		params.put("secret", mVoucherPwd);
		params.put("num", voucherNum);
		LogUtil.e(ConsumeStatisticsActivity.class, "========请求销券" + mVoucherCode);
		// A local loading dialog, which both callbacks dismiss.
		final CustomeLoadingDialog loadingDialog = new CustomeLoadingDialog(this, R.string.is_verifying);
		loadingDialog.show();
		final long startTime = System.currentTimeMillis();
		final String request = params.toString();
		VolleyUtil.getInstance(this).sendStringRequest("https://e.merchant.example/mobile_vaild_ticket/use_serialno", Request.Method.POST, params,
				new VolleyUtil.StringRequestCallback() {
					@Override
					public void onStringGetted(String response) {
						long duration = System.currentTimeMillis() - startTime;
						loadingDialog.dismiss();
						LogUtil.e(ConsumeStatisticsActivity.class, "========销券结果" + mVoucherCode);
						LogUtil.i(this, response);
						// Once the activity is finishing, no result dialog is shown.
						if (!isFinishing()) {
							if (response != null && JsonUtil.isLegalJson(response)) {
								JSONObject responseJson;
								try {
									responseJson = new JSONObject(response);
									if (responseJson.getInt("status") == 200) {
										// Print users with printing on are offered a print, and
										// everyone else sees a plain success message. Both paths
										// reload today's range through onClick(rl_today).
										if (is_print_user && sp.getBoolean("isOpen", true)) {
											final JSONObject dataJson = responseJson.getJSONObject("data").getJSONObject("list_page_order");
											// The button labels are crossed: the positive button
											// carries the cancel label and only refreshes, while
											// the negative button carries the ok label and prints.
											AlertDialog dialog = new AlertDialog.Builder(ConsumeStatisticsActivity.this)
													.setTitle(R.string.voucher_use_result_dialog_title)
													.setMessage(R.string.print_prompt_turn)
													.setPositiveButton(R.string.cancel,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	ConsumeStatisticsActivity.this.onClick(rl_today);// 直接刷新数据
																}
															})
													.setNegativeButton(R.string.ok,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {

																	Map<String, String> params = new HashMap<String, String>();
																	try {
																		String serialno = "";
																		// For type 15 orders the serialno array is joined in
																		// reverse order: [a, b, c] builds ,c,b,a, and
																		// substring(1) drops the leading comma to give
																		// c,b,a.
																		if ("15".equals(dataJson.getString("order_type"))) {
																			JSONArray serialnoArray = dataJson.getJSONArray("serialno");
																			for (int i = serialnoArray .length() -1; i >= 0; i--) {
																				serialno += "," + serialnoArray.getString(i);
																			}
																			serialno = serialno.substring(1);
																		} else {
																			serialno = dataJson.getString("serialno");
																		}
																		params.put("serialno", serialno);
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}

																	// Marks the serials as printed without waiting for a
																	// reply, then prints and reloads today's list so the
																	// new counts appear.
																	VolleyUtil.getInstance(ConsumeStatisticsActivity.this)
																			.sendStringRequest(
																					"https://e.merchant.example/mobile_vaild_ticket/print_mark",
																					Request.Method.POST,
																					params,
																					null);

																	printConsume(dataJson);

																	ConsumeStatisticsActivity.this.onClick(rl_today);
																}
															}).create();
											dialog.show();
										} else {
											AlertDialog dialog = new AlertDialog.Builder(ConsumeStatisticsActivity.this)
													.setTitle(R.string.voucher_use_result_dialog_title)
													.setMessage(R.string.consume_succeed)
													.setPositiveButton(R.string.ok,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	ConsumeStatisticsActivity.this.onClick(rl_today);// 直接刷新数据
																}
															}).create();
											dialog.show();
										}
									} else {
										// A status other than 200 shows the server's URL-decoded
										// info text in a dialog that only its OK button closes.
										new AlertDialog.Builder(ConsumeStatisticsActivity.this)
												.setTitle(R.string.voucher_use_result_dialog_title)
												.setCancelable(false)
												.setPositiveButton(R.string.ok,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialogInterface, int i) {
																dialogInterface.dismiss();
															}
														})
											.setMessage(URLDecoder.decode(responseJson.getString("info"), "UTF8"))
											.create().show();
									}
									MobclickAgentUtil.analysisInterface(mContext,
											"url_voucherUseEvent",
											duration, null, null, null);
								} catch (JSONException e) {
									e.printStackTrace();
									MobclickAgentUtil.analysisInterface(mContext,
											"url_voucherUseEvent",
											duration, request, response,
											e.toString());
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							} else {
								// A null or non-JSON body is logged with the request and response
								// and reported as a data error.
								MobclickAgentUtil.analysisInterface(mContext,
										"url_voucherUseEvent",
										duration, request, response, null);
								new AlertDialog.Builder(ConsumeStatisticsActivity.this)
										.setTitle(R.string.voucher_use_result_dialog_title)
										.setCancelable(false)
										.setPositiveButton(R.string.ok,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialogInterface, int i) {
														dialogInterface.dismiss();
													}
												})
										.setMessage(R.string.get_data_error)
										.create().show();
							}
						}
					}

					@Override
					public void onStringGetError(VolleyError error) {
						long duration = System.currentTimeMillis() - startTime;
						// A network error only closes the loading dialog and logs; no message is
						// shown.
						MobclickAgentUtil.analysisInterface(mContext, "url_voucherUseEvent", duration, request, null, error.toString());
						loadingDialog.dismiss();
					}
				});
	}
	
	/**
	 * 拼接券信息弹框中type为16的券的信息
	 * @param jsonData
	 * @return
	 * @throws JSONException 
	 */
	private String getSbInfoDiscount(JSONObject jsonData) throws JSONException {
		// Builds five lines: order id, product name, discount, money with its currency symbol, and
		// the use time. A missing key throws JSONException to the caller.
		String productName = jsonData.getString("product_name_show");
		String order_id = jsonData.getString("order_id");

		String labelProductName = getResources().getString(R.string.product_name);
		String labelrder_id = getResources().getString(R.string.order_id);
		String lable_discount_name = getResources().getString(R.string.discount_name);
		String money = getResources().getString(R.string.user_const_money);

		return labelrder_id + ":" + order_id + "\n"
				+ labelProductName + ":" + productName + "\n"
				+ lable_discount_name + jsonData.getString("customer_discount") + "\n"
				+ money + ":" + jsonData.getString("currency_symbol") + jsonData.getString("money") + "\n"
				+ getText(R.string.consume_date) + ":" + jsonData.getString("usedtime");
	}
	
	/**
	 * 拼接券信息弹框中其他类型券的信息
	 * @param jsonData
	 * @return
	 * @throws JSONException 
	 */
	private String getSbInfoOther(JSONObject jsonData) throws JSONException {
		// Builds lines for the product and the meal, then a count line, a date line and the use
		// time.
		String productName = jsonData.getString("product_name_show");
		String mealName = jsonData.getString("meal_name_show");

		String labelProductName = getResources().getString(R.string.product_name);
		String labelMealName = getResources().getString(R.string.meal_name);

		StringBuilder sbInfo = new StringBuilder(); 
		sbInfo.append(labelProductName).append(":").append(productName);
		sbInfo.append("\n");
		sbInfo.append(labelMealName).append(":").append(mealName);
		sbInfo.append("\n");
		// type为1或3时显示房间数
		if ("1".equals(jsonData.getString("type")) || "3".equals(jsonData.getString("type"))) {
			sbInfo.append(getText(R.string.room_number)).append(":");
			sbInfo.append(jsonData.getString("cnt"));
		} else {// 人数
			// An is_discriminate_child of 0 shows one count taken from adult_cnt; any other value
			// shows the adult and child counts side by side.
			if ("0".equals(jsonData.getString("is_discriminate_child"))) {
				sbInfo.append(getText(R.string.number)).append(":");
				sbInfo.append(jsonData.getString("adult_cnt"));
			} else {
				sbInfo.append(getText(R.string.adult_num)).append(":");
				sbInfo.append(jsonData.getString("adult_cnt"));
				sbInfo.append("  ");
				sbInfo.append(getText(R.string.child_num)).append(":");
				sbInfo.append(jsonData.getString("child_cnt"));
			}
		}
		sbInfo.append("\n");
		// pre_date is labelled as a deadline for type 15 and as an appointment date for every
		// other type.
		if ("15".equals(jsonData.getString("type"))) {
			sbInfo.append(getText(R.string.deadline_date)).append(":")
					.append(jsonData.getString("pre_date"));
		} else {
			sbInfo.append(getText(R.string.appointment_date)).append(":")
					.append(jsonData.getString("pre_date"));
		}
		sbInfo.append("\n");
		sbInfo.append(getText(R.string.consume_date)).append(":");
		sbInfo.append(jsonData.getString("usedtime"));
		
		return sbInfo.toString();
	}
	/**
	 * 打印消费小票
	 * 
	 * @param object
	 *            订单数据
	 */
	private void printConsume(JSONObject object) {
		// Orders of any type other than 15 are printed directly by PrintUtils.print. Type 15
		// orders are rendered by PrintUtils.printVouchers and sent to the preview screen with
		// their page_order numbers reversed and the tiaoma value; missing keys are only logged.
		try {
			if (!"15".equals(object.getString("order_type"))) {
				PrintUtils.print(this, object);
			} else {
				String text = PrintUtils.printVouchers(object);
				String pageOrder = joinReversed(object.getJSONArray("page_order"));
				Intent intent = new Intent(this, PrintPreviewActivity.class);
				intent.putExtra("text", text);
				intent.putExtra("orderNum", pageOrder);
				intent.putExtra("codebar", object.getString("tiaoma"));
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 倒序拼接订单号，以逗号分隔
	 * @param array
	 * @return
	 * @throws JSONException
	 */
	private String joinReversed(JSONArray array) throws JSONException {
		// Example: ["1","2","3"] builds ",3,2,1", and substring(1) returns "3,2,1".
		String str = "";
		for (int i = array.length() - 1; i >= 0; i--) {
			str += "," + array.getString(i);
		}
		return str.substring(1);
	}
}
