/*
 * Shows a customer's unsettled orders and past settlement applications, and lets the customer
 * apply for settlement. getUnpaidData fills the unpaid list, the totals, the deposit row and the
 * apply button in one request. getHistoryPaidData loads the history list one page at a time on
 * pull-up, tracking its place in page and mArray. The apply button asks for confirmation, then
 * applyPayment posts the request and shows one of three result dialogs; on success, that dialog
 * resets paging and reloads both sections. Each request times itself from send to callback and
 * reports the result to the analytics helper.
 */
package com.renbetro.client.customer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.adapter.HistoryPaidAdapter;
import com.renbetro.client.customer.adapter.UnPaidAdapter;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.util.NnmbericUtil;
import com.renbetro.client.customer.util.ToastUtil;
import com.renbetro.client.customer.util.VolleyUtil;
import com.renbetro.client.customer.widget.ScrollListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both pull callbacks, but the pull mode is only ever PULL_FROM_END or DISABLED, so
 * only pull-up does any work.
 */
public class PaymentInfoActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    private LinearLayout ll_deposit;
    private TextView tv_deposit;
    private Button btn_apply_payment;
    private PullToRefreshScrollView ptrs_paid_info;
    private ScrollListView lv_history_paid;
    private UnPaidAdapter unPaidAdapter;
    private HistoryPaidAdapter historyPaidAdapter;
    /**
     * History rows received so far, in order. A page 1 response replaces it with a fresh array and
     * a new adapter; later pages are appended with joinJSONArray and handed back to the adapter.
     */
    private JSONArray mArray;
    private String uid;
    /**
     * Page number sent as nowpage on the next history request. It rises by one only when the
     * server reports nowpage below pagenum, so it stays on the last page once that is reached;
     * showSucess sets it back to 1.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArray = new JSONArray();
        uid = getuid();

        // Both sections load at once: the unpaid summary, and page 1 of the history, which
        // onPullUpToRefresh fetches through getHistoryPaidData without reading its argument.
        getUnpaidData();
        onPullUpToRefresh(ptrs_paid_info);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_payment_info);
        setCommonTitle(new OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        }, getResources().getString(R.string.payment_info), null, null, null);

        ptrs_paid_info = (PullToRefreshScrollView) findViewById(R.id.ptrs_paid_info);
        // Only pulling from the bottom is enabled, and it asks for the next history page; the mode
        // becomes DISABLED after the last page.
        ptrs_paid_info.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lv_history_paid = (ScrollListView) findViewById(R.id.lv_history_paid);
        // setEmptyView only toggles the visibility of a view that is already attached, so the
        // empty layout is first added below the history list, in the list's own section.
        View empty = View.inflate(this, R.layout.empty, null);
        ((ViewGroup) lv_history_paid.getParent()).addView(empty);
        lv_history_paid.setEmptyView(empty);

        View header = getLayoutInflater().inflate(R.layout.common_gray_horizontal_line, lv_history_paid, false);
        // A gray rule above the history rows. It is added while the list has no adapter yet, since
        // the adapter is set only when page 1 arrives.
        lv_history_paid.addHeaderView(header);

        ScrollListView lv_unpaid = (ScrollListView) findViewById(R.id.lv_unpaid);
        ll_deposit = (LinearLayout) findViewById(R.id.ll_deposit);
        tv_deposit = (TextView) findViewById(R.id.tv_deposit);
        btn_apply_payment = (Button) findViewById(R.id.btn_apply_payment);

        // Bound to an empty array so the unpaid list has an adapter before its data arrives;
        // getUnpaidData later replaces the data with setData.
        unPaidAdapter = new UnPaidAdapter(this,new JSONArray());
        lv_unpaid.setAdapter(unPaidAdapter);

        ptrs_paid_info.setOnRefreshListener(this);
        // Routed to onClick below, which acts only on this button's id.
        btn_apply_payment.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_apply_payment) {
            // Logs the tap before the confirmation is shown, and logs a second event only if OK is
            // chosen.
            MobclickAgent.onEvent(this,"paymentInfo_applyEvent");
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.default_alert_dialog_title).setMessage(R.string.confirm_apply_payment)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            MobclickAgent.onEvent(PaymentInfoActivity.this,"paymentInfo_confirmApplyEvent");
                            applyPayment();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).create();
            // Not cancelable, so back or an outside touch can't close it; the user must pick OK or
            // Cancel.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        getHistoryPaidData();
    }


    private void getUnpaidData(){
        Map<String,String> params = new HashMap<String, String>();
        params.put("customer_id",uid);
        // The parameter map as text, passed to analytics only when the call fails.
        final String request = params.toString();
        // Start of the timing; each callback reports the elapsed milliseconds as duration.
        final long startTime = System.currentTimeMillis();
        VolleyUtil.getInstance(this).sendStringRequest("https://api.shop.example/customer_mobile/nosettlemoneyorderlist", Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
            @Override
            public void onStringGetted(String response) {

                final long duration = (System.currentTimeMillis() - startTime);
              // A null body, or text that JsonUtil rejects, skips parsing, logs the request and
              // response with no error text, and shows the generic data error.
              if (response != null && JsonUtil.isLegalJson(response)){

                  try {
                      JSONObject responseJson = new JSONObject(response);
                      if (responseJson.getInt("status") == 200){
                          JSONObject totalMoney = responseJson.getJSONObject("totalmoney");
                          JSONArray orderlist = responseJson.getJSONArray("orderlist");
                          // The total is shown as currency symbol plus the amount kept to two
                          // decimals, next to the order count; all three values come from the
                          // totalmoney object.
                          unPaidAdapter.setData(orderlist,totalMoney.getString("currenct_fuhao")+NnmbericUtil.keepTwoDecimal(totalMoney.getString("totalmoney")),totalMoney.getString("number"));
                          unPaidAdapter.notifyDataSetChanged();
                          // Compared as text. The deposit row is shown for any value other than
                          // the exact string "0", and hidden again for "0".
                          if (!"0".equals(totalMoney.getString("prepay_money"))){
                              ll_deposit.setVisibility(View.VISIBLE);
                              tv_deposit.setText(totalMoney.getString("currenct_fuhao")+totalMoney.getString("prepay_money"));
                          }else{
                              ll_deposit.setVisibility(View.GONE);
                          }
                            // Same text test: only the exact total "0" hides the apply button, so
                            // a total written as "0.00" leaves it shown.
                            if ("0".equals(totalMoney.getString("totalmoney"))){
                                btn_apply_payment.setVisibility(View.GONE);
                            }else{
                                btn_apply_payment.setVisibility(View.VISIBLE);
                            }
                      }else{
                          // On any other status, the server's info is URL-decoded as UTF-8 and
                          // shown as a toast; analytics still records the call as a success.
                          String info = URLDecoder.decode(responseJson.getString("info"),"UTF8");
                          ToastUtil.showShortToast(mContext,info);
                      }
                      // Reached after either status branch, and reports only the duration.
                      MobclickAgentUtil.analysisInterface(mContext,"url_unpaymentEvent",duration,null,null,null);
                  } catch (JSONException e) {
                      // A missing key or wrong type ends parsing here; the report carries the
                      // request, the response and the exception text, and no toast is shown.
                      MobclickAgentUtil.analysisInterface(mContext,"url_unpaymentEvent",duration,request,response,e.toString());
                      e.printStackTrace();
                  } catch (UnsupportedEncodingException e) {
                      // Only printed; no report or toast follows.
                      e.printStackTrace();
                  }

              }else{
                  MobclickAgentUtil.analysisInterface(mContext,"url_unpaymentEvent",duration,request,response,null);
                  ToastUtil.showShortToast(PaymentInfoActivity.this, R.string.get_data_error);

              }
            }

            @Override
            public void onStringGetError(VolleyError error) {
                final long duration = (System.currentTimeMillis() - startTime);
                // Network failure: there is no response to report, only the Volley error text.
                MobclickAgentUtil.analysisInterface(mContext,"url_unpaymentEvent",duration,request,null,error.toString());
                error.printStackTrace();
                ToastUtil.showShortToast(PaymentInfoActivity.this, getString(R.string.network_error));

            }
        }
        );
    }

    private void getHistoryPaidData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("customer_id", uid);
        params.put("nowpage", page + "");
        // Twenty history rows per page.
        params.put("pageRows", "20");

        // Shown for each page request and closed in both callbacks, which check isShowing first.
        mDialog.show();

        final String request = params.toString();
        final long startTime = System.currentTimeMillis();

        VolleyUtil.getInstance(this).sendStringRequest("https://api.shop.example/customer_mobile/historysettlelist", Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
            @Override
            public void onStringGetted(String response) {
                final long duration = (System.currentTimeMillis() - startTime);
                // Stops the pull spinner on every response, whatever its content.
                ptrs_paid_info.onRefreshComplete();
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (response != null && JsonUtil.isLegalJson(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        if (responseJson.getInt("status") == 200) {

                            // The first page starts over with a new array and a new adapter set on
                            // the list. This drops rows from any earlier load, such as the one
                            // before a successful apply.
                            if (page ==1){
                                mArray = new JSONArray();
                                historyPaidAdapter = new HistoryPaidAdapter(PaymentInfoActivity.this,mArray);
                                lv_history_paid.setAdapter(historyPaidAdapter);
                            }

                            JSONObject pageInfo = responseJson.getJSONObject("pageinfo");
                            // Paging example with pagenum "3": replies with nowpage 1 and 2 move
                            // page to 2 and then 3. The reply with nowpage 3 leaves page at 3 and
                            // turns pull-up off, so no further request is made.
                            if (Integer.parseInt(pageInfo.getString("nowpage")) < Integer.parseInt(pageInfo.getString("pagenum"))) {
                                page++;
                            } else {
                                ptrs_paid_info.setMode(PullToRefreshBase.Mode.DISABLED);

                            }
                            JSONArray applylist = responseJson.getJSONArray("applylist");
                            // Appends this page's rows after those already held, and hands the
                            // joined array to the adapter before redrawing.
                            mArray = JsonUtil.joinJSONArray(mArray, applylist);
                            historyPaidAdapter.setmArray(mArray);
                            historyPaidAdapter.notifyDataSetChanged();
                        } else {
                            String info = URLDecoder.decode(responseJson.getString("info"), "UTF8");
                            ToastUtil.showShortToast(mContext, info);
                        }
                        MobclickAgentUtil.analysisInterface(mContext, "url_historyPaymentEvent", duration, null, null, null);
                    } catch (JSONException e) {
                        MobclickAgentUtil.analysisInterface(mContext, "url_historyPaymentEvent", duration, request, response, e.toString());
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    MobclickAgentUtil.analysisInterface(mContext, "url_historyPaymentEvent", duration, request, response, null);
                    ToastUtil.showShortToast(PaymentInfoActivity.this, R.string.get_data_error);
                }
            }

            @Override
            public void onStringGetError(VolleyError error) {
                final long duration = (System.currentTimeMillis() - startTime);
                MobclickAgentUtil.analysisInterface(mContext, "url_historyPaymentEvent", duration, request, null, error.toString());
                ptrs_paid_info.onRefreshComplete();
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                ToastUtil.showShortToast(PaymentInfoActivity.this, getString(R.string.network_error));

            }
        });
    }

    /**
     * Posts only the customer id; the status in the reply decides which dialog follows.
     */
    private void applyPayment() {
        Map<String,String> params = new HashMap<String, String>();
        params.put("customer_id",uid);

        mDialog.show();

        final String request = params.toString();
        final long startTime = System.currentTimeMillis();

        VolleyUtil.getInstance(this).sendStringRequest("https://api.shop.example/customer_mobile/payadd/", Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
            @Override
            public void onStringGetted(String response) {
                final long duration = (System.currentTimeMillis() - startTime);
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (response != null && JsonUtil.isLegalJson(response)){
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // Status 200 logs a success event and offers the reload dialog; 201 and
                        // 202 each show their own message; any other status shows the failure
                        // dialog.
                        if (responseJson.getInt("status") == 200){
                            MobclickAgent.onEvent(PaymentInfoActivity.this,"paymentInfo_ApplySucessEvent");
                            showSucess();
                        }else if (responseJson.getInt("status") ==201){
                            String info = responseJson.getString("info");
                            // Every line break in the resource text is replaced by the server's
                            // info, which here is used without URL decoding. For example, a text
                            // with one break becomes the text before it, then the info, then the
                            // text after it.
                            String message = getResources().getString(R.string.apply_notify201).replace("\n",info);
                            showOther(message);
                        }else if (responseJson.getInt("status") == 202){
                            String info = responseJson.getString("info");
                            String message = getResources().getString(R.string.apply_notify202).replace("\n", info);
                            showOther(message);
                        }else{
                            showFail();
                        }
                        MobclickAgentUtil.analysisInterface(mContext,"url_applyPaymentEvent",duration,null,null,null);
                    } catch (JSONException e) {
                        MobclickAgentUtil.analysisInterface(mContext,"url_applyPaymentEvent",duration,request,response,e.toString());
                        e.printStackTrace();
                        // A parse failure also tells the user the apply failed, unlike the two
                        // loaders, which only report it.
                        showFail();
                    }
                }else{
                    MobclickAgentUtil.analysisInterface(mContext,"url_applyPaymentEvent",duration,request,response,null);
                    // An empty or illegal body shows the data error toast, not a result dialog.
                    ToastUtil.showShortToast(PaymentInfoActivity.this, R.string.get_data_error);
                }
            }

            @Override
            public void onStringGetError(VolleyError error) {
                final long duration = (System.currentTimeMillis() - startTime);
                MobclickAgentUtil.analysisInterface(mContext,"url_applyPaymentEvent",duration,request,null,error.toString());
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                ToastUtil.showShortToast(PaymentInfoActivity.this, getString(R.string.network_error));
            }
        });
    }

    /**
     * After success, OK resets paging to 1, turns pull-up back on and reloads both sections. The page 1 response then
     * rebuilds the history adapter.
     */
    private void showSucess(){
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.default_alert_dialog_title).setMessage(R.string.apply_successfully)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        page = 1;
                        // Pull-up must be turned back on, since reaching the last history page may
                        // have set it to DISABLED.
                        ptrs_paid_info.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        getUnpaidData();
                        onPullUpToRefresh(ptrs_paid_info);
                    }
                }).create();

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown for unknown statuses and for unparsable replies; OK only closes it.
     */
    private void showFail(){
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.default_alert_dialog_title).setMessage(R.string.failed_apply)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the server-filled message for statuses 201 and 202; it is not cancelable, and OK only
     * closes it.
     */
    private void showOther(String message){
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.default_alert_dialog_title).setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();

        dialog.setCancelable(false);
        dialog.show();
    }
}
