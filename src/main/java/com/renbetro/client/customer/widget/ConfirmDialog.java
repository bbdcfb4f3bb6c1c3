/*
 * Shows a message dialog with one confirm button, built through data binding, that back presses
 * and outside taps cannot close. The message and an optional click listener are given at
 * construction. onCreate binds the message once, and a confirm tap runs the listener before
 * closing the dialog.
 */
package com.renbetro.client.customer.widget;

import android.app.Dialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.databinding.ConfirmDialogBinding;

public class ConfirmDialog extends Dialog {
    /**
     * Read only in onCreate, so setInfo after the dialog is first created does not change the
     * shown text.
     */
    private String mInfo = "";
    private View.OnClickListener mOnClickListener;


    public ConfirmDialog(Context context, String info, View.OnClickListener onClickListener) {
        super(context, R.style.CustomeLoadingDialog);
        this.mInfo = info;
        this.mOnClickListener = onClickListener;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String mInfo) {
        this.mInfo = mInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ConfirmDialogBinding confirmDialogBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.confirm_dialog, null, false);
        setContentView(confirmDialogBinding.getRoot());
        confirmDialogBinding.setMsg(mInfo);
        // Back presses and outside taps are ignored, so the user can leave only through the
        // confirm button.
        setCancelable(false);

        confirmDialogBinding.setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
                dismiss();
            }
        });
    }

}
