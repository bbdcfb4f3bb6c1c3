/*
 * Displays a loading dialog whose message comes from a string resource id or a plain string, or is
 * left out. The message is applied in onCreate. Outside taps are ignored, but the dialog is not
 * made non-cancelable, so the back key can still cancel it.
 */
package com.renbetro.client.customer.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.renbetro.client.customer.R;

public class CustomeLoadingDialog extends Dialog {
	private String mInfo = "";

	public CustomeLoadingDialog(Context context, int info) {
		super(context, R.style.CustomeLoadingDialog);
		this.mInfo = context.getResources().getString(info);
	}

	public CustomeLoadingDialog(Context context, String info) {
		super(context, R.style.CustomeLoadingDialog);
		this.mInfo = info;
	}

	public CustomeLoadingDialog(Context context) {
		super(context, R.style.CustomeLoadingDialog);
	}

    public String getmInfo() {
        return mInfo;
    }

    public void setmInfo(String mInfo) {
        this.mInfo = mInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_custome_loading_dialog);
        // An empty message leaves the layout's own text in tv_info_dialog_loading untouched, as
        // happens with the one-argument constructor.
        if (!"".equals(mInfo)) {
			TextView tvInfo = (TextView) findViewById(R.id.tv_info_dialog_loading);
			tvInfo.setText(mInfo);
		}
        setCanceledOnTouchOutside(false);
    }

}
