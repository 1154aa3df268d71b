/*
 * Small count badge: a bold, single-line text centered in a rounded background whose colors
 * setStyle chooses.
 */
package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NumberIndicatorsView extends RelativeLayout {

	private TextView mNumberTextView;

	public NumberIndicatorsView(Context context) {
		this(context, null);
	}

	public NumberIndicatorsView(Context context, AttributeSet attrs) {
		super(context,  attrs);

		// Sizes here are raw pixels; the text size of 10 is in scaled pixels, the TextView default
		// unit.
		this.setMinimumWidth(48);

        mNumberTextView = new TextView(context);
        mNumberTextView.setSingleLine(true);
        mNumberTextView.setPadding(8, 0, 8, 0);
        mNumberTextView.setText("");
        mNumberTextView.setTextSize(10.0f);
        mNumberTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(mNumberTextView, layoutParams);
	}

	/**
	 * Counts 1 to 99 show as digits and 100 or more as "99+"; zero or a negative count leaves the
	 * previous text as it was.
	 */
	public void setNum(int i) {
		if (0 < i && i < 100)
			mNumberTextView.setText(String.valueOf(i));
		else if (i >= 100)
			mNumberTextView.setText("99+");
	}

	public void setStyle(int style) {
		int bg = 0;
		// Style 0 gives red text on white; any other value gives white text on red.
		if (style == 0) {
			mNumberTextView.setTextColor(Color.parseColor("#ca2c32"));
			bg = 0xffffffff;

		} else {
			mNumberTextView.setTextColor(0xffffffff);
			bg = Color.parseColor("#ca2c32");
		}

		GradientDrawable gd = new GradientDrawable();
		gd.setColor(bg);
		gd.setCornerRadius(24);
		this.setBackgroundDrawable(gd);
	}
}
