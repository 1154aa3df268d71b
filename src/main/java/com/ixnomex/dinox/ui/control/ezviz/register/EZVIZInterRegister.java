/*
 * Runs the email variant of the account step inside EZVIZInputPhone. It binds to the activity's
 * widgets, loads an image code tied to an identity code, and on Get Code asks for a verification
 * code for either registration or password reset, then opens EZVIZInputCode. mIdentityCode is
 * replaced on every image load and sent with the request, so the request carries the identity of
 * the latest image. mTotalTime counts down from 60 on a worker thread, while MyHandler on the UI
 * thread shows it on the button. The constructor finds views, attaches listeners, then runs
 * initData, which loads the first image.
 */
package com.ixnomex.dinox.ui.control.ezviz.register;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.base.constant.EZVIZConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.ui.component.ClearEditText;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.control.util.Utils;
import com.ixnomex.dinox.ui.control.util.WidgetHelper;
import com.hikvision.shipin7sdk.bean.resp.RetrievePwdRespInfo;

public class EZVIZInterRegister implements OnClickListener {

    private Context mContext = null;
    private EZVIZInputPhone mActivity = null;

    private ClearEditText mCEInputphone = null;
    private Button mBtnGetCode = null;

    private RelativeLayout mRLInterFragment = null;

    private ImageView mImageCodeImageView;
    private ClearEditText mImageVerifyEditText;
    private ProgressBar mLoadingVerifyCodePb;

    private String mImageCodeStr = null;

    private String mVerifyAccount = null;
    private String mType = null;

    private String mAccount = null;
    private View mRootView;

    private String mIdentityCode = null;

    /**
     * Seconds left in the resend countdown. It is written by the timer thread and by the failure
     * paths, and read by MyHandler.
     */
    private int mTotalTime = 0;
    protected static final int SMS_CODE_MESSAGE_WHAT = 1;

    public EZVIZInterRegister(EZVIZInputPhone activity) {
        mActivity = activity;
        // Widgets are looked up through mActivity.findViewById, not through this root view.
        mRootView = mActivity.getRootView();
        mContext = activity;

        findViews(mRootView);
        setListeners();

        initData();
    }

    private void findViews(View rootView) {
        this.mActivity.getTvTitle().setText(R.string.kInputEmail);

        mCEInputphone = (ClearEditText) mActivity.findViewById(R.id.ce_ezviz_inputphone_nember);
        mCEInputphone.setHint(R.string.kEmail);
        mBtnGetCode = (Button) mActivity.findViewById(R.id.btn_ezviz_inputphone_get_code);

        mRLInterFragment = (RelativeLayout) mActivity.findViewById(R.id.rl_ezviz_inputphone_verify);
        // Shows the image-code row, which this variant needs.
        mRLInterFragment.setVisibility(View.VISIBLE);
        mImageVerifyEditText = (ClearEditText) mActivity.findViewById(R.id.ce_ezviz_inputphone_verify);
        mImageCodeImageView = (ImageView) mActivity.findViewById(R.id.devicemanager_image_verify_code_img);
        mLoadingVerifyCodePb = (ProgressBar) mActivity.findViewById(R.id.devicemanager_load_verify_code_pb);
    }

