/*
 * Shows whether a password is stored and lets the user start creating, clearing or changing it.
 * onCreate binds views, reads the stored password into mIsSetPassword, draws the switch and the
 * modify row from that flag, then attaches listeners. onRestart repeats the read and redraw so the
 * screen matches whatever PasswordEditActivity saved. Each tap launches PasswordEditActivity with
 * a "password_mode" extra, and all saving happens there.
 */
package com.ixnomex.dinox.ui.control.config;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.base.constant.LocalConfigConstant;
import com.ixnomex.dinox.ui.control.main.BaseActivity;

public class PasswordConfigActivity extends BaseActivity {
	private final String TAG = "PasswordConfigActivity";
	
	private ImageView mPasswordSwitchImageView;
	private LinearLayout mPasswordModifyLayout;
	private TextView mPasswordModifyTextView;
	private ImageView mPasswordModifyImageView;
	/**
	 * True when the stored password is non-empty; the switch handler reads it to choose between
	 * CREATE and CLEAR.
	 */
	private boolean mIsSetPassword = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.password_config_layout);
		
		findViews();

		// Must run before updateComponentsContent, which draws only from mIsSetPassword.
		loadSysConfiguration();
		
		updateComponentsContent();
		
		setListener();
	}
	
	/**
	 * Reload system configuration after return the activity of this one.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		loadSysConfiguration();
		// This also puts back the switch image flipped by the click handler when the edit screen
		// was closed without saving.
		updateComponentsContent();
	}
	
	private void findViews() {
		mLeftBtn.setBackgroundResource(R.drawable.back_selector);
		// INVISIBLE rather than GONE, so the hidden right button still takes up its space in the
		// title bar.
		mRightBtn.setVisibility(View.INVISIBLE);
		mTitleTv.setText(R.string.kPasswordProtection);
		
		mPasswordSwitchImageView = (ImageView)this.findViewById(R.id.password_switch_imageview);
		mPasswordModifyLayout = (LinearLayout)this.findViewById(R.id.password_modify_layout);
		mPasswordModifyTextView = (TextView)this.findViewById(R.id.password_modify_textview);
		mPasswordModifyImageView = (ImageView)this.findViewById(R.id.password_modify_imageview);
	}
	
	private void setListener() {	
		mLeftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PasswordConfigActivity.this.finish();
			}
			
		});
		mPasswordSwitchImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				
				i.setClass(PasswordConfigActivity.this, PasswordEditActivity.class);
				
				// The image flips before anything is confirmed; the real state is redrawn from
				// storage in onRestart.
				if (mIsSetPassword == false) {
					mPasswordSwitchImageView.setImageResource(R.drawable.switch_on_btn);  //Display on UI.
					i.putExtra("password_mode", LocalConfigConstant.PASSWORD_MODE.CREATE); //Update create password. 
				} else {
					mPasswordSwitchImageView.setImageResource(R.drawable.switch_off_btn); //Display off UI.
					i.putExtra("password_mode", LocalConfigConstant.PASSWORD_MODE.CLEAR); //Update clear password.
				}				
				
				startActivity(i);
			}
			
		});		
		mPasswordModifyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				
				i.setClass(PasswordConfigActivity.this, PasswordEditActivity.class);
				i.putExtra("password_mode", LocalConfigConstant.PASSWORD_MODE.MODIFY); //Update modify password.
				
				startActivity(i);
			}
			
		});
	}
	
	private void loadSysConfiguration() {
		String password = ConfigurePreference.getInstance().getConfigPassword();
		
		// Zero length counts as unset; PasswordEditActivity's clear mode stores an empty string,
		// so clearing lands here as false.
		if (password.length() == 0) {
			mIsSetPassword = false;
		} else {
			mIsSetPassword = true;
		}
	}
	
	private void updateComponentsContent() {
		if (mIsSetPassword){
			mPasswordSwitchImageView.setImageResource(R.drawable.switch_on_btn);
			
			mPasswordModifyLayout.setEnabled(true);
			mPasswordModifyTextView.setTextColor(getResources().getColor(R.color.splite_text_color));
			mPasswordModifyImageView.setImageResource(R.drawable.list_put_away);
			
		} else {
			mPasswordSwitchImageView.setImageResource(R.drawable.switch_off_btn);
			
			// A disabled layout does not pass taps to its click listener, so MODIFY can only start
			// while a password exists; the gray text and the _dis arrow just show that state.
			mPasswordModifyLayout.setEnabled(false);
			mPasswordModifyTextView.setTextColor(Color.LTGRAY);
			mPasswordModifyImageView.setImageResource(R.drawable.list_put_away_dis);			
		}
	}
}
