/*
 * Takes an amount, scans the customer's payment code, charges it through AliPayTask and reports
 * the outcome in a dialog. A click forwarded by the binding checks the price and starts
 * CaptureActivity; the scan comes back through onActivityResult to pay, which builds the request
 * pairs and saves the store id for next time. On a confirmed success it plays a sound loaded at
 * start-up. After the user confirms, it either opens the print preview for the returned receipt or
 * closes. The sound pool lives from initView until onDestroy.
 */
package com.renbetro.client.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.renbetro.client.customer.Print.PrintPreviewActivity;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.bean.AliPayInfo;
import com.renbetro.client.customer.bean.AliPayResponse;
import com.renbetro.client.customer.bean.PrinterContent;
import com.renbetro.client.customer.databinding.ActivityAlipayBinding;
import com.renbetro.client.customer.task.AliPayTask;
import com.renbetro.client.customer.uimode.AliPayUIDataInfo;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.VolleyUtil;
import com.renbetro.client.customer.widget.ConfirmDialog;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 支付宝扫码付款
 */
public class AliPayActivity extends BaseActivity {
    /**
     * Matched in onActivityResult to tell the scan result apart from other results.
     */
    private final static int ALI_PAY_REQUEST_CODE = 0x123;//扫码请求码
    private ActivityAlipayBinding mBinding;
    private String userName;
    private SharedPreferences sp;
    /**
     * Set once in initView: printing needs is_can_print (default false) and isOpen (default true)
     * in the bluetooth preferences, so it stays off until is_can_print has been stored as true.
     */
    private boolean isPrint = false;

    //播放支付成功声音
    private SoundPool soundPool;

    @Override
    protected void initView(Bundle savedInstanceState) {

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_alipay);
        sp = getSharedPreferences("bluetooth", Context.MODE_PRIVATE);
        isPrint = sp.getBoolean("is_can_print", false) && sp.getBoolean("isOpen", true);
        mBinding.setOnClickListener(this);
        AliPayUIDataInfo aliPayUIDataInfo = new AliPayUIDataInfo();
        // Prefills the store id that the last pay call saved.
        aliPayUIDataInfo.setCustomerCode(sp.getString("store_id", ""));
        mBinding.setAliPayUIDataInfo(aliPayUIDataInfo);
        userName = getUserName();
        setCommonTitle(userName);

