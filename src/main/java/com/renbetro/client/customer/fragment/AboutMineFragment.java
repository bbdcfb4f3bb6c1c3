/*
 * Builds the "mine" page of the app. It shows the stored user name, hides the print-setting row
 * unless a bluetooth preference allows printing, and routes each row's click to its screen. The
 * phone row posts a request for hotline numbers, splits each country's list into one entry per
 * number and shows them in a dialog. Picking an entry dials it at once if call permission is held;
 * otherwise the number is kept in mTel and permission is requested, so call() can dial it later.
 * Logout removes the push tag, clears the stored login data and runs LogoutTask.
 */
package com.renbetro.client.customer.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.renbetro.client.customer.Model.HotLine;
import com.renbetro.client.customer.Print.PrintSettingActivity;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.BusinessTimeActivity;
import com.renbetro.client.customer.activity.ContainActivity;
import com.renbetro.client.customer.application.RenbetroApplication;
import com.renbetro.client.customer.task.LogoutTask;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.util.PermissionUtils;
import com.renbetro.client.customer.util.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutMineFragment extends BaseFragment {


    /**
     * Set only when the user agrees to request call permission in the hotline dialog; call() dials
     * whatever it holds.
     */
    private String mTel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root takes no layout parameters from the
        // fragment's container.
        View view = inflater.inflate(R.layout.fragment_about_mine, null);
        initTittle(view);

        RelativeLayout rl_merchant_info = (RelativeLayout) view.findViewById(R.id.rl_merchant_info);
        TextView tv_merchant_name = (TextView) view.findViewById(R.id.tv_merchant_name);
        LinearLayout ll_telPhone = (LinearLayout) view.findViewById(R.id.ll_telPhone);
        LinearLayout ll_business_hours = (LinearLayout) view.findViewById(R.id.ll_business_hours);
        LinearLayout ll_print_setting = (LinearLayout) view.findViewById(R.id.ll_print_setting);
        LinearLayout ll_about_us = (LinearLayout) view.findViewById(R.id.ll_about_us);
        LinearLayout ll_exist = (LinearLayout) view.findViewById(R.id.ll_exist);
        SharedPreferences sp = getActivity().getSharedPreferences("bluetooth", Context.MODE_PRIVATE);
        // A missing key reads as false, so the print-setting row stays hidden until the flag has
        // been stored as true.
        Boolean is_can_print = sp.getBoolean("is_can_print", false);
        if (!is_can_print) {
            ll_print_setting.setVisibility(View.GONE);
        }
        // Copies the stored name into the application object, or an empty string when no one has
        // been stored; the same value is shown and sent to analytics below.
        RenbetroApplication.getInstance().userName = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("username", "");
        tv_merchant_name.setText(RenbetroApplication.getInstance().userName);
        MobclickAgent.onProfileSignIn("renbetro_android", RenbetroApplication.getInstance().userName);
        rl_merchant_info.setOnClickListener(this);
        ll_telPhone.setOnClickListener(this);
        ll_business_hours.setOnClickListener(this);
        ll_print_setting.setOnClickListener(this);
        ll_about_us.setOnClickListener(this);
        ll_exist.setOnClickListener(this);
        return view;
    }


    private void initTittle(View view) {
        String tittle = getResources().getString(R.string.mine);
        setCommonTitle(view, null, tittle, null, null, null);
    }

    @Override
    public void onClick(View v) {
        // The superclass onClick does nothing, so every action is chosen by the view id below.
        super.onClick(v);
        Intent intent;

        switch (v.getId()) {
            case R.id.rl_merchant_info:
                intent = new Intent(getActivity(), ContainActivity.class);
                // whichView 4 opens the change-password screen in ContainActivity; 6 below
                // opens about-us.
                intent.putExtra("whichView", 4);
                startActivity(intent);
                break;
            case R.id.ll_telPhone:
                getPhoneNumber();
                break;
            case R.id.ll_business_hours:
                intent = new Intent(getActivity(), BusinessTimeActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_print_setting:
                intent = new Intent(getActivity(), PrintSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_about_us:
                intent = new Intent(getActivity(), ContainActivity.class);
                intent.putExtra("whichView", 6);
                startActivity(intent);
                break;
            case R.id.ll_exist:
                MobclickAgent.onEvent(getActivity(), "my_logoutEvent");
                final SharedPreferences sp = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                // Read before the preferences are cleared below; afterwards the lookup would fall
                // back to "" and no tag would be removed.
                final String uid = sp.getString("uid", "");
                LogUtil.i(this, "logout task uid值 " + uid);
                // With no stored uid there is no push tag to remove, so this step is skipped.
                if (!"".equals(uid)) {
                    // 删除百度推送的 tags
                    PushManager.delTags(getActivity(), new ArrayList<String>() {
                        {
                            add(uid);//添加
                        }
                    });
                }
                // 清除登录缓存
                sp.edit().clear().apply();
                LogoutTask task = new LogoutTask(getActivity());
                task.execute();
                MobclickAgent.onProfileSignOff();   //友盟统计：注销
                break;
        }
    }


    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call, so
     * no call permission is needed for this intent.
     */
    public void call() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mTel));
        startActivity(intent);
    }


    //获取电话号码
    private void getPhoneNumber() {
        // Taken before sending, so diff covers the whole round trip. Every outcome below reports
        // it to analytics while the page is still attached.
        final long startTime = System.currentTimeMillis();
        String URL = "http://shop.example/mobile_admin/showPhone";
        // The request sends an empty parameter map.
        Map<String, String> parms = new HashMap<>();
        VolleyUtil.getInstance(getActivity()).sendStringRequest(URL, Request.Method.POST, parms, new VolleyUtil.StringRequestCallback() {
            @Override
            public void onStringGetted(String response) {
                // The page may have been left before the answer came: nothing to show it on.
                if (getActivity() == null) {
                    return;
                }
                long endTime = System.currentTimeMillis();
                long diff = endTime - startTime;
                // A null or malformed body skips parsing and is reported to analytics with the raw
                // response.
                if (response != null && JsonUtil.isLegalJson(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // Any status other than 200 shows no dialog but still falls through to the
                        // success report below.
                        if (responseJson.getInt("status") == 200) {
                            JSONArray data = responseJson.getJSONArray("data");
                            Gson gson = new Gson();
                            List<HotLine> hotLineList = gson.fromJson(String.valueOf(data),
                                    new TypeToken<List<HotLine>>() {
                                    }.getType());
                            final List<HotLine> hotLines = new ArrayList<>();
                            // Splits multi-number countries so each dialog row has exactly one
                            // number. For example, country X with codes ["a", "b"] becomes two
                            // entries, X with ["a"] and X with ["b"]. A country with an empty code
                            // list goes to the loop and yields no entry at all.
                            for (HotLine hotLine : hotLineList) {
                                if (hotLine.getCode().size() == 1) {
                                    hotLines.add(hotLine);
                                } else {
                                    for (final String line : hotLine.getCode()) {
                                        hotLines.add(new HotLine(hotLine.getCountry(), new ArrayList<String>() {
                                            {
                                                add(line);
                                            }
                                        }));
                                    }
                                }
                            }
                            showPopHotLine(hotLines);
                        }
                        //http interface data analysis
                        MobclickAgentUtil.analysisInterface(getActivity(), "url_getPhonenumberEvent", diff, null, null, null);
                    } catch (JSONException e) {
                        MobclickAgentUtil.analysisInterface(getActivity(), "url_getPhonenumberEvent", diff, "", response, e.toString());
                        e.printStackTrace();
                    }
                } else {
                    MobclickAgentUtil.analysisInterface(getActivity(), "url_getPhonenumberEvent", diff, "", response, null);
                }
            }

            @Override
            public void onStringGetError(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                long endTime = System.currentTimeMillis();
                long diff = endTime - startTime;
                MobclickAgentUtil.analysisInterface(getActivity(), "url_getPhonenumberEvent", diff, "", null, error.toString());
            }
        });
    }

    //显示多国热线列表
    private void showPopHotLine(final List<HotLine> hotLines) {
        // Each row reads "country:number" and uses get(0), which is the only number after the
        // split in getPhoneNumber.
        String[] items = new String[hotLines.size()];
        for (int i = 0; i < items.length; i++) {
            // 国家: 热线
            items[i] = hotLines.get(i).getCountry() + ":" + hotLines.get(i).getCode().get(0);
        }

        // The themed wrapper gives the list dialog the AlertDialogCustom style without changing
        // the activity's theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);
        new AlertDialog.Builder(contextThemeWrapper)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final String tel = hotLines.get(which).getCode().get(0);
                        // The substring checks run in order and the first match picks the
                        // analytics event. For example, "0085540012" contains both "855" and
                        // "400", but it is logged as the China event because "400" is tested
                        // first. A number matching none of them logs no event.
                        if (tel.contains("400")) {
                            MobclickAgent.onEvent(getActivity(), "my_phoneChinaEvent");
                        } else if (tel.contains("855")) {
                            MobclickAgent.onEvent(getActivity(), "my_phoneCambodiaEvent");
                        } else if (tel.contains("0084")) {
                            MobclickAgent.onEvent(getActivity(), "my_phoneVietnamEvent");
                        } else if (tel.contains("0066")) {
                            MobclickAgent.onEvent(getActivity(), "my_phoneThailandEvent");
                        } else if (tel.contains("0061")) {
                            MobclickAgent.onEvent(getActivity(), "my_phoneAustraliaEvent");
                        }
                        // The number is dialed straight away only when the permission check
                        // passes; otherwise the user is asked whether to request it.
                        if (PermissionUtils.checkCallPermission(getActivity())) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                            startActivity(intent);
                        } else {
                            AlertDialog permissionDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.default_alert_dialog_title)
                                    .setMessage(R.string.no_permission_call)
                                    .setPositiveButton(R.string.get_permission,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                    // Stored before the request is made, so the number
                                                    // is still available to call() once permission has
                                                    // been granted.
                                                    mTel = tel;
                                                    PermissionUtils.requestCallPermission(getActivity());
                                                }
                                            }).setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create();
                            // Not cancelable, so the dialog closes only through one of its two
                            // buttons.
                            permissionDialog.setCancelable(false);
                            permissionDialog.show();
                        }
                    }
                }).show();
    }

}
