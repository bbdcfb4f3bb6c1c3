/*
 * Shows a form with the old password and the new one typed twice, and on the OK button checks the
 * three fields and hands them to ChgPwdTask as form pairs. onCreateView binds the inputs and the
 * button before any click can arrive, and onClick reads them from those fields.
 */
package com.renbetro.client.customer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.task.ChgPwdTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改密码
 */
public class ChgPwdFragment extends BaseFragment implements View.OnClickListener {
    private EditText mEtOldPwd;//旧密码
    private EditText mEtNewPwd1;//新密码
    private EditText mEtNewPwd2;//确认密码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chg_pwd, container, false);

        // The left title action closes the whole host activity, not just this fragment.
        setCommonTitle(view, new OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                getActivity().finish();
            }
        }, getResources().getString(R.string.chg_pwd), null, null, null);

        mEtOldPwd = (EditText) view.findViewById(R.id.et_oldpwd_fragment_chg_pwd);
        mEtNewPwd1 = (EditText) view.findViewById(R.id.et_newpwd1_fragment_chg_pwd);
        mEtNewPwd2 = (EditText) view.findViewById(R.id.et_newpwd2_fragment_chg_pwd);

        Button mBtnOk = (Button) view.findViewById(R.id.btn_ok_fragment_chg_pwd);
        mBtnOk.setOnClickListener(this);

        return view;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_ok_fragment_chg_pwd:   //修改密码
                //友盟事件统计
                MobclickAgent.onEvent(getActivity(), "my_modifyPasswordEvent");

                // Each value is trimmed first, so a field holding only spaces counts as empty and
                // gets the pwd_not_null toast.
                if (!"".equals(mEtNewPwd1.getText().toString().trim())
                        && !"".equals(mEtNewPwd2.getText().toString().trim())
                        && !"".equals(mEtOldPwd.getText().toString().trim())) {

                    // The two new entries are compared after trimming, so "abc " and "abc" count
                    // as identical.
                    if (!mEtNewPwd1.getText().toString().trim().equals(mEtNewPwd2.getText().toString().trim())) {
                        Toast.makeText(mActivity, R.string.pwd_not_identical, Toast.LENGTH_SHORT).show();
                        // Leaves the switch before any parameter is built, so no task runs on a
                        // mismatch.
                        break;
                    }
                    //修改密码
                    List<NameValuePair> param = new ArrayList<>();
                    // All three values go out trimmed under the keys oldPassword, newPassword and
                    // confirmPassword, and the confirmation is sent as well even though it already
                    // matched here.
                    param.add(new BasicNameValuePair("oldPassword", mEtOldPwd.getText().toString().trim()));
                    param.add(new BasicNameValuePair("newPassword", mEtNewPwd1.getText().toString().trim()));
                    param.add(new BasicNameValuePair("confirmPassword", mEtNewPwd2.getText().toString().trim()));
                    // A new task is created on every valid click, and this list is its only input.
                    ChgPwdTask task = new ChgPwdTask(getActivity());
                    task.execute(param);
                } else {
                    Toast.makeText(mActivity, R.string.pwd_not_null, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
