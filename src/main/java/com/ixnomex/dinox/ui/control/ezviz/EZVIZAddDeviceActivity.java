/*
 * Lets the user look up an EZVIZ device by its nine-digit serial number and add it to the account
 * with a verification code. A query first checks the locally known devices: a match is shown with
 * isEnabled false, otherwise a worker thread asks the server and a named result sets isEnabled
 * true. The add button opens a reusable code dialog only when isEnabled is true. requestAddDevice
 * then submits the serial and code on another worker thread, closing the screen on success or
 * showing a notice whose confirm reopens the code dialog.
 */
package com.ixnomex.dinox.ui.control.ezviz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountDeviceBusiness;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.manager.ezvizDevice.EZVIZDeviceManager;
import com.ixnomex.dinox.ui.component.ClearEditText;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.control.main.BaseActivity;
import com.ixnomex.dinox.ui.control.util.Utils;
import com.ixnomex.dinox.ui.control.util.WidgetHelper;
import com.hikvision.shipin7sdk.bean.resp.SearchDevice;

import java.util.ArrayList;

public class EZVIZAddDeviceActivity extends BaseActivity implements
		View.OnClickListener {

	private ClearEditText mDeviceSerialNoEt;
	private Button mQueryDeviceBtn; // 查询
	private Button mAddDeviceBtn; // 添加

	private LinearLayout mDeviceQueryResultLayout;
	private TextView mDeviceNameTv;
	private ImageView mDeviceImg;

	private InputMethodManager mInputMethodManager;

	private String mDeviceSerialNo;
	private String mVerifyCode;
	private EditText mVerifyCodeEt;

	private AlertDialog mNoticeDialog;
	private AlertDialog mInputDialog;

	/**
	 * Built when the activity instance is created on the main thread, so posts from worker threads
	 * run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Last server search result; written by the query thread and read on the UI thread by the
	 * posted runnable and by addEZVIZDeviceBySerial.
	 */
	private SearchDevice mSearchDevice;
	
	/**
	 * Set true only after a server search returns a device with a non-empty display name, and set
	 * false on a local match. While false, the add button shows the already-added message instead.
	 */
	boolean isEnabled=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ezviz_add_device_activity);
		initViews();
		initListener();
		initData();
	}

	private void initViews() {
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mLeftBtn.setBackgroundResource(R.drawable.back_selector);
		mRightBtn.setVisibility(View.GONE);
		mTitleTv.setText(R.string.kAddDevice);
		mDeviceSerialNoEt = (ClearEditText) findViewById(R.id.ce_ezviz_device_serial);
		mDeviceQueryResultLayout = (LinearLayout) findViewById(R.id.device_query_result_layout);
		mDeviceNameTv = (TextView) findViewById(R.id.ez_device_name);
		mDeviceImg = (ImageView) findViewById(R.id.ez_device_icon);
		mAddDeviceBtn = (Button) findViewById(R.id.add_ez_device);
		mQueryDeviceBtn = (Button) findViewById(R.id.ezviz_device_query_btn);
	}

	private void initListener() {
		mLeftBtn.setOnClickListener(this);
		mQueryDeviceBtn.setOnClickListener(this);
		mAddDeviceBtn.setOnClickListener(this);

		mDeviceSerialNoEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The query button is enabled only while the trimmed serial is non-empty.
				mQueryDeviceBtn.setEnabled(getBtnStatus());

				String srcStr = mDeviceSerialNoEt.getText().toString();
				// The field is rewritten only when the filter changed the text, and the caret is
				// then moved to the end.
				String str = Utils.passwordFilter(srcStr);
				if (!srcStr.equals(str)) {
					mDeviceSerialNoEt.setText(str);
				}
				mDeviceSerialNoEt.setSelection(mDeviceSerialNoEt.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initData() {
		// A serial passed in the "EZVIZ" extra is filled in and queried at once.
		mDeviceSerialNo = getIntent().getStringExtra("EZVIZ");
		if (mDeviceSerialNo != null && mDeviceSerialNo.length() > 0) {
			mDeviceSerialNoEt.setText(mDeviceSerialNo);
			queryEZVIZDeviceBySerial();
		}

		mQueryDeviceBtn.setEnabled(getBtnStatus());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ezviz_device_query_btn:
			queryEZVIZDeviceBySerial();
			break;
		case R.id.add_ez_device:
			// isEnabled being true implies mSearchDevice is non-null, which addEZVIZDeviceBySerial
			// relies on.
			if (isEnabled) {
				addEZVIZDeviceBySerial();
			}else {
				CustomToast.makeText(this, this.getString(R.string.kDeviceHasAdded), 1)
				.show();
			}
			break;
		case R.id.base_left_button:
			finish();
			break;
		default:
			break;
		}
	}

	private boolean getBtnStatus() {
		String text = mDeviceSerialNoEt.getText().toString().trim();
		if (TextUtils.isEmpty(text))
			return false;
		else
			return true;
	}

	private Dialog createNoticeDialog(String errorStr) {
		// Built once, after which calls only change its message. Its confirm clears the code field
		// and shows mInputDialog, so it is used only after addEZVIZDeviceBySerial has created that
		// dialog.
		if (mNoticeDialog == null)

			mNoticeDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.kPrompt)
					.setMessage(errorStr)
					.setPositiveButton(R.string.kConfirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mVerifyCodeEt.setText("");
									mInputDialog.show();
								}
							}).create();
		else {
			mNoticeDialog.setMessage(errorStr);
		}
		return mNoticeDialog;
	}

	private void queryEZVIZDeviceBySerial() {
		mDeviceSerialNo = mDeviceSerialNoEt.getText().toString();
		// A serial must be exactly nine digits: "123456789" passes, while "12345678" or
		// "12345678A" shows the invalid-serial toast and nothing is queried.
		if (mDeviceSerialNo == null || mDeviceSerialNo.length()!=9
				|| TextUtils.isDigitsOnly(mDeviceSerialNo)==false) {
			CustomToast.makeText(this, this.getString(R.string.kSerialNoInvalid), 1)
					.show();
			return;
		}
		
		// A device already in the local list is shown at once without contacting the server; it
		// gets the single-channel icon when it has exactly one channel.
		ArrayList<EZVIZDevice> deviceListSP7 = EZVIZDeviceManager.getInstance().getAllDeviceWithClone();
		for (EZVIZDevice info : deviceListSP7) {
			String serialNoString=info.getSerialNo();
			if(mDeviceSerialNo.equals(serialNoString)){
				mDeviceQueryResultLayout.setVisibility(View.VISIBLE);
				if(info.getChannelListSize()==1){
					mDeviceImg.setImageResource(R.drawable.list_network_equipment_channel);
				}else {
					mDeviceImg.setImageResource(R.drawable.list_network_equipment);
				}
				mDeviceNameTv.setText(info.getName());
				isEnabled=false;
				return;
			}
		}
		final AlertDialog showWaitDialog = WidgetHelper.showWaitDialog(this, false,
				false);

		new Thread(new Runnable() {

			// Captured on the worker thread right after a null result, then read by the posted
			// runnable to pick the error toast.
			private int error = 0;

			@Override
			public void run() {
				mSearchDevice = EZVIZAccountDeviceBusiness.getInstance()
						.searchDeviceWithServer(mDeviceSerialNo);

				if (mSearchDevice == null) {
					error = ErrorsManager.getInstance().getLastError();
				}

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						showWaitDialog.dismiss();
						if (mSearchDevice == null) {
							mDeviceQueryResultLayout.setVisibility(View.GONE);
							WidgetHelper.showErrorInfoToast(
									EZVIZAddDeviceActivity.this, error);
						}else {
							String device_name=mSearchDevice.getDisplayName();
							// A non-null result with an empty display name changes nothing: the
							// result layout and isEnabled keep their earlier state.
							if(!TextUtils.isEmpty(device_name)){
								mDeviceQueryResultLayout.setVisibility(View.VISIBLE);
								if(mSearchDevice.getAvailableChannelCount()==1){
									mDeviceImg.setImageResource(R.drawable.list_network_equipment_channel);
								}else {
									mDeviceImg.setImageResource(R.drawable.list_network_equipment);
								}
								mDeviceNameTv.setText(device_name);
								isEnabled=true;
							}
							
						}

					}
				});
			}
		}).start();
	}

	private void addEZVIZDeviceBySerial() {
		// Clearing first means a reused dialog never shows the previous attempt's code.
		if (mVerifyCodeEt != null) {
			mVerifyCodeEt.setText("");
		}
		String displayName = mSearchDevice.getDisplayName();
		if (mInputDialog == null) {
			LinearLayout inputView = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.ezviz_device_verifycode_dialog, null);
			mVerifyCodeEt = (EditText) inputView
					.findViewById(R.id.sp7_device_verifycode_et);
			
			// Created once, with the current device's name as the title; the else branch retitles
			// it on later opens.
			mInputDialog = new AlertDialog.Builder(this)
					.setTitle(displayName)
					.setView(inputView)
					.setPositiveButton(R.string.kConfirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mVerifyCode = mVerifyCodeEt.getText()
											.toString().trim();
									// An empty code opens the notice dialog, whose confirm reopens
									// this input dialog, instead of contacting the server.
									if (TextUtils.isEmpty(mVerifyCode)) {
										String errorStr = getString(R.string.kVerifyCodeError);
										createNoticeDialog(errorStr).show();
									} else {
										requestAddDevice();
									}
								}
							})
					.setNegativeButton(R.string.kCancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
		} else {
			// the dialog is reused, so show the currently queried device's name
			mInputDialog.setTitle(displayName);
		}

		mInputDialog.show();
	}

	private void requestAddDevice() {
		final AlertDialog waitDialog = WidgetHelper.showWaitDialog(this,
				false, false);

		new Thread(new Runnable() {

			int error = 0;

			@Override
			public void run() {
				// Sends the serial and code that the query and the code dialog stored in fields;
				// each outcome is posted back to the main thread to dismiss the wait dialog.
				boolean succ = EZVIZAccountDeviceBusiness.getInstance()
						.addDeviceWithServer(mDeviceSerialNo, mVerifyCode);

				if (succ) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							waitDialog.dismiss();
							CustomToast.makeText(EZVIZAddDeviceActivity.this,
									R.string.kAddSucceed, 0).show();
							mInputMethodManager.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
							finish();
						}
					});

				} else {
					// On failure, the last recorded error code is turned into a message shown in
					// the notice dialog, whose confirm lets the user enter the code again.
					error = ErrorsManager.getInstance().getLastError();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							waitDialog.dismiss();
							String errorStr = ErrorsManager.getInstance()
									.getErrorString(error);
							createNoticeDialog(errorStr).show();
						}
					});
				}
			}
		}).start();
	}

}
