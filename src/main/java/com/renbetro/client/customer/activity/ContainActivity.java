/*
 * Hosts one of several screens as fragments, chosen by an integer "whichView" intent extra. On
 * creation it registers itself with ActivityManageUtil, sets the container layout and fills its
 * fragment slot with the chosen fragment. On destroy it asks ActivityManageUtil to finish it.
 * Resume and pause are forwarded to Umeng analytics.
 */
package com.renbetro.client.customer.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.fragment.AboutRenbetroFragment;
import com.renbetro.client.customer.fragment.ChgPwdFragment;
import com.renbetro.client.customer.fragment.MessageDetailFragment;
import com.renbetro.client.customer.fragment.OrderListFragment;
import com.renbetro.client.customer.fragment.WaitConfirmOrderFragment;
import com.renbetro.client.customer.util.ActivityManageUtil;

/**
 * fragment容器
 */
public class ContainActivity extends Activity{

    //1：order list
    //3：wait confirm order
    //4：change password
    //6：about us.
    //8: message detail
    private int whichView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManageUtil.getInstance().addActivity(this);         //将该Activity添加到集合

        // Defaults to 0 when the extra is absent, and 0 matches no case in showView, leaving the
        // container empty.
        whichView = getIntent().getIntExtra("whichView", 0);
        // The layout is set before showView because each transaction targets the fragment_contain
        // view inside it.
        setContentView(R.layout.activity_contain);
        showView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //umeng统计activity生命周期
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);    //umeng统计activity生命周期
    }

    /**
     * 将界面显示出来
     */
    private void showView() {
        // Values other than 1, 3, 4, 6 and 8 add no fragment.
        switch (whichView) {
            case 1:
                getFragmentManager().beginTransaction().replace(R.id.fragment_contain, new OrderListFragment()).commit();
                break;
            case 3:
                Bundle argsWaitConfirm = new Bundle();
                Fragment waitConfirmFragment = new WaitConfirmOrderFragment();
                // The wait-confirm fragment receives an empty argument bundle.
                waitConfirmFragment.setArguments(argsWaitConfirm);
                getFragmentManager().beginTransaction().replace(R.id.fragment_contain, waitConfirmFragment).commit();
                break;
            case 4:
                getFragmentManager().beginTransaction().replace(R.id.fragment_contain, new ChgPwdFragment()).commit();
                break;
            case 6:
                getFragmentManager().beginTransaction().replace(R.id.fragment_contain, new AboutRenbetroFragment()).commit();
                break;
            case 8:
                MessageDetailFragment messageDetailFragment = new MessageDetailFragment();
                Bundle bundle = new Bundle();
                // The caller's "json" extra is passed through unchanged as the fragment's "json"
                // argument, even when it is null.
                bundle.putString("json", getIntent().getStringExtra("json"));
                messageDetailFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.fragment_contain, messageDetailFragment).commit();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManageUtil.getInstance().finishActivity(this);
    }
}
