/*
 * Searches consumption records by a serial number typed by the user and lists the matches with
 * their totals. A search posts the trimmed text and blocks the screen with the shared progress
 * dialog until a reply arrives. It then turns the reply's "list_total" object into a TotalConsume
 * and keeps "list" as a raw JSONArray for the adapter and for printing. When printing is enabled,
 * tapping a row marks that record on the server, formats it by its order type and opens
 * PrintPreviewActivity with the text and barcode.
 */
package com.renbetro.client.customer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.renbetro.client.customer.Model.TotalConsume;
import com.renbetro.client.customer.Print.PrintPreviewActivity;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.adapter.ConsumeSearchAdapter;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.util.PrintUtils;
import com.renbetro.client.customer.util.ToastUtil;
import com.renbetro.client.customer.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费查询
 */

public class ConsumeSearchActivity extends BaseActivity {

    private EditText et_voucher_id;
    private Button btn_search_voucher;
    private ListView lv_voucher;

    private LinearLayout ll_result;
    private TextView tv_coupon_num;     //总共的电子券数量
    private TextView tv_money;          //总金额

    /**
     * Set by Gson on each successful search and read only by showData.
     */
    private TotalConsume totalConsume;      //电子券统计
    /**
     * Replaced on each successful search; the row click handler indexes it by list position, so
     * rows must keep this array's order.
     */
    private JSONArray listJson;             //电子券列表


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_consume_search);

        setCommonTitle(new OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        }, getResources().getString(R.string.search), null, null, null);

        et_voucher_id = (EditText) findViewById(R.id.et_voucher_id);
        btn_search_voucher = (Button) findViewById(R.id.btn_search_voucher);
        lv_voucher = (ListView) findViewById(R.id.lv_voucher);

        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        tv_coupon_num = (TextView) findViewById(R.id.tv_coupon_num);
        tv_money = (TextView) findViewById(R.id.tv_money);

        btn_search_voucher.setOnClickListener(this);
        lv_voucher.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_voucher:
                MobclickAgent.onEvent(this, "consume_searchEvent");      //友盟事件
                // No local check is made, so an empty field still sends a request.
                getSearch(et_voucher_id.getText().toString().trim());
                break;
        }
    }

    private void getSearch(String serialno) {
        mDialog.show();
        // Set after show so the user cannot dismiss the dialog with the back key while the request
        // is in flight.
        mDialog.setCancelable(false);
        Map<String, String> params = new HashMap<>();
        params.put("serialno", serialno);
        final String request = params.toString();
        final long startTime = System.currentTimeMillis();
        VolleyUtil.getInstance(this).sendStringRequest("http://e.merchant.example/mobile_count/consumeSearchList", Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
            @Override
            public void onStringGetted(String response) {
                long time = System.currentTimeMillis() - startTime;
                // The dialog is closed first on every reply, so a later exception or toast never
                // leaves the screen blocked.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (response != null && JsonUtil.isLegalJson(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        if (responseJson.getInt("status") == 200) {
                            JSONObject data = responseJson.getJSONObject("data");

                            // A missing key here or in "list" throws and skips showData; the catch
                            // below only records analytics, so the user sees no message.
                            JSONObject totalListJson = data.getJSONObject("list_total");

                            listJson = data.getJSONArray("list");

                            Gson gson = new Gson();
                            // Gson maps the summary object's JSON text onto TotalConsume fields.
                            totalConsume = gson.fromJson(String.valueOf(totalListJson), TotalConsume.class);

                            showData();
                        } else {
                            // Non-200 replies show the server's own "info" text and leave any
                            // earlier result on screen.
                            Toast.makeText(ConsumeSearchActivity.this, responseJson.getString("info"), Toast.LENGTH_SHORT).show();
                        }
                        MobclickAgentUtil.analysisInterface(mContext, "url_consumeStatisticsSearchEvent", time, null, null, null);
                    } catch (JSONException e) {
                        MobclickAgentUtil.analysisInterface(mContext, "url_consumeStatisticsSearchEvent", time, request, response, e.toString());
                        e.printStackTrace();
                    }
                } else {
                    MobclickAgentUtil.analysisInterface(mContext, "url_consumeStatisticsSearchEvent", time, request, response, null);
                    // A null or malformed reply keeps any earlier result visible and shows the
                    // no-data toast.
                    ToastUtil.showShortToast(ConsumeSearchActivity.this, R.string.no_data);
                }
            }

            @Override
            public void onStringGetError(VolleyError error) {
                long time = System.currentTimeMillis() - startTime;
                // Network errors only log and close the dialog; no message is shown.
                MobclickAgentUtil.analysisInterface(mContext, "url_consumeStatisticsSearchEvent", time, request, null, error.toString());
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    private void showData() {
        // The result area is revealed on the first successful search and stays visible afterwards.
        ll_result.setVisibility(View.VISIBLE);
        tv_coupon_num.setText(totalConsume.getTicket_num());
        // Currency symbol and amount are joined as given, with no number formatting.
        tv_money.setText(totalConsume.getCurrency_symbol() + totalConsume.getTotal_const_clearing_money());

        lv_voucher.setAdapter(new ConsumeSearchAdapter(this, listJson));

    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, final View view, final int position, final long id) {
            SharedPreferences sp = getSharedPreferences("bluetooth", MODE_PRIVATE);
            // Rows react only when "is_can_print" is true and "isOpen" is true or absent.
            if (sp.getBoolean("is_can_print", false) && sp.getBoolean("isOpen", true)) {
                view.setBackgroundResource(R.color.background_color);
                Intent intent = new Intent(ConsumeSearchActivity.this, PrintPreviewActivity.class);
                try {
                    JSONObject object = listJson.getJSONObject(position);
                    Map<String, String> params = new HashMap<>();
                    params.put("serialno", object.getString("serialno"));
                    // The print mark is sent with no callback, so its outcome is not checked and
                    // the preview opens regardless.
                    VolleyUtil.getInstance(ConsumeSearchActivity.this).sendStringRequest("http://e.merchant.example/mobile_vaild_ticket/print_mark", Request.Method.POST, params, null);
                    String text;
                    // The order type string selects one of four PrintUtils formatters; any value
                    // other than the three listed goes to printSingle.
                    if ("16".equals(object.getString("order_type"))) {
                        text = PrintUtils.printDisscount(object);
                    } else if ("15".equals(object.getString("order_type"))) {
                        text = PrintUtils.printVoucher(object);
                    } else if ("1".equals(object.getString("order_type"))) {
                        text = PrintUtils.printHotel(object);
                    } else {
                        text = PrintUtils.printSingle(object);
                    }
                    intent.putExtra("orderNum", "");
                    intent.putExtra("text", text);
                    // A missing "order_type" or "tiaoma" key throws after the print mark has
                    // already been sent, and no preview opens.
                    intent.putExtra("codebar", object.getString("tiaoma"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
