/*
 * Verification code screen for EZVIZ account binding. On create it reads the login name and
 * password extras, asks the server on a background thread to send a code, and starts a 60-second
 * countdown thread whose messages MyHandler turns into resend label updates. The label can be
 * tapped to resend once the countdown reaches zero. Confirm needs a successful send request and a
 * non-empty code; it then runs SMSLoadAsyncTask, which logs in and finishes the activity with 0 or
 * the login error code as its result.
 */
package com.ixnomex.dinox.ui.control.ezviz;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.control.main.BaseActivity;
import com.ixnomex.dinox.ui.control.util.WidgetHelper;

public class EZVIZVerifySMSActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mSmsVerifyEditText;
	private Button mSmsVerifyConfirmBtn;// 确认按钮
	private TextView mSmsVerifyTimer;// 计时
	private TextView mSmsVerifyTitle;

	private Context mContext;
	private String mLoginName;
	private String mLoginPassword;
	/**
	 * Written by the send-code thread and reset to false on every resend, so confirming before the
	 * request returns true only shows the failure toast.
	 */
	private boolean mIsSMSBind;
	private String mSmsVerifyCode;

	/**
	 * Shared between the countdown thread, which decrements it, and MyHandler, which reads it; the
	 * range is 60 down to -1.
	 */
	private int mTotalTime;

	public static final int SMS_CODE_MESSAGE_WHAT = 1;
	/**
	 * Built during field initialization on the UI thread, so handleMessage runs there and may
	 * update the timer label.
	 */
	private Handler mMsgHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_verify_code_layout);

		findViews();
		initData();
		setListener();
	}

	private void findViews() {
		mLeftBtn.setBackgroundResource(R.drawable.back_selector);
		mRightBtn.setVisibility(View.GONE);
		mTitleTv.setText(R.string.kSMSVerifyCode);

		mSmsVerifyEditText = (EditText) findViewById(R.id.devicemanager_sms_verify_edittext);
		mSmsVerifyTimer = (TextView) findViewById(R.id.sms_verify_timer);
		mSmsVerifyTitle = (TextView) findViewById(R.id.sms_verify_title_textview);
		mSmsVerifyConfirmBtn = (Button) findViewById(R.id.sms_verify_code_confirm_btn);
	}

	private void initData() {
		mSmsVerifyConfirmBtn.setText(R.string.kDone);
		mContext = this;// 上下文环境

		boolean isChinese = ConfigurePreference.getInstance()
				.getLastLanguageState();
		// The language flag picks between SMS and email wording for the hint and the prompt, while
		// the same send-code request is made either way.
		if (isChinese) {
			mSmsVerifyEditText.setHint(R.string.kSMSVerifyCode);
			mSmsVerifyTitle.setText(R.string.kInputSMSVerifyCodePrompt);
		} else {
			mSmsVerifyEditText.setHint(R.string.kEmailVerifyCode);
			mSmsVerifyTitle.setText(R.string.kInputEmailVerifyCodePrompt);
		}
		mSmsVerifyEditText.setText("");// 初始值的信息

		// These credentials are used both to request the code and later to log in with it.
		mLoginName = getIntent().getStringExtra("LoginName");
		mLoginPassword = getIntent().getStringExtra("LoginPassword");
		startGetSmsCodeAndTimer();// 启动发送验证码的业务以及倒计时
	}

	private void setListener() {
		mSmsVerifyConfirmBtn.setOnClickListener(this);
		mSmsVerifyTimer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {// 响应
		switch (v.getId()) {
		case R.id.sms_verify_timer:// 重新发送验证码
			startGetSmsCodeAndTimer();
			break;
		case R.id.sms_verify_code_confirm_btn:// 点击确认校验验证码
			verifySMS();
			break;
		case R.id.base_left_button:// 左边按钮,返回
			finish();
			break;
		default:
			break;
		}
	}

	private void verifySMS() {
		if (mIsSMSBind) {
			mSmsVerifyCode = mSmsVerifyEditText.getText().toString().trim();
			if (TextUtils.isEmpty(mSmsVerifyCode)) {
				CustomToast.makeText(mContext, R.string.kVerifyCodeNotNull,
						1).show();
			} else {
				// 直接到了登陆业务
				boolean isChinese = ConfigurePreference.getInstance()
						.getLastLanguageState();
				// The image code is passed as an empty string; only the typed SMS or email code is
				// sent with the credentials.
				new SMSLoadAsyncTask(mContext, mLoginName, mLoginPassword, "",
						mSmsVerifyCode, isChinese)
						.execute(new Void[] { null, null, null });
			}
		} else {
			CustomToast.makeText(mContext, R.string.kGetVerifyCodeFail,
					1).show();
		}
	}

	// 执行一次再次获取业务的开始动作
	private void startGetSmsCodeAndTimer() {
		// 1.获取验证码结果，2.启动定时器
		mIsSMSBind = false;
		// 获取验证码
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取验证码结果
				mIsSMSBind = EZVIZAccountBusiness.getInstance()
						.requestSendVerifyCodeForAccountBind(mLoginName,
								mLoginPassword);
			}
		}).start();
		// 开始倒计时
		smsCodeTimer();// 倒计时
	}

	// 开启短信验证码倒计时的线程
	protected void smsCodeTimer() {

		// Each call restarts the count at 60.
		mTotalTime = 60;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Trace: the first message is sent at 60, followed by a 1 s sleep and a decrement,
				// down to the last message at 0, which skips the sleep. That is 61 messages over
				// about 60 seconds, and the loop ends at -1.
				while (mTotalTime >= 0) {
					Message msg = new Message();
					msg.what = SMS_CODE_MESSAGE_WHAT;
					if (mMsgHandler != null) {
						mMsgHandler.sendMessage(msg);
					}
					if (mTotalTime != 0) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					mTotalTime--;
				}
			}
		}).start();
	}

	public class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SMS_CODE_MESSAGE_WHAT:
				String reObtainStr = mContext.getResources().getString(
						R.string.kGetVerifyCodeAgain);
				// The handler reads the current mTotalTime when it handles the message, not the
				// value at send time, so the label shows e.g. "(59)" while counting and becomes
				// clickable again only once the value is 0 or below.
				if (mTotalTime > 0) {
					mSmsVerifyTimer.setTextColor(Color.GRAY);
					mSmsVerifyTimer.setEnabled(false);
					mSmsVerifyTimer.setText(reObtainStr + "(" + mTotalTime
							+ ")");
				} else {
					mSmsVerifyTimer.setTextColor(mContext.getResources()
							.getColor(R.color.free_registration_text_color));
					mSmsVerifyTimer.setEnabled(true);
					mSmsVerifyTimer.setText(reObtainStr);
				}
				break;
			default:
				break;
			}
		}
	}

	public class SMSLoadAsyncTask extends LoadSyncTask {

		private static final String TAG = "LoadAsyncTask";
		/**
		 * The wait dialog is shown as soon as the task is constructed in verifySMS, before execute
		 * is called, and is dismissed in onPostExecute.
		 */
		final AlertDialog mWaitDialog = WidgetHelper.showWaitDialog(
				EZVIZVerifySMSActivity.this, false, false);
		private Context mContext;

		public SMSLoadAsyncTask(Context context, String userName,
				String password, String imageCode, String SMSCode,
				boolean isChinese) {
			super(context, userName, password, imageCode, SMSCode,
					isChinese);
			mContext = context;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mWaitDialog.dismiss();
			// error is the code the base class stored in doInBackground after a failed login; it
			// goes back to the caller as the result code, and 0 is used for success.
			if (!result) {
				// 登录失败，将错误码返回上一个界面
				setResult(error);
			} else {
				setResult(0);
			}
			finish();// 直接finish掉，回到上一个界面
		}
	}

}
