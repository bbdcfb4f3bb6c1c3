/*
 * Decides the first screen at launch. With a logged-in state and a saved account, it starts an
 * AutoLoginTask from the stored credentials. Otherwise it opens LoginActivity, passes on any push
 * payload, and closes itself.
 */
package com.renbetro.client.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.task.AutoLoginTask;
import com.renbetro.client.customer.util.Constants;
import com.renbetro.client.customer.util.LoginUtil;

/**
 * 启动页：30天内登陆过且保存了账号时自动登陆（AutoLoginTask），否则进入LoginActivity
 */
public class WelcomeActivity extends BaseActivity {

    @SuppressWarnings("unchecked")
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_welcome);
        SharedPreferences userInfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Both values default to empty. An empty account sends the user to login even when isLogin
        // is true, while an empty password is still passed on.
        String account = userInfo.getString("account", "");
        String password = userInfo.getString("password", "");
        if (LoginUtil.getInstance(getApplicationContext()).isLogin() && !TextUtils.isEmpty(account)) {
            new AutoLoginTask(this).execute(LoginActivity.getLoginParams(account, password));
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            if (getIntent().getStringExtra(Constants.EXTRA_BUNDLE) != null) {
                intent.putExtra(Constants.EXTRA_BUNDLE, getIntent().getStringExtra(Constants.EXTRA_BUNDLE));
            }
            startActivity(intent);
            // Finishing here keeps this splash out of the back stack behind the login screen.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
