/*
 * Collects the verification code the user received, checks it for the account on a background task
 * and, on success, opens EZVIZConfirmPWD for a result. The account, flow type and optional phone
 * number arrive as extras from the launching intent and are forwarded unchanged. The Next button
 * is enabled only while the trimmed input is non-empty. When the confirm screen reports
 * EZVIZ_RESULT_OK under either request code, this activity passes that result back and finishes,
 * so the whole chain closes in one step.
 */
package com.ixnomex.dinox.ui.control.ezviz.register;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.base.constant.EZVIZConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.ui.component.ClearEditText;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.control.main.BaseActivity;
import com.ixnomex.dinox.ui.control.util.WidgetHelper;

public class EZVIZInputCode extends BaseActivity implements View.OnClickListener {

    private Button mBTNNext = null;
    private TextView mTVInput = null;
    private TextView mTVphone = null;
    private ClearEditText mCECode = null;

    /**
     * Value of the VerifyAccount extra; it is both the account checked and the account forwarded
     * to the next screen.
     */
    private String mAccount = null;
    private String mType = null;
    /**
     * Trimmed code from the latest Next click; onPostExecute forwards this field rather than the
     * task's own copy.
     */
    private String mSmsVerifyCode = null;
    private String mPhoneNumber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ezviz_input_verification);

        // findViews must run before initData because initData writes into the views it looks up;
        // the title findViews sets is then replaced by initData.
        findViews();
        initData();
        setListener();
    }

    private void initData() {
        mAccount = getIntent().getStringExtra("VerifyAccount");
        mType = getIntent().getStringExtra("Type");
        mPhoneNumber = getIntent().getStringExtra("PhoneNumber");
        // An absent or empty PhoneNumber extra falls back to showing the account instead.
        if (mPhoneNumber != null && !mPhoneNumber.equals("")) {
            mTVphone.setText(mPhoneNumber);
        }else {
            mTVphone.setText(mAccount);
        }
        // The language flag picks the prompt: true gives the SMS wording, false the email wording.
        if (ConfigurePreference.getInstance().getLastLanguageState()) {
            mTVInput.setText(getResources().getString(R.string.kInputSMSVerifyCodePrompt));
        } else {
            mTVInput.setText(getResources().getString(R.string.kInputEmailVerifyCodePrompt));
        }
        // Sets the initial state of Next, since the text watcher fires only on later edits.
        if (mCECode.getText().toString().trim().equals("")) {
            mBTNNext.setEnabled(false);
        } else {
            mBTNNext.setEnabled(true);
        }

        this.mTitleTv.setText(R.string.kInputVerifyCode);
    }

    private void setListener() {
        mBTNNext.setOnClickListener(this);
        this.mLeftBtn.setOnClickListener(this);
        mCECode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty, so typing "  " keeps Next disabled.
                if (mCECode.getText().toString().trim().equals("")) {
                    mBTNNext.setEnabled(false);
                } else {
                    mBTNNext.setEnabled(true);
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
    }

    private void findViews() {
        this.mLeftBtn.setBackgroundResource(R.drawable.back_selector);
        this.mRightBtn.setVisibility(View.GONE);
        mTitleTv.setText(R.string.kModifyPassword);

        mCECode = (ClearEditText) findViewById(R.id.ce_ezviz_input_verification_code);
        mTVphone = (TextView) findViewById(R.id.tv_ezviz_input_verification_number);
        mTVInput = (TextView) findViewById(R.id.iv_ezviz_input_verification_input);
        mBTNNext = (Button) findViewById(R.id.btn_ezviz_input_verification_next);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ezviz_input_verification_next:
                mSmsVerifyCode = mCECode.getText().toString().trim();

                // Empty input shows a toast instead of starting the check.
                if (TextUtils.isEmpty(mSmsVerifyCode)) {
                    CustomToast.makeText(this, R.string.kVerifyCodeNotNull, Toast.LENGTH_LONG).show();
                } else {
                    // The Void arguments are ignored by doInBackground.
                    new VerifySmsCodeAsyncTask(this, mAccount, mSmsVerifyCode).execute((Void) null, (Void) null, (Void) null);
                }
                break;
            // The left button belongs to BaseActivity; setListener routes its clicks here.
            case R.id.base_left_button:
                finish();
                break;

        }
    }

    protected class VerifySmsCodeAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The wait dialog appears when the task object is built on the UI thread in onClick, and
         * onPostExecute dismisses it on either outcome.
         */
        final AlertDialog mWaitDialog = WidgetHelper.showWaitDialog(EZVIZInputCode.this,false,false);
        private String verifyAccount;
        private String verifySmsCode;
        /**
         * Stays 0 on success; on failure it holds the ErrorsManager error read right after the
         * failed call, on the worker thread.
         */
        private int error = 0;

        public VerifySmsCodeAsyncTask(Context con, String userName, String SMSCode) {
            this.verifyAccount = userName;
            this.verifySmsCode = SMSCode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean succ = EZVIZAccountBusiness.getInstance().checkVerifyCodeValid(verifyAccount, verifySmsCode);
            if (!succ) {
                error = ErrorsManager.getInstance().getLastError();
            }
            return succ;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            mWaitDialog.dismiss();
            if (result) {
                // Type "EZVIZ_REGISTER" maps to request code EZVIZ_REGISTER; any other type maps
                // to EZVIZ_FORFET_PWD. onActivityResult matches on these two codes.
                if(mType.equals("EZVIZ_REGISTER")){
                    IntentFromAToB(EZVIZInputCode.this, EZVIZConfirmPWD.class,
                            "VerifyAccount", mAccount, "VerifyCode", mSmsVerifyCode, "Type", mType,EZVIZConstant.EZVIZ_REGISTER);
                }else{
                    IntentFromAToB(EZVIZInputCode.this, EZVIZConfirmPWD.class,
                            "VerifyAccount", mAccount, "VerifyCode", mSmsVerifyCode, "Type", mType,EZVIZConstant.EZVIZ_FORFET_PWD);
                }
            } else {
               WidgetHelper.showErrorInfoToast(EZVIZInputCode.this, error);
            }
        }

    }

    /**
     * Builds an explicit intent and adds up to three string extras, skipping any pair whose key is
     * null. It then starts the target for a result under requestCode. Any exception is printed and
     * swallowed, so a failed start leaves the user on this screen.
     */
    public void IntentFromAToB(Context context,
                               Class<?> targetClass, String transmitKey1,
                               String transmitValue1, String transmitKey2, String transmitValue2,
                               String transmitKey3, String transmitValue3, int requestCode) {
        try {
            Intent intent = new Intent();
            if (transmitKey1 != null) {
                intent.putExtra(transmitKey1, transmitValue1);
            }
            if (transmitKey2 != null) {
                intent.putExtra(transmitKey2, transmitValue2);
            }
            if (transmitKey3 != null) {
                intent.putExtra(transmitKey3, transmitValue3);
            }
            intent.setClass(context, targetClass);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only EZVIZ_RESULT_OK under one of the two codes is propagated; any other result leaves
        // this screen open for another attempt.
        if (requestCode == EZVIZConstant.EZVIZ_REGISTER && resultCode == EZVIZConstant.EZVIZ_RESULT_OK) {
            setResult(EZVIZConstant.EZVIZ_RESULT_OK);
            finish();
        } else if (requestCode == EZVIZConstant.EZVIZ_FORFET_PWD && resultCode == EZVIZConstant.EZVIZ_RESULT_OK) {
            setResult(EZVIZConstant.EZVIZ_RESULT_OK);
            finish();
        }
    }

}
