package com.renbetro.client.customer.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.task.AutoLoginTask;
import com.renbetro.client.customer.util.JsonUtil;
import com.renbetro.client.customer.util.ToastUtil;
import com.renbetro.client.customer.widget.CustomeLoadingDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面：账号和密码提交到 dologin。成功后保存用户信息，其余步骤（cookie、打印权限、推送标签、
 * 进入MainActivity）交给AutoLoginTask完成；失败时提示服务器返回的info
 */
public class LoginActivity extends BaseActivity {

    private EditText mEtAccount, mEtPassword;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        mDialog = new CustomeLoadingDialog(mContext, R.string.is_logining);
        setCommonTitle(null, getResources().getString(R.string.login_title), null, null, null);
        mEtAccount = (EditText) findViewById(R.id.et_account_login);
        mEtPassword = (EditText) findViewById(R.id.et_password_login);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    /**
     * 登陆表单，LoginActivity和WelcomeActivity（自动登陆）共用
     */
    public static List<NameValuePair> getLoginParams(String account, String password) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", account));
        params.add(new BasicNameValuePair("password", password));
        return params;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            String account = mEtAccount.getText().toString().trim();
            String password = mEtPassword.getText().toString();
            if (TextUtils.isEmpty(account)) {
                ToastUtil.showShortToast(mContext, R.string.login_account_not_null);
            } else if (TextUtils.isEmpty(password)) {
                ToastUtil.showShortToast(mContext, R.string.pwd_not_null);
            } else {
                login(account, password);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void login(final String account, final String password) {
        mDialog.show();
        mDialog.setCancelable(false);
        new AutoLoginTask(this) {
            @Override
            protected void onPostExecute(String result) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                try {
                    if (result != null && JsonUtil.isLegalJson(result)) {
                        JSONObject jObj = new JSONObject(result);
                        if (jObj.getInt("status") == 200) {
                            saveUser(jObj.getJSONObject("data"), account, password);
                            // cookie、date1、is_can_print、推送标签、uid，然后进入MainActivity
                            super.onPostExecute(result);
                        } else {
                            ToastUtil.showLongToast(LoginActivity.this, URLDecoder.decode(jObj.getString("info"), "UTF8"));
                        }
                    } else {
                        ToastUtil.showShortToast(LoginActivity.this, R.string.get_data_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShortToast(LoginActivity.this, R.string.get_data_error);
                }
            }
        }.execute(getLoginParams(account, password));
    }

    /**
     * 保存其它界面读取的用户信息，以及下次自动登陆用的账号和密码
     */
    private void saveUser(JSONObject data, String account, String password) throws JSONException {
        getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("username", data.getString("username"))
                .putString("account", account)
                .putString("password", password)
                .apply();
        getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("customer_id", data.getString("customer_id"))
                .putString("is_can_payment", data.getString("is_can_payment"))
                .apply();
    }
}