    private void setListeners() {
        mBtnGetCode.setOnClickListener(this);
        mImageCodeImageView.setOnClickListener(this);

        // Both watchers apply the same rule: Get Code is enabled only while both the account and
        // image-code fields are non-blank.
        mCEInputphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mCEInputphone.getText().toString().trim().equals("") ||
                        mImageVerifyEditText.getText().toString().trim().equals("")) {
                    mBtnGetCode.setEnabled(false);
                } else {
                    mBtnGetCode.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mImageVerifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mCEInputphone.getText().toString().trim().equals("") ||
                        mImageVerifyEditText.getText().toString().trim().equals("")) {
                    mBtnGetCode.setEnabled(false);
                } else {
                    mBtnGetCode.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initData() {
        // The current time in milliseconds as a decimal string. It is replaced by
        // GetImageCodeAsyncTask before any request, because initData ends by loading an image.
        mIdentityCode = System.currentTimeMillis() + "";
        mType = this.mActivity.getIntent().getStringExtra("Type");
        mAccount = this.mActivity.getIntent().getStringExtra("Account");
        // For password reset, the title changes and the hint shows user name or email.
        if (mType != null && mType.equals("EZVIZ_FORFET_PWD")) {
            this.mActivity.getTvTitle().setText(R.string.kVerifyAccount);
            mCEInputphone.setHint(mContext.getResources().getString
                    (R.string.kUserName) + "/" + mContext.getResources().getString(R.string.kEmail));
        }
        // setText fires the account watcher, but the image field is still empty, so Get Code stays
        // disabled.
        if (mAccount != null && !mAccount.equals("")) {
            mCEInputphone.setText(mAccount);
        }
        if (mCEInputphone.getText().toString().trim().equals("") || mImageVerifyEditText.getText().toString().trim().equals("")) {
            mBtnGetCode.setEnabled(false);
        } else {
            mBtnGetCode.setEnabled(true);
        }
        // getImageCode clears the image field, so Get Code stays disabled until the user types the
        // new image's code.
        getImageCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.devicemanager_image_verify_code_img:
                getImageCode();
                break;

            case R.id.btn_ezviz_inputphone_get_code:
                mVerifyAccount = mCEInputphone.getText().toString().trim();
                if (TextUtils.isEmpty(mVerifyAccount)) {
                    CustomToast.makeText(mContext, R.string.kEmailNotNull, Toast.LENGTH_LONG).show();
                } else {
                    // The email-format check applies only to registration; reset also accepts a
                    // user name.
                    if (mType != null && mType.equals("EZVIZ_REGISTER")) {
                        if (!Utils.isEmailValid(mVerifyAccount)) {
                            CustomToast.makeText(mContext, R.string.kEmailInvalid, Toast.LENGTH_LONG).show();
                            // break leaves the switch, skipping the request.
                            break;
                        }
                    }
                    mImageCodeStr = mImageVerifyEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(mImageCodeStr)) {
                        CustomToast.makeText(mContext, R.string.kVerifyCodeNotNull, Toast.LENGTH_LONG).show();
                        break;
                    }
                    // mType may still be null here, like in the null-guarded checks above.
                    if (mType != null && mType.equals("EZVIZ_REGISTER")) {
                        // Registration uses a call that returns a boolean; the other path returns
                        // response info carrying a phone number.
                        new GetSmsCodeAsyncTask(mIdentityCode, mVerifyAccount, mImageCodeStr).execute((Void) null, (Void) null, (Void) null);
                    } else {
                        new GetSmsCodeAsyncTask2(mIdentityCode, mVerifyAccount, mImageCodeStr).execute((Void) null, (Void) null, (Void) null);
                    }
                }
                break;
        }
    }

    protected void getImageCode() {
        // Clearing the field fires its watcher and disables Get Code; an answer typed for the
        // previous image is discarded.
        mImageVerifyEditText.setText("");
        new GetImageCodeAsyncTask().execute((Void) null, (Void) null, (Void) null);
    }

    protected class GetImageCodeAsyncTask extends AsyncTask<Void, Void, Drawable> {

        @Override
        protected void onPreExecute() {
            // The progress bar stands in for the image while it loads.
            mLoadingVerifyCodePb.setVisibility(View.VISIBLE);
            mImageCodeImageView.setVisibility(View.GONE);
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            // A new identity code is stored before the fetch, so the field holds the code of the
            // most recently requested image.
            mIdentityCode = System.currentTimeMillis() + "";
            return EZVIZAccountBusiness.getInstance().getImageCode(mIdentityCode);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            mLoadingVerifyCodePb.setVisibility(View.GONE);
            mImageCodeImageView.setVisibility(View.VISIBLE);
            mImageCodeImageView.setImageDrawable(result);
        }

    }

    private class GetSmsCodeAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Shown when the task is built on the UI thread in onClick; dismissed in onPostExecute on
         * either outcome.
         */
        final AlertDialog mWaitDialog = WidgetHelper.showWaitDialog(mContext,false,false);
        private String identityCode;
        private String registAccount;
        private String verifyImageCode;
        private int error = 0;

        public GetSmsCodeAsyncTask(String idCode, String accountName, String imgCode) {
            this.identityCode = idCode;
            this.registAccount = accountName;
            this.verifyImageCode = imgCode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean succ = EZVIZAccountBusiness.getInstance().requestSendVerifyCodeForRegisterAccount(identityCode, registAccount, verifyImageCode);
            if (!succ) {
                error = ErrorsManager.getInstance().getLastError();
            }

            return succ;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            mWaitDialog.dismiss();
            if (result) {
                // The countdown starts before navigating, so the button shows the remaining
                // seconds if the user comes back.
                smsCodeTimer();
                // Forwards mVerifyAccount, the value from the latest click, and the activity's
                // Type extra under request code EZVIZ_REGISTER.
                mActivity.IntentFromAToB(mContext, EZVIZInputCode.class, "VerifyAccount", mVerifyAccount, "Type",
                        mActivity.getIntent().getStringExtra("Type"), EZVIZConstant.EZVIZ_REGISTER);
            } else {
                // On failure the countdown is zeroed, the error is shown, and a fresh image is
                // loaded, which also clears the typed answer.
                mTotalTime = 0;
                WidgetHelper.showErrorInfoToast(mContext, error);
                getImageCode();
            }
        }
    }

    public class GetSmsCodeAsyncTask2 extends AsyncTask<Void, Void, RetrievePwdRespInfo> {
        final AlertDialog mWaitDialog = WidgetHelper.showWaitDialog(mContext,false,false);
        private String verifyAccount;
        private String verifyIdentityCode;
        private String verifyImageCode;
        private int error = 0;

        public GetSmsCodeAsyncTask2(String identityCode, String userName, String imageCode) {
            this.verifyAccount = userName;
            this.verifyIdentityCode = identityCode;
            this.verifyImageCode = imageCode;
        }

        @Override
        protected RetrievePwdRespInfo doInBackground(Void... params) {
            // The language flag is passed through to the reset request.
            RetrievePwdRespInfo info = EZVIZAccountBusiness.getInstance().requestSendVerifyCodeForResetPwd
                    (ConfigurePreference.getInstance().getLastLanguageState(), verifyAccount, verifyIdentityCode, verifyImageCode);
            // A null response marks failure; only then is the last error read.
            if (info == null) {
                error = ErrorsManager.getInstance().getLastError();
            }

            return info;
        }

        @Override
        protected void onPostExecute(final RetrievePwdRespInfo result) {
            mWaitDialog.dismiss();
            if (result != null) {
                smsCodeTimer();
                // The phone number from the response is passed on, and the next screen shows it
                // instead of the account.
                mActivity.IntentFromAToB(mContext, EZVIZInputCode.class, "VerifyAccount", mVerifyAccount, "PhoneNumber", result.getPhoneNumber(), "Type",
                        mActivity.getIntent().getStringExtra("Type"), EZVIZConstant.EZVIZ_FORFET_PWD);
            } else {
                mTotalTime = 0;
                WidgetHelper.showErrorInfoToast(mContext, error);
                getImageCode();
            }
        }
    }

    /**
     * Sets 60 and starts a thread that sends one message per value from 60 down to 0, which is 61
     * messages. It sleeps one second after each except the last. Trace: 60 sends then sleeps, and
     * so on down to 0, which sends without sleeping, then -1 ends the loop.
     */
    protected void smsCodeTimer() {
        mTotalTime = 60;

        new Thread(new Runnable() {

            @Override
            public void run() {
                while (mTotalTime >= 0) {
                    Message msg = new Message();
                    msg.what = SMS_CODE_MESSAGE_WHAT;
                    // The handler field is initialized with the object, so this guard only matters
                    // if it is later set to null.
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
                    --mTotalTime;
                }
            }
        }).start();
    }

    /**
     * Created with the no-argument Handler constructor while the object is built on the UI thread,
     * so handleMessage runs there and may touch views.
     */
    protected class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SMS_CODE_MESSAGE_WHAT:
                    String reObtainStr = mContext.getResources().getString(R.string.kGetVerifyCode);
                    // mTotalTime is read when the message is handled, not when it was sent. While
                    // it is above zero the button is gray, disabled and labelled with the count,
                    // for example "(59)" after the base text.
                    if (mTotalTime > 0) {
                        mBtnGetCode.setTextColor(Color.GRAY);
                        mBtnGetCode.setEnabled(false);
                        mBtnGetCode.setText(reObtainStr + "(" + mTotalTime + ")");
                    } else {
                        // At zero or below, the plain label, black text and enabled state are
                        // restored.
                        mBtnGetCode.setTextColor(Color.BLACK);
                        mBtnGetCode.setEnabled(true);
                        mBtnGetCode.setText(reObtainStr);
                    }
                    break;
            }
        }
    }

    private Handler mMsgHandler = new MyHandler();

}