        initSoundPool();
    }

    @Override
    public void onClick(View view) {
        // Every click the binding forwards lands here, so the price check applies whichever view
        // was pressed.
        if (TextUtils.isEmpty(mBinding.getAliPayUIDataInfo().getPrice())) {
            Toast.makeText(mContext, "请输入金钱", Toast.LENGTH_SHORT).show();
        } else {
            scanCode(ALI_PAY_REQUEST_CODE);
        }
    }

    public String getUserName() {
        String username = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("username", "");
        return username;
    }

    public String getCustomerId() {
        String customerId = mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("customer_id", "");
        return customerId;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, AliPayActivity.class);
    }

    /**
     * 扫码
     *
     * @param requestCode
     */
    private void scanCode(int requestCode) {
        MobclickAgent.onEvent(this, "main_scanCodeEvent");
        Intent toSacn = new Intent(this, CaptureActivity.class);
        startActivityForResult(toSacn, requestCode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ALI_PAY_REQUEST_CODE) {
            // Cancelled scans and results without data are dropped without a message.
            if (resultCode == RESULT_OK && data != null) {
                // The scanned code is read from the "result" extra; an empty one asks for a new
                // scan.
                String scanResult = data.getExtras().getString("result");
                if (!TextUtils.isEmpty(scanResult)) {
                    pay(scanResult);
                } else {
                    Toast.makeText(mContext, "请重新扫码", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * pay
     *
     * @param scanId
     */
    private void pay(String scanId) {
        List<NameValuePair> payPairs = new ArrayList<>();
        payPairs.add(new BasicNameValuePair("title", "APP"));
        payPairs.add(new BasicNameValuePair("trans_name", userName));
        payPairs.add(new BasicNameValuePair("trans_amount", mBinding.getAliPayUIDataInfo().getPrice()));
        payPairs.add(new BasicNameValuePair("buyer_identity_code", scanId));
        payPairs.add(new BasicNameValuePair("customerId", getCustomerId()));
        // The currency code comes from a string resource, the same one initSoundPool uses to pick
        // the success sound.
        payPairs.add(new BasicNameValuePair("money_type", getString(R.string.$)));
        String customerCode = mBinding.getAliPayUIDataInfo().getCustomerCode();
        // A non-empty store id is saved so initView can prefill it next time; an empty one is
        // still sent but not stored.
        if (!TextUtils.isEmpty(customerCode)) {
            sp.edit().putString("store_id", customerCode).commit();
        }
        payPairs.add(new BasicNameValuePair("store_id", customerCode));
        List<NameValuePair> printPairs = new ArrayList<>();
        printPairs.add(new BasicNameValuePair("totalPricePay", mBinding.getAliPayUIDataInfo().getPrice()));
        printPairs.add(new BasicNameValuePair("currencyType", getString(R.string.$)));
        //网络请求
        mDialog.show();
        AliPayTask aliPayTask = new AliPayTask(this, new VolleyUtil.StringRequestCallback() {
            @Override
            public void onStringGetted(String response) {
                LogUtil.d(AliPayActivity.this, response);
                closeDialog();
                try {
                    // Any exception while parsing or reading the nested fields, such as a missing
                    // alipay block, ends in the plain failure message in the catch below.
                    final AliPayResponse aliPayResponse = new Gson().fromJson(response, AliPayResponse.class);
                    if (aliPayResponse.getCode() == 0) {//success
                        AliPayInfo aliPayInfo = aliPayResponse.getAlipay();
                        AliPayInfo.ResponseEntity.AlipayEntity alipay = aliPayInfo.getResponse().getAlipay();
                        // The payment counts as done only when is_success is "T" and result_code
                        // is "SUCCESS"; code 0 alone is not enough.
                        if (TextUtils.equals("T", aliPayInfo.getIs_success()) && TextUtils.equals("SUCCESS", alipay.getResult_code())) {
                            playSoundSuccess();
                            // The message puts the success text on one line and the charged amount
                            // with its currency below it, both taken from the response rather than
                            // the typed price.
                            String text = String.format("%s\n%s %s", getString(R.string.pay_state_success), alipay.getTrans_amount(), alipay.getCurrency());
                            confirm(text, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The choice is made when the dialog button is pressed, using
                                    // isPrint as read in initView.
                                    if (isPrint) {
                                        print(aliPayResponse.getPrinter());//打印
                                    } else {
                                        finish();
                                    }
                                }
                            });
                        } else {//failed
                            // Suffixes tell the failure paths apart: -1 for a rejected payment, -3
                            // for a network error and none for an unreadable response. A code
                            // other than 0 shows the server's own error text.
                            confirm(getString(R.string.pay_state_failed) + "-1", null);
                        }
                    } else {//failed
                        confirm(aliPayResponse.getErrorInfo(), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    confirm(getString(R.string.pay_state_failed), null);
                }

            }

            @Override
            public void onStringGetError(VolleyError error) {
                closeDialog();
                confirm(getString(R.string.pay_state_failed) + "-3", null);
            }

            // Failure dialogs pass a null listener; only the success dialog acts on confirm.
            private void confirm(String msg, View.OnClickListener l) {
                ConfirmDialog confirmDialog = new ConfirmDialog(mContext, msg, l);
                confirmDialog.show();
            }
        });
        aliPayTask.execute(payPairs);
    }

    /**
     * 打印
     *
     * @param printer
     */
    private void print(PrinterContent printer) {

        //标记打印成功
        Map<String, String> params = new HashMap<String, String>();
        // Marks the ticket printed on the server before the preview opens, without waiting for a
        // reply.
        params.put("serialno", printer.getSerialno());
        VolleyUtil.getInstance(this).sendStringRequest("http://api.example/mobile_vaild_ticket/print_mark", Request.Method.POST, params, null);

        Intent intent = new Intent(this, PrintPreviewActivity.class);
        // The preview receives this single receipt as JSON under "object", unlike the "array" and
        // "map" extras sent from the unprinted list; this activity then closes.
        intent.putExtra("object", new Gson().toJson(printer));
        startActivity(intent);
        finish();
    }

    private void initSoundPool() {
        soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);//第一个参数为同时播放数据，第二个参数为声音类型，第三个为声音的品质
        // Exactly one sample is loaded, chosen by currency: THB, RMB, or an English sound for any
        // other value.
        if ("THB".equals(getString(R.string.$))) {
            soundPool.load(this, R.raw.pay_th, 1);  //把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
        } else if("RMB".equals(getString(R.string.$))){
            soundPool.load(this, R.raw.pay_zh, 1);  //把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
        }else {
            soundPool.load(this, R.raw.pay_english, 1);  //把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // soundPool is created in initView, which BaseActivity.onCreate calls, so it is set by the
        // time the activity is destroyed.
        soundPool.release();
    }

    private void playSoundSuccess() {
        // Plays sound ID 1, relying on it being the single sample loaded in initSoundPool, at full
        // volume on both channels with no loop and normal rate.
        soundPool.play(1, 1, 1, 0, 0, 1);
    }

    private void closeDialog() {
        // mDialog becomes null in BaseActivity.onDestroy, so a reply that arrives after the screen
        // has closed skips the dismiss.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
