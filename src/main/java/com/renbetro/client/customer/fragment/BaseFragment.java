/*
 * Abstract base for the app's fragments. In onCreate it caches the hosting activity and a loading
 * dialog, and in onDestroy it drops the dialog reference. Between onResume and onPause it reports
 * the page to analytics under the class's simple name. It also builds the shared title bar, and it
 * implements OnClickListener with an empty body so subclasses can override onClick and still call
 * super.
 */
package com.renbetro.client.customer.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.widget.CustomeLoadingDialog;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Activity mActivity;
    private ImageView iv_back;


    protected CustomeLoadingDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once in onCreate, when the fragment is already attached; it is not updated if
        // the fragment is later attached to another activity.
        mActivity = getActivity();
        mDialog = new CustomeLoadingDialog(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        /*友盟统计*/
        MobclickAgent.onPageStart(getTagName());
    }

    @Override
    public void onPause() {
        super.onPause();
        /*友盟统计*/
        MobclickAgent.onPageEnd(getTagName());
    }

    /**
     * The default returns false.
     */
    public boolean onKeyDown() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After onDestroy, mDialog is null, so subclasses must not use it in any callback that can
        // run later, such as a late network reply.
        mDialog = null;
    }

    /**
     * The view must contain every title-bar id used below. The left area is made visible and wired
     * only when a listener is given; otherwise it keeps its layout default. An empty title becomes
     * "", a null drawable hides the right image, right text is shown only when non-empty, and the
     * right click area appears only with a listener.
     */
    public void setCommonTitle(View view, final OnLeftClickListener onLeftClickListener,
                               String titleContent, Drawable rightDrawable, String rightText,
                               final OnRightClickListener rightClickListener) {
        RelativeLayout rl_title_left = (RelativeLayout) view.findViewById(R.id.rl_title_left);
        // Kept so getLeftImage can return it; until this method has run, getLeftImage returns
        // null.
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        TextView title_tv_center = (TextView) view.findViewById(R.id.title_tv_center);
        TextView title_tv_right = (TextView) view.findViewById(R.id.title_tv_right);
        ImageView title_iv_right = (ImageView) view.findViewById(R.id.title_iv_right);
        if (onLeftClickListener != null) {
            rl_title_left.setVisibility(View.VISIBLE);
            rl_title_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onLeftClickListener.onLeftClick();

                }
            });

        }
        // 设置标题
        if (!TextUtils.isEmpty(titleContent)) {
            title_tv_center.setText(titleContent);
        } else {
            title_tv_center.setText("");
        }
        // 设置右侧图片
        if (rightDrawable == null) {
            title_iv_right.setVisibility(View.GONE);
        } else {
            title_iv_right.setImageDrawable(rightDrawable);
        }

        //右侧文本
        if (!TextUtils.isEmpty(rightText)) {
            title_tv_right.setText(rightText);
            title_tv_right.setVisibility(View.VISIBLE);
        } else {
            title_tv_right.setText("");
            title_tv_right.setVisibility(View.GONE);
        }


        if (rightClickListener != null) {
            LinearLayout ll_rightClick = (LinearLayout) view.findViewById(R.id.ll_rightClick);
            ll_rightClick.setVisibility(View.VISIBLE);
            ll_rightClick.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    rightClickListener.onRightClick();

                }
            });

        }

    }


    public interface OnLeftClickListener {
        void onLeftClick();
    }


    public interface OnRightClickListener {
        void onRightClick();
    }


    public ImageView getLeftImage() {
        return iv_back;
    }


    /**
     * Returns the runtime class's simple name, so a subclass such as AboutMineFragment is reported
     * as "AboutMineFragment" without overriding this method.
     */
    public String getTagName() {
        return this.getClass().getSimpleName();
    }
}
