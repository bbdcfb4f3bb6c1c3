/*
 * Shows a dialog that cannot be cancelled, whose confirm button hands the binding's msg value back
 * to the caller. The callback type below carries both the clicked view and that string. After
 * calling it, the dialog dismisses itself.
 */
package com.renbetro.client.customer.widget;

import android.app.Dialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.databinding.PromptDialogBinding;

public class PromptDialog extends Dialog {
    private OnClickListener mOnClickListener;

    public interface OnClickListener {
        void onClick(View view, String msg);
    }

    public PromptDialog(Context context, OnClickListener onClickListener) {
        super(context, R.style.CustomeLoadingDialog);
        this.mOnClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PromptDialogBinding promptDialogBinding = DataBindingUtil.inflate(getLayoutInflater(),
                R.layout.prompt_dialog, null, false);
        setContentView(promptDialogBinding.getRoot());
        setCancelable(false);
        promptDialogBinding.setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    // getMsg is read at click time, so the caller gets whatever the binding holds
                    // when the user confirms, not when the dialog was built.
                    mOnClickListener.onClick(v, promptDialogBinding.getMsg());
                }
                dismiss();
            }
        });
    }

}
