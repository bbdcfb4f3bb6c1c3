package com.renbetro.client.customer.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;

import com.renbetro.client.customer.R;

/**
 * On/off switch: a CheckBox without the tick box, drawn as a coloured block (green on, grey off)
 * that reads "ON" or "OFF".
 */
public class UISwitchButton extends CheckBox {

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable((Drawable) null);
		setBackgroundResource(R.drawable.ui_switch_button_bg);
		setGravity(Gravity.CENTER);
		setText(isChecked() ? "ON" : "OFF");
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		setText(checked ? "ON" : "OFF");
	}
}
