package com.renbetro.client.customer.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.fragment.AboutMineFragment;
import com.renbetro.client.customer.fragment.BaseFragment;
import com.renbetro.client.customer.fragment.HomePageFragment;
import com.renbetro.client.customer.fragment.MessageCenterFragment;
import com.renbetro.client.customer.util.Constants;
import com.renbetro.client.customer.util.PermissionUtils;

/**
 * 主界面：首页、消息中心、我的 三个tab
 */
public class MainActivity extends BaseActivity {

    /** HomePageFragment扫码的请求码 */
    private static final int REQUEST_SCAN = 323;
    private static final String[] TAGS = {"home", "message", "mine"};

    private BaseFragment[] mFragments = new BaseFragment[3];
    private TextView[] mTabs = new TextView[3];
    private int mCurrent;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        mTabs[0] = (TextView) findViewById(R.id.tv_tab_home);
        mTabs[1] = (TextView) findViewById(R.id.tv_tab_message);
        mTabs[2] = (TextView) findViewById(R.id.tv_tab_mine);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            mTabs[i].setOnClickListener(this);
            mFragments[i] = (BaseFragment) fm.findFragmentByTag(TAGS[i]);
            if (mFragments[i] == null) {
                mFragments[i] = i == 0 ? new HomePageFragment() : i == 1 ? new MessageCenterFragment() : new AboutMineFragment();
                ft.add(R.id.fl_main_content, mFragments[i], TAGS[i]);
            }
        }
        ft.commit();
        showTab(savedInstanceState == null ? 0 : savedInstanceState.getInt("tab"));

        // 从推送消息进入：打开消息详情
        String json = getIntent().getStringExtra(Constants.EXTRA_BUNDLE);
        if (savedInstanceState == null && json != null) {
            Intent intent = new Intent(this, ContainActivity.class);
            intent.putExtra("whichView", 8);
            intent.putExtra("json", json);
            startActivity(intent);
        }
    }

    private void showTab(int index) {
        mCurrent = index;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == index) {
                ft.show(mFragments[i]);
            } else {
                ft.hide(mFragments[i]);
            }
            mTabs[i].setTextColor(getResources().getColor(i == index ? R.color.main_tab_select : R.color.main_tab_normal));
        }
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabs.length; i++) {
            if (v == mTabs[i]) {
                showTab(i);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", mCurrent);
    }

    /**
     * 扫码结果 "券码_密码" 交给HomePageFragment
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            String scanResult = data.getStringExtra("result");
            if (scanResult != null) {
                String[] results = scanResult.split("_");
                if (results.length >= 2) {
                    ((HomePageFragment) mFragments[0]).qrResult(results[0], results[1]);
                } else {
                    Toast.makeText(mContext, R.string.voucher_code_not_legal, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 拨打电话权限申请结果交给AboutMineFragment
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtils.MY_PERMISSION_REQUEST_CALL
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ((AboutMineFragment) mFragments[2]).call();
        }
    }

    /**
     * 按键先交给当前显示的fragment处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mFragments[mCurrent].onKeyDown()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
