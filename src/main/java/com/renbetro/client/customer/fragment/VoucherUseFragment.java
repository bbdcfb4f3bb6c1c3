/*
 * Lets a user look up and redeem a voucher from a code and secret that are typed in, passed in as
 * fragment arguments, or read from a scanned QR code. On each resume it loads the list of recently
 * used vouchers once; after that it only pushes the selected position to the existing adapter.
 * getVoucherInfo posts the pair to the server and shows the returned details in a dialog. Only
 * that dialog's use button calls useVoucher, which posts the same pair to a second endpoint and,
 * on success, swaps in the list the server returns. mAdapter is shared by onCreateView,
 * getRecentVoucherList and useVoucher, and a static field points at the most recently resumed
 * instance.
 */
package com.renbetro.client.customer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.adapter.VoucherListAdapter;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.VolleyUtil;
import com.renbetro.client.customer.widget.CustomeLoadingDialog;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the redeem button click and list item clicks itself. mDialog, mActivity, setCommonTitle
 * and the listener interfaces come from BaseFragment.
 */
public class VoucherUseFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText mEtVoucherCode;
    private EditText mEtVoucherPwd;
    private Button mBtnConsume;
    private VoucherListAdapter mAdapter;
    private ListView mLv;
    /**
     * Only ever 0 in this class. It is handed to the adapter when a resume finds the list already
     * loaded.
     */
    private int selectPosition = 0;
    /**
     * Set in onResume and cleared in onDestroy, so other code can reach the live fragment without
     * holding a reference.
     */
    public static VoucherUseFragment voucherUseFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voucher_use, container, false);
        // The left title button closes the whole host activity. The right button, drawn with the
        // scan icon, opens the QR scanner.
        this.setCommonTitle(view, new OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                VoucherUseFragment.this.getActivity().finish();
            }
        }, this.getResources().getString(R.string.app_name), this.getResources().getDrawable(R.drawable.ab_scan), null, new OnRightClickListener() {
            @Override
            public void onRightClick() {
                Intent toSacn = new Intent(VoucherUseFragment.this.getActivity(), CaptureActivity.class);
                // The scanner is started from the activity with request code 323. onActivityResult
                // below checks only the result code, not this request code.
                VoucherUseFragment.this.getActivity().startActivityForResult(toSacn, 323);
            }
        });

        //初始化控件
        mBtnConsume = (Button) view.findViewById(R.id.btn_consume_fragment_voucher_use);
        mBtnConsume.setOnClickListener(this);
        mEtVoucherCode = (EditText) view.findViewById(R.id.et_voucher_code_fragment_voucher_use);
        mEtVoucherPwd = (EditText) view.findViewById(R.id.et_voucher_pwd_fragment_voucher_use);
        mLv = (ListView) view.findViewById(R.id.lv_recent_use_voucher_list);
        mLv.setOnItemClickListener(this);
        // mAdapter lives on the fragment, not the view. When the view is rebuilt, the loaded list
        // is reattached at once instead of staying empty until a request returns.
        if (mAdapter != null) {
            mLv.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static field holds whichever instance was resumed last, until it is destroyed.
        this.voucherUseFragment = this;
        getRecentVoucherList();
        // A code and secret passed in are looked up on the first resume only: the code is then
        // taken out of the arguments, which persist across resumes.
        if (this.getArguments() != null) {
            String voucherCode = this.getArguments().getString("voucherCode");
            String voucherPwd = this.getArguments().getString("voucherPwd");
            if (voucherCode != null && !"".equals(voucherCode) && voucherPwd != null && !"".equals(voucherPwd)) {
                mEtVoucherCode.setText(voucherCode);
                mEtVoucherPwd.setText(voucherPwd);
                getVoucherInfo(voucherCode, voucherPwd);
                this.getArguments().remove("voucherCode");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points at this instance, so a newer instance that
        // resumed later keeps its reference.
        if (voucherUseFragment == this) {
            voucherUseFragment = null;
        }
    }

    /**
     * Looks up a voucher without consuming it. Only the use button in the success dialog goes on
     * to useVoucher, with the same code and secret.
     */
    private void getVoucherInfo(final String voucherCode, final String voucherPwd) {
        //查询券码信息
        final String api = "https://e.shop.example/mobile_vaild_ticket/valid_serialno";
        Map<String, String> params = new HashMap<>();
        params.put("serialno", voucherCode);
        params.put("secret", voucherPwd);
        mDialog.show();
        // The shared loading dialog cannot be dismissed by the user here; both callbacks below
        // dismiss it before doing anything else.
        mDialog.setCancelable(false);
        VolleyUtil.getInstance(mActivity).sendStringRequest(api, Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
            @Override
            public void onStringGetted(String response) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // A null or malformed body gets a generic error dialog. The early return skips the
                // JSON handling below.
                if (response == null || !JsonUtil.isLegalJson(response)) {
                    AlertDialog dialog = new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.prompt)
                            .setMessage(R.string.unknown_error)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                    return;
                }
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // With status 200 the message is built line by line, for example "<product
                    // label>:Spa\n<meal label>:Set A\n<adult label>:2  <child label>:1\n<consume
                    // label>:<usedtime>".
                    if (jsonResponse.getInt("status") == 200) {
                        JSONObject jsonData = jsonResponse.getJSONObject("data");
                        String productName = jsonData.getString("product_name_show");
                        String mealName = jsonData.getString("meal_name_show");
                        String labelProductName = mActivity.getResources().getString(R.string.product_name);
                        String labelMealName = mActivity.getResources().getString(R.string.meal_name);
                        StringBuilder sbInfo = new StringBuilder();
                        sbInfo.append(labelProductName + ":" + productName);
                        sbInfo.append("\n");
                        sbInfo.append(labelMealName + ":" + mealName);
                        sbInfo.append("\n");
                        // The type values "1" and "3" show the single field cnt under the
                        // room-number label. Every other type shows adult_cnt and child_cnt on one
                        // line, separated by two spaces.
                        if ("1".equals(jsonData.getString("type")) || "3".equals(jsonData.getString("type"))) {//酒店
                            sbInfo.append(mActivity.getText(R.string.room_number) + ":");
                            sbInfo.append(jsonData.getString("cnt"));
                        } else {
                            sbInfo.append(mActivity.getText(R.string.adult_num) + ":");
                            sbInfo.append(jsonData.getString("adult_cnt"));
                            sbInfo.append("  ");
                            sbInfo.append(mActivity.getText(R.string.child_num) + ":");
                            sbInfo.append(jsonData.getString("child_cnt"));
                        }
                        sbInfo.append("\n");
                        // Type "15" only changes the label; the value on that line is usedtime for
                        // every type.
                        if ("15".equals(jsonData.getString("type"))) {
                            sbInfo.append(mActivity.getText(R.string.deadline_date) + ":");
                        } else {
                            sbInfo.append(mActivity.getText(R.string.consume_date) + ":");
                        }
                        sbInfo.append(jsonData.getString("usedtime"));
                        final String info = sbInfo.toString();
                        //显示出已经查到的信息
                        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.voucher_info)
                                .setMessage(info)
                                .setPositiveButton(R.string.use, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        useVoucher(voucherCode, voucherPwd);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        dialog.show();
                    } else {
                        // For any non-200 status, the server's info text is URL-decoded as UTF-8
                        // and shown. If a JSON field is missing or decoding fails, the exception
                        // is only printed and no dialog appears; the loading dialog is already
                        // gone.
                        String info = URLDecoder.decode(jsonResponse.getString("info"), "UTF8");
                        AlertDialog dialog = new AlertDialog.Builder(mActivity)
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
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // On a network error the loading dialog is dismissed and the user gets no message.
            @Override
            public void onStringGetError(VolleyError error) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * The server is asked only while there is no adapter or the adapter is empty. So a failed or
     * empty load is retried on the next resume, and a loaded list is never fetched again here.
     */
    private void getRecentVoucherList() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            final String api = "https://e.shop.example/mobile_vaild_ticket/ticketList";
            VolleyUtil.getInstance(mActivity).sendStringRequest(api, Request.Method.POST, new HashMap<String, String>() {
                {
                    // Requests the first page with the status filter set to "2".
                    put("nowPage", "1");
                    put("filter[status]", "2");
                }
            }, new VolleyUtil.StringRequestCallback() {
                @Override
                public void onStringGetted(String response) {
                    LogUtil.i(this, "消费券使用第一次进入时显示列表response " + response);
                    if (response != null && JsonUtil.isLegalJson(response)) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            if (responseJson.getInt("status") == 200) {
                                // The list comes from data.ticketlist, and a new adapter replaces
                                // any earlier one.
                                JSONArray data = responseJson.getJSONObject("data").getJSONArray("ticketlist");
                                mAdapter = new VoucherListAdapter(mActivity, data);
                                mLv.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(mActivity, R.string.get_data_error, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.get_data_error, Toast.LENGTH_SHORT).show();
                    }
                }

                // A network failure is ignored and mAdapter stays as it was, so the next resume
                // tries again.
                @Override
                public void onStringGetError(VolleyError error) {

                }
            });
        } else {
            // The list is already loaded, so only the stored selection is applied and the rows are
            // redrawn.
            mAdapter.setSelectPosition(selectPosition);
            mAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Consumes the voucher. It is reached only from the confirmation dialog in getVoucherInfo,
     * after a successful lookup.
     */
    private void useVoucher(final String voucherCode, String voucherPwd) {
        //消费券
        final String api = "https://e.shop.example/mobile_vaild_ticket/use_serialno";
        Map<String, String> params = new HashMap<>();
        params.put("serialno", voucherCode);
        params.put("secret", voucherPwd);
        // Uses its own loading dialog rather than mDialog and leaves it cancelable, so the user
        // can close it while the request is still running.
        final CustomeLoadingDialog loadingDialog = new CustomeLoadingDialog(mActivity, R.string.is_verifying);
        loadingDialog.show();
        VolleyUtil.getInstance(mActivity).sendStringRequest(api, Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
            @Override
            public void onStringGetted(String response) {
                loadingDialog.dismiss();
                LogUtil.i(this, response);
                if (response != null && JsonUtil.isLegalJson(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        if (responseJson.getInt("status") == 200) {
                            // Clearing the fields on success stops the same pair from being sent
                            // again with the redeem button.
                            mEtVoucherCode.setText("");
                            mEtVoucherPwd.setText("");
                            final JSONObject dataJson = responseJson.getJSONObject("data");
                            final JSONArray recentUseVoucherList = dataJson.getJSONArray("list");
                            // The detail object is only read for logging. If showTitle or taocan
                            // is missing, the JSONException skips the success dialog, even though
                            // the fields were already cleared.
                            final JSONObject recentUSeVoucher = dataJson.getJSONObject("detail");
                            LogUtil.i(this, recentUSeVoucher.getString("showTitle"));
                            LogUtil.i(this, recentUSeVoucher.getString("taocan"));
                            AlertDialog dialog = new AlertDialog.Builder(mActivity)
                                    .setTitle(R.string.voucher_use_result_dialog_title)
                                    .setMessage(R.string.consume_succeed)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The list the server returns replaces the adapter
                                            // only when OK is tapped. If the dialog is closed
                                            // another way, for example with back, the old list
                                            // stays on screen.
                                            mAdapter = new VoucherListAdapter(mActivity, recentUseVoucherList);
                                            mLv.setAdapter(mAdapter);
                                            mAdapter.notifyDataSetChanged();
                                            dialog.dismiss();
                                        }
                                    }).create();
                            dialog.show();
                        } else {
                            // A failure status shows the server's URL-decoded info text in a
                            // dialog that only the OK button can close.
                            new AlertDialog.Builder(mActivity)
                                    .setTitle(R.string.voucher_use_result_dialog_title)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setMessage(URLDecoder.decode(responseJson.getString("info"), "UTF8"))
                                    .create()
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null or malformed response gets a non-cancelable dialog with the generic
                    // data error.
                    new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.voucher_use_result_dialog_title)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setMessage(R.string.get_data_error)
                            .create()
                            .show();
                }
            }

            @Override
            public void onStringGetError(VolleyError error) {
                // A network failure closes the loading dialog and shows a short toast; the entered
                // code and secret are left in place.
                loadingDialog.dismiss();
                Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own clicks first; this switch handles only the redeem button.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_consume_fragment_voucher_use:
                final String voucherCode = mEtVoucherCode.getText().toString().trim();
                final String voucherPwd = mEtVoucherPwd.getText().toString().trim();
                // Both values are trimmed, so input made only of spaces counts as empty and only
                // shows a toast.
                if ("".equals(voucherCode) || "".equals(voucherPwd)) {
                    Toast.makeText(mActivity, R.string.code_pwd_not_null, Toast.LENGTH_SHORT).show();
                } else {
                    //查询消费券信息
                    getVoucherInfo(voucherCode, voucherPwd);

                }
                break;
        }
    }

    /**
     * Tapping a row in the recent list has no effect.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan is handled. A cancelled scan does nothing, and the scanner is
        // expected to put its text under the extra "result".
        if (resultCode == Activity.RESULT_OK) {
            String scanResult = data.getExtras().getString("result");
            LogUtil.i(this, "二维码扫描结果 " + scanResult);
            if(scanResult!=null){
                // The scanned text is split on underscores: "AB12_3456" gives code "AB12" and
                // secret "3456". For "A_B_C", the extra part "C" is ignored. With no underscore at
                // all, the user sees the invalid-code toast. Unlike the argument path, the input
                // fields are not filled in.
                String[] results = scanResult.split("_");
                if(results.length >= 2){
                    getVoucherInfo(results[0], results[1]);
                }else{
                    Toast.makeText(mActivity, R.string.voucher_code_not_legal, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
