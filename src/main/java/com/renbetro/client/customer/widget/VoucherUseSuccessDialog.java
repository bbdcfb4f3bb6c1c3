/*
 * Shows a centred confirmation dialog with two caller-supplied strings and an OK button. The
 * constructor stores the strings and callback and sizes the window, and onCreate later binds the
 * strings to the layout's text views. Pressing OK runs the callback, then closes the dialog.
 */
package com.renbetro.client.customer.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetro.client.customer.R;

public class VoucherUseSuccessDialog extends Dialog {

    private String projectName;
    private String taocan;
    private TextView mTvProjectName;
    private TextView mTvTaocan;
    private Button mBtnOk;
    private OkClickListener callback;

    /**
     * The context must be an Activity, because the constructor casts it to read the screen width.
     * The callback must not be null, since the OK handler calls it without a check.
     */
    public VoucherUseSuccessDialog(Context context, String projectName, String taocan, OkClickListener callback) {
        super(context, R.style.VoucherUseSuccessDialog);
        setContentView(R.layout.dialog_voucher_use_success);
        this.projectName = projectName;
        this.taocan = taocan;
        this.callback = callback;
        Window window = getWindow();
        WindowManager.LayoutParams lm = window.getAttributes();
        int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        // The width is truncated to 90% of the display width; for example, a 1080-pixel display
        // gives 972.
        lm.width = (int) (width * 0.9);
        lm.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lm.alpha = 1.0f;
        lm.gravity = Gravity.CENTER;
        window.setAttributes(lm);
        window.setWindowAnimations(R.style.dialog_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTvProjectName = (TextView) findViewById(R.id.tv_project_name);
        mTvTaocan = (TextView) findViewById(R.id.tv_taocan);
        mTvProjectName.setText(projectName);
        mTvTaocan.setText(taocan);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it still sees the dialog as showing.
                callback.onClick();
                dismiss();
            }
        });
    }

    public interface OkClickListener {
        void onClick();
    }
}
