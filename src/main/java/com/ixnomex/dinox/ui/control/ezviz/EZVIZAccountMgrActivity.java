/*
 * Shows the signed-in account's details and lets the user toggle auto-login, open the password
 * change screen or log out. onCreate must call findViews before initData and setListener, because
 * both use the views it looks up. Logout asks for confirmation and runs the account logout on a
 * worker thread. Back on the main thread through mHandler, it returns EZVIZ_RESULT_OK to the
 * caller, turns auto-login off, clears the stored second account value and closes.
 */
package com.ixnomex.dinox.ui.control.ezviz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.base.constant.EZVIZConstant;
import com.ixnomex.dinox.business.ezviz.CUserInfo;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.ui.control.main.BaseActivity;
import com.ixnomex.dinox.ui.control.util.WidgetHelper;

public class EZVIZAccountMgrActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Created in onCreate on the main thread, so runnables posted to it from the logout thread run
	 * on the UI thread, where dialogs and views may be touched.
	 */
	private Handler mHandler;

	private TextView mTVAccount;
	private TextView mTVPhone;
	private TextView mTVPhoneOrEmail;
	private RelativeLayout mRLChangePWD;
	private ImageView mIVAutoLogin;
	private LinearLayout mLLLogout;
	/**
	 * Mirrors the saved auto-login preference so each tap can flip it without reading the
	 * preference again.
	 */
	private boolean mAutoLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ezviz_account_manager);

		mHandler = new Handler();

		findViews();
		initData();
		setListener();
	}

	private void initData() {
		CUserInfo info = EZVIZAccountBusiness.getInstance().getUserInfo();
		mTVAccount.setText(info.getUserName());
		// The language flag decides which contact field is shown: true shows the phone label and
		// number, false the email label and address.
		if (ConfigurePreference.getInstance().getLastLanguageState()) {
			mTVPhoneOrEmail.setText(R.string.kPhoneNum);
			mTVPhone.setText(info.getPhone());
		} else {
			mTVPhoneOrEmail.setText(R.string.kEmail);
			mTVPhone.setText(info.getEmail());
		}

		if (ConfigurePreference.getInstance().getAutoLoginState()) {
			mAutoLogin = true;
			mIVAutoLogin.setBackgroundResource(R.drawable.switch_on_btn);
		} else {
			mAutoLogin = false;
			mIVAutoLogin.setBackgroundResource(R.drawable.switch_off_btn);
		}
	}

	private void setListener() {
		mRLChangePWD.setOnClickListener(this);
		mLLLogout.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		mIVAutoLogin.setOnClickListener(this);
	}

	private void findViews() {
		// mLeftBtn, mRightBtn and mTitleTv belong to the base activity's title bar; here the left
		// one becomes a back button and the right one is hidden.
		mLeftBtn.setBackgroundResource(R.drawable.back_selector);
		mRightBtn.setVisibility(View.GONE);
		mTitleTv.setText(R.string.kAccountManage);

		mTVAccount = (TextView) findViewById(R.id.tv_ezviz_login_account);
		mTVPhone = (TextView) findViewById(R.id.tv_ezviz_accmgr_phonenumber);
		mTVPhoneOrEmail = (TextView) findViewById(R.id.tv_ezviz_accmgr_phone);
		mRLChangePWD = (RelativeLayout) findViewById(R.id.rl_ezviz_accmgr_change_click);
		mIVAutoLogin = (ImageView) findViewById(R.id.iv_ezviz_accmgr_autologin);
		mLLLogout = (LinearLayout) findViewById(R.id.ll_ezviz_accmgr_logout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_ezviz_accmgr_change_click:
			IntentFromAToB(this, EZVIZChangePWDActivity.class);
			break;
		case R.id.ll_ezviz_accmgr_logout:
			new AlertDialog.Builder(this)
					.setTitle(R.string.kPrompt)
					.setMessage(R.string.kConfirmLogout)
					.setPositiveButton(R.string.kConfirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									final AlertDialog waitDialog = WidgetHelper
											.showWaitDialog(
													EZVIZAccountMgrActivity.this,
													false, false);

									// The logout call runs off the main thread, and the wait
									// dialog stays up until the posted runnable dismisses it.
									new Thread(new Runnable() {

										@Override
										public void run() {
											EZVIZAccountBusiness.getInstance()
													.logout(true);

											mHandler.post(new Runnable() {

												@Override
												public void run() {
													waitDialog.dismiss();
													EZVIZAccountMgrActivity.this
															.setResult(EZVIZConstant.EZVIZ_RESULT_OK);

													ConfigurePreference
															.getInstance()
															.saveAutoLoginState(
																	false);
													// Keeps the stored login user name but replaces the
													// second saved account value with an empty string.
													ConfigurePreference
															.getInstance()
															.saveAccountInfo(
																	ConfigurePreference
																			.getInstance()
																			.getLoginUsername(),
																	"");

													EZVIZAccountMgrActivity.this
															.finish();
												}

											});
										}

									}).start();
								}

							}).setNegativeButton(R.string.kCancel, null)
					.show();
			break;
		case R.id.base_left_button:
			finish();
			break;
		case R.id.iv_ezviz_accmgr_autologin:
			// Flips the in-memory flag, persists it and swaps the switch image, so all three stay
			// in step.
			if (mAutoLogin) {
				mAutoLogin = false;
				ConfigurePreference.getInstance().saveAutoLoginState(mAutoLogin);
				mIVAutoLogin.setBackgroundResource(R.drawable.switch_off_btn);
			} else {
				mAutoLogin = true;
				ConfigurePreference.getInstance().saveAutoLoginState(mAutoLogin);
				mIVAutoLogin.setBackgroundResource(R.drawable.switch_on_btn);
			}
		default:
			break;
		}
	}

	/**
	 * Starts the given activity; any exception from startActivity is printed and swallowed,
	 * leaving this screen open.
	 */
	private void IntentFromAToB(Context ctx, Class<?> cls) {
		try {
			Intent intent = new Intent();
			intent.setClass(ctx, cls);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
