/*
 * Image view that shows one of three check states by swapping its background drawable; the state
 * comes from a styled attribute at creation and can be changed later with setCheckBoxType.
 */
package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnomex.dinox.R;

/**
 * 实现3种选中状态的CheckBox控件 <br/>
 */
public class CheckBoxImageView  extends ImageView {

	//不带选中状态
	public static final int NO = 2;
	//全选
	public static final int ALL = 0;
	//部分选中
	public static final int SOME = 1;
	
	private int mStatus = NO;
	
	public CheckBoxImageView(Context context) {
		this(context, null);
	}

	public CheckBoxImageView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.customCheckBoxStyle);
	}

	public CheckBoxImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		
		// Index 0 of CustomCheckBox is read as the initial state, defaulting to NO when the
		// attribute is absent.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomCheckBox, defStyle, 0);
		setBackGroundType(a.getInt(0, NO));
		a.recycle();
	}

	/**
	 * Any value other than ALL or SOME, such as 5, falls back to NO with the plain checkbox
	 * drawable, so getCheckBoxType only ever returns one of the three constants.
	 */
	private void setBackGroundType(int status){
		switch (status) {
		case ALL:
			this.mStatus = ALL;
			this.setBackgroundResource(R.drawable.list_checkbox_btn_sel);
			break;
		case SOME:
			this.mStatus = SOME;
			this.setBackgroundResource(R.drawable.list_rabiobox_btn_sel);
			break;
		case NO:
			this.mStatus = NO;
			this.setBackgroundResource(R.drawable.list_checkbox_btn);
			break;
		default:
			this.mStatus = NO;
			this.setBackgroundResource(R.drawable.list_checkbox_btn);
			break;
		}
	}
	
	public int getCheckBoxType()
	{
		return this.mStatus;
	}
	
	public void setCheckBoxType(int buttonType)
	{
		this.setBackGroundType(buttonType);
	}
}
