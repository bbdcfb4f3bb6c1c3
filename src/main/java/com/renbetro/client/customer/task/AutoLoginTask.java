/*
 * Tries a login with the given parameters when the app starts. On a status 200 JSON reply it opens
 * MainActivity; otherwise it opens LoginActivity, and in these paths it finishes the calling
 * Activity. On success it saves the client's cookies to two preference files, stores the print
 * flag and the uid, and moves the push tag from the previous uid to the new one. The success,
 * rejection, unparseable-reply and JSON-error paths each report the elapsed time to
 * MobclickAgentUtil. The Context must be an Activity because it is cast to one.
 */
package com.renbetro.client.customer.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.renbetro.client.customer.activity.LoginActivity;
import com.renbetro.client.customer.activity.MainActivity;
import com.renbetro.client.customer.application.RenbetroApplication;
import com.renbetro.client.customer.util.Constants;
import com.renbetro.client.customer.util.HttpUtil;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进入app后首先进行自动登陆，自动登陆不成功就自动跳入login activity .登陆成功后进入mainActivity
 */
public class AutoLoginTask extends AsyncTask<List<NameValuePair>, Void, String> {

    private Context mContext;
    /**
     * Set only on status 200, so ismIsSuccess is meaningful only after onPostExecute has run.
     */
    private boolean mIsSuccess = false;
    private DefaultHttpClient mClient;
    private long startTime;

    public AutoLoginTask(Context context) {
        mContext = context;
        mClient = RenbetroApplication.mClient;
    }

    public boolean ismIsSuccess() {
        return mIsSuccess;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(List<NameValuePair>... params) {
        mClient = RenbetroApplication.mClient;
        // Taken on the worker thread, so the duration measured in onPostExecute covers the request
        // plus the hand-back to the main thread.
        startTime = System.currentTimeMillis();
        return HttpUtil.getInstance(mContext).sendRequestByPost(mClient, "http://api.shop.example/mobile_welcome/dologin", params[0]);
    }

    @Override
    protected void onPostExecute(String result) {

        final long timeDuration = System.currentTimeMillis() - startTime;

        try {
            // A null or non-JSON body skips all cookie and preference work and goes straight to
            // LoginActivity.
            if (result != null && JsonUtil.isLegalJson(result)) {

                LogUtil.i(this, "登陆结果： " + result);
                JSONObject jObj = new JSONObject(result);


                SharedPreferences cookiePreferences = mContext.getSharedPreferences("cookie", Activity.MODE_PRIVATE);
                SharedPreferences userInfo = mContext.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
                SharedPreferences preferences = mContext.getSharedPreferences("bluetooth", Activity.MODE_PRIVATE);
                // The previously stored uid, or empty when none was stored.
                final String uuid = userInfo.getString("uid","");


                // getInt throws JSONException when status is missing, which sends control to the
                // catch block.
                if (jObj.getInt("status") == 200) {


                    mIsSuccess = true;

                    String oUid = jObj.getJSONObject("data").getString("uid");
                    // For example, stored uid 12 and server uid 34 remove tag 12 before tag 34 is
                    // set below. With no stored uid, nothing is removed.
                    if(!TextUtils.isEmpty(uuid)&&!oUid.equals(uuid)){
                        //删除 百度推送标签
                        PushManager.delTags(mContext, new ArrayList<String>() {{
                            add(uuid);
                        }});

                    }


                    // Cookie
                    SharedPreferences.Editor localEditor = cookiePreferences.edit();
                    SharedPreferences.Editor userInfoEditor = userInfo.edit();

                    // Each cookie is saved twice: as a "name=value;domain=..." string keyed by
                    // name in cookie, and as the bare value in userinfo.
                    for (Cookie c : mClient.getCookieStore().getCookies()) {
                        localEditor.putString(c.getName(), c.getName() + "="
                                + c.getValue() + ";domain=" + c.getDomain());
                        userInfoEditor.putString(c.getName(), c.getValue());
                    }
                    // Records in milliseconds when the cookies were saved.
                    localEditor.putString("date1", System.currentTimeMillis() + "");
                    localEditor.apply();
                    userInfoEditor.apply();

                    String is_print = jObj.getJSONObject("data").getString("is_can_print");

                    SharedPreferences.Editor editor = preferences.edit();
                    // Any value except "0", including empty, enables printing. A missing
                    // is_can_print key throws after the cookies are already saved.
                    editor.putBoolean("is_can_print", !"0".equals(is_print));
                    editor.apply();

                    List<String> tags = new ArrayList<String>();
                    tags.add(oUid);
                    PushManager.setTags(mContext, tags);

                    //保存用户id
                    userInfoEditor = userInfo.edit();
                    // Overwrites the stored uid, so the next auto-login compares against this
                    // user.
                    userInfoEditor.putString("uid", oUid).apply();
                    LogUtil.i(this, "b uid: " + RenbetroApplication.bUserId);
                    LogUtil.i(this, "b channelid: " + RenbetroApplication.channelId);

                    Intent intent = new Intent(mContext, MainActivity.class);
                    // Forwards the launch intent's EXTRA_BUNDLE string, when present, to the next
                    // activity.
                    if (((Activity) mContext).getIntent().getStringExtra(Constants.EXTRA_BUNDLE) != null) {
                        intent.putExtra(Constants.EXTRA_BUNDLE, ((Activity) mContext).getIntent().getStringExtra(Constants.EXTRA_BUNDLE));
                    }

                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();

                } else {
                    // A rejected login clears the shared cookie store before returning to the
                    // login screen.
                    RenbetroApplication.mClient.getCookieStore().clear();

                    Intent intent = new Intent(mContext, LoginActivity.class);
                    if (((Activity) mContext).getIntent().getStringExtra(Constants.EXTRA_BUNDLE) != null) {
                        intent.putExtra(Constants.EXTRA_BUNDLE, ((Activity) mContext).getIntent().getStringExtra(Constants.EXTRA_BUNDLE));
                    }
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                }

                MobclickAgentUtil.analysisInterface(mContext, "url_loginEvent", timeDuration, null,null,null);

            } else {

                // The raw result, possibly null, is reported. EXTRA_BUNDLE is not forwarded on
                // this path.
                MobclickAgentUtil.analysisInterface(mContext, "url_loginEvent", timeDuration, null,result,null);
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);

                ((Activity) mContext).finish();
            }

        } catch (JSONException e) {

            // Reports the exception text with the body. Only JSONException is caught here.
            MobclickAgentUtil.analysisInterface(mContext, "url_loginEvent", timeDuration, null, result, e.toString());
            e.printStackTrace();
            mContext.startActivity(new Intent(mContext, LoginActivity.class));
            ((Activity) mContext).finish();
            super.onPostExecute(result);
        }
    }
}
